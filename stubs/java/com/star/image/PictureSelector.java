// Stand-in for the maker's picture selector library (not available here): starts
// PictureSelectActivity for the caller's request code, so the picture comes back to the caller's
// onActivityResult.
package com.star.image;

import android.app.Activity;
import android.content.Intent;

public class PictureSelector {
    private final Activity activity;
    private final int requestCode;

    private PictureSelector(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    public static PictureSelector create(Activity activity, int requestCode) {
        return new PictureSelector(activity, requestCode);
    }

    /**
     * type 1 takes a photo with the camera, any other an image from the gallery. With cut, the
     * image is cut to aspectX:aspectY and scaled to width x height. The result arrives with
     * RESULT_OK and a PictureBean under "picture_result", or as RESULT_CANCELED without data.
     */
    public void selectPicture(int type, boolean cut, int width, int height, int aspectX, int aspectY) {
        Intent intent = new Intent(activity, PictureSelectActivity.class);
        intent.putExtra(PictureSelectActivity.TYPE, type);
        intent.putExtra(PictureSelectActivity.CUT, cut);
        intent.putExtra(PictureSelectActivity.SIZE, new int[]{width, height, aspectX, aspectY});
        activity.startActivityForResult(intent, requestCode);
    }
}
