/*
 * Tests image saving and sharing on the graph screen. DisplayGridActivity is opened with two
 * coloured functions, its menu is built, and then the save item or share action is run. AsyncTask
 * work is captured rather than run, so each test can first check the progress dialog and render
 * state, then finish the work on plain threads and idle the main looper to see the toast, the
 * launched intent and the written PNG. The PNG's size and pixels are checked against the viewport
 * to show both curves are drawn in place. Storage state is set through the shadowed environment.
 */
package com.drarebex.functioncapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.SurfaceHolder;

import de.nikwen.dynamicshareactionprovider.library.DynamicShareActionProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Issue 7: the graph screen's Save image item and share action. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveShareTest {
    /**
     * Menu item ids looked up through findItem: the Save image item and the item whose provider
     * performs the share.
     */
    private static final int SAVE = 0x7f090075, SHARE = 0x7f090076;
    /**
     * Opaque pure red and pure blue. Their channel differences sum to 510, far above the 90 that
     * shows() accepts, so one is never taken for the other.
     */
    private static final int RED = 0xFFFF0000, BLUE = 0xFF0000FF;

    /** SaveImageTask's background work, run when the test says, on a thread of its own. */
    private final List<Runnable> background = new ArrayList<>();
    /**
     * Set by open, which each test calls first.
     */
    private ActivityController<DisplayGridActivity> controller;
    private DisplayGridActivity activity;
    private Menu menu;

    @Before
    public void setUp() {
        // Every AsyncTask's work lands in the background list instead of on an executor thread.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        // Storage starts out writable; the unwritable test changes it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        // Restores the default executor so captured tasks do not carry over into other tests.
        ShadowPausedAsyncTask.reset();
    }

    /** Opens the graph of x^2-1 (red) and x+1 (blue) as MainActivity does, with its surface. */
    private void open(boolean toPictures) throws InterruptedException {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication());
        // true sends saves to the public Pictures directory; the share test passes false and
        // expects a folder under external storage.
        prefs.edit().putBoolean("pref_save_directory", toPictures).commit();
        Bundle functions = new Bundle();
        functions.putStringArrayList("functionList", new ArrayList<>(Arrays.asList("x^2-1", "x+1")));
        functions.putIntegerArrayList("functionColors", new ArrayList<>(Arrays.asList(RED, BLUE)));
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), DisplayGridActivity.class);
        intent.putExtra("functionBundle", functions);
        controller = Robolectric.buildActivity(DisplayGridActivity.class, intent).setup();
        activity = controller.get();
        SurfaceHolder holder = activity.drawingSpace.getHolder();
        // The fake holder is never told a surface exists, so each registered callback is told it
        // was created, as a real surface would report.
        for (SurfaceHolder.Callback callback : shadowOf(activity.drawingSpace).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // Its canvas is null here: the spinning render thread draws nothing, so stop it at once.
        activity.drawingSpace.surfaceDestroyed(null);
        menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
    }

    private void finishBackground() throws InterruptedException {
        // Each task runs on its own thread and is joined before the next starts, so tasks run one
        // at a time. A task still running after 30 seconds is left behind, and the test goes on.
        for (Runnable work : background) {
            Thread thread = new Thread(work);
            thread.start();
            thread.join(30000);
        }
        background.clear();
        // AsyncTask's completion step is posted to the main looper, so it runs only when the
        // looper is idled here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File pictures() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    }

    /** Whether a pixel within 3 px of the graph point (x|y) has about the colour. */
    private boolean shows(Bitmap bitmap, double x, double y, int color) {
        Viewport v = activity.drawingSpace.viewport;
        // Maps graph coordinates to pixels using the viewport's range, flipping y because pixel
        // rows grow downward. If x ran from -2 to 2 over 720 px, x 0.5 would map to 2.5 / 4 * 720
        // = 450.
        int px = (int) Math.round((x - v.getMinX()) / (v.getMaxX() - v.getMinX()) * bitmap.getWidth());
        int py = (int) Math.round((v.getMaxY() - y) / (v.getMaxY() - v.getMinY()) * bitmap.getHeight());
        // A 7 by 7 square around the point allows for line width and rounding. It must lie inside
        // the bitmap, or getPixel throws.
        for (int i = px - 3; i <= px + 3; i++)
            for (int j = py - 3; j <= py + 3; j++) {
                int p = bitmap.getPixel(i, j);
                // A summed channel difference under 90 counts as a match.
                if (Math.abs(Color.red(p) - Color.red(color)) + Math.abs(Color.green(p) - Color.green(color))
                        + Math.abs(Color.blue(p) - Color.blue(color)) < 90) return true;
            }
        return false;
    }

    @Test
    public void saveImageWritesPngOfTheCurvesAndOpensIt() throws Exception {
        open(true);
        Calendar when = Calendar.getInstance();
        when.set(2024, Calendar.MARCH, 5, 9, 5, 7);
        when.set(Calendar.MILLISECOND, 0);
        // Fixes the clock so the timestamped file name can be predicted.
        SystemClock.setCurrentTimeMillis(when.getTimeInMillis());
        // A nonzero text offset lets the test see the save set it to zero while drawing and
        // restore it afterwards.
        activity.drawingSpace.renderThread.textOffset = 30;
        activity.onOptionsItemSelected(menu.findItem(SAVE));
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(0, activity.drawingSpace.renderThread.textOffset);
        finishBackground();

        assertFalse(dialog.isShowing());
        assertEquals(30, activity.drawingSpace.renderThread.textOffset);
        assertEquals("Image saved in " + pictures().getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/png", view.getType());
        File png = new File(view.getData().getPath());
        assertEquals(pictures(), png.getParentFile());
        // The name uses the month counted from one and unpadded, and the time as six zero-padded
        // digits.
        assertEquals("graph_2024_3_5_090507.png", png.getName());

        // 720 px on the shorter side of the 320x470 view; both curves at two points each
        Bitmap bitmap = BitmapFactory.decodeFile(png.getPath());
        assertEquals(720, bitmap.getWidth());
        // The height keeps the view's aspect ratio: 720 * 470 / 320 = 1057.5, which rounds to
        // 1058.
        assertEquals(Math.round(720 * 470 / 320.0), bitmap.getHeight());
        // x^2-1 is -0.75 at 0.5 and 1.25 at -1.5.
        assertTrue(shows(bitmap, 0.5, -0.75, RED) && shows(bitmap, -1.5, 1.25, RED));
        // x+1 is 1.5 at 0.5 and -0.5 at -1.5.
        assertTrue(shows(bitmap, 0.5, 1.5, BLUE) && shows(bitmap, -1.5, -0.5, BLUE));
        // Red is absent where only the blue line passes, so the colour check can fail.
        assertFalse(shows(bitmap, 0.5, 1.5, RED));
        // the on-screen buffers get the view's size back
        assertEquals(320, activity.drawingSpace.width);
        assertEquals(470, activity.drawingSpace.height);
    }

    @Test
    public void unwritableStorageSavesNothing() throws Exception {
        open(true);
        // Both a read-only medium and a removed medium must count as unwritable.
        for (String state : new String[] {Environment.MEDIA_MOUNTED_READ_ONLY, Environment.MEDIA_REMOVED}) {
            ShadowEnvironment.setExternalStorageState(state);
            activity.onOptionsItemSelected(menu.findItem(SAVE));
            ((DynamicShareActionProvider) menu.findItem(SHARE).getActionProvider()).onPerformDefaultAction();
            assertEquals("The storage can't be written.", ShadowToast.getTextOfLatestToast());
        }
        // Two states, each running save and share with one toast apiece, make four toasts.
        assertEquals(4, ShadowToast.shownToastCount());
        // No progress dialog and no captured task, because the storage check comes before any work
        // starts.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(background.isEmpty());
        assertFalse(pictures().exists() && pictures().list().length > 0);
    }

    @Test
    public void cancellingTheProgressDialogDeletesTheImage() throws Exception {
        open(true);
        activity.onOptionsItemSelected(menu.findItem(SAVE));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancelling sets saveCancelled before the background work has run, so the finished task
        // deletes its file instead of opening it.
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.saveCancelled);
        finishBackground();
        assertEquals("The image was deleted.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, pictures().list().length);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // a cancelled share is discarded and sends nothing
        ((DynamicShareActionProvider) menu.findItem(SHARE).getActionProvider()).onPerformDefaultAction();
        // Starting a share resets the cancelled flag left over from the save.
        assertFalse(activity.saveCancelled);
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        finishBackground();
        assertEquals("The image was discarded.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, pictures().list().length);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void shareSendsThePngAndDeletesItOnReturn() throws Exception {
        open(false);
        DynamicShareActionProvider provider = (DynamicShareActionProvider) menu.findItem(SHARE).getActionProvider();
        provider.onPerformDefaultAction();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        finishBackground();

        ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
        // Sent for a result, so the activity hears when the share target returns.
        assertEquals(1, sent.requestCode);
        assertEquals(Intent.ACTION_SEND, sent.intent.getAction());
        assertEquals("image/png", sent.intent.getType());
        Uri stream = sent.intent.getParcelableExtra(Intent.EXTRA_STREAM);
        File png = new File(stream.getPath());
        // With the Pictures flag off, the file lands in a folder under external storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "GraphingCalculator"), png.getParentFile());
        assertTrue(BitmapFactory.decodeFile(png.getPath()).getWidth() == 720);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // The shared file's uri is kept in preferences; after the return, both the file and this
        // entry are gone.
        assertEquals(stream.toString(), prefs.getString("picUri", ""));

        // back from the share target: the shared file goes
        controller.pause().stop().restart().resume();
        assertFalse(png.exists());
        assertEquals("", prefs.getString("picUri", ""));
        // As in open, surfaceDestroyed stops the render thread before the test ends.
        activity.drawingSpace.surfaceDestroyed(null);
    }
}
