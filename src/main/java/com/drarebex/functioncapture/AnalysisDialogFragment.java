/*
 * Shows a dialog that runs background analysis tasks over a list of functions and fills an
 * expandable list with their results as each task finishes. The range and the function list live
 * in one Bundle, which is handed to every task and edited in place by RangeApplyClickListener
 * before it calls startAnalysis again. Tasks report back through onProgress and onResults.
 * onResults writes into the adapter's ResultItems and posts to UpdateHandler, which refreshes the
 * list. Saved state restores the bundle and settings and restarts the tasks, and a dismissal while
 * resumed asks the activity to restart rendering.
 */
package com.drarebex.functioncapture;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import java.util.ArrayList;

/**
 * DialogFragment with an expandable list of analysis results (roots, minima, maxima, inflection points, intercepts) for each function
 *
 */
public final class AnalysisDialogFragment extends DialogFragment implements AnalysisListener {
    /**
     * Inflated in onCreateDialog; holds the range inputs, the progress bar, the apply button and
     * the list.
     */
    private View dialogView;
	/**
	 * Indexed by analysis type from 0 to 4; the entries for skipped types stay null.
	 */
	private FunctionAnalysisTask[] analysisTask;
    FunctionResultsAdapter adapter;
    /**
     * Gets a message after each delivered result so that the adapter refresh goes through the
     * handler.
     */
    private Handler updateHandler = new UpdateHandler(this);
    /**
     * maxRecords goes to each task as its iteration limit, analyseSteps as its number of sample
     * steps and roundDigits as its formatting precision.
     */
    private int maxRecords, analyseSteps, roundDigits;
    private double minX, maxX;
    private ProgressBar progressBar;
    private ExpandableListView listView;
    private ImageButton applyButton;
    /**
     * Kept from onCreateDialog so that onDismiss can reach it.
     */
    private DisplayGridActivity activity;
    EditText minInput, maxInput;
    /**
     * The same Bundle object reaches every task and is changed in place by the range listener.
     */
    Bundle arguments;
	
