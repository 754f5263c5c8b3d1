package com.fenvetix.edgevolume;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.samsung.android.sdk.look.cocktailbar.SlookCocktailManager;
import com.samsung.android.sdk.look.cocktailbar.SlookCocktailProvider;

import org.robolectric.RuntimeEnvironment;

/**
 * Plays the Edge host's part in the tests: sends the provider the host's broadcasts and shows the
 * panel that the provider last gave the host, as views that can be tapped.
 */
final class EdgeHost {
    static final int PANEL_ID = 7;

    private EdgeHost() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static void send(Intent intent) {
        context().sendBroadcast(intent.setComponent(
                new ComponentName(context(), CocktailSinglePlusProvider.class)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void update() {
        send(new Intent(SlookCocktailProvider.ACTION_COCKTAIL_UPDATE)
                .putExtra(SlookCocktailProvider.EXTRA_COCKTAIL_IDS, new int[]{PANEL_ID}));
    }

    static View panel() {
        return SlookCocktailManager.getInstance(context()).getRemoteViews(PANEL_ID)
                .apply(context(), new FrameLayout(context()));
    }

    /** Taps a view of the panel as it is drawn now. */
    static void tap(int viewId) {
        panel().findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
