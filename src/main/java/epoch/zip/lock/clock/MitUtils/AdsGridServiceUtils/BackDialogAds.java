/*
 * Shows a dialog that asks whether to leave the activity and can list promoted apps fetched from a
 * remote service while the device is online. show() builds and sizes the dialog, then startAds()
 * sends a one-time install count through updateDownloadCount() and queues fetchAds(). The response
 * goes to parseAds(), which fills the shared adsList and successCode, and showGrid() reads both to
 * decide whether to attach an adapter. Tapping a listed app calls recordClick() before opening
 * that app's page. Every request posts to a path appended to the base URL set in the constructor.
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
import android.widget.Button;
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

public class BackDialogAds {
    private static String prefKey = "install_pref";
    private Activity activity;
    private LoadMakSekure adsLoader;
    private String baseUrl;
    /**
     * Last "success" value read from a getad response. It is 0 until one is parsed, and any value
     * other than 1 keeps showGrid from filling the list.
     */
    private int successCode = 0;
    /**
     * Holds the body of the latest count response; the code shown only stores it.
     */
    private String downloadResponse = "";
    /**
     * Created fresh by each show(), filled by parseAds, and indexed by position in the item click
     * handler.
     */
    private ArrayList<GridAd> adsList;
    private ListView listView;

    public BackDialogAds(Activity activity) {
        this.baseUrl = "";
        this.activity = activity;
        this.adsLoader = new LoadMakSekure(this.activity);
        // Each endpoint name is appended directly to this value, so it needs its trailing
        // separator: a base ending in "/ads/" gives "/ads/getad.php".
        this.baseUrl = this.adsLoader.EpochAdsService();
    }

    public void show() {
        final Dialog dialog = new Dialog(this.activity);
        // No title must be asked before setContentView, which throws if it comes after.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With a null parent, the root view's own layout params are not applied, so the window
        // size is set explicitly after show().
        View dialogView = LayoutInflater.from(this.activity).inflate(R.layout.layout_onbackdialog, null);
        Button btnNotNow = dialogView.findViewById(R.id.btn_no_backadsdialog);
        dialog.setContentView(dialogView);
        final Button btnYes = dialogView.findViewById(R.id.btn_yes_backadsdialog);
        Button btnMore = dialogView.findViewById(R.id.btn_more_backadsdialog);
        this.listView = dialogView.findViewById(R.id.list_adsview_backdialog);
        // With both flags off, back presses and outside touches do nothing, so only the three
        // buttons close the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // The dialog appears before any ads load; the list is filled later, when the network
        // response arrives.
        dialog.show();
        WindowManager.LayoutParams dialogParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        assert window != null;
        // The attributes are copied from the window so that only width and height change: full
        // width and the height of the content.
        dialogParams.copyFrom(window.getAttributes());
        dialogParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(dialogParams);
        // A new list per show(), so ads parsed for an earlier dialog are not carried into this
        // one.
        this.adsList = new ArrayList<>();
        // When offline, no request is made and the list stays as the layout inflated it; the
        // buttons still work.
        if (ConnectivityReceiver.isConnected()) {
            startAds();
        }

        btnNotNow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnYes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Dismissing first means the dialog's window is not still attached when the
                // finishing activity is destroyed.
                dialog.dismiss();
                BackDialogAds.this.activity.finish();
            }
        });

        btnMore.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                AppLinkLauncher.openMoreApps(BackDialogAds.this.activity);
            }
        });

    }

    private void startAds() {
        // Example: on the first call the flag is absent, so checkFirstRun returns false and the
        // count is sent; later calls return true and skip it. The two requests are queued
        // independently, and neither waits for the other.
        if (!checkFirstRun()) {
            updateDownloadCount();
        }
        fetchAds();
    }

    // Returns whether the install was already recorded, and marks it as recorded.
    private boolean checkFirstRun() {
        // The flag is stored in the preferences file named after the package, private,
        // under the same key TrendingDialogAds uses. Whichever dialog runs first
        // records the install for both.
        SharedPreferences prefs = this.activity.getSharedPreferences(this.activity.getPackageName(), Context.MODE_PRIVATE);
        boolean installRecorded = prefs.getBoolean(prefKey, false);
        if (!installRecorded) {
            // apply() updates the in-memory value at once and writes to disk in the background, so
            // a later check in the same process already reads true.
            prefs.edit().putBoolean(prefKey, true).apply();
        }
        return installRecorded;
    }

    private void fetchAds() {
        try {
            final String url = baseUrl + "getad.php";

            StringRequest postRequest = new StringRequest(Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    parseAds(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network or HTTP error, only a log line is written; parseAds and
                    // showGrid never run for this request.
                    Log.e("Error Grid Ads", "==>" + error.getMessage());
                }
            }) {
                @Override
                public String getBodyContentType() {
                    return "application/x-www-form-urlencoded; charset=UTF-8";
                }

                @Override
                protected Map<String, String> getParams() {
                    // Volley form-encodes this map into the POST body with the content type
                    // declared above.
                    Map<String, String> params = new HashMap<>();
                    params.put("packagename", BackDialogAds.this.activity.getPackageName());
                    // Fixed ad type for this dialog; TrendingDialogAds sends "3" to the same
                    // endpoint.
                    params.put("adtype", "2");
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
            // Expected shape: an object with an int "success" and, when it is 1, a "data" array of
            // objects with "app_name", "package_name" and "app_icon".
            JSONObject jResp = new JSONObject(response);
            // If the body is not JSON or lacks "success", the catch is reached and successCode
            // keeps its earlier value.
            this.successCode = jResp.getInt("success");
            if (this.successCode == 1) {
                JSONArray result = jResp.getJSONArray("data");
                for (int i = 0; i < result.length(); i++) {
                    // A missing field in any entry throws and ends the loop, but the earlier
                    // entries stay in adsList. For example, with 5 entries where the third lacks
                    // "app_icon", success is 1 and 2 ads are shown.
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
        // This runs after the catch as well, so showGrid decides from whatever state parsing left
        // behind.
        showGrid();
    }

    private void showGrid() {
        boolean show = true;
        // The list is shown only when success was 1 and at least one ad was parsed.
        if (this.successCode != 1) {
            show = false;
        } else if (this.adsList.size() <= 0) {
            show = false;
        }
        if (show && this.listView != null) {
            this.listView.setVisibility(View.VISIBLE);
            this.listView.setAdapter(new GridAdAdapter(this.activity, R.layout.ads_listitem_backdialog, this.adsList));
            this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes adsList directly because the adapter was built from this
                    // same list.
                    String clickedApp = BackDialogAds.this.adsList.get(position).getPackageName();
                    // The click count is only queued, so the app page opens without waiting for
                    // it.
                    BackDialogAds.this.recordClick(clickedApp);
                    AppLinkLauncher.openAppPage(BackDialogAds.this.activity, clickedApp);
                }
            });
        }
    }

    private void updateDownloadCount() {
        try {
            // Sends only this package's name, once per install as gated by checkFirstRun.
            final String url = baseUrl + "updatedownloadcount.php";
            StringRequest postRequest = new StringRequest(Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    BackDialogAds.this.downloadResponse = response;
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
                    params.put("packagename", BackDialogAds.this.activity.getPackageName());
                    return params;
                }
            };
            AppController.getInstance().addToRequestQueue(postRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call queues its own request, so repeated taps on an app send repeated counts.
     */
    public void recordClick(final String clickedApp) {
        try {
            final String url = baseUrl + "updatecount.php";
            StringRequest postRequest = new StringRequest(Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    BackDialogAds.this.downloadResponse = response;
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
                    // getParams runs when Volley builds the request body, not when the request is
                    // queued; it sends this call's own clickedApp.
                    params.put("frompackagename", BackDialogAds.this.activity.getPackageName());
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
