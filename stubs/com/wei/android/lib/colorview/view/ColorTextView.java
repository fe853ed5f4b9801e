// Stand-in for wei's ColorView ColorTextView: a TextView drawn as a rounded tag, outlined in its text colour unless the layout gives a background.
package com.wei.android.lib.colorview.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

public class ColorTextView extends TextView {
    public ColorTextView(Context context) {
        this(context, null);
    }

    public ColorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getBackground() == null) {
            float density = getResources().getDisplayMetrics().density;
            GradientDrawable tag = new GradientDrawable();
            tag.setCornerRadius(4 * density);
            tag.setStroke(Math.max(1, (int) density), getCurrentTextColor());
            setBackground(tag);
        }
    }
}
