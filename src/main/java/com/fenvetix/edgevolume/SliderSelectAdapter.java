/*
 * Fills a grid of slider choices from VolumeSlider.volumeSliders. Each cell gets a preview bitmap
 * drawn from the stored slider settings and the background passed in, with its radio button
 * checked when the slider's id matches Prefs.getSliderId(). Taps on the name, preview or radio go
 * to onClickItem, and taps on the settings icon go to onClickSettings, both on the listener given
 * at construction. The owner refreshes the checked state and the previews by calling
 * notifyDataSetChanged after it changes preferences.
 */
package com.fenvetix.edgevolume;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class SliderSelectAdapter extends RecyclerView.Adapter<SliderSelectAdapter.ViewHolder> {
    /**
     * The background drawn behind every preview. It is the value passed in and is not reread from
     * Prefs.
     */
    private final VolumeBackground mBackground;
    private final OnClickItemListener mOnClickItemListener;
    /**
     * Built once from the application context when the class loads, and shared by every adapter
     * instance.
     */
    private static final LayoutInflater inflater = (LayoutInflater) MyApp.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    SliderSelectAdapter(VolumeBackground background, OnClickItemListener onClickItemListener) {
        mBackground = background;
        mOnClickItemListener = onClickItemListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.slider_select_item, parent, false);
        return new SliderSelectAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Positions index the same static list that getItemCount measures, so the list must not
        // change size without a refresh.
        final VolumeSlider slider = VolumeSlider.volumeSliders.get(position);

        // Storing the slider on the holder lets the click lambdas read the slider of the current
        // bind, because recycled holders are rebound to other positions.
        holder.slider = slider;
        boolean checked = slider.id == Prefs.getSliderId();
        holder.radioButton.setChecked(checked);
        holder.name.setText(slider.name);

        // The lines and custom sliders get the full settings screen. Any other slider shows a color
        // picker only when customColorAllowed is set. SliderSelectFragment.onClickSettings branches
        // the same way.
        if (holder.slider.id == VolumeSlider.LINES_SLIDER_ID || holder.slider.id == VolumeSlider.CUSTOM_SLIDER_ID) {
            holder.settingsButton.setVisibility(View.VISIBLE);
            holder.settingsButton.setImageResource(R.drawable.ic_setting);
        } else {
            if (holder.slider.customColorAllowed) {
                holder.settingsButton.setVisibility(View.VISIBLE);
                holder.settingsButton.setImageResource(R.drawable.ic_colorpicker);
            } else holder.settingsButton.setVisibility(View.GONE);
        }

        holder.name.setOnClickListener(view -> {
            if (mOnClickItemListener != null) {
                mOnClickItemListener.onClickItem(holder.slider);
            }
        });

        holder.settingsButton.setOnClickListener(view -> {
            if (mOnClickItemListener != null) {
                mOnClickItemListener.onClickSettings(holder.slider);
            }
        });

        MuteStyle muteStyle = MuteStyle.getSliderMuteIcon(slider);

        // The preview is rebuilt on every bind from the current preferences, so a color change
        // shows once the adapter is notified.
        holder.previewImage.setImageBitmap(Util.getSliderPreviewBitmap(slider, mBackground,
                Prefs.getSliderTransparency(slider),
                Prefs.getSliderColor(slider),
                Prefs.getSliderLineTransparency(slider),
                Prefs.getSliderLineColor(slider),
                Prefs.getSliderLineThickness(slider),
                Prefs.getMuteColor(slider),
                muteStyle));

        holder.previewImage.setOnClickListener(view -> {
            if (mOnClickItemListener != null) {
                mOnClickItemListener.onClickItem(holder.slider);
            }
        });

        holder.radioButton.setOnClickListener(view -> {
            if (mOnClickItemListener != null) {
                mOnClickItemListener.onClickItem(holder.slider);
            }
        });
    }

    @Override
    public int getItemCount() {
        return VolumeSlider.volumeSliders.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        RadioButton radioButton;
        ImageView previewImage;
        ImageView settingsButton;
        TextView name;
        VolumeSlider slider;

        public ViewHolder(View itemView) {
            super(itemView);
            radioButton = itemView.findViewById(R.id.slider_select_item_radio);
            previewImage = itemView.findViewById(R.id.slider_select_item_preview);
            settingsButton = itemView.findViewById(R.id.slider_select_item_settings);
            name = itemView.findViewById(R.id.slider_select_item_name);
        }
    }

    /**
     * Callbacks from a row. When the listener is null, every tap is ignored.
     */
    interface OnClickItemListener {
        void onClickItem(VolumeSlider slider);
        void onClickSettings(VolumeSlider slider);
    }
}
