/*
 * Describes a selectable background and keeps the list of them in bgStyleResources. init builds
 * that list once: first one entry per stored custom background file, then the entries parsed from
 * the bgs.json asset. init(true) rebuilds the list. toJson and fromJson convert one entry to and
 * from a JSONObject, writing resourceId and filename only when they are set.
 */
package com.fenvetix.edgevolume;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okio.BufferedSource;
import okio.Okio;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VolumeBackground {

    public static final int DEFAULT_ROUNDED_RADIUS_DIP = 8;
    public static final int DEFAULT_BACKGROUND_COLOR = 0xFF252525;

    /**
     * Built with the two-argument constructor, so customColorAllowed is true and resourceId and
     * filename are null.
     */
    public static final VolumeBackground mDefaultBackground = new VolumeBackground(999991, "Default");

    /**
     * Custom file entries get style values from 999 upward; asset entries take theirs from the
     * JSON.
     */
    int style;
    String resourceId;
    String name;
    /**
     * Defaults to false. The two-argument constructor sets it to true, and fromJson sets it only
     * when the key is present.
     */
    boolean customColorAllowed = false;
    String filename;

    /**
     * Private and only ever set to true, so after the first init only init(true) rebuilds the
     * list.
     */
    private static boolean initDone = false;

    public VolumeBackground() {
        filename = null;
        customColorAllowed = false;
    }

    public VolumeBackground(int style, String resourceId, String name) {
        this.style = style;
        this.resourceId = resourceId;
        this.name = name;
        filename = null;
    }

    public VolumeBackground(int style, String name) {
        this.style = style;
        this.name = name;
        filename = null;
        customColorAllowed = true;
    }

    public static final List<VolumeBackground> bgStyleResources = new ArrayList<>();

    public static void init() {
        init(false);
    }

    public static void init(boolean forceInit) {

        if (initDone && !forceInit) return;
        // Cleared first so that a forced rebuild does not duplicate entries.
        bgStyleResources.clear();

        String[] filenames = Prefs.getCustomBackgroundFilenames();
        // Example: two stored files give styles 999 and 1000 with the names "1" and "2", placed
        // ahead of every asset entry.
        for (int i = 0; i < filenames.length; i++) {
            String filename = filenames[i];
            VolumeBackground background = new VolumeBackground();
            background.style = i + 999;
            background.filename = filename;
            background.name = "" + (i+1);
            bgStyleResources.add(background);
        }

        // If the asset cannot be read or parsed, the list ends up holding the custom entries plus
        // whatever was parsed before the error.
        List<VolumeBackground> backgrounds = parseBackgroundsJson();

        bgStyleResources.addAll(backgrounds);
        initDone = true;
    }

    public static List<VolumeBackground> parseBackgroundsJson() {

        List<VolumeBackground> backgrounds = new ArrayList<>();

        try (BufferedSource bufferedSource =
                    Okio.buffer(Okio.source(MyApp.getAppContext().getAssets().open("bgs.json")))) {

            // Reads the whole asset as UTF-8, and the top level must be a JSON array. On an
            // exception, entries already added stay in the list, and try-with-resources closes the
            // source.
            JSONArray ar = new JSONArray(bufferedSource.readUtf8());

            for (int i = 0; i < ar.length(); i++) {
                JSONObject background = ar.getJSONObject(i);
                backgrounds.add(VolumeBackground.fromJson(background));
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return backgrounds;
    }

    /**
     * style, name and customColorAllowed are always written. resourceId is written only when
     * non-null, and filename only when non-empty.
     */
    public JSONObject toJson() {

        JSONObject o = new JSONObject();
        try {
            o.put("style", style);
            if (resourceId != null) o.put("resourceId", resourceId);
            if (filename != null && !filename.isEmpty()) o.put("filename", filename);
            o.put("name", name);
            o.put("customColorAllowed", customColorAllowed);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o;
    }

    /**
     * style and name are required: if either is missing or of the wrong type, getInt or getString
     * throws and the method returns null. The optional keys keep the no-argument constructor's
     * defaults.
     */
    public static VolumeBackground fromJson(JSONObject o) {

        try {
            VolumeBackground settings = new VolumeBackground();
            settings.style = o.getInt("style");
            settings.name = o.getString("name");
            if (o.has("customColorAllowed")) settings.customColorAllowed = o.getBoolean("customColorAllowed");
            if (o.has("resourceId")) settings.resourceId = o.getString("resourceId");
            if (o.has("filename")) settings.filename = o.getString("filename");
            return settings;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String toString () {
        return toJson().toString();
    }

    /**
     * The name carries the current time, so a new file never takes the name of a stored or
     * deleted one.
     */
    public static String getCustomBgFilename() {
        return MyApp.getBaseFolder() + "/custom_bg_" + System.currentTimeMillis();
    }

    /**
     * Returns 150 for style 11 and 100 for any other style.
     */
    public static int getTopMargin(int bgStyle) {
        return (bgStyle == 11) ? 150 : 100;
    }
}
