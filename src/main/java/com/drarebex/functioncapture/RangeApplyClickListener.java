/*
 * Reads the range inputs, writes them into the fragment's shared bundle and restarts the analysis.
 */
package com.drarebex.functioncapture;

import android.view.View;
import android.widget.Toast;

/**
 * Apply-button listener that finds the parameters (minimum and maximum interval) for the analysis range and starts a new analysis
 *
 */
final class RangeApplyClickListener implements View.OnClickListener {
    private AnalysisDialogFragment owner;
    RangeApplyClickListener(AnalysisDialogFragment owner){
        this.owner = owner;
    }

    @Override
    public final void onClick(View v){
        // A parse failure skips the bundle update, shows a warning and still restarts with the old
        // range.
        try{
            double givenMinX = Double.parseDouble(owner.minInput.getText().toString());
            double givenMaxX = Double.parseDouble(owner.maxInput.getText().toString());
            // An empty or reversed range becomes one unit wide. For example, min 5 and max 3 gives
            // max 6, which the input also shows.
            if(givenMinX>=givenMaxX){
                givenMaxX = givenMinX+1;
                owner.maxInput.setText(String.valueOf(givenMaxX));
            }
            owner.arguments.putDouble("Xmin", givenMinX);
            owner.arguments.putDouble("Xmax", givenMaxX);
        } catch(Exception e){
            Toast.makeText(owner.getActivity(), owner.getString(R.string.input_warning), Toast.LENGTH_SHORT).show();
        } finally{
            // Runs in every case, so the analysis restarts after both valid and invalid input.
            owner.startAnalysis();
        }
    }
}
