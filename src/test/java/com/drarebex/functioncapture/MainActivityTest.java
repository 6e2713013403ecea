package com.drarebex.functioncapture;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static ActivityController<MainActivity> controller(String... prefs) {
        android.content.SharedPreferences.Editor e =
                PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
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
            if (k.codes[0] != code) continue;
            long t = SystemClock.uptimeMillis();
            float x = k.x + k.width / 2f + kv.getPaddingLeft(), y = k.y + k.height / 2f + kv.getPaddingTop();
            kv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            kv.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
            shadowOf(Looper.getMainLooper()).idle();
            return;
        }
        fail("no key " + code);
    }

    private static void add(MainActivity a, String formula) {
        field(a).setText(formula);
        a.addFunctionToList(null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ArrayList<String> list(MainActivity a) {
        return a.state.getStringArrayList("functionList");
    }

    private static ArrayList<Integer> colors(MainActivity a) {
        return a.state.getIntegerArrayList("functionColors");
    }

    private static void assertField(MainActivity a, String text, int cursor) {
        assertEquals(text, field(a).getText().toString());
        assertEquals(cursor, field(a).getSelectionStart());
        assertEquals(cursor, field(a).getSelectionEnd());
    }

    private static AlertDialog latestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void mainScreenStartsWithInputListAndButtons() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.findViewById(R.id.inputfield).isShown());
        assertNotNull(activity.findViewById(R.id.listview));
        assertTrue(activity.primaryButton.isShown());
        assertTrue(activity.secondaryButton.isShown());
        assertTrue(activity.imageButton.isShown());
        // the default input mode shows the calculator keyboard
        assertEquals(View.VISIBLE, activity.findViewById(R.id.keyboard).getVisibility());
    }

    @Test
    public void calculatorKeysEditTheFocusedField() {
        MainActivity a = start("pref_inputtype", "function");
        EditText t = field(a);
        assertTrue(t.requestFocus());
        tap(a, '2');
        tap(a, '(');
        assertField(a, "2()", 2);
        tap(a, 'x');
        assertField(a, "2(x)", 3);
        t.setSelection(0, 2);           // a key replaces the selection
        tap(a, '5');
        assertField(a, "5x)", 1);
        tap(a, Keyboard.KEYCODE_DELETE);
        assertField(a, "x)", 0);
        tap(a, 55004);                  // end, left, right, home
        assertField(a, "x)", 2);
        tap(a, 55002);
        assertField(a, "x)", 1);
        tap(a, 55003);
        assertField(a, "x)", 2);
        tap(a, 55001);
        assertField(a, "x)", 0);
        tap(a, 55006);                  // clear
        assertField(a, "", 0);
        tap(a, Keyboard.KEYCODE_CANCEL);  // hide, a click on the field shows it again
        assertEquals(View.GONE, a.findViewById(R.id.keyboard).getVisibility());
        t.performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.keyboard).getVisibility());
        tap(a, 55005);                  // next field: focus leaves, the keyboard hides
        assertNotSame(t, a.getWindow().getCurrentFocus());
        assertEquals(View.GONE, a.findViewById(R.id.keyboard).getVisibility());
        t.requestFocus();
        tap(a, 55000);                  // previous field
        assertNotSame(t, a.getWindow().getCurrentFocus());
    }

    @Test
    public void pickerKeysInsertTheChosenValueAndKeysGiveHapticFeedback() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("pref_input_hapticfeedback", true).commit();
        MainActivity a = start("pref_inputtype", "function");
        field(a).requestFocus();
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
        assertEquals(android.view.HapticFeedbackConstants.VIRTUAL_KEY,
                shadowOf((View) a.findViewById(R.id.keyboard)).lastHapticFeedbackPerformed());
    }

    @Test
    public void numberPhoneAndSystemKeyboardModes() {
        MainActivity a = start("pref_inputtype", "number");
        EditText t = field(a);
        assertTrue(t.getKeyListener() instanceof NumberKeyListener);
        assertEquals(View.GONE, a.findViewById(R.id.keyboard).getVisibility());
        t.requestFocus();               // Robolectric's key map gives capitals, the parser ignores case
        for (KeyEvent e : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents("sin(x*2,5#@)!".toCharArray()))
            t.dispatchKeyEvent(e);
        assertEquals("sin(x*2,5)!)", t.getText().toString().toLowerCase());

        t = field(start("pref_inputtype", "phone"));
        assertEquals(InputType.TYPE_CLASS_PHONE, t.getInputType() & InputType.TYPE_MASK_CLASS);
        a = start("pref_inputtype", "text");
        assertEquals(InputType.TYPE_CLASS_TEXT, field(a).getInputType() & InputType.TYPE_MASK_CLASS);
        assertEquals(View.GONE, a.findViewById(R.id.keyboard).getVisibility());
        assertEquals(3, ((LinearLayout) a.findViewById(R.id.main_more_panel)).getChildCount());
    }

    @Test
    public void insertButtonsAndMorePickerInsertAtTheCursor() {
        MainActivity a = start("pref_inputtype", "text");
        LinearLayout panel = a.findViewById(R.id.main_more_panel);
        panel.getChildAt(2).performClick();              // x
        panel.getChildAt(1).performClick();              // ^
        field(a).setSelection(0);
        panel.getChildAt(0).performClick();              // (
        assertField(a, "(x^)", 1);
        a.imageButton.performClick();
        AlertDialog d = latestDialog();
        CharSequence[] items = shadowOf(d).getItems();
        assertEquals(23, items.length);
        assertEquals("pi", items[0].toString());
        assertEquals("tanh(", items[22].toString());
        shadowOf(d).clickOnItem(4);
        assertField(a, "(sqrt(x^))", 6);
    }

    @Test
    public void pasteIsEnabledOnlyWithClipboardTextAndReplacesTheSelection() {
        MainActivity a = start();
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        Menu menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.action_paste).isEnabled());
        cm.setText("sin(x)");
        menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.action_paste).isEnabled());
        field(a).setText("2*abc+1");
        field(a).setSelection(2, 5);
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
        assertField(a, "sqrt(x+())", 8);
        View container = a.findViewById(R.id.layout_formulaedit);
        com.d.a.a badge = null;
        for (int i = 0; i < ((android.view.ViewGroup) container).getChildCount(); i++)
            if (((android.view.ViewGroup) container).getChildAt(i) instanceof com.d.a.a)
                badge = (com.d.a.a) ((android.view.ViewGroup) container).getChildAt(i);
        assertNotNull("badge over the field", badge);
        assertTrue(badge.isShown());
        assertEquals("!", badge.getText().toString());
        t.getText().insert(8, "1");
        assertEquals("sqrt(x+(1))", t.getText().toString());
        assertFalse(badge.isShown());
    }

    @Test
    public void addRefusesErrorsEmptyInputFullListAndDuplicates() {
        MainActivity a = start("pref_inputtype", "text");
        add(a, "2+*x");
        assertEquals(a.getString(R.string.invalid_input) + " " + a.settings.errorPosition, ShadowToast.getTextOfLatestToast());
        assertTrue(a.settings.errorPosition > 0);
        assertTrue(list(a).isEmpty());
        add(a, "");
        assertEquals(a.getString(R.string.message), shadowOf(latestDialog()).getMessage().toString());
        add(a, "x^2");
        assertEquals("", field(a).getText().toString());
        add(a, "x^2");
        assertEquals("f(x)= x^2 " + a.getString(R.string.function_is_already_in_the_list), ShadowToast.getTextOfLatestToast());
        add(a, "sin(x)");
        add(a, "2*x");
        assertEquals(Arrays.asList("x^2", "sin(x)", "2*x"), list(a));
        assertEquals(3, colors(a).size());
        assertEquals(3, ((FunctionListView) a.findViewById(R.id.listview)).getAdapter().getCount());
        add(a, "x+1");
        AlertDialog info = latestDialog();
        assertTrue(shadowOf(info).getMessage().toString().contains(a.getString(R.string.info_detailsurl)));
        info.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(a.getString(R.string.info_detailsurl), web.getDataString());
        assertEquals(3, list(a).size());
    }

    @Test
    public void newFunctionsGetTheirColourFromTheColourMode() {
        ActivityController<MainActivity> c = controller("pref_inputtype", "text", "pref_colormode", "5");
        MainActivity a = c.get();
        int[] rainbow = a.getResources().getIntArray(R.array.rainbow);
        add(a, "x");
        int i0 = indexOf(rainbow, colors(a).get(0));
        assertTrue(i0 >= 0);
        add(a, "2*x");                                    // five steps on through the rainbow
        assertEquals(rainbow[(i0 + 5) % 8], (int) colors(a).get(1));
        for (String[] m : new String[][]{{"1", "3*x"}, {"0", "4*x"}, {"-2", "5*x"}, {"-1", "6*x"}}) {
            if (list(a).size() == 3) {
                list(a).remove(0);
                colors(a).remove(0);
            }
            int last = colors(a).get(colors(a).size() - 1);
            PreferenceManager.getDefaultSharedPreferences(a).edit().putString("pref_colormode", m[0]).commit();
            c.pause().stop().restart().resume();          // back from the settings
            add(a, m[1]);
            int got = colors(a).get(colors(a).size() - 1);
            switch (m[0]) {
                case "1": assertEquals(rainbow[(indexOf(rainbow, last) + 1) % 8], got); break;
                case "0": assertEquals(last, got); break;
                case "-2": assertEquals(Color.BLACK, got); break;
                default: assertTrue(indexOf(rainbow, got) >= 0);
            }
        }
        // a row taken back for editing keeps its colour once
        PreferenceManager.getDefaultSharedPreferences(a).edit().putString("pref_colormode", "-2").commit();
        c.pause().stop().restart().resume();
        FunctionListView lv = a.findViewById(R.id.listview);
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        lv.layout(0, 0, 480, lv.getMeasuredHeight());
        int kept = colors(a).get(0);
        String edited = list(a).get(0);
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(edited, field(a).getText().toString());
        a.addFunctionToList(null);
        assertEquals(kept, (int) colors(a).get(colors(a).size() - 1));
        list(a).remove(0);
        colors(a).remove(0);
        add(a, "7*x");
        assertEquals(Color.BLACK, (int) colors(a).get(colors(a).size() - 1));
    }

    private static int indexOf(int[] a, int v) {
        for (int i = 0; i < a.length; i++) if (a[i] == v) return i;
        return -1;
    }

    @Test
    public void sendActionFollowsThePreference() {
        MainActivity a = start("pref_inputtype", "text", "pref_sendaction", "add");
        field(a).setText("x");
        field(a).onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals(Arrays.asList("x"), list(a));
        a = start("pref_inputtype", "text", "pref_sendaction", "grid");
        field(a).setText("x");
        field(a).onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals(DisplayGridActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a = start("pref_inputtype", "text", "pref_sendaction", "table");
        field(a).setText("x");
        field(a).onEditorAction(EditorInfo.IME_ACTION_SEND);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.b().findFragmentByTag("Dialog") instanceof FunctionTableDialogFragment);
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
        assertNull(shadowOf(a).getNextStartedActivity());
        add(a, "sin(x)");
        field(a).setText("x^2");
        a.secondaryButton.performClick();
        Intent grid = shadowOf(a).getNextStartedActivity();
        assertEquals(DisplayGridActivity.class.getName(), grid.getComponent().getClassName());
        Bundle b = grid.getBundleExtra("functionBundle");
        assertEquals(Arrays.asList("sin(x)", "x^2"), b.getStringArrayList("functionList"));
        assertEquals(colors(a), b.getIntegerArrayList("functionColors"));
        field(a).setText("x+1");
        a.primaryButton.performClick();
        assertTrue(latestDialogFragment(a) instanceof FunctionTableDialogFragment);
        assertEquals(3, list(a).size());
    }

    private static Object latestDialogFragment(MainActivity a) {
        shadowOf(Looper.getMainLooper()).idle();
        return a.b().findFragmentByTag("Dialog");
    }

    @Test
    public void menuOpensSettingsHelpAndWebsite() {
        MainActivity a = start();
        Menu menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        a.onOptionsItemSelected(menu.findItem(R.id.action_settings));
        assertEquals(SettingsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.onOptionsItemSelected(menu.findItem(R.id.action_help));
        assertEquals(HelpActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.onOptionsItemSelected(menu.findItem(R.id.action_gotopage));
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(a.getString(R.string.website), web.getDataString());
    }

    @Test
    public void listAndColoursSurviveRecreation() {
        ActivityController<MainActivity> c = controller();
        add(c.get(), "x^2");
        add(c.get(), "sin(x)");
        ArrayList<Integer> before = new ArrayList<>(colors(c.get()));
        c.recreate();
        MainActivity a = c.get();
        assertEquals(Arrays.asList("x^2", "sin(x)"), list(a));
        assertEquals(before, colors(a));
        FunctionListView lv = a.findViewById(R.id.listview);
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals(before, lv.functionIds);
    }
}
