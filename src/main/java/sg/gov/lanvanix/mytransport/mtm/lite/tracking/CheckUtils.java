package sg.gov.lanvanix.mytransport.mtm.lite.tracking;

import android.app.Activity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class CheckUtils {

	public static boolean checkPlayServices(Activity activity) {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
		// Only user-recoverable errors show the dialog; every result other than success
		// returns false. Request code 120 comes back in the activity's result callback.
		if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
			GooglePlayServicesUtil.getErrorDialog(resultCode, activity, 120).show();
			return false;
		}
		return resultCode == ConnectionResult.SUCCESS;
	}

	public static boolean isEmptyLong(Long obj) {
		return obj == null || obj.longValue() == 0;
	}

	/**
	 * Null, a Long of 0 and blank strings count as empty. Any other non-null object is never
	 * empty.
	 */
	public static boolean isEmpty(Object obj) {
		if (obj instanceof Long) {
			return isEmptyLong((Long) obj);
		} else if (obj instanceof String) {
			return isBlankString((String) obj);
		} else {
			return obj == null;
		}
	}

	public static  boolean isInteger(String s) {
	    boolean isValidInteger = false;
	   try
	   {
	      // Null text and values outside int range fail to parse and return false.
	      Integer.parseInt(s);

	      // s is a valid integer

	      isValidInteger = true;
	   }
	   catch (NumberFormatException ex)
	   {
	      // s is not an integer
	   }

	   return isValidInteger;
	}

	public static boolean isNotEmpty(Object obj) {
		return !isEmpty(obj);
	}

	public static boolean isBlankString(String str) {
		// Strings made only of whitespace count as blank.
		boolean result = str == null;
		if (!result) {
			str = str.trim();
			result = str.equals(null) || str.equals("");
		}
		return result;
	}

	public static boolean isNotBlank(String str) {
		return !isBlankString(str);
	}
}
