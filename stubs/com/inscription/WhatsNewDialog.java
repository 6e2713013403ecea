// Stand-in for the changelog library's "what's new" note: shown once for each newer
// installed version code, remembered in the default shared preferences.
package com.inscription;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.drarebex.functioncapture.R;

public class WhatsNewDialog extends ChangeLogDialog {
    private static final String KEY = "whats_new_last_shown";

    public WhatsNewDialog(Activity activity) {
        super(activity);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void show() {
        int installed;
        try {
            installed = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException ex) {
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (installed > prefs.getInt(KEY, 0)) {
            showDialog(R.string.whats_new);
            prefs.edit().putInt(KEY, installed).commit();
        }
    }
}
