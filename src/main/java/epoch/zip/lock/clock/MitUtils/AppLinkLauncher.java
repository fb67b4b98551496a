/*
 * Starts ACTION_VIEW intents for the developer page and for store pages. openRateApp points at
 * this app's own package, while openAppLink and openAppPage both do the same thing for a given
 * package.
 */
package epoch.zip.lock.clock.MitUtils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import epoch.zip.lock.clock.utils.AppConstants;

/**
 * Opens the developer's page and apps' store pages.
 */
public class AppLinkLauncher {

    public static void openMoreApps(Activity activity) {
        // There is no fallback here: if no app handles the address, ActivityNotFoundException
        // reaches the caller.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.DEVELOPER_URL)));
    }

    public static void openRateApp(Activity activity) {
        openStorePage(activity, activity.getPackageName());
    }

    public static void openAppLink(Activity activity, String pkg) {
        openStorePage(activity, pkg);
    }

    public static void openAppPage(Activity activity, String pkg) {
        openStorePage(activity, pkg);
    }

    // Uses the store app when there is one, else the store's web page.
    private static void openStorePage(Activity activity, String pkg) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
        } catch (ActivityNotFoundException e) {
            // If this second start also finds no handler, its exception is not caught.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
        }
    }
}
