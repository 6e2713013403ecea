package com.drarebex.functioncapture;

import android.content.DialogInterface;

/**
 * Passes on information that an item has been selected
 *
 */
final class SelectionClickListener implements DialogInterface.OnClickListener {
    private ItemPickerDialogFragment owner;
    SelectionClickListener(ItemPickerDialogFragment owner){
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which){
        // The item index goes straight to the owner's listener, which must be set before the
        // dialog shows.
        owner.listener.onItemSelected(which);
    }
}
