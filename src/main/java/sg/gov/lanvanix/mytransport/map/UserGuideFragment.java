/*
 * Lists tutorial videos alphabetically with an A–Z fast-scroll index and opens the chosen one in a
 * video activity. A static table of VideoInfo entries is sorted by title and turned into
 * TextItems, each tagged with its VideoInfo. SectionIndexerAdapter maps index letters to list
 * positions. Tapping a row reads the tag back, logs its tracking code and starts
 * UserGuideVedioActivity with the VideoInfo as a serializable extra. While shown, the fragment
 * hides the activity's refresh and lbs buttons, and it restores only the lbs button when its view
 * is destroyed.
 */
package sg.gov.lanvanix.mytransport.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ncs.onemobi.listview.widget.ItemAdapter;
import com.ncs.onemobi.listview.widget.item.Item;
import com.ncs.onemobi.listview.widget.item.TextItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.callbacks.ItemActionCallback;
import sg.gov.lanvanix.mytransport.ui.UserGuideVedioActivity;
import sg.gov.lanvanix.mytransport.util.AnalyticsTracker;
import sg.gov.lanvanix.mytransport.util.TransportUtils;
import sg.gov.lanvanix.mytransport.view.ChosungMatcher;
import sg.gov.lanvanix.mytransport.view.IndexableListView;

/**
 * Class representing the user guide fragment.
 */
public class UserGuideFragment extends Fragment {
	
	/**
	 * Wraps video related information.
	 */
	public static class VideoInfo implements Serializable {
		
		/**
		 * VideoInfo is Serializable so it can travel whole as an Intent extra. title is displayed
		 * and sorted on, code is sent to analytics, and url is carried along for the video
		 * activity.
		 */
		private String title;
		private String url;
		private String code;
		
		/**
		 * Arguments come in the order title, code, url, which differs from the order of the
		 * assignments below.
		 */
		public VideoInfo(String pTitle, String pCode, String pUrl) {
			code = pCode;
			title = pTitle;
			url = pUrl;
		}
		
		/**
		 * Gets the title.
		 * @return The title.
		 */
		public String getTitle() {
			return title;
		}
		
		/**
		 * Gets the tracking code.
		 * @return The tracking code.
		 */
		public String getCode() {
			return code;
		}
		
		/**
		 * Gets the url.
		 * @return The url.
		 */
		public String getUrl() {
			return url;
		}
	}
	
	/**
	 * Static, so all instances share this list and it is filled once at class load. setupViews
	 * sorts it in place, so after the first view it is ordered by title rather than by insertion.
	 */
	private static final ArrayList<VideoInfo> tutorials = new ArrayList<VideoInfo>();
	
	static {
		tutorials.add(new VideoInfo("Bus Arrival Time", "Tutorial_BusArrivalTime", "https://media.example/android-tutorial/busarrivaltime_tutorial_v281.mp4"));
		tutorials.add(new VideoInfo("MyConcierge", "Tutorial_MyConcierge", "https://media.example/android-tutorial/myconcierge_tutorial.mp4"));
		tutorials.add(new VideoInfo("Bus Services", "Tutorial_BusServices", "https://media.example/android-tutorial/busservice_tutorial.mp4"));
		tutorials.add(new VideoInfo("ERP Rates & Gantries", "Tutorial_ERPRatesGantries", "https://media.example/android-tutorial/erp_tutorial.mp4"));
		tutorials.add(new VideoInfo("MRT/LRT", "Tutorial_MRTLRT", "https://media.example/android-tutorial/mrt_tutorial.mp4"));
		tutorials.add(new VideoInfo("Find-My-Way", "Tutorial_FindMyWay", "https://media.example/android-tutorial/mig_v2.9.mp4"));
		tutorials.add(new VideoInfo("Parking Guide", "Tutorial_ParkingGuide", "https://media.example/android-tutorial/pgs_tutorial.mp4"));
		tutorials.add(new VideoInfo("Premium Buses", "Tutorial_PremiumBus", "https://media.example/android-tutorial/premiumbus_tutorial.mp4"));
		tutorials.add(new VideoInfo("Traffic News", "Tutorial_TrafficNews", "https://media.example/android-tutorial/trafficnews_tutorial.mp4"));		
		tutorials.add(new VideoInfo("Shuttle Buses", "Tutorial_ShuttleBuses", "https://media.example/android-tutorial/shuttlebuses_tutorial.mp4"));
		tutorials.add(new VideoInfo("Traffic Camera", "Tutorial_TrafficCamera", "https://media.example/android-tutorial/trafficcam_tutorial.mp4"));
		tutorials.add(new VideoInfo("COE", "Tutorial_COE", "https://media.example/android-tutorial/coe_tutorial.mp4"));		
		tutorials.add(new VideoInfo("Nite Buses", "Tutorial_NiteBuses", "https://media.example/android-tutorial/nitebuses_tutorial.mp4"));
		tutorials.add(new VideoInfo("Taxi", "Tutorial_Taxi", "https://media.example/android-tutorial/taxi_v2.9.mp4"));		
		tutorials.add(new VideoInfo("Cycling", "Tutorial_Cycling", "https://media.example/android-tutorial/cycling_tutorial.mp4"));	
		tutorials.add(new VideoInfo("Weather", "Tutorial_Weather", "https://media.example/android-tutorial/weather_tutorial.mp4"));
		tutorials.add(new VideoInfo("Useful Links", "Tutotial_Useful_Links", "https://media.example/android-tutorial/useful_links_tutorial.mp4"));
		tutorials.add(new VideoInfo("City Direct Buses", "Tutorial_CityDirectBus", "https://media.example/android-tutorial/citydirectbus_tutorial.mp4"));	
		tutorials.add(new VideoInfo("Home Screen", "Tutorial_Home", "https://media.example/android-tutorial/home_tutorial.mp4"));		
		tutorials.add(new VideoInfo("Snap & Send", "Tutorial_SnapSend", "https://media.example/android-tutorial/sns_tutorial.mp4"));
		tutorials.add(new VideoInfo("Traffic Smart", "Tutorial_TrafficSmart", "https://media.example/android-tutorial/trafficsmart_tutorial.mp4"));
	};		
	
