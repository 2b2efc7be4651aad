/*
 * One exam schedule row with school type, exam date and exam type, read by Gson from the
 * seab_schedule array and stored by OrmLite in the SeabSchedule table.
 */
package sg.gov.lanvanix.mytransport.ui.contingency.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * No field is marked as the id, so OrmLite DAO operations that need an id, such as update or
 * delete by id, cannot be used on this table.
 */
@DatabaseTable(tableName = "SeabSchedule")
public class SeabSchedule {
	
	@DatabaseField
	@SerializedName("school_type")
	private String schoolType;
	
	/**
	 * Kept as the JSON string, with no date parsing or format check.
	 */
	@DatabaseField
	@SerializedName("exam_date")
	private String examDate;
	
	@DatabaseField
	@SerializedName("exam_type")
	private String examType;
	
	public String getExamDate() {
		return examDate;
	}

	public String getExamType() {
		return examType;
	}

	public String getSchoolType() {
		return schoolType;
	}
	
	public void setExamDate(String examDate) {
		this.examDate = examDate;
	}

	public void setExamType(String examType) {
		this.examType = examType;
	}

	public void setSchoolType(String schoolType) {
		this.schoolType = schoolType;
	}
}
