/*
 * Shows one page of an intro slideshow hosted by a StartupActivity. newInstance stores the page
 * index in the arguments, and onCreateView reads it back and hides the enter button. onViewCreated
 * then posts the page's background image and shows the button only on the host's last page.
 * Pressing the button records the installed version code in AppPreferences, opens mtmHomeActivity
 * and finishes the host, so the user cannot go back to the intro.
 */
package sg.gov.lanvanix.mytransport.map;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.ui.StartupActivity;
import sg.gov.lanvanix.mytransport.ui.mtmHomeActivity;
import sg.gov.lanvanix.mytransport.util.AppPreferences;

public class IntroScreenFragment extends Fragment {

	
	private ImageView infoImage;
	private Button enterButton;
	

	/**
	 * Host activity, cast in onCreate; it supplies the bitmap decoder, the array of page images
	 * and the index of the last page.
	 */
	StartupActivity activity;
	int position;
	
	/**
	 * The index goes into the argument bundle rather than a field, so it survives fragment
	 * re-creation; onCreateView reads it back under the same key.
	 */
	public static IntroScreenFragment newInstance(int position) {
		IntroScreenFragment f = new IntroScreenFragment();
	    Bundle b = new Bundle();
	    b.putInt( "param_introscreen_position", position );
	    f.setArguments(b);
	    return f;                  
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Any host other than a StartupActivity makes this cast throw a ClassCastException.
	    this.activity = (StartupActivity) this.getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		//inflate screen and get views
		View rootView = inflater.inflate(R.layout.fragment_startup_info, container, false);
		this.position = this.getArguments().getInt("param_introscreen_position");
		enterButton = (Button) rootView.findViewById(R.id.enterBtn);
		// Hidden by default; onViewCreated makes it visible only on the last page.
		enterButton.setVisibility(View.GONE);
	        
		infoImage = (ImageView) rootView.findViewById(R.id.imageInfo);
		
		//return the fragment's layout
		return rootView;
	}

	@Override
	public void onDestroy() {
		
		super.onDestroy();
		infoImage = null;
		
		
	}
	
	@Override
	public void onDestroyView() {
		
		super.onDestroyView();
		infoImage = null;
		
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// setup onClickListeners
		enterButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// update app preferences
				try {
		            // If the package lookup throws NameNotFoundException the version code is not
		            // saved, but the navigation below still runs.
		            PackageInfo info = v.getContext().getPackageManager().getPackageInfo(v.getContext().getPackageName(), 0 );
		            AppPreferences.getInstance(IntroScreenFragment.this.getActivity().getApplicationContext()).setVersionCode(info.versionCode);
		         } catch( PackageManager.NameNotFoundException e ){
		         }
				
		         Intent intent = new Intent(IntroScreenFragment.this.getActivity(), mtmHomeActivity.class);
		         IntroScreenFragment.this.startActivity(intent);
		         IntroScreenFragment.this.getActivity().finish();
			}
		});
		
		// set the background image
        new Handler().post(new Runnable() {
			
			@Override
			public void run() {
				// The no-argument Handler binds to the thread running onViewCreated, so decoding
				// runs on the UI thread after view setup returns. getResourceId yields -1 when
				// introScreens has no resource at this position.
				infoImage.setImageBitmap(
						activity.decodeSampledBitmap(IntroScreenFragment.this.getActivity().getResources(), activity.introScreens.getResourceId(
								position, -1)));
			}
		});
			
		// Example: with lastPage 3, only the fragment created with position 3 shows the enter
		// button.
		if(this.position == activity.lastPage) {
			enterButton.setVisibility(View.VISIBLE);
		}
		
	}
}
