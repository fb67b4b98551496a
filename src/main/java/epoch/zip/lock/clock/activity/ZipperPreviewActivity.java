/*
 * Shows a three-column grid of zipper thumbnails, saves the tapped one's position to preferences,
 * then closes. onCreate wires the views, prepares the ad objects and counters, then fills the grid
 * through ZipperAdapter laid out with GridSpacingDecoration. Each exit path (back button, back
 * key, picking a thumbnail) calls showAd before finish. showAd picks an interstitial, a rewarded
 * StartApp ad or a plain StartApp ad using counters kept in AdCountPrefs. The banner and
 * interstitial load only when the isAdVisible resource is true, and showAd checks the same flag,
 * so it touches interstitialAd only when loadAds created it.
 */
package epoch.zip.lock.clock.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.VideoListener;

import epoch.zip.lock.clock.MitUtils.AdCountPrefs;
import epoch.zip.lock.clock.R;
import epoch.zip.lock.clock.utils.AppConstants;
import epoch.zip.lock.clock.utils.PrefsUtil;

public class ZipperPreviewActivity extends AppCompatActivity implements View.OnClickListener {
    Activity activity;
    ImageView backButton;
    private RecyclerView recyclerView;
    ZipperAdapter adapter;
    InterstitialAd interstitialAd;
    AdView adView;
    AdRequest adRequest;
    StartAppAd startAppAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_zipper_preview);
        // initViews must run before loadAds, which loads the banner into adView; activity and
        // adRequest are likewise set before updateAdCounter and loadAds read them.
        initViews();
        activity = this;
        adRequest = new AdRequest.Builder().build();
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
        StartAppAd.z();
        startAppAd = new StartAppAd(this);
        updateAdCounter();
        loadAds();
        adapter = new ZipperAdapter(this, AppConstants.ZIPPER_ICONS);
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(mLayoutManager);
        // 20dp is converted to pixels for the current screen, so at density 2.0 the grid gets 40px
        // of spacing between and around the three columns.
        recyclerView.addItemDecoration(new GridSpacingDecoration(3, dpToPx(20), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    private void initViews() {
        recyclerView = findViewById(R.id.zipper_recyclerview);
        backButton = findViewById(R.id.btn_back);
        adView = findViewById(R.id.banner_adView);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        try {
            // Only the back button is registered with this listener. Any exception from showing
            // the ad or finishing is printed and swallowed, so if showAd throws, finish is never
            // reached and the activity stays open.
            switch (v.getId()) {
                case R.id.btn_back:
                    showAd();
                    finish();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public class ZipperAdapter extends RecyclerView.Adapter {
        private Integer[] thumbnails;
        Context context;

        public ZipperAdapter(Context c, Integer[] thumbnails) {
            this.context = c;
            this.thumbnails = thumbnails;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ThumbnailHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateHolder(parent, viewType);
        }

        public ThumbnailHolder inflateHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.zipper_card_view, parent, false);
            return new ThumbnailHolder(view);
        }

        /**
         * A tap stores the choice under two keys: the holder's current adapter position as
         * "prf_zipper_img" and the index it was bound with as "zipperPOS". The two match while the
         * list is unchanged. It then shows an ad and closes, as the back button does.
         */
        public void bindHolder(final ThumbnailHolder holder, final int i) {
            holder.thumbnail.setImageResource(thumbnails[i]);

            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(context, "Zipper Set Successfully", Toast.LENGTH_SHORT).show();
                    PrefsUtil.putInt(context, "prf_zipper_img", holder.getAdapterPosition());
                    PrefsUtil.putIntValue(context, "zipperPOS", i);
                    showAd();
                    finish();
                }
            });
        }

        @Override
        public int getItemCount() {
            return thumbnails.length;
        }


        public class ThumbnailHolder extends RecyclerView.ViewHolder {

            public ImageView thumbnail;

            public ThumbnailHolder(View itemView) {
                super(itemView);
                thumbnail = itemView.findViewById(R.id.zip_thumbnail);
            }
        }
    }

    public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;

                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Both AdMob ads are set up only when isAdVisible is true. The banner hides itself when a load
     * fails and reappears once one loads. The interstitial is loaded ahead of time so showAd can
     * show it at once; its listener callbacks do nothing.
     */
    private void loadAds() {
        if (getResources().getBoolean(R.bool.isAdVisible)) {
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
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
                public void onAdFailedToLoad(int i) {
                }
            });
        }
    }

    /**
     * While the stored ad-show count is below 10, the splash count cycles from 0 up to
     * AdCountPrefs.splashShowCount and back to 0, and StartAppAd.z() runs on every step except the
     * reset. With splashShowCount 2, three visits go 0→1, 1→2, 2→0 and call z() twice.
     */
    private void updateAdCounter() {

        if (AdCountPrefs.getAdShowCount(activity) < 10) {

            if (AdCountPrefs.getSplashCount(activity) == AdCountPrefs.splashShowCount) {
                AdCountPrefs.setSplashCount(activity, 0);
            } else {
                StartAppAd.z();
                AdCountPrefs.setSplashCount(activity, AdCountPrefs.getSplashCount(activity) + 1);
            }
        }
    }

    /**
     * Picks one ad per call. A loaded interstitial always wins: it resets the ad-show count and
     * advances the reward-g count, wrapping it to 0 once it equals rewardShowCount. Otherwise, if
     * the reward count equals rewardgShowCount, a rewarded video is requested. Failing both, a
     * StartApp ad is loaded, and its a callback raises the reward and ad-show counts by one each.
     * The ad-show count grows only on this last path, so it is what eventually stops
     * updateAdCounter's cycling at 10.
     */
    public void showAd() {
        if (getResources().getBoolean(R.bool.isAdVisible)) {
            if (interstitialAd.isLoaded()) {
                if (AdCountPrefs.getRewardgCount(activity) == AdCountPrefs.rewardShowCount) {
                    AdCountPrefs.setAdShowCount(activity, 0);
                    AdCountPrefs.setRewardgCount(activity, 0);
                    interstitialAd.show();
                } else {
                    interstitialAd.show();
                    AdCountPrefs.setAdShowCount(activity, 0);
                    AdCountPrefs.setRewardgCount(activity, AdCountPrefs.getRewardgCount(activity) + 1);
                }
            } else {
                if (AdCountPrefs.getRewardCount(activity) == AdCountPrefs.rewardgShowCount) {
                    showRewardedAd();
                } else {
                    startAppAd.loadAd(new AdEventListener() {
                        @Override
                        public void a(Ad ad) {
                            startAppAd.i();
                            AdCountPrefs.setRewardCount(activity, AdCountPrefs.getRewardCount(activity) + 1);
                            AdCountPrefs.setAdShowCount(activity, AdCountPrefs.getAdShowCount(activity) + 1);
                        }

                        @Override
                        public void b(Ad ad) {

                        }
                    });
                }
            }
        }
    }


    /**
     * Loads a rewarded video with a fresh StartAppAd. The reward count returns to 0 only from the
     * a callback, so until that fires showAd keeps taking this branch. The video-completed
     * listener does nothing.
     */
    private void showRewardedAd() {
        final StartAppAd rewardedAd = new StartAppAd(activity);
        rewardedAd.setVideoListener(new VideoListener() {
            @Override
            public void onVideoCompleted() {

            }
        });


        rewardedAd.loadAd(StartAppAd.AdMode.REWARDED_VIDEO, new AdEventListener() {
            @Override
            public void a(Ad ad) {
                rewardedAd.i();
                AdCountPrefs.setRewardCount(activity, 0);
            }

            @Override
            public void b(Ad ad) {
            }
        });

    }

    @Override
    public void onPause() {
        // The banner is paused before the activity pauses, resumed after it resumes, and destroyed
        // with it.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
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
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        showAd();
        finish();
    }
}
