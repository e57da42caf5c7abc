// Stand-in for Google Maps' com.google.android.gms.maps.UiSettings (Google Maps needs Google Play services on a device).
package com.google.android.gms.maps;

/**
 * The map's user-interface switches. The plain map view honours the gesture switch for taps.
 */
public final class UiSettings {
    private boolean mapToolbarEnabled = true;
    private boolean myLocationButtonEnabled = true;
    private boolean scrollGesturesEnabled = true;
    private boolean zoomGesturesEnabled = true;
    private boolean tiltGesturesEnabled = true;
    private boolean rotateGesturesEnabled = true;
    private boolean compassEnabled = true;
    private boolean zoomControlsEnabled = false;

    UiSettings() {
    }

    /** Shows or hides the map toolbar of a selected marker. */
    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    /** Shows or hides the my-location button. */
    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    /** Switches scroll, zoom, tilt and rotate gestures together. */
    public void setAllGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
        zoomGesturesEnabled = enabled;
        tiltGesturesEnabled = enabled;
        rotateGesturesEnabled = enabled;
    }

    /** Shows or hides the compass. */
    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    /** Switches rotate gestures. */
    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }

    /** Shows or hides the zoom buttons. */
    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    /** Whether the toolbar is on. */
    public boolean isMapToolbarEnabled() {
        return mapToolbarEnabled;
    }

    /** Whether the my-location button is on. */
    public boolean isMyLocationButtonEnabled() {
        return myLocationButtonEnabled;
    }

    /** Whether scroll gestures are on. */
    public boolean isScrollGesturesEnabled() {
        return scrollGesturesEnabled;
    }

    /** Whether zoom gestures are on. */
    public boolean isZoomGesturesEnabled() {
        return zoomGesturesEnabled;
    }

    /** Whether tilt gestures are on. */
    public boolean isTiltGesturesEnabled() {
        return tiltGesturesEnabled;
    }

    /** Whether rotate gestures are on. */
    public boolean isRotateGesturesEnabled() {
        return rotateGesturesEnabled;
    }

    /** Whether the compass is on. */
    public boolean isCompassEnabled() {
        return compassEnabled;
    }

    /** Whether the zoom buttons are on. */
    public boolean isZoomControlsEnabled() {
        return zoomControlsEnabled;
    }
}
