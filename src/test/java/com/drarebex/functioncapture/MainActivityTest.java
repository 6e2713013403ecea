/*
 * Drives MainActivity under Robolectric through its input field, calculator keyboard, insert row,
 * menus, buttons and function list. It checks the resulting text, cursor, list state, toasts,
 * dialogs and launched intents. Each test writes its preferences before the activity is built, and
 * some tests change them and cycle the activity to make it read them again. The helpers perform a
 * tap, click or add and then idle the main looper, so posted work and dialogs have settled before
 * assertions read them. The list and its colours are read from the activity's state bundle.
 */
package com.drarebex.functioncapture;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.*;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.*;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.*;
import android.view.inputmethod.EditorInfo;
import android.widget.*;

import java.time.Duration;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Takes key/value pairs in alternating order, such as ("pref_inputtype", "function"); an odd
     * count throws on the last key. commit writes synchronously, so the values are stored before
     * setup builds the activity.
     */
    private static ActivityController<MainActivity> controller(String... prefs) {
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        for (int i = 0; i < prefs.length; i += 2) e.putString(prefs[i], prefs[i + 1]);
        e.commit();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static MainActivity start(String... prefs) {
        return controller(prefs).get();
    }

    private static EditText field(MainActivity a) {
        return a.findViewById(R.id.inputfield);
    }

    /** Taps the calculator keyboard's key with this code. */
    private static void tap(MainActivity a, int code) {
        KeyboardView kv = a.findViewById(R.id.keyboard);
        for (Keyboard.Key k : kv.getKeyboard().getKeys()) {
            // Matches on a key's primary code only, and the first matching key wins.
            if (k.codes[0] != code) continue;
            long t = SystemClock.uptimeMillis();
            // Touch coordinates are relative to the KeyboardView, so the key's centre is shifted
            // by the view's padding. For example, a key at x 0 and width 80 with left padding 4 is
            // hit at x 44.
            float x = k.x + k.width / 2f + kv.getPaddingLeft(), y = k.y + k.height / 2f + kv.getPaddingTop();
            // A down and an up at the same point, 10 ms apart, form a short tap.
            kv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            kv.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
            // Idling runs whatever the key press posted before the caller inspects the field.
            shadowOf(Looper.getMainLooper()).idle();
            return;
        }
        // Reached only when no key has this code, so a changed layout fails here instead of
        // silently tapping nothing.
        fail("no key " + code);
    }

    private static void add(MainActivity a, String formula) {
        field(a).setText(formula);
        // Calls the add handler directly with a null view, without clicking a button.
        a.addFunctionToList(null);
        // Lets any toast or dialog shown by the add appear before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The same key names the list in the bundle sent to the grid screen.
     */
    private static ArrayList<String> list(MainActivity a) { return a.state.getStringArrayList("functionList"); }

    private static ArrayList<Integer> colors(MainActivity a) { return a.state.getIntegerArrayList("functionColors"); }

    private static String started(MainActivity a) { return shadowOf(a).getNextStartedActivity().getComponent().getClassName(); }

    private static void assertField(MainActivity a, String text, int cursor) {
        // Folds the text, selection start and selection end into one string, so a failure shows
        // all three. A cursor at 3 in "2(x)" compares as "2(x)|3|3".
        assertEquals(text + "|" + cursor + "|" + cursor, field(a).getText() + "|" + field(a).getSelectionStart() + "|" + field(a).getSelectionEnd());
    }

    private static AlertDialog latestDialog() {
        // The looper is idled first, so a dialog shown through posted work is already registered.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static Object latestDialogFragment(MainActivity a) {
        shadowOf(Looper.getMainLooper()).idle();
        // Looks up dialog fragments under the tag "Dialog"; returns null when none was added.
        return a.getSupportFragmentManager().findFragmentByTag("Dialog");
    }

    @Test
    public void mainScreenStartsWithInputListAndButtons() {
        // Built without seeded preferences, so every default applies.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.findViewById(R.id.inputfield).isShown());
        assertNotNull(activity.findViewById(R.id.listview));
        assertTrue(activity.primaryButton.isShown());
        assertTrue(activity.secondaryButton.isShown());
        assertTrue(activity.moreButton.isShown());
        assertNotNull(activity.moreButton.getDrawable());  // its "More" placeholder
        // the default input mode shows the calculator keyboard
        assertEquals(View.VISIBLE, activity.findViewById(R.id.keyboard).getVisibility());
    }

    @Test
    public void calculatorKeysEditTheFocusedField() {
        // Function mode is the input type that shows the calculator keyboard.
        MainActivity a = start("pref_inputtype", "function");
        EditText t = field(a);
        assertTrue(t.requestFocus());
        tap(a, '2');
        tap(a, '(');
        // An opening bracket brings its closer, with the cursor left between them: "2" then "("
        // gives "2()" at 2.
        assertField(a, "2()", 2);
        tap(a, 'x');
        assertField(a, "2(x)", 3);
        t.setSelection(0, 2);           // a key replaces the selection
        tap(a, '5');
        // The selection 0..2 of "2(x)" is "2(", so the key gives "5" + "x)", with the cursor after
        // the inserted 5, at 1.
        assertField(a, "5x)", 1);
        tap(a, Keyboard.KEYCODE_DELETE);
        // With no selection, delete removes the character before the cursor, here the 5.
        assertField(a, "x)", 0);
        for (int[] key : new int[][]{{55004, 2}, {55002, 1}, {55003, 2}, {55001, 0}}) {  // end, left, right, home
            // Each step starts where the previous one left the cursor: end puts it at 2, left at
            // 1, right at 2 and home at 0.
            tap(a, key[0]);
            assertField(a, "x)", key[1]);
        }
        t.setSelection(1, 2);           // delete removes a selection and nothing more
        tap(a, Keyboard.KEYCODE_DELETE);
        assertField(a, "x", 1);
        tap(a, 55006);                  // clear
        assertField(a, "", 0);
        tap(a, Keyboard.KEYCODE_CANCEL);  // hide, a click on the field shows it again
        assertEquals(View.GONE, a.findViewById(R.id.keyboard).getVisibility());
        t.performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.keyboard).getVisibility());
        tap(a, 55005);                  // next field: focus leaves, the keyboard hides
        assertNotSame(t, a.getWindow().getCurrentFocus());
        assertEquals(View.GONE, a.findViewById(R.id.keyboard).getVisibility());
        // Focus is restored first, so the previous-field key has a field to move away from.
        t.requestFocus();
        tap(a, 55000);                  // previous field
        // Only the fact that focus left the field is checked, not where it landed.
        assertNotSame(t, a.getWindow().getCurrentFocus());
    }

    @Test
    public void pickerKeysInsertTheChosenValueAndKeysGiveHapticFeedback() {
        // Haptic feedback is a boolean preference, so it is written here; start writes only
        // strings.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("pref_input_hapticfeedback", true).commit();
        MainActivity a = start("pref_inputtype", "function");
        field(a).requestFocus();
        // Each pair is a picker key code and the index of the item to choose in the dialog it
        // opens. labels gives the item expected at that index, so a reordered picker list fails
        // the test.
        int[][] keys = {{55009, 0}, {55010, 2}, {55011, 4}, {55012, 0}};
        String[] labels = {"x^2", "c0", "sin", "power ^"};
        for (int i = 0; i < keys.length; i++) {
            tap(a, keys[i][0]);
            AlertDialog d = latestDialog();
            assertEquals(labels[i], shadowOf(d).getItems()[keys[i][1]].toString());
            shadowOf(d).clickOnItem(keys[i][1]);
        }
        // x^2, then cO, sin( gets its ")", and ^ goes in at the cursor before it
        assertField(a, "x^2cOsin(^)", 10);
        // Only the last feedback is checked, and it must be performed on the keyboard view itself.
        assertEquals(HapticFeedbackConstants.VIRTUAL_KEY,
                shadowOf((View) a.findViewById(R.id.keyboard)).lastHapticFeedbackPerformed());
    }

    @Test
    public void numberPhoneAndSystemKeyboardModes() {
        // The controller is kept so the same activity can be stopped and restarted after each
        // preference change.
        ActivityController<MainActivity> c = controller("pref_inputtype", "function");
        MainActivity a = c.get();
        add(a, "x");
        // Function mode comes last, so the loop passes through the other two modes before
        // returning to the calculator.
        for (String mode : new String[]{"number", "text", "function"}) {
            PreferenceManager.getDefaultSharedPreferences(a).edit().putString("pref_inputtype", mode).commit();
            c.pause().stop().restart().resume();          // Back from the settings
            boolean calculator = mode.equals("function");
            assertEquals(mode, calculator ? View.VISIBLE : View.GONE, a.findViewById(R.id.keyboard).getVisibility());
            LinearLayout panel = a.findViewById(R.id.main_more_panel);  // the "( ^ x" row
            // The insert row is empty in calculator mode and holds its three buttons in the other
            // modes.
            assertEquals(mode, calculator ? 0 : 3, panel.getChildCount());
            assertEquals(mode, !calculator, panel.isShown());
            // The function added before the loop must survive each mode switch.
            assertEquals(1, ((FunctionListView) a.findViewById(R.id.listview)).getCount());
            if (mode.equals("text"))
                assertEquals(InputType.TYPE_CLASS_TEXT, field(a).getInputType() & InputType.TYPE_MASK_CLASS);
            if (!mode.equals("number")) continue;
            EditText t = field(a);
            // Only number mode gets the formula key listener, so the typing check runs in that
            // mode alone.
            assertTrue(t.getKeyListener() instanceof FormulaKeyListener);
            t.requestFocus();           // Robolectric's key map gives capitals, the parser ignores case
            for (KeyEvent e : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents("sin(x*2,5#@)!".toCharArray()))
                t.dispatchKeyEvent(e);
            // The # and @ are dropped, and the typed ( gets its own closer. The later ) and ! go
            // in before that closer, giving "sin(x*2,5)!)".
            assertEquals("sin(x*2,5)!)", t.getText().toString().toLowerCase());
        }

        // Phone mode is checked on a fresh activity.
        EditText t = field(start("pref_inputtype", "phone"));
        assertEquals(InputType.TYPE_CLASS_PHONE, t.getInputType() & InputType.TYPE_MASK_CLASS);
    }

    @Test
    public void insertButtonsAndMorePickerInsertAtTheCursor() {
        MainActivity a = start("pref_inputtype", "text");
        LinearLayout panel = a.findViewById(R.id.main_more_panel);  // "(", "^", "x"
        panel.getChildAt(2).performClick();
        panel.getChildAt(1).performClick();
        field(a).setSelection(0);
        panel.getChildAt(0).performClick();
        // x then ^ give "x^". With the cursor at 0, "(" yields "(x^)": its closer goes after the
        // existing text and the cursor sits just inside, at 1.
        assertField(a, "(x^)", 1);
        a.moreButton.performClick();
        AlertDialog d = latestDialog();
        CharSequence[] items = shadowOf(d).getItems();
        // Checks the item count and both ends of the picker's list in one string.
        assertEquals("23 pi tanh(", items.length + " " + items[0] + " " + items[22]);
        shadowOf(d).clickOnItem(4);
        // The chosen item goes in at the cursor inside the bracket and is closed: "(sqrt(x^))",
        // with the cursor after "(sqrt(", at 6.
        assertField(a, "(sqrt(x^))", 6);
    }

    @Test
    public void pasteIsEnabledOnlyWithClipboardTextAndReplacesTheSelection() {
        MainActivity a = start();
        // A fresh menu is built for each check, since Paste's enabled state is set when the menu
        // is created.
        Menu menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.action_paste).isEnabled());
        ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).setText("sin(x)");
        menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.action_paste).isEnabled());
        field(a).setText("2*abc+1");
        field(a).setSelection(2, 5);
        // The selection 2..5 of "2*abc+1" is "abc". Paste replaces it with "sin(x)", giving
        // "2*sin(x)+1" with the cursor after the pasted text, at 8.
        a.onOptionsItemSelected(menu.findItem(R.id.action_paste));
        assertField(a, "2*sin(x)+1", 8);
        // the clipboard emptied while the menu still offers Paste: nothing changes
        ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).clearPrimaryClip();
        a.onOptionsItemSelected(menu.findItem(R.id.action_paste));
        assertField(a, "2*sin(x)+1", 8);
    }

    @Test
    public void bracketsAreClosedAndAnErrorShowsTheBadge() {
        MainActivity a = start("pref_inputtype", "text");
        EditText t = field(a);
        t.getText().append("sqrt(");
        assertField(a, "sqrt()", 5);
        t.getText().insert(5, "x+(");
        // Inserting "x+(" inside the first bracket gives the inner pair its own closer, with the
        // cursor at 8 between them.
        assertField(a, "sqrt(x+())", 8);
        ViewGroup container = a.findViewById(R.id.layout_formulaedit);
        // The error badge is expected as the last child of the edit container.
        TextView badge = (TextView) container.getChildAt(container.getChildCount() - 1);
        assertTrue(badge instanceof com.readystatesoftware.viewbadger.BadgeView && badge.isShown());
        assertEquals("!", badge.getText().toString());
        // The badge's background is a GradientDrawable filled with the balloon colour resource.
        assertEquals(a.getColor(R.color.balloon_color), ((GradientDrawable) badge.getBackground()).getColor().getDefaultColor());
        // Filling the empty bracket makes the formula valid, which must hide the badge.
        t.getText().insert(8, "1");
        assertEquals("sqrt(x+(1))", t.getText().toString());
        assertFalse(badge.isShown());
    }

    @Test
    public void addRefusesErrorsEmptyInputFullListAndDuplicates() {
        MainActivity a = start("pref_inputtype", "text");
        add(a, "2+*x");
        // The toast ends with the parser's error position, read back from the activity's parser
        // after the failed add.
        assertEquals(a.getString(R.string.invalid_input) + " " + a.parser.errorPosition, ShadowToast.getTextOfLatestToast());
        assertTrue(list(a).isEmpty());
        add(a, "");
        // Empty input gets a message dialog instead of a toast.
        assertEquals(a.getString(R.string.message), shadowOf(latestDialog()).getMessage().toString());
        add(a, "x^2");
        // A successful add clears the field.
        assertEquals("", field(a).getText().toString());
        add(a, "x^2");
        assertEquals("f(x)= x^2 " + a.getString(R.string.function_is_already_in_the_list), ShadowToast.getTextOfLatestToast());
        add(a, "sin x");                // a space may follow a function's name
        add(a, "2*x");
        assertEquals(Arrays.asList("x^2", "sin x", "2*x"), list(a));
        assertEquals(3, ((FunctionListView) a.findViewById(R.id.listview)).getAdapter().getCount());
        // A fourth function is refused with an info dialog, so three is the list's limit.
        add(a, "x+1");
        AlertDialog info = latestDialog();
        assertTrue(shadowOf(info).getMessage().toString().contains(a.getString(R.string.info_detailsurl)));
        assertEquals(a.getString(R.string.button_ok), info.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // The neutral button opens the details address as a view intent.
        info.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " " + a.getString(R.string.info_detailsurl), web.getAction() + " " + web.getDataString());
        // The refused function never joins the list.
        assertEquals(3, list(a).size());
    }

    @Test
    public void newFunctionsGetTheirColourFromTheColourMode() {
        ActivityController<MainActivity> c = controller("pref_inputtype", "text");
        MainActivity a = c.get();
        int[] rainbow = a.getResources().getIntArray(R.array.rainbow);
        // One pref_colormode value per iteration. Each iteration switches the mode, cycles the
        // activity so it reads the new mode, and adds one function.
        String[] modes = {"5", "5", "1", "0", "-2", "-1", "-2"};
        for (int i = 0; i < modes.length; i++) {
            // Trimmed to two before each add, so the three-function limit never refuses the add.
            // The colours are trimmed with it, keeping both lists aligned by index.
            if (list(a).size() == 3) {
                list(a).remove(0);
                colors(a).remove(0);
            }
            // The newest function's colour before this add, or 0 when the list is empty.
            int last = colors(a).isEmpty() ? 0 : colors(a).get(colors(a).size() - 1);
            PreferenceManager.getDefaultSharedPreferences(a).edit().putString("pref_colormode", modes[i]).commit();
            c.pause().stop().restart().resume();          // back from the settings
            if (i == 6) {                                 // a row taken back for editing keeps its colour once
                FunctionListView lv = a.findViewById(R.id.listview);
                last = colors(a).get(1);                  // from the random mode
                // Lets the list lay out its rows, so getChildAt(1) returns a view.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                lv.performItemClick(lv.getChildAt(1), 1, 1);
                // Advances the clock so work posted by the click, including delayed work, has run.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                assertEquals("5*x", field(a).getText().toString());
                a.addFunctionToList(null);
                // The re-added row keeps its old colour even though mode -2 is now active.
                assertEquals(last, (int) colors(a).get(1));
            }
            add(a, i + "*x");
            // at is the colour's index among the eight rainbow entries, or 8 when it is not one of
            // them.
            int got = colors(a).get(colors(a).size() - 1), at = 0;
            while (at < 8 && rainbow[at] != got) at++;
            // Mode -2 always gives black, and 0 repeats the previous colour. A positive step n
            // puts the new colour n places further round the rainbow, so the previous one must sit
            // at (at - n + 8) % 8: with n 5 and the new colour at 2, that is index 5. Mode -1 and
            // the very first add are only checked to be some rainbow colour.
            if (modes[i].equals("-2")) assertEquals(Color.BLACK, got);
            else if (modes[i].equals("0")) assertEquals(last, got);
            else if (i > 0 && !modes[i].equals("-1")) assertEquals(rainbow[(at - Integer.parseInt(modes[i]) + 8) % 8], last);
            else assertTrue(at < 8);
        }
    }

    @Test
    public void sendActionFollowsThePreference() {
        MainActivity[] acts = new MainActivity[3];
        String[] actions = {"add", "grid", "table"};
        for (int i = 0; i < 3; i++) {
            acts[i] = start("pref_inputtype", "text", "pref_sendaction", actions[i]);
            field(acts[i]).setText("x");
            // The send action does whatever pref_sendaction names.
            field(acts[i]).onEditorAction(EditorInfo.IME_ACTION_SEND);
        }
        assertEquals(Arrays.asList("x"), list(acts[0]));
        // The add action only grows the list and opens no dialog fragment.
        assertNull(latestDialogFragment(acts[0]));
        assertEquals(DisplayGridActivity.class.getName(), started(acts[1]));
        assertTrue(latestDialogFragment(acts[2]) instanceof FunctionTableDialogFragment);
    }

    @Test
    public void graphAndTableButtonsAddPendingInputFirst() {
        MainActivity a = start("pref_inputtype", "text");
        a.secondaryButton.performClick();                 // neither input nor list
        assertTrue(latestDialogFragment(a) instanceof MessageDialogFragment);
        field(a).setText("x^");
        a.primaryButton.performClick();                   // a parser error stops there
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(a.getString(R.string.invalid_input)));
        a.secondaryButton.performClick();
        // After the parse error, the graph button launches nothing.
        assertNull(shadowOf(a).getNextStartedActivity());
        add(a, "sin(x)");
        field(a).setText("x^2");
        // The graph button first adds the pending input, so the grid receives both functions.
        a.secondaryButton.performClick();
        Intent grid = shadowOf(a).getNextStartedActivity();
        assertEquals(DisplayGridActivity.class.getName(), grid.getComponent().getClassName());
        Bundle b = grid.getBundleExtra("functionBundle");
        assertEquals(Arrays.asList("sin(x)", "x^2"), b.getStringArrayList("functionList"));
        // The colours travel in the same bundle and must match the activity's own list.
        assertEquals(colors(a), b.getIntegerArrayList("functionColors"));
        field(a).setText("x+1");
        // The table button also adds its pending input first, leaving three functions.
        a.primaryButton.performClick();
        assertTrue(latestDialogFragment(a) instanceof FunctionTableDialogFragment);
        assertEquals(3, list(a).size());
    }

    @Test
    public void menuOpensSettingsHelpAndWebsite() {
        MainActivity a = start();
        Menu menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        a.onOptionsItemSelected(menu.findItem(R.id.action_settings));
        assertEquals(SettingsActivity.class.getName(), started(a));
        a.onOptionsItemSelected(menu.findItem(R.id.action_help));
        assertEquals(HelpActivity.class.getName(), started(a));
        // The website item opens a view intent for the website string resource.
        a.onOptionsItemSelected(menu.findItem(R.id.action_gotopage));
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " " + a.getString(R.string.website), web.getAction() + " " + web.getDataString());
    }

    @Test
    public void listAndColoursSurviveRecreation() {
        ActivityController<MainActivity> c = controller();
        add(c.get(), "x^2");
        add(c.get(), "sin(x)");
        // Copied before recreation, so the expected values do not depend on the list object the
        // activity holds.
        ArrayList<Integer> before = new ArrayList<>(colors(c.get()));
        // Destroys and rebuilds the activity; the list, its colours and the adapter's rows must
        // all come back.
        c.recreate();
        MainActivity a = c.get();
        assertEquals(Arrays.asList("x^2", "sin(x)"), list(a));
        assertEquals(before, colors(a));
        assertEquals(2, ((FunctionListView) a.findViewById(R.id.listview)).getAdapter().getCount());
    }
}
