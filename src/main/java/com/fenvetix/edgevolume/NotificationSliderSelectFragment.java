/*
 * Screen for choosing the slider style of the volume notification, shown as a one-column list of
 * NotificationSliderSelectAdapter rows. The purchase banner is hidden for premium users. Both row
 * taps and color picks go through setNotificationSlider, which accepts the choice only for premium
 * users or while the trial has not expired. An accepted choice is stored in Prefs, broadcast
 * locally so VolumeNotificationService rebuilds its notification, and shown in the list by a full
 * rebind; otherwise the purchase dialog is shown.
 */
package com.fenvetix.edgevolume;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;

public class NotificationSliderSelectFragment extends Fragment {

    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Assigned in onCreateView, so setNotificationSlider can only run after the view exists.
     */
    private RecyclerView.Adapter<NotificationSliderSelectAdapter.ViewHolder> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(requireContext());
        // Adapter is created in onCreateView()
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View fragmentView =  inflater.inflate(R.layout.activity_notification_slider_select, container, false);

        fragmentView.findViewById(R.id.notification_slider_select_premium).setOnClickListener(this::onClickGoPremium);

        RecyclerView recyclerView = fragmentView.findViewById(R.id.notification_slider_select_recyclerview);
        // A span count of 1 makes the grid a single vertical column.
        recyclerView.setLayoutManager(new GridLayoutManager(requireContext(), 1));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Each side gets 4 dp, so two neighboring items end up 8 dp apart.
                outRect.left = Util.getDIP(4);
                outRect.right = Util.getDIP(4);
                outRect.top = Util.getDIP(4);
                outRect.bottom = Util.getDIP(4);
            }
        });

        // The background color is read once here, so the previews keep that color for as long as
        // this view exists.
        adapter = new NotificationSliderSelectAdapter(requireActivity(), Prefs.getNotificationBackgroundColor(), getClickListener(requireActivity()));
        recyclerView.setAdapter(adapter);

        if(IapUtils.isPremium()){
            fragmentView.findViewById(R.id.notification_slider_select_premium).setVisibility(View.GONE);
        }

        return fragmentView;
    }

    private NotificationSliderSelectAdapter.OnClickItemListener getClickListener(Activity activity) {
        return new NotificationSliderSelectAdapter.OnClickItemListener() {
            @Override
            public void onClickItem(VolumeSlider slider) {
                setNotificationSlider(slider, activity);
            }

            @Override
            public void onClickColor(VolumeSlider slider){
                // A refused choice shows the purchase dialog from setNotificationSlider instead of
                // the picker.
                if (!IapUtils.isPremium() && Prefs.trialExpired()) {
                    setNotificationSlider(slider, activity);
                    return;
                }
                Util.showColorPickerDialog(requireContext(), ((dialog, selectedColor, allColors) -> {
                    // Picking a color also selects that slider.
                    Prefs.setNotificationSliderColor(slider, selectedColor);
                    setNotificationSlider(slider, activity);
                }));
            }
        };
    }

    private void setNotificationSlider(VolumeSlider slider, Activity activity) {
        if(IapUtils.isPremium() || !Prefs.trialExpired()) {
            // The id is written and logged only when it changes, but the toast, broadcast and
            // rebind also happen when the current slider is chosen again.
            if(Prefs.getNotificationSliderId() != slider.id){
                Prefs.setNotificationSliderId(slider.id);
                Util.logEvent( mFirebaseAnalytics, "notificationSliderStyle","NotificationSliderSelect", slider.name );
            }
            Util.showToast(requireContext(), slider.name + " " + Util.getString(R.string.selected));
            updateNotification();
            // A full rebind makes every row re-read the selected id from Prefs, which moves the
            // radio check.
            adapter.notifyDataSetChanged();

        } else {
            Util.showGoPremiumAlertDialog(activity);
            Util.logEvent( mFirebaseAnalytics, "no_premium","NotificationSliderSelect", slider.name );
        }
    }

    private void updateNotification() {
        // LocalBroadcastManager delivers only to receivers registered with it inside this app's
        // process.
        Intent intent = new Intent(VolumeNotificationService.ACTION_UPDATE_NOTIFICATION);
        LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent);
    }

    public void onClickGoPremium(View view) {
        Util.logEvent( mFirebaseAnalytics, "onClick","goPremium NotificationSliderSelect","goPremium notificationSlider" );
        IapUtils.doPurchase(requireActivity());
    }

}
