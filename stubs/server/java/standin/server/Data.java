// Stand-in server (test side): the server's data set (stubs/server/data/*.json) and the helpers that query it.
package standin.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

/**
 * Each data file is a JSON array of records, read once. Records are never changed: handlers work
 * on copies ({@link #copy}).
 */
public final class Data {
    private static final Map<String, List<Map<String, Object>>> FILES = new ConcurrentHashMap<>();

    private Data() {
    }

    public static Path root() {
        return Path.of(System.getProperty("standin.root", "stubs/server"));
    }

    /** The records of data/NAME.json. */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> list(String name) {
        return FILES.computeIfAbsent(name, n -> {
            try {
                String text = Files.readString(root().resolve("data").resolve(n + ".json"), StandardCharsets.UTF_8);
                return (List<Map<String, Object>>) Json.parse(text);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    /** The records of data/NAME.json that pass the test, as copies. */
    public static List<Map<String, Object>> where(String name, Predicate<Map<String, Object>> test) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : list(name)) {
            if (test.test(r)) out.add(copy(r));
        }
        return out;
    }

    /** The first record whose field equals the value (as text), as a copy; null if none. */
    public static Map<String, Object> byId(String name, String field, Object value) {
        for (Map<String, Object> r : list(name)) {
            if (value != null && String.valueOf(value).equals(str(r.get(field)))) return copy(r);
        }
        return null;
    }

    /** A copy of a record, deep enough that nested maps and lists can be changed. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> copy(Map<String, Object> r) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : r.entrySet()) out.put(e.getKey(), copyValue(e.getValue()));
        return out;
    }

    @SuppressWarnings("unchecked")
    private static Object copyValue(Object v) {
        if (v instanceof Map) return copy((Map<String, Object>) v);
        if (v instanceof List) {
            List<Object> l = new ArrayList<>();
            for (Object o : (List<?>) v) l.add(copyValue(o));
            return l;
        }
        return v;
    }

    public static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) m.put((String) keyValues[i], keyValues[i + 1]);
        return m;
    }

    public static String str(Object v) {
        return v == null ? null : String.valueOf(v);
    }

    public static double num(Object v) {
        return v instanceof Number ? ((Number) v).doubleValue() : Double.parseDouble(String.valueOf(v));
    }

    public static boolean isBlank(String s) {
        return s == null || s.isBlank();
    }

    /** Case-insensitive substring test over one or more fields of a record. */
    public static boolean matches(Map<String, Object> r, String keyword, String... fields) {
        if (isBlank(keyword)) return true;
        String k = keyword.trim().toLowerCase(Locale.ROOT);
        for (String f : fields) {
            Object v = r.get(f);
            if (v != null && String.valueOf(v).toLowerCase(Locale.ROOT).contains(k)) return true;
        }
        return false;
    }

    /** Great-circle distance in metres. */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Distance in metres from a point to a record's latitude/longitude fields. */
    public static double distance(Map<String, Object> r, double lat, double lng) {
        return distance(lat, lng, num(r.get("latitude")), num(r.get("longitude")));
    }

    /**
     * Records within radius metres of the point, nearest first, each with its distance (whole
     * metres) put under distanceField when that is not null.
     */
    public static List<Map<String, Object>> nearby(List<Map<String, Object>> records, double lat, double lng,
            double radius, String distanceField) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : records) {
            double d = distance(r, lat, lng);
            if (d <= radius) {
                Map<String, Object> c = copy(r);
                c.put("_distance", d);
                if (distanceField != null) c.put(distanceField, Math.round(d));
                out.add(c);
            }
        }
        out.sort(Comparator.comparingDouble(c -> (Double) c.get("_distance")));
        return out;
    }

    /** Bus stops by id, in the given order, with the fields the app's stop models read. */
    public static List<Map<String, Object>> busStops(List<?> ids) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object id : ids) {
            Map<String, Object> s = byId("bus_stops", "busStopId", id);
            if (s != null) out.add(s);
        }
        return out;
    }

    /** Distance in metres from the point to the nearest of the given bus stops. */
    public static double nearestStop(List<Map<String, Object>> stops, double lat, double lng) {
        double best = Double.MAX_VALUE;
        for (Map<String, Object> s : stops) best = Math.min(best, distance(s, lat, lng));
        return best;
    }
}
