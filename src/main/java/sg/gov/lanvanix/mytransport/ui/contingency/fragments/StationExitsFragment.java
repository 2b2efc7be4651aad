/*
 * Shows the current station's exits, taken from the hosting ContingencyActivity, as a list that
 * keeps every group expanded. Each exit is a group row, and each road from that exit is a child
 * row under it. After the view is created, the fragment binds its views and sets listeners, then
 * loadExits runs. loadExits rebuilds the exits on a background thread, reads a fallback text from
 * the database, and posts to the main thread. There it either attaches a StationExitAdapter or
 * hides the list. The adapter reads noExitText, which the background thread sets before that post.
 */
package sg.gov.lanvanix.mytransport.ui.contingency.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.database.DbUtil;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.Utils;
import sg.gov.lanvanix.mytransport.ui.contingency.ContingencyActivity;
import sg.gov.lanvanix.mytransport.ui.contingency.model.ContingencyTextLib;
import sg.gov.lanvanix.mytransport.ui.contingency.model.ContingencyTrainStation;
import sg.gov.lanvanix.mytransport.ui.contingency.model.StationExit;

public class StationExitsFragment extends Fragment{
	
	private List<StationExit> exits;
	private ContingencyTrainStation station;
	private ExpandableListView exitsList;
	private StationExitAdapter adapter;
	
	private RelativeLayout exitsMapContainer;
	
	private String noExitText = "";
	
