/*
 * Runs the snap-and-send flow: pick a photo from the camera or gallery, fill in a report, upload
 * it, then show a success screen, each step as a fragment swapped into one container.
 * SnapChooseFragment starts a capture through prepareCaptureFile and the permission checks;
 * onActivityResult turns the returned image into a scaled, rotated bitmap and moves on to
 * SnapReportFragment. The photo path lives in imageFile, which is saved and restored across
 * recreation, and the report data lives in snapState. SnapUploadTask compresses the image, adds
 * any EXIF GPS position and sends everything through TransportApiClient, lowering JPEG quality
 * after each failed attempt.
 */
package sg.gov.lanvanix.mytransport.ui.snap;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.ncs.onemobi.actionbar.app.ActionBar;
import com.ncs.onemobi.jos.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import roboguice.inject.InjectResource;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.config.AppConstants;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.Logger;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.Utils;
import sg.gov.lanvanix.mytransport.mtm.lite.ui.BaseActionBarActivity;
import sg.gov.lanvanix.mytransport.util.BusArrivalUi;
import sg.gov.lanvanix.mytransport.util.ExifGpsLocation;
import sg.gov.lanvanix.mytransport.util.ImageUtils;
import sg.gov.lanvanix.mytransport.util.PermissionChecker;
import sg.gov.lanvanix.mytransport.util.PermissionCompat;
import sg.gov.lanvanix.mytransport.util.TransportUtils;
import sg.gov.lanvanix.mytransport.webservice.TransportApiClient;

public class SnapActivity extends BaseActionBarActivity {
	/**
	 * Report data shared with the fragments; recreated by prepareCaptureFile and, if missing, by
	 * onActivityResult.
	 */
	public SnapSubmission snapState;
	/**
	 * Set by SnapChooseFragment for the camera path, so the storage-permission result opens the
	 * camera instead of the gallery; cleared once the camera launches.
	 */
	boolean pendingCapture;

	ActionBar actionBar;
	/**
	 * Preview image built in onActivityResult, already scaled and rotated, read by the report
	 * fragment.
	 */
	public Bitmap snapBitmap;
	
	@InjectResource(R.string.report) public String reportTitle;
	
	private File snapDirectory;
	private TransportApiClient webService;
	/**
	 * Target file for the camera output and for the copied gallery image; onActivityResult needs
	 * it to be set.
	 */
	private File imageFile;
	/**
	 * Set after a successful upload so Back closes the activity instead of stepping back through
	 * the fragments.
	 */
	private boolean uploadComplete;

	public SnapActivity() {
		uploadComplete = false;
	}

	/**
	 * Picks a subsample factor from the rounded height and width ratios. For example a 4000x3000
	 * image with a 800x1000 target gives a width ratio of 5 and a height ratio of 3, so the result
	 * is 3; an image within the target in both sides gives 1.
	 */
	public static int calculateInSampleSize(Options options, int reqWidth, int reqHeight) {

		final int height = options.outHeight;
		final int width = options.outWidth; 

		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			int heightRatio = Math.round((float) height / (float) reqHeight);
			int widthRatio = Math.round((float) width / (float) reqWidth);
			// Taking the smaller ratio keeps the decoded image at least as large as the target in
			// one side.
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}

