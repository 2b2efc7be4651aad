// Stand-in server (test side) for the app's web services: the SOAP service on m.transit.example, the
// documents on cdn.example / cdn.transit.example / media.example, OneMap search and Google geocode,
// places and directions. One HTTPS server on 127.0.0.1:443 answers them all, by Host header.
package standin.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Order of answers for a request: a document put by a test ({@link #putDocument}), the SOAP
 * endpoint, a computed route (host + path, put into ROUTES by the register methods named in the
 * static block below), then the file www/HOST/PATH under the data root.
 *
 * HTTP/1.1 over TLS on a plain ServerSocket, one request per connection ("Connection: close"). Not
 * com.sun.net.httpserver: that one refuses request targets that are not strict URIs with a 400, and
 * the app sends some unescaped (the '|' of the places nearby search in mtm/lite/webservice/HttpConnection).
 */
public final class StandInServer {
    public static final String SOAP_HOST = "m.transit.example";
    public static final String SOAP_PATH = "/mtc/api/soap";

    /** A computed answer for one host and path; gets the decoded query parameters. */
    public interface Route {
        Reply answer(Map<String, String> query) throws Exception;
    }

    /** Status, content type and body of one answer. */
    public static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        /** Further response headers (name to value). */
        final Map<String, String> headers = new LinkedHashMap<>();

        public Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public Reply(int status, String type, String body) {
            this(status, type, body.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply json(Object value) {
            return new Reply(200, "application/json; charset=utf-8", Json.write(value));
        }

        public static Reply text(String text) {
            return new Reply(200, "text/plain; charset=utf-8", text);
        }
    }

    private static final Map<String, Route> ROUTES = new ConcurrentHashMap<>();
    /** Documents put by tests: host + path to {status, content type, body}. */
    private static final Map<String, Object[]> DOCUMENTS = shared("documents", ConcurrentHashMap::new);

    static {
        // One line per area. The bus-stop and bus-arrival zips (R.string.busstop_url,
        // busarrival_time_url) are built from the data by BusArrivalOps, as routes of their own.
        WebApis.register(ROUTES);
        ContingencyOps.routes(ROUTES);
        BusArrivalOps.routes(ROUTES);
    }

    private StandInServer() {
    }

    /**
     * State that every copy of these classes in the JVM must see (Robolectric loads test classes
     * again in each sandbox): held in JDK types under one entry of the system properties.
     */
    @SuppressWarnings("unchecked")
    static <T> T shared(String name, Supplier<T> make) {
        Map<String, Object> all = (Map<String, Object>) System.getProperties()
                .computeIfAbsent("standin.server.shared", k -> new ConcurrentHashMap<String, Object>());
        return (T) all.computeIfAbsent(name, k -> make.get());
    }

    /** Starts the server once per JVM (daemon threads); later calls return at once. */
    public static void ensureStarted() {
        Map<String, Object> started = shared("started", ConcurrentHashMap::new);
        synchronized (started) {
            if (started.isEmpty()) {
                started.put("server", start());
            }
        }
    }

    /**
     * Listens at once; the TLS keys are loaded on the accept thread (that takes a few hundred ms on a
     * cold JVM), and connections made meanwhile wait in the backlog.
     */
    private static ServerSocket start() {
        File store = new File(System.getProperty("javax.net.ssl.trustStore", "target/standin/server.jks"));
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "standin").toCharArray();
        if (!store.isFile()) throw new IllegalStateException("stand-in server: no keystore at " + store.getAbsolutePath());
        ServerSocket s;
        try {
            s = new ServerSocket(443, 50, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server could not listen on 127.0.0.1:443: " + e, e);
        }
        ExecutorService workers = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-server");
            t.setDaemon(true);
            return t;
        });
        Thread acceptor = new Thread(() -> {
            SSLSocketFactory tls;
            try {
                KeyStore ks = KeyStore.getInstance(store, password);
                KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
                kmf.init(ks, password);
                SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
                ssl.init(kmf.getKeyManagers(), null, null);
                tls = ssl.getSocketFactory();
            } catch (Exception e) {
                System.err.println("stand-in server: TLS set-up failed, closing: " + e);
                try {
                    s.close();
                } catch (IOException ignored) {
                    // already closed
                }
                return;
            }
            while (true) {
                try {
                    Socket plain = s.accept();
                    workers.execute(() -> serve(tls, plain));
                } catch (IOException e) {
                    // a failed accept only loses that connection
                }
            }
        }, "standin-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        return s;
    }

    /** Serves this body for https://HOST/PATH (any query) instead of the file, until {@link #reset}. */
    public static void putDocument(String host, String path, String contentType, String body) {
        DOCUMENTS.put(host + path, new Object[] {200, contentType, body.getBytes(StandardCharsets.UTF_8)});
    }

    /** Drops documents put by tests, the SOAP call log and the recorded subscriptions. */
    public static void reset() {
        DOCUMENTS.clear();
        Soap.reset();
        HomeOps.reset();
        SnapOps.reset();
        ContingencyOps.reset();
        ContainerOps.reset();
    }

    /** Every SOAP call received, oldest first (operation, namespace, args, headers). */
    public static List<Soap.Args> soapCalls() {
        return Soap.calls();
    }

    private static void serve(SSLSocketFactory tls, Socket plain) {
        try (SSLSocket socket = (SSLSocket) tls.createSocket(plain, null, plain.getPort(), true)) {
            socket.setUseClientMode(false);
            socket.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(socket.getInputStream());
            String[] request = line(in).split(" ");
            Map<String, String> headers = new LinkedHashMap<>();
            for (String h = line(in); !h.isEmpty(); h = line(in)) {
                int colon = h.indexOf(':');
                if (colon > 0) headers.put(h.substring(0, colon).trim(), h.substring(colon + 1).trim());
            }
            String method = request[0];
            byte[] body = body(in, headers);
            Reply reply;
            try {
                reply = answer(method, request.length > 1 ? request[1] : "/", headers, body);
            } catch (Exception e) {
                reply = new Reply(500, "text/plain; charset=utf-8", "stand-in server error: " + e);
            }
            OutputStream out = socket.getOutputStream();
            String head = "HTTP/1.1 " + reply.status + (reply.status < 400 ? " OK" : " Error") + "\r\nContent-Type: " + reply.type
                    + "\r\nContent-Length: " + reply.body.length + "\r\nConnection: close\r\n";
            for (Map.Entry<String, String> h : reply.headers.entrySet()) head += h.getKey() + ": " + h.getValue() + "\r\n";
            head += "\r\n";
            out.write(head.getBytes(StandardCharsets.ISO_8859_1));
            if (!"HEAD".equals(method)) out.write(reply.body);
            out.flush();
        } catch (IOException | RuntimeException e) {
            // the client went away or sent no request: nothing to answer
        }
    }

    private static Reply answer(String method, String target, Map<String, String> headers, byte[] body) throws Exception {
        String host = header(headers, "Host");
        host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
        if (target.startsWith("https://") || target.startsWith("http://")) target = target.replaceFirst("^https?://[^/]*", "");
        int q = target.indexOf('?');
        String path = URLDecoder.decode((q < 0 ? target : target.substring(0, q)).replace("+", "%2B"), StandardCharsets.UTF_8);
        String rawQuery = q < 0 ? null : target.substring(q + 1);
        Object[] doc = DOCUMENTS.get(host + path);
        if (doc != null) return new Reply((Integer) doc[0], (String) doc[1], (byte[]) doc[2]);
        if (host.equals(SOAP_HOST) && path.equals(SOAP_PATH) && "POST".equals(method)) return Soap.handle(body, headers);
        Route route = ROUTES.get(host + path);
        if (route != null) return route.answer(query(rawQuery));
        return file(host, path);
    }

    private static String header(Map<String, String> headers, String name) {
        for (Map.Entry<String, String> e : headers.entrySet()) {
            if (e.getKey().equalsIgnoreCase(name)) return e.getValue();
        }
        return null;
    }

    /** The request body: Content-Length bytes, or the chunks of a chunked body. */
    private static byte[] body(InputStream in, Map<String, String> headers) throws IOException {
        String length = header(headers, "Content-Length");
        if (length != null) return in.readNBytes(Integer.parseInt(length));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(header(headers, "Transfer-Encoding"))) {
            for (int size = Integer.parseInt(line(in).split(";")[0].trim(), 16); size > 0;
                    size = Integer.parseInt(line(in).split(";")[0].trim(), 16)) {
                out.write(in.readNBytes(size));
                line(in);
            }
            while (!line(in).isEmpty()) {
                // trailer lines
            }
        }
        return out.toByteArray();
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                if (b.size() == 0) throw new IOException("connection closed");
                break;
            }
            if (c != '\r') b.write(c);
        }
        return b.toString(StandardCharsets.ISO_8859_1);
    }

    private static Reply file(String host, String path) throws IOException {
        Path base = Data.root().resolve("www").resolve(host).normalize();
        Path f = base.resolve(path.replaceFirst("^/+", "")).normalize();
        if (!f.startsWith(base) || !Files.isRegularFile(f)) {
            return new Reply(404, "text/plain; charset=utf-8", "not found: " + host + path);
        }
        String name = f.getFileName().toString();
        String type = name.endsWith(".json") ? "application/json; charset=utf-8"
                : name.endsWith(".html") ? "text/html; charset=utf-8"
                : name.endsWith(".zip") ? "application/zip"
                : name.endsWith(".png") ? "image/png"
                : name.endsWith(".mp4") ? "video/mp4"
                : name.endsWith(".txt") ? "text/plain; charset=utf-8" : "application/octet-stream";
        return new Reply(200, type, Files.readAllBytes(f));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            String v = eq < 0 ? "" : part.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    /** Starts the server and waits, for checks by hand (curl -k --resolve HOST:443:127.0.0.1 ...). */
    public static void main(String[] args) throws InterruptedException {
        long t0 = System.nanoTime();
        ensureStarted();
        System.out.println("stand-in server on https://127.0.0.1:443 (data " + Data.root().toAbsolutePath() + "), started in "
                + (System.nanoTime() - t0) / 1_000_000 + " ms");
        Thread.currentThread().join();
    }
}
