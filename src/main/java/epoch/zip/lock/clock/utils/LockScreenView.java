/*
 * Builds the lock screen from settings in the app's default preferences, read through PrefsUtil:
 * background, optional date/time and name, two optional framed photos, and the zipper and pendant.
 * A single SecureImageLoader turns stored positions into bitmaps for the background, photos,
 * frames, masks, zipper and pendant. The minute-tick receiver is registered while the view is
 * attached to a window and refreshes the DateTimeView, if one was made. A long enough drag of the
 * zipper stops LockscreenViewService; this view does not remove itself.
 */
package epoch.zip.lock.clock.utils;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import epoch.zip.lock.clock.MitUtils.encryptedassets.SecureImageLoader;
import epoch.zip.lock.clock.R;
import epoch.zip.lock.clock.activity.SetPhotosActivity;
import epoch.zip.lock.clock.service.LockscreenViewService;

/**
 * The lock screen. Every constructor stores the context and then calls init, which inflates
 * layout_lockscreen and shows the user's choices; dragging the zipper down unlocks.
 */
public class LockScreenView extends RelativeLayout {

	/**
	 * Used for inflation, preference reads and receiver registration in attach and detach.
	 */
	private Context context = null;
	private View view = null;
	/**
	 * Stays null unless the date/time setting is "on", so the tick receiver then does nothing.
	 */
	private DateTimeView dateTimeView = null;

