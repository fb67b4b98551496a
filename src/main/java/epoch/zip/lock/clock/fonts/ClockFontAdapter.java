/*
 * Lists font asset files as preview rows, each showing the current time and date in that font.
 * getView inflates a new row on every call and loads the typeface from assets. It formats the time
 * when the row is built, so the shown time is whatever it was at that moment.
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

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ClockFontAdapter extends ArrayAdapter<String> {

    private final String[] fontFiles;

    private final Activity activity;

    public ClockFontAdapter(Activity activity, String[] fontFiles) {
        super(activity, R.layout.dlg_sel_font_row, fontFiles);
        this.activity = activity;
        this.fontFiles = fontFiles;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = activity.getLayoutInflater();

        // The recycled view argument is ignored, so every call inflates a new row. With a null
        // root, the attach flag has no effect.
        @SuppressLint("ViewHolder") View rowView = inflater.inflate(R.layout.dlg_sel_font_row, null, true);

        try {
            TextView txtName = rowView.findViewById(R.id.txtNameRow);
            // Each fontFiles entry is a path inside assets. If loading fails, the catch returns
            // the row with its layout's default text and typeface.
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), fontFiles[position]);
            Calendar cal = Calendar.getInstance();
            // hh is a 12-hour clock without an AM/PM marker, so 14:05 shows as 02:05. The second
            // line gives the full weekday, month name and day in the default locale.
            @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("hh:mm");
            @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf2 = new SimpleDateFormat("EEEE, MMMM d");
            txtName.setText(sdf.format(cal.getTime()) + "\n" + sdf2.format(cal.getTime()));
            txtName.setTypeface(tf);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowView;
    }
}
