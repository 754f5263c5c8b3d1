/*
 * Application entry point that stores the application context and locale-specific resources in
 * static fields, seeds defaults on the first launch, and rewrites old stored slider, notification
 * slider and background preferences into the current id-based scheme. onCreate must finish before
 * any static helper is used, because getBaseFolder, getAppContext, getLocalizedResources and
 * setLocale all read the static context it assigns. The language comes from Prefs and is applied
 * once at startup, and later calls to setLocale swap the shared Resources returned by
 * getAppResources. The migration runs on every start, but it rewrites the stored ids, so each old
 * id is converted only once.
 */
package com.fenvetix.edgevolume;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MyApp extends Application {
    /**
     * Set in onCreate from getApplicationContext() and null until then, so none of the static
     * helpers below can run earlier.
     */
    private static Context context;
    /**
     * Resources resolved for the chosen language. setLocale replaces it, so callers get the
     * current language only by fetching it through getAppResources each time.
     */
    private static Resources resources;

    @Override
    public void onCreate() {
        super.onCreate();

        // Must be assigned first, because getLocalizedResources below reads it through
        // getAppContext.
        context = getApplicationContext();
        Locale localeToSwitchTo = new Locale(Prefs.getLanguage());
        resources = getLocalizedResources(localeToSwitchTo);
        // setLocale also reassigns resources, so the value from the previous line is replaced by
        // one built after the app configuration was updated.
        setLocale(localeToSwitchTo);

        // The flag is set inside this block, so these defaults are written only on the first start
        // that finds it unset.
        if (!Prefs.getFirstLaunchDone()) {
            Prefs.setStreamType(AudioManager.STREAM_MUSIC);
            Prefs.setFirstLaunchDone();
            // The trial start is recorded as wall-clock epoch milliseconds at that first launch.
            Prefs.setTrialStart(System.currentTimeMillis());
        }

        // Sliders are initialised before legacyStyleUpdate because that method looks them up by
        // id.
        VolumeSlider.initSliders(true);

        legacyStyleUpdate();

    }

    /**
     * Converts preferences saved under older schemes into current ones. It first maps a stored
     * button style to the slider whose style field matches. It then translates old numeric slider
     * ids into one of the base ids 100 to 104, storing the colour tied to the old id. It does the
     * same for the notification slider, and finally replaces two old background styles with the
     * default background plus a custom colour. Every branch writes an id outside the old set, so a
     * second run finds nothing to change.
     */
    private void legacyStyleUpdate() {
        // A value of -1 means no legacy button style is stored.
        if (Prefs.getButtonStyle() != -1) {
            // a legacy button style is set, so map it to the matching slider id
            VolumeSlider.initSliders();
            // The first match wins. If no slider has that style, the button style stays set and
            // this loop runs again on the next start.
            for (VolumeSlider volumeSlider : VolumeSlider.volumeSliders) {
                if (volumeSlider.style == Prefs.getButtonStyle()) {
                    Prefs.setSliderId(volumeSlider.id);
                    Prefs.resetButtonStyle();
                    break;
                }
            }
        }
        // These are the target sliders for the old ids, looked up once and reused by every branch
        // below. The id checks run after the button-style step, so if that step wrote one of the
        // old ids, it is converted in this same call.
        VolumeSlider rectangleSlider = VolumeSlider.getSliderById(100);
        VolumeSlider fatlineSlider = VolumeSlider.getSliderById(101);
        VolumeSlider thinlineSlider = VolumeSlider.getSliderById(102);
        VolumeSlider mutelineSlider = VolumeSlider.getSliderById(103);
        VolumeSlider horizontalSlider = VolumeSlider.getSliderById(104);

        // migrate old slider style spec to new slider id system
        if (Prefs.getSliderId() == 15) {
            // Example: a stored id of 15 writes the same hex colour as both the slider colour and
            // the mute colour of slider 100, then switches the id to 100. In every branch of this
            // chain, the slider and mute colours get the same value.
            Prefs.setSliderColor(rectangleSlider, Util.colorHexToInt("0181FD"));
            Prefs.setMuteColor(rectangleSlider, Util.colorHexToInt("0181FD"));
            Prefs.setSliderId(100);
        } else if (Prefs.getSliderId() == 16) {
            Prefs.setSliderColor(rectangleSlider, Util.colorHexToInt("FF9F00"));
            Prefs.setMuteColor(rectangleSlider, Util.colorHexToInt("FF9F00"));
            Prefs.setSliderId(100);
        } else if (Prefs.getSliderId() == 25) {
            Prefs.setSliderColor(rectangleSlider, Util.colorHexToInt("00FF10"));
            Prefs.setMuteColor(rectangleSlider, Util.colorHexToInt("00FF10"));
            Prefs.setSliderId(100);
        } else if (Prefs.getSliderId() == 26) {
            Prefs.setSliderColor(rectangleSlider, Util.colorHexToInt("D8FE00"));
            Prefs.setMuteColor(rectangleSlider, Util.colorHexToInt("D8FE00"));
            Prefs.setSliderId(100);
        } else if (Prefs.getSliderId() == 16) {
            Prefs.setSliderColor(rectangleSlider, Util.colorHexToInt("FF9F00"));
            Prefs.setMuteColor(rectangleSlider, Util.colorHexToInt("FF9F00"));
            Prefs.setSliderId(100);
        } else if (Prefs.getSliderId() == 17) {
            Prefs.setSliderColor(rectangleSlider, Util.colorHexToInt("FFFFFF"));
            Prefs.setMuteColor(rectangleSlider, Util.colorHexToInt("FFFFFF"));
            Prefs.setSliderId(100);
        } else if (Prefs.getSliderId() == 18) {
            Prefs.setSliderColor(rectangleSlider, Util.colorHexToInt("B450EA"));
            Prefs.setMuteColor(rectangleSlider, Util.colorHexToInt("B450EA"));
            Prefs.setSliderId(100);
        } else if (Prefs.getSliderId() == 30) {
            // Ids 30 to 35 move to slider 101, each with its own paired colour.
            Prefs.setSliderColor(fatlineSlider, Util.colorHexToInt("0181FD"));
            Prefs.setMuteColor(fatlineSlider, Util.colorHexToInt("0181FD"));
            Prefs.setSliderId(101);
        } else if (Prefs.getSliderId() == 31) {
            Prefs.setSliderColor(fatlineSlider, Util.colorHexToInt("FF9F00"));
            Prefs.setMuteColor(fatlineSlider, Util.colorHexToInt("FF9F00"));
            Prefs.setSliderId(101);
        } else if (Prefs.getSliderId() == 32) {
            Prefs.setSliderColor(fatlineSlider, Util.colorHexToInt("D8FE00"));
            Prefs.setMuteColor(fatlineSlider, Util.colorHexToInt("D8FE00"));
            Prefs.setSliderId(101);
        } else if (Prefs.getSliderId() == 33) {
            Prefs.setSliderColor(fatlineSlider, Util.colorHexToInt("FFFFFF"));
            Prefs.setMuteColor(fatlineSlider, Util.colorHexToInt("FFFFFF"));
            Prefs.setSliderId(101);
        } else if (Prefs.getSliderId() == 34) {
            Prefs.setSliderColor(fatlineSlider, Util.colorHexToInt("B450EA"));
            Prefs.setMuteColor(fatlineSlider, Util.colorHexToInt("B450EA"));
            Prefs.setSliderId(101);
        } else if (Prefs.getSliderId() == 35) {
            Prefs.setSliderColor(fatlineSlider, Util.colorHexToInt("00FF10"));
            Prefs.setMuteColor(fatlineSlider, Util.colorHexToInt("00FF10"));
            Prefs.setSliderId(101);
        } else if (Prefs.getSliderId() == 36) {
            // Ids 36 to 41 move to slider 102.
            Prefs.setSliderColor(thinlineSlider, Util.colorHexToInt("0181FD"));
            Prefs.setMuteColor(thinlineSlider, Util.colorHexToInt("0181FD"));
            Prefs.setSliderId(102);
        } else if (Prefs.getSliderId() == 37) {
            Prefs.setSliderColor(thinlineSlider, Util.colorHexToInt("FF9F00"));
            Prefs.setMuteColor(thinlineSlider, Util.colorHexToInt("FF9F00"));
            Prefs.setSliderId(102);
        } else if (Prefs.getSliderId() == 38) {
            Prefs.setSliderColor(thinlineSlider, Util.colorHexToInt("D8FE00"));
            Prefs.setMuteColor(thinlineSlider, Util.colorHexToInt("D8FE00"));
            Prefs.setSliderId(102);
        } else if (Prefs.getSliderId() == 39) {
            Prefs.setSliderColor(thinlineSlider, Util.colorHexToInt("FFFFFF"));
            Prefs.setMuteColor(thinlineSlider, Util.colorHexToInt("FFFFFF"));
            Prefs.setSliderId(102);
        } else if (Prefs.getSliderId() == 40) {
            Prefs.setSliderColor(thinlineSlider, Util.colorHexToInt("B450EA"));
            Prefs.setMuteColor(thinlineSlider, Util.colorHexToInt("B450EA"));
            Prefs.setSliderId(102);
        } else if (Prefs.getSliderId() == 41) {
            Prefs.setSliderColor(thinlineSlider, Util.colorHexToInt("00FF10"));
            Prefs.setMuteColor(thinlineSlider, Util.colorHexToInt("00FF10"));
            Prefs.setSliderId(102);
        } else if (Prefs.getSliderId() == 4) {
            // Ids 4, 6, 7 and 8 move to slider 103. Ids not listed anywhere in this chain,
            // including 100 to 104, are left as they are.
            Prefs.setSliderColor(mutelineSlider, Util.colorHexToInt("33B5E5"));
            Prefs.setMuteColor(mutelineSlider, Util.colorHexToInt("33B5E5"));
            Prefs.setSliderId(103);
        } else if (Prefs.getSliderId() == 6) {
            Prefs.setSliderColor(mutelineSlider, Util.colorHexToInt("00FF10"));
            Prefs.setMuteColor(mutelineSlider, Util.colorHexToInt("00FF10"));
            Prefs.setSliderId(103);
        } else if (Prefs.getSliderId() == 7) {
            Prefs.setSliderColor(mutelineSlider, Util.colorHexToInt("B450EA"));
            Prefs.setMuteColor(mutelineSlider, Util.colorHexToInt("B450EA"));
            Prefs.setSliderId(103);
        } else if (Prefs.getSliderId() == 8) {
            Prefs.setSliderColor(mutelineSlider, Util.colorHexToInt("D8FE00"));
            Prefs.setMuteColor(mutelineSlider, Util.colorHexToInt("D8FE00"));
            Prefs.setSliderId(103);
        } else if (Prefs.getSliderId() == 19) {
            // Ids 19 to 22, 27 and 28 move to slider 104.
            Prefs.setSliderColor(horizontalSlider, Util.colorHexToInt("0181FD"));
            Prefs.setMuteColor(horizontalSlider, Util.colorHexToInt("0181FD"));
            Prefs.setSliderId(104);
        } else if (Prefs.getSliderId() == 20) {
            Prefs.setSliderColor(horizontalSlider, Util.colorHexToInt("B450EA"));
            Prefs.setMuteColor(horizontalSlider, Util.colorHexToInt("B450EA"));
            Prefs.setSliderId(104);
        } else if (Prefs.getSliderId() == 21) {
            Prefs.setSliderColor(horizontalSlider, Util.colorHexToInt("FFFFFF"));
            Prefs.setMuteColor(horizontalSlider, Util.colorHexToInt("FFFFFF"));
            Prefs.setSliderId(104);
        } else if (Prefs.getSliderId() == 22) {
            Prefs.setSliderColor(horizontalSlider, Util.colorHexToInt("D8FE00"));
            Prefs.setMuteColor(horizontalSlider, Util.colorHexToInt("D8FE00"));
            Prefs.setSliderId(104);
        } else if (Prefs.getSliderId() == 27) {
            Prefs.setSliderColor(horizontalSlider, Util.colorHexToInt("FF9F00"));
            Prefs.setMuteColor(horizontalSlider, Util.colorHexToInt("FF9F00"));
            Prefs.setSliderId(104);
        } else if (Prefs.getSliderId() == 28) {
            Prefs.setSliderColor(horizontalSlider, Util.colorHexToInt("00FF10"));
            Prefs.setMuteColor(horizontalSlider, Util.colorHexToInt("00FF10"));
            Prefs.setSliderId(104);
        }

        // migrate old notification slider style spec to new slider id system
        if (Prefs.getNotificationSliderId() == 15) {
            // Only a slider colour is written here, not a mute colour. Only the old ids 15 to 18,
            // 25, 26 and 30 to 35 are recognised, so others, such as 36 or 4, keep their stored
            // value.
            Prefs.setNotificationSliderColor(rectangleSlider, Util.colorHexToInt("0181FD"));
            Prefs.setNotificationSliderId(100);
        } else if (Prefs.getNotificationSliderId() == 16) {
            Prefs.setNotificationSliderColor(rectangleSlider, Util.colorHexToInt("FF9F00"));
            Prefs.setNotificationSliderId(100);
        } else if (Prefs.getNotificationSliderId() == 25) {
            Prefs.setNotificationSliderColor(rectangleSlider, Util.colorHexToInt("00FF10"));
            Prefs.setNotificationSliderId(100);
        } else if (Prefs.getNotificationSliderId() == 26) {
            Prefs.setNotificationSliderColor(rectangleSlider, Util.colorHexToInt("D8FE00"));
            Prefs.setNotificationSliderId(100);
        } else if (Prefs.getNotificationSliderId() == 16) {
            Prefs.setNotificationSliderColor(rectangleSlider, Util.colorHexToInt("FF9F00"));
            Prefs.setNotificationSliderId(100);
        } else if (Prefs.getNotificationSliderId() == 17) {
            Prefs.setNotificationSliderColor(rectangleSlider, Util.colorHexToInt("FFFFFF"));
            Prefs.setNotificationSliderId(100);
        } else if (Prefs.getNotificationSliderId() == 18) {
            Prefs.setNotificationSliderColor(rectangleSlider, Util.colorHexToInt("B450EA"));
            Prefs.setNotificationSliderId(100);
        } else if (Prefs.getNotificationSliderId() == 30) {
            Prefs.setNotificationSliderColor(fatlineSlider, Util.colorHexToInt("0181FD"));
            Prefs.setNotificationSliderId(101);
        } else if (Prefs.getNotificationSliderId() == 31) {
            Prefs.setNotificationSliderColor(fatlineSlider, Util.colorHexToInt("FF9F00"));
            Prefs.setNotificationSliderId(101);
        } else if (Prefs.getNotificationSliderId() == 32) {
            Prefs.setNotificationSliderColor(fatlineSlider, Util.colorHexToInt("D8FE00"));
            Prefs.setNotificationSliderId(101);
        } else if (Prefs.getNotificationSliderId() == 33) {
            Prefs.setNotificationSliderColor(fatlineSlider, Util.colorHexToInt("FFFFFF"));
            Prefs.setNotificationSliderId(101);
        } else if (Prefs.getNotificationSliderId() == 34) {
            Prefs.setNotificationSliderColor(fatlineSlider, Util.colorHexToInt("B450EA"));
            Prefs.setNotificationSliderId(101);
        } else if (Prefs.getNotificationSliderId() == 35) {
            Prefs.setNotificationSliderColor(fatlineSlider, Util.colorHexToInt("00FF10"));
            Prefs.setNotificationSliderId(101);
        }

        // migrate old background styles to the default background with a custom color
        if (Prefs.getBackground().style == 71) {
            // Style 71 becomes the default background with a packed int colour. Style 70 below
            // uses the String overload of setCustomBackgroundColor instead.
            Prefs.setBackground(VolumeBackground.mDefaultBackground);
            Prefs.setCustomBackgroundColor(0xFF252525);
        } else if (Prefs.getBackground().style == 70) {
            Prefs.setBackground(VolumeBackground.mDefaultBackground);
            Prefs.setCustomBackgroundColor("#FFFFFF");
        }
    }

    public static String getBaseFolder() {
        // Returns the app's internal files directory with a trailing slash, so callers can append
        // a file name directly. It throws a NullPointerException if called before onCreate,
        // because context is still null.
        return context.getFilesDir().getPath() + "/";
    }

    public static Context getAppContext() {
        return MyApp.context;
    }

    public static Resources getAppResources() {
        return MyApp.resources;
    }

    /**
     * Builds Resources for desiredLocale without touching the app's own configuration. The
     * configuration is copied before setLocale is called on it, and createConfigurationContext
     * returns a separate context whose resources use that copy. Each call creates a new context,
     * so a caller that needs the result repeatedly should keep it.
     */
    public static Resources getLocalizedResources(Locale desiredLocale) {
        Context ctx = getAppContext();
        Configuration conf = ctx.getResources().getConfiguration();
        conf = new Configuration(conf);
        conf.setLocale(desiredLocale);
        Context localizedContext = ctx.createConfigurationContext(conf);
        return localizedContext.getResources();
    }

    /**
     * Applies the locale to the application context's own configuration, changing the object
     * returned by getConfiguration in place. It then refreshes the static resources field with a
     * separately localized Resources, so getAppResources reflects the new language on every API
     * level.
     */
    public static void setLocale(Locale locale) {
        Resources resources = MyApp.context.getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        configuration.setLocale(locale);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            context.createConfigurationContext(configuration);
        } else {
            // updateConfiguration pushes the changed configuration and the current display metrics
            // into the shared Resources.
            resources.updateConfiguration(configuration, displayMetrics);
        }
        MyApp.resources = getLocalizedResources(locale);
    }

    /**
     * Builds a new list of 13 fixed device id strings on each call, so a caller may modify its
     * list without affecting later calls.
     */
    public static List<String> getTestDevices() {
        List<String> testDevices = new ArrayList<>();
        testDevices.add("46D31E66809397ED71FE89ED762C53A6");
        testDevices.add("9EEA969FF37E14B18F5FD673FAE71922");
        testDevices.add("5595FC53FCF8BB6B8468236432CCAB75");
        testDevices.add("6562DCB1E8D4012BAC27A166CAAAAFC5");
        testDevices.add("5DD4F4F43B86E3E5E938A34ABC1EF495");
        testDevices.add("10BC47B8FF1ABD2633D9DE163C4914A2");
        testDevices.add("7C5B9D4E5B65B04C6B89DC3B7BB208B2");
        testDevices.add("8689B7684E79C3AB42741A236EC5E45C");
        testDevices.add("F8EC5C5CD6E1CAE830E009FDFCBBD266");
        testDevices.add("2223A6A4C2F978478212648E21AD9563");
        testDevices.add("C09684AF0C20C5DEC730A9B41F8B3F68");
        testDevices.add("79F9E2C5103F18775B68D42049E5C6F7");
        testDevices.add("71F09377DA9F5AB803132455D91BEF51");
        return testDevices;
    }
}