	/**
	 * Reads the range and starts the tasks at once. startAnalysis skips the progress bar while it
	 * is still null, so this can run before onCreateDialog.
	 */
	public final void setParameters(Bundle arguments, int maxRecords, int analyseSteps, int roundDigits){
        this.arguments = arguments;
        minX = this.arguments.getDouble("Xmin");
        maxX = this.arguments.getDouble("Xmax");
        this.roundDigits = roundDigits;
        this.maxRecords = maxRecords;
        this.analyseSteps = analyseSteps;
        startAnalysis();
	}
    @Override
	public final void onResults(String[] result, int type){
		if(result != null && isAdded())	// a closed dialog takes no late results
		if(result[0] != null){ // function valid?
			for(int i=0; i<result.length; i++){
				ResultItem resultItem = (ResultItem)adapter.getChild(type, i);
				if(type==4){	// intercept results: one line per other function
					String resultString = result[i];
					if(resultString.equals(""))
						resultString = getString(R.string.none);
					else{
						StringBuilder optimizedResult = new StringBuilder(resultString);	// fill empty entries with the "none" text
						// Each ": \n" marks a function with no intercepts. With "-" as the none
						// text, "g: \nh: 2\n" finds ": \n" at 1 and inserts "-" at 3, giving "g:
						// -\nh: 2\n". The index then jumps to 4, and the search goes on from 5
						// until indexOf returns -1.
						for(int index=0; index>=0 && index<optimizedResult.length()-1;){
							index = optimizedResult.indexOf(": \n", index+1);
							if(index >= 0){
								optimizedResult.insert(index+2, getString(R.string.none));
								index+=getString(R.string.none).length()+2; // jump behind inserted item
							}
						}
						resultString = optimizedResult.toString();
					}
					resultItem.setResult(resultString);
				} else{
					// Other types also show the none text for a function without results.
					resultItem.setResult(result[i].equals("") ? getString(R.string.none) : result[i]);
				}
				adapter.markExpanded(true, type);
			}
			// UpdateHandler calls notifyDataSetChanged on the adapter.
			updateHandler.sendEmptyMessage(1);
		}
        // Hidden after any task reports, even while other types may still be running.
        progressBar.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public final void onProgress(int progress){	// update the progress bar
		if(progressBar != null)
			progressBar.setProgress(progress);
	}
	
	@Override
	public final Dialog onCreateDialog(Bundle basicState){
		// The cast means this fragment only works inside DisplayGridActivity.
		activity = (DisplayGridActivity) getActivity();
		Context themedContext = activity;
        // themedContext is the activity itself, so setTheme changes the activity's theme before
        // the builder uses it.
        themedContext.setTheme(R.style.Theme_Sherlock_Light_Dialog_Alert);
		AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
		LayoutInflater inflater = activity.getLayoutInflater();
		dialogView = inflater.inflate(R.layout.analysis_dialog, null);
        minInput = (EditText)dialogView.findViewById(R.id.min_x);
        maxInput = (EditText)dialogView.findViewById(R.id.max_x);
        progressBar = (ProgressBar)dialogView.findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
		// On recreation, the range and settings come from onSaveInstanceState and the tasks start
		// again. On first creation, the inputs show the range given to setParameters.
		if(basicState!=null){
            arguments = basicState.getBundle("functionBundle");
            minX = arguments.getDouble("Xmin");
            maxX = arguments.getDouble("Xmax");
            roundDigits = basicState.getInt("rndDigits");
            maxRecords = basicState.getInt("maxRecs");
            analyseSteps = basicState.getInt("analyseSteps");
            startAnalysis();
		} else{
            minInput.setText(Double.toString(minX));
            maxInput.setText(Double.toString(maxX));
		}
        applyButton = (ImageButton)dialogView.findViewById(R.id.apply_button);
        applyButton.setOnClickListener(new RangeApplyClickListener(this));
		listView = (ExpandableListView)dialogView.findViewById(R.id.functionListView);
		listView.setOnChildClickListener(new ChildClickListener(this));
		listView.setOnGroupClickListener(new GroupClickListener(this));
        // An existing adapter is reused, so results already written stay on the list.
        if(adapter == null)
		    adapter = new FunctionResultsAdapter(getResources().getStringArray(R.array.analysisList), toStringArray(arguments.getStringArrayList("functionList")), getActivity().getLayoutInflater(), new String[]{getString(R.string.analyse_error), getString(R.string.analyse_wait)});
		listView.setAdapter(adapter);	// the list shows placeholder texts until the analysis results arrive
		// ConfirmClickListener does nothing, so OK just closes the dialog. Help opens a second
		// dialog.
		builder.setTitle(R.string.analysis_dialog_title).setPositiveButton(R.string.ok, new ConfirmClickListener(this)).setNeutralButton(R.string.help, new HelpClickListener(this));
        builder.setView(dialogView);
        builder.setInverseBackgroundForced(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB);	// force the inverse background only below API version 11
		return builder.create();
	}
	
	@Override
	public final void onSaveInstanceState(Bundle state){
        super.onSaveInstanceState(state);
        // These keys must match the ones read in onCreateDialog. The range travels inside the
        // bundle, so a range applied with the button survives recreation.
        state.putBundle("functionBundle", arguments);
        state.putInt("rndDigits", roundDigits);
        state.putInt("maxRecs", maxRecords);
        state.putInt("analyseSteps", analyseSteps);
	}
	
	@Override
	public final void onDismiss(DialogInterface dialog){
		super.onDismiss(dialog);
		// Lets the activity know the dialog was dismissed so it can react; not when the dialog
		// only goes with its screen (recreation or finish), whose surface is gone.
		if(isResumed())
			activity.restartRendering();
	}
	
	/**
	 * Copies the list into an array in the same order; an empty list gives an empty array.
	 */
	private static String[] toStringArray(ArrayList<String> list){
		String[] output = new String[list.size()];
		for(int i=list.size()-1; i>=0; i--)
			output[i] = list.get(i);
		return output;
	}
	
	/**
	 * Each call cancels the earlier tasks, so only the new ones deliver results.
	 */
	final void startAnalysis(){
        if(analysisTask != null)
            for(FunctionAnalysisTask task : analysisTask)
                if(task != null) task.cancel(true);
        // The progress bar is null when this runs from setParameters before the dialog exists.
        if(progressBar != null){
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
        }
        analysisTask = new FunctionAnalysisTask[5];
		for(int i=0; i<analysisTask.length; i++)	// one background task per analysis type; types 1 to 3 are skipped
			if(i != 1 && i != 2 && i != 3){
            analysisTask[i] = new FunctionAnalysisTask();
            // The third argument of setup is the iteration limit the task's searches stop at.
            analysisTask[i].setup(i, getActivity(), maxRecords, analyseSteps, roundDigits);
            analysisTask[i].setListener(this);
            // Every task reads the same bundle, so a range changed by the apply button reaches the
            // next run.
            analysisTask[i].execute(new Bundle[]{arguments});
        }
	}

}
