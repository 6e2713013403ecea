/*
 * Recomputes the table's x values when the refresh button is clicked. It parses start, end and
 * step, stores the new values in fragment.xValues and always rebuilds the existing rows.
 */
package com.drarebex.functioncapture;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

final class RefreshClickListener implements View.OnClickListener {
    private FunctionTableDialogFragment fragment;

    RefreshClickListener(FunctionTableDialogFragment fragment) {

        this.fragment = fragment;

    }


    @Override
    public final void onClick(View view) {

        //normal refresh  - no added functions
        int iterations;
        double start;
        double increment;

        try {

            start = Double.parseDouble(fragment.startField.getText().toString());
            double newEnd = Double.parseDouble(fragment.endField.getText().toString());

            increment = Double.parseDouble(fragment.stepField.getText().toString());

            //update end value automatically
            if (start > newEnd) {
                // An end below the start is replaced by start plus one step, which yields two
                // values for a positive step.
                newEnd = start + increment;
                fragment.endField.setText("" + newEnd);
            }

            //calculate the number of iterations
            iterations = (int) Math.floor((newEnd + increment - start) / increment + 1e-13);

            // keep the amount of values to display small
            if (iterations > fragment.maxResults) {
                // The count is capped at maxResults, and a short notice is shown.
                iterations = fragment.maxResults;
                Toast.makeText(fragment.getActivity(), fragment.getString(R.string.resources_exhaustion), Toast.LENGTH_SHORT).show();
            }

            // Example: start 0, end 1, step 0.25 gives floor(1.25 / 0.25 + 1e-13) = 5 values, 0 to
            // 1. The small term keeps a quotient that rounds to just under a whole number from
            // dropping the last value.
            double[] newXValues = new double[iterations];

            //create xValues for iterations
            double value = start;

            for (int i=0; i<iterations; i++) {

                newXValues[i] = value;
                value += increment;

            }

            fragment.xValues = newXValues;


        } catch (Exception e) {

            // A field that fails to parse, or a negative count from a step pointing away from the
            // end, lands here. xValues keeps its old values, and the finally block still rebuilds
            // the table.
            Log.d(fragment.getTag(), "Error at Refresh Table");

        } finally {
            fragment.rebuildTable(false);
        }

    }

}
