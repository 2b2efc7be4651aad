/*
 * Stores downloaded display texts, keyed by text key, in one private SharedPreferences file, along
 * with an enabled flag and an auto-refresh timer value. One instance is shared, and it keeps the
 * context from its first getInstance call.
 */
package sg.gov.lanvanix.mytransport.util;

import android.content.Context;
import android.content.SharedPreferences;

import sg.gov.lanvanix.mytransport.webservice.TextLib;

public class TextLibPreferences {

	private static TextLibPreferences instance;
	private Context context;
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	private String enabledKey = "MTMTextLibResource_isenable";
	private String refreshTimerKey = "MTMTextLibResource_batAutoRefreshTimerTag";

	private TextLibPreferences(Context context) {
		this.context = context;
		this.prefs = this.context.getSharedPreferences(
				"MyTransportSG_textlib", Context.MODE_PRIVATE);
	}

	public static TextLibPreferences getInstance(Context context) {

		if (instance == null) {
			instance = new TextLibPreferences(context);
		}
		return instance;
	}
	
	/**
	 * Removes everything in the file, including the enabled flag and the refresh timer, because
	 * they share the file with the texts.
	 */
	public void clear() {
		this.editor = this.prefs.edit();
		this.editor.clear();
		this.editor.commit();
	}
	
	public void setRefreshTimer(int value) {
		this.editor = this.prefs.edit();
		this.editor.putInt(refreshTimerKey, value);
		this.editor.commit();
	}
	
	public void setEnabled(boolean isEnabled) {
		this.editor = this.prefs.edit();
		this.editor.putBoolean(enabledKey, isEnabled);
		this.editor.commit();
	}
	
	/**
	 * All texts go into one editor and are written by a single synchronous commit.
	 */
	public void saveTexts(TextLib[] textLibList) {
		this.editor = this.prefs.edit();
		for (TextLib textLib : textLibList) {
			this.editor.putString(textLib.getKey(), textLib.getValue());
		}
		this.editor.commit();
	}

	public boolean contains(String key) {
		return this.prefs.contains(key);
	}

	/**
	 * Throwing on a missing key separates an absent text from one stored as an empty string.
	 */
	public String getText(String key) throws Throwable {
		if (this.prefs.contains(key)) {
			return this.prefs.getString(key, "");
		} else {
			throw new Throwable("No Data");
		}
	}

	public boolean isEnabled() {
		return this.prefs.getBoolean(enabledKey, false);
	}

	public int getRefreshTimer() {
		return this.prefs.getInt(refreshTimerKey, 1);
	}
}
