/*
 * Chooses the icon for a traffic incident marker's info window from the incident's type id, then
 * passes the layout work to DefaultInfoWindow.buildView. A static list of highlighted type ids,
 * changed through addHighlight and removeHighlight, switches types 1 and 89 to their alternate
 * "s_" drawables. Every other type has a single icon. Type ids not matched by the chain fall back
 * to the other-incidents icon, which type 9 also uses.
 */
package sg.gov.lanvanix.mytransport.infowindow.renderer.impl;

import android.content.Context;
import android.view.View;

import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.map.TrafficMapFragment;
import sg.gov.lanvanix.mytransport.infowindow.renderer.InfoWindowRenderer;
import sg.gov.lanvanix.mytransport.webservice.TrafficIncident;

public class TrafficNewsInfoWindow implements InfoWindowRenderer {

	/**
	 * Shared by all instances; addHighlight does not check for duplicates, so a type added twice
	 * stays highlighted until it is removed twice.
	 */
	private static List<Integer> highlightedTypeIds = new ArrayList<Integer>();

	private static boolean paused = false;
	
	public static void addHighlight(int typeId) {
		
		highlightedTypeIds.add(typeId);
	}
	
	/**
	 * Integer.valueOf makes this call remove(Object) rather than remove(int index), so the value
	 * 89 is removed instead of the element at position 89.
	 */
	public static void removeHighlight(int typeId) {
		
		if (!highlightedTypeIds.isEmpty() && highlightedTypeIds.contains(typeId))
			highlightedTypeIds.remove(Integer.valueOf(typeId));
	}
	
	@Override
	public View render(Context context, Marker marker) {
		
		// The cast assumes the shared marker data holds a TrafficIncident under this marker id.
		TrafficIncident incident = (TrafficIncident) TrafficMapFragment.getMarkerData().get(marker.getId());
		
		String title = marker.getTitle();
		String snippet = marker.getSnippet();
		View view;
		
		if (incident.getTypeId() == 88) // faulty traffic light
			view = DefaultInfoWindow.buildView(context, title, snippet, R.drawable.traffic_news_faultytrafficlight);
		else if (incident.getTypeId() == 9) 
			view = DefaultInfoWindow.buildView(context, title, snippet, R.drawable.traffic_news_otherincidents);
		else if (incident.getTypeId() == 3) 
			view = DefaultInfoWindow.buildView(context, title, snippet, R.drawable.traffic_news_vehiclebreakdown);
		else if (incident.getTypeId() == 0) 
			view = DefaultInfoWindow.buildView(context, title, snippet, R.drawable.traffic_news_roadaccident);
		else if (incident.getTypeId() == 1) {
			// contains(1) autoboxes to Integer, which matches the values stored by addHighlight.
			if (highlightedTypeIds.contains(1)) {
				view = DefaultInfoWindow.buildView(context, title, snippet, R.drawable.s_traffic_news_majorroadworks);
			} else
				view = DefaultInfoWindow.buildView(context, title, snippet, R.drawable.traffic_news_majorroadworks);
		}
		else if (incident.getTypeId() == 8) // heavy traffic
			view = DefaultInfoWindow.buildView(context, title, snippet, R.drawable.traffic_news_heavytraffic);
		else if (incident.getTypeId() == 89) {
			if (highlightedTypeIds.contains(89))
				view = DefaultInfoWindow.buildView(context, title, snippet, R.drawable.s_traffic_news_smallroadworks);
			else
				view = DefaultInfoWindow.buildView(context, title, snippet, R.drawable.traffic_news_smallroadworks);
		}
		
		else { // others
			view = DefaultInfoWindow.buildView(context, title, snippet, R.drawable.traffic_news_otherincidents);
		}
		return view;
	}
	
}
