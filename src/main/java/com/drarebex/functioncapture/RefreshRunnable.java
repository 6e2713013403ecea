/*
 * Runs on the main thread after RefreshTask posts it, and hides the activity's action bar.
 */
package com.drarebex.functioncapture;

final class RefreshRunnable implements Runnable {

	@Override
	public final void run() {
		task.space.activity.setActionBarVisible(false);
	}

	private RefreshTask task;

	RefreshRunnable(final RefreshTask refreshTask) {
		task = refreshTask;
	}
}
