// Stand-in server (test side): the SOAP operations of the MRT/LRT, taxi and cycling screens.
package standin.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Element names follow the readers of webservice/TrainStation(+Exit, Direction), PointsOfInterest
 * (+Attraction), TrainServiceTimeTable(+Body), RailFare(+StationExit, ExitPointDescription),
 * TaxiOperator, TaxiOperatorDetail(+Content), TaxiStand, CyclingPath(+PolyLine, PathLength,
 * BicycleRacksNearby, ParkLinkage). Nearby operations take arg0 longitude, arg1 latitude (the order
 * the app's callers send them in) and arg2 a radius in km. Where nothing matches, the station and
 * stand lookups answer with the single "no result" record the app looks for (station id 0, stand
 * with an empty location code) carrying the message.
 */
public final class RailOps {

    private RailOps() {
    }

    static void register(Map<String, Soap.Op> ops) {
        // getOpTrainStations is HomeOps'.
        ops.put("getOpTrainStationsByKeywords", a -> orNoStation(stations(s -> Data.matches(s, a.str(0), "name", "stationCode")),
                "No MRT/LRT station matches " + a.str(0) + "."));
        ops.put("getOpTrainStationsNearby", RailOps::stationsNearby);
        ops.put("getOpTrainStationById", a -> station(a.integer(0)));
        ops.put("getPointsOfInterestByTrainStationExitId", a -> pointsOfInterest(a.integer(0)));
        ops.put("getTrainServiceTimeTableById", a -> timetable(a.integer(0)));
        ops.put("getRailFare", a -> railFare(a.integer(0), a.integer(1)));
        ops.put("getTaxiOperators", a -> Data.where("taxi_operators", r -> true));
        ops.put("getTaxiOperatorDetailsByOperatorId", a -> operatorDetails(a.str(0)));
        ops.put("getTaxiStands", a -> Data.where("taxi_stands", r -> true));
        ops.put("getTaxiStandsNearby", RailOps::standsNearby);
        ops.put("getCyclingPathsByType", a -> cyclingPaths(a.str(0)));
        ops.put("getCyclingPathByIdV2", a -> cyclingPath(a.integer(0)));
    }

    private static List<Map<String, Object>> stations(java.util.function.Predicate<Map<String, Object>> test) {
        return Data.where("train_stations", r -> !Boolean.FALSE.equals(r.get("_operational")) && test.test(r));
    }

    private static List<Map<String, Object>> orNoStation(List<Map<String, Object>> found, String message) {
        if (!found.isEmpty()) return found;
        List<Map<String, Object>> none = new ArrayList<>();
        none.add(Data.map("trainStationId", 0, "name", "", "bicycleRacksTotal", 0, "extraMessage", message));
        return none;
    }

    static Object stationsNearby(Soap.Args a) {
        Double lng = a.dbl(0);
        Double lat = a.dbl(1);
        Double km = a.dbl(2);
        if (lng == null || lat == null) throw new Soap.Fault(a.operation + " needs a position");
        return orNoStation(Data.nearby(stations(r -> true), lat, lng, (km == null ? 1 : km) * 1000, "distance"),
                "No MRT/LRT station within " + (km == null ? 1 : km) + " km.");
    }

    static Object station(Integer id) {
        List<Map<String, Object>> found = stations(r -> id != null && id.longValue() == Data.num(r.get("trainStationId")));
        return found.isEmpty() ? null : found.get(0);
    }

    /** The station an exit belongs to, or null. */
    private static Map<String, Object> stationOfExit(int exitId) {
        for (Map<String, Object> s : Data.list("train_stations")) {
            for (Object e : (List<?>) s.get("exits")) {
                if (Data.num(((Map<?, ?>) e).get("id")) == exitId) return s;
            }
        }
        return null;
    }

    private static List<String> attractions(Object exitId) {
        Map<String, Object> r = Data.byId("train_exit_attractions", "exitId", exitId);
        List<String> out = new ArrayList<>();
        if (r != null) for (Object o : (List<?>) r.get("attractions")) out.add(String.valueOf(o));
        return out;
    }

    static Object pointsOfInterest(Integer exitId) {
        if (exitId == null) throw new Soap.Fault("getPointsOfInterestByTrainStationExitId needs an exit id");
        Map<String, Object> station = stationOfExit(exitId);
        if (station == null) throw new Soap.Fault("No such exit: " + exitId);
        String label = "";
        for (Object e : (List<?>) station.get("exits")) {
            if (Data.num(((Map<?, ?>) e).get("id")) == exitId) label = Data.str(((Map<?, ?>) e).get("label"));
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (String s : attractions(exitId)) list.add(Data.map("description", s));
        return Data.map("exitId", exitId, "label", label, "attractions", list);
    }

    /** First and last trains of one direction: one header each, with a line per day type. */
    static Object timetable(Integer id) {
        Map<String, Object> t = Data.byId("train_timetables", "serviceTimeTableId", id);
        if (t == null) return new ArrayList<>();
        String[] days = {"Weekdays", "Saturdays", "Sundays & public holidays"};
        List<Map<String, Object>> out = new ArrayList<>();
        for (String[] part : new String[][] {{"First train", "first"}, {"Last train", "last"}}) {
            List<?> times = (List<?>) t.get(part[1]);
            List<Map<String, Object>> body = new ArrayList<>();
            for (int i = 0; i < days.length && i < times.size(); i++) body.add(Data.map("lineString", days[i] + ": " + times.get(i)));
            out.add(Data.map("header", part[0], "body", body));
        }
        return out;
    }

    private static List<Map<String, Object>> fareExits(Map<String, Object> station) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object o : (List<?>) station.get("exits")) {
            Map<?, ?> e = (Map<?, ?>) o;
            List<Map<String, Object>> descriptions = new ArrayList<>();
            for (String s : attractions(e.get("id"))) descriptions.add(Data.map("exitPointDescription", s));
            out.add(Data.map("id", e.get("id"), "exitPoint", e.get("label"), "exitPointDescriptions", descriptions,
                    "latitude", station.get("latitude"), "longitude", station.get("longitude"),
                    "trainStationComplexId", station.get("trainStationId")));
        }
        return out;
    }

    /**
     * arg0 origin, arg1 destination station id. The distance is the straight line between the two
     * stations (km, one decimal); the fares are those of the first distance band that covers it.
     */
    static Object railFare(Integer from, Integer to) {
        @SuppressWarnings("unchecked")
        Map<String, Object> start = (Map<String, Object>) station(from);
        @SuppressWarnings("unchecked")
        Map<String, Object> end = (Map<String, Object>) station(to);
        if (start == null || end == null) throw new Soap.Fault("Unknown station: " + (start == null ? from : to));
        double km = Math.round(Data.distance(start, Data.num(end.get("latitude")), Data.num(end.get("longitude"))) / 100.0) / 10.0;
        Map<String, Object> band = null;
        for (Map<String, Object> b : Data.list("rail_fares")) {
            if (km <= Data.num(b.get("upToKm"))) {
                band = b;
                break;
            }
        }
        return Data.map("startName", start.get("name"), "endName", end.get("name"), "distance", km,
                "adultFare", band.get("adult"), "studentFare", band.get("student"), "seniorFare", band.get("senior"),
                "startExits", fareExits(start), "endExits", fareExits(end));
    }

    /** arg0 operator id: the operator's fare sections, each a title with its lines. */
    static Object operatorDetails(String operatorId) {
        Map<String, Object> op = Data.byId("taxi_operators", "operatorId", operatorId);
        if (op == null) throw new Soap.Fault("No such taxi operator: " + operatorId);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object o : (List<?>) op.get("_details")) {
            Map<?, ?> d = (Map<?, ?>) o;
            List<Map<String, Object>> contents = new ArrayList<>();
            for (Object line : (List<?>) d.get("lines")) contents.add(Data.map("lineString", line));
            out.add(Data.map("title", d.get("title"), "contents", contents));
        }
        return out;
    }

    static Object standsNearby(Soap.Args a) {
        Double lng = a.dbl(0);
        Double lat = a.dbl(1);
        Double km = a.dbl(2);
        if (lng == null || lat == null) throw new Soap.Fault(a.operation + " needs a position");
        List<Map<String, Object>> found = Data.nearby(Data.list("taxi_stands"), lat, lng, (km == null ? 1 : km) * 1000, "distance");
        if (found.isEmpty()) {
            found.add(Data.map("locationCode", "", "description", "", "imageWaitTime", 0,
                    "extraMessage", "No taxi stand within " + (km == null ? 1 : km) + " km."));
        }
        return found;
    }

    /** arg0 type: "C" cycling towns, "P" parks, "PC" park connectors; the paths' summaries with their lines. */
    static Object cyclingPaths(String type) {
        String t = type == null ? "" : type.trim().toUpperCase(Locale.ROOT);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> p : Data.where("cycling_paths", r -> t.equals(r.get("_type")))) {
            out.add(Data.map("cyclingPathId", p.get("cyclingPathId"), "name", p.get("name"),
                    "pathOverlayColor", p.get("pathOverlayColor"), "parkConnectorOverlayColor", p.get("parkConnectorOverlayColor"),
                    "pathOverlays", p.get("pathOverlays"), "parkConnectorOverlays", p.get("parkConnectorOverlays")));
        }
        return out;
    }

    /** arg0 path id: the whole path, its text lists as lineString records. */
    static Object cyclingPath(Integer id) {
        Map<String, Object> p = Data.byId("cycling_paths", "cyclingPathId", id);
        if (p == null) throw new Soap.Fault("No such cycling path: " + id);
        for (String list : new String[] {"pathLength", "bicycleRacksNearby", "parkLinkage"}) {
            List<Map<String, Object>> lines = new ArrayList<>();
            for (Object line : (List<?>) p.get(list)) lines.add(Data.map("lineString", line));
            p.put(list, lines);
        }
        return p;
    }
}
