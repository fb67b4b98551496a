/*
 * Robolectric tests of the theme screen and of the settings screen's background preview, steered
 * through the preference keys the screens use via PrefsUtil. The first test picks colours with
 * pickColour, pressing OK and then Cancel, and checks the stored colour, the cleared flags and the
 * preview, then two row taps. The second enables photo, colour and built-in image together and
 * turns them off one at a time across pause and resume, showing which source the preview prefers.
 */
package epoch.zip.lock.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import epoch.zip.lock.clock.MitUtils.encryptedassets.SecureImageLoader;
import epoch.zip.lock.clock.activity.SelectBackgroundActivity;
import epoch.zip.lock.clock.activity.SetMyPhotoActivity;
import epoch.zip.lock.clock.activity.SetThemeActivity;
import epoch.zip.lock.clock.activity.SettingActivity;
import epoch.zip.lock.clock.utils.PrefsUtil;

@RunWith(RobolectricTestRunner.class)
public class SetThemeTest {
    /**
     * Robolectric builds a fresh application for every test, so preferences written here start
     * empty and do not carry over from the other test.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void themeScreenPreviewsPicksColourAndOpensBackgroundsAndMyPhoto() {
        // Both flags start true so the assertFalse checks after OK show that choosing a colour
        // cleared them.
        PrefsUtil.putBoolean(app, "prf_gallery_img", true);
        PrefsUtil.putBoolean(app, "prf_set_bg_img", true);
        SetThemeActivity activity = Robolectric.buildActivity(SetThemeActivity.class).setup().get();
        assertEquals(50, bitmapOf(activity, R.id.bg1).getWidth());
        assertEquals(Color.WHITE, bitmapOf(activity, R.id.img_SelColor).getPixel(0, 0));

        // OK stores the tapped swatch's colour and makes the colour the background.
        int color = pickColour(activity, 3, AlertDialog.BUTTON_POSITIVE);
        assertEquals(color, PrefsUtil.getIntValue(app, "set_BG_color", 0));
        // Defaults are chosen opposite to the expected values, so a key that was never written
        // fails the check instead of passing.
        assertTrue(PrefsUtil.getBoolean(app, "prf_bg_color", false));
        assertFalse(PrefsUtil.getBoolean(app, "prf_gallery_img", true));
        assertFalse(PrefsUtil.getBoolean(app, "prf_set_bg_img", true));
        assertEquals(color, bitmapOf(activity, R.id.img_SelColor).getPixel(0, 0));

        // Cancel stores nothing.
        PrefsUtil.putBoolean(app, "prf_gallery_img", true);
        // Swatch 7 differs from swatch 3 and the gallery flag was just set true, so a Cancel that
        // stored anything would show in either check.
        pickColour(activity, 7, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(color, PrefsUtil.getIntValue(app, "set_BG_color", 0));
        assertTrue(PrefsUtil.getBoolean(app, "prf_gallery_img", false));

        // getNextStartedActivity removes the intent it returns, so the second check sees only the
        // intent from the My Photo tap.
        activity.findViewById(R.id.rel_setWall).performClick();
        assertEquals(SelectBackgroundActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.txtViewSetMyPhoto).performClick();
        assertEquals(SetMyPhotoActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsBackgroundPreviewPrefersPhotoThenColourThenImage() throws Exception {
        File photo = new File(app.getFilesDir(), "photo.png");
        Bitmap blue = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            blue.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // All three sources are on at once, so each later step that turns one off reveals the next
        // in priority.
        PrefsUtil.putString(app, "prf_my_photo_uri", photo.getPath());
        PrefsUtil.putIntValue(app, "set_BG_color", Color.RED);
        PrefsUtil.putBoolean(app, "prf_gallery_img", true);
        PrefsUtil.putBoolean(app, "prf_bg_color", true);
        PrefsUtil.putBoolean(app, "prf_set_bg_img", true);
        PrefsUtil.putInt(app, "prf_bg_img", 3);
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
        assertEquals(Color.BLUE, bitmapOf(settings.get(), R.id.img_setThemePic).getPixel(25, 25));

        PrefsUtil.putBoolean(app, "prf_gallery_img", false);
        settings.pause().resume();
        assertEquals(Color.RED, bitmapOf(settings.get(), R.id.img_setThemePic).getPixel(25, 25));

        PrefsUtil.putBoolean(app, "prf_bg_color", false);
        settings.pause().resume();
        int shown = bitmapOf(settings.get(), R.id.img_setThemePic).getPixel(25, 25);
        Bitmap image = new SecureImageLoader(app).backgroundImage(3);
        int expected = image.getPixel(image.getWidth() / 2, image.getHeight() / 2);
        // The preview is stored as RGB_565, so each channel may differ a little.
        for (int shift = 0; shift < 24; shift += 8) {
            assertTrue(Math.abs((shown >> shift & 255) - (expected >> shift & 255)) < 9);
        }
    }

    /** Opens the colour dialog, taps swatch {@code index}, presses {@code button}; returns the swatch's colour. */
    private static int pickColour(Activity activity, int index, int button) {
        activity.findViewById(R.id.rel_SetColor).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup swatches = (ViewGroup) shadowOf(dialog).getView();
        swatches.getChildAt(index).performClick();
        dialog.getButton(button).performClick();
        // AlertDialog passes button clicks to their listeners through a Handler message, so with
        // Robolectric's paused looper the listener and the dismissal run only once the main looper
        // idles.
        shadowOf(Looper.getMainLooper()).idle();
        return ((ColorDrawable) swatches.getChildAt(index).getBackground()).getColor();
    }

    private static Bitmap bitmapOf(Activity activity, int id) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }
}
