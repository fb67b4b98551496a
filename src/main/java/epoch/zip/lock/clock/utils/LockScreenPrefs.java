/*
 * Keeps a static handle to a private preferences file named "LOCKSCREEN". init must run before the
 * getters or setters (ServiceController.startLockScreen calls it), and the setters do nothing
 * until it has. The getters seed a missing key before reading it, so after the first read the key
 * exists in the file. Writes use commit(), which writes to disk before returning.
 */
package epoch.zip.lock.clock.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class LockScreenPrefs {

	private static SharedPreferences prefs = null;
	static final private String PREF_NAME = "LOCKSCREEN";

	/**
	 * Each constant's name is its key and its value is the default stored when the key is missing;
	 * INIT's default is the string "null".
	 */
	public enum PrefKey {
		INIT("null");

		private String value;

		private PrefKey(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	};

	public static void init(Context ctx) {
		prefs = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * On the first read of a key, its enum default is written, so the result is that default until
	 * setKeyValue changes it.
	 */
	public static String getKeyValue(PrefKey key) {
		if (prefs == null || !prefs.contains(key.name())) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(key.toString(), key.getValue());
			editor.commit();
		}
		return prefs.getString(key.toString(), "null");
	}

	public static void setKeyValue(PrefKey key, String value) {
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(key.toString(), value);
			editor.commit();
		}
	}

	public static void setBooleanValue(String key, boolean value) {
		if ((key != null) && (prefs != null)) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(key, value);
			editor.commit();
		}
	}
	
	/**
	 * A missing key is stored as false before reading, so the first call returns false and leaves
	 * the key present.
	 */
	public static boolean getBooleanValue(String key) {
		if (prefs == null || !prefs.contains(key)) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(key, false);
			editor.commit();
		}		
		return prefs.getBoolean(key, false);
	}	
}
