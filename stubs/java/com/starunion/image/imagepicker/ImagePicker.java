// Stand-in for the maker's image picker library (not available here): starts the camera or the
// gallery for a result and, when asked, crops the picked image with CropImage.
package com.starunion.image.imagepicker;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.starunion.image.imagepicker.cropper.CropImage;

import java.io.File;
import java.io.IOException;

public class ImagePicker {
    private static final int REQUEST_CAMERA = 7301;
    private static final int REQUEST_GALLERY = 7302;
    private static final int REQUEST_CAMERA_PERMISSION = 7303;

    private CharSequence title;
    private boolean cropImage;
    private Callback callback;
    // Where the camera app was told to write the photo.
    private File cameraFile;

    /** What the picker reports; onCropImage only when cropping is on. */
    public interface Callback {
        void onPickImage(Uri imageUri);

        void onCropImage(Uri imageUri);

        /** Lets the caller set size and aspect ratio before the picked image is cropped. */
        void cropConfig(CropImage.ActivityBuilder builder);
    }

    /** Title of the gallery app chooser. */
    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public void setCropImage(boolean cropImage) {
        this.cropImage = cropImage;
    }

    /**
     * Starts the camera app, writing to a file under cacheDir/images shared through the
     * packageName + ".fileprovider" FileProvider. Asks for the CAMERA permission first when it is
     * missing; the camera then starts from onRequestPermissionsResult.
     */
    public void startCamera(Activity activity, Callback callback) {
        this.callback = callback;
        if (activity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            return;
        }
        File dir = new File(activity.getCacheDir(), "images");
        dir.mkdirs();
        cameraFile = new File(dir, "camera_" + System.currentTimeMillis() + ".jpg");
        Uri output = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", cameraFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    /** Lets the user pick an image from a gallery app. */
    public void startChooser(Activity activity, Callback callback) {
        this.callback = callback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(Intent.createChooser(intent, title), REQUEST_GALLERY);
    }

    /**
     * Takes the camera or gallery answer; other request codes and cancelled picks are ignored. The
     * crop runs here, on the calling thread; if it fails, onCropImage is not called.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (callback == null || resultCode != Activity.RESULT_OK) {
            return;
        }
        Uri picked;
        if (requestCode == REQUEST_CAMERA && cameraFile != null) {
            picked = Uri.fromFile(cameraFile);
        } else if (requestCode == REQUEST_GALLERY && data != null && data.getData() != null) {
            picked = data.getData();
        } else {
            return;
        }
        callback.onPickImage(picked);
        if (!cropImage) {
            return;
        }
        CropImage.ActivityBuilder builder = new CropImage.ActivityBuilder(picked);
        callback.cropConfig(builder);
        try {
            callback.onCropImage(builder.crop(activity));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Starts the camera once the CAMERA permission asked for by startCamera is granted. */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (requestCode == REQUEST_CAMERA_PERMISSION && callback != null && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCamera(activity, callback);
        }
    }
}
