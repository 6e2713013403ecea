/*
 * Main screen activity that holds the function input field and a list of up to three functions,
 * stored with their colors in the `state` Bundle under "functionList" and "functionColors".
 * onCreate restores or builds that Bundle and creates the FormulaParser, whose errorPosition is
 * checked before any function is added. It then calls applyPreferences to set up the layout, input
 * method, list view and tutorial, and onRestart repeats that call. Button handlers and the item
 * picker insert text at the cursor, and addFunctionToList validates the input and appends it with
 * a color from chooseColor. The grid and table handlers add any pending input first and then pass
 * the list on, while onResume merges functions received over NFC into the same Bundle lists.
 */
package com.drarebex.functioncapture;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Main Activity that shows and manages the input field.
 *
 */
public class MainActivity extends FragmentActivity implements SelectionCallback {

    /**
     * The maximum number of function values to show in the table dialog.
     */
    private int maxResults = 100;

    /**
     * The parser (engine) to be used for showing errors etc.
     */
    FormulaParser parser;

    /**
     * The cursor position used by the last insertion.
     */
    private int cursorPosition;

    /**
     * The color mode used to choose the color of a new function.
     */
    private int colorMode = 0;

    /**
     * The color selected for the next function, 0 if none was selected.
     */
    private int selectedColor;

    /**
     * Bundle containing information about the function list.
     */
    public Bundle state;

    /**
     * The clipboard (needed for copy & paste)
     */
    private ClipboardManager clipboard;

    /**
     * The keyboard controller that manages the custom keyboard
     */
    private KeyboardController keyboard;

    /**
     * The input field's bracket watcher, replaced on each applyPreferences so only one is attached
     */
    private ParenthesisWatcher parenthesisWatcher;

    /**
     * The buttons of the main layout.
     */
    Button primaryButton, secondaryButton;
    /**
     * These view fields are fetched again after every setContentView in onCreate and
     * applyPreferences, because a reloaded layout replaces all earlier views.
     */
    ImageButton moreButton;

    /**
     * Whether the tutorial was started by the last call of applyPreferences.
     */
    private boolean tutorialShown = false;

    /**
     * Replaces the input text and keeps the cursor position.
     * @param text the new text
     */
    public final void setInputText(final String text) {
        EditText t = (EditText)findViewById(R.id.inputfield);
        int position = t.getSelectionEnd();
        // The flag is raised only while setText runs, so code that reads it during the change can
        // tell a whole-text replacement from typing; it must be cleared afterwards or later edits
        // would look the same.
        updatingText = true;
        t.setText(text);
        // Restoring the old end index assumes the new text is at least that long, since
        // setSelection needs an index within the text.
        t.setSelection(position);
        updatingText = false;
    }

    /**
     * A boolean to indicate to keyboard that the whole input text is being replaced
     */
    boolean updatingText = false;

    /**
     * Replaces the input text; the current input is added to the list first if possible.
     * @param text the text to be replaced by
     */
    public final void replaceInputText(String text) {
        EditText t = (EditText)findViewById(R.id.inputfield);
        // Non-empty input is saved before it is overwritten, but only when the parser reports no
        // error (errorPosition 0) and the list holds fewer than three entries; otherwise the old
        // text is simply replaced.
        if (!"".equals(t.getText().toString())) {
            if (parser.errorPosition == 0
                    && state.getStringArrayList("functionList").size() < 3) {
                // Passing null works because addFunctionToList never reads its View argument; it
                // repeats its own checks, clears the field and refreshes the list.
                addFunctionToList(null);
            }
        }
        t.setText(text);
        // The cursor is placed at the end of the new text.
        t.setSelection(t.getText().toString().length());
    }

    /**
     * Inserts a string at a certain index in a string; used for several insert functions.
     */
    private static String insertAt(String insert, int pos, String orig) {
        // pos must lie within 0 to orig.length(); for example insertAt("^", 1, "x2") gives "x^2".
        return orig.substring(0,pos) + insert + orig.substring(pos);
    }

