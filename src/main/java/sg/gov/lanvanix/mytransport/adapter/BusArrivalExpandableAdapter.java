/*
 * Backs an expandable list in which each group is a nearby bus stop and each child is one bus
 * service's arrival entry at that stop. Each child row is passed through BusArrivalUtils2 before
 * display and shows two arrival times with occupancy colours, wheelchair and bus-type icons, plus
 * a destination line when the service repeats or asks for one. A tap opens BusStopListActivity for
 * the service. A long press shows a one-item action menu that saves the service, re-saves it or,
 * in delete mode, removes it from both the database and the in-memory groups. Refresh and reload
 * requests go back to the hosting activity when it is a BaseBusArrivalActivity or an
 * MTCContainerActivity.
 */
package sg.gov.lanvanix.mytransport.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.bean.BusArrivalPreference;
import sg.gov.lanvanix.mytransport.bean.BusStopDetails;
import sg.gov.lanvanix.mytransport.database.DatabaseHelper;
import sg.gov.lanvanix.mytransport.database.DbUtil;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.Utils;
import sg.gov.lanvanix.mytransport.ui.MTCContainerActivity;
import sg.gov.lanvanix.mytransport.ui.busarrival.BaseBusArrivalActivity;
import sg.gov.lanvanix.mytransport.ui.busarrival.BusStopListActivity;
import sg.gov.lanvanix.mytransport.util.BusArrivalUtils2;
import sg.gov.lanvanix.mytransport.util.TintedResourceAdapter;
import sg.gov.lanvanix.mytransport.util.TransportUtils;
import sg.gov.lanvanix.mytransport.view.menu.ActionBarMenu;
import sg.gov.lanvanix.mytransport.view.menu.ActionMenu;
import sg.gov.lanvanix.mytransport.webservice.BusArrivalInfo;
import sg.gov.lanvanix.mytransport.webservice.NearbyBusStop;

public class BusArrivalExpandableAdapter extends BaseExpandableListAdapter {
	
	/**
	 * Used for inflating rows, reading resources and strings, starting activities and calling back
	 * into the host for refresh and reload.
	 */
	Activity activity;
	private Context context;
	
	/**
	 * Fixed at construction. It picks the single menu item, makes a tap reload direction data from
	 * the database, and turns an already-saved service's menu action into a delete.
	 */
	private boolean deleteMode;
	
	/**
	 * Held by reference, not copied, so setGroups and the delete action change the caller's list
	 * in place.
	 */
	ArrayList<NearbyBusStop> groups;
	
	/**
	 * Shared fields that each getGroupView or getChildView call reassigns; they only hold the row
	 * bound most recently, and no listener reads them.
	 */
	BusArrivalViewHolder groupHolder;
	BusArrivalViewHolder childHolder;
	
	/**
	 * Typefaces are loaded from assets once per adapter and applied only when a row is first
	 * inflated.
	 */
	Typeface frutigerRoman;
	Typeface frutigerBold;
	Typeface frutiger55Roman;
	Typeface kudosTypeface;
	
	private DatabaseHelper dbHelper;

	/**
	 * One menu is shared by every child row; each long press replaces its listener, so a selection
	 * always acts on the row that was long-pressed last.
	 */
	private ActionMenu	actionMenu;
	
	public BusArrivalExpandableAdapter(Activity activity, ArrayList<NearbyBusStop> groups, boolean deleteMode) {
		this.activity = activity;
		this.context = activity.getBaseContext();
		this.deleteMode = deleteMode;
		this.groups = groups;
		
		dbHelper = DbUtil.getHelper(activity);
		
		frutigerRoman = Typeface.createFromAsset(activity.getAssets(), "fonts/Frutiger CE 55 Roman 2.ttf");
		frutigerBold = Typeface.createFromAsset(activity.getAssets(), "fonts/Frutiger LT 65 Bold 2.ttf");
		frutiger55Roman = Typeface.createFromAsset(activity.getAssets(), "fonts/Frutiger_LT_55_Roman 2.ttf");
		
		kudosTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Kudos SSi 2.ttf");
		
		actionMenu = new ActionBarMenu(context);
		// The menu holds exactly one item, a delete icon in delete mode and an add icon otherwise;
		// the listener gets its position but does not use it.
		if (this.deleteMode) {
			actionMenu.addItem(new TintedResourceAdapter(context, android.R.drawable.ic_delete, R.string.actionBar_delete));
		} else {
			actionMenu.addItem(new TintedResourceAdapter(context, R.drawable.gd_action_bar_add, R.string.gd_add));
		}
	}
	
