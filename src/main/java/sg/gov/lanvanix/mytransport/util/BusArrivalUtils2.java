/*
 * Fetches bus arrival data and bus stop lists, then decodes and merges them into per-stop arrival
 * lists for display. loadBusArrivalDetails first takes the time from a time service, then
 * downloads and unzips the arrival file and maps each stop id to its parsed entries in the static
 * cachedDetails. buildBusStops joins those entries with stop records. parseArrivalTimes turns an
 * entry's encoded times into minutes against serverTime, so it must run only after a load has set
 * serverTime and localTime. updateBusStopsIfNeeded separately refreshes the stop database from a
 * JSON download once per day, when the table is empty, or after an app version change.
 */
package sg.gov.lanvanix.mytransport.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.bean.BusArrivalDetails;
import sg.gov.lanvanix.mytransport.bean.BusArrivalPreference;
import sg.gov.lanvanix.mytransport.bean.BusStopDetails;
import sg.gov.lanvanix.mytransport.database.DbUtil;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.Utils;
import sg.gov.lanvanix.mytransport.mtm.lite.webservice.HttpConnection;
import sg.gov.lanvanix.mytransport.webservice.BusArrivalDownloader;
import sg.gov.lanvanix.mytransport.webservice.BusArrivalInfo;
import sg.gov.lanvanix.mytransport.webservice.NearbyBusStop;

public class BusArrivalUtils2 {

	private static BusArrivalUtils2 instance;
	
	/**
	 * Maps each of 60 characters ('0'-'9', 'A'-'Z', 'a'-'x') to 0..59, one base-60 digit per
	 * character. It is filled once by the first constructed instance and shared by all.
	 */
	private static Map<String, Integer> digitValues = null;
	Context context;
	
	/**
	 * Both are set by loadBusArrivalDetails. parseArrivalMinutes also reuses localTime as scratch
	 * and overwrites its date fields on every call.
	 */
	public Calendar serverTime;
	public Calendar localTime;
	
	/**
	 * Shared across instances. Each successful arrival download replaces it, and
	 * getBusArrivalDetails returns it until a reload is forced.
	 */
	private static BusArrivalDetails cachedDetails = null;
	
	int hoursPerDay = 24;
	
	private final int busNumberLength = 7;
	private final int timeFieldLength = 6;
	private final int occupancyFieldLength = 6;
	private final int typeFieldLength = 8;
	private final int entryLength = 9;
	private final int maxEntries = 10;

	final String dateFormatPattern = "dd-MM-yyyy";
	final String logTag = "BusArrivalUtils";
	
	/**
	 * Lazily creates one shared instance, and the context passed on the first call is kept for all
	 * later calls.
	 */
	public static synchronized BusArrivalUtils2 getInstance(Context context) {
		if (instance == null) {
			instance = new BusArrivalUtils2(context);
		}
		return instance;
	}
	
public BusArrivalUtils2(Context context) {
		
		this.context = context;
		
		if(digitValues == null) {
			
			digitValues = new HashMap<String, Integer>();
			digitValues.put("0", 0);
			digitValues.put("1", 1);
			digitValues.put("2", 2);
			digitValues.put("3", 3);
			digitValues.put("4", 4);
			digitValues.put("5", 5);
			digitValues.put("6", 6);
			digitValues.put("7", 7);
			digitValues.put("8", 8);
			digitValues.put("9", 9);
			digitValues.put("A", 10);
			digitValues.put("B", 11);
			digitValues.put("C", 12);
			digitValues.put("D", 13);
			digitValues.put("E", 14);
			digitValues.put("F", 15);
			digitValues.put("G", 16);
			digitValues.put("H", 17);
			digitValues.put("I", 18);
			digitValues.put("J", 19);
			digitValues.put("K", 20);
			digitValues.put("L", 21);
			digitValues.put("M", 22);
			digitValues.put("N", 23);
			digitValues.put("O", 24);
			digitValues.put("P", 25);
			digitValues.put("Q", 26);
			digitValues.put("R", 27);
			digitValues.put("S", 28);
			digitValues.put("T", 29);
			digitValues.put("U", 30);
			digitValues.put("V", 31);
			digitValues.put("W", 32);
			digitValues.put("X", 33);
			digitValues.put("Y", 34);
			digitValues.put("Z", 35);
			digitValues.put("a", 36);
			digitValues.put("b", 37);
			digitValues.put("c", 38);
			digitValues.put("d", 39);
			digitValues.put("e", 40);
			digitValues.put("f", 41);
			digitValues.put("g", 42);
			digitValues.put("h", 43);
			digitValues.put("i", 44);
			digitValues.put("j", 45);
			digitValues.put("k", 46);
			digitValues.put("l", 47);
			digitValues.put("m", 48);
			digitValues.put("n", 49);
			digitValues.put("o", 50);
			digitValues.put("p", 51);
			digitValues.put("q", 52);
			digitValues.put("r", 53);
			digitValues.put("s", 54);
			digitValues.put("t", 55);
			digitValues.put("u", 56);
			digitValues.put("v", 57);
			digitValues.put("w", 58);
			digitValues.put("x", 59);
		}
	}
	
