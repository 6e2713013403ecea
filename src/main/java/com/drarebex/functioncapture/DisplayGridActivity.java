/*
 * Hosts the function graph. onCreate loads preferences into a freshly inflated DrawingSpace and
 * takes the function bundle from the intent or from saved state; the lifecycle callbacks pause,
 * restart or rebuild the view's render thread. The visible range is stored in the activity's
 * private preferences in onStop and read back by applyViewport(true) when the surface is created.
 * The public redraw and forceRedraw flags are shared with the view and the delayed tasks, which
 * set them to ask for a new frame. Menu items open settings, conversion, analysis and link
 * dialogs, reset the range, or save an image.
 */
package com.drarebex.functioncapture;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.c.c.a_2;

import de.nikwen.dynamicshareactionprovider.library.DynamicShareActionProvider;

import java.io.File;

public class DisplayGridActivity extends FragmentActivity
    implements com.a.a.a.f, ValueSelectionListener
{

    static final String TAG = DisplayGridActivity.class.getSimpleName();
    DrawingSpace drawingSpace;
    boolean saveCancelled;
    /**
     * Written by FullscreenListener and onBackPressed. While it is true, onTouchEvent on releases
     * before API 19 schedules a HideActionBarTask, and onPrepareOptionsMenu cancels that timer.
     */
    boolean fullScreen;
    /**
     * Read from pref_analysesteps (default 100) and passed to the analysis dialog together with
     * the view's maxRecLevel and digits.
     */
    private int analysisSteps;
    /**
     * saveToPictures chooses the target folder for saveImage and saveName gives the file name;
     * applyPreferences reloads both on every call.
     */
    private boolean saveToPictures;
    private String saveName;
    /**
     * Local handle on the view's render thread. It is replaced whenever the old thread has
     * TERMINATED, because a finished Java thread cannot be started again.
     */
    private GraphThread renderThread;
    /**
     * Only parser.precision is touched here, kept equal to drawingSpace.digits. It must exist before
     * applyPreferences runs, which is why onCreate creates it first.
     */
    private FormulaParser parser;
    private ProgressDialog progressDialog;
    private com.a.a.a.b tutorialHelper;
    /**
     * Looked up lazily and cached by setActionBarVisible.
     */
    private ActionBar actionBar;
    /**
     * Starts true so that the first frame is drawn. Viewport changes, buffer reallocation and the
     * delayed tasks set it again.
     */
    public boolean redraw = true;
    public boolean forceRedraw = false;
    /**
     * Fixed at construction: true on API 19 and later. onTouchEvent then skips scheduling the
     * fullscreen HideActionBarTask.
     */
    public final boolean kitKatOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

    /**
     * Scales a width-based length targetWidth to the matching height as round(height * targetWidth / width), computed
     * in double. Example: height 1200, width 800 and targetWidth 100 give 150.
     */
    static int heightForWidth(DisplayGridActivity activity, int targetWidth)
    {
        return (int) Math.round((double) activity.drawingSpace.height * targetWidth / activity.drawingSpace.width);
    }

    static void showToast(DisplayGridActivity activity, String text)
    {
        activity.showToast(text);
    }

    static void shareImage(DisplayGridActivity activity, boolean ignored, Intent intent)
    {
        activity.saveImage(true, intent);
    }

    /**
     * Writes the graph through a SaveImageTask, but only when external storage is writable. share
     * selects one of two progress messages and is passed to the task together with intent. The
     * progress dialog is cancelable, gets two cancel listeners and is handed to execute.
     */
    private void saveImage(boolean share, Intent intent)
    {
        String s = Environment.getExternalStorageState();
        int i;
        int j;
        // i means write access and j means read access. "mounted" gives both, "mounted_ro" gives
        // only read, and any other state gives neither.
        if (Environment.MEDIA_MOUNTED.equals(s))
        {
            i = 1;
            j = 1;
        } else
        if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(s))
        {
            i = 0;
            j = 1;
        } else
        {
            i = 0;
            j = 0;
        }
        Log.d(TAG, (new StringBuilder("Read is")).append(j != 0 ? "" : " not").append(" possible").toString());
        Log.d(TAG, (new StringBuilder("Write is")).append(i != 0 ? "" : " not").append(" possible").toString());
        // Without write access only an error toast is shown, and no task is started.
        if (i == 0)
        {
            Log.e(TAG, "cannot write external");
            showToast(getString(2131492929));
        } else
        {
            String message = getString(share ? 2131493015 : 2131493014);
            saveCancelled = false;
            progressDialog = ProgressDialog.show(this, "", message, true, true, new GridDialogCancelListener(this));
            progressDialog.setOnCancelListener(new ShareDialogCancelListener(this));
            saveCancelled = false;
            SaveImageTask saveTask = new SaveImageTask(this);
            // saveToPictures true picks the public pictures directory; otherwise a folder named by
            // a string resource directly under the storage root is used.
            if (saveToPictures)
            {
                saveTask.setDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
            } else
            {
                saveTask.setDirectory(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getString(2131492903)));
            }
            // Share, intent and file name are set on the task before execute, which receives the
            // progress dialog as its single argument.
            SaveImageTask.setShareIntent(saveTask, share, intent);
            SaveImageTask.setFileName(saveTask, saveName);
            saveTask.execute(new ProgressDialog[] {
                progressDialog
            });
        }
    }

    /**
     * Inverse of heightForWidth: round(width * targetHeight / height). Example: width 800, height 1200 and targetHeight 150
     * give 100.
     */
    static int widthForHeight(DisplayGridActivity activity, int targetHeight)
    {
        return (int) Math.round((double) activity.drawingSpace.width * targetHeight / activity.drawingSpace.height);
    }

    private void showToast(String s)
    {
        Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
    }

    /**
     * Re-inflates the content view and copies every user setting into the new DrawingSpace.
     * Missing, unparsable or too small values fall back to defaults. The method also counts its
     * calls in rateCounter and shows the rating dialog on every 15th call; it runs from onCreate
     * and onRestart.
     */
    private void applyPreferences()
    {
        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);
        setContentView(2130903064);
        getWindow().setBackgroundDrawable(null);
        // setContentView creates a new DrawingSpace, so the function bundle held by the previous
        // view is carried over to it, as happens on onRestart.
        if (drawingSpace != null && drawingSpace.functionBundle != null)
        {
            Bundle bundle = drawingSpace.functionBundle;
            drawingSpace = (DrawingSpace)findViewById(2131296323);
            drawingSpace.functionBundle = bundle;
        } else
        {
            drawingSpace = (DrawingSpace)findViewById(2131296323);
        }
        drawingSpace.setActivity(this);
        drawingSpace.showFunctionLabels = sharedpreferences.getBoolean("pref_functionlabels", true);
        int i = sharedpreferences.getInt("pref_paint_thickness", 4);
        // A thickness of 0 or less falls back to 4.
        if (i > 0)
        {
            drawingSpace.paintThickness = i;
        } else
        {
            drawingSpace.paintThickness = 4;
        }
        // These two settings are stored as strings, so an entry that cannot be parsed falls back
        // to 720 or 4 instead of throwing.
        try
        {
            drawingSpace.saveResolution = Integer.parseInt(sharedpreferences.getString("pref_save_resolution", "720"));
        }
        catch (NumberFormatException e) {
            drawingSpace.saveResolution = 720;
        }
        try
        {
            drawingSpace.unitPosition = Integer.parseInt(sharedpreferences.getString("pref_unitposition", "4"));
        }
        catch (NumberFormatException e) {
            drawingSpace.unitPosition = 4;
        }
        drawingSpace.maxRecLevel = sharedpreferences.getInt("pref_maxreclevel", 10);
        i = sharedpreferences.getInt("pref_rnddigits", 5);
        // Fewer than 5 rounding digits is raised to 5, and the parser and the view always receive
        // the same value.
        if (i >= 5)
        {
            parser.precision = i;
            drawingSpace.digits = i;
        } else
        {
            parser.precision = 5;
            drawingSpace.digits = 5;
        }
        drawingSpace.raster = sharedpreferences.getBoolean("pref_raster", false);
        analysisSteps = sharedpreferences.getInt("pref_analysesteps", 100);
        saveToPictures = sharedpreferences.getBoolean("pref_save_directory", true);
        saveName = sharedpreferences.getString("pref_save_name", getString(2131492933));
        // The counter starts at 1 and is raised by one per call. A read of 15 shows the dialog and
        // resets it to 1, so the dialog appears on every 15th call.
        i = sharedpreferences.getInt("rateCounter", 1);
        if (i >= 15)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(2131493066);
            builder.setIcon(2130837622);
            builder.setPositiveButton(2131492889, new OpenRateLinkListener(this));
            builder.setMessage(2131493064);
            builder.setNeutralButton(2131492888, new OpenSecondLinkListener(this));
            builder.setNegativeButton(2131492912, new RateDialogNoListener(this));
            builder.create().show();
            sharedpreferences.edit().putInt("rateCounter", 1).commit();
        } else
        {
            sharedpreferences.edit().putInt("rateCounter", i + 1).commit();
        }
    }

    /**
     * Called with a chosen value range. The four values go straight to the viewport's setBounds,
     * and a redraw is flagged.
     */
    @Override
    public final void onValuesSelected(double minX, double maxX, double minY, double maxY)
    {
        drawingSpace.viewport.setBounds(minX, maxX, minY, maxY);
        redraw = true;
    }

    /**
     * With flag true, reads the range saved by onStop (±2.5 when absent) and passes xMin, xMax and
     * a possibly adjusted yMin to setScaledRange. With flag false, it resets both axes to
     * -2.5..2.5. onCreate calls it with false when there is no saved state; surfaceCreated calls
     * it with true.
     */
    public final void applyViewport(boolean flag)
    {
        if (flag)
        {
            double d = drawingSpace.height;
            double d1 = drawingSpace.width;
            SharedPreferences sharedpreferences = getPreferences(MODE_PRIVATE);
            // These strings are written by Double.toString in onStop, so they parse back exactly.
            double xMin = Double.parseDouble(sharedpreferences.getString("Xmin", "-2.5"));
            double xMax = Double.parseDouble(sharedpreferences.getString("Xmax", "2.5"));
            double yMin = Double.parseDouble(sharedpreferences.getString("Ymin", "-2.5"));
            double yMax = Double.parseDouble(sharedpreferences.getString("Ymax", "2.5"));
            double centerY = 0.5D * (yMax + yMin);
            double ratio = d / d1;
            // When the x span is wider than the y span on a view taller than wide, or narrower on
            // a view wider than tall, yMin is rebuilt from the x half-span scaled by height/width
            // around the y centre. Example: x -4..4, y -2..2, height 1200, width 800 give ratio
            // 1.5 and yMin = 0 - 4 * 1.5 = -6. In every other case the saved yMin is kept.
            if (xMax - xMin > yMax - yMin && d > d1)
            {
                yMin = centerY - (0.5D * xMax - 0.5D * xMin) * ratio;
            } else
            if (xMax - xMin < yMax - yMin && d < d1)
            {
                yMin = centerY - (0.5D * xMax - 0.5D * xMin) * ratio;
            }
            drawingSpace.viewport.setScaledRange(xMin, xMax, yMin);
        } else
        {
            drawingSpace.viewport.setBounds(-2.5D, 2.5D, -2.5D, 2.5D);
        }
    }

    /**
     * The bar object is looked up once and cached; visible picks which of its two calls is made.
     */
    public final void setActionBarVisible(boolean visible)
    {
        if (actionBar == null)
        {
            actionBar = getActionBar();
        }
        if (visible)
        {
            actionBar.show();
        } else
        {
            actionBar.hide();
        }
    }

    /**
     * Acts only when the cached thread is not running. It re-reads the view's thread and replaces
     * a terminated one, then clears functionValues and gaps under the viewport lock so that
     * updateBuffers reallocates them for the current bundle. It sets running last. Holding the
     * lock keeps computeScroll, which locks the same object, from moving the range during the
     * rebuild.
     */
    public final void restartRendering()
    {
        if (!renderThread.running)
        {
            renderThread = drawingSpace.renderThread;
            if (renderThread.getState().equals(Thread.State.TERMINATED))
            {
                renderThread = drawingSpace.createRenderThread(drawingSpace.getContext());
                drawingSpace.startRendering();
            }
            DrawingSpace space = drawingSpace;
            synchronized (space.viewport)
            {
                space.renderThread.functionValues = null;
                space.renderThread.gaps = null;
                Viewport.clearPendingDx(space.viewport, 0);
                Viewport.clearPendingDy(space.viewport, 0);
                space.updateBuffers();
            }
            renderThread.setRunning(true);
        }
    }

    /**
     * In fullscreen, the back key leaves fullscreen instead of finishing the activity. On API 19
     * and later only the decor view's UI visibility is reset. Below that, the action bar is shown,
     * the refresh timer is cancelled, two window flags are swapped and textOffset is restored.
     */
    @Override
    public void onBackPressed()
    {
        boolean handledByDecorView = false;
        if (fullScreen)
        {
            fullScreen = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {
                fullScreen = false;
                getWindow().getDecorView();
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                handledByDecorView = true;
            }
            if (!handledByDecorView)
            {
                setActionBarVisible(true);
                drawingSpace.cancelTimer();
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            {
                drawingSpace.renderThread.textOffset = getActionBar().getHeight();
            }
        } else
        {
            super.onBackPressed();
        }
    }

    /**
     * The order matters: the parser must exist before applyPreferences, which inflates the
     * DrawingSpace that every later line uses. A fresh start resets the range and takes the bundle
     * from the intent extra. A recreation takes it from the saved bundle and also restores the
     * render thread's state.
     */
    @Override
    protected void onCreate(Bundle bundle)
    {
        setTheme(2131558402);
        super.onCreate(bundle);
        parser = new FormulaParser();
        applyPreferences();
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new FullscreenListener(this));
        if (bundle == null)
        {
            applyViewport(false);
            drawingSpace.functionBundle = getIntent().getBundleExtra("functionBundle");
        } else
        {
            drawingSpace.functionBundle = bundle.getBundle("functionBundle");
        }
        redraw = true;
        renderThread = drawingSpace.renderThread;
        if (bundle != null)
        {
            renderThread.restoreState(bundle);
        }
        // NFC push is registered only on API 14 and later, and only when the device has an
        // adapter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
            if (nfcAdapter != null)
            {
                nfcAdapter.setNdefPushMessageCallback(new NfcMessageCallback(this), this);
            }
        }
    }

    /**
     * The tutorial overlay appears once, because pref_tutorial is written back as false after it
     * is shown. Each time the menu is built, the share provider gets a fresh listener and the PNG
     * type.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        setTheme(2131558402);
        getMenuInflater().inflate(2131623936, menu);
        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);
        if (sharedpreferences.getBoolean("pref_tutorial", false))
        {
            a_2 options = new a_2();
            options.d = false;
            options.f = 0;
            tutorialHelper = com.a.a.a.b.a(3, 2131296376, this, getString(2131493071), getString(2131493070), options);
            tutorialHelper.a(this);
            sharedpreferences.edit().putBoolean("pref_tutorial", false).commit();
        }
        DynamicShareActionProvider provider = (DynamicShareActionProvider) menu.findItem(2131296374).getActionProvider();
        provider.setOnShareListener(new ShareListener(this));
        provider.setShareDataType("image/png");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Home finishes the activity and returns true at once. Every other item, handled or not,
        // ends by returning the superclass result.
        switch (item.getItemId())
        {
        case android.R.id.home:
            finish();
            return true;

        case 2131296370:
            startActivity(new Intent(this, SettingsActivity.class));
            break;

        case 2131296371:
            {
                ConversionDialogFragment conversionDialog = new ConversionDialogFragment();
                // The conversion dialog receives the pixel size, the digits and the four current
                // bounds, in the order minX, maxX, minY, maxY.
                conversionDialog.setScale(drawingSpace.height, drawingSpace.width, drawingSpace.digits);
                double minX = drawingSpace.viewport.getMinX();
                double maxX = drawingSpace.viewport.getMaxX();
                double minY = drawingSpace.viewport.getMinY();
                double maxY = drawingSpace.viewport.getMaxY();
                conversionDialog.minValue = minX;
                conversionDialog.maxValue = maxX;
                conversionDialog.offset = minY;
                conversionDialog.result = maxY;
                conversionDialog.show(getSupportFragmentManager(), "Dialog");
                break;
            }

        case 2131296372:
            // Reset keeps x at -2.5..2.5 and scales the y start by height/width. Example: height
            // 1200 and width 800 give -3.75.
            drawingSpace.viewport.setScaledRange(-2.5D, 2.5D, drawingSpace.height * -2.5D / drawingSpace.width);
            redraw = true;
            break;

        case 2131296373:
            // The menu save uses share false and no intent.
            saveImage(false, null);
            break;

        case 2131296374:
            if (drawingSpace != null)
            {
                drawingSpace.cancelTimer();
            }
            break;

        case 2131296375:
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(2131493063);
                builder.setIcon(2130837621);
                builder.setMessage(2131493062);
                builder.setPositiveButton(2131492888, new OpenLinkListener(this));
                builder.setNegativeButton(2131492912, new NoOpDialogListener(this));
                builder.create().show();
                break;
            }

        case 2131296376:
            {
                // The render thread is stopped and joined through surfaceDestroyed before the
                // dialog opens. The bundle handed to the dialog then carries the current x range.
                if (drawingSpace != null)
                {
                    drawingSpace.stopScrolling();
                }
                drawingSpace.surfaceDestroyed(null);
                AnalysisDialogFragment analysisDialog = new AnalysisDialogFragment();
                drawingSpace.functionBundle.putDouble("Xmin", drawingSpace.viewport.getMinX());
                drawingSpace.functionBundle.putDouble("Xmax", drawingSpace.viewport.getMaxX());
                analysisDialog.show(getSupportFragmentManager(), "Dialog");
                analysisDialog.setParameters(drawingSpace.functionBundle, drawingSpace.maxRecLevel, analysisSteps, drawingSpace.digits);
                break;
            }

        case 2131296377:
            startActivity(new Intent(this, HelpActivity.class));
            break;

        default:
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause()
    {
        // Only pauses the thread; onResume marks it running again.
        super.onPause();
        drawingSpace.renderThread.pause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Opening the menu halts the fling and zoom animations, and in fullscreen it also cancels
        // the pending refresh timer.
        if (drawingSpace != null)
        {
            drawingSpace.stopScrolling();
        }
        menu.findItem(2131296375).setChecked(fullScreen);
        if (fullScreen)
        {
            drawingSpace.cancelTimer();
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart()
    {
        // Re-attaches the view, then builds a new render thread and re-inflates through
        // applyPreferences.
        super.onRestart();
        if (drawingSpace != null)
        {
            drawingSpace.setActivity(this);
            drawingSpace.startRendering();
        }
        renderThread = drawingSpace.createRenderThread(drawingSpace.getContext());
        applyPreferences();
        String picUri = PreferenceManager.getDefaultSharedPreferences(this).getString("picUri", "");
        // A non-empty picUri names a file that is deleted, after which the key is emptied so the
        // deletion happens only once.
        if (!picUri.equals(""))
        {
            (new File(Uri.parse(picUri).getPath())).delete();
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("picUri", "").commit();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle)
    {
        super.onRestoreInstanceState(bundle);
        // Relies on renderThread already being set by onCreate, which runs before this callback.
        renderThread.restoreState(bundle);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Like restartRendering but without clearing the buffers: a terminated thread is replaced
        // and started, then marked running.
        if (!renderThread.running)
        {
            renderThread = drawingSpace.renderThread;
            if (renderThread.getState().equals(Thread.State.TERMINATED))
            {
                renderThread = drawingSpace.createRenderThread(drawingSpace.getContext());
                drawingSpace.startRendering();
            }
            renderThread.setRunning(true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        // The thread writes its state into the same bundle that onCreate later passes to
        // restoreState.
        renderThread.saveState(bundle);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // The range is stored as strings in the activity's private preferences under the keys
        // applyViewport reads. commit writes synchronously.
        SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
        editor.putString("Xmin", Double.toString(drawingSpace.viewport.getMinX()));
        editor.putString("Xmax", Double.toString(drawingSpace.viewport.getMaxX()));
        editor.putString("Ymin", Double.toString(drawingSpace.viewport.getMinY()));
        editor.putString("Ymax", Double.toString(drawingSpace.viewport.getMaxY()));
        editor.commit();
    }
}
