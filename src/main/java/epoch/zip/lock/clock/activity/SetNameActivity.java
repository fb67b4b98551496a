/*
 * Lets the user switch a display name on or off, edit its text, choose its font from
 * AppConstants.FONT_PATHS and choose its color. Each choice is stored through PrefsUtil under
 * "prf_is_set_", "display_name", "namefontName" or "set_name_color". onCreate binds views and sets
 * up ad objects, onResume fills missing defaults and refreshes the label and color swatch, and
 * each dialog writes its preference only when confirmed. Leaving by the back button or the system
 * back key first runs showInterstitial, which chooses between a Google interstitial and StartApp
 * ads using counters kept in AdCountPrefs.
 */
package epoch.zip.lock.clock.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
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
import epoch.zip.lock.clock.fonts.NameFontAdapter;
import epoch.zip.lock.clock.utils.AppConstants;
import epoch.zip.lock.clock.utils.PrefsUtil;

public class SetNameActivity extends AppCompatActivity
        implements View.OnClickListener {
    RelativeLayout nameRow;
    RelativeLayout fontRow;
    RelativeLayout colorRow;
    TextView nameText;
    ImageView colorPreview;
    /**
     * Stays null until bindViews runs, so nothing may touch it before that call in onCreate.
     */
    private SwitchCompat nameSwitch = null;
    ImageView backButton;
    AdView bannerAd;
    /**
     * Holds this activity once onCreate sets it after bindViews; every AdCountPrefs call and ad
     * constructor uses it as the context.
     */
    Activity activity;
    /**
     * Created only inside loadAds when the isAdVisible resource is true, and showInterstitial
     * reads it only under that same flag.
     */
    InterstitialAd interstitialAd;
    StartAppAd startAppAd;
    /**
     * One request object serves both the banner and the interstitial load in loadAds.
     */
    AdRequest adRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.activity_set_name);
        // Must come before the switch is read below and before loadAds uses bannerAd, since both
        // fields are filled here.
        bindViews();
        // Assigned before updateAdCounter and loadAds because both pass this field as their
        // context.
        this.activity = SetNameActivity.this;
        // Built before loadAds, which passes it to both ad loads.
        this.adRequest = new AdRequest.Builder().build();
        StartAppSDK.init(activity, "YOUR_STARTAPP_APP_ID", true);
        StartAppAd.z();
        startAppAd = new StartAppAd(activity);
        updateAdCounter();
        loadAds();
        // Only the stored value "on", in any letter case, checks the switch; a missing key reads
        // as "" and leaves it unchecked.
        if (PrefsUtil.getString(getApplicationContext(), "prf_is_set_", "").equalsIgnoreCase("on")) {
            nameSwitch.setChecked(true);
        } else {
            nameSwitch.setChecked(false);
        }
        // The listener is attached after the initial setChecked call, so loading the saved state
        // does not write it back to preferences.
        nameSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    PrefsUtil.putString(SetNameActivity.this.getApplicationContext(), "prf_is_set_", "on");
                } else {
                    PrefsUtil.putString(SetNameActivity.this.getApplicationContext(), "prf_is_set_", "off");
                }

            }
        });
    }

    /**
     * Shows the saved name, or the placeholder "Name" when nothing is stored yet; onResume calls
     * it before ensureDefaultName writes that placeholder.
     */
    private void refreshNameText() {
        String savedName = PrefsUtil.getString(this.getApplicationContext(), "display_name", "");
        if (savedName.length() != 0) {
            nameText.setText(savedName);
        } else {
            nameText.setText("Name");
        }

    }

    /**
     * Looks up every view from activity_set_name and routes the three rows and the back button to
     * onClick, which tells them apart by view id.
     */
    private void bindViews() {
        nameRow = this.findViewById(R.id.rel_SetName);
        fontRow = this.findViewById(R.id.rel_SetNameFont);
        colorRow = this.findViewById(R.id.rel_SetNameColor);
        nameText = this.findViewById(R.id.txt_Name);
        colorPreview = this.findViewById(R.id.img_SelNameColor);
        nameSwitch = this.findViewById(R.id.switch_NameSetting);
        backButton = this.findViewById(R.id.btn_back);
        bannerAd = this.findViewById(R.id.banner_adView);

        fontRow.setOnClickListener(this);
        colorRow.setOnClickListener(this);
        nameRow.setOnClickListener(this);
        backButton.setOnClickListener(this);

    }

    /**
     * Opens a titleless dialog prefilled with the saved name, or "Name" when none is stored; OK
     * saves the text and updates the label, while Cancel changes nothing.
     */
    public void showNameDialog() {
        try {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dlg_user_name);
            final EditText nameEdit = dialog.findViewById(R.id.edt_displayName);
            nameEdit.setSelection(nameEdit.getText().length());
            TextView okButton = dialog.findViewById(R.id.dialogbtnok);
            TextView cancelButton = dialog.findViewById(R.id.dialogbtncan);


            String savedName = PrefsUtil.getString(this.getApplicationContext(), "display_name", "");
            if (savedName.length() != 0) {
                nameEdit.setText("");
                nameEdit.append(savedName);
            } else {
                nameEdit.setText("");
                nameEdit.append("Name");
            }


            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String nameStr = nameEdit.getText().toString();
                    // Empty input stores "Name", shows it on the label and shows no toast.
                    if (nameStr.length() != 0) {
                        PrefsUtil.putString(SetNameActivity.this.getApplicationContext(), "display_name", nameStr);
                        SetNameActivity.this.nameText.setText(nameStr);
                        Toast.makeText(SetNameActivity.this.getApplicationContext(), "Name Set Successfully", Toast.LENGTH_SHORT).show();
                    } else {
                        PrefsUtil.putString(SetNameActivity.this.getApplicationContext(), "display_name", "Name");
                        SetNameActivity.this.nameText.setText("Name");
                    }
                    dialog.dismiss();
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // Any exception while building or showing the dialog is only printed, so the screen
            // stays open without a dialog.
            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Writes "Name" only when the stored name is empty, so a name the user already saved is never
     * overwritten.
     */
    private void ensureDefaultName() {
        try {
            String savedName = PrefsUtil.getString(this.getApplicationContext(), "display_name", "");
            if (savedName.length() == 0) {
                PrefsUtil.putString(this.getApplicationContext(), "display_name", "Name");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        // Each case matches one of the four views registered in bindViews; other ids fall through
        // and do nothing.
        switch (v.getId()) {
            case R.id.rel_SetName:
                showNameDialog();
                break;
            case R.id.rel_SetNameFont:
                showFontDialog();
                break;
            case R.id.rel_SetNameColor:
                showColorDialog();
                break;
            case R.id.btn_back:
                // Runs before finish so an ad can be shown or requested while this activity still
                // exists.
                showInterstitial();
                finish();
                break;
        }
    }

    /**
     * Stores the first entry of FONT_PATHS as the font when none is saved, so later reads of
     * "namefontName" find a path.
     */
    private void ensureDefaultFont() {
        try {
            String savedFont = PrefsUtil.getString(this.getApplicationContext(), "namefontName", "");
            if (savedFont.equals("")) {
                PrefsUtil.putString(this.getApplicationContext(), "namefontName", AppConstants.FONT_PATHS[0]);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public void showColorDialog() {
        try {
            // The initial color reads 0 only if onResume has not yet run applyColorPreview, which
            // swaps 0 for white. The empty selection listener means moving the wheel saves
            // nothing; only OK stores a color.
            ColorPickerDialogBuilder.with(this).setTitle("Choose color").initialColor(PrefsUtil.getIntValue(this.getApplicationContext(), "set_name_color", 0)).wheelType(ColorPickerView.WHEEL_TYPE.FLOWER).density(12).setOnColorSelectedListener(new OnColorSelectedListener() {
                @Override
                public void onColorSelected(int selectedColor) {
                }
            }).setPositiveButton("OK", new ColorPickerClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int selectedColor, Integer[] allColors) {
                    // Saves the picked color, then refreshes the swatch from preferences rather
                    // than from the argument.
                    PrefsUtil.putIntValue(SetNameActivity.this.getApplicationContext(), "set_name_color", selectedColor);
                    SetNameActivity.this.applyColorPreview();
                }
            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                // Cancel leaves the stored color and the swatch unchanged.
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                }
            }).build().show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public void applyColorPreview() {
        try {
            // A stored 0 counts as "no color". It is replaced with opaque white. A chosen fully
            // transparent black (0) therefore also turns into white.
            if (PrefsUtil.getIntValue(this.getApplicationContext(), "set_name_color", 0) == 0) {
                PrefsUtil.putIntValue(this.getApplicationContext(), "set_name_color", Color.WHITE);
            }

            // Reads the value back after the replacement above, so the swatch shows white instead
            // of a transparent color.
            this.colorPreview.setBackgroundColor(PrefsUtil.getIntValue(this.getApplicationContext(), "set_name_color", 0));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Lists every font path through NameFontAdapter; tapping a row stores that path and closes the
     * dialog without changing anything else on screen.
     */
    private void showFontDialog() {
        try {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dlg_name_sel_font);
            ListView fontList = dialog.findViewById(R.id.lvNameFont);
            fontList.setAdapter(new NameFontAdapter(this, AppConstants.FONT_PATHS));
            fontList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The clicked position indexes FONT_PATHS directly, which lines up because the
                    // adapter was built from the same array.
                    PrefsUtil.putString(SetNameActivity.this.getApplicationContext(), "namefontName", AppConstants.FONT_PATHS[position]);
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception ex) {
            Log.e("ContentValues", "" + ex);
        }

    }

    /**
     * Does nothing when the isAdVisible resource is false, leaving both the banner and the
     * interstitial unloaded.
     */
    private void loadAds() {
        if (getResources().getBoolean(R.bool.isAdVisible)) {
            bannerAd.loadAd(adRequest);
            bannerAd.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    // A failed banner load hides the view entirely, so it takes up no layout
                    // space.
                    bannerAd.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    bannerAd.setVisibility(View.VISIBLE);
                }
            });
            // The interstitial is loaded once here, on creation; showInterstitial can show it only
            // after that load has completed.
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

    /**
     * Runs once per onCreate while the Mitusplash count is below 10. It steps the splash count up
     * by one on each call until the count equals splashShowCount, and the next call resets it to
     * 0. With splashShowCount at 2, successive calls give 1, 2 and then 0.
     */
    private void updateAdCounter() {
        if (AdCountPrefs.getMitusplashCount(activity) < 10) {
            if (AdCountPrefs.getSplashCount(activity) == AdCountPrefs.splashShowCount) {
                AdCountPrefs.setSplashCount(activity, 0);
            } else {
                StartAppAd.z();
                AdCountPrefs.setSplashCount(activity, AdCountPrefs.getSplashCount(activity) + 1);
            }
        }
    }

    /**
     * Shows the loaded Google interstitial if there is one, otherwise turns to StartApp. Every
     * Google show resets the Mitusplash count to 0, which lets updateAdCounter resume counting.
     */
    public void showInterstitial() {
        if (getResources().getBoolean(R.bool.isAdVisible)) {
            if (interstitialAd.isLoaded()) {
                // The rewardg count steps up with each show until it equals rewardShowCount; the
                // show after that resets it to 0.
                if (AdCountPrefs.getRewardgCount(activity) == AdCountPrefs.rewardShowCount) {
                    AdCountPrefs.setMitusplashCount(activity, 0);
                    AdCountPrefs.setRewardgCount(activity, 0);
                    interstitialAd.show();
                } else {
                    interstitialAd.show();
                    AdCountPrefs.setMitusplashCount(activity, 0);
                    AdCountPrefs.setRewardgCount(activity, AdCountPrefs.getRewardgCount(activity) + 1);
                }
            } else {
                // Fall back to StartApp when the AdMob interstitial is not ready
                if (AdCountPrefs.getRewardCount(activity) == AdCountPrefs.rewardgShowCount) {
                    // When the StartApp reward count has reached rewardgShowCount, a rewarded
                    // video is requested instead of a plain StartApp ad.
                    showRewardedAd();
                } else {
                    startAppAd.loadAd(new AdEventListener() {
                        @Override
                        public void a(Ad ad) {
                            startAppAd.i();
                            // Both counters are raised only inside this callback, so a request
                            // that never reaches it leaves them unchanged.
                            AdCountPrefs.setRewardCount(activity, AdCountPrefs.getRewardCount(activity) + 1);
                            AdCountPrefs.setMitusplashCount(activity, AdCountPrefs.getMitusplashCount(activity) + 1);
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
     * A separate StartAppAd object is created for each rewarded request, and its video-completed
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
                // Resetting the reward count here restarts the cycle, so the next showInterstitial
                // without a Google ad loads a plain StartApp ad again.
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
        // Runs before ensureDefaultName, but the label text is the same either way because both
        // fall back to "Name".
        this.refreshNameText();
        this.ensureDefaultName();
        this.ensureDefaultFont();
        // Also replaces a stored 0 color with white on every resume, before the color dialog can
        // read it.
        this.applyColorPreview();
        // The null check guards the case where the banner view was not found in the layout.
        if (this.bannerAd != null) {
            this.bannerAd.resume();
        }

    }

    @Override
    public void onPause() {
        // The banner is paused before super.onPause and destroyed before super.onDestroy, while
        // the activity is still in its earlier state.
        if (this.bannerAd != null) {
            this.bannerAd.pause();
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (this.bannerAd != null) {
            this.bannerAd.destroy();
        }

        super.onDestroy();
    }

    /**
     * The system back key follows the same path as the back button, running showInterstitial on
     * the way out.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        showInterstitial();
        finish();
    }
}