    /**
     * Splits a string of concatenated functions.
     * @param input the string of functions concatenated by Semicolons
     * @param max the maximum number of expected number of functions
     * @return an ArrayList of the functions
     */
    private static ArrayList splitFunctions(String input, int max) {
        ArrayList ret = new ArrayList();
        StringBuilder curString = new StringBuilder();
        int i = 0;
        // Scanning stops once the list holds more than max entries, so a long payload is not read
        // to its end.
        while (i < input.length() &&ret.size() <= max) {
            // Each ';' closes the current entry, so "x;x^2;" yields the entries "x" and "x^2".
            if (input.charAt(i) != ';') {
                curString.append(input.charAt(i));
            } else {
                ret.add(curString.toString());
                curString = new StringBuilder();
            }
            i++;
        }
        return ret;
    }

    /**
     * Handles all the preferences (for the moment only the ones in settings) and sets them.
     */
    private void applyPreferences() {
        // With readAgain false the XML defaults are written only once, so the getters below find
        // stored values and user changes are not overwritten.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // precision is later passed to the table dialog together with maxResults.
        parser.precision = sp.getInt("pref_rnddigits", 5);
        maxResults = sp.getInt("pref_table_maxresults", 100);
        // Stored values above 20 are capped at 20 and written back, so a setting of 50 is saved as
        // 20; commit writes synchronously before the method goes on.
        if (maxResults > 20) {
            maxResults = 20;
            sp.edit().putInt("pref_table_maxresults", maxResults).commit();
        }

        String inputType = sp.getString("pref_inputtype", "");

        LinearLayout moreOptionsLayout = (LinearLayout)findViewById(R.id.main_more_panel);

        //make it lightning-fast by using the layout that is already loaded (if one of the layouts was used before)
        if (inputType.equals("function")) {
            moreOptionsLayout.removeAllViews();
            View moreFooter = findViewById(R.id.mainactivity_morefooter);
            moreFooter.setVisibility(View.GONE);
            moreFooter.invalidate();
            moreOptionsLayout.invalidate();
        } else if (!moreOptionsLayout.isShown()) {
            setContentView(R.layout.main);

            primaryButton = (Button) findViewById(R.id.primary_button);
            secondaryButton = (Button) findViewById(R.id.secondary_button);
            moreButton = (ImageButton) findViewById(R.id.more_ib);

        }
        // The field is looked up after any setContentView so that the settings and listeners below
        // apply to the current view.
        EditText t = (EditText)findViewById(R.id.inputfield);
        // No fullscreen extract UI is used, and the action key is a send action that
        // SendActionListener handles.
        t.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_SEND);
        if (inputType.equals("function")) {
            t.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            // In this mode a new KeyboardController is built on every call, attached to the input
            // field and shown at once.
            keyboard = new KeyboardController(this, R.id.keyboard, R.xml.keyboard_number_functions);
            keyboard.setupInput(R.id.inputfield);
            if (sp.getBoolean("pref_input_hapticfeedback", false))
                keyboard.setHapticFeedback(true);
            keyboard.showKeyboard(t);
        } else if (inputType.equals("number")) {
            t.setKeyListener(new FormulaKeyListener(this));
        } else if (inputType.equals("phone")) {
            t.setInputType(InputType.TYPE_CLASS_PHONE | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        } else {
            t.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        }
        t.setSingleLine();
        t.setOnEditorActionListener(new SendActionListener(this, sp));
        t.removeTextChangedListener(parenthesisWatcher);
        parenthesisWatcher = new ParenthesisWatcher(this);
        t.addTextChangedListener(parenthesisWatcher);
        // The custom keyboard takes the place of the soft keyboard in "function" mode, so only the
        // other modes force the soft keyboard to be visible.
        if (!inputType.equals("function"))
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        // The mode is stored as a string and parsed here, and parseInt throws on non-numeric text.
        // In chooseColor, positive values are a step through the rainbow array, -1 means random, 0
        // repeats the last color and -2 gives black.
        colorMode = Integer.parseInt(sp.getString("pref_colormode", "5"));

        ((FunctionListView)findViewById(R.id.listview)).setup(
                state.getStringArrayList("functionList"),
                state.getIntegerArrayList("functionColors")
        );

        // pref_tutorial is set by the tutorial menu item and by drawGridActivity; when it is true,
        // both the soft keyboard and the custom keyboard are hidden before the walkthrough starts.
        if (sp.getBoolean("pref_tutorial", false)) {
            // hide soft keyboard from the first view
            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(t.getWindowToken(), 0);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            // keyboard is still null here if "function" mode has never been applied.
            if (keyboard != null)
                keyboard.hideKeyboard();

            com.a.a.a.h tp = new com.a.a.a.h(this, R.style.GettingStarted);
            tp.a(new com.a.a.a.k(R.id.inputfield, R.string.tutorial_title_inputfield, R.string.tutorial_description_inputfield));
            tp.a(new com.a.a.a.k(R.id.more_ib, R.string.tutorial_title_more, R.string.tutorial_description_more));
            tp.a(new com.a.a.a.k(R.id.listview, R.string.tutorial_title_functionlist, R.string.tutorial_description_functionlist));
            tp.a(new com.a.a.a.k(R.id.secondary_button, R.string.tutorial_title_gridactivity, R.string.tutorial_description_gridactivity));
            tp.a();
            // The flag is cleared right away so the walkthrough runs only once, and tutorialShown
            // tells drawGridActivity to set the flag back to true.
            sp.edit().putBoolean("pref_tutorial", false).commit();
            tutorialShown = true;
        } else {
            tutorialShown = false;
        }

        //remember the installed version code on the first start
        if (sp.getInt("whats_new_last_shown", 0) == 0) {
            // appVersion stays 0 if the package lookup fails, which keeps this check true on the
            // next call.
            int appVersion = 0;
            try {
                appVersion = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
            }
            sp.edit().putInt("whats_new_last_shown", appVersion).commit();
        }
    }

