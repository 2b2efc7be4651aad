/*
 * Requests runtime permissions through PermissionRequester on API 23 and above. On older releases
 * it reports the install-time grant state to the activity through PermissionResultListener. That
 * older path posts to the main looper, so the callback arrives after this method returns, as a
 * platform result would. An activity that does not implement the listener gets no callback on that
 * path.
 */
package sg.gov.lanvanix.mytransport.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

public class PermissionCompat
{
	public interface PermissionResultListener
	{
		void onPermissionsResult( int requestCode, String[] permissions, int[] grantResults );
	}

	public static void requestPermissionsCompat( final Activity activity, final String[] permissions, final int requestCode )
	{
		if( Build.VERSION.SDK_INT >= 23 )
		{
			PermissionRequester.requestPermissions( activity, permissions, requestCode );
		}
		else if( activity instanceof PermissionResultListener )
		{
			new Handler( Looper.getMainLooper() ).post( new Runnable()
			{
				@Override
				public void run()
				{
					// Holds one slot per requested permission, each set to
					// PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED by checkPermission;
					// an empty permissions array gives an empty result.
					int[] grantResults = new int[ permissions.length ];

					PackageManager packageManager = activity.getPackageManager();
					String packageName = activity.getPackageName();
					int nPermissions = permissions.length;
					for( int i = 0 ; i < nPermissions ; ++i )
						grantResults[ i ] = packageManager.checkPermission( permissions[ i ], packageName );

					( ( PermissionResultListener ) activity ).onPermissionsResult( requestCode, permissions, grantResults );
				}
			} );
		}
	}
}
