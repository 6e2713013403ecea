package com.drarebex.functioncapture;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

final class ParenthesisWatcher implements TextWatcher {

	private MainActivity mainActivity;
	private com.readystatesoftware.viewbadger.BadgeView errorBalloon;
	
	ParenthesisWatcher(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}
	
	@Override
	public final void afterTextChanged(Editable editable) {
		EditText formulaEdit = (EditText) mainActivity.findViewById(R.id.inputfield);
		// A non-zero errorPosition after evaluating counts as a parse error.
		mainActivity.parser.evaluate(0.0, formulaEdit.getText().toString());
		
		if (mainActivity.parser.errorPosition != 0) {
			
			// check if balloon already exists
			if (errorBalloon == null) {
				// create new (small) error balloon notifying the user
				// that the formula contains an error
				View background = mainActivity.findViewById(R.id.layout_formulaedit);
				// The balloon is created lazily, only once, and then reused.
				errorBalloon = new com.readystatesoftware.viewbadger.BadgeView(mainActivity, background);
				errorBalloon.setText("!");
				errorBalloon.setBadgeBackgroundColor(mainActivity.getResources().getColor(R.color.balloon_color));
			}
			
			// toggle(true) toggles visibility, so it is only called when the current state needs to
			// change.
			if (!errorBalloon.isShown()) {
				// show balloon
				errorBalloon.toggle(true);
			}
			
			
		} else {
			// no error (anymore)
			if (errorBalloon != null) {
				// The same toggle call hides the balloon here.
				if (errorBalloon.isShown()) {
					
					// hide balloon
					errorBalloon.toggle(true);
				}
			}
		}
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {
		
		// The updatingText flag skips this handling while the formula is being changed by the
		// activity itself.
		if (!mainActivity.updatingText) {

			// check function for parenthesis
			// count unclosed parentheses
			int unclosedCount = 0;
			// Only the newly inserted characters are counted. Typing "((" gives 2, so "))" is
			// appended.
			for (int i=0; i<count; i++) {
				if (s.charAt(start+i) == '(') unclosedCount += 1;
				else if (s.charAt(start+i) == ')') unclosedCount -= 1;
			}

			String newEnd = "";
			for (int i=0; i<unclosedCount; i++) newEnd += ")";
			// A negative count appends nothing.
			s = s.toString() + newEnd;
			mainActivity.setInputText(s.toString());
		}
	}
}
