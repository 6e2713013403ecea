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
import android.graphics.Color;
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
    FormulaParser parser;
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
     * Set by markZoomPending. The next touch event then either starts the zoom animation or switches to
     * dragging, and clears it.
     */
    boolean zoomPending;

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
        parser = new FormulaParser();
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
    private double pixelToCoord(char axis, float pixel, double min, double max)
    {
        // min and max are the axis minimum and maximum, and any other axis letter gives 0. y is
        // flipped so that pixel 0 maps to max: height 1000, range -5..5 and pixel 250 give 2.5.
        switch (axis)
        {
        default:
            return 0.0D;

        case 'x':
            // Example: width 800, range -4..4 and pixel 200 give -2.
            return (pixel * (max - min)) / width + min;

        case 'y':
            return (pixel * (min - max)) / height + max;
        }
    }

    static double pixelToCoord(DrawingSpace space, char axis, float pixel, double min, double max)
    {
        return space.pixelToCoord(axis, pixel, min, max);
    }

    // Converts a graph coordinate into a screen position, clamped to the int range.
    private int coordToPixel(char axis, double value, double min, double max)
    {
        double pixel;
        switch (axis)
        {
        // value is the coordinate and min, max are the axis bounds, with y counted down from max. Example:
        // value 2.5, range -5..5 and height 1000 give 250.
        case 'x':
            pixel = Math.round((value - min) / (max - min) * width);
            break;

        case 'y':
            pixel = Math.round((max - value) / (max - min) * height);
            break;

        default:
            pixel = 0.0D;
            break;
        }
        // Math.round returns a long that is stored as a double here. A zero span therefore gives
        // ±Long.MAX_VALUE and saturates at the int limits, while 0/0 gives 0.
        if (Math.abs(pixel) > Integer.MAX_VALUE)
        {
            return pixel > 0.0D ? Integer.MAX_VALUE : Integer.MIN_VALUE;
        }
        return (int)pixel;
    }

    private int dpToPx(float dp)
    {
        // The metrics are fetched once and cached; the int cast truncates the result toward zero.
        if (metrics == null)
        {
            metrics = getResources().getDisplayMetrics();
        }
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    static int coordToPixel(DrawingSpace space, char axis, double value, double min, double max)
    {
        return space.coordToPixel(axis, value, min, max);
    }

    static int dpToPx(DrawingSpace space, float dp)
    {
        return space.dpToPx(dp);
    }

    static boolean markZoomPending(DrawingSpace space, boolean ignored)
    {
        space.zoomPending = true;
        return true;
    }

    static boolean clearTouchActive(DrawingSpace space, boolean ignored)
    {
        space.touchActive = false;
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
            catch (IllegalThreadStateException e)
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
                renderThread.functionValues = (int[][])Array.newInstance(int.class, new int[] {functionBundle.getStringArrayList("functionList").size(), width});
                renderThread.gaps = (boolean[][])Array.newInstance(boolean.class, new int[] {functionBundle.getStringArrayList("functionList").size(), width});
            }
            activity.redraw = true;
        }
        if (renderThread.functionValues == null && functionBundle != null)
        {
            renderThread.functionValues = (int[][])Array.newInstance(int.class, new int[] {functionBundle.getStringArrayList("functionList").size(), width});
            renderThread.gaps = (boolean[][])Array.newInstance(boolean.class, new int[] {functionBundle.getStringArrayList("functionList").size(), width});
            activity.redraw = true;
        }
    }

    @Override
    public void computeScroll()
    {
        super.computeScroll();
        // Each call applies one animation step and, while an animation is active,
        // postInvalidateOnAnimation asks for this method to run again.
        if (scroller.computeScrollOffset())
        {
            synchronized (viewport)
            {
                int currX = scroller.getCurrX();
                int currY = scroller.getCurrY();
                // The viewport pans by the difference between the scroller's position and the
                // current pixel of value 0 on each axis.
                int originX = coordToPixel('x', 0.0D, viewport.minX, viewport.maxX);
                int originY = coordToPixel('y', 0.0D, viewport.minY, viewport.maxY);
                viewport.panBy(originX - currX, originY - currY);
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
                float scale = 1.0F - zoomAnimator.getValue();
                double focusX = pixelToCoord('x', startX, viewport.minX, viewport.maxX);
                double focusY = pixelToCoord('y', startY, viewport.minY, viewport.maxY);
                viewport.setBounds(focusX - (focusX - viewport.minX) * scale, (viewport.maxX - focusX) * scale + focusX, focusY - (focusY - viewport.minY) * scale, scale * (viewport.maxY - focusY) + focusY);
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
    public boolean onTouchEvent(MotionEvent event)
    {
        // An ACTION_UP after a double tap or a drag starts the zoom animation with 0.1. Any
        // other event after a double tap switches to dragging, and both flags are cleared one event
        // later.
        if (zoomPending)
        {
            if (event.getActionMasked() == MotionEvent.ACTION_UP)
            {
                zoomAnimator.start(0.1F);
                postInvalidateOnAnimation();
            } else
            {
                dragging = true;
            }
            zoomPending = false;
        } else
        if (dragging)
        {
            if (event.getActionMasked() == MotionEvent.ACTION_UP)
            {
                zoomAnimator.start(0.1F);
                postInvalidateOnAnimation();
            }
            dragging = false;
        }
        // In fullscreen below API 19, while the action bar is showing, an ACTION_UP event
        // schedules a HideActionBarTask. The delay is 1000 ms if there was no earlier touch or it was
        // more than 200 ms ago, and 0 otherwise.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && activity.fullScreen && !activity.kitKatOrLater && activity.getActionBar().isShowing())
        {
            long delay = lastTouchTime == 0L || SystemClock.uptimeMillis() - lastTouchTime > 200L ? 1000L : 0L;
            delayTimer = new Timer();
            delayTimer.schedule(new HideActionBarTask(this), delay);
        }
        // The scale detector sees every event. Its result also serves as the second choice for the
        // return value, after the gesture detector.
        boolean scaleHandled = scaleDetector.onTouchEvent(event);
        if (scaleHandled)
        {
            touchActive = true;
        }
        return gestureDetector.onTouchEvent(event) || scaleHandled || super.onTouchEvent(event);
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
        curvePaint.setColor(Color.BLACK);
        curvePaint.setAntiAlias(true);
        curvePaint.setDither(true);
        curvePaint.setStyle(Paint.Style.STROKE);
        curvePaint.setStrokeWidth(dpToPx(paintThickness / 2.0F));
        curvePaint.setStrokeCap(Paint.Cap.ROUND);
        curvePaint.setStrokeJoin(Paint.Join.ROUND);
        curvePaint.setPathEffect(null);
        tickPaint.setColor(Color.GRAY);
        tickPaint.setStrokeWidth(dpToPx(paintThickness / 3F));
        tickPaint.setAntiAlias(true);
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setStrokeCap(Paint.Cap.ROUND);
        gridPaint.setColor(Color.LTGRAY);
        gridPaint.setStrokeWidth(dpToPx(1.2F));
        gridPaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(Color.GRAY);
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
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
    }
}
