/*
 * Drives each choice screen under Robolectric and checks what a tap or a dialog leaves behind: the
 * value written through PrefsUtil, the toast, whether the screen finishes, and in one case what a
 * later screen shows. The zipper and pendant screens store the tapped index under two keys, and
 * both are asserted. Dialog-based steps read the newest dialog from Robolectric's shadows, so each
 * helper must run straight after the click that opens its dialog. The helpers tapGridItem,
 * pickColour and enterName hold the view-level steps that several tests share.
 */
package epoch.zip.lock.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.flask.colorpicker.ColorPickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import epoch.zip.lock.clock.activity.PendantPreviewActivity;
import epoch.zip.lock.clock.activity.SelectBackgroundActivity;
import epoch.zip.lock.clock.activity.SetDateTimeActivity;
import epoch.zip.lock.clock.activity.SetNameActivity;
import epoch.zip.lock.clock.activity.SettingActivity;
import epoch.zip.lock.clock.activity.ZipperPreviewActivity;
import epoch.zip.lock.clock.fonts.ClockFontAdapter;
import epoch.zip.lock.clock.fonts.NameFontAdapter;
import epoch.zip.lock.clock.utils.AppConstants;
import epoch.zip.lock.clock.utils.PrefsUtil;

/** The screens where the user picks zipper, pendant, background, date and name. */
@RunWith(RobolectricTestRunner.class)
public class ChoicesTest {

