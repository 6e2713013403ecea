package com.drarebex.functioncapture;

import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * Places the cursor from the touch x position. Every touch is consumed, so the field's own touch
 * handling never runs.
 */
final class CursorTouchListener implements View.OnTouchListener {
	private KeyboardController controller;
	private EditText editText;

	CursorTouchListener(KeyboardController keyboardController, EditText editText) {
		controller = keyboardController;
		this.editText = editText;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		// This runs for every action, not only down.
		if( !controller.isKeyboardVisible() ) controller.showKeyboard(v);

		float x = 0;
		Layout layout = null;
		int line = 0;

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Calculate the approximate cursor position on the text
				layout = ((EditText) v).getLayout();
				// Adding the horizontal scroll turns the view x into a text x.
				x = event.getX() + this.editText.getScrollX();
				// line stays 0, so only the first line is used.
				int offset = layout.getOffsetForHorizontal(line, x);
				// An offset of 0 leaves the selection alone. Past the end of the line's text the
				// offset is used as is. Otherwise the cursor goes one character left of it.
				if (offset > 0) {
					if (x > layout.getLineMax(0)) {
						this.editText.setSelection(offset); // touch was at end of text
					} else this.editText.setSelection(offset - 1);
				}
				break;
			case MotionEvent.ACTION_UP:
				break;
			case MotionEvent.ACTION_MOVE:
				// Calculate the approximate cursor position on the text
				layout = ((EditText) v).getLayout();
				x = event.getX() + this.editText.getScrollX();
				offset = layout.getOffsetForHorizontal(line, x);
				if (offset > 0) {
					if (x > layout.getLineMax(0)) {
						this.editText.setSelection(offset); // touch was at end of text
					} else this.editText.setSelection(offset - 1);
				}
				break;
		}
		return true;
	}
}
