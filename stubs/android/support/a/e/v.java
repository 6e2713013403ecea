// Stand-in for the support library's ViewCompat: only the invalidate-on-next-frame helper.
package android.support.a.e;

import android.view.View;

public class v {
    public static void a(View view) {
        view.postInvalidateOnAnimation();
    }
}
