/*
 * Plain holder for a bus service string and an exit label, with no persistence or JSON
 * annotations; both stay null until set.
 */
package sg.gov.lanvanix.mytransport.ui.contingency.model;

public class BaseStop {
	
	private String busString;
	private String exit;
	
	public String getBusString() {
		return busString;
	}

	public String getExit() {
		return exit;
	}

	public void setBusString(String busString) {
		this.busString = busString;
	}

	public void setExit(String exit) {
		this.exit = exit;
	}
}
