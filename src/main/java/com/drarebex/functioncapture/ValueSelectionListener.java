package com.drarebex.functioncapture;

/**
 * Receives the accepted range, the offset and the computed result from ConversionDialogFragment.
 */
public interface ValueSelectionListener {
	void onValuesSelected(double minValue, double maxValue, double offset, double result);
}
