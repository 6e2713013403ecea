// Stand-in for the changelog library: shows the changelog text in an AlertDialog.
package com.inscription;

import android.app.AlertDialog;
import android.content.Context;

import com.drarebex.functioncapture.R;

public class ChangeLogDialog {
    protected final Context context;

    public ChangeLogDialog(Context context) {
        this.context = context;
    }

    public void show() {
        showDialog(R.string.changelog);
    }

    void showDialog(int titleRes) {
        // Shows one string resource as a plain message, where the library builds its changelog
        // from an XML resource.
        new AlertDialog.Builder(context)
                .setTitle(titleRes)
                .setMessage(R.string.changelog_text)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                .show();
    }
}
