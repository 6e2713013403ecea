/*
 * Dialog button handler that opens a link held in a string resource. It parses the resource text
 * as a URI and starts a view intent for it from the activity, whatever button index is passed.
 */
package com.drarebex.functioncapture;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class OpenRateLinkListener implements DialogInterface.OnClickListener
{

    private DisplayGridActivity activity;

    OpenRateLinkListener(DisplayGridActivity parent)
    {
        activity = parent;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(2131493102)));
        activity.startActivity(intent);
    }
}