    /**
     * Host activity, cast in onAttach and cleared in onDestroyView.
     */
    ItemActionCallback listener;
    private View rootView;
    private Context context;
    private ItemAdapter adapter;
    private TextView headerText;
    private IndexableListView listView;
    private ImageButton lbsButton;
    private View lbsButtonSeparator;
    private ImageButton refreshButton;
    private View refreshButtonSeparator;
	
    /**
     * Reads the VideoInfo from the tapped item's tag; an item without a tag does nothing. A null
     * code skips tracking but still opens the video, and any exception is swallowed.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			try {
				Intent intent = new Intent(context, UserGuideVedioActivity.class);
				TextItem selectedItem = (TextItem)adapterView.getItemAtPosition(position);
				VideoInfo videoInfo = (VideoInfo)selectedItem.getTag();
				if (videoInfo != null) {
					if (videoInfo.getCode() != null) {
						AnalyticsTracker.trackScreenView(getActivity(), videoInfo.getCode());
					}

					// The VideoInfo is passed to the activity as a single Serializable extra under
					// this key.
					intent.putExtra("INTENT_ACTION_VIDEOINFO", videoInfo);
					context.startActivity(intent);
				}
			} catch (Throwable t) {}
		}
    };    
    
	/**
	 * Relies on listView having been set by setupViews during onCreateView, which runs before
	 * onResume.
	 */
	private void attachItemClick() {
		listView.setOnItemClickListener(itemClickListener);    	
    }
    
	private void detachItemClick() {
		listView.setOnItemClickListener(null);    	
    }    
	
	/**
	 * Sets up the views.
	 */
	public void setupViews() {
		// Uses getActivity() for the buttons and rootView for the list and header, so it must run
		// after rootView and context are set in onCreateView.
		refreshButton = (ImageButton)getActivity().findViewById(R.id.refresh_button);
		refreshButtonSeparator = getActivity().findViewById(R.id.refresh_button_separator);
		lbsButton = (ImageButton)getActivity().findViewById(R.id.lbs_button);
    	lbsButtonSeparator = getActivity().findViewById(R.id.lbs_button_separator);
		
		headerText = (TextView)rootView.findViewById(R.id.Generic_Fragment_List_Header_col_1);
		listView = (IndexableListView)rootView.findViewById(R.id.listview);
		
		setRefreshVisible(false);
    	setLbsVisible(false);	
		
		headerText.setText(getResources().getString(R.string.user_guides_subheader));

		// Case is ignored, so "COE" sorts among the other C titles. Comparing "City Direct Buses"
		// with "COE" compares 'i' with 'O' as 'i' with 'o', and since 'i' comes before 'o', "City
		// Direct Buses" comes first.
		Collections.sort(tutorials, new Comparator() {
			
			public int compareVideos(VideoInfo video1, VideoInfo video2) {
				return video1.getTitle().compareToIgnoreCase(video2.getTitle());
			}
			
			public int compare(Object obj1, Object obj2) {
				return compareVideos((VideoInfo)obj1, (VideoInfo)obj2);
			}
		});
		
		ArrayList<Item> itemList = new ArrayList<Item>();

		// Each row shows the title and carries its VideoInfo as a tag, which the click listener
		// reads back.
		for (VideoInfo video: tutorials) {
			TextItem textItem  = new TextItem(video.getTitle());
			textItem.setTag(video);
			itemList.add(textItem);
		}
		
		adapter = new SectionIndexerAdapter(context, itemList);		
		
		// Fast scroll takes its letters and jump positions from the adapter's SectionIndexer
		// methods.
		listView.setFastScrollEnabled(true);
		listView.setAdapter(adapter);		
	}

