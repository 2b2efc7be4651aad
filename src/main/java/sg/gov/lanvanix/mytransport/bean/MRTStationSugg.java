package sg.gov.lanvanix.mytransport.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One MRT station search suggestion. ORMLite maps this class to a table; queries match and order
 * on the trainStationId and name columns.
 */
@DatabaseTable
public class MRTStationSugg {

	public static final String ColTrainStationId = "trainStationId";
	public static final String ColName = "name";

	/**
	 * The database assigns this id when the row is created.
	 */
	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField(columnName = ColTrainStationId)
	private String trainStationId;

	@DatabaseField(columnName = ColName)
	private String name;

	/**
	 * ORMLite needs a no-argument constructor to build objects from rows.
	 */
	public MRTStationSugg() {

	}

	public String getName() {
		return name;
	}

	public String getTrainStationId() {
		return trainStationId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTrainStationId(String trainStationId) {
		this.trainStationId = trainStationId;
	}

}
