// Stand-in for the support library's MenuItemCompat: only the action provider getter.
package android.support.a.e;

import android.view.ActionProvider;
import android.view.MenuItem;

public class i {
    public static ActionProvider b(MenuItem item) {
        return item.getActionProvider();
    }
}