	// Returns "To <description>" for the given bus stop, or null when the stop is unknown.
	public Spanned getDestinationHtml(String busstopId) {
		// Only the first matching details record is used. An empty result and any exception both
		// fall through to null.
		try {
			List<BusStopDetails> busStopDetails = DbUtil.getBusStopsDetailsByStopId(DbUtil.getHelper(activity), busstopId);
			Iterator<BusStopDetails> iterator = busStopDetails.iterator();
			if (iterator.hasNext()) {
				return Html.fromHtml("To <b>" +iterator.next().description +"</b>");
			}
		} catch (Throwable t) { }
		
		return null;
	}
	
	/**
	 * One holder type serves both row kinds: child rows fill the first block of fields, group rows
	 * the last six.
	 */
	public class BusArrivalViewHolder {		
		TextView busNumberText;
		TextView directionText;
		TextView arrivalTimeText;
		TextView nextArrivalTimeText;
		TextView timeUnitsText1;
		TextView timeUnitsText2;
		TextView busPlateText;
		TextView nextBusPlateText;
		View highlighter1;
		View highlighter2;
		View timeInfo1;
		View timeInfo2;
		ImageView wheelChairIcon1;
		ImageView wheelChairIcon2;
		ImageView nextBusIcon;
		ImageView busTypeIcon1;
		ImageView busTypeIcon2;
		
		TextView groupNameText;
		TextView groupSubtitleText;
		TextView groupInfoText;
		ImageView dividerIcon;
		ImageView separatorIcon;
		ImageButton refreshButton;
	}
	
	/**
	 * Refills the existing list instead of swapping the reference, so the constructor's list stays
	 * the live data, then notifies the view so visible rows rebind.
	 */
	public void setGroups(ArrayList<NearbyBusStop> groups) {
		this.groups.clear();
		this.groups.addAll(groups);
		this.notifyDataSetChanged();
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).aryBusArrivalTime.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		
		// The raw entry is what the click handlers read again; the parsed entry is what this row
		// displays.
		final BusArrivalInfo busArrivalTime = groups.get(groupPosition).aryBusArrivalTime.get(childPosition);
	    final BusArrivalInfo displayBusArrivalEntry = BusArrivalUtils2.getInstance(activity).parseArrivalTimes(busArrivalTime);

		// Inflation and view lookups happen only for a new row; a recycled row brings its holder
		// in its tag and keeps the typefaces set here.
		if(convertView == null) {
			childHolder = new BusArrivalViewHolder();
			
			LayoutInflater inflater = LayoutInflater.from(activity);
			convertView = inflater.inflate(R.layout.list_item_bus_arrival_old, null);
			
			childHolder.busNumberText = (TextView) convertView.findViewById(R.id.txtBusNumber);
			childHolder.directionText = (TextView) convertView.findViewById(R.id.txtDirection);
			childHolder.arrivalTimeText = (TextView) convertView.findViewById(R.id.txtArrivalTime);
			childHolder.nextArrivalTimeText = (TextView) convertView.findViewById(R.id.txtNextBusArrivalTime);
			childHolder.timeUnitsText1 = (TextView) convertView.findViewById(R.id.txtTimeUnits1);
			childHolder.timeUnitsText2 = (TextView) convertView.findViewById(R.id.txtTimeUnits2);
			childHolder.highlighter1 = (View) convertView.findViewById(R.id.vBusArrTimeHighlighter1);
			childHolder.highlighter2 = (View) convertView.findViewById(R.id.vBusArrTimeHighlighter2);
			childHolder.timeInfo1 = (View) convertView.findViewById(R.id.vBusArrTimeInfo1);
			childHolder.timeInfo2 = (View) convertView.findViewById(R.id.vBusArrTimeInfo2);
			childHolder.wheelChairIcon1 = (ImageView) convertView.findViewById(R.id.ivWheelChair1);
			childHolder.wheelChairIcon2 = (ImageView) convertView.findViewById(R.id.ivWheelChair2);
			childHolder.busTypeIcon1 = (ImageView) convertView.findViewById(R.id.ivBusType1);
			childHolder.busTypeIcon2 = (ImageView) convertView.findViewById(R.id.ivBusType2);
			childHolder.nextBusIcon = (ImageView) convertView.findViewById(R.id.ibImageNext);
			
			childHolder.busNumberText.setTypeface(kudosTypeface);
			childHolder.arrivalTimeText.setTypeface(frutigerBold);
			childHolder.nextArrivalTimeText.setTypeface(frutigerBold);
			childHolder.timeUnitsText1.setTypeface(frutigerBold);
			childHolder.timeUnitsText2.setTypeface(frutigerBold);
			childHolder.busPlateText = (TextView) convertView.findViewById(R.id.txt_busPlate);
			childHolder.nextBusPlateText = (TextView) convertView.findViewById(R.id.txt_nextBusPlate);
			convertView.setTag(childHolder);	
		} else {
			childHolder = (BusArrivalViewHolder) convertView.getTag();
		}
		
