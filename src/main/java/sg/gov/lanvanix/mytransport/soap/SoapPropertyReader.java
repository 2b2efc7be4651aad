package sg.gov.lanvanix.mytransport.soap;

import java.util.ArrayList;
import java.util.List;

import org.b.a.l;
import org.b.a.m;

/**
 * Reads typed properties from SOAP objects for the SoapDeserializable models. Strings follow
 * mtm.lite.net.SoapPropertyReader (missing or "anyType{}" gives ""); numbers and booleans are
 * boxed and null when the property is missing, empty or unparsable.
 */
public class SoapPropertyReader {

    public static String readString(m soapObject, String name) {
        return sg.gov.lanvanix.mytransport.mtm.lite.net.SoapPropertyReader.getStringProperty(soapObject, name);
    }

    public static Integer readInteger(m soapObject, String name) {
        try {
            return Integer.valueOf(readString(soapObject, name).trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static Double readDouble(m soapObject, String name) {
        try {
            return Double.valueOf(readString(soapObject, name).trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static Boolean readBoolean(m soapObject, String name) {
        String text = readString(soapObject, name).trim();
        return text.length() == 0 ? null : Boolean.valueOf(text);
    }

    /** Maps the object through the template; returns the template's result. */
    public static Object read(m soapObject, SoapDeserializable template) {
        return template.fromSoapResponse(soapObject);
    }

    /** As read, but a missing (null) object gives null. */
    public static Object readObject(m soapObject, SoapDeserializable template) {
        return soapObject == null ? null : template.fromSoapResponse(soapObject);
    }

    /**
     * Maps every complex property with the given name, in order; a list is sent as repeated
     * elements of that name.
     */
    @SuppressWarnings("unchecked")
    public static <T extends SoapDeserializable> List<T> readList(m soapObject, T template, String name) {
        List<T> result = new ArrayList<T>();
        int count = soapObject.getPropertyCount();
        for (int index = 0; index < count; index++) {
            l info = new l();
            soapObject.getPropertyInfo(index, info);
            if (name.equals(info.b())) {
                Object value = soapObject.getProperty(index);
                if (value instanceof m) {
                    result.add((T) template.fromSoapResponse((m) value));
                }
            }
        }
        return result;
    }

    /** The text of every property of the object, in order; a null object gives an empty array. */
    public static String[] readStringArray(m soapObject) {
        if (soapObject == null) {
            return new String[0];
        }
        String[] result = new String[soapObject.getPropertyCount()];
        for (int index = 0; index < result.length; index++) {
            Object value = soapObject.getProperty(index);
            result[index] = value == null ? null : value.toString();
        }
        return result;
    }
}
