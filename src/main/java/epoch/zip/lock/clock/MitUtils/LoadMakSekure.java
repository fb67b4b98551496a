/*
 * Thin reader over two string resources. It keeps the given context and reads the resource anew on
 * each call, caching nothing.
 */
package epoch.zip.lock.clock.MitUtils;

import android.content.Context;

import epoch.zip.lock.clock.R;

/**
 * Reads the project's own settings from res/values: the key of the encrypted images under
 * assets/standImage, and the ads service's base address (ending with "/").
 */
public class LoadMakSekure {

    private Context context;

    public LoadMakSekure(Context context) {
        this.context = context;
    }

    public String imageKey() {
        return context.getString(R.string.image_key);
    }

    public String EpochAdsService() {
        // GridAdsLoader uses this as the base that page names are appended to.
        return context.getString(R.string.ads_service_url);
    }
}
