/*
 * When the info dialog's neutral button is pressed, opens the URL from R.string.info_detailsurl
 * with an ACTION_VIEW intent started from the fragment.
 */
package com.drarebex.functioncapture;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class OpenLinkClickListener implements DialogInterface.OnClickListener {

	private InfoDialogFragment infoDialog;

	OpenLinkClickListener(InfoDialogFragment dialog) {
		infoDialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
		// open internet browser with projects website
		Intent openUrlIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(infoDialog.getString(R.string.info_detailsurl)));
		infoDialog.startActivity(openUrlIntent);
	}

}
