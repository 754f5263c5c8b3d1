// Stand-in for the ImagePicker library (used below Android 13): start() opens ImagePickerActivity,
// which picks an image from the gallery, has uCrop crop it to the asked aspect ratio and returns
// the cropped file's path.
package com.github.dhaval2404.imagepicker;

import android.content.Intent;

import androidx.fragment.app.Fragment;

public class ImagePicker {

    public static final int REQUEST_CODE = 2501;
    public static final int RESULT_ERROR = 2502;

    static final String EXTRA_FILE_PATH = "imagepicker.file_path";
    static final String EXTRA_ERROR = "imagepicker.error";
    static final String EXTRA_CROP_X = "imagepicker.crop_x";
    static final String EXTRA_CROP_Y = "imagepicker.crop_y";

    public static final Companion Companion = new Companion();

    public static final class Companion {

        private Companion() {
        }

        public Builder with(Fragment fragment) {
            return new Builder(fragment);
        }

        public String getFilePath(Intent data) {
            return data == null ? null : data.getStringExtra(EXTRA_FILE_PATH);
        }

        public String getError(Intent data) {
            String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
            return error != null ? error : "Image pick failed";
        }
    }

    public static final class Builder {

        private final Fragment fragment;
        private float cropX;
        private float cropY;

        private Builder(Fragment fragment) {
            this.fragment = fragment;
        }

        /**
         * Ignored here, since this stub's activity only ever opens the gallery, which is what the
         * library's galleryOnly asks for.
         */
        public Builder galleryOnly() {
            return this;
        }

        public Builder crop(float x, float y) {
            cropX = x;
            cropY = y;
            return this;
        }

        public void start() {
            fragment.startActivityForResult(
                    new Intent(fragment.requireContext(), ImagePickerActivity.class)
                            .putExtra(EXTRA_CROP_X, cropX)
                            .putExtra(EXTRA_CROP_Y, cropY), REQUEST_CODE);
        }
    }
}
