/*
 * Edits the look of one volume slider and shows a live preview of it. onCreate looks the slider up
 * by the id stored in the fragment arguments. onCreateView binds seek bars, color swatches and two
 * FlexboxLayout pickers. Each handler writes its value straight into Prefs and then calls
 * updatePreview, which rebuilds the preview bitmap from Prefs alone. Prefs is therefore the shared
 * state: views show it, handlers change it, and reset writes defaults and then refreshes every
 * control from it.
 */
package com.fenvetix.edgevolume;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import com.google.android.flexbox.FlexboxLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

public class SliderSettingsFragment extends Fragment {
    /**
     * The slider being edited. It is resolved in onCreate from the id in the arguments and is
     * passed to every per-slider Prefs read and write below.
     */
    private VolumeSlider mSlider;
    private FirebaseAnalytics mFirebaseAnalytics;

    // views
    private ImageView mPreviewImage;
    /**
     * Swatches showing the current line, slider and mute colors. They are refreshed from the
     * picked color, or from Prefs after a reset.
     */
    private ImageView mSliderLineColorBox, mSliderColorBox, mMuteColorBox;
    /**
     * These are kept as fields because the slider style click handler toggles their visibility and
     * the color handlers rebuild these pickers.
     */
    View mSliderColor;
    View mMuteColor;
    View mMuteStyleLayout;
    FlexboxLayout mMuteStyleFlexBox;
    FlexboxLayout mSliderStyleLayoutFlexBox;

    /**
     * The framework re-creates the fragment with this constructor, after a rotation or a process
     * restore; onCreate then reads the slider back from the arguments.
     */
    public SliderSettingsFragment() {
    }

    /**
     * Stores only the slider's id, not the object, in the arguments bundle; onCreate turns it back
     * into a VolumeSlider with getSliderById.
     */
    SliderSettingsFragment(VolumeSlider slider) {
        Bundle arguments = new Bundle();
        arguments.putInt("sliderId", slider.id);
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws when the fragment has no arguments, so the fragment must first
        // be built through the one-argument constructor. The framework restores those arguments
        // when it re-creates the fragment.
        mSlider = VolumeSlider.getSliderById(requireArguments().getInt("sliderId"));
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(requireContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false: the container attaches the returned view itself.
        View view = inflater.inflate(R.layout.activity_slider_settings, container, false);
        view.findViewById(R.id.slider_settings_back).setOnClickListener(this::onClickDone);
        mPreviewImage = view.findViewById(R.id.slider_settings_preview);
        mSliderLineColorBox = view.findViewById(R.id.slider_settings_step_color_box);
        mSliderColorBox = view.findViewById(R.id.slider_settings_slider_color_box);
        mMuteColorBox = view.findViewById(R.id.slider_settings_mute_color_box);
        SeekBar linesTransparencyBar = view.findViewById(R.id.slider_settings_lines_transparency_seekbar);
        mSliderColor = view.findViewById(R.id.slider_settings_slider_color);
        View stepColor = view.findViewById(R.id.slider_settings_step_color);
        mMuteColor = view.findViewById(R.id.slider_settings_mute_color);
        View stepTransparency = view.findViewById(R.id.slider_settings_lines_transparency);
        View stepThickness = view.findViewById(R.id.slider_settings_line_thickness);
        View transparency = view.findViewById(R.id.slider_settings_transparency);
        mMuteStyleLayout = view.findViewById(R.id.slider_settings_mute_style);
        mMuteStyleFlexBox = view.findViewById(R.id.slider_settings_mute_style_box);
        View sliderStyle = view.findViewById(R.id.slider_settings_slider_style);
        mSliderStyleLayoutFlexBox = view.findViewById(R.id.slider_settings_slider_style_box);
        SeekBar stepThicknessBar = view.findViewById(R.id.slider_settings_step_thickness_seekbar);
        SeekBar settingsTransparencyBar = view.findViewById(R.id.slider_settings_transparency_seekbar);

        // Needs mPreviewImage, found above. The first preview is drawn from Prefs before any
        // listener is attached.
        updatePreview();

        mSliderLineColorBox.setImageDrawable(Util.getColorDrawable(Prefs.getSliderLineColor(mSlider)));
        mMuteColorBox.setImageDrawable(Util.getColorDrawable(Prefs.getMuteColor(mSlider)));
        mSliderColorBox.setImageDrawable(Util.getColorDrawable(Prefs.getSliderColor(mSlider)));
        // Prefs holds transparency as a fraction, while the bar runs from 0 to 100, so 0.35 shows
        // as 35. The int cast truncates, so 0.357 also shows as 35.
        settingsTransparencyBar.setProgress((int) (Prefs.getSliderTransparency(mSlider) * 100));
        settingsTransparencyBar.setOnSeekBarChangeListener(new MySeekbarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Passes the progress to Util.normalize with the ranges 0 to 100 and 0 to 1, the
                // reverse of the ×100 used above. There is no separate save step: every tick is
                // written to Prefs and redraws the preview.
                Prefs.setSliderTransparency(mSlider, Util.normalize((float) progress, 0, 100, 0, 1));
                updatePreview();
            }
        });

