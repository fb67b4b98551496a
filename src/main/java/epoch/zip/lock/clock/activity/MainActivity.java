/*
 * Runs the full-screen home screen: it seeds default preferences, may show a rating prompt,
 * creates the ad helpers and routes button taps. The Start button asks for runtime permissions,
 * and the grant callback from RuntimePermissionsActivity then opens SettingActivity. In the same
 * tap, on Android 6.0 and later, it also asks for the draw-over-other-apps permission. The back
 * button and the exit button both show the exit ad dialog rather than finishing the activity. When
 * GridAdsLoader delivers ads, onAdsLoaded fills the grid, and a tap records the package through
 * adsManager before opening its link.
 */
package epoch.zip.lock.clock.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import epoch.zip.lock.clock.MitUtils.AdsGridServiceUtils.BackDialogAds;
import epoch.zip.lock.clock.MitUtils.AdsGridServiceUtils.GridAd;
import epoch.zip.lock.clock.MitUtils.AdsGridServiceUtils.GridAdAdapter;
import epoch.zip.lock.clock.MitUtils.AdsGridServiceUtils.GridAdsLoader;
import epoch.zip.lock.clock.MitUtils.AdsGridServiceUtils.TrendingDialogAds;
import epoch.zip.lock.clock.MitUtils.AppLinkLauncher;
import epoch.zip.lock.clock.R;
import epoch.zip.lock.clock.utils.AppConstants;
import epoch.zip.lock.clock.utils.AppRater;
import epoch.zip.lock.clock.utils.ConnectivityReceiver;
import epoch.zip.lock.clock.utils.PrefsUtil;

import java.util.ArrayList;

public class MainActivity extends RuntimePermissionsActivity implements View.OnClickListener, GridAdsLoader.GridAdsListener {

    ImageView startButton, moreAppsButton, hotAppsButton, shareButton, rateButton, exitButton;
    TextView privacyText;
    /**
     * Lets onActivityResult recognise the return from the overlay settings screen.
     */
    public static final int OVERLAY_REQUEST_CODE = 500;
    Activity activity;

    GridView adsGrid;
    GridAdsLoader adsManager;
    BackDialogAds exitAds;
    TrendingDialogAds hotAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView, or Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        activity = this;
        initViews();

        // An empty string means the key was never written, so prf_date_time_status defaults to
        // "on". Any stored value, including a different one, is left alone.
        if (PrefsUtil.getString(this.getApplicationContext(), "prf_date_time_status", "").equalsIgnoreCase("")) {
            PrefsUtil.putString(this.getApplicationContext(), "prf_date_time_status", "on");
        }
        // Sets the colour to white only while none is stored, so a chosen colour survives relaunches.
        if (PrefsUtil.getIntValue(this.getApplicationContext(), "set_color", 0) == 0) {
            // Color.WHITE is -1 as an int, which is nonzero, so this write happens only once. A
            // stored colour of 0 (fully transparent black) would be reset to white.
            PrefsUtil.putIntValue(this.getApplicationContext(), "set_color", Color.WHITE);
        }

        AppRater.maybeShowRatePrompt(activity);

        // adsManager is also used by the grid click handler to record taps.
        adsManager = new GridAdsLoader(activity);
        exitAds = new BackDialogAds(activity);
        hotAds = new TrendingDialogAds(activity);

    }

    @Override
    public void onPermissionsGranted(final int requestCode) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_CODE:
                startActivity(new Intent(getApplicationContext(), SettingActivity.class));
                break;
        }

    }

    @Override
    public void onPermissionsDenied(final int requestCode) {

    }


    /**
     * Must run after setContentView, because findViewById searches the inflated activity_main
     * layout. Every button and the privacy text send their taps to onClick below.
     */
    private void initViews() {
        startButton = findViewById(R.id.btn_Start);
        privacyText = findViewById(R.id.txt_privacypolicy);
        moreAppsButton = findViewById(R.id.btn_more_apps);
        hotAppsButton=findViewById(R.id.btn_hot_apps);
        shareButton = findViewById(R.id.btn_share);
        rateButton = findViewById(R.id.btn_rate_us);
        exitButton = findViewById(R.id.btn_exit_app);

        // The grid is only filled and shown in onAdsLoaded.
        adsGrid = findViewById(R.id.ads_gridview);

        startButton.setOnClickListener(this);
        moreAppsButton.setOnClickListener(this);
        hotAppsButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        rateButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        privacyText.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_Start:
                // Both requests start in the same tap. The overlay request is skipped below
                // Android 6.0 or when the permission is already held.
                requestAllPermissions();
                requestOverlayPermission();
                break;
            case R.id.btn_more_apps:
                AppLinkLauncher.openMoreApps(activity);
                break;
            case R.id.btn_hot_apps:
                if (hotAds != null) {
                    hotAds.show();
                }
                break;
            case R.id.btn_share:
                // Shares fixed text through a system chooser. The try/catch keeps the activity
                // running if starting the chooser throws.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/*");
                shareIntent.putExtra(Intent.EXTRA_TEXT, AppConstants.CREATED_VIA_TEXT);

                try {
                    startActivity(Intent.createChooser(shareIntent, "Share App"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btn_rate_us:
                AppLinkLauncher.openRateApp(activity);
                break;
            case R.id.btn_exit_app:
                if (exitAds != null) {
                    exitAds.show();
                }
                break;
            case R.id.txt_privacypolicy:
                // The privacy link opens only while ConnectivityReceiver reports a connection;
                // otherwise the tap does nothing.
                if (ConnectivityReceiver.isConnected()) {
                    String privacyUrl = getString(R.string.privacy_url);
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(privacyUrl)));
                }
                break;
            default:
                break;
        }
    }

    //======== REQUEST OVERLAY PERMISSION FOR DRAW OVER OTHER APPS --------------
    public void requestOverlayPermission() {
        // canDrawOverlays and ACTION_MANAGE_OVERLAY_PERMISSION exist from API 23, so older
        // versions skip the check. The "package:" URI opens the settings page for this app
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(getApplicationContext())) {
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), OVERLAY_REQUEST_CODE);
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == OVERLAY_REQUEST_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(this)) {
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (exitAds != null) {
            exitAds.show();
        }
    }

    @Override
    public void onAdsLoaded(final ArrayList<GridAd> ads) {
        // A null list leaves the grid hidden or as it was.
        if (ads != null) {
            adsGrid.setVisibility(View.VISIBLE);
            GridAdAdapter adapter = new GridAdAdapter(activity, R.layout.ads_griditem, ads);
            adsGrid.setAdapter(adapter);
            adsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The tapped row index i picks the package from the same list the adapter was
                    // built with.
                    String pkgName = ads.get(i).getPackageName();
                    adsManager.updateCount(pkgName);
                    AppLinkLauncher.openAppLink(activity, pkgName);
                }
            });
        }
    }
}