    /**
     * Shows a toast.
     * @param message the message to be shown.
     */
    private void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Inits the Bundle and sets the first color.
     */
    private void initBundle() {
        // An existing Bundle is reused, but both lists start empty with capacity 3, the limit that
        // addFunctionToList enforces.
        if (state == null)
            state = new Bundle();

        ArrayList<String> functionList = new ArrayList<String>(3);
        state.putStringArrayList("functionList", functionList);

        ArrayList<Integer> functionColors = new ArrayList<Integer>(3);
        //set the first color
        int[] colors = this.getResources().getIntArray(R.array.rainbow);
        // currentColor takes index 4 of the rainbow array, so that array must hold at least five
        // colors.
        state.putInt("currentColor", colors[4]);

        state.putIntegerArrayList("functionColors", functionColors);
    }

    /**
     * Shows the dialog for an empty input.
     */
    private void showEmptyInputDialog() {
        new MessageDialogFragment().show(getSupportFragmentManager(), "Dialog");
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);

        // The parser must exist before applyPreferences writes its precision and before any handler
        // reads errorPosition.
        if (parser == null) {
            parser = new FormulaParser();
            parser.cachingEnabled = false;
        }

        // A saved Bundle restores the function lists after the activity is recreated; otherwise
        // initBundle builds empty ones.
        if (savedInstanceState != null) {
            state = savedInstanceState.getBundle("functionBundle");
        }
        if (state == null)
            initBundle();


        primaryButton = (Button) findViewById(R.id.primary_button);
        secondaryButton = (Button) findViewById(R.id.secondary_button);
        moreButton = (ImageButton) findViewById(R.id.more_ib);

