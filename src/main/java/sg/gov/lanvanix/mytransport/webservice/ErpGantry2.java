/*
 * Represents a gantry record whose SOAP type is "OpErpGantry", which differs from the class name.
 * fromSoapResponse reads the id, name, coordinates, message and current rate as scalars, then the
 * list of ErpRate2 rows, into a new instance. Each setter stores its field and mirrors it as a
 * ksoap2 property.
 */
package sg.gov.lanvanix.mytransport.webservice;

import org.ksoap2.serialization.SoapObject;
import sg.gov.lanvanix.mytransport.soap.SoapDeserializable;
import sg.gov.lanvanix.mytransport.soap.SoapPropertyReader;

public class ErpGantry2 extends SoapObject implements SoapDeserializable {
    private Integer gantryId;
    private String name;
    private Double longitude;
    private Double latitude;
    private String extraMessage;
    private Double currentRate;
    /**
     * Each rate row is a separate ErpRate2 of type "OpErpGantryErpRate". currentRate is read as
     * its own property and is not derived from these rows in this class.
     */
    private ErpRate2[] erpRates;

    public ErpGantry2(String namespace) {
        super(namespace, "OpErpGantry");
    }

    @Override
    public SoapDeserializable fromSoapResponse(SoapObject response) {
        ErpGantry2 result = new ErpGantry2(namespace);
        result.setGantryId(SoapPropertyReader.readInteger(response, "gantryId"));
        result.setName(SoapPropertyReader.readString(response, "name"));
        result.setLongitude(SoapPropertyReader.readDouble(response, "longitude"));
        result.setLatitude(SoapPropertyReader.readDouble(response, "latitude"));
        result.setExtraMessage(SoapPropertyReader.readString(response, "extraMessage"));
        result.setCurrentRate(SoapPropertyReader.readDouble(response, "currentRate"));
        // A new ErpRate2 in the same namespace is the element object for readList. toArray with a
        // zero-length array returns a typed array sized to the list.
        result.setErpRates(SoapPropertyReader.readList(response, new ErpRate2(namespace),
                "erpRates").toArray(new ErpRate2[0]));
        return result;
    }

    public Double getCurrentRate() {
        return currentRate;
    }

    public ErpRate2[] getErpRates() {
        return erpRates;
    }

    public String getExtraMessage() {
        return extraMessage;
    }

    public Integer getGantryId() {
        return gantryId;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setCurrentRate(Double currentRate) {
        this.currentRate = currentRate;
        addProperty("currentRate", currentRate);
    }

    public void setErpRates(ErpRate2[] erpRates) {
        this.erpRates = erpRates;
        addProperty("erpRates", erpRates);
    }

    public void setExtraMessage(String extraMessage) {
        this.extraMessage = extraMessage;
        addProperty("extraMessage", extraMessage);
    }

    public void setGantryId(Integer gantryId) {
        this.gantryId = gantryId;
        addProperty("gantryId", gantryId);
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
        addProperty("latitude", latitude);
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
        addProperty("longitude", longitude);
    }

    public void setName(String name) {
        this.name = name;
        addProperty("name", name);
    }
}
