/*
 * Models a gantry as a ksoap2 SoapObject of type "ErpGantry", holding its location, current rate
 * and a list of rate bands. fromSoapResponse builds a fresh instance from a response object. It
 * reads the scalar properties directly and reads the rate list through an ErpRate prototype, then
 * turns that list into an array. Each setter keeps its value both in a field and as an appended
 * SOAP property, so the result carries the same data in both forms.
 */
package sg.gov.lanvanix.mytransport.webservice;

import java.util.List;

import org.ksoap2.serialization.SoapObject;

import sg.gov.lanvanix.mytransport.soap.SoapDeserializable;
import sg.gov.lanvanix.mytransport.soap.SoapPropertyReader;

public class ErpGantry extends SoapObject implements SoapDeserializable {
	private Double currentRate;
    private Integer distance;
    private ErpRate[] erpRates;
    private String extraMessage;
    private Integer gantryId;
    private Boolean isOperating;
    private Double latitude;
    private Double longitude;
    private String name;

    public ErpGantry(String namespace) {
		super(namespace, "ErpGantry");
	}

	/**
	 * The receiver only supplies the namespace. Properties are appended in the order of these
	 * setter calls: gantryId, name, longitude, latitude, extraMessage, currentRate, erpRates,
	 * isOperating, distance.
	 */
	@Override
	public SoapDeserializable fromSoapResponse(SoapObject soapResponse) {
		ErpGantry result = new ErpGantry(namespace);
		result.setGantryId(SoapPropertyReader.readInteger(soapResponse, "gantryId"));
		result.setName(SoapPropertyReader.readString(soapResponse, "name"));
		result.setLongitude(SoapPropertyReader.readDouble(soapResponse, "longitude"));
		result.setLatitude(SoapPropertyReader.readDouble(soapResponse, "latitude"));
		result.setExtraMessage(SoapPropertyReader.readString(soapResponse, "extraMessage"));
		result.setCurrentRate(SoapPropertyReader.readDouble(soapResponse, "currentRate"));
		
		// A fresh ErpRate with this namespace goes to readList along with the property name. The
		// returned list is cast to List<ErpRate> without a check, then copied into an array
		// because the field and setter take ErpRate[]. A zero-length array makes toArray allocate
		// one of the right size, so three rates give a three-element array.
		List<ErpRate> erpRates = (List<ErpRate>)SoapPropertyReader.readList(soapResponse, new ErpRate(namespace), "erpRates");
		ErpRate[] erpRatesArray = erpRates.toArray(new ErpRate[0]);
		result.setErpRates(erpRatesArray);
		
		result.setIsOperating(SoapPropertyReader.readBoolean(soapResponse, "isOperating"));
		result.setDistance(SoapPropertyReader.readInteger(soapResponse, "distance"));
		return result;
	}

	public Double getCurrentRate() {
		return currentRate;
	}

	public Integer getDistance() {
		return distance;
	}

	public ErpRate[] getErpRates() {
		return erpRates;
	}

	public String getExtraMessage() {
		return extraMessage;
	}

	public Integer getGantryId() {
		return gantryId;
	}

	public Boolean getIsOperating() {
		return isOperating;
	}

	public Double getLatitude() {
		return latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	/**
	 * Overrides SoapObject's getName, so callers get the gantry's name property instead of the
	 * "ErpGantry" type name.
	 */
	@Override
	public String getName() {
		return name;
	}

	public void setCurrentRate(Double currentRate) {
		this.currentRate = currentRate;
		addProperty("currentRate", currentRate);
	}

	public void setDistance(Integer distance) {
		this.distance = distance;
		addProperty("distance", distance);
	}

	public void setErpRates(ErpRate[] erpRates) {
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

	public void setIsOperating(Boolean isOperating) {
		this.isOperating = isOperating;
		addProperty("isOperating", isOperating);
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
