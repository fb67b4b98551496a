/*
 * Lets the user choose the lock screen background and previews the stored background image,
 * gallery photo and colour. Each choice lives in PrefsUtil preferences: "prf_bg_img",
 * "prf_gallery_img", "prf_my_photo_uri", "prf_bg_color" and "set_BG_color". Rows open
 * SelectBackgroundActivity or SetMyPhotoActivity, or a colour-picker dialog. onResume calls
 * refresh, so the previews reread those preferences each time the user comes back. Ads are
 * prepared in onCreate, and leaving through the back button or system back calls showAd. showAd
 * uses counters kept in AdCountPrefs to choose between an interstitial, a StartApp ad and a
 * rewarded video.
 */
package epoch.zip.lock.clock.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

import de.hdodenhof.circleimageview.CircleImageView;

import epoch.zip.lock.clock.MitUtils.AdCountPrefs;
import epoch.zip.lock.clock.MitUtils.encryptedassets.SecureImageLoader;
import epoch.zip.lock.clock.R;
import epoch.zip.lock.clock.utils.BitmapLoader;
import epoch.zip.lock.clock.utils.PrefsUtil;

public class SetThemeActivity extends AppCompatActivity implements View.OnClickListener{

	Activity activity;
	TextView setPhotoText;
	CircleImageView bgPreview, colorPreview, myPhotoPreview;
	RelativeLayout wallpaperRow, colorRow;
	/**
	 * Gives background bitmaps by index through backgroundImage; every caller checks the result
	 * for null before scaling it.
	 */
	SecureImageLoader backgroundLoader;
	ImageView backButton;
	AdView bannerAd;
	/**
	 * Created only in loadAds when R.bool.isAdVisible is true; showAd checks the same flag first,
	 * so it only reads this after it has been created.
	 */
	InterstitialAd interstitialAd;
	AdRequest adRequest;
	StartAppAd startAppAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_set_theme);
		// Views must exist before onCreate goes on, since loadAds uses bannerAd and onResume's
		// refresh draws into the previews.
		initViews();

		// Assigned before the ad setup below, because StartAppSDK.init, InterstitialAd and the
		// AdCountPrefs calls all take this activity as their context.
		activity = this;
		adRequest = new AdRequest.Builder().build();
		StartAppSDK.init(activity, "YOUR_STARTAPP_APP_ID", true);
		StartAppAd.z();
		startAppAd = new StartAppAd(activity);

		// Created in onCreate, which always runs before the first onResume, so refresh never finds
		// it null.
		backgroundLoader = new SecureImageLoader(activity);

		updateLaunchCount();
		loadAds();
	}

	/**
	 * Init views
	 */
	public void initViews()
	{
		setPhotoText = findViewById(R.id.txtViewSetMyPhoto);
		wallpaperRow = findViewById(R.id.rel_setWall);
		colorRow = findViewById(R.id.rel_SetColor);

		bgPreview = findViewById(R.id.bg1);
		colorPreview = findViewById(R.id.img_SelColor);
		myPhotoPreview = findViewById(R.id.img_myPhoto);
		backButton = findViewById(R.id.btn_back);
		bannerAd = findViewById(R.id.banner_adView);

		setPhotoText.setOnClickListener(this);
		wallpaperRow.setOnClickListener(this);
		colorRow.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	/**
	 * Runs on every onResume, including the first one after onCreate, so choices made in the
	 * screens opened from here appear on return.
	 */
	public void refresh()
	{
		loadPreviews();
		applyColorPreview();
	}

	/**
	 * Load previews
	 */
	public void loadPreviews()
	{
		// Both branches load the image at the stored index; when it is 0 (or unset), image 0 is
		// loaded and 0 is written back so the key is stored. For example, a stored 3 takes the
		// else branch and shows image 3.
		int imgIndex = PrefsUtil.getInt(getApplicationContext(), "prf_bg_img", 0);
		//pick default img if no img is set from background img set activity
		if (imgIndex == 0)
		{
			Bitmap bitmap = backgroundLoader.backgroundImage(imgIndex);
			if (bitmap != null) {
				// Scales to a 50x50 preview and copies it into a mutable RGB_565 bitmap, which
				// drops the alpha channel.
				Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 50, 50, true).copy(Bitmap.Config.RGB_565, true);
				bgPreview.setImageBitmap(scaledBitmap);
			}
			PrefsUtil.putInt(getApplicationContext(), "prf_bg_img", 0);
		} else {
			//set img which i selected
			Bitmap bitmap = backgroundLoader.backgroundImage(PrefsUtil.getInt(getApplicationContext(), "prf_bg_img", 0));
			if (bitmap != null) {
				Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 50, 50, true).copy(Bitmap.Config.RGB_565, true);
				bgPreview.setImageBitmap(scaledBitmap);
			}
		}

		// The photo preview uses the saved gallery URI only while this flag is set; if loading
		// returns null, the preview keeps its previous image.
		if (PrefsUtil.getBoolean(getApplicationContext(), "prf_gallery_img", false)) {
			Bitmap bitmap = BitmapLoader.loadBitmap(Uri.parse(PrefsUtil.getString(getApplicationContext(), "prf_my_photo_uri", "")));
			if (bitmap != null) {
				Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 50, 50, true).copy(Bitmap.Config.RGB_565, true);
				myPhotoPreview.setImageBitmap(scaledBitmap);
			}
		} else {
			myPhotoPreview.setImageResource(R.drawable.ic_small_preview);
		}

	}

	@Override
	public void onClick(View view)
	{
		// Only the four views registered in initViews reach this switch; other ids fall through
		// with no action.
		switch (view.getId())
		{
			case R.id.rel_setWall:
				startActivity(new Intent(this, SelectBackgroundActivity.class));
				break;

			case R.id.txtViewSetMyPhoto:
				startActivity(new Intent(this, SetMyPhotoActivity.class));
				break;

			case R.id.rel_SetColor:
				showColorPicker();
				break;

			case R.id.btn_back:
				// The ad call comes before finish so it starts while the activity is still open.
				showAd();
				finish();
				break;
		}
	}

	/**
	 * Show Color picker
	 */
	public void showColorPicker()
	{
		try {
			ColorPickerDialogBuilder
					.with(this)
					.setTitle("Choose color")
					.initialColor(PrefsUtil.getIntValue(getApplicationContext(), "set_BG_color", 0))
					.wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
					.density(12)
					.setOnColorSelectedListener(new OnColorSelectedListener() {
						@Override
						public void onColorSelected(int selectedColor) {

						}
					})
					.setPositiveButton("OK", new ColorPickerClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
							// Picking a colour sets the colour flag and clears the gallery and
							// predefined-image flags, so SettingActivity.refreshBackground takes
							// its colour branch. The swatch is redrawn here because a dialog does
							// not pause the activity, so onResume does not run.
							PrefsUtil.putBoolean(getBaseContext(), "prf_bg_color", true);
							PrefsUtil.putIntValue(getApplicationContext(), "set_BG_color", selectedColor);
							PrefsUtil.putBoolean(getBaseContext(), "prf_gallery_img", false);
							PrefsUtil.putBoolean(getBaseContext(), "prf_set_bg_img", false);
							applyColorPreview();
						}
					})
					.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					})
					.build()
					.show();
		} catch (Exception e) {
			// Any exception while building or showing the dialog is only printed, and no picker
			// appears.
			e.printStackTrace();
		}
	}

	/**
	 * Show the selected background color in the preview
	 */
	public void applyColorPreview()
	{
		int color = PrefsUtil.getIntValue(getApplicationContext(), "set_BG_color", 0);

		try {
			// A stored 0 means no colour was picked yet, so it is replaced by opaque white
			// and the swatch is drawn from the reread value. A picked colour that is exactly 0 is
			// treated the same as unset.
			if (color == 0)
				PrefsUtil.putIntValue(getApplicationContext(), "set_BG_color", Color.WHITE);

			// A 30x30 swatch that eraseColor fills entirely with the stored ARGB value.
			Bitmap bitmap = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(PrefsUtil.getIntValue(getApplicationContext(), "set_BG_color", 0));
			colorPreview.setImageBitmap(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//load admob ads banner, interstitial
	private void loadAds() {
		// Ads load only when the isAdVisible resource is true. The banner is hidden on failure and
		// shown once it loads.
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

			// initialize interstitialAd
			interstitialAd = new InterstitialAd(activity);
			interstitialAd.setAdUnitId(getResources().getString(R.string.INTERSTIAL_ID));
			// The interstitial is requested once per activity creation; showAd shows it only if it
			// has finished loading by then.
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

	//save count of ad showing.
	private void updateLaunchCount() {
		// Runs only while the StartApp show count is below 10. The splash counter cycles up to
		// splashShowCount and then resets to 0. For example, with a limit of 3, successive
		// creations store 1, 2, 3 and then 0, and StartAppAd.z() is called on the three
		// increments.
		if (AdCountPrefs.getStartAppShowCount(activity) < 10) {
			if (AdCountPrefs.getSplashCount(activity) == AdCountPrefs.splashShowCount) {
				AdCountPrefs.setSplashCount(activity, 0);
			} else {
				StartAppAd.z();
				AdCountPrefs.setSplashCount(activity, AdCountPrefs.getSplashCount(activity) + 1);
			}
		}
	}

	//show ads
	public void showAd() {
		// With a loaded interstitial it is shown and the StartApp count is reset to 0. The rewardg
		// counter goes back to 0 once it equals rewardShowCount, and otherwise increases by one.
		// Without an interstitial, a reward count equal to rewardgShowCount triggers the rewarded
		// video; otherwise a StartApp ad is requested.
		if (getResources().getBoolean(R.bool.isAdVisible)) {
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
				if (AdCountPrefs.getRewardCount(activity) == AdCountPrefs.rewardgShowCount) {
					//show rewarded video
					showRewardedVideo();
				} else {
					startAppAd.loadAd(new AdEventListener() {
						@Override
						public void a(Ad ad) {
							// Both counters advance only when the listener's a method runs, not
							// when the request is made, so a request that never reaches a leaves
							// them unchanged.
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

	//show rewarded video
	private void showRewardedVideo() {
		// A separate local instance, shadowing the field, is used for the rewarded video.
		final StartAppAd startAppAd = new StartAppAd(activity);
		startAppAd.setVideoListener(new VideoListener() {

			@Override
			public void onVideoCompleted() {
			}

		});
		startAppAd.loadAd(StartAppAd.AdMode.REWARDED_VIDEO,
				new AdEventListener() {
					@Override
					public void a(Ad ad) {

						startAppAd.i();
						// Resetting to 0 means the rewarded path is taken again only after the
						// count climbs back to rewardgShowCount through the regular StartApp path.
						AdCountPrefs.setRewardCount(activity, 0);
					}

					@Override
					public void b(Ad ad) {

					}
				});
	}

	@Override
	public void onPause() {
		if (bannerAd != null) {
			// The banner is paused before super.onPause and resumed after refresh in onResume, so
			// it only runs while the screen is in front.
			bannerAd.pause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		refresh();
		if (bannerAd != null) {
			bannerAd.resume();
		}
	}

	@Override
	public void onDestroy() {
		if (bannerAd != null) {
			// The banner's resources are released before the activity is torn down.
			bannerAd.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// showAd runs after the default back handling has started finishing the activity.
		showAd();
		finish();
	}
}
