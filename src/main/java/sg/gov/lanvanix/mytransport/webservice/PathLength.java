/*
 * Wraps one "lineString" text property of SOAP type "CyclingPathPathLength", which CyclingPath
 * decodes into an array. The class stores no numeric length, only the raw string. fromSoapResponse
 * copies that string into a new instance through the setter, which also adds it as a ksoap2
 * property.
 */
package sg.gov.lanvanix.mytransport.webservice;

import org.ksoap2.serialization.SoapObject;
import sg.gov.lanvanix.mytransport.soap.SoapDeserializable;
import sg.gov.lanvanix.mytransport.soap.SoapPropertyReader;

public class PathLength extends SoapObject implements SoapDeserializable {
    private String lineString;

    public PathLength(String namespace) {
        super(namespace, "CyclingPathPathLength");
    }

    @Override
    public SoapDeserializable fromSoapResponse(SoapObject response) {
        PathLength result = new PathLength(namespace);
        result.setLineString(SoapPropertyReader.readString(response, "lineString"));
        return result;
    }

    public String getLineString() {
        return lineString;
    }

    public void setLineString(String lineString) {
        this.lineString = lineString;
        addProperty("lineString", lineString);
    }
}
