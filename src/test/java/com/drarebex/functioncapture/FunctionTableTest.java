/*
 * Tests the function table dialog opened from the main screen. Before each test, "x^2" is added to
 * the list and "1/(x-2)" is left in the input, and the primary button opens
 * FunctionTableDialogFragment (tag "Dialog") for both formulas. AsyncTasks run inline, but their
 * results are posted to the main looper and only applied on idle(). The table layout holds a
 * header row at 2f and a result row at 2f+1 for formula f, and each result cell is one
 * newline-joined column. The tests cover the default values 1 to 5, the refresh rules and survival
 * of a recreate.
 */
package com.drarebex.functioncapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FunctionTableTest {

    /**
     * Kept so recreatedTableKeepsItsData can rebuild the activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void openTable() {
        // the table's AsyncTasks run at once; their onPostExecute waits for idle()
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        type("x^2");
        activity.addFunctionToList(null);
        type("1/(x-2)");
        // The pending input is not in the list but still becomes the table's second formula
        // (header row 2).
        activity.primaryButton.performClick();
        idle();
    }

    private void type(String s) {
        ((EditText) activity.findViewById(R.id.inputfield)).setText(s);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private FunctionTableDialogFragment table() {
        return (FunctionTableDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Dialog");
    }

    private String cell(int row, int id) {
        TableLayout layout = (TableLayout) table().getDialog().findViewById(R.id.FunctionTableLayout);
        return ((TextView) layout.getChildAt(row).findViewById(id)).getText().toString();
    }

    private void assertColumns(int formula, String xs, String ys) {
        assertEquals(xs, cell(2 * formula + 1, R.id.FunctionTableResultRowArgument));
        // Formula f's values are in layout row 2f+1, so formula 1 reads row 3.
        assertEquals(ys, cell(2 * formula + 1, R.id.FunctionTableResultRowFunction));
    }

    @Test
    public void tableShowsValuesOfEachFormula() {
        assertEquals("x", cell(0, R.id.FunctionTableResultRowArgument));
        assertEquals("x^2", cell(0, R.id.FunctionTableResultRowFunction));
        assertEquals("1/(x-2)", cell(2, R.id.FunctionTableResultRowFunction));
        assertColumns(0, "1\n2\n3\n4\n5\n", "1\n4\n9\n16\n25\n");
        // x = 2 divides by zero and shows "not defined"; results show at most three decimals, so
        // 1/3 gives 0.333.
        assertColumns(1, "1\n2\n3\n4\n5\n", "-1\nnot defined\n1\n0.5\n0.333\n");
        // The spinner is hidden once the results are posted.
        assertEquals(View.INVISIBLE, table().getDialog().findViewById(R.id.FunctionTableProgressBar).getVisibility());
        assertNotNull(((ImageButton) table().getDialog().findViewById(R.id.FunctionTableRefreshButton)).getDrawable());
    }

    private void refresh(String start, String end, String step) {
        FunctionTableDialogFragment t = table();
        t.startField.setText(start);
        t.endField.setText(end);
        t.stepField.setText(step);
        t.getDialog().findViewById(R.id.FunctionTableRefreshButton).performClick();
        // the spinner shows until the tasks post their results
        assertEquals(View.VISIBLE, t.getDialog().findViewById(R.id.FunctionTableProgressBar).getVisibility());
        idle();
    }

    @Test
    public void refreshRebuildsXValuesWithItsRules() {
        // an end below the start becomes start + step and is written back
        refresh("3", "1", "0.5");
        // Start 3 with end 1 gives end 3 + 0.5 = 3.5, so there are two x values.
        assertEquals("3.5", table().endField.getText().toString());
        assertColumns(0, "3\n3.5\n", "9\n12.25\n");
        assertColumns(1, "3\n3.5\n", "1\n0.667\n");

        // more rows than pref_table_maxresults (capped at 20 by MainActivity) are cut, with a toast
        refresh("0", "100", "1");
        // 0 to 100 in steps of 1 would give 101 values; only the first 20, 0 to 19, are kept.
        assertEquals(20, table().xValues.length);
        assertEquals(19.0, table().xValues[19], 0);
        assertEquals(activity.getString(R.string.resources_exhaustion), ShadowToast.getTextOfLatestToast());

        // unparsable input keeps the old x values, and the table is still refreshed
        refresh("2", "4", "");
        assertEquals(20, table().xValues.length);
        assertEquals(0.0, table().xValues[0], 0);
        // The kept x values 0, 1, 2 and 3 give -0.5, -1, "not defined" and 1 for 1/(x-2).
        assertTrue(cell(3, R.id.FunctionTableResultRowFunction).startsWith("-0.5\n-1\nnot defined\n1\n"));
    }

    @Test
    public void recreatedTableKeepsItsData() {
        refresh("-1", "0", "1");
        // recreate destroys and rebuilds the activity, so the activity is fetched again and idle()
        // lets the restored dialog fill in.
        controller.recreate();
        activity = controller.get();
        idle();
        assertEquals("1/(x-2)", cell(2, R.id.FunctionTableResultRowFunction));
        assertColumns(0, "-1\n0\n", "1\n0\n");
        // The result limit of 20 also survives the recreate.
        assertEquals(20, table().maxResults);
    }
}
