// Stand-in for the ad SDK that shows no ads: a banner view that never loads an ad.
// A requested load reports failure (no fill) to the listener, also when it is set after loadAd.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    private AdListener listener;
    private boolean loadRequested;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        loadRequested = true;
        reportNotLoaded();
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
        reportNotLoaded();
    }

    /**
     * Fails at once inside the call; the SDK's AdView loads in the background and calls back
     * later.
     */
    private void reportNotLoaded() {
        if (loadRequested && listener != null) {
            loadRequested = false;
            listener.onAdFailedToLoad(3);
        }
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
