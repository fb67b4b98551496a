/*
 * Shows a dialog of promoted apps fetched from a remote service, which the user closes with a
 * close image. show() builds and sizes the dialog and, when online, startAds() sends a one-time
 * install count and queues fetchAds() with ad type "3". parseAds() fills adsList and successCode,
 * and showGrid() uses both to decide whether to attach an adapter whose item taps call
 * recordClick() and open the app's page. The install flag lives in the same preferences file and
 * key as BackDialogAds.
 */
package epoch.zip.lock.clock.MitUtils.AdsGridServiceUtils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import epoch.zip.lock.clock.MitUtils.LoadMakSekure;
import epoch.zip.lock.clock.MitUtils.AppLinkLauncher;
import epoch.zip.lock.clock.R;
import epoch.zip.lock.clock.utils.ConnectivityReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrendingDialogAds {
    /**
     * Because the key is shared with BackDialogAds, once either dialog sets it, neither sends the
     * download count again.
     */
    private static String prefKey = "install_pref";
    private Activity activity;
    private LoadMakSekure adsLoader;
    private String baseUrl;
    /**
     * 0 until a getad response is parsed; any value other than 1 keeps the list from being filled.
     */
    private int successCode = 0;
    /**
     * Holds the latest count response body; the code shown only stores it.
     */
    private String countResponse = "";
    /**
     * Recreated by each show() and appended to by parseAds.
     */
    private ArrayList<GridAd> adsList;
    private ListView listView;

    public TrendingDialogAds(Activity activity) {
        this.baseUrl = "";
        this.activity = activity;
        this.adsLoader = new LoadMakSekure(this.activity);
        // Endpoint names are appended directly to this base, so it needs its trailing separator.
        this.baseUrl = this.adsLoader.EpochAdsService();
    }

    public void show() {
        final Dialog dialog = new Dialog(this.activity);
        // Must come before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View dialogView = LayoutInflater.from(this.activity).inflate(R.layout.layout_ontrendingdialog, null);
        // The close image can be looked up before setContentView because the view tree already
        // exists after inflation.
        ImageView clsBtn = dialogView.findViewById(R.id.img_close_trending_dlg);
        dialog.setContentView(dialogView);
        // The list id is named for the back dialog but is looked up in this dialog's own layout.
        this.listView = dialogView.findViewById(R.id.list_adsview_backdialog);
        // Back presses and outside touches are ignored, so the close image is the only way out.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // The dialog shows at once; ads fill the list later, when the response arrives.
        dialog.show();
        WindowManager.LayoutParams dialogParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        assert window != null;
        dialogParams.copyFrom(window.getAttributes());
        // Full width and height of the content. All other attributes are kept from the copy.
        dialogParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(dialogParams);
        this.adsList = new ArrayList<>();
        // When offline, nothing is requested and the list stays as inflated.
        if (ConnectivityReceiver.isConnected()) {
            startAds();
        }

        clsBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void startAds() {
        // Example: on the first call checkFirstRun returns false, so the count is sent. Every
        // later call, from either dialog, returns true and skips it.
        if (!checkFirstRun()) {
            updateDownloadCount();
        }
        fetchAds();
    }

    // Returns whether the install was already recorded, and marks it as recorded.
    private boolean checkFirstRun() {
        SharedPreferences prefs = this.activity.getSharedPreferences(this.activity.getPackageName(), Context.MODE_PRIVATE);
        boolean installRecorded = prefs.getBoolean(prefKey, false);
        if (!installRecorded) {
            // apply() updates memory at once and writes to disk in the background.
            prefs.edit().putBoolean(prefKey, true).apply();
        }
        return installRecorded;
    }

    private void fetchAds() {
        try {
            final String url = baseUrl + "getad.php";

            StringRequest postRequest = new StringRequest(Method.POST, url, new Response.Listener<String>() {
                public void onResponse(String response) {
                    TrendingDialogAds.this.parseAds(response);
                }
            }, new Response.ErrorListener() {
                public void onErrorResponse(VolleyError error) {
                    // On an error, only a log line is written; showGrid is never called for this
                    // request.
                    Log.e("Error Grid Ads", "==>" + error.getMessage());
                }
            }) {
                @Override
                public String getBodyContentType() {
                    return "application/x-www-form-urlencoded; charset=UTF-8";
                }

                @Override
                protected Map<String, String> getParams() {
                    // Volley form-encodes this map as the POST body.
                    Map<String, String> params = new HashMap<>();
                    params.put("packagename", TrendingDialogAds.this.activity.getPackageName());
                    params.put("adtype", "3");
                    return params;
                }
            };
            AppController.getInstance().addToRequestQueue(postRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseAds(String response) {
        GridAd ad;
        try {
            // A body that is not JSON or lacks "success" jumps to the catch with successCode
            // unchanged.
            JSONObject jResp = new JSONObject(response);
            this.successCode = jResp.getInt("success");
            if (this.successCode == 1) {
                JSONArray result = jResp.getJSONArray("data");
                for (int i = 0; i < result.length(); i++) {
                    // A missing field in any entry throws and stops the loop. Earlier entries
                    // remain, and with success 1 they are still shown: 4 entries with the second
                    // incomplete show 1 ad.
                    JSONObject adJson = result.getJSONObject(i);
                    String appName = adJson.getString("app_name");
                    String packageName = adJson.getString("package_name");
                    String iconUrl = adJson.getString("app_icon");
                    ad = new GridAd();
                    ad.setAppName(appName);
                    ad.setPackageName(packageName);
                    ad.setIconUrl(iconUrl);
                    this.adsList.add(ad);
                    GridAd.setAds(this.adsList);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This is reached after a parse failure too; showGrid then decides from the state left
        // behind.
        showGrid();
    }

    private void showGrid() {
        boolean show = true;
        // Both checks must pass: success 1 and a non-empty list.
        if (this.successCode != 1) {
            show = false;
        } else if (this.adsList.size() <= 0) {
            show = false;
        }
        if (show && this.listView != null) {
            this.listView.setVisibility(View.VISIBLE);
            // Rows use the same item layout as the back dialog.
            this.listView.setAdapter(new GridAdAdapter(this.activity, R.layout.ads_listitem_backdialog, this.adsList));
            this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position maps straight into adsList, the list the adapter was built from.
                    String clickedPackage = TrendingDialogAds.this.adsList.get(position).getPackageName();
                    // The count is only queued, so the page opens without waiting for it.
                    TrendingDialogAds.this.recordClick(clickedPackage);
                    AppLinkLauncher.openAppPage(TrendingDialogAds.this.activity, clickedPackage);
                }
            });
        }
    }

    private void updateDownloadCount() {
        try {
            final String url = baseUrl + "updatedownloadcount.php";
            StringRequest postRequest = new StringRequest(Method.POST, url, new Response.Listener<String>() {
                public void onResponse(String response) {
                    TrendingDialogAds.this.countResponse = response;
                }
            }, new Response.ErrorListener() {
                // Failures are dropped, and since the flag is already set, the count is not
                // retried.
                public void onErrorResponse(VolleyError volleyError) {
                }
            }) {
                @Override
                public String getBodyContentType() {
                    return "application/x-www-form-urlencoded; charset=UTF-8";
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    // Only the package name is sent, once per install.
                    params.put("packagename", TrendingDialogAds.this.activity.getPackageName());
                    return params;
                }
            };
            AppController.getInstance().addToRequestQueue(postRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One request per call, so every tap on an app sends its own count.
     */
    public void recordClick(final String clickedApp) {
        try {
            final String url = this.baseUrl + "updatecount.php";
            StringRequest postRequest = new StringRequest(Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    TrendingDialogAds.this.countResponse = response;
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }) {
                @Override
                public String getBodyContentType() {
                    return "application/x-www-form-urlencoded; charset=UTF-8";
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("frompackagename", TrendingDialogAds.this.activity.getPackageName());
                    // This call's own clickedApp, which a later click cannot change.
                    params.put("clickedpackagename", clickedApp);
                    return params;
                }
            };
            AppController.getInstance().addToRequestQueue(postRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
