// Stand-in for the old Google Maps add-on: com.google.android.maps.MapController (not served).
package com.google.android.maps;

/**
 * Moves its MapView. The stand-in does not animate: animateTo recentres at once.
 */
public final class MapController {

    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    public void animateTo(GeoPoint point) {
        mapView.setMapCenter(point);
    }
}
