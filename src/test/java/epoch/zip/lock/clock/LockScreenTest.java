/*
 * Follows the lock screen from the settings switch, through the services and activity started on
 * screen-off, to the zipper drag that unlocks, and then checks the call and keyguard rules and
 * soft-keyboard detection. Robolectric runs no started service or activity by itself, so each test
 * takes the intent from the application's shadow and builds the component by hand in the order the
 * app would. The lock view is found among the window manager's views, and bitmaps are compared
 * with the images SecureImageLoader decodes.
 */
package epoch.zip.lock.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.SwitchCompat;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import epoch.zip.lock.clock.MitUtils.encryptedassets.SecureImageLoader;
import epoch.zip.lock.clock.activity.LockscreenActivity;
import epoch.zip.lock.clock.activity.SettingActivity;
import epoch.zip.lock.clock.service.LockscreenService;
import epoch.zip.lock.clock.service.LockscreenViewService;
import epoch.zip.lock.clock.utils.KeyguardHelper;
import epoch.zip.lock.clock.utils.LockScreenView;
import epoch.zip.lock.clock.utils.PrefsUtil;

/** The lock screen from the settings switch to the zipper unlock, then its rules. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();

    // ServiceController keeps the first context for the whole JVM, and its startLockScreen points
    // LockScreenPrefs at it: drop the one this test made, or later tests write to a dead application.
    @After
    public void dropServiceController() throws Exception {
        // The static field "instance" is looked up by name, so renaming it makes this throw
        // NoSuchFieldException after every test.
        Field instance = epoch.zip.lock.clock.utils.ServiceController.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void screenOffShowsLockAndZipperUnlocks() {
        // Zipper 4 and pendant 2 are stored so that the lock view's images can be compared against
        // those exact indexes.
        PrefsUtil.putIntValue(app, "zipperPOS", 4);
        PrefsUtil.putIntValue(app, "pendentPOS", 2);
        PrefsUtil.putString(app, "prf_is_set_", "on");
        PrefsUtil.putString(app, "display_name", "Ann");
        PrefsUtil.putString(app, "prf_date_time_status", "on");

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ((SwitchCompat) settings.findViewById(R.id.switch_locksetting)).performClick();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(LockscreenService.class.getName(), service.getComponent().getClassName());
        // The service is created and started from the captured intent, so the screen-off broadcast
        // below reaches a running service.
        Robolectric.buildService(LockscreenService.class, service).create().startCommand(0, 1);

        screenOff();
        shadowOf(app).getNextStoppedService(); // screen off first stops any lock view left showing
        Intent activity = shadowOf(app).getNextStartedActivity();
        assertEquals(LockscreenActivity.class.getName(), activity.getComponent().getClassName());
        // Setting up the lock activity is what starts the view service captured next.
        Robolectric.buildActivity(LockscreenActivity.class, activity).setup();
        Intent viewIntent = shadowOf(app).getNextStartedService();
        assertEquals(LockscreenViewService.class.getName(), viewIntent.getComponent().getClassName());
        ServiceController<LockscreenViewService> viewService =
                Robolectric.buildService(LockscreenViewService.class, viewIntent).create();
        // Idling runs the work posted while the view service was created, including adding the
        // lock window.
        shadowOf(Looper.getMainLooper()).idle();

        LockScreenView lock = lockView();
        assertEquals("Ann", ((TextView) lock.findViewById(R.id.lock_name)).getText().toString());
        // The time has to look like H:MM or HH:MM, and the date like two digits, a word, then two
        // digits.
        assertTrue(((TextView) lock.findViewById(R.id.lock_time)).getText().toString().matches("\\d{1,2}:\\d\\d"));
        assertTrue(((TextView) lock.findViewById(R.id.lock_date)).getText().toString().matches("\\d\\d \\S+ \\d\\d"));
        SecureImageLoader loader = new SecureImageLoader(app);
        ImageView zipper = (ImageView) lock.findViewById(R.id.lock_zipper);
        // The zipper image must be pixel-equal to asset 4 and differ from asset 0, which shows the
        // stored index was used.
        assertTrue(bitmapOf(zipper).sameAs(loader.zipperImage(4)));
        assertFalse(bitmapOf(zipper).sameAs(loader.zipperImage(0)));
        assertTrue(bitmapOf((ImageView) lock.findViewById(R.id.lock_pendant)).sameAs(loader.pendantImage(2)));

        // A height above zero shows the window was laid out; the drag distances are taken as
        // fractions of it.
        int height = lock.getHeight();
        assertTrue(height > 0);
        // A drag of half the height snaps back to 0 and stops nothing, while 90% of the height
        // stops the view service and so unlocks.
        drag(zipper, height / 2f);
        assertEquals(0f, zipper.getTranslationY(), 0f);
        assertNull(shadowOf(app).getNextStoppedService());
        drag(zipper, height * 0.9f);
        assertEquals(LockscreenViewService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Destroying the view service must remove the lock window from the window manager.
        viewService.destroy();
        assertNull(lockView());
    }

    @Test
    public void busyCallKeepsLockAwayAndKeyguardFollowsItsSecurity() {
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock keyguardLock = keyguard.newKeyguardLock("test");
        // A ringing call must keep screen-off from starting the lock activity.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING);
        ServiceController<LockscreenService> insecure =
                Robolectric.buildService(LockscreenService.class).create().startCommand(0, 1);
        screenOff();
        assertNull(shadowOf(app).getNextStartedActivity());
        // While the service runs on an insecure keyguard, the system keyguard lock is disabled,
        // and destroy enables it again.
        assertFalse(shadowOf(keyguardLock).isEnabled());
        insecure.destroy();
        assertTrue(shadowOf(keyguardLock).isEnabled());

        // Once the keyguard is secure, a new service leaves the system keyguard enabled.
        shadowOf(keyguard).setIsKeyguardSecure(true);
        Robolectric.buildService(LockscreenService.class).create().startCommand(0, 1);
        assertTrue(shadowOf(keyguardLock).isEnabled());
    }

    @Test
    public void softKeyboardIsSeenWhenItShortensTheContent() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View content = activity.findViewById(android.R.id.content);
        assertFalse(KeyguardHelper.getInstance(app).isSoftKeyboardShown(activity));
        // The content is laid out 300 px shorter than the root view, the height difference the
        // helper takes as a shown keyboard.
        content.layout(0, 0, content.getWidth(), content.getRootView().getHeight() - 300);
        assertTrue(KeyguardHelper.getInstance(app).isSoftKeyboardShown(activity));
    }

    private void screenOff() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The broadcast is delivered to receivers only when the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The LockScreenView among the windows, or null. */
    private LockScreenView lockView() {
        // The window manager's shadow lists every view added as a window, which is where the lock
        // view lives.
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windowManager.getViews()) {
            if (view instanceof LockScreenView) {
                return (LockScreenView) view;
            }
        }
        return null;
    }

    private static android.graphics.Bitmap bitmapOf(ImageView image) {
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    /** Presses the zipper, moves it down by dy and lets go. */
    private static void drag(View zipper, float dy) {
        // Down, move and up share one down time and are 10 ms apart; the up event at the moved
        // point ends the gesture so the release is handled.
        long t = SystemClock.uptimeMillis();
        zipper.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        zipper.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 10 + dy, 0));
        zipper.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 10 + dy, 0));
    }
}
