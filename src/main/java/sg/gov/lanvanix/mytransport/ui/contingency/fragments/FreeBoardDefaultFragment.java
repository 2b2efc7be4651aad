/*
 * Lists, for the station held by the host ContingencyActivity, each destination reachable by
 * alternative bus service, along with the station exits and bus numbers that serve it.
 * loadStations runs database lookups on a background thread and resolves each sub-station's
 * destination name. It keeps only sub-stations with at least one exit that has bus services, sorts
 * them, and posts to the main thread to fill an expandable list through BusServiceAdapter. Groups
 * are destinations, either train stations with line badges or bus stops with a description, and
 * children are exits. The host must be a ContingencyActivity, since bindViews and loadStations
 * both cast to it.
 */
package sg.gov.lanvanix.mytransport.ui.contingency.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.bean.BusStopDetails;
import sg.gov.lanvanix.mytransport.database.DbUtil;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.Utils;
import sg.gov.lanvanix.mytransport.ui.contingency.ContingencyActivity;
import sg.gov.lanvanix.mytransport.ui.contingency.model.BusStop;
import sg.gov.lanvanix.mytransport.ui.contingency.model.ContingencyTrainStation;
import sg.gov.lanvanix.mytransport.ui.contingency.model.SubStation;
import sg.gov.lanvanix.mytransport.util.ContingencyUtils;

public class FreeBoardDefaultFragment extends Fragment {

	private TextView titleView;
	private ExpandableListView listView;
	private FrameLayout mapContainer;
	/**
	 * Set on the background thread in loadStations and read by the main-thread runnable it posts,
	 * to build the title text.
	 */
	private ContingencyTrainStation station;
	private TextView legendView;

	public FreeBoardDefaultFragment() {

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_free_boarding, container, false);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		bindViews(getView());

		setupTouchListener();

		Utils.sendScreenView(getActivity(), "FMW_FreePublicBus");

