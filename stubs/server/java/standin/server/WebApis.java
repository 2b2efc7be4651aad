// Stand-in server (test side): the map web APIs the app calls (OneMap search; Google geocode, places
// nearby search and directions) and the server time service, answered from the data set.
package standin.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * Shapes follow the app's readers: i/OneMapSearch (results[].SEARCHVAL/LATITUDE/LONGITUDE),
 * i/ReverseGeocoder (status, results[].formatted_address), mtm/lite/webservice/HttpConnection and
 * ParseJson (geocode results[].geometry.location; nearby results[].name; directions
 * routes[].legs[].steps[] with transit_details).
 */
public final class WebApis {
    static final String TIME_PATH = "/time/utc";
    static final int ONEMAP_PAGE_SIZE = 10;
    /** Walking speed in m/s, bus and train speeds for the directions answer. */
    static final double WALK = 1.3, BUS = 6.0, TRAIN = 12.0;
    /** Farthest walk to or from a stop or station in a transit route, in metres. */
    static final double MAX_WALK = 1200;

    private WebApis() {
    }

    /**
     * None of these handlers reads a key parameter, so requests without a key are answered;
     * Google's web services refuse a request that lacks a valid key, with REQUEST_DENIED.
     */
    static void register(Map<String, StandInServer.Route> routes) {
        routes.put("developers.onemap.sg/commonapi/search", WebApis::oneMapSearch);
        routes.put("maps.googleapis.com/maps/api/geocode/json", WebApis::geocode);
        routes.put("maps.googleapis.com/maps/api/place/nearbysearch/json", WebApis::nearbySearch);
        routes.put("maps.googleapis.com/maps/api/directions/json", WebApis::directions);
        routes.put("cdn.transit.example" + TIME_PATH, q -> StandInServer.Reply.text(utcNow()));
    }

    /** The current UTC time as "yyyy-MM-dd HH:mm:ss", the form util/BusArrivalUtils2 and view/ChartFactory parse. */
    static String utcNow() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    /** searchVal: case-insensitive match on a place's name or address; pageNum counts from 1. */
    static StandInServer.Reply oneMapSearch(Map<String, String> q) {
        String keyword = q.getOrDefault("searchVal", "");
        List<Map<String, Object>> found = Data.where("places", r -> !Data.isBlank(keyword) && Data.matches(r, keyword, "name", "address"));
        int page = q.containsKey("pageNum") ? Math.max(1, Integer.parseInt(q.get("pageNum"))) : 1;
        List<Object> results = new ArrayList<>();
        for (int i = (page - 1) * ONEMAP_PAGE_SIZE; i < Math.min(found.size(), page * ONEMAP_PAGE_SIZE); i++) {
            Map<String, Object> p = found.get(i);
            Map<String, Object> r = Data.map("SEARCHVAL", p.get("name"), "BLK_NO", p.get("blk"), "ROAD_NAME", p.get("road"),
                    "BUILDING", p.get("name"), "ADDRESS", p.get("address"), "POSTAL", p.get("postal"));
            if (!"N".equalsIgnoreCase(q.get("returnGeom"))) {
                r.put("LATITUDE", Data.str(p.get("latitude")));
                r.put("LONGITUDE", Data.str(p.get("longitude")));
            }
            results.add(r);
        }
        int pages = (found.size() + ONEMAP_PAGE_SIZE - 1) / ONEMAP_PAGE_SIZE;
        return StandInServer.Reply.json(Data.map("found", found.size(), "totalNumPages", pages, "pageNum", page, "results", results));
    }

    /** latlng: places nearest first (at most 5); address: places whose name or address contains it. */
    static StandInServer.Reply geocode(Map<String, String> q) {
        List<Map<String, Object>> found;
        if (q.containsKey("latlng")) {
            double[] at = latLng(q.get("latlng"));
            found = Data.nearby(Data.list("places"), at[0], at[1], Double.MAX_VALUE, null);
            if (found.size() > 5) found = found.subList(0, 5);
        } else {
            // A request with neither latlng nor address reaches this branch with empty text and so
            // gets ZERO_RESULTS, whereas Google answers such a request with INVALID_REQUEST.
            String address = q.getOrDefault("address", "");
            found = Data.where("places", r -> !Data.isBlank(address) && Data.matches(r, address, "name", "address"));
        }
        List<Object> results = new ArrayList<>();
        for (Map<String, Object> p : found) {
            results.add(Data.map("formatted_address", p.get("address"), "name", p.get("name"), "types", p.get("types"),
                    "geometry", Data.map("location", location(p))));
        }
        return StandInServer.Reply.json(Data.map("status", results.isEmpty() ? "ZERO_RESULTS" : "OK", "results", results));
    }

