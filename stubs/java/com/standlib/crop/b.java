// Stand-in for the image-crop library (not served by any registry): only what the app calls.
package com.standlib.crop;

import android.content.Context;

public class b {
    /** The file path of a crop result: CropImageActivity writes plain files, so it is the path given. */
    public static String a(Context context, String path) {
        return path;
    }
}
