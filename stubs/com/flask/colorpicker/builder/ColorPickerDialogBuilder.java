// Stand-in for the colour picker library's dialog builder: builds an AppCompat AlertDialog whose
// view is a ColorPickerView (a row of swatches); the positive button reports the selected colour.
package com.flask.colorpicker.builder;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.flask.colorpicker.ColorPickerView;

public class ColorPickerDialogBuilder {

    private final Context context;
    private String title;
    private int density = 10;
    private int positiveTextId;
    private ColorPickerClickListener positiveListener;
    private int negativeTextId;
    private DialogInterface.OnClickListener negativeListener;

    private ColorPickerDialogBuilder(Context context) {
        this.context = context;
    }

    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    public ColorPickerDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * The wheel type is ignored in this stub, whose picker is always a swatch row; the library
     * draws the wheel of the type given.
     */
    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE wheelType) {
        return this;
    }

    public ColorPickerDialogBuilder density(int density) {
        this.density = density;
        return this;
    }

    /**
     * The flag is ignored here, so no alpha slider ever appears; the library adds one when it is
     * true.
     */
    public ColorPickerDialogBuilder showAlphaSlider(boolean show) {
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(int textId, ColorPickerClickListener listener) {
        positiveTextId = textId;
        positiveListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        negativeTextId = textId;
        negativeListener = listener;
        return this;
    }

    public AlertDialog build() {
        ColorPickerView picker = new ColorPickerView(context, density);
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(picker);
        if (positiveListener != null) {
            builder.setPositiveButton(positiveTextId, (dialog, which) -> positiveListener.onClick(
                    dialog, picker.getSelectedColor(), new Integer[]{picker.getSelectedColor()}));
        }
        if (negativeListener != null) {
            builder.setNegativeButton(negativeTextId, negativeListener);
        }
        return builder.create();
    }
}
