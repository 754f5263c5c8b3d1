/*
 * Robolectric tests for the slider picker, the per-slider settings screen and the background
 * picker, plus the Prefs list rules behind custom background pictures. Each UI test opens a
 * settings row as a premium user, so no choice is gated. It then drives taps, the colour picker
 * dialog and the picking and cropping activities, and checks stored Prefs values, the panel's
 * RemoteViews and redrawn previews. openRow fills the controller and activity fields that the
 * later helpers read, and preview holds the last drawable seen so assertRedrawn can detect a new
 * draw.
 */
package com.fenvetix.edgevolume;

import static com.fenvetix.edgevolume.SettingsTest.click;
import static com.fenvetix.edgevolume.SettingsTest.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.flask.colorpicker.ColorPickerView;
import com.github.dhaval2404.imagepicker.ImagePickerActivity;
import com.samsung.android.sdk.look.cocktailbar.SlookCocktailManager;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/** Slider select, slider settings, background select, and the list rules they use. */
@RunWith(RobolectricTestRunner.class)
public class SliderAndBackgroundTest {

    /**
     * Kept so the settings test can recreate the activity as a rotation would.
     */
    private ActivityController<ConfigureActivity> controller;
    private ConfigureActivity a;

    /** Opens a sub-screen of the settings as a premium user, with the panel set up by the host. */
    private void openRow(String key) {
        // Premium is set before the activity starts, so gated items store their choice instead of
        // opening the go-premium dialog; EdgeHost.update gives the panel a first set of
        // RemoteViews to compare against.
        Prefs.setIsPremium(true);
        EdgeHost.update();
        controller = Robolectric.buildActivity(ConfigureActivity.class).setup();
        a = controller.get();
        idle();
        click(a, key);
    }

    private static RemoteViews panelViews() {
        // Returns the RemoteViews the cocktail bar manager holds for this app's panel; tests
        // compare these by identity, so a different object means the panel was given new views.
        return SlookCocktailManager.getInstance(RuntimeEnvironment.getApplication()).getRemoteViews(EdgeHost.PANEL_ID);
    }

    /** The item view at a position of a grid, laid out large enough to hold every item. */
    private View item(int listId, int position) {
        return SettingsTest.item(a.findViewById(listId), position);
    }

    private void tap(View view) {
        view.performClick();
        idle();
    }

    /** Taps a view that opens the colour picker, picks its n-th swatch and presses OK. */
    private int pickColour(View opener, int swatch) {
        tap(opener);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The colour picker view is the first child of the dialog's custom content frame, and its
        // children are the swatches in order, so swatch picks by index. Returning getSelectedColor
        // lets callers compare stored colours with the actual pick without knowing the swatch
        // values.
        ColorPickerView picker = (ColorPickerView) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        picker.getChildAt(swatch).performClick();
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        return picker.getSelectedColor();
    }

    private static int indexOf(int sliderId) {
        // Position of the slider with this id in the order the slider grid uses; List.indexOf
        // gives -1 when it is absent.
        return VolumeSlider.volumeSliders.indexOf(VolumeSlider.getSliderById(sliderId));
    }

