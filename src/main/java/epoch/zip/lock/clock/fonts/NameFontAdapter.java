/*
 * Lists font asset files as rows that preview a fixed sample name in each font. It builds rows the
 * same way as the clock font list, but with its own row layout.
 */
package epoch.zip.lock.clock.fonts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import epoch.zip.lock.clock.R;

public class NameFontAdapter extends ArrayAdapter<String> {

    private final String[] fontFiles;

    private final Activity activity;

    public NameFontAdapter(Activity activity, String[] fontFiles) {
        super(activity, R.layout.dlg_set_name_font_row, fontFiles);
        this.activity = activity;
        this.fontFiles = fontFiles;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = activity.getLayoutInflater();

        // A new row is inflated on every call, ignoring the recycled view.
        @SuppressLint("ViewHolder") View rowView = inflater.inflate(R.layout.dlg_set_name_font_row, null, true);

        try {
            TextView txtName = rowView.findViewById(R.id.txt_SetNameRow);
            // If the font cannot be loaded, the exception is printed and the row keeps its
            // layout's default text and typeface, since the sample text is never set.
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), fontFiles[position]);
            // The sample text is a fixed literal and is not localised.
            txtName.setText("John");
            txtName.setTypeface(tf);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowView;
    }
}
