/*
 * ORMLite row for one bus service at one bus stop, with an optional destination, a description,
 * coordinates and a street name. It implements Serializable. The three constants name the indexed
 * columns that queries filter on.
 */
package sg.gov.lanvanix.mytransport.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class MyBusArrivalBusStop implements Serializable {

	/**
	 * Public column names let queries match these columns without repeating the strings.
	 */
	public static final String BusArrivalBusStopId = "busStopId";

	public static final String BusArrivalBusSvcId = "busSvcId";

	public static final String BusArrivalBusSvcTo = "busSvcTo";

	private static final long serialVersionUID = -5481922770138854410L;

	/**
	 * Integer rather than int, so an unsaved object has a null id until ORMLite sets the generated
	 * key on create.
	 */
	@DatabaseField(generatedId = true)
	private Integer id;

	/**
	 * canBeNull=false makes the database reject a row without a stop id; indexed for lookups by
	 * stop.
	 */
	@DatabaseField(canBeNull = false, columnName = BusArrivalBusStopId, index = true)
	private String busStopId;

	@DatabaseField(canBeNull = false, columnName = BusArrivalBusSvcId, index = true)
	private String busSvcId;

	/**
	 * Unlike the stop and service ids, the destination may be null.
	 */
	@DatabaseField(columnName = BusArrivalBusSvcTo, index = true)
	private String to;

	@DatabaseField
	private String desc;

	/**
	 * Stored as plain doubles; lat and lng are 0 when never set.
	 */
	@DatabaseField
	private double lat;

	@DatabaseField
	private double lng;

	@DatabaseField
	private String streetName;

	public String getBusStopId() {
		return busStopId;
	}

	public String getBusSvcId() {
		return busSvcId;
	}

	public String getDesc() {
		return desc;
	}

	public Integer getId() {
		return id;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	public String getStreetName() {
		return streetName;
	}

	public String getTo() {
		return to;
	}

	public void setBusStopId(String busStopId) {
		this.busStopId = busStopId;
	}

	public void setBusSvcId(String busSvcId) {
		this.busSvcId = busSvcId;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public void setStreetName(String streetName) {
		this.streetName = streetName;
	}

	public void setTo(String to) {
		this.to = to;
	}
}
