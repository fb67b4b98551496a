/*
 * Main settings screen for the lock screen. Its switch turns the lock on or off, storing "ISLOCK"
 * in LockScreenPrefs and "lock_status" in PrefsUtil, and starting or stopping the lock screen
 * through ServiceController. Other rows open the zipper, pendant, theme, date/time, name, photos
 * and recommended screens, and another launches the system screen-lock settings. onResume redraws
 * the background, zipper and pendant previews from the preferences those screens write. Ad
 * handling follows the same steps as SetThemeActivity: loadAds in onCreate, counters in
 * AdCountPrefs, and showAd on leaving.
 */
package epoch.zip.lock.clock.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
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

import de.hdodenhof.circleimageview.CircleImageView;

import epoch.zip.lock.clock.MitUtils.AdCountPrefs;
import epoch.zip.lock.clock.MitUtils.encryptedassets.SecureImageLoader;
import epoch.zip.lock.clock.R;
import epoch.zip.lock.clock.utils.AppConstants;
import epoch.zip.lock.clock.utils.BitmapLoader;
import epoch.zip.lock.clock.utils.LockScreenPrefs;
import epoch.zip.lock.clock.utils.PrefsUtil;
import epoch.zip.lock.clock.utils.ServiceController;

public class SettingActivity extends Activity implements View.OnClickListener {

    RelativeLayout recommendedRow,disableLockRow, zipperRow, pendantRow, themeRow, dateTimeRow, nameRow,photosRow;
    ImageView zipperPreview, pendantPreview, backButton;
    CircleImageView themePreview;
    SecureImageLoader backgroundLoader;
    int screenWidth, screenHeight;
    TextView lockStatusText;
    AdView bannerAd;
    InterstitialAd interstitialAd;
    AdRequest adRequest;
    StartAppAd startAppAd;
    /**
     * Stays null until initViews assigns it, so the switch setup in onCreate must come after that
     * call.
     */
    private SwitchCompat lockSwitch = null;
    Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // hide status bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Android requires window features to be requested before setContentView, and findViewById
        // in initViews only works after the layout is set.
        setContentView(R.layout.activity_setings);

        initViews();

        // activity is set only after initViews, but the switch listener that reads it runs later,
        // on user input.
        activity = this;
        adRequest = new AdRequest.Builder().build();
        StartAppSDK.init(activity, "YOUR_STARTAPP_APP_ID", true);
        StartAppAd.z();
        startAppAd = new StartAppAd(activity);

        updateLaunchCount();
        loadAds();

        backgroundLoader = new SecureImageLoader(SettingActivity.this);

        // LockScreenPrefs must be initialised here, before getBooleanValue reads "ISLOCK" below.
        LockScreenPrefs.init(this);

        // Init screen dimens
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        lockSwitch.setTextOn("yes");
        lockSwitch.setTextOff("no");

        // The saved state is applied before the listener is attached. This keeps the initial
        // setChecked from starting or stopping the lock screen or showing a toast.
        if (LockScreenPrefs.getBooleanValue("ISLOCK")) {
            lockSwitch.setChecked(true);
        } else {
            lockSwitch.setChecked(false);
        }

        lockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Turning the switch on and off writes the same two stores with opposite values,
                // so "ISLOCK" and "lock_status" stay in step. It also starts or stops the lock
                // screen through the ServiceController singleton and updates the label.
                if (isChecked) {
                    LockScreenPrefs.setBooleanValue("ISLOCK", true);
                    PrefsUtil.putString(getApplicationContext(), "lock_status", "on");
                    ServiceController.getInstance(activity).startLockScreen();
                    lockStatusText.setText("Enable Lock Screen");
                    Toast.makeText(activity, "Enable slidelock successfully", Toast.LENGTH_SHORT).show();
                } else {
                    LockScreenPrefs.setBooleanValue("ISLOCK", false);
                    PrefsUtil.putString(getApplicationContext(), "lock_status", "off");
                    ServiceController.getInstance(activity).stopLockScreen();
                    lockStatusText.setText("Disable Lock Screen");
                    Toast.makeText(activity, "Disable slidelock successfully", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // This row is not registered with this activity's onClick. It opens the system action for
        // setting a new device password, where the user changes or removes the system screen lock.
        disableLockRow.setOnClickListener(new  View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("android.app.action.SET_NEW_PASSWORD");
                startActivity(intent);
            }
        });
    }

    /**
     * Init Views
     */
    public void initViews() {

        lockStatusText = findViewById(R.id.text_en);
        recommendedRow = findViewById(R.id.btn_recommendedapps);
        disableLockRow = findViewById(R.id.disablescreenlock);
        lockSwitch = findViewById(R.id.switch_locksetting);
        zipperRow = findViewById(R.id.rel_setZipper);
        pendantRow = findViewById(R.id.rel_setPendent);
        themeRow = findViewById(R.id.rel_setTheme);
        dateTimeRow = findViewById(R.id.rel_setDateAndTime);
        nameRow = findViewById(R.id.rel_NameSetting);
        photosRow = findViewById(R.id.rel_setPhotos);
        zipperPreview = findViewById(R.id.imgZipperPreview);
        pendantPreview = findViewById(R.id.imgPendentPreview);
        themePreview = findViewById(R.id.img_setThemePic);
        backButton = findViewById(R.id.btn_back);
        bannerAd = findViewById(R.id.banner_adView);

        // Only these eight views are routed to onClick; the lock switch and disableLockRow get
        // their own listeners in onCreate.
        recommendedRow.setOnClickListener(this);
        zipperRow.setOnClickListener(this);
        pendantRow.setOnClickListener(this);
        themeRow.setOnClickListener(this);
        dateTimeRow.setOnClickListener(this);
        photosRow.setOnClickListener(this);
        nameRow.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Exceptions from starting any of these screens are printed instead of closing the
        // settings screen.
        try {
            switch (v.getId()) {

                case R.id.btn_recommendedapps:
                    startActivity(new Intent(this, RecommendedActivity.class));
                    break;

                case R.id.rel_setZipper:
                    startActivity(new Intent(this, ZipperPreviewActivity.class));
                    break;

                case R.id.rel_setPendent:
                    startActivity(new Intent(this, PendantPreviewActivity.class));
                    break;

                case R.id.rel_setTheme:
                    startActivity(new Intent(this, SetThemeActivity.class));
                    break;

                case R.id.rel_setDateAndTime:
                    startActivity(new Intent(this, SetDateTimeActivity.class));
                    break;

                case R.id.rel_NameSetting:
                    startActivity(new Intent(this, SetNameActivity.class));
                    break;

                case R.id.rel_setPhotos:
                    startActivity(new Intent(this, SetPhotosActivity.class));
                    break;
                case R.id.btn_back:
                    showAd();
                    finish();
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Get refreshed background
     */
    private void refreshBackground() {

        // The three flags are checked in priority order: gallery photo, then colour, then
        // predefined image. When none is set, the indexed image is still shown as the default. For
        // example, after OK in the colour picker only the colour flag is true, so the preview
        // becomes a 50x50 fill of "set_BG_color".
        boolean selFromGallery = PrefsUtil.getBoolean(getApplicationContext(), "prf_gallery_img", false);
        boolean selColor = PrefsUtil.getBoolean(getApplicationContext(), "prf_bg_color", false);
        boolean selPredef = PrefsUtil.getBoolean(getApplicationContext(), "prf_set_bg_img", false);

        if (selFromGallery) {
            // If the URI cannot be loaded and the result is null, the preview keeps its previous
            // image.
            Bitmap bitmap = BitmapLoader.loadBitmap(Uri.parse(PrefsUtil.getString(getApplicationContext(), "prf_my_photo_uri", "")));
            if (bitmap != null) {
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 50, 50, true).copy(Bitmap.Config.RGB_565, true);
                themePreview.setImageBitmap(scaledBitmap);
            }

        } else if (selColor) {
            // The colour swatch is created at 50x50 directly, matching the scaled image previews,
            // so no scaling is needed.
            Bitmap bitmap = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(PrefsUtil.getIntValue(getApplicationContext(), "set_BG_color", 0));
            themePreview.setImageBitmap(bitmap);

        } else if (selPredef) {
            int imgIndex = PrefsUtil.getInt(getApplicationContext(), "prf_bg_img", 0);
            Bitmap bitmap = backgroundLoader.backgroundImage(imgIndex);
            if (bitmap != null) {
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 50, 50, true).copy(Bitmap.Config.RGB_565, true);
                themePreview.setImageBitmap(scaledBitmap);
            }
        } else {
            // This fallback loads the same indexed image as the predefined branch, with index 0
            // when nothing has been chosen.
            int imgIndex = PrefsUtil.getInt(getApplicationContext(), "prf_bg_img", 0);
            Bitmap bitmap = backgroundLoader.backgroundImage(imgIndex);
            if (bitmap != null) {
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 50, 50, true).copy(Bitmap.Config.RGB_565, true);
                themePreview.setImageBitmap(scaledBitmap);
            }
        }
    }

    /**
     * Refresh Zipper preview
     */
    private void refreshZipper() {
        try {
            // A stored 0 (or a missing key) is written back as 0 and shows ZIPPER_ICONS[0]. Any
            // other value is used directly as the array index, so a stored 2 shows
            // ZIPPER_ICONS[2]. An index past the end throws, and the catch below leaves the
            // preview unchanged.
            if (PrefsUtil.getInt(getApplicationContext(), "prf_zipper_img", 0) == 0) {
                PrefsUtil.putInt(getApplicationContext(), "prf_zipper_img", 0);
                zipperPreview.setImageResource(AppConstants.ZIPPER_ICONS[0]);
            } else {
                int index = PrefsUtil.getInt(getApplicationContext(), "prf_zipper_img", 0);
                zipperPreview.setImageResource(AppConstants.ZIPPER_ICONS[index]);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Refresh pendant preview
     */
    private void refreshPendant()
    {
        try {
            // Uses the same rule as refreshZipper, with "prf_pendant_img" indexing PENDANT_ICONS.
            // An out-of-range index is caught and only printed.
            if (PrefsUtil.getInt(getApplicationContext(), "prf_pendant_img", 0) == 0) {
                PrefsUtil.putInt(getApplicationContext(), "prf_pendant_img", 0);
                pendantPreview.setImageResource(AppConstants.PENDANT_ICONS[0]);
            } else {
                int index = PrefsUtil.getInt(getApplicationContext(), "prf_pendant_img", 0);
                pendantPreview.setImageResource(AppConstants.PENDANT_ICONS[index]);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // showAd runs after the default back handling has started finishing the activity.
        showAd();
        finish();
    }

    private void loadAds() {
        // Ads load only when the isAdVisible resource is true. A failed banner is hidden so it
        // takes no space, and a loaded one is made visible.
        if (getResources().getBoolean(R.bool.isAdVisible)) {
            bannerAd.loadAd(adRequest);
            bannerAd.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    bannerAd.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    bannerAd.setVisibility(View.VISIBLE);
                }
            });
            // The interstitial is requested once in onCreate, and showAd shows it only if it has
            // loaded by the time the user leaves.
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

    private void updateLaunchCount() {
        // Skipped once the StartApp show count reaches 10. Otherwise the splash counter either
        // resets to 0 when it equals splashShowCount, or calls StartAppAd.z() and increases by
        // one.
        if (AdCountPrefs.getStartAppShowCount(activity) < 10) {
            if (AdCountPrefs.getSplashCount(activity) == AdCountPrefs.splashShowCount) {
                AdCountPrefs.setSplashCount(activity, 0);
            } else {
                StartAppAd.z();
                AdCountPrefs.setSplashCount(activity, AdCountPrefs.getSplashCount(activity) + 1);
            }
        }
    }

    public void showAd() {
        if (getResources().getBoolean(R.bool.isAdVisible)) {
            // An interstitial that has loaded takes priority and resets the StartApp count to 0.
            // The rewardg counter wraps back to 0 at rewardShowCount.
            if (interstitialAd.isLoaded()) {
                if (AdCountPrefs.getRewardgCount(activity) == AdCountPrefs.rewardShowCount) {
                    AdCountPrefs.setStartAppShowCount(activity, 0);
                    AdCountPrefs.setRewardgCount(activity, 0);
                    interstitialAd.show();
                } else {
                    interstitialAd.show();
                    AdCountPrefs.setStartAppShowCount(activity, 0);
                    AdCountPrefs.setRewardgCount(activity, (AdCountPrefs.getRewardgCount(activity) + 1));
                }

            } else {
                // Without an interstitial, a reward count equal to rewardgShowCount switches to
                // the rewarded video. Otherwise a regular StartApp ad is requested.
                if (AdCountPrefs.getRewardCount(activity) == AdCountPrefs.rewardgShowCount) {
                    showRewardedVideo();
                } else {
                    startAppAd.loadAd(new AdEventListener() {
                        @Override
                        public void a(Ad ad) {
                            // The reward and StartApp show counters increase only inside this
                            // callback. A StartApp count of 10 or more then makes
                            // updateLaunchCount skip until an interstitial resets it.
                            startAppAd.i();
                            AdCountPrefs.setRewardCount(activity,
                                    (AdCountPrefs.getRewardCount(activity) + 1));
                            AdCountPrefs.setStartAppShowCount(activity,
                                    (AdCountPrefs.getStartAppShowCount(activity) + 1));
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
        // A new local instance, separate from the field, is used only for the rewarded video.
        final StartAppAd startAppAd = new StartAppAd(activity);
        startAppAd.setVideoListener(new VideoListener()
        {

            @Override
            public void onVideoCompleted() {

            }

        });
        startAppAd.loadAd(StartAppAd.AdMode.REWARDED_VIDEO,
                new AdEventListener() {
                    @Override
                    public void a(Ad ad) {

                        startAppAd.i();
                        // Clearing the reward count restarts the cycle, so the regular StartApp
                        // path must reach rewardgShowCount again before another rewarded video.
                        AdCountPrefs.setRewardCount(activity, 0);
                    }

                    @Override
                    public void b(Ad ad) {

                    }
                });
    }

    @Override
    public void onPause() {
        // The banner stops updating while the screen is not in front; onResume starts it again.
        super.onPause();
        if (bannerAd != null) {
            bannerAd.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Previews are rebuilt on every resume, so choices saved by the screens opened from here
        // appear as soon as the user returns.
        refreshBackground();
        refreshZipper();
        refreshPendant();
        if (bannerAd != null) {
            bannerAd.resume();
        }
    }

    @Override
    public void onDestroy() {
        if (bannerAd != null) {
            // The banner is destroyed before super.onDestroy so it releases its resources with the
            // activity.
            bannerAd.destroy();
        }
        super.onDestroy();
    }
}
