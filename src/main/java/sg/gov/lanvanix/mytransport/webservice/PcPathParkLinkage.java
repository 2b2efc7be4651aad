/*
 * Holds one "lineString" text property under SOAP type "CyclingPcPathParkLinkage".
 * fromSoapResponse reads it into a new instance through setLineString, which also adds it as a
 * ksoap2 property.
 */
package sg.gov.lanvanix.mytransport.webservice;

import org.ksoap2.serialization.SoapObject;
import sg.gov.lanvanix.mytransport.soap.SoapDeserializable;
import sg.gov.lanvanix.mytransport.soap.SoapPropertyReader;

public class PcPathParkLinkage extends SoapObject implements SoapDeserializable {
    /**
     * This field matches ParkLinkage exactly; only the type name given to super differs.
     */
    private String lineString;

    public PcPathParkLinkage(String namespace) {
        super(namespace, "CyclingPcPathParkLinkage");
    }

    @Override
    public SoapDeserializable fromSoapResponse(SoapObject response) {
        PcPathParkLinkage result = new PcPathParkLinkage(namespace);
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