	/**
	 * Only '1' counts as accessible; any other flag, including '-', gives false.
	 */
	private boolean isWheelChairAccessible(char isBusArrivalWheelChairedChar) {
		
		return isBusArrivalWheelChairedChar == '1' ? true : false;
	}
	
	/**
	 * Splits "number:times:destination" entries separated by ';', and each entry needs at least
	 * three ':' fields or the indexing throws. The times stay undecoded in timeData, with -1 in
	 * arrivalTime and nextBusTime marking them for parseArrivalTimes to fill in.
	 */
	private BusArrivalInfo[] parseBusEntries(String busStopId, String busEntries) {
		String [] busEntriesArray = busEntries.split(";");
		BusArrivalInfo[] aryBusArrivalInfo = new BusArrivalInfo[busEntriesArray.length];
		for (int i = 0; i < busEntriesArray.length; i++) {
			String busEntry = busEntriesArray[i];
			String [] busInfo = busEntry.split(":");
			String busNumber = busInfo[0];
			String arrivalTimes = busInfo[1];
			BusArrivalInfo busArrivalInfo = new BusArrivalInfo();
			busArrivalInfo.busNumber = busNumber;
			busArrivalInfo.timeData = arrivalTimes;
			busArrivalInfo.arrivalTime = -1;
			busArrivalInfo.isBusArrivalWheelChaired = false;
			busArrivalInfo.busOccupancy = 0;
			busArrivalInfo.nextBusTime = -1;
			busArrivalInfo.isNextBusArrivalWheelChaired = false;
			busArrivalInfo.nextBusOccupancy = 0;
			busArrivalInfo.to = busInfo[2];
			busArrivalInfo.displayTo = false;
			busArrivalInfo.direction = 0;
			busArrivalInfo.maxDirection = 2;
			aryBusArrivalInfo[i] = busArrivalInfo;
		}
		
		return aryBusArrivalInfo;
	}
	
	/**
	 * Returns 0 for any type flag other than '1', '2' or '3', so an unknown type gets no icon
	 * resource.
	 */
	private int getBusTypeIcon(char busTypeChar) {
		int busType = 0;
		switch (busTypeChar) {
		case '1':
			busType = R.drawable.single_deck;
			break;
		case '2':
			busType = R.drawable.double_deck;
			break;
		case '3':
			busType = R.drawable.bendy;
			break;
		default:
			break;
		}
		return busType;
	}

	/**
	 * Returns whole minutes from serverTime to the encoded time. It returns -1 when the field
	 * holds '-', when the time is already past, or when it lies more than 45 minutes ahead.
	 */
	private int parseArrivalMinutes(String timeData) {
		
		int minutesToArrival = -1;
		
		if(timeData.contains("-")) {
			return minutesToArrival;
		}
		
		// Six base-60 digits: year since 2000, month, day, hour, minute, second
		int tensDay = digitValues.get(String.valueOf(timeData.charAt(0)));
		int dayOfMonth = digitValues.get(String.valueOf(timeData.charAt(1)));
		int tensHour  = digitValues.get(String.valueOf(timeData.charAt(2)));
		int minuteInHour  = digitValues.get(String.valueOf(timeData.charAt(3)));
		int tensMin  = digitValues.get(String.valueOf(timeData.charAt(4)));
		int secInMin  = digitValues.get(String.valueOf(timeData.charAt(5)));

		// For example, hour '8', minute 'U' (30) and second '0' give 08:30:00, and against a
		// serverTime of 08:25:00 on the same day the result is 5.
		localTime.set(Calendar.YEAR, 2000 + tensDay);
		localTime.set(Calendar.MONTH, dayOfMonth - 1);
		localTime.set(Calendar.DATE, tensHour);
		localTime.set(Calendar.HOUR_OF_DAY, minuteInHour);
		localTime.set(Calendar.MINUTE, tensMin);
		localTime.set(Calendar.SECOND, secInMin);

		// toMinutes truncates toward zero, so a time up to 59 seconds past serverTime still yields
		// 0 rather than -1. From one full minute past, the value is negative and becomes -1 below.
		long seconds = TimeUnit.MILLISECONDS
				.toMinutes(localTime.getTimeInMillis() - serverTime.getTimeInMillis());
		minutesToArrival = (int) seconds;

		if (minutesToArrival > 45) {
			minutesToArrival = -1;
		}

		if (minutesToArrival >= 0) {
			return minutesToArrival;
		}

		return -1;
	}

