/*
 * Undo step for a dismissed function that keeps the removed text, its color and its former
 * position. When run, it inserts both back at that index so the colors stay aligned with the
 * adapter rows, and it also builds the message text for the removal.
 */
package com.drarebex.functioncapture;

final class UndoDismissAction extends de.solmevel.undo.Action {
    private DismissCallback dismissCallback;
    private int position;
    private int colorValue;
    private String text;

    UndoDismissAction(DismissCallback dismissCallback, int position, int colorValue, String text) {
        this.dismissCallback = dismissCallback;
        this.position = position;
        this.colorValue = colorValue;
        this.text = text;
    }

    /**
     * Puts the removed function and its color back at their position.
     */
    @Override
    public final void execute() {
        // For example, removing row 1 of [a, b, c] and then undoing restores [a, b, c] with b's
        // color back at index 1.
        dismissCallback.listView.functionColors.add(position, colorValue);
        dismissCallback.listView.adapter.insert(text, position);
        dismissCallback.listView.refreshHeight();
    }

    /**
     * Returns the text describing the removal.
     */
    @Override
    public final String getLabel() {
        String label;
        // If getting the string throws IllegalStateException, the bare function text is returned
        // instead.
        try {
            label = "f(x)=" + this.text + " " + dismissCallback.listView.getResources().getString(R.string.deleted);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            label = this.text;
        }
        return label;
    }
}