		// Skips loading when the host is already closing, since the thread needs the activity for
		// database access.
		if (getActivity() != null && !getActivity().isFinishing()) {
			loadStations();
		}
	}

	private void loadStations() {

		// Filled only by the background thread and read only after its post to the main looper, so
		// the list is complete before the adapter sees it.
		final List<SubStation> stationsWithStops = new ArrayList<SubStation>();

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					station = ((ContingencyActivity) getActivity()).getCurrentStation();
					if (station != null) {

						// Only the list is copied; the SubStation objects are shared with the
						// station, so the names and exit stops set below are stored on the
						// station's own objects.
						List<SubStation> subStations = new ArrayList<SubStation>(station.getSubStations());
						for (SubStation sub : subStations) {
							ContingencyTrainStation toStation;
							// Type "B" destinations are bus stops named by the description in the
							// first matching bus stop row. Other types are looked up as train
							// station codes. In both cases an unknown code gives an empty name, so
							// the sort comparator never meets null.
							if (sub.getStationType().equalsIgnoreCase("B")) {
								try {
									// This stop code gets a fixed description instead of a
									// database lookup.
									if (sub.getStationTo().equalsIgnoreCase("N2801")) {
										sub.setStationToName("Boon Lay Way, Outside Boon Lay Station");
									} else {
										ArrayList<BusStopDetails> busStop = (ArrayList<BusStopDetails>) DbUtil.getBusStopsDetailsByStopId(DbUtil.getHelper(getActivity()),
												sub.getStationTo());
										if (busStop != null && !busStop.isEmpty()) {
											BusStopDetails busDetail = busStop.get(0);
											sub.setStationToName(busDetail != null ? busDetail.description : "");

										} else {
											sub.setStationToName("");
										}
									}
								} catch (Throwable e) {
								}
							} else {
								toStation = DbUtil.getTrainStationForCode(sub.getStationTo(), DbUtil.getHelper(getActivity()));
								sub.setStationToName(toStation != null ? toStation.getStationName() : "");
							}

							List<BusStop> stops = new ArrayList<BusStop>(sub.getStops());
							List<BusStop> exitStops = new ArrayList<BusStop>();
							for (BusStop s : stops) {
								if (s.getAltBusService() != null && !s.getAltBusService().isEmpty()) {
									// Whitespace is removed before and after dedupeCommaList. The
									// numbers are then sorted with NaturalOrderComparator and
									// rejoined with bare commas, so for example " 12, 7" becomes
									// "12,7" before sorting. Stops without alternative services
									// are dropped.
									String busServices1 = ContingencyUtils.dedupeCommaList(s.getAltBusService().replaceAll("\\s+", ""));
									busServices1 = busServices1.replaceAll("\\s+", "");
									String[] bServices = busServices1.split(",");
									Arrays.sort(bServices, new ContingencyUtils.NaturalOrderComparator());
									String joinBus = TextUtils.join(",", bServices);
									s.setBusString(joinBus);
									exitStops.add(s);
								}
							}

							// A sub-station is listed only if at least one exit has bus services;
							// those exits are stored as exStops, which the adapter reads.
							if (!exitStops.isEmpty()) {
								sub.setExStops(exitStops);
								stationsWithStops.add(sub);
							}
						}

						if (stationsWithStops.size() > 0) {
							// Sorted by destination name with String.compareTo, so the order is
							// case-sensitive and empty names come first.
							Collections.sort(stationsWithStops, new Comparator<SubStation>() {
								@Override
								public int compare(SubStation object1, SubStation object2) {
									return object1.getStationToName().compareTo(object2.getStationToName());
								}

							});
						}

						Handler h = new Handler(Looper.getMainLooper());
						h.post(new Runnable() {

							@Override
							public void run() {
								// The fragment may have been detached while the thread ran;
								// without this check getActivity() below would be null.
								if (getActivity() == null) {
									return;
								}
								// With no results, the title, list and legend are all hidden.
								if (stationsWithStops != null && !stationsWithStops.isEmpty()) {
									titleView.setVisibility(View.VISIBLE);

									String stationEx = getActivity().getResources().getString(R.string.cont_bus_services) + " " + station.getStationName() + " to:";
									titleView.setText(stationEx);
									listView.setVisibility(View.VISIBLE);
									legendView.setVisibility(View.VISIBLE);
									BusServiceAdapter adapter = new BusServiceAdapter(stationsWithStops);
									listView.setAdapter(adapter);

								} else {
									titleView.setVisibility(View.GONE);
									listView.setVisibility(View.GONE);
									legendView.setVisibility(View.GONE);
								}
							}
						});
					}

				} catch (Exception e) {
				}
			}
		}).start();

	}

	private void bindViews(View view) {
		titleView = (TextView) view.findViewById(R.id.txtBusServices);
		listView = (ExpandableListView) view.findViewById(R.id.listBusServices);
		mapContainer = (FrameLayout) view.findViewById(R.id.map_containerFree);
		// The map container in this layout is always hidden here.
		mapContainer.setVisibility(View.GONE);
		titleView.setTypeface(((ContingencyActivity) getActivity()).getMediumTypeface());

		legendView = (TextView) view.findViewById(R.id.txtBusListLegend);

	}

	/**
	 * Group positions index the sorted sub-stations, and child positions index each one's exStops.
	 * Group and child ids are simply the positions.
	 */
	public class BusServiceAdapter extends BaseExpandableListAdapter {

		private List<SubStation> stations;
		/**
		 * Reassigned on each getGroupView and getChildView call, so they only refer to the row
		 * currently being bound.
		 */
		ViewHolder groupHolder, childHolder;

		public BusServiceAdapter(List<SubStation> listStations) {
			stations = listStations;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return stations.get(groupPosition).getExStops().get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

			// The list recycles rows; a row is inflated and its views cached in the tag only when
			// none is passed in to reuse.
			if (convertView == null) {

				childHolder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_boarding, null);

				childHolder.busDetail = (TextView) convertView.findViewById(R.id.txtBusDetail);
				childHolder.dividerSmall = (ImageView) convertView.findViewById(R.id.ivDividerSmall);
				childHolder.dividerLarge = (ImageView) convertView.findViewById(R.id.ivDividerLarge);

				convertView.setTag(childHolder);

			} else {
				childHolder = (ViewHolder) convertView.getTag();
			}

			if (stations.get(groupPosition).getExStops() != null) {
				BusStop stops = (BusStop) stations.get(groupPosition).getExStops().get(childPosition);
				if (stops != null) {
					String busString = stops.getBusString();
					busString.replaceAll("\\s", "");
					// Adds a space after each comma for display, so a stop with code C, exit 2 and
					// services "7,12" reads "C (Exit 2): 7, 12".
					busString = busString.replace(",", ", ");
					String[] bServices = busString.split(",");
					Arrays.sort(bServices, new ContingencyUtils.NaturalOrderComparator());
					String joinBus = TextUtils.join(",", bServices);
					if (busString != null) {
						childHolder.busDetail.setText(stops.getCode() + " (Exit " + stops.getExit() + "): " + busString);
					}
				}

				// determines last child if divider should show or not
				if (isLastChild) {
					childHolder.dividerLarge.setVisibility(View.VISIBLE);
					childHolder.dividerSmall.setVisibility(View.GONE);
				} else {
					childHolder.dividerLarge.setVisibility(View.GONE);
					childHolder.dividerSmall.setVisibility(View.VISIBLE);
				}
			}
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Relies on every listed sub-station having exStops set, which loadStations ensures by
			// adding only those it set.
			return stations != null ? stations.get(groupPosition).getExStops().size() : 0;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return stations.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return stations != null ? stations.size() : 0;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

			// Every group is expanded whenever its view is bound, so all destinations stay open
			// and their exits always show.
			if (convertView == null) {
				groupHolder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_contingency_free_boarding, null);

				groupHolder.stat1 = (TextView) convertView.findViewById(R.id.txtStat1);
				groupHolder.stat2 = (TextView) convertView.findViewById(R.id.txtStat2);
				groupHolder.stat3 = (TextView) convertView.findViewById(R.id.txtStat3);
				groupHolder.stationName = (TextView) convertView.findViewById(R.id.txtStation);
				groupHolder.groupDividerSmall = (ImageView) convertView.findViewById(R.id.ivDividerSmall);

				groupHolder.interchangeLayout = (LinearLayout) convertView.findViewById(R.id.interchangeLayout);
				groupHolder.stationLayout = (LinearLayout) convertView.findViewById(R.id.stationLayout);
				groupHolder.busIntDetails = (TextView) convertView.findViewById(R.id.txtBusIntDetails);

				convertView.setTag(groupHolder);

			} else {
				groupHolder = (ViewHolder) convertView.getTag();
			}
			((ExpandableListView) parent).expandGroup(groupPosition);

			if (stations != null && stations.size() > 0) {

				SubStation subStation = stations.get(groupPosition);
				// Type "T" shows the station layout with its name and line badges, and type "B"
				// shows the interchange layout with the bus stop description. Any other type
				// leaves the recycled row as it was last bound.
				if (subStation.getStationType().equalsIgnoreCase("T")) {

					groupHolder.interchangeLayout.setVisibility(View.GONE);
					groupHolder.stationLayout.setVisibility(View.VISIBLE);

					// The small divider under the header shows only when the group has exits.
					if (getChildrenCount(groupPosition) >= 1) {
						groupHolder.groupDividerSmall.setVisibility(View.VISIBLE);
					} else {
						groupHolder.groupDividerSmall.setVisibility(View.GONE);
					}
					groupHolder.stationName.setText(subStation.getStationToName());
					// stationTo holds line codes separated by "|", so "A|B" gives two coloured
					// badges. stat2 and stat3 are hidden first so that a recycled row drops old
					// badges. With four or more codes, only the first badge shows.
					String[] lines = subStation.getStationTo().split(Pattern.quote("|"));

					if (lines.length > 0) {
						groupHolder.stat1.setVisibility(View.VISIBLE);
						groupHolder.stat1.setBackgroundColor(getActivity().getResources().getColor(ContingencyUtils.getLineColorRes(lines[0])));
						groupHolder.stat1.setText(lines[0]);

						groupHolder.stat2.setVisibility(View.GONE);
						groupHolder.stat3.setVisibility(View.GONE);

						if (lines.length == 2) {
							groupHolder.stat2.setVisibility(View.VISIBLE);
							groupHolder.stat2.setBackgroundColor(getActivity().getResources().getColor(ContingencyUtils.getLineColorRes(lines[1])));
							groupHolder.stat2.setText(lines[1]);
						} else if (lines.length == 3) {
							groupHolder.stat2.setVisibility(View.VISIBLE);
							groupHolder.stat2.setBackgroundColor(getActivity().getResources().getColor(ContingencyUtils.getLineColorRes(lines[1])));
							groupHolder.stat2.setText(lines[1]);
							groupHolder.stat3.setVisibility(View.VISIBLE);
							groupHolder.stat3.setBackgroundColor(getActivity().getResources().getColor(ContingencyUtils.getLineColorRes(lines[2])));
							groupHolder.stat3.setText(lines[2]);
						}
					}
				} else if (subStation.getStationType().equalsIgnoreCase("B")) {

					groupHolder.interchangeLayout.setVisibility(View.VISIBLE);
					groupHolder.stationLayout.setVisibility(View.GONE);

					// For bus type sub stations, the station-to name holds
					// the bus stop description.
					groupHolder.busIntDetails.setText(subStation.getStationToName());

				}
			}

			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Exit rows are display-only and cannot be selected.
			return false;
		}

	}

	/**
	 * Holds the views of one row: group rows use the stat, station, layout and group divider
	 * fields, and exit rows use busDetail and the two dividers.
	 */
	class ViewHolder {
		TextView stat1, stat2, stat3, stationName, busIntDetails;
		TextView busDetail;
		ImageView dividerSmall, dividerLarge, groupDividerSmall;
		LinearLayout interchangeLayout, stationLayout;
	}

	private void setupTouchListener() {
		// For disabling scrolling of outer scroll view when inner view is
		// scrolling
		listView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the list still handle the event and scroll itself.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

	}

}
