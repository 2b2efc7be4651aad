/*
 * Builds the disruption view model (a Contingency) for one train station, together with the
 * helpers it uses for line codes, comma-separated lists, bus stops and bus-service strings.
 * buildContingency reads the segments of a ContingencyMode and works out whether the station is
 * affected, has free boarding buses or has a free shuttle. It then fills shuttle maps, shuttle
 * stops and per-stop service strings through buildShuttleMaps, buildBaseStopMap and createBusStop.
 * Station and line data reach the local database through DbUtil, either from a bundled asset
 * (importStaticData) or from a server (refreshContingencyData), which compares the timestamp and
 * version code stored in AppPreferences with fresh values. Network calls go through postJson, and
 * one static SimpleDateFormat is shared by both import paths.
 */
package sg.gov.lanvanix.mytransport.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Regions;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Pattern;

import org.json.JSONObject;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.bean.BusStopDetails;
import sg.gov.lanvanix.mytransport.config.Locations;
import sg.gov.lanvanix.mytransport.database.DbUtil;
import sg.gov.lanvanix.mytransport.ui.contingency.model.BaseStop;
import sg.gov.lanvanix.mytransport.ui.contingency.model.BusStop;
import sg.gov.lanvanix.mytransport.ui.contingency.model.Contingency;
import sg.gov.lanvanix.mytransport.ui.contingency.model.ContingencyMode;
import sg.gov.lanvanix.mytransport.ui.contingency.model.ContingencyStatic;
import sg.gov.lanvanix.mytransport.ui.contingency.model.ContingencyTrainStation;
import sg.gov.lanvanix.mytransport.ui.contingency.model.FreeBus;
import sg.gov.lanvanix.mytransport.ui.contingency.model.FreeMrtShuttle;
import sg.gov.lanvanix.mytransport.ui.contingency.model.Segment;
import sg.gov.lanvanix.mytransport.ui.contingency.model.ShuttleMap;
import sg.gov.lanvanix.mytransport.ui.contingency.model.SubStation;
import sg.gov.lanvanix.mytransport.ui.contingency.model.TrainLine;

public class ContingencyUtils {
	private static List<String> stopNames = new ArrayList<String>();
	/**
	 * Pattern shared by importStaticData, which writes the stored timestamp, and
	 * refreshContingencyData, which parses the stored and served timestamps with it; a string in
	 * any other form makes parse throw, and the refresh then returns false.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Scales by the screen's measured horizontal density over the 160-dpi baseline and rounds,
	 * e.g. xdpi 320 and dp 10 give 10 * 2 = 20 px.
	 */
	public static int dpToPx(Context context, int dp){
	    return Math.round(dp * (context.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));      
	}

	
	/**
	 * Orders strings by comparing runs of digits numerically and other runs lexically.
	 */
	public static class NaturalOrderComparator implements java.util.Comparator
	{
	    /**
	     * Each pass of the outer loop cuts one run from each string, where a run is the longest
	     * stretch whose characters are all digits or all non-digits like its first character. For
	     * "A10" and "A9", the runs "A" and "A" tie, then 10 beats 9 numerically, so "A9" sorts
	     * first. When every compared run ties, the length difference decides, e.g. "7" against
	     * "7A" gives -1.
	     */
	    public int compare (Object obj1, Object obj2)
	    {
	        String ad = obj1.toString().trim();
	        String bd = obj2.toString().trim();
	        if(bd == null || ad == null){
	        	return 0;
	        }

	        int a_len = ad.length ();
	        int b_len = bd.length ();
	        int comp;

	        int a_ptr = 0;
	        int b_ptr = 0;

	        while ((a_ptr < a_len) && (b_ptr < b_len)) {
	            char a = ad.charAt (a_ptr);
	            char b = bd.charAt (b_ptr);

	            // Buffers are sized to the whole string so that a run can never overflow them;
	            // they are reallocated for every run.
	            char []a_tmp = new char[a_len];
	            char []b_tmp = new char[b_len];
	        
	            int a_num = 0;
	            int b_num = 0;

	            while (true) {
	                a_tmp[a_num++] = a;
	                a_ptr++;
	                if (a_ptr >= a_len) {
	                    break;
	                }
	                a = ad.charAt (a_ptr);
	            
	                // Ends the run at the first character whose digit-ness differs from the run's
	                // first character; that character is read again as the start of the next pass.
	                if (Character.isDigit (a) != Character.isDigit (a_tmp[0])) {
	                    break;
	                }
	            }

	            while (true) {
	                b_tmp[b_num++] = b;
	                b_ptr++;
	                if (b_ptr >= b_len) {
	                    break;
	                }
	                b = bd.charAt (b_ptr);
	            
	                if (Character.isDigit (b) != Character.isDigit (b_tmp[0])) {
	                    break;
	                }
	            }

	            String a_str = new String (a_tmp, 0, a_num);
	            String b_str = new String (b_tmp, 0, b_num);

	            // Numeric comparison only applies when both runs are digits; a digit run against a
	            // letter run falls back to String.compareTo, where digits sort before letters.
	            if (Character.isDigit (a_tmp[0]) && Character.isDigit (b_tmp[0])) {
	                // A digit run beyond int range makes parseInt throw out of compare.
	                Integer a_val = new Integer (Integer.parseInt (a_str.trim()));
	                Integer b_val = new Integer (Integer.parseInt (b_str.trim()));
	            
	                comp = a_val.compareTo (b_val);
	            } else {
	                comp = a_str.compareTo (b_str);
	            }
	        
	            if (comp == 0) {
	                continue;
	            } else {
	                return comp;
	            }
	        }
	    
	        // Reached when one string runs out while all runs so far were equal; runs like "007"
	        // and "7" tie numerically, so only the total length separates them.
	        return a_len - b_len;
	    }
	}
	