        // Preset sliders hide the line controls and the overall transparency. The lines slider
        // hides the style picker instead.
        if (mSlider.id != VolumeSlider.LINES_SLIDER_ID) {
            // not lines slider
            stepTransparency.setVisibility(View.GONE);
            stepThickness.setVisibility(View.GONE);
            stepColor.setVisibility(View.GONE);
            transparency.setVisibility(View.GONE);
        } else {
            sliderStyle.setVisibility(View.GONE);
        }

        // Only the lines slider gets listeners on the line transparency and thickness bars. For
        // the other sliders these bars are hidden and nothing writes their values.
        if (mSlider.id == VolumeSlider.LINES_SLIDER_ID) {
            // lines slider
            linesTransparencyBar.setProgress((int) (Prefs.getSliderLineTransparency(mSlider) * 100));
            linesTransparencyBar.setOnSeekBarChangeListener(new MySeekbarListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    Prefs.setSliderLineTransparency(mSlider, Util.normalize((float) progress, 0, 100, 0, 1));
                    updatePreview();
                }
            });
        }

        if (mSlider.id == VolumeSlider.LINES_SLIDER_ID) {
            // lines slider
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                stepThicknessBar.setMin(VolumeSlider.MIN_LINE_THICKNESS);
            }
            // The max is set before the progress because setProgress clamps to the current range.
            // With the default max of 100, a stored thickness above 100 would be cut to 100.
            stepThicknessBar.setMax(VolumeSlider.MAX_LINE_THICKNESS);
            stepThicknessBar.setProgress(Prefs.getSliderLineThickness(mSlider));
            stepThicknessBar.setOnSeekBarChangeListener(new MySeekbarListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The thickness is stored as the raw progress, with no scaling.
                    Prefs.setSliderLineThickness(mSlider, progress);
                    updatePreview();
                }
            });
        }

        // Slider and mute colors open from their whole rows, while the line color opens only from
        // its swatch.
        mSliderColor.setOnClickListener(this::onSliderColor);
        mSliderLineColorBox.setOnClickListener(this::onClickSliderLineColor);
        mMuteColor.setOnClickListener(this::onClickMuteColor);

        populateMuteStyle(mMuteStyleFlexBox);
        populateSliderStyle(mSliderStyleLayoutFlexBox);

        // Writes defaults for every setting, including line settings on sliders that hide them. It
        // then reads each value back from Prefs, so the controls show what was actually stored.
        view.findViewById(R.id.slider_settings_reset).setOnClickListener(v -> {

            Prefs.setSliderTransparency(mSlider, VolumeSlider.DEFAULT_TRANSPARENCY);

            Prefs.setSliderLineColor(mSlider, VolumeSlider.DEFAULT_LINE_COLOR);
            Prefs.setSliderLineTransparency(mSlider, VolumeSlider.DEFAULT_LINE_TRANSPARENCY);

            // The default slider color depends on the slider type: the lines slider gets
            // DEFAULT_TRANSPARENCY_COLOR and every other slider gets DEFAULT_SLIDER_COLOR.
            if (mSlider.id == VolumeSlider.LINES_SLIDER_ID) {
                Prefs.setSliderColor(mSlider, VolumeSlider.DEFAULT_TRANSPARENCY_COLOR);
            } else {
                Prefs.setSliderColor(mSlider, VolumeSlider.DEFAULT_SLIDER_COLOR);
            }

            Prefs.setSliderLineThickness(mSlider, VolumeSlider.DEFAULT_LINE_THICKNESS);
            Prefs.setMuteId(mSlider, MuteStyle.DEFAULT_MUTE_ID);
            Prefs.setMuteColor(mSlider, VolumeSlider.DEFAULT_MUTE_COLOR);

            // Setting the progress fires any attached listener, which stores the value again and
            // redraws. The lines bars have listeners only on the lines slider.
            settingsTransparencyBar.setProgress((int) (Prefs.getSliderTransparency(mSlider) * 100));
            linesTransparencyBar.setProgress((int) (Prefs.getSliderLineTransparency(mSlider) * 100));
            stepThicknessBar.setProgress(Prefs.getSliderLineThickness(mSlider));

            mSliderLineColorBox.setImageDrawable(Util.getColorDrawable(Prefs.getSliderLineColor(mSlider)));
            mSliderColorBox.setImageDrawable(Util.getColorDrawable(Prefs.getSliderColor(mSlider)));
            mMuteColorBox.setImageDrawable(Util.getColorDrawable(Prefs.getMuteColor(mSlider)));

            // Rebuilt so that the selection highlight and the tints follow the default mute id and
            // colors.
            populateMuteStyle(mMuteStyleFlexBox);
            populateSliderStyle(mSliderStyleLayoutFlexBox);

            updatePreview();

        });

        return view;
    }

    /**
     * Rebuilds the style picker from scratch on each call, so clicks and color changes simply
     * re-run it to move the highlight and re-tint. Entries are 40 by 150 dip, converted to pixels
     * by Util.getDIP.
     */
    private void populateSliderStyle(FlexboxLayout layout) {

        layout.removeAllViews();

        int w = Util.getDIP(40);
        int h = Util.getDIP(150);

        final int selectionBackground = 0x50000000;

        for (final VolumeSlider slider : VolumeSlider.volumeSliders) {

            // Skips the lines and custom sliders and styles without custom color. Inside this
            // block customColorAllowed is true, so the tint below and the VISIBLE branch of the
            // click handler are the ones that apply.
            if (slider.id != VolumeSlider.LINES_SLIDER_ID && slider.id != VolumeSlider.CUSTOM_SLIDER_ID && slider.customColorAllowed) {

                ImageView view = new ImageView(requireContext());
                Size size = new Size(w, h);
                FlexboxLayout.LayoutParams l = new FlexboxLayout.LayoutParams(size.getWidth(), size.getHeight());
                view.setLayoutParams(l);
                view.setAdjustViewBounds(true);

                // The highlight compares with Prefs.getCustomSliderId(), which takes no slider
                // argument, and the click below stores the choice the same way.
                if (slider.id == Prefs.getCustomSliderId()) {
                    view.setBackgroundColor(selectionBackground);
                }

                // The bitmap is rendered at the same pixel size as the view. It is then tinted
                // with the edited slider's color using that style's PorterDuff mode.
                Bitmap image = Util.getSliderStyleBitmap(slider, size);
                if (slider.customColorAllowed) {
                    image = Util.applyColorHue(image, Prefs.getSliderColor(mSlider), slider.porterDuffMode);
                }
                view.setImageBitmap(image);

                // Stores the chosen style and its padding, then rebuilds this picker so the
                // highlight moves to the clicked entry.
                view.setOnClickListener(v -> {

                    Prefs.setCustomSliderId(slider);
                    Prefs.setCustomSliderPadding(VolumeSlider.getPadding(slider));
                    populateSliderStyle(mSliderStyleLayoutFlexBox);

                    if (!slider.customColorAllowed) {
                        mSliderColor.setVisibility(View.GONE);
                        mMuteStyleLayout.setVisibility(View.GONE);
                        mMuteColor.setVisibility(View.GONE);
                    } else {
                        mSliderColor.setVisibility(View.VISIBLE);
                        mMuteStyleLayout.setVisibility(View.VISIBLE);
                        mMuteColor.setVisibility(View.VISIBLE);
                    }
                    updatePreview();
                });

                layout.addView(view);
            }
        }
        layout.invalidate();
    }

    /**
     * Uses the same rebuild approach as the style picker. Cells are 30 by 30 dip with 5 dip
     * padding on every side, leaving 20 dip for the icon. The highlight and tint read this
     * slider's mute id and mute color.
     */
    private void populateMuteStyle(FlexboxLayout layout) {

        layout.removeAllViews();

        int w = Util.getDIP(30);
        int h = w;

        final int inset = Util.getDIP(5);
        final int selectionBackground = 0x50000000;

        for (final MuteStyle muteStyle : MuteStyle.muteStyles) {

            ImageView view = new ImageView(requireContext());
            FlexboxLayout.LayoutParams l = new FlexboxLayout.LayoutParams(w, h);
            view.setLayoutParams(l);
            view.setAdjustViewBounds(true);
            view.setPadding(inset, inset, inset, inset);

            if (muteStyle.id == Prefs.getMuteId(mSlider)) {
                view.setBackgroundColor(selectionBackground);
            }

            // Renders the unmuted resource at the cell size, then tints it with the slider's mute
            // color.
            Bitmap b = Util.getBitmapFromDrawable(Util.getImageResourceId(muteStyle.unmutedResource), w, h, false);
            b = Util.applyColorHue(b, Prefs.getMuteColor(mSlider), muteStyle.porterDuffMode);
            view.setImageBitmap(b);

            // Stores the mute id for this slider and rebuilds the same layout, which moves the
            // highlight.
            view.setOnClickListener(v -> {
                Prefs.setMuteId(mSlider, muteStyle.id);
                populateMuteStyle(layout);
                updatePreview();
            });

            layout.addView(view);
        }
        layout.invalidate();
    }

    /**
     * Takes no arguments and reads every value from Prefs, so a handler only has to write Prefs
     * and then call this. It needs mPreviewImage, so it cannot run before onCreateView has found
     * that view.
     */
    private void updatePreview() {
        MuteStyle muteStyle = MuteStyle.getSliderMuteIcon(mSlider);
        Bitmap image = Util.getSliderPreviewBitmap(mSlider,
                Prefs.getBackground(),
                Prefs.getSliderTransparency(mSlider),
                Prefs.getSliderColor(mSlider),
                Prefs.getSliderLineTransparency(mSlider),
                Prefs.getSliderLineColor(mSlider),
                Prefs.getSliderLineThickness(mSlider),
                Prefs.getMuteColor(mSlider),
                muteStyle);
        mPreviewImage.setImageBitmap(image);
        mPreviewImage.invalidate();
    }

    /**
     * popBackStack is queued and runs asynchronously, after this click returns.
     */
    private void onClickDone(View view) {
        getParentFragmentManager().popBackStack();
    }

    /**
     * Only the swatch and the preview change. No picker is rebuilt, since neither picker's tint
     * reads the line color.
     */
    private void onClickSliderLineColor(View view) {
        Util.showColorPickerDialog(requireContext(), (dialog, selectedColor, allColors) -> {
            Prefs.setSliderLineColor(mSlider, selectedColor);
            updatePreview();
            mSliderLineColorBox.setImageDrawable(Util.getColorDrawable(selectedColor));
        });
    }

    /**
     * The style picker is rebuilt because its thumbnails are tinted with the slider color.
     */
    private void onSliderColor(View view) {
        Util.showColorPickerDialog(requireContext(), (dialog, selectedColor, allColors) -> {
            Prefs.setSliderColor(mSlider, selectedColor);
            populateSliderStyle(mSliderStyleLayoutFlexBox);

            mSliderColorBox.setImageDrawable(Util.getColorDrawable(selectedColor));
            updatePreview();
        });
    }


    /**
     * The mute picker is rebuilt because its icons are tinted with the mute color.
     */
    private void onClickMuteColor(View view) {
        Util.showColorPickerDialog(requireContext(), (dialog, selectedColor, allColors) -> {
            Prefs.setMuteColor(mSlider, selectedColor);
            populateMuteStyle(mMuteStyleFlexBox);
            updatePreview();
            mMuteColorBox.setImageDrawable(Util.getColorDrawable(selectedColor));
        });
    }
}
