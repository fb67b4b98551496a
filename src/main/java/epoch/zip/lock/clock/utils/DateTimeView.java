/*
 * Writes the current date, 12-hour time and AM/PM marker into three TextViews given at
 * construction. Each updateTime call reads the clock again, so the caller refreshes the text by
 * calling it again, as LockScreenView does on each minute tick.
 */
package epoch.zip.lock.clock.utils;

import android.annotation.SuppressLint;
import android.widget.TextView;

import java.util.Calendar;

public class DateTimeView {

	private String dayNames[] =
		new String[] { "Sun", "Mon", "Tue", "Wed", "Thur", "Fri", "Sat"};

	private String monthNames[] =
		new String[] { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

	private TextView dateView, timeView, amPmView;

	/**
	 * The views are only stored here. updateTime writes text only when the date and time views are
	 * both non-null.
	 */
	public DateTimeView(TextView dateView, TextView timeView, TextView amPmView) {
		this.dateView = dateView;
		this.timeView = timeView;
		this.amPmView = amPmView;
	}

	@SuppressLint("SimpleDateFormat")
	public void updateTime() {
		if (dateView != null && timeView != null) {
			Calendar calendar = Calendar.getInstance();

			// Create a date string from the calendar instance.
			java.text.DateFormat df = new java.text.SimpleDateFormat("dd MMM yy");
			java.text.DateFormat tf = new java.text.SimpleDateFormat("h:mm");
			// "aa" gives the locale's AM/PM marker, shown apart because "h:mm" has none. At 13:00
			// the time reads "1:00" and, in an English locale, this reads "PM".
			java.text.DateFormat af = new java.text.SimpleDateFormat("aa");
			// timeString holds the time, e.g. "9:07", and is shown in timeView. dateString holds
			// the date, e.g. "05 Mar 24", and is shown in dateView. The formats follow the device
			// locale.
			String timeString=tf.format(calendar.getTime());
			String dateString=df.format(calendar.getTime());
			String amPmString=af.format(calendar.getTime());

			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);
			String dayName = dayNames[calendar.get(Calendar.DAY_OF_WEEK) - 1];
			int date = calendar.get(Calendar.DATE);
			String monthName = monthNames[calendar.get(Calendar.MONTH)];

			String hourText = (hour < 10 ? 0 + "" : "") + hour + ":";
			String clockText = (minute < 10 ? hourText + 0 : hourText) + minute;
			String dayText = dayName + "  " + date + " " + monthName;

			dateView.setText(dateString);
			timeView.setText(timeString);
			amPmView.setText(amPmString);
		}
	}
}
