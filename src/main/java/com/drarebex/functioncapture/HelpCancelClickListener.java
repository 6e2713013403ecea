package com.drarebex.functioncapture;

import android.content.DialogInterface;

/**
 * Listener for the cancel button of the help dialog
 * Does nothing
 *
 */
final class HelpCancelClickListener implements DialogInterface.OnClickListener {
	HelpCancelClickListener(AnalysisDialogFragment owner){
	}
	/**
	 * Empty; the help dialog closes itself.
	 */
	public final void onClick(DialogInterface alert, int id){
	}
}
