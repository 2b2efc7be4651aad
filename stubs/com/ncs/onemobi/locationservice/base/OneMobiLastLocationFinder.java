// Stand-in for the maker library's last-location finder contract
// (com.ncs.onemobi.locationservice.base.OneMobiLastLocationFinder).
package com.ncs.onemobi.locationservice.base;

import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;

public interface OneMobiLastLocationFinder {

    /**
     * Returns the best known fix: the most accurate one taken within the last minTime ms, else the
     * newest one. If that fix is older than minTime or less accurate than minDistance metres, a
     * single fresh update is also requested for the changed-location listener. Null when no fix is
     * known.
     */
    Location getLastBestLocation(Criteria criteria, int minDistance, long minTime);

    /**
     * Returns the newest known fix, or null when none is known.
     */
    Location getLastBestLocation(Criteria criteria);

    /**
     * Asks for one fresh fix meeting the criteria; it goes to the changed-location listener.
     */
    void requestSingleUpdate(Criteria criteria);

    void setChangedLocationListener(LocationListener listener);

    /**
     * Drops any fresh fix still pending.
     */
    void cancel();
}