        // below register an NFC callback if android version >= 4
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Check for available NFC Adapter
            NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
            // setNdefPushMessageCallback needs API 14, hence the version check, and devices
            // without NFC return a null adapter.
            if (nfcAdapter != null) {
                // Register callback
                nfcAdapter.setNdefPushMessageCallback(new FunctionListBeamCallback(this), this);
            }
        }
        // This call must come after state exists, because it hands both Bundle lists to the list
        // view.
        applyPreferences();

        new com.inscription.WhatsNewDialog(this).show();

    }


    @Override
    public void onBackPressed() {
        // hide the custom keyboard first if it is visible
        if (keyboard != null && keyboard.isKeyboardVisible())
            keyboard.hideKeyboard();
        else
            super.onBackPressed();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // The new intent is stored so that onResume, which runs afterwards, reads its NFC action
        // through getIntent().
        setIntent(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.actionbar, menu);
        MenuItem item = menu.findItem(R.id.action_paste);
        if (item != null) {
            // Paste is enabled only while the clipboard holds text.
            if (!clipboard.hasText())
                item.setEnabled(false);
            else
                item.setEnabled(true);
        }
        return true;
    }

    /**
     * Handles the items of the option menu
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
            case R.id.action_help:
                startActivity(new Intent(this, HelpActivity.class));
                return true;
            case R.id.action_gotopage:
                // The address comes from a string resource and is opened by whichever app handles
                // ACTION_VIEW.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.website))));
                return true;
            case R.id.action_tutorial:
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
                // Setting the flag and calling applyPreferences starts the walkthrough
                // immediately; if the flag is already set, nothing happens here.
                if (!sp.getBoolean("pref_tutorial", false)) {
                    sp.edit().putBoolean("pref_tutorial", true).commit();
                    applyPreferences();
                }
                return true;
            case R.id.action_paste:
                EditText t = (EditText)findViewById(R.id.inputfield);
                CharSequence text = clipboard.getText();
                if (text != null) { //replace the selected part of the input with the clipboard text
                    Editable content = t.getText();
                    // This replaces the selected range, or inserts at the cursor when start and
                    // end are equal.
                    content.replace(t.getSelectionStart(), t.getSelectionEnd(), text);
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only NFC-launched intents are merged, and the action is reset to null at the end so that
        // a later resume does not merge the same payload again.
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(getIntent().getAction())) {
            Intent intent = getIntent();
            if (state == null)
                initBundle();
            ArrayList functionList = state.getStringArrayList("functionList");

            Parcelable[] messages = intent.getParcelableArrayExtra(android.nfc.NfcAdapter.EXTRA_NDEF_MESSAGES);
            // only the first message is read
            NdefMessage msg = (NdefMessage) messages[0];

            // Only the first record's payload is read; it is decoded with the platform default
            // charset and split at ';' with a limit of 3.
            ArrayList newFunctions = splitFunctions(new String(msg.getRecords()[0].getPayload()), 3);
            // Duplicates are removed in place, and j is stepped back so the element that shifts
            // into slot j is checked too. For example, a list [x] and a payload [x, x^2] leave
            // only x^2 to add.
            for (int j = 0; j < newFunctions.size(); j++) {
                //prevents duplicates
                if (functionList.contains(newFunctions.get(j))) {
                    newFunctions.remove(j);
                    j--;
                }
            }

            // the list holds three functions at most
            while (functionList.size() + newFunctions.size() > 3) newFunctions.remove(newFunctions.size() - 1);

            //get and add colors
            ArrayList<Integer> colors = state.getIntegerArrayList("functionColors");
            // One color is chosen for each new function, so the colors list grows by the same
            // count as the function list and stays index-aligned with it.
            Iterator iterator = newFunctions.iterator();
            while (iterator.hasNext()) {
                colors.add(chooseColor());
                iterator.next();
            }
            state.putIntegerArrayList("functionColors", colors);

            functionList.addAll(newFunctions);
            state.putStringArrayList("functionList", functionList);

            //reset the intent action
            getIntent().setAction(null);
        }

        ((FunctionListView)findViewById(R.id.listview)).refreshHeight();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // apply the settings again, they may have been changed
        this.applyPreferences();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The whole Bundle is nested under "functionBundle", the key onCreate reads back.
        outState.putBundle("functionBundle", state);
    }


    private int chooseColor() {
        // Black is the result for any colorMode not handled below.
        int ret = Color.BLACK;

        // if a color has already been chosen by the user, return that color
        if (selectedColor != 0) {
            ret = selectedColor;
        } else {
            // A positive colorMode steps forward through the rainbow array from the last used
            // color. For example, with 8 colors, a last color at index 6 and colorMode 5, 6+5=11
            // and subtracting 8 gives index 3.
            if (colorMode > 0) {//return a color with showing difference to the last one
                int[] colors = this.getResources().getIntArray(R.array.rainbow);
                ArrayList<Integer> functionColors = state.getIntegerArrayList("functionColors");
                if (functionColors == null || functionColors.isEmpty()) {
                    ret = colors[(int)(Math.random() * colors.length)];
                } else {
                    int lastColor = functionColors.get(functionColors.size() - 1);
                    // If the last color is not in the array, position stays 0 and the step is
                    // counted from the first color.
                    int position = 0;
                    // Searching from the end picks the highest index when a color appears more
                    // than once.
                    for (int i = colors.length - 1; i >= 0; i--) {
                        if (colors[i] == lastColor) {
                            position = i;
                            break;
                        }

                    }
                    position += colorMode; //choose the next color out of the preset ones in the right difference
                    //wrap around to the start of the array
                    if (position >= colors.length)
                        position -= colors.length;

                    ret = colors[position];
                }

            } else if (colorMode == -1) {//random color
                int[] colors = this.getResources().getIntArray(R.array.rainbow);
                ret = colors[(int)(Math.random() * colors.length)];
            } else if (colorMode == 0) {
                ArrayList<Integer> functionColors = state.getIntegerArrayList("functionColors");
                if (functionColors == null || functionColors.isEmpty()) {
                    int[] colors = this.getResources().getIntArray(R.array.rainbow);
                    ret = colors[(int)(Math.random() * colors.length)];
                } else {
                    ret = functionColors.get(functionColors.size() - 1);
                }
            } else if (colorMode == -2) {
                ret = Color.BLACK;
            }
        }
        return ret;
    }

    /**
     * Sets the currently selected color.
     * @param color the color to be set
     */
    public final void setSelectedColor(int color) {
        // A non-zero value takes priority in chooseColor, and addFunctionToList resets it to 0
        // after one use.
        selectedColor = color;
    }

    /**
     * Handler for + button for adding a function to the list
     */
    public void addFunctionToList(View view) {

        // A non-zero errorPosition blocks adding, and its value is appended to the message after a
        // space.
        if (parser.errorPosition != 0) {
            showToast(getString(R.string.invalid_input) + ' ' + parser.errorPosition);
        } else {
            //show dialog when user tries to add a new Function to a full list
            EditText t = (EditText)findViewById(R.id.inputfield);
            String value = t.getText().toString();
            ArrayList<String> functionList = state.getStringArrayList("functionList");
            // The checks run in order: empty input, then a full list of three entries, then
            // duplicate text.
            if (value.equals("")) {
                showEmptyInputDialog();
            } else if (functionList.size() >= 3) {
                new InfoDialogFragment().show(getSupportFragmentManager(), "Dialog");
            } else if (functionList.contains(value)) {
                showToast("f(x)= " + value + ' ' + getString(R.string.function_is_already_in_the_list));
            } else {
                //other cases (that it should be added to the function list)
                functionList.add(value);
                state.putStringArrayList("functionList", functionList);

                ArrayList<Integer> functionColors = state.getIntegerArrayList("functionColors");
                functionColors.add(chooseColor());
                state.putIntegerArrayList("functionColors", functionColors);
                // A color the user picked applies to one function only.
                selectedColor = 0;

                // Clearing the field means a following handler call finds empty input and adds
                // nothing more.
                t.setText("");

                ((FunctionListView)findViewById(R.id.listview)).refreshHeight();
            }
        }
    }

    /**
     * Handler for the button that shows the functions in the grid activity
     */
    public void drawGridActivity(View view) {
        // Once the walkthrough has run, opening the grid sets pref_tutorial again, so the next
        // applyPreferences starts the walkthrough once more.
        if (tutorialShown) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            sp.edit().putBoolean("pref_tutorial", true).commit();
        }

        EditText t = (EditText)findViewById(R.id.inputfield);
        String value = t.getText().toString();
        // The dialog appears only when both the field and the list are empty; either one having
        // content is enough to go on.
        if (value.equals("")
                && state.getStringArrayList("functionList").isEmpty()) {
            showEmptyInputDialog();
        } else {
            //automatically add current function if it is not empty
            if (!value.equals("")) {
                // Pending input is added first, and a parser error stops here. A full list or
                // duplicate text only shows a message, and the grid still opens with the existing
                // list.
                addFunctionToList(null);
                if (parser.errorPosition != 0) {
                    return;
                }
            }

            Intent gridIntent = new Intent(this, DisplayGridActivity.class);
            // The whole Bundle is passed, so the grid receives both the functions and their
            // colors.
            gridIntent.putExtra("functionBundle", state);
            startActivity(gridIntent);
        }
    }

    /**
     * Handler for Table Generation method.
     */
    public void generateFunction(View view) {
        EditText t = (EditText)findViewById(R.id.inputfield);
        String value = t.getText().toString();
        if (value.equals("")
                && state.getStringArrayList("functionList").isEmpty()) {
            showEmptyInputDialog();
        } else {
            //automatically add the current function to the list if not
            if (!value.equals("")) {
                // Same order as in drawGridActivity: pending input is added first, and a parser
                // error cancels the table.
                addFunctionToList(null);
                if (parser.errorPosition != 0) {
                    return;
                }
            }

            FunctionTableDialogFragment dialog = new FunctionTableDialogFragment();
            // Fixed x values 1 to 5 are passed with the digit precision and the row limit set in
            // applyPreferences.
            double[] values = {1.0, 2.0, 3.0, 4.0, 5.0};
            dialog.setData(
                    state.getStringArrayList("functionList"), values,
                    parser.precision, maxResults
            );
            dialog.show(getSupportFragmentManager(), "Dialog");

        }
    }

    /**
     * Handler for insert so-and-so buttons for inserting so-and-so at the cursor position
     */
    public void insertBracket(View view) {
        EditText editText = (EditText)findViewById(R.id.inputfield);
        // The insertion point is the selection end, so selected text is kept and the character
        // goes after it; the cursor lands just past the insert.
        cursorPosition = editText.getSelectionEnd();
        String value = editText.getText().toString();
        value = insertAt("(", cursorPosition, value);
        editText.setText(value);
        editText.setSelection(cursorPosition + 1);
    }

    /**
     * Handler for insert so-and-so buttons for inserting so-and-so at the cursor position
     */
    public void insertPower(View view) {
        EditText editText = (EditText)findViewById(R.id.inputfield);
        cursorPosition = editText.getSelectionEnd();
        String value = editText.getText().toString();
        // Same steps as insertBracket, inserting "^".
        value = insertAt("^", cursorPosition, value);
        editText.setText(value);
        editText.setSelection(cursorPosition + 1);
    }

    /**
     * Handler for insert so-and-so buttons for inserting so-and-so at the cursor position
     */
    public void insertX(View view) {
        EditText editText = (EditText)findViewById(R.id.inputfield);
        cursorPosition = editText.getSelectionEnd();
        String value = editText.getText().toString();
        // Same steps as insertBracket, inserting "x".
        value = insertAt("x", cursorPosition, value);
        editText.setText(value);
        editText.setSelection(cursorPosition + 1);
    }

    /**
     * Inserts the text of the selected item at the cursor position of the input field
     */
    @Override
    public final void onItemSelected(int item) {
        EditText editText = (EditText)findViewById(R.id.inputfield);

        String detail = "";
        // item is a picker index from 0 to 22; any other index inserts nothing and leaves the
        // cursor where it is.
        switch (item) {
            case 0:
                detail = "pi";
                break;
            case 1:
                detail = "e";
                break;
            case 2:
                detail = "cO";
                break;
            case 3:
                detail = "*10^";
                break;
            case 4:
                detail = "sqrt(";
                break;
            case 5:
                detail = "rt";
                break;
            case 6:
                detail = "ln(";
                break;
            case 7:
                detail = "lg(";
                break;
            case 8:
                detail = "log";
                break;
            case 9:
                detail = "rnd(";
                break;
            case 10:
                detail = "trc(";
                break;
            case 11:
                detail = "abs";
                break;
            case 12:
                detail = "!";
                break;
            case 13:
                detail = "°";
                break;
            case 14:
                detail = "sin(";
                break;
            case 15:
                detail = "cos(";
                break;
            case 16:
                detail = "tan(";
                break;
            case 17:
                detail = "asin(";
                break;
            case 18:
                detail = "acos(";
                break;
            case 19:
                detail = "atan(";
                break;
            case 20:
                detail = "sinh(";
                break;
            case 21:
                detail = "cosh(";
                break;
            case 22:
                detail = "tanh(";
                break;
        }
        cursorPosition = editText.getSelectionEnd();
        String value = editText.getText().toString();
        value = insertAt(detail, cursorPosition, value);
        editText.setText(value);
        // The cursor moves past the whole inserted text, so inserting "sqrt(" at position 2 leaves
        // it at 7.
        editText.setSelection(cursorPosition + detail.length());
    }

    /**
     * Shows the additional dialog
     */
    public void showAdditionalDialog(View button) {
        new ItemPickerDialogFragment().show(getSupportFragmentManager(), "Dialog");
    }
}
