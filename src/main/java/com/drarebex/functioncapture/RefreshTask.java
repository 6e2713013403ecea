/*
 * Runs on a timer thread, so when its condition holds it posts a RefreshRunnable to the main
 * looper instead of touching views.
 */
package com.drarebex.functioncapture;

import android.os.Handler;

import java.util.TimerTask;

final class RefreshTask extends TimerTask {

	final DrawingSpace space;

	@Override
	public final void run() {
		if (space.activity.getActionBar().isShowing()) {
			new Handler(space.activity.getMainLooper()).post(new RefreshRunnable(this));
		}
	}

	RefreshTask(final DrawingSpace parent) {
		space = parent;
	}
}