	/**
	 * Codes containing CC or CE collapse to "CC", and codes containing CG or EW collapse to "EW";
	 * any other code loses its last character, e.g. "NSL" gives "NS". An empty string makes
	 * substring throw. buildContingency compares these base codes with the lines from
	 * getLinesForBoardingStation.
	 */
	public static String getLineBaseCode(String lineName){
		if(lineName.contains("CC") || lineName.contains("CE")){
			return "CC";
		}else if(lineName.contains("CG") || lineName.contains("EW")){
			return "EW";
		}else{
			return lineName.substring(0, lineName.length()-1);
		}
	}
	/**
	 * Same grouping as getLineBaseCode, plus PE/PW to "PTC" and SE/SW to "STC".
	 * getAffectedTrainLines uses the result as its map key, so it decides both which lines count
	 * as one and their sort order.
	 */
	public static String getLineGroupCode(String lineName){
		if(lineName.contains("CC") || lineName.contains("CE")){
			return "CC";
		}else if(lineName.contains("CG") || lineName.contains("EW")){
			return "EW";
		}else if(lineName.contains("PE") || lineName.contains("PW")){
			return "PTC";
		}else if(lineName.contains("SE") || lineName.contains("SW")){
			return "STC";
		}else{
			return lineName.substring(0, lineName.length()-1);
		}
	}
	/**
	 * When no short-name rule matches, returns the long name up to "Line", keeping any space
	 * before it, e.g. "North South Line" gives "North South ". A long name without "Line" is
	 * returned unchanged, because that replace has nothing to remove.
	 */
	public static String getLineGroupName(TrainLine line){
		if(line.getShortName().contains("CG")){
			return "East West";
		}else if(line.getShortName().contains("PTC") || line.getShortName().contains("PEL") || line.getShortName().contains("PWL")){
			return "Punggol LRT";
		}else if(line.getShortName().contains("STC") || line.getShortName().contains("SWL") || line.getShortName().contains("SEL")){
			return "Sengkang LRT";
		}else{
			int pos = line.getLongName().indexOf("Line");
			return pos != -1 ? line.getLongName().substring(0, line.getLongName().indexOf("Line")): line.getLongName().replace("Line", "");
		}
	}
	/**
	 * Writes a distance into every station loaded from the database, sorts the list by it in
	 * ascending order and returns the head. The result is null when no valid stations exist or
	 * when any step throws.
	 */
	public static ContingencyTrainStation findNearestTrainStation(Context context,final Location latestCurrentLocation){
		try{
			ContingencyTrainStation nearestStation=null;
			// A single Location is reused as scratch for every station; the provider string is
			// only a label.
			Location sourceLocation = new Location("point A");
			List<ContingencyTrainStation> stations = DbUtil.getValidTrainStations(DbUtil.getHelper(context));

		      if (stations != null && !stations.isEmpty()) {
		    	  
					for(ContingencyTrainStation item: stations){
						sourceLocation.setLatitude(item.getLatitude());
						sourceLocation.setLongitude(item.getLongitude());
						// distanceTo returns metres as a float; the cast truncates, so 152.9 m is
						// stored as 152.
						item.setDistance((int)sourceLocation.distanceTo(latestCurrentLocation));
					}
					
					// sort the list by distance
					Collections.sort(stations, new Comparator<ContingencyTrainStation>() {
					    @Override
					    public int compare(ContingencyTrainStation lhs, ContingencyTrainStation rhs) {
					        return ((Integer)lhs.getDistance()).compareTo(rhs.getDistance());
					    }
					});
					
					 
				nearestStation = stations.get(0);
		      }
		   return nearestStation;
		}catch(Exception ex){
			return null;
		}
	}
	
	
	/**
	 * Builds the contingency data model based on the affected line's data.
	 */
	public static Contingency buildContingency(Context context, ContingencyMode disruptedLines, ContingencyTrainStation station){
		// Any Throwable below is swallowed and coreData is returned as filled so far, so callers
		// always get a non-null object.
		Contingency coreData = new Contingency();
		List<BusStop> allBusStops = new ArrayList<BusStop>();
		try{
			if(station==null){
				return coreData;
			}
		// Interchange codes are rewritten into the '|' form used by the segment lists and by
		// getBridgingShuttle and the bridge-stop checks, e.g. "DT12/NE7" becomes "DT12|NE7".
		String stationCode = station.getStationCode().replace("/", "|");
		List<FreeBus> disruptedFreeBuses;
		// Without disruption data, the station gets mode 1 with no flags set, and the
		// alternative-bus branch further down still fills the stop list.
		if(disruptedLines == null || disruptedLines.getSegments() == null || station == null){
			coreData.setMode(1);
			coreData.setIsAffected(false);
			coreData.setHasFreeBoardingBus(false);
		}else{
			List<Segment> segments = Arrays.asList(disruptedLines.getSegments());
			List<TrainLine> affectedLines = getAffectedTrainLines(segments, context);

			// Mode 2 is chosen only when at least one segment lists affected stations.
			if(affectedLines==null || affectedLines.isEmpty()){
				coreData.setMode(1);
			}else{
				coreData.setMode(2);				
			}
						
			//INITIALIZE
			coreData.setShuttleLines(getShuttleLines(segments, context));
			coreData.setIslandWideFreeBus(disruptedLines.isFreeIslandWide());
			coreData.setSpecialBridging(disruptedLines.isSpecialBridge());
			coreData.setLines(affectedLines);
			
			//DETERMINE AFFECTED STATION
			coreData.setIsAffected(false);
			// The flags set here and in the next two loops need an exact, case-sensitive match of
			// the station code against an item of a segment's comma list.
			for(Segment segment:segments){
				if(containsCsvValue(segment.getAffectedStations(), stationCode)){
					coreData.setIsAffected(true);
					break;
				}
			}
			
			//DETERMINE FREE BOARDING BUS
			coreData.setHasFreeBoardingBus(false);
			for(Segment segment:segments){
				if(containsCsvValue(segment.getFreeBoardingStations(), stationCode)){
					coreData.setHasFreeBoardingBus(true);
					break;
				}
			}
			
			//DETERMINE FREE SHUTTLE
			for(Segment segment:segments){
				if(containsCsvValue(segment.getFreeMrtShuttle(), stationCode)){
					coreData.setHasFreeShuttle(true);
					break;
				}
			}
			
			if(coreData.isHasFreeShuttle()){
				coreData.setShuttleMap(buildShuttleMaps(context, segments, stationCode, station));		//BUILD SHUTTLE MAP
				
				// Keys are line keys such as "CE|CC" from getShuttleLineKey; when two segments
				// share a key, the later segment's direction wins.
				HashMap<String, String> lineDirections = buildShuttleDirectionMap(segments,stationCode);

				if(!lineDirections.isEmpty()){
					Iterator<Map.Entry<String, String>> entrySet = lineDirections.entrySet().iterator();
					
						coreData.setHasFreeShuttle(true);
					// Copied so that adding the bridging stop does not change the station's own
					// list.
					List<FreeMrtShuttle> shuttles = new ArrayList<FreeMrtShuttle>(station.getFreeMrtShuttle());
					FreeMrtShuttle bridgingShuttle = getBridgingShuttle(stationCode);
					if(bridgingShuttle!=null){
						shuttles.add(bridgingShuttle);
					}
					List<BusStop> busStops = new ArrayList<BusStop>();
					
					if(!shuttles.isEmpty()){
						while(entrySet.hasNext()){
							Map.Entry<String, String> entry = entrySet.next();
					        String key = entry.getKey();
					        // Pattern.quote is needed because split takes a regex, in which a bare
					        // '|' would match the empty string.
					        String[] strLines = key.split(Pattern.quote("|"));
					        String dir = entry.getValue();
					        for(FreeMrtShuttle fbs:shuttles){
					        	for(int x=0;x<strLines.length;x++){
					         		// A shuttle stop is kept when its train line contains one of
					         		// the key's codes and its direction fits. "BOTH" accepts any
					         		// direction; otherwise the direction must contain the wanted
					         		// one ignoring case, contain "Svc", or belong to a special
					         		// bridge station. A stop that matches several codes or keys is
					         		// added once per match.
					         		if(fbs.getTrainLine().contains(strLines[x])
					         				&& (dir.equalsIgnoreCase("BOTH") || fbs.getDirection().toLowerCase().contains(dir.toLowerCase())
					         						|| fbs.getDirection().contains("Svc") || isSpecialBridgeStop(stationCode))){
					         				// If createBusStop fails it returns null; the setters
					         				// below then throw, and the outer catch returns
					         				// coreData without the shuttle stops.
					         				BusStop bs = createBusStop(context, fbs.getCode());
					         			
					         				// A direction containing "Svc" holds service text
					         				// rather than a destination, so it is kept as
					         				// svcForBPL and a fixed direction label is shown
					         				// instead.
					         				if(fbs.getDirection().contains("Svc")){
					         					bs.setSvcForBPL(fbs.getDirection());
					         					bs.setDirection("Choa Chu Kang");
					         				}else{
					         					bs.setDirection(fbs.getDirection());
					         				}
					         		
					         				bs.setTrainLine(fbs.getTrainLine());
					         				bs.setExit(fbs.getExitPoint());
					         				busStops.add(bs);
					         		}
					        	}
					        }
				        }
						
						coreData.setFreeMrtShuttle(busStops);
					}
				}
			}
			
			coreData.setDisruptionString(buildAffectedStationsJson(segments));
		}
		HashMap<String, BaseStop> allExits = null;

		//BUILD ALTERNATIVE BUS ROUTES
		if(coreData.isHasFreeBoardingBus() || coreData.islandWideFreeBus()){
			disruptedFreeBuses = new ArrayList<FreeBus>(station.getFreeBuses());
			
			// Each entry is a base line code whose segment lists this station as a free boarding
			// point; one entry is added per match.
			List<String> boardingLines = getLinesForBoardingStation(Arrays.asList(disruptedLines.getSegments()), stationCode);
			
			// Unless free buses run island-wide, each free bus whose line base code matches none
			// of the boarding lines (ignoring case) is removed. For example, boarding lines ["NS"]
			// remove a bus on "EWL", whose base code is "EW". An empty boarding list keeps every
			// bus.
			if(!coreData.islandWideFreeBus()){			
				Iterator<FreeBus> iterator = disruptedFreeBuses.iterator();
				String busLine;
				while (iterator.hasNext()) {
					FreeBus fb = (FreeBus) iterator.next();
					busLine = getLineBaseCode(fb.getTrainLine());

					if(!boardingLines.isEmpty()){
						boolean contains = false;
						for(String str:boardingLines){
							contains = busLine.equalsIgnoreCase(str)?true:contains;
						}
						
						if(!contains){
							iterator.remove();
						}
					}
				}
			}
			
			if(disruptedFreeBuses != null && !disruptedFreeBuses.isEmpty()){
				coreData.setDisruptedFreeBuses(disruptedFreeBuses);
				
				allExits = buildBaseStopMap(new ArrayList<SubStation>(station.getSubStations()), disruptedFreeBuses, false);
			}else{
				allExits = null;
			}
		}else{
			// With no free buses in play, the map is built from each sub-station stop's own
			// alternative services.
			allExits = buildBaseStopMap(new ArrayList<SubStation>(station.getSubStations()), new ArrayList<FreeBus>(station.getFreeBuses()), true);
		}
		
		if(allExits!=null){
			Iterator<Map.Entry<String, BaseStop>> iterator = allExits.entrySet().iterator();
		    while (iterator.hasNext()) {
		        Map.Entry<String, BaseStop> pairs = (Map.Entry<String, BaseStop>)iterator.next();
		        BusStop bs = ContingencyUtils.createBusStop(context, pairs.getKey().toString());
		        BaseStop model=(BaseStop) pairs.getValue();
		        
		        if(model.getExit() != null){
		        	bs.setExit(model.getExit());
		        }
		        
				// Normalises the merged service string: dedupe, strip spaces, sort naturally, then
				// rejoin with ", ". For "190, 36,190,7": dedupe gives "190, 36, 7", stripping
				// gives "190,36,7", sorting gives 7, 36, 190, and the result is "7, 36, 190".
				String bus = dedupeCommaList(model.getBusString().toString());
				bus = bus.replaceAll("\\s+","");
				String [] arrBus = bus.split(",");
				Arrays.sort(arrBus, new NaturalOrderComparator());
				bus = TextUtils.join(",", arrBus);
				bus = bus.replaceAll(",", ", ");
				
				// Uses the same condition as the branch that built allExits, so free-bus maps fill
				// the free-service field and alternative-bus maps fill the alternative field.
				if(coreData.isHasFreeBoardingBus() || coreData.islandWideFreeBus()){
					bs.setFreeBusService(bus);
				}else{
					bs.setAltBusService(bus);
				}
		       
		        allBusStops.add(bs);
		    }
		  
			coreData.setMapBuses(allBusStops);
		}
	
	
		}catch(Throwable ex){
		}
	return coreData;
}
	
/**
 * Gathers the exit point of every free bus with this stop code (ignoring case), then sorts, joins
 * and dedupes them and joins with '/'. For exits "B", "A", "B" the sorted join is "A,B,B", the
 * dedupe gives "A, B", and the result is "A/B". Returns an empty string when no bus has an exit.
 */
private static String getExitPointsForBus(String busCode, List<FreeBus> disruptedFreeBuses){
	List<String> exitPoints = new ArrayList<String>();
	for(FreeBus fb:disruptedFreeBuses){
		if(fb.getCode().equalsIgnoreCase(busCode) && fb.getExitPoint() != null){
			exitPoints.add(fb.getExitPoint());
		}
	}
	
	if(!exitPoints.isEmpty()){
		Collections.sort(exitPoints, new NaturalOrderComparator());
		String str = TextUtils.join(",", exitPoints);
		str = str.replaceAll("\\s+","");
		str = dedupeCommaList(str);
		return str.replaceAll("\\s+","").replace(",", "/");
	}else{
		return "";
	}
}
	
