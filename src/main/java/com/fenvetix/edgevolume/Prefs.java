/*
 * Stores the app's user settings in the default SharedPreferences through static getter and setter
 * pairs. Each pair shares one string key and a default that is returned while the key has never
 * been written. All calls go through a lazily cached preferences object, and each setter writes
 * with apply(), so the new value can be read back at once. A few values are encoded: the
 * background as JSON, widget ids and custom background filenames as delimited strings, and
 * per-slider styling under keys ending in the slider's id. Trial state combines the stored start
 * and length with the current clock and the premium flag.
 */
package com.fenvetix.edgevolume;

import android.appwidget.AppWidgetManager;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Prefs {
    /**
     * Returned by getCustomBackgroundFilenames when nothing is stored, so callers can loop over
     * the result without a null check.
     */
    private static final String[] EMPTY_STRING_ARRAY = new String[0];
    /**
     * Cached on the first call to get(); every accessor reads and writes through this one object.
     */
    private static SharedPreferences mPrefs;

    /**
     * Creates the default preferences from the application context on first use, so MyApp must
     * have its context available before any accessor runs.
     */
    private static SharedPreferences get() {
        if (mPrefs == null)
            mPrefs = PreferenceManager.getDefaultSharedPreferences(MyApp.getAppContext());

        return mPrefs;
    }

    /**
     * Resets only the background, the selected slider, the notification background color and the
     * notification slider. Per-slider colors, line settings, mute settings and the custom
     * background color stay as stored.
     */
    public static void resetCustomizations() {
        setDefaultBackground();
        setDefaultSliderId();
        setNotificationBackgroundColor(Color.WHITE);
        setNotificationSliderId(VolumeSlider.DEFAULT_SLIDER_ID);
    }

    /**
     * Stores the default background as JSON text under the same key setBackground uses, so
     * getBackground parses it back the same way.
     */
    public static void setDefaultBackground() {
        get().edit().putString("background", VolumeBackground.mDefaultBackground.toJson().toString()).apply();
    }
    public static void setBackground(VolumeBackground background) {
        get().edit().putString("background", background.toJson().toString()).apply();
    }

    public static void setCustomBackgroundColor(int color) {
        get().edit().putInt("custom_background_color", color).apply();
    }

    /**
     * Accepts a hex string and stores the integer from Util.colorHexToInt under the same key as
     * the int overload.
     */
    public static void setCustomBackgroundColor(String colorHex) {
        get().edit().putInt("custom_background_color", Util.colorHexToInt(colorHex)).apply();
    }

    public static int getCustomBackgroundColor() {
        return get().getInt("custom_background_color", VolumeBackground.DEFAULT_BACKGROUND_COLOR);
    }

    /**
     * When nothing is stored, the default background is serialized and parsed again, so both paths
     * go through fromJson. Text that fails to parse is logged, and the default instance is
     * returned instead.
     */
    public static VolumeBackground getBackground() {
        try {
            return VolumeBackground.fromJson(new JSONObject(get().getString("background", VolumeBackground.mDefaultBackground.toJson().toString())));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return VolumeBackground.mDefaultBackground;
    }

    public static void setDefaultSliderId() {
        get().edit().putInt("sliderId", VolumeSlider.DEFAULT_SLIDER_ID).apply();
    }
    public static void setSliderId(int sliderId) {
        get().edit().putInt("sliderId", sliderId).apply();
    }
    public static int getSliderId() {
        return get().getInt("sliderId", VolumeSlider.DEFAULT_SLIDER_ID);
    }

    /**
     * Returns -1 while the key is absent. resetButtonStyle removes the key, so the next read gives
     * -1 again.
     */
    public static int getButtonStyle() {
        return get().getInt("button_style", -1);
    }
    public static void resetButtonStyle() {
        get().edit().remove("button_style").apply();
    }

    public static void setStreamType(int streamType) {
        get().edit().putInt("streamType", streamType).apply();
    }
    public static int getStreamType() {
        return get().getInt("streamType", AudioManager.STREAM_MUSIC);
    }

    public static void setModeChangedStreamType(int streamType) {
        get().edit().putInt("modeChangedStreamType", streamType).apply();
    }
    public static int getModeChangedStreamType() {
        // STREAM_MODE_RESET is returned when this key has never been written.
        return get().getInt("modeChangedStreamType", CocktailSinglePlusProvider.STREAM_MODE_RESET);
    }

    public static void setPlayBeep(boolean playBeep) {
        get().edit().putBoolean("play_beep", playBeep).apply();
    }
    /**
     * The beep defaults to on, while vibrate, popups and the notification default to off.
     */
    public static boolean getPlayBeep() {
        return get().getBoolean("play_beep", true);
    }

    public static void setVibrate(boolean vibrate) {
        get().edit().putBoolean("vibrate", vibrate).apply();
    }
    public static boolean getVibrate() {
        return get().getBoolean("vibrate", false);
    }

    public static void setShowPopups(boolean showPopups) {
        get().edit().putBoolean("show_popups", showPopups).apply();
    }
    public static boolean getShowPopups() {
        return get().getBoolean("show_popups", false);
    }

    public static void setShowNotification(boolean showNotifications) {
        get().edit().putBoolean("show_notification", showNotifications).apply();
    }
    public static boolean getShowNotification() {
        return get().getBoolean("show_notification", false);
    }

    /**
     * Arrays.toString writes the ids as "[12, 34]", and getAppWidgetIds depends on that exact
     * bracket and comma-space format. A null array is stored as the text "null".
     */
    public static void setAppWidgetIds(int[] value) {
        get().edit().putString("appWidgetIds", Arrays.toString(value)).apply();
    }

    public static int[] getAppWidgetIds() {
        // The default text is a one-element list holding INVALID_APPWIDGET_ID, which parses to the
        // same array that is returned on failure.
        String str = get().getString("appWidgetIds", "[" + AppWidgetManager.INVALID_APPWIDGET_ID + "]");
        str = str.replace("[", "");
        str = str.replace("]", "");

        // For "[12, 34]", the stripped text "12, 34" splits into "12" and "34". A stored empty
        // array leaves an empty string and a stored null leaves "null", and neither of them
        // parses.
        String[] strNums = str.split(", ");

        try {

            int[] nums = new int[strNums.length];
            for (int i = 0; i < nums.length; i++)
                nums[i] = Integer.parseInt(strNums[i]);
            return nums;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // Any element that cannot be parsed discards the whole list and falls back to a single
        // INVALID_APPWIDGET_ID.
        return new int[]{AppWidgetManager.INVALID_APPWIDGET_ID};
    }

    public static void setFirstLaunchDone() {
        get().edit().putBoolean("firstLaunchDone", true).apply();
    }
    public static boolean getFirstLaunchDone() {
        return get().getBoolean("firstLaunchDone", false);
    }

    // ui
    public static boolean isStreamVisible(int stream) {
        // The Bluetooth stream is not a stored preference. It follows the provider's live
        // bluetooth-headset flag. Any stream not listed here is reported as hidden.
        switch (stream) {
            case AudioManager.STREAM_RING:
                return getStreamVisibleRingtone();
            case AudioManager.STREAM_MUSIC:
                return getStreamVisibleMedia();
            case AudioManager.STREAM_NOTIFICATION:
                return getStreamVisibleNotifications();
            case AudioManager.STREAM_SYSTEM:
                return getStreamVisibleSystem();
            case AudioManager.STREAM_ALARM:
                return getStreamVisibleAlarms();
            case AudioManager.STREAM_VOICE_CALL:
                return getStreamVisibleVoice();
            case CocktailSinglePlusProvider.STREAM_TYPE_BLUETOOTH:
                return CocktailSinglePlusProvider.isBlueToothHeadsetConnected;
        }
        return false;
    }

    /**
     * Each of the six stored visibility flags defaults to true, so every stored stream shows until
     * it is turned off.
     */
    public static void setStreamVisibleMedia(boolean visible) {
        get().edit().putBoolean("streamVisibleMedia", visible).apply();
    }
    public static boolean getStreamVisibleMedia() {
        return get().getBoolean("streamVisibleMedia", true);
    }

    public static void setStreamVisibleRingtone(boolean visible) {
        get().edit().putBoolean("streamVisibleRingtone", visible).apply();
    }
    public static boolean getStreamVisibleRingtone() {
        return get().getBoolean("streamVisibleRingtone", true);
    }

    public static void setStreamVisibleNotifications(boolean visible) {
        get().edit().putBoolean("streamVisibleNotifications", visible).apply();
    }
    public static boolean getStreamVisibleNotifications() {
        return get().getBoolean("streamVisibleNotifications", true);
    }

    public static void setStreamVisibleVoice(boolean visible) {
        get().edit().putBoolean("streamVisibleVoice", visible).apply();
    }
    public static boolean getStreamVisibleVoice() {
        return get().getBoolean("streamVisibleVoice", true);
    }

    public static void setStreamVisibleAlarms(boolean visible) {
        get().edit().putBoolean("streamVisibleAlarms", visible).apply();
    }
    public static boolean getStreamVisibleAlarms() {
        return get().getBoolean("streamVisibleAlarms", true);
    }

    public static void setStreamVisibleSystem(boolean visible) {
        get().edit().putBoolean("streamVisibleSystem", visible).apply();
    }
    public static boolean getStreamVisibleSystem() {
        return get().getBoolean("streamVisibleSystem", true);
    }

    /**
     * Only the six stored visibility flags are counted. The Bluetooth stream is never counted, even
     * when isStreamVisible reports it as visible.
     */
    public static int getVisibleStreamCount() {
        int count = 0;

        //음성 통화
        if (getStreamVisibleVoice())
            count++;

        //시스템
        if (getStreamVisibleSystem())
            count++;

        //벨소리
        if (getStreamVisibleRingtone())
            count++;

        //미디어
        if (getStreamVisibleMedia())
            count++;

        //알람
        if (getStreamVisibleAlarms())
            count++;

        //알림
        if (getStreamVisibleNotifications())
            count++;

        return count;
    }

    /**
     * Reads the current list, appends the name and rewrites it with each name followed by a comma,
     * for example "a.png,b.png,". Duplicates are not checked, so adding the same name twice stores
     * it twice. A name that contains a comma would later split into two entries.
     */
    public static void addCustomBackground(String filename) {
        String[] backgrounds = getCustomBackgroundFilenames();
        List<String> bgList = new ArrayList<>(backgrounds.length + 1);
        bgList.addAll(Arrays.asList(backgrounds));
        bgList.add(filename);

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bgList.size(); i++) {
            String bg = bgList.get(i);
            sb.append(bg).append(",");
        }

        get().edit().putString("customBackgrounds", sb.toString()).apply();
    }

    /**
     * String.split drops trailing empty strings, so the final comma written by add and delete
     * yields no empty entry: "a.png,b.png," gives two names.
     */
    public static String[] getCustomBackgroundFilenames() {
        String str = get().getString("customBackgrounds", null);
        if (str == null || str.isEmpty())
            return EMPTY_STRING_ARRAY;
        return str.split(",");
    }

    /**
     * List.remove deletes only the first matching name and does nothing when the name is absent,
     * and the list is rewritten either way. Removing the last name stores an empty string, which
     * reads back as the empty array.
     */
    public static void deleteCustomBackground(String filename) {
        String[] backgrounds = getCustomBackgroundFilenames();
        List<String> bgList = new ArrayList<>(backgrounds.length + 1);
        bgList.addAll(Arrays.asList(backgrounds));
        bgList.remove(filename);

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bgList.size(); i++) {
            String bg = bgList.get(i);
            sb.append(bg).append(",");
        }

        get().edit().putString("customBackgrounds", sb.toString()).apply();
    }

    public static void setSoundUri(String soundUri) {
        get().edit().putString("soundUri", soundUri).apply();
    }
    public static String getSoundUri() {
        return get().getString("soundUri", null);
    }

    public static void setSoundName(String soundName) {
        get().edit().putString("soundName", soundName).apply();
    }
    public static String getSoundName() {
        return get().getString("soundName", null);
    }

    public static void setLanguage(String language) {
        get().edit().putString("language", language).apply();
    }
    /**
     * Defaults to "en" when no language has been chosen.
     */
    public static String getLanguage() {
        return get().getString("language", "en");
    }

    /**
     * The stored premium flag. trialExpired consults IapUtils.isPremium rather than this value.
     */
    public static boolean getIsPremium() {
        return get().getBoolean("is_premium", false);
    }
    public static void setIsPremium(boolean state) {
        get().edit().putBoolean("is_premium", state).apply();
    }

    public static void setShowHowTo(boolean show) {
        get().edit().putBoolean("show_how_to", show).apply();
    }
    public static boolean getShowHowTo() {
        return get().getBoolean("show_how_to", true);
    }

    public static void setShowSliderq(boolean show) {
        get().edit().putBoolean("show_sliderq", show).apply();
    }
    public static boolean getShowSliderq() {
        return get().getBoolean("show_sliderq", true);
    }

    public static void setEnableBluetoothControl(boolean enable) {
        get().edit().putBoolean("enable_bluetooth_control", enable).apply();
    }
    public static boolean getEnableBluetoothControl() {
        return get().getBoolean("enable_bluetooth_control", false);
    }

    public static void setNotificationBackgroundColor(int color) {
        get().edit().putInt("notification_background_color", color).apply();
    }
    public static int getNotificationBackgroundColor() {
        return get().getInt("notification_background_color", Color.WHITE);
    }

    /**
     * Kept under its own key, separate from notification_background_color. resetCustomizations
     * writes only the latter.
     */
    public static void setDefaultNotificationBackgroundColor(int color) {
        get().edit().putInt("default_notification_background_color", color).apply();
    }
    public static int getDefaultNotificationBackgroundColor() {
        return get().getInt("default_notification_background_color", Color.WHITE);
    }

    public static int getNotificationSliderId() {
        return get().getInt("notification_slider_id", VolumeSlider.DEFAULT_SLIDER_ID);
    }
    public static void setNotificationSliderId(int sliderId) {
        get().edit().putInt("notification_slider_id", sliderId).apply();
    }

    public static void setBackgroundsRounded(boolean state) {
        get().edit().putBoolean("backgrounds_rounded", state).apply();
    }
    public static boolean getBackgroundsRounded() {
        return get().getBoolean("backgrounds_rounded", true);
    }

    public static void setTrialEnabled(boolean state) {
        get().edit().putBoolean("trial_enabled", state).apply();
    }
    /**
     * The trial counts as enabled until it is set otherwise. When it is false, trialExpired
     * reports expired for non-premium users.
     */
    public static boolean getTrialEnabled() {
        return get().getBoolean("trial_enabled", true);
    }

    /**
     * Unboxes the Long, so a null argument throws a NullPointerException, and intValue keeps only
     * the low 32 bits.
     */
    public static void setTrialDays(Long daysCount) {
        get().edit().putInt("trial_duration", daysCount.intValue()).apply();
    }
    public static int getTrialDays() {
        return get().getInt("trial_duration", 7);
    }

    /**
     * Unboxes the Long, so a null argument throws a NullPointerException. The value is a
     * millisecond time that getTrialDaysLeft measures from.
     */
    public static void setTrialStart(Long time) {
        get().edit().putLong("trial_start", time).apply();
    }
    public static long getTrialStart() {
        return get().getLong("trial_start", 0);
    }

    public static int getTrialDaysLeft() {
        long start = getTrialStart();
        // The trial end is the start plus the trial days in milliseconds. With the default of 7
        // days, that is 604,800,000 ms after the start.
        long finish = start + ((long) getTrialDays() * 24 * 60 * 60 * 1000);

        long current = System.currentTimeMillis();
        long left = finish - current;

        // The division rounds down, and the +1 counts a partial day as a whole one. With 7 days
        // and a start 2.5 days ago, 4.5 days are left, which gives 4 + 1 = 5; half a day past the
        // end gives -1 + 1 = 0. With no stored start the value is 0, and the result is far below
        // zero.
        return (int) Math.floorDiv(left, 1000L * 60 * 60 * 24) + 1;
    }

    /**
     * Premium always wins, and a disabled trial counts as expired. Otherwise the trial ends once
     * getTrialDaysLeft drops to 0 or below, which by its rounding happens as soon as the last
     * partial day has passed.
     */
    public static boolean trialExpired() {
        if (IapUtils.isPremium())
            return false;

        if (!getTrialEnabled())
            return true;

        return !(getTrialDaysLeft() > 0);
    }

    /**
     * Only sets the flag to true; no method here clears it.
     */
    public static void setEnabled() {
        get().edit().putBoolean("enabled", true).apply();
    }
    public static boolean getEnabled() {
        return get().getBoolean("enabled", false);
    }

    /* Slider related */
    public static float getSliderTransparency(VolumeSlider slider) {
        // Per-slider keys append the numeric id to a fixed prefix, so slider 3's transparency
        // lives under "slider_transparency3" and each slider keeps its own values.
        return get().getFloat("slider_transparency" + slider.id, VolumeSlider.DEFAULT_TRANSPARENCY);
    }
    public static void setSliderTransparency(VolumeSlider slider, float alpha) {
        get().edit().putFloat("slider_transparency" + slider.id, alpha).apply();
    }

    public static int getSliderColor(VolumeSlider slider) {
        Log.e("TAG", "getSliderColor: " + slider.id + " " + slider.defaultOnColor);
        // For sliders with defaultOnColor, -1 means unset. A stored -1 therefore reads back as the
        // default color. Other sliders default to black for the lines slider and to 0xFF0181FD
        // otherwise.
        if (slider.defaultOnColor != null) {
            int color = get().getInt("slider_color" + slider.id, -1);
            return color != -1 ? color : Util.colorHexToInt(slider.defaultOnColor);
        }
        // Sliders without defaultOnColor read their key with a fallback chosen by id, so for them
        // an explicitly stored -1 is returned as it is.
        return get().getInt("slider_color" + slider.id, slider.id == VolumeSlider.LINES_SLIDER_ID ? VolumeSlider.DEFAULT_TRANSPARENCY_COLOR : VolumeSlider.DEFAULT_SLIDER_COLOR);
    }
    public static void setSliderColor(VolumeSlider slider, int color) {
        get().edit().putInt("slider_color" + slider.id, color).apply();
    }

    /**
     * Kept apart from slider_color, so the notification slider's color does not follow the panel
     * color and defaults to DEFAULT_SLIDER_COLOR for every slider.
     */
    public static int getNotificationSliderColor(VolumeSlider slider) {
        return get().getInt("notification_slider_color" + slider.id, VolumeSlider.DEFAULT_SLIDER_COLOR);
    }
    public static void setNotificationSliderColor(VolumeSlider slider, int color) {
        get().edit().putInt("notification_slider_color" + slider.id, color).apply();
    }


    public static void setSliderLineColor(VolumeSlider slider, int color) {
        get().edit().putInt("slider_line_color" + slider.id, color).apply();
    }
    public static int getSliderLineColor(VolumeSlider slider) {
        return get().getInt("slider_line_color" + slider.id, VolumeSlider.DEFAULT_LINE_COLOR);
    }

    public static int getSliderLineThickness(VolumeSlider slider) {
        return get().getInt("slider_line_thickness" + slider.id, VolumeSlider.DEFAULT_LINE_THICKNESS);
    }
    public static void setSliderLineThickness(VolumeSlider slider, int lineWidth) {
        get().edit().putInt("slider_line_thickness" + slider.id, lineWidth).apply();
    }

    public static void setSliderLineTransparency(VolumeSlider slider, float alpha) {
        get().edit().putFloat("slider_line_transparency" + slider.id, alpha).apply();
    }
    public static float getSliderLineTransparency(VolumeSlider slider) {
        return get().getFloat("slider_line_transparency" + slider.id, VolumeSlider.DEFAULT_LINE_TRANSPARENCY);
    }

    /**
     * Uses the same -1 sentinel as getSliderColor: sliders with defaultOnColor fall back to that
     * hex color, so a stored -1 also reads as the default. Other sliders fall back to
     * DEFAULT_MUTE_COLOR.
     */
    public static int getMuteColor(VolumeSlider slider) {
        if (slider.defaultOnColor != null) {
            int color = get().getInt("mute_color" + slider.id, -1);
            return color != -1 ? color : Util.colorHexToInt(slider.defaultOnColor);
        }
        return get().getInt("mute_color" + slider.id, VolumeSlider.DEFAULT_MUTE_COLOR);
    }

    public static void setMuteColor(VolumeSlider slider, int color) {
        get().edit().putInt("mute_color" + slider.id, color).apply();
    }

    public static void setMuteId(VolumeSlider slider, int id) {
        get().edit().putInt("mute_id" + slider.id, id).apply();
    }
    public static int getMuteId(VolumeSlider slider) {
        // For sliders other than the custom and lines sliders, a stored or default DEFAULT_MUTE_ID
        // is replaced by the id of the slider's MuteStyle icon.
        if (get().getInt("mute_id" + slider.id, MuteStyle.DEFAULT_MUTE_ID) == MuteStyle.DEFAULT_MUTE_ID && slider.id != VolumeSlider.CUSTOM_SLIDER_ID && slider.id != VolumeSlider.LINES_SLIDER_ID)
            return MuteStyle.getSliderMuteIcon(slider).id;
        // The custom and lines sliders, and any slider whose stored id differs from
        // DEFAULT_MUTE_ID, return the stored value or DEFAULT_MUTE_ID.
        return get().getInt("mute_id" + slider.id, MuteStyle.DEFAULT_MUTE_ID);
    }

    public static void setCustomSliderPadding(int padding) {
        get().edit().putInt("custom_slider_padding", padding).apply();
    }
    public static int getCustomSliderPadding() {
        return get().getInt("custom_slider_padding", 0);
    }

    /**
     * Stores only the id of the given slider. getCustomSliderId reads it back and gives
     * DEFAULT_SLIDER_ID when it is unset.
     */
    public static void setCustomSliderId(VolumeSlider slider) {
        get().edit().putInt("custom_slider_id", slider.id).apply();
    }
    public static int getCustomSliderId() {
        return get().getInt("custom_slider_id", VolumeSlider.DEFAULT_SLIDER_ID);
    }
}
