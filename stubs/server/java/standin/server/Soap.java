// Stand-in server (test side): the SOAP endpoint of the app's transport web service (POST /mtc/api/soap).
package standin.server;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads the operation and its arg0..argN from the request envelope, runs the operation's handler
 * and writes what it returns as the operation's response. A handler returns a List (one
 * {@code <return>} per item), a single value (one {@code <return>}) or null (no {@code <return>}).
 * A Map becomes an element whose children are its entries; a List value inside a Map becomes
 * repeated elements of the same name; keys starting with '_' are data only and are not sent.
 */
public final class Soap {
    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /** One operation: computes its answer from the arguments and the data files. */
    public interface Op {
        Object answer(Args args) throws Exception;
    }

    /** A SOAP fault the handler raises on purpose (HTTP 500, S:Server). */
    public static final class Fault extends RuntimeException {
        public Fault(String message) {
            super(message);
        }
    }

    /** The arguments of one call, by element name; a String[] argument has several values. */
    public static final class Args {
        public final String operation;
        public final String namespace;
        public final Map<String, List<String>> values;
        public final Map<String, String> headers;

        Args(String operation, String namespace, Map<String, List<String>> values, Map<String, String> headers) {
            this.operation = operation;
            this.namespace = namespace;
            this.values = values;
            this.headers = headers;
        }

        /** argN as text, or null when the client left it out (it does so for blank values). */
        public String str(int n) {
            List<String> v = values.get("arg" + n);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        public List<String> all(int n) {
            List<String> v = values.get("arg" + n);
            return v == null ? Collections.emptyList() : v;
        }

        public Double dbl(int n) {
            String v = str(n);
            return v == null || v.isBlank() ? null : Double.valueOf(v.trim());
        }

        public Integer integer(int n) {
            String v = str(n);
            return v == null || v.isBlank() ? null : Integer.valueOf(v.trim());
        }

        public Boolean bool(int n) {
            String v = str(n);
            return v == null || v.isBlank() ? null : Boolean.valueOf(v.trim());
        }

        @Override
        public String toString() {
            return operation + values;
        }
    }

    private static final Map<String, Op> OPS = new ConcurrentHashMap<>();
    /** Calls received: {operation, namespace, values, headers}. */
    private static final List<Object[]> CALLS = StandInServer.shared("calls", () -> Collections.synchronizedList(new ArrayList<>()));

    static {
        // One line per area: each area class puts its operations into the map.
        HomeOps.register(OPS);
        BusArrivalOps.register(OPS);
        TrafficOps.register(OPS);
        SnapOps.register(OPS);
        ContainerOps.register(OPS);
        MapOps.register(OPS);
        RailOps.register(OPS);
        JourneyOps.register(OPS);
        ErpOps.register(OPS);
        BusOps.register(OPS);
        ContingencyOps.register(OPS);
    }

    private Soap() {
    }

    /** Every call received since the start (or the last reset), oldest first. */
    @SuppressWarnings("unchecked")
    public static List<Args> calls() {
        List<Args> out = new ArrayList<>();
        synchronized (CALLS) {
            for (Object[] c : CALLS) {
                out.add(new Args((String) c[0], (String) c[1], (Map<String, List<String>>) c[2], (Map<String, String>) c[3]));
            }
        }
        return out;
    }

    static void reset() {
        CALLS.clear();
    }

    /** Answers one POSTed envelope (HTTP 200 with the response, or 500 with a fault). */
    static StandInServer.Reply handle(byte[] body, Map<String, String> headers) {
        String op = "?";
        String ns = "";
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(body));
            Element bodyEl = firstChild(doc.getDocumentElement(), "Body");
            Element call = bodyEl == null ? null : firstChild(bodyEl, null);
            if (call == null) throw new Fault("No operation in the SOAP body");
            op = call.getLocalName();
            ns = call.getNamespaceURI() == null ? "" : call.getNamespaceURI();
            Map<String, List<String>> values = new LinkedHashMap<>();
            for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    values.computeIfAbsent(n.getLocalName(), k -> new ArrayList<>()).add(n.getTextContent());
                }
            }
            Args args = new Args(op, ns, values, headers);
            CALLS.add(new Object[] {op, ns, values, headers});
            Op handler = OPS.get(op);
            if (handler == null) throw new Fault("Unknown operation: " + op);
            Object result = handler.answer(args);
            StringBuilder b = new StringBuilder();
            b.append("<S:Envelope xmlns:S=\"").append(ENV).append("\"><S:Body><ns2:").append(op)
                    .append("Response xmlns:ns2=\"").append(esc(ns)).append("\">");
            if (result instanceof List) {
                for (Object item : (List<?>) result) element("return", item, b);
            } else if (result != null) {
                element("return", result, b);
            }
            b.append("</ns2:").append(op).append("Response></S:Body></S:Envelope>");
            return new StandInServer.Reply(200, "text/xml; charset=utf-8", b.toString());
        } catch (Exception e) {
            String msg = e instanceof Fault ? e.getMessage() : op + " failed: " + e;
            String xml = "<S:Envelope xmlns:S=\"" + ENV + "\"><S:Body><S:Fault><faultcode>S:Server</faultcode><faultstring>"
                    + esc(msg) + "</faultstring></S:Fault></S:Body></S:Envelope>";
            return new StandInServer.Reply(500, "text/xml; charset=utf-8", xml);
        }
    }

    private static Element firstChild(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) return (Element) n;
        }
        return null;
    }

    private static void element(String name, Object value, StringBuilder b) {
        if (value == null) return;
        if (value instanceof List) {
            for (Object item : (List<?>) value) element(name, item, b);
            return;
        }
        b.append('<').append(name).append('>');
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                String key = String.valueOf(e.getKey());
                if (!key.startsWith("_")) element(key, e.getValue(), b);
            }
        } else {
            b.append(esc(String.valueOf(value)));
        }
        b.append("</").append(name).append('>');
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
