/*
 * A free bus entry for a station exit, read by Gson from a station's free_bus array and stored by
 * OrmLite in the FreeBus table, with each row linked to its ContingencyTrainStation.
 */
package sg.gov.lanvanix.mytransport.ui.contingency.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "FreeBus")
public class FreeBus {

	/**
	 * OrmLite generates this key when the row is created; before that it is 0.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	
	@DatabaseField
	@SerializedName("train_line")
	private String trainLine;

	@DatabaseField
	@SerializedName("code")
	private String code;

	@DatabaseField
	@SerializedName("exit_point")
	private String exitPoint;
	
	@DatabaseField
	@SerializedName("free_bus_services")
	private String freeBusService;
	
	/**
	 * The row stores the station's code. When a row is read, OrmLite loads the station, whose
	 * eager freeBuses collection leads back to FreeBus rows, and a maxForeignAutoRefreshLevel of 3
	 * stops that cycle after three levels.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 3)
	private ContingencyTrainStation station;

	public String getCode() {
		return code;
	}

	public String getExitPoint() {
		return exitPoint;
	}

	public String getFreeBusService() {
		return freeBusService;
	}

	public int getId() {
		return id;
	}

	public ContingencyTrainStation getStation() {
		return station;
	}

	public String getTrainLine() {
		return trainLine;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setExitPoint(String exitPoint) {
		this.exitPoint = exitPoint;
	}

	public void setFreeBusService(String freeBusService) {
		this.freeBusService = freeBusService;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setStation(ContingencyTrainStation station) {
		this.station = station;
	}

	public void setTrainLine(String trainLine) {
		this.trainLine = trainLine;
	}
}
