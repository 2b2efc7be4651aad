/*
 * ORMLite-mapped row pairing a premium bus service id with a description, keyed by a
 * database-generated integer. The public constants name both columns so queries match the field
 * mapping.
 */
package sg.gov.lanvanix.mytransport.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class PremiumBusServiceSugg {

	public static final String colBusServiceId = "busServiceId";
	public static final String colDescription = "description";

	/**
	 * Set by ORMLite from the generated key when the row is created; it is 0 before that.
	 */
	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField(columnName = colBusServiceId)
	private String busServiceId;

	@DatabaseField(columnName = colDescription)
	private String description;

	public String getBusServiceId() {
		return busServiceId;
	}

	public String getDescription() {
		return description;
	}

	public int getId() {
		return id;
	}

	public void setBusServiceId(String busServiceId) {
		this.busServiceId = busServiceId;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setId(int id) {
		this.id = id;
	}
}