	/**
	 * Sets refresh button visibilty.
	 * @param visible - Visible or not.
	 */
	public void setRefreshVisible(boolean visible) {
		if (visible) {
			refreshButton.setVisibility(View.VISIBLE);
			refreshButtonSeparator.setVisibility(View.VISIBLE);
		} else {
			refreshButton.setVisibility(View.GONE);
			refreshButtonSeparator.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Sets LBS button visibility.
	 * @param visible - Visible or not.
	 */
	public void setLbsVisible(boolean visible) {
		if (visible) {
			lbsButton.setVisibility(View.VISIBLE);
			lbsButtonSeparator.setVisibility(View.VISIBLE);
		} else {
			lbsButton.setVisibility(View.GONE);
			lbsButtonSeparator.setVisibility(View.GONE);
		}		
	}

	@Override
	public void onAttach(Activity activity) {
		
		super.onAttach(activity);		
    	try {
            listener = (ItemActionCallback)activity;
    	} catch (ClassCastException e) {
    		throw new ClassCastException(activity.toString() + getString(R.string.implementListener));
    	}
	}	
    
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_userguide, container, false);
        context = inflater.getContext();
        setupViews();
        return rootView;
    }
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// Restores only the lbs button; the refresh button stays hidden as setupViews left it.
		setLbsVisible(true);
		
		lbsButton = null;
		listener = null;
		context = null;
		
		TransportUtils.recycleView(rootView);
	}	
    
	@Override
	public void onHiddenChanged(boolean hidden) {
		// When the fragment becomes visible again, both activity buttons are hidden, since another
		// screen may have shown them.
		if(!hidden) {
			setLbsVisible(false);
			setRefreshVisible(false);
		}
	}
	
	@Override
	public void onResume() {
	    super.onResume();    
	    // A screen view is logged on every resume, not only the first.
	    AnalyticsTracker.trackScreenView(getActivity(), "Tutorial_all_list");	   
	    attachItemClick();
	}

	@Override
	public void onStop() {
	    super.onStop();
		detachItemClick();
	}    
	
	private class SectionIndexerAdapter extends ItemAdapter implements SectionIndexer {

		/**
		 * Section index i stands for alphabet.charAt(i), so there are 26 sections and index 0 is
		 * 'A'.
		 */
		private String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

		public SectionIndexerAdapter(Context context, List<Item> items) {
			super(context, items);
		}

		@Override
		public Object[] getSections() {
			// Builds the 26 single-letter labels for the fast-scroll popup.
			String[] sections = new String[alphabet.length()];
			for (int i=0; i < alphabet.length(); i++) {
				sections[i] = String.valueOf(alphabet.charAt(i));
			}
			return sections;
		}

		@Override
		public int getPositionForSection(int sectionIndex) {
			// Starting at the requested section and stepping back, this returns the first item
			// whose first character ChosungMatcher matches to that section's letter. A letter with
			// no titles therefore jumps to the nearest earlier letter that has one; for example,
			// if no title starts with 'Q', section 16 falls back to 'P'. At section 0 the items
			// are matched against the digits 0–9 instead of 'A'. If nothing matches, the result is
			// 0.
			for (int i = sectionIndex; i >=0; i--) {
				for (int j = 0; j < this.getCount(); j++) {
					if (i == 0) {
						// For numeric section
						for (int k = 0; k <= 9; k++) {
							if (ChosungMatcher.matchChosung(String.valueOf((((TextItem)getItem(j)).text.charAt(0))), String.valueOf(k)))
								return j;
						}
					} else {
						if (ChosungMatcher.matchChosung(String.valueOf((((TextItem)getItem(j)).text.charAt(0))), String.valueOf(alphabet.charAt(i))))
							return j;
					}
				}
			}
			return 0;
		}

		@Override
		public int getSectionForPosition(int position) {
			// Returns 0 for every position, so every row reports the first section.
			return 0;
		}

	}
}
