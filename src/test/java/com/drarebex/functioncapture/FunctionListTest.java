/*
 * Robolectric tests that drive MainActivity's function list through real view events and check
 * both the lists kept in activity.state and the rows on screen. setUp adds three formulas through
 * the input field, then records the colour each one got in c0, c1 and c2, so the tests can check
 * that a colour stays with its formula when rows move. The tests tap rows, swipe them away, press
 * the undo popup and open the colour picker. They advance the paused main looper themselves, so
 * posted work and timed hides run at known points.
 */
package com.drarebex.functioncapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The function list on the main screen: tap to edit, swipe away with undo, pick a row's colour. */
@RunWith(RobolectricTestRunner.class)
public class FunctionListTest {

    private MainActivity activity;
    private FunctionListView list;
    private EditText input;
    /**
     * Colours the activity gave "x", "x^2" and "2*x". They are read back rather than fixed, so the
     * tests do not depend on the palette.
     */
    private int c0, c1, c2;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = (FunctionListView) activity.findViewById(R.id.listview);
        input = (EditText) activity.findViewById(R.id.inputfield);
        // Each formula is typed and then added as a button press with no view would add it, giving
        // three rows in this order.
        for (String f : new String[] {"x", "x^2", "2*x"}) {
            input.setText(f);
            activity.addFunctionToList(null);
        }
        // Runs the work that is already posted, without moving the clock, so the rows and colours
        // exist before they are read.
        idle(0);
        c0 = colors().get(0);
        c1 = colors().get(1);
        c2 = colors().get(2);
    }

    /**
     * Moves the main looper's clock forward by ms and runs every task that falls due; 0 runs only
     * what is due now.
     */
    private void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private List<String> functions() {
        return activity.state.getStringArrayList("functionList");
    }

    private List<Integer> colors() {
        return activity.state.getIntegerArrayList("functionColors");
    }

    /** Checks the formulas and colours in state, and that each shown row carries its own. */
    private void assertRows(List<String> functions, List<Integer> colors) {
        assertEquals(functions, functions());
        assertEquals(colors, colors());
        // The child count matches only while every row is laid out; the list grows with its rows
        // (see heightFor), so child i is position i.
        assertEquals(functions.size(), list.getChildCount());
        for (int i = 0; i < functions.size(); i++) {
            View row = list.getChildAt(i);
            assertEquals(functions.get(i), ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
            ImageView swatch = (ImageView) row.findViewById(R.id.item_function_list_colorswatch);
            // The swatch's ColorStateDrawable holds the colour shown; it is unboxed so that ints,
            // not Integer objects, are compared.
            assertEquals((int) colors.get(i), ((com.fourmob.colorpicker.ColorStateDrawable) swatch.getDrawable()).color);
        }
    }

    private void tap(int position) {
        // Goes through the list's item click handling as a real tap does; the 300 ms idle lets the
        // follow-up work finish.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        idle(300);
    }

    /** Drags the row sideways, starting on its text, by the given share of the row's width. */
    private void swipe(int position, float share) {
        View row = list.getChildAt(position);
        float y = row.getTop() + row.getHeight() / 2f;
        // The drag starts 80% across, on the row's text, at its vertical middle.
        float x = row.getWidth() * 0.8f;
        // Five moves cover the whole drag: for a 400 px row and share 0.6, step is 48 and the
        // finger ends at x = 320 - 240 = 80.
        float step = row.getWidth() * share / 5;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            // y drifts one pixel per move, so the gesture stays mainly sideways.
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 50, MotionEvent.ACTION_MOVE, x - i * step, y + i, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 300, MotionEvent.ACTION_UP, x - 5 * step, y + 5, 0));
        // A full second lets a removal or spring-back finish before the rows are checked.
        idle(1000);
    }

    private static PopupWindow popup() {
        // The popup most recently created in the application, or null if none has been created
        // (see the swipe test).
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String popupText() {
        // Child 0 of the popup's layout is the message and child 1 is the Undo button.
        return ((TextView) ((LinearLayout) popup().getContentView()).getChildAt(0)).getText().toString();
    }

    private static void clickUndo() {
        ((LinearLayout) popup().getContentView()).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int heightFor(int rows) {
        // Expected list height is the rows plus the dividers between them, taking row 0's height
        // for every row: 3 rows of 48 px with 2 px dividers give 148.
        return rows * list.getChildAt(0).getHeight() + (rows - 1) * list.getDividerHeight();
    }

    @Test
    public void tapMovesFormulaIntoInputKeepingItsColour() {
        assertEquals(heightFor(3), list.getHeight());
        // with three rows the pending input cannot be added and is replaced
        input.setText("x+1");
        tap(1);
        // The tapped formula moves into the input and leaves the list; its colour is held back for
        // when it returns.
        assertEquals("x^2", input.getText().toString());
        assertRows(Arrays.asList("x", "2*x"), Arrays.asList(c0, c2));
        assertEquals(heightFor(2), list.getHeight());

        // tapping another row first adds the pending input, with the colour it had
        tap(0);
        assertEquals("x", input.getText().toString());
        assertRows(Arrays.asList("2*x", "x^2"), Arrays.asList(c2, c1));
        // Adding the input now puts "x" back at the end with its old colour c0, not a new one.
        activity.addFunctionToList(null);
        idle(0);
        assertRows(Arrays.asList("2*x", "x^2", "x"), Arrays.asList(c2, c1, c0));
        assertEquals(heightFor(3), list.getHeight());
    }

    @Test
    public void swipeRemovesRowsAndUndoRestoresNewestFirst() {
        // a drag of less than half the width springs back
        swipe(1, 0.3f);
        assertRows(Arrays.asList("x", "x^2", "2*x"), Arrays.asList(c0, c1, c2));
        // A drag that springs back never creates a popup.
        assertNull(popup());

        swipe(1, 0.6f);
        assertRows(Arrays.asList("x", "2*x"), Arrays.asList(c0, c2));
        assertTrue(popup().isShowing());
        assertEquals("f(x)=x^2 deleted", popupText());
        assertEquals("Undo", ((TextView) ((LinearLayout) popup().getContentView()).getChildAt(1)).getText().toString());
        // A second removal replaces the popup message with the newest one.
        swipe(0, 0.6f);
        assertRows(Arrays.asList("2*x"), Arrays.asList(c2));
        assertEquals("f(x)=x deleted", popupText());

        // Undo restores the most recent removal, "x", at its old position 0; the popup stays for
        // the removal still pending.
        clickUndo();
        assertRows(Arrays.asList("x", "2*x"), Arrays.asList(c0, c2));
        assertTrue(popup().isShowing());
        assertEquals("f(x)=x^2 deleted", popupText());
        clickUndo();
        assertRows(Arrays.asList("x", "x^2", "2*x"), Arrays.asList(c0, c1, c2));
        // With nothing left to undo, the popup hides.
        assertFalse(popup().isShowing());
        assertEquals(heightFor(3), list.getHeight());

        // left alone, the popup hides after its delay and the removal stays
        swipe(2, 0.6f);
        assertTrue(popup().isShowing());
        idle(4000);
        assertTrue(popup().isShowing());
        idle(1500);
        // Counting swipe's own second, the popup is still up 5 s after release and gone by 6.5 s.
        assertFalse(popup().isShowing());
        assertRows(Arrays.asList("x", "x^2"), Arrays.asList(c0, c1));
    }

    @Test
    public void swatchOpensPickerAndChosenColourReachesTheGraph() {
        list.getChildAt(1).findViewById(R.id.item_function_list_colorswatch).performClick();
        idle(0);
        // Tapping row 1's swatch opens the picker fragment under the tag "colorpicker".
        com.fourmob.colorpicker.ColorPickerDialog picker = (com.fourmob.colorpicker.ColorPickerDialog) activity.getSupportFragmentManager().findFragmentByTag("colorpicker");
        AlertDialog dialog = (AlertDialog) picker.getDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Choose a colour", shadowOf(dialog).getTitle().toString());

        int[] rainbow = activity.getResources().getIntArray(R.array.rainbow);
        List<ImageView> swatches = new ArrayList<ImageView>();
        collectSwatches(dialog.getWindow().getDecorView(), swatches);
        assertEquals(rainbow.length, swatches.size());
        // One swatch per entry of the rainbow array, laid out in rows of four.
        assertEquals(4, ((ViewGroup) swatches.get(0).getParent()).getChildCount());
        ImageView chosen = null;
        for (ImageView swatch : swatches) {
            // Each swatch's tag is its colour, and only the one equal to row 1's current colour
            // starts selected.
            assertEquals((int) (Integer) swatch.getTag() == c1, swatch.isSelected());
            // Picks a colour that no row uses yet, so the change shows as a new value.
            if (!colors().contains(swatch.getTag())) chosen = swatch;
        }
        int color = (Integer) chosen.getTag();
        chosen.performClick();
        idle(0);
        assertFalse(dialog.isShowing());
        // Choosing closes the dialog and recolours only row 1.
        assertRows(Arrays.asList("x", "x^2", "2*x"), Arrays.asList(c0, color, c2));

        activity.drawGridActivity(null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DisplayGridActivity.class.getName(), intent.getComponent().getClassName());
        Bundle bundle = intent.getBundleExtra("functionBundle");
        // The graph screen receives the colours in the same order as the rows.
        assertEquals(Arrays.asList(c0, color, c2), bundle.getIntegerArrayList("functionColors"));
    }

    private static void collectSwatches(View view, List<ImageView> out) {
        // Colour swatches are found as ImageViews tagged with an Integer; the walk is depth first,
        // so they are kept in layout order.
        if (view instanceof ImageView && view.getTag() instanceof Integer) out.add((ImageView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectSwatches(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
