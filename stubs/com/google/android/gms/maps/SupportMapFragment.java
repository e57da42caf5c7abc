// Stand-in for Google Maps' com.google.android.gms.maps.SupportMapFragment (Google Maps needs Google Play services on a device).
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment holding a plain map view: a flat background with the markers drawn at their projected
 * positions. Taps go to the marker or map listeners, long presses to the long-press listener.
 * getMapAsync calls back on the main thread once the view is laid out.
 */
public class SupportMapFragment extends Fragment {
    private static final int MAP_BACKGROUND = Color.rgb(229, 227, 223);

    private final List<OnMapReadyCallback> pendingCallbacks = new ArrayList<>();
    private MapSurface mapView;
    private GoogleMap map;

    /**
     * A new map fragment with default options.
     */
    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        mapView = new MapSurface(inflater.getContext());
        map = new GoogleMap(mapView);
        mapView.map = map;
        mapView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                deliverIfReady();
            }
        });
        return mapView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mapView = null;
        map = null;
    }

    /**
     * Calls back with the map once the map view is laid out (at once, posted, if it already is).
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        pendingCallbacks.add(callback);
        if (mapView != null) {
            mapView.post(new Runnable() {
                @Override
                public void run() {
                    deliverIfReady();
                }
            });
        }
    }

    private void deliverIfReady() {
        if (mapView == null || mapView.getWidth() == 0 || mapView.getHeight() == 0) {
            return;
        }
        List<OnMapReadyCallback> ready = new ArrayList<>(pendingCallbacks);
        pendingCallbacks.clear();
        for (OnMapReadyCallback callback : ready) {
            callback.onMapReady(map);
        }
    }

    /**
     * The plain map view.
     */
    static final class MapSurface extends FrameLayout {
        GoogleMap map;
        private final GestureDetector gestureDetector;
        private final int touchSlop;

        MapSurface(Context context) {
            super(context);
            setWillNotDraw(false);
            // This stub paints only this flat colour and the markers on top; the Google Maps
            // fragment draws map tiles here.
            setBackgroundColor(MAP_BACKGROUND);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop() * 2;
            // Only taps and long presses are handled, unlike the Google Maps view, which also
            // pans, zooms and rotates on gestures.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    map.onTap((int) e.getX(), (int) e.getY(), touchSlop);
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    map.onLongPress((int) e.getX(), (int) e.getY());
                }
            });
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return map != null && gestureDetector.onTouchEvent(event);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (map == null) {
                return;
            }
            Projection projection = map.getProjection();
            for (Marker marker : map.getMarkers()) {
                MarkerOptions options = marker.getOptions();
                // A marker without an icon is skipped here and never drawn, whereas Google Maps
                // shows its default pin for a null icon.
                if (options.getIcon() == null) {
                    continue;
                }
                Drawable icon = options.getIcon().toDrawable(getContext());
                if (icon == null) {
                    continue;
                }
                Point p = projection.toScreenLocation(marker.getPosition());
                int w = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : touchSlop;
                int h = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : touchSlop;
                int left = Math.round(p.x - options.getAnchorU() * w);
                int top = Math.round(p.y - options.getAnchorV() * h);
                icon.setBounds(left, top, left + w, top + h);
                icon.draw(canvas);
            }
        }
    }
}
