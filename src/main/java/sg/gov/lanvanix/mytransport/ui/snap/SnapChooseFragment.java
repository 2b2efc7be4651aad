/*
 * Offers two buttons that start a photo from the camera or from the gallery, both through the host
 * SnapActivity. Each click first calls prepareCaptureFile, then checks camera (code 4) and storage
 * (code 5) permissions in turn, leaving the permission results to the host. The host's
 * pendingCapture flag tells the storage step which source to open.
 */
package sg.gov.lanvanix.mytransport.ui.snap;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ncs.onemobi.actionbar.app.OneMobiFragment;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.util.AnalyticsTracker;
import sg.gov.lanvanix.mytransport.util.PermissionChecker;
import sg.gov.lanvanix.mytransport.util.PermissionCompat;

public class SnapChooseFragment extends OneMobiFragment implements View.OnClickListener {

	Button cameraButton;
	Button galleryButton;
	
	/**
	 * Set in onCreate, so the host must be a SnapActivity before any click.
	 */
	SnapActivity host;

	/**
	 * With camera permission granted this goes on to the storage check, where pendingCapture, set
	 * by onClick, makes it open the camera.
	 */
	private void requestCameraCapture() {
		if (PermissionChecker.checkPermission(host, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			PermissionCompat.requestPermissionsCompat(
					host,
					new String[] {Manifest.permission.CAMERA},
					4);
		} else {
			pickFromGallery();
		}
	}
	
	/**
	 * The bottom view of the shared layout is hidden on this screen.
	 */
	private void bindViews(View v) {
		v.findViewById(R.id.snapBottomView).setVisibility(View.GONE);
		
		cameraButton = (Button) v.findViewById(R.id.snap_fromCamera);
		galleryButton = (Button) v.findViewById(R.id.snap_fromLib);
		
		cameraButton.setOnClickListener(this);
		galleryButton.setOnClickListener(this);
	}

	private void pickFromGallery() {
		// A missing storage permission is requested here; the host's onRequestPermissionsResult
		// then opens the camera or the gallery.
		if (PermissionChecker.checkPermission(host, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			PermissionCompat.requestPermissionsCompat(
					host,
					new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
					5);
		} else if (host.pendingCapture){
			host.launchCamera();
			host.pendingCapture = false;
		} else {
			host.launchGalleryPicker();
		}
	}

	@Override
	public void onClick(View v) {
		// Called before either branch so imageFile and snapState exist when the camera or gallery
		// returns.
		host.prepareCaptureFile();
		if (v == cameraButton) {
			// From Camera
			host.pendingCapture = true;
			requestCameraCapture();
		} else if (v == galleryButton) {
			// From Library
			pickFromGallery();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		host = (SnapActivity) getActivity();
		
		AnalyticsTracker.trackScreenView(getActivity(), "SnapSend_Report_item");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_snap_choose, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		bindViews(getView());
	}
}
