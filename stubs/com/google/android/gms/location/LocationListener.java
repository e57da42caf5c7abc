// Stand-in for Play services location's com.google.android.gms.location.LocationListener (Play location needs Google Play services on a device).
package com.google.android.gms.location;

import android.location.Location;

/**
 * Told of new locations from the fused location provider.
 */
public interface LocationListener {
    /** A new location fix. */
    void onLocationChanged(Location location);
}
