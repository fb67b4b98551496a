/*
 * Robolectric tests that drive the ads screens against a local ads server run as a separate java
 * process. The server prints one line per request, a reader thread adds these lines to requests,
 * and the tests count lines by substring to check what was sent. Volley answers land on the main
 * looper, which Robolectric runs only when asked, so every wait goes through await. The server and
 * its request lines are shared by all tests, so each test compares against a count taken before it
 * acts, or waits for a package that only it clicks.
 */
package epoch.zip.lock.clock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import epoch.zip.lock.clock.activity.MainActivity;
import epoch.zip.lock.clock.activity.RecommendedActivity;
import epoch.zip.lock.clock.activity.SettingActivity;
import epoch.zip.lock.clock.utils.AppConstants;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The ads service's lists: hot apps, exit dialog, home grid, recommended apps, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdsServiceTest {
    private static Process server;
    /** The requests the stand-in printed, one a line. */
    private static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    @BeforeClass
    public static void startServer() throws Exception {
        // Gives up after a minute of attempts, failing the class setup through the assert.
        long deadline = System.currentTimeMillis() + 60000;
        while (true) {
            server = new ProcessBuilder("java", "stubs/ads-server/AdsServer.java").redirectErrorStream(true).start();
            BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
            String first = out.readLine();
            // Printed once it listens on 127.0.0.1:8089; otherwise the port is still taken: try again.
            if (first != null && first.startsWith("ads stand-in on")) {
                // The rest of the output is collected only after the ready line, on a background
                // thread for the server's life. requests is synchronized because this thread and
                // the tests both touch it.
                new Thread(() -> out.lines().forEach(requests::add)).start();
                return;
            }
            server.destroy();
            assertTrue("ads stand-in did not start: " + first, System.currentTimeMillis() < deadline);
            Thread.sleep(1000);
        }
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    /** Runs the main looper (where Volley delivers) until done, for at most 10 s. */
    private static void await(String what, BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        // Sleeping between idles gives Volley's network threads time to answer. A condition still
        // false after 10 s fails the test.
        while (!done.getAsBoolean()) {
            assertTrue("no " + what + " within 10 s", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static int seen(String part) {
        // Streaming over a synchronized list needs its lock held by hand; otherwise the reader
        // thread could add a line in the middle of a count.
        synchronized (requests) {
            return (int) requests.stream().filter(line -> line.contains(part)).count();
        }
    }

    private static void awaitClick(String pkg) throws InterruptedException {
        // The wait is for exactly one report. Each test clicks a package that no other test
        // clicks, so a second report of the same click would make this wait time out.
        await("click on " + pkg, () -> seen("clickedpackagename=" + pkg) == 1);
    }

    /** The app names the rows show. */
    private static String shown(AdapterView<?> list) throws InterruptedException {
        // For the recommended grid, the adapter is set only in onAdsLoaded, so a non-null adapter
        // means the list has arrived.
        await("list", () -> list.getAdapter() != null);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // With GridAdAdapter, each call inflates a fresh row and queues another icon request;
            // only the name text is read here.
            View row = list.getAdapter().getView(i, null, list);
            names.append(i > 0 ? ", " : "").append(((TextView) row.findViewById(R.id.ads_app_name)).getText());
        }
        return names.toString();
    }

    private static String storePage(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    @Test
    public void hotAppsAndExitDialogListTheirAppsAndCountTheInstallOnce() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Takes a baseline of install reports so far, since other tests may already have run
        // against the same server.
        int installs = seen("/updatedownloadcount.php");
        home.findViewById(R.id.btn_hot_apps).performClick();
        ListView hot = ShadowDialog.getLatestDialog().findViewById(R.id.list_adsview_backdialog);
        assertEquals("Sample Fitness, Sample Recipes, Sample Wallpapers", shown(hot));
        hot.performItemClick(null, 0, 0);
        assertEquals("market://details?id=com.example.fitness", storePage(home));
        awaitClick("com.example.fitness");

        home.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals("Sample Music, Sample Puzzle", shown(exit.findViewById(R.id.list_adsview_backdialog)));
        exit.findViewById(R.id.btn_no_backadsdialog).performClick();
        assertFalse(exit.isShowing());
        assertFalse(home.isFinishing());

        home.findViewById(R.id.btn_exit_app).performClick();
        exit = ShadowDialog.getLatestDialog();
        assertEquals("Sample Music, Sample Puzzle", shown(exit.findViewById(R.id.list_adsview_backdialog)));
        exit.findViewById(R.id.btn_more_backadsdialog).performClick();
        assertEquals(AppConstants.DEVELOPER_URL, storePage(home));
        assertFalse(exit.isShowing());

        home.onBackPressed();
        exit = ShadowDialog.getLatestDialog();
        shown(exit.findViewById(R.id.list_adsview_backdialog));
        // Gives any late extra install report time to reach the server before the count is
        // checked.
        Thread.sleep(300);
        assertEquals("install count sent once over three shows", 1, seen("/updatedownloadcount.php") - installs);
        exit.findViewById(R.id.btn_yes_backadsdialog).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void homeGridShowsTheAppsAndATapCountsAndOpensTheStorePage() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = home.findViewById(R.id.ads_gridview);
        assertEquals("Sample Weather, Sample Notes, Sample Camera", shown(grid));
        assertEquals(View.VISIBLE, grid.getVisibility());
        // Position 1 of Weather, Notes, Camera is Notes, hence com.example.notes.
        grid.performItemClick(null, 1, 1);
        assertEquals("market://details?id=com.example.notes", storePage(home));
        awaitClick("com.example.notes");
    }

    @Test
    public void recommendedAppsRowOpensTheServicesApps() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.btn_recommendedapps).performClick();
        Intent open = shadowOf(settings).getNextStartedActivity();
        assertEquals(RecommendedActivity.class.getName(), open.getComponent().getClassName());
        // Built from the very intent the settings row started, so the recommended screen is tested
        // as that row opens it.
        RecommendedActivity recommended = Robolectric.buildActivity(RecommendedActivity.class, open).setup().get();
        GridView grid = recommended.findViewById(R.id.recommended_gridview);
        assertEquals("Sample Weather, Sample Notes, Sample Camera", shown(grid));
        grid.performItemClick(null, 2, 2);
        assertEquals("market://details?id=com.example.camera", storePage(recommended));
        awaitClick("com.example.camera");
    }

    @Test
    public void offlineNothingIsSent() throws Exception {
        int sent = seen(".php");
        // With no active network, ConnectivityReceiver.isConnected returns false, so the loaders
        // built after this point post nothing.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_hot_apps).performClick();
        home.onBackPressed();
        // There is no condition to wait for, so the looper is idled for about a second in all. Any
        // request that was sent has time to show up before the count.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(sent, seen(".php"));
    }
}
