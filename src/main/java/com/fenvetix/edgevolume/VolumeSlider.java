/*
 * Loads a catalogue of volume slider skins from the bundled asset "sliders.json" and answers
 * lookups that map a slider's level and state to drawable resource ids. parseSliderJson reads the
 * asset and turns each array element into a VolumeSlider through fromJson. The result is cached in
 * the static volumeSliders list, which initSliders fills on first use or when a refresh is forced.
 * getSliderById, getCurrentSlider and getCurrentNotificationSlider all go through that cache. The
 * static resource helpers take the slider as an argument and pick one of fifteen per-level image
 * names, which Util.getImageResourceId turns into an id.
 */
package com.fenvetix.edgevolume;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okio.BufferedSource;
import okio.Okio;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance holds one skin parsed from one JSON object; the class's static members hold the
 * shared list of all skins and the lookups over it.
 */
public class VolumeSlider {

    /**
     * Slider ids are compared against the "id" value of each parsed JSON object, so these
     * constants only match a skin if the asset uses the same numbers.
     */
    public static final int DEFAULT_SLIDER_ID = 100;
    public static final int CUSTOM_SLIDER_ID = 9999;
    /**
     * fromJson stops after the common fields for an object with this id, so such a slider has no
     * per-level resource names.
     */
    public static final int LINES_SLIDER_ID = -1;

    /**
     * The transparency and line values below are public constants that nothing in this class
     * reads.
     */
    public static final int DEFAULT_TRANSPARENCY_COLOR = Color.BLACK;
    public static final float DEFAULT_TRANSPARENCY = 0.7f;

    /**
     * Both values equal the "#0181fd" entry of presetColorArray, written as an int.
     */
    public static final int DEFAULT_MUTE_COLOR = 0xFF0181FD;
    public static final int DEFAULT_SLIDER_COLOR = 0xFF0181FD;

    /**
     * Line thickness bounds, inclusive by name; this class does not check any value against them.
     */
    public static final int MIN_LINE_THICKNESS = 0;
    public static final int MAX_LINE_THICKNESS = 5;
    public static final int DEFAULT_LINE_COLOR = Color.BLACK;
    public static final int DEFAULT_LINE_THICKNESS = 1;
    public static final float DEFAULT_LINE_TRANSPARENCY = 0.7f;

    /**
     * Ten colours as "#RRGGBB" strings in mixed letter case. Parse them with a case-insensitive
     * hex reader.
     */
    public static final String[] presetColorArray = {"#000000", "#ffffff", "#ff0000", "#00ff00", "#dff9fb", "#473600", "#0181fd", "#ff9f00", "#D8FE00", "#B450EA"};

    /**
     * Shared cache, null until initSliders first runs. It is replaced as a whole on a forced
     * refresh, so references to older VolumeSlider objects stay valid but become stale.
     */
    public static List<VolumeSlider> volumeSliders;
    public int id;
    public String name;
    public int style;
    /**
     * Slot N holds the image name used when the slider level equals N. fromJson fills all fifteen
     * slots in every branch except the lines slider, where they stay null.
     */
    String onResource1, onResource2, onResource3, onResource4, onResource5, onResource6, onResource7, onResource8, onResource9, onResource10, onResource11, onResource12, onResource13, onResource14, onResource15;
    String offResource1, offResource2, offResource3, offResource4, offResource5, offResource6, offResource7, offResource8, offResource9, offResource10, offResource11, offResource12, offResource13, offResource14, offResource15;
    String activeResource1, activeResource2, activeResource3, activeResource4, activeResource5, activeResource6, activeResource7, activeResource8, activeResource9, activeResource10, activeResource11, activeResource12, activeResource13, activeResource14, activeResource15;
    /**
     * Stored as read from JSON; getPadding passes it through Util.getDIP before use.
     */
    public int padding; // padding for the images
    String muted;
    String unmuted;
    /**
     * Defaults apply when the JSON object lacks the key, because fromJson only overwrites them
     * when the key is present.
     */
    public boolean colorOffResource = false;
    public boolean colorActiveResource = true;
    /**
     * Both default to false. notificationSupport is only set for sliders other than the lines
     * slider, since fromJson returns before reaching that key.
     */
    public boolean customColorAllowed;
    public boolean notificationSupport;
    /**
     * Replaced only when the JSON names a mode. PorterDuff.Mode.valueOf needs the exact enum
     * constant name.
     */
    public PorterDuff.Mode porterDuffMode = PorterDuff.Mode.SRC_ATOP;
    /**
     * When non-null, getSliderColor uses this hex string and ignores the stored preference.
     */
    String defaultOnColor = null;

