package com.drarebex.functioncapture;

import android.preference.Preference;

final class HelpPreferenceClickListener implements Preference.OnPreferenceClickListener {
	
	private HelpActivity helpActivity;
	
	HelpPreferenceClickListener(HelpActivity helpActivity) {
		this.helpActivity = helpActivity;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference) {
		// Shows the dialog built by com.b.a for the help activity. Returning true marks the click
		// as handled.
		com.b.a aboutLibs = new com.b.a(helpActivity);
		aboutLibs.b();
		return true;
	}

}
