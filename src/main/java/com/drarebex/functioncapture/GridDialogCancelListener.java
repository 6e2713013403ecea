package com.drarebex.functioncapture;

import android.content.DialogInterface;

/**
 * Sets the activity's saveCancelled flag when this dialog is cancelled.
 */
final class GridDialogCancelListener implements DialogInterface.OnCancelListener {
	private DisplayGridActivity activity;

	GridDialogCancelListener(DisplayGridActivity displayGridActivity) {
		activity = displayGridActivity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		//dialog has been cancelled
		activity.saveCancelled = true;
	}
}
