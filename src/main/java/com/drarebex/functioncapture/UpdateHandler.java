package com.drarebex.functioncapture;

import android.os.Handler;
import android.os.Message;

/**
 * Handler which updates the lists of the analysis view (in the UI thread)
 *
 */
final class UpdateHandler extends Handler {
	private AnalysisDialogFragment owner;
	UpdateHandler(AnalysisDialogFragment owner){
		super();
        this.owner = owner;
	}
    @Override
	public final void handleMessage(Message m){
        // Any message type triggers a full list refresh.
        owner.adapter.notifyDataSetChanged();
		super.handleMessage(m);
	}
}
