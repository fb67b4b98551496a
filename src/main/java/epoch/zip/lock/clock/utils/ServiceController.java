/*
 * Starts and stops the lock-screen services from one process-wide instance. That instance keeps
 * the context from the first getInstance call. startLockScreen prepares LockScreenPrefs and then
 * starts LockscreenService. stopLockScreen stops the view service before the main service.
 */
package epoch.zip.lock.clock.utils;

import android.content.Context;
import android.content.Intent;

import epoch.zip.lock.clock.service.LockscreenService;
import epoch.zip.lock.clock.service.LockscreenViewService;

public class ServiceController {

	public static final String SOFT_KEY_EXTRA = "ISSOFTKEY";
	public static final String LOCK_EXTRA = "ISLOCK";
	
	private static ServiceController instance = null;
	private Context appContext = null;
	
	private ServiceController() {
		appContext = null;
	}
	
	private ServiceController(Context context) {
		appContext = context;
	}

	/**
	 * The first call decides the stored context; contexts passed in later calls are ignored.
	 */
	public static ServiceController getInstance(Context context) {	
		if (instance == null) {
			if (context != null) {
				instance = new ServiceController(context);
			} else {
				instance = new ServiceController();
			}
		}
		return instance;	
	}
		
	public void startLockScreen() {
      // Initialises the LOCKSCREEN store before the service starts, since its setters do nothing
      // and its getters need it.
      LockScreenPrefs.init(appContext);
      Intent intent = new Intent(appContext, LockscreenService.class);
      appContext.startService(intent);      
	}

	public void stopLockScreen() {
      Intent intent = new Intent(appContext, LockscreenViewService.class);
      appContext.stopService(intent);
      intent = new Intent(appContext, LockscreenService.class);
      appContext.stopService(intent);
	}
}
