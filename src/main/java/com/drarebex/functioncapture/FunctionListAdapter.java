package com.drarebex.functioncapture;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.List;

final class FunctionListAdapter extends ArrayAdapter<String> {

	final FunctionListView listView;

	/**
	 * The layout and textViewResourceId arguments are ignored. The row layout and the text view id are fixed.
	 */
	public FunctionListAdapter(FunctionListView listView, Context context, int layout, int textViewResourceId, List<String> items) {
		super(context, R.layout.item_function_list, android.R.id.text1, items);
		this.listView = listView;
	}

	
	@Override
	public final View getView(int position, View reuseView, ViewGroup parent) {
		// Rows are reused, so both the click listener and the swatch drawable are set again on
		// every call to avoid showing another row's colour.
		View v = super.getView(position, reuseView, parent);
		FrameLayout layout = (FrameLayout) v.findViewById(R.id.colorswatch_layout);
		ImageView imageView = (ImageView) layout.findViewById(R.id.item_function_list_colorswatch);
		imageView.setOnClickListener(new ColorSwatchClickListener(this).withPosition(position));
		
		Drawable[] drawables = new Drawable[1];
		drawables[0] = getContext().getResources().getDrawable(R.drawable.circle);
		// functionColors must hold a colour (a non-null Integer) at this position.
		Drawable drawable = new com.fourmob.colorpicker.ColorStateDrawable(drawables, listView.functionColors.get(position));
		imageView.setImageDrawable(drawable);
		return v;
	}

}
