/*
 * Models a train station that can be built three ways: mapped from a response by fromSoapResponse,
 * loaded by ORMLite from the "OpTrainStation" table, or rebuilt from an Android Parcel.
 * fromSoapResponse fills a new instance through the setters, and each setter stores the field and
 * also calls addProperty with a key. The nested park-and-ride, exit and direction lists are read
 * with their own model classes and turned into arrays. Only @DatabaseField fields are persisted,
 * and the Parcel carries just seven scalar fields, so loaded rows and unparcelled objects come
 * back without the arrays.
 */
package sg.gov.lanvanix.mytransport.mtm.lite.model;

import java.util.List;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.b.a.m;

import sg.gov.lanvanix.mytransport.mtm.lite.net.SoapPropertyReader;
import sg.gov.lanvanix.mytransport.mtm.lite.net.SoapResponseMapper;

@DatabaseTable(tableName="OpTrainStation")
public class OpTrainStation extends m implements Parcelable, SoapResponseMapper
{
    private static final long serialVersionUID = 1L;
    
    /**
     * ORMLite assigns this value on insert; it is separate from trainStationId, which comes from
     * the response.
     */
    @DatabaseField(generatedId=true)
	private int id;
    
    /**
     * Equals the name of the trainStationCode field, which ORMLite uses as the column name by
     * default, so the constant can name that column in queries.
     */
    public static final String TRAIN_STATION_CODE = "trainStationCode";
    
    @DatabaseField
    private String _name;
    
    @DatabaseField
    private int trainStationId;
    
    @DatabaseField
    private String trainStationCode;
    
    @DatabaseField
    private String trainStationColor;
    
    @DatabaseField
    private int distance;
    
    /**
     * Boxed Doubles let a row hold no value, but the setters take a primitive double and autobox
     * it.
     */
    @DatabaseField
    private Double latitude;
    
    @DatabaseField
    private Double longitude;
    
    @DatabaseField
    private String extraMessage;
    
    @DatabaseField
    private int bicycleRacksTotal;
    
    private OpTrainStationParkNRide[] parkNRideNearby;
    private OpTrainStationExit[] exits;
    
    private OpTrainStationDirection[] directions;
    
   
    
    /**
     * isMrt and isLrt are separate flags; nothing here stops both, or neither, from being true.
     */
    @DatabaseField
	private boolean isMrt;
	
    @DatabaseField
	private boolean isLrt;
    
    /**
     * No-argument constructor for ORMLite, which instantiates row objects reflectively and then
     * fills the annotated fields; no namespace is passed to the base here.
     */
    public OpTrainStation()
    {
    	
    }
    
    public OpTrainStation(String modelNamespace) {
		super(modelNamespace, "TrainStation");
	}

    
    /**
     * Reads values in exactly the order writeToParcel writes them: name, station id, code, color,
     * distance, latitude, longitude. Fields are assigned directly, not through the setters, so
     * addProperty is not called for them. The arrays, the flags, the extra message and the rack
     * count stay at their defaults.
     */
    public OpTrainStation(String modelNamespace, Parcel in)
	{
		super(modelNamespace, "TrainStation");
		this._name=in.readString();
		this.trainStationId=in.readInt();
		this.trainStationCode=in.readString();
		this.trainStationColor=in.readString();
		this.distance=in.readInt();
		this.latitude=in.readDouble();
		this.longitude=in.readDouble();
	}
    
    	
	/**
	 * Returns 0 because no file descriptors are written into the parcel.
	 */
	@Override
	public int describeContents()
	{
		return 0;
	}
	
