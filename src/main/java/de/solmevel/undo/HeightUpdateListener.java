/*
 * Applies each animated integer value as the view's layout height, so that a ValueAnimator running
 * over heights resizes the view frame by frame.
 */
package de.solmevel.undo;

import android.view.View;
import android.view.ViewGroup;

import com.nineoldandroids.animation.ValueAnimator;

final class HeightUpdateListener implements ValueAnimator.AnimatorUpdateListener
{
    private ViewGroup.LayoutParams params;
    private View view;

    HeightUpdateListener(PopupMenu popupMenu, ViewGroup.LayoutParams params, View view)
    {   this.params = params;
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation)
    {   this.params.height = (Integer) animation.getAnimatedValue();
        // Setting the params again after changing height makes the view lay out with the new
        // value.
        this.view.setLayoutParams(this.params);
    }
}
