/*
 * Lets the user save a favourite place to the local database, either a bus stop (modeWalk, stored
 * as Buses) or a train station (modeBus, stored as Train), with a person's name and an optional
 * cropped photo. onCreate reads the mode and any preselected stop or station from the launching
 * intent and builds the SOAP stub. onViewCreated then calls initViews, which wires the views,
 * picks the photo folder and calls refreshStationList. That method fills the spinner from the
 * database or starts LoadStationsTask, which stores the fetched stations and refreshes again.
 * Request codes tie the activity results together: gallery 1 and camera 2 both lead to crop 3, and
 * 4 returns an address picked in SearchActivity.
 */
package sg.gov.lanvanix.mytransport.mtm.lite.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.ncs.onemobi.listview.widget.AsyncImageView;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import roboguice.inject.InjectResource;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.config.AppConstants;
import sg.gov.lanvanix.mytransport.database.DbUtil;
import sg.gov.lanvanix.mytransport.mtm.lite.bean.Buses;
import sg.gov.lanvanix.mytransport.mtm.lite.bean.Train;
import sg.gov.lanvanix.mytransport.mtm.lite.model.OpTrainStation;
import sg.gov.lanvanix.mytransport.mtm.lite.model.RegularBusStop;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.FragmentBoundTask;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.Logger;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.ScreenNames;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.Utils;
import sg.gov.lanvanix.mytransport.mtm.lite.ui.SearchActivity;
import sg.gov.lanvanix.mytransport.mtm.lite.views.CustButton;
import sg.gov.lanvanix.mytransport.mtm.lite.views.CustEditText;
import sg.gov.lanvanix.mytransport.mtm.lite.views.CustTextView;
import sg.gov.lanvanix.mytransport.mtm.lite.views.LoadingDialog;
import sg.gov.lanvanix.mytransport.mtm.lite.webservice.SoapServiceBindingStub;
import sg.gov.lanvanix.mytransport.util.ColorUtils;

public class AddFavouriteFragment extends BaseContentFragment {

	/**
	 * Read from the launching intent in onCreate, defaulting to AppConstants.modeWalk; modeWalk
	 * saves Buses records, modeBus saves Train records, and any other value leaves the layout's
	 * default visibility.
	 */
	private int fragmentMode;

	private SoapServiceBindingStub soapStub;
	
	/**
	 * Set in initViews to a "silverline" folder on external storage when it is mounted, else under
	 * the app's files directory; every photoFile is created inside it.
	 */
	private File silverlineDir;

	/**
	 * The photo currently being worked on. It is reassigned each time a photo dialog option is
	 * picked, written by the gallery copy or the camera, read by cropImage and at save, and
	 * cleared after saving.
	 */
	private File photoFile;

	private CustEditText nameEditText;
	
	private CustTextView addressText;
	
	private CustTextView subNoText;
	
	private Spinner stationSpinner;

	private CustButton addButton;

	private LinearLayout addressLayout;

	private AsyncImageView userImage;

	private Context appContext;

	/**
	 * One key serves two sources: the stop or station in the launching intent's extras, and the
	 * Parcelable returned by SearchActivity under request code 4.
	 */
	public static String dataResultKey = "data_result";

	/**
	 * Set only by a search result in walk mode; when present it is saved in preference to busStop.
	 */
	private Buses busData;

	private Train trainData;

	/**
	 * busStop and trainStation come from the launching intent; trainData is rebuilt from the
	 * spinner selection at save time.
	 */
	private RegularBusStop busStop;

	private OpTrainStation trainStation;
	
	/**
	 * Shared between LoadStationsTask's onPreExecute and onFinally, which read its showing flag so
	 * it is shown and dismissed at most once per load.
	 */
	private LoadingDialog loadingDialog = new LoadingDialog();
	
	@InjectResource(R.string.str_choose_fav)
	public String chooseFavText;

	@InjectResource(R.string.str_fav_takephoto)
	public String takePhotoLabel;

	@InjectResource(R.string.str_fav_choosegallery)
	public String chooseGalleryLabel;

	@InjectResource(R.string.str_fav_cancelphoto)
	public String cancelPhotoLabel;

