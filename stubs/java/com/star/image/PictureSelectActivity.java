// Stand-in for the maker's picture selector library (not available here): a screenless activity
// that runs ImagePicker for PictureSelector and finishes with the PictureBean.
package com.star.image;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.starunion.image.imagepicker.ImagePicker;
import com.starunion.image.imagepicker.cropper.CropImage;

public class PictureSelectActivity extends Activity {
    static final String TYPE = "type";
    static final String CUT = "cut";
    // width, height, aspectX, aspectY
    static final String SIZE = "size";

    private final ImagePicker picker = new ImagePicker();
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A re-created activity has lost the picker; its result then finishes it as cancelled.
        if (savedInstanceState != null) {
            return;
        }
        final boolean cut = getIntent().getBooleanExtra(CUT, false);
        final int[] size = getIntent().getIntArrayExtra(SIZE);
        picker.setCropImage(cut);
        ImagePicker.Callback callback = new ImagePicker.Callback() {
            @Override
            public void onPickImage(Uri imageUri) {
                path = "file".equals(imageUri.getScheme()) ? imageUri.getPath() : imageUri.toString();
                if (!cut) {
                    finishWith(false, imageUri);
                }
            }

            @Override
            public void onCropImage(Uri imageUri) {
                finishWith(true, imageUri);
            }

            @Override
            public void cropConfig(CropImage.ActivityBuilder builder) {
                builder.setRequestedSize(size[0], size[1]).setAspectRatio(size[2], size[3]);
            }
        };
        if (getIntent().getIntExtra(TYPE, 2) == 1) {
            picker.startCamera(this, callback);
        } else {
            picker.startChooser(this, callback);
        }
    }

    private void finishWith(boolean cut, Uri uri) {
        setResult(RESULT_OK, new Intent().putExtra("picture_result", new PictureBean(cut, path, uri)));
        finish();
    }

    /** Anything that did not end in finishWith (cancelled, unreadable image) ends as cancelled. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        picker.onActivityResult(this, requestCode, resultCode, data);
        if (!isFinishing()) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        picker.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
