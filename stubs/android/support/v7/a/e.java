// Stand-in for the appcompat ActionBarActivity: a FragmentActivity that hands out its
// support fragment manager and a wrapper around the framework action bar.
package android.support.v7.a;

import android.app.ActionBar;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

public class e extends FragmentActivity {
    private a actionBar;

    public FragmentManager b() {
        return getSupportFragmentManager();
    }

    public a c() {
        ActionBar bar = getActionBar();
        if (bar == null) {
            return null;
        }
        if (actionBar == null || actionBar.bar != bar) {
            actionBar = new a(bar);
        }
        return actionBar;
    }
}