	/**
	 * A field added here must be read at the same position in the Parcel constructor, or every
	 * later value is read from the wrong offset.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeString(this._name);
		out.writeInt(this.trainStationId);
		out.writeString(this.trainStationCode);
		out.writeString(this.trainStationColor);
		out.writeInt(this.distance);
		out.writeDouble(this.latitude);
		out.writeDouble(this.longitude);
	}
    
    	
	public static final Parcelable.Creator<OpTrainStation> CREATOR = new Parcelable.Creator<OpTrainStation>()
	{
	
		@Override
		public OpTrainStation createFromParcel(Parcel parcel)
		{
			// Stations restored from a parcel get an empty-string namespace instead of the
			// namespace used when the response was mapped.
			return new OpTrainStation("", parcel);
		}
	
		@Override
		public OpTrainStation[] newArray(int size)
		{
			return new OpTrainStation[size];
		}
	};
	
	@Override
	public SoapResponseMapper fromSoapResponse(m soapResponse) {
		// The receiver only supplies its namespace; the returned object is a fresh instance.
		OpTrainStation obj = new OpTrainStation(namespace);
		
		obj.setTrainStationId(SoapPropertyReader.getIntProperty(soapResponse, "trainStationId"));	
		
		// The response keys are "stationCode" and "stationColor", while the setters pass
		// "trainStationCode" and "trainStationColor" to addProperty.
		obj.setTrainStationCode(SoapPropertyReader.getStringProperty(soapResponse, "stationCode"));
		obj.setTrainStationColor(SoapPropertyReader.getStringProperty(soapResponse, "stationColor"));	
		obj.setName(SoapPropertyReader.getStringProperty(soapResponse, "name"));

		obj.setBicycleRacksTotal(SoapPropertyReader.getIntProperty(soapResponse, "bicycleRacksTotal"));
		
		// Each list is converted with toArray(new X[0]), so an empty list gives a zero-length
		// array, not null.
		List parkNRideList = SoapPropertyReader.getObjectListProperty(soapResponse, new OpTrainStationParkNRide(namespace), "parkNRideNearby");
		obj.setParkNRideNearby((OpTrainStationParkNRide[]) parkNRideList.toArray(new OpTrainStationParkNRide[0]));
		List exitList= SoapPropertyReader.getObjectListProperty(soapResponse, new OpTrainStationExit(namespace), "exits");
		obj.setExits((OpTrainStationExit[]) exitList.toArray(new OpTrainStationExit[0]));
    	List directionList= SoapPropertyReader.getObjectListProperty(soapResponse, new OpTrainStationDirection(namespace),"directions");
    	obj.setDirections((OpTrainStationDirection[]) directionList.toArray(new OpTrainStationDirection[0]));

		obj.setLongitude(SoapPropertyReader.getDoubleProperty(soapResponse, "longitude"));
		obj.setLatitude(SoapPropertyReader.getDoubleProperty(soapResponse,"latitude"));
		obj.setExtraMessage(SoapPropertyReader.getStringProperty(soapResponse,"extraMessage"));
		obj.setDistance(SoapPropertyReader.getIntProperty(soapResponse, "distance"));
		obj.setIsMrt(SoapPropertyReader.getBooleanProperty(soapResponse, "isMrt"));
		obj.setIsLrt(SoapPropertyReader.getBooleanProperty(soapResponse, "isLrt"));
		return obj;
	}
	
	public int getBicycleRacksTotal() {
		return bicycleRacksTotal;
	}
	public OpTrainStationDirection[] getDirections() {
		return directions;
	}
	public int getDistance() {
		return distance;
	}
	public OpTrainStationExit[] getExits() {
		return exits;
	}
	public String getExtraMessage() {
		return extraMessage;
	}
	public boolean getIsLrt() {
		return isLrt;
	}
	public boolean getIsMrt() {
		return isMrt;
	}
	public Double getLatitude() {
		return latitude;
	}
	public Double getLongitude() {
		return longitude;
	}
	/**
	 * Returns _name, which fromSoapResponse fills from the "name" key; setName passes it to
	 * addProperty under "_name".
	 */
	@Override
	public String getName() {
		return _name;
	}
	public OpTrainStationParkNRide[] getParkNRideNearby() {
		return parkNRideNearby;
	}
	public String getTrainStationCode() {
		return trainStationCode;
	}
	public String getTrainStationColor() {
		return trainStationColor;
	}
	public int getTrainStationId() {
		return trainStationId;
	}
	public void setBicycleRacksTotal(int bicycleRacksTotal) {
		this.bicycleRacksTotal = bicycleRacksTotal;
		addProperty("bicycleRacksTotal", bicycleRacksTotal);
	}
	public void setDirections(OpTrainStationDirection[] directions) {
		this.directions = directions;
		addProperty("directions", directions);
	}
	public void setDistance(int distance) {
		this.distance = distance;
		addProperty("distance", distance);
	}
	public void setExits(OpTrainStationExit[] exits) {
		this.exits = exits;
		addProperty("exits", exits);
	}
	public void setExtraMessage(String extraMessage) {
		this.extraMessage = extraMessage;
		addProperty("extraMessage", extraMessage);
	}
	public void setIsLrt(boolean isLrt) {
		this.isLrt = isLrt;
		addProperty("isLrt", isLrt);
	}
	public void setIsMrt(boolean isMrt) {
		this.isMrt = isMrt;
		addProperty("isMrt", isMrt);
	}
	/**
	 * Takes a primitive double that autoboxes into the Double field, so this setter can't store
	 * null.
	 */
	public void setLatitude(double latitude) {
		this.latitude = latitude;
		addProperty("latitude", latitude);
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
		addProperty("longitude", longitude);
	}
	public void setName(String _name) {
		this._name = _name;
		addProperty("_name", _name);
	}
	public void setParkNRideNearby(OpTrainStationParkNRide[] parkNRideNearby) {
		this.parkNRideNearby = parkNRideNearby;
		addProperty("parkNRideNearby", parkNRideNearby);
	}
	public void setTrainStationCode(String trainStationCode) {
		this.trainStationCode = trainStationCode;
		addProperty("trainStationCode", trainStationCode);
	}
	public void setTrainStationColor(String trainStationColor) {
		this.trainStationColor = trainStationColor;
		addProperty("trainStationColor", trainStationColor);
	}
	public void setTrainStationId(int trainStationId) {
		this.trainStationId = trainStationId;
		addProperty("trainStationId", trainStationId);
	}
	
	/**
	 * Returns _name, so the result is null when no name was set.
	 */
	@Override
	public String toString() {
		
		return _name;
	}
}
