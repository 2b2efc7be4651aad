/*
 * Looks up places by keyword through the OneMap search API and turns the JSON reply into a list of
 * maps, each holding an Address with coordinates and a display label. Callers pass the string from
 * search to parseSearchResults; failures are swallowed at every step, so fetchUrl yields "",
 * search yields null if encoding fails, and parsing yields the items collected before any error.
 */
package sg.gov.lanvanix.mytransport.i;

import android.content.Context;
import android.location.Address;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONObject;

public class OneMapSearch {
	Context context;
	
	public OneMapSearch() {
		
	}
	
	public OneMapSearch(Context context) {
		this.context = context;
	}
	
	
	/**
	 * Any failure, including an HTTP error status that makes getInputStream throw, returns "";
	 * result is set only after the whole body is read, so a mid-read failure never returns partial
	 * text, and bytes are decoded with the platform default charset.
	 */
	public static String fetchUrl(String url) {
		String result = "";
		HttpURLConnection urlConnection = null;
		InputStream is = null;
		
		try {
			URL apiUrl = new URL(url);
			urlConnection = (HttpURLConnection)apiUrl.openConnection();
			urlConnection.setAllowUserInteraction(false);
			urlConnection.setReadTimeout(8000);
			urlConnection.setConnectTimeout(8000);
			urlConnection.setRequestMethod("GET");
			urlConnection.connect();
			
			is = urlConnection.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			ByteArrayBuffer baf = new ByteArrayBuffer(50);
			int current = 0;
			// Reads in 512-byte chunks into a buffer that starts at 50 bytes and grows as needed.
			byte[] buffer = new byte[512];
			
			while((current = bis.read(buffer)) != -1) {
				baf.append(buffer, 0, current);
			}
			
			result = new String(baf.toByteArray());
		} 
		catch (MalformedURLException ex) { } 
		catch (IOException ex) { } 
		catch(Throwable ex) { }
		finally {
			// The stream is closed and the connection released on success and failure alike.
			if (is != null) {
				try { is.close(); } catch (IOException ex) { }
			}
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
			
		return result;
	}
	
	public String search(String keyword) {
		
		String searchResult = null;
		
		try {
			// The keyword is URL-encoded as UTF-8, e.g. "Orchard Rd" becomes "Orchard+Rd";
			// returnGeom=Y asks for the coordinates parsed below, and only page 1 is fetched.
			searchResult = fetchUrl("https://developers.onemap.sg/commonapi/search?searchVal=" + URLEncoder.encode(keyword, "UTF-8") + "&returnGeom=Y&getAddrDetails=N&pageNum=1");
		} catch (UnsupportedEncodingException e) { }
		
		return searchResult;
	}
	
	public List<Map<String, Object>> parseSearchResults(String jsonResult) {
		List<Map<String, Object>> foundAddresses = new ArrayList<Map<String, Object>>();
		
		try {
			
			// A null or empty input throws here and yields an empty list.
			JSONObject jobj = new JSONObject(jsonResult);
			JSONArray jarr = jobj.getJSONArray("results");
			
			for (int i = 0; i < jarr.length(); i++) {
				
				// get a reference of the json object
				JSONObject jsobj = jarr.getJSONObject(i);
				
				// construct address line from json object
				String addressLabel = jarr.getJSONObject(i).optString("SEARCHVAL");
				
				// construct Address object
				Address addressMarker = new Address(Locale.US);
				// A missing or empty LATITUDE or LONGITUDE makes parseDouble throw, which ends the
				// loop; results before that item are still returned.
				addressMarker.setLatitude(Double.parseDouble(jarr.getJSONObject(i).optString("LATITUDE")));
				addressMarker.setLongitude(Double.parseDouble(jarr.getJSONObject(i).optString("LONGITUDE")));
				
				// pack address details into map
				HashMap<String, Object> mapItem = new HashMap<String, Object>();
				// These two keys are what consumers of the list read.
				mapItem.put("geoPoint", addressMarker);
				mapItem.put("searchLocationName", addressLabel);
				foundAddresses.add(mapItem);
			}
		} catch(Throwable t) {
			
		}
		
		return foundAddresses;
	}
	
}
