/*
 * Raises the owner's popupToken on every touch, which voids any pending timed popup dismissal. It
 * returns false, so the touch is not consumed.
 */
package de.solmevel.undo;

import android.view.MotionEvent;
import android.view.View;

final class TouchCounterListener implements View.OnTouchListener
{
    private PopupMenu owner;

    TouchCounterListener(PopupMenu owner)
    {   this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {   owner.popupToken ++;
        return false;
    }
}
