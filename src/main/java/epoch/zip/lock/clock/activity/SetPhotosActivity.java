/*
 * Lets the user pick two gallery photos, crop them and show each clipped to a chosen frame shape,
 * saving the choices in PrefsUtil so they reload on the next visit. A tap on either photo slot
 * sets pickingFirst or pickingSecond and launches the gallery picker. The picked image goes to the
 * crop screen, and applySelectedPhoto stores the cropped result and draws it through
 * composeMaskedBitmap with a mask and an overlay frame from frameMaskProvider. Once both slots are
 * set, the horizontal MaskAdapter list can redraw both saved photos with a different frame index.
 * A switch toggles the "set_photos" preference, and banner, interstitial and rewarded ads are
 * loaded on create and shown on exit, paced by counters kept in AdCountPrefs.
 */
package epoch.zip.lock.clock.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.standlib.crop.CropImage;
import com.standlib.crop.CropImageView;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.VideoListener;

import epoch.zip.lock.clock.MitUtils.AdCountPrefs;
import epoch.zip.lock.clock.MitUtils.encryptedassets.SecureImageLoader;
import epoch.zip.lock.clock.R;
import epoch.zip.lock.clock.utils.AppConstants;
import epoch.zip.lock.clock.utils.BitmapLoader;
import epoch.zip.lock.clock.utils.PrefsUtil;

public class SetPhotosActivity extends AppCompatActivity implements View.OnClickListener {
    private SwitchCompat photoSwitch = null;
    /**
     * pickingFirst and pickingSecond record which slot the next picked photo fills; onClick sets
     * them before launching the picker, and applySelectedPhoto tests only pickingFirst, sending
     * every other result to the second slot.
     */
    boolean pickingFirst = false;
    boolean pickingSecond = false;
    ImageView firstImageView, firstFrameView;
    ImageView secondImageView, secondFrameView;
    RecyclerView maskRecyclerView;
    MaskAdapter maskAdapter;
    /**
     * Values returned for the cropped images; they are saved under prf_selected_uri_first and
     * prf_selected_uri_second and parsed back into a Uri to load the bitmap.
     */
    String firstUri, secondUri;
    ImageView backButton;
    Bitmap firstBitmap, firstMaskedBitmap, secondBitmap, secondMaskedBitmap;
    RelativeLayout firstLayout, secondLayout;
    /**
     * Frame index read from preferences in onCreate for loadSavedPhotos; a frame tap in
     * MaskAdapter saves a new index to preferences without updating this field.
     */
    int selectedFramePosition;
    SecureImageLoader frameMaskProvider;

