// Stand-in for the ad SDK that shows no ads: a(ad) reports a received ad, b(ad) a failed load.
package com.startapp.android.publish.adsCommon.adListeners;

import com.startapp.android.publish.adsCommon.Ad;

public interface AdEventListener {

    void a(Ad ad);

    void b(Ad ad);
}
