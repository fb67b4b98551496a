/*
 * Thin static wrappers over the app's default SharedPreferences. Every call fetches that store
 * again, and no state is cached here. Writes use apply(), which updates memory at once and writes
 * to disk in the background, so a read right after a put sees the new value. The key constants
 * match the literals that LockScreenView reads. Reading a key with a getter of a different type
 * than it was stored with throws ClassCastException.
 */
package epoch.zip.lock.clock.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefsUtil {

    public static final String DATE_TIME_STATUS="prf_date_time_status";
    public static final String MY_PHOTO_URI="prf_my_photo_uri";

    /**
     * LockScreenView compares the string values of keys such as SET_PHOTOS and DATE_TIME_STATUS
     * with ON_VALUE, ignoring case.
     */
    public static final String LOCK_STATUS = "lock_status";
    public static final String SET_PHOTOS = "set_photos";
    public static final String ZIPPER_POS = "zipperPOS";
    public static final String PENDANT_POS = "pendentPOS";
    public static final String SET_COLOR = "set_color";
    public static final String SET_NAME_COLOR = "set_name_color";
    public static final String SET_BG_COLOR = "set_BG_color";
    public static final String NAME_KEY = "Name";
    public static final String DISPLAY_NAME = "display_name";
    /**
     * LockScreenView uses this exact string as a whole key for the name on/off flag.
     */
    public static final String IS_SET_PREFIX = "prf_is_set_";
    /**
     * Stored as an int position into AppConstants.FONT_PATHS.
     */
    public static final String DATE_FONT_NAME = "datefontName";
    /**
     * Stored as a font asset path string, not a position.
     */
    public static final String NAME_FONT_NAME = "namefontName";
    public static final String SELECTED_URI_FIRST="prf_selected_uri_first";
    public static final String IS_SET_URI_FIRST="prf_is_set_uri_first";
    public static final String SELECTED_URI_SECOND = "prf_selected_uri_second";
    public static final String IS_SET_URI_SECOND = "prf_is_set_uri_second";
    /**
     * One position that LockScreenView uses for both photo slots.
     */
    public static final String SELECTED_FRAME_POSITION = "prf_selected_frame_position";
    public static final String IS_ENABLED_PHOTO = "prf_isenabled_photo";
    public static final String ZIPPER_IMG ="prf_zipper_img";
    public static final String PENDANT_IMG ="prf_pendant_img";
    public static final String BG_IMG ="prf_bg_img";
    public static final String SET_BG_IMG ="prf_set_bg_img";
    public static final String GALLERY_IMG="prf_gallery_img";
    public static final String BG_COLOR="prf_bg_color";
 
    public static final String ON_VALUE="on";
    public static final String OFF_VALUE="off";

    /**
     * Not saved to disk when it returns; see the class overview.
     */
    public static void putString(Context ctx, String key, String value){
    		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
    		editor.putString(key, value);
    		editor.apply();
   	}

    /**
     * defVal is returned only when the key is absent; a stored empty string is returned as it is.
     */
    public static String getString(Context ctx, String key, String defVal){
    		SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(ctx);
    		return prefs.getString(key, defVal);
    }
    
    public static void putBoolean(Context ctx, String key, boolean value){
    		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
    		editor.putBoolean(key, value);
    		editor.apply();
    }

    /**
     * Returns defVal for a missing key, such as false for the photo-slot flags before a photo is
     * chosen.
     */
    public static boolean getBoolean(Context ctx, String key, boolean defVal){
    		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
    		return prefs.getBoolean(key, defVal);
    	}

    	/**
    	 * Same store and keys as putIntValue and getIntValue, so the two pairs can be mixed.
    	 */
    	public static void putInt(Context ctx, String key, int value) {
    		SharedPreferences.Editor editor=PreferenceManager.getDefaultSharedPreferences(ctx).edit();
    		editor.putInt(key, value);
    		editor.apply();
    	}

    	public static int getInt(Context ctx, String key, int defVal) {
    		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
    		return prefs.getInt(key, defVal);
    	}
    	
    	/**
    	 * Same file and keys as putInt and getInt, so values written by either pair are read by
    	 * both.
    	 */
    	public static void putIntValue(Context ctx, String key, int value) {
    		SharedPreferences.Editor editor=PreferenceManager.getDefaultSharedPreferences(ctx).edit();
    		editor.putInt(key, value);
    		editor.apply();
    	}

    	/**
    	 * Returns defVal when the key is missing, such as Color.WHITE for the text colours in
    	 * LockScreenView.
    	 */
    	public static int getIntValue(Context ctx, String key, int defVal) {
    		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
    		return prefs.getInt(key, defVal);
    	}

    	/**
    	 * Same file and keys as putBoolean and getBoolean.
    	 */
    	public static void putBooleanValue(Context ctx, String key, boolean value) {
    		SharedPreferences.Editor editor=PreferenceManager.getDefaultSharedPreferences(ctx).edit();
    		editor.putBoolean(key, value);
    		editor.apply();
    	}

    	public static boolean getBooleanValue(Context ctx, String key, boolean defVal) {
    		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
    		return prefs.getBoolean(key, defVal);
    	}

}
