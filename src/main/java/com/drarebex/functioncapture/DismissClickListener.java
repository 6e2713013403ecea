/*
 * Handles the info dialog's OK button by doing nothing, leaving the dialog to close on its own.
 */
package com.drarebex.functioncapture;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {

	DismissClickListener(InfoDialogFragment dialog) {

	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
		// nothing to do here
	}

}
