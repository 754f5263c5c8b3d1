/*
 * Hosts the background picker: a four-column grid fed by BackgroundSelectAdapter, with taps
 * handled by the listener built here. A stock entry is saved through setBackground. The gallery
 * entry opens the photo picker then UCrop, or ImagePicker, and the result returns through
 * onActivityResult to setCustomBg, which stores the file and selects it. Each change rebuilds
 * VolumeBackground, refreshes the edge panel via CocktailSinglePlusProvider and redraws the list.
 * Item and color taps show a premium prompt once a non-premium user's trial has expired.
 */
package com.fenvetix.edgevolume;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.dhaval2404.imagepicker.ImagePicker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.yalantis.ucrop.UCrop;

import java.io.File;

public class BackgroundSelectFragment extends Fragment {

    RecyclerView mRecyclerView;
    RecyclerView.Adapter adapter;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(requireContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.activity_background_select, container, false);

        view.findViewById(R.id.bg_select_premium).setOnClickListener(this::onClickGoPremium);

        mRecyclerView = view.findViewById(R.id.bg_select_recyclerview);

        // Each side gets Util.getDIP(4), so neighbouring cards are separated by twice that amount.
        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.left = Util.getDIP(4);
                outRect.right = Util.getDIP(4);
                outRect.top = Util.getDIP(4);
                outRect.bottom = Util.getDIP(4);
            }
        };

        mRecyclerView.addItemDecoration(itemDecoration);
        mRecyclerView.setLayoutManager(new GridLayoutManager(requireContext(), 4));

        // The listener captures the hosting activity, which it needs to show the premium dialog.
        adapter = new BackgroundSelectAdapter(getClickListener(requireActivity()));
        mRecyclerView.setAdapter(adapter);

        // Premium users don't see the upgrade button; the listener still checks premium state
        // again on each tap.
        if ( IapUtils.isPremium() ){
            view.findViewById(R.id.bg_select_premium).setVisibility(View.GONE);
        }
        return view;
    }

    private BackgroundSelectAdapter.OnClickItemListener getClickListener(final Activity activity) {
        return new BackgroundSelectAdapter.OnClickItemListener() {
            @Override
            public void onClickItem(VolumeBackground selectedBg) {
                // Non-premium users may still choose while the trial lasts. After it expires, the
                // choice is logged and a purchase prompt is shown instead.
                if (!IapUtils.isPremium() && Prefs.trialExpired()){
                    Util.logEvent(mFirebaseAnalytics, "no_premium", "BackgroundSelect", selectedBg.name);
                    Util.showGoPremiumAlertDialog(activity);
                    return;
                }
                // Style id of the "pick from gallery" entry
                if (selectedBg.style == 99999) {
                    Util.logEvent(mFirebaseAnalytics, "backgroundStyle", "BackgroundSelect", "Custom");
                    // The photo picker path crops with UCrop in pickMedia. The fallback crops
                    // inside ImagePicker to the same 99 by 534 ratio and returns through
                    // onActivityResult.
                    if (Util.isPhotoPickerAvailable()) {
                        pickMedia.launch(new PickVisualMediaRequest.Builder()
                                .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                                .build());
                    } else {
                        ImagePicker.Companion.with(BackgroundSelectFragment.this)
                                .galleryOnly()
                                .crop(99f, 534f)
                                .start();
                    }
                } else {
                    setBackground(selectedBg);
                }
            }

            @Override
            public void onClickDelete(VolumeBackground selectedBg) {
                // Prefs drop the file and reset to the default background before
                // VolumeBackground.init and the refresh, so the rebuilt list and panel follow the
                // stored settings.
                File f = new File(selectedBg.filename);
                f.delete();
                Prefs.deleteCustomBackground(selectedBg.filename);
                Prefs.setDefaultBackground();
                VolumeBackground.init(true);
                updateWidget();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onClickColor(VolumeBackground selectedBg) {
                if (!IapUtils.isPremium() && Prefs.trialExpired()) {
                    Util.logEvent(mFirebaseAnalytics, "no_premium", "BackgroundSelect color", selectedBg.name);
                    Util.showGoPremiumAlertDialog(activity);
                    return;
                }

                // The dialog does not block. setBackground below runs right away, and the chosen
                // color refreshes the panel and the list.
                Util.showColorPickerDialog(requireContext(), (dialog, selectedColor, allColors) -> {
                    Prefs.setCustomBackgroundColor(selectedColor);
                    updateWidget();
                    adapter.notifyDataSetChanged();
                });
                setBackground(selectedBg);
            }
        };

    }

    /**
     * Registered as a field initializer, because registerForActivityResult must run before the
     * fragment is created. A chosen image is cropped to the 99 by 534 aspect ratio into a new
     * custom background file, started from the host activity; closing the picker only logs.
     */
    ActivityResultLauncher <PickVisualMediaRequest> pickMedia =
            registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> {
                // Callback is invoked after the user selects media items or closes the
                // photo picker.
                if (uri != null) {
                    Log.d("PhotoPicker", "Selected URI: " + uri);
                    UCrop.of(uri, Uri.fromFile(new File( VolumeBackground.getCustomBgFilename())))
                            .withAspectRatio(99f, 534f)
                            .start(requireActivity());
                } else {
                    Log.d("PhotoPicker", "No media selected");
                }
            });

    /**
     * Adds the file to prefs and rebuilds the list, then selects the first entry whose filename
     * matches. If none matches, nothing is selected.
     */
    private void setCustomBg(String filename) {
        Prefs.addCustomBackground(filename);
        VolumeBackground.init(true);
        for (int i = 0; i < VolumeBackground.bgStyleResources.size(); i++) {
            VolumeBackground bg = VolumeBackground.bgStyleResources.get(i);
            Log.e("TAG", i + "  Iterating backgrounds.. " + bg.toJson().toString());
            if (filename.equals(bg.filename)) {
                Util.logEvent(mFirebaseAnalytics, "BackgroundCustomAdded", "BackgroundCustomAdded", "BackgroundCustomAdded");
                setBackground(bg);
                break;
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ImagePicker returns a file path, which is copied to a fresh custom background file
        // before registering, so the stored entry points to that copy.
        if (requestCode == ImagePicker.REQUEST_CODE) {
            if (Activity.RESULT_OK == resultCode) {
                //Image Uri will not be null for RESULT_OK
                String filename = ImagePicker.Companion.getFilePath(data);

                String outFilename = VolumeBackground.getCustomBgFilename();
                Util.copyFile(filename, outFilename);

                setCustomBg(outFilename);

            } else if (resultCode == ImagePicker.RESULT_ERROR) {
                Toast.makeText(requireContext(), ImagePicker.Companion.getError(data), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(requireContext(), "Task Cancelled", Toast.LENGTH_SHORT).show();
            }
        }

        // Checked apart from the ImagePicker branch. On a successful crop, the output URI's path
        // is the file UCrop wrote, which becomes a custom background.
        if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            Uri resultUri = UCrop.getOutput(data);
            setCustomBg(resultUri.getPath());
        } else if (resultCode == UCrop.RESULT_ERROR) {
            Toast.makeText(requireContext(), UCrop.getError(data).getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    private void setBackground(VolumeBackground bg) {
        // Only a change of style is logged and saved. The rebuild, panel update and redraw always
        // run, so reselecting the current entry, as onClickColor does, still refreshes the panel.
        if (Prefs.getBackground().style != bg.style) {
            Util.logEvent(mFirebaseAnalytics, "backgroundStyle", "BackgroundSelect", bg.name);
            Prefs.setBackground(bg);
        }
        VolumeBackground.init(true);
        updateWidget();
        adapter.notifyDataSetChanged();
    }

    private void updateWidget() {
        CocktailSinglePlusProvider.panelUpdate(MyApp.getAppContext());
    }

    /**
     * Bound to the premium button in onCreateView; logs the tap, then starts the purchase flow on
     * the host activity.
     */
    public void onClickGoPremium(View view){
        Util.logEvent(mFirebaseAnalytics, "onClick", "goPremium BackgroundSelect", "goPremium button");
        IapUtils.doPurchase(requireActivity());
    }
}
