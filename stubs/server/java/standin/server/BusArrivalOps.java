// Stand-in server (test side): the bus arrival data of the app's bus arrival screens (ui/busarrival):
// the bus-stop list zip, the password zip of arrival times, the server time at the app's URL, and the
// SSBS operations getEtaBuses, getBusStopsByServiceId and getAddressLookup.
package standin.server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

/**
 * The stops are those of data/bus_stops.json, the services those of data/bus_services.json; a
 * service with maxDirections 2 runs its stops forward (direction 1) and backward (direction 2).
 * Arrival times are computed from now: each (service, direction, stop) gets a first bus a few
 * minutes away and a next bus later, both with wheelchair, occupancy and bus type flags.
 */
public final class BusArrivalOps {
    static final String HOST = "cdn.transit.example";
    /** Password of the arrival zip: R.string.busarrival_time_password. */
    static final String PASSWORD = "standin";
    /** Base-60 digits of the arrival time encoding read by util/BusArrivalUtils2. */
    static final String DIGITS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwx";

    private BusArrivalOps() {
    }

    static void register(Map<String, Soap.Op> ops) {
        ops.put("getEtaBuses", a -> Data.where("bus_services", r -> true));
        ops.put("getBusStopsByServiceId", BusArrivalOps::stopsOfService);
        ops.put("getAddressLookup", BusArrivalOps::addressLookup);
    }

    static void routes(Map<String, StandInServer.Route> routes) {
        routes.put(HOST + "/busstop.zip", q -> new StandInServer.Reply(200, "application/zip", zip("bus_arrival_time_stops.json", Json.write(stopList()))));
        routes.put(HOST + "/busarrival.zip", q -> arrivalZip(System.currentTimeMillis()));
        // R.string.location_timezone_url
        routes.put(HOST + "/time", q -> StandInServer.Reply.text(WebApis.utcNow()));
    }

