/*
 * Dialog that lists formulas with their values over a range of x. setData stores the formulas, x
 * values, rounding digits and row limit; onCreateDialog inflates the layout, wires the refresh
 * button to RefreshClickListener and calls rebuildTable(true), which adds two table rows per
 * formula and fills each pair through a ResultTextTask. The refresh listener reads the start, end
 * and step fields, replaces xValues and calls rebuildTable(false), which reuses the rows already
 * built. The data survives recreation through onSaveInstanceState and the saved bundle read back
 * in onCreateDialog.
 */
package com.drarebex.functioncapture;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

public final class FunctionTableDialogFragment extends android.support.v4.app.DialogFragment {

    //formulas shown in the table
    private ArrayList functionList;
    //x values for which the formulas are evaluated
    double[] xValues;
    /**
     * Stored by setData and kept across recreation; rebuildTable does not read it directly.
     */
    int roundDigits;
    //to keep the amount of results low
    int maxResults = 100;

    private LayoutInflater layoutInflater;
    private View dialogView;
    /**
     * All three are set in onCreateDialog; while tableLayout is still null, rebuildTable does
     * nothing.
     */
    private TableLayout tableLayout;


    private ImageButton refreshButton;
    /**
     * Package-private so RefreshClickListener can read the range and write back a corrected end
     * value.
     */
    EditText startField;
    EditText endField;
    EditText stepField;


    /**
     * Created anew each time onCreateDialog runs.
     */
    FormulaParser calculator;

    /**
     * Before onCreateDialog has built the layout, the rebuild call here does nothing, and the rows
     * are created later by rebuildTable(true).
     */
    public final void setData(ArrayList functionList, double[] xValues, int roundDigits, int maxResults) {

        this.functionList = functionList;
        this.xValues = xValues;
        this.roundDigits = roundDigits;
        this.maxResults = maxResults;

        rebuildTable(false);

    }

    /**
     * Builds the actual table UI
     * @param newFunctions true if the list of functions has changed, false at refresh
     */
    public final void rebuildTable(boolean newFunctions) {

        if (tableLayout != null) {

            //only change results, if the layout has already been constructed

            for (int i=0; i<functionList.size(); i++) {

                TableRow headerRow;
                TextView xValuesView;
                TextView functionValuesView;

                // New functions get a header row inserted at index 2i and a values row at 2i+1,
                // shifting later children down. Otherwise the values row at 2i+1 is looked up, so
                // the rows must already exist from an earlier rebuildTable(true).
                if (newFunctions) {
                    //only create views when needed
                    headerRow = (TableRow) layoutInflater.inflate(R.layout.function_capture_function_table_result_row, null);
                    tableLayout.addView(headerRow, (i*2));

                    TextView argument = (TextView) headerRow.findViewById(R.id.FunctionTableResultRowArgument);
                    TextView function = (TextView) headerRow.findViewById(R.id.FunctionTableResultRowFunction);
                    argument.setText("x");
                    function.setText((CharSequence) functionList.get(i));

                    TableRow valuesRow = (TableRow) layoutInflater.inflate(R.layout.function_capture_function_table_error_row, null);
                    tableLayout.addView(valuesRow, (i * 2 + 1));
                    xValuesView = (TextView) valuesRow.findViewById(R.id.FunctionTableResultRowArgument);
                    functionValuesView = (TextView) valuesRow.findViewById(R.id.FunctionTableResultRowFunction);

                } else {
                    xValuesView = (TextView) tableLayout.getChildAt(2*i + 1).findViewById(R.id.FunctionTableResultRowArgument);
                    functionValuesView = (TextView) tableLayout.getChildAt(2*i + 1).findViewById(R.id.FunctionTableResultRowFunction);
                }

                // The spinner is made visible before each task starts, and the task receives it
                // through bindViews.
                ProgressBar progressSpinner = (ProgressBar) dialogView.findViewById(R.id.FunctionTableProgressBar);
                progressSpinner.setVisibility(View.VISIBLE);

                // Each formula gets its own task, bound to its row index and views and started
                // with the formula string.
                ResultTextTask resultTask = new ResultTextTask(this);
                resultTask.bindViews(i, xValuesView, functionValuesView, progressSpinner);
                resultTask.execute((String) functionList.get(i));


            }

            //make everything visible
            dialogView.postInvalidate();

        }

    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {

        // On recreation the bundle is read with the keys written in onSaveInstanceState. The
        // fragment instance is new, so tableLayout is still null and setData only stores the data.
        if (savedInstanceState != null) {

            // Restores data saved in onSaveInstanceState(); 100 is the default row limit.
            setData(savedInstanceState.getStringArrayList("functionList"), savedInstanceState.getDoubleArray("xVals"), savedInstanceState.getInt("rndDigits"), savedInstanceState.getInt("maxresults", 100));

        }

        //init calculator
        calculator = new FormulaParser();

        //inflate dialog

        Context context = getActivity();
        // Applies the dialog theme to the activity itself, so the builder and the inflater taken
        // from it use that theme.
        context.setTheme(R.style.Theme_Dialog);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        layoutInflater = getActivity().getLayoutInflater();
        dialogView = layoutInflater.inflate(R.layout.function_capture_function_table, null);
        tableLayout = (TableLayout) dialogView.findViewById(R.id.FunctionTableLayout);

        refreshButton = (ImageButton) dialogView.findViewById(R.id.FunctionTableRefreshButton);
        refreshButton.setOnClickListener(new RefreshClickListener(this));

        startField = (EditText) dialogView.findViewById(R.id.FunctionTableStartField);
        endField = (EditText) dialogView.findViewById(R.id.FunctionTableEndField);
        stepField = (EditText) dialogView.findViewById(R.id.FunctionTableStepField);

        // Builds the rows once, now that tableLayout exists.
        rebuildTable(true);

        //add all this stuff to the dialog, use TableDismissClickListener for OK button
        builder.setTitle(R.string.function_table).setPositiveButton(R.string.dialog_ok, new TableDismissClickListener(this));
        builder.setView(dialogView);

        //force an inverse background below API level 11
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            builder.setInverseBackgroundForced(true);
        } else {
            builder.setInverseBackgroundForced(false);
        }

        return builder.create();

    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // Keys must match those read in onCreateDialog, where maxresults falls back to 100 when
        // absent.
        outState.putStringArrayList("functionList", this.functionList);
        outState.putDoubleArray("xVals", xValues);
        outState.putInt("rndDigits", roundDigits);
        outState.putInt("maxresults", maxResults);

    }

}
