// Stand-in for the appcompat ActionBar: a thin wrapper that hands every call on to the
// framework android.app.ActionBar.
package android.support.v7.a;

import android.app.ActionBar;

public class a {
    final ActionBar bar;

    a(ActionBar bar) {
        this.bar = bar;
    }

    public int b() {
        return bar.getHeight();
    }

    public void c() {
        bar.show();
    }

    public void d() {
        bar.hide();
    }

    public boolean e() {
        return bar.isShowing();
    }
}