	/**
	 * Build list of alternate and island wide standby bus services available within the affected station.
	 */
	private static HashMap<String, BaseStop> buildBaseStopMap(List<SubStation> subStations, List<FreeBus> freeBuses, boolean useAltBus){
		HashMap<String, BaseStop> list = new HashMap<String, BaseStop>();
		for(SubStation ss:subStations){
			List<BusStop> stops = new ArrayList<BusStop>(ss.getStops());

			for(BusStop s:stops){
				String busString = "";
				
				if(useAltBus){
					busString = s.getAltBusService();
				}else{
					// Takes the service of the first free bus at this stop, so one stop served by
					// several free-bus entries contributes only the first entry's service here.
					String freeService = findFreeBusService(s.getCode(), freeBuses);
					if(!freeService.isEmpty()){
						busString = freeService;
					}
				}
				
				if(busString!=null && !busString.isEmpty()){
					if(list.containsKey(s.getCode())){
						BaseStop model = list.get(s.getCode());
						String newString = model.getBusString() + "," + busString; 
						model.setBusString(newString);
						list.put(s.getCode(), model);
					}else{
						BaseStop model = new BaseStop();
						model.setBusString(busString);

						if(!useAltBus){
							model.setExit(getExitPointsForBus(s.getCode(),freeBuses));
						}else{
							model.setExit(s.getExit());
						}
						
						list.put(s.getCode(), model);
					}
				}
			}
		}
		
		// Add the free bus stops that are not in the list yet
		if(!useAltBus && freeBuses != null && !freeBuses.isEmpty()){
			for(FreeBus fb:freeBuses){
				if(!list.containsKey(fb.getCode())){
					BaseStop bse = new BaseStop();
					bse.setBusString(fb.getFreeBusService());
					bse.setExit(fb.getExitPoint());
					list.put(fb.getCode(), bse);
				}
			}
		}
		
		return list;
	}
	
