/*
 * Starts a view intent for the given Uri so that any app that handles it can open it.
 */
package com.drarebex.functioncapture;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the given Uri in a suitable app
 *
 */
final class OpenUriClickListener implements DialogInterface.OnClickListener {
	/**
	 * Set once in the constructor; the owner argument is not kept.
	 */
	private Uri webURI;
	private Activity dialogActivity;
	OpenUriClickListener(AnalysisDialogFragment owner, Uri webURI, Activity dialogActivity){
		this.webURI = webURI;
		this.dialogActivity = dialogActivity;
	}
	public final void onClick(DialogInterface alert, int id){
		// ACTION_VIEW lets the system choose the app, such as a browser for a web address.
		Intent intent = new Intent(Intent.ACTION_VIEW, webURI);
		dialogActivity.startActivity(intent);
	}
}
