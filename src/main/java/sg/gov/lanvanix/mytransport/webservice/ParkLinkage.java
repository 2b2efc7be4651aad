/*
 * Holds one "lineString" text property for a SOAP object of type "CyclingPathParkLinkage".
 * CyclingPath reads an array of these. fromSoapResponse copies the value into a new instance
 * through the setter, which also adds it as a ksoap2 property.
 */
package sg.gov.lanvanix.mytransport.webservice;

import org.ksoap2.serialization.SoapObject;
import sg.gov.lanvanix.mytransport.soap.SoapDeserializable;
import sg.gov.lanvanix.mytransport.soap.SoapPropertyReader;

public class ParkLinkage extends SoapObject implements SoapDeserializable {
    private String lineString;

    public ParkLinkage(String namespace) {
        super(namespace, "CyclingPathParkLinkage");
    }

    @Override
    public SoapDeserializable fromSoapResponse(SoapObject response) {
        ParkLinkage result = new ParkLinkage(namespace);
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
