/*
 * Never draws a screen of its own: the whole lifecycle of this activity runs inside onCreate.
 */
package epoch.zip.lock.clock.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import epoch.zip.lock.clock.service.LockscreenViewService;

/**
 * Started by LockscreenService on screen off. Shows over the keyguard, starts the lock view
 * service and finishes.
 */
public class LockscreenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setShowWhenLocked exists from API 27, and older versions get the same effect from the
        // window flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
        startService(new Intent(this, LockscreenViewService.class));
        // Finishing right away leaves the service's overlay window, not this activity, as what the
        // user sees.
        finish();
    }
}
