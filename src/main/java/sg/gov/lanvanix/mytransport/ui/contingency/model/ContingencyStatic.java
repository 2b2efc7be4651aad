package sg.gov.lanvanix.mytransport.ui.contingency.model;

import com.google.a.a.b_2;

/**
 * Holds four arrays tagged train_lines, text_library, train_stations and seab_schedule. Each
 * starts null and is stored and returned by reference, so a caller's change is seen by every
 * holder.
 */
public class ContingencyStatic {
	
	@b_2(a = "train_lines")
	private TrainLine[] trainLines;
	
	@b_2(a = "text_library")
	private ContingencyTextLib[] textLib;

	@b_2(a = "train_stations")
	private ContingencyTrainStation[] stations;
	
	@b_2(a = "seab_schedule")
	private SeabSchedule[] schedule;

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
