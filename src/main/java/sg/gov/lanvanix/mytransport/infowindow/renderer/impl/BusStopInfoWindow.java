/*
 * Renders a bus stop marker's info window in two passes. The first render for a marker shows a
 * loading message and starts a background fetch of the stop's bus services. When the fetch ends,
 * the result goes into two static fields and the window is shown again, so the second render reads
 * the cached text. Only one marker is cached at a time. A failed fetch is cached as null text,
 * which render shows as the server error message.
 */
package sg.gov.lanvanix.mytransport.infowindow.renderer.impl;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.google.android.gms.maps.model.Marker;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.map.TrafficMapFragment;
import sg.gov.lanvanix.mytransport.infowindow.MarkerInfoWindowAdapter;
import sg.gov.lanvanix.mytransport.infowindow.renderer.InfoWindowRenderer;
import sg.gov.lanvanix.mytransport.webservice.RegularBusService2;
import sg.gov.lanvanix.mytransport.webservice.RegularBusStop2;
import sg.gov.lanvanix.mytransport.webservice.TransportApiClient;

public class BusStopInfoWindow implements InfoWindowRenderer {
	
	/**
	 * Id of the single marker whose services text is cached; render compares marker ids against it
	 * case-insensitively.
	 */
	private static String loadedMarkerId = null;
	/**
	 * Comma-separated service ids for loadedMarkerId, or null after a failed fetch.
	 */
	private static String busServicesText = null;
	
	private TransportApiClient busServiceApi;
	
	/**
	 * Overwritten on each render; the loader re-shows whichever marker this holds when its fetch
	 * ends.
	 */
	private Marker marker;
	
	public BusStopInfoWindow(TransportApiClient busServiceApi) {
		this.busServiceApi = busServiceApi;
	}

	@Override
	public View render(Context context, Marker marker) {
		this.marker = marker;
		
		RegularBusStop2 busStop = (RegularBusStop2) TrafficMapFragment.getMarkerData().get(marker.getId());
		View view;
		// Cache hit: no fetch is started, which is how the forced re-show ends the loading cycle.
		if (marker.getId().equalsIgnoreCase(loadedMarkerId)) {
			view = DefaultInfoWindow.buildView(context, marker.getTitle(), busServicesText != null ? busServicesText : context.getString(R.string.ServerErrorMsg), -1);
		}
		else {
			// Cache miss: each render of an uncached marker starts another loader.
			view = DefaultInfoWindow.buildView(context, marker.getTitle(), context.getResources().getString(R.string.loading_progress), -1);

			// schedule load bus services
			(new BusServicesLoader(marker.getId(), busStop.getBusStopId())).execute();
		}
		return view;
	}
	
	/**
	 * If the call throws, the stop is cached with no text and the window is redrawn to show the
	 * server error message.
	 */
	class BusServicesLoader extends AsyncTask<Object, Object, Object> {
		
		private String markerId;
		private String busStopId;
		
		public BusServicesLoader(String markerId, String busStopId) {
			this.markerId = markerId;
			this.busStopId = busStopId;
		}

		/**
		 * Returns either the service array or the caught Throwable, so onPostExecute can branch on
		 * the type on the UI thread.
		 */
		@Override
		protected Object doInBackground(Object... params) {
			
			RegularBusService2[] services = null;
			try {
				services = busServiceApi.getBusServicesByStopId(busStopId);
			}
			catch (Throwable th) {
				return th;
			}
			return services;
		}

		@Override
		protected void onPostExecute(Object result) {
			
			if (result instanceof Throwable) {
				loadedMarkerId = markerId;
				busServicesText = null;
				MarkerInfoWindowAdapter.showSelectedInfoWindow(marker);
				return;
			}
			// A null result caches nothing, so the window keeps its loading message.
			if (result != null) try {
				RegularBusService2[] services = (RegularBusService2[]) result; 
				int size = services.length;
				// Services "10" and "14" build "10, 14, ", and the trailing separator is trimmed
				// to give "10, 14". An empty array caches an empty string.
				String newBusServicesText = "";
				for (int i = 0; i < size; i++) {
					newBusServicesText += services[i].getBusServiceId() + ", ";
				}
				if (newBusServicesText.endsWith(", "))
					newBusServicesText = newBusServicesText.substring(0, newBusServicesText.length() - 2);
				
				// The cache is written only after the text is fully built, just before the re-show
				// reads it.
				loadedMarkerId = markerId; 
				busServicesText = newBusServicesText;

				// force borrow the info window adapter
				MarkerInfoWindowAdapter.showSelectedInfoWindow(marker);
			}
			catch (Throwable th) {}
		}
	}
}
