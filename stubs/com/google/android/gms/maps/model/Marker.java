// Stand-in for Google Play services maps: com.google.android.gms.maps.model.Marker (not served).
package com.google.android.gms.maps.model;

/**
 * A marker on a GoogleMap. Made only by GoogleMap.addMarker, which gives it an id unique on that
 * map ("m0", "m1", ...). Changes that the map has to act on go to its Host.
 */
public final class Marker {

    /** What the owning map does for its markers (stand-in plumbing, not a maps API). */
    public interface Host {
        void showInfoWindow(Marker marker);

        void onMarkerChanged(Marker marker);

        void onMarkerRemoved(Marker marker);
    }

    private final String id;
    private final Host host;
    private LatLng position;
    private String title;
    private String snippet;
    private BitmapDescriptor icon;
    private boolean visible;
    private boolean removed;

    public Marker(String id, MarkerOptions options, Host host) {
        this.id = id;
        this.host = host;
        this.position = options.getPosition() != null ? options.getPosition() : new LatLng(0, 0);
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.icon = options.getIcon();
        this.visible = options.isVisible();
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setPosition(LatLng position) {
        if (position == null) {
            throw new IllegalArgumentException("latlng cannot be null");
        }
        this.position = position;
        if (!removed) {
            host.onMarkerChanged(this);
        }
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!removed) {
            host.onMarkerChanged(this);
        }
    }

    /** Takes the marker off its map; later calls on it change nothing on the map. */
    public void remove() {
        if (!removed) {
            removed = true;
            host.onMarkerRemoved(this);
        }
    }

    /** True once removed, by remove() or by the map's clear(). */
    public boolean isRemoved() {
        return removed;
    }

    /** Called by the map when clear() drops this marker. */
    public void detach() {
        removed = true;
    }

    /** Opens (or refreshes) this marker's info window; a hidden or removed marker gets none. */
    public void showInfoWindow() {
        if (!removed && visible) {
            host.showInfoWindow(this);
        }
    }

    @Override
    public String toString() {
        return "Marker{" + id + ", " + position + ", " + title + "}";
    }
}
