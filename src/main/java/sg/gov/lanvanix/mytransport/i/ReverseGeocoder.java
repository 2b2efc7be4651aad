/*
 * Turns a latitude and longitude into one address line by calling a geocoding endpoint whose base
 * URL comes from a string resource and taking the first formatted_address of an OK reply. fetchUrl
 * returns "" on any failure and parseGeocodeResults returns an empty list, so reverseGeocode
 * returns null when nothing is found or anything fails.
 */
package sg.gov.lanvanix.mytransport.i;

import android.content.Context;
import android.location.Address;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONObject;

import sg.gov.lanvanix.mytransport.R;

public class ReverseGeocoder {
	public static String reverseGeocode(Context context, double lat, double lng) {
		try {	

			StringBuilder url = new StringBuilder();
			// Coordinates are appended as Java doubles, e.g. lat 1.3 and lng 103.8 give
			// "&latlng=1.3,103.8", and the reply language is set to English.
			url.append(context.getResources().getString(R.string.GMapGeoCodeAPI))
					.append("?sensor=false").append("&latlng=").append(lat).append(",").append(lng).append("&language=en");
			
			String stringResult = fetchUrl(url.toString());
			
			// An empty string means the fetch failed, so parsing is skipped.
			if (!TextUtils.isEmpty(stringResult)) {
				
				List<Address> results = parseGeocodeResults(stringResult);
				
				if (results != null && results.size() != 0) {
					// The loop returns on its first pass, so only the first address line is used.
					for (Address result : results) {
						return result.getAddressLine(0);
					}
				}
			}	
			
		} catch (Exception e) { }
		
		return null;		
	}
	
	/**
	 * Same download as OneMapSearch.fetchUrl but with 10-second timeouts; the stream is closed
	 * after reading and again in finally.
	 */
	private static String fetchUrl(String url) {
		String result = "";
		HttpURLConnection urlConnection = null;
		InputStream is = null;
		
		try {
			URL apiUrl = new URL(url);
			urlConnection = (HttpURLConnection)apiUrl.openConnection();
			urlConnection.setAllowUserInteraction(false);
			urlConnection.setConnectTimeout(10000);
			urlConnection.setReadTimeout(10000);
			urlConnection.setRequestMethod("GET");
			urlConnection.connect();
			
			is = urlConnection.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			ByteArrayBuffer baf = new ByteArrayBuffer(50);
			int current = 0;
			byte[] buffer = new byte[512];
			
			while((current = bis.read(buffer)) != -1) {
				baf.append(buffer, 0, current);
			}
			
			result = new String(baf.toByteArray());
			bis.close();
			is.close();
		} 
		catch (MalformedURLException ex) { } 
		catch (IOException ex) { } 
		catch(Throwable ex) { }
		finally {
			if (is != null) {
				try { is.close(); } catch (IOException ex) { }
			}
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
			
		return result;
	}
	
	private static List<Address> parseGeocodeResults(String jsonResult) {
		List<Address> foundAddresses = new ArrayList<Address>();
		
		try {
			
			JSONObject jobj = new JSONObject(jsonResult);
			
			// Any status other than OK, or a missing one since optString then gives "", yields an
			// empty list.
			if (jobj.optString("status").equals("OK")) {
				JSONArray jarr = jobj.getJSONArray("results");
				String[] foundAddressArr = new String[jarr.length()];
				
				for (int i = 0; i < foundAddressArr.length; i++) {
					foundAddressArr[i] = jarr.getJSONObject(i).optString("formatted_address");						
					Address result = new Address(null);
					result.setAddressLine(0, foundAddressArr[i]);   
					foundAddresses.add(result); 
					
					// Stops after index 4, so at most five addresses are kept.
					if (i == 4) {
						break;
					}
				}
			}
		} catch(Throwable t) {
			
		}
		
		return foundAddresses;
	}
}
