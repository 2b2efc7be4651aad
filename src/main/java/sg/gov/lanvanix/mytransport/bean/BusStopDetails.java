/*
 * Bus stop record shared by two libraries: ORMLite stores it in the BusStopDetails table, and Gson
 * reads it from short JSON keys such as desc, strt, lat and lon.
 */
package sg.gov.lanvanix.mytransport.bean;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "BusStopDetails")
public class BusStopDetails 
{
	/**
	 * Generated on insert; the six-argument constructor leaves it at 0, so the database assigns
	 * the value.
	 */
	@DatabaseField(generatedId = true, index = true)
	public int id;

	@SerializedName("busStopId")
	@DatabaseField
	public String busStopId;

	@SerializedName("desc")
	@DatabaseField
	public String description;

	@SerializedName("strt")
	@DatabaseField
	public String streetName;

	/**
	 * Latitude and longitude are both indexed columns.
	 */
	@SerializedName("lat")
	@DatabaseField(index = true)
	public double latitude;

	@SerializedName("lon")
	@DatabaseField(index = true)
	public double longitude;

	@SerializedName("buses")
	@DatabaseField
	public String buses;

	/**
	 * ORMLite needs a no-arg constructor to build objects from rows.
	 */
	public BusStopDetails()
	{

	}

	public BusStopDetails(String busStopId, String description, String streetName, double latitude, double longitude, String buses)
	{
		this.busStopId = busStopId;
		this.description = description;
		this.streetName = streetName;
		this.latitude = latitude;
		this.longitude = longitude;
		this.buses = buses;
	}
}
