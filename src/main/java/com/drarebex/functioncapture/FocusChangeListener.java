/*
 * Shows the custom keyboard through the shared controller when the view gains focus, and hides it
 * when focus is lost.
 */
package com.drarebex.functioncapture;

import android.view.View;

final class FocusChangeListener implements View.OnFocusChangeListener {
	private KeyboardController controller;

	FocusChangeListener(KeyboardController keyboardController) {
		controller = keyboardController;
	}

	@Override
	public final void onFocusChange(View v, boolean hasFocus){
		if(hasFocus) controller.showKeyboard(v);
		else controller.hideKeyboard();
	}
}