    /** The stops of a service in the order of the direction (arg0 service, arg1 direction, 2 = backward). */
    static Object stopsOfService(Soap.Args a) {
        Map<String, Object> service = Data.byId("bus_services", "busServiceId", a.str(0));
        if (service == null) return Collections.emptyList();
        Integer direction = a.integer(1);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> s : route(service, direction != null && direction == 2 ? 2 : 1)) {
            out.add(Data.map("busStopId", s.get("busStopId"), "description", s.get("description"), "streetName", s.get("roadName"),
                    "latitude", s.get("latitude"), "longitude", s.get("longitude"), "extraMessage", ""));
        }
        return out;
    }

    /** Places (name or address) and bus stops (name or road) containing the text (arg0). */
    static Object addressLookup(Soap.Args a) {
        String text = a.str(0);
        List<Map<String, Object>> out = new ArrayList<>();
        if (Data.isBlank(text)) return out;
        for (Map<String, Object> p : Data.where("places", r -> Data.matches(r, text, "name", "address"))) {
            out.add(Data.map("searchVal", p.get("name"), "latitude", p.get("latitude"), "longitude", p.get("longitude")));
        }
        for (Map<String, Object> s : Data.where("bus_stops", r -> Data.matches(r, text, "description", "roadName"))) {
            out.add(Data.map("searchVal", s.get("description"), "latitude", s.get("latitude"), "longitude", s.get("longitude")));
        }
        return out;
    }

    /** The stops of a service in one direction. */
    static List<Map<String, Object>> route(Map<String, Object> service, int direction) {
        List<Map<String, Object>> stops = Data.busStops((List<?>) service.get("_stops"));
        if (direction == 2) Collections.reverse(stops);
        return stops;
    }

    static int directions(Map<String, Object> service) {
        return (int) Data.num(service.get("maxDirections"));
    }

    /**
     * bus_arrival_time_stops.json: every stop with its services as "number:maxDirections:direction",
     * the direction being the one a rider boards there (2 at the end of direction 1).
     */
    static List<Object> stopList() {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> stop : Data.list("bus_stops")) {
            String id = Data.str(stop.get("busStopId"));
            List<String> buses = new ArrayList<>();
            for (Map<String, Object> service : Data.list("bus_services")) {
                List<Map<String, Object>> forward = route(service, 1);
                int at = indexOf(forward, id);
                if (at < 0) continue;
                int direction = at == forward.size() - 1 && directions(service) > 1 ? 2 : 1;
                buses.add(service.get("busServiceId") + ":" + directions(service) + ":" + direction);
            }
            out.add(Data.map("busStopId", id, "desc", stop.get("description"), "strt", stop.get("roadName"),
                    "lat", stop.get("latitude"), "lon", stop.get("longitude"), "buses", String.join(",", buses)));
        }
        return out;
    }

    /**
     * bus_arrival.baf: one line per stop, "stopId|number:times:to;..." with one entry per service and
     * direction that leaves the stop (to = the last stop of that direction). times holds two buses of
     * ten characters: the UTC arrival time in six base-60 digits (year - 2000, month, day, hour,
     * minute, second), then wheelchair (1/0), occupancy (0-2), bus type (1-3) and a spare '0'.
     */
    static String arrivalLines(long now) {
        Map<String, List<String>> byStop = new LinkedHashMap<>();
        for (Map<String, Object> service : Data.list("bus_services")) {
            String number = Data.str(service.get("busServiceId"));
            int n = Integer.parseInt(number.replaceAll("\\D", "0"));
            for (int direction = 1; direction <= directions(service); direction++) {
                List<Map<String, Object>> stops = route(service, direction);
                String to = Data.str(stops.get(stops.size() - 1).get("busStopId"));
                for (int i = 0; i < stops.size() - 1 || stops.size() == 1 && i == 0; i++) {
                    int first = 2 + (n * 3 + i * 2 + direction) % 12;
                    int next = first + 7 + n % 5;
                    String times = bus(now, first, i % 2 == 0, (n + i) % 3, 1 + n % 3)
                            + bus(now, next, i % 2 == 1, (n + i + 1) % 3, 1 + (n + 1) % 3);
                    byStop.computeIfAbsent(Data.str(stops.get(i).get("busStopId")), k -> new ArrayList<>())
                            .add(number + ":" + times + ":" + to);
                }
            }
        }
        StringBuilder b = new StringBuilder();
        for (Map.Entry<String, List<String>> e : byStop.entrySet()) {
            b.append(e.getKey()).append('|').append(String.join(";", e.getValue())).append('\n');
        }
        return b.toString();
    }

    /** One bus: arriving minutes (and half a minute) after now. */
    static String bus(long now, int minutes, boolean wheelchair, int occupancy, int type) {
        SimpleDateFormat f = new SimpleDateFormat("yy M d H m s", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        StringBuilder b = new StringBuilder();
        for (String field : f.format(new Date(now + minutes * 60000L + 30000L)).split(" ")) {
            b.append(DIGITS.charAt(Integer.parseInt(field)));
        }
        return b.append(wheelchair ? '1' : '0').append(occupancy).append(type).append('0').toString();
    }

    /**
     * The arrival zip, encrypted with the password (zip4j standard encryption). x-amz-meta-sum is
     * the checksum of the arrival lines (the app skips the download when it is unchanged) and
     * x-amz-meta-eta the time they were computed (yyyyMMddHHmmss, Singapore time).
     */
    static StandInServer.Reply arrivalZip(long now) throws Exception {
        String lines = arrivalLines(now);
        byte[] data = lines.getBytes(StandardCharsets.UTF_8);
        File dir = Files.createTempDirectory("busarrival").toFile();
        File file = new File(dir, "busarrival.zip");
        try {
            ZipParameters p = new ZipParameters();
            p.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
            p.setEncryptFiles(true);
            p.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
            p.setPassword(PASSWORD);
            p.setFileNameInZip("bus_arrival.baf");
            p.setSourceExternalStream(true);
            new ZipFile(file).addStream(new ByteArrayInputStream(data), p);
            CRC32 crc = new CRC32();
            crc.update(data);
            SimpleDateFormat eta = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
            eta.setTimeZone(TimeZone.getTimeZone("Asia/Singapore"));
            StandInServer.Reply reply = new StandInServer.Reply(200, "application/zip", Files.readAllBytes(file.toPath()));
            reply.headers.put("x-amz-meta-sum", Long.toHexString(crc.getValue()));
            reply.headers.put("x-amz-meta-eta", eta.format(new Date(now)));
            return reply;
        } finally {
            file.delete();
            dir.delete();
        }
    }

    static byte[] zip(String name, String content) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            z.putNextEntry(new ZipEntry(name));
            z.write(content.getBytes(StandardCharsets.UTF_8));
            z.closeEntry();
        }
        return out.toByteArray();
    }

    private static int indexOf(List<Map<String, Object>> stops, String id) {
        for (int i = 0; i < stops.size(); i++) {
            if (id.equals(Data.str(stops.get(i).get("busStopId")))) return i;
        }
        return -1;
    }
}
