/*
 * Recomputes the conversion dialog's result on every edit of any of its three number fields, by
 * calling the dialog's recalculate method directly.
 */
package com.drarebex.functioncapture;

import android.text.Editable;
import android.text.TextWatcher;

final class RecalculateWatcher implements TextWatcher {
	
	private ConversionDialogFragment dialog;
	
	RecalculateWatcher(ConversionDialogFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void afterTextChanged(Editable editable) {
		// nothing to do...
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {
		// recalculate the result
		dialog.recalculate();
	}

}
