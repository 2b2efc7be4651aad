/*
 * Keeps every app setting in one private SharedPreferences file behind a lazily created singleton,
 * with a typed getter and setter per value. Each write is a separate commit, so it is on disk when
 * the setter returns. Several names share one key: bus services, MRT and search keyword all use
 * "searchKeyword"; premium bus, taxi, search text and City Direct use "searchText"; user id,
 * subscription key and account id all read "pushToken". Unset strings come back as null for
 * queries and profile fields but as "" for timestamp, period id, registration id and push token.
 */
package sg.gov.lanvanix.mytransport.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings store: one private preferences file, one key per value. Where callers use
 * two names for one value (a save* next to a set*, an is* next to a set*Enabled) both names read
 * or write the same key. Flags that gate a one-time tutorial start as true.
 */
public class AppPreferences {

	/**
	 * Created once. The context passed to later getInstance calls is ignored.
	 */
	private static AppPreferences instance;
	private SharedPreferences prefs;

	private AppPreferences(Context context) {
		// The singleton outlives its caller, so it keeps the application context rather than the
		// caller's. It uses the given context only when getApplicationContext returns null.
		Context app = context.getApplicationContext();
		this.prefs = (app != null ? app : context).getSharedPreferences(
				"MyTransportSG_settings", Context.MODE_PRIVATE);
	}

	/**
	 * Synchronized so that two threads calling for the first time cannot each build an instance.
	 */
	public static synchronized AppPreferences getInstance(Context context) {
		if (instance == null) {
			instance = new AppPreferences(context);
		}
		return instance;
	}

	private String getString(String key, String def) {
		return this.prefs.getString(key, def);
	}

	// A null value removes the key, so the getter returns its default again.
	private void putString(String key, String value) {
		// commit writes synchronously, blocking the calling thread until the file is saved.
		this.prefs.edit().putString(key, value).commit();
	}

	private boolean getBoolean(String key, boolean def) {
		return this.prefs.getBoolean(key, def);
	}

	private void putBoolean(String key, boolean value) {
		this.prefs.edit().putBoolean(key, value).commit();
	}

	// Lists are kept as one comma-separated string; an absent or empty value gives an empty array.
	private String[] getList(String key, String... defaults) {
		String value = this.prefs.getString(key, "");
		// A limit of -1 keeps trailing empty items: "a,,b," splits into four items "a", "", "b",
		// "". A stored "," gives two empty strings.
		return value.length() == 0 ? defaults : value.split(",", -1);
	}

	// Search queries. The provider saves under the query mode the container reads back: modes 1/2 bus services, 3 MRT, 4/8 premium and City Direct, 5 traffic smart, 6/7 bus arrival.

	public String getBusServicesQuery() {
		return getString("searchKeyword", null);
	}

	public void setBusServicesQuery(String value) {
		putString("searchKeyword", value);
	}

	public String getBusArrivalQuery() {
		return getString("busArrivalQuery", null);
	}

	public void setBusArrivalQuery(String value) {
		putString("busArrivalQuery", value);
	}

	/**
	 * Same key as the bus services query, so saving an MRT query replaces it, and the reverse.
	 */
	public String getMrtQuery() {
		return getString("searchKeyword", null);
	}

	public void setMrtQuery(String value) {
		putString("searchKeyword", value);
	}

	public String getPremiumBusQuery() {
		return getString("searchText", null);
	}

	public void setPremiumBusQuery(String value) {
		putString("searchText", value);
	}

	public String getTrafficSmartQuery() {
		return getString("trafficSmartQuery", null);
	}

	public void setTrafficSmartQuery(String value) {
		putString("trafficSmartQuery", value);
	}

	/**
	 * Shares "searchText" with the premium bus query.
	 */
	public String getTaxiQuery() {
		return getString("searchText", null);
	}

	public void setTaxiQuery(String value) {
		putString("searchText", value);
	}

	public String getSearchKeyword() {
		return getString("searchKeyword", null);
	}

	public void setSearchKeyword(String value) {
		putString("searchKeyword", value);
	}

	public String getSearchText() {
		return getString("searchText", null);
	}

	public void setSearchText(String value) {
		putString("searchText", value);
	}

	public void saveBusQuery(String value) {
		putString("searchKeyword", value);
	}

	/**
	 * Writes the key that getBusArrivalQuery reads, not the bus services key.
	 */
	public void saveBusServiceQuery(String value) {
		putString("busArrivalQuery", value);
	}

