/*
 * Models a train station that Gson reads from JSON and OrmLite stores in the
 * ContingencyTrainStation table, keyed by station code. Its alt_bus, exit_points, free_bus,
 * shuttle and seab_school arrays become foreign collections that are loaded together with each
 * station, and FreeBus and FreeMrtShuttle rows point back to their station through their station
 * field. The ex-prefixed lists and distance are held in memory only. For Parcelable transfer, only
 * code, name and coordinates are written and read, in that fixed order.
 */
package sg.gov.lanvanix.mytransport.ui.contingency.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Collection;
import java.util.List;

@DatabaseTable(tableName = "ContingencyTrainStation")
public class ContingencyTrainStation implements Parcelable {

	// database columns
	public static final String COLUMN_CONT_FREE_BUS = "freeBuses";
	/**
	 * Each constant equals the name of the field it refers to, which OrmLite uses by default for
	 * the column or collection, so query code built on these strings breaks if a field is renamed
	 * without its constant.
	 */
	public static final String COLUMN_CONT_SHUTTLE_BUS_STOP = "freeMrtShuttle";
	public static final String COLUMN_CONT_SUB_STATION = "subStations";
	public static final String COLUMN_CONT_EXITS = "exits";
	public static final String COLUMN_CONT_SEAB_SCHOOL = "seabSchool";
	public static final String COLUMN_CONT_STATION_NAME = "stationName";
	public static final String COLUMN_CONT_TRAIN_LINE = "trainLine";
	public static final String COLUMN_CONT_STATION_LAT = "latitude";
	public static final String COLUMN_CONT_STATION_LON = "longitude";
	public static final String COLUMN_CONT_STATION_CODE = "stationCode";
	
	/**
	 * Not annotated, so OrmLite ignores these and a parcel round trip drops them; distance is 0
	 * until set.
	 */
	private List<StationExit> exTrainExits;
	private List<FreeMrtShuttle> exFreeMrtShuttle;
	private List<SubStation> exAltBuses;
	private List<TrainLine> exTrainLines;
	private int distance;
	
	/**
	 * Primary key taken from the JSON code; it is not generated, so two stations with the same
	 * code cannot be stored as separate rows.
	 */
	@DatabaseField(id = true)
	@SerializedName("code")
	private String stationCode;
	
	@DatabaseField
	@SerializedName("long_name")
	private String stationName;

	/**
	 * writeToParcel unboxes latitude and longitude into writeDouble, so both must be non-null
	 * before a station is put into a parcel.
	 */
	@DatabaseField
	@SerializedName("latitude")
	private Double latitude;

	@DatabaseField
	@SerializedName("longitude")
	private Double longitude;

	/**
	 * With eager = true, OrmLite loads each foreign collection when the station is read; Gson
	 * fills the same fields from the JSON arrays.
	 */
	@ForeignCollectionField(eager = true)
	@SerializedName("alt_bus")
	private Collection<SubStation> subStations;
	
	@ForeignCollectionField(eager = true)
	@SerializedName("exit_points")
	private Collection<StationExit> exits;
	
	@ForeignCollectionField(eager = true)
	@SerializedName("free_bus")
	private Collection<FreeBus> freeBuses;
	
	@ForeignCollectionField(eager = true)
	@SerializedName("shuttle")
	private Collection<FreeMrtShuttle> freeMrtShuttle;
	
	@ForeignCollectionField(eager = true)
	@SerializedName("seab_school")
	private Collection<SeabSchool> seabSchool;
	
	/**
	 * No-argument constructor that OrmLite needs to create objects when reading the table.
	 */
	public ContingencyTrainStation() {
		
	}

	/**
	 * Reads the four values in the order writeToParcel writes them; after unparcelling, the
	 * collections and ex-prefixed lists are null and distance is 0.
	 */
	public ContingencyTrainStation(String name, Parcel in) {
		stationCode = in.readString();
		stationName = in.readString();
		latitude = in.readDouble();
		longitude = in.readDouble();
	}

	/**
	 * Zero: the parcel holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	public int getDistance() {
		return distance;
	}

	public List<SubStation> getExAltBuses() {
		return exAltBuses;
	}

	public List<FreeMrtShuttle> getExFreeMrtShuttle() {
		return exFreeMrtShuttle;
	}

	public List<StationExit> getExTrainExits() {
		return exTrainExits;
	}

	public List<TrainLine> getExTrainLines() {
		return exTrainLines;
	}

	public Collection<StationExit> getExits() {
		return exits;
	}

	public Collection<FreeBus> getFreeBuses() {
		return freeBuses;
	}

	public Collection<FreeMrtShuttle> getFreeMrtShuttle() {
		return freeMrtShuttle;
	}

	public Double getLatitude() {
		return latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public Collection<SeabSchool> getSeabSchool() {
		return seabSchool;
	}

	public String getStationCode() {
		return stationCode;
	}

	public String getStationName() {
		return stationName;
	}

	public Collection<SubStation> getSubStations() {
		return subStations;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public void setExAltBuses(List<SubStation> exAltBuses) {
		this.exAltBuses = exAltBuses;
	}

	public void setExFreeMrtShuttle(List<FreeMrtShuttle> exFreeMrtShuttle) {
		this.exFreeMrtShuttle = exFreeMrtShuttle;
	}

	public void setExTrainExits(List<StationExit> exTrainExits) {
		this.exTrainExits = exTrainExits;
	}

	public void setExTrainLines(List<TrainLine> exTrainLines) {
		this.exTrainLines = exTrainLines;
	}

	public void setExits(Collection<StationExit> exits) {
		this.exits = exits;
	}

	public void setFreeBuses(Collection<FreeBus> freeBuses) {
		this.freeBuses = freeBuses;
	}

	public void setFreeMrtShuttle(Collection<FreeMrtShuttle> freeMrtShuttle) {
		this.freeMrtShuttle = freeMrtShuttle;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public void setSeabSchool(Collection<SeabSchool> seabSchool) {
		this.seabSchool = seabSchool;
	}

	public void setStationCode(String stationCode) {
		this.stationCode = stationCode;
	}

	public void setStationName(String stationName) {
		this.stationName = stationName;
	}

	public void setSubStations(Collection<SubStation> subStations) {
		this.subStations = subStations;
	}

	/**
	 * Writes code, name, latitude and longitude; this order must match the Parcel constructor, or
	 * values land in the wrong fields.
	 */
	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		dest.writeString(stationCode);
		dest.writeString(stationName);
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
	}

	/**
	 * Android's Parcelable mechanism finds this static field by the name CREATOR to rebuild
	 * stations; it passes an empty name to the Parcel constructor.
	 */
	public static final Creator<ContingencyTrainStation> CREATOR = new Creator<ContingencyTrainStation>() {

		@Override
		public ContingencyTrainStation createFromParcel(Parcel source) {
			return new ContingencyTrainStation("", source);
		}

		@Override
		public ContingencyTrainStation[] newArray(int size) {
			return new ContingencyTrainStation[size];
		}
	};
}
