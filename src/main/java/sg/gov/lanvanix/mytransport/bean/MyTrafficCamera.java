/*
 * ORMLite row for one saved traffic camera id with its on-screen position and an insertion
 * timestamp; setting the camera id also stamps the time.
 */
package sg.gov.lanvanix.mytransport.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

@DatabaseTable
public class MyTrafficCamera implements Serializable {

	public static final String TrafficCameraID = "TrafficCameraID";
	/**
	 * The constant, the column and the field screenIndex all have different names, so queries use
	 * this constant.
	 */
	public static final String onScreenIndex = "OnScreenIndex";
	public static final String DateInserted = "DateInserted";
	

	private static final long serialVersionUID = -6582623980712135028L;

	@DatabaseField(generatedId = true)
	private Integer id;
	
	@DatabaseField(canBeNull = false, columnName = TrafficCameraID, index = true)
	private Integer trafficcameraid;

	@DatabaseField(columnName = DateInserted)
	private Date dateinserted;

	/**
	 * A nullable Integer; it stays null unless setScreenIndex is called before saving.
	 */
	@DatabaseField(columnName = onScreenIndex)
	private Integer screenIndex;

	public Date getDateinserted() {
		return dateinserted;
	}

	public Integer getId() {
		return id;
	}

	public Integer getScreenIndex() {
		return screenIndex;
	}

	public Integer getTrafficcameraid() {
		return trafficcameraid;
	}

	public void setDateinserted() {
		this.dateinserted = new Date();
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setScreenIndex(Integer screenIndex) {
		this.screenIndex = screenIndex;
	}

	/**
	 * Resets dateinserted to now each time the camera id changes.
	 */
	public void setTrafficcameraid(Integer trafficcameraid) {
		this.trafficcameraid = trafficcameraid;
		this.dateinserted = new Date();
	}

}
