/*
 * Carries one traffic camera's distance, name, update date and image URL as strings, set and read
 * through paired accessors with no parsing or checks.
 */
package sg.gov.lanvanix.mytransport.bean;

public class TrafficCameras {
	
	/**
	 * The distance is kept as text, so any sorting or arithmetic on it must parse it first.
	 */
	private String trafficcameradistant;
	private String trafficcameraname;
	/**
	 * The accessors for this field are named TrafficcameraUpdatedDate, not after the field.
	 */
	private String updated_date;
	private String trafficcameraurl;
	
	public String getTrafficcameraDistant() {
		return trafficcameradistant;
	}
	public String getTrafficcameraName() {
		return trafficcameraname;
	}
	public String getTrafficcameraUpdatedDate() {
		return updated_date;
	}
	public String getTrafficcameraUrl() {
		return trafficcameraurl;
	}
	public void setTrafficcameraDistant(String trafficcameradistant) {
		this.trafficcameradistant = trafficcameradistant;
	}
	public void setTrafficcameraName(String trafficcameraname) {
		this.trafficcameraname = trafficcameraname;
	}
	public void setTrafficcameraUpdatedDate(String updated_date) {
		this.updated_date = updated_date;
	}
	public void setTrafficcameraUrl(String trafficcameraurl) {
		this.trafficcameraurl = trafficcameraurl;
	}
}
