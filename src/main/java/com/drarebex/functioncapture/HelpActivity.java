/*
 * Preference screen built from the preferences XML. It fills the version entry's summary from the
 * package info and hands changelog clicks to ChangelogClickListener. Its menu closes the
 * screen on Up and opens SettingsActivity.
 */
package com.drarebex.functioncapture;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;

public class HelpActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate to take effect; only devices below
        // Honeycomb get this older theme, and only Honeycomb and later have getActionBar for the
        // Up button.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            setTheme(R.style.Graph_Light_Old);
        }
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) getActionBar().setDisplayHomeAsUpEnabled(true);

        PreferenceManager preferenceManager = getPreferenceManager();

        try {
            // If the app's own package is not found, the stack trace is printed and the summary
            // stays unchanged.
            preferenceManager.findPreference("version").setSummary(getString(R.string.app_current_version) + getPackageManager().getPackageInfo(getPackageName(), 0).versionName + getString(R.string.app_version));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        preferenceManager.findPreference("changelog").setOnPreferenceClickListener(new ChangelogClickListener(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.actions, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        boolean result;
        switch(item.getItemId())
        {
            case android.R.id.home:
                finish();
                result = true;
                break;

            case R.id.menu_settings:
                // This case has no break, so it continues into default and returns whatever the
                // superclass gives.
                startActivity(new Intent(this, SettingsActivity.class));

            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