    /**
     * Loads the cache only if it is still null; later calls reuse the same list.
     */
    public static void initSliders() {
        initSliders(false);
    }

    /**
     * With forceRefresh true the asset is read and parsed again even when a list is already
     * cached.
     */
    public static void initSliders(boolean forceRefresh) {
        if (volumeSliders == null || forceRefresh) {
            volumeSliders = parseSliderJson();
        }
    }

    /**
     * Returns the first slider whose id matches, scanning in asset order, so with duplicate ids
     * the earliest one wins.
     */
    public static VolumeSlider getSliderById(int sliderId) {
        initSliders();
        for (VolumeSlider slider : volumeSliders) {
            if (slider.id == sliderId) {
                return slider;
            }
        }
        // An unknown id falls back to the first slider in the asset rather than returning null.
        // This requires the parsed list to be non-empty.
        return volumeSliders.get(0);
    }

    /**
     * Builds one slider from one JSON object. id, name, unmuted and muted are required:
     * JSONObject.getInt and getString throw JSONException when a key is absent. The other scalar
     * keys are optional and keep the field defaults. Per-level resources are filled by exactly one
     * of three branches. If "identicalResources" is true, all fifteen slots share one name. Else
     * if "incrementalResources" is true, each slot gets a base name plus its slot number.
     * Otherwise each slot is read by its own key.
     */
    static VolumeSlider fromJson(JSONObject jsonObject) throws JSONException {
        VolumeSlider slider = new VolumeSlider();
        slider.id = jsonObject.getInt("id");
        slider.name = jsonObject.getString("name");
        slider.unmuted = jsonObject.getString("unmuted");
        slider.muted = jsonObject.getString("muted");
        // Each optional key is probed with has() first, so a missing key keeps the default instead
        // of throwing.
        if (jsonObject.has("style")) {
            slider.style = jsonObject.getInt("style");
        }
        if (jsonObject.has("customColorAllowed")) {
            slider.customColorAllowed = jsonObject.getBoolean("customColorAllowed");
        }
        if (jsonObject.has("colorOffResource")) {
            slider.colorOffResource = jsonObject.getBoolean("colorOffResource");
        }
        if (jsonObject.has("colorActiveResource")) {
            slider.colorActiveResource = jsonObject.getBoolean("colorActiveResource");
        }
        if (jsonObject.has("padding")) {
            slider.padding = jsonObject.getInt("padding");
        }
        // A name that is not a PorterDuff.Mode constant makes valueOf throw
        // IllegalArgumentException. That is neither IOException nor JSONException, so
        // parseSliderJson's catch does not stop it.
        if (jsonObject.has("porterDuffMode")) {
            slider.porterDuffMode = PorterDuff.Mode.valueOf(jsonObject.getString("porterDuffMode"));
        }
        if (jsonObject.has("defaultOnColor")) {
            slider.defaultOnColor = jsonObject.getString("defaultOnColor");
        }
        // The lines slider returns here. Its resource slots stay null, and notificationSupport
        // stays false regardless of the JSON.
        if (slider.id == LINES_SLIDER_ID) {
             return slider;
        }

        // Each flag counts as true only when the key exists and holds true; absent keys mean
        // false. When both flags are true, identicalResources wins because its branch is tested
        // first.
        boolean identicalResources = jsonObject.has("identicalResources") && jsonObject.getBoolean("identicalResources");
        boolean incrementalResources = jsonObject.has("incrementalResources") && jsonObject.getBoolean("incrementalResources");
        slider.notificationSupport = jsonObject.has("notificationSupport") && jsonObject.getBoolean("notificationSupport");

        // Requires the keys "onResource", "offResource" and "activeResource". The same string goes
        // into all fifteen slots of each group, so the image does not change with level.
        if (identicalResources) {
            slider.onResource1 = jsonObject.getString("onResource");
            slider.onResource2 = jsonObject.getString("onResource");
            slider.onResource3 = jsonObject.getString("onResource");
            slider.onResource4 = jsonObject.getString("onResource");
            slider.onResource5 = jsonObject.getString("onResource");
            slider.onResource6 = jsonObject.getString("onResource");
            slider.onResource7 = jsonObject.getString("onResource");
            slider.onResource8 = jsonObject.getString("onResource");
            slider.onResource9 = jsonObject.getString("onResource");
            slider.onResource10 = jsonObject.getString("onResource");
            slider.onResource11 = jsonObject.getString("onResource");
            slider.onResource12 = jsonObject.getString("onResource");
            slider.onResource13 = jsonObject.getString("onResource");
            slider.onResource14 = jsonObject.getString("onResource");
            slider.onResource15 = jsonObject.getString("onResource");
            slider.offResource1 = jsonObject.getString("offResource");
            slider.offResource2 = jsonObject.getString("offResource");
            slider.offResource3 = jsonObject.getString("offResource");
            slider.offResource4 = jsonObject.getString("offResource");
            slider.offResource5 = jsonObject.getString("offResource");
            slider.offResource6 = jsonObject.getString("offResource");
            slider.offResource7 = jsonObject.getString("offResource");
            slider.offResource8 = jsonObject.getString("offResource");
            slider.offResource9 = jsonObject.getString("offResource");
            slider.offResource10 = jsonObject.getString("offResource");
            slider.offResource11 = jsonObject.getString("offResource");
            slider.offResource12 = jsonObject.getString("offResource");
            slider.offResource13 = jsonObject.getString("offResource");
            slider.offResource14 = jsonObject.getString("offResource");
            slider.offResource15 = jsonObject.getString("offResource");
            slider.activeResource1 = jsonObject.getString("activeResource");
            slider.activeResource2 = jsonObject.getString("activeResource");
            slider.activeResource3 = jsonObject.getString("activeResource");
            slider.activeResource4 = jsonObject.getString("activeResource");
            slider.activeResource5 = jsonObject.getString("activeResource");
            slider.activeResource6 = jsonObject.getString("activeResource");
            slider.activeResource7 = jsonObject.getString("activeResource");
            slider.activeResource8 = jsonObject.getString("activeResource");
            slider.activeResource9 = jsonObject.getString("activeResource");
            slider.activeResource10 = jsonObject.getString("activeResource");
            slider.activeResource11 = jsonObject.getString("activeResource");
            slider.activeResource12 = jsonObject.getString("activeResource");
            slider.activeResource13 = jsonObject.getString("activeResource");
            slider.activeResource14 = jsonObject.getString("activeResource");
            slider.activeResource15 = jsonObject.getString("activeResource");
        } else if (incrementalResources) {
            // The level number is appended as text. For example, "onResource" = "dot_on" gives
            // "dot_on1" for slot 1 through "dot_on15" for slot 15.
            slider.onResource1 = jsonObject.getString("onResource") + "1";
            slider.onResource2 = jsonObject.getString("onResource") + "2";
            slider.onResource3 = jsonObject.getString("onResource") + "3";
            slider.onResource4 = jsonObject.getString("onResource") + "4";
            slider.onResource5 = jsonObject.getString("onResource") + "5";
            slider.onResource6 = jsonObject.getString("onResource") + "6";
            slider.onResource7 = jsonObject.getString("onResource") + "7";
            slider.onResource8 = jsonObject.getString("onResource") + "8";
            slider.onResource9 = jsonObject.getString("onResource") + "9";
            slider.onResource10 = jsonObject.getString("onResource") + "10";
            slider.onResource11 = jsonObject.getString("onResource") + "11";
            slider.onResource12 = jsonObject.getString("onResource") + "12";
            slider.onResource13 = jsonObject.getString("onResource") + "13";
            slider.onResource14 = jsonObject.getString("onResource") + "14";
            slider.onResource15 = jsonObject.getString("onResource") + "15";
            slider.offResource1 = jsonObject.getString("offResource") + "1";
            slider.offResource2 = jsonObject.getString("offResource") + "2";
            slider.offResource3 = jsonObject.getString("offResource") + "3";
            slider.offResource4 = jsonObject.getString("offResource") + "4";
            slider.offResource5 = jsonObject.getString("offResource") + "5";
            slider.offResource6 = jsonObject.getString("offResource") + "6";
            slider.offResource7 = jsonObject.getString("offResource") + "7";
            slider.offResource8 = jsonObject.getString("offResource") + "8";
            slider.offResource9 = jsonObject.getString("offResource") + "9";
            slider.offResource10 = jsonObject.getString("offResource") + "10";
            slider.offResource11 = jsonObject.getString("offResource") + "11";
            slider.offResource12 = jsonObject.getString("offResource") + "12";
            slider.offResource13 = jsonObject.getString("offResource") + "13";
            slider.offResource14 = jsonObject.getString("offResource") + "14";
            slider.offResource15 = jsonObject.getString("offResource") + "15";
            // Active names get the suffix too when "incrementalActiveResource" is absent or true.
            // Only an explicit false takes the else branch below.
            if (!jsonObject.has("incrementalActiveResource") || jsonObject.getBoolean("incrementalActiveResource")) {
                slider.activeResource1 = jsonObject.getString("activeResource") + "1";
                slider.activeResource2 = jsonObject.getString("activeResource") + "2";
                slider.activeResource3 = jsonObject.getString("activeResource") + "3";
                slider.activeResource4 = jsonObject.getString("activeResource") + "4";
                slider.activeResource5 = jsonObject.getString("activeResource") + "5";
                slider.activeResource6 = jsonObject.getString("activeResource") + "6";
                slider.activeResource7 = jsonObject.getString("activeResource") + "7";
                slider.activeResource8 = jsonObject.getString("activeResource") + "8";
                slider.activeResource9 = jsonObject.getString("activeResource") + "9";
                slider.activeResource10 = jsonObject.getString("activeResource") + "10";
                slider.activeResource11 = jsonObject.getString("activeResource") + "11";
                slider.activeResource12 = jsonObject.getString("activeResource") + "12";
                slider.activeResource13 = jsonObject.getString("activeResource") + "13";
                slider.activeResource14 = jsonObject.getString("activeResource") + "14";
                slider.activeResource15 = jsonObject.getString("activeResource") + "15";
            } else {
                // With incrementalActiveResource false, every level shares the unsuffixed active
                // name, while the on and off names still carry level suffixes.
                slider.activeResource1 = jsonObject.getString("activeResource");
                slider.activeResource2 = jsonObject.getString("activeResource");
                slider.activeResource3 = jsonObject.getString("activeResource");
                slider.activeResource4 = jsonObject.getString("activeResource");
                slider.activeResource5 = jsonObject.getString("activeResource");
                slider.activeResource6 = jsonObject.getString("activeResource");
                slider.activeResource7 = jsonObject.getString("activeResource");
                slider.activeResource8 = jsonObject.getString("activeResource");
                slider.activeResource9 = jsonObject.getString("activeResource");
                slider.activeResource10 = jsonObject.getString("activeResource");
                slider.activeResource11 = jsonObject.getString("activeResource");
                slider.activeResource12 = jsonObject.getString("activeResource");
                slider.activeResource13 = jsonObject.getString("activeResource");
                slider.activeResource14 = jsonObject.getString("activeResource");
                slider.activeResource15 = jsonObject.getString("activeResource");
            }
        } else {
            // Each group needs keys 1, 2 and 15. Slots 3 to 14 are optional and copy slot 2 when
            // missing. For example, an object giving onResource1, onResource2, onResource7 and
            // onResource15 fills slots 3 to 6 and 8 to 14 with the onResource2 name.
            slider.onResource1 = jsonObject.getString("onResource1");
            slider.onResource2 = jsonObject.getString("onResource2");
            slider.onResource3 = jsonObject.has("onResource3") ? jsonObject.getString("onResource3") : jsonObject.getString("onResource2");
            slider.onResource4 = jsonObject.has("onResource4") ? jsonObject.getString("onResource4") : jsonObject.getString("onResource2");
            slider.onResource5 = jsonObject.has("onResource5") ? jsonObject.getString("onResource5") : jsonObject.getString("onResource2");
            slider.onResource6 = jsonObject.has("onResource6") ? jsonObject.getString("onResource6") : jsonObject.getString("onResource2");
            slider.onResource7 = jsonObject.has("onResource7") ? jsonObject.getString("onResource7") : jsonObject.getString("onResource2");
            slider.onResource8 = jsonObject.has("onResource8") ? jsonObject.getString("onResource8") : jsonObject.getString("onResource2");
            slider.onResource9 = jsonObject.has("onResource9") ? jsonObject.getString("onResource9") : jsonObject.getString("onResource2");
            slider.onResource10 = jsonObject.has("onResource10") ? jsonObject.getString("onResource10") : jsonObject.getString("onResource2");
            slider.onResource11 = jsonObject.has("onResource11") ? jsonObject.getString("onResource11") : jsonObject.getString("onResource2");
            slider.onResource12 = jsonObject.has("onResource12") ? jsonObject.getString("onResource12") : jsonObject.getString("onResource2");
            slider.onResource13 = jsonObject.has("onResource13") ? jsonObject.getString("onResource13") : jsonObject.getString("onResource2");
            slider.onResource14 = jsonObject.has("onResource14") ? jsonObject.getString("onResource14") : jsonObject.getString("onResource2");
            // Slot 15 has no fallback, so a missing "onResource15" throws JSONException, and
            // likewise for the off and active groups below.
            slider.onResource15 = jsonObject.getString("onResource15");
            slider.offResource1 = jsonObject.getString("offResource1");
            slider.offResource2 = jsonObject.getString("offResource2");
            slider.offResource3 = jsonObject.has("offResource3") ? jsonObject.getString("offResource3") : jsonObject.getString("offResource2");
            slider.offResource4 = jsonObject.has("offResource4") ? jsonObject.getString("offResource4") : jsonObject.getString("offResource2");
            slider.offResource5 = jsonObject.has("offResource5") ? jsonObject.getString("offResource5") : jsonObject.getString("offResource2");
            slider.offResource6 = jsonObject.has("offResource6") ? jsonObject.getString("offResource6") : jsonObject.getString("offResource2");
            slider.offResource7 = jsonObject.has("offResource7") ? jsonObject.getString("offResource7") : jsonObject.getString("offResource2");
            slider.offResource8 = jsonObject.has("offResource8") ? jsonObject.getString("offResource8") : jsonObject.getString("offResource2");
            slider.offResource9 = jsonObject.has("offResource9") ? jsonObject.getString("offResource9") : jsonObject.getString("offResource2");
            slider.offResource10 = jsonObject.has("offResource10") ? jsonObject.getString("offResource10") : jsonObject.getString("offResource2");
            slider.offResource11 = jsonObject.has("offResource11") ? jsonObject.getString("offResource11") : jsonObject.getString("offResource2");
            slider.offResource12 = jsonObject.has("offResource12") ? jsonObject.getString("offResource12") : jsonObject.getString("offResource2");
            slider.offResource13 = jsonObject.has("offResource13") ? jsonObject.getString("offResource13") : jsonObject.getString("offResource2");
            slider.offResource14 = jsonObject.has("offResource14") ? jsonObject.getString("offResource14") : jsonObject.getString("offResource2");
            slider.offResource15 = jsonObject.getString("offResource15");
            slider.activeResource1 = jsonObject.getString("activeResource1");
            slider.activeResource2 = jsonObject.getString("activeResource2");
            slider.activeResource3 = jsonObject.has("activeResource3") ? jsonObject.getString("activeResource3") : jsonObject.getString("activeResource2");
            slider.activeResource4 = jsonObject.has("activeResource4") ? jsonObject.getString("activeResource4") : jsonObject.getString("activeResource2");
            slider.activeResource5 = jsonObject.has("activeResource5") ? jsonObject.getString("activeResource5") : jsonObject.getString("activeResource2");
            slider.activeResource6 = jsonObject.has("activeResource6") ? jsonObject.getString("activeResource6") : jsonObject.getString("activeResource2");
            slider.activeResource7 = jsonObject.has("activeResource7") ? jsonObject.getString("activeResource7") : jsonObject.getString("activeResource2");
            slider.activeResource8 = jsonObject.has("activeResource8") ? jsonObject.getString("activeResource8") : jsonObject.getString("activeResource2");
            slider.activeResource9 = jsonObject.has("activeResource9") ? jsonObject.getString("activeResource9") : jsonObject.getString("activeResource2");
            slider.activeResource10 = jsonObject.has("activeResource10") ? jsonObject.getString("activeResource10") : jsonObject.getString("activeResource2");
            slider.activeResource11 = jsonObject.has("activeResource11") ? jsonObject.getString("activeResource11") : jsonObject.getString("activeResource2");
            slider.activeResource12 = jsonObject.has("activeResource12") ? jsonObject.getString("activeResource12") : jsonObject.getString("activeResource2");
            slider.activeResource13 = jsonObject.has("activeResource13") ? jsonObject.getString("activeResource13") : jsonObject.getString("activeResource2");
            slider.activeResource14 = jsonObject.has("activeResource14") ? jsonObject.getString("activeResource14") : jsonObject.getString("activeResource2");
            slider.activeResource15 = jsonObject.getString("activeResource15");
        }
        if (slider.id == 106) {
            Log.e("TAG", "Slider from json is " + slider.toString());
        }
        return slider;
    }

