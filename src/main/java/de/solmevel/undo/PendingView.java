package de.solmevel.undo;

import android.view.View;

final class PendingView implements Comparable
{
    public int position;
    public View view;

    public PendingView(PopupMenu pm, int position, View view)
    {   this.position = position;
        this.view = view;
    }

    /**
     * Sorts by position from high to low, e.g. 5 before 2.
     */
    @Override
    public int compareTo(Object another)
    {   return ((PendingView) another).position - this.position;
    }
}
