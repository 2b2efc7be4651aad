/*
 * Root object Gson builds from a contingency payload: contingency_mode becomes a ContingencyMode
 * and the notification_history array becomes DisruptionHistory entries; a missing key leaves its
 * field null.
 */
package sg.gov.lanvanix.mytransport.ui.contingency.model;

import com.google.gson.annotations.SerializedName;

public class ContingencyContent {
	
	@SerializedName("contingency_mode")
	private ContingencyMode modes;
	
	@SerializedName("notification_history")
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
