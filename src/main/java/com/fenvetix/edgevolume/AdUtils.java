/*
 * Sets up the Mobile Ads SDK, requests banner ads and shows or hides the banner container by
 * premium state. init makes every later request child-directed and marks MyApp's listed devices as
 * test devices. initAd loads a keyword-tagged request into an AdView, while initAdView only
 * toggles visibility.
 */
package com.fenvetix.edgevolume;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import java.util.List;

public class AdUtils {

    public static final String ADMOB_TEST_ID = "ca-app-pub-3940256099942544/6300978111";
   public static final String ADMOB_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

    public static void init(Activity activity) {
        List<String> testDevices = MyApp.getTestDevices();
        // The configuration is set before MobileAds.initialize, so the SDK starts with the tag and
        // test devices in place. The empty completion callback means nothing waits on
        // initialization.
        RequestConfiguration requestConfiguration = MobileAds.getRequestConfiguration()
                .toBuilder()
                .setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
                .setTestDeviceIds(testDevices)
                .build();
        MobileAds.setRequestConfiguration(requestConfiguration);
        MobileAds.initialize(activity, initializationStatus -> {
        });
    }

    public static void initAd(View view) {
        // The view passed in must be an AdView, or this cast throws.
        AdView adView = (AdView) view;
        AdRequest adRequest = new AdRequest.Builder()
                .addKeyword("volume").addKeyword("music").addKeyword("sound")
                .addKeyword("audio").addKeyword("media").addKeyword("player")
                .addKeyword("music player").addKeyword("audio player").addKeyword("media player")
                .addKeyword("sound player").addKeyword("volume control").addKeyword("volume manager")
                .build();
        adView.loadAd(adRequest);
    }

    public static void initAdView(Activity activity) {
        // The activity's layout must contain configure_root, because the result is used without a
        // check. If adViewLayout is missing, visibility is left unchanged.
        ViewGroup adParent = activity.findViewById(R.id.configure_root);
        View view = adParent.findViewById(R.id.adViewLayout);
        if (IapUtils.isPremium() && view != null) {
            view.setVisibility(View.GONE);
        } else if (!IapUtils.isPremium() && view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }
}