    /** location, radius (metres), types (a|b|c): places of those types in range, nearest first. */
    static StandInServer.Reply nearbySearch(Map<String, String> q) {
        double[] at = latLng(q.get("location"));
        // Without a radius this stub searches 1000 m, while Google's Nearby Search rejects a
        // request that has no radius unless rankby=distance is given.
        double radius = q.containsKey("radius") ? Double.parseDouble(q.get("radius")) : 1000;
        List<String> types = q.containsKey("types") ? List.of(q.get("types").split("\\|")) : null;
        List<Object> results = new ArrayList<>();
        // Matches come nearest first, all in one answer, while Google ranks by prominence by
        // default and gives at most 20 per page with a next_page_token.
        for (Map<String, Object> p : Data.nearby(Data.list("places"), at[0], at[1], radius, null)) {
            List<?> placeTypes = (List<?>) p.get("types");
            if (types != null && placeTypes.stream().noneMatch(types::contains)) continue;
            results.add(Data.map("name", p.get("name"), "vicinity", p.get("address"), "types", placeTypes,
                    "geometry", Data.map("location", location(p))));
        }
        return StandInServer.Reply.json(Data.map("status", results.isEmpty() ? "ZERO_RESULTS" : "OK", "results", results));
    }

    /**
     * origin and destination as "lat,lng" or a place, stop or road name. mode=walking gives one
     * walking route; otherwise every bus service and train line that links a stop near the origin
     * to a later stop near the destination gives a route (walk, ride, walk), least walking first.
     */
    static StandInServer.Reply directions(Map<String, String> q) {
        double[] from = place(q.get("origin"));
        double[] to = place(q.get("destination"));
        List<Map<String, Object>> routes = new ArrayList<>();
        // When the origin or destination can't be resolved this stub answers ZERO_RESULTS, whereas
        // Google Directions answers NOT_FOUND for a location it cannot geocode.
        if (from != null && to != null) {
            if ("walking".equals(q.get("mode"))) {
                routes.add(route(List.of(walk(from, to, "Walk to destination")), from, to, q));
            } else {
                for (Map<String, Object> s : Data.list("bus_services")) {
                    transit(Data.busStops((List<?>) s.get("_stops")), "BUS", Data.str(s.get("busServiceId")), "#55AA33",
                            Data.num(s.get("maxDirections")) > 1, from, to, q, routes);
                }
                Map<String, List<Map<String, Object>>> lines = new TreeMap<>();
                for (Map<String, Object> st : Data.where("train_stations", r -> !Boolean.FALSE.equals(r.get("_operational")))) {
                    lines.computeIfAbsent(Data.str(st.get("stationCode")).replaceAll("\\d", ""), k -> new ArrayList<>()).add(st);
                }
                for (Map.Entry<String, List<Map<String, Object>>> line : lines.entrySet()) {
                    List<Map<String, Object>> stations = line.getValue();
                    stations.sort((x, y) -> Integer.compare(codeNumber(x), codeNumber(y)));
                    transit(stations, "SUBWAY", line.getKey() + " Line", Data.str(stations.get(0).get("stationColor")),
                            true, from, to, q, routes);
                }
                // Each linking service becomes its own route here, while Google returns a single
                // route unless alternatives=true is set.
                routes.sort((x, y) -> Double.compare((Double) x.get("_walk"), (Double) y.get("_walk")));
            }
        }
        return StandInServer.Reply.json(Data.map("status", routes.isEmpty() ? "ZERO_RESULTS" : "OK", "routes", routes));
    }

