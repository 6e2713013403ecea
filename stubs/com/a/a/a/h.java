// Stand-in for the tutorial/showcase library's walkthrough: shows its steps one after the
// other as overlays on the activity's window; a tap moves on to the next step.
package com.a.a.a;

import android.app.Activity;
import android.content.Context;
import android.view.ContextThemeWrapper;

import java.util.ArrayList;
import java.util.List;

public class h {
    private final Activity activity;
    private final Context context;
    private final List<k> steps = new ArrayList<>();
    private int current = -1;
    private Overlay overlay;

    public h(Activity activity, int styleRes) {
        this.activity = activity;
        this.context = new ContextThemeWrapper(activity, styleRes);
    }

    public void a(k step) {
        steps.add(step);
    }

    public void a() {
        current = -1;
        next();
    }

    private void next() {
        if (overlay != null) {
            overlay.remove();
            overlay = null;
        }
        current++;
        if (current >= steps.size()) {
            return;
        }
        k step = steps.get(current);
        overlay = new Overlay(activity, context, step.viewId, context.getString(step.titleRes),
                context.getString(step.descriptionRes), 160, true);
        overlay.root.setOnClickListener(view -> next());
    }
}