    /**
     * Reads the whole asset as UTF-8 and expects a top-level JSON array. If opening, reading or
     * parsing fails, the exception is printed and the method returns whatever sliders were already
     * added. That may be an empty list, or a prefix of the array when a later element is
     * malformed.
     */
    public static List<VolumeSlider> parseSliderJson() {
        List<VolumeSlider> sliders = new ArrayList<>();
        // Try-with-resources closes the Okio source, and with it the asset stream, on both success
        // and failure.
        try (BufferedSource source = Okio.buffer(Okio.source(MyApp.getAppContext().getAssets().open("sliders.json")))) {
            String json = source.readUtf8();
            JSONArray jsonArray = new JSONArray(json);
            // Order is preserved, so index 0 of the array becomes the fallback returned by
            // getSliderById.
            for (int index = 0; index < jsonArray.length(); index++) {
                sliders.add(fromJson(jsonArray.getJSONObject(index)));
            }
        } catch (IOException | JSONException e) {
            // The error is swallowed here; callers get no signal beyond a shorter or empty list.
            e.printStackTrace();
        }
        // Never null. The list is created before the try, so even a failure returns an ArrayList.
        return sliders;
    }

    /**
     * Converts the raw padding from the JSON through Util.getDIP; a slider without a "padding" key
     * yields the conversion of 0.
     */
    public static int getPadding(VolumeSlider currentSlider) {
        return Util.getDIP(currentSlider.padding);
    }

