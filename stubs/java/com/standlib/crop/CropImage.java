// Stand-in for the image-crop library (not served by any registry): only what the app calls.
package com.standlib.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Starts {@link CropImageActivity} and reads its result. The request intent carries the source image
 * as its data and the aspect ratio as EXTRA_ASPECT_X / EXTRA_ASPECT_Y; the result intent carries the
 * cropped JPEG's file Uri as its data (RESULT_OK), or the error text as EXTRA_ERROR (RESULT_ERROR).
 */
public class CropImage {
    public static final int REQUEST_CODE = 203;
    public static final int RESULT_ERROR = 204;
    public static final String EXTRA_ASPECT_X = "aspectX";
    public static final String EXTRA_ASPECT_Y = "aspectY";
    public static final String EXTRA_ERROR = "error";

    /** Builder for cropping the image at the given Uri. */
    public static ActivityBuilder a(Uri source) {
        return new ActivityBuilder(source);
    }

    /** The crop activity's result, or null when there is no result intent. */
    public static ActivityResult a(Intent data) {
        return data == null ? null : new ActivityResult(data.getData());
    }

    public static class ActivityBuilder {
        private final Uri source;
        private int aspectX, aspectY;

        ActivityBuilder(Uri source) {
            this.source = source;
        }

        /** Guidelines: accepted, no effect (there is no crop UI). */
        public ActivityBuilder a(CropImageView.c guidelines) {
            return this;
        }

        /** Accepted, no effect (there is no crop UI). */
        public ActivityBuilder c(boolean flag) {
            return this;
        }

        /** Aspect ratio of the crop. */
        public ActivityBuilder a(int x, int y) {
            aspectX = x;
            aspectY = y;
            return this;
        }

        /** Accepted, no effect (the crop always keeps the aspect ratio). */
        public ActivityBuilder d(boolean flag) {
            return this;
        }

        /** Starts the crop activity for result REQUEST_CODE (203). */
        public void a(Activity activity) {
            Intent intent = new Intent(activity, CropImageActivity.class);
            intent.setData(source);
            intent.putExtra(EXTRA_ASPECT_X, aspectX);
            intent.putExtra(EXTRA_ASPECT_Y, aspectY);
            activity.startActivityForResult(intent, REQUEST_CODE);
        }
    }

    public static class ActivityResult {
        private final Uri uri;

        ActivityResult(Uri uri) {
            this.uri = uri;
        }

        /** The cropped image's file Uri (null after an error). */
        public Uri c() {
            return uri;
        }
    }
}
