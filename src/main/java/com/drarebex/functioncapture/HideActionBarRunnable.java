/*
 * Runs on the main thread after HideActionBarTask posts it, and hides the activity's action bar.
 */
package com.drarebex.functioncapture;

final class HideActionBarRunnable implements Runnable {

	@Override
	public final void run() {
		task.space.activity.setActionBarVisible(false);
	}

	private HideActionBarTask task;

	HideActionBarRunnable(final HideActionBarTask task) {
		this.task = task;
	}
}
