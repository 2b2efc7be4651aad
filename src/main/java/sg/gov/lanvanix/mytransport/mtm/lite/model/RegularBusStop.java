/*
 * Models a bus stop together with its bus services, built either from a response by
 * fromSoapResponse or from an Android Parcel. fromSoapResponse fills a new instance that carries
 * the receiver's namespace, through setters that store each field and call addProperty. It reads
 * the "busServices" list with RegularBusStopBusService and then turns it into an array. The Parcel
 * carries only description, stop id, coordinates and street name, so distance, extra message and
 * the service array are not restored when a stop is unparcelled.
 */
package sg.gov.lanvanix.mytransport.mtm.lite.model;

import java.util.List;

import android.os.Parcel;
import android.os.Parcelable;

import org.b.a.m;

import sg.gov.lanvanix.mytransport.mtm.lite.net.SoapPropertyReader;
import sg.gov.lanvanix.mytransport.mtm.lite.net.SoapResponseMapper;

public class RegularBusStop extends m implements Parcelable, SoapResponseMapper
{

    private static final long serialVersionUID = 1L;
    /**
     * Built from the response list; it stays null on objects created from a Parcel or by the plain
     * constructor.
     */
    private RegularBusStopBusService[] busServices;

    private String description;
    private String busStopId;
    /**
     * Boxed Doubles, unlike RegularBusService's primitives, so setLatitude and setLongitude accept
     * null.
     */
    private Double latitude;
    private Double longitude;

    private Integer distance;
    private String extraMessage;
    private String streetName;

	public RegularBusStop(String modelNamespace)
    {
        super(modelNamespace, "RegularBusStop");
    }

    /**
     * Reads six values in writeToParcel's order; the second description read replaces the first
     * with the same string. Fields are assigned directly, so addProperty is not called on restore.
     */
    public RegularBusStop(String modelNamespace, Parcel in)
	{
		super(modelNamespace, "RegularBusStop");
		description=in.readString();
		busStopId=in.readString();
		this.latitude=in.readDouble();
		this.longitude=in.readDouble();
		// writeToParcel writes the description a second time
		description=in.readString();
		streetName=in.readString();
	}


    
	@Override
	public int describeContents()
	{
		return 0;
	}
	
    public static final Parcelable.Creator<RegularBusStop> CREATOR = new Parcelable.Creator<RegularBusStop>() {
        
		@Override
		public RegularBusStop createFromParcel(Parcel in) {
			// Unparcelled stops get an empty-string namespace, not the namespace used when the
			// stop was mapped.
			return new RegularBusStop("", in);
		}

		@Override
		public RegularBusStop[] newArray(int size) {
			return new RegularBusStop[size];
		}
    };

	/**
	 * Any change to what is written here must be mirrored at the same position in the Parcel
	 * constructor, or every later value shifts.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeString(this.description);
		out.writeString(this.busStopId);
		out.writeDouble(this.latitude);
		out.writeDouble(this.longitude);
		out.writeString(this.description);
		out.writeString(this.streetName);
	}
	@Override
	public SoapResponseMapper fromSoapResponse(m soapResponse) {
		RegularBusStop stop = new RegularBusStop(namespace);
		stop.setBusStopId(SoapPropertyReader.getStringProperty(soapResponse,"busStopId"));
		stop.setDescription(SoapPropertyReader.getStringProperty(soapResponse, "description"));
		stop.setStreetName(SoapPropertyReader.getStringProperty(soapResponse,"streetName"));

		// Reading longitude before latitude has no effect on the result, because each setter
		// writes only its own field and key.
		stop.setLongitude(SoapPropertyReader.getDoubleProperty(soapResponse, "longitude"));
		stop.setLatitude(SoapPropertyReader.getDoubleProperty(soapResponse,"latitude"));
		stop.setExtraMessage(SoapPropertyReader.getStringProperty(soapResponse,"extraMessage"));
		stop.setDistance(SoapPropertyReader.getIntProperty(soapResponse, "distance"));

        // An empty list becomes a zero-length array through toArray(new
        // RegularBusStopBusService[0]), so busServices is not null after mapping.
        List l2 = SoapPropertyReader.getObjectListProperty(soapResponse, new RegularBusStopBusService(namespace),"busServices");
        stop.setBusServices((RegularBusStopBusService[]) l2.toArray(new RegularBusStopBusService[0]));

		return stop; 
	}

	
    public RegularBusStopBusService[] getBusServices() {
		return busServices;
	}

	public String getBusStopId() {
		return busStopId;
	}

	public String getDescription()
    {
        return this.description;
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

	public String getStreetName() {
		return streetName;
	}

	public void setBusServices(RegularBusStopBusService[] busServices) {
		this.busServices = busServices;
		addProperty("busServices", busServices);
	}

	public void setBusStopId(String id) {
		this.busStopId = id;
		addProperty("busStopId", busStopId);
	}

	public void setDescription(String description) {
		this.description = description;
		addProperty("description", description);
	}

	public void setDistance(Integer distance) {
		this.distance = distance;
		addProperty("distance", distance);
	}

	public void setExtraMessage(String extraMessage) {
		this.extraMessage = extraMessage;
		addProperty("extraMessage", extraMessage);
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
		addProperty("latitude", latitude);
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
		addProperty("longitude", longitude);
	}

	public void setStreetName(String streetName) {
		this.streetName = streetName;
		addProperty("streetName", streetName);
	}

}
