package com.drarebex.functioncapture;

import android.content.DialogInterface;

/**
 * Click listener for the button of MessageDialogFragment
 * Does nothing
 *
 */
final class MessageDialogClickListener implements DialogInterface.OnClickListener {
	MessageDialogClickListener(MessageDialogFragment owner){
	}
	/**
	 * Empty on purpose: the dialog is dismissed by the button itself.
	 */
	public final void onClick(DialogInterface dialog, int which){
	}
}
