package epoch.zip.lock.clock.utils;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.view.View;

/**
 * Singleton whose context is fixed by the first getInstance call.
 */
public class KeyguardHelper {

	private Context context = null;
	private static KeyguardHelper instance = null;
	
	private KeyguardHelper() {
		context = null;
	};
	
	private KeyguardHelper(Context context) {
		this.context = context;
	};
	
	public static KeyguardHelper getInstance(Context context) {
		if (instance == null) {
			if (context != null) {
				instance = new KeyguardHelper(context);
			} else {
				instance = new KeyguardHelper();
			}
		}
		return instance;
	}
	
	/**
	 * Verifies if Keyguard is Secure
	 * @return Returns true if Keyguard is Secure
	 */
    public boolean isKeyguardSecure() {
    	// Stays false when the KeyguardManager service is unavailable.
    	boolean result = false;
        KeyguardManager keyguardManager = (KeyguardManager) context
            .getSystemService(Context.KEYGUARD_SERVICE);
        if(keyguardManager != null) {
        	result = keyguardManager.isKeyguardSecure();
        }        
        return result;
    }
    
    /**
     * The context passed here must be an Activity, otherwise the cast throws ClassCastException.
     */
    public boolean isSoftKeyboardShown(Context context) {
    	boolean isSoftShown = false;
        final View contentView = ((Activity) context)
            .getWindow()
            .getDecorView()
            .findViewById(android.R.id.content);
        
        // Measured from the current layout. Root height minus content height above 100 is taken as
        // the keyboard being open. The threshold is raw pixels, not dp.
        int heightDiff = contentView.getRootView().getHeight() - contentView.getHeight();
        if (heightDiff > 100) {
        	isSoftShown = true;
        };
		return isSoftShown;
	}
    
    public int getStatusBarHeight() { 
        int result = 0;
        // Looks up the platform dimension by name. getIdentifier returns 0 when it is not found,
        // and then 0 is returned.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
