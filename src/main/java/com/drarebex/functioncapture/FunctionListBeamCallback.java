/*
 * Builds the NFC Beam message for the current function list. The entries are joined with
 * semicolons into one US-ASCII MIME record, and an Android application record for the package is
 * added.
 */
package com.drarebex.functioncapture;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;

import java.nio.charset.Charset;
import java.util.ArrayList;

final class FunctionListBeamCallback implements NfcAdapter.CreateNdefMessageCallback {
	
	private MainActivity mainActivity;

	FunctionListBeamCallback(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	@Override
	public final NdefMessage createNdefMessage(NfcEvent event) {
		// Throws if mainActivity.state or the "functionList" entry is missing.
		ArrayList<String> functionList = mainActivity.state.getStringArrayList("functionList");
		StringBuilder functionSet = new StringBuilder();

		for (String component : functionList) { // append functions
			// Each entry is followed by a semicolon, so ["x^2", "sin(x)"] becomes "x^2;sin(x);"
			// and an empty list gives an empty payload.
			functionSet.append(component).append(";");
		}

		String functions = functionSet.toString();

		return new NdefMessage(
				new NdefRecord[] { new NdefRecord(NdefRecord.TNF_MIME_MEDIA,
						"application/vnd.com.drarebex.functioncapture".getBytes(Charset.forName("US-ASCII")),
						new byte[0], functions.getBytes(Charset.forName("US-ASCII"))),
						NdefRecord.createApplicationRecord("com.drarebex.functioncapture") });
	}


}
