/*
 * Holds one "lineString" text property under SOAP type "CyclingPcPathBicycleRacksNearby".
 * fromSoapResponse reads it into a new instance through setLineString, which also adds it as a
 * ksoap2 property.
 */
package sg.gov.lanvanix.mytransport.webservice;

import org.ksoap2.serialization.SoapObject;
import sg.gov.lanvanix.mytransport.soap.SoapDeserializable;
import sg.gov.lanvanix.mytransport.soap.SoapPropertyReader;

public class PcPathBicycleRacksNearby extends SoapObject implements SoapDeserializable {
    /**
     * This field and its property name match BicycleRacksNearby; only the SOAP type name passed to
     * super tells the two apart.
     */
    private String lineString;

    public PcPathBicycleRacksNearby(String namespace) {
        super(namespace, "CyclingPcPathBicycleRacksNearby");
    }

    @Override
    public SoapDeserializable fromSoapResponse(SoapObject response) {
        PcPathBicycleRacksNearby result = new PcPathBicycleRacksNearby(namespace);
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