	/**
	 * Builds a shuttle map, with its shuttle track and the position of the given station,
	 * for each segment that has a free MRT shuttle.
	 */
	private static List<ShuttleMap> buildShuttleMaps(Context context, List<Segment> segments, String stationCode, ContingencyTrainStation station){
		List<ShuttleMap> shuttleMaps = new ArrayList<ShuttleMap>();
		List<FreeMrtShuttle> track;
		int index=1;
		for(Segment disrupted:segments){
			try{
			if(disrupted.getFreeMrtShuttle()==null || disrupted.getFreeMrtShuttle().isEmpty()){
				continue;
			}
			
			String disruptLine = disrupted.getLine();
			track = new ArrayList<FreeMrtShuttle>();
			String[] arrCodes = disrupted.getFreeMrtShuttle().split(",");
			int currentIndex=-1;
			boolean justBeforeBpl=false;
			for(int x=0;x<arrCodes.length;x++){
				FreeMrtShuttle defShuttle = new FreeMrtShuttle();
				
				// currentIndex counts positions in the comma list, including codes that the
				// database lookup below cannot resolve, so it matches a position in the track only
				// when every earlier code resolves.
				if(arrCodes[x].equalsIgnoreCase(stationCode) && currentIndex==-1){
					justBeforeBpl = isBpShuttleStop(stationCode);
					currentIndex = x;
				}
				
				// A code with no station row is left out of the track.
				ContingencyTrainStation cshuttle = DbUtil.getTrainStationForCode(arrCodes[x], DbUtil.getHelper(context));
				if(cshuttle != null){
					defShuttle.setDisruptLine(disruptLine);
					defShuttle.setStationName(cshuttle.getStationName());
					defShuttle.setDirection(disrupted.getShuttleDirection());
					defShuttle.setCode(cshuttle.getStationCode());
					track.add(defShuttle);
				}
			}
			
			ShuttleMap map = new ShuttleMap();
			map.setLine(disruptLine);
			map.setCurrentIndex(currentIndex);
			map.setInBPLLoop(justBeforeBpl);
			map.setShuttle(track);		
			shuttleMaps.add(map);
			
			index++;
			}catch(Exception ex){}
		}
		
		return shuttleMaps;
	}
	
