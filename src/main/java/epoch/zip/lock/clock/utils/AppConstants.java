/*
 * Static app-wide values that other classes read by name or by position. AppRater uses the name
 * and package for its dialog text and store link. The icon and font arrays are indexed by a stored
 * position, for example LockScreenView picks a date font with `FONT_PATHS[datefontName]`. Since
 * every field except the first two strings is public and non-final, any class can change or
 * replace it for the whole process.
 */
package epoch.zip.lock.clock.utils;

import android.graphics.Bitmap;

import epoch.zip.lock.clock.R;

import java.util.ArrayList;

public class AppConstants {

  public static final String APP_NAME = "Clock Zipper Lock Screen";
  public static final String PACKAGE_NAME = "epoch.zip.lock.clock";  
  /**
   * One mutable list shared by every caller in the process, as it is static and not final.
   */
  public static ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
  
  public static String DEVELOPER_URL = "https://play.google.com/store/apps/developer?id=Sample+Apps";
  public static String CREATED_VIA_TEXT = "Created via - https://play.google.com/store/apps/details?id=epoch.zip.lock.clock";

  /**
   * 40 entries, so valid positions are 0 to 39; position 0 is icon_zipper_1.
   */
  public static Integer[] ZIPPER_ICONS = {
    R.drawable.icon_zipper_1, R.drawable.icon_zipper_2, R.drawable.icon_zipper_3, R.drawable.icon_zipper_4,
    R.drawable.icon_zipper_5, R.drawable.icon_zipper_6, R.drawable.icon_zipper_7, R.drawable.icon_zipper_8,
    R.drawable.icon_zipper_9, R.drawable.icon_zipper_10, R.drawable.icon_zipper_11, R.drawable.icon_zipper_12,
    R.drawable.icon_zipper_13, R.drawable.icon_zipper_14, R.drawable.icon_zipper_15, R.drawable.icon_zipper_16,
    R.drawable.icon_zipper_17, R.drawable.icon_zipper_18, R.drawable.icon_zipper_19, R.drawable.icon_zipper_20,
    R.drawable.icon_zipper_21, R.drawable.icon_zipper_22, R.drawable.icon_zipper_23, R.drawable.icon_zipper_24,
    R.drawable.icon_zipper_25, R.drawable.icon_zipper_26, R.drawable.icon_zipper_27, R.drawable.icon_zipper_28,
    R.drawable.icon_zipper_29, R.drawable.icon_zipper_30, R.drawable.icon_zipper_31, R.drawable.icon_zipper_32,
    R.drawable.icon_zipper_33, R.drawable.icon_zipper_34, R.drawable.icon_zipper_35, R.drawable.icon_zipper_36,
    R.drawable.icon_zipper_37, R.drawable.icon_zipper_38, R.drawable.icon_zipper_39, R.drawable.icon_zipper_40,
  };

  /**
   * 25 entries, so valid positions are 0 to 24.
   */
  public static Integer[] PENDANT_ICONS = {
    R.drawable.icon_pendant1, R.drawable.icon_pendant2, R.drawable.icon_pendant3, R.drawable.icon_pendant4, 
    R.drawable.icon_pendant5, R.drawable.icon_pendant6, R.drawable.icon_pendant7, R.drawable.icon_pendant8, 
    R.drawable.icon_pendant9, R.drawable.icon_pendant10, R.drawable.icon_pendant11, R.drawable.icon_pendant12,
    R.drawable.icon_pendant13, R.drawable.icon_pendant14, R.drawable.icon_pendant15, R.drawable.icon_pendant16,
    R.drawable.icon_pendant17, R.drawable.icon_pendant18, R.drawable.icon_pendant19, R.drawable.icon_pendant20,
    R.drawable.icon_pendant21, R.drawable.icon_pendant22, R.drawable.icon_pendant23, R.drawable.icon_pendant24,
    R.drawable.icon_pendant25,
  };

  /**
   * 22 entries, so valid positions are 0 to 21.
   */
  public static Integer[] FRAME_ICONS = {
    R.drawable.icon_frame1, R.drawable.icon_frame2, R.drawable.icon_frame3, R.drawable.icon_frame4, 
    R.drawable.icon_frame5, R.drawable.icon_frame6, R.drawable.icon_frame7, R.drawable.icon_frame8,
    R.drawable.icon_frame9, R.drawable.icon_frame10, R.drawable.icon_frame11, R.drawable.icon_frame12,
    R.drawable.icon_frame13, R.drawable.icon_frame14, R.drawable.icon_frame15, R.drawable.icon_frame16,
    R.drawable.icon_frame17, R.drawable.icon_frame18, R.drawable.icon_frame19, R.drawable.icon_frame20,
    R.drawable.icon_frame21, R.drawable.icon_frame22,
  };

  /**
   * 17 asset paths. The file numbers skip 3, 11 and 18, so a stored index is a position, not a
   * style number: index 2 gives style4.ttf and index 16 gives style20.otf. An index of 17 or more
   * throws ArrayIndexOutOfBoundsException in LockScreenView.
   */
  public static String FONT_PATHS[] = {
    ("fonts/style1.ttf"), ("fonts/style2.ttf"), ("fonts/style4.ttf"), ("fonts/style5.ttf"), ("fonts/style6.ttf"),
    ("fonts/style7.ttf"), ("fonts/style8.ttf"), ("fonts/style9.ttf"), ("fonts/style10.ttf"),
    ("fonts/style12.ttf"), ("fonts/style13.ttf"), ("fonts/style14.ttf"), ("fonts/style15.ttf"),
    ("fonts/style16.otf"), ("fonts/style17.otf"),("fonts/style19.otf"), ("fonts/style20.otf"),
  };  
}
