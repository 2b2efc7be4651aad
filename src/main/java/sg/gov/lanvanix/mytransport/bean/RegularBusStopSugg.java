/*
 * Holds one suggested bus stop as an ORMLite-mapped row: a database-generated id plus bus stop id,
 * street name and description columns, read and written through plain getters and setters.
 */
package sg.gov.lanvanix.mytransport.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class RegularBusStopSugg {
	
	/**
	 * The column names are public so that queries can name the same columns these fields map to.
	 */
	public static final String ColBusStopId = "busStopId";
	public static final String ColStreetName = "streetName";
	public static final String ColDesc = "description";
	
	/**
	 * ORMLite fills this in when a row is created, so new objects can leave it unset.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	
	@DatabaseField(columnName = ColBusStopId)
	private String busStopId;

	@DatabaseField(columnName = ColStreetName)
	private String streetName;
	
	@DatabaseField(columnName = ColDesc)
	private String description;

	/**
	 * ORMLite needs a no-argument constructor to build objects for rows it reads.
	 */
	public RegularBusStopSugg() {
		
	}

	public String getBusStopId() {
		return busStopId;
	}

	public String getDescription() {
		return description;
	}

	public int getId() {
		return id;
	}
	
	public String getStreetName() {
		return streetName;
	}

	public void setBusStopId(String busStopId) {
		this.busStopId = busStopId;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setStreetName(String streetName) {
		this.streetName = streetName;
	}
	
	

}
