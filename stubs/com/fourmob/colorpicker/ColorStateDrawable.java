// Stand-in for the colour-picker library's swatch drawable: the given layers, all drawn
// tinted in one colour.
package com.fourmob.colorpicker;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

public class ColorStateDrawable extends LayerDrawable {
    public final int color;

    public ColorStateDrawable(Drawable[] layers, int color) {
        super(layers);
        this.color = color;
        // Layers often come from shared resources; mutate so the tint stays on this swatch.
        mutate();
        setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
    }
}
