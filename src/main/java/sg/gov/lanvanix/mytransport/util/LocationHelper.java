/*
 * Keeps one process-wide wrapper around the system LocationManager. It probes once, by reflection,
 * for the request-object API and reports a "fused" provider when that API is present. The first
 * getInstance call builds the wrapper, and later calls return the same one whatever context they
 * pass. Single updates and removal go straight to the LocationManager.
 */
package sg.gov.lanvanix.mytransport.util;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

/**
 * Helper class to provide access to {@link LocationManager}, adding the fused
 * provider when it can be reached.
 */
public class LocationHelper {

    /**
     * Indicates whether we got an instance of the {@link LocationManager} and
     * whether we can access the fused provider.
     */
    private final LocationManager locationManager;
    private final boolean supportsFused;

    private static LocationHelper instance = null;

    private LocationHelper(final Context context) {
        this.locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        if (this.locationManager == null) {
            throw new IllegalStateException(
                    "could not get system LocationManager");
        }

        // Check whether we can access the fused provider. If not, reflection
        // will throw an exception.
        Class<?> locationRequestClass;
        // The probe needs all of these: the LocationRequest class, a requestLocationUpdates
        // overload taking a LocationRequest, a LocationListener and a Looper, a static create()
        // that can be invoked, and setNumUpdates(int) on the object create() returns.
        try {
            locationRequestClass = Class
                    .forName("android.location.LocationRequest");

            if (locationManager.getClass().getMethod(
                    "requestLocationUpdates",
                    new Class[] { locationRequestClass,
                            android.location.LocationListener.class,
                            android.os.Looper.class }) == null) {
                throw new NullPointerException();
            }

            // create is static, so it is invoked with a null receiver.
            Object locationRequest = locationRequestClass
                    .getMethod("create").invoke(null);

            if (locationRequest.getClass().getMethod("setNumUpdates",
                    new Class[] { int.class }) == null) {
                throw new NullPointerException();
            }

        } catch (ClassNotFoundException e) {
            // supportsFused is final, so each catch assigns false and returns, and the true
            // assignment at the end is reached only when every probe step succeeded.
            this.supportsFused = false;
            return;
        } catch (NoSuchMethodException e) {
            this.supportsFused = false;
            return;
        } catch (IllegalAccessException e) {
            this.supportsFused = false;
            return;
        } catch (IllegalArgumentException e) {
            this.supportsFused = false;
            return;
        } catch (InvocationTargetException e) {
            this.supportsFused = false;
            return;
        } catch (NullPointerException e) {
            this.supportsFused = false;
            return;
        }

        this.supportsFused = true;
    }

    public static synchronized LocationHelper getInstance(final Context context) {
        if (instance == null) {
            instance = new LocationHelper(context);
        }
        return instance;
    }

    public List<String> getProviders() {
        final List<String> matchingProviders = this.locationManager
                .getAllProviders();

        // Appends the name to the list from getAllProviders, so callers can see "fused" even
        // though the system list did not contain it.
        if (this.supportsFused) {
            matchingProviders.add("fused");
        }

        return matchingProviders;
    }

    public void removeUpdates(final LocationListener listener) {
        this.locationManager.removeUpdates(listener);
    }

    public void requestSingleUpdate(final String provider,
            final LocationListener listener, final Looper looper) {
        this.locationManager.requestSingleUpdate(provider, listener,
                looper);
    }
}