    /**
     * Picks the muted or unmuted image name by the flag and resolves it to a resource id through
     * Util.getImageResourceId.
     */
    public static int getMuteImageViewResource(VolumeSlider currentSlider, boolean muted) {
        return Util.getImageResourceId(muted ? currentSlider.muted : currentSlider.unmuted);
    }

    /**
     * Maps a level from 1 to 15 to the matching slot, then chooses the on or off name by the flag.
     * For example, progress 7 with on false resolves offResource7. For the lines slider every slot
     * is null, so whatever Util.getImageResourceId does with null decides the result.
     */
    public static int getOnOffImageViewResource(VolumeSlider currentSlider, int progress, boolean on) {
        // The chain is an explicit equality test per level; supporting more than fifteen levels
        // needs new fields, new JSON keys in fromJson and new branches here.
        if (progress == 1) {
            return Util.getImageResourceId(on ? currentSlider.onResource1 : currentSlider.offResource1);
        } else if (progress == 2) {
            return Util.getImageResourceId(on ? currentSlider.onResource2 : currentSlider.offResource2);
        } else if (progress == 3) {
            return Util.getImageResourceId(on ? currentSlider.onResource3 : currentSlider.offResource3);
        } else if (progress == 4) {
            return Util.getImageResourceId(on ? currentSlider.onResource4 : currentSlider.offResource4);
        } else if (progress == 5) {
            return Util.getImageResourceId(on ? currentSlider.onResource5 : currentSlider.offResource5);
        } else if (progress == 6) {
            return Util.getImageResourceId(on ? currentSlider.onResource6 : currentSlider.offResource6);
        } else if (progress == 7) {
            return Util.getImageResourceId(on ? currentSlider.onResource7 : currentSlider.offResource7);
        } else if (progress == 8) {
            return Util.getImageResourceId(on ? currentSlider.onResource8 : currentSlider.offResource8);
        } else if (progress == 9) {
            return Util.getImageResourceId(on ? currentSlider.onResource9 : currentSlider.offResource9);
        } else if (progress == 10) {
            return Util.getImageResourceId(on ? currentSlider.onResource10 : currentSlider.offResource10);
        } else if (progress == 11) {
            return Util.getImageResourceId(on ? currentSlider.onResource11 : currentSlider.offResource11);
        } else if (progress == 12) {
            return Util.getImageResourceId(on ? currentSlider.onResource12 : currentSlider.offResource12);
        } else if (progress == 13) {
            return Util.getImageResourceId(on ? currentSlider.onResource13 : currentSlider.offResource13);
        } else if (progress == 14) {
            return Util.getImageResourceId(on ? currentSlider.onResource14 : currentSlider.offResource14);
        } else if (progress == 15) {
            return Util.getImageResourceId(on ? currentSlider.onResource15 : currentSlider.offResource15);
        } else {
            // Out-of-range progress falls back to the first resource
            return Util.getImageResourceId(on ? currentSlider.onResource1 : currentSlider.offResource1);
        }
    }

