/*
 * Keeps the grid activity in step with system UI visibility changes. The flag mask SYSTEM_UI_FLAG_HIDE_NAVIGATION decides
 * visibility, which drives the action bar, the activity's fullScreen field and the render thread's
 * textOffset. A DelayedRedrawTask is then posted 50 ms later, and a layout pass is requested.
 */
package com.drarebex.functioncapture;

import android.os.Handler;
import android.view.View;

final class FullscreenListener implements View.OnSystemUiVisibilityChangeListener
{
    final DisplayGridActivity activity;

    FullscreenListener(DisplayGridActivity displayGridActivity)
    {
        activity = displayGridActivity;
    }

    @Override
    public final void onSystemUiVisibilityChange(int flags)
    {
        boolean visible = true;
        if ((flags & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0){}
        else
        {
            visible = false;
        }
        if (visible)
        {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        activity.setActionBarVisible(visible);
        if (!visible)
        {
            visible = true;
        }
        else
        {
            visible = false;
        }
        // fullScreen is always the inverse of visible: flags containing SYSTEM_UI_FLAG_HIDE_NAVIGATION give visible false and
        // fullScreen true.
        activity.fullScreen = visible;
        activity.drawingSpace.renderThread.textOffset = !activity.fullScreen ? activity.getActionBar().getHeight() : 0;
        (new Handler()).postDelayed(new DelayedRedrawTask(this), 50L);
        activity.findViewById(2131296322).requestLayout();
    }
}
