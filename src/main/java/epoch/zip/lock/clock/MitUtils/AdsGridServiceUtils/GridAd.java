/*
 * Plain holder for one offered app's name, package and icon address, filled by GridAdsLoader from
 * the service's JSON. A static slot keeps the list loaded last.
 */
package epoch.zip.lock.clock.MitUtils.AdsGridServiceUtils;

import java.util.ArrayList;

/**
 * One app offered by the ads service: its name, package and icon address.
 */
public class GridAd {
    // The list most recently loaded by any of the ads classes.
    private static ArrayList<GridAd> ads;
    private String appName;
    private String packageName;
    private String iconUrl;

    /**
     * Stores the reference as passed. GridAdsLoader passes its own list, so entries it adds to
     * that list later also appear here.
     */
    public static void setAds(ArrayList<GridAd> ads) {
        GridAd.ads = ads;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}
