package epoch.zip.lock.clock.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Empty RelativeLayout subclass. Every constructor stores the context and then calls init, which
 * has no body.
 */
public class LockScreenView extends RelativeLayout {

	private Context context = null;
	private View view = null;
		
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

	/**
	 * The four-argument super constructor exists only from API 21, hence the TargetApi annotation.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public LockScreenView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		this.context = context;
		init();
	}

	private void init() {
	}
}
