/*
 * Animator update listener that writes each animated value into the height of the stored
 * LayoutParams and reapplies them, so the view resizes frame by frame.
 */
package com.drarebex.functioncapture;

import android.view.View;
import android.view.ViewGroup;

final class HeightAnimatorUpdate implements com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener {
    private ViewGroup.LayoutParams params;
    private View view;

    HeightAnimatorUpdate(FunctionListView listView, ViewGroup.LayoutParams params, View view) {
        this.params = params;
        this.view = view;
    }

    /**
     * Applies the animated height to the view.
     */
    @Override
    public final void onAnimationUpdate(com.nineoldandroids.animation.ValueAnimator animation) {
        // The animated value is cast to Integer, so the animation must produce integer heights.
        this.params.height = (Integer) animation.getAnimatedValue();
        this.view.setLayoutParams(this.params);
    }
}
