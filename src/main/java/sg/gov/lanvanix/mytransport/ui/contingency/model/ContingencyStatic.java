/*
 * Gson target for the static contingency data: train lines, a text library, train stations and an
 * exam schedule, each read from its own JSON array. It only carries the parsed arrays;
 * ContingencyTrainStation and SeabSchedule entries are OrmLite table types stored separately.
 */
package sg.gov.lanvanix.mytransport.ui.contingency.model;

import com.google.gson.annotations.SerializedName;

public class ContingencyStatic {
	
	@SerializedName("train_lines")
	private TrainLine[] trainLines;
	
	@SerializedName("text_library")
	private ContingencyTextLib[] textLib;

	@SerializedName("train_stations")
	private ContingencyTrainStation[] stations;
	
	@SerializedName("seab_schedule")
	private SeabSchedule[] schedule;

	/**
	 * Getters return the parsed arrays directly; a key absent from the JSON gives null.
	 */
	public SeabSchedule[] getSchedule() {
		return schedule;
	}
	
	public ContingencyTrainStation[] getStations() {
		return stations;
	}
	
	public ContingencyTextLib[] getTextLib() {
		return textLib;
	}
	
	public TrainLine[] getTrainLines() {
		return trainLines;
	}

	public void setSchedule(SeabSchedule[] schedule) {
		this.schedule = schedule;
	}

	public void setStations(ContingencyTrainStation[] stations) {
		this.stations = stations;
	}

	public void setTextLib(ContingencyTextLib[] textLib) {
		this.textLib = textLib;
	}

	public void setTrainLines(TrainLine[] trainLines) {
		this.trainLines = trainLines;
	}
}
