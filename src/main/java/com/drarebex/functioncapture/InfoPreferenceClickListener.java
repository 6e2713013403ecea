/*
 * Shows an info dialog when the info preference is clicked. OK opens the about link through
 * OpenAboutLinkClickListener, and Cancel does nothing.
 */
package com.drarebex.functioncapture;

import android.app.AlertDialog;
import android.preference.DialogPreference;
import android.preference.Preference;

final class InfoPreferenceClickListener implements Preference.OnPreferenceClickListener {


    private SettingsActivity activity;

    InfoPreferenceClickListener(SettingsActivity activity) {

        this.activity = activity;

    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {

        //create Dialog, fill in elements & show it
        AlertDialog.Builder builder = new  AlertDialog.Builder(activity);
        //open link when 'Info' is clicked
        builder.setTitle(R.string.settings_info).setIcon(R.drawable.ic_action_info).setMessage(R.string.settings_info_desc).setPositiveButton(R.string.android_ok, new OpenAboutLinkClickListener(activity)).setNegativeButton(R.string.android_cancel, new NoOpClickListener(activity));
        // After the info dialog is shown, the preference's own dialog is dismissed; the cast
        // requires the clicked preference to be a DialogPreference.
        builder.create().show();

        ((DialogPreference) preference).getDialog().dismiss();

        // Returning true marks the click as handled.
        return true;

    }

}
