/*
 * Forwards a tap on a function row to FunctionListView.animateRemoval, passing the list's child
 * view at that position and the position itself.
 */
package com.drarebex.functioncapture;

import android.view.View;
import android.widget.AdapterView;

final class ItemClickListener implements AdapterView.OnItemClickListener {
    private FunctionListView listView;

    ItemClickListener(FunctionListView listView) {
        this.listView = listView;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        FunctionListView.animateRemoval(this.listView, this.listView.getChildAt(position), position);
    }
}