	@InjectResource(R.string.str_fav_addphoto)
	public String addPhotoTitle;

	@InjectResource(R.string.str_enter_username)
	public String enterUsernameMessage;

	@InjectResource(R.string.str_choose_address)
	public String chooseAddressMessage;

	@InjectResource(R.string.str_success)
	public String successMessage;

	/**
	 * Compares each item's toString with search, ignoring case, and returns the first match. It
	 * returns 0 when nothing matches or the spinner is empty, so the selection falls back to the
	 * first item. Example: items "A", "B", "b" with search "B" give 1.
	 */
	private int	findSpinnerPosition(Spinner spinner, String search) {
		
		int currentPos = 0; 
		
		for(int i=0; i<spinner.getCount(); i++) {
			
			// get the item at position i as a string
			
			String at = spinner.getItemAtPosition(i).toString(); // get the spinner item at this position and put it in a string for comparison
			
			//check for the value we want 

			if(at.equalsIgnoreCase(search)){

				currentPos = i;

				// Pushing i to the count ends the loop, so later duplicates are not considered.
				i = spinner.getCount();
			}
		}
		return currentPos;
	}
	
	public static Fragment newInstance() {
		return new AddFavouriteFragment();
	}

	/**
	 * Copies in chunks of up to 1024 bytes until read returns -1; it closes neither stream, so the
	 * caller owns both (onActivityResult closes them in finally blocks).
	 */
	public static void copyStream(InputStream input, OutputStream output)
			throws IOException {
		byte[] buffer = new byte[1024]; // Adjust if you want
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}

