/*
 * Builds the info dialog. It has a title, the info text followed by the details URL, an OK button
 * that only closes the dialog, and a neutral button that opens the URL.
 */
package com.drarebex.functioncapture;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public final class InfoDialogFragment extends DialogFragment {
	
	public InfoDialogFragment() {
		
	}
	
	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// add buttons (dismiss; open website)
		builder.setMessage(R.string.info_text)
		.setPositiveButton(R.string.button_ok, new DismissClickListener(this));
		builder.setTitle(R.string.info_title);
		// This replaces the message set above, so the URL appears on its own line under the info
		// text.
		builder.setMessage(getString(R.string.info_text) + "\n" + getString(R.string.info_detailsurl));
		builder.setNeutralButton(R.string.info_openurl, new OpenLinkClickListener(this));
		return builder.create();
	}
}
