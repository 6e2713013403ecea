package de.solmevel.undo;

import android.view.View;

/**
 * Holds the view and position. When b runs, it hands both to owner.performDismiss.
 */
final class CollapseListener extends com.c.a.c
{
    private PopupMenu owner;

    private View view;
    private int position;

    CollapseListener(PopupMenu owner, View view, int position)
    {   this.owner = owner;
        this.view = view;
        this.position = position;
    }

    @Override
    public void b(com.c.a.a animation)
    {   owner.performDismiss(this.view, this.position);
    }
}
