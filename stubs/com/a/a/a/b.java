// Stand-in for the tutorial/showcase library's single step at an action bar item: shown at
// once as an overlay; a tap on its text box removes it.
package com.a.a.a;

import android.app.Activity;

import com.c.c.a_2;

public class b {
    private final int type;
    private final Overlay overlay;
    private f listener;

    private b(int type, Overlay overlay) {
        this.type = type;
        this.overlay = overlay;
    }

    public static b a(int type, int itemId, Activity activity, String title, String description,
            a_2 options) {
        Overlay overlay = new Overlay(activity, activity, itemId, title, description, options.f, false);
        overlay.root.setClickable(options.d);
        overlay.box.setOnClickListener(view -> overlay.remove());
        return new b(type, overlay);
    }

    public void a(f listener) {
        this.listener = listener;
    }
}
