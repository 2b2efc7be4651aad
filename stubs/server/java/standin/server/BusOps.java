// Stand-in server (test side): the SOAP operations of the bus screens (map/BusServiceFragment and its
// display fragments, NiteBusFragment, NiteBusStopFragment, PremiumBusesFragment(2), ShuttleBusFragment2,
// ShuttleBusListFragment, ShuttleBusFragment).
package standin.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Element names follow the readers of webservice/RegularBusService2, NiteBusService(+Stop),
 * NiteBusStop, PremiumBusService, PremiumBusStop, SpecialBusService, ShuttleBusService(+BusStop)
 * and ShuttleBusStop. Night services (data/nite_bus_services.json) and premium services call at
 * the stops of data/bus_stops.json; shuttle services (data/shuttle_bus_services.json) at those of
 * data/shuttle_bus_stops.json. Nearby operations take arg0 longitude, arg1 latitude and arg2 the
 * radius in km, the order the app's callers send them in.
 */
public final class BusOps {

    private BusOps() {
    }

    static void register(Map<String, Soap.Op> ops) {
        ops.put("getBusServicesByKeywords", a -> Data.where("bus_services", r -> !Data.isBlank(a.str(0)) && Data.matches(r, a.str(0), "busServiceId", "description")));
        ops.put("getNiteBusServices", a -> niteServices(r -> true));
        ops.put("getNiteBusServiceById", a -> first(niteServices(r -> Data.str(r.get("busServiceId")).equalsIgnoreCase(String.valueOf(a.str(0))))));
        ops.put("getNiteBusServicesByStopId", a -> niteServices(r -> calls(r, a.str(0))));
        ops.put("getNiteBusStopsNearby", BusOps::niteStopsNearby);
        ops.put("getPremiumBusServicesByKeywords", a -> page(premium(r -> !Data.isBlank(a.str(0)) && Data.matches(r, a.str(0), "busServiceId", "description"), 1), a.integer(1)));
        ops.put("getPremiumBusServicesNearby", BusOps::premiumNearby);
        ops.put("getPremiumBusServiceById", a -> first(premium(r -> Data.str(r.get("busServiceId")).equalsIgnoreCase(String.valueOf(a.str(0))), direction(a.integer(1)))));
        ops.put("getPremiumBusServicesByStopId", a -> premium(r -> calls(r, a.str(0)), direction(a.integer(1))));
        ops.put("getPremiumBusStopsNearby", a -> page(withStreet(nearby(a, premiumStops())), a.integer(3)));
        ops.put("getSpecialBusServiceById", BusOps::specialById);
        ops.put("getShuttleBusServices", a -> shuttles(a.str(0), r -> true));
        ops.put("getShuttleBusServiceById", a -> first(shuttles(a.str(1), r -> Data.str(r.get("busServiceId")).equalsIgnoreCase(String.valueOf(a.str(0))))));
        ops.put("getShuttleBusServicesByStopId", a -> shuttles(a.str(1), r -> calls(r, a.str(0))));
        ops.put("getShuttleBusStopsNearby", BusOps::shuttleStopsNearby);
    }

    /** The records within arg2 km of (arg1 latitude, arg0 longitude), nearest first, with their distance. */
    static List<Map<String, Object>> nearby(Soap.Args a, List<Map<String, Object>> records) {
        Double lng = a.dbl(0);
        Double lat = a.dbl(1);
        Double km = a.dbl(2);
        if (lng == null || lat == null) throw new Soap.Fault(a.operation + " needs a position");
        return Data.nearby(records, lat, lng, (km == null ? 1 : km) * 1000, "distance");
    }

    private static Object first(List<Map<String, Object>> records) {
        return records.isEmpty() ? null : records.get(0);
    }

    /** Whether the record's route (_stops) calls at the stop. */
    static boolean calls(Map<String, Object> r, String stopId) {
        return stopId != null && ((List<?>) r.get("_stops")).contains(stopId);
    }

    static List<Map<String, Object>> withStreet(List<Map<String, Object>> stops) {
        for (Map<String, Object> s : stops) s.put("streetName", s.get("roadName"));
        return MapOps.withExtra(stops);
    }

    static List<Map<String, Object>> niteServices(java.util.function.Predicate<Map<String, Object>> test) {
        List<Map<String, Object>> out = Data.where("nite_bus_services", test);
        for (Map<String, Object> s : out) s.put("busStops", withStreet(Data.busStops((List<?>) s.get("_stops"))));
        return out;
    }

    /** The stops of every night service within the radius, nearest first, each once. */
    static Object niteStopsNearby(Soap.Args a) {
        List<Object> ids = new ArrayList<>();
        for (Map<String, Object> s : Data.list("nite_bus_services")) {
            for (Object id : (List<?>) s.get("_stops")) if (!ids.contains(id)) ids.add(id);
        }
        return withStreet(nearby(a, Data.busStops(ids)));
    }

