/*
 * Robolectric tests for the main settings screen. They check that row summaries show stored
 * values, that switches store their settings and ask for runtime permissions, that the
 * visible-stream screen keeps at least one stream, and that a language change restarts the
 * settings. PremiumTest and SliderAndBackgroundTest import idle and click from here and reuse
 * item, and these helpers rely on the main looper being drained after each action.
 */
package com.fenvetix.edgevolume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

/** The settings screen, the visible streams and the language choice. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The extra key under which the system's permission request intent lists the permission names;
     * the answer must carry the same names back.
     */
    static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";

    static void idle() {
        // Runs every task queued on the main looper, so posted fragment transactions, adapter
        // updates and redraws finish before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The item view at a position of a list, laid out large enough to hold every item. */
    static View item(RecyclerView list, int position) {
        // idle first lets pending adapter changes reach the list. The exact 1080 by 20000 pixel
        // size makes the RecyclerView bind every item of a list of ordinary length, so rows that
        // would sit off a phone screen still have a holder; a taller list would leave later
        // positions without one.
        idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static ConfigureActivity open() {
        ConfigureActivity a = Robolectric.buildActivity(ConfigureActivity.class).setup().get();
        idle();
        return a;
    }

    static Preference row(ConfigureActivity a, String key) {
        // Same lookup as the one in PremiumTest, with the activity passed in so static tests can
        // share it.
        return ((PreferenceFragmentCompat) a.getSupportFragmentManager()
                .findFragmentById(R.id.settings_container)).findPreference(key);
    }

    static void click(ConfigureActivity a, String key) {
        row(a, key).performClick();
        idle();
    }

    /** Answers the permission request the screen made, as the system does when the user grants. */
    static String grant(ConfigureActivity a) {
        // The permission request the screen made is the next activity it started for a result.
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        String[] names = request.getStringArrayExtra(NAMES);
        // Granting in the shadow application first makes later permission checks pass. The result
        // intent then mimics the system's answer with a single PERMISSION_GRANTED entry, so only a
        // one-permission request is fully answered.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra(NAMES, names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_GRANTED}));
        idle();
        // Returns the first requested name so the caller can check which permission was asked for.
        return names[0];
    }

    @Test
    public void settingsScreenShowsStoredValuesAndItsRowsAct() {
        // These stored values are what the summaries below must reflect: slider 101 is named "Fat
        // line", and with four streams hidden the streams summary lists only media and alarms,
        // joined by a comma and a space.
        Prefs.setSliderId(101);
        Prefs.setBackground(new VolumeBackground(2, "bg_style2", "Ocean"));
        Prefs.setStreamVisibleNotifications(false);
        Prefs.setStreamVisibleSystem(false);
        Prefs.setStreamVisibleRingtone(false);
        Prefs.setStreamVisibleVoice(false);
        Prefs.setShowNotification(true);
        Prefs.setLanguage("de");
        ConfigureActivity a = open();

        assertEquals("Fat line", row(a, "select_slider").getSummary());
        assertEquals("Ocean", row(a, "select_bg").getSummary());
        assertEquals(Util.getString(R.string.stream_media) + ", " + Util.getString(R.string.stream_alarms),
                row(a, "select_streams").getSummary());
        assertEquals(Util.getString(R.string.notification_enabled), row(a, "notification_settings").getSummary());
        assertEquals(new Locale("de").getDisplayName(), row(a, "select_language").getSummary());

        // Each click toggles a switch once, so play beep ends off and vibrate ends on.
        click(a, "play_beep");
        click(a, "vibrate");
        assertFalse(Prefs.getPlayBeep());
        assertTrue(Prefs.getVibrate());

        Prefs.setShowNotification(false);
        ShadowActivity sa = shadowOf(a);
        NotificationManager nm = a.getSystemService(NotificationManager.class);
        // With notifications blocked, the popup switch stays off after the click. That click also
        // asked for the notification permission, and granting it once notifications are allowed
        // turns the switch and the popup setting on. It leaves the notification setting off and
        // starts VolumeNotificationService.
        shadowOf(nm).setNotificationsEnabled(false);
        click(a, "stream_popup");
        assertFalse(((SwitchPreferenceCompat) row(a, "stream_popup")).isChecked());
        shadowOf(nm).setNotificationsEnabled(true);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, grant(a));
        assertTrue(((SwitchPreferenceCompat) row(a, "stream_popup")).isChecked());
        assertTrue(Prefs.getShowPopups());
        assertFalse(Prefs.getShowNotification());
        assertEquals(VolumeNotificationService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        // The Bluetooth switch asks for BLUETOOTH_CONNECT and is on after that is granted.
        click(a, "bluetooth_control");
        assertEquals(Manifest.permission.BLUETOOTH_CONNECT, grant(a));
        assertTrue(Prefs.getEnableBluetoothControl());
        assertTrue(((SwitchPreferenceCompat) row(a, "bluetooth_control")).isChecked());

        // The contact row opens a mail compose intent with an empty mailto address. The FAQ and
        // how-to rows open web pages whose query carries the stored language de, and the how-to
        // page adds a search term.
        click(a, "contact");
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        click(a, "faq");
        assertEquals("https://faq.example/#/faq?theme=light&lang=de&v=55", sa.getNextStartedActivity().getDataString());
        click(a, "howto");
        assertEquals("https://faq.example/#/faq?theme=light&lang=de&q=howto&v=55", sa.getNextStartedActivity().getDataString());

        // A closed settings screen no longer hears the service's answer.
        ConfigureActivity closed = Robolectric.buildActivity(ConfigureActivity.class).setup().destroy().get();
        // A second activity was built, set up and destroyed; its receiver for the service's "pong"
        // answer must be gone after destroy, so the sync broadcast sets serviceRunning only on the
        // live screen.
        LocalBroadcastManager.getInstance(a).sendBroadcastSync(new Intent("pong"));
        assertTrue(a.serviceRunning);
        assertFalse(closed.serviceRunning);
    }

    @Test
    public void visibleStreamSwitchesStoreTheirStreamButKeepTheLastOne() {
        // Sets up the edge panel first so the alarm toggle's visibility can be read from it
        // afterwards.
        EdgeHost.update();
        ConfigureActivity a = open();
        click(a, "select_streams");
        for (int id : new int[]{R.id.streams_select_checkbox_media, R.id.streams_select_checkbox_alarms,
                R.id.streams_select_checkbox_notifications, R.id.streams_select_checkbox_system,
                R.id.streams_select_checkbox_ringtone}) {
            // One click on each of these five boxes leaves all five streams hidden.
            a.findViewById(id).performClick();
        }
        for (int stream : new int[]{AudioManager.STREAM_MUSIC, AudioManager.STREAM_ALARM,
                AudioManager.STREAM_NOTIFICATION, AudioManager.STREAM_SYSTEM, AudioManager.STREAM_RING}) {
            assertFalse(Prefs.isStreamVisible(stream));
        }
        // A hidden stream's toggle on the panel becomes INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, EdgeHost.panel().findViewById(R.id.button_toggle_alarm).getVisibility());

        CompoundButton voice = a.findViewById(R.id.streams_select_checkbox_voice);
        // With voice the only stream left, tapping its box leaves it ticked and stored as visible
        // and shows the minimum-count toast.
        voice.performClick();
        assertTrue(voice.isChecked());
        assertTrue(Prefs.getStreamVisibleVoice());
        assertEquals(Util.getString(R.string.min_count_visible_streams), ShadowToast.getTextOfLatestToast());

        // Going back refreshes the streams summary, which now names voice alone.
        a.findViewById(R.id.streams_select_back).performClick();
        idle();
        assertEquals(Util.getString(R.string.stream_voice), row(a, "select_streams").getSummary());
    }

    @Test
    public void languageChoiceIsAppliedAndRestartsTheSettingsOnlyWhenChanged() {
        ConfigureActivity a = open();
        click(a, "select_language");
        // Backing out of the language screen without a choice only returns to MySettingsFragment;
        // the activity neither finishes nor restarts.
        a.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertFalse(a.isFinishing());
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.settings_container) instanceof MySettingsFragment);

        click(a, "select_language");
        // Position 4 of the language list is French; choosing it stores "fr" and applies the
        // French locale to the application's resources at once.
        item(a.findViewById(R.id.lang_select_recyclerview), 4).performClick();
        assertEquals("fr", Prefs.getLanguage());
        assertEquals(Locale.FRENCH, RuntimeEnvironment.getApplication().getResources().getConfiguration().getLocales().get(0));

        // With the language changed, back finishes the activity and starts a new
        // ConfigureActivity; built from that intent, it shows the slider row title in French.
        a.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(a.isFinishing());
        Intent restart = shadowOf(a).getNextStartedActivity();
        assertEquals(ConfigureActivity.class.getName(), restart.getComponent().getClassName());
        ConfigureActivity restarted = Robolectric.buildActivity(ConfigureActivity.class, restart).setup().get();
        idle();
        assertEquals("Curseur", row(restarted, "select_slider").getTitle().toString());
    }
}
