/*
 * Drives the Edge panel through EdgeHost. Each test sets Prefs or AudioManager state, has the host
 * broadcast to CocktailSinglePlusProvider, then inflates the stored RemoteViews again to check
 * drawables, visibility, toasts, started components and Prefs. Images are checked through
 * Robolectric's shadow bitmap descriptions and drawable resource ids, not pixels. Taps go through
 * EdgeHost.tap, so each one acts on the panel as last published, and the main looper is drained
 * after it. Many tests chain steps, so later asserts depend on the state that earlier steps of the
 * same test left behind.
 */
package com.fenvetix.edgevolume;

import static android.media.AudioManager.STREAM_ALARM;
import static android.media.AudioManager.STREAM_MUSIC;
import static android.media.AudioManager.STREAM_RING;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;

import com.samsung.android.sdk.look.cocktailbar.SlookCocktailProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import java.io.File;
import java.io.FileOutputStream;

/** The Edge panel as the Edge host shows it and as a user taps it. */
@RunWith(RobolectricTestRunner.class)
public class EdgePanelTest {

    /**
     * The same application that EdgeHost broadcasts through, so the audio state set here is the
     * state the provider reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

    /**
     * Inflates the panel again on every call, so a call after a tap or an update sees the new
     * drawing, and a View held from an earlier call goes stale.
     */
    private static ImageView view(int id) {
        return EdgeHost.panel().findViewById(id);
    }

    /**
     * Reads the description that Robolectric's shadow bitmap keeps, which names the source
     * resource and records operations such as scaling or a colour filter. The cast fails if the
     * drawable is not a BitmapDrawable.
     */
    static String image(int id) {
        return shadowOf(((BitmapDrawable) view(id).getDrawable()).getBitmap()).getDescription();
    }

    /**
     * The resource id the drawable was loaded from, for images that are set by resource rather
     * than as a bitmap.
     */
    private static int resource(int id) {
        return shadowOf(view(id).getDrawable()).getCreatedFromResId();
    }

    /** Selects the background at this place of the list that the settings show. */
    private static void useBackground(int index) {
        // The update is needed because the panel is only redrawn when the host sends its update
        // broadcast.
        Prefs.setBackground(VolumeBackground.bgStyleResources.get(index));
        EdgeHost.update();
    }

