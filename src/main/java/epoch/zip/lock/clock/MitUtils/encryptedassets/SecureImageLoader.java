/*
 * Turns a 0-based position into an asset file name and loads it through
 * AssetBitmapLoader.loadBitmap with the key from LoadMakSekure.imageKey(), so every image comes
 * from the standImage asset folder. Background, zipper and pendant use a fixed name for position 0
 * and prefix plus position+1 otherwise. Frame and mask always build the name, and defaultMask
 * loads a fixed mask.png. Each method catches the loader's checked exceptions, prints them and
 * returns null, so callers must cope with a null bitmap.
 */
package epoch.zip.lock.clock.MitUtils.encryptedassets;

import android.content.Context;
import android.graphics.Bitmap;

import epoch.zip.lock.clock.MitUtils.LoadMakSekure;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

public class SecureImageLoader {
    /**
     * Supplies the key string through imageKey(), which is called again for every load.
     */
    LoadMakSekure sekureLoader;
    Context context;

    public SecureImageLoader(Context context) {
        this.context = context;
        this.sekureLoader = new LoadMakSekure(this.context);
    }

    /**
     * Backgrounds are the only names built with the .jpg extension; position 2 gives bg3.jpg.
     */
    public Bitmap backgroundImage(int cursorPosition) {
        Bitmap decodedBitmap = null;
        try {
            String bgFilename;
            // bgFirst equals what the general rule would give for position 0: bg + 1 + .jpg is
            // bg1.jpg.
            if (cursorPosition == 0) {
                bgFilename = AssetNames.bgFirst;
            } else {
                bgFilename = AssetNames.bgPrefix + (cursorPosition + 1) + AssetNames.jpgExt;
            }

            decodedBitmap = AssetBitmapLoader.loadBitmap(context, bgFilename, sekureLoader.imageKey());
        } catch (IOException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException e) {
            e.printStackTrace();
        }
        return decodedBitmap;

    }

    public Bitmap zipperImage(int cursorPosition) {
        Bitmap decodedBitmap = null;
        try {
            String zipperFilename;
            // zipperFirst matches the general rule for position 0 (zipper_1.png); position 4 gives
            // zipper_5.png.
            if (cursorPosition == 0) {
                zipperFilename = AssetNames.zipperFirst;
            } else {
                zipperFilename = AssetNames.zipperPrefix + (cursorPosition + 1) + AssetNames.pngExt;
            }
            decodedBitmap = AssetBitmapLoader.loadBitmap(context, zipperFilename, sekureLoader.imageKey());
        } catch (IOException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException e) {
            e.printStackTrace();
        }
        return decodedBitmap;

    }

    public Bitmap pendantImage(int cursorPosition) {
        Bitmap decodedBitmap = null;
        try {
            String pendantFilename;
            if (cursorPosition == 0) {
                pendantFilename = AssetNames.pendantFirst;
            } else {
                // Position 1 gives pendant2.png.
                pendantFilename = AssetNames.pendantPrefix + (cursorPosition + 1) + AssetNames.pngExt;
            }
            decodedBitmap = AssetBitmapLoader.loadBitmap(context, pendantFilename, sekureLoader.imageKey());
        } catch (IOException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException e) {
            e.printStackTrace();
        }
        return decodedBitmap;
    }

    public Bitmap defaultMask() {
        Bitmap decodedBitmap = null;
        try {

            // A fixed name with no number, separate from maskImage's mask1.png, mask2.png and so
            // on.
            decodedBitmap = AssetBitmapLoader.loadBitmap(context, "mask.png", sekureLoader.imageKey());
        } catch (IOException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException e) {
            e.printStackTrace();
        }
        return decodedBitmap;

    }

    public Bitmap frameImage(int cursorPosition) {
        // There is no special case for 0 here: position 0 gives frame1.png.
        String frameFilename = AssetNames.framePrefix + (cursorPosition + 1) + AssetNames.pngExt;
        Bitmap decodedBitmap = null;
        try {
            decodedBitmap = AssetBitmapLoader.loadBitmap(context, frameFilename, sekureLoader.imageKey());
        } catch (IOException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException e) {
            e.printStackTrace();
        }
        return decodedBitmap;
    }

    public Bitmap maskImage(int cursorPosition) {
        // Position 3 gives mask4.png.
        String maskFilename = AssetNames.maskPrefix + (cursorPosition + 1) + AssetNames.pngExt;
        Bitmap decodedMask = null;
        try {
            decodedMask = AssetBitmapLoader.loadBitmap(context, maskFilename, sekureLoader.imageKey());
        } catch (IOException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException e) {
            e.printStackTrace();
        }
        return decodedMask;
    }
}
