/*
 * Child-click listener for the analysis list that leaves every click to the list's default
 * handling.
 */
package com.drarebex.functioncapture;

import android.view.View;
import android.widget.ExpandableListView;

/**
 * OnChildClickListener for the analysis list
 * Does nothing
 *
 */
final class ChildClickListener implements ExpandableListView.OnChildClickListener {
	ChildClickListener(AnalysisDialogFragment owner){
	}
	/**
	 * Returning false marks the click as not handled.
	 */
	public final boolean onChildClick (ExpandableListView parent, View v, int groupPosition, int childPosition, long id){
		return false;
	}
}
