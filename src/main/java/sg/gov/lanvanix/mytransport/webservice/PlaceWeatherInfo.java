/*
 * Holds weather data for one place (an id, a name, latitude and longitude, and the texts
 * weather3Hour and weather3HourShort) together with that place's flood cameras. fromSoapResponse
 * decodes a response node into a new instance, reading scalar elements through SoapParser and the
 * nested camera list through SoapParser.getList with a FloodCamera template. Each scalar setter
 * also appends a matching SOAP property, while the camera array is kept only as a field.
 */
package sg.gov.lanvanix.mytransport.webservice;

import org.ksoap2.serialization.SoapObject;

import sg.gov.lanvanix.mytransport.soap.SoapEntity;
import sg.gov.lanvanix.mytransport.soap.SoapParser;

public class PlaceWeatherInfo extends SoapObject implements SoapEntity {
    private String id;
    private double latitude;
    private double longitude;
    /**
     * Never added as a SOAP property, and null until setMtmFloodCameras runs.
     */
    private FloodCamera[] mtmFloodCameras;
    private String name;
    private String weather3Hour;
    private String weather3HourShort;

    /**
     * The SOAP type name is "MtmPlaceWeatherInfo" for every instance, whatever namespace is given.
     */
    public PlaceWeatherInfo(String nameSpace) {
        super(nameSpace, "MtmPlaceWeatherInfo");
    }

    @Override
    public SoapEntity fromSoapResponse(SoapObject soapResponse) {
        // The new object's setters call addProperty, so its properties are appended in the order
        // of the calls below: id, latitude, longitude, name, weather3Hour, weather3HourShort.
        PlaceWeatherInfo placeWeatherInfo = new PlaceWeatherInfo(this.namespace);
        placeWeatherInfo.setId(SoapParser.getString(soapResponse, "id"));
        placeWeatherInfo.setLatitude(SoapParser.getDouble(soapResponse, "latitude"));
        placeWeatherInfo.setLongitude(SoapParser.getDouble(soapResponse, "longitude"));
        placeWeatherInfo.setName(SoapParser.getString(soapResponse, "name"));
        placeWeatherInfo.setWeather3Hour(SoapParser.getString(soapResponse, "weather3Hour"));
        placeWeatherInfo.setWeather3HourShort(SoapParser.getString(soapResponse, "weather3HourShort"));
        // Passing a zero-length FloodCamera array lets toArray size the result to the list, so an
        // empty list yields an empty array. The cast gives the setter its element type.
        placeWeatherInfo.setMtmFloodCameras((FloodCamera[]) SoapParser.getList(soapResponse, new FloodCamera(this.namespace), "mtmFloodCameras")
                .toArray(new FloodCamera[0]));
        return placeWeatherInfo;
    }

    public String getId() {
        return this.id;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public FloodCamera[] getMtmFloodCameras() {
        return this.mtmFloodCameras;
    }

    @Override
    public String getName() {
        return this.name;
    }

    public String getWeather3Hour() {
        return this.weather3Hour;
    }

    public String getWeather3HourShort() {
        return this.weather3HourShort;
    }

    public void setId(String id) {
        // Each call appends another property, so calling this twice on one object leaves two "id"
        // entries rather than replacing the first.
        this.id = id;
        addProperty("id", id);
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
        // Double.valueOf boxes the primitive because addProperty takes an Object.
        addProperty("latitude", Double.valueOf(latitude));
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
        addProperty("longitude", Double.valueOf(longitude));
    }

    public void setMtmFloodCameras(FloodCamera[] mtmFloodCameras) {
        // Stores the caller's array reference without copying it, so later changes to that array
        // show through the getter.
        this.mtmFloodCameras = mtmFloodCameras;
    }

    public void setName(String name) {
        this.name = name;
        addProperty("name", name);
    }

    public void setWeather3Hour(String weather3Hour) {
        this.weather3Hour = weather3Hour;
        addProperty("weather3Hour", weather3Hour);
    }

    public void setWeather3HourShort(String weather3HourShort) {
        this.weather3HourShort = weather3HourShort;
        addProperty("weather3HourShort", weather3HourShort);
    }
}
