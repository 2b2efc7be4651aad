// Stand-in server (test side): the SOAP operations of the traffic camera and traffic news screens
// (map/TrafficCameraFragment, TrafficCameraListFragment, TrafficNewsFragment, TrafficNewsSettingsFragment).
package standin.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Element names follow the readers of webservice/TrafficCameraExpressway, TrafficCamera,
 * TrafficIncident, TrafficIncidentsNotification and TrafficIncidentsNotificationTimeRange. Camera
 * images are the files www/cdn.transit.example/trafficcam/ID.png. Traffic news subscriptions are
 * the ones HomeOps records for setTrafficIncidentsNotificationSubscription.
 */
public final class TrafficOps {
    static final String IMAGE_BASE = "https://cdn.transit.example/trafficcam/";

    private TrafficOps() {
    }

    static void register(Map<String, Soap.Op> ops) {
        ops.put("getTrafficCameraExpressways", a -> Data.where("traffic_camera_expressways", r -> true));
        ops.put("getTrafficCamerasByExpressway",
                a -> cameras(Data.where("traffic_cameras", r -> a.str(0) != null && a.str(0).equalsIgnoreCase(Data.str(r.get("_expressway"))))));
        ops.put("getTrafficCamerasByIds", TrafficOps::camerasByIds);
        ops.put("getTrafficCamerasNearby", TrafficOps::camerasNearby);
        ops.put("getTrafficIncidents", a -> incidents());
        ops.put("getTrafficIncidentsNotificationTimeRanges", a -> Data.where("traffic_notification_time_ranges", r -> true));
        ops.put("setTrafficIncidentsNotificationUnsubscription", TrafficOps::unsubscribe);
        ops.put("getTrafficIncidentsNotificationSubscriptionByDeviceId", TrafficOps::subscriptionsOf);
    }

    /** The fields every camera answer carries; distance is 0 unless measured. */
    static List<Map<String, Object>> cameras(List<Map<String, Object>> records) {
        for (Map<String, Object> c : records) {
            c.put("imageUrl", IMAGE_BASE + Data.str(c.get("cameraId")) + ".png");
            c.putIfAbsent("displayName", c.get("name"));
            c.putIfAbsent("distance", 0);
            c.putIfAbsent("extraMessage", "");
        }
        return records;
    }

    /** arg0 comma-separated camera ids; the cameras in that order, unknown ids left out. */
    static Object camerasByIds(Soap.Args a) {
        List<Map<String, Object>> out = new ArrayList<>();
        if (a.str(0) == null) return out;
        for (String id : a.str(0).split(",")) {
            Map<String, Object> c = Data.byId("traffic_cameras", "cameraId", id.trim());
            if (c != null) out.add(c);
        }
        return cameras(out);
    }

    /**
     * arg0 longitude, arg1 latitude (the order the app's callers send them in), arg2 radius in km.
     * Nearest first with distance in metres; with none in range, one entry with cameraId 0 and a
     * message, which the app reads as "no nearby cameras".
     */
    static Object camerasNearby(Soap.Args a) {
        Double lng = a.dbl(0);
        Double lat = a.dbl(1);
        Double km = a.dbl(2);
        if (lng == null || lat == null) throw new Soap.Fault("getTrafficCamerasNearby needs a position");
        List<Map<String, Object>> near = Data.nearby(Data.list("traffic_cameras"), lat, lng, (km == null ? 1 : km) * 1000, "distance");
        if (near.isEmpty()) return Data.map("cameraId", 0, "distance", 0, "extraMessage", "No traffic cameras nearby");
        return cameras(near);
    }

    static List<Map<String, Object>> incidents() {
        List<Map<String, Object>> out = Data.where("traffic_incidents", r -> true);
        for (Map<String, Object> i : out) {
            i.putIfAbsent("distance", 0);
            i.putIfAbsent("extraMessage", "");
        }
        return out;
    }

    /**
     * arg0 device id, arg1 push platform, arg2 expressway (all of the device's subscriptions when
     * left out). Drops the device's recorded subscription calls for that expressway.
     */
    static Object unsubscribe(Soap.Args a) {
        String device = a.str(0);
        String expressway = a.str(2);
        List<Map<String, String>> subs = HomeOps.trafficSubscriptions().get(device);
        boolean ok = subs != null;
        if (ok) subs.removeIf(s -> expressway == null || expressway.equals(s.get("expressway")));
        return Data.map("success", ok, "expressway", expressway);
    }

    /**
     * arg0 device id. The device's subscriptions now in force, from its calls in order (a later
     * call for the same expressway or time range replaces an earlier one): one entry per
     * expressway switched on, one per time range switched on.
     */
    static Object subscriptionsOf(Soap.Args a) {
        List<Map<String, String>> calls = HomeOps.trafficSubscriptions().get(a.str(0));
        Map<String, Map<String, Object>> on = new LinkedHashMap<>();
        if (calls == null) return new ArrayList<>();
        for (Map<String, String> c : calls) {
            if (c.get("expressway") != null && c.get("expresswayEnabled") != null) {
                String key = "e:" + c.get("expressway");
                on.remove(key);
                if (Boolean.parseBoolean(c.get("expresswayEnabled"))) on.put(key, Data.map("success", true, "expressway", c.get("expressway")));
            }
            if (c.get("timeRangeStart") != null && c.get("timeRangeEnd") != null) {
                String key = "t:" + c.get("timeRangeStart") + "-" + c.get("timeRangeEnd");
                on.remove(key);
                if (Boolean.parseBoolean(c.get("timeRangeEnabled"))) {
                    on.put(key, Data.map("success", true, "timeRangeStart", c.get("timeRangeStart"), "timeRangeEnd", c.get("timeRangeEnd")));
                }
            }
        }
        return new ArrayList<>(on.values());
    }
}
