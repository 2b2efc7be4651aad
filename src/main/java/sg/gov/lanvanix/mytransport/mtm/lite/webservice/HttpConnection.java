/*
 * Builds request URLs for Google Maps web services and fetches their text responses. The
 * constructors fill one URL field, either directly or for nearby places, directions by address or
 * by coordinates, and geocoding; the directions and geocode forms pass the URL through UrlSigner
 * and keep the host plus the signed path it returns. establishConnection or
 * establishFileConnection then reads that URL into a single string. Helper methods parse a geocode
 * response into an Address and track a server time string in stored preferences.
 */
package sg.gov.lanvanix.mytransport.mtm.lite.webservice;

import android.content.Context;
import android.location.Address;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.gov.lanvanix.mytransport.bean.BusArrivalPreference;

public class HttpConnection {
	final String TAG = "HttpConnection";
	/**
	 * The only per-instance state; every fetch method reads the URL fixed by whichever constructor
	 * ran.
	 */
	private String mUrl;

	public HttpConnection(String url) {
		super();
		this.mUrl = url;
	}

	/**
	 * Builds a Places nearby search url around the given latitude and
	 * longitude.
	 */
	public HttpConnection(double latitude, double longitude) {
		super();
		this.mUrl = "https://maps.googleapis.com/maps/api/place/nearbysearch/json?"
				+ "key=YOUR_API_KEY"
				+ "&radius=200&types=" + "airport" + "|" + "atm" + "|"
				+ "fire_station" + "|" + "food" + "|" + "shopping_mall" + "|"
				+ "stadium" + "|" + "university" + "&location="
				+ String.valueOf(latitude) + "," + String.valueOf(longitude);
	}

	/**
	 * Builds a signed Directions API url from the starting location to the
	 * destination. Walking mode is used when isWalking is set, otherwise
	 * transit with alternatives. unixtime is the departure time in seconds
	 * since January 01, 1970.
	 */
	public HttpConnection(String clientID, String clientSignature,
			String staringLocation, String destination, long unixtime,
			boolean isWalking) {
		super();

		// Alternatives are requested only in transit mode; walking requests omit the parameter.
		mUrl = "https://maps.googleapis.com/maps/api/directions/json?"
				+ "client="
				+ clientID
				+ "&mode="
				+ (isWalking ? "walking" : "transit")
				+ "&origin="
				+ urlEncodeUrl(staringLocation)
				+ "&destination="
				+ urlEncodeUrl(destination)
				+ "&departure_time="
				+ unixtime
				+ (!isWalking ? "&alternatives=true" : "");
		// The signer's result is treated as path and query only, so the host is prefixed again.
		String urlPath = UrlSigner.getSignedUrl(mUrl, clientSignature);
		mUrl = "https://maps.googleapis.com" + urlPath;

	}

	public HttpConnection(String clientID, String clientSignature,
			double startLocationLat, double startLocationLog,
			double destLocationLat, double destLocationLog, long unixTime,
			boolean isWalking) {
		super();

		// Coordinates are joined as plain decimal text, for example 1.3 and 103.8 give
		// origin=1.3,103.8, with no URL encoding.
		mUrl = "https://maps.googleapis.com/maps/api/directions/json?"
				+ "client=" + clientID + "&mode="
				+ (isWalking ? "walking" : "transit") + "&origin="
				+ startLocationLat + "," + startLocationLog + "&destination="
				+ destLocationLat + "," + destLocationLog + "&departure_time="
				+ unixTime + (!isWalking ? "&alternatives=true" : "");
		String urlPath = UrlSigner.getSignedUrl(mUrl, clientSignature);
		mUrl = "https://maps.googleapis.com" + urlPath;

	}

	public HttpConnection(String clientID, String clientSignature, String address) {
		super();

		// The free-text address is form-encoded before signing so that spaces and commas survive
		// in the query.
		mUrl = "https://maps.googleapis.com/maps/api/geocode/json?"
				+ "client=" + clientID + "&address=" + urlEncodeUrl(address);
		String urlPath = UrlSigner.getSignedUrl(mUrl, clientSignature);
		mUrl = "https://maps.googleapis.com" + urlPath;
	}