	public void saveMrtQuery(String value) {
		putString("searchKeyword", value);
	}

	public void savePremiumQuery(String value) {
		putString("searchText", value);
	}

	public void saveCityDirectQuery(String value) {
		putString("searchText", value);
	}

	/**
	 * Stored as the traffic smart query.
	 */
	public void saveSearchQuery(String value) {
		putString("trafficSmartQuery", value);
	}

	public void clearSearchQueries() {
		// One edit and one commit, so every query getter returns null afterwards.
		this.prefs.edit().remove("busServicesQuery").remove("busArrivalQuery")
				.remove("premiumBusQuery").remove("trafficSmartQuery")
				.remove("searchKeyword").remove("searchText").commit();
	}

	public void setContainerActive(boolean value) {
		putBoolean("containerActive", value);
	}

	public boolean isNearbyModeSaved() {
		return getBoolean("nearbyMode", false);
	}

	public void saveNearbyMode(boolean value) {
		putBoolean("nearbyMode", value);
	}

	public boolean isPendingNearbyUpdate() {
		return getBoolean("pendingNearbyUpdate", false);
	}

	public void setPendingNearbyUpdate(boolean value) {
		putBoolean("pendingNearbyUpdate", value);
	}

	/**
	 * True until someone stores false, so a reload is assumed on a fresh install.
	 */
	public boolean isReloadRequired() {
		return getBoolean("reloadRequired", true);
	}

	public void setReloadRequired(boolean value) {
		putBoolean("reloadRequired", value);
	}

	// User profile (Snap contact and feedback forms).

	public String getSalutation() {
		return getString("salutation", null);
	}

	public void setSalutation(String value) {
		putString("salutation", value);
	}

	public String getName() {
		return getString("name", null);
	}

	public void setName(String value) {
		putString("name", value);
	}

	public String getMobile() {
		return getString("mobile", null);
	}

	public void setMobile(String value) {
		putString("mobile", value);
	}

	public String getEmail() {
		return getString("email", null);
	}

	public void setEmail(String value) {
		putString("email", value);
	}

	public String getMobileNumber() {
		// Same key as getMobile, but it returns "" instead of null when unset.
		return getString("mobile", "");
	}

	public int getScreenIndex() {
		return this.prefs.getInt("screenIndex", 0);
	}

	public void setValue(String value) {
		putString("value", value);
	}

	// Contingency data state.

	public String getTimestamp() {
		// "" until contingency data has been saved once.
		return getString("timestamp", "");
	}

	public void setTimestamp(String value) {
		putString("timestamp", value);
	}

	public int getVersionCode() {
		return this.prefs.getInt("versionCode", 0);
	}

	public void setVersionCode(int value) {
		// Writes directly with putInt and commits like the other setters; 0 is returned until this
		// is called.
		this.prefs.edit().putInt("versionCode", value).commit();
	}

	public String getContingencyPeriodId() {
		return getString("contingencyPeriodId", "");
	}

	public void setContingencyPeriodId(String value) {
		putString("contingencyPeriodId", value);
	}

	public boolean isContingencyEnabled() {
		// Defaults to true; no setter for this key is defined here.
		return getBoolean("contingencyEnabled", true);
	}

	// Push registration. The push token is the id the subscription calls send for this device (user id, subscription key, account id).

	public String getRegistrationId() {
		return getString("registrationId", "");
	}

	public void setRegistrationId(String value) {
		putString("registrationId", value);
	}

	public void setPushToken(String value) {
		putString("pushToken", value);
	}

	public String getUserId() {
		// Same key as the subscription key and account id, so all three return the token saved by
		// setPushToken, or "" before that.
		return getString("pushToken", "");
	}

	public String getSubscriptionKey() {
		return getString("pushToken", "");
	}

	public String getAccountId() {
		return getString("pushToken", "");
	}

	public boolean isPushRegistered() {
		return getBoolean("pushRegistered", false);
	}

	public void setRegistered(boolean value) {
		// Writes the key that isPushRegistered reads.
		putBoolean("pushRegistered", value);
	}

	public boolean isPushEnabled() {
		return getBoolean("pushEnabled", false);
	}

	public void setPushEnabled(boolean value) {
		putBoolean("pushEnabled", value);
	}

	public boolean isNotificationsRegistered() {
		return getBoolean("notificationsRegistered", false);
	}

