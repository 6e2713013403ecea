/*
 * Dialog that shows a fixed message with an OK button.
 */
package com.drarebex.functioncapture;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Simple message dialog fragment with an OK button
 *
 */
public final class MessageDialogFragment extends DialogFragment {
	
	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState){
		// The OK listener does nothing, so the button only closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.message).setPositiveButton(R.string.ok, new MessageDialogClickListener(this));
		return builder.create();
	}
	
}
