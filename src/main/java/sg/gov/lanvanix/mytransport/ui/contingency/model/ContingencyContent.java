package sg.gov.lanvanix.mytransport.ui.contingency.model;

import com.google.a.a.b_2;

/**
 * Holds the contingency_mode and notification_history entries. history is returned as the stored
 * array, not a copy.
 */
public class ContingencyContent {
	
	@b_2(a = "contingency_mode")
	private ContingencyMode modes;
	
	@b_2(a = "notification_history")
	private DisruptionHistory[] history;
	
	public DisruptionHistory[] getHistory() {
		return history;
	}
	
	public ContingencyMode getModes() {
		return modes;
	}

	public void setHistory(DisruptionHistory[] history) {
		this.history = history;
	}
	
	public void setModes(ContingencyMode modes) {
		this.modes = modes;
	}

}
