// Stand-in server (test side): the SOAP operations of the journey planner (mtm/lite/webservice/SoapServiceBindingStub).
package standin.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Element names follow the readers of mtm/lite/model: RegularBusStop, OpTrainStation(+Exit,
 * Direction, ParkNRide), BusStops(+BusStopsDetails), TrainDetails, TrainStations and
 * TrainStationsDetails. Nearby operations take arg0 longitude, arg1 latitude, arg2 radius in km.
 * A train line is the set of operational stations whose codes share a prefix (NS, EW...), in the
 * order of the code numbers; routes are computed along it.
 */
public final class JourneyOps {

    private JourneyOps() {
    }

    static void register(Map<String, Soap.Op> ops) {
        ops.putIfAbsent("getBusStopsByKeywords", JourneyOps::stopsByKeywords);
        ops.putIfAbsent("getOpTrainStationsNearby", JourneyOps::stationsNearby);
        ops.put("getOpTrainStationsExt", a -> stations());
        ops.put("getOpTrainStationsByAddress", JourneyOps::stationsByAddress);
        ops.put("getBusRoutingInfoWithLocation", JourneyOps::busRoute);
        ops.put("getTrainRoutingInfo", JourneyOps::trainRoute);
        ops.put("getTrainRoutingListingByType", JourneyOps::trainListing);
    }

    /** arg0 keywords: stops whose id, name or road contains them. */
    static Object stopsByKeywords(Soap.Args a) {
        String k = a.str(0);
        return busStops(Data.where("bus_stops", r -> !Data.isBlank(k) && Data.matches(r, k, "busStopId", "description", "roadName")));
    }

    static List<Map<String, Object>> busStops(List<Map<String, Object>> stops) {
        for (Map<String, Object> s : stops) {
            s.put("streetName", s.get("roadName"));
            s.putIfAbsent("distance", 0);
            s.put("extraMessage", "");
        }
        return stops;
    }

    static List<Map<String, Object>> stations() {
        List<Map<String, Object>> out = Data.where("train_stations", r -> !Boolean.FALSE.equals(r.get("_operational")));
        for (Map<String, Object> s : out) s.putIfAbsent("distance", 0);
        return out;
    }

    static Object stationsNearby(Soap.Args a) {
        Double lng = a.dbl(0), lat = a.dbl(1), km = a.dbl(2);
        if (lng == null || lat == null) throw new Soap.Fault(a.operation + " needs a position");
        return Data.nearby(stations(), lat, lng, (km == null ? 1 : km) * 1000, "distance");
    }

    /** arg0 address: stations named by it, else the stations within 1 km of the places it names. */
    static Object stationsByAddress(Soap.Args a) {
        String text = a.str(0);
        List<Map<String, Object>> out = new ArrayList<>();
        if (Data.isBlank(text)) return out;
        for (Map<String, Object> s : stations()) {
            if (Data.matches(s, text, "name", "stationCode")) out.add(s);
        }
        if (!out.isEmpty()) return out;
        for (Map<String, Object> p : Data.where("places", r -> Data.matches(r, text, "name", "address"))) {
            for (Map<String, Object> s : Data.nearby(stations(), Data.num(p.get("latitude")), Data.num(p.get("longitude")), 1000, "distance")) {
                if (out.stream().noneMatch(o -> o.get("trainStationId").equals(s.get("trainStationId")))) out.add(s);
            }
        }
        return out;
    }

    /**
     * arg0 service, arg1 boarding stop name, arg2 alighting stop name, arg3/arg4 boarding
     * longitude/latitude, arg5/arg6 alighting longitude/latitude. The stops from the service's stop
     * nearest the boarding point to the one nearest the alighting point (either way round when the
     * service runs both ways).
     */
    static Object busRoute(Soap.Args a) {
        Map<String, Object> service = Data.byId("bus_services", "busServiceId", a.str(0));
        if (service == null) return null;
        List<Map<String, Object>> stops = Data.busStops((List<?>) service.get("_stops"));
        int board = stopIndex(stops, a.str(1), a.dbl(4), a.dbl(3));
        int alight = stopIndex(stops, a.str(2), a.dbl(6), a.dbl(5));
        if (board < 0 || alight < 0 || board == alight || alight < board && Data.num(service.get("maxDirections")) < 2) return null;
        int step = alight > board ? 1 : -1;
        List<Map<String, Object>> details = new ArrayList<>();
        for (int i = board; i != alight + step; i += step) {
            Map<String, Object> s = stops.get(i);
            details.add(Data.map("busStopName", s.get("description"), "busStopRoadName", s.get("roadName"),
                    "busStopLatitude", s.get("latitude"), "busStopLongitude", s.get("longitude"),
                    "busServiceNumber", service.get("busServiceId"), "busServiceOperator", "SBST", "busServiceOperatorColor", "#6D2077"));
        }
        return Data.map("numberOfStops", details.size() - 1, "endBusStopId", stops.get(alight).get("busStopId"), "stops", details);
    }

