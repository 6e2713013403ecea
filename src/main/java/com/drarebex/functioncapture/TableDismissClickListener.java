package com.drarebex.functioncapture;

import android.content.DialogInterface;

/**
 * OK handler; the dialog closes on its own after the click.
 */
final class TableDismissClickListener implements DialogInterface.OnClickListener {

    TableDismissClickListener(FunctionTableDialogFragment fragment) {

        //closes automatically

    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        //nothing to do - the Dialog already closes afterwards
    }

}