	/**
	 * This method determines all the train lines that have been disrupted.
	 * The list is sorted by line group code.
	 */
	private static List<TrainLine> getAffectedTrainLines(List<Segment> segments, Context context){
		if(segments != null && !segments.isEmpty()){
			HashMap<String, TrainLine> map=new HashMap<String, TrainLine>();
			for(Segment item:segments){
				if(!item.getAffectedStations().isEmpty()){
					String lineCode = item.getLine();
					String keyCode = ContingencyUtils.getLineGroupCode(lineCode);
					TrainLine line2 = map.get(keyCode);
					if(line2 == null){
						map.put(keyCode, DbUtil.getDisplayTrainLineForCode(lineCode, DbUtil.getHelper(context)));
					}
				}
			}
			
			//sort
			Map<String,TrainLine> m = new TreeMap<String,TrainLine>(map);
			return new ArrayList<TrainLine>(m.values());
		}else{
			return null;
		}
	}
	
	/**
	 * Gets the distinct lines of the segments that have a free MRT shuttle.
	 */
	private static List<String> getShuttleLines(List<Segment> segments, Context context){
		if(segments != null && !segments.isEmpty()){
			List<String> list = new ArrayList<String>();
			for(Segment sg:segments){
				if(!sg.getFreeMrtShuttle().isEmpty()){
					list.add(sg.getLine());
				}
			}
			
			//Remove duplicates
			Set<String> hs = new LinkedHashSet<String>();
			hs.addAll(list);
			return new ArrayList<String>(hs);
		}
		
		return null;
	}
	
	/**
	 * Gets routes with free boarding stations that match the given station code.
	 */
	private static List<String> getLinesForBoardingStation(List<Segment> segments, String stationCode){
		List<String> lines = new ArrayList<String>();
		for(Segment segment:segments){
			String[] arr = segment.getFreeBoardingStations().split(",");
			for(String str:arr){
				if(str.equals(stationCode)){
					lines.add(getLineBaseCode(segment.getLine()));
				}
			}
		}
		
		return lines;
	}
	
	/**
	 * Maps the shuttle line key of each segment whose free MRT shuttle includes the given
	 * station code to that segment's shuttle direction.
	 */
	private static HashMap<String, String> buildShuttleDirectionMap(List<Segment> segments, String code){
		HashMap<String, String> map = new HashMap<String,String>();
		for(Segment sg:segments){
			String[] arr = sg.getFreeMrtShuttle().split(",");
			for(String item:arr){
				if(item.equals(code)){
					String key = getShuttleLineKey(sg.getLine());
					map.put(key, sg.getShuttleDirection());
					break;
				}
			}
		}
		
		return map;
	}
	
	/**
	 * Gets the key used to match shuttle train lines; several line codes are separated by '|'.
	 */
	public static String getShuttleLineKey(String disruptLine){
		if(disruptLine.contains("CE")){
			return "CE|CC";
		}else if(disruptLine.contains("CG")){
			return "CG|EW";
		}else{
			return disruptLine.substring(0, disruptLine.length()-1);
		}
	}
	
	
	
	/**
	 * This method sources the given stop information based on the stop code.
	 * One method to handle all.
	 */
	public static BusStop createBusStop(Context context, String stopCode){
		try{
			BusStop stop = new BusStop();
			stop.setCode(stopCode);
			 ArrayList<BusStopDetails> arrDetails;
			 if(stopCode.equalsIgnoreCase("N2801")){
				 stop.setBusStopName("Boon Lay Way, Outside Boon Lay Station");
				 stop.setLatitude(Locations.point1Lat);
				 stop.setLongitude(Locations.point1Lng);
			 }else if(stopCode.equalsIgnoreCase("LI1234")){
				 stop.setBusStopName("Little India Entrance E, Bef Buffalo Rd");
				 stop.setLatitude(Locations.point2Lat);
				 stop.setLongitude(Locations.point2Lng);
			 }else if(stopCode.equalsIgnoreCase("00000")){
				 stop.setBusStopName("Pick-Up Drop-Off point along Weld Road");
				 stop.setLatitude(Locations.point3Lat);
				 stop.setLongitude(Locations.point3Lng);
			 }else{
				 String[] sep = stopCode.split(",");
				 
				 if(sep.length > 1){
					 stop.setBusStopName(sep[0]);
					 stop.setLatitude(Double.parseDouble(sep[1]));
					 stop.setLongitude(Double.parseDouble(sep[2]));
				 }else{
					arrDetails = (ArrayList<BusStopDetails>) DbUtil.getBusStopsDetailsByStopId(DbUtil.getHelper(context), stopCode);
					if(arrDetails!=null && !arrDetails.isEmpty()){
						BusStopDetails details = arrDetails.get(0);
						stop.setBusStopName(details.streetName);
						stop.setLatitude(details.latitude);
						stop.setLongitude(details.longitude);
					}
				 } 
			 }
			return stop;
		}catch(Throwable ex){
			return null;
		}
	}
	
	/**
	 * Exact string membership, so interchange stops must be given in the '|' form, e.g. "BP1|NS4".
	 */
	public static boolean isEarlyBridgeStop(String stopCode){
		return Arrays.asList("BP1|NS4,BP2,BP3,BP4,BP5".split(",")).contains(stopCode);
	}
	
	/**
	 * The same list as isEarlyBridgeStop, plus "BP6|DT1".
	 */
	public static boolean isSpecialBridgeStop(String stopCode){
		return Arrays.asList("BP1|NS4,BP2,BP3,BP4,BP5,BP6|DT1".split(",")).contains(stopCode);
	}
	
