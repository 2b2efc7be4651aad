/*
 * The get* and read* aliases reach the same SoapPropertyReader methods, so either name gives
 * identical results. Strings come back as the reader gives them. Numbers are null when the
 * property is missing or unparsable. Booleans are null only when the text is empty, and other text
 * that is not "true" gives false.
 */
package sg.gov.lanvanix.mytransport.soap;

import java.util.List;

import org.b.a.m;

/**
 * The property readers under the names some models use; each hands on to SoapPropertyReader.
 */
public class SoapParser {

    public static String getString(m soapObject, String name) {
        return SoapPropertyReader.readString(soapObject, name);
    }

    public static Integer getInteger(m soapObject, String name) {
        return SoapPropertyReader.readInteger(soapObject, name);
    }

    public static Double getDouble(m soapObject, String name) {
        return SoapPropertyReader.readDouble(soapObject, name);
    }

    public static Boolean getBoolean(m soapObject, String name) {
        return SoapPropertyReader.readBoolean(soapObject, name);
    }

    /**
     * Only complex properties whose name matches are mapped through the template, in order; other
     * names and plain values are skipped, so no match gives an empty list.
     */
    public static <T extends SoapDeserializable> List<T> getList(m soapObject, T template, String name) {
        return SoapPropertyReader.readList(soapObject, template, name);
    }

    public static String readString(m soapObject, String name) {
        return SoapPropertyReader.readString(soapObject, name);
    }

    public static Integer readInteger(m soapObject, String name) {
        return SoapPropertyReader.readInteger(soapObject, name);
    }

    public static Double readDouble(m soapObject, String name) {
        return SoapPropertyReader.readDouble(soapObject, name);
    }

    public static Boolean readBoolean(m soapObject, String name) {
        return SoapPropertyReader.readBoolean(soapObject, name);
    }

    public static <T extends SoapDeserializable> List<T> readList(m soapObject, T template, String name) {
        return SoapPropertyReader.readList(soapObject, template, name);
    }
}
