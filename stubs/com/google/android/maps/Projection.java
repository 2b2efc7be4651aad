// Stand-in for the old Google Maps add-on: com.google.android.maps.Projection (not served).
package com.google.android.maps;

import android.graphics.Point;

/**
 * A linear projection of a MapView as it is now: the map centre sits at the middle of the view
 * and one degree is 256 * 2^(zoom level) / 360 pixels. North is up.
 */
public final class Projection {

    private final MapView mapView;

    Projection(MapView mapView) {
        this.mapView = mapView;
    }

    /** Fills out (or a new Point when out is null) with the screen pixel of the point. */
    public Point toPixels(GeoPoint in, Point out) {
        Point result = out != null ? out : new Point();
        GeoPoint centre = mapView.getMapCenter();
        double scale = pixelsPerDegree();
        double x = mapView.getWidth() / 2.0 + (in.getLongitudeE6() - centre.getLongitudeE6()) / 1E6 * scale;
        double y = mapView.getHeight() / 2.0 - (in.getLatitudeE6() - centre.getLatitudeE6()) / 1E6 * scale;
        result.set((int) Math.round(x), (int) Math.round(y));
        return result;
    }

    public GeoPoint fromPixels(int x, int y) {
        GeoPoint centre = mapView.getMapCenter();
        double scale = pixelsPerDegree();
        double longitude = centre.getLongitudeE6() / 1E6 + (x - mapView.getWidth() / 2.0) / scale;
        double latitude = centre.getLatitudeE6() / 1E6 - (y - mapView.getHeight() / 2.0) / scale;
        return new GeoPoint((int) Math.round(latitude * 1E6), (int) Math.round(longitude * 1E6));
    }

    private double pixelsPerDegree() {
        return 256.0 * Math.pow(2.0, mapView.getZoomLevel()) / 360.0;
    }
}
