// Stand-in for the colour picker library's picker view: instead of a colour wheel it is one row
// of `density` swatches of evenly spaced hues at full saturation; tapping one selects it.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;

public class ColorPickerView extends LinearLayout {

    /**
     * This stub defines only CIRCLE; the library's wheel type enum also has FLOWER.
     */
    public enum WHEEL_TYPE {
        CIRCLE
    }

    private int selectedColor;

    public ColorPickerView(Context context, int density) {
        super(context);
        setOrientation(HORIZONTAL);
        int pad = dp(16);
        setPadding(pad, pad, pad, pad);
        for (int i = 0; i < density; i++) {
            int color = Color.HSVToColor(new float[]{360f * i / density, 1f, 1f});
            View swatch = new View(context);
            swatch.setTag(color);
            swatch.setOnClickListener(this::select);
            LayoutParams lp = new LayoutParams(0, dp(40), 1f);
            lp.setMargins(dp(2), 0, dp(2), 0);
            addView(swatch, lp);
        }
        if (density > 0) {
            select(getChildAt(0));
        }
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    private void select(View swatch) {
        selectedColor = (Integer) swatch.getTag();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean selected = child == swatch;
            GradientDrawable d = new GradientDrawable();
            d.setColor((Integer) child.getTag());
            if (selected) {
                d.setStroke(dp(3), Color.BLACK);
            }
            child.setBackground(d);
            child.setSelected(selected);
        }
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
