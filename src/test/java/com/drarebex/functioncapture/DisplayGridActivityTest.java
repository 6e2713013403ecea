/*
 * Robolectric tests of the graph screen, DisplayGridActivity and its DrawingSpace. Static helpers
 * open the activity with a function bundle and raise the surface callbacks with the view's size.
 * Other helpers advance the main looper's clock and compare the viewport range. Instance helpers
 * build multi-pointer touch events at y 200, pick menu items through a RoboMenu and press dialog
 * buttons, returning the data of any activity started. Each test covers one area: buffers and
 * render thread, panning, flinging and zooming, the range dialog, keeping the range across a
 * restart, render-thread restarts, full screen, the menu and the rating prompt. After each test
 * every GraphThread is told to stop.
 */
package com.drarebex.functioncapture;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DisplayGridActivityTest {
    /**
     * At this size a 5 unit x span gives 5 / 320 = 0.015625 units per pixel and a y span of 5 *
     * 470 / 320 = 7.34375, shown as -3.671875..3.671875.
     */
    static final double W = 320, H = 470; // the DrawingSpace's size under Robolectric
    static final int DOWN = MotionEvent.ACTION_DOWN, MOVE = MotionEvent.ACTION_MOVE, UP = MotionEvent.ACTION_UP;
    ActivityController<DisplayGridActivity> controller;
    DisplayGridActivity a;
    /**
     * Set on each ACTION_DOWN and reused by the later events of the same gesture.
     */
    long downTime;

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Opens the graph screen as MainActivity does, the formulas in red, blue and green. */
    static ActivityController<DisplayGridActivity> open(String... formulas) {
        Bundle b = new Bundle();
        b.putStringArrayList("functionList", new ArrayList<>(Arrays.asList(formulas)));
        b.putIntegerArrayList("functionColors", new ArrayList<>(Arrays.asList(0xFFFF0000, 0xFF0000FF, 0xFF00AA00).subList(0, formulas.length)));
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DisplayGridActivity.class).putExtra("functionBundle", b);
        return Robolectric.buildActivity(DisplayGridActivity.class, i).setup();
    }

    /** Plays the host's part: the surface appears with the view's size. */
    static void surface(DrawingSpace s) {
        // Sends both surfaceCreated and surfaceChanged with the view's own width and height, the
        // way a host would.
        SurfaceHolder h = shadowOf(s).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback cb : shadowOf(s).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(h);
            cb.surfaceChanged(h, 1, s.getWidth(), s.getHeight());
        }
    }

    /**
     * Advances the paused looper's clock, so SystemClock.uptimeMillis in later events moves too,
     * and gesture timing sees real gaps.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Checks minX, maxX, minY and maxY in that order, to within 1e-9.
     */
    static void assertRange(DrawingSpace s, double... range) {
        assertArrayEquals(range, new double[] {s.viewport.minX, s.viewport.maxX, s.viewport.minY, s.viewport.maxY}, 1e-9);
    }

    /**
     * Converts a pixel on the given axis into a graph coordinate using the current viewport's
     * bounds for that axis.
     */
    static double coord(DrawingSpace s, char axis, float px) {
        Viewport v = s.viewport;
        return DrawingSpace.pixelToCoord(s, axis, px, axis == 'x' ? v.minX : v.minY, axis == 'x' ? v.maxX : v.maxY);
    }

    DrawingSpace start(String... formulas) {
        a = (controller = open(formulas)).get();
        a.drawingSpace.updateBuffers();
        return a.drawingSpace;
    }

    /** A touch event at y 200 with one pointer per x. */
    void touch(int action, float... xs) {
        if (action == DOWN) downTime = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[xs.length];
        for (int k = 0; k < xs.length; k++) {
            pp[k] = new MotionEvent.PointerProperties();
            pp[k].id = k;
            pc[k] = new MotionEvent.PointerCoords();
            pc[k].x = xs[k];
            pc[k].y = 200;
        }
        // One event with pointer count, ids and coordinates from xs; meta state, buttons, device,
        // edge flags, source and flags are 0 and both precisions 1.
        a.drawingSpace.onTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, xs.length, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * Builds and prepares a new menu for each choice, then idles the looper to run any work the
     * item posted.
     */
    void select(int id) {
        RoboMenu menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        a.onPrepareOptionsMenu(menu);
        a.onOptionsItemSelected(menu.findItem(id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns null when the button started no activity.
     */
    String click(AlertDialog d, int button) {
        d.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(a).getNextStartedActivity();
        return started == null ? null : started.getDataString();
    }

    @After
    public void stopRendering() {
        // every render thread, also those that a restart started before the activity replaced them
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread instanceof GraphThread) ((GraphThread) thread).setRunning(false);
    }

    @Test
    public void surfaceSetsPaintsBuffersRangeAndStartsTheRenderThread() throws Exception {
        // A thickness preference of 6 is expected to give a 3 dp curve stroke and a 2 dp tick
        // stroke.
        prefs().edit().putInt("pref_paint_thickness", 6).commit();
        DrawingSpace s = start("x^2-1", "x+1");
        surface(s);
        float dp = s.getResources().getDisplayMetrics().density;
        assertEquals((int) (3 * dp), s.curvePaint.getStrokeWidth(), 0);
        assertEquals((int) (2 * dp), s.tickPaint.getStrokeWidth(), 0);
        assertEquals(2, s.renderThread.functionValues.length);
        // One gap array per function, with one entry per pixel column of the 320 px view.
        assertEquals((int) W, s.renderThread.gaps[1].length);
        assertEquals(-2.5, s.viewport.minX, 0);
        assertEquals(5 * H / W, s.viewport.maxY - s.viewport.minY, 1e-9); // x -2.5..2.5, y in proportion
        assertTrue(s.renderThread.isAlive() && s.renderThread.running);
        a.redraw = true; // the running thread takes every redraw request
        // Waits up to 400 × 5 ms = 2 s for the thread to clear the flag.
        for (int i = 0; i < 400 && a.redraw; i++) Thread.sleep(5);
        assertFalse(a.redraw);
    }

    @Test
    public void dragPansFlingKeepsMovingAndResetRangeComesBack() {
        DrawingSpace s = start("x^2-1");
        // Moves from 160 to 110 to 60 in 50 ms steps, then waits 300 ms before lifting, and the
        // exact 100 px shift below shows the release does not fling.
        for (int px = 160; px >= 60; px -= 50, idle(50)) touch(px == 160 ? DOWN : MOVE, px);
        idle(300);
        touch(UP, 60);
        // dragged 100 px to the left: x moves by 100 px worth, the cached columns are to shift left
        assertRange(s, -2.5 + 100 * 5 / W, 2.5 + 100 * 5 / W, -2.5, 2.5);
        assertEquals(-100, s.viewport.pendingDx);
        assertTrue(a.redraw);
        // a slow drag back, 1 px per event after the first 40 px, pans as far as the finger went
        for (int px = 60; px <= 110; px += px < 100 ? 40 : 1, idle(50)) touch(px == 60 ? DOWN : MOVE, px);
        idle(300);
        touch(UP, 110);
        assertRange(s, -2.5 + 50 * 5 / W, 2.5 + 50 * 5 / W, -2.5, 2.5);

        // 80 px in 10 ms steps, lifted without a pause, is a fling, so the view keeps scrolling
        // after the finger leaves.
        for (int px = 160; px <= 240; px += 20, idle(10)) touch(px == 160 ? DOWN : MOVE, px);
        touch(UP, 240);
        double lifted = s.viewport.minX;
        idle(100);
        s.computeScroll();
        assertTrue(s.viewport.minX < lifted - 0.5);
        idle(5000);
        s.computeScroll();
        assertTrue(s.scroller.isFinished());
        // Flinging only shifts the view, so the x span stays 5.
        assertEquals(5, s.viewport.maxX - s.viewport.minX, 1e-9);

        select(0x7f090074);
        // The range returns to x -2.5..2.5, with y in the view's proportion, ±2.5 × 470 / 320.
        assertRange(s, -2.5, 2.5, -2.5 * H / W, 2.5 * H / W);
    }

    @Test
    public void pinchZoomsAroundItsFocusAndAsksForEachFrame() {
        DrawingSpace s = start("x^2-1");
        double fx = coord(s, 'x', 160), fy = coord(s, 'y', 200);
        touch(DOWN, 60);
        // A second pointer goes down at x 260; the action carries pointer index 1 in its index
        // bits.
        touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 60, 260);
        for (int k = 1; k <= 6; k++) {
            idle(20);
            // Cleared before each move, so the check after the loop shows that the last move asked
            // for a frame.
            a.redraw = false;
            // The midpoint stays at (60-10k + 260+10k) / 2 = 160 while the fingers spread from 200
            // to 320 px apart, so the zoom centres on pixel 160.
            touch(MOVE, 60 - 10 * k, 260 + 10 * k);
        }
        assertTrue(a.redraw);
        assertTrue(s.viewport.maxX - s.viewport.minX < 4.5);
        assertEquals(s.viewport.maxX - s.viewport.minX, s.viewport.maxY - s.viewport.minY, 1e-9);
        assertEquals(fx, coord(s, 'x', 160), 1e-9);
        assertEquals(fy, coord(s, 'y', 200), 1e-9);
    }

    @Test
    public void doubleTapZoomsInAroundTheTap() {
        DrawingSpace s = start("x^2-1");
        double tx = coord(s, 'x', 80), ty = coord(s, 'y', 200);
        for (int tap = 0; tap < 2; tap++, idle(100)) {
            touch(DOWN, 80);
            idle(50);
            touch(UP, 80);
        }
        // Twenty 16 ms frames give the animated zoom time to finish.
        for (int i = 0; i < 20; i++, idle(16)) s.computeScroll();
        assertTrue(s.viewport.maxX - s.viewport.minX < 4);
        assertEquals(tx, coord(s, 'x', 80), 1e-9);
        assertEquals(ty, coord(s, 'y', 200), 1e-9);
        assertTrue(a.forceRedraw && a.redraw);
    }

    @Test
    public void setRangeShowsTheRangeFollowsTheProportionAndApplies() {
        DrawingSpace s = start("x^2-1");
        select(0x7f090074);
        int[] ids = {R.id.dialog_conversion_minvalue, R.id.dialog_conversion_maxvalue, R.id.dialog_conversion_offset, R.id.dialog_conversion_result};
        // The first entry has an invalid maximum, "3x", and the second is valid; each is confirmed
        // with the positive button.
        for (String[] typed : new String[][] {{"-1", "3x", "0"}, {"-1", "3", "0"}}) {
            select(0x7f090073);
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            TextView[] fields = new TextView[4];
            String shown = "";
            for (int i = 0; i < 4; i++) shown += (fields[i] = d.findViewById(ids[i])).getText() + " ";
            // Both times the dialog first shows the current range, so the invalid entry left the
            // range at -2.5..2.5.
            assertEquals("-2.5 2.5 -3.671875 3.671875 ", shown);
            for (int i = 0; i < 3; i++) fields[i].setText(typed[i]);
            // min -1, max 3 and offset 0 give a 4 unit width and a y result of 0 + 4 × 470 / 320 =
            // 5.875.
            assertEquals(typed[1].equals("3") ? "5.875" : a.getString(R.string.conversion_invalidvalue), fields[3].getText().toString());
            a.redraw = false;
            click(d, AlertDialog.BUTTON_POSITIVE);
            assertFalse(d.isShowing());
        }
        assertRange(s, -1, 3, 0, 5.875); // only the valid entry was taken
        assertTrue(a.redraw);

        // a result rounded up to a new leading digit shows it
        select(0x7f090073);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        for (String[] typed : new String[][] {{"99.996", "100"}, {"-9.9996", "-10"}}) {
            // With min and max both 0 the result equals the offset, so only its rounding shows:
            // 99.996 becomes "100" and -9.9996 becomes "-10".
            for (int i = 0; i < 3; i++) ((TextView) d.findViewById(ids[i])).setText(i < 2 ? "0" : typed[0]);
            assertEquals(typed[1], ((TextView) d.findViewById(ids[3])).getText().toString());
        }
    }

    @Test
    public void rangeIsKeptAcrossARestartInTheViewsProportion() {
        DrawingSpace s = start("x^2-1", "x+1");
        surface(s);
        a.onValuesSelected(-1, 3, 0, 5.875);
        controller.pause();
        s.surfaceDestroyed(null); // the window hides
        controller.stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // The restart builds a new DrawingSpace, and the range has to reach it through the
        // activity.
        assertNotSame(s, s = a.drawingSpace);
        surface(s);
        assertRange(s, -1, 3, 0, 5.875);
        assertTrue(s.renderThread.isAlive() && s.renderThread.running);
        assertEquals((int) W, s.renderThread.functionValues[1].length);
        // a range kept from a wider view is centred on its y middle in this view's proportion
        a.getPreferences(0).edit().putString("Xmin", "-4").putString("Xmax", "4").putString("Ymin", "-1").putString("Ymax", "3").commit();
        a.applyViewport(true);
        // The x span of 8 gives a y span of 8 × 470 / 320 = 11.75, centred on 1, the middle of
        // -1..3, so y runs 1 ± 5.875.
        assertRange(s, -4, 4, 1 - 4 * H / W, 1 + 4 * H / W);
    }

    @Test
    public void pauseResumeAndReturnFromADialogRestartTheRenderThread() throws Exception {
        DrawingSpace s = start("x^2-1", "x+1");
        surface(s);
        controller.pause();
        // Pausing is expected to stop the thread within 2 s.
        s.renderThread.join(2000);
        assertFalse(s.renderThread.isAlive());
        controller.resume();
        assertTrue(s.renderThread.isAlive() && s.renderThread.running);
        s.surfaceDestroyed(null); // as the analysis item does before its dialog
        GraphThread stopped = s.renderThread;
        // The stopped thread cannot run again, so restarting has to create a new one with freshly
        // sized buffers.
        a.restartRendering();
        assertNotSame(stopped, s.renderThread);
        assertTrue(s.renderThread.isAlive() && s.renderThread.running);
        assertEquals((int) W, s.renderThread.gaps[1].length);
    }

    @Test
    public void hidingNavigationGoesFullscreenAndBackLeavesIt() {
        DrawingSpace s = start("x");
        View decor = a.getWindow().getDecorView();
        // Hiding the navigation bar means full screen: no action bar, and no text offset for it.
        decor.dispatchSystemUiVisibilityChanged(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        assertTrue(a.fullScreen);
        assertFalse(a.getActionBar().isShowing());
        assertEquals(0, s.renderThread.textOffset);
        a.redraw = false;
        idle(100);
        assertTrue(a.redraw);
        // The first back only leaves full screen; the activity is not finishing.
        a.onBackPressed();
        assertFalse(a.fullScreen || a.isFinishing());
        decor.dispatchSystemUiVisibilityChanged(0);
        idle(100);
        assertTrue(a.getActionBar().isShowing());
        assertTrue(s.renderThread.textOffset > 0);
        // Once the bar shows again, the text is moved down by the bar's height.
        assertEquals(a.getActionBar().getHeight(), s.renderThread.textOffset);
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void menuOpensSettingsTheHelpDialogWithItsLinkAndTheHelpScreen() {
        start("x");
        // Each item is identified by the activity it starts or by the dialog it opens.
        select(0x7f090072);
        assertEquals(SettingsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        select(0x7f090079);
        assertEquals(HelpActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        select(0x7f090077);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.help_dialog_title), shadowOf(d).getTitle().toString());
        assertEquals(a.getString(R.string.url_help), click(d, AlertDialog.BUTTON_POSITIVE));
    }

    @Test
    public void everyFifteenthOpeningAsksForARating() {
        start("x");
        // The first opening is start; these are openings 2 to 14, and none of them asks for a
        // rating.
        for (int opening = 2; opening <= 14; opening++) controller.pause().stop().restart().start().resume();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        controller.pause().stop().restart().start().resume();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        assertEquals(a.getString(R.string.rate_title), shadowOf(d).getTitle().toString());
        // After the prompt shows, the stored counter reads 1.
        assertEquals(1, prefs().getInt("rateCounter", 0));
        assertEquals(a.getString(R.string.url_rate), click(d, AlertDialog.BUTTON_POSITIVE));
        assertEquals(a.getString(R.string.url_second_link), click(d, AlertDialog.BUTTON_NEUTRAL));
        // The negative button starts nothing, and by now the dialog is closed.
        assertNull(click(d, AlertDialog.BUTTON_NEGATIVE));
        assertFalse(d.isShowing());
    }
}
