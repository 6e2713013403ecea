/*
 * Shows a dialog with min, max and offset fields and keeps a live result of ratio*(max-min)+offset
 * up to date. The caller sets the four values and calls setScale before the dialog is created.
 * RecalculateWatcher calls recalculate on every edit. ApplyClickListener reads the fields and
 * resultView when OK is pressed.
 */
package com.drarebex.functioncapture;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public final class ConversionDialogFragment extends DialogFragment {

	/**
	 * These are package-visible so ApplyClickListener can read them, and they stay 0.0 unless set
	 * before the dialog is created.
	 */
	double minValue, maxValue, offset, result;
	private FormulaParser formatter;
	private EditText minEdit, maxEdit, offsetEdit;
	TextView resultView;
	private View dialogView;

	private double ratio;
	private int decimals;
	
	/**
	 * Stores value's share of total for later. For example, 5 of 10 gives a ratio of 0.5. A
	 * total of 0 gives infinity or NaN.
	 */
	public final void setScale(double value, double total, int roundDigits) {
		ratio = value/total;
		decimals = roundDigits;
	}
	
	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		formatter = new FormulaParser();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		dialogView = inflater.inflate(R.layout.dialog_conversion_overview, null);

		// get references to data elements
		minEdit = (EditText) dialogView.findViewById(R.id.dialog_conversion_minvalue);
		maxEdit = (EditText) dialogView.findViewById(R.id.dialog_conversion_maxvalue);
		offsetEdit = (EditText) dialogView.findViewById(R.id.dialog_conversion_offset);
		resultView = (TextView) dialogView.findViewById(R.id.dialog_conversion_result);
		
		// The fields are filled before the watchers are attached, so these setText calls do not
		// trigger recalculate.
		minEdit.setText(Double.toString(minValue));
		maxEdit.setText(Double.toString(maxValue));
		offsetEdit.setText(Double.toString(offset));
		resultView.setText(Double.toString(result));
		
		// add listeners
		RecalculateWatcher watcher = new RecalculateWatcher(this);
		
		minEdit.addTextChangedListener(watcher);
		maxEdit.addTextChangedListener(watcher);
		offsetEdit.addTextChangedListener(watcher);

		builder.setTitle(R.string.conversion_calculate)
		.setNegativeButton(R.string.button_cancel, new CancelClickListener(this))
		.setPositiveButton(R.string.button_ok, new ApplyClickListener(this));

		builder.setView(dialogView);
		builder.setInverseBackgroundForced(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB);

		return builder.create();
	}
	
	protected final void recalculate() {
		try {
			minValue = Double.parseDouble(minEdit.getText().toString());
			maxValue = Double.parseDouble(maxEdit.getText().toString());
			offset = Double.parseDouble(offsetEdit.getText().toString());
			// For example, ratio 0.5, min 2, max 6 and offset 1 give 0.5*4+1 = 3.
			result = ratio*(maxValue-minValue) + offset;
			resultView.setText(formatter.format(result, decimals));
		} catch (NumberFormatException e) {
			resultView.setText(getString(R.string.conversion_invalidvalue));
		}
		dialogView.postInvalidate();
	}

}