	/**
	 * Runs its work off the main thread because it reads the database. Each exit's direction
	 * string is split into a direction and a list of roads. The field exits is replaced inside the
	 * thread, and only the posted main-thread block hands it to the adapter.
	 */
	private void loadExits() {
		exits = new ArrayList<StationExit>();
		
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					//load exits here
					exits = new ArrayList<StationExit>();
					station = ((ContingencyActivity) getActivity()).getCurrentStation();
					if(station != null) {						
						// Builds new StationExit objects instead of editing the station's own, so
						// the station's exits keep their unsplit direction strings.
						List<StationExit> oldlist = new ArrayList<StationExit>(station.getExits());
						for(StationExit ex : oldlist) {
							StationExit e = new StationExit();
							e.setExitPoint(ex.getExitPoint());
							e.setLatitude(ex.getLatitude());
							e.setLongitude(ex.getLongitude());
							e.setDirection(ex.getDirection());
							// first part is the direction, the rest are roads
							String value = e.getDirection() != null ? e.getDirection() : "";
							// Pattern.quote is needed because a bare "|" is regex alternation,
							// which would split between every character. For example, "North|Road
							// A|Road B" gives the direction "North" and the roads ["Road A", "Road
							// B"]. A value with no "|" becomes the whole direction with no roads.
							// A null direction becomes "", which split returns as [""], so dset[0]
							// always exists.
							String[] dset = value.split(Pattern.quote("|"));
							int len = dset.length;
							
							e.setDirection(dset[0]);
							List<String> roads = new ArrayList<String>();
							for(int i=1;i<len;i++) {
								roads.add(dset[i]);
							}
							e.setRoads(roads);
							exits.add(e);
						}
					}
					
					//text shown for an exit without direction
					try {
						// If this read fails or returns null, noExitText stays empty, and
						// getGroupView falls back to the string resource.
						ContingencyTextLib text = DbUtil.getContingencyTextForKey("NO_EXIT_INFO", DbUtil.getHelper(getActivity()));
						if(text != null) noExitText = text.getValue();
					} catch (Exception dbEx) {
						Log.e("StationExitsFragment", "Could not read no-exit text", dbEx);
					}
					
					// Views may only be touched on the main thread, so the adapter is attached
					// through a Handler on the main looper.
					Handler UIHandler = new Handler(Looper.getMainLooper());
					UIHandler.post(new Runnable() {

						@Override
						public void run() {

							// With no current station, or a station with no exits, the list is
							// hidden instead of being shown empty.
							if (exits != null && !exits.isEmpty()) {
								exitsList.setVisibility(View.VISIBLE);
								adapter = new StationExitAdapter(exits);
								exitsList.setAdapter(adapter);
							} else {
								exitsList.setVisibility(View.GONE);
							}
						}
					});
				} catch (Exception e) {
					Log.e("StationExitsFragment", "Could not load station exits", e);
				}
			}
		}).start();
	}
	
	private void bindViews(View v) {
		exitsList = (ExpandableListView) v.findViewById(R.id.listStationExits);
		
		exitsMapContainer = (RelativeLayout) v.findViewById(R.id.map_container_exits);
		// The exits map container is always hidden here.
		exitsMapContainer.setVisibility(View.GONE);
	}
	
	private void setListeners() {
		exitsList.setOnTouchListener(new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	            // Stops ancestor views, such as an enclosing scroll container, from taking over
	            // the list's touch stream. Returning false still lets the list handle the touch
	            // itself.
	            v.getParent().requestDisallowInterceptTouchEvent(true);
	            return false;
	        }
	    });
		
		exitsList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
		    @Override
		    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
		            long id) {
		       
		        // Returning false keeps the default expand and collapse handling. getGroupView
		        // still re-expands a group whenever that group is redrawn.
		        return false;
		    }
		});
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_station_exit, container, false);
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onResume() {
		super.onResume();
		Utils.sendScreenView(getActivity(), "FMW_StationExits");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		
		bindViews(getView());
		setListeners();
		
		// loadExits casts getActivity() to ContingencyActivity, so it runs only while an activity
		// is attached and not finishing.
		if(getActivity() != null && !getActivity().isFinishing()) {
			loadExits();
		}
	}
	
	/**
	 * Caches the row's child views on the recycled row through setTag, so findViewById runs only
	 * when a row is first inflated.
	 */
	class ExitViewHolder {
		TextView exitPointView, descView;
		ImageView subDivider, mainDivider;
	}

	/**
	 * Groups are exits and children are that exit's roads. Both kinds of row inflate
	 * list_station_exit. Child rows hide the exit-point label and show only the road text.
	 */
	public  class StationExitAdapter extends BaseExpandableListAdapter {

		List<StationExit> exits;
		/**
		 * Each of these holds only the holder of the row currently being bound. It is reassigned
		 * on every getGroupView or getChildView call.
		 */
		ExitViewHolder groupHolder, childHolder;
		
	
		public StationExitAdapter(List<StationExit> exits) {
			super();
			this.exits = exits;
		
		}

		
		
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return exits.get(groupPosition).getRoads().get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are plain positions, which hasStableIds reports as stable for this fixed list.
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			if (convertView == null) {
				childHolder = new ExitViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.list_station_exit, parent, false);
			
				childHolder.exitPointView = ((TextView) convertView
						.findViewById(R.id.txtExitPoint));
				childHolder.descView = ((TextView) convertView
						.findViewById(R.id.txtExitDesc));
				childHolder.subDivider = ((ImageView) convertView
						.findViewById(R.id.listSubDivider));
				childHolder.mainDivider = ((ImageView) convertView
						.findViewById(R.id.listMainDivider));
				
				childHolder.exitPointView
						.setTypeface(((ContingencyActivity) getActivity())
								.getRegularTypeface());
				childHolder.descView
						.setTypeface(((ContingencyActivity) getActivity())
								.getRegularTypeface());
				
				convertView.setTag(childHolder);
			} else {
				childHolder = (ExitViewHolder) convertView.getTag();
			}

			String desc = exits.get(groupPosition).getRoads().get(childPosition);
			childHolder.exitPointView.setVisibility(View.GONE);
			childHolder.descView.setText(desc);
			
			// The last road of an exit shows the main divider, which closes that exit's block.
			// Earlier roads show the thinner sub-divider.
			if(isLastChild) {
				childHolder.mainDivider.setVisibility(View.VISIBLE);
				childHolder.subDivider.setVisibility(View.GONE);
			} else {
				childHolder.mainDivider.setVisibility(View.GONE);
				childHolder.subDivider.setVisibility(View.VISIBLE);
			}

			return convertView;

		}

		@Override
		public int getChildrenCount(int groupPosition) {
			
			// Throws IndexOutOfBoundsException if groupPosition is not a valid index into exits.
			return exits != null ? exits.get(groupPosition).getRoads().size() : 0;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return exits.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return exits != null ? exits.size() : 0;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			
			
			if (convertView == null) {
				groupHolder = new ExitViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.list_station_exit, parent, false);
			
				groupHolder.exitPointView = ((TextView) convertView
						.findViewById(R.id.txtExitPoint));
				groupHolder.descView = ((TextView) convertView
						.findViewById(R.id.txtExitDesc));
				groupHolder.subDivider = ((ImageView) convertView
						.findViewById(R.id.listSubDivider));
				groupHolder.mainDivider = ((ImageView) convertView
						.findViewById(R.id.listMainDivider));
				
				groupHolder.exitPointView
						.setTypeface(((ContingencyActivity) getActivity())
								.getRegularTypeface());
				groupHolder.descView
						.setTypeface(((ContingencyActivity) getActivity())
								.getRegularTypeface());
				
				convertView.setTag(groupHolder);
				
			} else {
				
				groupHolder = (ExitViewHolder) convertView.getTag();
			}
			
			
			ExpandableListView list = (ExpandableListView) parent;
			// Expanding on every bind keeps all groups open. A collapse by tapping is undone as
			// soon as the group is redrawn.
			list.expandGroup(groupPosition);
			
			if(exits != null && exits.size() > 0) {
				StationExit e = exits.get(groupPosition);
				
				//toggle dividers
				if(getChildrenCount(groupPosition)>=1) {
					groupHolder.subDivider.setVisibility(View.VISIBLE);
					groupHolder.mainDivider.setVisibility(View.GONE);
				} else {
					groupHolder.subDivider.setVisibility(View.GONE);
					groupHolder.mainDivider.setVisibility(View.VISIBLE);
				}
				
				//set values
				groupHolder.exitPointView.setVisibility(View.VISIBLE);
				groupHolder.exitPointView.setText("Exit "+e.getExitPoint());
				String directionText = e.getDirection();
				// An empty direction, such as one from a null or "|Road A" value, shows
				// noExitText. If that text was not loaded, the cont_no_exit_text resource is shown
				// instead.
				if(directionText.isEmpty()) {
					if(noExitText.isEmpty()) directionText = getResources().getString(R.string.cont_no_exit_text);
					else directionText = noExitText;
				}
				groupHolder.descView.setText(directionText);
			}
			return convertView;
			
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Road rows are not selectable.
			return false;
		}
	}
}
