/*
 * Turns off the owner's swipe handling while the user drags the list by touch, and turns it back
 * on when the scroll state becomes idle or fling.
 */
package de.solmevel.undo;

import android.widget.AbsListView;

final class ScrollListener implements AbsListView.OnScrollListener
{
    private PopupMenu owner;

    ScrollListener(PopupMenu owner)
    {   this.owner = owner;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount)
    {   // nothing to do
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {   owner.setSwipeEnabled(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
    }
}
