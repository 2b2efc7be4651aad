// Part of the stand-in for the maker library's location service
// (com.ncs.onemobi.locationservice.implementer): the last-location finder built on the platform
// LocationManager.
package com.ncs.onemobi.locationservice.implementer;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.ncs.onemobi.locationservice.base.OneMobiLastLocationFinder;

import java.util.ArrayList;
import java.util.List;

public class LocationManagerLastLocationFinder implements OneMobiLastLocationFinder {

    private final LocationManager locationManager;
    private LocationListener changedLocationListener;
    private boolean updatePending;

    /**
     * Passes one fresh fix on to the changed-location listener.
     */
    private final LocationListener singleUpdateListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            updatePending = false;
            if (changedLocationListener != null && location != null) {
                changedLocationListener.onLocationChanged(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationManagerLastLocationFinder(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public Location getLastBestLocation(Criteria criteria, int minDistance, long minTime) {
        long oldestAllowed = System.currentTimeMillis() - minTime;
        Location mostAccurateRecent = null;
        Location newest = null;

        for (Location fix : lastKnownFixes()) {
            if (newest == null || fix.getTime() > newest.getTime()) {
                newest = fix;
            }
            if (fix.getTime() >= oldestAllowed && (mostAccurateRecent == null
                    || accuracyOf(fix) < accuracyOf(mostAccurateRecent))) {
                mostAccurateRecent = fix;
            }
        }

        Location best = mostAccurateRecent != null ? mostAccurateRecent : newest;

        if (changedLocationListener != null && (best == null || best.getTime() < oldestAllowed
                || accuracyOf(best) > minDistance)) {
            requestSingleUpdate(criteria);
        }
        return best;
    }

    @Override
    public Location getLastBestLocation(Criteria criteria) {
        Location newest = null;
        for (Location fix : lastKnownFixes()) {
            if (newest == null || fix.getTime() > newest.getTime()) {
                newest = fix;
            }
        }
        return newest;
    }

    @Override
    public void requestSingleUpdate(Criteria criteria) {
        if (updatePending) {
            return;
        }
        try {
            locationManager.requestSingleUpdate(criteria, singleUpdateListener, Looper.getMainLooper());
            updatePending = true;
        } catch (SecurityException e) {
            // No location permission: no update can come.
        } catch (IllegalArgumentException e) {
            // No provider meets the criteria: no update can come.
        }
    }

    @Override
    public void setChangedLocationListener(LocationListener listener) {
        changedLocationListener = listener;
    }

    @Override
    public void cancel() {
        locationManager.removeUpdates(singleUpdateListener);
        updatePending = false;
    }

    private static float accuracyOf(Location fix) {
        return fix.hasAccuracy() ? fix.getAccuracy() : Float.MAX_VALUE;
    }

    /**
     * The last known fix of every enabled provider that has one and may be read.
     */
    private ArrayList<Location> lastKnownFixes() {
        ArrayList<Location> fixes = new ArrayList<Location>();
        List<String> providers = locationManager.getProviders(true);
        for (String provider : providers) {
            try {
                Location fix = locationManager.getLastKnownLocation(provider);
                if (fix != null) {
                    fixes.add(fix);
                }
            } catch (SecurityException e) {
                // No permission for this provider: it gives no fix.
            }
        }
        return fixes;
    }
}
