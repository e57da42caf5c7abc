// Stand-in for Google Maps' com.google.android.gms.maps.Projection (Google Maps needs Google Play services on a device).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Converts between map coordinates and view pixels for one camera (centre and zoom) and one view
 * size, in the Web Mercator projection: at zoom z the world is 256 * 2^z density-independent
 * pixels wide.
 */
public final class Projection {
    private static final double TILE_DP = 256.0;
    private static final double MAX_LAT = 85.05112878;

    private final LatLng target;
    private final float zoom;
    private final int width;
    private final int height;
    private final float density;

    Projection(LatLng target, float zoom, int width, int height, float density) {
        this.target = target;
        this.zoom = zoom;
        this.width = width;
        this.height = height;
        this.density = density;
    }

    /** World width in pixels at a zoom level. */
    static double worldSize(float zoom, float density) {
        return TILE_DP * density * Math.pow(2.0, zoom);
    }

    /** Longitude as a fraction [0,1) of the world width. */
    static double lonToX(double lon) {
        return (lon + 180.0) / 360.0;
    }

    /** Latitude as a fraction [0,1] of the world height (0 = north edge). */
    static double latToY(double lat) {
        double clamped = Math.max(-MAX_LAT, Math.min(MAX_LAT, lat));
        double sin = Math.sin(Math.toRadians(clamped));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    /** Inverse of lonToX. */
    static double xToLon(double x) {
        return x * 360.0 - 180.0;
    }

    /** Inverse of latToY. */
    static double yToLat(double y) {
        double n = Math.PI * (1 - 2 * y);
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }

    /**
     * The view pixel at which a point is drawn.
     */
    public Point toScreenLocation(LatLng location) {
        double world = worldSize(zoom, density);
        double dx = lonToX(location.longitude) - lonToX(target.longitude);
        if (dx > 0.5) {
            dx -= 1.0;
        } else if (dx < -0.5) {
            dx += 1.0;
        }
        double dy = latToY(location.latitude) - latToY(target.latitude);
        return new Point((int) Math.round(width / 2.0 + dx * world), (int) Math.round(height / 2.0 + dy * world));
    }

    /**
     * The point shown at a view pixel.
     */
    public LatLng fromScreenLocation(Point point) {
        double world = worldSize(zoom, density);
        double x = lonToX(target.longitude) + (point.x - width / 2.0) / world;
        double y = latToY(target.latitude) + (point.y - height / 2.0) / world;
        y = Math.max(0.0, Math.min(1.0, y));
        return new LatLng(yToLat(y), xToLon(x));
    }

    /**
     * The rectangle the view shows.
     */
    public VisibleRegion getVisibleRegion() {
        LatLng southwest = fromScreenLocation(new Point(0, height));
        LatLng northeast = fromScreenLocation(new Point(width, 0));
        return new VisibleRegion(new LatLngBounds(southwest, northeast));
    }
}