	/**
	 * True only for the exact codes BP7 through BP13.
	 */
	public static boolean isBpShuttleStop(String stopCode){
		if(stopCode.contains("BP") && Arrays.asList("BP7,BP8,BP9,BP10,BP11,BP12,BP13".split(",")).contains(stopCode)){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * This method compares two BPL shuttles on the order of stations. It helps determine if
	 * the routing is in reverse order or not.
	 */
	public static boolean isBpOrderValid(String track1, String track2){
		try{
			boolean isIt = true;
			String number1 = track1.replace("BP", "");
			String number2 = track2.replace("BP", "");
			if(isBpShuttleStop(track2)){
				if(Integer.valueOf(number1)<=Integer.valueOf(number2)){
					isIt = false;
				}
			}else{
				if(Integer.valueOf(number1) > 10){
					isIt = false;
				}
			}

		return isIt;
		}catch(Exception ex){
			return false;
		}
	}
	
	/**
	 * Scans adjacent pairs whose first element is one of BP7–BP13 and decides at the first pair
	 * that settles the question. Two such stops decide by direction: [BP8, BP7] is reversed and
	 * [BP7, BP8] is not, while equal numbers move on. When the next stop is outside that set, the
	 * order is reversed only if the current number is 7, since 7 - 6 == 1. Pairs starting with any
	 * other stop are skipped.
	 */
	public static boolean isReversedBpOrder(List<FreeMrtShuttle> shuttles){
		if(shuttles == null || shuttles.isEmpty()){
			return false;
		}
		for(FreeMrtShuttle model:shuttles){
			int index = shuttles.indexOf(model);
			if(index+1 >= shuttles.size()){
				break;
			}
			if(ContingencyUtils.isBpShuttleStop(model.getCode()) && ContingencyUtils.isBpShuttleStop(shuttles.get(index+1).getCode())){
				String track1 = shuttles.get(index).getCode();
				String track2 = shuttles.get(index+1).getCode();
				track1 = track1.replace("BP", "");
				track2 = track2.replace("BP", "");
				
				try{
					if(Integer.valueOf(track1) < Integer.valueOf(track2)){
						return false;
					}else if(Integer.valueOf(track1) > Integer.valueOf(track2)){
						return true;
					}
				}catch(Exception e){}
			}else if(ContingencyUtils.isBpShuttleStop(model.getCode()) && !ContingencyUtils.isBpShuttleStop(shuttles.get(index+1).getCode())){
				String track1 = shuttles.get(index).getCode();
				track1 = track1.replace("BP", "");
				
				int first = Integer.valueOf(track1)-6;
				return first==1;
			}
		}
		
		return false;
	}

	/**
	 * Remove duplicate elements from comma-delimited string.
	 */
	public static String dedupeCommaList(String str){
		// The split tolerates spaces around commas, LinkedHashSet keeps first-seen order, and
		// toString with the brackets removed rejoins items with ", ". For example, "12 ,5,12"
		// gives "12, 5" and "" gives "".
		Set<String> mapper = new LinkedHashSet<String>(Arrays.asList(str.split("\\s*,\\s*")));
       return mapper.toString().replaceAll("(^\\[|\\]$)", ""); 
	}
	
	/**
	 * Builds a JSON-like array of the line codes and affected stations of the segments
	 * that have affected stations.
	 */
	private static String buildAffectedStationsJson(List<Segment> segments){
		String json = "[";
		int indexer=0;
		
		for(Segment sg:segments){
			String tracker = "{";
			if(indexer>0){
				tracker = ",{";
			}else{
				tracker="{";
			}
			
			if(!sg.getAffectedStations().isEmpty()){
				String segItem = tracker+ "'lineCode':'"+ sg.getLine() + "', " +
							"'stations':'" + sg.getAffectedStations() + "'}";
				
				json += segItem;
				indexer++;
			}
		}
		
		json += "]";
		return json;
	}
	
	/**
	 * Determines if the comma-separated string contains the given value.
	 */
	private static boolean containsCsvValue(String str, String filter){
		boolean contains=false;
		String[] arr = str.split(",");
		for(String str2:arr){
			if(str2.equals(filter)){
				contains = true;
				break;
			}
		}
		return contains;
	}
	
	/**
	 * Determines if the code is a Punggol or Sengkang LRT code.
	 */
	public static boolean isWestOrSouthLine(String lineCode){
		return (lineCode.contains("PE") || lineCode.contains("PW") || lineCode.contains("SE") || lineCode.contains("SW")
				 || lineCode.contains("STC") || lineCode.contains("PTC"));
	}
	
	/**
	 * Returns the free bus service of the first free bus with the given stop code, or an empty string.
	 */
	public static String findFreeBusService(String code, List<FreeBus> freeBuses){
		if(freeBuses != null && !freeBuses.isEmpty()){
			Iterator<FreeBus> it = freeBuses.iterator();
			while(it.hasNext()){
				FreeBus bus = it.next();
				if(bus.getCode().equalsIgnoreCase(code)){
					return bus.getFreeBusService();
				}				
			}
		}
	
		return "";
	}
	
	public static void enableHardwareLayer(View v) {
		// Layer types exist only from API 11, so older devices are left unchanged.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
			v.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}
	}
	
	/**
	 * Common method for disk-loading asset assets.
	 */
	public static String readAssetText(Context context, String strFile) {
		String tContent = null;
		try {
			InputStream is = context.getAssets().open(strFile);

			int size = is.available();

			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();

			tContent = new String(buffer, "UTF-8");

		} catch (IOException e) {

		}
		return tContent;
	}
	/**
	 * Matches the single letters A–J exactly, and "Exit" ignoring case; anything else returns 0,
	 * which is not a valid resource id, so callers must check for it.
	 */
	public static int getExitIconRes(String code){
		if(code.equals("A")){
			return R.drawable.ic_exit_a;
		}else if(code.equals("B")){
			return R.drawable.ic_exit_b;
		}else if(code.equals("C")){
			return R.drawable.ic_exit_c;
		}else if(code.equals("D")){
			return R.drawable.ic_exit_d;
		}else if(code.equals("E")){
			return R.drawable.ic_exit_e;
		}else if(code.equals("F")){
			return R.drawable.ic_exit_f;
		}else if(code.equals("G")){
			return R.drawable.ic_exit_g;
		}else if(code.equals("H")){
			return R.drawable.ic_exit_h;
		}else if(code.equals("I")){
			return R.drawable.ic_exit_i;
		}else if(code.equals("J")){
			return R.drawable.ic_exit_j;
		}else if(code.equalsIgnoreCase("Exit")){
			return R.drawable.ic_exit_exit;
		}else{
			return 0;
		}
	}
	
	/**
	 * Method which intersects two service string
	 * e.g. 881, 883* INTERSECTION 881 = 881
	 */
	public static String intersectBusServices(String busCode, String busCode2){
		if(busCode==null || busCode.isEmpty() || busCode2==null || busCode2.isEmpty()){
			return "";
		}
		
		String localSvc = busCode;
		localSvc = localSvc.replaceAll("\\s+","");
		String[] busListTmp = localSvc.split(",");
		List<String> listBus = new ArrayList<String>();
		for(int x=0;x<busListTmp.length;x++){
			if(busListTmp[x].trim().contains("*")){
				listBus.add(busListTmp[x]);
			}
		}
		
		String fixedFreeBus = busCode;
		fixedFreeBus = fixedFreeBus.replaceAll("\\*", "");
		fixedFreeBus = fixedFreeBus.replaceAll("\\s+","");
		
		String[] entries = fixedFreeBus.split(",");
		
		HashSet<String> set = new HashSet<String>(Arrays.asList(entries));
		String alt = busCode2;
		alt = alt.replaceAll("\\s+","");

		String[] entry2 = alt.split(",");
		HashSet<String> set2 = new HashSet<String>(Arrays.asList(entry2));
		HashSet<String> set3 = new HashSet<String>();
		
	      set3.addAll(set);
	      set3.retainAll(set2);
	    List<String> mergedList = new ArrayList<String>();
	    if(!listBus.isEmpty()){
	    	 
	    	 if(!set3.isEmpty()){
	    	 	for(String str: set3){
	    	 		String co = str;
	    	 		for(String str2:listBus){
	    	 			if(str.equalsIgnoreCase(str2.replaceAll("\\*",""))){
	    	 				co = str2;
	    	 				break;
	    	 			}
	    	 		}
	    	 		mergedList.add(co);
	    	 	}
	    	 	
	    	 	return TextUtils.join(",", mergedList);
	    	 }
	    	return "";	
	    }else{
	   	 return TextUtils.join(",", set3);
	    }
	}
	
	/**
	 * Returns true only when fresh data was downloaded and stored. It returns false when nothing
	 * was newer, when no timestamp is stored yet (importStaticData sets the first one), and on any
	 * failure.
	 */
	public static boolean refreshContingencyData(Context context){
		try{		
			boolean outcome = true;
			String servedTimestamp = fetchServerTimestamp(context);
			String currentTimestamp = AppPreferences.getInstance(context).getTimestamp();
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			int versionCode = AppPreferences.getInstance(context).getVersionCode();
			
			if(currentTimestamp != null && !currentTimestamp.isEmpty()){
				// A failed timestamp fetch yields an empty string, which makes parse throw, so the
				// method returns false without touching stored data.
				boolean upgrade = dateFormat.parse(currentTimestamp).before(dateFormat.parse(servedTimestamp));
				//a different app version also forces a refresh
				upgrade = versionCode != pInfo.versionCode?true:upgrade;
			
				// The new version code is stored before the download, so if that download fails, a
				// later call refreshes only when the server timestamp is newer.
				AppPreferences.getInstance(context).setVersionCode(pInfo.versionCode);
			
				if(currentTimestamp.isEmpty() || upgrade){
					ContingencyStatic stat = fetchStaticContingency(context);
					if(stat == null){
						return false;
					}
					
					//DANGEROUS
					DbUtil.deleteContingecyData(DbUtil.getHelper(context));
					boolean stationsInserted = DbUtil.insertContingencyTrainStations(Arrays.asList(stat.getStations()), DbUtil.getHelper(context));
					boolean linesInserted = DbUtil.insertTrainLines(Arrays.asList(stat.getTrainLines()), DbUtil.getHelper(context));
					DbUtil.insertSeabSchedule(Arrays.asList(stat.getSchedule()), DbUtil.getHelper(context));
					DbUtil.insertContingencyTextLib(Arrays.asList(stat.getTextLib()), DbUtil.getHelper(context));
					
					// The timestamp advances only when both station and line inserts succeed, so a
					// failed insert keeps the old timestamp and the next call tries again.
					if(stationsInserted && linesInserted){
						AppPreferences.getInstance(context).setTimestamp(servedTimestamp);
						return outcome;
					}
					return false;
				}
			}
		}catch(Throwable t){
		}
		return false;
	}
	
	/**
	 * Checks run in order, so "BP" wins over every other code, and codes containing CE get their
	 * own colour even though getLineGroupCode groups CE with CC; codes matching nothing get the
	 * last colour.
	 */
	public static int getLineColorRes(String code){
		int res;
		if(code.contains("BP")){
			res = R.color.cont_color_bp;
		}else if(code.contains("CC")){
			res = R.color.cont_color_cc;
		}else if(code.contains("CE")){
			res = R.color.cont_color_ce;
		}else if(code.contains("CG")){
			res = R.color.cont_color_cg;
		}else if(code.contains("DT")){
			res = R.color.cont_color_dt;
		}else if(code.contains("EW") || code.contains("CG")){
			res = R.color.cont_color_ew;
		}else if(code.contains("NE")){
			res = R.color.cont_color_ne;
		}else if(code.contains("NS")){
			res = R.color.cont_color_ns;
		}else if(code.contains("PE") || code.contains("PW") || code.contains("SE")
				|| code.contains("SW") || code.contains("PTC") || code.contains("STC")){
			res = R.color.cont_color_pe;
		}else{
			res = R.color.cont_color_sw;
		}
		return res;
	}
	/**
	 * Loads the bundled data only when the contingency tables are empty, and otherwise reports
	 * success at once. On success, stores the current time as the timestamp that
	 * refreshContingencyData later compares against.
	 */
	public static boolean importStaticData(Context context){
		try{
			boolean stationsInserted,linesInserted;
			if(DbUtil.isContingencyEmpty(DbUtil.getHelper(context))){
				// A missing asset makes readAssetText return null, so the isEmpty call below
				// throws and the catch returns false.
				String contents = readAssetText(context, "static.json");
				
				//an empty asset counts as success
				if(contents.isEmpty()){
					return true;
				}
				ContingencyStatic stat = new Gson().fromJson(contents, ContingencyStatic.class);
				DbUtil.insertSeabSchedule(Arrays.asList(stat.getSchedule()), DbUtil.getHelper(context));
				stationsInserted = DbUtil.insertContingencyTrainStations(Arrays.asList(stat.getStations()), DbUtil.getHelper(context));
				linesInserted = DbUtil.insertTrainLines(Arrays.asList(stat.getTrainLines()), DbUtil.getHelper(context));
				DbUtil.insertContingencyTextLib(Arrays.asList(stat.getTextLib()), DbUtil.getHelper(context));
				
				if(stationsInserted && linesInserted){
					Date dtobj = new Date();
					String timestamp = dateFormat.format(dtobj);
					AppPreferences.getInstance(context).setTimestamp(timestamp);
					return true;
				}else{
					return false;
				}
			}else{
				return true;
			}
		}catch(Throwable ex){
			return false;
		}
	}
	
	
	/**
	 * Fetches the static contingency data and parses it into a ContingencyStatic,
	 * or returns null.
	 */
	public static ContingencyStatic fetchStaticContingency(Context context){
		try{
			String response = null;
			response = postJson(context.getResources().getString(R.string.cont_item_static_url));
			
			if(response!=null && !response.isEmpty()){
			    Gson gson = new Gson();
			    JSONObject jobj = new JSONObject(response);
			    String code = jobj.get("code").toString();
			    
			    if(code.equalsIgnoreCase("0")){
			    	String json = jobj.get("message").toString();
			    	ContingencyStatic stat = gson.fromJson(json, ContingencyStatic.class);
				 	return stat;
			    }else{
			    	return null;
			    }
			}else{
				return null;
			}
		}catch(Exception ex){
			return null;
		}
	}
	
	/**
	 * The reply must carry "timestamp" in dateFormat's pattern; a null response, missing field or
	 * any other error gives an empty string.
	 */
	private static String fetchServerTimestamp(Context context){
		try{
			String response = null;
			response = postJson(context.getResources().getString(R.string.cont_timestamp_url));
			JSONObject messages = new JSONObject(response);
			return messages.get("timestamp").toString();
		}catch(Exception ex){
			return "";
		}
	}
	
	private static CognitoCachingCredentialsProvider credentialsProvider;
	/**
	 * Uses the same "code"/"message" envelope as fetchStaticContingency, but returns the message
	 * text without parsing it.
	 */
	public static String fetchDynamicMessage(Context context){
		try{
			String response = null;
			response = postJson(context.getResources().getString(R.string.cont_item_dynamic_url));
			
			if(response!=null && !response.isEmpty()){
			    JSONObject jobj = new JSONObject(response);
			    String code = jobj.get("code").toString();
			    
			    if(code.equalsIgnoreCase("0")){
			    	String json = jobj.get("message").toString();
				 	return json;
			    }else{
			    	return null;
			    }
			}else{
				return null;
			}
		}catch(Exception ex){
			return null;
		}
	}
	
	/**
	 * Posts to the given URL and returns the response body, or null on failure.
	 */
	public static String postJson(String url){
		 StringBuffer sb = null;
		HttpURLConnection urlConnection = null;
		String result;
		 try {
		     URL requestUrl = new URL(url);
		 
			 urlConnection = (HttpURLConnection) requestUrl.openConnection();    
		 	urlConnection.setConnectTimeout(30 * 1000);
		 	urlConnection.setReadTimeout(30 * 1000);
		 	urlConnection.setRequestMethod("POST");
		 	urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		 	urlConnection.setRequestProperty("Accept", "text/plain, */*");
		 	urlConnection.setDoOutput(true);
		    
		     InputStream istream = urlConnection.getInputStream();
	         BufferedReader reader = new BufferedReader(new InputStreamReader(istream));
	            String line;
	            sb = new StringBuffer();
	            while ((line = reader.readLine()) != null) {
	 	            // Every line, including the last, ends in '\r', so the body carries a trailing
	 	            // carriage return that JSON parsing treats as whitespace.
	 	            sb = sb.append(line).append('\r');
	            }
	            reader.close();	           
	            result = sb.toString();
	            
		 }catch (Throwable e) {
	         if (urlConnection != null) {
	            urlConnection.disconnect();
	         }
	         return null;
	 	}
		 
		if (urlConnection != null) {
	         	urlConnection.disconnect();
	 	}
		return result;
	}
	
	/**
	 * Returns the extra bridging shuttle stop for the given station code, or null if it has none.
	 */
	private static FreeMrtShuttle getBridgingShuttle(String stationCode){
		FreeMrtShuttle shuttle;
		if(stationCode.equalsIgnoreCase("DT12|NE7")){
			shuttle = new FreeMrtShuttle();
			shuttle.setCode("LI1234");
			shuttle.setDirection("HarbourFront");
			shuttle.setExitPoint("E");
			shuttle.setTrainLine("NEL");
		}else if(stationCode.equalsIgnoreCase("EW27")){
			shuttle = new FreeMrtShuttle();
			shuttle.setCode("N2801");
			shuttle.setDirection("Pasir Ris");
			shuttle.setExitPoint("B");
			shuttle.setTrainLine("EWL");
		}else if(stationCode.equalsIgnoreCase("DT22")){
			shuttle = new FreeMrtShuttle();
			shuttle.setCode("00000");
			shuttle.setDirection("Expo");
			shuttle.setExitPoint("");
			shuttle.setTrainLine("DTL");
		}else{
			shuttle = null;
		}
		return shuttle;
	}
	
	/**
	 * Builds a new provider on every call and replaces the shared static field with it; the region
	 * is fixed to US East 1.
	 */
	public static CognitoCachingCredentialsProvider getCredentialsProvider(Context context) {
        // The Cognito credentials provider object will identify 
        // the application to Cognito.
        credentialsProvider = new CognitoCachingCredentialsProvider(
            context,                                        // application context
            "YOUR_AWS_ACCOUNT_ID",                          // AWS Account ID
            "YOUR_COGNITO_IDENTITY_POOL_ID",                // Cognito pool ID
            "YOUR_UNAUTH_ROLE_ARN",                         // ARN of the IAM role
            "",                                             // Key providing developer-authenticated identities
            Regions.US_EAST_1                                   // Region containing the pool
        );
        
        return credentialsProvider;
    }
}
