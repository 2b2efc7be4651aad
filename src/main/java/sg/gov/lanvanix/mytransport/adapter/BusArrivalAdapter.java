/*
 * Feeds a two-level expandable list in which each group row is a bus stop and each child row is
 * one bus service at that stop, with times for its next two buses. The adapter reads and changes
 * one shared list of NearbyBusStop objects; setBusStops refills it and notifyDataSetChanged
 * redraws the list. Group rows show the stop's name, code and distance, plus a refresh button that
 * asks the hosting activity to reload. Child rows run each service through
 * BusArrivalUtils.parseTimeData and show minutes, bus plate, wheelchair access, occupancy colour
 * and coordinates. Tapping a child opens BusStopListActivity for that service. Long-pressing a
 * child opens a one-item menu that saves the service as a favourite or, in delete mode, removes
 * it.
 */
package sg.gov.lanvanix.mytransport.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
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
import sg.gov.lanvanix.mytransport.util.BusArrivalUtils;
import sg.gov.lanvanix.mytransport.util.TextLibPreferences;
import sg.gov.lanvanix.mytransport.util.TintedResourceAdapter;
import sg.gov.lanvanix.mytransport.util.TransportUtils;
import sg.gov.lanvanix.mytransport.view.menu.ActionBarMenu;
import sg.gov.lanvanix.mytransport.view.menu.ActionMenu;
import sg.gov.lanvanix.mytransport.webservice.BusArrivalInfo;
import sg.gov.lanvanix.mytransport.webservice.NearbyBusStop;

/**
 * A single ViewHolder class serves both row types, and each row fills only its own fields. The
 * deleteMode flag is fixed in the constructor and decides both the menu item shown on long-press
 * and what happens when a row is tapped or chosen from that menu.
 */
public class BusArrivalAdapter extends BaseExpandableListAdapter {

    /**
     * Set once in the constructor. It changes the menu icon and label, the tap handler (which
     * first reads direction data from the database) and the long-press handler (which removes the
     * service instead of saving it again).
     */
    private boolean                     deleteMode;
    private Context                     context;
    Activity                            activity;
    /**
     * Resolved once in the constructor. A text from TextLibPreferences is used when one exists,
     * and the string resource is used otherwise.
     */
    String                              noEstimateText;
    String                              notInOperationText;

    private DatabaseHelper              dbHelper;

    Typeface                            typefaceRomanCe;
    Typeface                            typefaceRoman;
    Typeface                            typefaceBold;
    Typeface                            typefaceKudos;

    /**
     * These hold the holder of the row bound most recently, not one per row. Click handlers
     * therefore read their data again through the captured positions instead of using these
     * fields.
     */
    ViewHolder                          groupHolder;
    ViewHolder                          childHolder;

    /**
     * One menu is shared by every child row. Each long-press swaps in a new listener, so the menu
     * always acts on the row pressed last.
     */
    private ActionMenu                  actionMenu;

    /**
     * The caller's list is stored as it is, not copied. Changes the caller makes later show up
     * here, and deletions made here reach the caller's list too.
     */
    public BusArrivalAdapter(Activity activity, ArrayList<NearbyBusStop> busStops, boolean deleteMode) {

        this.activity = activity;
        this.context = activity.getBaseContext();
        this.deleteMode = deleteMode;

        this.busStops = busStops;

        dbHelper = DbUtil.getHelper(activity);

        // The four fonts are loaded from assets once and then applied only when a row view is
        // first inflated. Recycled rows keep the fonts they already have.
        typefaceRomanCe = Typeface.createFromAsset(activity.getAssets(), "fonts/Frutiger CE 55 Roman 2.ttf");

        typefaceBold = Typeface.createFromAsset(activity.getAssets(), "fonts/Frutiger LT 65 Bold 2.ttf");

        typefaceRoman = Typeface.createFromAsset(activity.getAssets(), "fonts/Frutiger_LT_55_Roman 2.ttf");

        typefaceKudos = Typeface.createFromAsset(activity.getAssets(), "fonts/Kudos SSi 2.ttf");

        actionMenu = new ActionBarMenu(context);

        // Only one item is ever added, so the position passed to onItemSelected is never read.
        if (deleteMode) {
            actionMenu.addItem(new TintedResourceAdapter(context, android.R.drawable.ic_delete, R.string.actionBar_delete));
        } else {
            actionMenu.addItem(new TintedResourceAdapter(context, R.drawable.gd_action_bar_add, R.string.gd_add));
        }

        // Any error while reading the text library, not only a missing key, falls back to the
        // bundled string, so noEstimateText is never left unset.
        try {
            if (TextLibPreferences.getInstance(activity).contains("NO_ESTIMATE")) {
                noEstimateText = TextLibPreferences.getInstance(activity).getText("NO_ESTIMATE");
            } else {
                noEstimateText = activity.getString(R.string.no_estimate_bat);
            }
        } catch (Throwable e) {
            noEstimateText = activity.getString(R.string.no_estimate_bat);
        }
        try {
            if (TextLibPreferences.getInstance(activity).contains("NOT_OPERATING_NOW")) {
                notInOperationText = TextLibPreferences.getInstance(activity).getText("NOT_OPERATING_NOW");
            } else {
                notInOperationText = activity.getString(R.string.not_in_operation_bat);
            }
        } catch (Throwable e) {
            notInOperationText = activity.getString(R.string.not_in_operation_bat);
        }
    }