    /**
     * Same level mapping as getOnOffImageViewResource, but always from the active group, with no
     * on/off choice. Under incrementalActiveResource false every level resolves to the same name.
     */
    public static int getSliderActiveImageViewResource(VolumeSlider currentSlider, int progress) {
        if (progress == 1) {
            return Util.getImageResourceId(currentSlider.activeResource1);
        } else if (progress == 2) {
            return Util.getImageResourceId(currentSlider.activeResource2);
        } else if (progress == 3) {
            return Util.getImageResourceId(currentSlider.activeResource3);
        } else if (progress == 4) {
            return Util.getImageResourceId(currentSlider.activeResource4);
        } else if (progress == 5) {
            return Util.getImageResourceId(currentSlider.activeResource5);
        } else if (progress == 6) {
            return Util.getImageResourceId(currentSlider.activeResource6);
        } else if (progress == 7) {
            return Util.getImageResourceId(currentSlider.activeResource7);
        } else if (progress == 8) {
            return Util.getImageResourceId(currentSlider.activeResource8);
        } else if (progress == 9) {
            return Util.getImageResourceId(currentSlider.activeResource9);
        } else if (progress == 10) {
            return Util.getImageResourceId(currentSlider.activeResource10);
        } else if (progress == 11) {
            return Util.getImageResourceId(currentSlider.activeResource11);
        } else if (progress == 12) {
            return Util.getImageResourceId(currentSlider.activeResource12);
        } else if (progress == 13) {
            return Util.getImageResourceId(currentSlider.activeResource13);
        } else if (progress == 14) {
            return Util.getImageResourceId(currentSlider.activeResource14);
        } else if (progress == 15) {
            return Util.getImageResourceId(currentSlider.activeResource15);
        } else {
            // Out-of-range progress falls back to the first resource
            return Util.getImageResourceId(currentSlider.activeResource1);
        }
    }
    /**
     * A slider that fixes its colour in JSON returns it through Util.colorHexToInt. Only sliders
     * without "defaultOnColor" consult Prefs.getSliderColor, which receives this slider.
     */
    public int getSliderColor() {
        if (defaultOnColor != null) {
            return Util.colorHexToInt(defaultOnColor);
        }
        return Prefs.getSliderColor(this);
    }

