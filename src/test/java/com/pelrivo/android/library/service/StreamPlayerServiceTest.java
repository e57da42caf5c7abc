/*
 * Robolectric tests of the stream service: once started, it is driven by media-button intents from
 * MediaPlayerServiceTest.mediaKey, with ShadowMediaPlayer giving each URL a duration and a
 * preparation delay. A listener is put into the private listeners list through
 * MediaPlayerServiceTest.field and records each callback as a word. Advancing the main looper's
 * clock lets preparation finish and lets the 5 s stream reach its end.
 */
package com.pelrivo.android.library.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The stream service started and driven by media keys. It has no public member that adds a
 * listener (see the README): the test puts one in its field as such a member would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StreamPlayerServiceTest {

    @Test
    @SuppressWarnings("unchecked")
    public void playsPausesResumesAndReportsTheEndOfTheStream() throws Exception {
        // startCommand(0, 1) runs the service's start before the test sends its own commands with
        // start ids 2 to 4.
        StreamPlayerService service = Robolectric.buildService(StreamPlayerService.class).create()
                .startCommand(0, 1).get();
        StreamPlayerService.StreamInfo info = new StreamPlayerService.StreamInfo();
        info.url = "http://127.0.0.1:8089/audio/live.mp3";
        // 5000 ms long with a 200 ms preparation delay; the 300 ms idle below gets past that
        // delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(info.url), new ShadowMediaPlayer.MediaInfo(5000, 200));
        final List<String> heard = new ArrayList<>();
        service.setStreamInfo(info);
        ((List<StreamPlayerService.StreamPlayerListener>) MediaPlayerServiceTest.field(service, "listeners").get(service))
                .add(new StreamPlayerService.StreamPlayerListener() {
                    @Override
                    public void onStreamComplete() {
                        heard.add("complete");
                    }

                    @Override
                    public void onStreamError(int what, int extra) {
                        heard.add("error " + what);
                    }

                    @Override
                    public void onStreamStart() {
                        heard.add("start");
                    }
                });

        service.onStartCommand(MediaPlayerServiceTest.mediaKey(KeyEvent.KEYCODE_MEDIA_PLAY), 0, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(service.isPlaying());
        // Pause and then play: the resume is playing at once without idling, so no new preparation
        // has to be waited for.
        service.onStartCommand(MediaPlayerServiceTest.mediaKey(KeyEvent.KEYCODE_MEDIA_PAUSE), 0, 3);
        assertFalse(service.isPlaying());
        service.onStartCommand(MediaPlayerServiceTest.mediaKey(KeyEvent.KEYCODE_MEDIA_PLAY), 0, 4);
        assertTrue(service.isPlaying());

        // Six seconds go past the 5000 ms duration, so the stream completes and playback stops.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(service.isPlaying());
        // One start each for play and resume, then complete; this listener type has no stop
        // callback, so the pause leaves no entry.
        assertEquals("[start, start, complete]", heard.toString());
    }

    @Test
    public void playbackNotificationHasADrawableAsItsSmallIcon() throws Exception {
        StreamPlayerService service = Robolectric.buildService(StreamPlayerService.class).create()
                .startCommand(0, 1).get();
        StreamPlayerService.StreamInfo info = new StreamPlayerService.StreamInfo();
        info.url = "http://127.0.0.1:8089/audio/shown.mp3";
        // A preparation delay of 0 means preparing finishes on the first looper run.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(info.url), new ShadowMediaPlayer.MediaInfo(5000, 0));
        info.notificationInfo = new StreamPlayerService.StreamNotificationInfo();
        // This notification info takes a live Activity instance, whereas the MediaPlayer service's
        // takes an Activity class.
        info.notificationInfo.activity = Robolectric.buildActivity(Activity.class).create().get();
        // notificationId is private and is set by reflection.
        MediaPlayerServiceTest.field(info.notificationInfo, "notificationId").set(info.notificationInfo, 7);
        service.setStreamInfo(info);

        service.play();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The icon of the notification last passed to startForeground must resolve to the drawable
        // resource type.
        int icon = shadowOf(service).getLastForegroundNotification().getSmallIcon().getResId();
        assertEquals("drawable", service.getResources().getResourceTypeName(icon));
    }
}
