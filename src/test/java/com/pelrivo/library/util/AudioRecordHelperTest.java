/*
 * Runs AudioRecordHelper through a full cycle (record, stop, play to the end, delete) the way a
 * form would use it. A listener appends one word per callback, so the last assertion checks both
 * which events fired and their order. Recording has to stop before playback starts, and the file
 * is deleted only after the player has returned to None.
 */
package com.pelrivo.library.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelrivo.library.listener.AudioRecordListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Records a voice note, plays it back to its end and deletes it, as a form would. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AudioRecordHelperTest {

    @Test
    public void recordsPlaysToTheEndAndDeletesTheFile() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note.3gp");
        // Each callback appends a word, so toString() at the end shows the events in the order
        // they fired.
        final List<String> heard = new ArrayList<>();
        AudioRecordHelper helper = new AudioRecordHelper(file.getPath());
        helper.addListener(new AudioRecordListener() {
            @Override
            public void onRecorderStarted() {
                heard.add("recording");
            }

            @Override
            public void onRecorderStopped() {
                heard.add("recorded");
            }

            @Override
            public void onPlayerStarted() {
                heard.add("playing");
            }

            @Override
            public void onPlayerStopped() {
                heard.add("played");
            }
        });

        helper.startRecording();
        assertEquals(AudioRecordHelper.AudioState.Recording, helper.getAudioState());
        // While recording is in progress, deleteFile() returns false.
        assertFalse(helper.deleteFile());
        helper.stopRecording();
        // The test only checks that the duration is not negative, because no real audio is
        // captured under Robolectric.
        assertTrue(helper.getAudioDuration() >= 0);

        // Robolectric's recorder writes no audio: the file is made here and its length told to the player.
        assertTrue(file.createNewFile());
        // MediaInfo(2000, 0) tells the shadow player that this file lasts 2000 ms and prepares
        // with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        helper.startPlaying();
        assertEquals(AudioRecordHelper.AudioState.Playing, helper.getAudioState());
        // Advancing the main looper by 3 s takes playback past its 2 s end, so completion fires
        // onPlayerStopped and the state goes back to None.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(AudioRecordHelper.AudioState.None, helper.getAudioState());

        // After a successful delete the file is gone and the helper no longer reports a file name.
        assertTrue(helper.deleteFile());
        assertFalse(file.exists());
        assertNull(helper.getFileName());
        assertEquals("[recording, recorded, playing, played]", heard.toString());
    }
}