		childHolder.nextBusIcon.setVisibility(View.VISIBLE);
		
		// Listeners are set again on every bind so they capture this row's current group and child
		// positions, and they look the entry up in groups at click time.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				final BusArrivalInfo busArrivalTime = groups.get(groupPosition).aryBusArrivalTime.get(childPosition);
				
				// In delete mode, direction and maxDirection are reloaded from the stop's stored
				// buses string, which is split into comma-separated
				// "service:maxDirection:direction" parts. For example, with "12:2:1,14:1:1" and
				// service 14, both values become 1. A part that is not a number gives 1. A part
				// with too few fields throws past the inner catches, so the outer catch keeps
				// whatever was set so far.
				if (deleteMode) {
					// take the directions from the stored bus stop details
					try {
						List<BusStopDetails> busStopDetails = DbUtil.getBusStopsDetailsByStopId(DbUtil.getHelper(context), groups.get(groupPosition).stopId);
						if (busStopDetails != null && !busStopDetails.isEmpty()) {
							BusStopDetails details = busStopDetails.get(0);
							String routes[] = details.buses.split(",");
							for (String route : routes) {
								String routeDetails[] = route.split(":");
								if (routeDetails[0].equals(busArrivalTime.busNumber)) {
									try {
										busArrivalTime.maxDirection = Integer.parseInt(routeDetails[1]);
									} catch (NumberFormatException e) {
										busArrivalTime.maxDirection = 1;
									}
									
									try {
										busArrivalTime.direction = Integer.parseInt(routeDetails[2]);
									} catch (NumberFormatException e) {
										busArrivalTime.direction = 1;
									}
									// Stops at the first part whose service number matches.
									break;
								}
							}
						}
					} catch (Throwable t) {
						// ignore
					}
				}

				
				// The intent carries the service, its directions, the delete mode and the
				// destination stop id to BusStopListActivity.
				Bundle bundle = new Bundle();
				bundle.putString(BusStopListActivity.EXTRA_BUS_NUMBER, busArrivalTime.busNumber);
				bundle.putInt(BusStopListActivity.EXTRA_MAX_DIRECTION, busArrivalTime.maxDirection);
				bundle.putInt(BusStopListActivity.EXTRA_DIRECTION, busArrivalTime.direction);
				bundle.putBoolean(BusStopListActivity.EXTRA_DELETE_MODE, deleteMode);
				bundle.putString(BusStopListActivity.EXTRA_TO, busArrivalTime.to);
				
