/*
 * Click handler that does nothing, so the dialog's negative button only dismisses it.
 */
package com.drarebex.functioncapture;

import android.content.DialogInterface;

final class RateDialogNoListener implements DialogInterface.OnClickListener
{

    RateDialogNoListener(DisplayGridActivity parent)
    {
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
    }
}
