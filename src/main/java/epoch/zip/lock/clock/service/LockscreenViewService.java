/*
 * Keeps the window manager and the view between onCreate and onDestroy; this is the only state it
 * holds.
 */
package epoch.zip.lock.clock.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.WindowManager;

import epoch.zip.lock.clock.utils.LockScreenView;

/**
 * Shows LockScreenView as a full-screen overlay window while the service runs. onCreate runs once
 * per service instance, so the view is added only once; stopping the service removes it.
 */
public class LockscreenViewService extends Service {
    private WindowManager windowManager = null;
    private LockScreenView lockScreenView = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // TYPE_PHONE is not allowed for apps from API 26, so newer versions use
        // TYPE_APPLICATION_OVERLAY. Both need the draw-over-other-apps permission, and without it
        // addView throws.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        // Without FLAG_NOT_FOCUSABLE or FLAG_NOT_TOUCHABLE, the window takes touches and keys.
        // TRANSLUCENT lets transparent parts of the view show what lies below.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, type,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN,
                PixelFormat.TRANSLUCENT);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        lockScreenView = new LockScreenView(this);
        windowManager.addView(lockScreenView, params);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service can only be started; binding is not supported.
        return null;
    }

    @Override
    public void onDestroy() {
        windowManager.removeView(lockScreenView);
        super.onDestroy();
    }
}
