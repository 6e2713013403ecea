package com.drarebex.functioncapture;

import android.preference.Preference;

final class ChangelogClickListener implements Preference.OnPreferenceClickListener {
	
	private HelpActivity helpActivity;
	
	ChangelogClickListener(HelpActivity helpActivity) {
		this.helpActivity = helpActivity;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference) {
		// Shows the changelog dialog for the help activity. Returning true marks the click
		// as handled.
		com.inscription.ChangeLogDialog changeLog = new com.inscription.ChangeLogDialog(helpActivity);
		changeLog.show();
		return true;
	}

}
