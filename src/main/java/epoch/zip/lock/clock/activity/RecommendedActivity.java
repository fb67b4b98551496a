/*
 * Shows the ads service's apps in a grid. onCreate builds a GridAdsLoader, which fetches the list
 * and later calls back onAdsLoaded with it. Only then does the grid get an adapter and a click
 * listener, so when offline or after a failed fetch the grid stays empty.
 */
package epoch.zip.lock.clock.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import epoch.zip.lock.clock.MitUtils.AdsGridServiceUtils.GridAd;
import epoch.zip.lock.clock.MitUtils.AdsGridServiceUtils.GridAdAdapter;
import epoch.zip.lock.clock.MitUtils.AdsGridServiceUtils.GridAdsLoader;
import epoch.zip.lock.clock.MitUtils.AppLinkLauncher;
import epoch.zip.lock.clock.R;

import java.util.ArrayList;

/**
 * Grid of the apps from the ads service. A tap counts the click and opens the app's store page.
 */
public class RecommendedActivity extends AppCompatActivity implements View.OnClickListener, GridAdsLoader.GridAdsListener {
    Activity activity;
    ImageView backButton;
    GridView adsGrid;
    GridAdsLoader adsManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommended);
        activity = this;
        backButton = findViewById(R.id.btn_back);
        adsGrid = findViewById(R.id.recommended_gridview);
        backButton.setOnClickListener(this);
        // The loader calls this activity back, which is why the class implements GridAdsListener.
        // Replies arrive through the main thread after onCreate returns, so this field is set
        // before onAdsLoaded or a click can use it.
        adsManager = new GridAdsLoader(activity);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }

    @Override
    public void onAdsLoaded(final ArrayList<GridAd> ads) {
        adsGrid.setAdapter(new GridAdAdapter(activity, R.layout.ads_griditem, ads));
        adsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // i indexes the same list that the adapter shows. Tapping the second cell of
                // Weather, Notes, Camera reports and opens com.example.notes.
                String pkgName = ads.get(i).getPackageName();
                adsManager.updateCount(pkgName);
                AppLinkLauncher.openAppLink(activity, pkgName);
            }
        });
    }
}