	/**
	 * Orders bus numbers so that a letter-led string sorts before a digit-led one and, among
	 * digits, a longer digit run sorts later. For "12" vs "9" the strings differ at index 0, the
	 * run in "12" ends at k=2 and the run in "9" at j=1, so the result is k - j = 1 and "9" comes
	 * first. Runs of equal length, as in "15" vs "19", return the difference of the differing
	 * digits, '5' - '9' = -4.
	 */
	private final int compareBusNumbers(String f1, String f2) {
		int r = 0;
		char c1 = 0, c2 = 0;
		int l1 = f1.length();
		int l2 = f2.length();
		int j, k;

		for (j = 0; j < l1 && j < l2; j++) {
			c1 = f1.charAt(j);
			c2 = f2.charAt(j);
			if (c1 != c2) {
				break;
			}
		}

		// Reached when no differing character was found, so the shorter string sorts first, as
		// "10" before "10A". An empty string also lands here and compares by length.
		if (c1 == c2) {
			r = l1 - l2;
		} else if (Character.isDigit(c1)) {
			if (!Character.isDigit(c2)) {
				r = 1;
			} else {

				for (k = j + 1; k < l1; k++) {
					if (!Character.isDigit(f1.charAt(k))) {
						break;
					}
				}
				for (j = j + 1; j < l2; j++) {
					if (!Character.isDigit(f2.charAt(j))) {
						break;
					}
				}
				r = j == k ? c1 - c2 : k - j;
			}
		} else {
			r = Character.isDigit(c2) ? -1 : c1 - c2;
		}

		return r;
	}
	
	/**
	 * A single digit flag gives its value, while '-' or any non-digit gives 0.
	 */
	private int parseOccupancy(char occupancyChar) {
		int occupancy = 0;
		if(occupancyChar != '-') {
			try {
				occupancy = Integer.parseInt(occupancyChar + "");
			} catch (NumberFormatException e) {
				occupancy = 0;
			}
		}
		return occupancy;
	}
	
	/**
	 * Names the local copy after the text following the last '/' of the URL, inside the app's
	 * files directory. A URL with no '/' is used whole.
	 */
	private File getCacheFile(String urlStr) {
		int lastIndex = urlStr.lastIndexOf('/');
		String fileName = urlStr.substring(lastIndex + 1);
		String destDirPath = getFilesDirPath();
		return new File(destDirPath, fileName);
	}
	
	/**
	 * The connection result only decides whether a new archive is unpacked. When it is false, the
	 * previously extracted bus_arrival.baf is still read, so older data is returned if that file
	 * exists.
	 */
	private String downloadArrivalData() throws CloneNotSupportedException {
		
		String url = context.getString(R.string.busarrival_time_url);
		
		File file = getCacheFile(url);
		
		BusArrivalDownloader busArrivalDownloader = new BusArrivalDownloader(context, url, file, true);
		boolean connection = busArrivalDownloader.establishConnection();		
		
		return loadFileContent(file, getFilesDirPath(), "bus_arrival.baf", connection);
	}

	private String getFilesDirPath() {
		return context.getFilesDir().getAbsolutePath();
	}
	
