/*
 * Listener for the end of a row-collapse animation that puts the row's original height back and
 * then moves that function into the input field for editing.
 */
package com.drarebex.functioncapture;

import android.view.View;
import android.view.ViewGroup;

final class CollapseAnimatorListener extends com.nineoldandroids.animation.AnimatorListenerAdapter {
    private View view;
    private int height;
    private int position;
    private FunctionListView listView;

    CollapseAnimatorListener(FunctionListView listView, View view, int height, int position) {
        this.listView = listView;
        this.view = view;
        this.height = height;
        this.position = position;
    }

    /**
     * Restores the row height and moves the clicked function into the input field.
     */
    @Override
    public final void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
        ViewGroup.LayoutParams layoutParams = this.view.getLayoutParams();
        // The saved height is restored so the view does not keep its collapsed height after the
        // row is removed.
        layoutParams.height = this.height;
        this.view.setLayoutParams(layoutParams);
        String clickedItem = (String)this.listView.adapter.getItem(this.position);
        this.listView.activity.replaceInputText(clickedItem);
        int color = this.listView.functionColors.get(this.position);
        // The row's color becomes selectedColor, so re-adding the edited function keeps its color.
        // The row and its color are then removed at the same index to keep both lists aligned.
        this.listView.activity.setSelectedColor(color);
        this.listView.functionColors.remove(this.position);
        this.listView.adapter.remove(clickedItem);
        this.listView.refreshHeight();
    }
}
