package com.pelrivo.library.fragment.reporter.view.hieristesschoen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.Point;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.pelrivo.android.library.util.PreferencesHelper;
import com.pelrivo.library.R;
import com.pelrivo.library.activity.MainActivity;
import com.pelrivo.library.fragment.AppStart;
import com.pelrivo.library.fragment.HomeFragment;
import com.pelrivo.library.fragment.form.ReporterUploadFormFragment;
import com.pelrivo.library.listitem.FilterCheckboxListitem;
import com.pelrivo.library.server.Location;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import server.StubServer;

/**
 * J36 tips map, reached from Home's appnavi "location-map": grouped markers from the stub server for
 * the visible bounds, a group opens zoomed in, list mode, a filter, GPS and "+" to the upload form.
 */
@RunWith(RobolectricTestRunner.class)
public class ReporterOverviewMapFragmentTest {

    /** Home position of the appnavi "location-map" for user type 1 (every item shown). */
    private static final int HOME_LOCATION_MAP = 7;

    private GoogleMap map;

    @BeforeClass
    public static void startServer() throws Exception {
        AppStart.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    private static List<Location> tips(GoogleMap map) {
        List<Location> tips = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            if (marker.getTag() instanceof Location) {
                tips.add((Location) marker.getTag());
            }
        }
        return tips;
    }

    private static int count(List<Location> tips) {
        int n = 0;
        for (Location tip : tips) {
            n += tip.getCount();
        }
        return n;
    }

    private ReporterOverviewMapFragment openMapFromHome(MainActivity activity) throws Exception {
        ((HomeFragment) activity.getCurrentFragment()).onRecyclerItemClick(null, HOME_LOCATION_MAP);
        AppStart.idle();
        ReporterOverviewMapFragment screen = (ReporterOverviewMapFragment) activity.getCurrentFragment();
        ((SupportMapFragment) screen.getChildFragmentManager().findFragmentById(R.id.mapFragment))
                .getMapAsync(googleMap -> map = googleMap);
        AppStart.waitFor(() -> map != null && count(tips(map)) == 4);
        return screen;
    }

    @Test
    public void groupsZoomListFilterGpsAndPlus() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PreferencesHelper.set(app, "app_user_typs", "1");
        MainActivity activity = AppStart.launch();
        ReporterOverviewMapFragment screen = openMapFromHome(activity);
        View mapView = screen.getChildFragmentManager().findFragmentById(R.id.mapFragment).getView();

        // Germany at once: the three Stuttgart tips share one counter marker, Mainz stands alone.
        Location group = null;
        for (Location tip : tips(map)) {
            if (tip.isGroup()) {
                group = tip;
            }
        }
        assertEquals(3, group.getCount());
        float zoom = map.getCameraZoom();

        // A tap on the group zooms into it and shows its tips as dots.
        Point at = map.getProjection().toScreenLocation(group.getPosition());
        AppStart.tap(mapView, at.x, at.y);
        AppStart.waitFor(() -> map.getCameraZoom() > zoom + 3 && tips(map).size() == 3 && count(tips(map)) == 3);

        // A tap beside the group goes back to the whole map, then the list shows the visible tips.
        AppStart.tap(mapView, 5, 5);
        AppStart.waitFor(() -> count(tips(map)) == 4 && Math.abs(map.getCameraZoom() - zoom) < 0.01);
        AppStart.tap(screen.getView().findViewById(R.id.btn_switch_list_fragment_reporter_overview_map));
        ListView list = screen.getView().findViewById(R.id.parallaxlistview);
        AppStart.waitFor(() -> list.getAdapter().getCount() == 1 + 4);
        // The first row lies below the title bar, not under it.
        AppStart.idle();
        AppStart.tap(list.getChildAt(1));
        assertTrue(activity.getCurrentFragment() instanceof ReporterDetailFragment);
        activity.onBackPressed();
        AppStart.idle();
        AppStart.tap(screen.getView().findViewById(R.id.btn_switch_list_fragment_reporter_overview_map));
        AppStart.waitFor(() -> count(tips(map)) == 4);

        // Filter "Einkehren" (flag 2): only the Hofcafé is left.
        screen.getView().findViewById(R.id.iv_filter_header_fragment_reporter_overview_map).performClick();
        AppStart.idle();
        ListView filters = screen.getView().findViewById(R.id.lv_dialog_filter_box);
        // The two fixed source rows and the feed's three categories, each once.
        java.util.Set<Long> ids = new java.util.HashSet<>();
        for (int row = 0; row < filters.getAdapter().getCount(); row++) {
            ids.add(((FilterCheckboxListitem) filters.getAdapter().getItem(row)).getFlag().getId());
        }
        assertEquals(5, filters.getAdapter().getCount());
        assertEquals(5, ids.size());
        for (int row = 0; row < filters.getAdapter().getCount(); row++) {
            if (((FilterCheckboxListitem) filters.getAdapter().getItem(row)).getFlag().getId() == 2L) {
                filters.setSelection(row); // scrolled into view
                AppStart.idle();
                filters.performItemClick(filters.getChildAt(row - filters.getFirstVisiblePosition()), row, row);
            }
        }
        screen.getView().findViewById(R.id.btn_done_dialog_filter_box).performClick();
        AppStart.waitFor(() -> tips(map).size() == 1 && tips(map).get(0).getLocationID() == 3L);

        // GPS: the last known fix becomes "Meine Position" and the camera centres on it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.78);
        fix.setLongitude(9.18);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).simulateLocation(fix);
        screen.getView().findViewById(R.id.btn_gps).performClick();
        AppStart.idle();
        boolean mine = false;
        for (Marker marker : map.getMarkers()) {
            mine |= "Meine Position".equals(marker.getTitle());
        }
        assertTrue(mine);
        assertEquals(10f, map.getCameraZoom(), 0.01);
        assertEquals(48.78, map.getCameraTarget().latitude, 0.001);

        // "+" opens the six-page tip upload.
        screen.getView().findViewById(R.id.btn_add_location_fragment_reporter_overview_map).performClick();
        AppStart.idle();
        ReporterUploadFormFragment form = (ReporterUploadFormFragment) activity.getCurrentFragment();
        assertTrue(form.isHierIstEsSchoen());
    }
}
