// Stand-in for the tutorial/showcase library's step options: whether the overlay blocks
// touches to the screen beneath it, and how dark (alpha 0-255) the dimming around it is.
package com.c.c;

public class a_2 {
    public boolean d = true;
    public int f = 128;
}
