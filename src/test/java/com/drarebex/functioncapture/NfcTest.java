/*
 * Checks the NFC path for function lists. An NDEF message holds one MIME record of formulas, each
 * ended by ";". When that message is delivered to MainActivity in a discovered intent, either at
 * start or through onNewIntent, its formulas are merged into the list and any already present are
 * skipped. It also checks that the main screen's and the graph screen's callbacks build that same
 * message from their lists, followed by an application record.
 */
package com.drarebex.functioncapture;

import static org.junit.Assert.*;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.widget.EditText;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NfcTest {

    /**
     * Used both on the intent and on the record, so the manifest's discovery filter and the
     * payload check agree.
     */
    private static final String MIME = "application/vnd.com.drarebex.functioncapture";

    private static Intent discovered(NdefMessage msg) {
        return new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).setType(MIME)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{msg});
    }

    private static NdefMessage message(String payload) {
        // Encodes the payload as ASCII, matching how assertMessage decodes it.
        return new NdefMessage(NdefRecord.createMime(MIME, payload.getBytes(StandardCharsets.US_ASCII)));
    }

    private static ArrayList<String> list(MainActivity a) {
        return a.state.getStringArrayList("functionList");
    }

    private static void add(MainActivity a, String formula) {
        ((EditText) a.findViewById(R.id.inputfield)).setText(formula);
        a.addFunctionToList(null);
    }

    /** The message holds a MIME record of the formulas, each ended by ";", then the app's record. */
    private static void assertMessage(NdefMessage msg, String payload) {
        NdefRecord[] records = msg.getRecords();
        assertEquals(2, records.length);
        assertEquals(NdefRecord.TNF_MIME_MEDIA, records[0].getTnf());
        assertEquals(MIME, records[0].toMimeType());
        assertEquals(payload, new String(records[0].getPayload(), StandardCharsets.US_ASCII));
        // The application record is compared whole, so a different package name fails here.
        assertEquals(NdefRecord.createApplicationRecord("com.drarebex.functioncapture"), records[1]);
    }

    @Test
    public void startedByAMessageAddsItsFormulasOnce() {
        Intent intent = discovered(message("x^2;sin(x);"));
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(MainActivity.class.getName(), target.activityInfo.name);   // the manifest's filter
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity a = c.get();
        assertEquals(Arrays.asList("x^2", "sin(x)"), list(a));
        assertEquals(2, a.state.getIntegerArrayList("functionColors").size());
        assertEquals(2, ((FunctionListView) a.findViewById(R.id.listview)).getAdapter().getCount());
        // The intent's action is gone once its formulas are taken in; the next lines check that a
        // later resume then adds nothing.
        assertNull(a.getIntent().getAction());
        list(a).remove(0);                                 // a later resume adds nothing
        a.state.getIntegerArrayList("functionColors").remove(0);
        // Had the message been read again, x^2 would reappear.
        c.pause().resume();
        assertEquals(Arrays.asList("sin(x)"), list(a));
    }

    @Test
    public void runningScreenAddsOnlyTheNewFormulaOfAMessage() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        add(a, "sin(x)");
        c.pause().newIntent(discovered(message("2*x;sin(x);"))).resume();   // singleTop: onNewIntent, then onResume
        // sin(x) is already present and is skipped; only 2*x is appended, after the existing
        // entry.
        assertEquals(Arrays.asList("sin(x)", "2*x"), list(a));
        ArrayList<Integer> colors = a.state.getIntegerArrayList("functionColors");
        assertEquals(2, colors.size());
        // The appended formula gets a colour, not an unset zero.
        assertNotEquals(0, (int) colors.get(1));
        assertEquals(2, ((FunctionListView) a.findViewById(R.id.listview)).getAdapter().getCount());
    }

    @Test
    public void mainScreenSendsItsListToAnotherMainScreen() {
        MainActivity sender = Robolectric.buildActivity(MainActivity.class).setup().get();
        add(sender, "x^2");
        add(sender, "cos(x)");
        // Builds the message from the sender's list, with a null event.
        NdefMessage msg = new FunctionListBeamCallback(sender).createNdefMessage(null);
        assertMessage(msg, "x^2;cos(x);");

        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        add(c.get(), "cos(x)");
        // The receiver already holds cos(x), so only x^2 is added.
        c.pause().newIntent(discovered(msg)).resume();
        assertEquals(Arrays.asList("cos(x)", "x^2"), list(c.get()));
    }

    @Test
    public void graphSendsItsFunctions() {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("functionList", new ArrayList<>(Arrays.asList("x", "sqrt(x)")));
        bundle.putIntegerArrayList("functionColors", new ArrayList<>(Arrays.asList(0xFFE53935, 0xFF43A047)));
        Intent intent = new Intent().putExtra("functionBundle", bundle);
        // The activity is only created, not resumed, before its callback builds the message from
        // the bundle's list.
        DisplayGridActivity grid = Robolectric.buildActivity(DisplayGridActivity.class, intent).create().get();
        assertMessage(new NfcMessageCallback(grid).createNdefMessage(null), "x;sqrt(x);");
    }
}
