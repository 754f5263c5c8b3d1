/*
 * Builds the app's main settings screen from a preference XML and wires each row to a sub-screen,
 * a stored setting in Prefs, or an action such as opening a web page or starting a purchase.
 * onCreate starts a Remote Config fetch and, when it completes, copies the trial flags into Prefs
 * and re-runs onResume so the trial row uses the fetched values. onCreatePreferences looks up the
 * rows by key and registers two permission launchers. onResume then refreshes every summary,
 * checked state, visibility and click listener from Prefs, premium status and notification
 * permission state, and it runs again each time the user returns from a sub-screen. The popup and
 * Bluetooth switches may route through a permission request, and the launcher callbacks set the
 * switch and Prefs once the user answers.
 */
package com.fenvetix.edgevolume;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.PermissionChecker;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MySettingsFragment extends PreferenceFragmentCompat {

    Preference sliderPref;
    Preference bgPref;
    Preference visibleStreamsPref;
    SwitchPreferenceCompat playBeepPref;
    SwitchPreferenceCompat vibratePref;
    SwitchPreferenceCompat streamPopupPref;

    Preference notificationPref;

    SwitchPreferenceCompat bluetoothControlPref;

    Preference languagePref;

    Preference contactPref;
    Preference faqPref;
    Preference goPremiumPref;
    Preference trialPref;
    Preference howtoPref;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Both launchers stay null until onCreatePreferences registers them, and the popup and
     * Bluetooth change listeners call launch() on them.
     */
    ActivityResultLauncher<String> showPopupPermissionLauncher = null;
    ActivityResultLauncher<String> showBluetoothPermissionLauncher = null;

    /**
     * Value is in seconds, so Remote Config contacts the server at most once per hour and serves
     * cached values in between.
     */
    int remoteConfigMinFetchInterval = 3600; // One hour (60*60)


    @Override
    public void onCreate(Bundle savedInstanceState) {

        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(remoteConfigMinFetchInterval)
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        // The activity-scoped listener is removed when the activity stops, so a fetch that
        // finishes after that never reaches this callback.
        mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(requireActivity(), new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                if (task.isSuccessful()) {
                    Log.e("TAG", "Config params updated: " + task.getResult());
                } else {
                    Log.e("TAG", "Config params update failed");
                }
                // This runs on failure too; getBoolean and getLong then return the last activated
                // values, or false and 0 if nothing was ever activated.
                Prefs.setTrialEnabled(mFirebaseRemoteConfig.getBoolean("trial_enabled"));
                Prefs.setTrialDays(mFirebaseRemoteConfig.getLong("trial_days"));
                Log.e("TAG", "trial_enabled: " + Prefs.getTrialEnabled());
                Log.e("TAG", "trial_days: " + Prefs.getTrialDays());

                // Re-runs the whole refresh so the trial row's title and visibility reflect the
                // values just stored; onResume's guards handle a fragment that is no longer
                // attached.
                onResume();
            }
        });
        // The completion callback arrives later on the main thread, so by then super.onCreate has
        // run onCreatePreferences and the preference fields are filled in.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Each key below must exist in the settings XML, because findPreference returns null for
        // an unknown key and onResume uses most of these fields without a null check.
        setPreferencesFromResource(R.xml.settings, rootKey);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(MyApp.getAppContext());
        // The user property is the string "true" or "false".
        mFirebaseAnalytics.setUserProperty("isPremium", String.valueOf(IapUtils.isPremium()));

        sliderPref = findPreference("select_slider");
        bgPref = findPreference("select_bg");
        visibleStreamsPref = findPreference("select_streams");
        playBeepPref = findPreference("play_beep");
        vibratePref = findPreference("vibrate");
        streamPopupPref = findPreference("stream_popup");
        notificationPref = findPreference("notification_settings");
        bluetoothControlPref = findPreference("bluetooth_control");

        languagePref = findPreference("select_language");

        contactPref = findPreference("contact");
        faqPref = findPreference("faq");
        goPremiumPref = findPreference("go_premium");
        trialPref = findPreference("trial");
        howtoPref = findPreference("howto");

        // The permission result alone is not enough: the app-wide notification switch can still be
        // off. In that case the dialog is shown and the popup switch is unchecked.
        showPopupPermissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                isGranted -> {
                    NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(requireContext());
                    if(isGranted && notificationManagerCompat.areNotificationsEnabled()) {
                        if(streamPopupPref != null) {
                            streamPopupPref.setChecked(true);
                            Prefs.setShowPopups(true);
                            VolumeNotificationService.tryStartService();
                        }
                    } else {
                        Util.showNotificationPermissionDialog(requireActivity());
                        if(streamPopupPref != null) {
                            streamPopupPref.setChecked(false);
                        }
                    }
                });

        // Only a grant checks the switch and stores the flag; a denial just unchecks the switch.
        showBluetoothPermissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                isGranted -> {
                    if(!isGranted) {
                        if(bluetoothControlPref != null) {
                            bluetoothControlPref.setChecked(false);
                        }
                    } else {
                        // ACTION USER SELECTED GRANT PERMISSION FOR BLUETOOTH_CONNECT
                        if(bluetoothControlPref != null) {
                            bluetoothControlPref.setChecked(true);
                            Prefs.setEnableBluetoothControl(true);
                        }
                    }
                });


    }

    @Override
    public void onResume() {
        // Only skips the refresh when the fragment is both detached and not added. super.onResume
        // must still be called on every path, or the Fragment framework throws.
        if (isDetached() && !isAdded()) {
            super.onResume();
            return;
        }
        // requireContext throws IllegalStateException when the fragment has no context; that case
        // is reported to Crashlytics and the refresh is skipped.
        try {
            requireContext();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            super.onResume();
            return;
        }

        // Click listeners are reassigned on every resume, each replacing the previous one.
        sliderPref.setSummary(VolumeSlider.getCurrentSlider().name);
        // Adding the transaction to the back stack makes Back return to this fragment, which then
        // resumes and re-reads the chosen slider for the summary.
        sliderPref.setOnPreferenceClickListener(p -> {
            // Switch to the slider selection screen
            getParentFragmentManager().beginTransaction()
                    .replace(R.id.settings_container, new SliderSelectFragment())
                    .addToBackStack("sliderSelect")
                    .commit();
            return true;
        });

        bgPref.setSummary(Prefs.getBackground().name);
        bgPref.setOnPreferenceClickListener(p -> {
            // Switch to the background selection screen
            getParentFragmentManager().beginTransaction()
                    .replace(R.id.settings_container, new BackgroundSelectFragment())
                    .addToBackStack("backgroundSelect")
                    .commit();
            return true;
        });

        visibleStreamsPref.setSummary(getVisibleStreamsText());
        visibleStreamsPref.setOnPreferenceClickListener(p -> {
            getParentFragmentManager().beginTransaction()
                    .replace(R.id.settings_container, new VisibleStreamsFragment())
                    .addToBackStack("visibleStreams")
                    .commit();
            return true;
        });

        playBeepPref.setDefaultValue(Prefs.getPlayBeep());
        // Returning true lets the switch save its own value as well; Prefs is written directly as
        // well.
        playBeepPref.setOnPreferenceChangeListener((preference, newValue) -> {
            Util.logEvent(mFirebaseAnalytics, "onClick", "playBeep", String.valueOf(newValue));
            Prefs.setPlayBeep((boolean)newValue);
            return true;
        });

        vibratePref.setDefaultValue(Prefs.getVibrate());
        vibratePref.setOnPreferenceChangeListener((preference, newValue) -> {
            Util.logEvent(mFirebaseAnalytics, "onClick", "vibrate", String.valueOf(newValue));
            Prefs.setVibrate((boolean)newValue);
            return true;
        });

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(MyApp.getAppContext());
        boolean hasPermission = notificationManager.areNotificationsEnabled();
        // The row reads as enabled only when the system allows notifications and the user has
        // turned the notification on in Prefs.
        boolean enabled = hasPermission && Prefs.getShowNotification();
        String notificationStateSummary = Util.getString(enabled ? R.string.notification_enabled : R.string.notification_disabled);
        notificationPref.setSummary(notificationStateSummary);
        notificationPref.setOnPreferenceClickListener(p -> {
            // Switch to notification settings screen
            getParentFragmentManager().beginTransaction()
                    .replace(R.id.settings_container, new MyNotificationSettingsFragment())
                    .addToBackStack("notificationSettings")
                    .commit();
            return true;
        });

        initStreamPopupPref();
        initBluetoothControlPref();

        // The stored language code is turned into a readable name in the device's display locale,
        // e.g. a code of "fr" shows as "French" on an English device.
        Locale locale = new Locale(Prefs.getLanguage());
        languagePref.setSummary(locale.getDisplayName());
        languagePref.setOnPreferenceClickListener(p -> {
            // Switch to Language selection screen
            getParentFragmentManager().beginTransaction()
                    .replace(R.id.settings_container, new LanguageSelectFragment())
                    .addToBackStack("languageSelect")
                    .commit();
            return true;
        });

        faqPref.setOnPreferenceClickListener(p -> {
            Util.logEvent(mFirebaseAnalytics, "onClick", "FAQ", "FAQ button");
            String url = Util.composeFAQUrl();
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        });

        contactPref.setOnPreferenceClickListener(p -> {
            Util.logEvent(mFirebaseAnalytics, "onClick", "contact", "contact button");
            Util.composeEmail("contact@mail.example", "Edge Volume " + Util.getAppVersionName());
            return true;
        });


        // For premium users the purchase row is hidden and no click listener is set on it.
        if(IapUtils.isPremium()){
            goPremiumPref.setVisible(false);

        } else {
            String title = Util.getString(R.string.configure_go_premium);
            goPremiumPref.setTitle(title + " " + Util.getString(R.string.premium));
            goPremiumPref.setOnPreferenceClickListener(p->{
                Util.logEvent(mFirebaseAnalytics, "onClick", "goPremium", "goPremium button");
                IapUtils.doPurchase(requireActivity());
                return true;
            });
        }

        // Visibility is reset first because onResume runs many times and the premium or trial
        // state can change between runs. The row stays visible only for non-premium users while
        // the trial is enabled.
        trialPref.setVisible(true);
        if(!IapUtils.isPremium() && Prefs.getTrialEnabled()) {
            // An expired trial turns the row into a purchase button. Otherwise the title shows the
            // remaining days and no click listener is set in this branch.
            if(Prefs.trialExpired()){
                String trialTitle = Util.getString(R.string.configure_trial_expired);
                trialPref.setTitle(trialTitle);
                trialPref.setOnPreferenceClickListener(p->{
                    Util.logEvent(mFirebaseAnalytics, "onClick", "trialExpired", "trialExpired button");
                    IapUtils.doPurchase(requireActivity());

                    return true;
                });
            } else if(!IapUtils.isPremium()){
                trialPref.setTitle(Util.getString(R.string.configure_trial_days_left, Prefs.getTrialDaysLeft()));
            }
        } else {
            trialPref.setVisible(false);
        }


        // The help row appears only while the edge panel is not enabled and the show-how-to flag
        // is set; the URL is built with the "howto" argument.
        if(!Prefs.getEnabled() && Prefs.getShowHowTo()){
            howtoPref.setVisible(true);
            howtoPref.setIcon(R.drawable.ic_help);
            howtoPref.setTitle(Util.getString(R.string.howto));
            howtoPref.setSummary(Util.getString(R.string.edge_panel_not_enabled));
            howtoPref.setOnPreferenceClickListener(p -> {
                Util.logEvent(mFirebaseAnalytics, "onClick", "howto", "howto button");
                String url = Util.composeFAQUrl("howto");
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            });
        } else {
            howtoPref.setVisible(false);
        }

        super.onResume();
    }

    /**
     * Moves the stored trial start back by 24*60*60000 ms = 86,400,000 ms, which is one day, and
     * then refreshes the screen. Its signature matches a preference click listener.
     */
    private boolean extendTrialByDay(androidx.preference.Preference preference){
        long trialStart = Prefs.getTrialStart();
        trialStart-=(24*60*60000);
        Prefs.setTrialStart(trialStart);
        onResume();
        return true;
    }

    /**
     * Sets the popup switch to checked only when both the stored flag and the system notification
     * setting allow it. The change listener captures the NotificationManagerCompat created here.
     */
    private void initStreamPopupPref() {
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(requireContext());
        streamPopupPref.setChecked(Prefs.getShowPopups() && notificationManagerCompat.areNotificationsEnabled());
        streamPopupPref.setOnPreferenceChangeListener((preference, newValue) -> {
            if((boolean)newValue){
                Prefs.setShowPopups(true);
                // With notifications blocked, the change is rejected by returning false and the
                // launcher callback decides the final state. The flag has already been written as
                // true just above.
                if(!notificationManagerCompat.areNotificationsEnabled()){
                    showPopupPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                    streamPopupPref.setChecked(false);
                    return false;
                }
                // When the permission is already granted, the request still goes through the
                // launcher, whose callback checks the switch and tries to start the service.
                if(PermissionChecker.checkSelfPermission(requireContext(), Manifest.permission.POST_NOTIFICATIONS)==PackageManager.PERMISSION_GRANTED){
                    showPopupPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                }else{
                    Util.logEvent(mFirebaseAnalytics, "onClick", "showPopups", String.valueOf(newValue));
                    Prefs.setShowPopups(true);
                }
            }else{
                Util.logEvent(mFirebaseAnalytics, "onClick", "showPopups", String.valueOf(newValue));
                Prefs.setShowPopups(false);
                // The service is stopped only when neither popups nor the persistent notification
                // still need it.
                if(!Prefs.getShowPopups() && !Prefs.getShowNotification()) {
                    stopNotificationService();
                }
            }
            return true;
        });
    }

    /**
     * On Android 12 and newer, BLUETOOTH_CONNECT is a runtime permission, so the switch shows
     * checked only if that permission is held. On older versions the stored flag alone decides,
     * and the row is hidden at the end of this method.
     */
    private void initBluetoothControlPref() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { // S = Android 12
            boolean hasPermission = ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
            bluetoothControlPref.setChecked(hasPermission && Prefs.getEnableBluetoothControl());
        } else {
            bluetoothControlPref.setChecked(Prefs.getEnableBluetoothControl());
        }

        bluetoothControlPref.setOnPreferenceChangeListener((preference, newValue) -> {
            Util.logEvent(mFirebaseAnalytics, "onClick", "bluetoothControl", String.valueOf(newValue));

            if((boolean)newValue){
                Prefs.setEnableBluetoothControl(true);
                // FOR ANDROID 12 (API 31) and NEWER, REQUEST BLUETOOTH_CONNECT PERMISSION
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    boolean hasBluetoothPermission = ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
                    if(!hasBluetoothPermission) {
                        // ASK USER TO GRANT PERMISSION
                        showBluetoothPermissionLauncher.launch(Manifest.permission.BLUETOOTH_CONNECT);
                        // Returning false leaves the switch unchanged for now, and the launcher
                        // callback checks it if the permission is granted.
                        return false;
                    }
                }
            } else {
                Prefs.setEnableBluetoothControl(false);
            }
            return true;
        });

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            bluetoothControlPref.setVisible(false);
        }
    }

    /**
     * The contract reads two string extras from the result intent into a map. resultCode is
     * ignored, and a null intent gives null for both keys.
     */
    private ActivityResultContract<Object, Map<String, String>> getLanguageResultContract() {
        return new ActivityResultContract<Object, Map<String, String>>() {
            @Override
            public Intent createIntent(Context context, Object input) {
                return new Intent(context, LanguageSelectFragment.class);
            }

            @Override
            public Map<String, String> parseResult(int resultCode, Intent intent) {
                Map<String, String> resultMap = new HashMap<>();
                resultMap.put("language", intent != null ? intent.getStringExtra("language") : null);
                resultMap.put("incomingLanguage", intent != null ? intent.getStringExtra("incomingLanguage") : null);
                return resultMap;
            }
        };
    }

    private void stopNotificationService(){
        // The intent names the service class, so stopping it through the fragment's context
        // reaches the same service that was started from the app context.
        Intent serviceIntent = new Intent(MyApp.getAppContext(), VolumeNotificationService.class);
        requireContext().stopService(serviceIntent);
    }

    /**
     * Returns a String listing all the visible streams
     */
    private String getVisibleStreamsText(){

        // Each visible stream adds its label plus ", ", and the regex then removes the final
        // separator. With only media and alarms visible, "Media, Alarms, " becomes "Media,
        // Alarms"; with none visible the result is "".
        String visibleStreamsText = "";
        if(Prefs.getStreamVisibleMedia()){
            visibleStreamsText += Util.getString(R.string.stream_media) + ", ";
        }
        if(Prefs.getStreamVisibleAlarms()){
            visibleStreamsText += Util.getString(R.string.stream_alarms) + ", ";
        }
        if(Prefs.getStreamVisibleNotifications()){
            visibleStreamsText += Util.getString(R.string.stream_notifications) + ", ";
        }
        if(Prefs.getStreamVisibleSystem()){
            visibleStreamsText += Util.getString(R.string.stream_system) + ", ";
        }
        if(Prefs.getStreamVisibleRingtone()){
            visibleStreamsText += Util.getString(R.string.stream_ringtone) + ", ";
        }
        if(Prefs.getStreamVisibleVoice()){
            visibleStreamsText += Util.getString(R.string.stream_voice) + ", ";
        }

        visibleStreamsText = visibleStreamsText.replaceAll(", $","");
        return visibleStreamsText;
    }

}
