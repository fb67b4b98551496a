/*
 * Covers photo picking: a button starts a gallery pick, the returned file goes through the crop
 * library's CropImageActivity, and the cropped file's path is stored and shown. pickAndCrop plays
 * both outside steps by feeding results back through the activity's shadow, so the screen runs its
 * real onActivityResult code. The my-photo screen crops to 9:16 and sets the gallery background
 * mode; the two-photo screen crops squares and cuts each to a mask with a matching frame that can
 * be chosen only once both photos exist.
 */
package epoch.zip.lock.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.standlib.crop.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import epoch.zip.lock.clock.MitUtils.encryptedassets.SecureImageLoader;
import epoch.zip.lock.clock.activity.SetMyPhotoActivity;
import epoch.zip.lock.clock.activity.SetPhotosActivity;
import epoch.zip.lock.clock.utils.PrefsUtil;

@RunWith(RobolectricTestRunner.class)
public class PhotoPickTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void myPhotoIsPickedCroppedNineBySixteenStoredAndShown() throws Exception {
        // Both flags start true so that picking a photo can be shown to clear them.
        PrefsUtil.putBoolean(app, "prf_set_bg_img", true);
        PrefsUtil.putBoolean(app, "prf_bg_color", true);
        SetMyPhotoActivity activity = Robolectric.buildActivity(SetMyPhotoActivity.class).setup().get();
        pickAndCrop(activity, R.id.btn_setMyPhoto, picture("picked.jpg"));

