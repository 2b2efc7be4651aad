/*
 * Holds a parking guide car park record: an Integer id, a name, an availableSlots count, a
 * cepasEnabled flag, coordinates, four rate strings, a distance, an extra message and a source.
 * fromSoapResponse reads all thirteen values by key from a SOAP object, picking readInteger,
 * readBoolean, readDouble or readString to match each field's type, and applies them through
 * setters on a new instance. Each setter writes its field and passes the same value to addProperty
 * under the field's own name, so the getters return what was registered.
 */
package sg.gov.lanvanix.mytransport.webservice;

import org.b.a.m;
import sg.gov.lanvanix.mytransport.soap.SoapDeserializable;
import sg.gov.lanvanix.mytransport.soap.SoapPropertyReader;

public class ParkingGuideCarPark extends m implements SoapDeserializable {

    /**
     * The id is an Integer read with readInteger; ParkingGuideCarPark2_7 uses the same key but
     * keeps the id as a String.
     */
    private Integer carParkId;
    private String name;
    /**
     * Boxed types let every field stay null until its setter is called.
     */
    private Integer availableSlots;
    private Boolean cepasEnabled;
    private Double longitude;
    private Double latitude;
    /**
     * The four rate fields keep the text as read from the response; nothing in this class parses
     * them into amounts or times.
     */
    private String weekDayEarlyRates;
    private String weekDayLateRates;
    private String satRates;
    private String sunPhRates;
    /**
     * distance is stored as read; no value is derived or converted in this class.
     */
    private Integer distance;
    private String extraMessage;
    private String source;

    public ParkingGuideCarPark(final String namespace) {
        super(namespace, "ParkingGuideCarPark");
    }

    /**
     * Acts as a factory: the receiver supplies only its namespace, and the returned object is a
     * fresh ParkingGuideCarPark built from soapObject.
     */
    @Override
    public SoapDeserializable fromSoapResponse(final m soapObject) {
        final ParkingGuideCarPark parkingGuideCarPark = new ParkingGuideCarPark(namespace);
        // Each key string is the name looked up in soapObject, so renaming it changes which value
        // lands in the field while the setter still registers it under its own key.
        parkingGuideCarPark.setCarParkId(SoapPropertyReader.readInteger(soapObject, "carParkId"));
        parkingGuideCarPark.setName(SoapPropertyReader.readString(soapObject, "name"));
        parkingGuideCarPark.setAvailableSlots(SoapPropertyReader.readInteger(soapObject, "availableSlots"));
        // Only this field uses readBoolean; the reader method must match the setter's parameter
        // type or the call does not compile.
        parkingGuideCarPark.setCepasEnabled(SoapPropertyReader.readBoolean(soapObject, "cepasEnabled"));
        // Longitude is set before latitude, so addProperty receives them in that order.
        parkingGuideCarPark.setLongitude(SoapPropertyReader.readDouble(soapObject, "longitude"));
        parkingGuideCarPark.setLatitude(SoapPropertyReader.readDouble(soapObject, "latitude"));
        parkingGuideCarPark.setWeekDayEarlyRates(SoapPropertyReader.readString(soapObject, "weekDayEarlyRates"));
        parkingGuideCarPark.setWeekDayLateRates(SoapPropertyReader.readString(soapObject, "weekDayLateRates"));
        parkingGuideCarPark.setSatRates(SoapPropertyReader.readString(soapObject, "satRates"));
        parkingGuideCarPark.setSunPhRates(SoapPropertyReader.readString(soapObject, "sunPhRates"));
        parkingGuideCarPark.setDistance(SoapPropertyReader.readInteger(soapObject, "distance"));
        parkingGuideCarPark.setExtraMessage(SoapPropertyReader.readString(soapObject, "extraMessage"));
        parkingGuideCarPark.setSource(SoapPropertyReader.readString(soapObject, "source"));
        return parkingGuideCarPark;
    }

    public Integer getAvailableSlots() {
        return availableSlots;
    }

    public Integer getCarParkId() {
        return carParkId;
    }

    public Boolean getCepasEnabled() {
        return cepasEnabled;
    }

    public Integer getDistance() {
        return distance;
    }

    public String getExtraMessage() {
        return extraMessage;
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

    public String getSatRates() {
        return satRates;
    }

    public String getSource() {
        return source;
    }

    public String getSunPhRates() {
        return sunPhRates;
    }

    public String getWeekDayEarlyRates() {
        return weekDayEarlyRates;
    }

    public String getWeekDayLateRates() {
        return weekDayLateRates;
    }

    /**
     * Every setter takes the same two steps: field first, then addProperty under the field name.
     */
    public void setAvailableSlots(final Integer availableSlots) {
        this.availableSlots = availableSlots;
        this.addProperty("availableSlots", availableSlots);
    }

    /**
     * Calling a setter twice calls addProperty twice with the same key; what happens to the
     * earlier entry is decided by the superclass.
     */
    public void setCarParkId(final Integer carParkId) {
        this.carParkId = carParkId;
        this.addProperty("carParkId", carParkId);
    }

    /**
     * Accepts null as well as true or false, since the parameter is a Boolean.
     */
    public void setCepasEnabled(final Boolean cepasEnabled) {
        this.cepasEnabled = cepasEnabled;
        this.addProperty("cepasEnabled", cepasEnabled);
    }

    public void setDistance(final Integer distance) {
        this.distance = distance;
        this.addProperty("distance", distance);
    }

    public void setExtraMessage(final String extraMessage) {
        this.extraMessage = extraMessage;
        this.addProperty("extraMessage", extraMessage);
    }

    public void setLatitude(final Double latitude) {
        this.latitude = latitude;
        this.addProperty("latitude", latitude);
    }

    public void setLongitude(final Double longitude) {
        this.longitude = longitude;
        this.addProperty("longitude", longitude);
    }

    public void setName(final String name) {
        this.name = name;
        this.addProperty("name", name);
    }

    public void setSatRates(final String satRates) {
        this.satRates = satRates;
        this.addProperty("satRates", satRates);
    }

    public void setSource(final String source) {
        this.source = source;
        this.addProperty("source", source);
    }

    public void setSunPhRates(final String sunPhRates) {
        this.sunPhRates = sunPhRates;
        this.addProperty("sunPhRates", sunPhRates);
    }

    public void setWeekDayEarlyRates(final String weekDayEarlyRates) {
        this.weekDayEarlyRates = weekDayEarlyRates;
        this.addProperty("weekDayEarlyRates", weekDayEarlyRates);
    }

    public void setWeekDayLateRates(final String weekDayLateRates) {
        this.weekDayLateRates = weekDayLateRates;
        this.addProperty("weekDayLateRates", weekDayLateRates);
    }

}
