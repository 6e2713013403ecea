/*
 * Handles a click on the undo popup's button. It runs undo actions from the owner's list according
 * to undoMode, then either dismisses the popup when the list is empty or refreshes its text and
 * button.
 */
package de.solmevel.undo;

import android.view.View;

import java.util.Collections;

final class ActionClickListener implements View.OnClickListener
{
    private PopupMenu owner;

    ActionClickListener(PopupMenu owner)
    {   this.owner = owner;
    }

    @Override
    public void onClick(View v)
    {   if (!owner.undoActions.isEmpty())
        {   // PopupMenu is shown

            // undoMode must be 1..3 and is mapped through SwitchMap.actionMap, which holds {1, 3,
            // 2}. Mode 1 runs the single action, mode 2 runs only the newest, and mode 3 runs all
            // of them.
            switch (SwitchMap.actionMap[owner.undoMode - 1])
            {   case 1 :
                {   // execute the only action
                    owner.undoActions.get(0).execute();

                    owner.undoActions.clear();

                    break;
                }

                case 2 :
                {   // execute all actions, newest first
                    // Actions are appended as views are dismissed, so reversing the list in place
                    // puts the newest first: actions added A, B, C are run C, B, A.
                    Collections.reverse(owner.undoActions);

                    for (Action action : owner.undoActions)
                    {   action.execute();
                    }

                    owner.undoActions.clear();

                    break;
                }

                case 3 :
                {   // execute the newest action
                    owner.undoActions.get(owner.undoActions.size() - 1).execute();

                    owner.undoActions.remove(owner.undoActions.size() - 1);

                    break;
                }

                default :
                    break;
            }
        }

        if (owner.undoActions.isEmpty())
        {   // all actions processed, hide PopupMenu
            owner.popup.dismiss();
        }
        else
        {   // update menu
            owner.updatePopupText();
            owner.updatePopupButton();
        }

        // Raising popupToken makes any delayed DismissHandler message that carries the old token
        // do nothing.
        owner.popupToken ++;
    }
}
