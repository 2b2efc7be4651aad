/*
 * Runs the report form of a snap flow: it shows the captured image, a category, a location and a
 * description, and keeps the shared report data in the host SnapActivity (snapState, snapBitmap,
 * pendingCapture), which onCreate captures, so onCreate must run before any other method here. On
 * each resume it shows the stored image and either the saved address or a fresh location lookup,
 * which passes through requestLocation, ensureLocationReady, requestLastLocation and GeocodeTask
 * before filling the location field. Tapping the image offers camera or gallery, and the zoom icon
 * shows the file full size with its EXIF rotation applied. Submitting checks the category and
 * location, writes them into snapState and moves on to the contact fragment.
 */
package sg.gov.lanvanix.mytransport.ui.snap;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ncs.onemobi.actionbar.app.OneMobiFragment;
import com.ncs.onemobi.listview.widget.AsyncImageView;
import com.ncs.onemobi.locationservice.PlatformSpecificImplementationFactory;
import com.ncs.onemobi.locationservice.base.OneMobiLastLocationFinder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.config.AppConstants;
import sg.gov.lanvanix.mytransport.i.LocationHelper;
import sg.gov.lanvanix.mytransport.i.LocationService;
import sg.gov.lanvanix.mytransport.i.ReverseGeocoder;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.Utils;
import sg.gov.lanvanix.mytransport.util.BusArrivalUi;
import sg.gov.lanvanix.mytransport.util.PermissionChecker;
import sg.gov.lanvanix.mytransport.util.PermissionCompat;
import sg.gov.lanvanix.mytransport.util.TransportUtils;

/**
 * One onClick serves the back button, the next button and the location field, and it tells them
 * apart by view identity.
 */
public class SnapReportFragment extends OneMobiFragment implements View.OnClickListener {

    ImageView zoomImage;
    AsyncImageView reportImage;
    private Spinner categorySpinner;
    private TextView locationText;
    private EditText descriptionField;
    SnapActivity snapActivity;
    private Button backButton;
    private Button frontButton;
    private AlertDialog imageDialog;
    TextView operatorText;
    Spinner operatorSpinner;
    private LocationService locationHelper;
    /**
     * Static, so the value is shared by every instance in the process: once ensureLocationReady
     * sets it, later calls to requestLocation skip the permission check.
     */
    public static boolean locationChecked;
    private OneMobiLastLocationFinder lastLocationFinder;
    private Criteria criteria;
    /**
     * Set by requestLastLocation or by the fallback in onClick, and read by submitReport for the
     * origin coordinates and by the location picker.
     */
    Location lastLocation;

