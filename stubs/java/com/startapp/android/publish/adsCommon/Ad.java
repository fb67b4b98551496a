// Stand-in for the ad SDK that shows no ads: the ad handed to the listeners.
package com.startapp.android.publish.adsCommon;

public class Ad {
}
