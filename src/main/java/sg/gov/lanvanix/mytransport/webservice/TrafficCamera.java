/*
 * Models a traffic camera, with its id, names, coordinates, image link, timestamp and display
 * fields. It is both a ksoap2 SoapObject of type "TrafficCamera" and an Android Parcelable, so it
 * can be passed between components. fromSoapResponse fills a new instance through the setters,
 * which also append SOAP properties, while the parcel constructor assigns the fields directly.
 * writeToParcel and the parcel constructor must handle the same ten fields in the same order,
 * because a Parcel carries no field names.
 */
package sg.gov.lanvanix.mytransport.webservice;

import android.os.Parcel;
import android.os.Parcelable;

import org.ksoap2.serialization.SoapObject;

import sg.gov.lanvanix.mytransport.soap.SoapDeserializable;
import sg.gov.lanvanix.mytransport.soap.SoapPropertyReader;

/**
 * Represents a traffic camera.
 */
public class TrafficCamera extends SoapObject implements Parcelable, SoapDeserializable {
	private Integer cameraId;
	private String name;
	private String expresswayName;
	private Double latitude;
	private Double longitude;
	private String imageUrl;
	private String lastUpdatedTimestamp;

	private String displayName;
	private Integer distance;
	private String extraMessage;

    /**
     * createFromParcel passes an empty namespace. A camera rebuilt from a parcel keeps its field
     * values but not the namespace of the camera that was written.
     */
    public static final Parcelable.Creator<TrafficCamera> CREATOR = new Parcelable.Creator<TrafficCamera>() {
        public TrafficCamera createFromParcel(Parcel in) {
            return new TrafficCamera("", in);
        }
        public TrafficCamera[] newArray(int size) {
            return new TrafficCamera[size];
        }
    };
	
	public TrafficCamera(String namespace) {
		super(namespace, "TrafficCamera");
	}
	
    /**
     * Assigns the fields without calling the setters, so the restored object has no SOAP
     * properties and only the getters see the data. The reads must follow writeToParcel's order
     * exactly: cameraId, name, expresswayName, latitude, longitude, imageUrl,
     * lastUpdatedTimestamp, displayName, distance, extraMessage.
     */
    public TrafficCamera(String namespace, Parcel parcel) {
    	super(namespace, "TrafficCamera");
    	
    	// readValue is used for the two Integer fields, so a null written by writeValue comes back
    	// as null. readDouble always yields a number, which is autoboxed into latitude and
    	// longitude.
    	cameraId = (Integer) parcel.readValue(Integer.class.getClassLoader());
    	name = parcel.readString();
    	expresswayName = parcel.readString();
    	latitude = parcel.readDouble();
    	longitude = parcel.readDouble();
    	imageUrl = parcel.readString();
    	lastUpdatedTimestamp = parcel.readString();
    	displayName = parcel.readString();
    	distance = (Integer) parcel.readValue(Integer.class.getClassLoader());
    	extraMessage = parcel.readString();
    }

	/**
	 * Returns 0 because writeToParcel puts only values, strings and doubles in the parcel, with no
	 * file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * The receiver supplies only the namespace. The seven camera properties are appended first,
	 * then displayName, distance and extraMessage.
	 */
	@Override
	public SoapDeserializable fromSoapResponse(SoapObject soapResponse) {
		TrafficCamera result = new TrafficCamera(namespace);
		result.setCameraId(SoapPropertyReader.readInteger(soapResponse, "cameraId"));
		result.setName(SoapPropertyReader.readString(soapResponse, "name"));
		result.setExpresswayName(SoapPropertyReader.readString(soapResponse, "expresswayName"));
		result.setLongitude(SoapPropertyReader.readDouble(soapResponse, "longitude"));
		result.setLatitude(SoapPropertyReader.readDouble(soapResponse, "latitude"));
		result.setImageUrl(SoapPropertyReader.readString(soapResponse, "imageUrl"));
		result.setLastUpdatedTimestamp(SoapPropertyReader.readString(soapResponse, "lastUpdatedTimestamp"));
		
		result.setDisplayName(SoapPropertyReader.readString(soapResponse, "displayName"));
		result.setDistance(SoapPropertyReader.readInteger(soapResponse, "distance"));
		result.setExtraMessage(SoapPropertyReader.readString(soapResponse, "extraMessage"));
		
		return result;
	}

	public Integer getCameraId() {
		return cameraId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public Integer getDistance() {
		return distance;
	}

	public String getExpresswayName() {
		return expresswayName;
	}

	public String getExtraMessage() {
		return extraMessage;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getLastUpdatedTimestamp() {
		return lastUpdatedTimestamp;
	}

	public Double getLatitude() {
		return latitude;
	}

	public Double getLongitude() {
		return longitude;
	}
	
	/**
	 * Overrides SoapObject's getName to return the camera's name field instead of the
	 * "TrafficCamera" type name.
	 */
	@Override
	public String getName() {
		return name;
	}

	public void setCameraId(Integer cameraId) {
		this.cameraId = cameraId;
		addProperty("cameraId", cameraId);
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
		addProperty("displayName", displayName);
	}
	
	public void setDistance(Integer distance) {
		this.distance = distance;
		addProperty("distance", distance);
	}

	public void setExpresswayName(String expresswayName) {
		this.expresswayName = expresswayName;
		addProperty("expresswayName", expresswayName);
	}

	public void setExtraMessage(String extraMessage) {
		this.extraMessage = extraMessage;
		addProperty("extraMessage", extraMessage);
	}
	
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
		addProperty("imageUrl", imageUrl);
	}
	
	public void setLastUpdatedTimestamp(String lastUpdatedTimestamp) {
		this.lastUpdatedTimestamp = lastUpdatedTimestamp;
		addProperty("lastUpdatedTimestamp", lastUpdatedTimestamp);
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

	/**
	 * writeDouble takes a primitive, so latitude and longitude must be non-null here or unboxing
	 * throws NullPointerException. cameraId and distance go through writeValue, which accepts
	 * null. The flags argument is not used.
	 */
	@Override
	public void writeToParcel(Parcel dest, int arg1) {
        dest.writeValue(cameraId);
        dest.writeString(name);
        dest.writeString(expresswayName);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(imageUrl);
        dest.writeString(lastUpdatedTimestamp);
        dest.writeString(displayName);
        dest.writeValue(distance);
        dest.writeString(extraMessage);
	}
}