    private static int codeNumber(Map<String, Object> station) {
        String digits = Data.str(station.get("stationCode")).replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    /**
     * Adds a route along the stops when the stop nearest the origin comes before the one nearest
     * the destination (or after it, when the line runs both ways) and both are within a walk.
     */
    private static void transit(List<Map<String, Object>> stops, String vehicle, String line, String color, boolean bothWays,
            double[] from, double[] to, Map<String, String> q, List<Map<String, Object>> routes) {
        int board = nearest(stops, from), alight = nearest(stops, to);
        if (board < 0 || alight < 0 || board == alight || (alight < board && !bothWays)) return;
        Map<String, Object> b = stops.get(board), e = stops.get(alight);
        double walkIn = Data.distance(b, from[0], from[1]), walkOut = Data.distance(e, to[0], to[1]);
        if (walkIn > MAX_WALK || walkOut > MAX_WALK) return;
        List<double[]> path = new ArrayList<>();
        int dirStep = alight > board ? 1 : -1;
        double rideMetres = 0;
        for (int i = board; i != alight + dirStep; i += dirStep) {
            path.add(point(stops.get(i)));
            if (i != board) rideMetres += Data.distance(stops.get(i - dirStep), point(stops.get(i))[0], point(stops.get(i))[1]);
        }
        String stopName = "BUS".equals(vehicle) ? "description" : "name";
        Map<String, Object> ride = step("TRANSIT", rideMetres, rideMetres / ("BUS".equals(vehicle) ? BUS : TRAIN),
                ("BUS".equals(vehicle) ? "Bus towards " : "Subway towards ") + stops.get(dirStep > 0 ? stops.size() - 1 : 0).get(stopName), path);
        // Unlike Google's transit_details, these have no departure_time or arrival_time, and ride
        // times come from fixed speeds rather than timetables.
        ride.put("transit_details", Data.map(
                "departure_stop", Data.map("name", b.get(stopName), "location", location(b)),
                "arrival_stop", Data.map("name", e.get(stopName), "location", location(e)),
                "headsign", stops.get(dirStep > 0 ? stops.size() - 1 : 0).get(stopName),
                "num_stops", Math.abs(alight - board),
                "line", Data.map("short_name", line, "name", line, "color", color,
                        "vehicle", Data.map("type", vehicle, "name", "BUS".equals(vehicle) ? "Bus" : "Subway"))));
        List<Map<String, Object>> steps = List.of(
                walk(from, point(b), "Walk to " + b.get(stopName)), ride, walk(point(e), to, "Walk to destination"));
        Map<String, Object> route = route(steps, from, to, q);
        route.put("_walk", walkIn + walkOut);
        routes.add(route);
    }

    private static int nearest(List<Map<String, Object>> stops, double[] at) {
        int best = -1;
        double bestD = Double.MAX_VALUE;
        for (int i = 0; i < stops.size(); i++) {
            double d = Data.distance(stops.get(i), at[0], at[1]);
            if (d < bestD) {
                bestD = d;
                best = i;
            }
        }
        return best;
    }

    private static Map<String, Object> walk(double[] from, double[] to, String text) {
        double d = Data.distance(from[0], from[1], to[0], to[1]);
        return step("WALKING", d, d / WALK, text, List.of(from, to));
    }

    private static Map<String, Object> step(String mode, double metres, double seconds, String text, List<double[]> path) {
        return Data.map("travel_mode", mode, "distance", distanceText(metres), "duration", durationText(seconds),
                "html_instructions", text, "start_location", latLngMap(path.get(0)),
                "end_location", latLngMap(path.get(path.size() - 1)), "polyline", Data.map("points", polyline(path)));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> route(List<Map<String, Object>> steps, double[] from, double[] to, Map<String, String> q) {
        double metres = 0, seconds = 0;
        List<double[]> path = new ArrayList<>();
        for (Map<String, Object> s : steps) {
            metres += Data.num(((Map<String, Object>) s.get("distance")).get("value"));
            seconds += Data.num(((Map<String, Object>) s.get("duration")).get("value"));
            path.add(new double[] {Data.num(((Map<String, Object>) s.get("start_location")).get("lat")),
                    Data.num(((Map<String, Object>) s.get("start_location")).get("lng"))});
        }
        path.add(to);
        Map<String, Object> leg = Data.map("distance", distanceText(metres), "duration", durationText(seconds),
                "start_address", q.get("origin"), "end_address", q.get("destination"),
                "start_location", latLngMap(from), "end_location", latLngMap(to), "steps", steps);
        // The summary is always empty, where Google gives a short text naming the route.
        return Data.map("summary", "", "legs", List.of(leg), "overview_polyline", Data.map("points", polyline(path)));
    }

    private static Map<String, Object> distanceText(double metres) {
        long m = Math.round(metres);
        return Data.map("text", m < 1000 ? m + " m" : String.format(Locale.US, "%.1f km", m / 1000.0), "value", m);
    }

    private static Map<String, Object> durationText(double seconds) {
        long mins = Math.max(1, Math.round(seconds / 60));
        return Data.map("text", mins + (mins == 1 ? " min" : " mins"), "value", Math.round(seconds));
    }

    /** "lat,lng", or else the first place, bus stop or station whose name or road contains the text. */
    private static double[] place(String text) {
        if (Data.isBlank(text)) return null;
        if (text.matches("\\s*-?[\\d.]+\\s*,\\s*-?[\\d.]+\\s*")) return latLng(text);
        for (String[] kind : new String[][] {{"places", "name", "address", "road"}, {"bus_stops", "description", "roadName"},
                {"train_stations", "name"}}) {
            for (Map<String, Object> r : Data.list(kind[0])) {
                if (Data.matches(r, text, Arrays.copyOfRange(kind, 1, kind.length))) return point(r);
            }
        }
        return null;
    }

    private static double[] latLng(String s) {
        String[] p = s.split(",");
        return new double[] {Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
    }

    private static double[] point(Map<String, Object> r) {
        return new double[] {Data.num(r.get("latitude")), Data.num(r.get("longitude"))};
    }

    private static Map<String, Object> location(Map<String, Object> r) {
        return latLngMap(point(r));
    }

    private static Map<String, Object> latLngMap(double[] p) {
        return Data.map("lat", p[0], "lng", p[1]);
    }

    /** Google's encoded polyline format (1e5 precision, zig-zag, 5-bit chunks + 63). */
    static String polyline(List<double[]> points) {
        StringBuilder b = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            encode(lat - lastLat, b);
            encode(lng - lastLng, b);
            lastLat = lat;
            lastLng = lng;
        }
        return b.toString();
    }

    private static void encode(long v, StringBuilder b) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            b.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        b.append((char) (v + 63));
    }
}
