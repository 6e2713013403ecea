/*
 * Turns double taps, touches, drags and flings on the drawing space into viewport changes and
 * scroller animations. Gestures stop running animations first. Viewport updates happen inside
 * synchronized (space.viewport), the same lock that Viewport's synchronized methods use, so each
 * read-and-update is atomic.
 */
package com.drarebex.functioncapture;

import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;

final class GestureHandler extends GestureDetector.SimpleOnGestureListener {

	private DrawingSpace space;

	@Override
	public final boolean onDoubleTap(final MotionEvent event) {
		space.zoomAnimator.stop(true);  // end animation
		// save centre of double-tap
		space.startX = event.getX();
		space.startY = event.getY();
		DrawingSpace.markZoomPending(space, true);
		return true;
	}

	@Override
	public final boolean onDown(final MotionEvent event) {
        // Only in full screen before KitKat: depending on the activity's state, a touch either
        // shows the action bar and clears lastTouchTime, or cancels the timer and records the
        // touch time.
        if(space.activity.fullScreen && !space.activity.kitKatOrLater) {
            if(!space.activity.getActionBar().isShowing()) {
                space.activity.setActionBarVisible(true);
                space.lastTouchTime = 0;
            } else {
                space.cancelTimer();
                space.lastTouchTime = SystemClock.uptimeMillis();
            }
        }
		space.scroller.forceFinished(true);  // end animation
		space.zoomAnimator.stop(true);  // end animation
		space.postInvalidateOnAnimation();
		space.viewport.clearPending();  // clear pending pan

		return true;
	}

	@Override
	public final boolean onFling(final MotionEvent  event1, final MotionEvent event2, final float velocityX, final float velocityY) {
		space.scroller.forceFinished(true);  // end last animation

		synchronized (space.viewport) {
			// The fling starts from the pixel position of graph coordinate 0 on each axis, with
			// limits of plus and minus Integer.MAX_VALUE, so it is effectively never clamped.
			int coordX = DrawingSpace.coordToPixel(space, 'x', 0.0, space.viewport.minX, space.viewport.maxX);
			int coordY = DrawingSpace.coordToPixel(space, 'y', 0.0, space.viewport.minY, space.viewport.maxY);
		
			space.scroller.fling(coordX, coordY, (int) velocityX, (int) velocityY,
					-Integer.MAX_VALUE, Integer.MAX_VALUE,
					-Integer.MAX_VALUE, Integer.MAX_VALUE);
			space.postInvalidateOnAnimation();
			
		}
		return true;
	}
	
	@Override
	public final boolean onScroll(final MotionEvent  event1, final MotionEvent event2, final float distanceX, final float distanceY) {
		synchronized (space.viewport) {
			// Distances round to the nearest pixel in both directions, e.g. 2.6 becomes 3 and -1.4
			// becomes -1; redraw is set inside the same lock as the pan.
			space.viewport.panBy(Math.round(distanceX), Math.round(distanceY));
			space.activity.redraw = true;
		}

		return true;
	}


	GestureHandler(final DrawingSpace parent) {
		space = parent;
	}
}
