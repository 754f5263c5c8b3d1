/*
 * Static helpers shared across the app: resource and locale lookups, dp conversion, file moves and
 * copies, bitmap decoding, tinting and rounding, offscreen rendering of slider previews, analytics
 * logging and a few dialogs. Most methods reach resources and system services through MyApp's
 * application context rather than a passed Context. The decode methods and getShadedBitmap share
 * the static bitmapCache, keyed by strings that encode source, size and rounding, so a repeat
 * request can get back the very same Bitmap object. The preview builders inflate a layout, measure
 * it with exact sizes, fill its ImageViews from getBitmapFromDrawable and applyColorHue, then lay
 * it out and copy its drawing cache into a bitmap. Bounds must be decoded before a sample size is
 * computed, which is the order decodeDimensions and calculateInSampleSize expect.
 */
package com.fenvetix.edgevolume;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.util.Size;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.Okio;
import okio.Sink;

public class Util {

    private static final String TAG = "TAG";

    /**
     * Shared bitmap cache. This class only adds and reads entries. A key string carries the source
     * plus the requested size and rounding flag, so the same image at two sizes takes two entries.
     */
    public static Map<String, Bitmap> bitmapCache = new HashMap<>();

    /**
     * Both getString overloads resolve through MyApp's application-wide resources, so no Context
     * is needed and the text follows the app's current resource configuration.
     */
    public static String getString(int stringId) {
        return MyApp.getAppResources().getString(stringId);
    }

    public static String getString(int stringId, Object... formatArgs) {
        return MyApp.getAppResources().getString(stringId, formatArgs);
    }

    public static Locale[] getAvailableLocales() {
        // Copies the platform list into a list and back into an array, so the result holds the
        // same locales as Locale.getAvailableLocales().
        ArrayList<Locale> arrayList = new ArrayList<>(Arrays.asList(Locale.getAvailableLocales()));
        return arrayList.toArray(new Locale[arrayList.size()]);
    }

    public static Locale[] getSupportedLocales() {
        // Fixed set of language codes passed to Locale as written. "in" is the older code that
        // Java's Locale uses for Indonesian.
        return new Locale[]{new Locale("en"), new Locale("ar"), new Locale("zh"), new Locale("nl"), new Locale("fr"), new Locale("de"), new Locale("in"), new Locale("hi"), new Locale("it"), new Locale("ja"), new Locale("ko"), new Locale("nb"), new Locale("pt"), new Locale("ru"), new Locale("es"), new Locale("sv"), new Locale("th"), new Locale("tr"), new Locale("uk")};
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Converts a value in dp to pixels for the current screen density.
     */
    public static int getDIP(int value) {
        // applyDimension returns a float and the cast truncates it. For example, 10 dp at density
        // 2.625 gives 26.25, which becomes 26 px.
        Resources r = MyApp.getAppContext().getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, r.getDisplayMetrics());
    }

