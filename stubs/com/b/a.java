// Stand-in for the changelog library: shows the changelog text in an AlertDialog.
package com.b;

import android.app.AlertDialog;
import android.content.Context;

import com.drarebex.functioncapture.R;

public class a {
    protected final Context context;

    public a(Context context) {
        this.context = context;
    }

    public void b() {
        show(R.string.changelog);
    }

    void show(int titleRes) {
        new AlertDialog.Builder(context)
                .setTitle(titleRes)
                .setMessage(R.string.changelog_text)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                .show();
    }
}