	public void setNotificationsRegistered(boolean value) {
		putBoolean("notificationsRegistered", value);
	}

	public boolean isSubscribed() {
		// Same key as isDisruptionsSubscribed; either setter changes both.
		return getBoolean("disruptionsSubscribed", false);
	}

	public void setSubscribed(boolean value) {
		putBoolean("disruptionsSubscribed", value);
	}

	public boolean isDisruptionsSubscribed() {
		return getBoolean("disruptionsSubscribed", false);
	}

	public void setDisruptionsSubscribed(boolean value) {
		putBoolean("disruptionsSubscribed", value);
	}

	public boolean isTrafficSubscribed() {
		return getBoolean("trafficSubscribed", false);
	}

	public void setTrafficSubscribed(boolean value) {
		putBoolean("trafficSubscribed", value);
	}

	public String[] getTrafficIncidentRoads() {
		// expressway id and its on/off flag, as the subscription call takes them; none chosen until set
		return getList("trafficIncidentRoads", "", "false");
	}

	public String[] getTrafficIncidentCodes() {
		// time range from, to and its on/off flag
		return getList("trafficIncidentCodes", "", "", "false");
	}

	// Notifications. Opening a notification clears the flag recorded when it arrived silently.

	public boolean isNotificationEnabled() {
		return getBoolean("notificationEnabled", true);
	}

	public void setNotificationEnabled(boolean value) {
		putBoolean("notificationEnabled", value);
	}

	public boolean isAdhocNotificationEnabled() {
		return getBoolean("adhocNotificationEnabled", true);
	}

	public void setDisruptionNotified(boolean value) {
		// setDisruptionNotified and setAdhocNotification write the same key.
		putBoolean("disruptionNotified", value);
	}

	public void setAdhocNotification(boolean value) {
		putBoolean("disruptionNotified", value);
	}

	public void setTrafficNewsNotified(boolean value) {
		// setTrafficNewsNotified and setTrafficNewsNotification write the same key.
		putBoolean("trafficNewsNotified", value);
	}

	public void setTrafficNewsNotification(boolean value) {
		putBoolean("trafficNewsNotified", value);
	}

	// Traffic news settings: time slots and expressways.

	public boolean isMorningEnabled() {
		// Both time-slot switches default to on, unlike the individual slot checkboxes below,
		// which default to off.
		return getBoolean("morningEnabled", true);
	}

	public boolean isNightEnabled() {
		return getBoolean("nightEnabled", true);
	}

	public String[] getMorningTimes() {
		// No defaults are passed, so an unset list gives an empty array.
		return getList("morningTimes");
	}

	public String[] getNightTimes() {
		return getList("nightTimes");
	}

	public boolean isMorningOneChecked() {
		// Read through is...Checked and written through set...Enabled. Each slot has its own key
		// and starts unchecked.
		return getBoolean("morningOne", false);
	}

	public void setMorningOneEnabled(boolean value) {
		putBoolean("morningOne", value);
	}

	public boolean isMorningTwoChecked() {
		return getBoolean("morningTwo", false);
	}

	public void setMorningTwoEnabled(boolean value) {
		putBoolean("morningTwo", value);
	}

	public boolean isNightOneChecked() {
		return getBoolean("nightOne", false);
	}

	public void setNightOneEnabled(boolean value) {
		putBoolean("nightOne", value);
	}

	public boolean isNightTwoChecked() {
		return getBoolean("nightTwo", false);
	}

	public void setNightTwoEnabled(boolean value) {
		putBoolean("nightTwo", value);
	}

	public boolean isAyeChecked() {
		// One lowercase key per expressway; each is unchecked until its setter stores true.
		return getBoolean("aye", false);
	}

	public void setAyeEnabled(boolean value) {
		putBoolean("aye", value);
	}

	public boolean isBkeChecked() {
		return getBoolean("bke", false);
	}

	public void setBkeEnabled(boolean value) {
		putBoolean("bke", value);
	}

	public boolean isCteChecked() {
		return getBoolean("cte", false);
	}

	public void setCteEnabled(boolean value) {
		putBoolean("cte", value);
	}

	public boolean isEcpChecked() {
		return getBoolean("ecp", false);
	}

	public void setEcpEnabled(boolean value) {
		putBoolean("ecp", value);
	}

	public boolean isKjeChecked() {
		return getBoolean("kje", false);
	}

	public void setKjeEnabled(boolean value) {
		putBoolean("kje", value);
	}

