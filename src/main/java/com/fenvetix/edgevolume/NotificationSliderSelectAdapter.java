/*
 * Adapter that lists only the sliders that support notifications. Each row shows a preview bitmap
 * drawn on the given background color, a radio button checked for the slider stored in Prefs, and
 * a color button for sliders that allow a custom color. Clicks are only forwarded to the listener,
 * so the caller must store the choice and call notifyDataSetChanged to move the check.
 */
package com.fenvetix.edgevolume;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class NotificationSliderSelectAdapter extends RecyclerView.Adapter<NotificationSliderSelectAdapter.ViewHolder> {
    private final int mBackgroundColor;
    private final List<VolumeSlider> mSliders;
    /**
     * A single inflater built from the app context when the class loads is shared by all adapter
     * instances.
     */
    private static final LayoutInflater inflater = (LayoutInflater) MyApp.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    private final NotificationSliderSelectAdapter.OnClickItemListener mOnClickItemListener;
    private final Activity mActivity;

    interface OnClickItemListener {
        void onClickItem(VolumeSlider slider);
        void onClickColor(VolumeSlider slider);
    }

    NotificationSliderSelectAdapter(Activity activity, int backgroundColor, NotificationSliderSelectAdapter.OnClickItemListener clickListener) {
        mBackgroundColor = backgroundColor;
        mActivity = activity;
        mOnClickItemListener = clickListener;
        mSliders = new ArrayList<>();
        // The list is filtered once, in the order of VolumeSlider.volumeSliders, so later changes
        // to that list don't appear until a new adapter is built.
        VolumeSlider.volumeSliders.forEach(s -> {
            if(s.notificationSupport) {
                mSliders.add(s);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.notification_slider_select_item, parent, false);
        return new NotificationSliderSelectAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        VolumeSlider slider = mSliders.get(position);
        // The holder keeps the bound slider so the click lambdas forward whichever slider the
        // recycled row currently shows.
        holder.slider = slider;

        // The check state is read from Prefs on each bind, which is why a full rebind is needed
        // after the selection changes.
        boolean isSelected = slider.id == Prefs.getNotificationSliderId();
        holder.radioButton.setChecked(isSelected);
        holder.radioButton.setText(slider.name);

        Bitmap bitmap = Util.getNotificationSliderPreviewBitmap(mActivity, slider, mBackgroundColor);
        holder.previewImage.setImageBitmap(bitmap);

        // Custom color
        if(slider.customColorAllowed){
            holder.colorButton.setVisibility(View.VISIBLE);
            holder.colorButton.setOnClickListener(l -> {
                if(mOnClickItemListener != null){ mOnClickItemListener.onClickColor(holder.slider); }
            });
        }else{
            // INVISIBLE rather than GONE keeps the button's space, so every row keeps the same
            // layout.
            holder.colorButton.setVisibility(View.INVISIBLE);
        }

        // Click listeners
        holder.previewImage.setOnClickListener(l -> {
            if(mOnClickItemListener != null){ mOnClickItemListener.onClickItem(holder.slider); }
        });

        holder.radioButton.setOnClickListener(l -> {
            if(mOnClickItemListener != null){ mOnClickItemListener.onClickItem(holder.slider); }
        });

        holder.radioButton.setContentDescription(slider.name);
    }

    @Override
    public int getItemCount() {
        return mSliders.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView previewImage;
        ImageView colorButton;
        RadioButton radioButton;
        VolumeSlider slider;

        public ViewHolder(View view) {
            super(view);
            radioButton = view.findViewById(R.id.notification_slider_item_radio);
            previewImage = view.findViewById(R.id.notification_slider_select_item_preview);
            colorButton = view.findViewById(R.id.notification_slider_select_color);
        }

    }
}
