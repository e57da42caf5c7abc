// Stand-in for Google Maps' com.google.android.gms.maps.model.BitmapDescriptorFactory (Google Maps needs Google Play services on a device).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Makes marker images from a drawable resource or a bitmap.
 */
public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    /**
     * A marker image from a drawable resource id.
     */
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId, null);
    }

    /**
     * A marker image from a bitmap.
     */
    public static BitmapDescriptor fromBitmap(Bitmap image) {
        if (image == null) {
            throw new NullPointerException("image must not be null");
        }
        return new BitmapDescriptor(0, image);
    }
}
