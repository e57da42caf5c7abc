// Stand-in for Play services location's com.google.android.gms.location.FusedLocationProviderApi (Play location needs Google Play services on a device).
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Access to the device location through a connected GoogleApiClient.
 */
public interface FusedLocationProviderApi {
    /**
     * The newest known location, or null when none is known.
     *
     * @throws IllegalStateException if the client is not connected
     */
    Location getLastLocation(GoogleApiClient client);
}