	/**
	 * Returns the file's lines, each ending in '\n'. It returns null when the file is missing,
	 * unreadable or empty, or when extraction fails, since ZipExtractor surfaces zip errors as
	 * IOException.
	 */
	private String loadFileContent(File file, String destDirPath, String filename, boolean connection) throws CloneNotSupportedException {
		
		try {
			
			if(connection) {
			
				ZipExtractor zipExtractor = new ZipExtractor(context, file.getAbsolutePath(), destDirPath, filename);
				zipExtractor.extractArchive();
			}
			
			StringBuffer data = new StringBuffer();
			File cacheFile = new File(destDirPath, filename);
			FileInputStream fis = new FileInputStream(cacheFile);
			BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
			BufferedReader br = null;
			if (fis != null) {
				br = reader;
				String line = "";
				while ((line = br.readLine()) != null) {
					data.append(line + "\n");
				}
			}
			
			if(br != null){
				br.close();
			}
			
			fis.close();
			fis = null;
			
			if(data.length() > 0)
			{
				return data.toString();
			}
		} catch (FileNotFoundException e) {
			return null;
		} catch (IOException e) {
			return null;
		}
		
		return null;
	}
	
	/**
	 * Returns null when either the stop list or the arrival details are null. Otherwise it returns
	 * one entry per stop in input order, each holding its arrivals sorted by bus number.
	 */
	public ArrayList<NearbyBusStop> buildBusStops(Location currentLocation, ArrayList<BusStopDetails> listOfBusStops,
			BusArrivalDetails busArrivalDetails) {
		ArrayList<NearbyBusStop> aryNearbyBusStop = null;
		if(listOfBusStops != null && busArrivalDetails != null)
		{
			aryNearbyBusStop = new ArrayList<NearbyBusStop>();
			int busArrivalIndex = 0;
			for (BusStopDetails busStopDetails : listOfBusStops) {
				Location busLocation = new Location("");
				busLocation.setLatitude(busStopDetails.latitude);
				busLocation.setLongitude(busStopDetails.longitude);
				NearbyBusStop nearbyBusStop = new NearbyBusStop();
				nearbyBusStop.stopName = busStopDetails.streetName;
				nearbyBusStop.stopStreetName = busStopDetails.description;
				nearbyBusStop.stopId = busStopDetails.busStopId + "";
				nearbyBusStop.latitude = busStopDetails.latitude;
				nearbyBusStop.longitude = busStopDetails.longitude;
				if(currentLocation != null)
				{
					// Location.distanceTo gives metres and the cast drops the fraction. Without a
					// current location, every stop reports 0.
					nearbyBusStop.distance = (int) currentLocation.distanceTo(busLocation);
				}
				else
				{
					nearbyBusStop.distance = 0;
				}
				
				String busStopCode = busStopDetails.busStopId + "";
				// Each comma-separated service reads "number:maxDirection:direction", and an empty
				// string yields no services rather than one blank entry.
				String[] busServicesArray = busStopDetails.buses.isEmpty() ? new String[0] : busStopDetails.buses.split(",");
				int numberOfBusesServicesAtBusStop = busServicesArray.length;
				
				BusArrivalInfo[] aryBusArrivals = busArrivalDetails.hashArrivalTime.get(busStopCode);
				if(aryBusArrivals != null)
				{
					for(busArrivalIndex = 0; busArrivalIndex < numberOfBusesServicesAtBusStop; busArrivalIndex++)
					{
						String busService = busServicesArray[busArrivalIndex];
						String[] busServicesDetails = busService.split(":"); 
						
						// A matched entry is the same object held in cachedDetails, so the
						// direction fields set below persist in the cache and are seen by later
						// calls. A service with no matching arrival gets a placeholder from
						// createBusArrival instead.
						BusArrivalInfo busArrivalInfo = findBusArrival(busServicesDetails[0], aryBusArrivals);
						if(busArrivalInfo == null) {
							busArrivalInfo = createBusArrival(busServicesDetails[0], busServicesDetails[1], busServicesDetails[2]);
							nearbyBusStop.aryBusArrivalTime.add(busArrivalIndex, busArrivalInfo);
						} else {
							try {
								busArrivalInfo.maxDirection = Integer.parseInt(busServicesDetails[1]);
							} catch (NumberFormatException e) {
								busArrivalInfo.maxDirection = 1;
							}
							try {
								busArrivalInfo.direction = Integer.parseInt(busServicesDetails[2]);
							} catch (NumberFormatException e) {
								busArrivalInfo.direction = 1;
							}
							nearbyBusStop.aryBusArrivalTime.add(busArrivalIndex, busArrivalInfo);
						}
					}
					
					// Append the arrivals that are not listed yet
					for (BusArrivalInfo busArrivalInfo : aryBusArrivals) {
						// Presence is tested by reference, not by bus number. This works because
						// the listed entries are the very objects taken from aryBusArrivals.
						boolean isPresent = false;
						for (BusArrivalInfo aryBusArrivalInfo : nearbyBusStop.aryBusArrivalTime) {
							isPresent = (aryBusArrivalInfo == busArrivalInfo) ? true : isPresent;
						}
						busArrivalInfo = (isPresent) ? null : busArrivalInfo;
						if(busArrivalInfo != null) {
							nearbyBusStop.aryBusArrivalTime.add(busArrivalInfo);
						}
					}
				}
				else
				{
					// With no arrival data for the stop, every listed service gets a placeholder
					// whose times are -2.
					for(busArrivalIndex = 0; busArrivalIndex < numberOfBusesServicesAtBusStop; busArrivalIndex++)
					{
						String busService = busServicesArray[busArrivalIndex];
						String[] busServicesDetails = busService.split(":"); 
						BusArrivalInfo busArrivalInfo = createBusArrival(busServicesDetails[0], busServicesDetails[1], busServicesDetails[2]);
						nearbyBusStop.aryBusArrivalTime.add(busArrivalIndex, busArrivalInfo);
					}
				}
				
				// Sorting runs after the merge, so appended unlisted arrivals are also placed by
				// bus number.
				Collections.sort(nearbyBusStop.aryBusArrivalTime, new Comparator<BusArrivalInfo>() {

					public int compareByBusNumber(BusArrivalInfo lhs,
							BusArrivalInfo rhs) {
						String lhsBusNumber = lhs.busNumber;
						String rhsBusNumber = rhs.busNumber;
						return BusArrivalUtils2.this.compareBusNumbers(lhsBusNumber,
								rhsBusNumber);
					}

					@Override
					public int compare(BusArrivalInfo lhs,
							BusArrivalInfo rhs) {
						return compareByBusNumber(lhs, rhs);
					}
				});
				aryNearbyBusStop.add(nearbyBusStop);
			}
		}
		
		return aryNearbyBusStop;
	}
	
