package com.drarebex.functioncapture;

/**
 * Receives the accepted range minX, maxX, minY, maxY from ConversionDialogFragment.
 */
public interface ValueSelectionListener {
	void onValuesSelected(double minX, double maxX, double minY, double maxY);
}