        Bitmap stored = BitmapFactory.decodeFile(PrefsUtil.getString(app, "prf_my_photo_uri", null));
        // Width times 16 equals height times 9 only for an exact 9:16 crop, for example 90x160
        // gives 1440 = 1440.
        assertEquals(stored.getWidth() * 16, stored.getHeight() * 9);
        assertTrue(PrefsUtil.getBoolean(app, "prf_gallery_img", false));
        assertFalse(PrefsUtil.getBoolean(app, "prf_set_bg_img", true));
        assertFalse(PrefsUtil.getBoolean(app, "prf_bg_color", true));
        // The preview's background must be pixel-equal to the stored file.
        Bitmap shown = ((BitmapDrawable) activity.findViewById(R.id.imgMyPhotoPreview).getBackground()).getBitmap();
        assertTrue(shown.sameAs(stored));
    }

    @Test
    public void cropErrorToastsAndStoresNothing() throws Exception {
        // With invalid image data disallowed, decoding the text file fails, so the crop step ends
        // in an error result.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File junk = new File(app.getFilesDir(), "junk.jpg");
        Files.write(junk.toPath(), "not an image".getBytes());
        pickAndCrop(Robolectric.buildActivity(SetMyPhotoActivity.class).setup().get(), R.id.btn_setMyPhoto, junk);
        assertEquals("Something Went Wrong", ShadowToast.getTextOfLatestToast());
        assertNull(PrefsUtil.getString(app, "prf_my_photo_uri", null));

        pickAndCrop(Robolectric.buildActivity(SetPhotosActivity.class).setup().get(), R.id.rel_img_first, junk);
        // Two toasts in total show that each screen shows its own error toast.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Something Went Wrong", ShadowToast.getTextOfLatestToast());
        assertNull(PrefsUtil.getString(app, "prf_selected_uri_first", null));
    }

    @Test
    public void photosSwitchTwoSquarePhotosFramedAndFrameListNeedsBoth() throws Exception {
        SetPhotosActivity activity = Robolectric.buildActivity(SetPhotosActivity.class).setup().get();
        activity.findViewById(R.id.switch_setPhotos).performClick();
        assertEquals("on", PrefsUtil.getString(app, "set_photos", null));

        File picked = picture("picked.jpg");
        pickAndCrop(activity, R.id.rel_img_first, picked);
        Bitmap first = BitmapFactory.decodeFile(PrefsUtil.getString(app, "prf_selected_uri_first", null));
        // The two-photo screen crops each pick to a square, and with no frame chosen it uses mask
        // and frame 0.
        assertEquals(first.getWidth(), first.getHeight());
        assertFramed(activity, R.id.imageview_first, R.id.imageview_first_frame, 0);

        // Choosing a frame with only one photo shows a toast, stores no frame (-1 stays) and keeps
        // the first photo on frame 0.
        tapFrame(activity, 1);
        assertEquals("Please select both photos from the gallery", ShadowToast.getTextOfLatestToast());
        assertEquals(-1, PrefsUtil.getInt(app, "prf_selected_frame_position", -1));
        assertFramed(activity, R.id.imageview_first, R.id.imageview_first_frame, 0);

        pickAndCrop(activity, R.id.rel_img_second, picked);
        Bitmap second = BitmapFactory.decodeFile(PrefsUtil.getString(app, "prf_selected_uri_second", null));
        assertEquals(second.getWidth(), second.getHeight());
        assertFramed(activity, R.id.imageview_second, R.id.imageview_second_frame, 0);

        // With both photos present, frame 1 is stored and both photos are cut again to mask 1.
        tapFrame(activity, 1);
        assertEquals(1, PrefsUtil.getInt(app, "prf_selected_frame_position", -1));
        assertFramed(activity, R.id.imageview_first, R.id.imageview_first_frame, 1);
        assertFramed(activity, R.id.imageview_second, R.id.imageview_second_frame, 1);
    }

    @Test
    public void savedSecondPhotoAloneIsShown() throws Exception {
        // Only the enabled flag and the second path are saved, so the screen must show the second
        // photo alone and leave the first frame empty.
        PrefsUtil.putBooleanValue(app, "prf_isenabled_photo", true);
        PrefsUtil.putString(app, "prf_selected_uri_second", picture("second.jpg").getPath());
        SetPhotosActivity activity = Robolectric.buildActivity(SetPhotosActivity.class).setup().get();
        assertFramed(activity, R.id.imageview_second, R.id.imageview_second_frame, 0);
        assertNull(((ImageView) activity.findViewById(R.id.imageview_first_frame)).getDrawable());
    }

    /** Taps the button, hands back the file as the gallery's pick, runs the crop stand-in and hands back its result. */
    private void pickAndCrop(Activity activity, int button, File picked) {
        activity.findViewById(button).performClick();
        ShadowActivity screen = shadowOf(activity);
        // The first result-expecting intent must be a pick for any image type.
        ShadowActivity.IntentForResult pick = screen.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        // receiveResult calls the screen's onActivityResult with the file's URI, as a gallery
        // would return it.
        screen.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = screen.getNextStartedActivityForResult();
        // The crop is started with request code 203, which the screen must accept when the result
        // comes back.
        assertEquals(203, crop.requestCode);
        // Setting up CropImageActivity with the screen's crop intent runs the crop; its result
        // code and intent are then handed back to the screen.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        screen.receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    /** A 200x160 JPEG in the app's files dir. */
    private File picture(String name) throws Exception {
        File file = new File(app.getFilesDir(), name);
        // A 200x160 landscape picture means both the 9:16 crop and the square crop have to cut it.
        Bitmap bitmap = Bitmap.createBitmap(200, 160, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private void tapFrame(Activity activity, int position) {
        RecyclerView frames = activity.findViewById(R.id.mask_shape_recycler_view);
        // The frame list is used as laid out during setup, so the holder for position must already
        // exist.
        frames.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.mask_thumbnail).performClick();
    }

    /** The photo view shows a photo cut to the size of mask {@code position}, the frame view frame {@code position}. */
    private void assertFramed(Activity activity, int photoId, int frameId, int position) {
        SecureImageLoader assets = new SecureImageLoader(app);
        Bitmap photo = ((BitmapDrawable) ((ImageView) activity.findViewById(photoId)).getDrawable()).getBitmap();
        Bitmap frame = ((BitmapDrawable) ((ImageView) activity.findViewById(frameId)).getDrawable()).getBitmap();
        Bitmap mask = assets.maskImage(position);
        // The sizes are compared as "WxH" strings so that a failure shows both sizes.
        assertEquals(mask.getWidth() + "x" + mask.getHeight(), photo.getWidth() + "x" + photo.getHeight());
        assertTrue(frame.sameAs(assets.frameImage(position)));
        // The frame must also differ from the next frame, which shows frames at nearby positions
        // can be told apart.
        assertFalse(frame.sameAs(assets.frameImage(position + 1)));
    }
}