	/**
	 * Needs getView() to be non-null, which is why onViewCreated calls it. It must run before
	 * refreshStationList, which uses stationSpinner, addressText and subNoText.
	 */
	private void initViews() {

		addressLayout = (LinearLayout) getView().findViewById(
				R.id.addFavLinearAddress);
		
		stationSpinner = (Spinner) getView().findViewById(
				R.id.train_station_spinner);

		addressText = (CustTextView) getView().findViewById(
				R.id.addfavTextAddress);

		nameEditText = (CustEditText) getView().findViewById(
				R.id.addfavEtSearch);

		subNoText = (CustTextView) getView().findViewById(
				R.id.addfavTextSubNo);

		addButton = (CustButton) getView().findViewById(
				R.id.addfavBtnAdd);
		if(AppConstants.modeWalk==fragmentMode){
			stationSpinner.setVisibility(View.GONE);
			addressText.setVisibility(View.VISIBLE);
			addressLayout.setVisibility(View.VISIBLE);
		}
		else {
			// Train stations are chosen from the spinner, so the address picker is hidden;
			// subNoText instead shows the coloured station code badges.
			if(AppConstants.modeBus==fragmentMode){
				stationSpinner.setVisibility(View.VISIBLE);
				addressText.setVisibility(View.GONE);
				addressLayout.setVisibility(View.GONE);
				this.subNoText.setTextColor(getResources().getColor(R.color.clr_text_white));
			}
		}

		// Opens SearchActivity with the typeBike search type and the current mode as view type;
		// the picked item comes back through onActivityResult case 4.
		addressLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(appContext, SearchActivity.class);
				intent.putExtra(SearchFragment.SEARCH_TYPE_EXTRA,
						AppConstants.typeBike);
				intent.putExtra(SearchFragment.SEARCHVIEW_TYPE_EXTRA,
						fragmentMode);

				startActivityForResult(intent, 4);
			}
		});
		addButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// A name is required first. The address must then be non-empty, and in walk mode
				// it must also differ from the literal "Click here to choose". In bus mode,
				// refreshStationList fills the hidden addressText with chooseFavText, so only the
				// spinner matters.
				if (TextUtils.isEmpty(nameEditText.getText().toString())) {
					Toast.makeText(appContext,
							enterUsernameMessage,
							Toast.LENGTH_SHORT).show();
				} else if (!TextUtils.isEmpty(addressText.getText().toString())
						&& (!TextUtils.equals(addressText.getText().toString(),
								"Click here to choose") || fragmentMode != AppConstants.modeWalk)) {

					// A search result (busData) wins over the intent's busStop. If neither exists,
					// nothing is stored, but the event is still sent and the activity still
					// finishes.
					if (fragmentMode == AppConstants.modeWalk) {
						if (busData != null) {
							busData.setPersonName(nameEditText.getText()
									.toString());
							// An empty path is stored when no photo was picked or the file never
							// got written to disk.
							busData.setImagePath(photoFile != null && photoFile.exists()?
									photoFile.getAbsolutePath(): "");
							
							if (DbUtil.insertBus(busData,
									DbUtil.getHelper(appContext))) {
								Toast.makeText(appContext,
										successMessage,
										Toast.LENGTH_SHORT).show();
							}
						} else if (busStop != null) {
							// The distance is turned into a string by appending ""; the last
							// constructor argument is passed as an empty string.
							Buses comingBusData = new Buses(
									AddFavouriteFragment.this.nameEditText.getText()
											.toString(), busStop.getDescription(),
									busStop.getBusStopId(), busStop.getDistance()
											+ "", busStop.getLatitude(), busStop
											.getLongitude(),
									busStop.getStreetName(), "");
							comingBusData.setImagePath(photoFile != null && photoFile.exists() ?
	                                photoFile.getAbsolutePath() : "");
							

							if (DbUtil.insertBus(comingBusData,
									DbUtil.getHelper(appContext))) {
								Toast.makeText(appContext, successMessage,
										Toast.LENGTH_SHORT).show();
							}
						}
						
						Utils.sendEvent(getActivity(),
								ScreenNames.busFavoriteLabel,
								ScreenNames.addToFavoriteLabel,
								ScreenNames.busLabel);

					} else if (fragmentMode == AppConstants.modeBus) {
						
						// The station is taken from the spinner selection, not from a search
						// result, so any earlier trainData is replaced here. With no selection,
						// nothing is saved.
						final OpTrainStation selStation = (OpTrainStation) stationSpinner.getSelectedItem();
						if(selStation!=null){
                            //set train data
                            trainData = new Train();

                            trainData.setPersonName(nameEditText.getText()
                          		  .toString());
                            trainData.setImagePath(photoFile != null && photoFile.exists() ?
                                    photoFile.getAbsolutePath() : "");

                            trainData.setLattitude(selStation.getLatitude());
                            trainData.setLongitude(selStation.getLongitude());
                            trainData.setName(selStation.getName());
                            trainData.setStation_code(selStation.getTrainStationCode());
                            trainData.setStation_color(selStation.getTrainStationColor());
                            // The station's int id is stored as a string.
                            trainData.setStation_id(Integer.toString(selStation.getTrainStationId()));
                            
                            //send data to the database
                            if (DbUtil.insertTrain(trainData,
								DbUtil.getHelper(appContext))) {
                              Toast.makeText(appContext, successMessage, Toast.LENGTH_SHORT).show();
							}
						}
						
						Utils.sendEvent(getActivity(),
								ScreenNames.trainFavoriteLabel,
								ScreenNames.addToFavoriteLabel,
								ScreenNames.trainLabel);
					}
					// Runs whether or not the insert reported success, so a failed insert still
					// closes the screen.
					photoFile = null;
					getActivity().finish();
				} else {
					Toast.makeText(appContext,
							chooseAddressMessage,
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		userImage = (AsyncImageView) getView().findViewById(R.id.addfavImgUser);
		userImage.setDefaultImageResource(R.drawable.loading);

		userImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The chosen option is identified by comparing labels, so the three injected
				// strings must differ from one another.
				final CharSequence[] options = { takePhotoLabel,
						chooseGalleryLabel, cancelPhotoLabel };
				AlertDialog.Builder builder = new AlertDialog.Builder(
						view.getContext());
				builder.setTitle(addPhotoTitle);
				builder.setItems(options, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						// The pattern gives 14 digits plus ".jpg". HH is a 24-hour clock, so
						// morning and afternoon times differ.
						String timeStamp = new SimpleDateFormat(
								"yyyyMMddHHmmss'.jpg'", Locale.US)
								.format(new Date());

						// Set for every option, including cancel, but no file is created on disk
						// here; the camera or the gallery copy writes it.
						photoFile = new File(silverlineDir.getAbsoluteFile(), timeStamp);

						if (options[item].equals(takePhotoLabel)) {
							launchCamera();
						} else if (options[item].equals(chooseGalleryLabel)) {
							launchGallery();
						} else if (options[item].equals(cancelPhotoLabel)) {
							dialog.dismiss();
						}

					}
				});
				builder.show();

			}
		});

		// Chosen after the click listeners are set, but always before any dialog can be used,
		// since initViews runs before the user can tap.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			silverlineDir = new File(Environment
					.getExternalStorageDirectory() + "/silverline");
		} else {
			silverlineDir = new File(getActivity().getFilesDir()
					+ "/silverline");
		}

		if (!silverlineDir.exists()) {
			silverlineDir.mkdir();
		}
		// In bus mode this fills the spinner or starts the network load; in walk mode it shows the
		// preselected stop.
		refreshStationList();
		
	}
	
	/**
	 * Fetches train stations in the background through soapStub. call() returns the list,
	 * onSuccess hands it to onStationsLoaded, and the loading dialog is shown before the load and
	 * dismissed in onFinally.
	 */
	class LoadStationsTask extends
			FragmentBoundTask {

		protected LoadStationsTask(Context context) {
			super(context);
		}

		/**
		 * Stores a non-null result in the database before returning, so the refreshStationList
		 * call that follows finds it there. Any Throwable makes it return null.
		 */
		public ArrayList<OpTrainStation> loadOpTrainStations() {

			ArrayList<OpTrainStation> result = null;

			try {
             result = new ArrayList<OpTrainStation>();

                   result = (ArrayList<OpTrainStation>) soapStub.getOpTrainStations();
                   if(result!=null){
                	   DbUtil.insertOpTrainList(result, DbUtil.getHelper(appContext));
                   }
                
            } catch (Throwable e) {
                result = null;
            }
			return result;
		}

		/**
		 * data is only checked for content; the spinner is rebuilt from what was just stored.
		 */
		protected void onStationsLoaded(ArrayList<OpTrainStation> data) {

			// Null or empty data does not refresh. refreshStationList starts this task again
			// whenever the database list is empty, so refreshing here would repeat the load.
			if (data != null && !data.isEmpty()) {
				refreshStationList();
			}
			
		}

		@Override
		public Fragment getFragment() {
			return AddFavouriteFragment.this;
		}

		@Override
		public Object call() {
			return loadOpTrainStations();
		}

		@Override
		protected void onFinally() {
			super.onFinally();
			if (loadingDialog.showing) {
				loadingDialog.dismiss();
			}
		}

		@Override
		protected void onPreExecute() {
			if (!loadingDialog.showing) {
				loadingDialog.show(getActivity().getSupportFragmentManager(),
						getString(R.string.str_loading));
			}
			// Dismissing the loading dialog cancels the task, so backing out of the dialog stops
			// the load.
			loadingDialog.setDismissListener(new LoadingDialog.DismissListener() {

				@Override
				public void onDismissed() {
					cancel(true);
				}
			});
		}

		@Override
		protected void onSuccess(Object data) {
			onStationsLoaded((ArrayList<OpTrainStation>) data);
		}

	}

	/**
	 * The output URI points at photoFile only while external storage is mounted; otherwise null is
	 * passed. A result comes back as request code 2, which goes straight to cropImage.
	 */
	private void launchCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Environment
					.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState()) ? Uri.fromFile(photoFile) : null);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, 2);
		} catch (ActivityNotFoundException e) {
			Logger.log("AddFragment",
					"cannot take picture" + e.getMessage());
		}

		// The analytics event is sent even when no camera app was found.
		if (fragmentMode == AppConstants.modeWalk) {

			Utils.sendEvent(getActivity(), ScreenNames.busFavoriteAddPhotoLabel,
					ScreenNames.cameraLabel, ScreenNames.busLabel);
		} else {

			Utils.sendEvent(getActivity(),
					ScreenNames.trainFavoriteAddPhotoLabel,
					ScreenNames.cameraLabel, ScreenNames.trainLabel);
		}

	}

	/**
	 * The picked image's content URI comes back as request code 1 and is copied into photoFile
	 * before cropping.
	 */
	private void launchGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, 1);

		if (fragmentMode == AppConstants.modeWalk) {

			Utils.sendEvent(getActivity(), ScreenNames.busFavoriteAddPhotoLabel,
					ScreenNames.galleryLabel, ScreenNames.busLabel);
		} else {

			Utils.sendEvent(getActivity(),
					ScreenNames.trainFavoriteAddPhotoLabel,
					ScreenNames.galleryLabel, ScreenNames.trainLabel);
		}

	}

	/**
	 * Needs photoFile to be set and already written. Equal aspect values ask for a square crop
	 * with no scaling; the result arrives as request code 3.
	 */
	private void cropImage() {
		// Create an instance of the Intent
		Intent intent = new Intent(appContext, CropImage.class);
		// Sending the image path and crop options
		intent.putExtra("image-path", photoFile.getPath());

		intent.putExtra("scale", false);
		intent.putExtra("scaleUpIfNeeded", false);

		intent.putExtra("aspectX", 2);
		intent.putExtra("aspectY", 2);

		startActivityForResult(intent, 3);
	}
	
	/**
	 * Splits the code and colour strings on "/" and pairs them by position. Each code is padded
	 * with spaces and given its colour as a background. Codes without a matching colour get
	 * #999999, and extra colours are ignored. Example: code "X1/Y2" with colour "#112233" shades "
	 * X1 " with #112233 and " Y2 " with #999999.
	 */
	public void  showStationCodes(OpTrainStation selStation){
		
		String stationCode = selStation.getTrainStationCode();
		String stationColor = selStation.getTrainStationColor();
		StringTokenizer tokens = new StringTokenizer(stationCode, "/");  // TODO set delimiters in a constants file 
		StringTokenizer tokens1 = new StringTokenizer(stationColor, "/");  // TODO set delimiters in a constants file 
		
		SpannableStringBuilder builder = new SpannableStringBuilder();
        while (tokens.hasMoreElements()) {

        	String token = " "+tokens.nextToken() + " ";
        	Spannable sp1 = new SpannableString(token);
        	try{
        		sp1.setSpan(new BackgroundColorSpan(ColorUtils.parseHexColor(tokens1.nextToken())), 0, token.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
        	}catch(NoSuchElementException e){
        		sp1.setSpan(new BackgroundColorSpan(ColorUtils.parseHexColor("#999999")), 0, token.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        	}
        	builder.append(sp1);
        }

        subNoText.setText(builder);
	}
	
	/**
	 * Fills the station spinner from the database, or loads the stations
	 * from the service when none are stored yet.
	 */
	
	public void refreshStationList(){
		
		try{
			
			if (AppConstants.modeBus == this.fragmentMode) {
				
				ArrayList<OpTrainStation> mStations = (ArrayList<OpTrainStation>) DbUtil.GetTrainsList(DbUtil.getHelper(appContext));
				// The adapter shows each station's toString; findSpinnerPosition relies on that
				// text matching the station name.
				if(mStations!=null&&mStations.size()>0){
				
				ArrayAdapter<OpTrainStation> stationAdapter = new ArrayAdapter<OpTrainStation>(appContext,R.layout.silverline_spinner_item,mStations);
				stationAdapter.setDropDownViewResource(R.layout.item_spinner_dropdown);
				
		        stationSpinner.setAdapter(stationAdapter);
		        // A station passed in by the launching intent is preselected by name and its
		        // badges are shown straight away.
		        if(this.trainStation!=null){
		        	stationSpinner.setSelection(findSpinnerPosition(stationSpinner, this.trainStation.getName()));
		        	showStationCodes(this.trainStation);
		        }
		        
		        stationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

	                @Override
	                public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
	                    OpTrainStation selStation = (OpTrainStation) stationSpinner.getSelectedItem();
	                    showStationCodes(selStation);
	                   
	                }

	                @Override
	                public void onNothingSelected(AdapterView<?> parent) {

	                }
	            });
			 }
				else {
					
					// When the database has no stations, this loads them; the task calls this
					// method again once the stations are stored.
					new LoadStationsTask(getActivity()).execute();
				}
				// Runs on both branches, so in bus mode the add button's non-empty address check
				// is always met.
				addressText.setText(this.chooseFavText);
				 this.subNoText.setText("");
			}
			else if(this.fragmentMode == AppConstants.modeWalk){
				// In walk mode only the intent's stop is shown here; a search result is shown by
				// onActivityResult case 4.
				if(busStop!=null){
					addressText.setText(busStop.getStreetName());
					 this.subNoText.setText(busStop.getBusStopId());
				}
			}
		 }catch(Throwable TMR){
		 };
	}

	@Override
	public void onReturnToRoot() {

	}

	@Override
	public int getLayoutId() {
		return R.layout.frag_add_fav;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored entirely, including the call to super.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1:
				// Copies the picked content into photoFile, closing both streams even if the copy
				// fails. Any exception is logged and skips the crop.
				try {
					InputStream is = getActivity().getContentResolver()
							.openInputStream(data.getData());
					try {
						FileOutputStream destFile = new FileOutputStream(photoFile);
						try {
							copyStream(is, destFile);
						} finally {
							destFile.close();
						}
					} finally {
						is.close();
					}
					cropImage();
				} catch (Exception e) {
					Logger.log("AddFragment",
							"Error while creating temp file"
									+ e.getMessage());
				}
				break;

			case 2:
				cropImage();
				break;
			// A crop result with no image path returns early, so super is not called in that case.
			case 3:
				if (data.getStringExtra("image-path") != null) {

					userImage.setBackgroundResource(android.R.color.transparent);

					// The image view is pointed at photoFile, the same file handed to cropImage.
					if (photoFile.getPath() != null) {
						userImage.setFileLocation(photoFile
								.getPath());
					}

				} else {
					return;
				}
				break;
			// The returned Parcelable must match the mode: Buses in walk mode, Train in bus mode.
			case 4:

				if (fragmentMode == AppConstants.modeWalk) {
					
					busData = (Buses) data.getParcelableExtra(dataResultKey);
					addressText.setText(busData.getStreetname());
					subNoText.setText(busData.getDescription());
				} else if (fragmentMode == AppConstants.modeBus) {
					trainData = (Train) data.getParcelableExtra(dataResultKey);
					addressText.setText(trainData.getName());
					subNoText.setText(trainData.getStation_code());
				}

				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	@Override
	public void onCreate(Bundle savedInstance) {

		super.onCreate(savedInstance);
		// The launching intent must carry extras in walk and bus modes, because getExtras() is
		// used without a null check below.
		appContext = getActivity().getBaseContext();
		
		soapStub = 
			      new SoapServiceBindingStub(AppConstants.appDomain, "/mtc/api/soap?wsdl", 443, 10000,
			        20000, "http://ws.mobile.example/", "YOUR_APP_ID", "v2.0", true);
		
		fragmentMode = getActivity()
				.getIntent().getIntExtra(RouteDetailsFragment.ARG_VIEW_TYPE,
						AppConstants.modeWalk);

		if (fragmentMode == AppConstants.modeWalk) {
			
			
			if (getActivity().getIntent().getExtras()
					.getParcelable(dataResultKey) != null) {
				busStop = (RegularBusStop) getActivity
						().getIntent().getExtras()
						.getParcelable(dataResultKey);
			}
			Utils.sendScreenView(getActivity(),ScreenNames.busFavoriteAddScreen);
		} else if (fragmentMode == AppConstants.modeBus) {

            
			if (getActivity().getIntent().getExtras()
					.getParcelable(dataResultKey) != null) {
				trainStation = (OpTrainStation) getActivity()
						.getIntent().getExtras()
						.getParcelable(dataResultKey);
				}
			Utils.sendScreenView(getActivity(),ScreenNames.trainFavoriteAddScreen);
		}
		
	}

	/**
	 * The view exists by now, which initViews needs for getView().
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		initViews();

	}
}
