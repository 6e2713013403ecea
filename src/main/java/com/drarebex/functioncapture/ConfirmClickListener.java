package com.drarebex.functioncapture;

import android.content.DialogInterface;

/**
 * Listener for the OK button of the analysis dialog, does nothing
 *
 */
final class ConfirmClickListener implements DialogInterface.OnClickListener {
	ConfirmClickListener(AnalysisDialogFragment owner){
	}
	/**
	 * Empty; the dialog dismisses itself.
	 */
	public final void onClick(DialogInterface dialog, int which){
	}
}
