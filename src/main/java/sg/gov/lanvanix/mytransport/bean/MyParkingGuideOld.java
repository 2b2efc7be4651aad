/*
 * ORMLite mapping of the table named MyParkingGuide with the car park id stored as an Integer.
 * MyParkingGuide.update turns these records into string-id rows, and setting the id stamps the
 * insertion time.
 */
package sg.gov.lanvanix.mytransport.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

@DatabaseTable(tableName = "MyParkingGuide")
public class MyParkingGuideOld implements Serializable {

	public static final String CarParkID = "CarParkID";
	public static final String DateInserted = "DateInserted";

	private static final long serialVersionUID = -6582623980712135028L;

	@DatabaseField(generatedId = true)
	private Integer id;

	@DatabaseField(canBeNull = false, columnName = CarParkID, index = true)
	private Integer carparkid;

	@DatabaseField(columnName = DateInserted)
	private Date dateinserted;

	public Integer getCarparkid() {
		return carparkid;
	}

	public Date getDateinserted() {
		return dateinserted;
	}

	public Integer getId() {
		return id;
	}

	/**
	 * Also resets dateinserted to the current time.
	 */
	public void setCarparkid(Integer carparkid) {
		this.carparkid = carparkid;
		this.dateinserted = new Date();
	}

	public void setDateinserted() {
		this.dateinserted = new Date();
	}

	public void setId(Integer id) {
		this.id = id;
	}
}
