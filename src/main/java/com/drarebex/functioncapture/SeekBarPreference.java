/*
 * Provides a preference whose dialog holds a message, a large value label and a seek bar for an
 * integer between a minimum and a maximum. The seek bar itself runs from 0 to max-min, so every
 * read adds minValue back and every write subtracts it. The value starts from the persisted int or
 * the default. showDialog rewires the OK button so that onClick persists the value, notifies the
 * change listener and closes the dialog.
 */
package com.drarebex.functioncapture;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

	private SeekBar seekBar;
	private String dialogMessage, unit;
	private TextView messageView, valueView;
	private Context context;
	/**
	 * progress holds the real value, not the seek bar position; for example, min 10 and progress
	 * 30 put the bar at 20.
	 */
	private int max, defaultValue, minValue, progress = 0;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		// read from attributes
		int id = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "dialogMessage", 0);
		if (id == 0)
			dialogMessage = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "dialogMessage");
		else
			dialogMessage = this.context.getString(id);

		id = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "text", 0);
		if (id == 0)
			unit = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
		else
			unit = this.context.getString(id);

		defaultValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "defaultValue", 0);
		max = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", 100);
		// The minimum is read from the android minLines attribute; max defaults to 100 and the
		// minimum to 0 when the attributes are absent.
		minValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "minLines", 0);
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		seekBar.setMax(max-minValue);
		seekBar.setProgress(progress-minValue);
	}

	@Override
	public void onClick(View v) {
		// OK was clicked
		if (shouldPersist()) {
			// With min 10 and the bar at 20, the value 30 is stored.
			persistInt(minValue+seekBar.getProgress());
		}

		callChangeListener(minValue+seekBar.getProgress());	// notify activity
		((AlertDialog) getDialog()).dismiss(); // exit dialog

	}

	@Override
	protected View onCreateDialogView() {
		LinearLayout.LayoutParams params;
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(6, 6, 6, 6);
		messageView = new TextView(context);
		if (dialogMessage != null)
			messageView.setText(dialogMessage);

		layout.addView(messageView);

		valueView = new TextView(context);
		valueView.setGravity(Gravity.CENTER_HORIZONTAL);
		valueView.setTextSize(25);
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.addView(valueView, params);
		seekBar = new SeekBar(context);
		seekBar.setOnSeekBarChangeListener(this);
		layout.addView(seekBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		if (shouldPersist())
			progress = getPersistedInt(defaultValue);

		seekBar.setMax(max-minValue);
		seekBar.setProgress(progress-minValue);
		onProgressChanged(seekBar, progress-minValue, false);	// no callback comes when the progress stays 0
		return layout;
	}

	@Override
	public void onProgressChanged(SeekBar seek, int newValue, boolean fromTouch) {
		// newValue is the current progress of the SeekBar, offset by the minimum
		String newText = String.valueOf(minValue+newValue);
		if (unit != null)
			newText = newText.concat(" " + unit);
		
		valueView.setText(newText);

	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		super.onSetInitialValue(restorePersistedValue, defaultValue);
		if (restorePersistedValue) {
			if (shouldPersist())
				progress = getPersistedInt(this.defaultValue);
			else
				progress = minValue;
		} else {
			// The default passed in here must be an Integer, or this cast throws
			// ClassCastException.
			progress = (Integer) defaultValue; // set a default value
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seek) {}
	@Override
	public void onStopTrackingTouch(SeekBar seek) {}

	@Override
	public void showDialog(Bundle state) {
		super.showDialog(state);
		// The button only exists once the dialog is shown, so its listener is replaced after
		// super.showDialog, and onClick handles OK instead of the default close path.
		Button positiveButton = ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
		positiveButton.setOnClickListener(this);
	}
}
