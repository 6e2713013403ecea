// Stand-in for the tutorial/showcase library's overlay: a full-window layer added to the
// activity's decor view, holding a dark text box with a title and a description.
package com.a.a.a;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

final class Overlay {
    final FrameLayout root;
    final LinearLayout box;

    /** Builds the overlay and adds it on top of the activity's window at once. */
    Overlay(Activity activity, Context context, int targetId, CharSequence title,
            CharSequence description, int dimAlpha, boolean fullWidth) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        float dp = context.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * dp);

        root = new FrameLayout(context);
        root.setBackgroundColor(Color.argb(dimAlpha, 0, 0, 0));

        box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(0xE0000000);
        box.setPadding(pad, pad, pad, pad);
        box.addView(text(context, title, 20, true));
        box.addView(text(context, description, 16, false));

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                fullWidth ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | (fullWidth ? Gravity.LEFT : Gravity.RIGHT));
        params.setMargins(pad, 0, pad, pad);
        place(decor, targetId, params);
        root.addView(box, params);
        decor.addView(root, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    void remove() {
        ViewGroup parent = (ViewGroup) root.getParent();
        if (parent != null) {
            parent.removeView(root);
        }
    }

    /** Puts the box just below the target; above it when the target sits at the bottom. */
    private static void place(ViewGroup decor, int targetId, FrameLayout.LayoutParams params) {
        int[] location = new int[2];
        View target = targetId == View.NO_ID ? null : decor.findViewById(targetId);
        if (target != null && target.isLaidOut() && target.getHeight() > 0) {
            target.getLocationInWindow(location);
            int below = location[1] + target.getHeight();
            int height = decor.getHeight();
            if (height > 0 && below > height * 3 / 4) {
                params.gravity = (params.gravity & ~Gravity.TOP) | Gravity.BOTTOM;
                params.bottomMargin = height - location[1];
            } else {
                params.topMargin = below;
            }
            return;
        }
        View content = decor.findViewById(android.R.id.content);
        if (content != null && content.isLaidOut()) {
            content.getLocationInWindow(location);
            params.topMargin = location[1];
        }
    }

    private static TextView text(Context context, CharSequence value, int sizeSp, boolean bold) {
        TextView view = new TextView(context);
        view.setText(value);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        if (bold) {
            view.setTypeface(Typeface.DEFAULT_BOLD);
        }
        return view;
    }
}
