/*
 * Asks the user to rate the app once enough launches and days have passed, keeping its counters in
 * the private "apprater" preferences file. maybeShowRatePrompt is meant to be called once per
 * launch. It passes its own editor to showRateDialog so that "No, thanks" can set the opt-out
 * flag, which makes every later call return at once.
 */
package epoch.zip.lock.clock.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AppRater {

	private final static String APP_NAME = AppConstants.APP_NAME;
	private final static String PACKAGE_NAME = AppConstants.PACKAGE_NAME;
	
	private final static int LAUNCH_COUNT_THRESHOLD = 3;
	private final static int DAYS_THRESHOLD = 3;
	 
	/**
	 * Each call counts as one launch; the first call also records the first-launch time.
	 */
	public static void maybeShowRatePrompt(Activity activity) {
	    SharedPreferences prefs = activity.getSharedPreferences("apprater", Context.MODE_PRIVATE);
	 
	    // After the user opts out, nothing more is counted or shown.
	    if (prefs.getBoolean("dontshowagain", false)) { return ; }
	    SharedPreferences.Editor editor = prefs.edit();
	 
	    long launchCount = prefs.getLong("launch_count", 0);
	    launchCount++;
	    editor.putLong("launch_count", launchCount);
	 
	    // A stored value of 0 means no first launch has been recorded yet, so the current time is
	    // saved once and kept from then on.
	    Long dateFirstLaunch = prefs.getLong("date_firstlaunch", 0);
	    if (dateFirstLaunch.longValue() == 0) {
	        dateFirstLaunch = System.currentTimeMillis();
	        editor.putLong("date_firstlaunch", dateFirstLaunch);
	    }
	 
	    // Both limits must hold: at least 3 launches and 3 × 86,400,000 = 259,200,000 ms since the
	    // first launch. The `1000L` makes the product a long. For example, a third launch four
	    // days after the first shows the dialog. "Remind me later" only dismisses it, so every
	    // later launch shows it again.
	    if (launchCount >= LAUNCH_COUNT_THRESHOLD &&
	    	System.currentTimeMillis() >= dateFirstLaunch + (DAYS_THRESHOLD * 24 * 60 * 60 * 1000L)) {	   		
	    	showRateDialog(activity, editor);
	    }
	 
	    // Commits the counters right away, while the dialog is still open; a later "No, thanks"
	    // commits the opt-out flag on its own.
	    editor.commit();
	}

	/**
	 * Builds the dialog in code. It has three buttons: open the store page for PACKAGE_NAME,
	 * dismiss, or opt out through the given editor.
	 */
	public static void showRateDialog(
		final Activity activity,
		final SharedPreferences.Editor editor) {
		final Dialog dialog = new Dialog(activity);
		dialog.setTitle("Rate " + APP_NAME);
		LinearLayout ll = new LinearLayout(activity);
		ll.setOrientation(LinearLayout.VERTICAL);

		TextView tv = new TextView(activity);
		tv.setText("If you enjoy using " + APP_NAME + ", please take a moment to rate it. Thanks for your support!");
		tv.setWidth(240);
		tv.setPadding(8, 0, 8, 10);
		ll.addView(tv);

		Button b1 = new Button(activity);
		b1.setText("Rate " + APP_NAME);
		b1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.startActivity(
					new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + PACKAGE_NAME)));
				dialog.dismiss();
			}
		});

		ll.addView(b1);

		Button b2 = new Button(activity);
		b2.setText("Remind me later");
		b2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		ll.addView(b2);

		Button b3 = new Button(activity);
		b3.setText("No, thanks");
		b3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null editor still dismisses but records no opt-out, so the prompt can return.
				if (editor != null) {
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}
				dialog.dismiss();
			}
		});
		ll.addView(b3);

		dialog.setContentView(ll);
		dialog.show();
	}
}
