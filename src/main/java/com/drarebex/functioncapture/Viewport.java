/*
 * Holds the visible graph range, which starts at -2.5..2.5 on both axes, plus pixel offsets
 * accumulated from pans until a zoom. Its methods synchronize on the instance, which the gesture
 * handlers also lock for compound updates.
 */
package com.drarebex.functioncapture;

final class Viewport {

    double minX, minY;

    int pendingDx, pendingDy;

    boolean zoomed;

    double maxX, maxY;

    private DrawingSpace space;

    public Viewport(DrawingSpace space) {
        this.space = space;
        zoomed = false;

        minX = -2.5;
        maxX = 2.5;
        minY = -2.5;
        maxY = 2.5;
    }

    /**
     * Both helpers ignore value, zero their pending offset and always return 0.
     */
    static int clearPendingDx(Viewport viewport, int value) {
        viewport.pendingDx = 0;
        return 0;
    }

    static int clearPendingDy(Viewport viewport, int value) {
        viewport.pendingDy = 0;
        return 0;
    }

    public final synchronized double getMinX() {
        return minX;
    }

    public final synchronized double getMaxX() {
        return maxX;
    }

    public final synchronized double getMinY() {
        return minY;
    }

    public final synchronized double getMaxY() {
        return maxY;
    }

    public final synchronized void setScaledRange(double x1, double x2, double yMin) {
        minX = (x1 <= x2) ? x1 : x2;
        maxX = (x1 <= x2) ? x2 : x1;
        // Only the x pair is ordered; minY is taken as given.
        minY = yMin;

        // vertical distance is calculated from the horizontal space
        // to maintain proportion even with different aspect ratios
        maxY = ((x2 - x1) * space.height / space.width) + yMin;
    }

    public final synchronized void setBounds(double left, double right, double top, double bottom) {
        minX = (left <= right) ? left : right;
        maxX = (left <= right) ? right : left;
        minY = (top <= bottom) ? top : bottom;
        maxY = (top <= bottom) ? bottom : top;
    }

    public final synchronized void clearPending() {
        pendingDx = 0;
        pendingDy = 0;
    }

    public final synchronized void panBy(int dx, int dy) {
        // Pending offsets collect the negated pan deltas only until a zoom sets zoomed; after
        // that, every pan clears them.
        if (!zoomed) {
            pendingDx -= dx;
            pendingDy -= dy;
        } else {
            clearPending();
        }

        double shiftX = DrawingSpace.pixelToCoord(space, 'x', dx, minX, maxX) - minX;
        double shiftY = DrawingSpace.pixelToCoord(space, 'y', dy, minY, maxY) - maxY;
        // Both edges of each axis move by the same shift, so the span, and with it the zoom level,
        // stays the same.
        setBounds(minX+shiftX, maxX+shiftX, minY+shiftY, maxY+shiftY);
    }
}
