/*
 * BaseAdapter that shows a list of GridAd as rows inflated from a given layout. Each row's name is
 * set at once and its icon when a Volley image request answers. Requests go through
 * AppController's shared queue, and the answer sets the bitmap on that row's own ImageView.
 */
package epoch.zip.lock.clock.MitUtils.AdsGridServiceUtils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

import epoch.zip.lock.clock.R;

import java.util.ArrayList;

/**
 * Rows of app name and icon. The row layout must hold ads_app_name and ads_app_icon.
 */
public class GridAdAdapter extends BaseAdapter {
    private Activity activity;
    private int layoutId;
    private ArrayList<GridAd> adsList;

    public GridAdAdapter(Activity activity, int layoutId, ArrayList<GridAd> adsList) {
        this.activity = activity;
        this.layoutId = layoutId;
        this.adsList = adsList;
    }

    @Override
    public int getCount() {
        // The list must not be null. Its size is read on every call, so entries added to it later
        // count the next time the view asks.
        return adsList.size();
    }

    @Override
    public Object getItem(int position) {
        return adsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids move when the list changes.
        return position;
    }

    /**
     * Each call inflates a new row, so an icon that arrives late cannot land in a reused row. A
     * failed icon leaves the layout's image.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = activity.getLayoutInflater().inflate(layoutId, parent, false);
        TextView appName = row.findViewById(R.id.ads_app_name);
        final ImageView appIcon = row.findViewById(R.id.ads_app_icon);
        GridAd ad = adsList.get(position);
        appName.setText(ad.getAppName());

        // A max width and height of 0 let Volley decode the icon at full size. A new request is
        // queued on every getView call, including for rows already shown.
        ImageRequest iconRequest = new ImageRequest(ad.getIconUrl(), new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                appIcon.setImageBitmap(bitmap);
            }
        }, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        AppController.getInstance().addToRequestQueue(iconRequest);
        return row;
    }
}
