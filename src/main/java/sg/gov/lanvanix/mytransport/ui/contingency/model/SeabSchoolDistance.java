/*
 * A school record with id, postal code, address and name, read by Gson and stored by OrmLite in
 * the SeabSchoolDistance table.
 */
package sg.gov.lanvanix.mytransport.ui.contingency.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "SeabSchoolDistance")
public class SeabSchoolDistance {
	
	/**
	 * Taken from the JSON id but not declared as OrmLite's id, so the table has no primary key and
	 * duplicate ids are stored as separate rows.
	 */
	@DatabaseField
	@SerializedName("id")
	private int id;
	
	@DatabaseField
	@SerializedName("postal_code")
	private String postal;
	
	@DatabaseField
	@SerializedName("address")
	private String address;
	
	@DatabaseField
	@SerializedName("name")
	private String name;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPostal() {
		return postal;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPostal(String postal) {
		this.postal = postal;
	}
}