    /** 1 for direction 1 (or none), 2 for the way back (the stops reversed, under the way back's name where it has one). */
    static int direction(Integer dir) {
        return dir != null && dir == 2 ? 2 : 1;
    }

    static List<Map<String, Object>> premium(java.util.function.Predicate<Map<String, Object>> test, int direction) {
        List<Map<String, Object>> out = Data.where("premium_bus_services", test);
        for (Map<String, Object> s : out) {
            List<Map<String, Object>> stops = Data.busStops((List<?>) s.get("_stops"));
            if (direction == 2) {
                Collections.reverse(stops);
                if (s.get("_directionName2") != null) s.put("directionName", s.get("_directionName2"));
            }
            s.put("busStops", MapOps.withExtra(stops));
        }
        return out;
    }

    private static List<Map<String, Object>> premiumStops() {
        List<Object> ids = new ArrayList<>();
        for (Map<String, Object> s : Data.list("premium_bus_services")) {
            for (Object id : (List<?>) s.get("_stops")) if (!ids.contains(id)) ids.add(id);
        }
        return Data.busStops(ids);
    }

    /** arg0 longitude, arg1 latitude, arg2 km, arg3 page: services with a stop in range, nearest first. */
    static Object premiumNearby(Soap.Args a) {
        Double lng = a.dbl(0);
        Double lat = a.dbl(1);
        Double km = a.dbl(2);
        if (lng == null || lat == null) throw new Soap.Fault(a.operation + " needs a position");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> s : premium(r -> true, 1)) {
            @SuppressWarnings("unchecked")
            double d = Data.nearestStop((List<Map<String, Object>>) s.get("busStops"), lat, lng);
            if (d > (km == null ? 1 : km) * 1000) continue;
            s.put("distanceToNearestStop", Math.round(d));
            s.put("_distance", d);
            out.add(s);
        }
        out.sort((x, y) -> Double.compare((Double) x.get("_distance"), (Double) y.get("_distance")));
        return page(out, a.integer(3));
    }

    static Object page(List<Map<String, Object>> all, Integer page) {
        if (page == null) return all;
        int from = Math.min(all.size(), Math.max(0, (page - 1) * HomeOps.PAGE_SIZE));
        return all.subList(from, Math.min(all.size(), from + HomeOps.PAGE_SIZE));
    }

    /**
     * arg0 operator, arg1 service id, arg2 direction (1 or none for the first), the order
     * map/PremiumBusesFragment sends them in: the service as getSpecialBusServices answers it with
     * that direction alone, or nothing.
     */
    static Object specialById(Soap.Args a) {
        String id = a.str(1);
        int dir = a.integer(2) == null ? 1 : a.integer(2);
        if (id == null) return null;
        for (Object s : (List<?>) HomeOps.specialBusServices(new Soap.Args(a.operation, a.namespace,
                args(a.str(0)), a.headers))) {
            @SuppressWarnings("unchecked")
            Map<String, Object> m = (Map<String, Object>) s;
            List<?> dirs = (List<?>) m.get("directions");
            if (!id.equalsIgnoreCase(Data.str(m.get("busServiceId"))) || dir < 1 || dir > dirs.size()) continue;
            m.put("directions", List.of(dirs.get(dir - 1)));
            return m;
        }
        return null;
    }

    private static Map<String, List<String>> args(String operator) {
        Map<String, List<String>> v = new java.util.LinkedHashMap<>();
        if (operator != null) v.put("arg0", List.of(operator));
        return v;
    }

    /** Shuttle services of a category (ALL, HOSPITAL, TOURIST; "All" or none gives every one), with their stops. */
    static List<Map<String, Object>> shuttles(String category, java.util.function.Predicate<Map<String, Object>> test) {
        boolean all = Data.isBlank(category) || category.equalsIgnoreCase("ALL");
        List<Map<String, Object>> out = Data.where("shuttle_bus_services",
                r -> (all || category.equalsIgnoreCase(Data.str(r.get("_category")))) && test.test(r));
        for (Map<String, Object> s : out) {
            List<Map<String, Object>> stops = new ArrayList<>();
            for (Object id : (List<?>) s.get("_stops")) {
                Map<String, Object> stop = Data.byId("shuttle_bus_stops", "busStopId", id);
                if (stop != null) stops.add(stop);
            }
            s.put("busStops", stops);
        }
        return out;
    }

    /** arg0 longitude, arg1 latitude, arg2 km, arg3 category: stops of that category's services in range. */
    static Object shuttleStopsNearby(Soap.Args a) {
        List<Map<String, Object>> stops = new ArrayList<>();
        List<Object> seen = new ArrayList<>();
        for (Map<String, Object> s : shuttles(a.str(3), r -> true)) {
            for (Object o : (List<?>) s.get("busStops")) {
                @SuppressWarnings("unchecked")
                Map<String, Object> stop = (Map<String, Object>) o;
                if (!seen.contains(stop.get("busStopId"))) {
                    seen.add(stop.get("busStopId"));
                    stops.add(stop);
                }
            }
        }
        return MapOps.withExtra(nearby(a, stops));
    }
}
