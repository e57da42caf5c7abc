/*
 * Robolectric tests of the MediaPlayer service, driven through onStartCommand with media-button
 * intents, its call callbacks and audio-focus changes, with ShadowMediaPlayer supplying a fake
 * stream for each URL. ShadowMediaPlayer.addMediaInfo sets each URL's duration and preparation
 * delay, so whether the service is playing depends on how far idle has advanced the main looper's
 * clock. A listener is put into the service's private listeners list through field and records
 * each callback as a word, and the whole list is compared at the end. mediaKey and field are
 * package-visible so StreamPlayerServiceTest reuses them.
 */
package com.pelrivo.android.library.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The MediaPlayer service driven by media keys, a phone call and audio focus. It has no public
 * member that adds a listener (see the README): the test puts one in its field as such a member
 * would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MediaPlayerServiceTest {

    @Test
    @SuppressWarnings("unchecked")
    public void playsOnTheMediaKeyPausesForACallAndReportsAPrepareTimeout() throws Exception {
        MediaPlayerService service = Robolectric.buildService(MediaPlayerService.class).create().get();
        MediaPlayerService.MediaInfo info = new MediaPlayerService.MediaInfo();
        info.url = "http://127.0.0.1:8089/audio/stream.mp3";
        // Duration 600000 ms and a 500 ms preparation delay, so prepare finishes only once the
        // looper clock has moved past 500 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(info.url), new ShadowMediaPlayer.MediaInfo(600000, 500));
        final List<String> heard = new ArrayList<>();
        service.setMediaInfo(info);
        ((List<MediaPlayerService.MediaPlayerListener>) field(service, "listeners").get(service))
                .add(new MediaPlayerService.MediaPlayerListener() {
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

                    @Override
                    public void onStreamStop() {
                        heard.add("stop");
                    }
                });

        // The play key starts an asynchronous prepare, so the service is not playing yet; idle(1)
        // passes the 500 ms delay and playback starts.
        service.onStartCommand(mediaKey(KeyEvent.KEYCODE_MEDIA_PLAY), 0, 1);
        assertFalse(service.isPlaying());
        idle(1);
        assertTrue(service.isPlaying());

        // The call's pause adds no listener entry, since the expected list at the end has the two
        // starts next to each other.
        service.onCallIncoming();
        assertFalse(service.isPlaying());
        // Playing is checked only after the looper has run again following the end of the call.
        service.onCallIdle();
        idle(1);
        assertTrue(service.isPlaying());

        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(service.isPlaying());

        // A stream that never gets prepared is given up after 30 s.
        info.url = "http://127.0.0.1:8089/audio/hangs.mp3";
        // A negative preparation delay means ShadowMediaPlayer never finishes preparing this
        // source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(info.url), new ShadowMediaPlayer.MediaInfo(600000, -1));
        service.onStartCommand(mediaKey(KeyEvent.KEYCODE_MEDIA_PLAY), 0, 2);
        // 31 s is one second past the service's 30 s limit, so the timeout has fired by now.
        idle(31);
        assertFalse(service.isPlaying());
        // Two starts (first play, resume after the call), one stop, then the timeout code; there
        // is no complete, because the 600000 ms stream never reaches its end.
        assertEquals("[start, start, stop, error " + MediaPlayerService.TIMEOUT_ERROR_CODE + "]", heard.toString());
    }

    @Test
    public void playbackNotificationHasADrawableAsItsSmallIcon() throws Exception {
        MediaPlayerService service = Robolectric.buildService(MediaPlayerService.class).create().get();
        MediaPlayerService.MediaInfo info = new MediaPlayerService.MediaInfo();
        info.url = "http://127.0.0.1:8089/audio/shown.mp3";
        // With a preparation delay of 0, preparing finishes on the next looper run, which idle(1)
        // provides.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(info.url), new ShadowMediaPlayer.MediaInfo(600000, 0));
        info.notificationInfo = new MediaPlayerService.NotificationInfo();
        // notificationId and activityClass are private, so they are set by reflection before the
        // info is handed to the service.
        field(info.notificationInfo, "notificationId").set(info.notificationInfo, 7);
        field(info.notificationInfo, "activityClass").set(info.notificationInfo, Activity.class);
        service.setMediaInfo(info);

        service.play();
        idle(1);
        // The notification the service last passed to startForeground; its small icon's resource
        // id must name a drawable, not some other resource type.
        int icon = shadowOf(service).getLastForegroundNotification().getSmallIcon().getResId();
        assertEquals("drawable", service.getResources().getResourceTypeName(icon));
    }

    /** The intent a media key press sends to the service (also used by StreamPlayerServiceTest). */
    static Intent mediaKey(int keyCode) {
        // ACTION_MEDIA_BUTTON carrying an ACTION_DOWN key event for keyCode in EXTRA_KEY_EVENT,
        // the form in which both services receive a key press.
        return new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    private static void idle(int seconds) {
        // Advances the paused main looper's clock by the given seconds and runs every task that
        // falls due in that span, so delays pass without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** A private field of owner, made accessible (also used by StreamPlayerServiceTest). */
    static Field field(Object owner, String name) throws NoSuchFieldException {
        // getDeclaredField looks only at the runtime class of owner, not its superclasses, and
        // throws NoSuchFieldException if name is not declared there.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
