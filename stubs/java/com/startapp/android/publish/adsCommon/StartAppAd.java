// Stand-in for the ad SDK that shows no ads: every load reports failure (listener.b) and i() shows nothing.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

public class StartAppAd extends Ad {

    public enum AdMode {
        REWARDED_VIDEO
    }

    public StartAppAd(Context context) {
    }

    /** Does nothing. */
    public static void z() {
    }

    /** Shows nothing: no ad is ever loaded. */
    public boolean i() {
        return false;
    }

    public void loadAd(AdEventListener listener) {
        // Fails synchronously inside loadAd, unlike StartApp, which calls back later after
        // fetching.
        listener.b(this);
    }

    public void loadAd(AdMode mode, AdEventListener listener) {
        listener.b(this);
    }

    public void setVideoListener(VideoListener listener) {
    }
}
