/*
 * Dialog button listener that opens the help URL from the string resources with an ACTION_VIEW
 * intent, whichever button was pressed.
 */
package com.drarebex.functioncapture;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class OpenLinkListener implements DialogInterface.OnClickListener {

	private DisplayGridActivity activity;

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.url_help)));
		activity.startActivity(intent);
	}

	OpenLinkListener(final DisplayGridActivity parent) {
		activity = parent;
	}
}