    /**
     * The application context serves every PrefsUtil read and write, so the values match what the
     * screens themselves store.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void zipperTapStoresItsIndexAndSettingsShowsIt() {
        Activity activity = Robolectric.buildActivity(ZipperPreviewActivity.class).setup().get();
        // The zipper grid holds 40 items and index 37 is past the first screenful, which is why
        // tapGridItem has to scroll before the view holder exists.
        assertEquals(40, tapGridItem(activity, 37));
        // The same index is checked under two keys, one read with getInt and one with getIntValue;
        // a change to either write would fail here.
        assertEquals(37, PrefsUtil.getInt(app, "prf_zipper_img", -1));
        assertEquals(37, PrefsUtil.getIntValue(app, "zipperPOS", -1));
        assertEquals("Zipper Set Successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        // A fresh SettingActivity reads the stored choice during setup; getCreatedFromResId
        // compares resource ids, so the preview must come from ZIPPER_ICONS[37] and not merely
        // look like it.
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ImageView preview = settings.findViewById(R.id.imgZipperPreview);
        assertEquals((int) AppConstants.ZIPPER_ICONS[37], shadowOf(preview.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void pendantTapStoresItsIndex() {
        Activity activity = Robolectric.buildActivity(PendantPreviewActivity.class).setup().get();
        // The pendant grid holds 25 items, and the same two-key storage is expected for index 20.
        assertEquals(25, tapGridItem(activity, 20));
        assertEquals(20, PrefsUtil.getInt(app, "prf_pendant_img", -1));
        assertEquals(20, PrefsUtil.getIntValue(app, "pendentPOS", -1));
        assertEquals("Pendant Set Successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backgroundsAreDecryptedAndATapStoresTheIndex() {
        // The static bitmap cache is cleared so the screen decodes every background again instead
        // of reusing bitmaps kept from an earlier test in the same JVM.
        AppConstants.bitmaps.clear();
        // The inline executor runs the AsyncTask's background work on the calling thread, so
        // decoding ends inside setup; the idle call below then delivers the results that were
        // posted to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        // Both flags start true so that the tap can be shown to clear them.
        PrefsUtil.putBoolean(app, "prf_gallery_img", true);
        PrefsUtil.putBoolean(app, "prf_bg_color", true);
        Activity activity = Robolectric.buildActivity(SelectBackgroundActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = activity.findViewById(R.id.gvBackground);
        assertEquals(16, grid.getAdapter().getCount());
        for (int i = 0; i < 16; i++) {
            // Portrait: really decoded (a failed decode gives Robolectric's square stand-in bitmap).
            Bitmap bitmap = ((BitmapDrawable) ((ImageView) grid.getAdapter().getView(i, null, grid)).getDrawable()).getBitmap();
            assertTrue(bitmap.getHeight() > bitmap.getWidth());
        }

        // Position 9 is passed as both position and id; the tapped view is built fresh because the
        // grid is never laid out here.
        grid.performItemClick(grid.getAdapter().getView(9, null, grid), 9, 9);
        // Choosing a stock background switches to image mode: the image flag is set and the
        // gallery and colour flags are cleared, so only one background mode is left on.
        assertTrue(PrefsUtil.getBoolean(app, "prf_set_bg_img", false));
        assertEquals(9, PrefsUtil.getInt(app, "prf_bg_img", -1));
        assertEquals(9, PrefsUtil.getIntValue(app, "setLastImagePOS", -1));
        assertFalse(PrefsUtil.getBoolean(app, "prf_gallery_img", true));
        assertFalse(PrefsUtil.getBoolean(app, "prf_bg_color", true));
        assertEquals("Set background done.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingBackgroundsWhileTheyLoadClosesTheWaitDialog() {
        AppConstants.bitmaps.clear();
        // This executor drops the task, so loading never finishes and the wait dialog stays open.
        ShadowPausedAsyncTask.overrideExecutor(command -> { });
        ActivityController<SelectBackgroundActivity> screen = Robolectric.buildActivity(SelectBackgroundActivity.class).setup();
        // Right after setup, the newest dialog is the one shown while the backgrounds load.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        // Pause, stop and destroy must dismiss the dialog; otherwise it would still be showing
        // after its activity was gone.
        screen.pause().stop().destroy();
        assertFalse(wait.isShowing());
    }

    @Test
    public void dateSwitchFontAndColour() {
        Activity activity = Robolectric.buildActivity(SetDateTimeActivity.class).setup().get();
        // Each click toggles the switch, and the state is stored as the string "on" or "off", not
        // as a boolean.
        activity.findViewById(R.id.switch_Datesetting).performClick();
        assertEquals("on", PrefsUtil.getString(app, "prf_date_time_status", ""));
        activity.findViewById(R.id.switch_Datesetting).performClick();
        assertEquals("off", PrefsUtil.getString(app, "prf_date_time_status", ""));

        activity.findViewById(R.id.rel_DateTimeFont).performClick();
        ListView fonts = ShadowDialog.getLatestDialog().findViewById(R.id.lvFont);
        assertTrue(fonts.getAdapter() instanceof ClockFontAdapter);
        // The item click passes a null view, so the handler must work from the position alone; it
        // stores 4 as the date font index.
        fonts.performItemClick(null, 4, 4);
        assertEquals(4, PrefsUtil.getInt(app, "datefontName", -1));

        // Swatch 3 is confirmed with the positive button, and the helper returns that swatch's own
        // colour so the test does not depend on the palette values.
        int colour = pickColour(activity, R.id.rel_SetColor, 3, DialogInterface.BUTTON_POSITIVE);
        assertEquals(colour, PrefsUtil.getIntValue(app, "set_color", 0));
        ImageView preview = activity.findViewById(R.id.img_SelColor);
        assertEquals(colour, ((ColorDrawable) preview.getBackground()).getColor());
        // Swatch 7 with the negative button must leave the stored colour unchanged, still at
        // swatch 3's value.
        pickColour(activity, R.id.rel_SetColor, 7, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(colour, PrefsUtil.getIntValue(app, "set_color", 0));
    }

    @Test
    public void nameSwitchDialogFontAndColour() {
        Activity activity = Robolectric.buildActivity(SetNameActivity.class).setup().get();
        activity.findViewById(R.id.switch_NameSetting).performClick();
        assertEquals("on", PrefsUtil.getString(app, "prf_is_set_", ""));

        TextView label = activity.findViewById(R.id.txt_Name);
        enterName(activity, "Alice");
        assertEquals("Alice", PrefsUtil.getString(app, "display_name", ""));
        assertEquals("Alice", label.getText().toString());
        // An empty name falls back to the text "Name" in both the stored value and the label.
        enterName(activity, "");
        assertEquals("Name", PrefsUtil.getString(app, "display_name", ""));
        assertEquals("Name", label.getText().toString());

        activity.findViewById(R.id.rel_SetNameFont).performClick();
        ListView fonts = ShadowDialog.getLatestDialog().findViewById(R.id.lvNameFont);
        assertTrue(fonts.getAdapter() instanceof NameFontAdapter);
        fonts.performItemClick(null, 2, 2);
        // The name font is stored as a path from FONT_PATHS, while the date font above is stored
        // as an index.
        assertEquals(AppConstants.FONT_PATHS[2], PrefsUtil.getString(app, "namefontName", ""));

        int colour = pickColour(activity, R.id.rel_SetNameColor, 5, DialogInterface.BUTTON_POSITIVE);
        assertEquals(colour, PrefsUtil.getIntValue(app, "set_name_color", 0));
    }

    /** Lays the screen's grid out, brings item {@code position} in and taps it; returns the item count. */
    private static int tapGridItem(Activity activity, int position) {
        // The helper assumes the screen's grid uses the id zipper_recyclerview and that each
        // item's click target is zip_thumbnail.
        RecyclerView grid = activity.findViewById(R.id.zipper_recyclerview);
        // A RecyclerView creates its children only after measure and layout, so without this
        // findViewHolderForAdapterPosition would return null; exact specs give a fixed 1080x1920
        // area.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        // scrollToPosition only requests the scroll; the second layout pass is what binds a holder
        // at that position.
        grid.scrollToPosition(position);
        grid.layout(0, 0, 1080, 1920);
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.zip_thumbnail).performClick();
        return grid.getAdapter().getItemCount();
    }

    /** Opens the colour picker from {@code row}, taps a swatch and a button; returns the swatch's colour. */
    private static int pickColour(Activity activity, int row, int swatch, int button) {
        activity.findViewById(row).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The picker's direct children are treated as swatches, so the swatch argument is a child
        // index.
        View chosen = ((ColorPickerView) shadowOf(dialog).getView()).getChildAt(swatch);
        chosen.performClick();
        dialog.getButton(button).performClick();
        // Idling runs anything the button click posted before the caller reads the stored colour.
        shadowOf(Looper.getMainLooper()).idle();
        // The colour is read from the chosen swatch's background after the dialog has closed.
        return ((ColorDrawable) chosen.getBackground()).getColor();
    }

    private static void enterName(Activity activity, String name) {
        activity.findViewById(R.id.rel_SetName).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_displayName)).setText(name);
        dialog.findViewById(R.id.dialogbtnok).performClick();
    }
}
