/*
 * Checks what MyApp.onCreate writes to SharedPreferences. Robolectric creates the application
 * before each test, so the first-launch defaults are already present when a test starts. The other
 * tests seed existing or legacy keys and call onCreate again to see what it keeps or migrates.
 */
package com.fenvetix.edgevolume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What MyApp.onCreate does at each start. */
@RunWith(RobolectricTestRunner.class)
public class MyAppTest {

    private final MyApp app = (MyApp) RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Test
    public void firstLaunchWritesDefaultsAndLoadsSliders() {
        assertTrue(prefs.getBoolean("firstLaunchDone", false));
        assertEquals(AudioManager.STREAM_MUSIC, prefs.getInt("streamType", -1));
        // A trial that has just started reports all of its days as left.
        assertEquals(Prefs.getTrialDays(), Prefs.getTrialDaysLeft());
        assertEquals("Rectangle", VolumeSlider.getCurrentSlider().name);
        assertEquals(101, VolumeSlider.getSliderById(101).id);
    }

    @Test
    public void laterLaunchKeepsTheTrialStart() {
        // Keys are written directly, as an earlier run would have left them. The relaunch must
        // keep both the trial start and the stream.
        prefs.edit().putLong("trial_start", 1000L).putInt("streamType", AudioManager.STREAM_ALARM).commit();
        app.onCreate();
        assertEquals(1000L, Prefs.getTrialStart());
        assertEquals(AudioManager.STREAM_ALARM, Prefs.getStreamType());
    }

    @Test
    public void legacySliderIdsMoveToTheNewSlidersWithTheirColours() {
        // The old slider ids 30 and 17 are expected to become sliders 101 and 100, and each gets
        // its colour set along with it.
        prefs.edit().putInt("sliderId", 30).putInt("notification_slider_id", 17).commit();
        app.onCreate();
        VolumeSlider fatline = VolumeSlider.getSliderById(101);
        assertEquals(101, Prefs.getSliderId());
        assertEquals(0xFF0181FD, Prefs.getSliderColor(fatline));
        assertEquals(0xFF0181FD, Prefs.getMuteColor(fatline));
        assertEquals(100, Prefs.getNotificationSliderId());
        assertEquals(0xFFFFFFFF, Prefs.getNotificationSliderColor(VolumeSlider.getSliderById(100)));
    }

    @Test
    public void legacyButtonStyleAndBackgroundsAreMigrated() {
        // Both the old button style and the background stored as JSON are rewritten, and the
        // button style key ends at -1.
        prefs.edit().putInt("button_style", 3)
                .putString("background", "{\"style\":71,\"name\":\"Old\"}").commit();
        app.onCreate();
        assertEquals(102, Prefs.getSliderId());
        assertEquals(-1, Prefs.getButtonStyle());
        assertEquals(999991, Prefs.getBackground().style);
        assertEquals(0xFF252525, Prefs.getCustomBackgroundColor());
    }
}
