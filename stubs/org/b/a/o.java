// Stand-in for the SOAP library's SoapSerializationEnvelope (SOAP 1.1): writes the request object
// into an envelope and reads the response body into nested SoapObjects (complex elements) and
// Strings (simple elements), using the registered marshals for elements typed with xsi:type.
package org.b.a;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import android.util.Xml;

public class o {

    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    private static final String XSD = "http://www.w3.org/2001/XMLSchema";

    public final int version;
    /** When true the request's properties are written in the request object's namespace. */
    public boolean dotNet;
    public String xsd = XSD;
    private Object bodyOut;
    public Object bodyIn;

    private final List<Mapping> mappings = new ArrayList<Mapping>();

    private static class Mapping {
        final String namespace;
        final String name;
        final Class<?> type;
        final f marshal;

        Mapping(String namespace, String name, Class<?> type, f marshal) {
            this.namespace = namespace;
            this.name = name;
            this.type = type;
            this.marshal = marshal;
        }
    }

    public o(int version) {
        this.version = version;
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** A later mapping of the same type name or class takes precedence over an earlier one. */
    public void addMapping(String namespace, String name, Class<?> type, f marshal) {
        mappings.add(0, new Mapping(namespace, name, type, marshal));
    }

    private f marshalFor(Class<?> type) {
        for (Mapping mapping : mappings) {
            if (mapping.type == type) {
                return mapping.marshal;
            }
        }
        return null;
    }

    private f marshalFor(String namespace, String name) {
        for (Mapping mapping : mappings) {
            if (mapping.name.equals(name) && mapping.namespace.equals(namespace)) {
                return mapping.marshal;
            }
        }
        return null;
    }

    /** The request envelope as UTF-8 bytes. */
    public byte[] createRequestData() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XmlSerializer writer = Xml.newSerializer();
        writer.setOutput(out, "UTF-8");
        writer.setPrefix("i", XSI);
        writer.setPrefix("d", xsd);
        writer.setPrefix("c", ENC);
        writer.setPrefix("v", ENV);
        writer.startTag(ENV, "Envelope");
        writer.startTag(ENV, "Header");
        writer.endTag(ENV, "Header");
        writer.startTag(ENV, "Body");
        if (bodyOut instanceof m) {
            m request = (m) bodyOut;
            writer.setPrefix("n0", request.namespace);
            writer.startTag(request.namespace, request.typeName());
            writeProperties(writer, request, dotNet ? request.namespace : "");
            writer.endTag(request.namespace, request.typeName());
        }
        writer.endTag(ENV, "Body");
        writer.endTag(ENV, "Envelope");
        writer.flush();
        return out.toByteArray();
    }

    private void writeProperties(XmlSerializer writer, m object, String namespace) throws IOException {
        l info = new l();
        for (int index = 0; index < object.getPropertyCount(); index++) {
            object.getPropertyInfo(index, info);
            Object value = info.value;
            if (value instanceof String[]) {
                for (String item : (String[]) value) {
                    writeElement(writer, namespace, info.name, item);
                }
            } else {
                writeElement(writer, namespace, info.name, value);
            }
        }
    }

    private void writeElement(XmlSerializer writer, String namespace, String name, Object value)
            throws IOException {
        if (value == null) {
            return;
        }
        writer.startTag(namespace, name);
        if (value instanceof m) {
            writeProperties(writer, (m) value, namespace);
        } else {
            f marshal = marshalFor(value.getClass());
            if (marshal != null) {
                marshal.writeInstance(writer, value);
            } else {
                writer.text(value.toString());
            }
        }
        writer.endTag(namespace, name);
    }

    /**
     * Reads a response envelope and sets bodyIn to the SoapObject of the body's first element. A
     * SOAP Fault throws an IOException carrying the fault code and string.
     */
    public void parseResponse(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(in, null);
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, ENV, "Envelope");
        parser.nextTag();
        if (parser.getEventType() == XmlPullParser.START_TAG && ENV.equals(parser.getNamespace())
                && "Header".equals(parser.getName())) {
            readElement(parser, true);
            parser.nextTag();
        }
        parser.require(XmlPullParser.START_TAG, ENV, "Body");
        bodyIn = null;
        if (parser.nextTag() == XmlPullParser.END_TAG) {
            return;
        }
        boolean fault = ENV.equals(parser.getNamespace()) && "Fault".equals(parser.getName());
        m body = (m) readElement(parser, true);
        if (fault) {
            throw new IOException("SOAP fault " + propertyText(body, "faultcode") + ": "
                    + propertyText(body, "faultstring"));
        }
        bodyIn = body;
    }

    private static String propertyText(m object, String name) {
        for (int index = 0; index < object.getPropertyCount(); index++) {
            l info = new l();
            object.getPropertyInfo(index, info);
            if (name.equals(info.name)) {
                return String.valueOf(info.value);
            }
        }
        return "";
    }

    /**
     * Reads the element the parser stands on, leaving it on the element's end tag. An element with
     * child elements becomes a SoapObject whose properties are the children, in order, under their
     * element names; an element with text only becomes that text; an empty element becomes an
     * empty SoapObject (printing "anyType{}") unless it is typed as an XML schema simple type. The
     * top element (the body's) takes its own name, the nested ones their xsi:type or "anyType".
     */
    private Object readElement(XmlPullParser parser, boolean top) throws IOException, XmlPullParserException {
        String namespace = parser.getNamespace();
        String objectName = top ? parser.getName() : "anyType";
        boolean simpleType = false;
        if ("true".equals(parser.getAttributeValue(XSI, "nil"))) {
            skipContent(parser);
            return null;
        }
        String type = parser.getAttributeValue(XSI, "type");
        if (type != null) {
            int colon = type.indexOf(':');
            String typeNamespace = parser.getNamespace(colon < 0 ? null : type.substring(0, colon));
            String typeName = type.substring(colon + 1);
            f marshal = typeNamespace == null ? null : marshalFor(typeNamespace, typeName);
            if (marshal != null) {
                l info = new l();
                info.name = parser.getName();
                return marshal.readInstance(parser, typeNamespace, typeName, info);
            }
            simpleType = xsd.equals(typeNamespace);
            objectName = typeName;
        }
        m object = null;
        StringBuilder text = new StringBuilder();
        int event;
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                if (object == null) {
                    object = new SoapObject(namespace, objectName);
                }
                String childName = parser.getName();
                object.addProperty(childName, readElement(parser, false));
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of document", parser, null);
            }
        }
        if (object != null) {
            return object;
        }
        if (top || (text.length() == 0 && !simpleType)) {
            return new SoapObject(namespace, objectName);
        }
        return text.toString();
    }

    private static void skipContent(XmlPullParser parser) throws IOException, XmlPullParserException {
        int depth = 1;
        while (depth > 0) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of document", parser, null);
            }
        }
    }
}
