/*
 * One entry of notification history, read by Gson from JSON and passed between Android components
 * as a Parcelable. content, createdDate and the final flag travel in the parcel; dateValue and
 * dateDisplayString are extras held in memory and set through setters.
 */
package sg.gov.lanvanix.mytransport.ui.contingency.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class DisruptionHistory implements Parcelable {

	/**
	 * Not in the parcel, so both are null after a parcel round trip.
	 */
	private Date dateValue;
	private String dateDisplayString;
	
	@SerializedName("content")
	private String content;
	
	/**
	 * Mapped from the JSON key final, which cannot be a Java field name because it is a keyword.
	 */
	@SerializedName("final")
	private boolean finalMessage;
	
	/**
	 * Kept as the raw string from JSON; this class does no parsing.
	 */
	@SerializedName("created_date")
	private String createdDate;

	public DisruptionHistory() {

	}

	/**
	 * Reads content, createdDate and the flag in the order writeToParcel writes them; the flag
	 * arrives as a byte, where 0 means false and any other value means true.
	 */
	public DisruptionHistory(String name, Parcel in) {
		content = in.readString();
		createdDate = in.readString();
		setFinalMessage((in.readByte() == 0 ? false : true));

	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getContent() {
		return content;
	}

	public String getCreatedDate() {
		return createdDate;
	}

	public String getDateDisplayString() {
		return dateDisplayString;
	}

	public Date getDateValue() {
		return dateValue;
	}
	
	public boolean isFinalMessage() {
		return finalMessage;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}

	public void setDateDisplayString(String dateDisplayString) {
		this.dateDisplayString = dateDisplayString;
	}

	public void setDateValue(Date dateValue) {
		this.dateValue = dateValue;
	}

	public void setFinalMessage(boolean finalMessage) {
		this.finalMessage = finalMessage;
	}

	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		dest.writeString(content);
		dest.writeString(createdDate);
		// Writes 1 for true and 0 for false, matching the byte check in the Parcel constructor.
		dest.writeByte((byte) (isFinalMessage() ? 1 : 0));
	}

	public static final Creator<DisruptionHistory> CREATOR = new Creator<DisruptionHistory>() {

		@Override
		public DisruptionHistory createFromParcel(Parcel source) {
			return new DisruptionHistory("", source);
		}

		@Override
		public DisruptionHistory[] newArray(int size) {
			return new DisruptionHistory[size];
		}
	};
}
