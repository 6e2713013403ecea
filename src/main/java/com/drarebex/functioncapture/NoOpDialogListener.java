/*
 * A dialog click listener that ignores every click. Its constructor argument is not kept.
 */
package com.drarebex.functioncapture;

import android.content.DialogInterface;

final class NoOpDialogListener implements DialogInterface.OnClickListener {
	NoOpDialogListener(DisplayGridActivity displayGridActivity) {}

	@Override
	public final void onClick(DialogInterface dialog, int which) {}
}
