/*
 * Settings screen for the date and time line: a switch, a font choice and a color, each saved to
 * preferences as soon as it is confirmed, with no separate save step. The switch state is the
 * string "on" or "off" under prf_date_time_status. The font is an index into
 * AppConstants.FONT_PATHS under datefontName, and the color is an ARGB int under set_color that
 * applyColor mirrors into a preview swatch. onResume refreshes that swatch and the font default
 * every time the screen returns. Ads follow the same counter scheme as SelectBackgroundActivity:
 * updateAdCounter on create, showInterstitialOrAd before each exit.
 */
package epoch.zip.lock.clock.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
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
import epoch.zip.lock.clock.R;
import epoch.zip.lock.clock.fonts.ClockFontAdapter;
import epoch.zip.lock.clock.utils.AppConstants;
import epoch.zip.lock.clock.utils.PrefsUtil;

public class SetDateTimeActivity extends AppCompatActivity implements View.OnClickListener {

    RelativeLayout fontLayout, colorLayout;
    ImageView colorPreview;
    ImageView backButton;
    /**
     * Set in initViews; onCreate reads it and attaches its listener only after that call.
     */
    private SwitchCompat dateSwitch = null;

    AdView adView;
    AdRequest adRequest;
    InterstitialAd interstitialAd;
    StartAppAd adManager;
    Activity activity;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_set_date_time);

        initViews();

        // Set before updateAdCounter and loadAds, which both pass it on.
        activity = this;


        adRequest = new AdRequest.Builder()
                .build();

        StartAppSDK.init(activity, "YOUR_STARTAPP_APP_ID", true);

        StartAppAd.z();
        adManager = new StartAppAd(activity);

        updateAdCounter();

        loadAds();

        // Any stored value other than "on", ignoring case, shows the switch off, including the
        // empty default before anything is saved.
        if (PrefsUtil.getString(getApplicationContext(), "prf_date_time_status", "").equalsIgnoreCase("on")) {
            dateSwitch.setChecked(true);
        }else{
            dateSwitch.setChecked(false);
        }

        // The listener is attached after setChecked, so restoring the saved state does not write
        // the preference back; every later toggle writes "on" or "off".
        dateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    PrefsUtil.putString(getApplicationContext(), "prf_date_time_status", "on");
                } else {
                    PrefsUtil.putString(getApplicationContext(), "prf_date_time_status", "off");
                }
            }
        });
    }

    public void initViews() {
        dateSwitch = findViewById(R.id.switch_Datesetting);
        fontLayout = findViewById(R.id.rel_DateTimeFont);
        colorLayout = findViewById(R.id.rel_SetColor);
        colorPreview = findViewById(R.id.img_SelColor);
        backButton = findViewById(R.id.btn_back);
        adView = findViewById(R.id.banner_adView);

        fontLayout.setOnClickListener(this);
        colorLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick( View v) {
        // Font and color taps open dialogs and keep the screen; only the back button leaves, after
        // the ad attempt.
        switch (v.getId()) {
            case R.id.btn_back:
                showInterstitialOrAd();
                finish();
                break;
            case R.id.rel_DateTimeFont:
                showFontDialog();
                break;
            case R.id.rel_SetColor:
                showColorPicker();
                break;
        }
    }

    private void showFontDialog() {
        try {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dlg_sel_font);
            ListView listView = dialog.findViewById(R.id.lvFont);
            // ClockFontAdapter lists AppConstants.FONT_PATHS, so the position stored on click is
            // an index into that array; for example, the first row stores 0.
            listView.setAdapter(new ClockFontAdapter(this, AppConstants.FONT_PATHS));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick( AdapterView<?> parent,  View view, int position, long id) {
                    PrefsUtil.putInt(getApplicationContext(), "datefontName", position);
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception e) {
            // A failure while building or showing the dialog is printed, and the screen carries on
            // without it.
            e.printStackTrace();
        }
    }

    public void showColorPicker() {
        try {
            ColorPickerDialogBuilder.with(this)
                    .setTitle("Choose color")
                    .initialColor(PrefsUtil.getIntValue(getApplicationContext(), "set_color", 0))
                    .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                    .density(12)
                    .setOnColorSelectedListener(new OnColorSelectedListener() {
                        // Live selection in the wheel is ignored; only the OK button saves.
                        @Override
                        public void onColorSelected(int selectedColor) {

                        }
                    })
                    .setPositiveButton("OK", new ColorPickerClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                            // The value is saved first, and applyColor then reads it back, so the
                            // swatch always shows what is stored.
                            PrefsUtil.putIntValue(getApplicationContext(), "set_color", selectedColor);
                            applyColor();
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        // Cancel leaves set_color as it was.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).build()
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void applyColor() {
        try {
            // 0 is both the default and fully transparent in ARGB, so it is replaced with opaque
            // white. A picked color of exactly 0 is also shown and stored as white.
            if (PrefsUtil.getIntValue(getApplicationContext(), "set_color", 0) == 0) {
                PrefsUtil.putIntValue(getApplicationContext(), "set_color", Color.WHITE);
            }
            // Read again after the possible rewrite, so the swatch shows the stored value rather
            // than the raw 0.
            colorPreview.setBackgroundColor(PrefsUtil.getIntValue(getApplicationContext(), "set_color", 0));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void ensureDefaultFont() {
        try {
            // When the read gives 0, the default passed here, 0 is written back so the key ends up
            // stored; any other saved index is left unchanged. Runs on each onResume.
            int fontIndex = PrefsUtil.getInt(getApplicationContext(), "datefontName", 0);
            if (fontIndex == 0) {
                PrefsUtil.putInt(getApplicationContext(), "datefontName", 0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void loadAds(){
        // Ads load only when R.bool.isAdVisible is true; interstitialAd is created only in this
        // branch, and showInterstitialOrAd checks the same flag first.
        if (getResources().getBoolean(R.bool.isAdVisible)){
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    // Hides a failed banner; onAdLoaded makes it visible again.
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
        // Same rule as in SelectBackgroundActivity: while StartAppCount is below 10, SplashCount
        // counts up by one with a z() call on each open until it equals splashShowCount, then is
        // reset to 0 on the following open.
        if (AdCountPrefs.getStartAppCount(activity) < 10) {
            if (AdCountPrefs.getSplashCount(activity) == AdCountPrefs.splashShowCount) {
                AdCountPrefs.setSplashCount(activity, 0);
            } else {
                StartAppAd.z();
                AdCountPrefs.setSplashCount(activity, AdCountPrefs.getSplashCount(activity) + 1);
            }
        }
    }



    public void showInterstitialOrAd() {
        if (getResources().getBoolean(R.bool.isAdVisible)){
            // With a loaded interstitial, it is shown either way and StartAppCount is zeroed;
            // RewardgCount is reset to 0 when it equals rewardShowCount, else incremented.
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
                // Without a loaded interstitial, the rewarded video is tried when RewardCount
                // equals rewardgShowCount; otherwise a plain StartAppAd load is started.
                if (AdCountPrefs.getRewardCount(activity) == AdCountPrefs.rewardgShowCount) {
                    showRewardedVideo();
                } else {
                    adManager.loadAd(new AdEventListener() {
                        @Override
                        public void a(Ad ad) {
                            // Only when this a callback fires do RewardCount and StartAppCount
                            // rise by one, so StartAppCount counts these rounds since the last
                            // interstitial was shown.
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
        // A separate StartAppAd for the rewarded mode; its video listener does nothing on
        // completion.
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
                // Setting RewardCount back to 0 starts the next cycle toward rewardgShowCount.
                AdCountPrefs.setRewardCount(activity, 0);

            }

            @Override
            public void b(Ad ad) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume, so the swatch reflects set_color, and a 0 is already replaced by
        // white before the user can open the picker.
        applyColor();
        ensureDefaultFont();

        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        // Unlike SelectBackgroundActivity, pausing does not finish this screen.
        super.onPause();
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
        // super.onBackPressed starts closing the screen before the ad attempt and finish() run.
        super.onBackPressed();
        showInterstitialOrAd();
        finish();
    }
}
