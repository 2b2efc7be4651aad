/*
 * Application subclass that prepares process-wide state at startup. It installs MultiDex before
 * anything else, records once into FeatureFlags which camera, location and telephony features the
 * device has, and wraps the default uncaught-exception handler. It also keeps a static reference
 * to itself, caches one analytics Tracker per TrackerId, and offers a blocking HTTP fetch of
 * expressway data parsed from JSON.
 */
package sg.gov.lanvanix.mytransport;

import android.content.Context;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.os.StrictMode;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import sg.gov.lanvanix.mytransport.bean.MCExpressway;
import sg.gov.lanvanix.mytransport.config.AppConstants;
import sg.gov.lanvanix.mytransport.util.FeatureFlags;
import sg.gov.lanvanix.mytransport.util.JsonHelper;
import sg.gov.lanvanix.mytransport.util.NetworkUtils;

public class MTMApplication extends MultiDexApplication {
	/**
	 * Enum used to identify the tracker that needs to be used for tracking.
	 * 
	 * A single tracker is usually enough for most purposes. In case you do need
	 * multiple trackers, storing them all in Application object helps ensure
	 * that they are created only once per application instance.
	 */
	public enum TrackerId {
		APP_TRACKER
	}

	private static MTMApplication instance;

	/**
	 * Returns the object stored by onCreate; only if none is stored yet does it construct one
	 * here.
	 */
	public static MTMApplication getInstance() {
		if (null == instance) {
			instance = new MTMApplication();
		}
		return instance;
	}

	HashMap<TrackerId, Tracker> trackers = new HashMap<TrackerId, Tracker>();

	private void configureDeviceFeatures() {
		FeatureFlags flags = FeatureFlags
				.getInstance(getApplicationContext());
		// The feature scan runs only until FeatureFlags records it as done, so later launches skip
		// it.
		if(!flags.isFeaturesChecked()){
			PackageManager packageManager = getPackageManager();
			FeatureInfo[] featureList = packageManager
					.getSystemAvailableFeatures();
	
			// Flags are only ever set to true here; a feature the device lacks leaves its flag as
			// it was.
			for (FeatureInfo feature : featureList) {
				if (PackageManager.FEATURE_CAMERA.equalsIgnoreCase(feature.name)) {
					flags.setCamAvailable( true );
				} else if (PackageManager.FEATURE_LOCATION
						.equalsIgnoreCase(feature.name)) {
					flags.setLbsAvailable( true );
				} else if (PackageManager.FEATURE_TELEPHONY
						.equalsIgnoreCase(feature.name)) {
					flags.setCallAvailable( true );
				}
			}
			flags.setFeaturesChecked( true );
		}
	}

	/**
	 * Threads are named "MTM thread #1", "MTM thread #2" and so on, with the counter shared by
	 * every thread this factory makes.
	 */
	private static final ThreadFactory threadFactory = new ThreadFactory() {
		private final AtomicInteger counter = new AtomicInteger(1);

		@Override
		public Thread newThread(Runnable runnable) {
			return new Thread(runnable, "MTM thread #"
					+ counter.getAndIncrement());
		}
	};

	/**
	 * Gets the {@link Tracker} for the given id, creating it on first use.
	 * 
	 * @return tracker
	 */
	synchronized public Tracker getTracker(Context context,
			TrackerId trackerId) {
		// Synchronized so two callers cannot both miss and build two trackers for the same id; the
		// tracker is configured from the R.xml.analytics resource.
		if (!trackers.containsKey(trackerId)) {

			GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
			Tracker t = analytics.newTracker(R.xml.analytics);
			trackers.put(trackerId, t);

		}
		return trackers.get(trackerId);
	}

	/**
	 * Blocks while it downloads, so it must not be called on the main thread. It returns null when
	 * there is no network, the status is not 200, or any step throws.
	 */
	public MCExpressway fetchExpressway() {
		MCExpressway expressway = null;
		if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			StringBuilder builder = new StringBuilder();
			HttpClient client = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(AppConstants.mceSpeedUrl);
			BufferedReader reader = null;
			try {
				HttpResponse response = client.execute(httpGet);
				StatusLine statusLine = response.getStatusLine();
				int statusCode = statusLine.getStatusCode();
				if (statusCode == 200) {
					HttpEntity entity = response.getEntity();
					InputStream content = entity.getContent();
					reader = new BufferedReader(
							new InputStreamReader(content));
					String line;
					// readLine drops line breaks, so the JSON is parsed from all the lines joined
					// with no separators.
					while ((line = reader.readLine()) != null) {
						builder.append(line);
					}
					JsonHelper helper = new JsonHelper();
					expressway = (MCExpressway) helper.fromJson(builder.toString(),
							MCExpressway.class);
				}
			} catch (Throwable t) {
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
					}
				}
				// Shutting down the connection manager releases this one-off client's connections
				// on every path, including failures.
				client.getConnectionManager().shutdown();
			}
		}
		return expressway;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex must be installed here, before onCreate, so classes in secondary dex files can
		// load.
		MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		
		configureDeviceFeatures();
		
		// An empty builder sets a VM policy with no detections or penalties.
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
		
		// Kept so that every crash not dropped below still reaches the previous default handler.
		final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				// swallow NPEs thrown on GL threads from map code
				 if( e instanceof NullPointerException &&  t.getName().startsWith("GLThread") ) {
				    // A NullPointerException on a "GLThread..." thread is dropped when any stack
				    // frame's class name contains "maps" or "amazon"; all other exceptions go on
				    // to the previous handler.
				    for( StackTraceElement ste : e.getStackTrace() ){
				      if(ste.getClassName().contains("maps") || ste.getClassName().contains("amazon")){
				        return;
				      }
				    }
				 }
				defaultHandler.uncaughtException(t,e);
			}
		});
	}
}
