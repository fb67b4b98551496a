// Stand-in for the image-crop library (not served by any registry): only what the app calls.
package com.standlib.crop;

public class CropImageView {
    /** Crop guidelines option. */
    public enum c {
        ON
    }
}
