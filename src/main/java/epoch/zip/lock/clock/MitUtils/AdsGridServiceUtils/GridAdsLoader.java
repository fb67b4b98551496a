/*
 * Fetches the offered apps from the ads service and reports clicks on them, both as form-encoded
 * POSTs through AppController's queue. The constructor starts the fetch right away when online.
 * The reply is parsed into GridAd objects, which are kept in the loader's list and in GridAd's
 * static slot and handed to the listener. updateCount can be called any time after construction
 * and does not depend on the fetch having succeeded.
 */
package epoch.zip.lock.clock.MitUtils.AdsGridServiceUtils;

import android.app.Activity;
import android.util.Log;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import epoch.zip.lock.clock.MitUtils.LoadMakSekure;
import epoch.zip.lock.clock.utils.ConnectivityReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the ads with adtype "1" for a grid and hands them to the activity, which must implement
 * GridAdsListener.
 */
public class GridAdsLoader {
    private Activity activity;
    private GridAdsListener listener;
    private LoadMakSekure adsLoader;
    private String baseUrl;
    private ArrayList<GridAd> adsList;

    public interface GridAdsListener {
        void onAdsLoaded(ArrayList<GridAd> ads);
    }

    // When offline, nothing is requested and the listener is never called.
    public GridAdsLoader(Activity activity) {
        this.activity = activity;
        // The cast throws ClassCastException at construction if the activity does not implement
        // GridAdsListener.
        this.listener = (GridAdsListener) activity;
        this.adsLoader = new LoadMakSekure(this.activity);
        // Page names are appended to this address as they are, so it must end with a slash.
        this.baseUrl = this.adsLoader.EpochAdsService();
        this.adsList = new ArrayList<>();
        if (ConnectivityReceiver.isConnected()) {
            fetchAds();
        }
    }

    private void fetchAds() {
        Map<String, String> params = new HashMap<>();
        params.put("packagename", this.activity.getPackageName());
        params.put("adtype", "1");
        post("getad.php", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                parseAds(response);
            }
        });
    }

    /**
     * Parses as the dialogs do. The listener gets the list only for success 1 with at least one
     * entry.
     */
    private void parseAds(String response) {
        // Starts at 0, so a reply that is not JSON, or has no success field, reaches the final
        // check as a failure.
        int successCode = 0;
        try {
            JSONObject jResp = new JSONObject(response);
            successCode = jResp.getInt("success");
            if (successCode == 1) {
                JSONArray result = jResp.getJSONArray("data");
                for (int i = 0; i < result.length(); i++) {
                    JSONObject adJson = result.getJSONObject(i);
                    GridAd ad = new GridAd();
                    ad.setAppName(adJson.getString("app_name"));
                    ad.setPackageName(adJson.getString("package_name"));
                    ad.setIconUrl(adJson.getString("app_icon"));
                    this.adsList.add(ad);
                    GridAd.setAds(this.adsList);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This check runs after the catch, so a parse error partway through the array still
        // delivers the entries read before it. For example, if the second of three entries lacks a
        // field, successCode is already 1 and the listener gets a list of one.
        if (successCode == 1 && this.adsList.size() > 0) {
            this.listener.onAdsLoaded(this.adsList);
        }
    }

    /**
     * Reports a click on clickedApp, with this package as the source. Errors are ignored.
     */
    public void updateCount(String clickedApp) {
        Map<String, String> params = new HashMap<>();
        params.put("frompackagename", this.activity.getPackageName());
        params.put("clickedpackagename", clickedApp);
        // There is no response listener, so the reply body is dropped and only a failure leaves a
        // trace, in the log.
        post("updatecount.php", params, null);
    }

    // Posts the form to the ads service; failures are only logged.
    private void post(String page, final Map<String, String> params, Response.Listener<String> listener) {
        StringRequest postRequest = new StringRequest(Method.POST, baseUrl + page, listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error Grid Ads", "==>" + error.getMessage());
            }
        }) {
            @Override
            public String getBodyContentType() {
                // Tells the server that the body holds the getParams map, encoded as form fields
                // in UTF-8.
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            protected Map<String, String> getParams() {
                // The caller's map is used as it is, so it must not change after post.
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(postRequest);
    }
}
