// Stand-in for the image-crop library (not served by any registry): only what the app calls.
package com.standlib.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * No UI: on start, crops the intent's image about its centre to the asked aspect ratio, writes it as
 * a new JPEG in getFilesDir() and returns RESULT_OK with the file's Uri as data, or
 * CropImage.RESULT_ERROR (204) with CropImage.EXTRA_ERROR; then finishes.
 */
public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Uri source = getIntent().getData();
            if (source == null) {
                throw new IOException("No image to crop");
            }
            // content:// and file:// go through the ContentResolver, a bare path is read as a file.
            InputStream in = source.getScheme() == null
                    ? new FileInputStream(source.getPath())
                    : getContentResolver().openInputStream(source);
            Bitmap image = BitmapFactory.decodeStream(in);
            in.close();
            if (image == null) {
                throw new IOException("Cannot decode " + source);
            }

            int width = image.getWidth(), height = image.getHeight();
            int aspectX = getIntent().getIntExtra(CropImage.EXTRA_ASPECT_X, 0);
            int aspectY = getIntent().getIntExtra(CropImage.EXTRA_ASPECT_Y, 0);
            if (aspectX <= 0 || aspectY <= 0) {
                aspectX = width;
                aspectY = height;
            }
            int cropWidth = width, cropHeight = height;
            if ((long) width * aspectY > (long) height * aspectX) {
                cropWidth = Math.max(1, (int) ((long) height * aspectX / aspectY));
            } else {
                cropHeight = Math.max(1, (int) ((long) width * aspectY / aspectX));
            }
            Bitmap cropped = Bitmap.createBitmap(image, (width - cropWidth) / 2, (height - cropHeight) / 2,
                    cropWidth, cropHeight);

            File out = File.createTempFile("crop_", ".jpg", getFilesDir());
            OutputStream os = new FileOutputStream(out);
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, os);
            os.close();
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(out)));
        } catch (Exception e) {
            setResult(CropImage.RESULT_ERROR, new Intent().putExtra(CropImage.EXTRA_ERROR, e.toString()));
        }
        finish();
    }
}
