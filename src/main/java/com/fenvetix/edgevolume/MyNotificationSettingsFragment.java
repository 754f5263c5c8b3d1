/*
 * Notification settings screen. onCreatePreferences inflates the preference XML, looks up the
 * switch, slider, background colour and reset entries, and registers the notification-permission
 * launcher. onResume then refreshes their state from Prefs and attaches the click and change
 * listeners. Changes are written to Prefs and pushed to the notification through
 * VolumeNotificationService, either by a local broadcast or by updateNotification. Because
 * onResume rebuilds everything, the reset handler calls it again to redraw the screen.
 */
package com.fenvetix.edgevolume;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

public class MyNotificationSettingsFragment extends PreferenceFragmentCompat {
    SwitchPreferenceCompat mNotificationSwitch;
    Preference mSliderPref;
    Preference mBackgroundColorPref;
    Preference mResetPref;

    /**
     * Created in onCreatePreferences, which runs during fragment creation, because
     * registerForActivityResult must be called before the fragment is started. It is null until
     * then.
     */
    ActivityResultLauncher<String> showPopupPermissionLauncher = null;

    @Override
    public void onCreatePreferences(@Nullable Bundle savedInstanceState, @Nullable String rootKey) {
        setPreferencesFromResource(R.xml.settings_notification, rootKey);
        mNotificationSwitch = findPreference("notification_enabled");

        mSliderPref = findPreference("notification_slider");

        mBackgroundColorPref = findPreference("notification_background_color");
        mResetPref = findPreference("notification_reset");

        showPopupPermissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                isGranted -> {
                    // The grant result itself is ignored. The system-wide notification setting
                    // decides whether to show the permission dialog or start the service.
                    if (!NotificationManagerCompat.from(requireContext()).areNotificationsEnabled()) {
                        Util.showNotificationPermissionDialog(requireActivity());
                    } else {
                        VolumeNotificationService.tryStartService();
                    }
                }
        );
    }

    @Override
    public void onResume() {
        boolean areNotificationsEnabled = NotificationManagerCompat.from(requireContext()).areNotificationsEnabled();

        // The switch shows as on only when both the stored preference and the system notification
        // setting allow it, so a user who turned off notifications in system settings sees it off.
        mNotificationSwitch.setChecked(Prefs.getShowNotification() && areNotificationsEnabled);
        mNotificationSwitch.setOnPreferenceChangeListener((preference, newValue) -> {
           if (((boolean) newValue)) {
               // The permission request is launched before the preference is saved and the update
               // is broadcast. The service itself is started in the launcher callback.
               showPopupPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
               Prefs.setShowNotification(true);
               Intent intent = new Intent(VolumeNotificationService.ACTION_UPDATE_NOTIFICATION);
               LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent);
           } else {
               ((NotificationManager)requireContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
               // Turning the switch off clears every posted notification, stops the service and
               // also turns off popups.
               Intent intent = new Intent(MyApp.getAppContext(), VolumeNotificationService.class);
               requireContext().stopService(intent);
               Prefs.setShowNotification(false);
               Prefs.setShowPopups(false);
           }
            // Returning true accepts the change, so the switch toggles in both branches.
            return true;
        });

        mSliderPref.setSummary(VolumeSlider.getCurrentNotificationSlider().name);
        mSliderPref.setOnPreferenceClickListener(preference -> {
            getParentFragmentManager().beginTransaction()
                    .replace(R.id.settings_container, new NotificationSliderSelectFragment())
                    .addToBackStack("notificationSliderSelect")
                    .commit();
            return true;
        });

        // A value of -1 is the stored marker for no custom colour, which shows the default summary
        // and no icon.
        int backgroundColor = Prefs.getNotificationBackgroundColor();
        boolean isCustomColor = (backgroundColor != -1);
        if (isCustomColor) {
            mBackgroundColorPref.setSummary(null);
            mBackgroundColorPref.setLayoutResource(R.layout.custom_preference_category_with_icon);
            mBackgroundColorPref.setIcon(Util.getColorDrawable(backgroundColor));
        } else {
            mBackgroundColorPref.setSummary(getString(R.string.default_word));
            mBackgroundColorPref.setLayoutResource(R.layout.custom_preference_category);
            mBackgroundColorPref.setIcon(null);
        }

        mBackgroundColorPref.setOnPreferenceClickListener(preference -> {
            // Without premium and with the trial over, the upgrade dialog appears and returning
            // false rejects the click.
            if (!IapUtils.isPremium() && Prefs.trialExpired()) {
                Util.showGoPremiumAlertDialog(requireActivity());
                return false;
            }
            Util.showColorPickerDialog(requireContext(), (dialog, selectedColor, allColors) -> {
                Prefs.setNotificationBackgroundColor(selectedColor);
                mBackgroundColorPref.setSummary(null);
                mBackgroundColorPref.setLayoutResource(R.layout.custom_preference_category_with_icon);
                mBackgroundColorPref.setIcon(Util.getColorDrawable(selectedColor));
                VolumeNotificationService.updateNotification();
            });
            return true;
        });

        mResetPref.setOnPreferenceClickListener(preference -> {
            // Read before the id is reset, so the colour reset applies to the slider that was
            // selected, not to the default one.
            VolumeSlider currentSlider = VolumeSlider.getCurrentNotificationSlider();
            Prefs.setNotificationBackgroundColor(-1);
            Prefs.setNotificationSliderId(VolumeSlider.DEFAULT_SLIDER_ID);
            Prefs.setNotificationSliderColor(currentSlider, VolumeSlider.DEFAULT_SLIDER_COLOR);
            VolumeNotificationService.updateNotification();

            mBackgroundColorPref.setSummary(getString(R.string.default_word));
            mBackgroundColorPref.setLayoutResource(R.layout.custom_preference_category);
            // Calling onResume rebuilds the switch, summaries and icon from the reset prefs and
            // reattaches the listeners. It also calls super.onResume again.
            onResume();

            Util.showToast(requireContext(), getString(R.string.reset));
            return true;
        });

        super.onResume();
    }
}
