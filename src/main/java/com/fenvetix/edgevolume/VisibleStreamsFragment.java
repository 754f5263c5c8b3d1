/*
 * Lets the user choose which of six streams are marked visible, with one SwitchCompat per stream
 * bound to a flag in Prefs. Each switch listener first checks Prefs.getVisibleStreamCount(), which
 * still reflects the state before the toggle. It refuses to turn off the last visible stream by
 * showing a toast and re-checking the switch. Accepted changes are stored, logged to Firebase
 * Analytics and pushed out through CocktailSinglePlusProvider.panelUpdate.
 */
package com.fenvetix.edgevolume;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;

public class VisibleStreamsFragment extends Fragment {
    private FirebaseAnalytics mFirebaseAnalytics;

    SwitchCompat media;
    SwitchCompat alarms;
    SwitchCompat notifications;
    SwitchCompat system;
    SwitchCompat ringtone;
    SwitchCompat voice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(requireContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_visible_streams, container, false);
        view.findViewById(R.id.streams_select_back).setOnClickListener(this::onClickDone);

        // The floor for visible streams: with 1, unchecking the only remaining visible stream is
        // refused.
        int minCount = 1;
        media = view.findViewById(R.id.streams_select_checkbox_media);
        // This listener is attached before the initial setChecked below, so that call can run it.
        // The other switches set their state first and attach the listener afterwards.
        media.setOnCheckedChangeListener((buttonView, isChecked) -> {

            // Example: media is the only visible stream and the user unchecks it. The count is 1
            // and isChecked is false, so a toast is shown and setChecked(true) re-enters this
            // listener with true. That call passes the check and stores true again.
            if (Prefs.getVisibleStreamCount() == minCount && !isChecked) {
                Util.logEvent(mFirebaseAnalytics, "visibleStreams", "Attempted to disable all streams", String.valueOf(minCount));
                Util.showToast(requireContext(), Util.getString(R.string.min_count_visible_streams));
                media.setChecked(true);
                return;
            }

            Prefs.setStreamVisibleMedia(isChecked);
            Util.logEvent(mFirebaseAnalytics, "visibleStreams", "Media", String.valueOf(isChecked));
            // The panel is refreshed with the application context rather than the fragment's.
            CocktailSinglePlusProvider.panelUpdate(MyApp.getAppContext());
        });
        media.setChecked(Prefs.getStreamVisibleMedia());

        alarms = view.findViewById(R.id.streams_select_checkbox_alarms);
        // The state is set before the listener is attached, so loading the stored value does not
        // run the handler.
        alarms.setChecked(Prefs.getStreamVisibleAlarms());
        alarms.setOnCheckedChangeListener((buttonView, isChecked) -> {

            if (Prefs.getVisibleStreamCount() == minCount && !isChecked) {
                Util.logEvent(mFirebaseAnalytics, "visibleStreams", "Attempted to disable all streams", String.valueOf(minCount));
                Util.showToast(requireContext(), Util.getString(R.string.min_count_visible_streams));
                alarms.setChecked(true);
                return;
            }
            Util.logEvent(mFirebaseAnalytics, "visibleStreams", "Alarms", String.valueOf(isChecked));
            Prefs.setStreamVisibleAlarms(isChecked);
            CocktailSinglePlusProvider.panelUpdate(MyApp.getAppContext());
        });

        notifications = view.findViewById(R.id.streams_select_checkbox_notifications);
        notifications.setChecked(Prefs.getStreamVisibleNotifications());
        notifications.setOnCheckedChangeListener((buttonView, isChecked) -> {

            if (Prefs.getVisibleStreamCount() == minCount && !isChecked) {
                Util.logEvent(mFirebaseAnalytics, "visibleStreams", "Attempted to disable all streams", String.valueOf(minCount));
                Util.showToast(requireContext(), Util.getString(R.string.min_count_visible_streams));
                notifications.setChecked(true);
                return;
            }
            Util.logEvent(mFirebaseAnalytics, "visibleStreams", "Notifications", String.valueOf(isChecked));
            Prefs.setStreamVisibleNotifications(isChecked);
            CocktailSinglePlusProvider.panelUpdate(MyApp.getAppContext());
        });

        system = view.findViewById(R.id.streams_select_checkbox_system);
        system.setChecked(Prefs.getStreamVisibleSystem());
        system.setOnCheckedChangeListener((buttonView, isChecked) -> {

            if (Prefs.getVisibleStreamCount() == minCount && !isChecked) {
                Util.logEvent(mFirebaseAnalytics, "visibleStreams", "Attempted to disable all streams", String.valueOf(minCount));
                Util.showToast(requireContext(), Util.getString(R.string.min_count_visible_streams));
                system.setChecked(true);
                return;
            }
            Util.logEvent(mFirebaseAnalytics, "visibleStreams", "System", String.valueOf(isChecked));
            Prefs.setStreamVisibleSystem(isChecked);
            CocktailSinglePlusProvider.panelUpdate(MyApp.getAppContext());
        });

        ringtone = view.findViewById(R.id.streams_select_checkbox_ringtone);
        ringtone.setChecked(Prefs.getStreamVisibleRingtone());
        ringtone.setOnCheckedChangeListener((buttonView, isChecked) -> {

            if (Prefs.getVisibleStreamCount() == minCount && !isChecked) {
                Util.logEvent(mFirebaseAnalytics, "visibleStreams", "Attempted to disable all streams", String.valueOf(minCount));
                Util.showToast(requireContext(), Util.getString(R.string.min_count_visible_streams));
                ringtone.setChecked(true);
                return;
            }
            Util.logEvent(mFirebaseAnalytics, "visibleStreams", "Ringtone", String.valueOf(isChecked));
            Prefs.setStreamVisibleRingtone(isChecked);
            CocktailSinglePlusProvider.panelUpdate(MyApp.getAppContext());
        });

        voice = view.findViewById(R.id.streams_select_checkbox_voice);
        voice.setChecked(Prefs.getStreamVisibleVoice());
        voice.setOnCheckedChangeListener((buttonView, isChecked) -> {
            Log.e("TAG", "voice on check changed " + isChecked + " streamcount " + Prefs.getVisibleStreamCount());
            if (Prefs.getVisibleStreamCount() == minCount && !isChecked) {
                Util.logEvent(mFirebaseAnalytics, "visibleStreams", "Attempted to disable all streams", String.valueOf(minCount));
                Util.showToast(requireContext(), Util.getString(R.string.min_count_visible_streams));
                voice.setChecked(true);
                return;
            }
            Util.logEvent(mFirebaseAnalytics, "visibleStreams", "Voice", String.valueOf(isChecked));
            Prefs.setStreamVisibleVoice(isChecked);
            CocktailSinglePlusProvider.panelUpdate(MyApp.getAppContext());
        });

        return view;
    }

    /**
     * popBackStackImmediate pops the fragment synchronously, before this method returns.
     */
    public void onClickDone(View view) {
        getParentFragmentManager().popBackStackImmediate();
    }
}
