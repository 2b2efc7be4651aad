/*
 * Parses Google Directions and Places JSON responses into app objects. splitData picks one route
 * from a directions response and hands it to parseData, which flattens the steps of all its legs
 * into a list of Steps, attaching transit details to transit steps. checkValue supplies optional
 * string fields and renames Subway to Train in the text it returns. splitNearByData returns the
 * name of the first nearby place. Each public method returns null when the JSON cannot be read or
 * nothing suitable is found.
 */
package sg.gov.lanvanix.mytransport.mtm.lite.webservice;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.gov.lanvanix.mytransport.mtm.lite.model.BusTransitDetails;
import sg.gov.lanvanix.mytransport.mtm.lite.model.Steps;

public class ParseJson {

	static final String TAG = "ParseJson";
	/**
	 * Missing keys give an empty string rather than an exception; every occurrence of "Subway" in
	 * the value is replaced, case-sensitively, so "Subway towards X" becomes "Train towards X".
	 */
	private static String checkValue(JSONObject o, String s) throws JSONException {
		if (o.has(s)) {
			String output = o.getString(s).replace("Subway", "Train");

			return output;
		} else {
			return "";
		}
	}
	/**
	 * Any missing required key, such as distance, duration or polyline, makes the whole result
	 * null rather than a partial list.
	 */
	private static ArrayList<Steps> parseData(JSONObject routes) {
		ArrayList<Steps> steps = new ArrayList<Steps>();
		BusTransitDetails busTransitDetails;
		try {
			JSONArray arrLegs = routes.getJSONArray("legs");
			for (int l = 0; l < arrLegs.length(); l++) {
				JSONArray arrSteps = arrLegs.getJSONObject(l).getJSONArray(
						"steps");

				for (int i = 0; i < arrSteps.length(); i++) {
					JSONObject json = arrSteps.getJSONObject(i);
					JSONObject distance = json.getJSONObject("distance");
					JSONObject Duration = json.getJSONObject("duration");
					Steps step = new Steps();
					String travelMode = checkValue(json, "travel_mode");
					step.setViewType(travelMode);
					step.setDistance(checkValue(distance, "text"));
					step.setDuration(checkValue(Duration, "text"));
					step.setInstruction(checkValue(json, "html_instructions"));
					// The position is the index within the current leg, so it restarts at 0 for
					// each leg.
					step.setPosition(i);
					step.setPolygon(json.getJSONObject("polyline").getString(
							"points"));
					// Matched case-sensitively here, while splitData compares travel mode ignoring
					// case.
					if (travelMode.equals("TRANSIT")) {
						JSONObject arrival_stop = json
								.getJSONObject("transit_details")
								.getJSONObject("arrival_stop");
						JSONObject departure_stop = json
								.getJSONObject("transit_details")
								.getJSONObject("departure_stop");
						busTransitDetails = new BusTransitDetails();
						busTransitDetails.setArrivalStopName(checkValue(arrival_stop,"name"));
						busTransitDetails.setDepatureStopName(checkValue(departure_stop,"name"));
						busTransitDetails.setTowards(checkValue(json.getJSONObject("transit_details"), "headsign"));
						JSONObject arrLoc = arrival_stop.getJSONObject("location");
						busTransitDetails.setArrivalLatitude(arrLoc.getDouble("lat"));
						busTransitDetails.setArrivalLongitude(arrLoc.getDouble("lng"));
						JSONObject depLoc = departure_stop.getJSONObject("location");
						busTransitDetails.setDepartureLatitude(depLoc.getDouble("lat"));
						busTransitDetails.setDepartureLongitude(depLoc.getDouble("lng"));
						JSONObject line = json.getJSONObject("transit_details").getJSONObject("line");
						busTransitDetails.setColor(checkValue(line,"color"));
						// Short name and vehicle type are required, unlike the other line fields
						// read through checkValue.
						busTransitDetails.setShortName(line.getString("short_name"));
						busTransitDetails.setVehicleType(line.getJSONObject("vehicle").getString("type"));

						// Progress fields start at zero, with a "-" line number, and are left for
						// later code to update.
						busTransitDetails.setNoStops(0);
						busTransitDetails.setCurrentStopsCount(0);
						busTransitDetails.setLineNo("-");
						busTransitDetails.setProximityRegistered(false);
						busTransitDetails.setDestinationReached(false);
						
						step.setTransitDetails(busTransitDetails);
					}
					steps.add(step);
				}

			}

		} catch (JSONException e) {
			steps = null;
		}
		return steps;
	}

	public static ArrayList<Steps> splitData(String result) {
		JSONObject jObject;
		JSONArray jRoutes;

		JSONObject route = null;
		ArrayList<Steps> steps = null;

		try {
			jObject = new JSONObject(result);
			jRoutes = jObject.getJSONArray("routes");
			// Selects the first route that has at least one bus transit step and no subway transit
			// step: a subway step clears any choice and blocks later buses in that route. For
			// example, with routes [bus then subway, bus only], the first is rejected and the
			// second is parsed.
			for (int i = 0; i < jRoutes.length(); i++) {
				// The flags start fresh for each route, so a subway in one route does not block
				// the next.
				boolean sub = false;
				boolean OK = false;
				// Once a route is chosen, the remaining routes are skipped.
				if (route == null) {
					JSONObject r = jRoutes.getJSONObject(i);
					JSONArray arrLegs = r.getJSONArray("legs");

					for (int l = 0; l < arrLegs.length(); l++) {
						JSONArray arrSteps = arrLegs.getJSONObject(l)
								.getJSONArray("steps");
						for (int j = 0; j < arrSteps.length(); j++) {
							JSONObject json = arrSteps.getJSONObject(j);
							if (checkValue(json,"travel_mode")
									.equalsIgnoreCase("TRANSIT")) {
								String stepType = json.getJSONObject(
										"transit_details").getJSONObject("line")
										.getJSONObject("vehicle")
										.getString("type");
								// Vehicle type is read directly, so the Subway-to-Train rename in
								// checkValue does not affect this comparison.
								if (stepType.equalsIgnoreCase("subway")) {
									sub = true;
									OK = false;
									route = null;
								} else if (stepType.equalsIgnoreCase("bus")
										&& !sub) {
									OK = true;
								}
								if (OK && !sub) {
									if (route == null) {
										route = r;
									}
								}
							}
						}
					}
				}
			}
			// Routes with only walking steps, or whose every route uses a subway, leave route null
			// and the method returns null.
			if (route != null) {
				steps = parseData(route);
			}

		} catch (JSONException e) {

		}
		return steps;
	}

	public static String splitNearByData(String nearBy) {
		JSONObject jObject;
		JSONArray jResults;
		try {

			jObject = new JSONObject(nearBy);
			jResults = jObject.getJSONArray("results");

			// An empty results array, like malformed JSON, falls through to return null.
			if (jResults.length() > 0) {

				return jResults.getJSONObject(0).getString("name");
			}

		} catch (JSONException e) {

		}
		return null;
	}

}
