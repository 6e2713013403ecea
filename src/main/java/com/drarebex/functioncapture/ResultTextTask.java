package com.drarebex.functioncapture;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * AsyncTask that asynchronously generates the list of results to be displayed in the specified TextViews (one for X values, one for function values)
 *
 */
public final class ResultTextTask extends AsyncTask {
	private TextView xValuesView;
	private TextView functionValuesView;
	private ProgressBar progressBar;
    private FunctionTableDialogFragment owner;
	
	public ResultTextTask(FunctionTableDialogFragment owner){
        super();
        this.owner = owner;
	}
	
	public final void bindViews(int functionIndex, TextView xValuesView, TextView functionValuesView, ProgressBar progressBar) {	// set views to be displayed, progress bar for progress
		this.xValuesView = xValuesView;
		this.functionValuesView = functionValuesView;
		this.progressBar = progressBar;
	}

    @Override
	protected final Object doInBackground(Object[] strings) {	// calculate a [number format of X values, number format of function values] array
		// Index 0 collects the formatted X values and index 1 the matching function values, one
		// line each, so both TextViews show rows in the same order.
		String[] results = new String[]{"", ""};
		for(int i=0; i<owner.xValues.length; i++){
			results[0] += owner.calculator.format(owner.xValues[i], owner.roundDigits)+"\n";
			// The expression arrives as the first execute argument; it is evaluated again for
			// every X value in owner.xValues.
			double tempResult = owner.calculator.evaluate(owner.xValues[i], (String) strings[0]);
			// isValid is read after evaluate, so it describes this X value; invalid points show
			// the not_defined text instead of a number.
			if(owner.calculator.isValid)
				results[1] += owner.calculator.format(tempResult, owner.roundDigits)+"\n";
			else
				results[1] += owner.getString(R.string.not_defined)+"\n";
		}
		return results;
	}
	
	@Override
	protected final void onPostExecute(Object results) {	// display results in the TextViews
		// Runs on the UI thread, so the views bound through bindViews must be set before the task
		// finishes.
		progressBar.setVisibility(View.INVISIBLE);
		xValuesView.setText("");
		functionValuesView.setText("");
		xValuesView.setText(((String[])results)[0]);
		functionValuesView.setText(((String[])results)[1]);
	}

}
