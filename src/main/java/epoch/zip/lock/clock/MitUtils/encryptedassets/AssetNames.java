/*
 * Name pieces that SecureImageLoader joins into asset file names: a prefix, a 1-based number and
 * an extension, plus fixed names for the first background, zipper and pendant.
 */
package epoch.zip.lock.clock.MitUtils.encryptedassets;

public class AssetNames {
    public static final String bgPrefix = "bg";
    public static String jpgExt = ".jpg";
    public static String pngExt = ".png";
    public static final String zipperPrefix = "zipper_";
    public static final String zipperFirst = "zipper_1.png";
    public static final String pendantPrefix = "pendant";
    public static final String pendantFirst = "pendant1.png";
    public static final String bgFirst = "bg1.jpg";
    public static final String maskPrefix = "mask";
    public static final String framePrefix = "frame";
}