    /** The stop named so, else the stop nearest the point; -1 when neither is given. */
    private static int stopIndex(List<Map<String, Object>> stops, String name, Double lat, Double lng) {
        int best = -1;
        double bestD = Double.MAX_VALUE;
        for (int i = 0; i < stops.size(); i++) {
            if (name != null && name.equalsIgnoreCase(Data.str(stops.get(i).get("description")))) return i;
            if (lat != null && lng != null) {
                double d = Data.distance(stops.get(i), lat, lng);
                if (d < bestD) {
                    bestD = d;
                    best = i;
                }
            }
        }
        return best;
    }

    /** Operational stations by line prefix, each line in code order. */
    static Map<String, List<Map<String, Object>>> lines() {
        Map<String, List<Map<String, Object>>> lines = new TreeMap<>();
        for (Map<String, Object> s : stations()) {
            lines.computeIfAbsent(line(s), k -> new ArrayList<>()).add(s);
        }
        for (List<Map<String, Object>> l : lines.values()) l.sort((x, y) -> Integer.compare(codeNumber(x), codeNumber(y)));
        return lines;
    }

    private static String line(Map<String, Object> station) {
        return Data.str(station.get("stationCode")).replaceAll("\\d", "");
    }

    private static int codeNumber(Map<String, Object> station) {
        String digits = Data.str(station.get("stationCode")).replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    /** The stations from one to the other along their common line (both included); null if none. */
    private static List<Map<String, Object>> ride(Map<String, Object> from, Map<String, Object> to) {
        if (from == null || to == null || !line(from).equals(line(to))) return null;
        List<Map<String, Object>> line = lines().get(line(from));
        int i = indexOf(line, from), j = indexOf(line, to);
        if (i < 0 || j < 0 || i == j) return null;
        List<Map<String, Object>> out = new ArrayList<>();
        for (int k = i; k != j + (j > i ? 1 : -1); k += j > i ? 1 : -1) out.add(line.get(k));
        return out;
    }

    private static int indexOf(List<Map<String, Object>> line, Map<String, Object> station) {
        for (int k = 0; k < line.size(); k++) {
            if (line.get(k).get("trainStationId").equals(station.get("trainStationId"))) return k;
        }
        return -1;
    }

    /** The terminal the ride heads for. */
    private static String towards(List<Map<String, Object>> ride) {
        List<Map<String, Object>> line = lines().get(line(ride.get(0)));
        boolean up = indexOf(line, ride.get(ride.size() - 1)) > indexOf(line, ride.get(0));
        return Data.str(line.get(up ? line.size() - 1 : 0).get("name"));
    }

    private static Map<String, Object> stationDetails(Map<String, Object> s, int transferId, String towards, int stopsLeft) {
        return Data.map("trainStationName", s.get("name"), "trainStationLatitude", s.get("latitude"),
                "trainStationLongitude", s.get("longitude"), "trainStationLineCode", s.get("stationCode"),
                "trainStationLineColor", s.get("stationColor"), "transferId", transferId, "towards", towards,
                "lineNo", line(s), "trainStationId", s.get("trainStationId"), "noOfStops", stopsLeft);
    }

    /**
     * arg0 boarding station id, arg1 alighting station id, arg2 listing type. TrainDetails: the
     * origin (the boarding station), one transfer per ride (its alighting station, stops and
     * direction) and the stops of every ride after boarding, tagged with the ride's transferId.
     */
    static Object trainListing(Soap.Args a) {
        Map<String, Object> from = Data.byId("train_stations", "trainStationId", a.str(0));
        Map<String, Object> to = Data.byId("train_stations", "trainStationId", a.str(1));
        List<Map<String, Object>> ride = ride(from, to);
        if (ride == null) return null;
        String towards = towards(ride);
        int n = ride.size() - 1;
        List<Map<String, Object>> stops = new ArrayList<>();
        for (int k = 1; k <= n; k++) stops.add(stationDetails(ride.get(k), 1, towards, n - k));
        return Data.map("origin", stationDetails(from, 0, towards, n), "transfers", List.of(stationDetails(to, 1, towards, n)),
                "stops", stops);
    }

    /** arg0 boarding station name, arg1 alighting station name: TrainStations along the ride. */
    static Object trainRoute(Soap.Args a) {
        List<Map<String, Object>> ride = ride(stationNamed(a.str(0)), stationNamed(a.str(1)));
        if (ride == null) return null;
        String towards = towards(ride);
        List<Map<String, Object>> stops = new ArrayList<>();
        for (int k = 0; k < ride.size(); k++) stops.add(stationDetails(ride.get(k), 1, towards, ride.size() - 1 - k));
        return Data.map("numberOfStops", ride.size() - 1, "endLineNo", line(ride.get(ride.size() - 1)), "stops", stops);
    }

    /** The station of that name ("Orchard" or "Orchard MRT Station"), exact name first. */
    private static Map<String, Object> stationNamed(String name) {
        if (Data.isBlank(name)) return null;
        String n = name.trim().toLowerCase(Locale.ROOT);
        Map<String, Object> partial = null;
        for (Map<String, Object> s : stations()) {
            String sn = Data.str(s.get("name")).toLowerCase(Locale.ROOT);
            if (sn.equals(n)) return s;
            if (partial == null && n.startsWith(sn)) partial = s;
        }
        return partial;
    }
}
