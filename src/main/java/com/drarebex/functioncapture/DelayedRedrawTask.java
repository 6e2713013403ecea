/*
 * Posted 50 ms after a system UI visibility change, it calls clearPending on the viewport and then
 * sets the activity's redraw flag.
 */
package com.drarebex.functioncapture;

final class DelayedRedrawTask
    implements Runnable
{

    private FullscreenListener listener;

    DelayedRedrawTask(FullscreenListener parent)
    {
        listener = parent;
    }

    @Override
    public final void run()
    {
        listener.activity.drawingSpace.viewport.clearPending();
        listener.activity.redraw = true;
    }
}
