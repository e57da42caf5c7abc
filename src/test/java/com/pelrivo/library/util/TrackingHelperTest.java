/*
 * Configures TrackingHelper through application metadata and checks the hits recorded by Tracker
 * and the events logged by IOLSession. Both record into static lists that setUp clears, so each
 * test counts only what it sent itself. startedHelper calls onApplicationCreate and then
 * onActivityStart before any tracking call. The three tests cover one screen view per repeated
 * page, play and stop video events, and silence when the "tracking" preference is off.
 */
package com.pelrivo.library.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.atinternet.tracker.Tracker;
import com.pelrivo.android.library.util.PreferencesHelper;

import de.infonline.lib.IOLEventType;
import de.infonline.lib.IOLSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

/** J43: screen and video events reach the tracker stand-ins, and none with pref "tracking" off. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TrackingHelperTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The metadata goes into the package info that Robolectric reports for the app, so
        // TrackingHelper reads these keys as if they came from the manifest.
        Bundle metaData = new Bundle();
        metaData.putString("iol.offer.identifier", "offer42");
        metaData.putString("iol.tracking.code", "code7");
        metaData.putString("atinternet.subdomain", "logc1");
        metaData.putInt("atinternet.siteid", 555);
        metaData.putInt("atinternet.level2", 12);
        metaData.putString("atinternet.custom.1", "c1");
        metaData.putString("atinternet.chapter.prefix", "app");
        metaData.putString("atinternet.chapter.suffix", "_App");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        // The recorded hits and events are static and would carry over from earlier tests without
        // this reset.
        Tracker.clearSentHits();
        IOLSession.clearLoggedEvents();
    }

    /**
     * onApplicationCreate runs before onActivityStart, and a null activity is enough for these
     * checks.
     */
    private TrackingHelper startedHelper() {
        TrackingHelper helper = new TrackingHelper(app);
        helper.onApplicationCreate();
        helper.onActivityStart(null);
        return helper;
    }

    @Test
    public void trackSendsScreenViewAndIolViewEventOncePerPage() {
        TrackingHelper helper = startedHelper();

        helper.track("Startseite", "Startseite", "Übersichtsseite");
        // Tracking the same page a second time sends nothing more, so one hit and one event are
        // expected.
        helper.track("Startseite", "Startseite", "Übersichtsseite");

        List<Map<String, String>> hits = Tracker.getSentHits();
        assertEquals(1, hits.size());
        assertEquals("screen", hits.get(0).get("type"));
        // The site id 555 from the metadata appears as parameter "s".
        assertEquals("555", hits.get(0).get("s"));
        // Worked through: the chapter prefix "app", then "::Startseite::Startseite", then the
        // suffix "_App" gives "app::Startseite::Startseite_App".
        assertEquals("app::Startseite::Startseite_App", hits.get(0).get("p"));
        // The third argument of track() is sent as "x2".
        assertEquals("Übersichtsseite", hits.get(0).get("x2"));
        assertEquals(1, IOLSession.getLoggedEvents().size());
        assertEquals(IOLEventType.ViewAppeared, IOLSession.getLoggedEvents().get(0).type);
        // The event carries the code from "iol.tracking.code".
        assertEquals("code7", IOLSession.getLoggedEvents().get(0).code);
    }

    @Test
    public void mediaPlayerStartAndStopSendVideoEvents() {
        TrackingHelper helper = startedHelper();

        helper.startMediaPlayer("Rezeptvideo", "99", "3");
        helper.stopMediaPlayer("Rezeptvideo", "99", "3");

        List<Map<String, String>> hits = Tracker.getSentHits();
        assertEquals(2, hits.size());
        // One hit per call, in call order: play, then stop.
        assertEquals("play", hits.get(0).get("a"));
        assertEquals("stop", hits.get(1).get("a"));
        assertEquals(IOLEventType.VideoPlay, IOLSession.getLoggedEvents().get(0).type);
        assertEquals(IOLEventType.VideoStop, IOLSession.getLoggedEvents().get(1).type);
    }

    @Test
    public void nothingIsSentWithTrackingOff() {
        // The preference is set before startedHelper() builds and starts the helper.
        PreferencesHelper.set(app, "tracking", false);
        TrackingHelper helper = startedHelper();

        helper.track("Startseite", "Startseite", "Übersichtsseite");
        helper.startMediaPlayer("Rezeptvideo", "99", "3");
        helper.stopMediaPlayer("Rezeptvideo", "99", "3");

        assertTrue(Tracker.getSentHits().isEmpty());
        assertTrue(IOLSession.getLoggedEvents().isEmpty());
    }
}