    //Ads Declarations
    AdRequest adRequest;
    Activity activity;
    /**
     * Created only in setupAds when R.bool.isAdVisible is true, and showAdBeforeExit checks the
     * same flag before using it.
     */
    InterstitialAd interstitialAd;
    StartAppAd startAppAd;
    AdView  bannerAd;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, which is why it comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_set_photos);

        // Views are bound first because setupAds uses bannerAd and loadSavedPhotos draws into the
        // image views.
        bindViews();
        activity = SetPhotosActivity.this;
        adRequest = new AdRequest.Builder().build();
        StartAppSDK.init(activity, "YOUR_STARTAPP_APP_ID", true);
        StartAppAd.z();
        startAppAd = new StartAppAd(activity);
        // The ad counter is updated on every creation of this screen, before setupAds builds the
        // ads.
        updateAdCounter();
        setupAds();

        // frameMaskProvider has to exist before loadSavedPhotos, which asks it for the mask and
        // frame at the saved position.
        frameMaskProvider = new SecureImageLoader(activity);
        selectedFramePosition = PrefsUtil.getInt(getApplicationContext(), "prf_selected_frame_position", 0);
        // Saved photos are reloaded only after applySelectedPhoto has set prf_isenabled_photo;
        // that key is written with putBooleanValue and read with getBooleanValue, so keep that
        // pairing.
        if (PrefsUtil.getBooleanValue(getApplicationContext(), "prf_isenabled_photo", false)) {
            loadSavedPhotos();
        }

        // One list item per entry of AppConstants.FRAME_ICONS, shown as a horizontal strip.
        maskAdapter = new MaskAdapter(this, AppConstants.FRAME_ICONS);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(SetPhotosActivity.this, LinearLayoutManager.HORIZONTAL, false);
        maskRecyclerView.setLayoutManager(mLayoutManager);
        maskRecyclerView.setAdapter(maskAdapter);
        maskRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // The switch state is stored as the string "on" or "off" and compared case-insensitively;
        // an unset key yields an empty string, so the switch starts off.
        if (PrefsUtil.getString(getApplicationContext(), "set_photos", "").equalsIgnoreCase("on")) {
            photoSwitch.setChecked(true);
        } else {
            photoSwitch.setChecked(false);
        }

        // The listener is attached after the initial setChecked, so restoring the state here does
        // not write the preference back.
        photoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    PrefsUtil.putString(getApplicationContext(), "set_photos", "on");
                } else {
                    PrefsUtil.putString(getApplicationContext(), "set_photos", "off");
                }
            }
        });
    }

    //Loading saved photos
    private void loadSavedPhotos() {
        // An unset slot reads as null and is skipped. One try covers both slots, so a failure on a
        // stored first photo also skips the second.
        try {
            String firstUriPath = PrefsUtil.getString(getApplicationContext(), "prf_selected_uri_first", null);
            String secondUriPath = PrefsUtil.getString(getApplicationContext(), "prf_selected_uri_second", null);
            if (firstUriPath != null) {
                Bitmap firstPhoto = BitmapLoader.loadBitmap(Uri.parse(firstUriPath));
                Bitmap combined = composeMaskedBitmap(firstPhoto, frameMaskProvider.maskImage(selectedFramePosition));
                firstImageView.setImageBitmap(combined);
                firstFrameView.setImageBitmap(frameMaskProvider.frameImage(selectedFramePosition));
            }
            if (secondUriPath != null) {
                Bitmap secondPhoto = BitmapLoader.loadBitmap(Uri.parse(secondUriPath));
                Bitmap combined = composeMaskedBitmap(secondPhoto, frameMaskProvider.maskImage(selectedFramePosition));
                secondImageView.setImageBitmap(combined);
                secondFrameView.setImageBitmap(frameMaskProvider.frameImage(selectedFramePosition));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Initialize views
    private void bindViews() {
        firstLayout = findViewById(R.id.rel_img_first);
        secondLayout = findViewById(R.id.rel_img_second);
        photoSwitch = findViewById(R.id.switch_setPhotos);
        firstImageView = findViewById(R.id.imageview_first);
        firstFrameView = findViewById(R.id.imageview_first_frame);
        secondImageView = findViewById(R.id.imageview_second);
        secondFrameView = findViewById(R.id.imageview_second_frame);
        maskRecyclerView = findViewById(R.id.mask_shape_recycler_view);
        backButton = findViewById(R.id.btn_back);
        bannerAd = findViewById(R.id.banner_adView);

        firstLayout.setOnClickListener(this);
        secondLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    //Handle View Clicks
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // Same exit path as onBackPressed, except that the ad is requested before finish()
                // is called directly.
                showAdBeforeExit();
                finish();
                break;
            case R.id.rel_img_first:
                // Both flags are set on each tap, so the slot tapped last decides where the
                // returned photo goes.
                pickingFirst = true;
                pickingSecond = false;
                launchPicker();
                break;
            case R.id.rel_img_second:
                pickingSecond = true;
                pickingFirst = false;
                launchPicker();
                break;
        }
    }

    //Launch Photo Picker
    private void launchPicker() {
        try {
            // The result of this pick comes back to onActivityResult with request code 1.
            Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            i.setType("image/*");
            startActivityForResult(i, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 1 is the gallery pick; a cancelled pick is ignored, and otherwise
        // data.getData() is passed on to cropping.
        if (resultCode == RESULT_OK && requestCode == 1) {
            try {
                startCrop(data.getData());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // 203: crop activity request, 204: crop error result
        if (requestCode == CropImage.REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.a(data);
            // Only a successful crop changes a slot; a cancelled crop leaves the previous photo
            // and preferences untouched, and an error shows a toast.
            if (resultCode == RESULT_OK) {
                try {
                    applySelectedPhoto(result.c());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (resultCode == CropImage.RESULT_ERROR) {
                Toast.makeText(this, "Something Went Wrong", Toast.LENGTH_LONG).show();
            }
        }
    }

    //Set Selected Photo
    private void applySelectedPhoto(Uri resultUri) {
        // The frame position is read again from preferences instead of the field, so a frame
        // chosen in MaskAdapter during this visit is applied to the new photo.
        int selectedFramePosition = PrefsUtil.getInt(getApplicationContext(), "prf_selected_frame_position", 0);
        if (pickingFirst) {
            firstUri = com.standlib.crop.b.a(getApplicationContext(), resultUri.getPath());
            PrefsUtil.putString(getApplicationContext(), "prf_selected_uri_first", firstUri);
            // The bitmap is loaded back from the stored value, so what is shown matches what
            // loadSavedPhotos will reload later.
            firstBitmap = BitmapLoader.loadBitmap(Uri.parse(firstUri));
            firstMaskedBitmap = composeMaskedBitmap(firstBitmap, frameMaskProvider.maskImage(selectedFramePosition));
            firstImageView.setImageBitmap(firstMaskedBitmap);
            firstFrameView.setImageBitmap(frameMaskProvider.frameImage(selectedFramePosition));
            // prf_is_set_uri_first and prf_is_set_uri_second must both be true before MaskAdapter
            // allows a frame change.
            PrefsUtil.putBoolean(getApplicationContext(), "prf_is_set_uri_first", true);
        } else {
            secondUri = com.standlib.crop.b.a(getApplicationContext(), resultUri.getPath());
            PrefsUtil.putString(getApplicationContext(), "prf_selected_uri_second", secondUri);
            secondBitmap = BitmapLoader.loadBitmap(Uri.parse(secondUri));
            secondMaskedBitmap = composeMaskedBitmap(secondBitmap, frameMaskProvider.maskImage(selectedFramePosition));
            secondImageView.setImageBitmap(secondMaskedBitmap);
            secondFrameView.setImageBitmap(frameMaskProvider.frameImage(selectedFramePosition));
            PrefsUtil.putBoolean(getApplicationContext(), "prf_is_set_uri_second", true);
        }
        // Marks that at least one photo exists, so onCreate reloads the photos on the next visit.
        PrefsUtil.putBooleanValue(getApplicationContext(), "prf_isenabled_photo", true);
    }

    //Start Crop Activity
    private void startCrop(Uri uri) {
        // The crop library returns to onActivityResult with CropImage.REQUEST_CODE; if starting it
        // throws, the error is logged and the slot stays as it was.
        try {
            CropImage.a(uri)
                    .a(CropImageView.c.ON)
                    .c(false)
                    .a(1, 1)
                    .d(true)
                    .a(SetPhotosActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each item shows an icon from frameIcons; a tap redraws both saved photos with the mask and
     * frame at that item's index.
     */
    public class MaskAdapter extends RecyclerView.Adapter {

        Context context;
        private Integer[] frameIcons;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Every holder comes from createMaskHolder, so the cast to MaskViewHolder always
            // holds.
            bindMaskHolder((MaskViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createMaskHolder(parent, viewType);
        }

        public MaskViewHolder createMaskHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.raw_mask_frame_view, parent, false);

            return new MaskAdapter.MaskViewHolder(view);
        }

        public void bindMaskHolder(final MaskViewHolder holder, int position) {
            // The same index picks the thumbnail here and the mask and frame images in the click
            // handler.
            holder.thumbnail.setImageResource(frameIcons[position]);
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Sets photo with selected photo frame.
                    String pathFirst = PrefsUtil.getString(getApplicationContext(), "prf_selected_uri_first", "");
                    String pathSecond = PrefsUtil.getString(getApplicationContext(), "prf_selected_uri_second", "");
                    //Checks if both photos are selected
                    if (PrefsUtil.getBoolean(getApplicationContext(), "prf_is_set_uri_first", false) &&
                            PrefsUtil.getBoolean(getApplicationContext(), "prf_is_set_uri_second", false)) {
                        //Load photo with selected mask
                        if (pathFirst != null) {
                            // holder.getAdapterPosition() is read at click time, so the index is
                            // the item's current place rather than the one it had when bound.
                            Bitmap firstPhoto = BitmapLoader.loadBitmap(Uri.parse(pathFirst));
                            Bitmap combined = composeMaskedBitmap(firstPhoto, frameMaskProvider.maskImage(holder.getAdapterPosition()));
                            firstImageView.setImageBitmap(combined);
                            firstFrameView.setImageBitmap(frameMaskProvider.frameImage(holder.getAdapterPosition()));
                        }
                        if (pathSecond != null) {
                            Bitmap secondPhoto = BitmapLoader.loadBitmap(Uri.parse(pathSecond));
                            Bitmap combined = composeMaskedBitmap(secondPhoto, frameMaskProvider.maskImage(holder.getAdapterPosition()));
                            secondImageView.setImageBitmap(combined);
                            secondFrameView.setImageBitmap(frameMaskProvider.frameImage(holder.getAdapterPosition()));
                        }
                        // The index is saved only when both photos are set; it becomes the frame
                        // used by loadSavedPhotos on the next create and by applySelectedPhoto for
                        // later picks.
                        PrefsUtil.putInt(getApplicationContext(), "prf_selected_frame_position", holder.getAdapterPosition());
                    } else {
                        // The toast uses the context handed to the adapter, which onCreate passes
                        // as this activity.
                        Toast.makeText(context, "Please select both photos from the gallery"
                                , Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // The item count follows the length of the icon array given to the constructor.
            return frameIcons.length;
        }

        public MaskAdapter(Context context, Integer[] frameIcons) {
            this.context = context;
            this.frameIcons = frameIcons;
        }


        public class MaskViewHolder extends RecyclerView.ViewHolder {
            public ImageView thumbnail;

            public MaskViewHolder(View itemView) {
                super(itemView);
                thumbnail = itemView.findViewById(R.id.mask_thumbnail);
            }
        }
    }

    // Set Photo+Mask
    public static Bitmap composeMaskedBitmap(Bitmap source, Bitmap mask) {
        // The photo is forced to 400x400 without keeping its aspect ratio, then copied as a
        // mutable RGB_565 bitmap, a format with no alpha channel.
        source = Bitmap.createScaledBitmap(source, 400, 400, true);
        Bitmap sourceCopy = source.copy(Bitmap.Config.RGB_565, true);
        // The output takes the mask's size and stays transparent until drawn on; with a 500x500
        // mask, the 400x400 photo fills the top-left and a 100-pixel band on the right and bottom
        // stays empty, while a 300x300 mask crops the photo.
        Bitmap target = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        // DST_IN keeps the photo already on the canvas and scales its alpha by the mask's alpha:
        // mask alpha 255 keeps the photo pixel, 0 makes it transparent, and 128 leaves it about
        // half transparent.
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(sourceCopy, 0, 0, null);
        canvas.drawBitmap(mask, 0, 0, p);
        p.setXfermode(null);
        return target;
    }

    // Set Up ads needed
    private void setupAds() {
        // All ad setup is skipped when R.bool.isAdVisible is false, which leaves interstitialAd
        // null.
        if(getResources().getBoolean(R.bool.isAdVisible)) {
            // Load ads into Banner Ads
            bannerAd.loadAd(adRequest);
            // The banner is hidden when loading fails and shown when an ad arrives, so an empty
            // banner takes no space in the layout.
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

            // Load ads into Interstitial Ads
            interstitialAd = new InterstitialAd(activity);
            // The interstitial is loaded here so that it may be ready when showAdBeforeExit checks
            // isLoaded(); its listener callbacks do nothing.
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

    /*Update ad counts*/
    private void updateAdCounter() {

        // The splash counter moves only while getMitusplashCount is below 10; when it equals
        // splashShowCount it is reset to 0 instead of incremented, so it cycles 0, 1, ...,
        // splashShowCount, 0.
        if (AdCountPrefs.getMitusplashCount(activity) < 10) {
            if (AdCountPrefs.getSplashCount(activity) == AdCountPrefs.splashShowCount) {
                AdCountPrefs.setSplashCount(activity, 0);
            } else {
                StartAppAd.z();
                AdCountPrefs.setSplashCount(activity, AdCountPrefs.getSplashCount(activity) + 1);
            }
        }
    }

    /*Function to handle ads when exit button is clicked*/
    public void showAdBeforeExit() {
        // Check isAdVisible is True
        if(getResources().getBoolean(R.bool.isAdVisible)) {
            // Show Admob Ad if loaded
            if (interstitialAd.isLoaded()) {
                // Reset counters if Admob threshold is reached
                if (AdCountPrefs.getRewardgCount(activity) == AdCountPrefs.rewardShowCount) {
                    // A loaded interstitial is shown in both branches, and getMitusplashCount is
                    // set to 0 in both; the branches differ only in whether getRewardgCount is
                    // reset to 0 on reaching rewardShowCount or increased by one.
                    AdCountPrefs.setMitusplashCount(activity, 0);
                    AdCountPrefs.setRewardgCount(activity, 0);
                    interstitialAd.show();

                } else {
                    interstitialAd.show();
                    AdCountPrefs.setMitusplashCount(activity, 0);
                    AdCountPrefs.setRewardgCount(activity, AdCountPrefs.getRewardgCount(activity) + 1);
                }
            } else {
                // Show Startapp Reward Ad if Startapp reward ad threshold is reached
                if (AdCountPrefs.getRewardCount(activity) == AdCountPrefs.rewardgShowCount) {
                    // With no interstitial loaded, getRewardCount is compared with
                    // rewardgShowCount; on a match the rewarded path runs, which sets that count
                    // back to 0 in its load callback.
                    showRewardedAd();
                } else {
                    // Show Startapp ad
                    startAppAd.loadAd(new AdEventListener() {
                        @Override
                        public void a(Ad ad) {
                            startAppAd.i();
                            // Both counters are increased inside this callback, not when loadAd is
                            // called.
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

    // Show Startapp Reward Ad
    private void showRewardedAd() {
        // A new StartAppAd is made for each rewarded request, separate from the one built in
        // onCreate; it is final so the callbacks can use it.
        final StartAppAd rewardAd = new StartAppAd(activity);
        rewardAd.setVideoListener(new VideoListener() {
          @Override
          public void onVideoCompleted() {

          }
        });
        rewardAd.loadAd(StartAppAd.AdMode.REWARDED_VIDEO, new AdEventListener() {
          @Override
          public void a(Ad ad) {
              rewardAd.i();
              // Resetting the reward count here restarts the cycle that showAdBeforeExit checks.
              AdCountPrefs.setRewardCount(activity, 0);
          }

          @Override
          public void b(Ad ad) {

          }
        });
    }

    @Override
    public void onPause() {
        // The banner is paused before the superclass call, resumed after it in onResume, and
        // destroyed before the activity itself.
        if (bannerAd != null) {
            bannerAd.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bannerAd != null) {
            bannerAd.resume();
        }
    }

    @Override
    public void onDestroy() {
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        super.onDestroy();
    }
    @Override
    public void onBackPressed() {
        // super.onBackPressed() starts finishing before showAdBeforeExit runs, unlike the back
        // button, which requests the ad first.
        super.onBackPressed();
        showAdBeforeExit();
        finish();
    }

}
