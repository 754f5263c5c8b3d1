/*
 * Robolectric tests that run the settings activity in three states: no premium with a running
 * trial, an expired trial, and premium. They check which paid choices go through, which open the
 * go-premium dialog and which start a purchase. The helpers share the controller and activity
 * fields, so start must run before trial, row, open, back or item. Purchases are counted from log
 * lines tagged IapHelper. hidePanel replays the panel's visibility broadcast to check what each
 * kind of user keeps after the panel is hidden.
 */
package com.fenvetix.edgevolume;

import static com.fenvetix.edgevolume.SettingsTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.google.android.gms.ads.AdView;
import com.samsung.android.sdk.look.cocktailbar.SlookCocktailProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Premium and the trial gates of the settings, slider, background and notification screens and
 * of the panel. */
@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

    /**
     * Milliseconds in one day, 24 × 60 × 60 × 1000 = 86,400,000; trial start times are set this
     * many times the chosen day count before now.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    /**
     * Kept in a field so trial can pause and resume the same activity that start built.
     */
    private ActivityController<ConfigureActivity> controller;
    private ConfigureActivity activity;

    private void start() {
        // setup runs create, start and resume; idle then drains the work those steps posted to the
        // main looper.
        controller = Robolectric.buildActivity(ConfigureActivity.class).setup();
        activity = controller.get();
        idle();
    }

    /** Stores trial values as Remote Config would have, then lets onResume redraw the screen. */
    private void trial(boolean enabled, long startDaysAgo) {
        Prefs.setTrialEnabled(enabled);
        // The trial length is fixed at 7 days, so startDaysAgo 0 leaves all 7 days and 8 gives an
        // expired trial.
        Prefs.setTrialDays(7L);
        Prefs.setTrialStart(System.currentTimeMillis() - startDaysAgo * DAY);
        controller.pause().resume();
        idle();
    }

    /**
     * Looks the key up in whichever preference fragment currently fills the settings container, so
     * it works on the main screen and on the notification sub-screen; the cast fails while a
     * non-preference screen is showing.
     */
    private Preference row(String key) {
        return ((PreferenceFragmentCompat) activity.getSupportFragmentManager()
                .findFragmentById(R.id.settings_container)).findPreference(key);
    }

    private void open(String key) {
        // Clicking a row may replace the container's fragment with a sub-screen; idle lets that
        // transaction run before the next lookup.
        row(key).performClick();
        idle();
    }

    private void back() {
        // Pops one screen off the back stack at once, returning to the screen that opened it.
        activity.getSupportFragmentManager().popBackStackImmediate();
        idle();
    }

    private static void tap(View view) {
        view.performClick();
        idle();
    }

    private View item(int listId, int position, int viewId) {
        // The list is measured by SettingsTest.item so positions beyond a phone screen still have
        // a view holder to search.
        return SettingsTest.item(activity.findViewById(listId), position).findViewById(viewId);
    }

    private static int purchases() {
        // Each purchase attempt is expected to leave one entry under this tag, so the count rises
        // by one per go-premium action.
        return ShadowLog.getLogsForTag("IapHelper").size();
    }

    /** The go-premium dialog is showing; it is closed for the next check. */
    private static void assertGoPremium() {
        // Only the most recent dialog is checked, so this must follow the tap that should open it;
        // dismissing it keeps a later call from finding this stale dialog still open.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(Util.getString(R.string.premium_advantages),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.dismiss();
    }

    /** The colour picker is showing (not the go-premium dialog); its first swatch (red) is picked. */
    private static void pickColour() {
        // The cast fails if the latest dialog is not an AlertDialog; pressing OK stores the picked
        // colour.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private static void hidePanel() {
        // Builds the broadcast the edge panel receives when its visibility changes, for this app's
        // panel id, with visibility 0 for hidden, and passes it to EdgeHost.send.
        EdgeHost.send(new Intent(SlookCocktailProvider.ACTION_COCKTAIL_VISIBILITY_CHANGED)
                .putExtra(SlookCocktailProvider.EXTRA_COCKTAIL_ID, EdgeHost.PANEL_ID)
                .putExtra(SlookCocktailProvider.EXTRA_COCKTAIL_VISIBILITY, 0));
    }

    @Test
    public void withoutPremiumTheAdShowsPurchasesStayUnpaidAndTheRunningTrialLetsChoicesThrough() {
        start();
        View ad = activity.findViewById(R.id.adViewLayout);
        assertTrue(ad instanceof AdView);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertFalse(Prefs.getIsPremium());
        // Remote Config has no server: its defaults disable the trial and the row is hidden.
        assertFalse(Prefs.getTrialEnabled());
        assertFalse(row("trial").isVisible());

        // A trial started today with a 7-day length shows all 7 days left, and an enabled trial
        // makes the row visible.
        trial(true, 0);
        assertEquals("Trial: 7 days left", row("trial").getTitle().toString());

        // With the trial running, the go-premium row and the premium banners on the slider,
        // background and notification-slider screens each start one purchase, giving 4 in all;
        // none of them sets premium.
        open("go_premium");
        assertEquals(1, purchases());
        open("select_slider");
        tap(activity.findViewById(R.id.slider_select_premium));
        // Position 2 of the slider list holds slider 101; with the trial running the choice is
        // stored instead of being blocked.
        tap(item(R.id.slider_select_recyclerview, 2, R.id.slider_select_item_radio));
        assertEquals(101, Prefs.getSliderId());
        back();
        open("select_bg");
        tap(activity.findViewById(R.id.bg_select_premium));
        back();
        open("notification_settings");
        open("notification_slider");
        tap(activity.findViewById(R.id.notification_slider_select_premium));
        assertEquals(4, purchases());
        assertFalse(Prefs.getIsPremium());
    }

    @Test
    public void overTrialShowsGoPremiumForEveryGatedChoiceAndHidingThePanelResets() {
        start();
        // Started 8 days ago with a 7-day length, the trial is over: the row shows the expired
        // text and tapping it starts a purchase.
        trial(true, 8);
        assertEquals(Util.getString(R.string.configure_trial_expired), row("trial").getTitle().toString());
        open("trial");
        assertEquals(1, purchases());

        // Each gated tap below opens the go-premium dialog instead of storing anything; the
        // asserts after the last tap check that the slider, background style, custom colour and
        // notification slider still hold their untouched values.
        open("select_slider");
        tap(item(R.id.slider_select_recyclerview, 2, R.id.slider_select_item_radio));
        assertGoPremium();
        back();
        open("select_bg");
        tap(item(R.id.bg_select_recyclerview, 3, R.id.bg_item_radio));
        assertGoPremium();
        tap(item(R.id.bg_select_recyclerview, 0, R.id.bg_item_color));
        assertGoPremium();
        back();
        open("notification_settings");
        open("notification_background_color");
        assertGoPremium();
        open("notification_slider");
        tap(item(R.id.notification_slider_select_recyclerview, 1, R.id.notification_slider_item_radio));
        assertGoPremium();
        tap(item(R.id.notification_slider_select_recyclerview, 0, R.id.notification_slider_select_color));
        assertGoPremium();
        assertEquals(0xFF0181FD, Prefs.getNotificationSliderColor(VolumeSlider.getSliderById(100)));
        assertEquals(100, Prefs.getSliderId());
        assertEquals(999991, Prefs.getBackground().style);
        assertEquals(0xFF252525, Prefs.getCustomBackgroundColor());
        assertEquals(100, Prefs.getNotificationSliderId());

        // A paid slider and a notification background colour are stored directly; hiding the panel
        // for this non-premium user puts the slider back to 100 and the notification background to
        // white.
        Prefs.setSliderId(102);
        Prefs.setNotificationBackgroundColor(0xFF00FF00);
        hidePanel();
        assertEquals(100, Prefs.getSliderId());
        assertEquals(0xFFFFFFFF, Prefs.getNotificationBackgroundColor());
    }

    @Test
    public void premiumHidesAdAndBannersAndLetsGatedChoicesThrough() {
        // Premium is set before the activity starts, so the first draw already hides the ad, the
        // go-premium row and the banners.
        Prefs.setIsPremium(true);
        start();
        assertEquals(View.GONE, activity.findViewById(R.id.adViewLayout).getVisibility());
        assertFalse(row("go_premium").isVisible());
        // Remote Config's defaults disable the trial: premium does not need it.
        assertFalse(Prefs.getTrialEnabled());
        assertFalse(row("trial").isVisible());

        open("select_slider");
        assertEquals(View.GONE, activity.findViewById(R.id.slider_select_premium).getVisibility());
        tap(item(R.id.slider_select_recyclerview, 2, R.id.slider_select_item_radio));
        assertEquals(101, Prefs.getSliderId());
        back();
        open("select_bg");
        assertEquals(View.GONE, activity.findViewById(R.id.bg_select_premium).getVisibility());
        // Position 3 of the background list is a gated choice; with premium it is stored, giving
        // style 1.
        tap(item(R.id.bg_select_recyclerview, 3, R.id.bg_item_radio));
        assertEquals(1, Prefs.getBackground().style);
        // Position 0 is the colour item; with premium it opens the colour picker, not the
        // go-premium dialog, so red is stored.
        tap(item(R.id.bg_select_recyclerview, 0, R.id.bg_item_color));
        pickColour();
        assertEquals(0xFFFF0000, Prefs.getCustomBackgroundColor());
        back();
        open("notification_settings");
        open("notification_background_color");
        pickColour();
        assertEquals(0xFFFF0000, Prefs.getNotificationBackgroundColor());
        open("notification_slider");
        assertEquals(View.GONE, activity.findViewById(R.id.notification_slider_select_premium).getVisibility());
        tap(item(R.id.notification_slider_select_recyclerview, 1, R.id.notification_slider_item_radio));
        assertEquals(101, Prefs.getNotificationSliderId());

        hidePanel();
        // For a premium user hiding the panel keeps slider 101 and notification slider 101.
        assertEquals(101, Prefs.getSliderId());
        assertEquals(101, Prefs.getNotificationSliderId());
    }

    @Test
    public void trialRulesOrderAndRounding() {
        // Runs on Prefs alone, with no activity. Days left equal the trial length minus the whole
        // days gone: 2.5 days ago gives 7 − 2 = 5, 6.5 gives 1, 7.5 gives 0 and counts as expired,
        // and a 30-day length then gives 30 − 7 = 23.
        long now = System.currentTimeMillis();
        Prefs.setTrialDays(7L);
        Prefs.setTrialStart(now - 5 * DAY / 2);
        assertEquals(5, Prefs.getTrialDaysLeft());
        assertFalse(Prefs.trialExpired());
        Prefs.setTrialStart(now - 13 * DAY / 2);
        assertEquals(1, Prefs.getTrialDaysLeft());
        Prefs.setTrialStart(now - 15 * DAY / 2);
        assertEquals(0, Prefs.getTrialDaysLeft());
        assertTrue(Prefs.trialExpired());
        Prefs.setTrialDays(30L);
        assertEquals(23, Prefs.getTrialDaysLeft());
        // Rule order: a disabled trial counts as expired even with days left, and premium
        // overrides that, so trialExpired turns false.
        Prefs.setTrialEnabled(false);
        assertTrue(Prefs.trialExpired());
        Prefs.setIsPremium(true);
        assertFalse(Prefs.trialExpired());
    }
}
