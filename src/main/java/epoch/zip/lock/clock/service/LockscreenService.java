/*
 * Runs as a sticky background service that, each time the screen turns off, stops
 * LockscreenViewService. When the phone has no ringing or active call, it then opens
 * LockscreenActivity as a fresh task. Each start command registers the screen-off receiver and,
 * based on KeyguardHelper, either disables the system keyguard through a kept KeyguardLock or
 * re-enables it. onDestroy unregisters the receiver and re-enables the keyguard, so stopping the
 * service restores the system lock.
 */
package epoch.zip.lock.clock.service;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;

import epoch.zip.lock.clock.activity.LockscreenActivity;
import epoch.zip.lock.clock.utils.KeyguardHelper;

/**
 * Lockscreen Service
 * Launches the lockscreen on the screen off broadcast from the operating system
 */

public class LockscreenService extends Service {
    private final String tag = "LockscreenService";
    private int startId = 0;
    private Context context = null;

    // Receiver to show up lockscreen via SCREEN_OFF broadcast
    private BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent built here uses the service's own context field, not the receiver's
            // context argument. Any call state other than idle (ringing or off-hook) counts as
            // busy and suppresses the lockscreen.
            if (context != null
                    && intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                Intent i = new Intent(LockscreenService.this.context,
                        LockscreenViewService.class);
                stopService(i);
                TelephonyManager telephonyManager = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                int callState = telephonyManager.getCallState();
                boolean busy = false;
                if (callState == TelephonyManager.CALL_STATE_IDLE) {
                    busy = false;
                } else {
                    busy = true;
                }
                if (!busy) {
                    launchLockscreen();
                }
            }
        }
    };

    private void registerScreenOffReceiver(boolean enabled) {
        if (enabled) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            registerReceiver(screenOffReceiver, filter);
        } else {
            if (screenOffReceiver != null) {
                unregisterReceiver(screenOffReceiver);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system restart the service after it is killed, and such a restart
        // may deliver a null intent, which is only logged.
        this.startId = startId;
        registerScreenOffReceiver(true);
        if (intent == null) {
            Log.d(tag, "LockscreenService onStartCommand intent NOT existed");
        }
        applyKeyguardState();
        return START_STICKY;
    }

    /**
     * Disables the default system keyguard or enables it again,
     * depending on the keyguard helper's state
     */
    private void applyKeyguardState() {
        // A new KeyguardManager is obtained on every start command. The KeyguardLock is made once
        // and kept, so onDestroy re-enables the lock that was disabled.
        obtainKeyguardLock();
        KeyguardHelper keyguardHelper = KeyguardHelper.getInstance(context);
        // A keyguard the helper reports as secure stays enabled; any other is disabled through the
        // kept lock.
        if (!keyguardHelper.isKeyguardSecure()) {
            setKeyguardEnabled(false);
        } else {
            setKeyguardEnabled(true);
        }
    }

    private KeyguardManager keyguardManager = null;
    private KeyguardManager.KeyguardLock keyguardLock = null;

    private void obtainKeyguardLock() {
        if (keyguardManager != null) {
            keyguardManager = null;
        }
        keyguardManager = (KeyguardManager) this
                .getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguardManager != null) {
            if (keyguardLock == null) {
                keyguardLock = keyguardManager.newKeyguardLock("keyguard");
            }
        }
    }

    private void setKeyguardEnabled(boolean enabled) {
        // Re-enabling needs a lock that was already created; disabling goes through the same lock,
        // which obtainKeyguardLock creates once a KeyguardManager is available.
        if (enabled) {
            if (keyguardLock != null) {
                keyguardLock.reenableKeyguard();
            }
        } else {
            if (keyguardManager != null) {
                keyguardLock.disableKeyguard();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        registerScreenOffReceiver(false);
        setKeyguardEnabled(true);
    }

    private void launchLockscreen() {
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a Service context.
        // CLEAR_TASK combined with it replaces any existing task, so a new LockscreenActivity
        // instance is shown each time.
        Intent intent = new Intent(context, LockscreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