	/**
	 * This request is used to establish the connection with Map api by
	 * transferring the url.
	 * 
	 * @return Json Output
	 */
	public String establishConnection() {
		String line = null;
		HttpURLConnection urlConnection = null;
		BufferedReader reader = null;
		try {
			URL url = new URL(mUrl);
			urlConnection = (HttpURLConnection) url
					.openConnection();
			// Reads may stall for up to 10 seconds and connecting may take up to 15 seconds before
			// an exception ends the request.
			urlConnection.setReadTimeout(10000);
			urlConnection.setConnectTimeout(15000);

			// Error statuses make getInputStream throw, which lands in the catch block, so the
			// status check below only distinguishes among non-error codes.
			reader = new BufferedReader(
					new InputStreamReader(urlConnection.getInputStream()));
			int statusCode = urlConnection.getResponseCode();

			StringBuffer response = new StringBuffer();
			/* 200 represents HTTP OK */
			if (statusCode == 200) {
				// readLine drops line breaks, so a multi-line body comes back joined into one
				// line.
				while ((line = reader.readLine()) != null) {
					response.append(line);
				}
			}
			reader.close();
			// A non-200 success status reaches here with nothing appended, giving an empty string
			// rather than null.
			line = response.toString();
		} catch (Exception e) {
		} finally {
			// Closing a reader that the try block already closed has no effect, so this close is
			// harmless on the normal path.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return line;
	}

	/**
	 * Reads the whole content of the url as text.
	 * 
	 * @return Json Output
	 */
	public String establishFileConnection() {
		String json = null;
		InputStream stream = null;
		try {
			// Unlike establishConnection, no timeouts are set and no status code is checked.
			stream = new URL(mUrl).openStream();
			StringBuilder responseStrBuilder = new StringBuilder();

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					stream));
			String inputStr;
			while ((inputStr = reader.readLine()) != null)
				responseStrBuilder.append(inputStr);
			// Assigned only after the whole stream is read, so any IOException leaves the result
			// null.
			json = responseStrBuilder.toString();
		} catch (IOException e) {
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
				}
			}
		}

		return json;

	}

	/**
	 * Stores the given server time and parses it into the calendar when it
	 * differs from the last stored one.
	 * 
	 * @param context
	 *            ,calendar and headerData.
	 * @return Date.
	 */
	public Calendar getUTCTimeFormatData(Context context, Calendar calendar,
			String headerData) {
		String lastServerTime = BusArrivalPreference.getInstance(context)
				.getLastUpdatedServerTime();
		// The stored value is updated before parsing, so an unparseable header is still remembered
		// and the calendar is left unchanged.
		if (headerData != null && !lastServerTime.equals(headerData)) {
			BusArrivalPreference.getInstance(context)
					.setLastUpdatedServerTime(headerData);
			// The pattern has no explicit zone, so the text is read in the device's default time
			// zone.
			DateFormat formats = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				calendar.setTime(formats.parse(headerData));
			} catch (ParseException e) {
			}
		}
		// The same calendar passed in is returned, changed only when a new, parseable header
		// arrived.
		return calendar;
	}

	/**
	 * Reads the location of the first result of a geocode response.
	 */
	public Address splitGeocodeData(String getMapLocaDetailJsonString) {
		Address dLocation;
		double latitude = 0;
		double longitude = 0;
		JSONObject objectBusDetails = new JSONObject();
		try {
			objectBusDetails = new JSONObject(
					getMapLocaDetailJsonString);
			// Only the first entry of results is read; an empty results array makes
			// getJSONObject(0) throw, which yields null.
			longitude = ((JSONArray) objectBusDetails.get("results"))
					.getJSONObject(0).getJSONObject("geometry")
					.getJSONObject("location").getDouble("lng");
			latitude = ((JSONArray) objectBusDetails.get("results"))
					.getJSONObject(0).getJSONObject("geometry")
					.getJSONObject("location").getDouble("lat");
			// Only latitude and longitude are filled; every other Address field stays unset.
			dLocation = new Address(Locale.US);
			dLocation.setLatitude(latitude);
			dLocation.setLongitude(longitude);
		} catch (JSONException e) {
			dLocation = null;
		}
		return dLocation;
	}

	public String urlEncodeUrl(String url) {
		try {
			// Form encoding turns spaces into plus signs, so "a b,c" becomes "a+b%2Cc"; if
			// encoding fails the input is returned unchanged.
			url = URLEncoder.encode(url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		return url;
	}
}
