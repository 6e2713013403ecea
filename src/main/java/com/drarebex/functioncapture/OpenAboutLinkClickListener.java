/*
 * Opens the about page: a click parses the URL string resource into a Uri and starts an
 * ACTION_VIEW intent from the settings activity.
 */
package com.drarebex.functioncapture;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class OpenAboutLinkClickListener implements DialogInterface.OnClickListener {

    private SettingsActivity activity;

    OpenAboutLinkClickListener(SettingsActivity activity) {

        this.activity = activity;

    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {

        //create a new intent to open website
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.url_about)));
        activity.startActivity(intent);

    }

}
