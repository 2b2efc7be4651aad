/*
 * Passes the request code to an activity that implements PermissionCallback, then calls
 * Activity.requestPermissions, which exists only from API 23, hence @TargetApi.
 */
package sg.gov.lanvanix.mytransport.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;

public class PermissionRequester
{
	public interface PermissionCallback
	{
		void onRequestCodeAssigned( int requestCode );
	}
	@TargetApi( Build.VERSION_CODES.M )
	public static void requestPermissions( Activity activity, String[] permissions, int requestCode )
	{
		if( activity instanceof PermissionCallback )
			( ( PermissionCallback ) activity ).onRequestCodeAssigned( requestCode );

		activity.requestPermissions( permissions, requestCode );
	}
}
