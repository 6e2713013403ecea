// Stand-in for the support library's GestureDetectorCompat: wraps the framework
// GestureDetector (which also takes double taps when the listener handles them).
package android.support.a.e;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class d {
    private final GestureDetector detector;

    public d(Context context, GestureDetector.OnGestureListener listener) {
        detector = new GestureDetector(context, listener);
    }

    public boolean a(MotionEvent event) {
        return detector.onTouchEvent(event);
    }
}
