/*
 * Lets the field handle a touch while its input type is briefly TYPE_NULL, so the touch places the
 * caret without opening the system keyboard.
 */
package com.drarebex.functioncapture;

import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

final class NoSoftInputTouchListener implements View.OnTouchListener {
	NoSoftInputTouchListener(KeyboardController controller) {}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		EditText editText = (EditText) v;
		int inputType = editText.getInputType();
		editText.setInputType(InputType.TYPE_NULL);
		editText.onTouchEvent(event);
		// Restoring the saved type keeps flags such as no-suggestions once the touch is done.
		editText.setInputType(inputType);
		editText.setCursorVisible(true);
		return true; //the listener has consumed the event
	}
}
