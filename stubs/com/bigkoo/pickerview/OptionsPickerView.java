// Stand-in for Bigkoo Android-PickerView's OptionsPickerView (3.x): option wheels (framework NumberPickers) under the caller's layout, shown over the activity's window.
package com.bigkoo.pickerview;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.CustomListener;

import java.util.List;

public class OptionsPickerView {
    private final Builder builder;
    private final FrameLayout root;
    private final NumberPicker[] wheels = new NumberPicker[3];

    private OptionsPickerView(Builder b) {
        this.builder = b;
        Context context = b.context;
        root = new FrameLayout(context);
        root.setBackgroundColor(0x60000000);
        // A tap outside the panel closes it.
        root.setOnClickListener(v -> dismiss());

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(0xFFFFFFFF);
        panel.setClickable(true);

        LinearLayout wheelRow = new LinearLayout(context);
        wheelRow.setOrientation(LinearLayout.HORIZONTAL);
        // Line spacing here is only padding above and below the wheel row, 6dp × (multiplier − 1),
        // so the default 1.6 gives about 3.6dp each side; the library instead scales the height of
        // each item line in its wheels.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6 * (b.lineSpacingMultiplier - 1f),
                context.getResources().getDisplayMetrics());
        wheelRow.setPadding(0, pad, 0, pad);
        for (int i = 0; i < wheels.length; i++) {
            // Each wheel is a framework NumberPicker, and the row sits above the caller's layout
            // rather than inside it, whereas the library draws its own wheel views inside the
            // custom layout.
            wheels[i] = new NumberPicker(context);
            wheels[i].setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            wheels[i].setVisibility(View.GONE);
            wheelRow.addView(wheels[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        if (b.layoutRes != 0) {
            View custom = LayoutInflater.from(context).inflate(b.layoutRes, panel, false);
            panel.addView(custom);
            if (b.customListener != null) b.customListener.customLayout(custom);
        }
        panel.addView(wheelRow, 0);
        root.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /** Options for up to three independent wheels; a null list leaves its wheel out. */
    public void setNPicker(List<?> options1Items, List<?> options2Items, List<?> options3Items) {
        List<?>[] lists = {options1Items, options2Items, options3Items};
        for (int i = 0; i < wheels.length; i++) {
            NumberPicker wheel = wheels[i];
            if (lists[i] == null || lists[i].isEmpty()) {
                wheel.setVisibility(View.GONE);
                continue;
            }
            String[] labels = new String[lists[i].size()];
            for (int j = 0; j < labels.length; j++) labels[j] = String.valueOf(lists[i].get(j));
            wheel.setDisplayedValues(null);
            wheel.setMinValue(0);
            wheel.setMaxValue(labels.length - 1);
            wheel.setDisplayedValues(labels);
            wheel.setValue(0);
            wheel.setWrapSelectorWheel(false);
            wheel.setVisibility(View.VISIBLE);
        }
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        int[] options = {option1, option2, option3};
        for (int i = 0; i < wheels.length; i++) {
            if (wheels[i].getVisibility() == View.VISIBLE) wheels[i].setValue(options[i]);
        }
    }

    public void show() {
        if (isShowing()) return;
        ViewGroup decor = (ViewGroup) ((Activity) builder.context).getWindow().getDecorView();
        decor.addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public boolean isShowing() {
        return root.getParent() != null;
    }

    public void dismiss() {
        if (root.getParent() != null) ((ViewGroup) root.getParent()).removeView(root);
    }

    /** Hands the options on the wheels to the select listener. */
    public void returnData() {
        if (builder.selectListener != null) {
            builder.selectListener.onOptionsSelect(value(0), value(1), value(2), null);
        }
    }

    private int value(int i) {
        return wheels[i].getVisibility() == View.VISIBLE ? wheels[i].getValue() : 0;
    }

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener selectListener;
        private int layoutRes;
        private CustomListener customListener;
        private float lineSpacingMultiplier = 1.6f;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.selectListener = listener;
        }

        public Builder setLayoutRes(int res, CustomListener listener) {
            this.layoutRes = res;
            this.customListener = listener;
            return this;
        }

        public Builder setLineSpacingMultiplier(float lineSpacingMultiplier) {
            this.lineSpacingMultiplier = lineSpacingMultiplier;
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }
}
