/*
 * Lists function descriptions in a ListView whose height is set to the summed height of its rows,
 * with click handling and a color picker per row position. setup must run before refreshHeight,
 * including the call from onRestoreInstanceState, because refreshHeight always calls
 * notifyDataSetChanged on the adapter that setup creates.
 */
package com.drarebex.functioncapture;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class FunctionListView extends ListView {

    ArrayAdapter adapter;
    /**
     * Read by list position in showColorPicker, so it must keep the same length and order as the
     * descriptions handed to the adapter.
     */
    ArrayList<Integer> functionColors;

    MainActivity activity;

    private de.solmevel.undo.PopupMenu hintView;

    public FunctionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The cast means this view works only when inflated inside a MainActivity; any other
        // context throws ClassCastException.
        activity = (MainActivity) context;
    }

    static void showColorPicker(FunctionListView listView, int position) {
        com.fourmob.colorpicker.ColorPickerDialog colorPicker = new com.fourmob.colorpicker.ColorPickerDialog();
        colorPicker.initialize(2131492918, listView.getResources().getIntArray(2131099650), listView.functionColors.get(position).intValue(), 4, 2);
        colorPicker.setOnColorSelectedListener(new FunctionColorListener(listView, position));
        colorPicker.show(listView.activity.getSupportFragmentManager(), "colorpicker");
    }

    static void animateRemoval(FunctionListView listView, View itemView, int position) {
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        // Captured before the animation starts and passed to both listeners, together with the
        // row's layout params and position.
        int originalHeight = itemView.getHeight();
        // shrink the item down to 1px over 150 ms
        com.nineoldandroids.animation.ValueAnimator animator = com.nineoldandroids.animation.ValueAnimator.ofInt(new int[]{originalHeight, 1}).setDuration(150L);
        animator.addListener(new CollapseAnimatorListener(listView, itemView, originalHeight, position));
        animator.addUpdateListener(new HeightAnimatorUpdate(listView, layoutParams, itemView));
        animator.start();
    }

    // grow the list to the combined height of all its items
    public final void refreshHeight() {
        ListAdapter listAdapter = this.getAdapter();
        // Empty lists keep their current height; only the adapter is notified.
        if (listAdapter != null && listAdapter.getCount() > 0) {
            int totalHeight = 0;
            // Rows are measured up to the list's current width with unlimited height, and the
            // previous row view goes back in as convertView, so one view is reused for every
            // measurement.
            int widthMeasureSpec = MeasureSpec.makeMeasureSpec(this.getWidth(), MeasureSpec.AT_MOST);
            View listItem = null;
            for (int i = 0; i < listAdapter.getCount(); i++) {
                listItem = listAdapter.getView(i, listItem, this);
                listItem.measure(widthMeasureSpec, MeasureSpec.UNSPECIFIED);
                totalHeight += listItem.getMeasuredHeight();
            }

            ViewGroup.LayoutParams params = this.getLayoutParams();
            // Dividers sit only between rows: three 48 px rows with a 2 px divider give 144 + 2 *
            // 2 = 148 px.
            params.height = totalHeight + (this.getDividerHeight() * (listAdapter.getCount() - 1));
            this.setLayoutParams(params);
            this.requestLayout();
        }
        adapter.notifyDataSetChanged();
    }

    public final void setup(ArrayList<String> descriptions, ArrayList<Integer> colors) {
        functionColors = colors;
        adapter = new FunctionListAdapter(this, activity, R.layout.function_list_item, android.R.id.text1, descriptions);

        this.setOnItemClickListener(new ItemClickListener(this));

        setAdapter(adapter);

        hintView = new de.solmevel.undo.PopupMenu(this, new DismissCallback(this), 2);
        hintView.setUndoText(this.getResources().getString(R.string.delete_undo));
        hintView.setUndoHint(this.getResources().getString(R.string.delete_undo_hint));
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
        refreshHeight();
    }

}
