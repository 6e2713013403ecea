/*
 * Handles the keyboard's Send action in the formula field by running the action chosen in the
 * pref_sendaction preference: "grid", "add", or, for any other value including unset, generating
 * the function.
 */
package com.drarebex.functioncapture;

import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class SendActionListener implements TextView.OnEditorActionListener {
	
	private MainActivity mainActivity;
	private SharedPreferences preferences;
	
	SendActionListener(MainActivity mainActivity, SharedPreferences preferences) {
		this.mainActivity = mainActivity;
		this.preferences = preferences;
	}

	@Override
	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Other editor actions return false so that the default handling still applies.
		if (actionId == EditorInfo.IME_ACTION_SEND) {
			// check shared preferences
			String action = preferences.getString("pref_sendaction", "");

			// Each branch passes the matching activity button as the view argument.
			if (action.equals("grid")) {
				// open grid
				mainActivity.drawGridActivity(mainActivity.secondaryButton);
			} else if (action.equals("add")) {
				mainActivity.addFunctionToList(mainActivity.moreButton);
			} else {
				mainActivity.generateFunction(mainActivity.primaryButton);
			}
			return true;
		}
	return false;
	}
	
}