				Intent intent = new Intent(activity, BusStopListActivity.class);
				intent.putExtras(bundle);
				activity.startActivity(intent);
			}
		});
		
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(
					View view) {
				
				final BusArrivalInfo busArrivalTime = groups.get(groupPosition).aryBusArrivalTime.get(childPosition);
				
				actionMenu.setListener(new ActionMenu.ActionMenuListener() {
					
					@Override
					public void onItemSelected(ActionMenu actionMenu, int pos) {
						try {
							// A null destination is stored and looked up as "0", so the
							// saved-check, insert and delete all use the same key.
							String direction = busArrivalTime.to;
							if (direction == null) {
								direction = "0";
							}

							// A result of 0 means the service is not yet saved for this stop and
							// destination.
							int nServiceExists = DbUtil.isBusServiceAlreadySaved(
											dbHelper,
											groups.get(groupPosition).stopId,
											busArrivalTime.busNumber, direction);

							// add new service
							if (nServiceExists==0) {
								DbUtil.createNewBusArrivalTime(
										dbHelper, groups.get(groupPosition),
										busArrivalTime.busNumber, direction);
								TransportUtils.showToast(activity, R.string.add2MyFavBusSuccess, Toast.LENGTH_SHORT);

							} else {
								// Delete mode removes the database row, then the child from the
								// in-memory group, and drops the group once its last child is
								// gone.
								if (deleteMode) {
									
									// edit - delete action
									DbUtil.deleteMyNewBusArrivalBusStops(
											dbHelper,
											groups.get(groupPosition).stopId,
											busArrivalTime.busNumber, direction);

									// remove elements manually
									groups.get(groupPosition).aryBusArrivalTime
											.remove(childPosition);
									// getChildrenCount reads the same list just changed, so
									// removing a group's only child makes it 0.
									if (getChildrenCount(groupPosition) < 1) {
										groups.remove(groupPosition);
									}

									// The host reloads its arrival data before this adapter
									// notifies its view.
									if (activity instanceof BaseBusArrivalActivity) {
										((BaseBusArrivalActivity) activity).reloadBusArrivalTimes();
									} else if (activity instanceof MTCContainerActivity) {
										((MTCContainerActivity) activity).reloadBusArrivalView();
									}
									
									notifyDataSetChanged();
								} else {
									// edit - add action
									DbUtil.deleteMyNewBusArrivalBusStops(
											dbHelper,
											groups.get(groupPosition).stopId,
											busArrivalTime.busNumber, direction);
									// Outside delete mode an existing entry is deleted and
									// recreated, and the same success toast shows as for a new
									// save.
									DbUtil.createNewBusArrivalTime(
											dbHelper, groups.get(groupPosition),
											busArrivalTime.busNumber,
											direction);
									TransportUtils
											.showToast(activity, R.string.add2MyFavBusSuccess, Toast.LENGTH_SHORT);
								}
							}

						} catch (Throwable t) {
							
						}
					}
				});
				actionMenu.show(view);
				// true reports the long press as consumed, so no click follows it.
				return true;
			}
		});
		
		childHolder.busNumberText.setText(displayBusArrivalEntry.busNumber);
		
		
		// Hidden first because a recycled row may still show the direction of an earlier entry.
		childHolder.directionText.setVisibility(View.GONE);
		
		if (displayBusArrivalEntry.to != null) {
			
			// Count the entries of the same service; any direction other than 1 becomes 2.
			int appearanceCount = 0;
			for (BusArrivalInfo compareBusArrivalInfo : groups.get(groupPosition).aryBusArrivalTime) {
				
				if (compareBusArrivalInfo.busNumber.equals(displayBusArrivalEntry.busNumber)) {
					appearanceCount++;
					
					if (compareBusArrivalInfo.direction != 1) {
						compareBusArrivalInfo.direction = 2;
					}
				}
			}
			
			if (appearanceCount > 1 || (displayBusArrivalEntry.displayTo)) {// > 1 means another entry has the same service number
				childHolder.directionText.setVisibility(View.VISIBLE);
				// The destination stop id is looked up for a "To" line. If that fails, the line
				// falls back to the direction number, for example "Direction 2".
				Spanned s = getDestinationHtml(displayBusArrivalEntry.to);
				if (s == null){
					s =	Html.fromHtml("Direction <b>" +displayBusArrivalEntry.direction +"</b>");
				}
				childHolder.directionText.setText(s);
			}
		}
		
		
		// 0: green, 1: yellow, 2: red
		if (displayBusArrivalEntry.busOccupancy == 0){
			childHolder.highlighter1.setBackgroundColor(activity.getResources().getColor(R.color.bus_arrival_time_highlight_green));
		} else if (displayBusArrivalEntry.busOccupancy == 1){
			childHolder.highlighter1.setBackgroundColor(activity.getResources().getColor(R.color.bus_arrival_time_highlight_yellow));
		} else if (displayBusArrivalEntry.busOccupancy == 2){
			childHolder.highlighter1.setBackgroundColor(activity.getResources().getColor(R.color.bus_arrival_time_highlight_red));
		} else {
			// An unknown occupancy hides the highlighter here, but the arrival-time block below
			// makes it visible again unless the time is -1 or -2.
			childHolder.highlighter1.setVisibility(View.INVISIBLE);
		}
		if (displayBusArrivalEntry.nextBusOccupancy == 0){
			childHolder.highlighter2.setBackgroundColor(activity.getResources().getColor(R.color.bus_arrival_time_highlight_green));
		} else if (displayBusArrivalEntry.nextBusOccupancy == 1){
			childHolder.highlighter2.setBackgroundColor(activity.getResources().getColor(R.color.bus_arrival_time_highlight_yellow));
		} else if (displayBusArrivalEntry.nextBusOccupancy == 2){
			childHolder.highlighter2.setBackgroundColor(activity.getResources().getColor(R.color.bus_arrival_time_highlight_red));
		} else {
			childHolder.highlighter2.setVisibility(View.INVISIBLE);
		}
		childHolder.arrivalTimeText.setText(displayBusArrivalEntry.arrivalTime + "");
		childHolder.arrivalTimeText.setTextColor(activity.getResources().getColor(R.color.bus_arrival_time));
		childHolder.nextArrivalTimeText.setText(displayBusArrivalEntry.nextBusTime + "");
		
		// current bus arrival
		int fb = Integer.valueOf(displayBusArrivalEntry.arrivalTime);
		// Every part is reset to visible with "min" first, because a recycled row may carry the
		// hidden state of an earlier entry.
		childHolder.arrivalTimeText.setVisibility(View.VISIBLE);
		childHolder.highlighter1.setVisibility(View.VISIBLE);
		childHolder.timeInfo1.setVisibility(View.VISIBLE);
		childHolder.timeUnitsText1.setVisibility(View.VISIBLE);
		childHolder.timeUnitsText1.setText("min");
		
		// For example, 0 shows the arrived string in the arriving colour with no unit, while 5
		// keeps "5" and "min".
		if (fb == 0) {
			childHolder.arrivalTimeText.setText(activity.getString(R.string.arrived_bat));
			childHolder.arrivalTimeText.setTextColor(activity.getResources().getColor(R.color.bus_arriving));
			childHolder.timeUnitsText1.setText("");
		} else if (fb == -1 || fb == -2) {
			childHolder.arrivalTimeText.setText(activity.getString(R.string.not_available_bat));
			childHolder.highlighter1.setVisibility(View.GONE);
			childHolder.timeInfo1.setVisibility(View.GONE);
			childHolder.timeUnitsText1.setText("");
		}
		
		// next bus arrival
		int sb = Integer.valueOf(displayBusArrivalEntry.nextBusTime);
		childHolder.nextArrivalTimeText.setVisibility(View.VISIBLE);
		childHolder.highlighter2.setVisibility(View.VISIBLE);
		childHolder.timeInfo2.setVisibility(View.VISIBLE);
		childHolder.timeUnitsText2.setVisibility(View.VISIBLE);
		childHolder.timeUnitsText2.setText("min");
		
		// Unlike the first bus, an arrived next bus keeps the text colour it already has.
		if (sb == 0) {
			childHolder.nextArrivalTimeText.setText(activity.getString(R.string.arrived_bat));
			childHolder.timeUnitsText2.setText("");
		} else if (sb == -1 || sb == -2) {
			childHolder.nextArrivalTimeText.setText(activity.getString(R.string.not_available_bat));
			childHolder.highlighter2.setVisibility(View.GONE);
			childHolder.timeInfo2.setVisibility(View.GONE);
			childHolder.timeUnitsText2.setText("");
		}
		
		// bus plate numbers are not shown
		childHolder.busPlateText.setVisibility(View.GONE);
		childHolder.nextBusPlateText.setVisibility(View.GONE);
		
		// The wheelchair icon is shown only when the bus has it and its time is not -1 or -2.
		if (displayBusArrivalEntry.isBusArrivalWheelChaired == true && fb != -1 && fb != -2){
			childHolder.wheelChairIcon1.setVisibility(View.VISIBLE);
		} else {
			childHolder.wheelChairIcon1.setVisibility(View.INVISIBLE);
		}
		
		if (displayBusArrivalEntry.isNextBusArrivalWheelChaired == true && sb != -1 && sb != -2){
			childHolder.wheelChairIcon2.setVisibility(View.VISIBLE);
		} else {
			childHolder.wheelChairIcon2.setVisibility(View.INVISIBLE);
		}
		
		// busType is used as a drawable resource id. A value of 0, or a time of -1 or -2, clears
		// the icon so a recycled row keeps no old image.
		if (displayBusArrivalEntry.busType != 0 && fb != -1 && fb != -2){
			childHolder.busTypeIcon1.setImageResource(displayBusArrivalEntry.busType);
		} else {
			childHolder.busTypeIcon1.setImageDrawable(null);
		}
		
		if (displayBusArrivalEntry.nextBusType != 0 && sb != -1 && sb != -2){
			childHolder.busTypeIcon2.setImageResource(displayBusArrivalEntry.nextBusType);
		}else{
			childHolder.busTypeIcon2.setImageDrawable(null);
		}
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A null groups list reports no children.
		if (groups != null) {
			return groups.get(groupPosition).aryBusArrivalTime.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		if (groups != null) {
			return groups.size();		
		} else {
			return 0;
		}
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, so they change when groups are removed.
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			groupHolder = new BusArrivalViewHolder();
			
			LayoutInflater inflater = LayoutInflater.from(activity);
			convertView = inflater.inflate(R.layout.list_group_bus_arrival, null);
			
			groupHolder.groupNameText = (TextView) convertView.findViewById(R.id.txtGroupName);
			groupHolder.groupSubtitleText = (TextView) convertView.findViewById(R.id.txtGroupSubTitle);
			groupHolder.groupInfoText = (TextView) convertView.findViewById(R.id.txtGroupInfo);
			groupHolder.dividerIcon = (ImageView) convertView.findViewById(R.id.ivDivider);
			groupHolder.separatorIcon = (ImageView) convertView.findViewById(R.id.ivSeparator);
			groupHolder.refreshButton = (ImageButton) convertView.findViewById(R.id.imgBtnRefreshGroup);
			// The refresh listener is attached only once, at inflation, because it does not depend
			// on which group the row shows.
			groupHolder.refreshButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Utils.sendScreenView(activity, "BusArrivalTime_refresh_time");
					
					if (activity instanceof BaseBusArrivalActivity) {
						((BaseBusArrivalActivity) activity).refreshBusArrivalTimes();
					} else if (activity instanceof MTCContainerActivity) {
						((MTCContainerActivity) activity).refreshBusArrivalView();
					}
				}
			});
			
			// Keeping the button unfocusable lets the group row itself still take the expand and
			// collapse taps.
			groupHolder.refreshButton.setFocusable(false);
			groupHolder.groupNameText.setTypeface(frutigerBold);
			groupHolder.groupSubtitleText.setTypeface(kudosTypeface);
			groupHolder.groupInfoText.setTypeface(kudosTypeface);
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (BusArrivalViewHolder) convertView.getTag();
		}
		
		NearbyBusStop busStop = groups.get(groupPosition);
		
		// An expanded group with at least one child shows the refresh button and separator and
		// records its stop as the last tapped one. Any other group shows only the divider.
		if (isExpanded && (getChildrenCount(groupPosition) >= 1)) {			
			groupHolder.refreshButton.setVisibility(View.VISIBLE);
			groupHolder.separatorIcon.setVisibility(View.VISIBLE);
			groupHolder.dividerIcon.setVisibility(View.GONE);
			
			long timeMillis = BusArrivalUtils2.getInstance(activity).serverTime.getTimeInMillis();
			BusArrivalUtils2.getInstance(activity).serverTime.setTimeInMillis(timeMillis);
			
			// save last busstop
			BusArrivalPreference.getInstance(activity).setLastTappedBusstop(busStop.stopId);
		} else {
			groupHolder.refreshButton.setVisibility(View.INVISIBLE);
			groupHolder.separatorIcon.setVisibility(View.GONE);
			groupHolder.dividerIcon.setVisibility(View.VISIBLE);			
		}
		
		groupHolder.groupNameText.setText(busStop.stopStreetName.trim());
		groupHolder.groupSubtitleText.setText(busStop.stopName.trim());
		// A distance of 0 shows just the stop id; otherwise the formatted distance follows in
		// brackets.
		if (busStop.distance == 0) {
			groupHolder.groupInfoText.setText(busStop.stopId + "");
		} else {
			groupHolder.groupInfoText.setText(busStop.stopId + " (" + TransportUtils.formatDistance(busStop.distance + "") + ")");
		}
		
	    return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}
	
	@Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
    	return true;
    }
}
