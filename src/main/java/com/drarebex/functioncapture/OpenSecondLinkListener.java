/*
 * Handles the neutral button of the dialog built in applyPreferences. It parses a different string
 * resource than OpenRateLinkListener as a URI and starts a view intent for it from the activity.
 */
package com.drarebex.functioncapture;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class OpenSecondLinkListener implements android.content.DialogInterface.OnClickListener
{

    private DisplayGridActivity activity;

    OpenSecondLinkListener(DisplayGridActivity parent)
    {
        activity = parent;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(2131493101)));
        activity.startActivity(intent);
    }
}