	public boolean isKpeChecked() {
		return getBoolean("kpe", false);
	}

	public void setKpeEnabled(boolean value) {
		putBoolean("kpe", value);
	}

	public boolean isPieChecked() {
		return getBoolean("pie", false);
	}

	public void setPieEnabled(boolean value) {
		putBoolean("pie", value);
	}

	public boolean isSleChecked() {
		return getBoolean("sle", false);
	}

	public void setSleEnabled(boolean value) {
		putBoolean("sle", value);
	}

	public boolean isTpeChecked() {
		return getBoolean("tpe", false);
	}

	public void setTpeEnabled(boolean value) {
		putBoolean("tpe", value);
	}

	public boolean isMceChecked() {
		return getBoolean("mce", false);
	}

	public void setMceEnabled(boolean value) {
		putBoolean("mce", value);
	}

	// Tutorials and showcases still to be shown once.

	public boolean isBusSwitchTutorialPending() {
		// Reads true until setBusSwitchTutorialPending(false) is stored. The other tutorial flags
		// below work the same way, each with its own key.
		return getBoolean("busSwitchTutorial", true);
	}

	public void setBusSwitchTutorialPending(boolean value) {
		putBoolean("busSwitchTutorial", value);
	}

	public boolean isCoeTutorialPending() {
		return getBoolean("coeTutorial", true);
	}

	public void setCoeTutorialPending(boolean value) {
		putBoolean("coeTutorial", value);
	}

	public boolean isCyclingTutorialPending() {
		return getBoolean("cyclingTutorial", true);
	}

	public void setCyclingTutorialPending(boolean value) {
		putBoolean("cyclingTutorial", value);
	}

	public boolean isHappeningTutorialPending() {
		return getBoolean("happeningTutorial", true);
	}

	public void setHappeningTutorialPending(boolean value) {
		putBoolean("happeningTutorial", value);
	}

	public boolean isNiteBusTutorialPending() {
		return getBoolean("niteBusTutorial", true);
	}

	public void setNiteBusTutorialPending(boolean value) {
		putBoolean("niteBusTutorial", value);
	}

	public boolean isShuttleBusTutorialPending() {
		return getBoolean("shuttleBusTutorial", true);
	}

	public void setShuttleBusTutorialPending(boolean value) {
		putBoolean("shuttleBusTutorial", value);
	}

	public boolean isTrafficCameraTutorialPending() {
		return getBoolean("trafficCameraTutorial", true);
	}

	public void setTrafficCameraTutorialPending(boolean value) {
		putBoolean("trafficCameraTutorial", value);
	}

	public boolean isWeatherTutorialPending() {
		return getBoolean("weatherTutorial", true);
	}

	public void setWeatherTutorialPending(boolean value) {
		putBoolean("weatherTutorial", value);
	}

	public boolean shouldShowAppZoneTutorial() {
		// Same pattern under should/setShow names: true until false is stored.
		return getBoolean("appZoneTutorial", true);
	}

	public void setShowAppZoneTutorial(boolean value) {
		putBoolean("appZoneTutorial", value);
	}

	public boolean shouldShowTaxiTutorial() {
		return getBoolean("taxiTutorial", true);
	}

	public void setShowTaxiTutorial(boolean value) {
		putBoolean("taxiTutorial", value);
	}

	public boolean shouldShowTrafficNewsTutorial() {
		return getBoolean("trafficNewsTutorial", true);
	}

	public void setShowTrafficNewsTutorial(boolean value) {
		putBoolean("trafficNewsTutorial", value);
	}

	public boolean isShowTutorial() {
		return getBoolean("showTutorial", true);
	}

	public void setShowTutorial(boolean value) {
		putBoolean("showTutorial", value);
	}

	public boolean isShowcaseFirstTime() {
		// The three showcase flags use separate keys and change independently; each is true until
		// its own setter stores false.
		return getBoolean("showcaseFirstTime", true);
	}

	public void setShowcaseFirstTime(boolean value) {
		putBoolean("showcaseFirstTime", value);
	}

	public boolean isShowcasePending() {
		return getBoolean("showcasePending", true);
	}

	public void setShowcasePending(boolean value) {
		putBoolean("showcasePending", value);
	}

	public boolean isShowcaseRequired() {
		return getBoolean("showcaseRequired", true);
	}

	public void setShowcaseRequired(boolean value) {
		putBoolean("showcaseRequired", value);
	}
}
