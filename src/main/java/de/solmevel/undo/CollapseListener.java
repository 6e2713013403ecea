package de.solmevel.undo;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

/**
 * Holds the view and position. When the animation ends, it hands both to owner.performDismiss.
 */
final class CollapseListener extends AnimatorListenerAdapter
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
    public void onAnimationEnd(Animator animation)
    {   owner.performDismiss(this.view, this.position);
    }
}
