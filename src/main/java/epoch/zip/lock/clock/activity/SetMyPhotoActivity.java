/*
 * Picks an image from the gallery, hands it to the crop library and saves the cropped file's path
 * as the background photo. pickImage starts the picker with request code 1, and onActivityResult
 * forwards the picked Uri to startCrop. The crop result is handled in the same method under
 * CropImage.REQUEST_CODE, where the path is stored, the bitmap previewed and the background-source
 * flags switched to the gallery photo.
 */
package epoch.zip.lock.clock.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.standlib.crop.CropImage;
import com.standlib.crop.CropImageView;
import com.standlib.crop.b;

import epoch.zip.lock.clock.R;
import epoch.zip.lock.clock.utils.BitmapLoader;
import epoch.zip.lock.clock.utils.PrefsUtil;

public class SetMyPhotoActivity extends AppCompatActivity implements View.OnClickListener {
	
	ImageView previewImage;
	ImageView setPhotoButton;
    ImageView backButton;
    Bitmap photoBitmap;
    int screenWidth, screenHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_set_my_photo);

		initViews();

		Display displayObj = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		screenWidth = displayObj.getWidth();
		screenHeight = displayObj.getHeight();
	}

	public void initViews() {
		previewImage = findViewById(R.id.imgMyPhotoPreview);

		setPhotoButton = findViewById(R.id.btn_setMyPhoto);
        backButton = findViewById(R.id.btn_back);

        setPhotoButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_setMyPhoto:
			    pickImage();
			    break;

            case R.id.btn_back:
                onBackPressed();
                break;
		}
	}

	private void pickImage() {
		try {
			Intent intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");
			// Request code 1 is the one onActivityResult checks before starting the crop.
			startActivityForResult(intent, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// The two checks below are independent and both run on every result; a cancelled pick, not
		// RESULT_OK, starts nothing.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				try {
                    // A failure here, such as a result without data, is printed and no crop
                    // starts.
                    startCrop(data.getData());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

        // 203: result of the crop activity, 204: crop error result
        if (requestCode == CropImage.REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.a(data);
            // A crop result that is neither RESULT_OK nor RESULT_ERROR leaves the preview and
            // preferences unchanged.
            if (resultCode == RESULT_OK) {
                try {
                    Uri uri = result.c();

                    // The path from b.a is stored first and then parsed back into a Uri for
                    // BitmapLoader, so the preference holds the same string the preview was loaded
                    // from. If loading throws, that path stays saved but the three flags below
                    // keep their old values.
                    String filePath = b.a(getApplicationContext(),uri.getPath());
                    PrefsUtil.putString(getApplicationContext(),"prf_my_photo_uri", filePath);

                    photoBitmap = BitmapLoader.loadBitmap(Uri.parse(filePath));
                    BitmapDrawable drawable = new BitmapDrawable(getResources(), photoBitmap);
                    previewImage.setBackground(drawable);
                    // Gallery flag on, image-index and color flags off: the reverse of what
                    // SelectBackgroundActivity writes on a grid click.
                    PrefsUtil.putBoolean(getBaseContext(), "prf_gallery_img", true);
                    PrefsUtil.putBoolean(getBaseContext(),"prf_set_bg_img",false);
                    PrefsUtil.putBoolean(getBaseContext(),"prf_bg_color",false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (resultCode == CropImage.RESULT_ERROR) {
                Toast.makeText(this, "Something Went Wrong", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void startCrop(Uri uri) {
        CropImage.a(uri).a(CropImageView.c.ON).c(false).a(9, 16).d(true).a(this);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already starts closing the screen; the on-screen back button in
        // onClick goes through here too.
        super.onBackPressed();
        finish();
    }
}
