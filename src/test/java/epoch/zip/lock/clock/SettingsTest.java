/*
 * Robolectric tests of SettingActivity and of the launch counter the screens keep in AdCountPrefs.
 * They tap the lock switch on and off and check both preference stores and the started and stopped
 * LockscreenService, tap each row and check the activity it starts, and change preferences behind
 * an open screen to check the previews after pause and resume. They also leave every screen by its
 * back button and by the Back key, and open screens repeatedly to trace the counter. The ad
 * classes never load an ad, so every ad branch takes its no-ad path.
 */
package epoch.zip.lock.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import epoch.zip.lock.clock.MitUtils.AdCountPrefs;
import epoch.zip.lock.clock.activity.PendantPreviewActivity;
import epoch.zip.lock.clock.activity.SelectBackgroundActivity;
import epoch.zip.lock.clock.activity.SetDateTimeActivity;
import epoch.zip.lock.clock.activity.SetMyPhotoActivity;
import epoch.zip.lock.clock.activity.SetNameActivity;
import epoch.zip.lock.clock.activity.SetPhotosActivity;
import epoch.zip.lock.clock.activity.SetThemeActivity;
import epoch.zip.lock.clock.activity.SettingActivity;
import epoch.zip.lock.clock.activity.ZipperPreviewActivity;
import epoch.zip.lock.clock.service.LockscreenService;
import epoch.zip.lock.clock.utils.AppConstants;
import epoch.zip.lock.clock.utils.PrefsUtil;

