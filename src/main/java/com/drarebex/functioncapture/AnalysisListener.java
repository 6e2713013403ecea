package com.drarebex.functioncapture;

/**
 * Interface via which the AnalysisDialogFragment gets informed about the results of background threads
 *
 */
public interface AnalysisListener {
	/**
	 * result holds one string per function; type is the analysis mode of the task that produced
	 * it.
	 */
	public void onResults(String[] result, int type);
	/**
	 * progress is passed to ProgressBar.setProgress.
	 */
	public void onProgress(int progress);
}
