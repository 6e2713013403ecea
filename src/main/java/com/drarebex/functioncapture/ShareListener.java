package com.drarebex.functioncapture;

import android.content.Intent;

import de.nikwen.dynamicshareactionprovider.library.DynamicShareActionProvider;

/**
 * Forwards every share to the activity's shareImage, passing true and the outgoing intent.
 */
final class ShareListener implements DynamicShareActionProvider.OnShareListener {
	private DisplayGridActivity activity;

	ShareListener(DisplayGridActivity displayGridActivity) {
		activity = displayGridActivity;
	}

	@Override
	public final void onShare(Intent intent) {
		DisplayGridActivity.shareImage(activity, true, intent);
	}
}