	// Ticks each minute while the view is attached to a window.
	private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (dateTimeView != null) {
				dateTimeView.updateTime();
			}
		}
	};
		
	public LockScreenView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public LockScreenView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public LockScreenView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public LockScreenView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		this.context = context;
		init();
	}

	private void init() {
		// Inflated with attachToRoot false and then added, so the root gets layout params from
		// this RelativeLayout.
		view = LayoutInflater.from(context).inflate(R.layout.layout_lockscreen, this, false);
		addView(view);
		SecureImageLoader imageLoader = new SecureImageLoader(context);

		// Same precedence as SettingActivity.refreshBackground: gallery photo, colour, built-in image.
		ImageView background = view.findViewById(R.id.lock_background);
		if (PrefsUtil.getBoolean(context, "prf_gallery_img", false)) {
			background.setImageBitmap(BitmapLoader.loadBitmap(Uri.parse(PrefsUtil.getString(context, "prf_my_photo_uri", ""))));
		} else if (PrefsUtil.getBoolean(context, "prf_bg_color", false)) {
			background.setBackgroundColor(PrefsUtil.getIntValue(context, "set_BG_color", 0));
		} else {
			// prf_bg_img is an index into the loader's built-in backgrounds; it defaults to 0.
			background.setImageBitmap(imageLoader.backgroundImage(PrefsUtil.getInt(context, "prf_bg_img", 0)));
		}

		// A missing key reads as "", so the date/time block is skipped unless the value is "on" in
		// any letter case.
		if (PrefsUtil.getString(context, "prf_date_time_status", "").equalsIgnoreCase("on")) {
			// datefontName holds an int position into FONT_PATHS, whereas namefontName holds a
			// path string.
			Typeface dateFont = Typeface.createFromAsset(context.getAssets(), AppConstants.FONT_PATHS[PrefsUtil.getInt(context, "datefontName", 0)]);
			int dateColor = PrefsUtil.getIntValue(context, "set_color", Color.WHITE);
			// The order date, time, am/pm must match the DateTimeView constructor, which takes the
			// entries by index.
			TextView[] dateTimeViews = { view.findViewById(R.id.lock_date),
				view.findViewById(R.id.lock_time), view.findViewById(R.id.lock_am_pm) };
			for (TextView textView : dateTimeViews) {
				textView.setTypeface(dateFont);
				textView.setTextColor(dateColor);
			}
			dateTimeView = new DateTimeView(dateTimeViews[0], dateTimeViews[1], dateTimeViews[2]);
			// Fills the text now, because ACTION_TIME_TICK only arrives at the next minute change.
			dateTimeView.updateTime();
		}

		if (PrefsUtil.getString(context, "prf_is_set_", "").equalsIgnoreCase("on")) {
			TextView nameView = view.findViewById(R.id.lock_name);
			nameView.setText(PrefsUtil.getString(context, "display_name", "Name"));
			// The stored value is used directly as an asset path, defaulting to the first font.
			nameView.setTypeface(Typeface.createFromAsset(context.getAssets(), PrefsUtil.getString(context, "namefontName", AppConstants.FONT_PATHS[0])));
			nameView.setTextColor(PrefsUtil.getIntValue(context, "set_name_color", Color.WHITE));
		}

		if (PrefsUtil.getString(context, "set_photos", "").equalsIgnoreCase("on")) {
			// One frame position serves both photo slots, so both get the same mask and frame.
			int frame = PrefsUtil.getInt(context, "prf_selected_frame_position", 0);
			showPhoto(imageLoader, frame, "prf_is_set_uri_first", "prf_selected_uri_first", R.id.lock_photo_first, R.id.lock_frame_first);
			showPhoto(imageLoader, frame, "prf_is_set_uri_second", "prf_selected_uri_second", R.id.lock_photo_second, R.id.lock_frame_second);
		}

		final ImageView pendantView = view.findViewById(R.id.lock_pendant);
		final ImageView zipperView = view.findViewById(R.id.lock_zipper);
		// getIntValue reads the same store as getInt, so positions written by either setter are
		// found here.
		pendantView.setImageBitmap(imageLoader.pendantImage(PrefsUtil.getIntValue(context, "pendentPOS", 0)));
		zipperView.setImageBitmap(imageLoader.zipperImage(PrefsUtil.getIntValue(context, "zipperPOS", 0)));

		// The zipper and its pendant follow the finger down. Let go past two thirds of the height
		// to unlock; earlier, they go back up.
		zipperView.setOnTouchListener(new OnTouchListener() {
			// Raw screen Y at touch-down. Raw coordinates do not move with the view's own
			// translation, so the drag distance stays steady while the zipper follows the finger.
			private float startY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					startY = event.getRawY();
					break;
				case MotionEvent.ACTION_MOVE:
					// Clamped at 0, so dragging upward leaves the zipper at rest; a finger 300 px
					// below its start moves both views down 300 px.
					float dy = Math.max(0, event.getRawY() - startY);
					zipperView.setTranslationY(dy);
					pendantView.setTranslationY(dy);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// The threshold is two thirds of this view's height: at 1200 px tall, a zipper
					// released at 850 px unlocks and one at 700 px snaps back. ACTION_CANCEL takes
					// the same path, so a cancelled drag past the line also unlocks.
					if (zipperView.getTranslationY() > getHeight() * 2 / 3f) {
						context.stopService(new Intent(context, LockscreenViewService.class));
					} else {
						zipperView.setTranslationY(0);
						pendantView.setTranslationY(0);
					}
					break;
				}
				// Consuming every event, including ACTION_DOWN, is what makes the later MOVE and
				// UP events come to this listener.
				return true;
			}
		});
	}

	/**
	 * Shows a stored photo masked and framed as SetPhotosActivity does, when that slot is set.
	 */
	private void showPhoto(SecureImageLoader imageLoader, int frame, String isSetKey, String uriKey, int photoId, int frameId) {
		// A slot whose flag is false is left untouched. The frame index selects both the mask and
		// the overlay, so they line up.
		if (PrefsUtil.getBoolean(context, isSetKey, false)) {
			Bitmap photo = BitmapLoader.loadBitmap(Uri.parse(PrefsUtil.getString(context, uriKey, "")));
			((ImageView) view.findViewById(photoId)).setImageBitmap(SetPhotosActivity.composeMaskedBitmap(photo, imageLoader.maskImage(frame)));
			((ImageView) view.findViewById(frameId)).setImageBitmap(imageLoader.frameImage(frame));
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Pairs with the unregister in onDetachedFromWindow; an unregister without a matching
		// register throws IllegalArgumentException.
		context.registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
	}

	@Override
	protected void onDetachedFromWindow() {
		// Unregistered before the superclass detach, so no tick reaches the view after it leaves
		// the window.
		context.unregisterReceiver(timeTickReceiver);
		super.onDetachedFromWindow();
	}
}
