/*
 * Stores and reads the app's ad counters as ints in one private SharedPreferences file, one key
 * per counter. Every getter and setter pair goes through get and set, so a counter that was never
 * written reads as 0. Nothing here limits a value: keeping a count inside its cycle is left to the
 * callers.
 */
package epoch.zip.lock.clock.MitUtils;

import android.content.Context;

/**
 * The ad screens' counters, each an int in one private preferences file. The splash count cycles
 * 0..splashShowCount, the Rewardg count 0..rewardShowCount and the Reward count 0..rewardgShowCount.
 */
public class AdCountPrefs {

    /**
     * These are the upper ends of the cycles in the class comment. The methods below neither read
     * nor enforce them.
     */
    public static final int splashShowCount = 3;
    public static final int rewardShowCount = 2;
    public static final int rewardgShowCount = 3;

    private static final String PREFS_NAME = "ad_count_prefs";

    /**
     * The file is looked up by name on every call, so all pairs share one file. A key that was
     * never written returns the default 0.
     */
    private static int get(Context context, String key) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(key, 0);
    }

    /**
     * apply() updates the in-memory copy at once and writes to disk in the background. A get right
     * after a set already sees the new value, and a failed disk write is not reported.
     */
    private static void set(Context context, String key, int value) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    public static int getStartAppShowCount(Context context) {
        return get(context, "StartAppShowCount");
    }

    public static void setStartAppShowCount(Context context, int value) {
        set(context, "StartAppShowCount", value);
    }

    public static int getStartAppCount(Context context) {
        return get(context, "StartAppCount");
    }

    public static void setStartAppCount(Context context, int value) {
        set(context, "StartAppCount", value);
    }

    public static int getAdShowCount(Context context) {
        return get(context, "AdShowCount");
    }

    public static void setAdShowCount(Context context, int value) {
        set(context, "AdShowCount", value);
    }

    public static int getMitusplashCount(Context context) {
        return get(context, "MitusplashCount");
    }

    public static void setMitusplashCount(Context context, int value) {
        set(context, "MitusplashCount", value);
    }

    public static int getSplashCount(Context context) {
        return get(context, "SplashCount");
    }

    public static void setSplashCount(Context context, int value) {
        set(context, "SplashCount", value);
    }

    public static int getRewardCount(Context context) {
        return get(context, "RewardCount");
    }

    public static void setRewardCount(Context context, int value) {
        set(context, "RewardCount", value);
    }

    public static int getRewardgCount(Context context) {
        return get(context, "RewardgCount");
    }

    public static void setRewardgCount(Context context, int value) {
        set(context, "RewardgCount", value);
    }
}
