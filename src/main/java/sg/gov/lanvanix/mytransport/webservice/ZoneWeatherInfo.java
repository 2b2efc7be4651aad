/*
 * Models the readings for one zone as a ksoap2 SoapObject whose SOAP type name is
 * "MtmZoneWeatherInfo", not the class name. Besides the id, zone name, description, icon name and
 * coordinates, it holds the string values pm25 and psi24Hour, each with a colour string, and
 * weather12Hour. fromSoapResponse reads a response object into a new instance through the setters.
 * Each setter stores its value and appends a SOAP property of the same name.
 */
package sg.gov.lanvanix.mytransport.webservice;

import org.ksoap2.serialization.SoapObject;

import sg.gov.lanvanix.mytransport.soap.SoapDeserializable;
import sg.gov.lanvanix.mytransport.soap.SoapPropertyReader;

public class ZoneWeatherInfo extends SoapObject implements SoapDeserializable {
	private String description;
	private String iconName;
	private String id;
	/**
	 * The coordinates are primitive doubles here, unlike the boxed Double coordinates in the other
	 * types. They read 0.0 until set and can never be null.
	 */
	private double latitude;
	private double longitude;
	private String pm25;
	private String pm25Color;
	private String psi24Hour;
	private String psi24HourColor;
	private String weather12Hour;
	private String zoneName;
	
	public ZoneWeatherInfo(String namespace) {
		super(namespace, "MtmZoneWeatherInfo");
	}

	/**
	 * The receiver supplies only the namespace. Properties are read and appended in alphabetical
	 * order of their names, from description through iconName, id, latitude and longitude to
	 * zoneName.
	 */
	@Override
	public SoapDeserializable fromSoapResponse(SoapObject soapResponse) {
		ZoneWeatherInfo result = new ZoneWeatherInfo(namespace);
		result.setDescription(SoapPropertyReader.readString(soapResponse, "description"));
		result.setIconName(SoapPropertyReader.readString(soapResponse, "iconName"));
		result.setId(SoapPropertyReader.readString(soapResponse, "id"));
		result.setLatitude(SoapPropertyReader.readDouble(soapResponse, "latitude"));
		result.setLongitude(SoapPropertyReader.readDouble(soapResponse, "longitude"));
		result.setPm25(SoapPropertyReader.readString(soapResponse, "pm25"));
		result.setPm25Color(SoapPropertyReader.readString(soapResponse, "pm25Color"));
		result.setPsi24Hour(SoapPropertyReader.readString(soapResponse, "psi24Hour"));
		result.setPsi24HourColor(SoapPropertyReader.readString(soapResponse, "psi24HourColor"));
		result.setWeather12Hour(SoapPropertyReader.readString(soapResponse, "weather12Hour"));
		result.setZoneName(SoapPropertyReader.readString(soapResponse, "zoneName"));
		return result;
	}

	public String getDescription() {
		return description;
	}

	public String getIconName() {
		return iconName;
	}

	public String getId() {
		return id;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getPm25() {
		return pm25;
	}

	public String getPm25Color() {
		return pm25Color;
	}

	public String getPsi24Hour() {
		return psi24Hour;
	}

	public String getPsi24HourColor() {
		return psi24HourColor;
	}

	public String getWeather12Hour() {
		return weather12Hour;
	}

	public String getZoneName() {
		return zoneName;
	}

	public void setDescription(String value) {
		this.description = value;
		addProperty("description", value);
	}

	public void setIconName(String value) {
		this.iconName = value;
		addProperty("iconName", value);
	}

	public void setId(String value) {
		this.id = value;
		addProperty("id", value);
	}

	/**
	 * addProperty receives the double autoboxed as a Double, so the SOAP property holds an object
	 * while the field keeps the primitive. setLongitude works the same way.
	 */
	public void setLatitude(double value) {
		this.latitude = value;
		addProperty("latitude", value);
	}

	public void setLongitude(double value) {
		this.longitude = value;
		addProperty("longitude", value);
	}

	public void setPm25(String value) {
		this.pm25 = value;
		addProperty("pm25", value);
	}

	public void setPm25Color(String value) {
		this.pm25Color = value;
		addProperty("pm25Color", value);
	}

	public void setPsi24Hour(String value) {
		this.psi24Hour = value;
		addProperty("psi24Hour", value);
	}

	public void setPsi24HourColor(String value) {
		this.psi24HourColor = value;
		addProperty("psi24HourColor", value);
	}

	public void setWeather12Hour(String value) {
		this.weather12Hour = value;
		addProperty("weather12Hour", value);
	}

	public void setZoneName(String value) {
		this.zoneName = value;
		addProperty("zoneName", value);
	}
}
