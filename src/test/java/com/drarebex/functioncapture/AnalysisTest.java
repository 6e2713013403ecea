/*
 * Robolectric tests for the analysis of zeros and intersections on the graph screen. setUp makes
 * every AsyncTask run on a new real thread that is recorded in workers. Tests join those threads
 * and then idle the main looper, so results the tasks posted are handled in a known order.
 * openAnalysis builds DisplayGridActivity with formulas, creates its surface by hand, sets the
 * range and selects the analysis item. It then checks that rendering stopped and that exactly two
 * tasks ran before the dialog appears. The last test drives FunctionAnalysisTask directly through
 * an AnalysisListener.
 */
package com.drarebex.functioncapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Future;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Issue 8: the graph screen's analysis of zeros and intersections. */
@RunWith(RobolectricTestRunner.class)
public class AnalysisTest {
    /**
     * The options-menu item id that openAnalysis looks up in a RoboMenu filled by
     * onCreateOptionsMenu.
     */
    private static final int ANALYSIS = 0x7f090078;

    /** Background threads of the AsyncTasks, started at once, joined when the test waits. */
    private final List<Thread> workers = new ArrayList<>();
    private ActivityController<DisplayGridActivity> controller;
    private DisplayGridActivity activity;

    /**
     * Each task starts at once on its own thread, so the work runs while the test goes on, and
     * anything posted back to the main looper waits until the looper is idled.
     */
    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(work -> {
            Thread thread = new Thread(work);
            workers.add(thread);
            thread.start();
        });
    }

    /**
     * Also restores the executor after a test has swapped it mid-run, as the apply test does with
     * held::add.
     */
    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
    }

    /**
     * Gives each thread up to 20 seconds and returns how many tasks started since the last join;
     * clearing the list makes the next count start at zero.
     */
    private int joinWorkers() throws InterruptedException {
        int count = workers.size();
        for (Thread thread : workers) thread.join(20000);
        workers.clear();
        return count;
    }

    /**
     * The threads are joined before idling, so their posted results are already queued when the
     * looper runs and none of them arrive later.
     */
    private int finishWork() throws InterruptedException {
        int count = joinWorkers();
        shadowOf(Looper.getMainLooper()).idle();
        return count;
    }

    private AlertDialog openAnalysis() throws InterruptedException {
        // By default two formulas meet and one has no zeros, which gives the assertions both found
        // and empty results.
        return openAnalysis("x^2-1", "x+1", "x^2+2");
    }

    /** Graph of the formulas with its surface, range -3..3, then the Analysis item. */
    private AlertDialog openAnalysis(String... formulas) throws InterruptedException {
        Bundle functions = new Bundle();
        functions.putStringArrayList("functionList", new ArrayList<>(Arrays.asList(formulas)));
        // The color list is cut to the formula count, so at most three formulas fit.
        functions.putIntegerArrayList("functionColors", new ArrayList<>(Arrays.asList(0xFFFF0000, 0xFF0000FF, 0xFF00FF00).subList(0, formulas.length)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DisplayGridActivity.class);
        intent.putExtra("functionBundle", functions);
        controller = Robolectric.buildActivity(DisplayGridActivity.class, intent).setup();
        activity = controller.get();
        // The test drives the surface callbacks itself; creating the surface starts the render
        // thread that the next line checks.
        for (SurfaceHolder.Callback callback : shadowOf(activity.drawingSpace).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(activity.drawingSpace.getHolder());
        }
        GraphThread rendering = activity.drawingSpace.renderThread;
        assertTrue(rendering.isAlive());
        // This range is what the dialog's minimum and maximum fields later show as "-3.0" and
        // "3.0".
        activity.onValuesSelected(-3, 3, -3, 3);
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(ANALYSIS));
        assertFalse(rendering.isAlive());
        // zeros and intersections are computed before the dialog is even built
        assertEquals(2, joinWorkers());
        // The tasks are finished, but their results are still queued on the main looper, so no
        // dialog exists yet.
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The row as the list shows it: "name = result", or "" when hidden. */
    private static String row(AlertDialog dialog, int group, int child) {
        ExpandableListView list = dialog.findViewById(R.id.functionListView);
        View view = list.getExpandableListAdapter().getChildView(group, child, false, null, list);
        TextView name = view.findViewById(R.id.datarow_name);
        TextView result = view.findViewById(R.id.datarow_result);
        // Reads the row from the adapter's own child view, so the text is exactly what the list
        // would show.
        return name.getVisibility() != View.VISIBLE ? "" : name.getText() + " = " + result.getText();
    }

    private static String text(AlertDialog dialog, int id) {
        return ((EditText) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void analysisDialogListsZerosAndIntersections() throws Exception {
        AlertDialog dialog = openAnalysis();
        assertEquals("-3.0", text(dialog, R.id.min_x));
        assertEquals("3.0", text(dialog, R.id.max_x));
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.progress_bar).getVisibility());
        ExpandableListAdapter adapter = ((ExpandableListView) dialog.findViewById(R.id.functionListView)).getExpandableListAdapter();
        // Five groups, with intersections last at index 4; zeros are in group 0 and the three
        // groups between hold placeholders.
        assertEquals(5, adapter.getGroupCount());
        assertEquals("Intersections", adapter.getGroup(4));

        assertEquals("x^2-1 = -1; 1", row(dialog, 0, 0));
        assertEquals("x+1 = -1", row(dialog, 0, 1));
        assertEquals("x^2+2 = none", row(dialog, 0, 2));
        // x^2-1 = x+1 gives x^2-x-2 = 0, so x = -1 and x = 2, which are the points (-1|0) and
        // (2|3); x^2+2 and x^2-1 always differ by 3 and never meet.
        assertEquals("x^2-1 = x+1: (-1|0); (2|3)\nx^2+2: none\n", row(dialog, 4, 0));
        assertEquals("x+1 = x^2-1: (-1|0); (2|3)\nx^2+2: none\n", row(dialog, 4, 1));
        assertEquals("x^2+2 = x^2-1: none\nx+1: none\n", row(dialog, 4, 2));
        // minima, maxima and inflection points are not analysed: placeholder in the first row only
        for (int group = 1; group <= 3; group++) {
            assertEquals("not analysed = this analysis is not offered", row(dialog, group, 0));
            assertEquals("", row(dialog, group, 1));
        }

        // OK closes the dialog and the graph renders again
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(activity.drawingSpace.renderThread.isAlive());
        assertTrue(activity.drawingSpace.renderThread.running);
        // Ends the fake surface that openAnalysis created.
        activity.drawingSpace.surfaceDestroyed(null);
    }

    @Test
    public void applyRerunsTheAnalysisAndHelpOpensTheWebsite() throws Exception {
        AlertDialog dialog = openAnalysis();
        View apply = dialog.findViewById(R.id.apply_button);
        assertNotNull(((ImageButton) apply).getDrawable());  // its "Apply" placeholder
        View progress = dialog.findViewById(R.id.progress_bar);
        ((EditText) dialog.findViewById(R.id.min_x)).setText("5");
        ((EditText) dialog.findViewById(R.id.max_x)).setText("2");
        apply.performClick();
        assertEquals("6.0", text(dialog, R.id.max_x));
        // The progress bar stays visible until both tasks have reported back.
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(2, finishWork());
        assertEquals(View.INVISIBLE, progress.getVisibility());
        // In 5..6 the zeros -1 and 1 and the crossings at x -1 and 2 all lie outside the range.
        assertEquals("x^2-1 = none", row(dialog, 0, 0));
        assertEquals("x^2-1 = x+1: none\nx^2+2: none\n", row(dialog, 4, 0));

        // a second apply cancels the tasks of the first, which could still report an old range
        List<Runnable> held = new ArrayList<>();
        // From here on, tasks are only queued and not run, so the test can see whether a later
        // apply cancelled them.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        apply.performClick();
        // The first apply's tasks are copied out before the second apply queues its own.
        List<Runnable> first = new ArrayList<>(held);
        held.clear();
        apply.performClick();
        // Tasks queued by this executor are Futures, so isCancelled reports whether the second
        // apply stopped them.
        for (Runnable work : first) assertTrue(((Future<?>) work).isCancelled());
        assertFalse(((Future<?>) held.get(0)).isCancelled());
        held.clear();

        // unparsable input warns and runs again; Help closes the dialog before those results come
        ((EditText) dialog.findViewById(R.id.min_x)).setText("-3");
        ((EditText) dialog.findViewById(R.id.max_x)).setText("three");
        // "three" fails to parse, so a toast appears, yet the finally block still starts two new
        // tasks, which the next assertions count.
        apply.performClick();
        assertEquals("Please enter numbers.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, held.size());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // The held tasks run only after the dialog has closed, so their results arrive at a
        // dismissed dialog.
        for (Runnable work : held) work.run();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Analysis", shadowOf(help).getTitle().toString());
        help.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The help dialog's positive button starts a view intent for the help page.
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://example.org/calculator", web.getDataString());
        activity.drawingSpace.surfaceDestroyed(null);
    }

    @Test
    public void aFunctionThatIsZeroAtEverySampleListsEachSample() throws Exception {
        // Written before the activity is built; eight steps across -3..3 give 9 samples 0.75
        // apart.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("pref_analysesteps", 8).commit();
        AlertDialog dialog = openAnalysis("x-x");  // 9 samples 0.75 apart, each one a zero
        assertEquals("x-x = -3; -2.25; -1.5; -0.75; 0; 0.75; 1.5; 2.25; 3", row(dialog, 0, 0));
        activity.drawingSpace.surfaceDestroyed(null);
    }

    @Test
    public void dialogSurvivesRecreation() throws Exception {
        openAnalysis();
        DisplayGridActivity first = activity;
        controller.recreate();
        // After recreation two analysis tasks run again and fill the restored dialog.
        assertEquals(2, finishWork());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("x^2-1 = -1; 1", row(dialog, 0, 0));
        assertEquals("x^2-1 = x+1: (-1|0); (2|3)\nx^2+2: none\n", row(dialog, 4, 0));
        assertEquals("-3.0", text(dialog, R.id.min_x));
        // the closed screen's graph is not rendered again
        assertFalse(first.drawingSpace.renderThread.isAlive());
        first.drawingSpace.surfaceDestroyed(null);
        controller.get().drawingSpace.surfaceDestroyed(null);
    }

    /**
     * Both FunctionAnalysisTask types run directly: results land in results at their type index, 0
     * for zeros and 4 for intersections.
     */
    @Test
    public void rootAndInterceptSearch() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putDouble("Xmin", -3);
        bundle.putDouble("Xmax", 3);
        String[][] results = new String[5][];
        AnalysisListener listener = new AnalysisListener() {
            @Override public void onResults(String[] result, int type) { results[type] = result; }
            @Override public void onProgress(int progress) { }
        };
        // a sign change, touching roots, no root, invalid regions at one end and at both ends
        bundle.putStringArrayList("functionList", new ArrayList<>(Arrays.asList("x^2-1", "x^2", "(x-1)^2", "x^2+1", "ln(x)", "sqrt(4-x^2)-1")));
        FunctionAnalysisTask zeros = new FunctionAnalysisTask();
        zeros.setup(0, RuntimeEnvironment.getApplication(), 10, 100, 5);
        zeros.setListener(listener);
        // The zeros task gets a copy, because the next line puts a different function list into
        // bundle while that task may still be reading.
        zeros.execute(new Bundle[] {new Bundle(bundle)});
        // intersections: touching, none, and with a function undefined left of 0
        bundle.putStringArrayList("functionList", new ArrayList<>(Arrays.asList("x^2", "2x-1", "ln(x)")));
        FunctionAnalysisTask intercepts = new FunctionAnalysisTask();
        intercepts.setup(4, RuntimeEnvironment.getApplication(), 10, 100, 5);
        intercepts.setListener(listener);
        intercepts.execute(new Bundle[] {bundle});
        finishWork();

        // x^2 and (x-1)^2 touch zero at 0 and 1 without a sign change, x^2+1 has no zero, and
        // ln(x) is zero at 1.
        assertEquals(Arrays.asList("-1; 1", "0", "1", "", "1", "-1.73; 1.732"), Arrays.asList(results[0]));
        // x^2 = 2x-1 gives (x-1)^2 = 0, so the two touch at (1|1); ln(x) meets neither of them in
        // -3..3.
        assertEquals(Arrays.asList("2x-1: (1|1)\nln(x): \n", "x^2: (1|1)\nln(x): \n", "x^2: \n2x-1: \n"),
                Arrays.asList(results[4]));
    }
}
