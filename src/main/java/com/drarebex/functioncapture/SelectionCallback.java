package com.drarebex.functioncapture;

/**
 * Instances of this interface can be attached to ItemPickerDialogFragments to get informed when an item is selected
 *
 */
public interface SelectionCallback {
	/**
	 * item is the index of the chosen entry in the picker list.
	 */
	public void onItemSelected(int item);
}
