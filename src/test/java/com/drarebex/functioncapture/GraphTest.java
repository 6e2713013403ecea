package com.drarebex.functioncapture;

import static com.drarebex.functioncapture.DisplayGridActivityTest.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Draws the graph on a bitmap of its own, as SaveImageTask does, and reads the pixels. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphTest {
    static final int BACKGROUND = 0xFFEBEBEB, GREY = 0xFF888888, RED = 0xFFFF0000, BLUE = 0xFF0000FF, GREEN = 0xFF00AA00;
    DrawingSpace s;

    /** Opens the screen, lets the surface set the paints and stops the render thread again. */
    void space(String... formulas) {
        s = open(formulas).get().drawingSpace;
        surface(s);
        s.surfaceDestroyed(null);
    }

    Bitmap draw(int w, int h, double... range) {
        s.viewport.setBounds(range[0], range[1], range[2], range[3]);
        Bitmap b = Bitmap.createBitmap(s.width = w, s.height = h, Bitmap.Config.ARGB_8888);
        int n = s.functionBundle.getStringArrayList("functionList").size();
        s.renderThread.functionValues = new int[n][w];
        s.renderThread.gaps = new boolean[n][w];
        s.renderThread.drawGraph(new Canvas(b));
        return b;
    }

    /** Pixels in the box nearer to the colour than to the background, grey and the other colours. */
    static int count(Bitmap b, int x0, int y0, int x1, int y1, int colour) {
        int n = 0;
        for (int x = x0; x < x1; x++)
            for (int y = y0; y < y1; y++) {
                int p = b.getPixel(x, y), best = BACKGROUND;
                for (int c : new int[] {GREY, RED, BLUE, GREEN}) if (distance(p, c) < distance(p, best)) best = c;
                if (best == colour) n++;
            }
        return n;
    }

    static int distance(int p, int q) {
        return Math.abs((p >> 16 & 255) - (q >> 16 & 255)) + Math.abs((p >> 8 & 255) - (q >> 8 & 255)) + Math.abs((p & 255) - (q & 255));
    }

    static boolean curve(Bitmap b, int x, int y, int colour) {
        return count(b, x - 2, y - 2, x + 3, y + 3, colour) > 0;
    }

    /** A grey line (axis or grid) covering this pixel or the one before it. */
    static boolean line(Bitmap b, int x, int y, boolean vertical) {
        for (int p : new int[] {b.getPixel(x, y), vertical ? b.getPixel(x - 1, y) : b.getPixel(x, y - 1)})
            if (p != BACKGROUND && (p & 255) == (p >> 8 & 255) && (p & 255) == (p >> 16 & 255)) return true;
        return false;
    }

    @After
    public void stop() {
        if (s != null) s.surfaceDestroyed(null);
    }

    @Test
    public void drawsAxesEachCurveInItsColourWithGapsAndTheNames() {
        prefs().edit().putString("pref_unitposition", "1").commit(); // names at the top left
        space("x^2-1", "x+1", "sqrt(x)");
        Bitmap b = draw(400, 400, -5, 5, -5, 5); // 40 px per unit, origin at (200, 200)
        assertEquals(BACKGROUND, b.getPixel(350, 350));
        assertTrue(line(b, 300, 200, false) && line(b, 200, 350, true));
        assertTrue(curve(b, 280, 80, RED) && curve(b, 200, 240, RED)); // (2, 3), (0, -1)
        assertTrue(curve(b, 240, 120, BLUE) && curve(b, 80, 280, BLUE)); // (1, 2), (-3, -2)
        assertTrue(curve(b, 360, 120, GREEN)); // (4, 2)
        for (int colour : new int[] {RED, BLUE, GREEN}) assertTrue(count(b, 15, 25, 95, 90, colour) > 5);

        prefs().edit().putBoolean("pref_functionlabels", false).commit();
        space("x^2-1", "x+1", "sqrt(x)");
        b = draw(400, 400, -5, 5, -5, 5);
        assertEquals(0, count(b, 15, 25, 95, 90, RED));
        assertTrue(curve(b, 360, 120, GREEN));
        assertEquals(0, count(b, 0, 0, 198, 400, GREEN)); // no square root left of 0

        // a space after a function's name and a minus before a bracket keep their meaning
        space("sqrt x", "2*-(x+1)");
        b = draw(400, 400, -5, 5, -5, 5);
        assertTrue(curve(b, 360, 120, RED) && curve(b, 200, 280, BLUE)); // (4, 2), (0, -2)
    }

    @Test
    public void gridLinesFollowTheIntervalOfTheShorterSpan() {
        prefs().edit().putBoolean("pref_raster", true).commit();
        space("1000");
        // half the shorter span is 9: a line every unit (20 px), at x = 1 and not at x = 1.5
        Bitmap portrait = draw(360, 480, -9, 9, -12, 12), landscape = draw(480, 360, -12, 12, -9, 9);
        assertTrue(line(portrait, 200, 50, true) && !line(portrait, 210, 50, true));
        assertTrue(line(landscape, 260, 50, true) && !line(landscape, 270, 50, true));
        // half the shorter span is 90: a line every 10 units (20 px), at x = 10 and not at x = 5
        Bitmap wide = draw(360, 480, -90, 90, -120, 120);
        assertTrue(line(wide, 200, 410, true) && !line(wide, 190, 410, true));

        prefs().edit().putBoolean("pref_raster", false).commit();
        space("1000");
        assertFalse(line(draw(360, 480, -9, 9, -12, 12), 200, 50, true));
    }

    @Test
    public void aPanShiftsTheCachedColumnsAndComputesOnlyTheUncoveredStrip() {
        space("x^2-1", "x+1", "sqrt(x)");
        Bitmap b = draw(400, 400, -5, 5, -5, 5);
        GraphThread t = s.renderThread;
        for (int[] pan : new int[][] {{-30, 20}, {50, -10}}) {
            int from = pan[0] < 0 ? 100 : 300, to = from - pan[0];
            t.functionValues[1][from] = 12345; // a cached value only the shift can move
            t.functionValues[0][from] = Integer.MAX_VALUE; // values clamped far off screen stay there
            t.functionValues[2][from] = Integer.MIN_VALUE;
            s.viewport.panBy(pan[0], pan[1]);
            t.drawGraph(new Canvas(b));
            assertEquals(12345 - pan[1], t.functionValues[1][to]);
            assertTrue(t.functionValues[0][to] > 0 && t.functionValues[2][to] < 0); // no wrap to the other border
            int[][] shifted = t.functionValues.clone();
            boolean[][] gaps = t.gaps.clone();
            draw(400, 400, s.viewport.minX, s.viewport.maxX, s.viewport.minY, s.viewport.maxY);
            for (int f = 0; f < 3; f++)
                for (int x = 0; x < 400; x++) {
                    assertEquals(t.gaps[f][x], gaps[f][x]);
                    if (!gaps[f][x] && x != to) assertEquals(t.functionValues[f][x], shifted[f][x], 1);
                }
        }
    }

    @Test
    public void pixelsAndCoordinatesConvertBothWays() {
        DrawingSpace d = open("x").get().drawingSpace;
        d.updateBuffers(); // 320 x 470
        assertEquals(-1.25, DrawingSpace.pixelToCoord(d, 'x', 80, -2.5, 2.5), 1e-12);
        assertEquals(5, DrawingSpace.pixelToCoord(d, 'y', 0, -5, 5), 1e-12); // y counts down from the top
        assertEquals(-5, DrawingSpace.pixelToCoord(d, 'y', 470, -5, 5), 1e-12);
        assertEquals(80, DrawingSpace.coordToPixel(d, 'x', 0, -1, 3));
        assertEquals(160, DrawingSpace.coordToPixel(d, 'x', 1, -1, 3));
        assertEquals(235, DrawingSpace.coordToPixel(d, 'y', 0, -5, 5));
        // a collapsed range puts 0 at the int limits instead of overflowing
        assertEquals(Integer.MIN_VALUE, DrawingSpace.coordToPixel(d, 'x', 0, 1, 1));
        assertEquals(Integer.MAX_VALUE, DrawingSpace.coordToPixel(d, 'y', 0, 1, 1));
    }
}
