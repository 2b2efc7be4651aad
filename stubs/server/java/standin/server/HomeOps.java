// Stand-in server (test side): the SOAP operations of the home screen and of the first-run data load
// (util/initData, util/C2DMUpdate).
package standin.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Element names follow the readers of webservice/RegularBusService2, PremiumBusService(+BusStop),
 * SpecialBusService(+Direction, OperatingHour, Fare, FareDescription, BusStop), TrainStation(+Exit,
 * Direction, ParkNRide), DisruptionsNotification and TrafficIncidentsNotification.
 */
public final class HomeOps {
    /** Premium bus services per page when the client asks for a page (pages count from 1). */
    static final int PAGE_SIZE = 10;

    private static final Map<String, Map<String, String>> DISRUPTIONS = StandInServer.shared("disruptions", ConcurrentHashMap::new);
    private static final Map<String, List<Map<String, String>>> TRAFFIC = StandInServer.shared("traffic", ConcurrentHashMap::new);
    /** While set, both subscription operations answer a refusal (success false) and record nothing. */
    private static final AtomicBoolean REFUSING = StandInServer.shared("subscriptions.refusing", AtomicBoolean::new);

    private HomeOps() {
    }

    static void register(Map<String, Soap.Op> ops) {
        ops.put("getBusServices", a -> Data.where("bus_services", r -> true));
        ops.put("getPremiumBusServices", HomeOps::premiumBusServices);
        ops.put("getSpecialBusServices", HomeOps::specialBusServices);
        ops.put("getOpTrainStations", a -> Data.where("train_stations", r -> !Boolean.FALSE.equals(r.get("_operational"))));
        ops.put("setDisruptionsNotificationSubscription", HomeOps::subscribeDisruptions);
        ops.put("setTrafficIncidentsNotificationSubscription", HomeOps::subscribeTraffic);
    }

    /** arg0 page (optional). Each service carries its stops. */
    static Object premiumBusServices(Soap.Args a) {
        List<Map<String, Object>> all = Data.where("premium_bus_services", r -> true);
        for (Map<String, Object> s : all) s.put("busStops", Data.busStops((List<?>) s.get("_stops")));
        Integer page = a.integer(0);
        if (page == null) return all;
        int from = Math.min(all.size(), Math.max(0, (page - 1) * PAGE_SIZE));
        return all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
    }

    /**
     * arg0 operator, arg1 service name (keyword on id or description), arg2 route code (a
     * direction's route code), arg3/arg4/arg5 lng, lat, radius in km as map/PremiumBusesFragment2
     * sends them (services with a stop in range, nearest first, with distanceToNearestStop), arg6 day
     * (Calendar.DAY_OF_WEEK, 1 = Sunday).
     */
    static Object specialBusServices(Soap.Args a) {
        String operator = a.str(0);
        String name = a.str(1);
        String route = a.str(2);
        Double lng = a.dbl(3);
        Double lat = a.dbl(4);
        Double km = a.dbl(5);
        Integer day = a.integer(6);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> s : Data.where("special_bus_services", r -> true)) {
            if (operator != null && !operator.equalsIgnoreCase(Data.str(s.get("_operator")))) continue;
            if (!Data.matches(s, name, "busServiceId", "description")) continue;
            if (day != null && s.get("_days") != null && !((List<?>) s.get("_days")).contains(day.longValue())) continue;
            List<Map<String, Object>> allStops = new ArrayList<>();
            boolean routeFound = route == null;
            for (Object d : (List<?>) s.get("directions")) {
                @SuppressWarnings("unchecked")
                Map<String, Object> dir = (Map<String, Object>) d;
                List<Map<String, Object>> stops = Data.busStops((List<?>) dir.get("_stops"));
                dir.put("busStops", stops);
                allStops.addAll(stops);
                if (route != null && route.equalsIgnoreCase(Data.str(dir.get("_routeCode")))) routeFound = true;
            }
            if (!routeFound) continue;
            if (lat != null && lng != null) {
                double d = Data.nearestStop(allStops, lat, lng);
                if (km != null && d > km * 1000) continue;
                s.put("distanceToNearestStop", Math.round(d));
                s.put("_distance", d);
            }
            out.add(s);
        }
        if (lat != null && lng != null) out.sort((x, y) -> Double.compare((Double) x.get("_distance"), (Double) y.get("_distance")));
        return out;
    }

    /**
     * arg0 device id, arg1 registration id, arg2 push platform, arg3 enable. Succeeds when the
     * device and registration ids are given; the subscription is kept per device.
     */
    static Object subscribeDisruptions(Soap.Args a) {
        String device = a.str(0);
        String registration = a.str(1);
        boolean ok = !REFUSING.get() && !Data.isBlank(device) && !Data.isBlank(registration);
        if (ok) {
            Map<String, String> sub = new ConcurrentHashMap<>();
            sub.put("registrationId", registration);
            if (a.str(2) != null) sub.put("platform", a.str(2));
            sub.put("enabled", String.valueOf(!Boolean.FALSE.equals(a.bool(3))));
            DISRUPTIONS.put(device, sub);
        }
        return Data.map("success", ok);
    }

    /**
     * arg0 device id, arg1 account id, arg2 push platform, arg3 expressway, arg4 expressway on/off,
     * arg5 time range start, arg6 time range end, arg7 time range on/off. Each accepted call adds one
     * entry to the device's list; the answer echoes the expressway and time range.
     */
    static Object subscribeTraffic(Soap.Args a) {
        String device = a.str(0);
        String account = a.str(1);
        boolean ok = !REFUSING.get() && !Data.isBlank(device) && !Data.isBlank(account);
        if (ok) {
            Map<String, String> sub = new ConcurrentHashMap<>();
            String[] names = {"accountId", "platform", "expressway", "expresswayEnabled", "timeRangeStart", "timeRangeEnd", "timeRangeEnabled"};
            for (int i = 0; i < names.length; i++) {
                if (a.str(i + 1) != null) sub.put(names[i], a.str(i + 1));
            }
            TRAFFIC.computeIfAbsent(device, k -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(sub);
        }
        return Data.map("success", ok, "expressway", a.str(3), "timeRangeStart", a.str(5), "timeRangeEnd", a.str(6));
    }

    /** Disruption subscriptions by device id: registrationId, platform, enabled. */
    public static Map<String, Map<String, String>> disruptionSubscriptions() {
        return DISRUPTIONS;
    }

    /**
     * Traffic subscription calls by device id, oldest first: accountId, platform, expressway,
     * expresswayEnabled, timeRangeStart, timeRangeEnd, timeRangeEnabled (those sent).
     */
    public static Map<String, List<Map<String, String>>> trafficSubscriptions() {
        return TRAFFIC;
    }

    /** Makes the subscription operations refuse (true) or accept again (false). */
    public static void refuseSubscriptions(boolean refuse) {
        REFUSING.set(refuse);
    }

    static void reset() {
        REFUSING.set(false);
        DISRUPTIONS.clear();
        TRAFFIC.clear();
    }
}