    private void mode(int mode) {
        // Idling the looper lets the provider's reaction to the mode change run before the caller
        // asserts.
        audio.setMode(mode);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sends an action with a single int extra, the way the host or the system would.
     */
    private static void hostSends(String action, String extra, int value) {
        EdgeHost.send(new Intent(action).putExtra(extra, value));
    }

    @Test
    public void drawsSliderStreamsAndEachBackground() throws Exception {
        // With music at 8, the panel should show steps 1 to 7 as on, step 8 as active and steps 9
        // to 15 as off.
        audio.setStreamVolume(STREAM_MUSIC, 8, 0);
        Prefs.setCustomBackgroundColor(0xFF123456);
        EdgeHost.update();
        View panel = EdgeHost.panel();
        for (int i = 1; i <= 15; i++) {
            String step = image(VolumeIdsUtil.getSliderButtonId(i));
            // Worked example: step 3 must name style1_on3, step 8 must name style1_active8, and
            // step 12 must name style1_off12.
            assertTrue(step.contains((i < 8 ? "style1_on" : i == 8 ? "style1_active" : "style1_off") + i));
            // A colour filter appears only on steps at or below the level, which here means 1 to
            // 8.
            assertEquals(i <= 8, step.contains("ColorFilter"));
        }
        assertTrue(image(R.id.mute).contains("btn_style1_sound_on"));
        assertTrue(image(R.id.background).contains("ff123456"));
        // Music is the default stream, so its button uses the active icon while alarm keeps its
        // plain one.
        assertEquals(R.drawable.ic_media_active, resource(R.id.button_toggle_media));
        for (int id : new int[]{R.id.button_toggle_alarm, R.id.button_toggle_system,
                R.id.button_toggle_ringtone_row2, R.id.button_toggle_notifications_row2,
                R.id.button_toggle_voice_row2, R.id.button_settings}) {
            ImageView button = panel.findViewById(id);
            assertEquals(View.VISIBLE, button.getVisibility());
            assertNotNull(button.getDrawable());
        }
        assertEquals(R.drawable.ic_alarm, resource(R.id.button_toggle_alarm));
        // Bluetooth control is off, so that button is INVISIBLE: it is hidden but still takes up
        // its place in the layout.
        assertEquals(View.INVISIBLE, panel.findViewById(R.id.button_toggle_bluetooth).getVisibility());

        // Entry 3 of the settings list is expected to be a bundled drawable.
        useBackground(3);
        assertTrue(image(R.id.background).contains("drawable/bg_style1"));

        // A 50 by 100 PNG written to app storage becomes a custom background picture.
        File file = new File(app.getFilesDir(), "bg.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(50, 100, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Prefs.addCustomBackground(file.getPath());
        // init(true) rebuilds the background list so that it includes the new file, which the test
        // then expects at index 0, drawn scaled.
        VolumeBackground.init(true);
        useBackground(0);
        assertTrue(image(R.id.background).contains("scaled to"));

        // With slider id -1 the test expects a background bitmap 1 pixel wide, steps 20 pixels
        // high and a mute icon from another image set.
        Prefs.setSliderId(-1);
        useBackground(3);
        Bitmap none = ((BitmapDrawable) view(R.id.background).getDrawable()).getBitmap();
        assertEquals(1, none.getWidth());
        for (int i = 1; i <= 15; i++) {
            Bitmap line = ((BitmapDrawable) view(VolumeIdsUtil.getSliderButtonId(i)).getDrawable()).getBitmap();
            assertEquals(20, line.getHeight());
        }
        assertTrue(image(R.id.mute).contains("alina_sound_on"));

        // The custom slider tints the images of its base even when the base has fixed colours.
        Prefs.setSliderId(VolumeSlider.CUSTOM_SLIDER_ID);
        Prefs.setCustomSliderId(VolumeSlider.getSliderById(105));
        EdgeHost.update();
        assertTrue(image(VolumeIdsUtil.getSliderButtonId(1)).contains("ColorFilter"));
        assertTrue(image(VolumeIdsUtil.getSliderButtonId(8)).contains("ColorFilter"));
        assertTrue(image(R.id.mute).contains("ColorFilter"));
    }

    @Test
    public void stepTapSetsTheScaledVolume() {
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // Beep is off and vibrate is not set yet, so the first tap must neither vibrate nor play a
        // tone.
        Prefs.setPlayBeep(false);
        Prefs.setStreamType(STREAM_ALARM);
        audio.setStreamVolume(STREAM_ALARM, 2, 0);
        // The alarm stream starts muted, and a step tap is expected to unmute it as well as set
        // the level.
        audio.adjustStreamVolume(STREAM_ALARM, AudioManager.ADJUST_MUTE, 0);
        EdgeHost.update();
        EdgeHost.tap(R.id.btn15);
        // The expected 7 here and 4 below are Util.normalize of steps 15 and 8, mapped from 1..15
        // onto 1..7 as stepScaling checks. For step 8: (8 - 1) / 14 * 6 + 1 = 4.
        assertEquals(7, audio.getStreamVolume(STREAM_ALARM));
        assertFalse(audio.isStreamMute(STREAM_ALARM));
        assertEquals(0, shadowOf(vibrator).getMilliseconds());
        assertTrue(ShadowToneGenerator.getPlayedTones().isEmpty());

        Prefs.setPlayBeep(true);
        Prefs.setVibrate(true);
        EdgeHost.tap(R.id.btn8);
        assertEquals(4, audio.getStreamVolume(STREAM_ALARM));
        // With both feedback options on, one tap vibrates for VIBRATE_DURATION and plays
        // TONE_PROP_BEEP.
        assertEquals(CocktailSinglePlusProvider.VIBRATE_DURATION, shadowOf(vibrator).getMilliseconds());
        assertEquals(ToneGenerator.TONE_PROP_BEEP, ShadowToneGenerator.getPlayedTones().get(0).type());

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Policy access has to be granted before the test can set the interruption filter to none.
        shadowOf(nm).setNotificationPolicyAccessGranted(true);
        nm.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_NONE);
        Prefs.setStreamType(STREAM_RING);
        audio.setStreamVolume(STREAM_RING, 3, 0);
        EdgeHost.update();
        EdgeHost.tap(R.id.btn15);
        // Under Do Not Disturb, a ring volume tap is refused with a toast and the level stays at
        // 3.
        assertEquals(app.getString(R.string.do_not_disturb_mode_is_on), ShadowToast.getTextOfLatestToast());
        assertEquals(3, audio.getStreamVolume(STREAM_RING));
    }

    @Test
    public void muteTapMutesAndUnmutes() {
        // Music is the default stream here: the first mute tap mutes it and swaps the icon, and
        // the second tap unmutes it.
        EdgeHost.update();
        EdgeHost.tap(R.id.mute);
        assertTrue(audio.isStreamMute(STREAM_MUSIC));
        assertTrue(image(R.id.mute).contains("sound_off"));
        EdgeHost.tap(R.id.mute);
        assertFalse(audio.isStreamMute(STREAM_MUSIC));

        // Alarms cannot be muted, so the mute tap leaves the alarm stream unmuted and shows a
        // toast naming the stream.
        EdgeHost.tap(R.id.button_toggle_alarm);
        EdgeHost.tap(R.id.mute);
        assertFalse(audio.isStreamMute(STREAM_ALARM));
        assertEquals(app.getString(R.string.stream_not_mutable, app.getString(R.string.stream_alarms)),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void streamTapSwitchesTheStream() {
        // Popups are on, so every stream switch shows a toast naming the new stream.
        Prefs.setShowPopups(true);
        EdgeHost.update();
        // Each row holds a button id, the stream it should select and its active icon. Media comes
        // last, so the final toast and icon states belong to media.
        int[][] buttons = {
                {R.id.button_toggle_alarm, STREAM_ALARM, R.drawable.ic_alarm_active},
                {R.id.button_toggle_system, AudioManager.STREAM_SYSTEM, R.drawable.ic_system_active},
                {R.id.button_toggle_ringtone_row2, STREAM_RING, R.drawable.ic_call_active},
                {R.id.button_toggle_notifications_row2, AudioManager.STREAM_NOTIFICATION,
                        R.drawable.ic_notification_active},
                {R.id.button_toggle_voice_row2, AudioManager.STREAM_VOICE_CALL, R.drawable.ic_voice_active},
                {R.id.button_toggle_media, STREAM_MUSIC, R.drawable.ic_media_active}};
        for (int[] button : buttons) {
            EdgeHost.tap(button[0]);
            assertEquals(button[1], Prefs.getStreamType());
            assertEquals(button[2], resource(button[0]));
        }
        assertEquals(app.getString(R.string.stream_media), ShadowToast.getTextOfLatestToast());
        // Once alarm is no longer selected, its button goes back to the inactive icon.
        assertEquals(R.drawable.ic_alarm, resource(R.id.button_toggle_alarm));
    }

    @Test
    public void settingsTapOpensTheSettings() {
        EdgeHost.update();
        // The settings button starts ConfigureActivity.
        EdgeHost.tap(R.id.button_settings);
        assertEquals(ConfigureActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void enableAndVisibilityChanges() {
        Intent enabled = new Intent(SlookCocktailProvider.ACTION_COCKTAIL_ENABLED);
        // With popups off, enabling sets the flag but starts no notification service.
        EdgeHost.send(enabled);
        assertTrue(Prefs.getEnabled());
        assertNull(shadowOf(app).getNextStartedService());
        Prefs.setShowPopups(true);
        // With popups on, the same broadcast starts VolumeNotificationService.
        // getNextStartedService consumes that request, so the next check starts from empty.
        EdgeHost.send(enabled);
        assertEquals(VolumeNotificationService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Once the service has been created, enabling again starts nothing more.
        Robolectric.buildService(VolumeNotificationService.class).create();
        EdgeHost.send(enabled);
        assertNull(shadowOf(app).getNextStartedService());

        // On a visibility change, slider 102 is kept for a premium user with the trial off.
        Prefs.setSliderId(102);
        Prefs.setTrialEnabled(false);
        Prefs.setIsPremium(true);
        hostSends(SlookCocktailProvider.ACTION_COCKTAIL_VISIBILITY_CHANGED,
                SlookCocktailProvider.EXTRA_COCKTAIL_VISIBILITY, 2);
        assertEquals(102, Prefs.getSliderId());
        // Without premium and without a trial, the next visibility change falls back to slider
        // 100.
        Prefs.setIsPremium(false);
        hostSends(SlookCocktailProvider.ACTION_COCKTAIL_VISIBILITY_CHANGED,
                SlookCocktailProvider.EXTRA_COCKTAIL_VISIBILITY, 2);
        assertEquals(100, Prefs.getSliderId());
    }

    @Test
    public void bluetoothHeadsetShowsItsButton() {
        // With the permission granted and control on, a connect broadcast reporting a connected
        // headset makes the Bluetooth button visible.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH);
        Prefs.setEnableBluetoothControl(true);
        EdgeHost.update();
        shadowOf(BluetoothAdapter.getDefaultAdapter())
                .setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED);
        hostSends(CocktailSinglePlusProvider.ACTION_BLUETOOTH_CONNECT,
                BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothAdapter.STATE_CONNECTED);
        assertEquals(View.VISIBLE, view(R.id.button_toggle_bluetooth).getVisibility());

        shadowOf(BluetoothAdapter.getDefaultAdapter())
                .setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_DISCONNECTED);
        // After the disconnect the button hides again, and media is expected to be the selected
        // stream.
        hostSends(CocktailSinglePlusProvider.ACTION_BLUETOOTH_CONNECT,
                BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothAdapter.STATE_DISCONNECTED);
        assertEquals(View.INVISIBLE, view(R.id.button_toggle_bluetooth).getVisibility());
        assertEquals(STREAM_MUSIC, Prefs.getStreamType());
    }

    @Test
    public void audioModeSwitchesTheStreamUntilDisabled() {
        Prefs.setStreamType(STREAM_ALARM);
        EdgeHost.update();
        // Ringtone mode switches to the ring stream and call mode to voice call. Normal mode is
        // expected to restore alarm, the stream that was chosen before.
        mode(AudioManager.MODE_RINGTONE);
        assertEquals(STREAM_RING, Prefs.getStreamType());
        assertEquals(R.drawable.ic_call_active, resource(R.id.button_toggle_ringtone_row2));
        mode(AudioManager.MODE_IN_CALL);
        assertEquals(AudioManager.STREAM_VOICE_CALL, Prefs.getStreamType());
        mode(AudioManager.MODE_NORMAL);
        assertEquals(STREAM_ALARM, Prefs.getStreamType());

        // After the disable broadcast, mode changes no longer move the stream.
        EdgeHost.send(new Intent(SlookCocktailProvider.ACTION_COCKTAIL_DISABLED));
        mode(AudioManager.MODE_RINGTONE);
        assertEquals(STREAM_ALARM, Prefs.getStreamType());

        // On a device each broadcast reaches a new provider: one listener in all, which the
        // disable removes and the next update adds again.
        mode(AudioManager.MODE_NORMAL);
        Intent update = new Intent(SlookCocktailProvider.ACTION_COCKTAIL_UPDATE);
        new CocktailSinglePlusProvider().onReceive(app, update);
        new CocktailSinglePlusProvider().onReceive(app, update);
        new CocktailSinglePlusProvider().onReceive(app, new Intent(SlookCocktailProvider.ACTION_COCKTAIL_DISABLED));
        // Two updates and one disable leave no listener, so ringtone mode keeps alarm.
        mode(AudioManager.MODE_RINGTONE);
        assertEquals(STREAM_ALARM, Prefs.getStreamType());
        new CocktailSinglePlusProvider().onReceive(app, update);
        // The next update registers the listener again, so call mode switches to voice call.
        mode(AudioManager.MODE_IN_CALL);
        assertEquals(AudioManager.STREAM_VOICE_CALL, Prefs.getStreamType());
    }

    @Test
    public void stepScaling() {
        assertEquals(1, Util.normalize(1, 1, 15, 1, 7));
        // normalize maps a value linearly from one range onto another, for example (8 - 1) / (15 -
        // 1) * (7 - 1) + 1 = 4. The ends of the first range map onto the ends of the second.
        assertEquals(4, Util.normalize(8, 1, 15, 1, 7));
        assertEquals(7, Util.normalize(15, 1, 15, 1, 7));
        // The reverse direction also works: mapping 0..7 onto 1..15 sends 0 to 1 and 7 to 15.
        assertEquals(1, Util.normalize(0, 0, 7, 1, 15));
        assertEquals(15, Util.normalize(7, 0, 7, 1, 15));
        // The float overload: 5 sits halfway through 0..10, so it gives 15, halfway through
        // 10..20.
        assertEquals(15f, Util.normalize(5f, 0f, 10f, 10f, 20f), 0f);
    }

    @Test
    public void hiddenStreamFallsBackSilently() {
        Prefs.setShowPopups(true);
        Prefs.setStreamType(STREAM_ALARM);
        // When the chosen stream is hidden, the next update falls back to media.
        Prefs.setStreamVisibleAlarms(false);
        EdgeHost.update();
        assertEquals(STREAM_MUSIC, Prefs.getStreamType());
        // With media hidden and alarms visible again, alarm stays selected and the media button is
        // hidden.
        Prefs.setStreamVisibleMedia(false);
        Prefs.setStreamVisibleAlarms(true);
        EdgeHost.update();
        assertEquals(STREAM_ALARM, Prefs.getStreamType());
        assertEquals(View.INVISIBLE, view(R.id.button_toggle_media).getVisibility());
        // A Bluetooth stream with no connected headset is also replaced. The test expects no toast
        // for this fallback, even with popups on.
        Prefs.setStreamType(CocktailSinglePlusProvider.STREAM_TYPE_BLUETOOTH);
        EdgeHost.update();
        assertEquals(STREAM_ALARM, Prefs.getStreamType());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void panelIdsAreStored() {
        // Before any update, the stored ids read as a single INVALID_APPWIDGET_ID.
        assertArrayEquals(new int[]{AppWidgetManager.INVALID_APPWIDGET_ID}, Prefs.getAppWidgetIds());
        EdgeHost.update();
        assertArrayEquals(new int[]{EdgeHost.PANEL_ID}, Prefs.getAppWidgetIds());
        // An update without the ids extra leaves the stored ids unchanged.
        EdgeHost.send(new Intent(SlookCocktailProvider.ACTION_COCKTAIL_UPDATE));
        assertArrayEquals(new int[]{EdgeHost.PANEL_ID}, Prefs.getAppWidgetIds());
        Prefs.setAppWidgetIds(new int[]{3, 7});
        assertArrayEquals(new int[]{3, 7}, Prefs.getAppWidgetIds());
        // An empty array reads back as the single invalid id, the same as when nothing is stored.
        Prefs.setAppWidgetIds(new int[0]);
        assertArrayEquals(new int[]{AppWidgetManager.INVALID_APPWIDGET_ID}, Prefs.getAppWidgetIds());
    }
}
