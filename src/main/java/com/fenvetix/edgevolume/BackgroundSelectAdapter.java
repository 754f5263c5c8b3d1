/*
 * Fills a grid of background choices from the shared VolumeBackground.bgStyleResources list, one
 * card per entry, and sends taps back through OnClickItemListener. Binding reads Prefs for the
 * selected style, the custom color and rounding. A caller must call notifyDataSetChanged after
 * changing those or the list. Position is the index into that static list, so getItemCount and
 * binding agree on its contents.
 */
package com.fenvetix.edgevolume;

import android.content.Context;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;

public class BackgroundSelectAdapter extends RecyclerView.Adapter<BackgroundSelectAdapter.ViewHolder> {

    /**
     * Created once at class load from the application context, not per parent view.
     */
    private static final LayoutInflater inflater = (LayoutInflater) MyApp.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    private static final Size PREVIEW_SIZE = new Size(99, 534);
    /**
     * Same width as PREVIEW_SIZE, with the height reduced by Util.getDIP(40), computed once. Used
     * for color swatches and user image files.
     */
    private static final Size PREVIEW_SIZE_SMALL = new Size(99, 534 - Util.getDIP(40));
    private final OnClickItemListener mOnClickItemListener;

    BackgroundSelectAdapter(OnClickItemListener onClickItemListener) {
        mOnClickItemListener = onClickItemListener;
    }

    /**
     * Implemented by the hosting fragment; each method receives the entry bound to the holder at
     * the time of the tap.
     */
    interface OnClickItemListener {
        void onClickItem(VolumeBackground selectedBg);

        void onClickDelete(VolumeBackground selectedBg);

        void onClickColor(VolumeBackground selectedBg);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.bg_select_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bg = VolumeBackground.bgStyleResources.get(position);
        // Only the entry whose style equals the stored background's style is checked. The check is
        // recomputed on every bind, so a refresh moves the mark.
        holder.radioButton.setChecked(holder.bg.style == Prefs.getBackground().style);
        holder.nameText.setText(holder.bg.name);
        holder.radioButton.setContentDescription(holder.bg.name);
        if (holder.bg.customColorAllowed) {
            holder.colorButton.setVisibility(View.VISIBLE);
            // Listeners are set again on each bind and read holder.bg when clicked, so a recycled
            // holder reports its current entry, not the one it first showed.
            holder.colorButton.setOnClickListener(v -> {
                if (mOnClickItemListener != null) {
                    mOnClickItemListener.onClickColor(holder.bg);
                }
            });
        } else {
            holder.colorButton.setVisibility(View.GONE);
        }
        // Entries without a file are built-in. The none and gallery entries are drawn at full size
        // without rounding, color entries as a swatch of the saved custom color, and the rest from
        // their resource with the rounding pref. Entries with a file are user images, and only
        // they get a delete button.
        if (holder.bg.filename == null || holder.bg.filename.isEmpty() ) {
            holder.deleteButton.setVisibility(View.GONE);
            if ("bg_none".equals(holder.bg.resourceId) || "bg_custom_gallery".equals(holder.bg.resourceId)) {
                holder.bgPreview.setImageBitmap(Util.decodeResource(holder.bg.resourceId, PREVIEW_SIZE, false));
            } else {
                boolean backgroundsRounded = Prefs.getBackgroundsRounded();
                if (holder.bg.customColorAllowed) {
                    int color = Prefs.getCustomBackgroundColor();
                    holder.bgPreview.setImageBitmap(Util.decodeColor(color, PREVIEW_SIZE_SMALL, backgroundsRounded));
                } else {
                    holder.bgPreview.setImageBitmap(Util.decodeResource(holder.bg.resourceId, PREVIEW_SIZE, backgroundsRounded));
                }
            }
        } else {
            boolean backgroundsRounded = Prefs.getBackgroundsRounded();
            holder.bgPreview.setImageBitmap(Util.decodeFile(new File(holder.bg.filename), PREVIEW_SIZE_SMALL.getWidth(), PREVIEW_SIZE_SMALL.getHeight(), true, backgroundsRounded));
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setContentDescription("Delete " + holder.bg.style);
        }

        // Tapping the preview, radio button or name all select the entry through onClickItem.
        holder.bgPreview.setOnClickListener(v -> {
            if (mOnClickItemListener != null) {
                mOnClickItemListener.onClickItem(holder.bg);
            }
        });
        holder.radioButton.setOnClickListener(v -> {
            if (mOnClickItemListener != null) {
                mOnClickItemListener.onClickItem(holder.bg);
            }
        });
        holder.nameText.setOnClickListener(v -> {
            if (mOnClickItemListener != null) {
                mOnClickItemListener.onClickItem(holder.bg);
            }
        });
        holder.deleteButton.setOnClickListener(v -> {
            if (mOnClickItemListener != null) {
                mOnClickItemListener.onClickDelete(holder.bg);
            }
        });
    }

    @Override
    public int getItemCount() {
        return VolumeBackground.bgStyleResources.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        VolumeBackground bg;
        RadioButton radioButton;
        ImageView bgPreview;
        ImageView deleteButton;
        ImageView colorButton;
        TextView nameText;

        /**
         * View lookups are done once per holder and reused across binds.
         */
        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            radioButton = itemView.findViewById(R.id.bg_item_radio);
            bgPreview = itemView.findViewById(R.id.bg_item_image);
            deleteButton = itemView.findViewById(R.id.bg_item_delete);
            colorButton = itemView.findViewById(R.id.bg_item_color);
            nameText = itemView.findViewById(R.id.bg_item_name);
        }
    }
}
