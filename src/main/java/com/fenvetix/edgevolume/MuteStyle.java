/*
 * Describes a mute icon style: a pair of drawable resource names and a PorterDuff mode. Styles are
 * loaded lazily from the asset mute_styles.json into a static list. Lookups work by id or by
 * slider. getSliderMuteIcon never returns null, because it builds a style from the slider's own
 * fields when nothing matches. toJson and fromJson round-trip a style, treating a missing mode as
 * the default.
 */
package com.fenvetix.edgevolume;

import android.graphics.PorterDuff;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okio.BufferedSource;
import okio.Okio;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MuteStyle {
    public static final int DEFAULT_MUTE_ID = 1;
    public static final int DEFAULT_COLOR = 0xFF0181FD;
    public static final String DEFAULT_UNMUTED_RESOURCE = "btn_style_alina_sound_on";
    public static final String DEFAULT_MUTED_RESOURCE = "btn_style_alina_sound_off";
    public static final PorterDuff.Mode DEFAULT_PORTER_DUFF_MODE = PorterDuff.Mode.SRC_ATOP;
    /**
     * The list stays null until the first lookup. If parsing fails, it holds whatever was parsed
     * before the error, possibly nothing, and it is never reloaded.
     */
    public static List<MuteStyle> muteStyles;
    public int id;
    public String mutedResource = DEFAULT_MUTED_RESOURCE;
    public String unmutedResource = DEFAULT_UNMUTED_RESOURCE;
    public PorterDuff.Mode porterDuffMode = DEFAULT_PORTER_DUFF_MODE;

    public MuteStyle() {
    }

    public MuteStyle(int id, String mutedResource, String unmutedResource, PorterDuff.Mode porterDuffMode) {
        this.id = id;
        this.mutedResource = mutedResource;
        this.unmutedResource = unmutedResource;
        this.porterDuffMode = porterDuffMode;
    }

    public static void init() {
        if (muteStyles == null) {
            muteStyles = parseJson();
        }
    }

    public static MuteStyle getMuteIcon(int id) {
        init();
        for (MuteStyle muteStyle : muteStyles) {
            if (muteStyle.id == id) {
                return muteStyle;
            }
        }
        // An unknown id returns null, so callers must check the result.
        return null;
    }

    private static MuteStyle getMuteIconFromSlider(VolumeSlider volumeSlider) {
        init();
        // Custom and lines sliders use the mute id stored in Prefs for that slider. Other sliders
        // match by muted resource name, and the first match wins. An unknown stored id yields
        // null, which leads to the fallback in getSliderMuteIcon.
        if (volumeSlider.id == VolumeSlider.CUSTOM_SLIDER_ID || volumeSlider.id == VolumeSlider.LINES_SLIDER_ID) {
            return MuteStyle.getMuteIcon(Prefs.getMuteId(volumeSlider));
        }
        for (MuteStyle muteStyle : muteStyles) {
            if (muteStyle.mutedResource.equals(volumeSlider.muted)) {
                return muteStyle;
            }
        }
        return null;
    }

    public static MuteStyle getSliderMuteIcon(VolumeSlider volumeSlider) {
        init();
        MuteStyle candidate = getMuteIconFromSlider(volumeSlider);
        if (candidate != null) {
            return candidate;
        }
        // Fall back to the slider's own mute resources
        candidate = new MuteStyle();
        // The fallback reuses the slider's id as the style id, which need not match any entry in
        // the list.
        candidate.id = volumeSlider.id;
        candidate.mutedResource = volumeSlider.muted;
        candidate.unmutedResource = volumeSlider.unmuted;
        candidate.porterDuffMode = volumeSlider.porterDuffMode;
        return candidate;
    }

    public static List<MuteStyle> parseJson() {
        List<MuteStyle> muteStyles = new ArrayList<>();
        // try-with-resources closes the buffer and the asset stream. If an element fails to parse,
        // the remaining elements are skipped and the styles already added are kept.
        try (BufferedSource buffer = Okio.buffer(Okio.source(MyApp.getAppContext().getAssets().open("mute_styles.json")))) {
            final JSONArray json = new JSONArray(buffer.readUtf8());
            for (int i = 0; i < json.length(); i++) {
                muteStyles.add(fromJson(json.getJSONObject(i)));
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return muteStyles;
    }

    public static MuteStyle fromJson(JSONObject json) throws JSONException {
        MuteStyle muteStyle = new MuteStyle();
        // getInt and getString throw JSONException when a key is missing. valueOf below throws
        // IllegalArgumentException for a name that is not a PorterDuff.Mode constant.
        muteStyle.id = json.getInt("id");
        muteStyle.mutedResource = json.getString("mutedResource");
        muteStyle.unmutedResource = json.getString("unmutedResource");
        if (json.has("porterDuffMode")) {
            muteStyle.porterDuffMode = PorterDuff.Mode.valueOf(json.getString("porterDuffMode"));
        }
        return muteStyle;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("mutedResource", mutedResource);
        json.put("unmutedResource", unmutedResource);
        // The default mode is omitted from the output. For example, a style using SRC_ATOP writes
        // only three keys, and fromJson restores SRC_ATOP through the field initializer.
        if (porterDuffMode != DEFAULT_PORTER_DUFF_MODE) {
            json.put("porterDuffMode", porterDuffMode.name());
        }
        return json;
    }

    @Override
    public String toString() {
        try {
            return toJson().toString();
        } catch (JSONException e) {
            // The checked JSONException is rethrown unchecked because toString cannot declare it.
            throw new RuntimeException(e);
        }
    }
}
