// Stand-in for the badge view library: a small error badge shown over the top right corner
// of a target frame; it starts hidden and toggle(boolean) shows or hides it.
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {

    public BadgeView(Context context, View target) {
        super(context);
        float dp = getResources().getDisplayMetrics().density;
        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT_BOLD);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        setGravity(Gravity.CENTER);
        setPadding((int) (6 * dp), (int) (2 * dp), (int) (6 * dp), (int) (2 * dp));
        setBadgeBackgroundColor(Color.RED);
        setVisibility(GONE);

        // the app's target is the FrameLayout around the formula field
        ((FrameLayout) target).addView(this, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.RIGHT));
    }

    public void setBadgeBackgroundColor(int color) {
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(100 * getResources().getDisplayMetrics().density);
        background.setColor(color);
        setBackground(background);
    }

    public void toggle(boolean animate) {
        setVisibility(getVisibility() == VISIBLE ? GONE : VISIBLE);
    }
}
