/*
 * Checks the home screen's first-launch defaults, the Start flow through runtime permissions and
 * the overlay setting, the link buttons, and when the rate prompt appears. Each launch builds a
 * new MainActivity into home, and next() drains the intents it started one at a time, so
 * assertions follow the order of clicks. The rate prompt depends on a launch counter and a
 * first-launch time kept in the "apprater" preferences, which the test edits directly to move time
 * forward.
 */
package epoch.zip.lock.clock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.Button;

import epoch.zip.lock.clock.activity.MainActivity;
import epoch.zip.lock.clock.activity.SettingActivity;
import epoch.zip.lock.clock.utils.AppConstants;
import epoch.zip.lock.clock.utils.PrefsUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

/** Home screen: first launch, Start, the link buttons and the rate prompt. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private MainActivity home;

    /**
     * Every call builds and sets up a new MainActivity and replaces home; the previous instance is
     * not destroyed.
     */
    private void launch() {
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Pops the next intent started by the current home activity, or returns null when the queue is
     * empty.
     */
    private Intent next() {
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void firstLaunchStoresDefaultsAndRelaunchKeepsChoices() {
        // The first launch has to write the defaults: date display "on" and a white colour.
        launch();
        assertEquals("on", PrefsUtil.getString(app, "prf_date_time_status", ""));
        assertEquals(Color.WHITE, PrefsUtil.getIntValue(app, "set_color", 0));

        // Changed values must survive a second launch, so the defaults are written only when they
        // are not already present.
        PrefsUtil.putString(app, "prf_date_time_status", "off");
        PrefsUtil.putIntValue(app, "set_color", Color.RED);
        launch();
        assertEquals("off", PrefsUtil.getString(app, "prf_date_time_status", ""));
        assertEquals(Color.RED, PrefsUtil.getIntValue(app, "set_color", 0));
    }

    @Test
    public void startAsksPermissionsAndOverlayThenOpensSettings() {
        launch();
        home.findViewById(R.id.btn_Start).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        // The permissions are requested with code 200, and that code is passed back to
        // onRequestPermissionsResult below.
        assertEquals(200, asked.requestCode);
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.READ_PHONE_STATE));
        List<String> started = new ArrayList<>();
        // Every started intent is drained because one Start click can start more than one; the
        // overlay settings screen must be among them.
        for (Intent i; (i = next()) != null; ) {
            started.add(i.getAction());
        }
        assertTrue(started.contains(Settings.ACTION_MANAGE_OVERLAY_PERMISSION));

        // A refusal opens nothing; granting, as Android answers it, opens the settings.
        int[] oneDenied = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED};
        home.onRequestPermissionsResult(200, asked.requestedPermissions, oneDenied);
        assertNull(next());
        // The permissions are granted in the shadow first so that any check made while the result
        // is handled also sees them as held.
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // new int[n] is all zeros, and PERMISSION_GRANTED is 0, so this reports every permission
        // as granted.
        home.onRequestPermissionsResult(200, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        assertEquals(SettingActivity.class.getName(), next().getComponent().getClassName());

        // Once all is held, Start opens the settings at once and asks nothing.
        ShadowSettings.setCanDrawOverlays(true);
        home.findViewById(R.id.btn_Start).performClick();
        assertEquals(SettingActivity.class.getName(), next().getComponent().getClassName());
        // With everything already held, Start must open exactly one screen.
        assertNull(next());
    }

    @Test
    public void linkButtonsSendTheirIntentsAndPrivacyOnlyWhenConnected() {
        launch();
        home.findViewById(R.id.btn_more_apps).performClick();
        assertEquals(AppConstants.DEVELOPER_URL, next().getDataString());
        home.findViewById(R.id.btn_rate_us).performClick();
        assertEquals("market://details?id=epoch.zip.lock.clock", next().getDataString());
        home.findViewById(R.id.btn_share).performClick();
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT, and the share text is read from
        // it.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(AppConstants.CREATED_VIA_TEXT, share.getStringExtra(Intent.EXTRA_TEXT));
        home.findViewById(R.id.txt_privacypolicy).performClick();
        assertEquals(home.getString(R.string.privacy_url), next().getDataString());

        // A null active network makes the device look offline, and the privacy link then starts
        // nothing.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        home.findViewById(R.id.txt_privacypolicy).performClick();
        assertNull(next());
    }

    /** Launches the home screen and returns the dialog it showed, or null. */
    private Dialog launchForPrompt() {
        // The shown-dialog count is taken before launching so that a dialog left from an earlier
        // launch is not taken for a new one.
        int shown = ShadowDialog.getShownDialogs().size();
        launch();
        return ShadowDialog.getShownDialogs().size() > shown ? ShadowDialog.getLatestDialog() : null;
    }

    private static Button button(Dialog dialog, int index, String text) {
        // The prompt's buttons are direct children of the first child of the content frame; the
        // helper checks the label so a reordered layout fails clearly.
        ViewGroup content = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        Button button = (Button) content.getChildAt(index);
        assertEquals(text, button.getText().toString());
        return button;
    }

    @Test
    public void ratePromptAfterThreeLaunchesAndThreeDays() {
        // Mode 0 is MODE_PRIVATE, so these are the same preferences the prompt logic keeps.
        SharedPreferences rater = app.getSharedPreferences("apprater", 0);
        // Four days is 4 * 86,400,000 = 345,600,000 ms before now, past the three-day threshold.
        long fourDaysAgo = System.currentTimeMillis() - 4 * 24 * 60 * 60 * 1000L;
        assertNull(launchForPrompt());
        assertNull(launchForPrompt());
        // Each launch increments launch_count, so three launches on the same day give a count of 3
        // but no prompt.
        assertNull("3 launches, but not 3 days", launchForPrompt());
        assertEquals(3, rater.getLong("launch_count", 0));

        // The count is reset to 1 and the first launch moved back four days; the next launch makes
        // 2 (no prompt) and the one after makes 3 (prompt).
        rater.edit().putLong("launch_count", 1).putLong("date_firstlaunch", fourDaysAgo).commit();
        assertNull("3 days, but 2 launches", launchForPrompt());
        Dialog prompt = launchForPrompt();
        assertNotNull(prompt);
        button(prompt, 1, "Rate " + AppConstants.APP_NAME).performClick();
        assertEquals("market://details?id=" + AppConstants.PACKAGE_NAME, next().getDataString());
        assertFalse(prompt.isShowing());

        // After "Rate", the next launch shows the prompt again, as it does after "Remind me
        // later"; only "No, thanks" stops it for good.
        prompt = launchForPrompt();
        button(prompt, 2, "Remind me later").performClick();
        assertFalse(prompt.isShowing());

        prompt = launchForPrompt();
        button(prompt, 3, "No, thanks").performClick();
        assertFalse(prompt.isShowing());
        assertNull(launchForPrompt());
    }
}
