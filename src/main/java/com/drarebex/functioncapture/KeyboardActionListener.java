package com.drarebex.functioncapture;

import android.app.AlertDialog;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.EditText;

/**
 * Turns key codes from the custom keyboard into edits on whichever EditText has focus.
 */
final class KeyboardActionListener implements KeyboardView.OnKeyboardActionListener {
	private KeyboardController controller;

	KeyboardActionListener(KeyboardController keyboardController) {
		controller = keyboardController;
	}

	@Override
	public final void onKey(int primaryCode, int[] keyCodes) {
		View focusCurrent = controller.activity.getWindow().getCurrentFocus();
		// The class must match EditText exactly, so subclasses get no key input.
		if( focusCurrent == null || focusCurrent.getClass() != EditText.class ) return;
		EditText edittext = (EditText) focusCurrent;
		Editable editable = edittext.getText();
		int start = edittext.getSelectionStart();
		int end = edittext.getSelectionEnd();

		// Every key first removes the selection, including navigation and cancel. With 1..3 of
		// "abcd" selected, delete leaves "ad" and removes nothing more.
		if(end > start) {
			editable.delete(start, end);
			// ParenthesisWatcher has replaced the field's text by now, so the edit below goes to the new one.
			editable = edittext.getText();
		}

		if( primaryCode == Keyboard.KEYCODE_CANCEL) {
			controller.hideKeyboard();
		} else if( primaryCode == Keyboard.KEYCODE_DELETE) {
			if( editable!=null && start>0 && end<=start ) editable.delete(start - 1, start);
		} else if( primaryCode == 55006) {// clear
			if( editable!=null) editable.clear();
		} else if( primaryCode == 55002) {// cursor left
			if(start>0) {
				edittext.setSelection(start-1);
			}
		} else if( primaryCode == 55003) {// cursor right
			// After any selection delete, the cursor stays at start and length is already the
			// shortened one.
			if (start<edittext.length()) {
				edittext.setSelection(start+1);
			}
		} else if( primaryCode == 55001) {// home
			edittext.setSelection(0);
		} else if( primaryCode == 55004) {// end
			edittext.setSelection(edittext.length());
		} else if( primaryCode == 55000) {// previous field
			View previous = edittext.focusSearch(View.FOCUS_BACKWARD); // Find the previous focus
			if (previous != null) {
				previous.requestFocus(); // Focus the previous input field
			}
		} else if( primaryCode == 55005) {// next field
			View next = edittext.focusSearch(View.FOCUS_FORWARD); // Find the next focus
			if (next != null) {
				next.requestFocus(); // Focus the next input field
			}
		} else if( primaryCode == 55009) {
			controller.dialogType = 55009;
			AlertDialog.Builder builder = new AlertDialog.Builder(controller.activity);
			builder.setItems(R.array.recent_expressions_choices, controller);
			builder.create().show();
		} else if( primaryCode == 55010) {
			controller.dialogType = 55010;
			AlertDialog.Builder builder = new AlertDialog.Builder(controller.activity);
			builder.setItems(R.array.constants_choices, controller);
			builder.create().show();
		} else if( primaryCode == 55011) {
			controller.dialogType = 55011;
			AlertDialog.Builder builder = new AlertDialog.Builder(controller.activity);
			builder.setItems(R.array.functions_choices, controller);
			builder.create().show();
		} else if( primaryCode == 55012) {
			controller.dialogType = 55012;
			AlertDialog.Builder builder = new AlertDialog.Builder(controller.activity);
			builder.setItems(R.array.operators_choices, controller);
			builder.create().show();
		} else {
			// The code is cast to char, so only its low 16 bits are inserted.
			editable.insert(start, Character.toString((char) primaryCode));
		}
	}

	@Override public final void onPress(int primaryCode) {
		// No feedback for code 0, and none until hapticEnabled is set.
		if(controller.hapticEnabled && primaryCode!=0) controller.keyboardView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
	}
	@Override public final void onRelease(int primaryCode) {
	}

	//These features are not used
	@Override public void onText(CharSequence text) {}
	@Override public void swipeDown() {}
	@Override public void swipeLeft() {}
	@Override public void swipeRight() {}
	@Override public void swipeUp() {}
}
