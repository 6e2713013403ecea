package com.drarebex.functioncapture;

/**
 * Colour-picker callback that stores the chosen colour for one list row and redraws the list.
 */
final class FunctionColorListener implements com.fourmob.colorpicker.ColorPickerSwatch.OnColorSelectedListener {
	
	private int position;
	private FunctionListView listView;
		
	FunctionColorListener(FunctionListView listView, int position) {
		this.listView = listView;
		this.position = position;
	}
	
	@Override
	public final void onColorSelected(int color) {
		// The colour is stored in functionColors at the row's position and then read back by the
		// adapter when it draws the swatch.
		listView.functionColors.set(position, color);
		listView.adapter.notifyDataSetChanged();
	}
}
