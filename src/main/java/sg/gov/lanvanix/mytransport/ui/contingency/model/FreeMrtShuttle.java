/*
 * A free shuttle stop at a station, stored by OrmLite in the FreeMrtShuttle table and read by Gson
 * from a station's shuttle array. Line, code, direction and exit point are persisted along with a
 * link back to the owning station. disruptLine, the first, middle and last station names,
 * stationName and currentStationIndex are values held in memory and filled through setters.
 */
package sg.gov.lanvanix.mytransport.ui.contingency.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "FreeMrtShuttle")
public class FreeMrtShuttle {
	
	private String disruptLine;
	private String firstStation;
	private String middleStation;
	private String lastStation;
	private String stationName;

	@DatabaseField(generatedId = true)
	private int id;
	
	@DatabaseField
	@SerializedName("train_line")
	private String trainLine;

	@DatabaseField
	@SerializedName("code")
	private String code;
	
	@DatabaseField
	@SerializedName("direction")
	private String direction;
	
	@DatabaseField
	@SerializedName("exit_point")
	private String exitPoint;

	/**
	 * Same back-reference as in FreeBus: the station's eager freeMrtShuttle collection points back
	 * here, and the refresh level cap of 3 ends the cycle.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 3)
	private ContingencyTrainStation station;
	
	/**
	 * Starts at -1, which no list index takes, until setCurrentStationIndex runs. Gson and OrmLite
	 * create objects through the implicit no-arg constructor, so parsed and loaded objects also
	 * start at -1.
	 */
	private int currentStationIndex = -1;

	public String getCode() {
		return code;
	}

	public int getCurrentStationIndex() {
		return currentStationIndex;
	}

	public String getDirection() {
		return direction;
	}

	public String getDisruptLine() {
		return disruptLine;
	}

	public String getExitPoint() {
		return exitPoint;
	}

	public String getFirstStation() {
		return firstStation;
	}

	public int getId() {
		return id;
	}

	public String getLastStation() {
		return lastStation;
	}

	public String getMiddleStation() {
		return middleStation;
	}

	public ContingencyTrainStation getStation() {
		return station;
	}

	public String getStationName() {
		return stationName;
	}
	
	public String getTrainLine() {
		return trainLine;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setCurrentStationIndex(int currentStationIndex) {
		this.currentStationIndex = currentStationIndex;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public void setDisruptLine(String disruptLine) {
		this.disruptLine = disruptLine;
	}

	public void setExitPoint(String exitPoint) {
		this.exitPoint = exitPoint;
	}

	public void setFirstStation(String firstStation) {
		this.firstStation = firstStation;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setLastStation(String lastStation) {
		this.lastStation = lastStation;
	}

	public void setMiddleStation(String middleStation) {
		this.middleStation = middleStation;
	}

	public void setStation(ContingencyTrainStation station) {
		this.station = station;
	}

	public void setStationName(String stationName) {
		this.stationName = stationName;
	}

	public void setTrainLine(String trainLine) {
		this.trainLine = trainLine;
	}
}
