/*
 * Shows the slider style grid, lets the user pick the panel's slider and open its settings, and
 * offers a premium purchase. Taps from SliderSelectAdapter pass a trial and premium check.
 * setSlider then stores the choice, asks CocktailSinglePlusProvider to redraw the panel and
 * refreshes the grid. A local broadcast receiver, registered in onCreate and removed in onDestroy,
 * also refreshes the grid whenever VolumeNotificationService reports a volume change.
 */
package com.fenvetix.edgevolume;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;

public class SliderSelectFragment extends Fragment {
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Created in onCreateView and null before that, which is why the receiver checks it.
     */
    RecyclerView.Adapter<SliderSelectAdapter.ViewHolder> adapter;
    private BroadcastReceiver volumeChangedReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(requireContext());

        volumeChangedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, @NonNull Intent intent) {
                if (VolumeNotificationService.VOLUME_CHANGED.equals(intent.getAction())) {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        };

        // Registered for the fragment's whole life rather than its view's, so broadcasts can
        // arrive while no view or adapter exists.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(volumeChangedReceiver, new IntentFilter(VolumeNotificationService.VOLUME_CHANGED));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(volumeChangedReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_slider_select, container, false);

        view.findViewById(R.id.slider_select_premium).setOnClickListener(this::onClickGoPremium);


        RecyclerView recyclerView = view.findViewById(R.id.slider_select_recyclerview);

        // Three columns. The decoration below adds 4 dp on each side of every cell.
        GridLayoutManager layoutManager = new GridLayoutManager(requireContext(), 3);

        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.left = Util.getDIP(4);
                outRect.right = Util.getDIP(4);
                outRect.top = Util.getDIP(4);
                outRect.bottom = Util.getDIP(4);
            }
        });
        // The background is read once here, so the previews keep this background until the view is
        // recreated.
        adapter = new SliderSelectAdapter(Prefs.getBackground(), getClickListener(requireActivity()));
        recyclerView.setAdapter(adapter);

        // Premium users never see the purchase button.
        if (IapUtils.isPremium())
            view.findViewById(R.id.slider_select_premium).setVisibility(View.GONE);

        return view;
    }

    private SliderSelectAdapter.OnClickItemListener getClickListener(Activity activity) {
        return new SliderSelectAdapter.OnClickItemListener() {
            @Override
            public void onClickItem(VolumeSlider slider) {
                // Non-premium users with an expired trial get the purchase dialog instead of a
                // change, and the attempt is logged with the slider's name.
                if (!IapUtils.isPremium() && Prefs.trialExpired()) {
                    Util.showGoPremiumAlertDialog(activity);
                    Util.logEvent(mFirebaseAnalytics, "no_premium", "SliderSelect", slider.name);
                    return;
                }

                setSlider(slider);
            }

            @Override
            public void onClickSettings(VolumeSlider slider) {
                if (!IapUtils.isPremium() && Prefs.trialExpired()) {
                    Util.showGoPremiumAlertDialog(activity);
                    Util.logEvent(mFirebaseAnalytics, "no_premium", "SliderSelect", slider.name);
                    return;
                }
                // The tapped slider is selected before its settings open, so the settings screen
                // and the panel show the same slider.
                setSlider(slider);
                if (slider.id == VolumeSlider.LINES_SLIDER_ID || slider.id == VolumeSlider.CUSTOM_SLIDER_ID) {
                    //open slider settings
                    getParentFragmentManager().beginTransaction()
                            .replace(R.id.settings_container, new SliderSettingsFragment(slider))
                            .addToBackStack("sliderSettings")
                            .commit();
                    Util.logEvent(mFirebaseAnalytics, "onClick", "SliderSelectSliderSettings", "Custom slider");
                } else if (slider.customColorAllowed) {
                    // The picked color is saved as both the slider color and the mute color, and
                    // then the grid redraws to show it.
                    Util.showColorPickerDialog(requireContext(), (dialog, color, allColors) -> {
                        Prefs.setSliderColor(slider, color);
                        Prefs.setMuteColor(slider, color);
                        adapter.notifyDataSetChanged();
                    });
                    Util.logEvent(mFirebaseAnalytics, "onClick", "SliderSelectColor", slider.name);
                }
            }
        };
    }

    private void setSlider(VolumeSlider slider) {
        // The id is only rewritten and logged when it changes, but the panel and the grid refresh
        // on every tap.
        if (Prefs.getSliderId() != slider.id) {
            Prefs.setSliderId(slider.id);
            Util.logEvent(mFirebaseAnalytics, "sliderStyle", "SliderSelect", slider.name);
        }

        updateWidget();
        adapter.notifyDataSetChanged();
    }

    private void updateWidget() {
        CocktailSinglePlusProvider.panelUpdate(MyApp.getAppContext());
    }

    public void onClickGoPremium(View view) {
        Util.logEvent(mFirebaseAnalytics, "onClick", "goPremium SliderSelect", "goPremium slider");
        IapUtils.doPurchase(requireActivity());
    }
}
