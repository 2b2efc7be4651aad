/*
 * Turns downloaded transit data into per-stop bus arrival lists. It refreshes the stored bus stop
 * table from a zipped JSON download, downloads and caches a text feed of arrival records keyed by
 * stop, and merges both into NearbyBusStop objects sorted by bus number. Arrival records are
 * decoded from fixed-width base-60 timestamps into minutes relative to a server time fetched from
 * a time web service, and each bus's running hours are checked against that time. fetchBusArrivals
 * must run before parseTimeData, because it sets localTime and serverTime, which the decoding
 * reads. The one shared instance keeps serverTime, localTime and adjustedTime as mutable state
 * that checkOperating and the decoders overwrite, and the last parsed feed lives in a static
 * field.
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
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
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

public class BusArrivalUtils {
	final String logTag = "BusArrivalUtils";
	final String dateFormatPattern = "dd-MM-yyyy";

	/**
	 * Single shared instance handed out by getInstance; it keeps the Context passed on the first
	 * call for all later calls.
	 */
	private static BusArrivalUtils instance = null;

	// base-60 digit values used to decode arrival timestamps
	private static Map<String, Integer> aryIncrement = null;

	Context context;
	/**
	 * Last feed built by fetchBusArrivals, shared by every instance; getBusArrivalDetails returns
	 * it without a download unless asked for new data.
	 */
	private static BusArrivalDetails busDetails = null;
	/**
	 * Layout of one 17-character arrival record: characters 0 to 5 are the base-60 time, 6 the
	 * wheelchair flag, 7 occupancy, 8 the estimated status and 9 to 16 the plate number, so each
	 * record starts recordLength after the previous one.
	 */
	private final int occupancyIndex = 7, estimatedIndex = 8, wheelchairIndex = 6, timeLength = 6,
			plateOffset = 9, plateLength = 8, recordLength = 17;
	/**
	 * serverTime is the reference "now" from the time service, localTime is reused as scratch for
	 * each decoded arrival, and adjustedTime is serverTime shifted by the zone offset for the
	 * running-hours check.
	 */
	public Calendar serverTime, localTime, adjustedTime;
	int hoursPerDay = 24;
	

	/**
	 * Builds the static digit table only on the first construction; later instances reuse it, so
	 * every decode sees the same mapping.
	 */
	public BusArrivalUtils(Context context) {
		this.context = context;
		if (aryIncrement == null) {
			aryIncrement = new HashMap<String, Integer>();
			aryIncrement.put("0", 0);
			aryIncrement.put("1", 1);
			aryIncrement.put("2", 2);
			aryIncrement.put("3", 3);
			aryIncrement.put("4", 4);
			aryIncrement.put("5", 5);
			aryIncrement.put("6", 6);
			aryIncrement.put("7", 7);
			aryIncrement.put("8", 8);
			aryIncrement.put("9", 9);
			aryIncrement.put("A", 10);
			aryIncrement.put("B", 11);
			aryIncrement.put("C", 12);
			aryIncrement.put("D", 13);
			aryIncrement.put("E", 14);
			aryIncrement.put("F", 15);
			aryIncrement.put("G", 16);
			aryIncrement.put("H", 17);
			aryIncrement.put("I", 18);
			aryIncrement.put("J", 19);
			aryIncrement.put("K", 20);
			aryIncrement.put("L", 21);
			aryIncrement.put("M", 22);
			aryIncrement.put("N", 23);
			aryIncrement.put("O", 24);
			aryIncrement.put("P", 25);
			aryIncrement.put("Q", 26);
			aryIncrement.put("R", 27);
			aryIncrement.put("S", 28);
			aryIncrement.put("T", 29);
			aryIncrement.put("U", 30);
			aryIncrement.put("V", 31);
			aryIncrement.put("W", 32);
			aryIncrement.put("X", 33);
			aryIncrement.put("Y", 34);
			aryIncrement.put("Z", 35);
			aryIncrement.put("a", 36);
			aryIncrement.put("b", 37);
			aryIncrement.put("c", 38);
			aryIncrement.put("d", 39);
			aryIncrement.put("e", 40);
			aryIncrement.put("f", 41);
			aryIncrement.put("g", 42);
			aryIncrement.put("h", 43);
			aryIncrement.put("i", 44);
			aryIncrement.put("j", 45);
			aryIncrement.put("k", 46);
			aryIncrement.put("l", 47);
			aryIncrement.put("m", 48);
			aryIncrement.put("n", 49);
			aryIncrement.put("o", 50);
			aryIncrement.put("p", 51);
			aryIncrement.put("q", 52);
			aryIncrement.put("r", 53);
			aryIncrement.put("s", 54);
			aryIncrement.put("t", 55);
			aryIncrement.put("u", 56);
			aryIncrement.put("v", 57);
			aryIncrement.put("w", 58);
			aryIncrement.put("x", 59);
		}
	}

	/**
	 * Lazily creates the shared instance; the context argument is ignored once it exists.
	 */
	public static BusArrivalUtils getInstance(Context context) {
		if (instance == null) {
			instance = new BusArrivalUtils(context);
		}
		return instance;
	}

	/**
	 * Orders bus numbers so that numeric runs compare by length first, then by first differing
	 * digit, and a string that is a prefix of the other sorts first. After the scan, ch0 and ch1
	 * hold the first differing pair, or the last equal pair if one string ended, in which case the
	 * length difference decides. For "10" against "9": ch0 is '1', ch1 is '9', c1's digit run ends
	 * at index 1 and c2's at 0, so the result is 1 and "10" sorts after "9"; "10A" against "10"
	 * gives 3 minus 2, so 1.
	 */
	public static final int compareBusNumbers(String c1, String c2) {
		int lim1 = c1.length();
		char ch0 = 0;
		int lim2 = c2.length();
		char ch1 = 0;
		int k = 0;

		while (k < lim1 && k < lim2) {
			ch0 = c1.charAt(k);
			ch1 = c2.charAt(k);
			if (ch0 != ch1) {
				break;
			}
			k++;
		}
		if (ch0 != ch1) {
			if (Character.isDigit(ch0)) {
				if (Character.isDigit(ch1)) {

					// k1 and k2 end at the last index of the digit run starting at k in each
					// string, so a longer run means a larger number whatever its first digit.
					int k1 = k;
					int l2 = k + 1;
					while (l2 < lim1) {
						char car = c1.charAt(l2);
						if (Character.isDigit(car)) {
							k1 = l2;
							l2++;
						} else {
							break;
						}
					}

					int k2 = k;
					l2 = k + 1;
					while (l2 < lim2) {
						char car = c2.charAt(l2);
						if (Character.isDigit(car)) {
							k2 = l2;
							l2++;
						} else {
							break;
						}
					}

					// Runs of equal length are decided by their first differing digit.
					if (k2 == k1) {
						return ch0 - ch1;
					}
					return k1 - k2;

				}
				// a digit sorts after a non-digit
				return 1;
			}
			if (Character.isDigit(ch1)) {

				// a non-digit sorts before a digit
				return -1;
			}
			return ch0 - ch1;
		}
		return lim1 - lim2;

	}

	/**
	 * When extract is true it first unpacks mobileAppFile into tarStreamDirectory, then reads
	 * localFilename from that directory line by line, ending every line with a newline. With
	 * extract false it reads whatever file was extracted earlier. It returns null when the file is
	 * missing, unreadable or empty, so callers must handle null.
	 */
	private String readCachedFile(File mobileAppFile, String tarStreamDirectory, String localFilename,
			boolean extract) throws CloneNotSupportedException {
		String returnTxt = null;

		try {
			StringBuffer builder = new StringBuffer();

			if (extract) {
				new ZipExtractor(context, mobileAppFile.getAbsolutePath(), tarStreamDirectory,
						localFilename).extractArchive();
			}

			File busStopFile = new
			File(tarStreamDirectory,localFilename);

			FileInputStream localFileInputStream = new FileInputStream(busStopFile);
			BufferedReader localBufferedReader = new BufferedReader(new InputStreamReader(localFileInputStream));
			String currentLine;

			if (localFileInputStream != null) {
				while ((currentLine = localBufferedReader.readLine()) != null) {
					builder.append(currentLine + "\n");
				}
			}

			localBufferedReader.close();
			localFileInputStream.close();
			
			if (builder.length() > 0) {
				returnTxt = builder.toString();
			}

		} catch (FileNotFoundException ex) {
		} catch (IOException ex) {
		}
		return returnTxt;
	}
	
	/**
	 * Returns the first or last four characters of an eight-character time pair, for example
	 * "12345678" gives "1234" with left true and "5678" with left false; "-", any other length or
	 * a null input give null.
	 */
	private String splitTimeHalf(String stime, boolean left) {
		String time[] = null;
		try {
			if (!stime.equals("-") && stime.length() == 8) {
				int half = stime.length() / 2;
				time = new String[2];
				time[0] = stime.substring(0, half);
				time[1] = stime.substring(half);
				return left ? time[0] : time[1];
			}
		} catch (Exception ex) {
		}
		return null;
	}

	private boolean isWheelchairFlag(char wheelChair) {
		return (wheelChair=='1') ? true : false;
	}

	/**
	 * A '-' or any non-digit gives 0, so occupancy always falls in 0 to 9.
	 */
	private int parseOccupancy(char occupancy) {
		int busOccupancy = 0;
		try {
			busOccupancy = (occupancy == '-') ? 0 : Integer.parseInt("" + occupancy);
		} catch (NumberFormatException e) {
			busOccupancy = 0;
		}
		return busOccupancy;
	}

	/**
	 * Same rule as parseOccupancy: '-' or a non-digit leaves 0.
	 */
	private int parseEstimatedStat(char busEstimatedStat) {
		int estimatedStat = 0;
		try {
			estimatedStat = busEstimatedStat == '-' ? 0 : Integer.parseInt("" + busEstimatedStat);
		} catch (NumberFormatException e) {
		}
		return estimatedStat;
	}

	/**
	 * Drops each '0' found at index 3 until another character sits there, then trims padding, so
	 * "ABC0012X" becomes "ABC12X". A null plate, one containing '-', or one too short for index 3
	 * after removals gives "".
	 */
	private String normalizePlateNumber(String plate) {
		try {
			if (plate != null && !plate.contains("-")) {
				StringBuilder sb = new StringBuilder(plate);
				for (boolean endLoop = false; !endLoop;) {
					if (!endLoop && sb.charAt(3) == '0') {
						sb.deleteCharAt(3);
					} else {
						endLoop = true;
					}
				}
				return sb.toString().trim();
			}
			return "";
		} catch (Exception ex) {
			return "";
		}
	}
	
	/**
	 * Requires localTime and serverTime set by fetchBusArrivals and every character to be a key of
	 * aryIncrement. The difference is truncated to whole minutes, so 125000 ms gives 2; results
	 * below 0 or above 45 and any time containing '-' give -1, which parseTimeData treats as a
	 * reason to try the next record.
	 */
	private int parseArrivalMinutes(String busTime) {
		// six base-60 characters (year, month, day, hour, minute, second), turned into minutes after serverTime
		int arrivalTime = -1;
		if (!busTime.contains("-")) {
			int year = aryIncrement.get(String.valueOf(busTime.charAt(0)));
			int month = aryIncrement.get(String.valueOf(busTime.charAt(1)));
			int day = aryIncrement.get(String.valueOf(busTime.charAt(2)));
			int hour = aryIncrement.get(String.valueOf(busTime.charAt(3)));
			int minute = aryIncrement.get(String.valueOf(busTime.charAt(4)));
			int second = aryIncrement.get(String.valueOf(busTime.charAt(5)));
			// The year digit counts from 2000 and the month digit is 1-based, hence the offsets;
			// milliseconds keep whatever localTime already held.
			localTime.set(Calendar.YEAR,2000+year);
			localTime.set(Calendar.MONTH, month-1);
			localTime.set(Calendar.DATE, day);
			localTime.set(Calendar.HOUR_OF_DAY, hour);
			localTime.set(Calendar.MINUTE, minute);
			localTime.set(Calendar.SECOND, second);
			
		    long milliseconds =   localTime.getTimeInMillis()- serverTime.getTimeInMillis();
			arrivalTime = (int) TimeUnit.MILLISECONDS.toMinutes(milliseconds);
			if (arrivalTime > 45) arrivalTime = -1;
			if (arrivalTime >=0 ) return arrivalTime;
		}
		return -1;
	}
	
	/**
	 * Decides whether adjustedTime falls in a running window built on adjustedTime's date. The
	 * window is midnight up to the last four characters of first, or from the first four
	 * characters of last up to its last four, both ends inclusive; "2400" as the end means the
	 * next midnight. For last "05302400" and 23:00 the second range holds, so the result is true.
	 * A null or malformed half skips its range, and any parse error gives false.
	 */
	private boolean isInTimeWindow(String first, String last) {
		boolean inWindow = false;
		String firstLeftT = splitTimeHalf(first, false);
		String lastLeftT = splitTimeHalf(last, false);
		String lastRightT = splitTimeHalf(last, true);
		try {
			SimpleDateFormat simpl = new SimpleDateFormat("HHmm");
			// Parsing "0000" and then setting the date gives midnight at the start of
			// adjustedTime's date, the lower bound and the base every other bound is cloned from.
			Date zeroDate = simpl.parse("0000");
			Calendar zeroC = Calendar.getInstance();
			zeroC.setTime(zeroDate);
			zeroC.set(adjustedTime.get(Calendar.YEAR),adjustedTime.get(Calendar.MONTH),adjustedTime.get(Calendar.DATE));
			Calendar firstLeftD = null;
			Calendar lastLeftD = null;
			Calendar lastRightD = null; 
			
			if (firstLeftT !=null) { 
				firstLeftD = (Calendar)zeroC.clone(); 
				firstLeftD.setTime(simpl.parse(firstLeftT));
				firstLeftD.set(adjustedTime.get(Calendar.YEAR),adjustedTime.get(Calendar.MONTH), adjustedTime.get(Calendar.DATE));
			}
			if (lastLeftT !=null) {
				lastLeftD = (Calendar)zeroC.clone();
				// "2400" cannot be placed on the same date, so the end becomes the following
				// midnight instead.
				if (lastLeftT.equals("2400")) {
					lastLeftD.add(Calendar.DATE, 1);	
				}
				else {
					lastLeftD.setTime(simpl.parse(lastLeftT));
					lastLeftD.set(adjustedTime.get(Calendar.YEAR),adjustedTime.get(Calendar.MONTH), adjustedTime.get(Calendar.DATE));
				}
			}
			if (lastRightT !=null) {
				lastRightD = (Calendar)zeroC.clone();
				lastRightD.setTime(simpl.parse(lastRightT));	
				lastRightD.set(adjustedTime.get(Calendar.YEAR),adjustedTime.get(Calendar.MONTH), adjustedTime.get(Calendar.DATE));
			}
		    if ((adjustedTime.after(zeroC) || adjustedTime.equals(zeroC))) {
					if (firstLeftD !=null && (adjustedTime.before(firstLeftD) || adjustedTime.equals(firstLeftD))) {
						inWindow = true;
					} else if (lastRightD!=null && lastLeftD!=null && (adjustedTime.after(lastRightD) || adjustedTime.equals(lastRightD)) &&
							(adjustedTime.before(lastLeftD) || adjustedTime.equals(lastLeftD))) {
						inWindow = true;
					}
			} 
		} catch (Exception ex) {
		}
		return inWindow;
	}
	
	// initialises serverTime if needed, then checks whether the bus runs at the current time
	private boolean checkOperating(BusArrivalInfo bus) {
		// When serverTime is null it is fetched, falling back to the device's GMT calendar if the
		// service returns nothing. The method returns true whenever no server time is available,
		// so a bus counts as running by default.
		try {
			if (serverTime == null) {
				HttpConnection httpConnection = new HttpConnection(context.getString(R.string.location_timezone_url));

				serverTime = Utils.getGmtCalendar();

				String locationTimeJson = httpConnection.establishConnection();
				if (locationTimeJson != null) {
					serverTime = httpConnection.getUTCTimeFormatData(context, serverTime, locationTimeJson);
				}
			}
			if (serverTime!=null) {
				adjustedTime = (Calendar)serverTime.clone();
				long GMTOffset = serverTime.getTimeZone().getOffset(serverTime.getTimeInMillis());
				// The offset is cut to whole hours, so a zone offset of 19800000 ms (5.5 hours)
				// shifts adjustedTime by 5 hours.
				int offsetHours = (int) (GMTOffset / 1000 / 60 / 60);
				adjustedTime.add(Calendar.HOUR, offsetHours);
				return isInTimeWindow(bus.yesterdayData, bus.todayData);
			}
		} catch (Exception ex) {
			// The error path repeats the same shift and check, so a failure after serverTime was
			// set still yields a window result.
			if (serverTime!=null) {
				adjustedTime = (Calendar)serverTime.clone();
				long GMTOffset = serverTime.getTimeZone().getOffset(serverTime.getTimeInMillis());
				int offsetHours = (int) (GMTOffset / 1000 / 60 / 60);
				adjustedTime.add(Calendar.HOUR, offsetHours);
				return isInTimeWindow(bus.yesterdayData, bus.todayData);
			}
		}
		return true;
	}

 	/**
 	 * Splits one stop's feed text into "number:records" entries separated by ';', keeping the raw
 	 * records in timeData for parseTimeData; every token must contain ':' or an exception escapes.
 	 */
 	private BusArrivalInfo[] parseBusArrivals(String busStopId, String json) {

		// parse the concatenated arrival time of each busses of the bus stop
		String[] tokens = json.split(";");
		BusArrivalInfo arrival[] = new BusArrivalInfo[tokens.length];

		// parse the arrival time received
		for (int index = 0; index < tokens.length; index++) {
			String[] bus = tokens[index].split(":");
			String busNo = bus[0];
			String times = bus[1];
			
			BusArrivalInfo newArrivals = new BusArrivalInfo();
			if (busNo.equals("CT8")) {
				System.out.println("erkejrh");
			}
			newArrivals.busNumber = busNo;
			// -1 marks both arrivals as not yet decoded; parseTimeData only fills a time while it
			// is still -1.
			newArrivals.arrivalTime = -1;
			newArrivals.isBusArrivalWheelChaired = false;
			newArrivals.busOccupancy = 0;
			newArrivals.nextBusTime = -1;
			newArrivals.isNextBusArrivalWheelChaired = false;
			newArrivals.nextBusOccupancy = 0;
		    newArrivals.maxDirection = 0;
			newArrivals.direction = 0;
			newArrivals.timeData =  times;
			arrival[index] = newArrivals;
		}
		return arrival;
	}

	/**
	 * Builds an entry for a bus that has no feed data: -2 for both times keeps parseTimeData's -1
	 * loops from running. aryTime holds the two running-hour strings; when present the entry is
	 * checked against them, and a failure there leaves isOperating as it was. Non-numeric
	 * direction values fall back to 1.
	 */
	public BusArrivalInfo createBusInfo(String busNumber, String maxDirection, String direction, String[] aryTime) {
		
		if (busNumber.equals("CT8")) {
			System.out.println("fkfjkajfhkejafh");
		}
		BusArrivalInfo newBus = new BusArrivalInfo();
		
		newBus.busNumber = busNumber;
		newBus.arrivalTime = -2;
		newBus.nextBusTime = -2;
		newBus.isBusArrivalWheelChaired = false;
		newBus.isNextBusArrivalWheelChaired = false;
		newBus.busOccupancy = 0;
		newBus.nextBusOccupancy = 0;
		newBus.timeData = null;

		if (aryTime != null) {
			try {
				newBus.yesterdayData = aryTime[0];
				newBus.todayData = aryTime[1];
				newBus.isOperating = checkOperating(newBus);
			} catch (Exception ex) {}
		}
	
		try {
			newBus.maxDirection = Integer.parseInt(maxDirection);
		} catch (NumberFormatException ex) {
			newBus.maxDirection = 1;
		}
		try {
			newBus.direction = Integer.parseInt(direction);
		} catch (NumberFormatException ex) {
			newBus.direction = 1;
		}
		return newBus;
	}

	/**
	 * Linear search returning the first entry whose number equals busNumber, or null; busNumber
	 * must not be null.
	 */
	public BusArrivalInfo findBus(String busNumber, BusArrivalInfo[] arrivals) {
		
		for (BusArrivalInfo bus: arrivals) {
			if (busNumber.equals(bus.busNumber)) return bus; 
		}
		return null;
	}
	
	/**
	 * Walks timeData in 17-character records. The first loop stops at the first record whose time
	 * decodes to 0 to 45 minutes and remembers the offset after it in arrivalStartPoint; the
	 * second loop resumes there for the next bus. For 51 characters whose first record is past:
	 * record 0 gives -1, record 1 gives, say, 3 minutes, and record 2 becomes the next bus. Flags
	 * and plate are overwritten by every record tried, even rejected ones.
	 */
	public BusArrivalInfo parseTimeData(BusArrivalInfo bus) {
		//parse the time data
		if (bus.busNumber.equals("CT8")) {
			System.out.println("dfdf");
		}
		String times = bus.timeData;
		if (times!=null) {
			int timeStringLen = times.length();		  
			try {
				int startPoint = 0;
				while (bus.arrivalTime == -1 && startPoint < timeStringLen) {
							bus.arrivalTime = parseArrivalMinutes(times.substring(startPoint, startPoint+timeLength));
							bus.isBusArrivalWheelChaired = isWheelchairFlag(times.charAt(startPoint+timeLength));
							bus.busOccupancy = parseOccupancy(times.charAt(startPoint+occupancyIndex));
							bus.estimatedStat = parseEstimatedStat(times.charAt(startPoint+estimatedIndex));
							bus.busPlateNumber = normalizePlateNumber(times.substring(startPoint+plateOffset, startPoint+plateOffset+plateLength));
							startPoint+=recordLength;
							bus.arrivalStartPoint =  startPoint;
				}
				startPoint = bus.arrivalStartPoint;
				while (bus.nextBusTime == -1  && startPoint < timeStringLen) {
							bus.nextBusTime = parseArrivalMinutes(times.substring(startPoint, startPoint+timeLength));
							bus.isNextBusArrivalWheelChaired = isWheelchairFlag(times.charAt(startPoint+timeLength));
							bus.nextBusOccupancy = parseOccupancy(times.charAt(startPoint+occupancyIndex));
							bus.nextEstimatedStat = parseEstimatedStat(times.charAt(startPoint+estimatedIndex));
							bus.nextBusPlateNumber = normalizePlateNumber(times.substring(startPoint+plateOffset, startPoint+plateOffset+plateLength));
							startPoint+=recordLength;
				
				}
			} 
			catch(IndexOutOfBoundsException ne) {
			}
		}
		return bus;
	}

	/**
	 * Reloads the stop table when the stored date is older than today, when there is no stored
	 * date, when the stored table is empty, or after an app version change, which empties the
	 * table first. It returns whether the download succeeded, or true when none was needed.
	 */
	public boolean refreshBusStops() {
		boolean isAppUpdated = false;
		boolean mainStreamContentAvailable = true;
		boolean needToDownload;
		String lastDateUpdated = BusArrivalPreference.getInstance(context).getLastUpdatedBusStopTimestamp();

		if (isDateOutdated(lastDateUpdated) || lastDateUpdated==null) {
			needToDownload = true;
		} else {
			needToDownload = false;
		}

		int busStopCount = 0;
		List<BusStopDetails> busStopsDetail;
		try {
			isAppUpdated = isAppUpdated();
			if (isAppUpdated) {
				busStopsDetail = DbUtil.getAllBusStopsDetails(DbUtil.getHelper(context));
				if (busStopsDetail.size() > 0) {
					DbUtil.deleteAllBusStopDetails(DbUtil.getHelper(context));
				}
			}

			busStopsDetail = DbUtil.getAllBusStopsDetails(DbUtil.getHelper(context));
			busStopCount = busStopsDetail.size();

		} catch (Throwable e) {
		}

		if (needToDownload || busStopCount == 0) {

			String busStopUrl = context.getString(R.string.busstop_url);

			File mobileAppFile = getCacheFile(busStopUrl);

			mainStreamContentAvailable = new BusArrivalDownloader(context, busStopUrl, mobileAppFile, false).establishConnection();

			if (mainStreamContentAvailable) {
				try {
					// extract bus stop file
					String busStopTxt = readCachedFile(mobileAppFile, getFilesDirPath(), "bus_arrival_time_stops.json", mainStreamContentAvailable);

					Gson gson = new Gson();
					Type listType = new TypeToken<List<BusStopDetails>>() {
						}.getType();
					List<BusStopDetails> busStops = gson.fromJson(busStopTxt, listType);

					// Old rows are replaced only when the new list is non-empty, so a blank or
					// unparseable file keeps the previous table and timestamp.
					if ((busStops != null) && (busStops.size() > 0)) {
						if (DbUtil.getAllBusStopsDetails(DbUtil.getHelper(context)).size() > 0) {
							DbUtil.deleteAllBusStopDetails(DbUtil.getHelper(context));
						}
						DbUtil.insertBusStopsList(busStops, DbUtil.getHelper(context));
						BusArrivalPreference.getInstance(context).setLastUpdatedBusStopTimestamp(Utils.currentDate());
						PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
						// Storing the current versionCode is what makes isAppUpdated return false
						// on later runs.
						BusArrivalPreference.getInstance(context).setFirstTimeLaunch(pInfo.versionCode);
					}
				} catch (Throwable t) {
				}
			}
		}
		return mainStreamContentAvailable;
	}

	/**
	 * Builds one NearbyBusStop per stop, with distance in whole metres from userCoordinate, or 0
	 * without it. Each stop's bus string is a comma list of
	 * "number:maxDirection:direction:first:last" entries. With feed data, known buses are reused
	 * and updated, unknown ones are created, and feed buses not in the list are appended; without
	 * feed data every bus is created with no arrival data. The result is sorted by
	 * compareBusNumbers, and null stops or allBuses give null.
	 */
	public ArrayList<NearbyBusStop> buildStopArrivals(Location userCoordinate,ArrayList<BusStopDetails> stops,BusArrivalDetails allBuses) {
		int direction;
		ArrayList<NearbyBusStop> nearbyStops = null;
		if ((stops != null) && (allBuses != null)) {
			BusArrivalInfo newBus;
			nearbyStops = new ArrayList<NearbyBusStop>();
			
			for (BusStopDetails stop : stops) {
				Location locServiceCenter = new Location("");
				locServiceCenter.setLatitude(stop.latitude);
				locServiceCenter.setLongitude(stop.longitude);
	
				NearbyBusStop newStop = new NearbyBusStop();
				newStop.stopName = stop.streetName;
				newStop.stopStreetName = stop.description;
				newStop.stopId = "" + stop.busStopId;
				newStop.latitude = stop.latitude;
				newStop.longitude = stop.longitude;
				if (userCoordinate != null) {
					newStop.distance =  (int)userCoordinate.distanceTo(locServiceCenter);
				} else {
					newStop.distance = 0;
				}
	
				String[] aryBuses = stop.buses.isEmpty() ? new String[0] : stop.buses.split(",");
				int tot = aryBuses.length;
				
				BusArrivalInfo tArrivals[] = allBuses.hashArrivalTime.get(""+stop.busStopId);
				
				if (tArrivals!=null) {
					// add(bus, ...) needs the index to be at most the list size, which holds while
					// the list starts empty and gains one entry per pass.
					for (int bus = 0; bus < tot; bus++) {
						String[] vb = aryBuses[bus].split(":");
						if (vb[0].equals("CT8")) {
							System.out.println("fkfjkajfhkejafh");
						}
						// A bus listed twice at a stop matches the same feed entry and is added
						// twice.
						BusArrivalInfo oldInfo = findBus(vb[0], tArrivals);
						if (oldInfo==null) {
							newBus = createBusInfo(vb[0], vb[1], vb[2], Arrays.copyOfRange(vb, 3, 5));
							newStop.aryBusArrivalTime.add(bus,(newBus));
						}
						else {
							try {
								direction = Integer.parseInt(vb[1]);
								oldInfo.maxDirection = direction;
							} catch (NumberFormatException ex) {
								oldInfo.maxDirection = 1;
							}
							try {
								direction = Integer.parseInt(vb[2]);
								oldInfo.direction = direction;
							} catch (NumberFormatException ex) {
								oldInfo.direction = 1;
							}
							oldInfo.yesterdayData = vb[3];
							oldInfo.todayData = vb[4];
							oldInfo.isOperating = checkOperating(oldInfo);
							newStop.aryBusArrivalTime.add(bus,(oldInfo));
						};
					}
					//then add the missing bus
					for (BusArrivalInfo oldInfo: tArrivals) {
						Iterator <BusArrivalInfo> iter = newStop.aryBusArrivalTime.iterator();
						BusArrivalInfo tmpBus = oldInfo;
						while (iter.hasNext()) {
							BusArrivalInfo rb = iter.next();
							if (rb == oldInfo) tmpBus = null;
						}
						if (tmpBus !=null) {
							newStop.aryBusArrivalTime.add(tmpBus);
						}
					}
				} else {
					for (int bus = 0; bus < tot; bus++) {
						String[] vb = aryBuses[bus].split(":");
						newBus = createBusInfo(vb[0], vb[1], vb[2], Arrays.copyOfRange(vb, 3, 5));
						newBus.isOperating = checkOperating(newBus);
						newStop.aryBusArrivalTime.add(bus,(newBus));
					}
				}
				
				// The raw comparator casts each element, so the list must hold only
				// BusArrivalInfo.
				Collections.sort(newStop.aryBusArrivalTime, new Comparator() {
					public int compareArrivals(BusArrivalInfo c1, BusArrivalInfo c2) {
						return BusArrivalUtils.compareBusNumbers(c1.busNumber, c2.busNumber);
					}
	
					@Override
					public int compare(Object lhs, Object rhs) {
						return compareArrivals((BusArrivalInfo) lhs, (BusArrivalInfo) rhs);
					}
				});
	
				nearbyStops.add(newStop);
			}
		}
		return nearbyStops;
	}

	/**
	 * Maps each bus number to a fresh entry carrying its running-hour strings and isOperating; a
	 * number served by several stops keeps the last stop's entry. An entry with fewer than five
	 * fields stops the scan and returns what was built so far.
	 */
	public HashMap<String,BusArrivalInfo> buildBusMap(ArrayList<BusStopDetails> stops) {
		
		HashMap<String,BusArrivalInfo> allBusList = new HashMap<String,BusArrivalInfo>();
		try {
			if (stops!=null && !stops.isEmpty()) {
				for (BusStopDetails stop : stops) {
					if (stop.buses!=null && !stop.buses.isEmpty()) {
						String[] aryBuses = stop.buses.split(",");
						int tot = aryBuses.length;
						for (int bus = 0; bus < tot; bus++) {
							BusArrivalInfo newBus = new BusArrivalInfo();
							String[] vb = aryBuses[bus].split(":");
							newBus.busNumber = vb[0];
							if (newBus.busNumber.equals("CT8")) {
								System.out.println("fkfjkajfhkejafh");
							}
							newBus.yesterdayData = vb[3];
							newBus.todayData = vb[4];
							newBus.isOperating = checkOperating(newBus);
							allBusList.put(vb[0],newBus);
						}
					} 
				}
			}
		} catch (Exception ex) {
			return allBusList;
		}
    	return allBusList;
    }
    
    private String getFilesDirPath() {
		return context.getFilesDir().getAbsolutePath();
	}

	/**
	 * Names the local cache after the URL's last path segment, so "a/b/data.zip" becomes data.zip
	 * in the files directory; a string without '/' is used whole.
	 */
	private File getCacheFile(String streamFilePath) {
		
		String streamFilename = streamFilePath.substring(streamFilePath.lastIndexOf('/') + 1);
		String streamDirectory = getFilesDirPath();
		return new File(streamDirectory, streamFilename);
	}

	/**
	 * Downloads the feed archive and reads "bus_arrival.baf" from it; when the download fails it
	 * reads the copy extracted earlier, or null if none exists.
	 */
	private String downloadBusArrivalData() throws CloneNotSupportedException {

		String url = context.getString(R.string.busarrival_time_url);
		File localFile = getCacheFile(url);
		boolean mainStreamContentAvailable;
		BusArrivalDownloader downloader = new BusArrivalDownloader(context, url,
				localFile, true);

		mainStreamContentAvailable = downloader.establishConnection();

		return readCachedFile(localFile, getFilesDirPath(),
				"bus_arrival.baf", mainStreamContentAvailable);
	}

	/**
	 * Returns the cached static feed unless none exists or getNewData is true; a fetch may return
	 * null when the time service gives nothing.
	 */
	public BusArrivalDetails getBusArrivalDetails(boolean getNewData) throws CloneNotSupportedException {

		if (busDetails == null || getNewData) {
			return fetchBusArrivals();
		} else {
			return busDetails;
		}
	}

    /**
     * Both dates are parsed with the same day-level pattern, so the result is true only when the
     * saved day is before today; today, a later day or an unparseable string give false, and null
     * gives true. Utils.currentDate() must produce the "dd-MM-yyyy" form too.
     */
    public boolean isDateOutdated(String lastSavedDate) {
		if (lastSavedDate == null) {
			return true;
		}
		DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", 
				 Locale.US);
		try {
			Date lastDate = dateFormat.parse(lastSavedDate);
			long differenceInMillis = dateFormat.parse(Utils.currentDate()).getTime()
					- lastDate.getTime();
			if (differenceInMillis > 0) {
				return true;
			} else {
				return false;
			}
		} catch (ParseException e) {
			return false;
		}
	}

	/**
	 * Sets localTime and serverTime before anything else, since arrival decoding and
	 * checkOperating read them; if the time service returns nothing it returns null and leaves the
	 * cached feed untouched. Each feed line is "stopId|entries"; lines without '|' are skipped,
	 * and a later line for the same stop replaces an earlier one. If the feed cannot be read, the
	 * previous static feed is returned.
	 */
	public synchronized BusArrivalDetails fetchBusArrivals() throws CloneNotSupportedException {

		HttpConnection httpConnection = new HttpConnection(context.getString(R.string.location_timezone_url));
		localTime = Utils.getGmtCalendar();
		serverTime = (Calendar)localTime.clone();
		String locationTimeJson = httpConnection.establishConnection();

		if (locationTimeJson==null) {
			return null;
		} else {
		  serverTime = httpConnection.getUTCTimeFormatData(context, serverTime, locationTimeJson);
		}

		String[] chunk;

		String busArrivalData = downloadBusArrivalData();

		if (busArrivalData!=null) {
			String[] lines = busArrivalData.toString().split("\n");

			busDetails = new BusArrivalDetails();

			for (String each : lines) {
				
				String eachLine = each.trim().replace("\n", "");
				if (eachLine.length() > 0) {
					// The bar is escaped because split takes a regular expression, and a bare '|'
					// would match the empty string and split between every character.
					chunk = eachLine.split("\\|");
					if (chunk.length > 1) {
						String bustop = chunk[0].trim();
						
						BusArrivalInfo[] arrivals = parseBusArrivals(bustop, chunk[1].trim());
						
						busDetails.hashArrivalTime.put(bustop, arrivals);
					}
				}
			}
		}

		return busDetails;
	}
	
	/**
	 * Compares the version stored by refreshBusStops with the installed versionCode; any
	 * difference counts as an update, and a lookup failure gives false.
	 */
	public boolean isAppUpdated() {
		boolean isAppUpdated = false;
		PackageInfo pInfo;
		try {
			pInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			long previousVersion = BusArrivalPreference.getInstance(context)
					.isFirstTimeLaunch();
			if (previousVersion != pInfo.versionCode) {
				isAppUpdated = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return isAppUpdated;
	}
}
