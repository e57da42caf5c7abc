// Stand-in for Google Maps' com.google.android.gms.maps.GoogleMap (Google Maps needs Google Play services on a device).
package com.google.android.gms.maps;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The map of a SupportMapFragment: keeps its markers, its camera (centre and zoom) and its
 * listeners as data, and draws the markers on a plain view. The visible region follows from the
 * camera and the view size.
 */
public final class GoogleMap implements Marker.Owner {
    private static final float MIN_ZOOM = 2.0f;
    private static final float MAX_ZOOM = 21.0f;

    /** Told of a tap on the map outside any marker. */
    public interface OnMapClickListener {
        /** @param latLng the tapped point */
        void onMapClick(LatLng latLng);
    }

    /** Told of a long press on the map. */
    public interface OnMapLongClickListener {
        /** @param latLng the pressed point */
        void onMapLongClick(LatLng latLng);
    }

    /** Told of a tap on a marker. */
    public interface OnMarkerClickListener {
        /** @return true when the click was consumed */
        boolean onMarkerClick(Marker marker);
    }

    /** Told when the camera stopped moving. */
    public interface OnCameraIdleListener {
        /** The camera rests. */
        void onCameraIdle();
    }

    private final View view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LatLng cameraTarget = new LatLng(0, 0);
    private float cameraZoom = MIN_ZOOM;
    private OnMapClickListener mapClickListener;
    private OnMapLongClickListener mapLongClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnCameraIdleListener cameraIdleListener;

    GoogleMap(View view) {
        this.view = view;
    }

    /** Removes every marker. */
    public void clear() {
        for (Marker marker : new ArrayList<>(markers)) {
            marker.remove();
        }
        markers.clear();
        view.invalidate();
    }

    /** Adds a marker drawn at options' position. */
    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    @Override
    public void onMarkerRemoved(Marker marker) {
        markers.remove(marker);
        view.invalidate();
    }

    /** The markers now on the map, oldest first. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    /** Moves the camera at once; the idle listener is told afterwards. */
    public void moveCamera(CameraUpdate update) {
        applyCamera(update);
    }

    /** Moves the camera (the plain view does not animate); the idle listener is told afterwards. */
    public void animateCamera(CameraUpdate update) {
        applyCamera(update);
    }

    private void applyCamera(CameraUpdate update) {
        if (update.bounds != null) {
            fitBounds(update.bounds, update.padding);
        } else {
            cameraTarget = update.target;
            cameraZoom = clampZoom(update.zoom);
        }
        view.invalidate();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraIdleListener != null) {
                    cameraIdleListener.onCameraIdle();
                }
            }
        });
    }

    private void fitBounds(LatLngBounds bounds, int padding) {
        int width = view.getWidth();
        int height = view.getHeight();
        if (width == 0 || height == 0) {
            throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occured for the map view.");
        }
        float density = view.getResources().getDisplayMetrics().density;
        double spanX = Projection.lonToX(bounds.northeast.longitude) - Projection.lonToX(bounds.southwest.longitude);
        if (spanX < 0) {
            spanX += 1.0;
        }
        double northY = Projection.latToY(bounds.northeast.latitude);
        double southY = Projection.latToY(bounds.southwest.latitude);
        double spanY = southY - northY;
        double freeWidth = Math.max(1, width - 2 * padding);
        double freeHeight = Math.max(1, height - 2 * padding);
        double scaleX = spanX > 0 ? freeWidth / spanX : Double.MAX_VALUE;
        double scaleY = spanY > 0 ? freeHeight / spanY : Double.MAX_VALUE;
        double worldSize = Math.min(scaleX, scaleY);
        float zoom = worldSize == Double.MAX_VALUE ? MAX_ZOOM
                : (float) (Math.log(worldSize / (256.0 * density)) / Math.log(2.0));
        cameraZoom = clampZoom(zoom);
        double centreX = Projection.lonToX(bounds.southwest.longitude) + spanX / 2.0;
        cameraTarget = new LatLng(Projection.yToLat((northY + southY) / 2.0), Projection.xToLon(centreX));
    }

    private static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    /** The camera centre. */
    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    /** The camera zoom level. */
    public float getCameraZoom() {
        return cameraZoom;
    }

    /** Conversions for the current camera and view size. */
    public Projection getProjection() {
        return new Projection(cameraTarget, cameraZoom, view.getWidth(), view.getHeight(),
                view.getResources().getDisplayMetrics().density);
    }

    /** The user-interface switches. */
    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Sets (or with null removes) the map tap listener. */
    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    /** Sets (or with null removes) the long-press listener. */
    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mapLongClickListener = listener;
    }

    /** Sets (or with null removes) the marker tap listener. */
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** Sets (or with null removes) the camera-idle listener. */
    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    /**
     * A tap at a view pixel: the topmost marker within touchSlop pixels gets it first; if it has no
     * listener or the listener does not consume it, the camera centres on the marker. Otherwise
     * the map tap listener gets the point.
     */
    void onTap(int x, int y, int touchSlop) {
        Projection projection = getProjection();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            Point p = projection.toScreenLocation(marker.getPosition());
            if (Math.abs(p.x - x) <= touchSlop && Math.abs(p.y - y) <= touchSlop) {
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                    animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), cameraZoom));
                }
                return;
            }
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(projection.fromScreenLocation(new Point(x, y)));
        }
    }

    /** A long press at a view pixel goes to the long-press listener. */
    void onLongPress(int x, int y) {
        if (mapLongClickListener != null) {
            mapLongClickListener.onMapLongClick(getProjection().fromScreenLocation(new Point(x, y)));
        }
    }
}
