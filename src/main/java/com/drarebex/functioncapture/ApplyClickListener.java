package com.drarebex.functioncapture;

import android.content.DialogInterface;

final class ApplyClickListener implements DialogInterface.OnClickListener {
	
	private ConversionDialogFragment dialog;

	ApplyClickListener(ConversionDialogFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int id) {
		// only return results if they are valid
		if (!dialog.resultView.getText().toString().equals(dialog.getString(R.string.conversion_invalidvalue))) {
			// send the calculated values to the listener
			((ValueSelectionListener) dialog.getActivity()).onValuesSelected(dialog.minValue, dialog.maxValue, dialog.offset, dialog.result);
		}

	}

}