		return inSampleSize;
	}

	public static Bitmap decodeSampledBitmap(String pathName, int reqWidth, int reqHeight) {

		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the image size into options, so the second pass can subsample
		// during decoding.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathName, options);

		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;

		return BitmapFactory.decodeFile(pathName, options);
		
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1; neither stream is closed here, so the
	 * caller owns both.
	 */
	public static void copyStream(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[1024];
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}

	/**
	 * Requests storage with code 5 when it is missing; otherwise, on the camera path, opens the
	 * camera at once and clears the flag.
	 */
	private void ensureStoragePermission() {
		if (PermissionChecker.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			PermissionCompat.requestPermissionsCompat(
					this,
					new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
					5);
		} else if (pendingCapture) {
			launchCamera();
			pendingCapture = false;
		}
	}

	private void showChooseFragment() {
		setTitleText(R.string.SnapNSend);
		
		actionBar = getSupportActionBar();
		
		SnapChooseFragment fragment = new SnapChooseFragment();
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();

		transaction.replace(R.id.snapContainer, fragment, reportTitle);
		transaction.commit();
	}

	private String getUserEmail() {
		try {
			AccountManager manager = AccountManager.get(getBaseContext());
			Account[] accounts = manager.getAccounts();
			for (Account account : accounts) {
				String type = account.type;
				if (type != null &&
						"com.google".equalsIgnoreCase(type)) {
					return account.name;
				}
			}
			for (Account account : accounts) {
				String name = account.name;
				if (name != null &&
						name.endsWith("@gmail.com")) {
					return name;
				}
			}
		} catch (Throwable t) {}
		return null;
	}

	/**
	 * Uses a silverline folder on external storage when it is mounted, otherwise in the app's
	 * internal files directory.
	 */
	public void createAppDirectory() {  
		String filepath = Environment.getExternalStorageState(); 
		if (Environment.MEDIA_MOUNTED.equals(filepath)) {
			snapDirectory = new File(Environment.getExternalStorageDirectory() + "/silverline");
		} else {
			snapDirectory = new File(getFilesDir() + "/silverline");
		}
		if (!snapDirectory.exists()) {
			// mkdir creates only the last folder level, and its result is not checked.
			snapDirectory.mkdir();
		}
	}

	public void showFragment(Fragment fragment, boolean addToBackStack) {
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();

		transaction.replace(R.id.snapContainer, fragment);
		// The fragment is kept across configuration changes; only with addToBackStack can Back
		// return to the previous fragment.
		fragment.setRetainInstance(true);
		if (addToBackStack) {
			transaction.addToBackStack(fragment.getClass().getName());
		}
		transaction.commit();
	}

	/**
	 * Starts a fresh report and names the file from the current time to the second with a .jpg
	 * suffix.
	 */
	public void prepareCaptureFile() {
		snapState = new SnapSubmission();

		imageFile = new File(snapDirectory.getAbsoluteFile(), new SimpleDateFormat("yyyyMMddHHmmss'.jpg'", Locale.US).format(new Date()));
	}

	public void startUpload() {
		new SnapUploadTask().execute();
	}

	public void launchCamera() {
		Intent captureImageIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			// Without mounted storage no output URI is given, so the camera app is not told where
			// to write.
			Uri uri = "mounted".equals(Environment.getExternalStorageState()) ? 
					Uri.fromFile(imageFile) : null;
			captureImageIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					uri);
			captureImageIntent.putExtra("return-data", true);
			// Request code 2 marks the camera branch in onActivityResult; with no camera app the
			// failure is only logged.
			startActivityForResult(captureImageIntent, 2);
		} catch (ActivityNotFoundException anfe) {
			Logger.log("SnapFragment", "cannot take picture");
		}
	}

	public void launchGalleryPicker() {
		Intent pickImage = new Intent(Intent.ACTION_PICK);
		pickImage.setType("image/*");
		// Request code 1 marks the gallery branch in onActivityResult.
		startActivityForResult(pickImage, 1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
		super.onActivityResult(requestCode, resultCode, resultIntent);
		// Cancelled or failed picks change nothing.
		if (resultCode == Activity.RESULT_OK) {
			// snapState can be null when the activity was recreated while the camera or gallery
			// was open.
			if (snapState == null) {
				snapState = new SnapSubmission();
			}
			switch (requestCode) {
			case 1: // Gallery
				InputStream inputStream = null;
				FileOutputStream fileOutputStream = null;
				try {
					Uri uri = resultIntent.getData();
					inputStream = getContentResolver().openInputStream(uri);
					// The picked image is copied into imageFile so both branches read the photo
					// from the same path.
					fileOutputStream = new FileOutputStream(imageFile);

					copyStream(inputStream, fileOutputStream);
					// The streams are also closed in finally; any error there is ignored, and a
					// copy error shows a toast and stops before the report screen.
					fileOutputStream.close();
					inputStream.close();
				} catch (Exception e) {
					Logger.log("SnapFragment", "Error while creating temp file" + e.getMessage());
					Utils.showShortToast(getBaseContext(), getString(R.string.I_GEN_ERR));
					return;
				} finally {
					try {
						if (fileOutputStream != null) {
							fileOutputStream.close();
						}
					} catch (IOException ignored) {}
					try {
						if (inputStream != null) {
							inputStream.close();
						}
					} catch (IOException ignored) {}
				}
				// Gallery images set the contact flag, which makes the upload read GPS from the
				// file's EXIF data; camera shots clear it.
				snapState.setContactRequested(true);
				break;
			case 2: // Camera
				snapState.setContactRequested(false);
				break;
			default:
				break;
			}

			snapState.setMediaId(imageFile.getAbsolutePath());

			// Decoded at roughly the preview size from dimension resources, using the two-pass
			// sampling above.
			snapBitmap = decodeSampledBitmap(imageFile.getAbsolutePath(),
					getResources().getDimensionPixelSize(R.dimen.snap_image_width),
					getResources().getDimensionPixelSize(R.dimen.snap_image_height)
					);

			try {
				ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
				// Only the three rotation values turn the bitmap; any other or missing orientation
				// leaves it as decoded, and EXIF errors are ignored.
				int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
				switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					snapBitmap = BusArrivalUi.rotateBitmap(snapBitmap, 90);
					break;

				case ExifInterface.ORIENTATION_ROTATE_180:
					snapBitmap = BusArrivalUi.rotateBitmap(snapBitmap, 180);
					break;

				case ExifInterface.ORIENTATION_ROTATE_270:
					snapBitmap = BusArrivalUi.rotateBitmap(snapBitmap, 270);
					break;
				}
			} catch (Exception e) {
			}

			Fragment existingFragment = 
					getSupportFragmentManager().findFragmentById(R.id.snapContainer);

			// From the choose screen the report screen is pushed onto the back stack; if the
			// report screen is already showing, onResume is called so it can pick up the new
			// image.
			if (existingFragment instanceof SnapChooseFragment) {
				showFragment(SnapReportFragment.create(), true);
			} else if (existingFragment instanceof SnapReportFragment){
				existingFragment.onResume();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Once the upload has succeeded the activity ends instead of popping back to the report
		// form.
		if (!uploadComplete)
			super.onBackPressed();
		else
			finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_snap);
		
		showChooseFragment();
		// SOAP client on port 443 with 60-second connect and read timeouts.
		webService = new TransportApiClient(AppConstants.appDomain,
				"/mtc/api/soap?wsdl",
				443,
				60 * 1000, 60 * 1000,
				"http://ws.service.example/",
				"W-Kiwi",
				"v2.0",
				true);
		createAppDirectory();
		// Restores the capture path saved in onSaveInstanceState, so a result arriving after
		// recreation still finds the file.
		if (savedInstanceState != null && savedInstanceState.getString("imageFile") != null) {
			imageFile = new File(savedInstanceState.getString("imageFile"));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (imageFile != null) {
			outState.putString("imageFile", imageFile.getAbsolutePath());
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Codes match the requests: 4 camera, 5 storage, 3 location.
		if (requestCode == 4) {
			// Camera
			if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				ensureStoragePermission();
			} else {
				Toast.makeText(this, "Please grant camera permission to use camera", Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == 5) {
			// Storage
			if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				if (pendingCapture) {
					launchCamera();
					pendingCapture = false;
				} else {
					launchGalleryPicker();
				}
			} else {
				Toast.makeText(this, "Please grant storage permissions", Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == 3
				&& (grantResults.length != 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
			// Location
			SnapReportFragment.locationChecked = true;
			// Only a denied location request reaches here; a granted one needs no action in this
			// activity.
			Toast.makeText(this, "Please grant location permissions", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Runs the upload off the main thread behind a blocking progress dialog and reports the result
	 * on the main thread.
	 */
	class SnapUploadTask extends AsyncTask<Void, Void, Boolean> {

		ProgressDialog progressDialog;

		private String encodedImage;
		private byte[] imageBytes;
		private double longitude;
		private double latitude;

		@Override
		protected Boolean doInBackground(Void... params) {
			return uploadImage(params);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			try {
				TransportUtils.showToastText(getBaseContext(), "I_GEN_ERR", Toast.LENGTH_SHORT);
				TransportUtils.dismissProgress();
			} catch (Throwable t) {}
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			onUploadResult(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(SnapActivity.this);
			progressDialog.setMessage("Loading...");
			progressDialog.setIndeterminate(true);
			// Not cancelable, so the user cannot leave the screen mid-upload through the dialog.
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		/**
		 * Any exception dismisses the dialog and cancels the task, so onCancelled runs with its
		 * error toast instead of onPostExecute.
		 */
		protected Boolean uploadImage(Void... params) {

			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				Bitmap bitmap = ImageUtils.decodeSampledBitmap(snapState.getMediaId());
				if (snapState.isContactRequested()) {
					ExifInterface exif = new ExifInterface(snapState.getMediaId());
					String latStr = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
					String latRef = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
					String lonStr = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
					String lonRef = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
					if (latStr != null && latRef != null && lonStr != null && lonRef != null) {
						try {
							// If parsing fails the coordinates keep their previous values, which
							// are 0 in a new task.
							ExifGpsLocation exifCoordinates = new ExifGpsLocation(exif);
							latitude = exifCoordinates.getLatitude();
							longitude = exifCoordinates.getLongitude();
						} catch (Throwable t) {}
					} else {
						latitude = 0;
						longitude = 0;
					}
				} else {
					latitude = 0;
					longitude = 0;
				}
				boolean ret = false;
				if (bitmap != null) {
					int quality = 80;

					// retry with lower JPEG quality until the upload succeeds
					while (!ret && quality > 0) {
						// Quality runs 80, 70 and so on down to 10, so at most eight uploads are
						// tried before the task gives up with false.
						bitmap.compress(CompressFormat.JPEG, quality, baos);
						imageBytes = baos.toByteArray();
						encodedImage = Base64.encodeBytes(imageBytes);
						// Reset after each encode so the next attempt starts from an empty buffer
						// instead of appending.
						baos.reset();
						// The fourteenth argument is the inverse of the contact flag, so camera
						// shots send true and gallery images send false.
						ret = webService.setSnapNSendUploadInfo(
								getUserEmail(),
								snapState.getDescription(),
								snapState.getCategory(),
								snapState.getSalutation(),
								snapState.getName(),
								snapState.getMobile(),
								snapState.getEmail(),
								snapState.getAddress(),
								Double.valueOf(snapState.getOriginLongitude()),
								Double.valueOf(snapState.getOriginLatitude()),
								encodedImage,
								Double.valueOf(longitude),
								Double.valueOf(latitude),
								!snapState.isContactRequested(),
								Double.valueOf(snapState.getLongitude()),
								Double.valueOf(snapState.getLatitude()));
						quality -= 10;
					}
				}
				if (bitmap != null && !bitmap.isRecycled()) {
					// The bitmap is freed whether or not the upload worked, since it is only
					// needed for encoding.
					bitmap.recycle();
				}
				return ret;
			} catch (Throwable t) {
				progressDialog.dismiss();
				cancel(true);
				return false;
			}
		}

		protected void onUploadResult(Boolean aBoolean) {
			// On success the success screen replaces the report and uploadComplete changes Back
			// handling; on failure the report stays for another try.
			progressDialog.dismiss();

			if (aBoolean) {
				FragmentManager manager = getSupportFragmentManager();
				FragmentTransaction transaction = manager.beginTransaction();

				transaction.replace(R.id.snapContainer, SnapSuccessFragment.create(), SnapSuccessFragment.class.getName());
				transaction.addToBackStack(null);
				transaction.commit();
				uploadComplete = true;
			} else {
				Utils.showShortToast(getBaseContext(), getString(R.string.I_GEN_ERR));
			}
		}
	}
}
