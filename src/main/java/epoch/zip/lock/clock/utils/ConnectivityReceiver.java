/*
 * Answers whether the device has a connected network right now. GridAdsLoader uses it to skip its
 * fetch when offline.
 */
package epoch.zip.lock.clock.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import epoch.zip.lock.clock.MitUtils.AdsGridServiceUtils.AppController;

/**
 * Static check of the network state.
 */
public class ConnectivityReceiver {

    // False when there is no active network.
    public static boolean isConnected() {
        // Goes through AppController's instance, so it only works after the application's onCreate
        // has set it. It also returns false when a network is active but not connected.
        ConnectivityManager cm = (ConnectivityManager) AppController.getInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
