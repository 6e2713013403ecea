/*
 * Swipe-dismiss callback that removes a function and its color from a FunctionListView at the same
 * position. It returns an UndoDismissAction holding the removed text, color and index.
 */
package com.drarebex.functioncapture;

final class DismissCallback implements de.solmevel.undo.ItemProvider {
    final FunctionListView listView;

    DismissCallback(FunctionListView listView) {
        this.listView = listView;
    }

    /**
     * Removes the function at the position and returns the action that restores it.
     */
    @Override
    public final de.solmevel.undo.Action onDismiss(int position) {
        String item = null;
        int color = 0;
        // Out-of-range positions remove nothing, and the returned action then carries an empty
        // text and color 0.
        if (position >= 0 && position < listView.adapter.getCount()) {
            item = (String)listView.adapter.getItem(position);
            color = listView.functionColors.get(position);
            // The color is removed by index, while adapter.remove(item) removes by value.
            listView.functionColors.remove(position);
            listView.adapter.remove(item);
            listView.refreshHeight();
        }
        if (item == null)
            item = "";
        return new UndoDismissAction(this, position, color, item);
    }
}
