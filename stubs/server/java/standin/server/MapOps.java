// Stand-in server (test side): the SOAP operations of the map (map/TrafficMapFragment: Traffic
// Smart layers, Park and Ride, bus stop windows) and of the weather screen (ui/WeatherActivity).
package standin.server;

import java.time.DayOfWeek;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Element names follow the readers of webservice/TrafficCamera, TrafficIncident, ErpGantry,
 * ParkingGuideCarPark, ParkNRideCarPark, RegularBusStop2, RegularBusService2, ZoneWeatherInfo,
 * PlaceWeatherInfo and FloodCamera. Nearby operations take arg0 longitude, arg1 latitude (the
 * order the app's callers send them in) and arg2 the radius in km, and answer nearest first with
 * the distance in metres. Flood camera images are www/cdn.transit.example/floodcam/ID.png.
 */
public final class MapOps {
    static final String FLOOD_IMAGE_BASE = "https://cdn.transit.example/floodcam/";
    static final ZoneId LOCAL = ZoneId.of("Asia/Singapore");

    private MapOps() {
    }

    static void register(Map<String, Soap.Op> ops) {
        ops.put("getTrafficCameras", a -> TrafficOps.cameras(Data.where("traffic_cameras", r -> true)));
        ops.put("getTrafficIncidentsNearby", a -> withExtra(nearby("traffic_incidents", a)));
        ops.put("getOpErpGantries", a -> erpGantries(LocalDateTime.now(LOCAL)));
        ops.put("getParkingGuideCarParksNearby", a -> withExtra(nearby("car_parks", a)));
        ops.put("getParkNRideCarParksByRegion", MapOps::parkNRide);
        // Other areas may serve these two from the same bus data; the first one registered stays.
        ops.putIfAbsent("getBusStopsNearby", a -> busStops(nearby("bus_stops", a)));
        ops.putIfAbsent("getBusServicesByStopId", MapOps::servicesAtStop);
        ops.put("getIslandZoneWeatherInfo", a -> zoneWeather());
        ops.put("getIslandPlaceWeatherInfo", a -> placeWeather());
    }

    /** Records of the file within arg2 km of (arg1 latitude, arg0 longitude), nearest first. */
    static List<Map<String, Object>> nearby(String file, Soap.Args a) {
        Double lng = a.dbl(0);
        Double lat = a.dbl(1);
        Double km = a.dbl(2);
        if (lng == null || lat == null) throw new Soap.Fault(a.operation + " needs a position");
        return Data.nearby(Data.list(file), lat, lng, (km == null ? 1 : km) * 1000, "distance");
    }

    static List<Map<String, Object>> withExtra(List<Map<String, Object>> records) {
        for (Map<String, Object> r : records) {
            r.putIfAbsent("distance", 0);
            r.putIfAbsent("extraMessage", "");
        }
        return records;
    }

    /** The data's roadName is the stop's streetName. */
    static List<Map<String, Object>> busStops(List<Map<String, Object>> stops) {
        for (Map<String, Object> s : stops) s.put("streetName", s.get("roadName"));
        return withExtra(stops);
    }

    /** arg0 bus stop id: the services whose route calls there. */
    static Object servicesAtStop(Soap.Args a) {
        String stop = a.str(0);
        return Data.where("bus_services", r -> stop != null && r.get("_stops") instanceof List && ((List<?>) r.get("_stops")).contains(stop));
    }

    /**
     * All gantries with the rate charged now: weekdays follow the gantry's time slots (from
     * inclusive, to exclusive); weekends and time outside every slot charge nothing.
     */
    static List<Map<String, Object>> erpGantries(LocalDateTime now) {
        List<Map<String, Object>> out = withExtra(Data.where("erp_gantries", r -> true));
        boolean weekday = now.getDayOfWeek() != DayOfWeek.SATURDAY && now.getDayOfWeek() != DayOfWeek.SUNDAY;
        LocalTime time = now.toLocalTime();
        for (Map<String, Object> g : out) {
            double rate = 0;
            for (Object o : (List<?>) g.get("_rates")) {
                Map<?, ?> slot = (Map<?, ?>) o;
                LocalTime from = LocalTime.parse(Data.str(slot.get("from")));
                LocalTime to = LocalTime.parse(Data.str(slot.get("to")));
                if (weekday && !time.isBefore(from) && time.isBefore(to)) rate = Data.num(slot.get("rate"));
            }
            g.put("currentRate", rate);
            g.put("isOperating", rate > 0);
        }
        return out;
    }

    /** arg0 region ("NorthWest" matches "North West"); no region gives every car park. */
    static Object parkNRide(Soap.Args a) {
        String region = a.str(0) == null ? null : key(a.str(0));
        return Data.where("park_n_ride_car_parks", r -> region == null || region.isEmpty() || region.equals(key(Data.str(r.get("_region")))));
    }

    private static String key(String region) {
        return region.replaceAll("[^A-Za-z]", "").toLowerCase(Locale.ROOT);
    }

    /** Zones with the colour of their PSI band (good, moderate, unhealthy, very unhealthy, hazardous). */
    static List<Map<String, Object>> zoneWeather() {
        List<Map<String, Object>> out = Data.where("zone_weather", r -> true);
        for (Map<String, Object> z : out) {
            double psi = Data.num(z.get("psi24Hour"));
            z.put("psi24HourColor", psi <= 50 ? "#33CC33" : psi <= 100 ? "#3366FF" : psi <= 200 ? "#FFCC00" : psi <= 300 ? "#FF6600" : "#CC0000");
        }
        return out;
    }

    /** Places, each with its flood cameras (looked up by id) and their image URLs. */
    static List<Map<String, Object>> placeWeather() {
        List<Map<String, Object>> out = Data.where("place_weather", r -> true);
        for (Map<String, Object> p : out) {
            List<Map<String, Object>> cams = new ArrayList<>();
            for (Object id : (List<?>) p.get("_floodCameras")) {
                Map<String, Object> c = Data.byId("flood_cameras", "cctvId", id);
                if (c == null) continue;
                c.put("imageUrl", FLOOD_IMAGE_BASE + id + ".png");
                cams.add(c);
            }
            p.put("mtmFloodCameras", cams);
        }
        return out;
    }
}
