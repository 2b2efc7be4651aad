// Stand-in server (test side): the Find-My-Way (train disruption guide) documents the app POSTs to
// on cdn.transit.example (static data, data timestamp, current disruptions) and the disruption
// unsubscription SOAP operation.
package standin.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Shapes follow util/ContingencyUtils: the static and dynamic answers are {code, message} with code
 * "0"; the static message is a ContingencyStatic, the dynamic one a ContingencyContent
 * (contingency_mode with segments, notification_history) plus the active period's id and expiry;
 * the timestamp answer is {timestamp}.
 *
 * Disruptions (data/cont_disruptions.json, plus those a test adds) name a line (short name), the
 * first and last station codes of the broken stretch, a direction and their start and expiry time.
 * A disruption is active from its start until its expiry; its affected stations are the stations of
 * the static data on that line whose number lies between the two ends.
 */
public final class ContingencyOps {
    static final String HOST = "cdn.transit.example";
    static final String TIME = "yyyy-MM-dd HH:mm:ss";

    private static final List<Map<String, Object>> ADDED = StandInServer.shared("cont.disruptions", CopyOnWriteArrayList::new);
    /** Same map as HomeOps' subscriptions (device id to subscription). */
    private static final Map<String, Map<String, String>> SUBSCRIPTIONS = StandInServer.shared("disruptions", java.util.concurrent.ConcurrentHashMap::new);

    private ContingencyOps() {
    }

    static void register(Map<String, Soap.Op> ops) {
        ops.put("setDisruptionsNotificationUnsubscription", ContingencyOps::unsubscribe);
    }

    static void routes(Map<String, StandInServer.Route> routes) {
        routes.put(HOST + "/cont_item_static.json", q -> envelope(staticData(false)));
        routes.put(HOST + "/cont_timestamp.json", q -> StandInServer.Reply.json(Data.map("timestamp", staticData(true).get("timestamp"))));
        routes.put(HOST + "/cont_item_dynamic.json", q -> envelope(dynamic(new Date())));
    }

    /** Adds a disruption record (same fields as data/cont_disruptions.json) until {@link #reset}. */
    public static void addDisruption(Map<String, Object> disruption) {
        ADDED.add(disruption);
    }

    static void reset() {
        ADDED.clear();
    }

    /** arg0 device id, arg1 subscription key: drops the device's disruption subscription. */
    static Object unsubscribe(Soap.Args a) {
        String device = a.str(0);
        boolean ok = !Data.isBlank(device) && !Data.isBlank(a.str(1)) && SUBSCRIPTIONS.remove(device) != null;
        return Data.map("success", ok);
    }

    private static StandInServer.Reply envelope(Object message) {
        return StandInServer.Reply.json(Data.map("code", "0", "message", message));
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> staticData(boolean withTimestamp) {
        try {
            String text = Files.readString(Data.root().resolve("data").resolve("cont_static.json"), StandardCharsets.UTF_8);
            Map<String, Object> all = (Map<String, Object>) Json.parse(text);
            if (!withTimestamp) all.remove("timestamp");
            return all;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The disruptions active at the time, as one contingency mode with a segment each. */
    static Map<String, Object> dynamic(Date now) throws ParseException {
        List<Map<String, Object>> active = new ArrayList<>();
        List<Map<String, Object>> all = new ArrayList<>(Data.list("cont_disruptions"));
        all.addAll(ADDED);
        for (Map<String, Object> d : all) {
            if (!parse(d.get("start")).after(now) && parse(d.get("expiry")).after(now)) active.add(d);
        }
        List<Object> segments = new ArrayList<>();
        List<Object> history = new ArrayList<>();
        boolean islandWide = false;
        String periodId = "";
        String expiry = "";
        for (Map<String, Object> d : active) {
            String affected = String.join(",", stationsBetween(Data.str(d.get("line")), Data.str(d.get("from")), Data.str(d.get("to"))));
            String direction = Data.str(d.get("direction"));
            segments.add(Data.map("train_line", d.get("line"), "direction", direction, "shuttle_direction", direction,
                    "affected_stations", affected,
                    "free_boarding_bus", Boolean.TRUE.equals(d.get("free_bus")) ? affected : "",
                    "free_mrt_shuttle", Boolean.TRUE.equals(d.get("shuttle")) ? affected : ""));
            islandWide |= Boolean.TRUE.equals(d.get("island_wide"));
            for (Object m : (List<?>) d.get("messages")) {
                Map<?, ?> msg = (Map<?, ?>) m;
                history.add(Data.map("content", msg.get("content"), "created_date", msg.get("created_date"),
                        "final", Boolean.TRUE.equals(msg.get("final"))));
            }
            periodId = periodId.isEmpty() ? Data.str(d.get("id")) : periodId + "," + Data.str(d.get("id"));
            String end = Data.str(d.get("expiry"));
            if (expiry.isEmpty() || end.compareTo(expiry) < 0) expiry = end;
        }
        Map<String, Object> mode = Data.map("free_island_wide_bus", islandWide, "special_bridging", false, "segments", segments);
        return Data.map("contingency_mode", mode, "notification_history", history, "period_id", periodId, "expiry_date", expiry);
    }

    /**
     * Codes (as the static data writes them, e.g. "NS24|NE6|CC1") of the stations on the line (its
     * short name's first two letters) whose number on that line is between those of the two ends.
     */
    @SuppressWarnings("unchecked")
    static List<String> stationsBetween(String line, String from, String to) {
        String prefix = line.substring(0, 2);
        int a = number(from, prefix);
        int b = number(to, prefix);
        TreeMap<Integer, String> onLine = new TreeMap<>();
        for (Object s : (List<Object>) staticData(false).get("train_stations")) {
            String code = Data.str(((Map<String, Object>) s).get("code"));
            int n = number(code, prefix);
            if (a >= 0 && b >= 0 && n >= Math.min(a, b) && n <= Math.max(a, b)) onLine.put(n, code);
        }
        return new ArrayList<>(onLine.values());
    }

    /** The station's number on the line (from "NS24|NE6|CC1" and "NE" that is 6), or -1. */
    private static int number(String code, String prefix) {
        for (String part : code.split("\\|")) {
            if (part.startsWith(prefix) && part.length() > 2) {
                try {
                    return Integer.parseInt(part.substring(2));
                } catch (NumberFormatException e) {
                    return -1;
                }
            }
        }
        return -1;
    }

    private static Date parse(Object time) throws ParseException {
        return new SimpleDateFormat(TIME).parse(Data.str(time));
    }
}
