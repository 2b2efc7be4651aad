/*
 * Holds one camera record read from a SOAP response: an id, a name, two coordinate pairs, an
 * activation date, a download timestamp and an image URL. An instance acts as a factory, since
 * fromSoapResponse reads each element through SoapParser into a new FloodCamera and leaves the
 * receiver unchanged. The setters only assign fields and add nothing to the SoapObject property
 * list.
 */
package sg.gov.lanvanix.mytransport.webservice;

import org.ksoap2.serialization.SoapObject;

import sg.gov.lanvanix.mytransport.soap.SoapEntity;
import sg.gov.lanvanix.mytransport.soap.SoapParser;

public class FloodCamera extends SoapObject implements SoapEntity {

    private String activateDate;
    private String cctvId;
    private String downloadTimeStamp;
    private String imageUrl;
    private double latitude;
    private double longitude;
    private String name;
    /**
     * Plane coordinates read from their own elements; they are not derived from latitude and
     * longitude.
     */
    private double xCoordinates;
    private double yCoordinates;

    /**
     * The caller supplies the namespace, and the SOAP type name is "FloodCameras" for every
     * instance.
     */
    public FloodCamera(String nameSpace) {
        super(nameSpace, "FloodCameras");
    }

    @Override
    public SoapEntity fromSoapResponse(SoapObject soapResponse) {
    	// Creates a fresh object in the receiver's namespace instead of filling this one, so one
    	// template instance can decode many response nodes. The setter calls can run in any order
    	// because each one only assigns a field.
    	FloodCamera floodCameras = new FloodCamera(this.namespace);
        floodCameras.setCctvId(SoapParser.getString(soapResponse,"cctvId"));
        floodCameras.setName(SoapParser.getString(soapResponse, "name"));
        floodCameras.setxCoordinates(SoapParser.getDouble(soapResponse, "xCoordinates"));
        floodCameras.setyCoordinates(SoapParser.getDouble(soapResponse, "yCoordinates"));
        floodCameras.setLatitude(SoapParser.getDouble(soapResponse, "latitude"));
        floodCameras.setLongitude(SoapParser.getDouble(soapResponse, "longitude"));
        floodCameras.setActivateDate(SoapParser.getString(soapResponse, "activateDate"));
        floodCameras.setDownloadTimeStamp(SoapParser.getString(soapResponse, "downloadTimeStamp"));
        floodCameras.setImageUrl(SoapParser.getString(soapResponse, "imageUrl"));
        return floodCameras;
    }

    public String getActivateDate() {
        return this.activateDate;
    }

    public String getCctvId() {
        return this.cctvId;
    }

    public String getDownloadTimeStamp() {
        return this.downloadTimeStamp;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public double getLongitude() {
        return this.longitude;
    }

    /**
     * Overrides SoapObject.getName, so callers get the camera's name field rather than the
     * "FloodCameras" type name given to the constructor. It is null until setName runs.
     */
    @Override
    public String getName() {
        return this.name;
    }

    public double getxCoordinates() {
        return this.xCoordinates;
    }

    public double getyCoordinates() {
        return this.yCoordinates;
    }

    public void setActivateDate(String activateDate) {
        this.activateDate = activateDate;
    }

    public void setCctvId(String cctvId) {
        this.cctvId = cctvId;
    }

    public void setDownloadTimeStamp(String downloadTimeStamp) {
        this.downloadTimeStamp = downloadTimeStamp;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * A plain assignment: unlike PlaceWeatherInfo's setters, this creates no SOAP property.
     */
    public void setxCoordinates(double xCoordinates) {
        this.xCoordinates = xCoordinates;
    }

    public void setyCoordinates(double yCoordinates) {
        this.yCoordinates = yCoordinates;
    }
}
