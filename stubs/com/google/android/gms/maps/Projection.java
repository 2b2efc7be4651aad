// Stand-in for Google Play services maps: com.google.android.gms.maps.Projection (not served).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * A linear projection of the camera at the time GoogleMap.getProjection was called: the camera
 * target sits at the centre of the padded map area, and one degree (of latitude or longitude) is
 * 256 * 2^zoom / 360 pixels. North is up.
 */
public final class Projection {

    private final LatLng target;
    private final double pixelsPerDegree;
    private final double centreX;
    private final double centreY;

    Projection(CameraPosition camera, int width, int height, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        this.target = camera.target;
        this.pixelsPerDegree = GoogleMap.pixelsPerDegree(camera.zoom);
        this.centreX = paddingLeft + (width - paddingLeft - paddingRight) / 2.0;
        this.centreY = paddingTop + (height - paddingTop - paddingBottom) / 2.0;
    }

    public Point toScreenLocation(LatLng location) {
        double x = centreX + (location.longitude - target.longitude) * pixelsPerDegree;
        double y = centreY - (location.latitude - target.latitude) * pixelsPerDegree;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point) {
        double longitude = target.longitude + (point.x - centreX) / pixelsPerDegree;
        double latitude = target.latitude - (point.y - centreY) / pixelsPerDegree;
        return new LatLng(latitude, longitude);
    }
}
