package de.solmevel.undo;

import android.view.View;

final class PendingView implements Comparable
{
    public int order;
    public View view;

    public PendingView(PopupMenu pm, int order, View view)
    {   this.order = order;
        this.view = view;
    }

    /**
     * Sorts by order from high to low, e.g. 5 before 2.
     */
    @Override
    public int compareTo(Object another)
    {   return ((PendingView) another).order - this.order;
    }
}
