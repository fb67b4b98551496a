/*
 * Robolectric checks of the encrypted image assets. SecureImageLoader must give each kind of image
 * at its expected pixel size. AssetBitmapLoader must decode the named files from assets/standImage
 * with the key from LoadMakSekure, and leave no bitmap when the key is wrong.
 */
package epoch.zip.lock.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import epoch.zip.lock.clock.MitUtils.LoadMakSekure;
import epoch.zip.lock.clock.MitUtils.encryptedassets.AssetBitmapLoader;
import epoch.zip.lock.clock.MitUtils.encryptedassets.SecureImageLoader;

/** The encrypted images decrypt with the project's key; a wrong key gives no image. */
@RunWith(RobolectricTestRunner.class)
public class AssetsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void everyKindDecryptsToItsSize() {
        SecureImageLoader loader = new SecureImageLoader(context);
        // Two indexes are checked for each kind that has more than one. A null bitmap fails here
        // with a NullPointerException rather than an assertion message.
        assertSize(90, 160, loader.backgroundImage(0));
        assertSize(90, 160, loader.backgroundImage(15));
        assertSize(60, 120, loader.zipperImage(0));
        assertSize(60, 120, loader.zipperImage(39));
        assertSize(60, 60, loader.pendantImage(24));
        assertSize(400, 400, loader.maskImage(0));
        assertSize(400, 400, loader.frameImage(21));
        assertSize(400, 400, loader.defaultMask());
    }

    @Test
    public void loadBitmapsFillsItsMapAndWrongKeysGiveNull() {
        String key = new LoadMakSekure(context).imageKey();
        Map<String, Bitmap> map = AssetBitmapLoader.loadBitmaps(context,
                new String[] {"bg2.jpg", "pendant2.png"}, "standImage", key);
        assertSize(90, 160, map.get("bg2.jpg"));
        assertSize(60, 60, map.get("pendant2.png"));

        // This is set only before the wrong-key cases, so the correct-key decodes above run under
        // Robolectric's default.
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device: no image from bad bytes
        // A wrong key and a short key must both leave the file's entry null instead of throwing.
        map = AssetBitmapLoader.loadBitmaps(context, new String[] {"zipper_2.png"}, "standImage", "WrongKeyWrongKey");
        assertNull(map.get("zipper_2.png"));
        map = AssetBitmapLoader.loadBitmaps(context, new String[] {"zipper_3.png"}, "standImage", "short");
        assertNull(map.get("zipper_3.png"));
    }

    private static void assertSize(int width, int height, Bitmap bitmap) {
        assertEquals(width, bitmap.getWidth());
        assertEquals(height, bitmap.getHeight());
    }
}
