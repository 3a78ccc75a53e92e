// Stand-in for the maker's picture selector library (not available here): the picked picture
// that PictureSelectActivity hands back under the "picture_result" extra.
package com.star.image;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class PictureBean implements Parcelable {
    private final boolean cut;
    private final String path;
    private final Uri uri;

    PictureBean(boolean cut, String path, Uri uri) {
        this.cut = cut;
        this.path = path;
        this.uri = uri;
    }

    /** Whether getUri is a cropped copy rather than the picked image itself. */
    public boolean isCut() {
        return cut;
    }

    /** The picked image: a file path for a camera photo, else the gallery's Uri as a string. */
    public String getPath() {
        return path;
    }

    /** The cropped image file when isCut, else the picked image. */
    public Uri getUri() {
        return uri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cut ? 1 : 0);
        dest.writeString(path);
        Uri.writeToParcel(dest, uri);
    }

    public static final Creator<PictureBean> CREATOR = new Creator<PictureBean>() {
        @Override
        public PictureBean createFromParcel(Parcel in) {
            return new PictureBean(in.readInt() != 0, in.readString(), Uri.CREATOR.createFromParcel(in));
        }

        @Override
        public PictureBean[] newArray(int size) {
            return new PictureBean[size];
        }
    };
}
