/*
 * Drives an edge panel that sets and shows the volume of one selected audio stream. Every refresh
 * goes through panelUpdate, which rebuilds RemoteViews for each panel id stored in Prefs: the
 * background, fifteen level buttons, a mute button, the stream toggles and a settings button. Each
 * button carries a broadcast PendingIntent that targets this provider. onReceive hands that
 * broadcast to performRemoteClick, which changes the volume, the mute state or the stored stream
 * and then rebuilds the panel through onUpdate. The selected stream lives in Prefs, while the
 * Bluetooth headset flag and the audio mode listener are static, so every provider instance shares
 * them.
 */
package com.fenvetix.edgevolume;

import android.Manifest;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.samsung.android.sdk.look.cocktailbar.SlookCocktailManager;
import com.samsung.android.sdk.look.cocktailbar.SlookCocktailProvider;

import java.io.File;

public class CocktailSinglePlusProvider extends SlookCocktailProvider {

    /**
     * Written by checkBlueToothHeadsetIsConnected and by the Bluetooth broadcast in onReceive. It
     * is read by getStreamType, setVolume and initStreamButtons, so a stale value can move the
     * stream back to media or hide the Bluetooth toggle.
     */
    public static boolean isBlueToothHeadsetConnected;
    /**
     * Per-instance flag that starts false. Only the pong receiver sets it, and only during the
     * synchronous ping in onEnabled.
     */
    boolean serviceRunning = false;
    public static final String ACTION_VISIBILITY_CHANGED = "com.samsung.android.cocktail.action.COCKTAIL_VISIBILITY_CHANGED";
    public static final String ACTION_REMOTE_CLICK = "com.fenvetix.edgevolume.action.ACTION_REMOTE_CLICK";
    public static final String ACTION_REMOTE_LONG_CLICK = "com.fenvetix.edgevolume.action.ACTION_REMOTE_LONG_CLICK";
    /**
     * Matched in onReceive, where the connection state is read from the intent extras.
     */
    public static final String ACTION_BLUETOOTH_CONNECT = "android.bluetooth.adapter.action.STATE_CHANGED";
    /**
     * Vibration length in milliseconds, passed to both the VibrationEffect path and the legacy
     * duration path.
     */
    public static final int VIBRATE_DURATION = 25;
    /**
     * Holds the most recently created generator. playBeep replaces it on every beep, and the
     * delayed release gets its own reference.
     */
    static ToneGenerator toneGenerator;
    /**
     * Replaced on every onUpdate. The rendering methods instead call
     * SlookCocktailManager.getInstance(context).
     */
    static SlookCocktailManager slookCocktailManager;

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);

        if (!Prefs.getEnabled()) {
            Prefs.setEnabled();
        }

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Util.logEvent(firebaseAnalytics, "onEnabled", "onEnabled", "onEnabled");

        // pong is registered only around the synchronous send. Only a "pong" delivered while
        // sendBroadcastSync is dispatching "ping" can set serviceRunning before the check below.
        LocalBroadcastManager.getInstance(context).registerReceiver(pong, new
                IntentFilter("pong"));
        LocalBroadcastManager.getInstance(context)
                .sendBroadcastSync(new Intent("ping"));
        LocalBroadcastManager.getInstance(context).unregisterReceiver(pong);

        // The service is started only when no pong arrived and popups or the notification are
        // enabled in Prefs.
        if (!serviceRunning) {
            if (Prefs.getShowPopups() || Prefs.getShowNotification()) {
                VolumeNotificationService.tryStartService();
            }
        }

    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);

        // The listener is only added from Android 12, and it is shared by all instances; if none
        // was set, nothing is removed. The next update adds it again.
        if ((android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S)
                && (audioModeListener != null)) {
            getAudioManager(context).removeOnModeChangedListener(audioModeListener);
            audioModeListener = null;
        }

        Util.logEvent(firebaseAnalytics, "onDisabled", "onDisabled", "onDisabled");
    }

    @Override
    public void onUpdate(Context context, SlookCocktailManager cocktailManager, int[] cocktailIds) {
        VolumeBackground.init();

        startListeningToAudioModeChanges(context);

        if (cocktailIds != null) {
            Prefs.setAppWidgetIds(cocktailIds);
        }

        slookCocktailManager = cocktailManager;
        panelUpdate(context);


    }

    /**
     * Sounds only when the beep preference is on. The tone plays on the stream type stored in
     * Prefs, not on the corrected value from getStreamType.
     */
    static void playBeep() {
        if (Prefs.getPlayBeep()) {
            toneGenerator = new ToneGenerator(Prefs.getStreamType(), ToneGenerator.MAX_VOLUME);
            toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
            // Released 100 ms later on the main looper; releasing right after startTone would stop
            // the tone. A new generator is built per beep, at MAX_VOLUME on the stored stream.
            releaseToneGenerator(toneGenerator);
        }
    }

    /**
     * Sounds only when the vibrate preference is on, and always for VIBRATE_DURATION. The value
     * argument does not change the pattern.
     */
    static void vibrate(int value) {
        if (Prefs.getVibrate()) {
            Vibrator vibrator = (Vibrator) MyApp.getAppContext()
                    .getSystemService(Context.VIBRATOR_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) //Android 8.0 (Oreo) and above
            {
                // Older versions take only a duration in milliseconds.
                vibrator.vibrate(VibrationEffect.createOneShot(VIBRATE_DURATION,
                        VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(VIBRATE_DURATION);
            }
        }
    }

    /**
     * Posts to the main looper, so the delayed release works no matter which thread played the
     * tone.
     */
    private static void releaseToneGenerator(ToneGenerator toneGenerator) {
        new Handler(Looper.getMainLooper()).postDelayed(
                toneGenerator::release,
                100);
    }

    public static AudioManager getAudioManager(Context context) {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Unmutes the current stream first. If unmuting throws a SecurityException the method returns
     * without changing the level. For the voice stream with a headset connected, the same level is
     * also written to STREAM_TYPE_BLUETOOTH so both routes match. Any failure is recorded and
     * shown as a do-not-disturb toast.
     */
    private void setVolume(Context context, int value) {

        if (isCurrentStreamMuted(context)) {
            if (!unMute(context)) {
                return;
            }
        }
        final AudioManager audioManager = getAudioManager(context);

        try {
            if (getStreamType() == AudioManager.STREAM_VOICE_CALL) {
                audioManager.setStreamVolume(getStreamType(), value, AudioManager.FLAG_VIBRATE);
                if (isBlueToothHeadsetConnected) {
                    audioManager.setStreamVolume(STREAM_TYPE_BLUETOOTH, value, AudioManager.FLAG_VIBRATE);
                }
            } else {
                audioManager.setStreamVolume(getStreamType(), value, AudioManager.FLAG_VIBRATE);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Util.showToast(context, Util.getString(R.string.do_not_disturb_mode_is_on)
            );
        }
    }

    private static boolean isCurrentStreamMuted(Context context) {
        return getAudioManager(context).isStreamMute(getStreamType());
    }

    /**
     * Has a side effect. If Prefs holds STREAM_TYPE_BLUETOOTH while no headset is connected, the
     * stored type is rewritten to STREAM_MUSIC before it is returned. For example, stored 6 with
     * the flag false gives STREAM_MUSIC in both the return value and Prefs. Because of this, even
     * reading the type can change the selection.
     */
    private static int getStreamType() {
        if (Prefs.getStreamType() == STREAM_TYPE_BLUETOOTH && !isBlueToothHeadsetConnected) {
            Prefs.setStreamType(AudioManager.STREAM_MUSIC);
            return AudioManager.STREAM_MUSIC;
        }

        return Prefs.getStreamType();

    }

    private static void setStreamType(Context context, int type) {
        setStreamType(context, type, false);
    }

    /**
     * Always stores the type. The toast naming the new stream appears only when popups are
     * enabled, the type actually changes and minimalActivation is false; automatic fallbacks pass
     * true so they stay silent.
     */
    private static void setStreamType(Context context, int type, boolean minimalActivation) {
        if (Prefs.getShowPopups()) {
            if (Prefs.getStreamType() != type) {
                if (!minimalActivation) {
                    Util.showToast(context, getStreamString(type));
                }
            }
        }

        Prefs.setStreamType(type);
    }

    /**
     * Maps a stream type to its label for toasts. Unknown types give an empty string.
     */
    private static String getStreamString(int type) {
        switch (type) {
            case AudioManager.STREAM_VOICE_CALL:
                return Util.getString(R.string.stream_voice);
            case AudioManager.STREAM_SYSTEM:
                return Util.getString(R.string.stream_system);
            case AudioManager.STREAM_RING:
                return Util.getString(R.string.stream_ringtone);
            case AudioManager.STREAM_MUSIC:
                return Util.getString(R.string.stream_media);
            case AudioManager.STREAM_ALARM:
                return Util.getString(R.string.stream_alarms);
            case AudioManager.STREAM_NOTIFICATION:
                return Util.getString(R.string.stream_notifications);
            case STREAM_TYPE_BLUETOOTH:
                return Util.getString(R.string.stream_bluetooth);
            default:
                break;
        }

        return "";
    }

    /**
     * Any SecurityException, such as one raised while do-not-disturb is on, is recorded and
     * reported by toast instead of crashing the click handler.
     */
    private void mute(Context context) {
        AudioManager audioManager = getAudioManager(context);
        try {
            audioManager.adjustStreamVolume(getStreamType(), AudioManager.ADJUST_MUTE, 0);
        } catch (SecurityException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Util.showToast(context, Util.getString(R.string.do_not_disturb_mode_is_on)
            );
        }
    }

    /**
     * Returns true only when the unmute call did not throw. setVolume relies on this result to
     * skip setting a level it could not reach.
     */
    private boolean unMute(Context context) {
        AudioManager audioManager = getAudioManager(context);
        try {
            audioManager.adjustStreamVolume(getStreamType(), AudioManager.ADJUST_UNMUTE,
                    0);
            return true;
        } catch (SecurityException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Util.showToast(context, Util.getString(R.string.do_not_disturb_mode_is_on)
            );
        }

        return false;
    }

    /**
     * The headset state is refreshed before anything reads the stream type, because getStreamType
     * and the Bluetooth toggle both depend on it.
     */
    public static void panelUpdate(Context context) {
        checkBlueToothHeadsetIsConnected(context);
        // Falls back to the first visible stream in the order media, ringtone, notifications,
        // alarm, voice, system. If none is visible, the stored type is left as it is.
        if (getStreamType() == STREAM_TYPE_BLUETOOTH && !isBlueToothHeadsetConnected) {
            if (Prefs.isStreamVisible(AudioManager.STREAM_MUSIC)) {
                setStreamType(context, AudioManager.STREAM_MUSIC, true);
            } else if (Prefs.isStreamVisible(AudioManager.STREAM_RING)) {
                setStreamType(context, AudioManager.STREAM_RING, true);
            } else if (Prefs.isStreamVisible(AudioManager.STREAM_NOTIFICATION)) {
                setStreamType(context, AudioManager.STREAM_NOTIFICATION, true);
            } else if (Prefs.isStreamVisible(AudioManager.STREAM_ALARM)) {
                setStreamType(context, AudioManager.STREAM_ALARM, true);
            } else if (Prefs.isStreamVisible(AudioManager.STREAM_VOICE_CALL)) {
                setStreamType(context, AudioManager.STREAM_VOICE_CALL, true);
            } else if (Prefs.isStreamVisible(AudioManager.STREAM_SYSTEM)) {
                setStreamType(context, AudioManager.STREAM_SYSTEM, true);
            }
        }

        // The lines slider selects the layout where the background itself acts as the slider.
        if (Prefs.getSliderId() == VolumeSlider.LINES_SLIDER_ID) {
            useLinesSlider(context);
        } else {
            useNormalSlider(context);
        }
    }

    /**
     * Stored in Prefs next to the AudioManager stream constants and passed directly to
     * setStreamVolume, getStreamVolume and isStreamMute.
     */
    public static final int STREAM_TYPE_BLUETOOTH = 6;

    /**
     * Builds the standard layout once per stored panel id. The level buttons get 30 dp of side
     * padding and a top offset that depends on the background style. With no stored ids the loop
     * does nothing and the panel is not updated.
     */
    private static void useNormalSlider(Context context) {
        VolumeBackground background = Prefs.getBackground();

        int[] cocktailIds = Prefs.getAppWidgetIds();
        SlookCocktailManager cocktailManager = SlookCocktailManager
                .getInstance(context);
        for (int cocktailId : cocktailIds) {
            RemoteViews cocktailRemoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.layout_volume
            );

            cocktailRemoteViews.setViewPadding(
                    R.id.volume_slider_layout,
                    Util.getDIP(30),
                    Util.getDIP(VolumeBackground.getTopMargin(background.style)),
                    Util.getDIP(30),
                    0);

            boolean backgroundsRounded = Prefs.getBackgroundsRounded();

            // Picks the background in this order: a user image file, then "bg_none", then a custom
            // color, then a bundled resource. If the file does not decode, a 1x1 transparent
            // bitmap is used so a previous image does not stay on screen.
            if (background.filename != null && !background.filename.isEmpty()) {
                Bitmap bm = Util.decodeFile(
                        new File(background.filename), Util.getPanelSize(),
                        true, backgroundsRounded);
                if (bm != null) {
                    cocktailRemoteViews.setImageViewBitmap(R.id.background, bm);
                } else {
                    Bitmap empty = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                    empty.eraseColor(Color.TRANSPARENT);
                    cocktailRemoteViews.setImageViewBitmap(R.id.background, empty);
                }
            } else {
                if ("bg_none".equals(background.resourceId)) {
                    Bitmap empty = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                    empty.eraseColor(Color.TRANSPARENT);
                    cocktailRemoteViews.setImageViewBitmap(R.id.background, empty);
                } else {
                    if (background.customColorAllowed) {
                        cocktailRemoteViews.setImageViewBitmap(R.id.background,
                                Util.decodeColor(
                                        Prefs.getCustomBackgroundColor(),
                                        Util.getPanelSize(), backgroundsRounded));
                    } else {
                        cocktailRemoteViews.setImageViewBitmap(R.id.background,
                                Util.decodeResource(
                                        background.resourceId, Util.getPanelSize(),
                                        false, backgroundsRounded));
                    }
                }
            }

            // Both helpers fill the same RemoteViews and return it. Passing cocktailIds lets every
            // click intent carry the full id list.
            cocktailRemoteViews = initVolumeSliderButtons(cocktailRemoteViews, context,
                    cocktailIds);
            cocktailRemoteViews = initStreamButtons(cocktailRemoteViews, context,
                    cocktailIds);

            cocktailRemoteViews.setViewVisibility(R.id.button_settings, View.VISIBLE);
            cocktailRemoteViews
                    .setOnClickPendingIntent(R.id.button_settings,
                            getClickIntent(context, R.id.button_settings, 0,
                                    cocktailIds)
                    );
            cocktailManager.updateCocktail(cocktailId, cocktailRemoteViews);
        }
    }

    /**
     * Same as useNormalSlider, but it uses the layout in which the background serves as the slider
     * and sets no slider padding. The file image is decoded with false where useNormalSlider
     * passes true.
     */
    private static void useLinesSlider(Context context) {
        VolumeBackground background = Prefs.getBackground();

        int[] cocktailIds = Prefs.getAppWidgetIds();
        SlookCocktailManager cocktailManager = SlookCocktailManager
                .getInstance(context);
        for (int cocktailId : cocktailIds) {
            RemoteViews cocktailRemoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.layout_bg_as_slider
            );

            boolean backgroundsRounded = Prefs.getBackgroundsRounded();

            if (background.filename != null && !background.filename.isEmpty()) {
                Bitmap bm = Util.decodeFile(
                        new File(background.filename), Util.getPanelSize(),
                        false, backgroundsRounded);
                if (bm != null) {
                    cocktailRemoteViews.setImageViewBitmap(R.id.background, bm);
                } else {
                    Bitmap empty = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                    empty.eraseColor(Color.TRANSPARENT);
                    cocktailRemoteViews.setImageViewBitmap(R.id.background, empty);
                }
            } else {
                if ("bg_none".equals(background.resourceId)) {
                    Bitmap empty = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                    empty.eraseColor(Color.TRANSPARENT);
                    cocktailRemoteViews.setImageViewBitmap(R.id.background, empty);
                } else {
                    if (background.customColorAllowed) {
                        cocktailRemoteViews.setImageViewBitmap(R.id.background,
                                Util.decodeColor(
                                        Prefs.getCustomBackgroundColor(),
                                        Util.getPanelSize(), backgroundsRounded));
                    } else {
                        cocktailRemoteViews.setImageViewBitmap(R.id.background,
                                Util.decodeResource(
                                        background.resourceId, Util.getPanelSize(),
                                        false, backgroundsRounded));
                    }
                }
            }

            cocktailRemoteViews = initVolumeSliderButtons(cocktailRemoteViews, context,
                    cocktailIds);
            cocktailRemoteViews = initStreamButtons(cocktailRemoteViews, context,
                    cocktailIds);

            cocktailRemoteViews.setViewVisibility(R.id.button_settings, View.VISIBLE);
            cocktailRemoteViews
                    .setOnClickPendingIntent(R.id.button_settings,
                            getClickIntent(context, R.id.button_settings, 0,
                                    cocktailIds)
                    );
            cocktailManager.updateCocktail(cocktailId, cocktailRemoteViews);
        }
    }

    /**
     * Shows the stream's level as fifteen buttons. The current volume is passed to Util.normalize
     * with the range 0..max and the target range 1..15. The button at that index is drawn as
     * active, lower ones as on and higher ones as off. If reading the stream throws
     * IllegalArgumentException, the media volume is shown and media becomes the stored stream.
     */
    public static RemoteViews initVolumeSliderButtons(RemoteViews cocktailRemoteViews,
                                                      Context context,
                                                      int[] cocktailIds) {

        VolumeSlider currentSlider = VolumeSlider.getCurrentSlider();
        int buttonPadding = VolumeSlider.getPadding(currentSlider);

        int volumeCount;
        try {
            volumeCount = getAudioManager(context).getStreamVolume(getStreamType());
        } catch (IllegalArgumentException e) {
            volumeCount = getAudioManager(context).getStreamVolume(AudioManager.STREAM_MUSIC);
            setStreamType(context, AudioManager.STREAM_MUSIC, true);
            FirebaseCrashlytics.getInstance().recordException(e);

        }
        // The maximum is read after any fallback above, so the level and its maximum come from the
        // same stream.
        int normalizedVolume = Util.normalize(volumeCount, 0,
                getAudioManager(context).getStreamMaxVolume(getStreamType()), 1, 15);

        MuteStyle muteStyle = MuteStyle.getSliderMuteIcon(currentSlider);
        int muteResource;
        int muteColor = Prefs.getMuteColor(currentSlider);

        PorterDuff.Mode mode = currentSlider.porterDuffMode;
        // The color is read before a custom slider is swapped for its base slider. The custom
        // slider's own color is then applied to the base slider's images.
        int sliderColor = Prefs.getSliderColor(currentSlider);

        // The custom slider draws with the images of the slider it is based on
        boolean customSlider = currentSlider.id == VolumeSlider.CUSTOM_SLIDER_ID;
        // A custom slider keeps its own color and mute style, but takes its images and blend mode
        // from the base slider and its padding from Prefs.
        if (customSlider) {
            int customButtonPadding = Prefs.getCustomSliderPadding();
            currentSlider = VolumeSlider.getSliderById(Prefs.getCustomSliderId());
            buttonPadding = customButtonPadding;
            mode = VolumeSlider.getSliderById(Prefs.getCustomSliderId()).porterDuffMode;
        }

        // Runs i from 1 to 15, one pass per level button. The button id for each i comes from
        // VolumeIdsUtil.
        for (int i = 1; i < 16; i++) {
            int id = VolumeIdsUtil.getSliderButtonId(i);

            cocktailRemoteViews.setViewVisibility(id, View.VISIBLE);

            // The active button gets an image and padding but no click intent here. Only the on
            // and off buttons are given intents in the else branch.
            if (i == normalizedVolume) {
                int activeImageResource;

                // The lines slider draws computed bitmaps instead of drawables. The active line
                // uses zero transparency and the slider color for the line itself.
                if (currentSlider.id == VolumeSlider.LINES_SLIDER_ID) {
                    cocktailRemoteViews.setImageViewBitmap(id,
                            Util.getShadedBitmap(
                                    0.f,
                                    Prefs.getSliderColor(currentSlider),
                                    Prefs.getSliderLineTransparency(currentSlider),
                                    Prefs.getSliderColor(currentSlider),
                                    Prefs.getSliderLineThickness(currentSlider),
                                    true
                            )
                    );
                } else {
                    activeImageResource =
                            VolumeSlider.getSliderActiveImageViewResource(currentSlider, i);

                    // Tinting uses a bitmap copy because RemoteViews can only take a resource id
                    // or a ready bitmap. Untinted sliders pass the resource id, which avoids
                    // decoding a bitmap.
                    if ((currentSlider.colorActiveResource && currentSlider.customColorAllowed)
                            || customSlider) {

                        Bitmap bitmap = Util.getBitmapFromDrawable(activeImageResource);

                        bitmap = Util.applyColorHue(bitmap, sliderColor, mode);

                        cocktailRemoteViews.setImageViewBitmap(id, bitmap);

                    } else {
                        cocktailRemoteViews.setImageViewResource(id, activeImageResource);
                    }

                    cocktailRemoteViews.setViewPadding(
                            id, 0, 0, 0, buttonPadding);

                }
            } else {
                // Buttons below the current level count as enabled. For example, at level 7
                // buttons 1 to 6 are on and 8 to 15 are off.
                boolean isEnabled = i < normalizedVolume;

                /*
                 * Set on/off view
                 */
                if (currentSlider.id == VolumeSlider.LINES_SLIDER_ID) {
                    cocktailRemoteViews.setImageViewBitmap(id,
                            Util.getShadedBitmap(
                                    isEnabled ? 0 : Prefs.getSliderTransparency(currentSlider),
                                    Prefs.getSliderColor(currentSlider),
                                    Prefs.getSliderLineTransparency(currentSlider),
                                    Prefs.getSliderLineColor(currentSlider),
                                    Prefs.getSliderLineThickness(currentSlider),
                                    true
                            )
                    );

                } else {
                    int imageResource =
                            VolumeSlider.getOnOffImageViewResource(currentSlider, i, isEnabled);

                    if (!currentSlider.customColorAllowed
                            && !customSlider) {
                        cocktailRemoteViews.setImageViewResource(id, imageResource);
                    } else {
                        Bitmap bitmap = Util.getBitmapFromDrawable(imageResource);
                        // Off images are tinted only when the slider marks its off resource as
                        // colorable. Otherwise they keep their drawable colors.
                        if (isEnabled || currentSlider.colorOffResource) {
                            bitmap = Util.applyColorHue(bitmap, sliderColor, mode);
                        }
                        cocktailRemoteViews.setImageViewBitmap(id, bitmap);
                    }
                }

                /*
                 * Add padding
                 */
                cocktailRemoteViews.setViewPadding(
                        id, 0, 0, 0, buttonPadding);

                /*
                 * Add pending intent
                 */
                cocktailRemoteViews.setOnClickPendingIntent(id, getClickIntent(
                        context, id, 0, cocktailIds
                ));
            }
        }

        // Reads the mute state from the raw stored type. getStreamType may already have corrected
        // that value during this call.
        boolean isMuted = getAudioManager(context).isStreamMute(Prefs.getStreamType());

        muteResource = VolumeSlider.getMuteImageViewResource(currentSlider, isMuted);

        // A plain resource is enough only for a slider that is not colorable, not custom and not
        // the lines slider. Every other case tints the mute style's icon with the mute color and
        // the style's own blend mode.
        if (!currentSlider.customColorAllowed
                && !customSlider
                && (currentSlider.id != VolumeSlider.LINES_SLIDER_ID)) {
            cocktailRemoteViews.setImageViewResource(R.id.mute, muteResource);
        } else {
            int mutedResourceAsImage = Util.getImageResourceId(
                    isMuted ? muteStyle.mutedResource : muteStyle.unmutedResource);

            Bitmap bitmap = Util.getBitmapFromDrawable(mutedResourceAsImage, false);

            PorterDuff.Mode muteMode = muteStyle.porterDuffMode;

            bitmap = Util.applyColorHue(bitmap, muteColor, muteMode);

            cocktailRemoteViews.setImageViewBitmap(R.id.mute, bitmap);
        }

        /*
         * Add pending intent
         */
        cocktailRemoteViews.setOnClickPendingIntent(R.id.mute, getClickIntent(
                context, R.id.mute, 0, cocktailIds
        ));

        return cocktailRemoteViews;
    }

    /**
     * Makes each stream toggle match the visibility settings, and moves the selection off a stream
     * whose toggle is hidden. Fallbacks pass minimalActivation so no toast appears. The active
     * icon is chosen from the type read on entry.
     */
    public static RemoteViews initStreamButtons(RemoteViews cocktailRemoteViews,
                                                Context context, int[] cocktailIds) {
        int streamType = getStreamType();

        // Reset buttons to default: not active
        cocktailRemoteViews.setImageViewResource(R.id.button_toggle_alarm,
                R.drawable.ic_alarm);
        cocktailRemoteViews
                .setImageViewResource(R.id.button_toggle_media, R.drawable.ic_media);
        cocktailRemoteViews
                .setImageViewResource(R.id.button_toggle_system, R.drawable.ic_system);
        cocktailRemoteViews.setImageViewResource(R.id.button_toggle_ringtone_row2,
                R.drawable.ic_call);
        cocktailRemoteViews.setImageViewResource(R.id.button_toggle_notifications_row2,
                R.drawable.ic_notification);
        cocktailRemoteViews.setImageViewResource(R.id.button_toggle_voice_row2,
                R.drawable.ic_voice);
        cocktailRemoteViews.setImageViewResource(
                R.id.button_toggle_bluetooth, R.drawable.ic_bluetooth);

        boolean isMediaEnabled = Prefs.getStreamVisibleMedia();
        boolean isAlarmEnabled = Prefs.getStreamVisibleAlarms();
        boolean isNotificationsEnabled = Prefs.getStreamVisibleNotifications();
        boolean isVoiceEnabled = Prefs.getStreamVisibleVoice();
        boolean isRingtoneEnabled = Prefs.getStreamVisibleRingtone();
        boolean isSystemEnabled = Prefs.getStreamVisibleSystem();
        // The Bluetooth toggle follows the live headset flag rather than a visibility preference.
        boolean isBluetoothEnabled = isBlueToothHeadsetConnected;

        if (streamType == AudioManager.STREAM_ALARM && !isAlarmEnabled) {
            setStreamType(context, AudioManager.STREAM_MUSIC, true);
        } else if (streamType == AudioManager.STREAM_NOTIFICATION && !isNotificationsEnabled) {
            setStreamType(context, AudioManager.STREAM_MUSIC, true);
        } else if (streamType == AudioManager.STREAM_VOICE_CALL && !isVoiceEnabled) {
            setStreamType(context, AudioManager.STREAM_MUSIC, true);
        } else if (streamType == AudioManager.STREAM_RING && !isRingtoneEnabled) {
            setStreamType(context, AudioManager.STREAM_MUSIC, true);
        } else if (streamType == AudioManager.STREAM_SYSTEM && !isSystemEnabled) {
            setStreamType(context, AudioManager.STREAM_MUSIC, true);
        } else if (streamType == AudioManager.STREAM_MUSIC && !isMediaEnabled) {
            if (isAlarmEnabled) {
                setStreamType(context, AudioManager.STREAM_ALARM, true);
            } else if (isNotificationsEnabled) {
                setStreamType(context, AudioManager.STREAM_NOTIFICATION, true);
            } else if (isVoiceEnabled) {
                setStreamType(context, AudioManager.STREAM_VOICE_CALL, true);
            } else if (isRingtoneEnabled) {
                setStreamType(context, AudioManager.STREAM_RING, true);
            } else if (isSystemEnabled) {
                setStreamType(context, AudioManager.STREAM_SYSTEM, true);
            }
        }

        // INVISIBLE keeps each toggle's space, so hiding one does not shift the others.
        if (!isMediaEnabled) {
            cocktailRemoteViews.setViewVisibility(R.id.button_toggle_media,
                    View.INVISIBLE);
        } else {
            cocktailRemoteViews.setViewVisibility(R.id.button_toggle_media,
                    View.VISIBLE);
        }

        if (!isAlarmEnabled) {
            cocktailRemoteViews.setViewVisibility(R.id.button_toggle_alarm,
                    View.INVISIBLE);
        } else {
            cocktailRemoteViews.setViewVisibility(R.id.button_toggle_alarm,
                    View.VISIBLE);
        }

        if (!isSystemEnabled) {
            cocktailRemoteViews
                    .setViewVisibility(R.id.button_toggle_system, View.INVISIBLE);
        } else {
            cocktailRemoteViews
                    .setViewVisibility(R.id.button_toggle_system, View.VISIBLE);
        }

        if (!isBluetoothEnabled) {
            cocktailRemoteViews
                    .setViewVisibility(R.id.button_toggle_bluetooth, View.INVISIBLE);
        } else {
            cocktailRemoteViews
                    .setViewVisibility(R.id.button_toggle_bluetooth, View.VISIBLE);
        }

        if (!isNotificationsEnabled) {
            cocktailRemoteViews
                    .setViewVisibility(R.id.button_toggle_notifications_row2,
                            View.INVISIBLE);
        } else {
            cocktailRemoteViews
                    .setViewVisibility(R.id.button_toggle_notifications_row2,
                            View.VISIBLE);
        }

        if (!isVoiceEnabled) {
            cocktailRemoteViews
                    .setViewVisibility(R.id.button_toggle_voice_row2, View.INVISIBLE);
        } else {
            cocktailRemoteViews
                    .setViewVisibility(R.id.button_toggle_voice_row2, View.VISIBLE);
        }

        if (!isRingtoneEnabled) {
            cocktailRemoteViews
                    .setViewVisibility(R.id.button_toggle_ringtone_row2, View.INVISIBLE);
        } else {
            cocktailRemoteViews
                    .setViewVisibility(R.id.button_toggle_ringtone_row2, View.VISIBLE);
        }

        switch (streamType) {
            case AudioManager.STREAM_VOICE_CALL:
                cocktailRemoteViews.setImageViewResource(R.id.button_toggle_voice_row2,
                        R.drawable.ic_voice_active);
                break;
            case AudioManager.STREAM_SYSTEM:
                cocktailRemoteViews.setImageViewResource(
                        R.id.button_toggle_system, R.drawable.ic_system_active);
                break;
            case AudioManager.STREAM_RING:
                cocktailRemoteViews.setImageViewResource(
                        R.id.button_toggle_ringtone_row2, R.drawable.ic_call_active);
                break;
            case AudioManager.STREAM_MUSIC:
                cocktailRemoteViews
                        .setImageViewResource(R.id.button_toggle_media,
                                R.drawable.ic_media_active);
                break;
            case AudioManager.STREAM_ALARM:
                cocktailRemoteViews
                        .setImageViewResource(R.id.button_toggle_alarm,
                                R.drawable.ic_alarm_active);
                break;
            case AudioManager.STREAM_NOTIFICATION:
                cocktailRemoteViews.setImageViewResource(
                        R.id.button_toggle_notifications_row2,
                        R.drawable.ic_notification_active);
                break;
            case STREAM_TYPE_BLUETOOTH:
                cocktailRemoteViews
                        .setImageViewResource(R.id.button_toggle_bluetooth,
                                R.drawable.ic_bluetooth_active);
                break;
        }

        // Each toggle gets its own intent because getClickIntent uses the view id as the request
        // code.
        cocktailRemoteViews
                .setOnClickPendingIntent(R.id.button_toggle_media,
                        getClickIntent(context, R.id.button_toggle_media, 0, cocktailIds)
                );

        cocktailRemoteViews
                .setOnClickPendingIntent(R.id.button_toggle_alarm,
                        getClickIntent(context, R.id.button_toggle_alarm, 0, cocktailIds)
                );
        cocktailRemoteViews
                .setOnClickPendingIntent(R.id.button_toggle_system, getClickIntent(
                        context, R.id.button_toggle_system, 0, cocktailIds
                ));
        cocktailRemoteViews
                .setOnClickPendingIntent(R.id.button_toggle_voice_row2, getClickIntent(
                        context, R.id.button_toggle_voice_row2, 0, cocktailIds
                ));

        cocktailRemoteViews.setOnClickPendingIntent(
                R.id.button_toggle_notifications_row2,
                getClickIntent(
                        context, R.id.button_toggle_notifications_row2, 0, cocktailIds
                ));

        cocktailRemoteViews.setOnClickPendingIntent(
                R.id.button_toggle_ringtone_row2,
                getClickIntent(
                        context, R.id.button_toggle_ringtone_row2, 0, cocktailIds
                ));

        cocktailRemoteViews
                .setOnClickPendingIntent(R.id.button_toggle_bluetooth, getClickIntent(
                        context, R.id.button_toggle_bluetooth, 0, cocktailIds
                ));

        return cocktailRemoteViews;
    }

    // Switches the screen to manual brightness and reads the current level
    private static int getBrightness() {
        ContentResolver contentResolver = MyApp.getAppContext().getContentResolver();
        try {
            Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            Log.e("EdgePanel", "getBrightness: returning "
                    + Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS));
            return Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            Log.e("Error", "Cannot access system brightness");
            e.printStackTrace();
        } catch (SecurityException e) {
            Log.e("EdgePanel", "getBrightness: " + e.getMessage());
        }

        return 0;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        Log.e("TAG", "onReceive() - receive action " + action);

        if (action == null) {
            return;
        }

        switch (action) {
            case ACTION_VISIBILITY_CHANGED:
                panelUpdate(context);
                break;

            case ACTION_REMOTE_CLICK:
                performRemoteClick(context, intent);
                break;

            // A long click only refreshes the panel; it changes no audio state.
            case ACTION_REMOTE_LONG_CLICK:
                panelUpdate(context);
                break;
            case ACTION_BLUETOOTH_CONNECT:
                // Bundle.getInt returns 0 for a missing key, so only an explicit -1 is skipped.
                // Any value other than STATE_CONNECTED clears the headset flag before the panel is
                // rebuilt.
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    int headsetDevice = extras.getInt(BluetoothAdapter.EXTRA_CONNECTION_STATE);
                    if (headsetDevice != -1) {
                        isBlueToothHeadsetConnected = (headsetDevice == BluetoothAdapter.STATE_CONNECTED);
                        panelUpdate(context);
                    }
                }
                break;
        }
    }

    /**
     * Builds an explicit broadcast to this provider that carries the clicked view id and all panel
     * ids. The view id is the request code, so each button keeps a separate PendingIntent, and
     * FLAG_UPDATE_CURRENT refreshes its extras on every rebuild. From Android 12 a mutability flag
     * is required, so FLAG_IMMUTABLE is added there.
     */
    public static PendingIntent getClickIntent(Context context, int id, int key,
                                               int[] cocktailIds) {
        Intent intent = new Intent(context, CocktailSinglePlusProvider.class);

        intent.setAction(ACTION_REMOTE_CLICK);
        intent.putExtra("id", id);
        intent.putExtra("key", key);

        intent.putExtra("appWidgetIds", cocktailIds);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return PendingIntent.getBroadcast(context, id, intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                        ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                        : PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Builds an implicit broadcast that has only an action and no target component. The view id is
     * the request code, as in getClickIntent.
     */
    public static PendingIntent getLongClickIntent(Context context, int id, int key) {
        Intent intent = new Intent(ACTION_REMOTE_LONG_CLICK);

        intent.putExtra("id", id);
        intent.putExtra("key", key);

        return PendingIntent.getBroadcast(context, id, intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                        ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                        : PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static int getMaxStreamVolume(Context context) {
        return getAudioManager(context).getStreamMaxVolume(getStreamType());
    }

    /**
     * Handles one button press. A level button chooses a volume, mute toggles the current stream,
     * and the other ids change the stored stream or open settings. After that, every panel is
     * notified and the notification is refreshed, and then the whole panel is rebuilt through
     * onUpdate.
     */
    private void performRemoteClick(Context context, Intent intent) {
        int id = intent.getIntExtra("id", -1);
        int volume = -1;
        int maxVolume = getMaxStreamVolume(context);

        // Edge buttons and notification buttons share the mapping. Button N passes N in the range
        // 1..15 to Util.normalize to scale it to the stream's maximum, so button 15 always asks
        // for maxVolume.
        if (id == R.id.btn1 || id == R.id.notification_btn1) {
            volume = Util.normalize(1, 1, 15, 1, maxVolume);
        } else if (id == R.id.btn2 || id == R.id.notification_btn2) {
            volume = Util.normalize(2, 1, 15, 1, maxVolume);
        } else if (id == R.id.btn3 || id == R.id.notification_btn3) {
            volume = Util.normalize(3, 1, 15, 1, maxVolume);
        } else if (id == R.id.btn4 || id == R.id.notification_btn4) {
            volume = Util.normalize(4, 1, 15, 1, maxVolume);
        } else if (id == R.id.btn5 || id == R.id.notification_btn5) {
            volume = Util.normalize(5, 1, 15, 1, maxVolume);
        } else if (id == R.id.btn6 || id == R.id.notification_btn6) {
            volume = Util.normalize(6, 1, 15, 1, maxVolume);
        } else if (id == R.id.btn7 || id == R.id.notification_btn7) {
            volume = Util.normalize(7, 1, 15, 1, maxVolume);
        } else if (id == R.id.btn8 || id == R.id.notification_btn8) {
            volume = Util.normalize(8, 1, 15, 1, maxVolume);
        } else if (id == R.id.btn9 || id == R.id.notification_btn9) {
            volume = Util.normalize(9, 1, 15, 1, maxVolume);
        } else if (id == R.id.btn10 || id == R.id.notification_btn10) {
            volume = Util.normalize(10, 1, 15, 1, maxVolume);
        } else if (id == R.id.btn11 || id == R.id.notification_btn11) {
            volume = Util.normalize(11, 1, 15, 1, maxVolume);
        } else if (id == R.id.btn12 || id == R.id.notification_btn12) {
            volume = Util.normalize(12, 1, 15, 1, maxVolume);
        } else if (id == R.id.btn13 || id == R.id.notification_btn13) {
            volume = Util.normalize(13, 1, 15, 1, maxVolume);
        } else if (id == R.id.btn14 || id == R.id.notification_btn14) {
            volume = Util.normalize(14, 1, 15, 1, maxVolume);
        } else if (id == R.id.btn15 || id == R.id.notification_btn15) {
            volume = Util.normalize(15, 1, 15, 1, maxVolume);
        } else if ((id == R.id.mute) || (id == R.id.notification_mute)) {
            if ((getStreamType() == AudioManager.STREAM_ALARM)
                    || (getStreamType() == AudioManager.STREAM_VOICE_CALL)) {
                Util.showToast(
                        context,
                        context.getString(R.string.stream_not_mutable,
                                String.format(getStreamString(getStreamType())))
                );
            } else {
                boolean isMuted = isCurrentStreamMuted(context);
                if (!isMuted) {
                    mute(context);
                } else {
                    unMute(context);
                }
            }
        } else if (id == R.id.button_toggle_media) {
            setStreamType(context, AudioManager.STREAM_MUSIC);
        } else if (id == R.id.button_toggle_voice_row2) {
            setStreamType(context, AudioManager.STREAM_VOICE_CALL);
        } else if (id == R.id.button_toggle_ringtone_row2) {
            setStreamType(context, AudioManager.STREAM_RING);
        } else if (id == R.id.button_toggle_alarm) {
            setStreamType(context, AudioManager.STREAM_ALARM);
        } else if (id == R.id.button_toggle_notifications_row2) {
            setStreamType(context, AudioManager.STREAM_NOTIFICATION);
        } else if (id == R.id.button_toggle_system) {
            setStreamType(context, AudioManager.STREAM_SYSTEM);
        } else if (id == R.id.button_toggle_bluetooth) {
            setStreamType(context, STREAM_TYPE_BLUETOOTH);

        } else if (id == R.id.button_settings) {
            Intent launchIntent = new Intent(
                    context, ConfigureActivity.class
            );
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launchIntent);
        }

        // A volume of -1 means no level button was pressed. While do-not-disturb is on, changes to
        // the ring and system streams are refused, and this early return also skips the refresh
        // below.
        if (volume != -1) {
            if (Util.isDoNotDisturbOn()
                    && ((getStreamType() == AudioManager.STREAM_RING)
                    || (getStreamType() == AudioManager.STREAM_SYSTEM))) {

                Util.showToast(context, Util.getString(R.string.do_not_disturb_mode_is_on));

                return;
            }

            // The level is set first, then the vibration and beep follow, so feedback happens only
            // after a change was attempted.
            setVolume(context, volume);
            vibrate(volume);
            playBeep();
        }

        SlookCocktailManager cocktailManager = SlookCocktailManager
                .getInstance(context);

        // The ids come from the manager rather than from the intent extras. Passing them to
        // onUpdate then stores them in Prefs for the rebuild.
        int[] cocktailIds = cocktailManager.getCocktailIds(
                new ComponentName(context,
                        CocktailSinglePlusProvider.class
                )
        );

        for (int cocktailId : cocktailIds) {
            cocktailManager.notifyCocktailViewDataChanged(cocktailId, id);
        }

        VolumeNotificationService.updateNotification();

        // Reuses onUpdate so the ids read from the manager are stored and the mode listener is
        // registered if it is not yet.
        onUpdate(context, cocktailManager, cocktailIds);
    }

    /**
     * Used only inside onEnabled. Receiving "pong" marks the service as already running for this
     * provider instance.
     */
    private final BroadcastReceiver pong = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            serviceRunning = true;
        }
    };

    @Override
    public void onVisibilityChanged(Context context, int id, int visibility) {
        super.onVisibilityChanged(context, id, visibility);

        final boolean cocktailVisible = (visibility == 1);

        if (cocktailVisible && !Prefs.getEnabled()) {
            Prefs.setEnabled();
        }

        // Once the panel is hidden, a non-premium user whose trial has expired loses their
        // customizations. The rebuild below then draws the reset look.
        if (!cocktailVisible && !IapUtils.isPremium()) {
            if (Prefs.trialExpired()) {
                Prefs.resetCustomizations();
            }
        }

        panelUpdate(context);
    }

    /**
     * Static so that a single registration outlives the per-broadcast provider instances.
     * onDisabled clears it so that the next onUpdate registers it again.
     */
    private static AudioManager.OnModeChangedListener audioModeListener;

    private void startListeningToAudioModeChanges(Context context) {
        // Registered once per process, as each broadcast gets a new instance, and only from
        // Android 12; the callback runs on the context's main executor.
        if (audioModeListener == null) {
            AudioManager audioManager = (AudioManager) MyApp.getAppContext()
                    .getSystemService(Context.AUDIO_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                audioManager.addOnModeChangedListener(
                        ContextCompat.getMainExecutor(context),
                        audioModeListener = mode -> {
                            // Ringtone and call modes save the current stream once, in a slot that
                            // holds STREAM_MODE_RESET when empty, and then switch to ring or
                            // voice. Normal mode restores the saved stream, or media if none was
                            // saved, and empties the slot. For example, on alarm: ringing saves
                            // alarm and selects ring, answering selects voice and keeps alarm
                            // saved, and hanging up restores alarm.
                            if (mode == AudioManager.MODE_RINGTONE) {
                                if (Prefs
                                        .getModeChangedStreamType() == STREAM_MODE_RESET) {
                                    Prefs.setModeChangedStreamType(getStreamType());
                                }
                                Prefs.setStreamType(
                                        AudioManager.STREAM_RING
                                );
                            } else if ((mode == AudioManager.MODE_IN_CALL)
                                    || (mode == AudioManager.MODE_IN_COMMUNICATION)) {
                                if (Prefs
                                        .getModeChangedStreamType() == STREAM_MODE_RESET) {
                                    Prefs.setModeChangedStreamType(getStreamType());
                                }
                                Prefs.setStreamType(
                                        AudioManager.STREAM_VOICE_CALL
                                );
                            } else if (mode == AudioManager.MODE_NORMAL) {
                                Prefs.setStreamType(
                                        (Prefs.getModeChangedStreamType()
                                                != STREAM_MODE_RESET)
                                                ? Prefs.getModeChangedStreamType()
                                                : AudioManager.STREAM_MUSIC);
                                Prefs.setModeChangedStreamType(STREAM_MODE_RESET);
                            }

                            // The notification and the panel are both refreshed, so they show the
                            // stream chosen for the new mode.
                            VolumeNotificationService.updateNotification();

                            panelUpdate(context);
                        });

            }
        }
    }

    /**
     * Marks the saved-stream slot as empty. It must not equal any stream constant that could be
     * stored there.
     */
    public static final int STREAM_MODE_RESET = -9999;

    /**
     * On Android 12 and above, the flag is true only when the BLUETOOTH permission is granted,
     * Bluetooth control is enabled in Prefs and the headset profile reports connected. Earlier
     * versions check just the adapter and the profile. Any exception leaves the flag unchanged.
     */
    private static void checkBlueToothHeadsetIsConnected(Context context) {
        try {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

                if ((ActivityCompat.checkSelfPermission(
                        context,
                        Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED)
                        || !Prefs.getEnableBluetoothControl()) {
                    isBlueToothHeadsetConnected = false;
                } else {
                    isBlueToothHeadsetConnected =
                            ((bluetoothAdapter != null) && (BluetoothProfile.STATE_CONNECTED
                                    == bluetoothAdapter
                                    .getProfileConnectionState(BluetoothHeadset.HEADSET)));
                }
            } else {
                isBlueToothHeadsetConnected =
                        ((bluetoothAdapter != null) && (BluetoothProfile.STATE_CONNECTED
                                == bluetoothAdapter
                                .getProfileConnectionState(BluetoothHeadset.HEADSET)));
            }

        } catch (Exception e) {
            // ignore it for now
        }
    }


}
