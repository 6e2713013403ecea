/*
 * Zooms the viewport around the pinch focus point, keeping that point at the same fraction of each
 * axis.
 */
package com.drarebex.functioncapture;

import android.view.ScaleGestureDetector;

final class ScaleHandler extends ScaleGestureDetector.SimpleOnScaleGestureListener {

	private DrawingSpace space;

	@Override
	public final boolean onScale(final ScaleGestureDetector detector) {
		space.zoomAnimator.stop(true);
		synchronized (space.viewport) {
			double focusX, focusY;
			float factor = detector.getScaleFactor();
			// focus point in graph coordinates
			focusX = DrawingSpace.pixelToCoord(space, 'x', detector.getFocusX(), space.viewport.minX, space.viewport.maxX);
			focusY = DrawingSpace.pixelToCoord(space, 'y', detector.getFocusY(), space.viewport.minY, space.viewport.maxY);

			// calculate new viewport to contain the passed rectangle
			// ratio between intervals is 1:factor
			// focus is kept at the same relative location
			space.viewport.setBounds(focusX  - (focusX - space.viewport.minX) / factor, focusX + (space.viewport.maxX - focusX)   / factor,
					                 focusY  - (focusY - space.viewport.minY) / factor, focusY + (space.viewport.maxY - focusY)   / factor);
			space.viewport.clearPending();

			space.activity.forceRedraw = true;
			// forceRedraw is always set, but an immediate redraw is requested only while a touch
			// is active.
			if(space.touchActive) {
				space.activity.redraw = true;
				DrawingSpace.clearTouchActive(space, false);
			}

			space.viewport.zoomed = true;  // later pans reset the pending offsets
		}
		return true;
	}

	ScaleHandler(final DrawingSpace parent) {
		space = parent;
	}
}
