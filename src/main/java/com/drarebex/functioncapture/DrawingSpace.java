/*
 * Surface view that draws function graphs through a GraphThread and turns touch input into
 * viewport changes. The surface callbacks size the per-function buffers, configure the paints and
 * start the thread; surfaceDestroyed stops the thread and joins it. Gestures drive a Scroller and
 * an InterpolatedAnimator, which computeScroll applies to the viewport while holding its lock.
 * Every change is reported through the activity's redraw flags, so setActivity must be called
 * before the surface appears.
 */
package com.drarebex.functioncapture;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Scroller;

import java.lang.reflect.Array;
import java.util.Timer;

public class DrawingSpace extends SurfaceView
    implements SurfaceHolder.Callback
{

    private final GestureDetector.SimpleOnGestureListener gestureListener;
    private final ScaleGestureDetector.OnScaleGestureListener scaleListener;
    private SurfaceHolder holder;
    /**
     * Shared lock: computeScroll and the activity's restartRendering both synchronize on this
     * object.
     */
    public final Viewport viewport = new Viewport(this);
    Paint curvePaint;
    Paint tickPaint;
    Paint gridPaint;
    Paint textPaint;
    public GraphThread renderThread;
    FormulaParser precision;
    /**
     * Holds a functionList string list; its size gives the row count of the render buffers.
     */
    public Bundle functionBundle;
    /**
     * Cached surface size. updateBuffers refreshes it and reallocates the buffers whenever it
     * differs from the view's current size.
     */
    int width;
    int height;
    private DisplayMetrics metrics;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    Scroller scroller;
    InterpolatedAnimator zoomAnimator;
    /**
     * Screen point that stays fixed while computeScroll applies the zoom animation.
     */
    float startX;
    float startY;
    private Timer delayTimer;
    boolean touchActive;
    private boolean dragging;
    /**
     * Time of the previous touch, with 0 meaning none. When it is 0 or more than 200 ms old, the
     * fullscreen refresh waits 1000 ms.
     */
    long lastTouchTime;
    /**
     * Settings copied in by applyPreferences. surfaceCreated halves paintThickness for curves and
     * divides it by three for ticks before dpToPx.
     */
    public int paintThickness;
    public int unitPosition;
    public boolean showFunctionLabels;
    public boolean raster;
    public int saveResolution;
    public int maxRecLevel;
    public int digits;
    DisplayGridActivity activity;
    /**
     * Set by access$700. The next touch event then either starts the zoom animation or switches to
     * dragging, and clears it.
     */
    boolean scaling;

    public DrawingSpace(Context context)
    {
        this(context, null);
    }

    /**
     * Registers itself as its own surface callback and builds the first render thread before any
     * surface exists; the thread is started only through startRendering.
     */
    public DrawingSpace(Context context, AttributeSet attributeset)
    {
        super(context, attributeset);
        curvePaint = new Paint();
        tickPaint = new Paint();
        gridPaint = new Paint();
        textPaint = new Paint();
        touchActive = false;
        dragging = false;
        gestureListener = new GestureHandler(this);
        scaleListener = new ScaleHandler(this);
        holder = getHolder();
        holder.addCallback(this);
        renderThread = createRenderThread(context);
        precision = new FormulaParser();
        scaleDetector = new ScaleGestureDetector(context, scaleListener);
        gestureDetector = new GestureDetector(context, gestureListener);
        scroller = new Scroller(context);
        zoomAnimator = new InterpolatedAnimator(context);
    }

    public DrawingSpace(Context context, AttributeSet attributeset, int i)
    {
        this(context, attributeset);
    }

    // Converts a screen position into a graph coordinate.
    private double pixelToCoord(char c, float f, double d, double d1)
    {
        // d and d1 are the axis minimum and maximum, and any other axis letter gives 0. y is
        // flipped so that pixel 0 maps to d1: height 1000, range -5..5 and f 250 give 2.5.
        switch (c)
        {
        default:
            return 0.0D;

        case 'x':
            // Example: width 800, range -4..4 and f 200 give -2.
            return ((double)f * (d1 - d)) / (double)width + d;

        case 'y':
            return ((double)f * (d - d1)) / (double)height + d1;
        }
    }

    static double access$300(DrawingSpace drawingspace, char c, float f, double d, double d1)
    {
        return drawingspace.pixelToCoord(c, f, d, d1);
    }

    // Converts a graph coordinate into a screen position, clamped to the int range.
    private int coordToPixel(char c, double d, double d1, double d2)
    {
        double d5;
        switch (c)
        {
        // d is the value and d1, d2 are the axis bounds, with y counted down from d2. Example:
        // value 2.5, range -5..5 and height 1000 give 250.
        case 'x':
            d5 = Math.round((d - d1) / (d2 - d1) * (double)width);
            break;

        case 'y':
            d5 = Math.round((d2 - d) / (d2 - d1) * (double)height);
            break;

        default:
            d5 = 0.0D;
            break;
        }
        // Math.round returns a long that is stored as a double here. A zero span therefore gives
        // ±Long.MAX_VALUE and saturates at the int limits, while 0/0 gives 0.
        if (Math.abs(d5) > 2147483647D)
        {
            return d5 > 0.0D ? Integer.MAX_VALUE : Integer.MIN_VALUE;
        }
        return (int)d5;
    }

    private int dpToPx(float f)
    {
        // The metrics are fetched once and cached; the int cast truncates the result toward zero.
        if (metrics == null)
        {
            metrics = getResources().getDisplayMetrics();
        }
        return (int)TypedValue.applyDimension(1, f, metrics);
    }

    static int access$400(DrawingSpace drawingspace, char c, double d, double d1, double d2)
    {
        return drawingspace.coordToPixel(c, d, d1, d2);
    }

    static int access$500(DrawingSpace drawingspace, float f)
    {
        return drawingspace.dpToPx(f);
    }

    static boolean access$700(DrawingSpace drawingspace, boolean flag)
    {
        drawingspace.scaling = true;
        return true;
    }

    static boolean access$1000(DrawingSpace drawingspace, boolean flag)
    {
        drawingspace.touchActive = false;
        return false;
    }

    public final GraphThread createRenderThread(Context context)
    {
        // The new thread is unstarted and bound to this view's holder; startRendering must be
        // called to run it.
        renderThread = new GraphThread(this, holder);
        return renderThread;
    }

    public final void startRendering()
    {
        // The running flag is always set, but start is called only while the thread is NEW, so
        // repeated calls just set the flag.
        renderThread.setRunning(true);
        if (renderThread.getState().equals(Thread.State.NEW))
        {
            try
            {
                renderThread.start();
            }
            catch (IllegalThreadStateException illegalthreadstateexception)
            {
                Log.e("View", "Thread not properly started!");
            }
        }
    }

    public final void setActivity(DisplayGridActivity displaygridactivity)
    {
        activity = displaygridactivity;
    }

    public final void cancelTimer()
    {
        if (delayTimer != null)
        {
            delayTimer.cancel();
        }
    }

    /**
     * Allocates functionValues (int) and gaps (boolean) with one row per function and one column
     * per pixel of width, then flags a redraw. The first branch handles a size change; the second
     * refills arrays that restartRendering cleared. With no bundle nothing is allocated. Example:
     * 3 functions at width 720 give two 3×720 arrays.
     */
    public final void updateBuffers()
    {
        if (width != getWidth() || height != getHeight())
        {
            width = getWidth();
            height = getHeight();
            if (functionBundle != null)
            {
                GraphThread graphthread = renderThread;
                int[] dimensions = {functionBundle.getStringArrayList("functionList").size(), width};
                graphthread.functionValues = (int[][])Array.newInstance(int.class, dimensions);
                GraphThread graphthread1 = renderThread;
                int[] dimensions1 = {functionBundle.getStringArrayList("functionList").size(), width};
                graphthread1.gaps = (boolean[][])Array.newInstance(boolean.class, dimensions1);
            }
            activity.redraw = true;
        }
        if (renderThread.functionValues == null && functionBundle != null)
        {
            GraphThread graphthread = renderThread;
            int[] dimensions = {functionBundle.getStringArrayList("functionList").size(), width};
            graphthread.functionValues = (int[][])Array.newInstance(int.class, dimensions);
            GraphThread graphthread1 = renderThread;
            int[] dimensions1 = {functionBundle.getStringArrayList("functionList").size(), width};
            graphthread1.gaps = (boolean[][])Array.newInstance(boolean.class, dimensions1);
            activity.redraw = true;
        }
    }

    @Override
    public void computeScroll()
    {
        super.computeScroll();
        // Each call applies one animation step and, while an animation is active, asks the support
        // helper to call this method again.
        if (scroller.computeScrollOffset())
        {
            synchronized (viewport)
            {
                int i = scroller.getCurrX();
                int j = scroller.getCurrY();
                // The viewport pans by the difference between the scroller's position and the
                // current pixel of value 0 on each axis.
                int k = coordToPixel('x', 0.0D, viewport.minX, viewport.maxX);
                int l = coordToPixel('y', 0.0D, viewport.minY, viewport.maxY);
                viewport.panBy(k - i, l - j);
                activity.redraw = true;
            }
            postInvalidateOnAnimation();
        }
        if (zoomAnimator.advance())
        {
            synchronized (viewport)
            {
                // Zoom keeps the point under startX, startY fixed: each bound moves toward it by
                // the factor 1 minus the animator value. Example: value 0.1, minX -5 and point 0
                // give -4.5. forceRedraw is set together with redraw.
                float f1 = 1.0F - zoomAnimator.getValue();
                double d2 = pixelToCoord('x', startX, viewport.minX, viewport.maxX);
                double d3 = pixelToCoord('y', startY, viewport.minY, viewport.maxY);
                viewport.setBounds(d2 - (d2 - viewport.minX) * f1, (viewport.maxX - d2) * f1 + d2, d3 - (d3 - viewport.minY) * f1, f1 * (viewport.maxY - d3) + d3);
                viewport.clearPending();
                activity.forceRedraw = true;
                activity.redraw = true;
                postInvalidateOnAnimation();
            }
        }
    }

    public final void stopScrolling()
    {
        // Ends both animations immediately, so computeScroll stops changing the viewport.
        zoomAnimator.stop(true);
        scroller.forceFinished(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionevent)
    {
        long noDelay = 0L;
        // A masked action of 1 after a pinch or a drag starts the zoom animation with 0.1. Any
        // other event after a pinch switches to dragging, and both flags are cleared one event
        // later.
        if (scaling)
        {
            if (motionevent.getActionMasked() == 1)
            {
                zoomAnimator.start(0.1F);
                postInvalidateOnAnimation();
            } else
            {
                dragging = true;
            }
            scaling = false;
        } else
        if (dragging)
        {
            if (motionevent.getActionMasked() == 1)
            {
                zoomAnimator.start(0.1F);
                postInvalidateOnAnimation();
            }
            dragging = false;
        }
        // In fullscreen below API 19, while the action bar is showing, an action-1 event
        // schedules a RefreshTask. The delay is 1000 ms if there was no earlier touch or it was
        // more than 200 ms ago, and 0 otherwise.
        if (motionevent.getActionMasked() == 1 && activity.fullScreen && !activity.kitKatOrLater && activity.getActionBar().isShowing())
        {
            long delay = lastTouchTime == 0L || SystemClock.uptimeMillis() - lastTouchTime > 200L ? 1000L : noDelay;
            delayTimer = new Timer();
            delayTimer.schedule(new RefreshTask(this), delay);
        }
        // The scale detector sees every event. Its result also serves as the second choice for the
        // return value, after the gesture detector.
        boolean flag = scaleDetector.onTouchEvent(motionevent);
        if (flag)
        {
            touchActive = true;
        }
        return gestureDetector.onTouchEvent(motionevent) || flag || super.onTouchEvent(motionevent);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k)
    {
        // A size change only reallocates the buffers; the thread keeps running.
        updateBuffers();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceholder)
    {
        // The paints are set up here because their widths depend on paintThickness, which
        // applyPreferences loads before the surface exists. Buffers, the saved range and the
        // thread then follow, in that order.
        curvePaint.setColor(0xff000000);
        curvePaint.setAntiAlias(true);
        curvePaint.setDither(true);
        curvePaint.setStyle(Paint.Style.STROKE);
        curvePaint.setStrokeWidth(dpToPx((float)paintThickness / 2.0F));
        curvePaint.setStrokeCap(Paint.Cap.ROUND);
        curvePaint.setStrokeJoin(Paint.Join.ROUND);
        curvePaint.setPathEffect(null);
        tickPaint.setColor(-7829368);
        tickPaint.setStrokeWidth(dpToPx((float)paintThickness / 3F));
        tickPaint.setAntiAlias(true);
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setStrokeCap(Paint.Cap.ROUND);
        gridPaint.setColor(-3355444);
        gridPaint.setStrokeWidth(dpToPx(1.2F));
        gridPaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(-7829368);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(dpToPx(14F));
        textPaint.setAntiAlias(true);
        updateBuffers();
        activity.applyViewport(true);
        startRendering();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceholder)
    {
        // Stops the render loop and blocks until the thread exits, retrying the join after every
        // interrupt so that no drawing reaches a released surface.
        if (renderThread.running)
        {
            renderThread.setRunning(false);
        }
        boolean retry = true;
        while (retry)
        {
            try
            {
                renderThread.join();
                retry = false;
            }
            catch (InterruptedException interruptedexception)
            {
                interruptedexception.printStackTrace();
            }
        }
    }
}