    /**
     * The new contents are copied into the list the adapter already holds, which the caller may
     * also hold, instead of replacing it. Because clear runs before addAll, passing the adapter's
     * own list leaves it empty.
     */
    public void setBusStops(ArrayList<NearbyBusStop> busStops) {

        this.busStops.clear();
        this.busStops.addAll(busStops);
        this.notifyDataSetChanged();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        // Returns the raw entry; only getChildView passes it through parseTimeData.
        return busStops.get(groupPosition).aryBusArrivalTime.get(childPosition);
    }

    ArrayList<NearbyBusStop> busStops;

    @Override
    public long getChildId(int groupPosition, int childPosition) {

        // Ids are positions inside one group, so the same id appears in each group. Because
        // hasStableIds returns true, they are treated as stable even after a row is removed.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        // The positions are fixed when the row is bound. The click handlers below look the model
        // up again with those positions, so they read whatever sits at that slot when they fire.
        final BusArrivalInfo model = busStops.get(groupPosition).aryBusArrivalTime.get(childPosition);

        // All display values below come from this parsed result. The click handlers use the
        // unparsed list entry instead.
        final BusArrivalInfo modifiedModel = BusArrivalUtils.getInstance(activity).parseTimeData(model);

        // View-holder pattern: findViewById and font setup run only for a newly inflated row. A
        // recycled row gets its holder back from the tag, so every visibility set below must be
        // reset each time to clear what the previous occupant left.
        if (convertView == null) {
            childHolder = new ViewHolder();

            LayoutInflater inflater = LayoutInflater.from(activity);
            convertView = inflater.inflate(R.layout.list_item_bus_arrival, null);

            childHolder.busNumberText = (TextView) convertView.findViewById(R.id.txtBusNumber);
            childHolder.directionText = (TextView) convertView.findViewById(R.id.txtDirection);
            childHolder.arrivalTimeText = (TextView) convertView.findViewById(R.id.txtArrivalTime);
            childHolder.nextArrivalTimeText = (TextView) convertView.findViewById(R.id.txtNextBusArrivalTime);
            childHolder.timeUnits1Text = (TextView) convertView.findViewById(R.id.txtTimeUnits1);
            childHolder.timeUnits2Text = (TextView) convertView.findViewById(R.id.txtTimeUnits2);
            childHolder.directionText = (TextView) convertView.findViewById(R.id.txtDirection);
            childHolder.busPlateLayout1 = (LinearLayout) convertView.findViewById(R.id.layoutBusPlate1);
            childHolder.busPlateLayout2 = (LinearLayout) convertView.findViewById(R.id.layoutBusPlate2);
            childHolder.wheelChairIcon1 = (ImageView) convertView.findViewById(R.id.ivWheelChair1);
            childHolder.wheelChairIcon2 = (ImageView) convertView.findViewById(R.id.ivWheelChair2);
            childHolder.estimatedLayout = (LinearLayout) convertView.findViewById(R.id.layoutEstimated);
            childHolder.nextEstimatedLayout = (LinearLayout) convertView.findViewById(R.id.layoutNextEstimated);
            childHolder.estimatedStatText = (TextView) convertView.findViewById(R.id.txtEstimatedStat);
            childHolder.nextButton = (ImageButton) convertView.findViewById(R.id.ibImageNext);

            childHolder.busNumberText.setTypeface(typefaceKudos);
            childHolder.arrivalTimeText.setTypeface(typefaceBold);
            childHolder.nextArrivalTimeText.setTypeface(typefaceBold);

            childHolder.timeUnits1Text.setTypeface(typefaceBold);
            childHolder.timeUnits2Text.setTypeface(typefaceBold);

            childHolder.listTimerView = (LinearLayout) convertView.findViewById(R.id.listBusArrivalTimerView);
            childHolder.noAvailableText = (TextView) convertView.findViewById(R.id.listBusArrivalTxtTimeNotAvailable);
            childHolder.busPlateText1 = (TextView) convertView.findViewById(R.id.txtBusplate1);
            childHolder.busPlateText2 = (TextView) convertView.findViewById(R.id.txtBusplate2);
            childHolder.latitudeText = (TextView) convertView.findViewById(R.id.txtlatitude);
            childHolder.longitudeText = (TextView) convertView.findViewById(R.id.txtlongitude);
            childHolder.nextLatitudeText = (TextView) convertView.findViewById(R.id.txtNextlatitude);
            childHolder.nextLongitudeText = (TextView) convertView.findViewById(R.id.txtNextlongitude);
            childHolder.busPlateHighlight1 = convertView.findViewById(R.id.vBusPlateWithHighlite1);
            childHolder.busPlateHighlight2 = convertView.findViewById(R.id.vBusPlateWithHighlite2);
            childHolder.naFirstAutoFitText = (TextView) convertView.findViewById(R.id.txtNAFirstAutoFit);
            childHolder.naNextAutoFitText = (TextView) convertView.findViewById(R.id.txtNANextAutoFit);
            childHolder.noEstimateLabel = (TextView) convertView.findViewById(R.id.listBusArrivalTxtNoEstimate);

            convertView.setTag(childHolder);
        } else {
            childHolder = (ViewHolder) convertView.getTag();
        }

        childHolder.nextButton.setVisibility(View.VISIBLE);

        // A new listener is attached on every bind. This replaces the one from the row's previous
        // use, so a recycled view never opens the wrong service.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                BusArrivalInfo model = busStops.get(groupPosition).aryBusArrivalTime.get(childPosition);

                // In delete mode the direction data comes from the stored bus-stop record, not the
                // live model. The model is updated in place before it is put into the intent.
                if (deleteMode) {
                    try {

                        List<BusStopDetails> busStopDetails = DbUtil.getBusStopsDetailsByStopId(
                                DbUtil.getHelper(context),
                                busStops.get(groupPosition).stopId);

                        if (busStopDetails != null && !busStopDetails.isEmpty()) {
                            // The buses field is read as comma-separated entries of
                            // number:maxDirection:direction. For example, with "12:2:1,14:1:2" and
                            // busNumber "14", maxDirection becomes 1 and direction becomes 2. A
                            // part that is not a number becomes 1.
                            String[] buses = busStopDetails.get(0).buses.split(",");

                            for (String str : buses) {
                                // An entry with fewer than three parts throws
                                // ArrayIndexOutOfBoundsException. The outer catch stops the scan
                                // there, and the activity still starts with the model's current
                                // direction values.
                                String[] busDetails = str.split(":");
                                if (busDetails[0].equals(model.busNumber)) {
                                    try {
                                        model.maxDirection = Integer.parseInt(busDetails[1]);
                                    } catch (NumberFormatException nfe) {
                                        model.maxDirection = 1;
                                    }
                                    try {
                                        model.direction = Integer.parseInt(busDetails[2]);
                                    } catch (NumberFormatException nfe) {
                                        model.direction = 1;
                                    }
                                }
                            }
                        }
                    } catch (Throwable e) {

                    }

                }

                // Every tap, in either mode, opens BusStopListActivity for the service and passes
                // the mode along.
                Bundle args = new Bundle();
                args.putString(BusStopListActivity.EXTRA_BUS_NUMBER, model.busNumber);
                args.putString(BusStopListActivity.EXTRA_BUS_TO, model.to);
                args.putInt(BusStopListActivity.EXTRA_MAX_DIRECTION, model.maxDirection);
                args.putInt(BusStopListActivity.EXTRA_DIRECTION, model.direction);
                args.putBoolean(BusStopListActivity.EXTRA_DELETE_MODE, deleteMode);
                Intent intent = new Intent(activity, BusStopListActivity.class);
                intent.putExtras(args);
                activity.startActivity(intent);
            }
        });

        convertView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

                final BusArrivalInfo model = busStops.get(groupPosition).aryBusArrivalTime.get(childPosition);

                // The listener captures this row's model and group position, and replaces the
                // listener left by any earlier long-press on the shared menu.
                actionMenu.setListener(new ActionMenu.ActionMenuListener() {

                    @Override
                    public void onItemSelected(ActionMenu menu, int position) {

                        try {
                            // A missing destination is stored and looked up as "0". The same key
                            // is used for the saved check, the insert and the delete, so rows
                            // saved with it can still be matched later.
                            String to = (model.to == null) ? "0" : model.to;

                            // A result of 0 means the stop, service and destination are not saved
                            // yet, so a new favourite is written and confirmed with a toast.
                            if (DbUtil.isBusServiceAlreadySaved(dbHelper, busStops.get(groupPosition).stopId, model.busNumber, to) == 0) {
                                DbUtil.createNewBusArrivalTime(dbHelper, busStops.get(groupPosition), model.busNumber, to);
                                TransportUtils.showToast(activity, R.string.add2MyFavBusSuccess, Toast.LENGTH_SHORT);
                            } else {

                                if (deleteMode) {
                                    // remove the saved service and drop the bus stop once it has none left
                                    DbUtil.deleteMyNewBusArrivalBusStops(dbHelper, busStops.get(groupPosition).stopId, model.busNumber, to);
                                    // childPosition is an int, so this removes by index. The child
                                    // is removed before the count check just below, so the stop
                                    // itself is dropped only when this was its last service.
                                    busStops.get(groupPosition).aryBusArrivalTime.remove(childPosition);
                                    if (getChildrenCount(groupPosition) < 1) {
                                        busStops.remove(groupPosition);
                                    }
                                    // The host activity is asked to reload only when it is one of
                                    // the two known types. notifyDataSetChanged runs in either
                                    // case, so the list redraws from the changed data.
                                    if (activity instanceof BaseBusArrivalActivity) {
                                        ((BaseBusArrivalActivity) activity).reloadBusArrivalView();
                                    } else if (activity instanceof MTCContainerActivity) {
                                        ((MTCContainerActivity) activity).reloadBusArrivalView();
                                    }
                                    notifyDataSetChanged();
                                } else { // already saved: store it again

                                    // Outside delete mode, an already saved service is deleted and
                                    // written again, and the same success toast is shown as for a
                                    // new save.
                                    DbUtil.deleteMyNewBusArrivalBusStops(dbHelper, busStops.get(groupPosition).stopId, model.busNumber, to);
                                    DbUtil.createNewBusArrivalTime(dbHelper, busStops.get(groupPosition), model.busNumber, to);
                                    TransportUtils.showToast(activity, R.string.add2MyFavBusSuccess, Toast.LENGTH_SHORT);
                                }
                            }
                        } catch (Throwable e) {

                        }
                    }
                });

                // Returns true so the long-press is consumed and does not also fire the click
                // listener.
                actionMenu.show(v);

                return true;
            }
        });

        childHolder.busNumberText.setText(modifiedModel.busNumber);

        // This text and the colours below are defaults for a normal estimate. The arrived and
        // no-estimate branches further down override them.
        childHolder.arrivalTimeText.setText("" + modifiedModel.arrivalTime);

        childHolder.arrivalTimeText.setTextColor(activity.getResources().getColor(R.color.bus_arrival_time));

        childHolder.estimatedStatText.setTextColor(activity.getResources().getColor(R.color.bus_arrival_time));

        childHolder.nextArrivalTimeText.setText("" + modifiedModel.nextBusTime);

        // The no-estimate texts start hidden, so a recycled row does not keep them. The branches
        // below show them again when needed.
        childHolder.naFirstAutoFitText.setVisibility(View.GONE);
        childHolder.naNextAutoFitText.setVisibility(View.GONE);

        childHolder.noEstimateLabel.setText(noEstimateText);

        childHolder.noEstimateLabel.setVisibility(View.GONE);
        childHolder.noAvailableText.setText(notInOperationText);
        childHolder.noAvailableText.setVisibility(View.GONE);

        // 0 means the bus has arrived, -1 and -2 mean there is no estimate
        int arrivalMinutes = Integer.valueOf(modifiedModel.arrivalTime);
        // The first-bus views are made visible and the unit reset to "min" before branching,
        // because a recycled row may have hidden or blanked them.
        childHolder.arrivalTimeText.setVisibility(View.VISIBLE);
        childHolder.busPlateLayout1.setVisibility(View.VISIBLE);
        childHolder.timeUnits1Text.setVisibility(View.VISIBLE);
        childHolder.timeUnits1Text.setText("min");
        // For example, arrivalTime 0 shows the arrived text in the arriving colour with no unit. A
        // value of 7 skips both branches and keeps "7" with "min".
        if (arrivalMinutes == 0) {
            childHolder.arrivalTimeText.setText(activity.getString(R.string.arrived_bat));
            childHolder.arrivalTimeText.setTextColor(activity.getResources().getColor(R.color.bus_arriving));
            childHolder.estimatedStatText.setTextColor(activity.getResources().getColor(R.color.bus_arriving));
            childHolder.timeUnits1Text.setText("");
        } else if (arrivalMinutes == -1 || arrivalMinutes == -2) {
            childHolder.arrivalTimeText.setVisibility(View.GONE);
            childHolder.naFirstAutoFitText.setVisibility(View.VISIBLE);
            childHolder.naFirstAutoFitText.setText(noEstimateText);
            childHolder.wheelChairIcon1.setVisibility(View.INVISIBLE);
            childHolder.busPlateLayout1.setVisibility(View.INVISIBLE);
            childHolder.timeUnits1Text.setText("");
        }

        // The second bus follows the same sentinel values as the first. In its arrived case the
        // text colour is not changed, unlike the first bus.
        int nextArrivalMinutes = Integer.valueOf(modifiedModel.nextBusTime);
        childHolder.nextArrivalTimeText.setVisibility(View.VISIBLE);
        childHolder.busPlateLayout2.setVisibility(View.VISIBLE);
        childHolder.timeUnits2Text.setVisibility(View.VISIBLE);
        childHolder.timeUnits2Text.setText("min");
        // Only the text and unit change here. The second bus's estimated-status colour is not
        // touched.
        if (nextArrivalMinutes == 0) {
            childHolder.nextArrivalTimeText.setText(activity.getString(R.string.arrived_bat));
            childHolder.timeUnits2Text.setText("");
        } else if (nextArrivalMinutes == -1 || nextArrivalMinutes == -2) {
            childHolder.nextArrivalTimeText.setVisibility(View.GONE);
            childHolder.naNextAutoFitText.setVisibility(View.VISIBLE);
            childHolder.naNextAutoFitText.setText(noEstimateText);
            childHolder.busPlateLayout2.setVisibility(View.INVISIBLE);
            childHolder.timeUnits2Text.setText("");
        }

        // This check has the final say on the first icon, including the no-estimate case that
        // already set it INVISIBLE. A wheelchair flag is ignored when there is no estimate.
        if (modifiedModel.isBusArrivalWheelChaired && arrivalMinutes != -1 && arrivalMinutes != -2) {
            childHolder.wheelChairIcon1.setVisibility(View.VISIBLE);
        } else {
            childHolder.wheelChairIcon1.setVisibility(View.INVISIBLE);
        }

        if (modifiedModel.isNextBusArrivalWheelChaired && nextArrivalMinutes != -1 && nextArrivalMinutes != -2) {
            childHolder.wheelChairIcon2.setVisibility(View.VISIBLE);
        } else {
            childHolder.wheelChairIcon2.setVisibility(View.INVISIBLE);
        }

        // Occupancy 0, 1 and 2 map to green, yellow and red. Any other value clears the colour.
        if (modifiedModel.busOccupancy == 0) {
            childHolder.busPlateHighlight1.setBackgroundColor(activity.getResources().getColor(R.color.bus_arrival_time_highlight_green));
        } else if (modifiedModel.busOccupancy == 1) {
            childHolder.busPlateHighlight1.setBackgroundColor(activity.getResources().getColor(R.color.bus_arrival_time_highlight_yellow));
        } else if (modifiedModel.busOccupancy == 2) {
            childHolder.busPlateHighlight1.setBackgroundColor(activity.getResources().getColor(R.color.bus_arrival_time_highlight_red));
        } else {
            // Resource 0 removes the background, so a recycled row does not keep the previous
            // row's occupancy colour.
            childHolder.busPlateHighlight1.setBackgroundResource(0);
        }

        if (modifiedModel.nextBusOccupancy == 0) {
            childHolder.busPlateHighlight2.setBackgroundColor(activity.getResources().getColor(R.color.bus_arrival_time_highlight_green));
        } else if (modifiedModel.nextBusOccupancy == 1) {
            childHolder.busPlateHighlight2.setBackgroundColor(activity.getResources().getColor(R.color.bus_arrival_time_highlight_yellow));
        } else if (modifiedModel.nextBusOccupancy == 2) {
            childHolder.busPlateHighlight2.setBackgroundColor(activity.getResources().getColor(R.color.bus_arrival_time_highlight_red));
        } else {
            childHolder.busPlateHighlight2.setBackgroundResource(0);
        }

        if (modifiedModel.busNumber.equals("70M")) {

            System.out.println("rjthk");
        }
        // Picks which panel is shown. For an operating service, the timers are hidden only when
        // both buses lack an estimate. For example, arrivalMinutes -1 with nextArrivalMinutes 7
        // still shows the timers, with no-estimate text in the first slot and "7 min" in the
        // second.
        if (modifiedModel.isOperating) {
            if ((arrivalMinutes == -1 || arrivalMinutes == -2) && (nextArrivalMinutes == -1 || nextArrivalMinutes == -2)) {
                childHolder.listTimerView.setVisibility(View.GONE);
                childHolder.noEstimateLabel.setVisibility(View.VISIBLE);
                childHolder.noAvailableText.setVisibility(View.GONE);
            } else {
                childHolder.listTimerView.setVisibility(View.VISIBLE);
                childHolder.noEstimateLabel.setVisibility(View.GONE);
                childHolder.noAvailableText.setVisibility(View.GONE);
            }
        } else {
            // A service that is not operating and has no todayData, or has "-", always shows the
            // not-in-operation text, whatever the minutes say.
            if (modifiedModel.todayData == null || modifiedModel.todayData.equals("-")) {

                childHolder.listTimerView.setVisibility(View.GONE);
                childHolder.noAvailableText.setVisibility(View.VISIBLE);
                childHolder.listTimerView.setVisibility(View.GONE);

            } else {
                // A non-operating service with todayData shows the not-in-operation text only when
                // both buses lack an estimate. Otherwise the timers are shown as for an operating
                // service.
                if ((arrivalMinutes == -1 || arrivalMinutes == -2) && (nextArrivalMinutes == -1 || nextArrivalMinutes == -2)) {
                    childHolder.listTimerView.setVisibility(View.GONE);

                    childHolder.noEstimateLabel.setVisibility(View.GONE);
                    childHolder.noAvailableText.setVisibility(View.VISIBLE);
                } else {
                    childHolder.listTimerView.setVisibility(View.VISIBLE);
                    childHolder.noAvailableText.setVisibility(View.GONE);
                    childHolder.noEstimateLabel.setVisibility(View.GONE);
                }
            }
        }
        // The estimated-status layout appears only when the flag equals 1 and the first bus has a
        // real estimate. The next bus is checked the same way below.
        if (modifiedModel.estimatedStat == 1 && arrivalMinutes != -1 && arrivalMinutes != -2) {
            childHolder.estimatedLayout.setVisibility(View.VISIBLE);
        } else {
            childHolder.estimatedLayout.setVisibility(View.GONE);
        }

        if (modifiedModel.nextEstimatedStat == 1 && nextArrivalMinutes != -1 && nextArrivalMinutes != -2) {
            childHolder.nextEstimatedLayout.setVisibility(View.VISIBLE);
        } else {
            childHolder.nextEstimatedLayout.setVisibility(View.GONE);
        }

        childHolder.busPlateText1.setText(modifiedModel.busPlateNumber);
        childHolder.busPlateText2.setText(modifiedModel.nextBusPlateNumber);

        // Coordinates are shown only when both are non-empty. Otherwise latitude becomes INVISIBLE
        // and keeps its space, while longitude becomes GONE and frees its space.
        if (modifiedModel.longitude != null && !modifiedModel.longitude.isEmpty() && modifiedModel.latitude != null && !modifiedModel.latitude.isEmpty()) {

            childHolder.latitudeText.setVisibility(View.VISIBLE);
            childHolder.longitudeText.setVisibility(View.VISIBLE);
            childHolder.longitudeText.setText(modifiedModel.longitude);
            childHolder.latitudeText.setText(modifiedModel.latitude);

        } else {
            childHolder.latitudeText.setVisibility(View.INVISIBLE);
            childHolder.longitudeText.setVisibility(View.GONE);
        }

        if (modifiedModel.nextLatitude != null && !modifiedModel.nextLatitude.isEmpty() && modifiedModel.nextLongitude != null && !modifiedModel.nextLongitude.isEmpty()) {

            childHolder.nextLatitudeText.setVisibility(View.VISIBLE);
            childHolder.nextLongitudeText.setVisibility(View.VISIBLE);
            childHolder.nextLatitudeText.setText(modifiedModel.nextLatitude);
            childHolder.nextLongitudeText.setText(modifiedModel.nextLongitude);

        } else {
            childHolder.nextLatitudeText.setVisibility(View.INVISIBLE);
            childHolder.nextLongitudeText.setVisibility(View.GONE);
        }

        // An empty or missing direction text removes the view entirely, so the row does not show a
        // blank line.
        if (modifiedModel.dirText != null && !modifiedModel.dirText.isEmpty()) {
            childHolder.directionText.setVisibility(View.VISIBLE);
            childHolder.directionText.setText(modifiedModel.dirText);
        } else {
            childHolder.directionText.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        // A null list gives 0. A group position outside the list still throws from get.
        return busStops != null ? busStops.get(groupPosition).aryBusArrivalTime.size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {

        return busStops.get(groupPosition);
    }

    @Override
    public int getGroupCount() {

        return busStops != null ? busStops.size() : 0;
    }

    @Override
    public long getGroupId(int groupPosition) {

        return groupPosition;
    }

    /**
     * The refresh listener and fonts are set up only when the group view is first inflated. The
     * listener reads nothing from the row, so it can stay the same when the view is reused for
     * another stop.
     */
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        if (convertView == null) {
            groupHolder = new ViewHolder();

            LayoutInflater inflater = LayoutInflater.from(activity);
            convertView = inflater.inflate(R.layout.list_group_bus_arrival, null);

            groupHolder.groupNameText = (TextView) convertView.findViewById(R.id.txtGroupName);
            groupHolder.groupSubTitleText = (TextView) convertView.findViewById(R.id.txtGroupSubTitle);
            groupHolder.groupInfoText = (TextView) convertView.findViewById(R.id.txtGroupInfo);
            groupHolder.dividerIcon = (ImageView) convertView.findViewById(R.id.ivDivider);
            groupHolder.separatorIcon = (ImageView) convertView.findViewById(R.id.ivSeparator);
            groupHolder.refreshGroupButton = (ImageButton) convertView.findViewById(R.id.imgBtnRefreshGroup);

            groupHolder.refreshGroupButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The refresh is reported as a screen view before the host activity is asked
                    // to refresh. Activities of other types get only the report.
                    Utils.sendScreenView(activity, "BusArrivalTime_refresh_time");
                    if (activity instanceof BaseBusArrivalActivity) {
                        ((BaseBusArrivalActivity) activity).refreshBusArrivalView();
                    } else if (activity instanceof MTCContainerActivity) {
                        ((MTCContainerActivity) activity).refreshBusArrivalView();
                    }
                }
            });
            // Keeps the button from taking focus, so in an expandable list the group row itself
            // still receives clicks and can expand or collapse.
            groupHolder.refreshGroupButton.setFocusable(false);

            groupHolder.groupNameText.setTypeface(typefaceBold);
            groupHolder.groupSubTitleText.setTypeface(typefaceKudos);
            groupHolder.groupInfoText.setTypeface(typefaceKudos);

            convertView.setTag(groupHolder);
        } else {
            groupHolder = (ViewHolder) convertView.getTag();
        }

        // Guards the binding against a null or empty list. In that case the reused view is
        // returned with whatever it showed before.
        if (busStops != null && busStops.size() > 0) {

            final NearbyBusStop model = busStops.get(groupPosition);

            // Only an expanded stop with at least one service shows the refresh button and
            // separator. A collapsed or empty stop shows the divider instead.
            if (isExpanded && getChildrenCount(groupPosition) >= 1) {
                groupHolder.refreshGroupButton.setVisibility(View.VISIBLE);
                groupHolder.separatorIcon.setVisibility(View.VISIBLE);
                groupHolder.dividerIcon.setVisibility(View.GONE);
                // calcTime is now minus the stored server time, so the stored time is set to that
                // time plus the difference, which is the current GMT time. For example, a stored
                // 1000 with a current time of 1600 gives a difference of 600, so 1600 is stored.
                long utilServerTime = BusArrivalUtils.getInstance(activity).serverTime.getTimeInMillis();
                long calcTime = Utils.getGmtCalendar().getTimeInMillis() - utilServerTime;
                BusArrivalUtils.getInstance(activity).serverTime.setTimeInMillis(utilServerTime + calcTime);
                // Each service is passed through parseTimeData again after the shared time has
                // moved. The return value is not used here; the child rows call it again when they
                // are bound.
                for (BusArrivalInfo info : model.aryBusArrivalTime) {
                    BusArrivalUtils.getInstance(activity).parseTimeData(info);
                }
                // Remembers the expanded stop as the last one the user tapped.
                BusArrivalPreference.getInstance(activity).setLastTappedBusstop(model.stopId);

            } else {
                groupHolder.refreshGroupButton.setVisibility(View.INVISIBLE);
                groupHolder.separatorIcon.setVisibility(View.GONE);
                groupHolder.dividerIcon.setVisibility(View.VISIBLE);
            }

            // Both names are trimmed and read without a null check, so a stop with a null street
            // name or stop name throws here.
            groupHolder.groupNameText.setText(model.stopStreetName.trim());
            groupHolder.groupSubTitleText.setText(model.stopName.trim());

            // A distance of 0 shows only the stop code. Otherwise the distance, turned into a
            // string, is formatted and added in brackets, giving "code (distance)".
            if (model.distance == 0) {
                groupHolder.groupInfoText.setText("" + model.stopId);
            } else {
                groupHolder.groupInfoText.setText(model.stopId + " (" + TransportUtils.formatDistance(model.distance + "") + ")");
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

        return true;
    }

    /**
     * Shared by both row types. Child rows fill the time, plate, icon and coordinate fields, while
     * group rows fill only the group text, the divider and separator icons and the refresh button.
     */
    public class ViewHolder {

        TextView  busNumberText;
        TextView  directionText;
        TextView  arrivalTimeText;
        TextView  nextArrivalTimeText;
        TextView  noEstimateLabel;
        TextView  noAvailableText;
        TextView  timeUnits1Text;
        TextView  timeUnits2Text;
        TextView  estimatedStatText;
        LinearLayout busPlateLayout1;
        LinearLayout busPlateLayout2;
        LinearLayout listTimerView;
        LinearLayout estimatedLayout;
        LinearLayout nextEstimatedLayout;
        ImageView wheelChairIcon1;
        ImageView wheelChairIcon2;
        View      busPlateHighlight1;
        View      busPlateHighlight2;
        ImageView nextButton;
        ImageButton refreshGroupButton;
        TextView  busPlateText1;
        TextView  busPlateText2;

        TextView  latitudeText;
        TextView  longitudeText;
        TextView  nextLatitudeText;
        TextView  nextLongitudeText;

        TextView  groupNameText;
        TextView  groupSubTitleText;
        TextView  groupInfoText;
        ImageView dividerIcon;
        ImageView separatorIcon;

        TextView  naFirstAutoFitText;
        TextView  naNextAutoFitText;
    }
}
