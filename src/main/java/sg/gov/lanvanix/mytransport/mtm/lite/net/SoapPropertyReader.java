package sg.gov.lanvanix.mytransport.mtm.lite.net;

import java.util.ArrayList;
import java.util.List;

import org.b.a.l;
import org.b.a.m;

/**
 * Utility class used to handle property extraction from SOAP objects, and to provide type-safe
 * methods for properties.
 */
public class SoapPropertyReader {
    
    /**
     * These five tables are parallel: index i refers to the same type in each, so they must be
     * reordered together.
     */
    private static String[] primitiveTypes = {
        "boolean",
        "int",
        "long",
        "short",
        "byte",
        "float",
        "double"
    };
    
    private static String[] wrapperTypes = {
        "Boolean",
        "Integer",
        "Long",
        "Short",
        "Byte",
        "Float",
        "Double"
    };
    
    private static String[] responseDeclarations = {
         "Boolean response = (Boolean) envelope.getResponse();",
         "Integer response = (Integer) envelope.getResponse();",
         "Long response = (Long) envelope.getResponse();",
         "Short response = (Short) envelope.getResponse();",
         "Byte response = (Byte) envelope.getResponse();",
         "Float response = (Float) envelope.getResponse();",
         "Double response = (Double) envelope.getResponse();"
     };
    
    private static String[] responseReturns = {
        "return response.booleanValue();",
        "return response.intValue();",
        "return response.longValue();",
        "return response.shortValue();",
        "return response.byteValue();",
        "return response.floatValue();",
        "return response.doubleValue();"
    };
    
    private static String[] defaultReturns = {
        "return false;",
        "return 0;",
        "return 0;",
        "return 0;",
        "return 0;",
        "return 0;",
        "return 0;"
    };

    public static String getStringProperty (m loObj, String psPropName) {
        String lsProp;
        try {
            // A missing property or any other failure gives the empty string, and so does a value
            // whose text contains "anyType{}".
            lsProp = loObj.getProperty(psPropName).toString();
            if (lsProp.contains("anyType{}")) {
                lsProp = "";
            }
        } catch (Throwable loErr) {
            lsProp = "";
        }
        return lsProp;
    }//end of method

    public static boolean getBooleanProperty (m loObj, String psPropName) {
        boolean lbProp = false;
        try {
            // This is true only for text equal to "true" ignoring case. Anything else, or a
            // failure, gives false.
            lbProp = new Boolean(loObj.getProperty(psPropName).toString());
        } catch (Throwable loErr) {
        }
        return lbProp;
    }//end of method

    public static int getIntProperty (m loObj, String psPropName) {
        int liProp = 0;
        try {
            // Text that is not a plain integer, such as "1.5" or "", gives 0.
            liProp = new Integer(loObj.getProperty(psPropName).toString());
        } catch (Throwable loErr) {
        }
        return liProp;
    }//end of method

    public static double getDoubleProperty (m loObj, String psPropName) {
        double lfProp;
        try {
            // A missing or unparsable value gives 0.0.
            lfProp = new Double(loObj.getProperty(psPropName).toString());
        } catch (Throwable loErr) {
            lfProp = new Double(0);
        }
        return lfProp;
    }//end of method

    public static SoapResponseMapper getObjectProperty (m loObj, SoapResponseMapper loMapper, String psPropName) {
        int propCount = loObj.getPropertyCount();
        for(int i = 0; i < propCount; i++) {
            try {
                l info = new l();
                loObj.getPropertyInfo(i, info);
                // The match is exact and case-sensitive. The first match whose value is an m is
                // mapped and returned, and matches of any other type are skipped.
                if (info.b().equals(psPropName)) {
                    Object loJo = loObj.getProperty(i);
                    if (loJo instanceof m) {
                        m obj2 = (m) loJo;
                        return mapObject(obj2, loMapper);
                    }//if
                }//end of if block
            } catch (Throwable e) {
              // Any failure ends the scan, so a null result means either no match or an error.
              break;
            }
          }
          return null;
    }//end of mnethod

    /**
     * Returns the result of mapping a given SOAP object through the given {@link SoapResponseMapper}
     * 
     * @param loSo SOAP object
     * @param loXnm {@link SoapResponseMapper}
     * @return SoapResponseMapper
     */
    public static SoapResponseMapper mapObject (m loSo, SoapResponseMapper loXnm) {
      return loXnm.fromSoapResponse(loSo);
    }//end of method

    public static List getObjectListProperty (m loObj, SoapResponseMapper loXnm, String psName) {
        int propCount = loObj.getPropertyCount();
        List<SoapResponseMapper> loList = new ArrayList<SoapResponseMapper>();
        for(int i = 0; i < propCount; i++) {
            try {
                l info = new l();
                loObj.getPropertyInfo(i, info);
                if (info.b().equals(psName)) {
                    Object loJo = loObj.getProperty(i);
                    if (loJo instanceof m) {
                        m obj2 = (m) loJo;
                        SoapResponseMapper loSoapXmlNodeMapper = mapObject(obj2, loXnm);
                        loList.add(loSoapXmlNodeMapper);
                    }//if
                }//end of if block
            } catch (Throwable e) {
              // A failure stops collection and returns the entries mapped so far. No match gives
              // an empty list.
              break;
            }
          }
          return loList;
    }//end of mthod

    /**
     * Each property is mapped by position, and the array length equals the property count.
     */
    public static SoapResponseMapper[] getObjectArray (m loObj, SoapResponseMapper loXnm) {
        int liSize = loObj.getPropertyCount();
        SoapResponseMapper[] laoResult = new SoapResponseMapper[liSize];
        for(int i = 0; i < liSize; i++) {
            // Each property is cast without a check, so a property that is not an m throws
            // ClassCastException out of this method.
            m f = (m) loObj.getProperty(i);
            laoResult[i] = mapObject(f, loXnm);
        }//for

        return laoResult;
    }//end of method

    /**
     * Returns a {@link List} of objects mapped from each element of a given SOAP object
     * 
     * @param loSo SOAP object
     * @param loXnm {@link SoapResponseMapper}
     * @return {@link List} of {@link SoapResponseMapper}
     */
    public static List<SoapResponseMapper> getAllObjects (m loSo, SoapResponseMapper loXnm) {
        int liSize = loSo.getPropertyCount();
        List<SoapResponseMapper> loResult = new ArrayList<SoapResponseMapper>();
        for (int i = 0; i < liSize; i++) {
            // As in getObjectArray, a property that is not an m throws ClassCastException out of
            // this method.
            m lsProperty = (m) loSo.getProperty(i);
            SoapResponseMapper loObject = mapObject(lsProperty, loXnm);
            loResult.add(loObject);
        }//for
        return loResult;
    }//end of method

}//end of class
