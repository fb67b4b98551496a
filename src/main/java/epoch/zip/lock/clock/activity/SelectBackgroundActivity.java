/*
 * Lets the user pick one of the bundled background images from a grid, records the choice in
 * preferences, and tries to show an ad on the way out. onCreate sets up views and ads in a fixed
 * order. It then either reuses the process-wide AppConstants.bitmaps list or starts
 * LoadBackgroundsTask, which decodes the images off the UI thread, caches them in that list and
 * hands them to BackgroundAdapter. A grid click writes the picked index and turns off the
 * gallery-photo and plain-color flags, then exits through showAdOnExit. The AdCountPrefs counters,
 * read and written by updateAdCounter and showAdOnExit, persist across screens and decide which
 * kind of ad is tried.
 */
package epoch.zip.lock.clock.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.VideoListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import epoch.zip.lock.clock.MitUtils.AdCountPrefs;
import epoch.zip.lock.clock.MitUtils.encryptedassets.SecureImageLoader;
import epoch.zip.lock.clock.R;
import epoch.zip.lock.clock.utils.AppConstants;
import epoch.zip.lock.clock.utils.PrefsUtil;

import java.util.ArrayList;

public class SelectBackgroundActivity extends AppCompatActivity implements View.OnClickListener {

    GridView gridView;

    ImageView backButton;

    AdView adView;
    AdRequest adRequest;
    InterstitialAd interstitialAd;
    StartAppAd adManager;
    Activity activity;

