// Stand-in for Google Play services maps: com.google.android.gms.maps.CameraUpdate (not served).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * A camera move, made by CameraUpdateFactory and applied by GoogleMap.moveCamera/animateCamera.
 */
public abstract class CameraUpdate {

    CameraUpdate() {
    }

    /** The camera position this update gives on the given map. */
    abstract CameraPosition apply(GoogleMap map);
}
