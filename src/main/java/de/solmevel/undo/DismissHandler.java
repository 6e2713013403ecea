/*
 * Clears the pending undo actions and dismisses the popup when a delayed message arrives whose
 * what still equals the owner's popupToken. A message with an older token is ignored.
 */
package de.solmevel.undo;

import android.os.Handler;
import android.os.Message;

final class DismissHandler extends Handler
{
    private PopupMenu owner;

    DismissHandler(PopupMenu owner)
    {   this.owner = owner;
    }

    @Override
    public void handleMessage(Message message)
    {   if (message.what == owner.popupToken)
        {   for (Action action : owner.undoActions)
            {   // nothing to do
            }

            owner.undoActions.clear();

            owner.popup.dismiss();
        }
    }
}
