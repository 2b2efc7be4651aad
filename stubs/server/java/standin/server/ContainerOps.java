// Stand-in server (test side): the operations of the container's dormant screens (App Zone,
// happenings, feedback), served from data/app_zone_apps.json and data/happening_events.json.
package standin.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Element names follow the readers of webservice/AppZoneApp, HappeningEvent (+ HappeningEventLocation)
 * and UserFeedback.
 */
public final class ContainerOps {
    static final int TOP = 10;
    /** App Zone os ids (map/AppZoneFragment asks for 2 in its Android tab). */
    static final int OS_IOS = 1, OS_ANDROID = 2;

    private static final List<Map<String, String>> FEEDBACK = StandInServer.shared("feedback",
            () -> Collections.synchronizedList(new ArrayList<>()));

    private ContainerOps() {
    }

    static void register(Map<String, Soap.Op> ops) {
        ops.put("getAppZoneApps", a -> Data.where("app_zone_apps", r -> true));
        ops.put("getAppZoneAppsByOsId", ContainerOps::appsByOs);
        ops.put("getAppZoneAppsTopTen", ContainerOps::topApps);
        ops.put("getAppZoneAppById", a -> Data.byId("app_zone_apps", "appId", a.str(0)));
        ops.put("getHappeningEvents", a -> Data.where("happening_events", r -> a.str(0) == null || a.str(0).equalsIgnoreCase(Data.str(r.get("eventType")))));
        ops.put("getHappeningEventsNearby", ContainerOps::happeningsNearby);
        ops.put("getHappeningEventById", a -> Data.byId("happening_events", "happeningId", a.str(0)));
        ops.put("setUserFeedback", ContainerOps::feedback);
    }

    /** arg0 os id: apps with a download link for that platform. */
    static Object appsByOs(Soap.Args a) {
        Integer os = a.integer(0);
        String field = os != null && os == OS_IOS ? "iOsDownloadUrl" : os != null && os == OS_ANDROID ? "androidDownloadUrl" : null;
        if (field == null) throw new Soap.Fault("Unknown os id: " + a.str(0));
        return Data.where("app_zone_apps", r -> !Data.isBlank(Data.str(r.get(field))));
    }

    /** The most downloaded apps, at most ten. */
    static Object topApps(Soap.Args a) {
        List<Map<String, Object>> all = Data.where("app_zone_apps", r -> true);
        all.sort((x, y) -> Double.compare(Data.num(y.get("_downloads")), Data.num(x.get("_downloads"))));
        return all.subList(0, Math.min(TOP, all.size()));
    }

    /**
     * arg0/arg1 lng, lat (the order map/HappeningFragment sends them in), arg2 distance in metres
     * (none: any), arg3 event type (optional): events with a location in range, nearest first, with
     * distanceToNearestLocation.
     */
    @SuppressWarnings("unchecked")
    static Object happeningsNearby(Soap.Args a) {
        Double lng = a.dbl(0), lat = a.dbl(1), dist = a.dbl(2);
        String type = a.str(3);
        if (lat == null || lng == null) throw new Soap.Fault("Missing location");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> e : Data.where("happening_events", r -> type == null || type.equalsIgnoreCase(Data.str(r.get("eventType"))))) {
            double d = Data.nearestStop((List<Map<String, Object>>) (List<?>) e.get("locations"), lat, lng);
            if (dist != null && d > dist) continue;
            e.put("distanceToNearestLocation", Math.round(d));
            e.put("_distance", d);
            out.add(e);
        }
        out.sort((x, y) -> Double.compare((Double) x.get("_distance"), (Double) y.get("_distance")));
        return out;
    }

    /**
     * Positions as map/FeedbackFragment fills them: arg3 name, arg4 mobile, arg5 email, arg8
     * comments (the other positions go out empty). Needs the email and the comments; the feedback
     * is kept.
     */
    static Object feedback(Soap.Args a) {
        if (Data.isBlank(a.str(8))) throw new Soap.Fault("Missing feedback comments");
        if (Data.isBlank(a.str(5))) throw new Soap.Fault("Missing email");
        String[] names = {"userId", "content", "source", "name", "mobile", "email", "appType", "appVersion", "comments", "model", "anonymous"};
        Map<String, String> f = new LinkedHashMap<>();
        for (int i = 0; i < names.length; i++) {
            if (a.str(i) != null) f.put(names[i], a.str(i));
        }
        FEEDBACK.add(f);
        return Data.map("success", true);
    }

    /** Feedback received, oldest first, by field name (those sent). */
    public static List<Map<String, String>> feedbackReceived() {
        synchronized (FEEDBACK) {
            return new ArrayList<>(FEEDBACK);
        }
    }

    static void reset() {
        FEEDBACK.clear();
    }
}
