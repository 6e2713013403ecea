/*
 * Opens the colour picker for one function row when its swatch is tapped; withPosition stores the
 * row index and returns this same listener so it can be built and attached in one call.
 */
package com.drarebex.functioncapture;

import android.view.View;

final class ColorSwatchClickListener implements View.OnClickListener {
	
	private FunctionListAdapter adapter;
	private int position;
	
	ColorSwatchClickListener(FunctionListAdapter adapter) {
		this.adapter = adapter;
	}
	
	public final View.OnClickListener withPosition(int position) {
		this.position = position;
		return this;
	}

	@Override
	public final void onClick(View v) {
		// show color dialog
		FunctionListView.showColorPicker(adapter.listView, position);
	}
	
}