	public BusArrivalDetails getBusArrivalDetails(boolean forceReload) throws CloneNotSupportedException {
		// When a reload runs, its result is returned even if it is null, while cachedDetails may
		// still hold the earlier data.
		if (cachedDetails == null || forceReload == true) {
			BusArrivalDetails busArrivalDetails = loadBusArrivalDetails();
			return busArrivalDetails;
		}
		return cachedDetails;
	}
	
	/**
	 * Placeholder for a service with no arrival data. The value -2 in both times sets it apart
	 * from -1 (no usable time), and parseArrivalTimes skips it because its timeData is null.
	 * Unparseable direction values fall back to 1.
	 */
	public BusArrivalInfo createBusArrival(String busService, String maxDirection, String direction) {
		BusArrivalInfo busArrivalInfo = new BusArrivalInfo();
		busArrivalInfo.busNumber = busService;
		busArrivalInfo.arrivalTime = -2;
		busArrivalInfo.isBusArrivalWheelChaired = false;
		busArrivalInfo.busOccupancy = 0;
		busArrivalInfo.nextBusTime = -2;
		busArrivalInfo.isNextBusArrivalWheelChaired = false;
		busArrivalInfo.nextBusOccupancy = 0;
		busArrivalInfo.displayTo = false;
		busArrivalInfo.timeData = null;
		try {
			busArrivalInfo.maxDirection = Integer.parseInt(maxDirection);
		} catch (NumberFormatException e) {
			busArrivalInfo.maxDirection = 1;
		}
		try {
			busArrivalInfo.direction = Integer.parseInt(direction);
		} catch (NumberFormatException e) {
			busArrivalInfo.direction = 1;
		}
		return busArrivalInfo;
	}
	
	/**
	 * Linear search by exact bus number that returns the first match or null. It expects a
	 * non-null array.
	 */
	public BusArrivalInfo findBusArrival(String busService, BusArrivalInfo[] aryBusArrivals) {
		BusArrivalInfo busArrivalInfo = null;
		int totalBusServicesAtBusStop = aryBusArrivals.length;
		for(int busArrivalIndex = 0; busArrivalIndex < totalBusServicesAtBusStop; busArrivalIndex++) {
			busArrivalInfo = aryBusArrivals[busArrivalIndex];
			if(busService.equals(busArrivalInfo.busNumber)) {
				break;
			}
			busArrivalInfo = null;
		}
		return busArrivalInfo;
	}
	
