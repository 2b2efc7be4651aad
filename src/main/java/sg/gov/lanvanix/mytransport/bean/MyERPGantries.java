/*
 * ORMLite row that records one gantry id with a day type and a vehicle type, plus an insertion
 * timestamp. All three strings are non-null and indexed, and the string constants give their
 * column names for queries.
 */
package sg.gov.lanvanix.mytransport.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

@DatabaseTable
public class MyERPGantries implements Serializable {

	public static final String ErpGantryID = "ErpGantryID";
	public static final String DayType = "DayType";
	public static final String VehicleType = "VehicleType";	
	public static final String DateInserted = "DateInserted";

	private static final long serialVersionUID = -6582623980712135028L;

	@DatabaseField(generatedId = true)
	private Integer id;

	@DatabaseField(canBeNull = false, columnName = ErpGantryID, index = true)
	private String erpgantryid;

	@DatabaseField(canBeNull = false, columnName = DayType, index = true)
	private String daytype;	
	
	@DatabaseField(canBeNull = false, columnName = VehicleType, index = true)
	private String vehicletype;	
	
	/**
	 * Set only by the no-argument setDateinserted; a row saved without calling it keeps this
	 * column null.
	 */
	@DatabaseField(columnName = DateInserted)
	private Date dateinserted;

	public Date getDateinserted() {
		return dateinserted;
	}

	public String getDaytype() {
		return daytype;
	}
	
	public String getErpgantryid() {
		return erpgantryid;
	}

	public Integer getId() {
		return id;
	}

	public String getVehicletype() {
		return vehicletype;
	}

	/**
	 * Takes no argument and records the current time, so the value reflects when this was called,
	 * not when the row is written.
	 */
	public void setDateinserted() {
		this.dateinserted = new Date();
	}
	
	public void setDaytype(String daytype) {
		this.daytype = daytype;
	}

	public void setErpgantryid(String erpgantryid) {
		this.erpgantryid = erpgantryid;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setVehicletype(String vehicletype) {
		this.vehicletype = vehicletype;
	}

}
