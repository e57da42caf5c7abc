// Stand-in for Google Maps' com.google.android.gms.maps.model.BitmapDescriptor (Google Maps needs Google Play services on a device).
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * A marker image: either a drawable resource id or a bitmap. Made by BitmapDescriptorFactory.
 */
public final class BitmapDescriptor {
    private final int resourceId;
    private final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    /**
     * The drawable resource id, or 0 for a bitmap descriptor.
     */
    public int getResourceId() {
        return resourceId;
    }

    /**
     * The bitmap, or null for a resource descriptor.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Loads the image as a drawable for the map view.
     */
    public Drawable toDrawable(Context context) {
        if (bitmap != null) {
            return new BitmapDrawable(context.getResources(), bitmap);
        }
        return ContextCompat.getDrawable(context, resourceId);
    }
}
