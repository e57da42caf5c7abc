/*
 * Tests ReporterPickLocationFragment on its own. A minimal host activity holds a
 * ReporterUploadFormFragment, which opens the picker as a full-screen overlay, and the test
 * reaches the picker's map through its child SupportMapFragment. Before each test the stub server
 * is started and the picker's static instance field is cleared, and after each one the server is
 * stopped, so no test sees another's picker. The idle helper gives both the main looper and
 * background work time to finish. One test checks that a tap on the map fills the search field and
 * then the form's city field; the other that OK with nothing picked only shows a toast.
 */
package com.pelrivo.library.fragment.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Point;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.pelrivo.library.R;
import com.pelrivo.library.fragment.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import server.StubServer;

/**
 * Picking a location for a tip (J40): a tap on the picker's map sets the marker, reverse geocoding
 * (the stub server) names the place, and OK hands point and name to the upload form's page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ReporterPickLocationFragmentTest {

    /**
     * Id given to the host's only container so the form fragment can be added to it.
     */
    private static final int CONTAINER_ID = 4711;
    private static final LatLng STUTTGART = new LatLng(48.7758, 9.1829);

    /** Hosts the upload form the way the tab manager does, without the rest of the app. */
    public static class HostActivity extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate, the point where AppCompatActivity reads it.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            container.setId(CONTAINER_ID);
            setContentView(container);
        }
    }

    private HostActivity activity;
    private ReporterUploadFormFragment form;

    @Before
    public void setUp() throws Exception {
        AppStart.startServer();
        // The picker is a process-wide singleton; each test starts with a new activity, so with a
        // new picker too, as a fresh app start would.
        Field instance = ReporterPickLocationFragment.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is static, so the receiver passed to set is null.
        instance.set(null, null);
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        form = new ReporterUploadFormFragment();
        form.onSetData((Object) null);
        // commitNow adds the form synchronously, so its view and pages exist once setUp has idled.
        activity.getSupportFragmentManager().beginTransaction().add(CONTAINER_ID, form).commitNow();
        idle();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    private static void idle() {
        // Forty rounds of idling the main looper with a 10 ms sleep between them give background
        // threads, such as stub-server calls, about 400 ms of real time to post their results; an
        // interrupt ends the wait early.
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private GoogleMap mapOf(ReporterPickLocationFragment picker) {
        SupportMapFragment mapFragment = (SupportMapFragment) picker.getChildFragmentManager().findFragmentById(R.id.map);
        // A one-element array lets the callback store the map, since a local captured by the inner
        // class must stay effectively final; it stays null if the callback has not run by the end
        // of idle().
        final GoogleMap[] map = {null};
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        idle();
        return map[0];
    }

    @Test
    public void tapOnMapNamesThePlaceAndOkFillsTheForm() {
        ReporterPickLocationFragment picker = ReporterPickLocationFragment.getInstance(null);
        form.showFullscreenOverlayFragment(picker, "PickLocation");
        idle();
        GoogleMap map = mapOf(picker);
        assertNotNull(map);

        // The Stuttgart coordinates are turned into a pixel on the map view, so the tap below
        // lands on that point.
        Point p = map.getProjection().toScreenLocation(STUTTGART);
        AppStart.tap(picker.getChildFragmentManager().findFragmentById(R.id.map).getView(), p.x, p.y);
        EditText search = picker.getView().findViewById(R.id.et_search_fragment_map);
        // Reverse geocoding answers asynchronously, so the loop idles up to ten more times until
        // the search field gets text.
        for (int i = 0; i < 10 && search.getText().length() == 0; i++) {
            idle();
        }
        assertEquals("Stuttgart", search.getText().toString());

        picker.getView().findViewById(R.id.btn_ok_fragment_map).performClick();
        idle();
        EditText location = form.getPage(0).getView().findViewById(R.id.upload_form_city);
        assertEquals("Stuttgart", location.getText().toString());
    }

    @Test
    public void okWithoutAPickedPlaceLeavesTheFormEmpty() {
        ReporterPickLocationFragment picker = ReporterPickLocationFragment.getInstance(null);
        form.showFullscreenOverlayFragment(picker, "PickLocation");
        idle();
        assertNotNull(mapOf(picker));

        picker.getView().findViewById(R.id.btn_ok_fragment_map).performClick();
        idle();
        // With no point picked, OK shows the no-location toast and hands nothing to the form, so
        // its city field stays empty.
        assertEquals(activity.getString(R.string.reporter_location_picker_no_location), ShadowToast.getTextOfLatestToast());
        EditText location = form.getPage(0).getView().findViewById(R.id.upload_form_city);
        assertEquals("", location.getText().toString());
    }
}
