/*
 * Enables or disables two other settings when the mode preference changes.
 */
package com.drarebex.functioncapture;

import android.preference.Preference;

final class ModeChangeListener implements Preference.OnPreferenceChangeListener {

    private SettingsActivity activity;

    ModeChangeListener(SettingsActivity activity) {

        this.activity = activity;

    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object o) {

        // The value "function" enables haptic feedback and disables the send action; any other
        // value does the reverse.
        if (o.equals("function")) {
            activity.getPreferenceManager().findPreference("pref_input_hapticfeedback").setEnabled(true);
            activity.getPreferenceManager().findPreference("pref_sendaction").setEnabled(false);
        } else {
            activity.getPreferenceManager().findPreference("pref_input_hapticfeedback").setEnabled(false);
            activity.getPreferenceManager().findPreference("pref_sendaction").setEnabled(true);
        }

        // Returning true lets the new value be saved.
        return true;

    }

}
