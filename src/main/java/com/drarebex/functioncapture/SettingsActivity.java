/*
 * Shows the preference screen from R.xml.preferences and attaches a click listener and a change
 * listener to two of its entries. It reads the stored input mode at creation and enables the
 * haptic-feedback setting only in "function" mode and the send-action setting only in other modes.
 * The options menu offers Up and a help screen.
 */
package com.drarebex.functioncapture;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

@SuppressWarnings("deprecation")
public class SettingsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The preferences must be loaded before findPreference can return the entries used below;
		// a missing key would give null and throw on the following call.
		addPreferencesFromResource(R.xml.preferences);
		
		// maximum results for table setting
		Preference results = getPreferenceManager().findPreference("pref_table_maxresults");
		results.setOnPreferenceClickListener(new InfoPreferenceClickListener(this));
		
		// some of the input preference's settings are deactivated
		// depending on which input mode is selected
		
		Preference inputMode = getPreferenceManager().findPreference("pref_inputtype");
		inputMode.setOnPreferenceChangeListener(new ModeChangeListener(this));
		
		// check current mode
		SharedPreferences sharedPrefs = inputMode.getSharedPreferences();
		// A missing pref_inputtype value counts as "function" mode.
		if (sharedPrefs.getString("pref_inputtype", "function").equals("function")) {
			// function mode
			getPreferenceManager().findPreference("pref_input_hapticfeedback").setEnabled(true);
			getPreferenceManager().findPreference("pref_sendaction").setEnabled(false);
		} else {
			// other input mode
			getPreferenceManager().findPreference("pref_input_hapticfeedback").setEnabled(false);
			getPreferenceManager().findPreference("pref_sendaction").setEnabled(true);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.help_info, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    // Respond to the action bar's Up/Home button
	    case android.R.id.home:
	        // Up closes this screen and reports the item as handled.
	        finish();
	        return true;
	    case R.id.action_info_helpactivity:
	    	Intent startHelpIntent = new Intent(this, HelpActivity.class);
	    	// There is no return here, so after starting HelpActivity control falls through to the
	    	// super call, whose result is returned.
	    	startActivity(startHelpIntent);
	    }
	    return super.onOptionsItemSelected(item);
	}

}
