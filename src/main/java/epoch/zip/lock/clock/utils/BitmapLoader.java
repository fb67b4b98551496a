/*
 * Decodes an image from a URI's string form, which it uses directly as a file path; it returns
 * null when nothing can be decoded.
 */
package epoch.zip.lock.clock.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

public class BitmapLoader {

	public static Bitmap loadBitmap(Uri contentUri) {
		String path = contentUri.toString();
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeFile(path);
		} catch (OutOfMemoryError e) {
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// On OutOfMemoryError it retries once at half width and half height, a quarter of
				// the pixels.
				options.inSampleSize = 2;
				bitmap = BitmapFactory.decodeFile(path, options);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return bitmap;
	}
}
