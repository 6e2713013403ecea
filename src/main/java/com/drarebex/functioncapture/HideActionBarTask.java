/*
 * Runs on a timer thread, so when its condition holds it posts a HideActionBarRunnable to the main
 * looper instead of touching views.
 */
package com.drarebex.functioncapture;

import android.os.Handler;

import java.util.TimerTask;

final class HideActionBarTask extends TimerTask {

	final DrawingSpace space;

	@Override
	public final void run() {
		if (space.activity.getActionBar().isShowing()) {
			new Handler(space.activity.getMainLooper()).post(new HideActionBarRunnable(this));
		}
	}

	HideActionBarTask(final DrawingSpace parent) {
		space = parent;
	}
}
