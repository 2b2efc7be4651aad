/*
 * Static checks for form input: phone number shape, a limited character set, email format, and
 * emptiness of Long, String or other values.
 */
package sg.gov.lanvanix.mytransport.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class InputValidator {

	/**
	 * The whole input must be exactly eight digits starting with 8 or 9: "91234567" passes, while
	 * "61234567" and "9123456" fail.
	 */
	private static final String PHONE_REGEX = "^[89]\\d{7}$";
	/**
	 * Allows one or more letters, digits, spaces or the marks ' ( + ) , - . =. An empty subject
	 * fails, because Pattern.matches requires the whole input to match.
	 */
	private static final String ALPHANUMERIC_REGEX = "[a-zA-Z0-9 \\'\\(\\+\\)\\,\\-\\.\\=]+";

	public static boolean isPhoneNumber(CharSequence subject) {
		return Pattern.matches(PHONE_REGEX, subject);
	}

	public static boolean isNullOrZero(Long iValue) {
		return ((iValue == null) || (iValue.equals(new Long(0L))));
	}

	/**
	 * A null oValue is neither Long nor String, so it reaches the last branch and counts as empty.
	 * An Integer 0 is not empty.
	 */
	public static boolean isEmptyValue(Object oValue) {
		boolean bReturnValue = true;
		if (oValue instanceof Long)
			bReturnValue = isNullOrZero(((Long) oValue));
		else if (oValue instanceof String)
			bReturnValue = isBlank(((String) oValue));
		else
			bReturnValue = (oValue == null);

		return bReturnValue;
	}

	public static boolean isEmailAddress(String email) {
		if (!TextUtils.isEmpty(email)) {
			return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
		} else {
			return false;
		}
	}

	public static boolean isAlphanumericText(CharSequence subject) {
		return Pattern.matches(ALPHANUMERIC_REGEX, subject);
	}

	public static boolean isNotEmptyValue(Object oValue) {
		return !isEmptyValue(oValue);
	}

	/**
	 * Trims first, so "   " is blank, and null is blank too.
	 */
	public static boolean isBlank(String sValue) {
		boolean bReturnValue = true;

		if (sValue != null) {
			sValue = sValue.trim();

			if ((sValue.equals(null)) || (sValue.equals("")))
				bReturnValue = true;
			else {
				bReturnValue = false;
			}
		}

		return bReturnValue;
	}

	public static boolean isNotBlank(String sValue) {
		return !isBlank(sValue);
	}

}
