/*
 * Handles the conversion dialog's Cancel button by doing nothing, so the dialog simply closes with
 * no values sent.
 */
package com.drarebex.functioncapture;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
	
	CancelClickListener(ConversionDialogFragment dialog) {

	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
		// do nothing
	}

}
