// Stand-in for the maker's image picker library (not available here): the crop settings builder and
// the one crop routine that both image libraries use. It cuts without showing a crop screen.
package com.starunion.image.imagepicker.cropper;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImage {

    /**
     * Cuts the largest centred region of aspectX:aspectY (the whole image when either is 0 or less)
     * out of the image at source, scales it to exactly width x height (kept as cut when either is 0
     * or less) and writes it as PNG to a new file under cacheDir/images. Returns its file Uri.
     */
    public static Uri crop(Context context, Uri source, int width, int height, int aspectX, int aspectY)
            throws IOException {
        ContentResolver resolver = context.getContentResolver();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(resolver, source, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("not an image: " + source);
        }
        // Decode at a power-of-two reduction that still leaves the region at least the output size.
        Rect region = centred(options.outWidth, options.outHeight, aspectX, aspectY);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (width > 0 && height > 0
                && region.width() / (options.inSampleSize * 2) >= width
                && region.height() / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        Bitmap image = decode(resolver, source, options);
        if (image == null) {
            throw new IOException("cannot decode " + source);
        }
        region = centred(image.getWidth(), image.getHeight(), aspectX, aspectY);
        Bitmap cut = Bitmap.createBitmap(image, region.left, region.top, region.width(), region.height());
        if (width > 0 && height > 0) {
            cut = Bitmap.createScaledBitmap(cut, width, height, true);
        }
        File dir = new File(context.getCacheDir(), "images");
        dir.mkdirs();
        File file = File.createTempFile("crop", ".png", dir);
        try (OutputStream out = new FileOutputStream(file)) {
            if (!cut.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("cannot write " + file);
            }
        }
        return Uri.fromFile(file);
    }

    private static Bitmap decode(ContentResolver resolver, Uri source, BitmapFactory.Options options)
            throws IOException {
        try (InputStream in = resolver.openInputStream(source)) {
            if (in == null) {
                throw new IOException("cannot open " + source);
            }
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    /** The largest region of aspectX:aspectY centred in a w x h image. */
    private static Rect centred(int w, int h, int aspectX, int aspectY) {
        int cw = w;
        int ch = h;
        if (aspectX > 0 && aspectY > 0) {
            cw = (int) Math.max(1, Math.min(w, (long) h * aspectX / aspectY));
            ch = (int) Math.max(1, Math.min(h, (long) w * aspectY / aspectX));
        }
        int left = (w - cw) / 2;
        int top = (h - ch) / 2;
        return new Rect(left, top, left + cw, top + ch);
    }

    /**
     * Crop settings for one picked image. Multi-touch, guidelines and shape belong to an on-screen
     * crop view, which this stand-in does not have, so they are accepted and have no effect.
     */
    public static class ActivityBuilder {
        private final Uri source;
        private int width;
        private int height;
        private int aspectX;
        private int aspectY;

        public ActivityBuilder(Uri source) {
            this.source = source;
        }

        public ActivityBuilder setMultiTouchEnabled(boolean multiTouchEnabled) {
            return this;
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            return this;
        }

        public ActivityBuilder setCropShape(CropImageView.CropShape cropShape) {
            return this;
        }

        public ActivityBuilder setRequestedSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public ActivityBuilder setAspectRatio(int aspectX, int aspectY) {
            this.aspectX = aspectX;
            this.aspectY = aspectY;
            return this;
        }

        /** Crops the source image with these settings; see {@link CropImage#crop}. */
        public Uri crop(Context context) throws IOException {
            return CropImage.crop(context, source, width, height, aspectX, aspectY);
        }
    }
}
