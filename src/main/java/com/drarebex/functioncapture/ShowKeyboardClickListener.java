/*
 * Shows the custom keyboard on every click, passing the view so that the system soft input is
 * hidden.
 */
package com.drarebex.functioncapture;

import android.view.View;

final class ShowKeyboardClickListener implements View.OnClickListener {
	private KeyboardController controller;

	ShowKeyboardClickListener(KeyboardController keyboardController) {
		controller = keyboardController;
	}

	@Override
	public final void onClick(View v) {
		controller.showKeyboard(v);
	}
}
