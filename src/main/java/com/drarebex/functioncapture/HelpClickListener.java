/*
 * Opens a help dialog with offline text and a button that opens the website through
 * OpenUriClickListener.
 */
package com.drarebex.functioncapture;

import android.app.AlertDialog;
import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;

/**
 * Displays some basic information on analysis operation and offers to open the website
 *
 */
final class HelpClickListener implements DialogInterface.OnClickListener {
	/**
	 * The fragment supplies the activity and the strings for the help dialog.
	 */
	private AnalysisDialogFragment owner;
    HelpClickListener(AnalysisDialogFragment owner){
        this.owner = owner;
    }
	public final void onClick(DialogInterface alert, int id){
		AlertDialog.Builder docBuilder = new AlertDialog.Builder(owner.getActivity());
		docBuilder.setTitle(R.string.analyse_doc_title);
		docBuilder.setIcon(R.drawable.help_icon);
		docBuilder.setMessage(R.string.analyse_doc_offline);
		// The website address comes from a string resource and is parsed only once per click.
		Uri webURI = Uri.parse(owner.getString(R.string.website));
		Activity dialogActivity = owner.getActivity();
		// Cancel uses a listener that does nothing, so it only closes the help dialog.
		docBuilder.setPositiveButton(R.string.open_web, new OpenUriClickListener(owner, webURI, dialogActivity)).setNegativeButton(R.string.cancel, new HelpCancelClickListener(owner));
		AlertDialog docDialog = docBuilder.create();
		// Shown as a separate dialog on top of the analysis dialog.
		docDialog.show();
	}
}
