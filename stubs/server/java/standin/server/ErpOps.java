// Stand-in server (test side): the SOAP operations of the ERP gantry screens (map/ErpGantriesFragment,
// ERPGantriesSettingFragment, ErpGantriesConciergeFragment, ERPGantrySettingFragment) and of the
// parking guide (map/ParkingGuideFragment, ParkingGuideDisplayFragment).
package standin.server;

import java.time.DayOfWeek;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Element names follow the readers of webservice/ErpGantry, ErpRate (ErpGantryErpRate) and
 * ParkingGuideCarPark2_7. Gantries come from data/erp_gantries.json: its time slots are the
 * weekday rates of passenger cars; other vehicle types pay the car rate times their factor and
 * Saturdays (and Sundays) charge nothing. Rate ranges are sent as "dd/MM/yyyy HH:mm:ss" on
 * today's date in Singapore, the form config/AppConstants.fullDateFormat parses. Car parks come
 * from data/car_parks.json.
 */
public final class ErpOps {
    /** The vehicle types of R.array.vehiclestype, with the part of the car rate each one pays. */
    static final Map<String, Double> VEHICLE_FACTORS = Map.of(
            "passenger cars/light goods vehicles/taxis", 1.0,
            "motorcycles", 0.5,
            "heavy goods vehicles/small buses", 1.5,
            "very heavy goods vehicles/big buses", 2.0);
    static final String CARS = "Passenger Cars/Light Goods Vehicles/Taxis";
    static final DateTimeFormatter RANGE = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss", Locale.US);

    private ErpOps() {
    }

    static void register(Map<String, Soap.Op> ops) {
        ops.put("getOpErpGantriesByRoadType", a -> byRoadType(a.str(0), LocalDateTime.now(MapOps.LOCAL)));
        ops.put("getOpErpGantriesByIds", a -> byIds(a.str(0), a.str(1), a.str(2), LocalDateTime.now(MapOps.LOCAL)));
        ops.put("getParkingGuideCarParks2_7", a -> MapOps.withExtra(Data.where("car_parks", r -> true)));
        ops.put("getParkingGuideCarParksNearby2_7", a -> MapOps.withExtra(MapOps.nearby("car_parks", a)));
        // TransportApiClient.getParkingGuideCarParksByIds2_7 sends this name and reads the 2_7 form
        ops.put("getParkingGuideCarParksByIds", a -> carParksByIds(a.str(0)));
    }

    /**
     * arg0 "Expressways" or "Arterial Roads" (matched on its first word against the gantry's road
     * type): the gantries with today's car rates and the car rate charged now.
     */
    static Object byRoadType(String roadType, LocalDateTime now) {
        if (Data.isBlank(roadType)) throw new Soap.Fault("getOpErpGantriesByRoadType needs a road type");
        String word = roadType.trim().split("\\s+")[0].toLowerCase(Locale.ROOT);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> g : Data.where("erp_gantries", r -> word.startsWith(Data.str(r.get("_roadType"))))) {
            out.add(withRates(g, CARS, dayType(now), now));
        }
        return out;
    }

    /**
     * arg0 gantry ids, arg1 vehicle types, arg2 day types, each comma-separated and paired by
     * position (a shorter list repeats its last entry). The gantries in the order asked, unknown
     * ids left out, each with the rates of its vehicle and day type.
     */
    static Object byIds(String ids, String vehicles, String days, LocalDateTime now) {
        List<Map<String, Object>> out = new ArrayList<>();
        if (Data.isBlank(ids)) return out;
        String[] idList = ids.split(",");
        String[] vehicleList = vehicles == null ? new String[] {CARS} : vehicles.split(",");
        String[] dayList = days == null ? new String[] {dayType(now)} : days.split(",");
        for (int i = 0; i < idList.length; i++) {
            Map<String, Object> g = Data.byId("erp_gantries", "gantryId", idList[i].trim());
            if (g == null) continue;
            out.add(withRates(g, pick(vehicleList, i), pick(dayList, i), now));
        }
        return out;
    }

    private static String pick(String[] list, int i) {
        return list[Math.min(i, list.length - 1)].trim();
    }

    /** "Weekdays" from Monday to Friday, else "Saturday" (Sundays charge nothing either way). */
    static String dayType(LocalDateTime now) {
        DayOfWeek d = now.getDayOfWeek();
        return d == DayOfWeek.SATURDAY || d == DayOfWeek.SUNDAY ? "Saturday" : "Weekdays";
    }

    /** The gantry with erpRates for the vehicle and day type, and the rate that vehicle pays now. */
    static Map<String, Object> withRates(Map<String, Object> g, String vehicle, String dayType, LocalDateTime now) {
        Double factor = VEHICLE_FACTORS.get(vehicle.toLowerCase(Locale.ROOT));
        if (factor == null) throw new Soap.Fault("Unknown vehicle type: " + vehicle);
        if (!dayType.equalsIgnoreCase("Weekdays") && !dayType.equalsIgnoreCase("Saturday")) {
            throw new Soap.Fault("Unknown day type: " + dayType);
        }
        boolean weekdaySlots = dayType.equalsIgnoreCase("Weekdays");
        boolean chargingToday = now.getDayOfWeek().getValue() <= 5;
        LocalTime time = now.toLocalTime();
        List<Map<String, Object>> rates = new ArrayList<>();
        double current = 0;
        for (Object o : (List<?>) g.get("_rates")) {
            Map<?, ?> slot = (Map<?, ?>) o;
            LocalTime from = LocalTime.parse(Data.str(slot.get("from")));
            LocalTime to = LocalTime.parse(Data.str(slot.get("to")));
            double rate = Data.num(slot.get("rate")) * factor;
            if (chargingToday && !time.isBefore(from) && time.isBefore(to)) current = rate;
            if (weekdaySlots) {
                rates.add(Data.map("timeRangeStart", now.toLocalDate().atTime(from).format(RANGE),
                        "timeRangeEnd", now.toLocalDate().atTime(to).format(RANGE), "rate", rate));
            }
        }
        g.put("currentRate", current);
        g.put("erpRates", rates);
        g.put("isOperating", current > 0);
        g.putIfAbsent("distance", 0);
        g.putIfAbsent("extraMessage", "");
        return g;
    }

    /** arg0 comma-separated car park ids: those car parks in that order, unknown ids left out. */
    static Object carParksByIds(String ids) {
        List<Map<String, Object>> out = new ArrayList<>();
        if (Data.isBlank(ids)) return out;
        for (String id : ids.split(",")) {
            Map<String, Object> c = Data.byId("car_parks", "carParkId", id.trim());
            if (c != null) out.add(c);
        }
        return MapOps.withExtra(out);
    }
}