    /**
     * Created in onCreate from this activity; LoadBackgroundsTask calls backgroundImage(i) on it
     * from its worker thread.
     */
    SecureImageLoader bitmapLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_select_background);

        initViews();

        // activity must be set before updateAdCounter, loadAds and the SecureImageLoader below,
        // which all pass it on; initViews runs earlier because loadAds uses adView.
        activity =this;

        adRequest = new AdRequest.Builder()
                .build();

        StartAppSDK.init(activity, "YOUR_STARTAPP_APP_ID", true);


        StartAppAd.z();
        adManager = new StartAppAd(activity);

        updateAdCounter();
        loadAds();

        bitmapLoader = new SecureImageLoader(activity);
        try {
            // AppConstants.bitmaps outlives this screen, so only the first open pays for decoding.
            // A list cached after a partial load, say five images because index 5 failed, is
            // non-empty and is reused as it is; only an empty list triggers a reload.
            if (AppConstants.bitmaps.size() == 0) {
                new LoadBackgroundsTask().execute();
            } else {
                BackgroundAdapter backgroundAdapter = new BackgroundAdapter(getApplicationContext(), AppConstants.bitmaps);
                gridView.setAdapter(backgroundAdapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Set position of background image in preferences...
                    PrefsUtil.putBoolean(getApplicationContext(), "prf_set_bg_img", true);
                    // position works as an image index only because the loaded list has no gaps;
                    // tapping the third cell stores 2.
                    PrefsUtil.putInt(getApplicationContext(), "prf_bg_img", position);

                    PrefsUtil.putIntValue(getApplicationContext(), "setLastImagePOS",position);

                    PrefsUtil.putBoolean(getBaseContext(), "prf_gallery_img", false);
                    PrefsUtil.putBoolean(getApplicationContext(), "prf_bg_color",false);
                    Toast.makeText(getBaseContext(), "Set background done.", Toast.LENGTH_SHORT).show();

                    // The ad call comes before finish(); the counter changes on the StartAppAd
                    // paths happen later, inside the ad listeners.
                    showAdOnExit();
                    finish();

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    private void initViews() {

        gridView = findViewById(R.id.gvBackground);
        backButton = findViewById(R.id.btn_back);
        adView = findViewById(R.id.banner_adView);

        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        try {

            switch (v.getId()) {
                case R.id.btn_back:
                    showAdOnExit();
                    finish();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadAds(){


        // R.bool.isAdVisible gates everything here. interstitialAd is created only inside this
        // branch, and showAdOnExit checks the same flag before touching it, so it is not read
        // while null.
        if (getResources().getBoolean(R.bool.isAdVisible)){
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    // A failed banner is removed from the layout rather than left as blank space;
                    // a later successful load makes it visible again.
                    adView.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adView.setVisibility(View.VISIBLE);
                }
            });

            interstitialAd = new InterstitialAd(activity);
            interstitialAd.setAdUnitId(getResources().getString(R.string.INTERSTIAL_ID));
            interstitialAd.loadAd(adRequest);
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {

                }
            });
        }

    }

    private void updateAdCounter() {
        // Runs once per onCreate. While StartAppCount is below 10, each open calls z() and raises
        // SplashCount by one. On the open after SplashCount reaches splashShowCount, it drops back
        // to 0 without calling z(). Once showAdOnExit has counted ten StartAppAd rounds without an
        // interstitial resetting StartAppCount, this method does nothing.
        if (AdCountPrefs.getStartAppCount(activity) < 10) {
            if (AdCountPrefs.getSplashCount(activity) == AdCountPrefs.splashShowCount) {
                AdCountPrefs.setSplashCount(activity, 0);
            } else {
                StartAppAd.z();
                AdCountPrefs.setSplashCount(activity, AdCountPrefs.getSplashCount(activity) + 1);
            }
        }
    }




    public void showAdOnExit() {
        if (getResources().getBoolean(R.bool.isAdVisible)){
            // With a loaded interstitial, both branches show it and zero StartAppCount. They
            // differ only in RewardgCount, which climbs by one per show and is reset to 0 instead
            // once it equals rewardShowCount.
            if (interstitialAd.isLoaded()) {
                if (AdCountPrefs.getRewardgCount(activity) == AdCountPrefs.rewardShowCount) {
                    AdCountPrefs.setStartAppCount(activity, 0);
                    AdCountPrefs.setRewardgCount(activity, 0);
                    interstitialAd.show();
                } else {
                    interstitialAd.show();
                    AdCountPrefs.setStartAppCount(activity, 0);
                    AdCountPrefs.setRewardgCount(activity, AdCountPrefs.getRewardgCount(activity) + 1);
                }
            } else {
                // Without a loaded interstitial, RewardCount picks the fallback: when it equals
                // rewardgShowCount the rewarded video is tried, otherwise a StartAppAd is loaded.
                if (AdCountPrefs.getRewardCount(activity) == AdCountPrefs.rewardgShowCount) {
                    showRewardedVideo();
                } else {
                    adManager.loadAd(new AdEventListener() {
                        @Override
                        public void a(Ad ad) {
                            // Counters move only when this a callback fires. RewardCount and
                            // StartAppCount each gain one, so with StartAppCount at 9 this makes
                            // it 10, and updateAdCounter stops on the next open.
                            adManager.i();
                            AdCountPrefs.setRewardCount(activity, AdCountPrefs.getRewardCount(activity) + 1);
                            AdCountPrefs.setStartAppCount(activity, AdCountPrefs.getStartAppCount(activity) + 1);
                        }

                        @Override
                        public void b(Ad ad) {

                        }
                    });

                }
            }
        }
    }

    private void showRewardedVideo() {
        // A fresh StartAppAd per call, separate from adManager, loaded in REWARDED_VIDEO mode.
        final StartAppAd rewardAdManager = new StartAppAd(activity);
        rewardAdManager.setVideoListener(new VideoListener() {
            @Override
            public void onVideoCompleted() {
            }
        });
        rewardAdManager.loadAd(StartAppAd.AdMode.REWARDED_VIDEO, new AdEventListener() {
            @Override
            public void a(Ad ad) {
                rewardAdManager.i();
                // Resetting RewardCount to 0 restarts the count that showAdOnExit compares with
                // rewardgShowCount; StartAppCount is left unchanged on this path.
                AdCountPrefs.setRewardCount(activity, 0);

            }

            @Override
            public void b(Ad ad) {

            }
        });
    }

    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
        // Finishing on every pause means the screen never comes back from the background.
        // Reopening goes through onCreate again, which reuses AppConstants.bitmaps when they are
        // cached.
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        // onPause finishes the screen, maybe while the backgrounds still load: close their dialog
        // with it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first; the ad attempt and finish() follow it, as with the
        // on-screen back button.
        super.onBackPressed();
        showAdOnExit();
        finish();
    }

    /**
     * Shows the bitmaps it is given by reference, one ImageView per cell; the list passed in is
     * the same object stored in AppConstants.bitmaps.
     */
    public class BackgroundAdapter extends BaseAdapter {

        private LayoutInflater inflater = null;

        ArrayList<Bitmap> bitmaps;
        Context context;

        public BackgroundAdapter(Context context, ArrayList<Bitmap> bitmaps) {
            this.bitmaps = bitmaps;
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return bitmaps.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position as an Integer, not the Bitmap; the click handler works from the
            // position directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position,  View convertView,  ViewGroup parent) {
            ImageView image = null;
            // New cells are built only when the grid offers no view to recycle: full width, 540 px
            // tall, image stretched with FIT_XY inside 5 px padding. A recycled ImageView keeps
            // those settings and only gets a new bitmap.
            if (convertView == null) {
                image = new ImageView(getApplicationContext());
                image.setLayoutParams(new GridView.LayoutParams(
                        GridView.LayoutParams.MATCH_PARENT, 540));
                image.setScaleType(ImageView.ScaleType.FIT_XY);
                image.setPadding(5, 5, 5, 5);
            } else{
                image = (ImageView) convertView;
            }
            image.setImageBitmap(bitmaps.get(position));
            return image;
        }
    }

    /**
     * Shared by LoadBackgroundsTask and onDestroy; null until the task's onPreExecute runs.
     */
    private ProgressDialog progressDialog;

    /**
     * Raw AsyncTask: onPreExecute and onPostExecute run on the UI thread and doInBackground on a
     * worker thread, so the decoded list reaches the shared field and the grid only from the UI
     * side.
     */
    private class LoadBackgroundsTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return loadBitmaps(params);
        }

        @Override
        protected void onPostExecute(Object o) {
            // The cast matches loadBitmaps, which returns an ArrayList<Bitmap>.
            onBitmapsLoaded((ArrayList) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(SelectBackgroundActivity.this);
            progressDialog.setMessage("Please wait a moment...");
            // The dialog cannot be cancelled, so the screen stays blocked until onBitmapsLoaded
            // or onDestroy dismisses it.
            progressDialog.show();

            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        protected ArrayList<Bitmap> loadBitmaps( Object... params) {
            // Sixteen backgrounds, indices 0..15. Breaking on the first failure keeps the list a
            // gap-free prefix, so grid position still equals image index.
            // They go into a list of this task's own, which becomes the shared list on the UI
            // thread once complete.
            ArrayList<Bitmap> loaded = new ArrayList<Bitmap>();
            for (int i = 0; i < 16; i++) {
                try {
                    Bitmap bitmap = bitmapLoader.backgroundImage(i);
                    loaded.add(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }
            return loaded;
        }

        /**
         * Runs even when the screen was finished before loading ended, so AppConstants.bitmaps is
         * still filled for the next open.
         */
        protected void onBitmapsLoaded(ArrayList<Bitmap> bitmaps) {
            if (bitmaps != null) {
                AppConstants.bitmaps = bitmaps;
                BackgroundAdapter backgroundAdapter = new BackgroundAdapter(getApplicationContext(), bitmaps);
                gridView.setAdapter(backgroundAdapter);
            } else {
                Toast.makeText(SelectBackgroundActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

}
