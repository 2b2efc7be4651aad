package sg.gov.lanvanix.mytransport.util;

import android.content.Context;

/**
 * Runtime permission checks. Both return PackageManager.PERMISSION_GRANTED or a denial code.
 */
public class PermissionChecker {

	/**
	 * Also denies a permission whose app op is turned off, as the support library's checker does.
	 */
	public static int checkSelfPermission(Context context, String permission) {
		return android.support.v4.content.PermissionChecker.checkSelfPermission(context, permission);
	}

	public static int checkPermission(Context context, String permission) {
		return android.support.v4.content.ContextCompat.checkSelfPermission(context, permission);
	}
}
