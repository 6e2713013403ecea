/*
 * Shows a list of add-menu entries and passes the tapped entry through SelectionClickListener to
 * the host activity, which must implement SelectionCallback.
 */
package com.drarebex.functioncapture;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public final class ItemPickerDialogFragment extends DialogFragment {

	SelectionCallback listener;
	
	@Override
	public final void onAttach(Activity activity) {
		super.onAttach(activity);
		// check activity's implementation
		try {
			// A host that does not implement the interface fails here, when the fragment is
			// attached, rather than later on a click.
			listener = (SelectionCallback) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement AdditionalDialogListener");
		}
	}

	@Override
	public final Dialog onCreateDialog(Bundle state) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.menu_title_additem);
		builder.setItems(R.array.addmenu_entries, new SelectionClickListener(this));
		return builder.create();
	}
}