    /**
     * Resolves the id stored by Prefs.getSliderId through the cached list. A stored id missing
     * from the asset yields the first slider rather than failing.
     */
    public static VolumeSlider getCurrentSlider() {
        return getSliderById(Prefs.getSliderId());
    }

    /**
     * Same lookup as getCurrentSlider but keyed by Prefs.getNotificationSliderId. Nothing here
     * checks that the slider found has notificationSupport set.
     */
    public static VolumeSlider getCurrentNotificationSlider() {
        return getSliderById(Prefs.getNotificationSliderId());
    }

    /**
     * Dumps the scalar fields and all forty-five resource names in one string. fromJson logs it
     * for the slider with id 106.
     */
    @Override
    public String toString() {
        return "VolumeSlider{" +
                "id='" + id +
                "'name='" + name + '\'' +
                ", padding=" + padding +
                ", muted='" + muted + '\'' +
                ", unmuted='" + unmuted + '\'' +
                ", notificationSupport" + notificationSupport + '\'' +
                ", customColorAllowed" + customColorAllowed + '\'' +
                ", defaultOnColor='" + defaultOnColor + '\'' +
                ", colorActiveResource='" + colorActiveResource + '\'' +
                ", colorOffResource='" + colorOffResource + '\'' +
                ", onResource1='" + onResource1 + '\'' +
                ", onResource2='" + onResource2 + '\'' +
                ", onResource3='" + onResource3 + '\'' +
                ", onResource4='" + onResource4 + '\'' +
                ", onResource5='" + onResource5 + '\'' +
                ", onResource6='" + onResource6 + '\'' +
                ", onResource7='" + onResource7 + '\'' +
                ", onResource8='" + onResource8 + '\'' +
                ", onResource9='" + onResource9 + '\'' +
                ", onResource10='" + onResource10 + '\'' +
                ", onResource11='" + onResource11 + '\'' +
                ", onResource12='" + onResource12 + '\'' +

                ", onResource13='" + onResource13 + '\'' +
                ", onResource14='" + onResource14 + '\'' +
                ", onResource15='" + onResource15 + '\'' +
                ", offResource1='" + offResource1 + '\'' +
                ", offResource2='" + offResource2 + '\'' +
                ", offResource3='" + offResource3 + '\'' +
                ", offResource4='" + offResource4 + '\'' +
                ", offResource5='" + offResource5 + '\'' +
                ", offResource6='" + offResource6 + '\'' +
                ", offResource7='" + offResource7 + '\'' +
                ", offResource8='" + offResource8 + '\'' +
                ", offResource9='" + offResource9 + '\'' +
                ", offResource10='" + offResource10 + '\'' +
                ", offResource11='" + offResource11 + '\'' +
                ", offResource12='" + offResource12 + '\'' +
                ", offResource13='" + offResource13 + '\'' +
                ", offResource14='" + offResource14 + '\'' +
                ", offResource15='" + offResource15 + '\'' +
                ", activeResource1='" + activeResource1 + '\'' +
                ", activeResource2='" + activeResource2 + '\'' +
                ", activeResource3='" + activeResource3 + '\'' +
                ", activeResource4='" + activeResource4 + '\'' +
                ", activeResource5='" + activeResource5 + '\'' +
                ", activeResource6='" + activeResource6 + '\'' +
                ", activeResource7='" + activeResource7 + '\'' +
                ", activeResource8='" + activeResource8 + '\'' +
                ", activeResource9='" + activeResource9 + '\'' +
                ", activeResource10='" + activeResource10 + '\'' +
                ", activeResource11='" + activeResource11 + '\'' +
                ", activeResource12='" + activeResource12 + '\'' +
                ", activeResource13='" + activeResource13 + '\'' +
                ", activeResource14='" + activeResource14 + '\'' +
                ", activeResource15='" + activeResource15 + '\'' +
                '}';
    }
}
