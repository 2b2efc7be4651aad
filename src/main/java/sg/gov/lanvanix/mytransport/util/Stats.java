/*
 * Fetches the general configuration JSON on the IntentService worker thread, stores the parsed
 * ServerStatus in the static status field, and reports maintenance and online transitions to
 * TransportUtils.statsListener. onCreate builds a DefaultHttpClient backed by a
 * ThreadSafeClientConnManager, onHandleIntent issues the GET with it, and onDestroy shuts its
 * connection manager down. The boolean extra "maintenance" says whether the app currently treats
 * the server as in maintenance, and that decides which callback a given status can trigger.
 */
package sg.gov.lanvanix.mytransport.util;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

import sg.gov.lanvanix.mytransport.config.AppConstants;

public class Stats extends IntentService
{
	public static final String						LOG_TAG		= "Stats";

	/**
	 * Replaced after every 200 response that parses; left unchanged when the request fails or
	 * returns another status code.
	 */
	public static ServerStatus						status;

	private HttpClient								client		= null;

	public static class MinimumMtmSupport
	{
		public String	android_url;
		public int		in_operation;
	}

	public static class Announcement
	{
		public String	android_url;
	}

	public static class MinimumOsSupport
	{
		public String	android_version;
		public int		in_operation;
	}

	public static class ServerStatus
	{
		public static final int		MAINTENANCE	= 0;
		public static final int		ONLINE		= 1;

		public Announcement		announcement;
		public MinimumMtmSupport	minimum_mtm_support;
		public MinimumOsSupport	minimum_os_support;
		/**
		 * Matched in onHandleIntent against MAINTENANCE and ONLINE. With the maintenance extra
		 * set, any value other than MAINTENANCE ends maintenance.
		 */
		int							status;
		public String				maintenance_page_android;
	}

	public Stats()
	{
		super( "Stats" );
	}

	public static DefaultHttpClient getThreadSafeClient()
	{
		DefaultHttpClient client = new DefaultHttpClient();
		ClientConnectionManager mgr = client.getConnectionManager();
		HttpParams params = client.getParams();
		// Keeps the default client's parameters and scheme registry but swaps in a thread-safe
		// connection manager, so one client can serve several requests.
		client = new DefaultHttpClient( new ThreadSafeClientConnManager( params, mgr.getSchemeRegistry() ), params );
		return client;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		client = getThreadSafeClient();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// This shuts down the field's client. onHandleIntent uses this same client.
		client.getConnectionManager().shutdown();
	}

	@Override
	public void onHandleIntent( Intent intent )
	{
		// Callers must supply extras, because getExtras() is dereferenced directly; a missing
		// "maintenance" key reads as false.
		boolean maintenance = intent.getExtras().getBoolean( "maintenance" );

		InputStream content = null;
		StringBuilder builder = new StringBuilder();
		HttpClient client = this.client;
		HttpGet get = new HttpGet( AppConstants.generalConfigUrl );

		try
		{
			HttpResponse response = client.execute( get );
			if ( response.getStatusLine().getStatusCode() == HttpStatus.SC_OK )
			{
				HttpEntity entity = response.getEntity();
				content = entity.getContent();

				BufferedReader reader = new BufferedReader( new InputStreamReader( content ) );

				String line;
				// Lines are joined without separators; JSON only allows line breaks as whitespace
				// between tokens, so the parse is unaffected.
				while ( ( line = reader.readLine() ) != null )
				{
					builder.append( line );
				}//end while

				JsonHelper json = new JsonHelper();
				status = (ServerStatus) json.fromJson( builder.toString(), ServerStatus.class );

				if ( status != null && TransportUtils.statsListener != null )
				{
					// With the extra true and status 1, it calls onMaintenanceEnded. With the
					// extra false and status 0, it calls onMaintenanceStarted only when a
					// maintenance page URL is present.
					if ( maintenance )
					{
						if ( status.status != ServerStatus.MAINTENANCE )
						{
							TransportUtils.statsListener.onMaintenanceEnded();
						}
						//end if
					}
					else
					{
						if ( status.status == ServerStatus.MAINTENANCE )
						{
							if ( status.maintenance_page_android != null )
							{
								TransportUtils.statsListener.onMaintenanceStarted();
							}
							//end if
						}
					}
					//end if

					if ( status.status == ServerStatus.ONLINE )
					{
						// The online callback needs both support objects present and at least one
						// of them with in_operation equal to 1; mtm 0 and os 1 still fires
						// onServiceOnline.
						if ( status.minimum_mtm_support != null && status.minimum_os_support != null )
						{
							if ( status.minimum_mtm_support.in_operation == ServerStatus.ONLINE || status.minimum_os_support.in_operation == ServerStatus.ONLINE )
							{
								TransportUtils.statsListener.onServiceOnline();
							}
							//end if
						}
						//end if
					}
					//end if
				}
				//end if
			}
			//end if
		}
		catch ( ClientProtocolException e )
		{
		}
		catch ( IOException e )
		{
		}
		finally
		{
			// The finally block closes the entity stream even when reading or parsing throws.
			if ( content != null )
			{
				try
				{
					content.close();
				}
				catch ( IOException e )
				{
				}
			}
		}
		//end try
	}

	//end method

}
//end class
