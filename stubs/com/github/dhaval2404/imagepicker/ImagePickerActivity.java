// Stand-in for the ImagePicker library's activity: opens the system gallery pick, hands the
// picked image to uCrop with the asked aspect ratio (none: uncropped) and returns the path of
// the file that uCrop wrote into the cache dir.
package com.github.dhaval2404.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.yalantis.ucrop.UCrop;

import java.io.File;

public class ImagePickerActivity extends Activity {

    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"),
                    REQUEST_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == UCrop.RESULT_ERROR) {
            setResult(ImagePicker.RESULT_ERROR, new Intent().putExtra(ImagePicker.EXTRA_ERROR,
                    UCrop.getError(data).getMessage()));
            finish();
        } else if (resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (requestCode == REQUEST_PICK) {
            File file = new File(getCacheDir(), "image_picker_" + System.currentTimeMillis());
            UCrop.of(data.getData(), Uri.fromFile(file))
                    .withAspectRatio(getIntent().getFloatExtra(ImagePicker.EXTRA_CROP_X, 0),
                            getIntent().getFloatExtra(ImagePicker.EXTRA_CROP_Y, 0))
                    .start(this);
        } else if (requestCode == UCrop.REQUEST_CROP) {
            setResult(RESULT_OK, new Intent().putExtra(ImagePicker.EXTRA_FILE_PATH,
                    UCrop.getOutput(data).getPath()));
            finish();
        }
    }
}
