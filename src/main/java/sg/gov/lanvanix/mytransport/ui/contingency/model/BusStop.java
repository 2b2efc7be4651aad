/*
 * Describes one bus stop entry that OrmLite stores in the BusStop table and Gson fills from JSON.
 * Only code, altBusService, exit, the generated id and the link to a SubStation are persisted. The
 * other fields live only in memory and are filled through setters. The SubStation link is loaded
 * again whenever a BusStop row is read, and clone gives a shallow copy, so a caller can change one
 * entry's fields without touching the original.
 */
package sg.gov.lanvanix.mytransport.ui.contingency.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "BusStop")
public class BusStop implements Cloneable {

	private String busStopName;
	private String direction;
	private String trainLine;
	private String busString;
	/**
	 * Boxed Double, so coordinates are null until set.
	 */
	private Double latitude;
	private Double longitude;
	private String svcForBPL;
	private String freeBusService;
	private String stationCode;
	private String stationName;
	
	@DatabaseField
	@SerializedName("code")
	private String code;
	
	@DatabaseField
	@SerializedName("alt_bus_services")
	private String altBusService;
	
	@DatabaseField
	@SerializedName("exit_point")
	private String exit;

	/**
	 * OrmLite generates this key when the row is created; before that it is 0.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	
	/**
	 * Stored as the SubStation's id; foreignAutoRefresh makes OrmLite load the full SubStation
	 * each time a BusStop is read, which costs an extra lookup per row.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private SubStation subStation;
	
	/**
	 * Object.clone copies each field as is, so the copy shares the same SubStation object and
	 * String and Double values; because the class implements Cloneable, the declared exception is
	 * not thrown here.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public String getAltBusService() {
		return altBusService;
	}
	
	public String getBusStopName() {
		return busStopName;
	}
	
	public String getBusString() {
		return busString;
	}

	public String getCode() {
		return code;
	}

	public String getDirection() {
		return direction;
	}

	public String getExit() {
		return exit;
	}
	
	public String getFreeBusService() {
		return freeBusService;
	}

	public int getId() {
		return id;
	}

	public Double getLatitude() {
		return latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public String getStationCode() {
		return stationCode;
	}

	public String getStationName() {
		return stationName;
	}

	public SubStation getSubStation() {
		return subStation;
	}

	public String getSvcForBPL() {
		return svcForBPL;
	}

	public String getTrainLine() {
		return trainLine;
	}

	public void setAltBusService(String altBusService) {
		this.altBusService = altBusService;
	}

	public void setBusStopName(String busStopName) {
		this.busStopName = busStopName;
	}

	public void setBusString(String busString) {
		this.busString = busString;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public void setExit(String exit) {
		this.exit = exit;
	}

	public void setFreeBusService(String freeBusService) {
		this.freeBusService = freeBusService;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public void setStationCode(String stationCode) {
		this.stationCode = stationCode;
	}

	public void setStationName(String stationName) {
		this.stationName = stationName;
	}

	public void setSubStation(SubStation subStation) {
		this.subStation = subStation;
	}

	public void setSvcForBPL(String svcForBPL) {
		this.svcForBPL = svcForBPL;
	}

	public void setTrainLine(String trainLine) {
		this.trainLine = trainLine;
	}
}
