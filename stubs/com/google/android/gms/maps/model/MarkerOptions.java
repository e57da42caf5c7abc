// Stand-in for Google Maps' com.google.android.gms.maps.model.MarkerOptions (Google Maps needs Google Play services on a device).
package com.google.android.gms.maps.model;

/**
 * Builder data of a marker: position, title, icon and anchor.
 */
public final class MarkerOptions {
    private LatLng position;
    private String title;
    private BitmapDescriptor icon;
    private float anchorU = 0.5f;
    private float anchorV = 1.0f;

    /** Sets the marker position. */
    public MarkerOptions position(LatLng latLng) {
        if (latLng == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.position = latLng;
        return this;
    }

    /** Sets the title (may be null). */
    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    /** Sets the icon; null means the default pin. */
    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    /** Sets the point of the image (fractions of width and height) that sits on the position. */
    public MarkerOptions anchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
        return this;
    }

    /** The position. */
    public LatLng getPosition() {
        return position;
    }

    /** The title. */
    public String getTitle() {
        return title;
    }

    /** The icon, or null. */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    /** Horizontal anchor fraction. */
    public float getAnchorU() {
        return anchorU;
    }

    /** Vertical anchor fraction. */
    public float getAnchorV() {
        return anchorV;
    }
}
