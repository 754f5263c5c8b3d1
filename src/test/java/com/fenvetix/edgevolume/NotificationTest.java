/*
 * Tests VolumeNotificationService and its settings screens under Robolectric. The service is
 * started by taking the intent the app asked to start and running that intent through a
 * ServiceController. The tests then read the notification posted under id 1 and inflate its small
 * or big RemoteViews to check the drawn level and to tap its buttons. Settings are reached by
 * building ConfigureActivity and clicking preferences, and colours are chosen through the swatches
 * of the picker dialog. Volume changes are triggered by content notifications on the system
 * settings URI and counted with a local broadcast receiver.
 */
package com.fenvetix.edgevolume;

import static com.fenvetix.edgevolume.SettingsTest.idle;
import static com.fenvetix.edgevolume.SettingsTest.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.flask.colorpicker.ColorPickerView;
import com.samsung.android.sdk.look.cocktailbar.SlookCocktailManager;
import com.samsung.android.sdk.look.cocktailbar.SlookCocktailProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The notification service, its settings and its slider choice. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = app.getSystemService(AudioManager.class);
    private final NotificationManager nm = app.getSystemService(NotificationManager.class);
    /**
     * Set by openNotificationSettings and then used by the permission steps.
     */
    private ConfigureActivity activity;

    /** Runs the service the way Android would run the start that was asked for. */
    private ServiceController<VolumeNotificationService> runStartedService() {
        // Consumes the next start request. The assert fails if it targets another class, and a
        // missing request throws on getComponent.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(VolumeNotificationService.class.getName(), intent.getComponent().getClassName());
        // create and then startCommand with flags 0 and start id 1, the same order Android uses
        // for a first start.
        ServiceController<VolumeNotificationService> service =
                Robolectric.buildService(VolumeNotificationService.class, intent).create().startCommand(0, 1);
        idle();
        return service;
    }

    private List<String> listen(String action) {
        // Filled as local broadcasts arrive on the main thread, so callers idle before reading its
        // size.
        List<String> got = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent.getAction());
            }
        }, new IntentFilter(action));
        return got;
    }

    private Notification posted() {
        // The app posts under id 1, and this returns null once that notification has been
        // cancelled.
        return shadowOf(nm).getNotification(1);
    }

    private View shade(boolean big) {
        // The layout check confirms that the big or small view really is the one being read.
        RemoteViews views = big ? posted().bigContentView : posted().contentView;
        assertEquals(big ? R.layout.layout_notification_big : R.layout.layout_notification,
                views.getLayoutId());
        return views.apply(app, new FrameLayout(app));
    }

    /** The step drawn as the current level: the only one without a click. */
    private static int level(View shade) {
        // Returns 0 when every step has a click and -1 when more than one lacks one. If only step
        // 8 lacks a listener, the result is 8.
        int found = 0;
        for (int i = 1; i <= 15; i++) {
            if (!shade.findViewById(VolumeNotificationService.getSliderButtonId(i)).hasOnClickListeners()) {
                found = found == 0 ? i : -1;
            }
        }
        return found;
    }

    private static void tap(View view, int id) {
        view.findViewById(id).performClick();
        idle();
    }

    private Fragment shown() {
        // Idling first lets pending fragment transactions commit before the lookup.
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.settings_container);
    }

    private PreferenceFragmentCompat openNotificationSettings() {
        // setup brings the activity to resumed. The click on notification_settings then replaces
        // the root fragment, and shown() returns the replacement.
        activity = Robolectric.buildActivity(ConfigureActivity.class).setup().get();
        ((PreferenceFragmentCompat) shown()).findPreference("notification_settings").performClick();
        return (PreferenceFragmentCompat) shown();
    }

    private static ColorPickerView find(View view) {
        // A depth-first search of the dialog's views that returns the first ColorPickerView, or
        // null if there is none.
        if (view instanceof ColorPickerView) {
            return (ColorPickerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ColorPickerView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Picks swatch n in the open colour picker, presses OK and returns its colour. */
    private static int pickColour(int n) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The picker's n-th child is used as a swatch. Its tag holds the colour it picks, which is
        // read back after OK.
        View swatch = find(dialog.getWindow().getDecorView()).getChildAt(n);
        swatch.performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return (Integer) swatch.getTag();
    }

    @Test
    public void serviceShowsTheSliderFollowsTheVolumeAndPassesTapsToThePanel() {
        Prefs.setShowNotification(true);
        EdgeHost.update();
        // At volume 0, the shade is expected to draw step 1 as the level.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        VolumeNotificationService.tryStartService();
        ServiceController<VolumeNotificationService> service = runStartedService();
        assertEquals(1, level(shade(false)));
        assertEquals(View.VISIBLE, shade(false).findViewById(R.id.notification_mute).getVisibility());

        // Both ask with "ping" and start no second service when it answers.
        EdgeHost.send(new Intent(SlookCocktailProvider.ACTION_COCKTAIL_ENABLED));
        // The running service answered, so nothing was queued to start.
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(Robolectric.buildActivity(ConfigureActivity.class).setup().get().serviceRunning);

        List<String> changed = listen(VolumeNotificationService.VOLUME_CHANGED);
        // Kept so that a later check can tell whether the panel was published again.
        RemoteViews panel = SlookCocktailManager.getInstance(app).getRemoteViews(EdgeHost.PANEL_ID);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        // The settings change wakes the service's volume watch. Because the level has changed, it
        // sends one VOLUME_CHANGED and redraws both the panel and the shade.
        app.getContentResolver().notifyChange(Settings.System.CONTENT_URI, null);
        idle();
        assertEquals(1, changed.size());
        assertNotSame(panel, SlookCocktailManager.getInstance(app).getRemoteViews(EdgeHost.PANEL_ID));
        assertEquals(15, level(shade(false)));

        // A tap on the big view acts like a panel tap: step 8 sets music to 8.
        tap(shade(true), R.id.notification_btn8);
        assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(8, level(shade(false)));
        tap(shade(false), R.id.notification_mute);
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        // Switching to alarm hides the shade's mute button, matching the rule that alarms cannot
        // be muted.
        tap(shade(true), R.id.button_toggle_alarm);
        assertEquals(AudioManager.STREAM_ALARM, Prefs.getStreamType());
        assertEquals(View.INVISIBLE, shade(false).findViewById(R.id.notification_mute).getVisibility());

        // Once stopped, the service answers no "ping" and rebuilds no notification.
        service.destroy();
        // Cancelling first means any notification seen afterwards would have to be a fresh post.
        nm.cancelAll();
        VolumeNotificationService.updateNotification();
        idle();
        assertNull(posted());
        assertFalse(Robolectric.buildActivity(ConfigureActivity.class).setup().get().serviceRunning);
    }

    @Test
    public void notificationSettingsSwitchColourResetAndSliderRow() {
        // Premium is set so that colour and slider choices are not blocked.
        Prefs.setIsPremium(true);
        VolumeSlider fatLine = VolumeSlider.getSliderById(101);
        Prefs.setNotificationSliderId(101);
        Prefs.setNotificationSliderColor(fatLine, 0xFF00FF00);
        PreferenceFragmentCompat settings = openNotificationSettings();

        // Turning the switch on first requests POST_NOTIFICATIONS, and the granted result then
        // starts the service.
        settings.findPreference("notification_enabled").performClick();
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        runStartedService();
        assertTrue(Prefs.getShowNotification());

        settings.findPreference("notification_background_color").performClick();
        // The picked colour is stored in Prefs and applied as the live notification's color.
        int colour = pickColour(3);
        assertEquals(colour, Prefs.getNotificationBackgroundColor());
        assertEquals(colour, posted().color);

        // Reset sets the colour back to -1 and the slider to 100, and returns the fat line's
        // colour to its default.
        settings.findPreference("notification_reset").performClick();
        idle();
        assertEquals(-1, posted().color);
        assertEquals(100, Prefs.getNotificationSliderId());
        assertEquals(0xFF0181FD, Prefs.getNotificationSliderColor(fatLine));
        assertEquals("Reset", ShadowToast.getTextOfLatestToast());

        // Turning the switch off clears the flag, removes the notification and stops the service.
        settings.findPreference("notification_enabled").performClick();
        idle();
        assertFalse(Prefs.getShowNotification());
        assertNull(posted());
        assertEquals(VolumeNotificationService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());

        settings.findPreference("notification_slider").performClick();
        assertTrue(shown() instanceof NotificationSliderSelectFragment);
    }

    private static View row(RecyclerView list, int position, int id) {
        return item(list, position).findViewById(id);
    }

    @Test
    public void notificationSliderSelectStoresTheChoiceAndItsColour() {
        Prefs.setIsPremium(true);
        Prefs.setShowNotification(true);
        VolumeNotificationService.tryStartService();
        runStartedService();
        openNotificationSettings().findPreference("notification_slider").performClick();
        RecyclerView list = shown().requireView().findViewById(R.id.notification_slider_select_recyclerview);
        // The list has three slider rows, and row 2 draws a preview image.
        assertEquals(3, list.getAdapter().getItemCount());
        assertNotNull(((ImageView) row(list, 2, R.id.notification_slider_select_item_preview)).getDrawable());

        Notification before = posted();
        // Choosing row 1 stores slider 101, shows a toast and posts a new notification object.
        row(list, 1, R.id.notification_slider_item_radio).performClick();
        idle();
        assertEquals(101, Prefs.getNotificationSliderId());
        assertEquals("Fat line selected", ShadowToast.getTextOfLatestToast());
        assertNotSame(before, posted());

        // The colour button of row 0 sets that slider's colour but leaves slider 100 selected.
        row(list, 0, R.id.notification_slider_select_color).performClick();
        int colour = pickColour(5);
        assertEquals(colour, Prefs.getNotificationSliderColor(VolumeSlider.getSliderById(100)));
        assertEquals(100, Prefs.getNotificationSliderId());
    }

    private static CharSequence dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText();
    }

    @Test
    public void volumeWatchReportsEachRealChangeOnce() {
        // The service receives two start commands, yet each change must still be reported only
        // once.
        VolumeNotificationService.tryStartService();
        Robolectric.buildService(VolumeNotificationService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1).startCommand(0, 2);
        List<String> changed = listen(VolumeNotificationService.VOLUME_CHANGED);
        // A notification with no change in volume sends nothing.
        app.getContentResolver().notifyChange(Settings.System.CONTENT_URI, null);
        idle();
        assertEquals(0, changed.size());
        // A real change to 3 sends exactly one broadcast.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        app.getContentResolver().notifyChange(Settings.System.CONTENT_URI, null);
        idle();
        assertEquals(1, changed.size());
    }

    @Test
    public void switchNeedsNotificationsAllowedBySystem() {
        Prefs.setShowNotification(true);
        VolumeNotificationService.tryStartService();
        runStartedService();
        // The system blocks notifications, so the switch reads off even though Prefs say on.
        shadowOf(nm).setNotificationsEnabled(false);
        SwitchPreferenceCompat notificationSwitch = openNotificationSettings().findPreference("notification_enabled");
        assertFalse(notificationSwitch.isChecked());

        notificationSwitch.performClick();
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Denying the permission starts no service and shows a dialog explaining that the
        // permission is required.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(app.getString(R.string.configure_notification_permission_required), dialogMessage());
    }

    @Test
    public void afterTheTrialColourAndSliderChoicesAskForPremium() {
        // A trial start of 0 puts the trial in the past. Without premium, both the colour and
        // slider choices open the premium dialog and store nothing.
        Prefs.setTrialStart(0L);
        PreferenceFragmentCompat settings = openNotificationSettings();
        settings.findPreference("notification_background_color").performClick();
        idle();
        assertEquals(app.getString(R.string.premium_advantages), dialogMessage());
        assertEquals(-1, Prefs.getNotificationBackgroundColor());

        settings.findPreference("notification_slider").performClick();
        RecyclerView list = shown().requireView().findViewById(R.id.notification_slider_select_recyclerview);
        row(list, 1, R.id.notification_slider_item_radio).performClick();
        idle();
        assertEquals(100, Prefs.getNotificationSliderId());
        assertEquals(app.getString(R.string.premium_advantages), dialogMessage());
    }
}
