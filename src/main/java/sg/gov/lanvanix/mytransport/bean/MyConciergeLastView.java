/*
 * ORMLite row storing one last-viewed id string in a non-null, indexed column, with a generated
 * Integer key.
 */
package sg.gov.lanvanix.mytransport.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class MyConciergeLastView implements Serializable {

	public static final String  myconciergelastview  = "myconciergelastview";

	private static final long serialVersionUID = -6582623980712135028L;

	@DatabaseField(generatedId = true)
	private Integer id;
	
	/**
	 * The column is named by the myconciergelastview constant, not by the field name, so queries
	 * use the constant.
	 */
	@DatabaseField(canBeNull = false, columnName = myconciergelastview, index = true)
	private String LastViewId;
	
	public Integer getId() {
		return id;
	}

	public String getLastViewId() {
		return LastViewId;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setLastViewId(String lastViewId) {
		LastViewId = lastViewId;
	}
}
