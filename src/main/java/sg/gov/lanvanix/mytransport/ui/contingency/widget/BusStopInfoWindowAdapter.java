/*
 * Builds the contents of a Google Map info window for the bus stop behind a marker, found by
 * marker id in the map given at construction. The title is built from the stop code, exit and
 * name, with special cases. The body shows either the free or alternative bus service, or a
 * "Towards" direction line. The three static fields are shared by every instance and read during
 * each render. In direction mode, filterDirection and alternateRoute are cleared after each
 * render, so callers must set them again before each window that needs them. When a filter narrows
 * a stop with several directions, the title's exits are rebuilt from all stops in busStops that
 * share the remaining direction.
 */
package sg.gov.lanvanix.mytransport.ui.contingency.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.ui.contingency.model.BusStop;
import sg.gov.lanvanix.mytransport.util.ContingencyUtils;

public class BusStopInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
    /**
     * Read on each direction-mode render to choose the " (Loop)" suffix or the getSvcForBPL text;
     * it is never reset here.
     */
    public static String currentRoute = "";
    /**
     * Direction to keep, compared trimmed and case-insensitively; an empty value means no
     * filtering.
     */
    public static String filterDirection = "";

    /**
     * When non-empty, this is used in place of currentRoute for the " (Loop)" check.
     */
    public static String alternateRoute = "";


    /**
     * Keyed by Marker.getId(), so only markers registered here get custom contents.
     */
    private HashMap<String, BusStop> stopsByMarkerId;
    private Context context;
    private boolean useFreeBusService = false;
    private boolean showDirection;
    /**
     * Scanned to collect exits for a filtered direction; may be null or empty, in which case the
     * title set above is kept.
     */
    private List<BusStop> busStops;

    public BusStopInfoWindowAdapter(Context context, HashMap<String, BusStop> stopsByMarkerId, boolean useFreeBusService, boolean showDirection, List<BusStop> busStops) {
        this.stopsByMarkerId = stopsByMarkerId;
        this.context = context;
        this.useFreeBusService = useFreeBusService;
        this.showDirection = showDirection;
        this.busStops = busStops;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // A null frame makes the map call getInfoContents and wrap its result in the default
        // window.
        return null; // Use default InfoWindow frame
    }

    @Override
    public View getInfoContents(Marker marker) {
        //Inflate custom info window layout
        View v = LayoutInflater.from(context).inflate(R.layout.cont_info_window, null);

        //Set the marker information and inflate in layout accordingly
        BusStop busStop = stopsByMarkerId.get(marker.getId()); //get marker info
        if(busStop != null){
            TextView infoTitle = v.findViewById(R.id.info_title);
            TextView infoContent = v.findViewById(R.id.info_content);
            infoTitle.setText("");
            infoContent.setText("");

            //Title
            String title = busStop.getCode();
            // Combined codes show the name only, as does one specific code: "A,B" splits into 2
            // parts, so the title is just the stop name.
            if (title.equalsIgnoreCase("LI1234") || title.split(",").length > 1) {
                title = busStop.getBusStopName();
            } else if (title.equalsIgnoreCase("N2801")){
                // This code puts the exit before the name; exit "A,B" gives "(Exit A/B) - name".
                title = "(Exit " + busStop.getExit().replace(",", "/") + ") - " + busStop.getBusStopName();
            } else {
                if (busStop.getExit() != null && !busStop.getExit().isEmpty()) {
                    // An exit of just "Exit" in any case yields " (Exit)". Example: code "123",
                    // exit "A,B", name "X" gives "123 (Exit A/B) - X".
                    if (busStop.getExit().equalsIgnoreCase("Exit")) {
                        title += " (Exit)";
                    } else {
                        title += " (Exit " + busStop.getExit().replace(",", "/") + ")";
                    }
                }
                title += " - " + busStop.getBusStopName();
            }
            infoTitle.setText(title);

            //Without direction, show the free or alternative bus service
            if (!showDirection) {
                String service;
                if (useFreeBusService) {
                    service = busStop.getFreeBusService();
                } else {
                    service = busStop.getAltBusService();
                }
                // A null or empty service hides the body so the window shows only the title.
                if (service != null && !service.isEmpty()) {
                    infoContent.setVisibility(View.VISIBLE);
                    infoContent.setText(service);
                } else {
                    infoContent.setVisibility(View.GONE);
                }
            } else {
                String direction = busStop.getDirection();
                if (direction != null && !direction.isEmpty()) {
                    infoContent.setVisibility(View.VISIBLE);
                    // With no filter, all directions are shown; a route that isBpShuttleStop
                    // accepts shows getSvcForBPL instead.
                    if (filterDirection.isEmpty()) {
                        if (!ContingencyUtils.isBpShuttleStop(currentRoute)) {
                            if (!alternateRoute.isEmpty()) {
                                infoContent.setText("Towards " + ContingencyUtils.dedupeCommaList(direction) + (ContingencyUtils.isWestOrSouthLine(alternateRoute) ? " (Loop)" : ""));
                            } else {
                                infoContent.setText("Towards " + ContingencyUtils.dedupeCommaList(direction) + (ContingencyUtils.isWestOrSouthLine(currentRoute) ? " (Loop)" : ""));
                            }
                        } else {
                            infoContent.setText(busStop.getSvcForBPL());
                        }
                    } else {
                        // Copied into a LinkedList because the fixed-size list from Arrays.asList
                        // would throw on iterator removal.
                        List<String> directionList = new LinkedList<String>(Arrays.asList(ContingencyUtils.dedupeCommaList(direction).split(",")));

                        // Filtering applies only when more than one direction remains; otherwise
                        // the unfiltered text below is used.
                        if (directionList.size() > 1) {
                            Iterator<String> i = directionList.iterator();
                            while (i.hasNext()) {
                                String item = i.next();
                                // Example: directions "North, South" with filter "south" keep "
                                // South", which the join and trim turn into "South". With no
                                // match, the text reads "Towards " with nothing after it.
                                if (!item.trim().equalsIgnoreCase(filterDirection)) {
                                    i.remove();
                                }
                            }

                            String filteredDirection = TextUtils.join(",", directionList).trim();
                            infoContent.setText("Towards " + filteredDirection);

                            List<String> exitList = new ArrayList<String>();
                            if (busStops != null && !busStops.isEmpty()) {
                                for (BusStop bs : busStops) {
                                    // Matching uses contains, so any stop whose direction string
                                    // includes the filtered text adds its exit.
                                    if (!filteredDirection.isEmpty() && bs.getDirection() != null && bs.getDirection().contains(filteredDirection)) {
                                        if (bs.getExit() == null ) {
                                            continue;
                                        }
                                        exitList.add(bs.getExit().trim());
                                    }
                                }

                                String exit = "";
                                if (!exitList.isEmpty()) {
                                    // Exits are sorted with NaturalOrderComparator, then joined,
                                    // stripped of all whitespace and passed through
                                    // dedupeCommaList.
                                    Collections.sort(exitList, new ContingencyUtils.NaturalOrderComparator());
                                    exit = ContingencyUtils.dedupeCommaList(TextUtils.join(",", exitList).replaceAll("\\s+", ""));
                                }

                                //Title
                                String code = "";
                                // Only a single-stop code is used; for a combined code, code stays
                                // empty and the title below is set to empty.
                                if (busStop.getCode().split(",").length == 1) {
                                    code = busStop.getCode();
                                }

                                // Any collected exit text containing "Exit" is shown as " (Exit)"
                                // instead of a list.
                                if (!exit.isEmpty() && exit.contains("Exit")) {
                                    infoTitle.setText(code.isEmpty() ? "" : code + " (Exit) - " + busStop.getBusStopName());
                                } else {
                                    // Example: code "123" with exits joined as "A,B" gives "123
                                    // (Exit A/B) - name"; with no exits it gives "123 - name".
                                    infoTitle.setText(code.isEmpty() ? "" : code + (exit.isEmpty() ? "" : " (Exit " + exit.replace(",", "/") + ")") + " - " + busStop.getBusStopName());
                                }
                            }
                        } else {
                            // A single direction after deduplication uses the same text as the
                            // unfiltered case.
                            if (!ContingencyUtils.isBpShuttleStop(currentRoute)) {
                                if (!alternateRoute.isEmpty()) {
                                    infoContent.setText("Towards " + ContingencyUtils.dedupeCommaList(direction) + (ContingencyUtils.isWestOrSouthLine(alternateRoute) ? " (Loop)" : ""));
                                } else {
                                    infoContent.setText("Towards " + ContingencyUtils.dedupeCommaList(direction) + (ContingencyUtils.isWestOrSouthLine(currentRoute) ? " (Loop)" : ""));
                                }
                            } else {
                                infoContent.setText(busStop.getSvcForBPL());
                            }
                        }
                    }
                } else {
                    // Without a direction, the body is hidden.
                    infoContent.setVisibility(View.GONE);
                }

                // Reset after each direction-mode render so later windows are unfiltered unless
                // the caller sets these again. Service mode and unknown markers leave them
                // unchanged.
                filterDirection = "";
                alternateRoute = "";
            }
        } else {
            // A null view lets the map fall back to its default contents for this marker.
            v = null;
        }

        return v;
    }

}
