/*
 * Robolectric tests of the tutorial overlays and the what's-new dialog, both steered by default
 * SharedPreferences. pref_tutorial decides whether a walkthrough runs when a screen starts, and
 * whats_new_last_shown decides whether the changelog dialog appears. A step counts as on screen
 * when the last child of the window's decor view is a FrameLayout that wraps a LinearLayout, whose
 * first two children are the title and the description. The tests check each step's texts in
 * order, dismiss the steps with clicks, then check that no step is left and what value the flag
 * was given.
 */
package com.drarebex.functioncapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WalkthroughTest {

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** The walkthrough step on top of the window, or null. */
    private static LinearLayout step(Activity activity) {
        // Overlays are added last to the decor view, so only its final child is checked; any other
        // kind of top view yields null.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View top = decor.getChildAt(decor.getChildCount() - 1);
        if (top instanceof FrameLayout && ((FrameLayout) top).getChildAt(0) instanceof LinearLayout) {
            return (LinearLayout) ((FrameLayout) top).getChildAt(0);
        }
        return null;
    }

    private static void assertStep(Activity activity, int title, int description) {
        LinearLayout box = step(activity);
        // The box's child 0 must hold the title and child 1 the description.
        assertEquals(activity.getString(title), ((TextView) box.getChildAt(0)).getText().toString());
        assertEquals(activity.getString(description), ((TextView) box.getChildAt(1)).getText().toString());
    }

    private static void assertMainWalkthrough(MainActivity activity) {
        // Expected order of the main screen's four steps, each as a title and description resource
        // pair.
        int[][] steps = {
                {R.string.tutorial_title_inputfield, R.string.tutorial_description_inputfield},
                {R.string.tutorial_title_more, R.string.tutorial_description_more},
                {R.string.tutorial_title_functionlist, R.string.tutorial_description_functionlist},
                {R.string.tutorial_title_gridactivity, R.string.tutorial_description_gridactivity}};
        // Each step is checked, then its parent (the full-window layer) is clicked to move on to
        // the next step.
        for (int[] s : steps) {
            assertStep(activity, s[0], s[1]);
            ((View) step(activity).getParent()).performClick();
        }
        // After the fourth click no step remains, and the run must have stored pref_tutorial as
        // false.
        assertNull(step(activity));
        assertFalse(prefs().getBoolean("pref_tutorial", true));
    }

    private static Menu menu(Activity activity) {
        // RoboMenu lets the activity inflate its options menu without a real action bar.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    @Test
    public void mainWalkthroughRunsOnStartAndFromTheMenuAndTheGraphArmsItAgain() {
        // Setting the flag to true arms the walkthrough for the activity's first start.
        prefs().edit().putBoolean("pref_tutorial", true).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertMainWalkthrough(activity);

        // The first run stored the flag as false, so a second start must show no step.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(step(activity));
        // The menu item starts the walkthrough again, even though the stored flag is false.
        activity.onOptionsItemSelected(menu(activity).findItem(R.id.action_tutorial));
        assertMainWalkthrough(activity);

        ((EditText) activity.findViewById(R.id.inputfield)).setText("x");
        // With "x" typed in, the secondary button must open the grid screen and set pref_tutorial
        // back to true, arming that screen's own step.
        activity.secondaryButton.performClick();
        assertEquals(DisplayGridActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(prefs().getBoolean("pref_tutorial", false));
    }

    @Test
    public void graphWalkthroughShowsTheAnalysisStepOnce() {
        Bundle functions = new Bundle();
        // The grid screen reads two parallel lists from this bundle: one function string and its
        // colour at the same index.
        functions.putStringArrayList("functionList", new ArrayList<>(Arrays.asList("x")));
        functions.putIntegerArrayList("functionColors", new ArrayList<>(Arrays.asList(0xff0000ff)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DisplayGridActivity.class)
                .putExtra("functionBundle", functions);
        prefs().edit().putBoolean("pref_tutorial", true).commit();
        DisplayGridActivity activity = Robolectric.buildActivity(DisplayGridActivity.class, intent).setup().get();
        // the framework builds the menu when the window shows; building it again adds no second step
        menu(activity);
        assertStep(activity, 0x7f0c00cf, 0x7f0c00ce);
        // Showing the step clears the flag at once, which is why it appears only once.
        assertFalse(prefs().getBoolean("pref_tutorial", true));
        // a tap on its text removes it; the next menu shows none
        step(activity).performClick();
        // A later menu build must not bring the step back after it is dismissed.
        menu(activity);
        assertNull(step(activity));
    }

    @Test
    public void whatsNewShowsAfterAnUpdateOnly() {
        // On a fresh install no dialog appears, yet whats_new_last_shown is still stored as 2.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(2, prefs().getInt("whats_new_last_shown", 0));

        // A stored 1, below 2, stands for an update, so the next start must show the changelog and
        // store 2 again.
        prefs().edit().putInt("whats_new_last_shown", 1).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The dialog is shown from posted work, so the looper is drained before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog note = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(note.isShowing());
        assertEquals(activity.getString(R.string.changelog_text),
                ((TextView) note.findViewById(android.R.id.message)).getText().toString());
        assertEquals(2, prefs().getInt("whats_new_last_shown", 0));
    }
}
