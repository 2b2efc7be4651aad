/*
 * ORMLite row for one saved car park id string with an insertion timestamp. Setting the id also
 * stamps the time. update builds these rows from MyParkingGuideOld records, whose car park id is
 * an Integer.
 */
package sg.gov.lanvanix.mytransport.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@DatabaseTable
public class MyParkingGuide implements Serializable {

	public static final String CarParkID = "CarParkID";
	public static final String DateInserted = "DateInserted";

	private static final long serialVersionUID = -6582623980712135028L;

	@DatabaseField(generatedId = true)
	private Integer id;

	@DatabaseField(canBeNull = false, columnName = CarParkID, index = true)
	private String carparkid;

	@DatabaseField(columnName = DateInserted)
	private Date dateinserted;

	/**
	 * Converts records with integer car park ids into records with string ids.
	 */
	public static List<MyParkingGuide> update(
			List<MyParkingGuideOld> myParkingGuideOldList) {
		// E.g. old id 42 becomes "42". id stays null, and dateinserted is the conversion time, not
		// the old value; an empty input gives an empty list.
		List<MyParkingGuide> myParkingGuideList = new ArrayList<MyParkingGuide>();
		for (MyParkingGuideOld item:myParkingGuideOldList) {
			MyParkingGuide myParkingGuide = new MyParkingGuide();
			myParkingGuide.setCarparkid(item.getCarparkid().toString());
			myParkingGuideList.add(myParkingGuide);
		}
		return myParkingGuideList;
	}
	
	public String getCarparkid() {
		return carparkid;
	}

	public Date getDateinserted() {
		return dateinserted;
	}

	public Integer getId() {
		return id;
	}

	/**
	 * Also sets dateinserted to now, so the timestamp follows the latest id change.
	 */
	public void setCarparkid(String carparkid) {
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
