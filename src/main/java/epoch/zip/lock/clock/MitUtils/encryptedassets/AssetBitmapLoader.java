/*
 * Decrypts image assets with a caller-supplied AES key and decodes them into Bitmaps. loadBitmaps
 * reads a batch from a given asset subfolder into a shared cache that keeps insertion order, and
 * loadBitmap reads one image from the standImage folder. Each load opens the asset's file
 * descriptor and wraps its stream in a decrypting CipherInputStream. It hands that stream to
 * BitmapFactory, so decryption happens as the decoder reads. The context, descriptor, streams and
 * name list are static fields that every call overwrites, replacing whatever the previous call
 * left there.
 */
package epoch.zip.lock.clock.MitUtils.encryptedassets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

@SuppressLint("StaticFieldLeak")
public class AssetBitmapLoader {

    public static Context appContext;
    public static AssetFileDescriptor assetFd;
    public static FileInputStream assetStream;
    public static CipherInputStream cipherStream;
    public static ArrayList<String> names;
    /**
     * Keyed by asset name. Entries persist across loadBitmaps calls, and loading a name that is
     * already present replaces its earlier bitmap.
     */
    public static LinkedHashMap<String, Bitmap> bitmapCache = new LinkedHashMap<>();

    /**
     * Decodes each named asset under targetSubfolder into bitmapCache and returns that same map.
     * Any exception ends the loop, so assets after a failing one are skipped while earlier ones
     * stay cached, and the map is still returned.
     */
    public static LinkedHashMap<String, Bitmap> loadBitmaps(Context context, String[] assetNames, String targetSubfolder, String keyText) {
        try {
            appContext = context;
            AssetManager assetManager = appContext.getAssets();

            names = new ArrayList<>(Arrays.asList(assetNames));

            for (int x = 0; x < assetNames.length; x++) {
                // The path is the subfolder, a slash and the name, e.g. "images" and "bg1.jpg"
                // give "images/bg1.jpg".
                assetFd = assetManager.openFd(targetSubfolder + "/" + assetNames[x]);
                assetStream = assetFd.createInputStream();

                // Assets are stored AES-encrypted and decrypted while being decoded
                SecretKeySpec key = new SecretKeySpec(keyText.getBytes(), "AES");
                Cipher cipher = Cipher.getInstance("AES");
                // The key is the raw bytes of keyText. AES accepts only 16, 24 or 32 bytes, so any
                // other length fails here.
                cipher.init(Cipher.DECRYPT_MODE, key);
                cipherStream = new CipherInputStream(assetStream, cipher);

                // decodeStream returns null when the decrypted bytes are not a decodable image,
                // and that null is stored under the name.
                Bitmap decodedBitmap = BitmapFactory.decodeStream(cipherStream, null, null);
                bitmapCache.put(assetNames[x], decodedBitmap);

                // Closing the CipherInputStream also closes the asset stream it wraps.
                cipherStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmapCache;
    }

    /**
     * Same pipeline for one file, always under the standImage asset folder. Unlike loadBitmaps it
     * passes IO and cipher setup exceptions to the caller and leaves bitmapCache untouched.
     */
    public static Bitmap loadBitmap(Context context, String assetName, String keyText)
            throws IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {

        appContext = context;
        AssetManager assetManager = appContext.getAssets();
        // names becomes a one-element list, discarding whatever list an earlier loadBitmaps call
        // left.
        names = new ArrayList<>(Arrays.asList(assetName));

        assetFd = assetManager.openFd("standImage/" + assetName);
        assetStream = assetFd.createInputStream();
        SecretKeySpec key = new SecretKeySpec(keyText.getBytes(), "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, key);
        cipherStream = new CipherInputStream(assetStream, cipher);

        Bitmap decodedBitmap = BitmapFactory.decodeStream(cipherStream, null, null);
        cipherStream.close();
        return decodedBitmap;
    }
}
