/*
 * Base activity that checks the image-reading and phone-state permissions and asks the system only
 * for those not yet held. It reports one combined answer to the subclass through the two abstract
 * callbacks.
 */
package epoch.zip.lock.clock.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * Asks for the runtime permissions the lock screen needs: the gallery images for the photos and the
 * phone state for the call check. The answer goes to onPermissionsGranted or onPermissionsDenied.
 */
public abstract class RuntimePermissionsActivity extends AppCompatActivity {

    public static final int PERMISSIONS_REQUEST_CODE = 200;

    public abstract void onPermissionsGranted(int requestCode);

    public abstract void onPermissionsDenied(int requestCode);

    public void requestAllPermissions() {
        // From API 33, READ_MEDIA_IMAGES replaces READ_EXTERNAL_STORAGE for reading images.
        String images = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : new String[] {images, Manifest.permission.READ_PHONE_STATE}) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            // When everything is already held, no dialog is shown and the callback runs at once,
            // inside this call.
            onPermissionsGranted(PERMISSIONS_REQUEST_CODE);
        } else {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), PERMISSIONS_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // One denied permission is enough to report a denial. An empty result array, as when the
        // request is cancelled, skips the loop and is reported as a grant. The requestCode is
        // passed on as received, without comparing it to PERMISSIONS_REQUEST_CODE.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                onPermissionsDenied(requestCode);
                return;
            }
        }
        onPermissionsGranted(requestCode);
    }
}
