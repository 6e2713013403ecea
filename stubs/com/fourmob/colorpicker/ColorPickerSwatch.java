// Stand-in for the colour-picker library's swatch: only its listener, which gets the colour
// the user picked.
package com.fourmob.colorpicker;

public class ColorPickerSwatch {
    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }
}
