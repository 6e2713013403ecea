// Stand-in for the colour-picker dialog library: an AlertDialog with a grid of round colour
// swatches; tapping one reports its colour to the listener and closes the dialog.
package com.fourmob.colorpicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ColorPickerDialog extends DialogFragment {
    private static final String KEY_TITLE = "title";
    private static final String KEY_COLORS = "colors";
    private static final String KEY_SELECTED = "selected";
    private static final String KEY_COLUMNS = "columns";
    private static final String KEY_SIZE = "size";

    private int titleRes;
    private int[] colors = new int[0];
    private int selectedColor;
    private int columns = 4;
    private int size = 2;
    private ColorPickerSwatch.OnColorSelectedListener listener;

    public ColorPickerDialog() {
    }

    public void initialize(int titleRes, int[] colors, int selectedColor, int columns, int size) {
        this.titleRes = titleRes;
        this.colors = colors;
        this.selectedColor = selectedColor;
        this.columns = columns;
        this.size = size;
    }

    public void setOnColorSelectedListener(ColorPickerSwatch.OnColorSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        if (state != null) {
            titleRes = state.getInt(KEY_TITLE);
            colors = state.getIntArray(KEY_COLORS);
            selectedColor = state.getInt(KEY_SELECTED);
            columns = state.getInt(KEY_COLUMNS);
            size = state.getInt(KEY_SIZE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        out.putInt(KEY_TITLE, titleRes);
        out.putIntArray(KEY_COLORS, colors);
        out.putInt(KEY_SELECTED, selectedColor);
        out.putInt(KEY_COLUMNS, columns);
        out.putInt(KEY_SIZE, size);
    }

    @Override
    public Dialog onCreateDialog(Bundle state) {
        Activity activity = getActivity();
        float dp = activity.getResources().getDisplayMetrics().density;
        int swatchSize = (int) ((size == 1 ? 64 : 48) * dp);
        int margin = (int) (4 * dp);

        LinearLayout grid = new LinearLayout(activity);
        grid.setOrientation(LinearLayout.VERTICAL);
        grid.setGravity(Gravity.CENTER_HORIZONTAL);
        grid.setPadding(0, margin * 4, 0, margin * 4);
        LinearLayout row = null;
        for (int i = 0; i < colors.length; i++) {
            if (i % Math.max(columns, 1) == 0) {
                row = new LinearLayout(activity);
                row.setGravity(Gravity.CENTER);
                grid.addView(row);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(swatchSize, swatchSize);
            params.setMargins(margin, margin, margin, margin);
            row.addView(swatch(activity, colors[i], dp), params);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setView(grid);
        if (titleRes != 0) {
            builder.setTitle(titleRes);
        }
        return builder.create();
    }

    private ImageView swatch(Activity activity, int color, float dp) {
        GradientDrawable oval = new GradientDrawable();
        oval.setShape(GradientDrawable.OVAL);
        oval.setColor(color);
        boolean selected = color == selectedColor;
        // Marks the selected colour with a contrasting ring, where the library shows a check mark
        // on the swatch.
        if (selected) {
            // A ring in black on light colours, white on dark ones, marks the current colour.
            int light = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
            oval.setStroke((int) (4 * dp), light > 160 ? Color.BLACK : Color.WHITE);
        }
        ImageView view = new ImageView(activity);
        view.setImageDrawable(oval);
        view.setSelected(selected);
        view.setTag(color);
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onColorSelected(color);
            }
            dismiss();
        });
        return view;
    }
}
