/*
 * Click handler that does nothing, so the dialog's negative button only dismisses it.
 */
package com.drarebex.functioncapture;

import android.content.DialogInterface;

final class NoOpClickListener2 implements DialogInterface.OnClickListener
{

    NoOpClickListener2(DisplayGridActivity displaygridactivity)
    {
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
    }
}
