// Stand-in for the colour-picker library's listener: gets the colour the user picked.
package com.fourmob.colorpicker;

public interface c {
    void b(int color);
}
