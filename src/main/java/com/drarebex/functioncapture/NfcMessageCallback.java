/*
 * Builds the NDEF message sent over NFC from the function list stored in the drawing space's
 * bundle. The message holds a MIME record whose payload is the joined expressions, and an
 * application record naming the package.
 */
package com.drarebex.functioncapture;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;

import java.nio.charset.Charset;
import java.util.ArrayList;

final class NfcMessageCallback implements NfcAdapter.CreateNdefMessageCallback {
	private DisplayGridActivity activity;

	NfcMessageCallback(DisplayGridActivity displayGridActivity) {
		activity = displayGridActivity;
	}

	public final NdefMessage createNdefMessage(NfcEvent event) {
		String text = "";
		final ArrayList<String> funcList = activity.drawingSpace.functionBundle.getStringArrayList("functionList");
		//iterate through the ArrayList and concatenate. Separate each function with ';' as the custom delimiter

		StringBuilder stb = new StringBuilder();
		// Each expression gets a trailing ';', so ["x", "x^2"] becomes "x;x^2;", and an empty list
		// gives an empty payload.
		for(String expr: funcList) {
			stb.append(expr).append(";");
		}
		text = stb.toString();
		return new NdefMessage(new NdefRecord[]{
				new NdefRecord(NdefRecord.TNF_MIME_MEDIA,
						"application/vnd.com.drarebex.functioncapture".getBytes(Charset.forName("US-ASCII")),
						new byte[0], text.getBytes(Charset.forName("US-ASCII"))),
				NdefRecord.createApplicationRecord("com.drarebex.functioncapture")
		});
	}
}
