// Stand-in for Google Play services maps: com.google.android.gms.maps.model.CameraPosition (not served).
package com.google.android.gms.maps.model;

/**
 * Where the camera looks: the centre of the map and the zoom level (0 = whole world in 256 px).
 */
public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    @Override
    public String toString() {
        return "CameraPosition{target=" + target + ", zoom=" + zoom + "}";
    }
}
