// Stand-in for Google Maps' com.google.android.gms.maps.OnMapReadyCallback (Google Maps needs Google Play services on a device).
package com.google.android.gms.maps;

/**
 * Told when the map of a SupportMapFragment can be used.
 */
public interface OnMapReadyCallback {
    /** The map is laid out and ready. */
    void onMapReady(GoogleMap googleMap);
}
