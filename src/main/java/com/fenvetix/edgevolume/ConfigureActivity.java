/*
 * Hosts the settings screen. On creation it registers a local "pong" receiver, sends a "ping",
 * loads the settings fragment, refreshes the edge panel widget, and for non-premium users
 * refreshes the premium flag and sets up ads. Each resume runs init, which may start the
 * notification service in the background if popups or the notification are enabled and no pong has
 * arrived. Activity results are passed on to every attached fragment.
 */
package com.fenvetix.edgevolume;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.analytics.FirebaseAnalytics;

public class ConfigureActivity extends MyBaseActivity {

    public static final int LANGUAGE_REQUEST_CODE = 949449493;
    public static final int CODE_WRITE_SETTINGS_PERMISSION = 123123123;
    boolean serviceRunning = false;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configure);
        // The receiver is registered before the ping goes out so that a reply delivered during the
        // synchronous send is not missed.
        LocalBroadcastManager.getInstance(this).registerReceiver(pong, new IntentFilter("pong"));
        LocalBroadcastManager.getInstance(this).sendBroadcastSync(new Intent("ping"));
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(MyApp.getAppContext());
        mFirebaseAnalytics.setUserProperty("isPremium", String.valueOf(IapUtils.isPremium()));

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.settings_container, new MySettingsFragment())
                .commit();

        updateWidget();
        // The ad decision uses the stored flag. setIapFlag only queries owned products and writes
        // the answer from its listener, so a change takes effect on a later launch.
        if (!IapUtils.isPremium()) {
            IapUtils.setIapFlag();
            AdUtils.init(this);
            AdUtils.initAd(findViewById(R.id.adViewLayout));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pong);
    }

    private void init() {
        AdUtils.initAdView(this);
        VolumeBackground.init();
        if (!serviceRunning && (Prefs.getShowPopups() || Prefs.getShowNotification())) {
            // The five-second wait gives a pong time to arrive. The condition is tested again
            // after the sleep because the flag or the preferences may have changed in the
            // meantime.
            new Thread(() -> {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (!serviceRunning && (Prefs.getShowPopups() || Prefs.getShowNotification())) {
                    VolumeNotificationService.tryStartService();
                }
            }).start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("TAG", "onActivityResult in configureactivity");

        // Every attached fragment receives the result, so a fragment that started a request sees
        // its own result here.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        init();
    }

    private void updateWidget() {
        CocktailSinglePlusProvider.panelUpdate(getApplicationContext()); // update the widget
    }

    /**
     * The receiver only ever sets the flag to true and nothing resets it. Once a pong arrives,
     * this activity instance stops trying to start the service.
     */
    private final BroadcastReceiver pong = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            serviceRunning = true;
        }
    };
}