	/**
	 * Fills the first and next bus from the encoded blocks in timeData and returns the same
	 * object. The first loop walks blocks until one decodes to a non-negative minute count, then
	 * records the offset after that block in arrivalStartPoint; the second loop resumes there for
	 * the next bus. Each loop overwrites its flags per block, so if no block qualifies they hold
	 * the last block's values.
	 */
	public BusArrivalInfo parseArrivalTimes(BusArrivalInfo busArrivalInfo) {
		int offset = 0;
		String timeData = busArrivalInfo.timeData;
		if(timeData != null) {
			int totalTimeDataLength = timeData.length();
			try {
				// Each entry spans 10 characters: the time, then wheelchair, occupancy and bus type flags
				while(busArrivalInfo.arrivalTime == -1 && offset < totalTimeDataLength) {
					// substring throws on a block cut short by the end of the string, and the
					// catch below then stops parsing while keeping any fields already set.
					String currentTime = timeData.substring(offset, offset + timeFieldLength);
					busArrivalInfo.arrivalTime = parseArrivalMinutes(currentTime);
					busArrivalInfo.isBusArrivalWheelChaired = isWheelChairAccessible(timeData.charAt(offset + timeFieldLength));
					busArrivalInfo.busOccupancy = parseOccupancy(timeData.charAt(offset + timeFieldLength + 1));
					busArrivalInfo.busType = getBusTypeIcon(timeData.charAt(offset + timeFieldLength + 2));
					// With 20 characters whose first block is already past and whose second gives
					// 3, arrivalTime ends as 3 and arrivalStartPoint as 20. The next-bus loop then
					// finds nothing and nextBusTime stays -1.
					offset += 10;
					busArrivalInfo.arrivalStartPoint = offset;
				}
				int timeStartPoint = busArrivalInfo.arrivalStartPoint;
				// Decoded values are kept, so calling this again on the same object rescans from
				// arrivalStartPoint only while nextBusTime is still -1.
				while(busArrivalInfo.nextBusTime == -1 && timeStartPoint < totalTimeDataLength) {
					String currentTime = timeData.substring(timeStartPoint, timeStartPoint + timeFieldLength);
					busArrivalInfo.nextBusTime = parseArrivalMinutes(currentTime);
					busArrivalInfo.isNextBusArrivalWheelChaired = isWheelChairAccessible(timeData.charAt(timeStartPoint + timeFieldLength));
					busArrivalInfo.nextBusOccupancy = parseOccupancy(timeData.charAt(timeStartPoint + timeFieldLength + 1));
					busArrivalInfo.nextBusType = getBusTypeIcon(timeData.charAt(timeStartPoint + timeFieldLength + 2));
					timeStartPoint += 10;
				}
			} catch (IndexOutOfBoundsException e) {
				// Ignore
			}
		}
		return busArrivalInfo;
	}
	
	/**
	 * Returns only the connection result, so a failed JSON parse or database write after a
	 * successful connection still returns true. A run that needs no download also returns true.
	 */
	public synchronized boolean updateBusStopsIfNeeded() {
		boolean success = true;
		
		boolean isExpired = false;

		String lastUpdatedDate = BusArrivalPreference.getInstance(context).getLastUpdatedBusStopTimestamp();
		isExpired = isDateExpired(lastUpdatedDate) || lastUpdatedDate == null;
		
		int numberOfStops = 0;
		try {
			// A version change empties the stop table, which makes numberOfStops 0 and forces a
			// download below. Swallowed database errors leave numberOfStops at 0, which forces one
			// as well.
			if(hasAppVersionChanged()) {
				if(DbUtil.getAllBusStopsDetails(DbUtil.getHelper(context)).size() > 0) {
					DbUtil.deleteAllBusStopDetails(DbUtil.getHelper(context));
				}
			}
			numberOfStops = DbUtil.getAllBusStopsDetails(DbUtil.getHelper(context)).size();
		} catch (Throwable e) {
		}
		
		if (isExpired || numberOfStops == 0) {
			String url = context.getString(R.string.busstop_url);
			File file = getCacheFile(url);

			BusArrivalDownloader busArrivalDownloader = new BusArrivalDownloader(context, url, file, false);
			success = busArrivalDownloader.establishConnection();

			if (success) {
				try {
					
					String fileContent = loadFileContent(file, getFilesDirPath(), "bus_arrival_time_stops.json", success);
					
					Gson parser = new Gson();
					
					Type listType = new TypeToken<List<BusStopDetails>>() {}.getType();
					List<BusStopDetails> busStopsList = parser.fromJson(fileContent, listType);
					// Old rows are replaced only when the download parses to a non-empty list, so
					// a bad or empty file keeps the existing stops. The timestamp and saved
					// version are written only then, so otherwise the next call tries again.
					if (busStopsList != null && busStopsList.size() > 0) {
						if(DbUtil.getAllBusStopsDetails(DbUtil.getHelper(context)).size() > 0) {
							DbUtil.deleteAllBusStopDetails(DbUtil.getHelper(context));
						}
						DbUtil.insertBusStopsList(busStopsList, DbUtil.getHelper(context));
						BusArrivalPreference.getInstance(context).setLastUpdatedBusStopTimestamp(Utils.currentDate());
						
						PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
						BusArrivalPreference.getInstance(context).setFirstTimeLaunch(pInfo.versionCode);
					}
				} catch (Throwable e) {
				}
			}
		}

		return success;
	}
	
