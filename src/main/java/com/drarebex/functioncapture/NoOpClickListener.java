/*
 * Dialog button listener that does nothing; its constructor ignores the activity passed in.
 */
package com.drarebex.functioncapture;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {

    NoOpClickListener(SettingsActivity activity) {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {

    }

}
