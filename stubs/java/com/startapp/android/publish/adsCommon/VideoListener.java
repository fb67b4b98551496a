// Stand-in for the ad SDK that shows no ads: never called, as no video is played.
package com.startapp.android.publish.adsCommon;

public interface VideoListener {

    void onVideoCompleted();
}
