/*
 * Robolectric tests that build SettingsActivity and HelpActivity and drive them as a user would.
 * They tap preference rows, pick entries in list dialogs, press dialog buttons and select menu
 * items, then check the default SharedPreferences, whether dependent preferences are enabled, and
 * which intents the activities start. Each tap clicks the list row that holds the preference
 * object itself, then drains the main looper, so any dialog or saved value the click causes is in
 * place before the asserts run. Menu items come from a RoboMenu filled by the activity's own
 * onCreateOptionsMenu, and the started activity is read from the shadow's queue of intents.
 */
package com.drarebex.functioncapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsHelpTest {

    /**
     * The first test fails with the name of any key in this list that the settings screen does not
     * contain; the list includes version and changelog, which the help screen also shows.
     */
    private static final String[] KEYS = {"pref_inputtype", "pref_input_hapticfeedback", "pref_sendaction",
            "pref_colormode", "pref_tutorial", "pref_rnddigits", "pref_table_maxresults", "pref_functionlabels",
            "pref_raster", "pref_paint_thickness", "pref_unitposition", "pref_maxreclevel", "pref_analysesteps",
            "pref_save_resolution", "pref_save_directory", "pref_save_name", "version", "changelog"};

    private static SharedPreferences prefs() {
        // Preferences persist their values here and the activities read them back from here, so
        // the tests check stored values through this same instance.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static void idle() {
        // Runs the work queued on the main looper, so whatever a click posts has run before the
        // next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a preference's row in the activity's list. */
    private static void tap(PreferenceActivity activity, String key) {
        // The row is found through the list adapter rather than by key because a row can only be
        // clicked by its position in the list.
        ListView list = activity.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Compared by identity, so only the row that holds exactly the preference found under
            // this key matches; a key that has no row in the list ends in fail.
            if (adapter.getItem(i) == activity.findPreference(key)) {
                // Passes the row's own view, position and id, as a real touch on the row would.
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                idle();
                return;
            }
        }
        fail(key + " not in the list");
    }

    private static AlertDialog latestDialog() {
        // Throws ClassCastException if the latest dialog is not an AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        // Throws NullPointerException when the dialog has no view with this id.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static Menu menu(Activity activity) {
        // RoboMenu lets the activity inflate its options menu without a real action bar.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    /** Opens the menu item and returns the class name of the activity it starts. */
    private static String open(Activity activity, int itemId) {
        Menu menu = menu(activity);
        activity.onOptionsItemSelected(menu.findItem(itemId));
        // Takes the next recorded intent off the shadow's queue; this throws NullPointerException
        // if the item started nothing.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static void assertUpCloses(Activity activity) {
        // android.R.id.home is the Up item; handling it must finish the activity.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsShowEveryPreferenceAndStoreTheInputMode() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        for (String key : KEYS) {
            assertNotNull(key, activity.findPreference(key));
        }
        // default mode "function": haptic feedback on, send action off
        assertTrue(activity.findPreference("pref_input_hapticfeedback").isEnabled());
        // In "function" mode the send action is expected to be disabled while haptic feedback is
        // enabled, and the checks below expect the reverse in "number" mode.
        assertFalse(activity.findPreference("pref_sendaction").isEnabled());

        // One tap toggles the raster preference, which must then read back as stored true.
        tap(activity, "pref_raster");
        assertTrue(prefs().getBoolean("pref_raster", false));

        // choose "number" in the mode's list dialog
        tap(activity, "pref_inputtype");
        // The view argument is passed as null; position 1 is expected to store "number", and
        // position 0 below to store "function".
        latestDialog().getListView().performItemClick(null, 1, 1);
        idle();
        assertEquals("number", prefs().getString("pref_inputtype", ""));
        assertFalse(activity.findPreference("pref_input_hapticfeedback").isEnabled());
        assertTrue(activity.findPreference("pref_sendaction").isEnabled());

        // the screen opens in the stored mode's state
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertFalse(activity.findPreference("pref_input_hapticfeedback").isEnabled());
        assertTrue(activity.findPreference("pref_sendaction").isEnabled());

        // and back to "function"
        tap(activity, "pref_inputtype");
        latestDialog().getListView().performItemClick(null, 0, 0);
        idle();
        assertTrue(activity.findPreference("pref_input_hapticfeedback").isEnabled());
        assertFalse(activity.findPreference("pref_sendaction").isEnabled());
    }

    @Test
    public void seekBarPreferenceShowsItsRangeAndPersistsOnOk() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SeekBarPreference digits = (SeekBarPreference) activity.findPreference("pref_rnddigits");
        tap(activity, "pref_rnddigits");
        // The preference keeps a reference to the dialog it opened, and the test reaches the seek
        // bar through that dialog's window.
        AlertDialog dialog = (AlertDialog) digits.getDialog();
        assertTrue(dialog.isShowing());
        SeekBar bar = findSeekBar((ViewGroup) dialog.getWindow().getDecorView());
        // The value label is taken to be the second child of the seek bar's parent, and it shows
        // "<value> <unit>".
        TextView value = (TextView) ((ViewGroup) bar.getParent()).getChildAt(1);
        String unit = activity.getString(R.string.digits);
        // minLines 3 to max 15, at the default 5
        assertEquals(12, bar.getMax());
        assertEquals("5 " + unit, value.getText().toString());
        // The shown value is progress plus the minimum of 3: progress 0 shows 3, the default 5 is
        // progress 2, and the maximum progress 12 shows 15.
        bar.setProgress(0);
        assertEquals("3 " + unit, value.getText().toString());
        // 100 is past the maximum of 12, so the bar clamps it to 12, which shows 15.
        bar.setProgress(100);
        assertEquals("15 " + unit, value.getText().toString());
        // Only the positive button writes the value, so the stored int is checked after this
        // click.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(15, prefs().getInt("pref_rnddigits", 0));

        // it opens again at the stored value
        tap(activity, "pref_rnddigits");
        bar = findSeekBar((ViewGroup) digits.getDialog().getWindow().getDecorView());
        // The stored 15 minus the minimum of 3 puts the bar back at progress 12.
        assertEquals(12, bar.getProgress());
    }

    /**
     * Depth-first search of the view tree; returns the first SeekBar found, or null when there is
     * none.
     */
    private static SeekBar findSeekBar(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof SeekBar) return (SeekBar) group.getChildAt(i);
            if (group.getChildAt(i) instanceof ViewGroup) {
                SeekBar bar = findSeekBar((ViewGroup) group.getChildAt(i));
                if (bar != null) return bar;
            }
        }
        return null;
    }

    @Test
    public void maxResultsShowsTheInfoDialogInsteadOfItsOwn() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SeekBarPreference maxResults = (SeekBarPreference) activity.findPreference("pref_table_maxresults");
        tap(activity, "pref_table_maxresults");
        // A null dialog shows that this preference never opened its own seek bar dialog when
        // tapped.
        assertNull(maxResults.getDialog());
        AlertDialog info = latestDialog();
        assertTrue(info.isShowing());
        assertEquals(activity.getString(R.string.settings_info_desc), text(info, android.R.id.message));
        // The negative button only closes the info dialog; the next assertion checks that it
        // started no activity.
        info.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(info.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        tap(activity, "pref_table_maxresults");
        // A second tap opens a fresh info dialog, whose positive button must start an ACTION_VIEW
        // intent for the about URL.
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent browse = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals(activity.getString(R.string.url_about), browse.getDataString());
    }

    @Test
    public void settingsMenuOpensHelpAndUpCloses() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(HelpActivity.class.getName(), open(activity, R.id.action_info_helpactivity));
        assertUpCloses(activity);
    }

    @Test
    public void helpShowsVersionAndChangelogAndItsMenuWorks() {
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        // This literal must equal the help screen's version summary character for character.
        assertEquals("Version 1.1 is installed.", activity.findPreference("version").getSummary().toString());
        tap(activity, "changelog");
        AlertDialog changelog = latestDialog();
        assertTrue(changelog.isShowing());
        assertEquals(activity.getString(R.string.changelog_text), text(changelog, android.R.id.message));
        // Together with the settings test above, this shows that each screen's menu opens the
        // other.
        assertEquals(SettingsActivity.class.getName(), open(activity, R.id.menu_settings));
        assertUpCloses(activity);
    }
}
