// Stand-in for Google Maps' com.google.android.gms.maps.model.Marker (Google Maps needs Google Play services on a device).
package com.google.android.gms.maps.model;

/**
 * A marker on a map. Removing it takes it off the map it belongs to.
 */
public final class Marker {

    /**
     * The map side a marker reports its removal to.
     */
    public interface Owner {
        /** Called once when the marker is removed. */
        void onMarkerRemoved(Marker marker);
    }

    // Transient: app models that Gson reads (server.Location) hold a Marker field, and a marker
    // is map state, never part of a server reply.
    private final transient Owner owner;
    private final transient MarkerOptions options;
    private transient LatLng position;
    private transient Object tag;
    private transient boolean removed;

    /**
     * Made by the map's addMarker.
     */
    public Marker(Owner owner, MarkerOptions options) {
        this.owner = owner;
        this.options = options;
        this.position = options.getPosition();
    }

    /** Takes the marker off its map; later calls do nothing. */
    public void remove() {
        if (!removed) {
            removed = true;
            owner.onMarkerRemoved(this);
        }
    }

    /** The marker position. */
    public LatLng getPosition() {
        return position;
    }

    /** Moves the marker. */
    public void setPosition(LatLng position) {
        this.position = position;
    }

    /** The title given in the options. */
    public String getTitle() {
        return options.getTitle();
    }

    /** The options the marker was made from (icon and anchor). */
    public MarkerOptions getOptions() {
        return options;
    }

    /** Attaches any object to the marker. */
    public void setTag(Object tag) {
        this.tag = tag;
    }

    /** The attached object, or null. */
    public Object getTag() {
        return tag;
    }

    /** Whether remove() was called. */
    public boolean isRemoved() {
        return removed;
    }
}