    public static void requestWriteSettingsPermission(Activity context) {
        // WRITE_SETTINGS is a special permission granted on a system screen, not through a runtime
        // prompt. The outcome returns to this activity's onActivityResult under request code
        // CODE_WRITE_SETTINGS_PERMISSION.
        boolean permission = Settings.System.canWrite(context);

        // When writing is already allowed, no screen opens and onActivityResult is never called,
        // so callers cannot wait for a result in that case.
        if (!permission) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            // The package: URI makes the settings screen show the toggle for this app rather than
            // a list of apps.
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            context.startActivityForResult(intent, ConfigureActivity.CODE_WRITE_SETTINGS_PERMISSION);
        }
    }

    /**
     * Moves the file into the app's base folder under the same name and returns the new File, or
     * null when the rename or a later I/O step fails. The target path is the folder string with
     * the name appended and no separator added, so the folder string has to end with one.
     */
    public static File saveFile(File file) {
        File resultFile = new File(MyApp.getBaseFolder() + file.getName());

        Sink sink;
        try {
            if (file.renameTo(resultFile)) {
                // Opening and then closing an appending sink writes no bytes, so the moved file
                // keeps its contents.
                sink = Okio.appendingSink(resultFile);
                Okio.buffer(sink);

                sink.close();
            } else {
                Log.e(TAG, "File rename not successful");
                return null;
            }
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        }

        return resultFile;
    }

    /**
     * Copies in 1024-byte chunks until read() signals end of stream with -1. Only the count
     * actually read is written, so the last partial chunk is right; a 2500-byte source goes out as
     * 1024, 1024 and 452 bytes. Neither stream is closed here, because the caller owns both.
     */
    private static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    public static boolean copyFile(String srcPath, String targetPath) {
        // try-with-resources closes both streams on success and on failure. A missing source or a
        // write error returns false, and the target may then be left partly written.
        try (InputStream is = new BufferedInputStream(new FileInputStream(srcPath));
             FileOutputStream os = new FileOutputStream(targetPath)) {

            copyFile(is, os);
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Decodes the whole image at full size with no sampling. Returns null when the file cannot be
     * opened or its bytes are not an image BitmapFactory can read.
     */
    public static Bitmap decodeFile(File file) {
        Bitmap bitmap = null;
        try {
            FileInputStream fis = new FileInputStream(file);
            bitmap = BitmapFactory.decodeStream(fis);
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        if (bitmap != null) {
            Log.e(TAG, "Bitmap is " + bitmap.getWidth() + "/" + bitmap.getHeight());
        } else {
            Log.e(TAG, "Bitmap is null");
        }

        return bitmap;
    }

    public static Bitmap decodeResource(String resourceId, Size size, boolean applyRoundedRectangle) {
        // Delegates with caching turned on, so repeated calls share one bitmap.
        return decodeResource(resourceId, size, true, applyRoundedRectangle);
    }

    public static Bitmap decodeResource(String resourceId, Size size, boolean cacheBitmap, boolean applyRoundedRectangle) {
        // Key layout: the resource name, then width, "_", height, "_" and the rounding flag. For
        // example, "name" at 99x534 with rounding gives "name99_534_true".
        String refId = resourceId + size.getWidth() + "_" + size.getHeight() + "_" + applyRoundedRectangle;
        // Checking for a non-null value as well as the key means a key mapped to null counts as a
        // miss and the bitmap is built again.
        if (cacheBitmap && bitmapCache.containsKey(refId) && bitmapCache.get(refId) != null) {
            return bitmapCache.get(refId);
        }

        int resId = getImageResourceId(resourceId);
        Drawable drawable = MyApp.getAppContext().getResources().getDrawable(resId);
        Bitmap bitmap = Bitmap.createBitmap(size.getWidth(), size.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The drawable is stretched to fill the whole requested size, so its aspect ratio is not
        // kept.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        if (applyRoundedRectangle) {
            // The corner radius is the background's default radius in dp, converted to pixels for
            // this screen.
            bitmap = applyRoundedRectangle(getDIP(VolumeBackground.DEFAULT_ROUNDED_RADIUS_DIP), bitmap);
        }

        // Once cached, the same Bitmap instance goes to every later caller with this key, so
        // callers must not recycle or draw into it.
        if (cacheBitmap) {
            bitmapCache.put(refId, bitmap);
        }

        return bitmap;
    }

    /**
     * Convert an image to be shown with a rounded rectangle
     */
    public static Bitmap applyRoundedRectangle(int radius, Bitmap bitmap) {
        // Builds a new bitmap and leaves the input untouched. The result is always ARGB_8888, so
        // it has an alpha channel for the cut-off corners.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        final RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        // Clears the output to fully transparent, so everything outside the rounded shape stays
        // see-through.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        // The rounded rectangle serves only as a mask. Its colour does not reach the result; only
        // its opaque coverage matters.
        canvas.drawRoundRect(rectF, radius, radius, paint);
        // SRC_IN keeps the source bitmap's pixels only where the mask has alpha, which trims the
        // corners to the rounded outline.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    public static void decodeDimensions(int resId, BitmapFactory.Options options) {
        // Bounds-only decode fills options.outWidth and options.outHeight without allocating
        // pixels. The flag is reset afterwards so the same options object can be reused for a full
        // decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(MyApp.getAppResources(), resId, options);
        options.inJustDecodeBounds = false;
    }

    /**
     * Expects options already filled by a bounds-only decode. Returns 1 when the target has a
     * non-positive side or the image already fits.
     */
    public static int calculateInSampleSize(Size resolution, BitmapFactory.Options options) {
        int inSampleSize = 1;
        int width = resolution.getWidth();
        int height = resolution.getHeight();

        if (width > 0 && height > 0 && (options.outHeight > height || options.outWidth > width)) {
            int heightRatio = Math.round((float) options.outHeight / (float) height);
            int widthRatio = Math.round((float) options.outWidth / (float) width);
            // Each ratio is rounded and the smaller one is used, so the decoded image stays near
            // the target on its tighter side. For example, a 4000x3000 image with a 1000x1000
            // target gives height ratio 3 and width ratio 4, so the result is 3.
            inSampleSize = Math.min(heightRatio, widthRatio);
        }

        return inSampleSize;
    }

    public static Bitmap decodeFile(File file, int maxWidth, int maxHeight) {
        // No caching and no rounding. Width and height are both final targets, so the image is
        // stretched to exactly that size.
        return decodeFile(file, maxWidth, maxHeight, false, false);
    }

    public static Bitmap decodeFile(File file, Size maxSize, boolean cacheBitmap, boolean applyRoundedRectangle) {
        return decodeFile(file, maxSize.getWidth(), maxSize.getHeight(), cacheBitmap, applyRoundedRectangle);
    }

    /**
     * Two-pass decode. The first pass reads only the bounds to choose a sample size, and the
     * second decodes the subsampled pixels, which are then scaled to the exact target.
     */
    public static Bitmap decodeFile(File file, int maxWidth, int maxHeight, boolean cacheBitmap, boolean applyRoundedRectangle) {
        FileInputStream fis;
        Bitmap bitmap = null;

        // The key holds the path but not the file's modification time, so a file replaced at the
        // same path still returns the cached bitmap.
        String refId = file.getAbsolutePath() + "_" + maxWidth + "_" + maxHeight + "_" + applyRoundedRectangle;
        if (cacheBitmap && bitmapCache.containsKey(refId) && bitmapCache.get(refId) != null) {
            return bitmapCache.get(refId);
        }

        try {
            fis = new FileInputStream(file);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(fis, null, options);
            fis.close();
            // Sampling uses the larger of the two limits. Example: a 4000x3000 image with limits
            // 1000 and 0 uses 1000, getInSampleSize returns 4, and the decoder yields 1000x750.
            int scale = getInSampleSize(options.outWidth, options.outHeight, Math.max(maxWidth, maxHeight));
            float ratio = (float) options.outWidth / (float) options.outHeight;
            // A zero limit is derived from the image's aspect ratio. With width 1000, height 0 and
            // ratio 4000/3000, height becomes round(1000 / 1.333) = 750. When both limits are zero
            // they stay zero, and the final rescale is skipped.
            if (maxHeight == 0) {
                maxHeight = Math.round(maxWidth / ratio);
            } else if (maxWidth == 0) {
                maxWidth = Math.round(maxHeight * ratio);
            }

            // Decode with inSampleSize
            BitmapFactory.Options options2 = new BitmapFactory.Options();
            options2.inSampleSize = scale;
            fis = new FileInputStream(file);
            bitmap = BitmapFactory.decodeStream(fis, null, options2);
            fis.close();
            // A null decode returns at once and nothing is cached.
            if (bitmap == null) return null;
            // When both limits are set, the bitmap is scaled to exactly those sizes without
            // keeping its aspect ratio. For example, a 1080x1920 photo is stretched to 99x534.
            if (maxWidth > 0 && maxHeight > 0 && (bitmap.getWidth() != maxWidth || bitmap.getHeight() != maxHeight)) {
                bitmap = Bitmap.createScaledBitmap(bitmap, maxWidth, maxHeight, true);
            }

            if (applyRoundedRectangle) {
                bitmap = applyRoundedRectangle(getDIP(VolumeBackground.DEFAULT_ROUNDED_RADIUS_DIP), bitmap);
            }

            if (cacheBitmap) {
                bitmapCache.put(refId, bitmap);
            }
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return bitmap;
    }

    // Power-of-two sample size that brings the larger side of the image close to the given size
    public static int getInSampleSize(int oWidth, int oHeight, int width) {
        if (oHeight > width || oWidth > width) {
            // Works out how many halvings bring the larger side down to the target, rounds that
            // count, and returns 2 to its power. For 4000 against 1000 it is exactly 2, so 4. For
            // 3000 against 1000 it is about 1.58, which rounds to 2, so 4 again, leaving 750 px,
            // below the target. A target of 0 makes the log infinite, and the casts end in 0,
            // which BitmapFactory treats like 1.
            double logRatio = (Math.log(width / (double) Math.max(oHeight, oWidth)) / Math.log(0.5));
            return (int) Math.pow(2, (int) Math.round(logRatio));
        }

        return 1;
    }

    /**
     * Reads only the header. Returns true when BitmapFactory cannot recognise an image (outWidth
     * stays -1) and also when the file cannot be opened.
     */
    public static boolean isResourceCorrupt(String filename) {
        File file = new File(filename);
        FileInputStream fis;
        try {
            fis = new FileInputStream(file);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(fis, null, options);
            fis.close();
            Log.e(TAG, "isResourceCorrupt? outwidth = " + options.outWidth);
            return (options.outWidth == -1);
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            return true;
        }
    }

    public static void composeEmail(String url, String urlTitle) {
        // ACTION_SENDTO with a bare mailto: URI offers only email apps. The url argument is used
        // as the recipient address and urlTitle as the subject.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        // NEW_TASK is required because the intent is started from the application context, not
        // from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{url});
        intent.putExtra(Intent.EXTRA_SUBJECT, urlTitle);

        // If no app handles the intent, startActivity throws ActivityNotFoundException, which
        // nothing here catches.
        MyApp.getAppContext().startActivity(intent);
    }

    /**
     * Returns the installed package's versionName, or "?" when the lookup throws for any reason.
     */
    public static String getAppVersionName() {
        String versionName;

        try {
            PackageInfo packageInfo = MyApp.getAppContext().getPackageManager().getPackageInfo(MyApp.getAppContext().getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            versionName = "?";
        }

        return versionName;
    }

    public static void logEvent(FirebaseAnalytics firebaseAnalytics, String group, String id, String value) {
        // A null instance falls back to the app-wide FirebaseAnalytics, so callers may pass null.
        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(MyApp.getAppContext());
        }
        Bundle bundle = new Bundle();
        // The value is stored twice, under "value" and under the id as key. For example, group
        // "settings", id "theme" and value "dark" give {value: dark, theme: dark}.
        bundle.putString("value", value);
        bundle.putString(id, value);
        firebaseAnalytics.logEvent(group, bundle);
        // The same bundle is sent as two events, one named after the group and one as the standard
        // SELECT_CONTENT event, before the remote logging call.
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        logEventFirebaseFunction(group, id, value);
    }

    public static void logEventFirebaseFunction(String group, String id, String value) {

        // Each call starts a new thread, because execute() blocks and Android does not allow
        // network calls on the main thread. Failures are only printed, and the caller never learns
        // the outcome.
        Thread thread = new Thread(() -> {
            String url = "https://functions.example/logEvent?eventGroup=" + group + "&eventName=" + id + "&eventValue=" + value;
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(url)
                    .build();

            try (Response response = client.newCall(request).execute()) {
                Log.i("EventLogger", "Logged event " + Objects.requireNonNull(response.body()).string());
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
        thread.start();
    }

    /**
     * Looks up a drawable by name in this package. It returns 0 when the name is unknown; that
     * case is reported to Crashlytics and the 0 is still returned to the caller.
     */
    public static int getImageResourceId(String resourceName) {
        String pkgName = MyApp.getAppContext().getPackageName();
        int resId = MyApp.getAppContext().getResources().getIdentifier(resourceName, "drawable", pkgName);
        if (resId == 0) {
            Log.e(TAG, "resourceName = " + resourceName + " resId = " + resId);
            FirebaseCrashlytics.getInstance().recordException(new Exception("resourceName = " + resourceName + " resId = " + resId));
        }
        return resId;
    }

    public static void showNotificationPermissionDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(getString(R.string.configure_permission_required))
                .setMessage(getString(R.string.configure_notification_permission_required))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent;
                        // From Android O there is a screen for an app's notification settings;
                        // older versions fall back to the general application settings screen.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                        } else {
                            intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
                        }
                        // Both the string-keyed package and uid extras and
                        // Settings.EXTRA_APP_PACKAGE are set, so the target screen can find the
                        // package by whichever key it reads.
                        intent.putExtra("app_package", MyApp.getAppContext().getPackageName());
                        intent.putExtra("app_uid", MyApp.getAppContext().getApplicationInfo().uid);
                        intent.putExtra(Settings.EXTRA_APP_PACKAGE, MyApp.getAppContext().getPackageName());
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setIcon(R.drawable.ic_launcher)
                .show();
    }

    public static void showGoPremiumAlertDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(getString(R.string.premium_required))
                .setMessage(getString(R.string.premium_advantages))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming starts the purchase flow with this activity; cancel just
                        // closes the dialog.
                        IapUtils.doPurchase(activity);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setIcon(R.drawable.ic_launcher)
                .show();
    }

    public static Bitmap getSliderPreviewBitmap(VolumeSlider slider, VolumeBackground background, float shadingAlpha, int shadingColor, float lineAlpha, int lineColor, int lineHeight, int iconColor, MuteStyle muteStyle) {

        ViewGroup viewGroup;
        // The lines slider is drawn from background shading instead of images, and it uses its
        // own layout.
        if (slider.id == VolumeSlider.LINES_SLIDER_ID) {
            // Builds the preview offscreen. It inflates with no parent, measures with exact specs,
            // fills the images, lays out, and copies the drawing cache into a bitmap.
            viewGroup = (ViewGroup) LayoutInflater.from(MyApp.getAppContext()).inflate(R.layout.volumeslider_preview_bg_as_slider, null);
        } else {
            viewGroup = (ViewGroup) LayoutInflater.from(MyApp.getAppContext()).inflate(R.layout.volume_slider_preview, null);
        }
        // Fixed pixel sizes that are not scaled by screen density, so the preview bitmap is always
        // 120x650 px.
        int width = 120;
        int height = 650;
        viewGroup.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));

        RelativeLayout rl = viewGroup.findViewById(R.id.previewLayout);
        // The inner layout gets its own exact measure of 99x534. The background bitmaps below are
        // built at the same size so they fill it.
        rl.measure(View.MeasureSpec.makeMeasureSpec(99, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(534, View.MeasureSpec.EXACTLY));

        ImageView background_image = rl.findViewById(R.id.background);
        // Background precedence: a user file first, then "bg_none", which hides the image, then
        // the custom colour when the background allows it, and otherwise the drawable resource.
        if (background.filename == null) {
            if ("bg_none".equals(background.resourceId)) {
                background_image.setVisibility(View.INVISIBLE);
            } else {
                boolean showCorners = Prefs.getBackgroundsRounded();
                if (background.customColorAllowed) {
                    // Rounding follows the user preference here; the file branch calls the
                    // overload without rounding.
                    background_image.setImageBitmap(decodeColor(Prefs.getCustomBackgroundColor(), new Size(99, 534), showCorners));
                } else {
                    background_image.setImageBitmap(decodeResource(background.resourceId, new Size(99, 534), showCorners));
                }
            }
        } else {
            background_image.setImageBitmap(decodeFile(new File(background.filename), 99, 534));
        }

        Bitmap bmp;
        PorterDuff.Mode porterDuffMode = slider.porterDuffMode;
        int sliderColor = Prefs.getSliderColor(slider);

        VolumeSlider tmpSlider = slider;
        // The custom slider takes its images, padding and blend mode from the slider stored as
        // the custom choice. The colour still comes from this slider's preference.
        if (slider.id == VolumeSlider.CUSTOM_SLIDER_ID) {
            tmpSlider = VolumeSlider.getSliderById(Prefs.getCustomSliderId());
            // The blend mode comes from the stored custom slider, while sliderColor above still
            // uses this slider's colour preference.
            porterDuffMode = VolumeSlider.getSliderById(Prefs.getCustomSliderId()).porterDuffMode;
        }

        ImageView iv;
        int resId;
        // Slots run from 1 to 15. Slot 7 is the active image; slots 1 to 6 pass isEnabled as true
        // and slots 8 to 15 pass it as false.
        for (int i = 1; i < 16; i++) {
            iv = rl.findViewById(VolumeIdsUtil.getSliderButtonId(i));
            iv.setPadding(0, 0, 0, tmpSlider.padding);

            if (i == 7) {
                if (tmpSlider.id == VolumeSlider.LINES_SLIDER_ID) {
                    // For the lines slider the active slot gets zero shading alpha, so only its
                    // line shows.
                    iv.setImageBitmap(getShadedBitmap(0, shadingColor, lineAlpha, lineColor, lineHeight, true));
                } else {
                    resId = VolumeSlider.getSliderActiveImageViewResource(tmpSlider, i);
                    // The active image is tinted when its resource accepts colour and the slider
                    // allows custom colours. The custom slider is always tinted.
                    if ((tmpSlider.colorActiveResource && tmpSlider.customColorAllowed) || slider.id == VolumeSlider.CUSTOM_SLIDER_ID) {
                        bmp = getBitmapFromDrawable(resId);
                        bmp = applyColorHue(bmp, sliderColor, porterDuffMode);
                        iv.setImageBitmap(bmp);
                    } else {
                        iv.setImageResource(resId);
                    }
                }
            } else {
                boolean isEnabled = (i < 7);
                if (tmpSlider.id == VolumeSlider.LINES_SLIDER_ID) {
                    // Slots below the active one get zero shading, and slots above it get
                    // shadingAlpha, which darkens the unfilled part of the slider.
                    iv.setImageBitmap(getShadedBitmap(isEnabled ? 0 : shadingAlpha, shadingColor, lineAlpha, lineColor, lineHeight, true));
                } else {
                    resId = VolumeSlider.getOnOffImageViewResource(tmpSlider, i, isEnabled);
                    if (tmpSlider.customColorAllowed || slider.id == VolumeSlider.CUSTOM_SLIDER_ID) {
                        bmp = getBitmapFromDrawable(resId);
                        // Enabled slots are always tinted. Off slots are tinted only when the
                        // slider marks its off resource as colourable.
                        if (isEnabled || tmpSlider.colorOffResource) {
                            bmp = applyColorHue(bmp, sliderColor, porterDuffMode);
                        }
                        iv.setImageBitmap(bmp);
                    } else {
                        iv.setImageResource(resId);
                    }
                }
            }
        }

        int resourceId;
        ImageView imageView = rl.findViewById(R.id.mute);
        // Colourable, custom and lines sliders draw the mute style's icon tinted with iconColor in
        // the style's own blend mode. Others use the slider's built-in mute image.
        if (tmpSlider.customColorAllowed || slider.id == VolumeSlider.CUSTOM_SLIDER_ID || tmpSlider.id == VolumeSlider.LINES_SLIDER_ID) {
            resourceId = getImageResourceId(muteStyle.unmutedResource);
            bmp = getBitmapFromDrawable(resourceId, false);
            Log.e(TAG, "Bitmap size is " + bmp.getWidth() + "x" + bmp.getHeight());
            imageView.setImageBitmap(applyColorHue(bmp, iconColor, muteStyle.porterDuffMode));
        } else {
            resourceId = VolumeSlider.getMuteImageViewResource(tmpSlider, false);
            imageView.setImageResource(resourceId);
        }

        // layout() must follow measure() or the views have no size to draw. The cache is copied
        // with createBitmap before it is switched off, because disabling it discards the cached
        // bitmap.
        viewGroup.layout(0, 0, viewGroup.getMeasuredWidth(), viewGroup.getMeasuredHeight());
        viewGroup.setDrawingCacheEnabled(true);
        viewGroup.buildDrawingCache();
        bmp = Bitmap.createBitmap(viewGroup.getDrawingCache());
        viewGroup.setDrawingCacheEnabled(false);

        return bmp;
    }

    public static Bitmap getNotificationSliderPreviewBitmap(final Activity activity, VolumeSlider slider, int color) {
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(MyApp.getAppContext()).inflate(R.layout.volume_notification_slider_preview, null);

        // A fixed 800x110 px canvas for a horizontal strip, not scaled by density.
        int width = 800;
        int height = 110;
        viewGroup.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));

        LinearLayout rl = viewGroup.findViewById(R.id.notification_preview_buttons);
        rl.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));

        // -1 asks for the default background colour. Since -1 is also opaque white (0xFFFFFFFF),
        // white itself cannot be passed through this parameter.
        if (color == -1) {
            color = Prefs.getDefaultNotificationBackgroundColor();
        }
        View background = viewGroup.findViewById(R.id.notification_preview_background);

        // A rounded 28 px background with a 2 px black border, drawn in code rather than from a
        // resource so the colour can change.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(28);
        drawable.setStroke(2, Color.BLACK);
        background.setBackground(drawable);

        Bitmap bmp;
        int padding = VolumeSlider.getPadding(slider);

        ImageView iv;
        int resId;
        for (int i = 1; i < 16; i++) {
            iv = rl.findViewById(VolumeNotificationService.getSliderButtonId(i));
            // Padding goes on the right because the buttons run horizontally here, unlike the
            // bottom padding in the vertical previews.
            iv.setPadding(0, 0, padding, 0);

            if (i == 7) {
                resId = VolumeSlider.getSliderActiveImageViewResource(slider, i);
                // rotate true only swaps the bitmap's width and height; the drawable is drawn
                // stretched into that transposed box and is not turned. A 40x100 drawable becomes
                // a 100x40 bitmap.
                bmp = getBitmapFromDrawable(resId, 0, 0, true);
                if (slider.customColorAllowed) {
                    bmp = applyColorHue(bmp, Prefs.getNotificationSliderColor(slider), slider.porterDuffMode);
                }
                iv.setImageBitmap(bmp);
            } else {
                boolean isEnabled = (i < 7);
                resId = VolumeSlider.getOnOffImageViewResource(slider, i, isEnabled);
                bmp = getBitmapFromDrawable(resId, 0, 0, true);
                // Unlike the panel preview, every slot, on or off, is tinted whenever the slider
                // allows custom colours.
                if (slider.customColorAllowed) {
                    bmp = applyColorHue(bmp, Prefs.getNotificationSliderColor(slider), slider.porterDuffMode);
                }
                iv.setPadding(0, 0, padding, 0);
                iv.setImageBitmap(bmp);
            }
        }

        int resourceId = VolumeSlider.getMuteImageViewResource(slider, false);
        ImageView imageView = viewGroup.findViewById(R.id.notification_preview_mute);
        // The mute icon is drawn at its intrinsic size without swapping.
        bmp = getBitmapFromDrawable(resourceId, 0, 0, false);
        if (slider.customColorAllowed) {
            bmp = applyColorHue(bmp, Prefs.getNotificationSliderColor(slider), slider.porterDuffMode);
        }
        imageView.setImageBitmap(bmp);

        viewGroup.layout(0, 0, viewGroup.getMeasuredWidth(), viewGroup.getMeasuredHeight());
        viewGroup.setDrawingCacheEnabled(true);
        viewGroup.buildDrawingCache();
        bmp = Bitmap.createBitmap(viewGroup.getDrawingCache());
        viewGroup.setDrawingCacheEnabled(false);

        return bmp;
    }

    /**
     * Simpler panel preview with no background, no custom or lines handling, and the two-argument
     * tint that blends with SRC_ATOP instead of the slider's own mode.
     */
    public static Bitmap getSliderStyleBitmap(VolumeSlider slider, Size size) {

        ViewGroup viewGroup;
        viewGroup = (ViewGroup) LayoutInflater.from(MyApp.getAppContext()).inflate(R.layout.volume_slider_style_preview, null);
        int width = 120;
        int height = 650;
        viewGroup.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));

        RelativeLayout rl = viewGroup.findViewById(R.id.previewLayout);
        rl.measure(View.MeasureSpec.makeMeasureSpec(99, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(534, View.MeasureSpec.EXACTLY));

        Bitmap bmp;
        int padding_bottom = slider.padding;

        ImageView iv;
        int resId;
        for (int i = 1; i < 16; i++) {
            iv = rl.findViewById(VolumeIdsUtil.getSliderButtonId(i));
            iv.setPadding(0, 0, 0, padding_bottom);

            if (i == 7) {
                resId = VolumeSlider.getSliderActiveImageViewResource(slider, i);
                bmp = getBitmapFromDrawable(resId);
                if (slider.customColorAllowed) {
                    // Uses the panel colour preference, not the notification one.
                    bmp = applyColorHue(bmp, Prefs.getSliderColor(slider));
                }
                iv.setImageBitmap(bmp);
            } else {
                boolean isEnabled = (i < 7);
                resId = VolumeSlider.getOnOffImageViewResource(slider, i, isEnabled);
                bmp = getBitmapFromDrawable(resId);
                // Off images are tinted only when the slider marks them colourable and custom
                // colours are allowed.
                if (isEnabled || slider.colorOffResource) {
                    if (slider.customColorAllowed) {
                        bmp = applyColorHue(bmp, Prefs.getSliderColor(slider));
                    }
                }
                iv.setImageBitmap(bmp);
            }
        }

        viewGroup.layout(0, 0, viewGroup.getMeasuredWidth(), viewGroup.getMeasuredHeight());
        viewGroup.setDrawingCacheEnabled(true);
        viewGroup.buildDrawingCache();
        bmp = Bitmap.createBitmap(viewGroup.getDrawingCache());
        viewGroup.setDrawingCacheEnabled(false);

        return bmp;
    }

    public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
        // Filtering is on for smoother scaling, and the aspect ratio is not preserved.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * SRC_IN replaces the colour of every pixel with the tint while keeping the pixel's alpha, so
     * the shape stays and every visible pixel turns one flat colour.
     */
    public static Bitmap applyColor(Bitmap image, int tintColor) {
        int width = image.getWidth();
        int height = image.getHeight();

        // The output keeps the input's pixel config and is a new bitmap; the input is not changed.
        Bitmap destImage = Bitmap.createBitmap(width, height, image.getConfig());

        Canvas canvas = new Canvas(destImage);
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(image, 0f, 0f, paint);

        return destImage;
    }

    public static Bitmap applyColorHue(Bitmap image, int tintColor) {
        // Defaults to SRC_ATOP, which keeps each pixel's alpha and paints the tint over the
        // visible area.
        return applyColorHue(image, tintColor, PorterDuff.Mode.SRC_ATOP);
    }

    public static Bitmap applyColorHue(Bitmap image, int tintColor, PorterDuff.Mode porterDuffMode) {
        int width = image.getWidth();
        int height = image.getHeight();

        Bitmap destImage = Bitmap.createBitmap(width, height, image.getConfig());

        Canvas canvas = new Canvas(destImage);
        Paint paint = new Paint();
        // The blend mode decides how tint and pixel mix. With SRC_ATOP and a fully opaque tint
        // every visible pixel turns the tint colour. A tint with alpha 0x80 instead mixes about
        // half of the original colour back in.
        paint.setColorFilter(new PorterDuffColorFilter(tintColor, porterDuffMode));
        canvas.drawBitmap(image, 0f, 0f, paint);

        return destImage;
    }

    public static Bitmap changeNonTransparentPixels(Bitmap bitmap, int color) {
        // copy() with true gives a mutable bitmap, which setPixel requires.
        Bitmap result = bitmap.copy(bitmap.getConfig(), true);

        for (int x = 0; x < result.getWidth(); x++) {
            for (int y = 0; y < result.getHeight(); y++) {
                int pixel = result.getPixel(x, y);
                // Only an exact 0 counts as transparent. A pixel such as 0x00FFFFFF is invisible
                // but is still recoloured. Semi-transparent edge pixels take the full colour
                // including its alpha, so antialiasing is lost.
                if (pixel != Color.TRANSPARENT) {
                    result.setPixel(x, y, color);
                }
            }
        }

        return result;
    }

    public static Bitmap changeNonTransparentPixelsUsingFilter(Bitmap bitmap, int color) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());

        Canvas canvas = new Canvas(result);

        Paint paint = new Paint();
        // Each colour row ignores the input and adds a fixed 0 to 255 offset from color, while the
        // alpha row copies the input alpha. Unlike the pixel loop, soft edges keep their
        // transparency, and the alpha of color is ignored.
        ColorMatrix colorMatrix = new ColorMatrix(new float[] {0,0,0,0, Color.red(color),
                                                                    0,0,0,0, Color.green(color),
                                                                    0,0,0,0, Color.blue(color),
                                                                    0,0,0,1,0});
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        canvas.drawBitmap(bitmap, 0, 0, paint);

        return result;
    }

    public static int colorHexToInt(String hex) {
        // Accepts values with or without '#'. For example, "ff0000" becomes "#ff0000", which
        // parses to 0xFFFF0000. Text that parseColor cannot read throws IllegalArgumentException.
        if (!hex.startsWith("#"))
            hex = "#" + hex;

        return Color.parseColor(hex);
    }

    public static boolean isNightMode() {
        // Masks the UI mode to its night bits. An undefined night mode is treated as day.
        int nightModeFlags =
                MyApp.getAppContext().getResources().getConfiguration().uiMode &
                        Configuration.UI_MODE_NIGHT_MASK;
        switch (nightModeFlags) {
            case Configuration.UI_MODE_NIGHT_YES:

                return true;

            case Configuration.UI_MODE_NIGHT_NO:

                return false;
            default:
                return false;
        }
    }

    public static String composeFAQUrl() {
        return composeFAQUrl(null);
    }

    public static String composeFAQUrl(String query) {
        String url = "";
        url += "https://faq.example/#/faq?";
        // The help page theme follows the current night mode, and the language comes from the
        // app's language preference.
        url += (isNightMode()) ? "theme=dark" : "theme=light";
        url += "&lang=" + Prefs.getLanguage();
        // A null query adds no q parameter. For example, night mode with language "de" and no
        // query yields theme=dark&lang=de&v=55 after the base address.
        if (query != null) {
            url += "&q=" + query;
        }
        url += "&v=55";

        return url;
    }

    public static Size getPanelSize() {
        // Height is 90% of the screen height and width a fixed fraction of that height. For
        // example, a 2400 px screen gives height 2160 and width (int)(2160 * 0.18539326) = 400.
        int height = (int) (MyApp.getAppContext().getResources().getDisplayMetrics().heightPixels * 0.9);
        int width = (int) (height * 0.18539326f);

        return new Size(width, height);
    }

    public static Bitmap getBitmapFromDrawable(int resourceId, boolean rotate) {
        return getBitmapFromDrawable(resourceId, 0, 0, rotate);
    }

    public static Bitmap getBitmapFromDrawable(int resourceId) {
        return getBitmapFromDrawable(resourceId, 0, 0, false);
    }

    public static Bitmap getBitmapFromDrawable(int resourceId, int width, int height, boolean rotate) {
        // AppCompatResources lets vector drawables load on every supported API level.
        Drawable drawable = AppCompatResources.getDrawable(MyApp.getAppContext(), resourceId);
        float aspectRatio = drawable.getIntrinsicWidth() / (float)drawable.getIntrinsicHeight();
        // Both sizes zero means the intrinsic size, and one zero is filled from the aspect ratio.
        // For example, an intrinsic 40x100 drawable (ratio 0.4) asked for height 200 gets width
        // 80; the cast truncates any fraction.
        if (width == 0 && height == 0) {
            width = drawable.getIntrinsicWidth();
            height = drawable.getIntrinsicHeight();
        } else if (width == 0) {
            width = (int)(height * aspectRatio);
        } else if (height == 0) {
            height = (int)(width / aspectRatio);
        }

        // Rotation only swaps the target width and height. The drawable is then stretched into
        // those swapped bounds and is not rotated.
        if (rotate) {
            int tmp = height;
            height = width;
            width = tmp;
        }

        Bitmap bitmap = Bitmap.createBitmap(
                width,
                height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);

        return bitmap;
    }

    public static IconCompat getIconFromBitmap(Bitmap bitmap) {
        return IconCompat.createWithBitmap(bitmap);
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Filtering smooths the result. For angles that are not multiples of 90, the output grows
        // to the rotated image's bounding box.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static int getNotificationHeight(Context context, RemoteViews remoteViews) {
        // Inflates the notification's layout into a throwaway view tree and replays the
        // RemoteViews actions onto it, so text and visibility match what the notification would
        // show.
        int layoutId = remoteViews.getLayoutId();
        ViewGroup wrapper = (ViewGroup) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(layoutId, null);
        wrapper.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        remoteViews.reapply(context, wrapper);

        // Both specs are UNSPECIFIED, so views take their natural size. Text that would wrap at
        // the real notification width is measured as one line.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        wrapper.measure(widthSpec, heightSpec);

        return wrapper.getMeasuredHeight();
    }

    public static void showColorPickerDialog(Context context, ColorPickerClickListener onColorPickedListener) {
        // Circular wheel with density 12 and no alpha slider, so picked colours are opaque. Cancel
        // only dismisses, and the listener runs on OK.
        ColorPickerDialogBuilder
                .with(context)
                .setTitle(getString(R.string.color_picker_title))
                .wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE)
                .density(12)
                .showAlphaSlider(false)
                .setPositiveButton(android.R.string.ok, onColorPickedListener)
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss())
                .build()
                .show();
    }

    public static int getColor(int resId) {
        return ContextCompat.getColor(MyApp.getAppContext(), resId);
    }

    public static ColorDrawable getColorDrawable(int color) {
        return new ColorDrawable(color);
    }

    public static int getFirstNonTransparentColor(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Reads the pixels row by row and returns the first non-zero ARGB value. A bitmap of only
        // 0 pixels returns 0, which cannot be told apart from a leading transparent-black pixel. A
        // 99x534 bitmap needs 52,866 ints here.
        int pixelCount = width * height;
        int[] pixels = new int[pixelCount];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixelCount; i++) {
            int pixel = pixels[i];
            if (pixel != 0) {
                return pixel;
            }
        }
        return 0;
    }

    public static float normalize(float value, float oldMin, float oldMax, float min, float max) {
        // Linear mapping from one range to another. For example, 5 in 0..10 mapped to 0..100 gives
        // 50. If oldMin equals oldMax, the float division yields infinity or NaN.
        return (((value - oldMin) * (max - min)) / (oldMax - oldMin)) + min;
    }

    public static int normalize(int value, int oldMin, int oldMax, int min, int max) {
        return (((value - oldMin) * (max - min)) / (oldMax - oldMin)) + 1;
    }

    public static boolean isPhotoPickerAvailable() {
        // The system photo picker check passes only on API 33 (TIRAMISU) and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return true;
        }
        return false;
    }

    public static boolean isDoNotDisturbOn() {
        NotificationManager notificationManager = (NotificationManager) MyApp.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);

        int currentInterruptionFilter = notificationManager.getCurrentInterruptionFilter();
        Log.e(TAG, "isDoNotDisturbOn: " + notificationManager.getCurrentInterruptionFilter());

        // Both "none" and "priority only" count as Do Not Disturb. The alarms-only and all filters
        // return false.
        return currentInterruptionFilter == NotificationManager.INTERRUPTION_FILTER_NONE
                    || currentInterruptionFilter == NotificationManager.INTERRUPTION_FILTER_PRIORITY;
    }

    public static int getCurrentVolume() {
        AudioManager am = (AudioManager) MyApp.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        // Volume of the stream type chosen in preferences, in that stream's own index range
        // starting at 0, not a percentage.
        return am.getStreamVolume(Prefs.getStreamType());
    }

    public static Bitmap getShadedBitmap(float shadeAlpha, int shadeColor, float lineAlpha, int lineColor, int lineHeight, boolean drawLine) {
        // The 1x20 transparent strip is a tile that is later stretched to a slot's size.
        Bitmap bmp = Bitmap.createBitmap(1, 20, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.TRANSPARENT);
        bmp = getShadedBitmap(bmp, shadeAlpha, shadeColor, lineAlpha, lineColor, lineHeight, drawLine);
        // The bitmap is stored under "shaded_bitmap" plus the alpha, for example
        // "shaded_bitmap0.0". This method writes the cache but never reads it, and the key ignores
        // colours and line settings, so a later call with the same alpha replaces the entry.
        bitmapCache.put("shaded_bitmap" + shadeAlpha, bmp);

        return bmp;
    }

    public static Bitmap getShadedBitmap(Bitmap bmp, float shadeAlpha, int shadeColor, float lineAlpha, int lineColor, int lineHeight, boolean drawLine) {
        // Works on a mutable ARGB_8888 copy, so the input bitmap is never drawn on.
        Bitmap result = bmp.copy(Bitmap.Config.ARGB_8888, true);

        Canvas tempCanvas = new Canvas(result);

        Paint paint = new Paint();
        // Draw line
        paint.setColor(lineColor);
        // Alpha goes from 0..1 to 0..255 by truncation. For example, 0.5 gives (int) 127.5 = 127.
        paint.setAlpha((int)(lineAlpha * 255));
        if (drawLine && lineHeight > 0) {
            // The line runs from the top-left corner to (width, lineHeight), and only when
            // drawLine is set and lineHeight is positive.
            tempCanvas.drawLine(0, 0, result.getWidth(), lineHeight, paint);
        }

        // Draw rectangle
        paint.setColor(shadeColor);
        paint.setAlpha((int)(shadeAlpha * 255));
        // The shade rectangle covers the whole bitmap and is drawn after the line, so any non-zero
        // shading sits on top of it. With shadeAlpha 0 only the line is visible.
        tempCanvas.drawRect(0, 0, result.getWidth(), result.getHeight(), paint);

        return result;
    }

    public static Bitmap decodeColor(int color, Size size, boolean applyRoundedRectangle) {
        // Solid colour fill at the requested size. Unlike decodeResource and decodeFile, this
        // result is never cached.
        Bitmap bitmap = Bitmap.createBitmap(size.getWidth(), size.getHeight(), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);

        if (applyRoundedRectangle) {
            bitmap = applyRoundedRectangle(getDIP(VolumeBackground.DEFAULT_ROUNDED_RADIUS_DIP), bitmap);
        }

        return bitmap;
    }
}