    /**
     * Decodes the image file whose path getMediaId returns and turns it upright from its EXIF
     * orientation tag. It then shows the result in a dialog that closes on the first touch.
     */
    private View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
		public void onClick(View v) {
            try {
                Uri uri = Uri.fromFile(new File(snapActivity.snapState.getMediaId()));
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
                try {
                    // A missing tag reads as 0, which matches no case, so the bitmap stays as
                    // decoded; for example ROTATE_270 turns it by 270 degrees.
                    int orientation = new ExifInterface(snapActivity.snapState.getMediaId()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            bitmap = BusArrivalUi.rotateBitmap(bitmap, 90.0F);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            bitmap = BusArrivalUi.rotateBitmap(bitmap, 180.0F);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            bitmap = BusArrivalUi.rotateBitmap(bitmap, 270.0F);
                            break;
                    }
                } catch (Exception e) {
                    // ignored
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                ImageView imageView = new ImageView(getActivity());
                imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                imageView.setImageBitmap(bitmap);
                imageView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // imageDialog is assigned below before the dialog is shown, so it is
                        // already set when any touch arrives; returning false leaves the event
                        // unconsumed.
                        imageDialog.dismiss();
                        return false;
                    }
                });
                builder.setView(imageView);
                imageDialog = builder.create();
                imageDialog.show();
            } catch (FileNotFoundException e) {
                Utils.showShortToast(getActivity(), "Image not found");
            } catch (IOException e) {
                Utils.showShortToast(getActivity(), "Image not found");
            }
        }
    };

    public static SnapReportFragment create() {
        return new SnapReportFragment();
    }

    /**
     * Must run before restoreImageAndLocation, which uses reportImage and locationText;
     * onViewCreated calls it, and that comes before onResume in the fragment lifecycle.
     */
    private void initViews(View layout) {
        zoomImage = (ImageView) layout.findViewById(R.id.snapReportZoomImage);
        zoomImage.setOnClickListener(imageClickListener);

        reportImage = (AsyncImageView) layout.findViewById(R.id.snapReportImage);
        reportImage.setDefaultImageResource(R.drawable.loading2);
        reportImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImageSourceDialog();
            }
        });

        categorySpinner = (Spinner) layout.findViewById(R.id.snapProfileSpinnerCategory);

        locationText = (TextView) layout.findViewById(R.id.snapProfileLocation);
        locationText.setOnClickListener(this);

        descriptionField = (EditText) layout.findViewById(R.id.snapProfileDesc);
        backButton = (Button) layout.findViewById(R.id.bottomSSBtnBack);
        frontButton = (Button) layout.findViewById(R.id.bottomSSBtnFront);
        backButton.setOnClickListener(this);
        frontButton.setOnClickListener(this);

        operatorText = (TextView) layout.findViewById(R.id.txt_operator);
        operatorSpinner = (Spinner) layout.findViewById(R.id.snapProfileSpinnerOperator);
    }

    private void requestLastLocation() {
        // 0 is PackageManager.PERMISSION_GRANTED; when the permission is missing, the method does
        // nothing and shows no message.
        int result = PermissionChecker.checkSelfPermission(snapActivity, Manifest.permission.ACCESS_FINE_LOCATION);
        if (result == 0) {
            // Returns null when the finder has no usable fix, and the user is then asked to type
            // the address.
            lastLocation = getLocationFinder().getLastBestLocation(getCriteria(), AppConstants.maxDistance, 10000L);
            if (lastLocation != null) {
                // Coordinates go in through the constructor, so execute needs no arguments.
                new GeocodeTask(lastLocation.getLatitude(), lastLocation.getLongitude()).execute();
            } else {
                Utils.showShortToast(getActivity(), "Location not found. Please key in address.");
            }
        }
    }

    private void openCamera() {
        // Without the permission, a request with code 4 is sent and nothing is launched, so
        // pendingCapture, set by the image dialog, stays true.
        if (PermissionChecker.checkSelfPermission(snapActivity, Manifest.permission.CAMERA) != 0) {
            PermissionCompat.requestPermissionsCompat(snapActivity,
                    new String[]{Manifest.permission.CAMERA},
                    4);
        } else {
            snapActivity.launchCamera();
            // Cleared only after the camera is actually launched.
            snapActivity.pendingCapture = false;
        }
    }

    private void openGallery() {
        if (PermissionChecker.checkSelfPermission(snapActivity, Manifest.permission.READ_EXTERNAL_STORAGE) != 0) {
            PermissionCompat.requestPermissionsCompat(snapActivity,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    5);
        } else {
            snapActivity.launchGalleryPicker();
        }
    }

    /**
     * Reaches requestLastLocation only with a network connection and location turned on, and on
     * KitKat and later only with high-accuracy mode; with no network, nothing happens at all.
     */
    public void ensureLocationReady(final Context context) {
        if (Utils.isNetworkConnected(context)) {
            if (Utils.hasKitKat && !LocationHelper.isLocationEnabled(context)) {
                LocationHelper.showLbsDialog(context);
            } else if (Utils.hasKitKat && LocationHelper.isLocationEnabled(context) &&
                    (!Utils.isLocationEnabled(context) || !Utils.isHighAccuracyMode(context))) {
                LocationHelper.dismissLbsDialog();
                // For example, on KitKat with location on but not in high-accuracy mode, the
                // settings dialog replaces the location-service dialog.
                LocationHelper.showSettingsDialog(context);
            } else {
                // Reached before KitKat, or on KitKat once every location check has passed, in
                // which case this test repeats one already made.
                if (!LocationHelper.isLocationEnabled(context)) {
                    LocationHelper.showLbsDialog(context);
                } else {
                    LocationHelper.dismissLbsDialog();
                    LocationHelper.dismissSettingsDialog();
                    // Set before the lookup, so the permission check in requestLocation is skipped
                    // from now on even if no fix is found.
                    locationChecked = true;
                    requestLastLocation();
                }
            }
        }
    }

    /**
     * Runs on every resume, and a non-empty saved address takes priority over a new lookup, so
     * returning to the form keeps the earlier address.
     */
    public void restoreImageAndLocation() {
        reportImage.setImageBitmap(snapActivity.snapBitmap);
        if (snapActivity.snapState.getAddress() != null && !snapActivity.snapState.getAddress().equals("")) {
            locationText.setText(snapActivity.snapState.getAddress());
        } else {
            requestLocation();
        }
    }

    /**
     * Checks the category first and then the location, showing one toast for the first failure,
     * and stores nothing unless both are present.
     */
    public void submitReport() {
        InputMethodManager imm = (InputMethodManager) snapActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(descriptionField.getWindowToken(), 0);
        // Spinner position 0 counts as no category selected.
        if (categorySpinner.getSelectedItemPosition() == 0) {
            Utils.showShortToast(getActivity(), this.getString(R.string.I_SNPSND_NO_CAT));
        } else if (TextUtils.isEmpty(locationText.getText().toString().trim())) {
            Utils.showShortToast(getActivity(), this.getString(R.string.I_SNPSND_NO_LOC));
        } else {
            final String address = locationText.getText().toString().trim();
            String desc = descriptionField.getText().toString().trim();
            if (TextUtils.isEmpty(desc))
                desc = "(blank)";
            int category = categorySpinner.getSelectedItemPosition();
            // The spinner position indexes R.array.categoryList directly, so the spinner entries
            // and that array must keep the same order; for example, position 3 stores element 3 of
            // the array.
            String categoryStr = getActivity().getResources().getStringArray(R.array.categoryList)[category];
            snapActivity.snapState.setAddress(address);
            snapActivity.snapState.setCategory(categoryStr);
            snapActivity.snapState.setDescription(desc);
            // Origin coordinates are set only when a location is known.
            if (lastLocation != null) {
                snapActivity.snapState.setOriginLatitude(lastLocation.getLatitude());
                snapActivity.snapState.setOriginLongitude(lastLocation.getLongitude());
            }
            snapActivity.showFragment(SnapContactMeFragment.newInstance(), true);
        }
    }

    /**
     * Asks for the location permission until locationChecked is set, then runs the readiness
     * checks in either case.
     */
    public void requestLocation() {
        if (!locationChecked) {
            TransportUtils.checkLocationPermission(getActivity());
        }
        ensureLocationReady(getActivity());
    }

    /**
     * The negative button opens the camera and the positive button opens the gallery.
     * pendingCapture is set before openCamera, so a capture stays marked as pending while the
     * permission is being requested.
     */
    public void showImageSourceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage(R.string.please_select)
                .setNegativeButton(getResources().getString(R.string.Camera),
                        new DialogInterface.OnClickListener() {
                            @Override
							public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                snapActivity.pendingCapture = true;
                                openCamera();
                            }
                        })
                .setPositiveButton(getResources().getString(R.string.Gallery),
                        new DialogInterface.OnClickListener() {
                            @Override
							public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                openGallery();
                            }
                        }).setCancelable(true);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Built on first use and then reused; it asks for fine, high-accuracy fixes at medium power,
     * with cost allowed.
     */
    protected Criteria getCriteria() {
        if (criteria == null) {
            criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            criteria.setHorizontalAccuracy(Criteria.ACCURACY_HIGH);
            criteria.setSpeedRequired(false);
            criteria.setCostAllowed(true);
            criteria.setPowerRequirement(Criteria.POWER_MEDIUM);
            criteria.setBearingRequired(false);
        }
        return criteria;
    }

    protected OneMobiLastLocationFinder getLocationFinder() {
        // Created once, and the change listener is attached only at creation, so it is never added
        // twice.
        if (lastLocationFinder == null) {
            lastLocationFinder = PlatformSpecificImplementationFactory.getLastLocationFinder(getActivity());
            lastLocationFinder.setChangedLocationListener(this.locationListener);
        }
        return lastLocationFinder;
    }

    /*********************************************************
     * : Lifecycle methods
     *********************************************************/

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            ((SnapActivity) getActivity()).onBackPressed();
        } else if (v == frontButton) {
            submitReport();
        } else if (v == locationText) {
            if (lastLocation == null) {
                // With no fix, fixed fallback coordinates are kept in lastLocation, and
                // submitReport then records them as the origin too.
                lastLocation = new Location("");
                lastLocation.setLatitude(1.3667);
                lastLocation.setLongitude(103.8);
            }
            snapActivity.showFragment(SnapLocationPickerFragment.newInstance(lastLocation), true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the host activity is not a SnapActivity.
        snapActivity = (SnapActivity) getActivity();
        Utils.sendScreenView(getActivity(), "SnapSend_Report_form");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflating with a null parent means the root's layout parameters in the XML are not
        // applied.
        return inflater.inflate(R.layout.frag_snap_report, null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Null-checked because this field is not assigned in this class.
        if (locationHelper != null)
            locationHelper.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        restoreImageAndLocation();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getView returns the view that was just created, which is the same object as the view
        // parameter.
        initViews(getView());
    }

    /**
     * Reverse-geocodes the given coordinates on a background thread and writes the address into
     * locationText on the UI thread; the execute arguments are ignored.
     */
    class GeocodeTask extends AsyncTask<Double, Integer, String> {
        double latitude;
        double longitude;
        private String address = "";

        public GeocodeTask(double latitude, double longitude) {
            super();
            this.latitude = latitude;
            this.longitude = longitude;
        }

        protected String lookupAddress(Double... args) {
            return ReverseGeocoder.reverseGeocode(getActivity(), latitude, longitude);
        }

        protected void showAddress(String result) {
            try {
                // A null or empty result clears the field instead of keeping an older address.
                if (!TextUtils.isEmpty(result)) {
                    address = result;
                } else {
                    address = "";
                }
                locationText.setText(address);
            } catch (Throwable th) {
                Log.i("Error", th.toString());
            } finally {
                // Dismisses the progress indicator whether or not setting the text succeeded.
                TransportUtils.dismissProgress();
            }
        }

        @Override
        protected String doInBackground(Double... args) {
            return lookupAddress(args);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            try {
                TransportUtils.dismissProgress();
            } catch (Throwable th) {
            }
        }

        @Override
        protected void onPostExecute(String result) {
            showAddress(result);
        }

    }

    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

}
