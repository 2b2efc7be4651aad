// Stand-in for Google Play services maps: com.google.android.gms.maps.CameraUpdateFactory (not served).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /** Centres on the point at the given zoom. */
    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(GoogleMap map) {
                return new CameraPosition(latLng, GoogleMap.clampZoom(zoom));
            }
        };
    }

    /**
     * Centres on the bounds at the largest zoom that shows all of them, keeping the given padding
     * (pixels) inside the map's own padding. Like the real map, this needs a laid-out map: it
     * throws IllegalStateException on a map of size 0 or one too small for the padding.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(GoogleMap map) {
                if (map.getViewWidth() <= 0 || map.getViewHeight() <= 0) {
                    throw new IllegalStateException("Map has no size yet: it has not been laid out.");
                }
                int availableWidth = map.getViewWidth() - map.getPaddingLeft() - map.getPaddingRight() - 2 * padding;
                int availableHeight = map.getViewHeight() - map.getPaddingTop() - map.getPaddingBottom() - 2 * padding;
                if (availableWidth <= 0 || availableHeight <= 0) {
                    throw new IllegalStateException("Map is too small for the padding.");
                }
                double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
                double latSpan = bounds.northeast.latitude - bounds.southwest.latitude;
                double zoom = GoogleMap.MAX_ZOOM;
                if (lngSpan > 0) {
                    zoom = Math.min(zoom, GoogleMap.zoomForSpan(lngSpan, availableWidth));
                }
                if (latSpan > 0) {
                    zoom = Math.min(zoom, GoogleMap.zoomForSpan(latSpan, availableHeight));
                }
                return new CameraPosition(bounds.getCenter(), GoogleMap.clampZoom((float) zoom));
            }
        };
    }
}