	/**
	 * Compares at day granularity in "dd-MM-yyyy": a stamp from earlier today parses to the same
	 * midnight as today and is not expired, while any earlier day is. A null stamp counts as
	 * expired, but an unparseable one does not.
	 */
	public boolean isDateExpired(String lastUpdatedDate) {
		if (lastUpdatedDate == null) {
			return true;
		}
		SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatPattern, Locale.US);
		try {
			Date date1 = dateFormat.parse(lastUpdatedDate);
			Date date2 = dateFormat.parse(Utils.currentDate());
			return date2.after(date1);
		} catch (ParseException e) {
			return false;
		}
	}
	
	/**
	 * Returns null without downloading when the time service gives no response. When the arrival
	 * file cannot be read, it returns the previous cachedDetails unchanged. Both calendars start
	 * at the same GMT time, so serverTime has a value before getUTCTimeFormatData replaces it with
	 * its result.
	 */
	public synchronized BusArrivalDetails loadBusArrivalDetails() throws CloneNotSupportedException {
		String url = context.getString(R.string.location_timezone_url);
		HttpConnection httpConnection = new HttpConnection(url);
		
		localTime = Utils.getGmtCalendar();
		serverTime = (Calendar) localTime.clone();
		
		String result = httpConnection.establishConnection();
		if (result == null) {
			return null;
		}

		serverTime = httpConnection.getUTCTimeFormatData(context, serverTime, result);
		
		String response = downloadArrivalData();
		if (response != null) {
			// A fresh object replaces the cache before parsing, so stops absent from this download
			// disappear from it.
			cachedDetails = new BusArrivalDetails();
			String[] groups = response.toString().split("\n");
			for (int i = 0; i < groups.length; i++) {
				String aGroup = groups[i];
				aGroup = aGroup.trim();
				aGroup = aGroup.replace("\n", "");
				if (aGroup.length() > 0) {
					// The pattern is escaped because '|' alone is regex alternation. Each line is
					// stopId|entries, and a line without '|' or without entries is
					// skipped. A repeated stop id replaces the entries from
					// the earlier line.
					String[] groupDetails = aGroup.split("\\|");
					if (groupDetails.length > 1) {
						String busStopId = groupDetails[0].trim();
						
						BusArrivalInfo[] arrivalInfo = parseBusEntries(busStopId, groupDetails[1].trim());
						cachedDetails.hashArrivalTime.put(busStopId, arrivalInfo);
					}
				}
			}
		}
		
		return cachedDetails;
	}
	
	/**
	 * Compares the version code saved after the last stop import with the installed one. A failed
	 * package lookup reports no change.
	 */
	public boolean hasAppVersionChanged() 
	{
		boolean hasChanged = false;
		
		try {
			int lastSavedVersionCode = BusArrivalPreference.getInstance(context).isFirstTimeLaunch();
			int currentVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		
			// Check if the saved version code and the current version code matches
			if(currentVersionCode != lastSavedVersionCode)
			{
				hasChanged = true;
			}
		} catch (PackageManager.NameNotFoundException e) {}

 		return hasChanged;
	}
}
