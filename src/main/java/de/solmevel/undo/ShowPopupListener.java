/*
 * Runs each time a dismiss animation ends, and only the call that brings the owner's shared
 * pendingAnimations count to zero does any work. That call turns every pending dismiss into an
 * undo action and shows the popup with a timed hide keyed by popupToken. It then restores the
 * alpha, horizontal offset and height of the dismissed views.
 */
package de.solmevel.undo;

import android.view.Gravity;
import android.view.ViewGroup;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.view.ViewHelper;

final class ShowPopupListener extends AnimatorListenerAdapter
{
    private PopupMenu owner;

    private int height;

    ShowPopupListener(PopupMenu owner, int height)
    {   this.owner = owner;
        this.height = height;
    }

    @Override
    public void onAnimationEnd(Animator animation)
    {   owner.pendingAnimations --;

        if (owner.pendingAnimations == 0)
        {   // see if the menu should be shown

            for (PendingView pendingView : owner.pendingDismisses)
            {   if (owner.undoMode == 1)
                {   for (Action action : owner.undoActions)
                    {   // nothing to do
                    }

                    owner.undoActions.clear();
                }

                owner.undoActions.add(owner.itemProvider.onDismiss(pendingView.position));

                // The token rises once per dismissed view, so any hide message sent before now no
                // longer matches.
                owner.popupToken ++;
            }

            if (!owner.undoActions.isEmpty())
            {   // show the popup
                owner.updatePopupText();
                owner.updatePopupButton();

                // The popup is shown, and its timed hide is scheduled, only while the list is on
                // screen. Otherwise the actions stay queued.
                if (owner.listView.isShown())
                {   owner.popup.showAtLocation(owner.listView,
                            Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM,
                            0, (int) (15.0f * owner.density));
                    owner.hideHandler.sendMessageDelayed(
                            owner.hideHandler.obtainMessage(owner.popupToken), owner.hideDelay);
                }
            }

            for (PendingView pendingView : owner.pendingDismisses)
            {   // reset the now invisible view
                ViewHelper.setAlpha(pendingView.view, 1.f);
                ViewHelper.setTranslationX(pendingView.view, 0.f);

                ViewGroup.LayoutParams params =
                        pendingView.view.getLayoutParams();
                // height is the value given at construction, so every restored view gets that same
                // height back.
                params.height = this.height;
                pendingView.view.setLayoutParams(params);
            }

            owner.pendingDismisses.clear();
        }
    }
}
