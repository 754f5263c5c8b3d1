/*
 * Runs a foreground service that keeps an ongoing notification showing a 15-step volume slider and
 * a mute button for the stream chosen in Prefs, and keeps it in step with that stream's volume.
 * onStartCommand builds the notification and registers a content observer on system settings. When
 * the chosen stream's volume really changes, the listener broadcasts VOLUME_CHANGED, refreshes the
 * widget panel and rebuilds the notification. initNotification refills one shared builder from
 * RemoteViews that getSmallContentLayout populates, then reposts it through startForeground with
 * id 1. Taps on slider buttons and mute become broadcasts to CocktailSinglePlusProvider that carry
 * the tapped view id, and local broadcasts let other code request a rebuild or ping the service.
 */
package com.fenvetix.edgevolume;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class VolumeNotificationService extends Service {

  /**
   * The observer currently registered, or null when nothing is watched; start() and stop() keep
   * this field and the content resolver registration in step.
   */
  private AudioStreamVolumeContentObserver mAudioStreamVolumeContentObserver;
  /**
   * One builder reused across every rebuild, so repeated initNotification calls update the same
   * notification rather than stacking new ones.
   */
  private NotificationCompat.Builder mNotificationBuilder;
  /**
   * Used for the channel, the bootstrap notification and the full notification alike.
   */
  public static String NOTIFICATION_CHANNEL_ID = "EdgeVolumeChannelId";
  public static final String ACTION_UPDATE_NOTIFICATION =
      "com.fenvetix.edgevolume.ACTION_UPDATE_NOTIFICATION";
  public static final String VOLUME_CHANGED = "com.fenvetix.edgevolume.VOLUME_CHANGED";

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();

    // The notification is built here only when the user enabled it; onStartCommand builds it
    // regardless.
    if (Prefs.getShowNotification()) {
      initNotification();
    }

    LocalBroadcastManager.getInstance(this)
                         .registerReceiver(echoReceiver, new IntentFilter("ping"));

    // Listen for toggle notification on/off broadcast
    LocalBroadcastManager.getInstance(this).registerReceiver(
        updateNotificationEventReceiver,
        new IntentFilter(VolumeNotificationService.ACTION_UPDATE_NOTIFICATION)
    );

    // Catch app update events
    LocalBroadcastManager.getInstance(this).registerReceiver(
        appUpdateReceiver,
        new IntentFilter(Intent.ACTION_MY_PACKAGE_REPLACED)
    );
  }

  /**
   * Answers each local "ping" broadcast with a synchronous "pong", so a component listening for
   * "pong" learns at once that this receiver is registered.
   */
  private final BroadcastReceiver echoReceiver = new ServiceEchoReceiver();

  private static class ServiceEchoReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      LocalBroadcastManager.getInstance(context).sendBroadcastSync(new Intent("pong"));
    }
  }

  /**
   * Static entry point for other code: the local broadcast reaches
   * updateNotificationEventReceiver, which rebuilds the notification on this service's instance.
   */
  public static void updateNotification() {
    Intent intent = new Intent(VolumeNotificationService.ACTION_UPDATE_NOTIFICATION);
    LocalBroadcastManager.getInstance(MyApp.getAppContext()).sendBroadcast(intent);
  }

  /**
   * Unlike appUpdateReceiver, this rebuilds without checking Prefs.getShowNotification().
   */
  private final BroadcastReceiver updateNotificationEventReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if(ACTION_UPDATE_NOTIFICATION.equals(intent.getAction())) {
        initNotification();
      }
    }
  };

  private final BroadcastReceiver appUpdateReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if(Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) {
        if (Prefs.getShowNotification()) {
          initNotification();
        }
      }
    }
  };

  Map<Integer, Bitmap> mBitmapCache = new HashMap<>();
  /**
   * Rebuilds and reposts the whole notification from current Prefs and audio state; it runs on
   * create, on start, on each volume change and on each update broadcast.
   */
  private void initNotification() {
    int backgroundColor = Prefs.getNotificationBackgroundColor();
    // Colorized mode is on for any background except exactly Color.WHITE.
    boolean isColorized = backgroundColor != Color.WHITE;

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);

      NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
      notificationManager.createNotificationChannel(channel);

      // Only the first call on Android O or later takes this branch, because the builder is kept
      // afterwards.
      if (mNotificationBuilder == null) {
        // Go to the foreground right away with an empty notification.
        mNotificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        startForeground(1, mNotificationBuilder.build());
      }
    }

    Intent intent = new Intent(this, ConfigureActivity.class);
    // From Android S a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is added
    // there; older versions get FLAG_UPDATE_CURRENT alone.
    int flags = PendingIntent.FLAG_UPDATE_CURRENT;
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      flags = flags | PendingIntent.FLAG_IMMUTABLE;
    }
    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, flags);

    // Below Android O the block above is skipped, so the builder is first created here.
    if (mNotificationBuilder == null) {
      mNotificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
    }

    // A volume reading of 0 switches the small icon to the muted badge.
    int streamVolume = CocktailSinglePlusProvider.getAudioManager(MyApp.getAppContext())
                                                 .getStreamVolume(Prefs.getStreamType());

    mNotificationBuilder
        .setOngoing(true)

        .setCategory(Notification.CATEGORY_SERVICE)
        .setSmallIcon(streamVolume == 0 ? R.drawable.small_notification_badge_muted
                                        : R.drawable.small_icon_notification_badge)
        .setColor(backgroundColor)
        .setColorized(isColorized)
        .setSilent(true)
        .setContent(getSmallContentLayout(new RemoteViews(getPackageName(), R.layout.layout_notification)))
        .setCustomBigContentView(getBigContentLayout(new RemoteViews(getPackageName(), R.layout.layout_notification_big)))
        .setOngoing(true)
        .setOnlyAlertOnce(true)
        .setContentTitle(getString(R.string.app_name))
        .setContentText(getString(R.string.configure_show_notification))
        .setPriority(Notification.PRIORITY_MAX)
        .setContentIntent(pendingIntent);

    // Calling startForeground again with the same id 1 replaces the posted notification, which is
    // how every rebuild reaches the screen.
    startForeground(1, mNotificationBuilder.build());

    // A value of -1 means no default yet; the default color is read once from the color field of a
    // throwaway builder on a separate channel id and then stored.
    if(Prefs.getDefaultNotificationBackgroundColor() == -1) {
      Prefs.setDefaultNotificationBackgroundColor(new NotificationCompat.Builder(this, "GETTING_DEFAULT_COLOR").build().color);
    }
  }

  /**
   * Fills the big layout with the same slider and mute content as the small one, then hands it to
   * initStreamButtons with an empty int array.
   */
  private RemoteViews getBigContentLayout(RemoteViews remoteViews) {
    return CocktailSinglePlusProvider.initStreamButtons(getSmallContentLayout(remoteViews), this, new int [] {});
  }

  private RemoteViews getSmallContentLayout(RemoteViews remoteViews) {
    VolumeSlider volumeSlider = VolumeSlider.getCurrentNotificationSlider();
    int padding = VolumeSlider.getPadding(volumeSlider);

    // Passes the stream volume with source range 0 to the stream maximum and target range 1 to 15,
    // so the result picks one of the fifteen slider buttons.
    int activeButton = Util.normalize(CocktailSinglePlusProvider.getAudioManager(MyApp.getAppContext())
                                                     .getStreamVolume(Prefs.getStreamType()),
                                      0,
                                      CocktailSinglePlusProvider.getAudioManager(MyApp.getAppContext())
                                                                .getStreamMaxVolume(Prefs.getStreamType()),
                                      1,
                                      15);

    // Walks buttons 1 through 15, matching the ids that getSliderButtonId maps.
    for(int i = 1; i < 16; i++) {

      remoteViews.setViewVisibility(VolumeNotificationService.getSliderButtonId(i), View.VISIBLE);

      // Only the active button gets no click intent; every other button and the mute button do.
      if(i == activeButton) {
        // We want to use the current volume slider Active state button.
        // Also check if we're allowed to color it, which in some cases we can't.
        int volumeActiveButton =
            VolumeSlider.getSliderActiveImageViewResource(volumeSlider, i);

        Bitmap b = Util.getBitmapFromDrawable(volumeActiveButton, true);

        // The active image is recolored only when the slider allows both active coloring and
        // custom color.
        if(volumeSlider.colorActiveResource && volumeSlider.customColorAllowed) {
          // TODO: Make this a map of already colored icons to save time/cpu.
          b = Util.applyColorHue(b, Prefs.getNotificationSliderColor(volumeSlider), volumeSlider.porterDuffMode);
        }

        remoteViews.setViewPadding(VolumeNotificationService.getSliderButtonId(i), padding, 0, 0, 0);
        remoteViews.setImageViewBitmap(VolumeNotificationService.getSliderButtonId(i), b);

      } else {
        // We want to use the current volume slider On/Off states.
        // Also check if we're allowed to color it, which in some cases we can't.
        boolean isEnabled = i < activeButton;
        int volumeOnOffButton =
            VolumeSlider.getOnOffImageViewResource(volumeSlider, i, isEnabled);

        Bitmap b = Util.getBitmapFromDrawable(volumeOnOffButton, true);

        // TODO: Make this a map of already colored icons to save time/cpu.
        if((isEnabled || volumeSlider.colorOffResource)
            && volumeSlider.customColorAllowed) {
          b = Util.applyColorHue(b, Prefs.getNotificationSliderColor(volumeSlider), volumeSlider.porterDuffMode);
        }
        remoteViews.setImageViewBitmap(VolumeNotificationService.getSliderButtonId(i), b);
        remoteViews.setViewPadding(VolumeNotificationService.getSliderButtonId(i), padding, 0, 0, 0);
        remoteViews.setOnClickPendingIntent(
            VolumeNotificationService.getSliderButtonId(i),
            VolumeNotificationService.getClickIntent(VolumeNotificationService.getSliderButtonId(i),
                                                     KeyEvent.ACTION_DOWN)
        );
      }
    }

    boolean isMute = CocktailSinglePlusProvider.getAudioManager(MyApp.getAppContext())
                                               .isStreamMute(Prefs.getStreamType());

    // The voice call and alarm streams hide the mute button; INVISIBLE keeps its space in the
    // layout so the slider does not shift.
    if(Prefs.getStreamType() == AudioManager.STREAM_VOICE_CALL ||
        Prefs.getStreamType() == AudioManager.STREAM_ALARM) {
      remoteViews.setViewVisibility( R.id.notification_mute, View.INVISIBLE);
    } else {
      remoteViews.setViewVisibility( R.id.notification_mute, View.VISIBLE);
    }

    int mutedResource = VolumeSlider.getMuteImageViewResource(volumeSlider, isMute);

    Bitmap b = Util.getBitmapFromDrawable(mutedResource);

    // TODO: Make this a map of already colored icons to save time/cpu.
    if(volumeSlider.customColorAllowed) {
      b = Util.applyColorHue(b, Prefs.getNotificationSliderColor(volumeSlider), volumeSlider.porterDuffMode);
    }
    mBitmapCache.put(mutedResource, b);
    remoteViews.setImageViewBitmap(R.id.notification_mute, b);
    remoteViews.setOnClickPendingIntent(
        R.id.notification_mute,
        VolumeNotificationService.getClickIntent(R.id.notification_mute, KeyEvent.ACTION_DOWN)
    );

    return remoteViews;
  }

  /**
   * Builds the tap action for a notification view: a broadcast to CocktailSinglePlusProvider with
   * the view id in "id" and the key action in "key".
   */
  public static PendingIntent getClickIntent(int id, int key) {
    Context context = MyApp.getAppContext();
    Intent intent = new Intent(context, CocktailSinglePlusProvider.class);
    intent.setAction(CocktailSinglePlusProvider.ACTION_REMOTE_CLICK);
    intent.putExtra("id", id);
    intent.putExtra("key", key);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    int flags =  PendingIntent.FLAG_UPDATE_CURRENT;
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      flags = flags | PendingIntent.FLAG_IMMUTABLE;
    }
    // The view id doubles as the request code, so each button gets its own PendingIntent; with
    // FLAG_UPDATE_CURRENT a rebuild only refreshes the extras of an existing one.
    return PendingIntent.getBroadcast(context, id, intent, flags);
  }


  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {

    // Each volume change it reports sends VOLUME_CHANGED locally, refreshes the widget panel and
    // rebuilds this notification, all on the thread of the observer's Handler.
    VolumeNotificationService.OnAudioStreamVolumeChangedListener listener = (audioStreamType, volume) -> {
      Intent i = new Intent(VOLUME_CHANGED);
      LocalBroadcastManager.getInstance(MyApp.getAppContext()).sendBroadcast(i);
      updateWidget();

      // Update my own notification.
      initNotification();

      Log.i("TAG", "onAudioStreamVolumeChanged() - update widget volume " + volume + " audio stream type " + audioStreamType);
    };

    // Building the notification here calls startForeground, which a service launched with
    // startForegroundService must do soon after starting.
    initNotification();

    // Always uses the stream type from Prefs at start time; a later change of that preference
    // takes effect only when the service is started again.
    start(Prefs.getStreamType(), listener);

    return super.onStartCommand(intent, flags, startId);
  }

  private void updateWidget() {
    CocktailSinglePlusProvider.panelUpdate(getApplicationContext());
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Unregistering the observer here stops volume callbacks from rebuilding the notification
    // after the service is gone.
    stop();
    LocalBroadcastManager.getInstance(this).unregisterReceiver(echoReceiver);
    LocalBroadcastManager.getInstance(this).unregisterReceiver(updateNotificationEventReceiver);
    LocalBroadcastManager.getInstance(this).unregisterReceiver(appUpdateReceiver);
  }

  /**
   * Watches system settings for volume changes of the given stream.
   */
  public void start(int audioStreamType, OnAudioStreamVolumeChangedListener listener) {
    // Drops any earlier observer first, so repeated starts never leave two observers calling back.
    stop();

    // The no-argument Handler binds to the calling thread's Looper, so onChange callbacks run
    // there, the main thread when called from onStartCommand.
    Handler handle = new Handler();
    AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

    mAudioStreamVolumeContentObserver = new AudioStreamVolumeContentObserver(
        handle,
        audioManager,
        audioStreamType,
        listener
    );

    // Watching all of Settings.System with descendants makes onChange fire for any system setting
    // change; the observer itself filters out those that leave the volume unchanged.
    getApplicationContext().getContentResolver().registerContentObserver(
        Settings.System.CONTENT_URI,
        true,
        mAudioStreamVolumeContentObserver
    );
  }

  /**
   * Stops the volume change listener, if one is registered.
   */
  public void stop() {
    if (mAudioStreamVolumeContentObserver == null) {
      return;
    }
    getApplicationContext().getContentResolver().unregisterContentObserver(mAudioStreamVolumeContentObserver);
    mAudioStreamVolumeContentObserver = null;
  }

  /**
   * Just prevent a crash, if something happens.
   */
  public static void tryStartService() {
    // On Android O and later startForegroundService is needed to start from the background, and
    // onStartCommand then calls startForeground through initNotification.
    Intent service = new Intent(MyApp.getAppContext(), VolumeNotificationService.class);
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        MyApp.getAppContext().startForegroundService(service);
      } else {
        MyApp.getAppContext().startService(service);
      }
    } catch (Exception ex) {
      // A failed start is reported to Crashlytics and swallowed, so callers never see the
      // exception.
      FirebaseCrashlytics.getInstance().recordException(ex);
    }
  }

  public interface OnAudioStreamVolumeChangedListener {
    void onAudioStreamVolumeChanged(int audioStreamType, int audioStreamVolume);
  }

  /**
   * Turns broad settings notifications into volume changes for a single stream by comparing each
   * reading with the last one seen.
   */
  private static class AudioStreamVolumeContentObserver extends ContentObserver {
    private final AudioManager mAudioManager;
    private final OnAudioStreamVolumeChangedListener mListener;
    private final int mAudioStreamType;
    private int mLastVolume;

    public AudioStreamVolumeContentObserver(Handler handler,
                                            AudioManager audioManager,
                                            int audioStreamType,
                                            OnAudioStreamVolumeChangedListener listener) {
      super(handler);

      mAudioManager = audioManager;
      mAudioStreamType = audioStreamType;
      mListener = listener;
      // Seeding with the current volume keeps the first unrelated settings change from being
      // reported as a volume change.
      mLastVolume = mAudioManager.getStreamVolume(mAudioStreamType);
    }

    @Override
    public void onChange(boolean selfChange) {
      int volume = mAudioManager.getStreamVolume(mAudioStreamType);

      // With mLastVolume 5, a change that still reads 5 is ignored, while a reading of 6 stores 6
      // and calls the listener with the stream type and 6.
      if (volume != mLastVolume) {
        mLastVolume = volume;

        mListener.onAudioStreamVolumeChanged(mAudioStreamType, volume);
      }
    }

    @Override
    public void onChange(boolean selfChange, Collection<Uri> uris, int flags) {
      // Delegates to the base class, whose default passes each change on until it reaches
      // onChange(boolean) above.
      super.onChange(selfChange, uris, flags);
    }

  }

  /**
   * Maps slider positions 1 to 15 onto their notification view ids; any other value returns 0.
   */
  public static int getSliderButtonId(int i) {

    switch(i) {
      case 1:
        return R.id.notification_btn1;
      case 2:
        return R.id.notification_btn2;
      case 3:
        return R.id.notification_btn3;
      case 4:
        return R.id.notification_btn4;
      case 5:
        return R.id.notification_btn5;
      case 6:
        return R.id.notification_btn6;
      case 7:
        return R.id.notification_btn7;
      case 8:
        return R.id.notification_btn8;
      case 9:
        return R.id.notification_btn9;
      case 10:
        return R.id.notification_btn10;
      case 11:
        return R.id.notification_btn11;
      case 12:
        return R.id.notification_btn12;
      case 13:
        return R.id.notification_btn13;
      case 14:
        return R.id.notification_btn14;
      case 15:
        return R.id.notification_btn15;
    }

    return 0;
  }
}