/** The settings screen, and the launch-count cycle the screens keep in AdCountPrefs. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * A fresh application per test means preferences and AdCountPrefs counters start from nothing,
     * which the counter sequence below depends on.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void lockSwitchStartsAndStopsTheLockScreen() {
        Activity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The first tap turns the lock on, expected in two places: ISLOCK in the LOCKSCREEN
        // preferences and lock_status through PrefsUtil.
        activity.findViewById(R.id.switch_locksetting).performClick();
        assertTrue(app.getSharedPreferences("LOCKSCREEN", Context.MODE_PRIVATE).getBoolean("ISLOCK", false));
        assertEquals("on", PrefsUtil.getString(app, "lock_status", ""));
        assertEquals(LockscreenService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        assertEquals("Enable slidelock successfully", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.switch_locksetting).performClick();
        // The second tap is expected to undo all three; the default true makes a missing ISLOCK
        // key fail rather than pass.
        assertFalse(app.getSharedPreferences("LOCKSCREEN", Context.MODE_PRIVATE).getBoolean("ISLOCK", true));
        assertEquals("off", PrefsUtil.getString(app, "lock_status", ""));
        shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService(); // the view service goes first
        assertEquals(LockscreenService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());

        // SET_NEW_PASSWORD is the system action that asks the user to set a new screen lock, so
        // this row hands off to Android instead of an app screen.
        activity.findViewById(R.id.disablescreenlock).performClick();
        assertEquals("android.app.action.SET_NEW_PASSWORD", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void rowsOpenTheirScreensAndBackFinishes() {
        Activity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The two arrays pair by index: a row added to one needs its activity at the same position
        // in the other.
        int[] rows = {R.id.rel_setZipper, R.id.rel_setPendent, R.id.rel_setTheme, R.id.rel_setDateAndTime,
                R.id.rel_NameSetting, R.id.rel_setPhotos};
        Class<?>[] screens = {ZipperPreviewActivity.class, PendantPreviewActivity.class, SetThemeActivity.class,
                SetDateTimeActivity.class, SetNameActivity.class, SetPhotosActivity.class};
        for (int i = 0; i < rows.length; i++) {
            // getNextStartedActivity removes each intent it returns, so every pass sees only the
            // intent from its own tap.
            activity.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        activity.findViewById(R.id.btn_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void previewsAreReadAgainOnResume() {
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        Activity activity = controller.get();
        ImageView zipper = activity.findViewById(R.id.imgZipperPreview);
        ImageView pendant = activity.findViewById(R.id.imgPendentPreview);
        ImageView theme = activity.findViewById(R.id.img_setThemePic);
        // The shadow records the resource each drawable came from, so the icon is identified by
        // its index in AppConstants without comparing pixels.
        assertEquals((int) AppConstants.ZIPPER_ICONS[0], shadowOf(zipper.getDrawable()).getCreatedFromResId());
        // The preview is not red at first, so the red found later can only come from the resume.
        assertNotEquals(Color.RED, ((BitmapDrawable) theme.getDrawable()).getBitmap().getPixel(25, 25));

        PrefsUtil.putInt(app, "prf_zipper_img", 5);
        PrefsUtil.putInt(app, "prf_pendant_img", 7);
        PrefsUtil.putBoolean(app, "prf_bg_color", true);
        PrefsUtil.putIntValue(app, "set_BG_color", Color.RED);
        // The views were looked up before pause and resume, so the checks below expect the same
        // ImageViews to receive new drawables.
        controller.pause().resume();
        assertEquals((int) AppConstants.ZIPPER_ICONS[5], shadowOf(zipper.getDrawable()).getCreatedFromResId());
        assertEquals((int) AppConstants.PENDANT_ICONS[7], shadowOf(pendant.getDrawable()).getCreatedFromResId());
        assertEquals(Color.RED, ((BitmapDrawable) theme.getDrawable()).getBitmap().getPixel(25, 25));
    }

    /** Leaving each screen, by its back button or the Back key, runs its ad path through the stand-ins and finishes it. */
    @Test
    public void everyScreenLeavesThroughItsAdPath() {
        Class<?>[] screens = {ZipperPreviewActivity.class, SelectBackgroundActivity.class, SetThemeActivity.class,
                SetMyPhotoActivity.class, SetDateTimeActivity.class, SetNameActivity.class, SetPhotosActivity.class};
        for (Class<?> screen : screens) {
            // asSubclass gives the Class<? extends Activity> that buildActivity needs; a listed
            // class that is not an Activity throws here.
            Activity byButton = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get();
            byButton.findViewById(R.id.btn_back).performClick();
            assertTrue(screen.getSimpleName(), byButton.isFinishing());
            AdCountPrefs.setRewardCount(app, AdCountPrefs.rewardgShowCount); // the rewarded branch on the Back key
            Activity byKey = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get();
            // Calling onBackPressed directly takes the Back-key path without dispatching a key
            // event.
            byKey.onBackPressed();
            assertTrue(screen.getSimpleName(), byKey.isFinishing());
        }
    }

    /** Each open climbs the splash count to splashShowCount, the next resets it; a show count of 10 stops it. */
    @Test
    public void launchCountCyclesUntilTheShowCountReachesTen() {
        // With the counter climbing to 3 and resetting on the next open, five opens give 1, 2, 3,
        // 0, 1.
        int[] expected = {1, 2, 3, 0, 1};
        for (int count : expected) {
            Robolectric.buildActivity(SettingActivity.class).setup();
            assertEquals(count, AdCountPrefs.getSplashCount(app));
        }
        // Once the start-app show count is 10, opening SettingActivity leaves the counter at 1.
        AdCountPrefs.setStartAppShowCount(app, 10);
        Robolectric.buildActivity(SettingActivity.class).setup();
        assertEquals(1, AdCountPrefs.getSplashCount(app));

        // ZipperPreviewActivity still counts after that, from 1 to 2, and stops only when the ad
        // show count reaches 10.
        Robolectric.buildActivity(ZipperPreviewActivity.class).setup();
        assertEquals(2, AdCountPrefs.getSplashCount(app));
        AdCountPrefs.setAdShowCount(app, 10);
        Robolectric.buildActivity(ZipperPreviewActivity.class).setup();
        assertEquals(2, AdCountPrefs.getSplashCount(app));
    }
}