    @Test
    public void sliderSelectShowsPreviewsStoresTheChoiceAndItsColour() {
        openRow("select_slider");
        SliderSelectFragment select = (SliderSelectFragment) a.getSupportFragmentManager()
                .findFragmentById(R.id.settings_container);
        for (int i = 0; i < VolumeSlider.volumeSliders.size(); i++) {
            // Each slider in the grid gets a drawn preview image.
            assertNotNull(((ImageView) item(R.id.slider_select_recyclerview, i)
                    .findViewById(R.id.slider_select_item_preview)).getDrawable());
        }
        RemoteViews before = panelViews();
        // Tapping the name selects slider -1, and the panel then gets new RemoteViews built from
        // the layout that draws the background as the slider.
        tap(item(R.id.slider_select_recyclerview, indexOf(-1)).findViewById(R.id.slider_select_item_name));
        assertEquals(-1, Prefs.getSliderId());
        assertNotSame(before, panelViews());
        assertEquals(R.layout.layout_bg_as_slider, panelViews().getLayoutId());

        // Picking a colour through the settings button of slider 101 also selects that slider, and
        // the one colour is stored as both its slider colour and its mute colour.
        int colour = pickColour(item(R.id.slider_select_recyclerview, indexOf(101))
                .findViewById(R.id.slider_select_item_settings), 3);
        VolumeSlider fatLine = VolumeSlider.getSliderById(101);
        assertEquals(101, Prefs.getSliderId());
        assertEquals(colour, Prefs.getSliderColor(fatLine));
        assertEquals(colour, Prefs.getMuteColor(fatLine));

        // The settings button of slider 9999 opens the full slider settings screen instead of a
        // colour dialog.
        tap(item(R.id.slider_select_recyclerview, indexOf(9999)).findViewById(R.id.slider_select_item_settings));
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.settings_container) instanceof SliderSettingsFragment);

        // The list follows volume changes until the user leaves it.
        a.getOnBackPressedDispatcher().onBackPressed();
        idle();
        int[] changes = {0};
        // select was captured while the picker showed, and this observer counts full data changes
        // on its adapter. The first VOLUME_CHANGED arrives with the picker back on screen and
        // refreshes the list once. The second comes after the picker was left and changes nothing,
        // so the total is 1.
        select.adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        Intent volumeChanged = new Intent(VolumeNotificationService.VOLUME_CHANGED);
        LocalBroadcastManager.getInstance(a).sendBroadcastSync(volumeChanged);
        a.getOnBackPressedDispatcher().onBackPressed();
        idle();
        LocalBroadcastManager.getInstance(a).sendBroadcastSync(volumeChanged);
        assertEquals(1, changes[0]);
    }

    /**
     * Last preview drawable seen; null until the first assertRedrawn.
     */
    private Object preview;

    /** Asserts the settings preview was drawn again since the last call. */
    private void assertRedrawn() {
        Object now = ((ImageView) a.findViewById(R.id.slider_settings_preview)).getDrawable();
        // A redraw must set a new Drawable object, so an unchanged preview fails here.
        assertNotSame(preview, now);
        preview = now;
    }

    /**
     * setProgress fires the bar's change listener as a drag would, which stores the value and
     * redraws the preview.
     */
    private void seek(int barId, int progress) {
        ((SeekBar) a.findViewById(barId)).setProgress(progress);
        assertRedrawn();
    }

    @Test
    public void sliderSettingsStoreEachValueRedrawAndReset() {
        openRow("select_slider");
        tap(item(R.id.slider_select_recyclerview, indexOf(-1)).findViewById(R.id.slider_select_item_settings));
        VolumeSlider lines = VolumeSlider.getSliderById(-1);
        assertRedrawn();
        seek(R.id.slider_settings_transparency_seekbar, 40);
        // Transparency bars store progress as a fraction: 40 gives 0.4 and 30 gives 0.3. The
        // thickness bar stores its progress as is.
        assertEquals(0.4f, Prefs.getSliderTransparency(lines), 0.001f);
        seek(R.id.slider_settings_lines_transparency_seekbar, 30);
        assertEquals(0.3f, Prefs.getSliderLineTransparency(lines), 0.001f);
        seek(R.id.slider_settings_step_thickness_seekbar, 3);
        assertEquals(3, Prefs.getSliderLineThickness(lines));
        assertEquals(pickColour(a.findViewById(R.id.slider_settings_step_color_box), 1), Prefs.getSliderLineColor(lines));
        assertRedrawn();
        assertEquals(pickColour(a.findViewById(R.id.slider_settings_slider_color), 2), Prefs.getSliderColor(lines));
        assertRedrawn();
        assertEquals(pickColour(a.findViewById(R.id.slider_settings_mute_color), 4), Prefs.getMuteColor(lines));
        assertRedrawn();
        // The mute style box lists MuteStyle.muteStyles in order, so child 1 is the style at index
        // 1.
        tap(((ViewGroup) a.findViewById(R.id.slider_settings_mute_style_box)).getChildAt(1));
        assertEquals(MuteStyle.muteStyles.get(1).id, Prefs.getMuteId(lines));
        assertRedrawn();

        // Reset returns all seven values changed above to the ones asserted below and redraws the
        // preview.
        tap(a.findViewById(R.id.slider_settings_reset));
        assertRedrawn();
        assertEquals(0.7f, Prefs.getSliderTransparency(lines), 0.001f);
        assertEquals(0.7f, Prefs.getSliderLineTransparency(lines), 0.001f);
        assertEquals(1, Prefs.getSliderLineThickness(lines));
        assertEquals(Color.BLACK, Prefs.getSliderLineColor(lines));
        assertEquals(Color.BLACK, Prefs.getSliderColor(lines));
        assertEquals(-16678403, Prefs.getMuteColor(lines));
        assertEquals(1, Prefs.getMuteId(lines));

        tap(a.findViewById(R.id.slider_settings_back));
        tap(item(R.id.slider_select_recyclerview, indexOf(9999)).findViewById(R.id.slider_select_item_settings));
        assertRedrawn();
        // Slider 9999's settings screen adds a style box, and its third child stores slider 102 as
        // the custom slider.
        tap(((ViewGroup) a.findViewById(R.id.slider_settings_slider_style_box)).getChildAt(2));
        assertEquals(102, Prefs.getCustomSliderId());
        assertRedrawn();

        // Re-created, as after a rotation, the activity restores this screen without a crash.
        a = controller.recreate().get();
        // After recreate the container holds the main settings fragment rather than the slider
        // settings screen, and nothing throws.
        idle();
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.settings_container) instanceof MySettingsFragment);
    }

    private static Uri png(String name, int width, int height) throws IOException {
        // Writes a blank ARGB_8888 bitmap of the given size as a PNG into the cache directory and
        // returns its file Uri; reusing a name overwrites the earlier file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** Runs the crop screen that the caller started and hands its result back. */
    private static void crop(Activity caller) {
        // The crop request is the next activity the caller started for a result. setup runs
        // UCropActivity through create, start and resume, and the result it set is handed back to
        // the caller.
        Intent crop = shadowOf(caller).getNextStartedActivityForResult().intent;
        Activity cropper = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        shadowOf(caller).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        idle();
    }

    /** Picks a picture through the photo picker (Android 13 and later) and the crop screen. */
    private void addWithPhotoPicker(Uri picture) {
        // The item with style 99999 is the add-picture entry. Its tap starts the picker for a
        // result, which is answered with the picture's Uri before the crop screen runs.
        tap(item(R.id.bg_select_recyclerview, indexOfStyle(99999)).findViewById(R.id.bg_item_image));
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        idle();
        crop(a);
    }

    private static Bitmap stored(String filename) {
        // Decodes the stored file so its real pixel size can be checked; gives null when the path
        // holds no decodable image.
        return BitmapFactory.decodeFile(filename);
    }

    private static int indexOfStyle(int style) {
        // Linear search over the background list in display order; -1 when no entry has the style.
        for (int i = 0; i < VolumeBackground.bgStyleResources.size(); i++) {
            if (VolumeBackground.bgStyleResources.get(i).style == style) return i;
        }
        return -1;
    }

    @Test
    public void backgroundSelectStoresChoicesAndAddsAndDeletesPictures() throws IOException {
        openRow("select_bg");
        RemoteViews before = panelViews();
        // Choosing style 2 stores it and gives the panel new RemoteViews.
        tap(item(R.id.bg_select_recyclerview, indexOfStyle(2)).findViewById(R.id.bg_item_image));
        assertEquals(2, Prefs.getBackground().style);
        assertNotSame(before, panelViews());
        // Style 999991 is the entry with a colour box. Picking swatch 5 selects that style and
        // stores the colour, and the panel's drawn background then contains the colour in hex.
        int colour = pickColour(item(R.id.bg_select_recyclerview, indexOfStyle(999991)).findViewById(R.id.bg_item_color), 5);
        assertEquals(999991, Prefs.getBackground().style);
        assertEquals(colour, Prefs.getCustomBackgroundColor());
        assertTrue(EdgePanelTest.image(R.id.background).contains(Integer.toHexString(colour)));

        addWithPhotoPicker(png("photo.png", 200, 200));
        String first = Prefs.getBackground().filename;
        // The crop keeps the height and cuts the width to 99/534 of it: 200 × 99 / 534 = 37, with
        // one pixel of leeway. The file becomes the only custom picture, shown at position 0 with
        // a delete button.
        assertEquals(200 * 99 / 534, stored(first).getWidth(), 1);
        assertArrayEquals(new String[]{first}, Prefs.getCustomBackgroundFilenames());
        assertEquals(View.VISIBLE, item(R.id.bg_select_recyclerview, 0).findViewById(R.id.bg_item_delete).getVisibility());

        // Below Android 13 the image picker runs, and has the picture cropped as asked.
        SystemClock.sleep(1000);
        // SDK_INT is lowered to S_V2 only for the tap, so the older branch starts
        // ImagePickerActivity; it is set back to VANILLA_ICE_CREAM before the results are
        // delivered.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.S_V2);
        tap(item(R.id.bg_select_recyclerview, indexOfStyle(99999)).findViewById(R.id.bg_item_image));
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        // The picker opens the gallery for a result, which is answered with a 400 by 300 picture.
        // The picker's own crop step runs next, and the picker's result is then passed on to the
        // settings activity.
        Activity picker = Robolectric.buildActivity(ImagePickerActivity.class, pick).setup().get();
        Intent gallery = shadowOf(picker).getNextStartedActivityForResult().intent;
        shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(png("picked.png", 400, 300)));
        crop(picker);
        shadowOf(a).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
        String second = Prefs.getBackground().filename;
        // The height stays 300 and the width becomes 300 × 99 / 534 = 55, within one pixel.
        assertEquals(300 * 99 / 534, stored(second).getWidth(), 1);
        assertEquals(300, stored(second).getHeight());

        // Deleting the first picture and adding another keeps the second one as it was.
        tap(item(R.id.bg_select_recyclerview, 0).findViewById(R.id.bg_item_delete));
        // Position 0 held the first picture, as custom pictures come first in the order added. Its
        // delete removed the file and the stored name, and the background style is 999991
        // afterwards.
        assertFalse(new File(first).exists());
        assertArrayEquals(new String[]{second}, Prefs.getCustomBackgroundFilenames());
        assertEquals(999991, Prefs.getBackground().style);
        SystemClock.sleep(1000);
        // The third picture reuses the file name photo.png, yet the second stored file keeps its
        // 300-pixel height and the new name is stored after it.
        addWithPhotoPicker(png("photo.png", 100, 100));
        String third = Prefs.getBackground().filename;
        assertArrayEquals(new String[]{second, third}, Prefs.getCustomBackgroundFilenames());
        assertEquals(300, stored(second).getHeight());
        assertEquals(100, stored(third).getHeight());
    }

    @Test
    public void customBackgroundsAreStoredInOrderAndListedFirst() {
        // Adding a name already stored keeps both entries, and one delete removes only one of
        // them: after a, b, a and one delete of a, the list is b, a.
        Prefs.addCustomBackground("a");
        Prefs.addCustomBackground("b");
        Prefs.addCustomBackground("a");
        Prefs.deleteCustomBackground("a");
        assertArrayEquals(new String[]{"b", "a"}, Prefs.getCustomBackgroundFilenames());
        Prefs.deleteCustomBackground("b");
        Prefs.deleteCustomBackground("a");
        assertEquals(0, Prefs.getCustomBackgroundFilenames().length);

        Prefs.addCustomBackground("x");
        Prefs.addCustomBackground("y");
        // init(true) rebuilds bgStyleResources with the custom pictures first, in stored order, as
        // styles 999 and 1000. The entry after them has the default background's style, and the
        // total is 2 plus the count parsed from JSON.
        VolumeBackground.init(true);
        List<VolumeBackground> list = VolumeBackground.bgStyleResources;
        assertEquals(2 + VolumeBackground.parseBackgroundsJson().size(), list.size());
        assertEquals("x", list.get(0).filename);
        assertEquals(999, list.get(0).style);
        assertEquals("y", list.get(1).filename);
        assertEquals(1000, list.get(1).style);
        assertEquals(VolumeBackground.mDefaultBackground.style, list.get(2).style);
    }
}
