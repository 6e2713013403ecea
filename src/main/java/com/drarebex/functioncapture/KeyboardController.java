/*
 * Owns the on-screen KeyboardView and wires an input field to it, so that this keyboard is used in
 * place of the system soft keyboard. The constructor installs the key layout and a
 * KeyboardActionListener that calls back into this object, and setupInput adds focus, click and
 * touch listeners to the field. The dialogType field is shared state. The key listener sets it
 * before it shows a choice dialog with this object as the click listener, and onClick reads it to
 * pick the values array used to replace the focused field's selection.
 */
package com.drarebex.functioncapture;

import android.app.Activity;
import android.content.DialogInterface;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public final class KeyboardController implements DialogInterface.OnClickListener {
	KeyboardView keyboardView;
	Activity activity;
	private KeyboardView.OnKeyboardActionListener keyListener = new KeyboardActionListener(this);
	int dialogType;
	boolean hapticEnabled;//haptic stands for "force feedback"

	/**
	 * The activity layout must contain a view with id keyboard. keyboardViewId and keyboardLayoutId are
	 * not read here.
	 */
	public KeyboardController(Activity activity, int keyboardViewId, int keyboardLayoutId) {
		this.activity = activity;

		// Lookup the KeyboardView
		keyboardView= (KeyboardView)activity.findViewById(R.id.keyboard);
		// Attach the keyboard to the view
		keyboardView.setKeyboard( new Keyboard( activity, R.xml.keyboard_content_login) );

		// Do not show the preview balloons
		keyboardView.setPreviewEnabled(false);

		// Install the key handler
		keyboardView.setOnKeyboardActionListener(keyListener);

		//Establish common behavior between text fields when they don't have focus
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	public final void setupInput(int inputFieldId) {
		EditText editText = (EditText) activity.findViewById(R.id.inputfield);
		// Gaining focus shows the custom keyboard, and losing focus hides it.
		editText.setOnFocusChangeListener(new FocusChangeListener(this));

		editText.setOnClickListener(new ShowKeyboardClickListener(this));

		// Prevent standard keyboard from showing
		editText.setOnTouchListener(new NoSoftInputTouchListener(this));
		// NO_SUGGESTIONS is ORed into the current type, so the field's other input flags stay set.
		editText.setInputType(editText.getInputType() | EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

		// CursorTouchListener shows the keyboard if it is hidden, moves the caret along the first
		// line to the touch point, and consumes the event.
		editText.setOnTouchListener(new CursorTouchListener(this, editText));
	}

	public final void showKeyboard(View v) {
		keyboardView.setVisibility(View.VISIBLE);
		keyboardView.setEnabled(true);
		// A null view skips hiding the system soft input, because there is then no window token to
		// pass.
		if (v != null) {
			((InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	public final void setHapticFeedback(boolean enabled) {
		keyboardView.setHapticFeedbackEnabled(enabled);
		// The flag is kept here as well as on the view because KeyboardActionListener.onPress
		// reads it to decide whether to give feedback on a key press.
		hapticEnabled = enabled;
	}

	public final boolean isKeyboardVisible() {
		return keyboardView.getVisibility() == View.VISIBLE;
	}

	public final void hideKeyboard() {
		// GONE rather than INVISIBLE, so the keyboard gives up its layout space, and
		// isKeyboardVisible then returns false.
		keyboardView.setVisibility(View.GONE);
		keyboardView.setEnabled(false);
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// If dialogType matches none of the four cases, result stays empty and the replace below
		// only deletes the selection.
		String result = "";
		switch (dialogType) {
			case 55009://Recent expressions dialog
				// which is the index of the tapped item, so each values array must line up, index
				// for index, with the choices array shown for the same dialog.
				result = activity.getResources().getStringArray(R.array.recent_expressions_values)[which];
				break;
			case 55010://Constants dialog
				result = activity.getResources().getStringArray(R.array.constants_values)[which];
				break;
			case 55011://Functions dialog
				result = activity.getResources().getStringArray(R.array.functions_values)[which];
				break;
			case 55012://Operators dialog
				result = activity.getResources().getStringArray(R.array.operators_values)[which];
				break;
		}
		View focusCurrent = activity.getWindow().getCurrentFocus();
		// Only a plain EditText is edited. A subclass fails this exact class check, and the chosen
		// value is dropped.
		if( focusCurrent == null || focusCurrent.getClass() != EditText.class ) return;
		EditText edittext = (EditText) focusCurrent;

		Editable editable = edittext.getText();
		int start = edittext.getSelectionStart();
		int end = edittext.getSelectionEnd();

		// With no selection, start equals end and the value is inserted at the caret. With 2..5
		// selected, those three characters are swapped for the value.
		editable.replace(start, end, result);
	}
}
