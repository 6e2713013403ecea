package com.drarebex.functioncapture;

import android.content.Context;
import android.text.InputType;

/**
 * Key listener of the "number" input mode: it accepts only the characters that FormulaParser
 * reads in a formula (digits, separators, operators, brackets, function letters, ! and °).
 */
final class FormulaKeyListener extends android.text.method.NumberKeyListener {

	private static final char[] ACCEPTED =
			"0123456789.,+-*/^()!\u00b0 abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

	FormulaKeyListener(Context context) {
	}

	@Override
	protected final char[] getAcceptedChars() {
		return ACCEPTED;
	}

	@Override
	public final int getInputType() {
		// a number pad that still takes the letters of function names from a hardware keyboard
		return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL;
	}
}
