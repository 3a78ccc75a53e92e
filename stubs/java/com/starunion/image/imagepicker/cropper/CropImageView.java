// Stand-in for the maker's image picker library (not available here): only the option enums that
// callers pass to CropImage.ActivityBuilder. There is no on-screen crop view.
package com.starunion.image.imagepicker.cropper;

public class CropImageView {
    /** When the crop window shows its guide lines. */
    public enum Guidelines {
        OFF
    }

    /** Shape of the crop window. */
    public enum CropShape {
        RECTANGLE
    }
}
