package com.drarebex.functioncapture;

import android.view.View;
import android.widget.ExpandableListView;

/**
 * OnGroupClickListener for the analysis list
 * Does nothing, so groups expand and collapse as usual
 *
 */
final class GroupClickListener implements ExpandableListView.OnGroupClickListener {
	GroupClickListener(AnalysisDialogFragment owner){
	}
	public final boolean onGroupClick (ExpandableListView parent, View v, int groupPosition, long id){
		// Returning false leaves expansion handling to the list view.
		return false;
	}
}
