package com.drarebex.functioncapture;

import android.content.DialogInterface;

/**
 * OK handler; the dialog closes on its own after the click.
 */
final class DismissClickListener2 implements DialogInterface.OnClickListener {

    DismissClickListener2(FunctionTableDialogFragment fragment) {

        //closes automatically

    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        //nothing to do - the Dialog already closes afterwards
    }

}
