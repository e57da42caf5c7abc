/*
 * Records microphone audio to a single file and plays it back. It keeps one AudioState plus
 * wall-clock start times, so callers can poll the elapsed time and the last recording's duration.
 * Each start or stop updates state and then notifies every registered AudioRecordListener in
 * registration order. The player's completion callback and the recorder's error callback route
 * into stopPlaying and stopRecording. The file name is static, so all instances share it and each
 * new instance replaces it for the others.
 */
package com.pelrivo.library.util;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.Log;

import com.pelrivo.library.listener.AudioRecordListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AudioRecordHelper
        implements MediaPlayer.OnCompletionListener, MediaRecorder.OnErrorListener {

    private static final String TAG = AudioRecordHelper.class.getSimpleName();
    private static String mFileName = null;

    private MediaRecorder mRecorder = null;

    private MediaPlayer mPlayer = null;

    private AudioState mAudioState = AudioState.None;

    List<AudioRecordListener> listeners = new ArrayList<>();

    /**
     * -1 means not running; getPlayingTime and getRecordingTime return -1 in that case.
     */
    private long playerStartTime = -1, recoderStartTime = -1;
    /**
     * Length in ms of the last finished recording, set by stopRecording; it is -1 until a
     * recording finishes.
     */
    private long duration = -1;

    public AudioRecordHelper(String filename) {
        mFileName = filename;
    }

    /**
     * helper method, foramtting long to mm:ss
     *
     * @param milis miliseconds
     * @return formatted time string
     */
    public static String getFormattedTime(long milis) {
        // Negative input, such as the -1 from the time getters, shows as 00:00. Minutes are not
        // capped at 59: 125000 ms gives 2 min and 125-120=5 s, so "02:05", while 3600000 gives
        // "60:00".
        if (milis < 0) {
            return "00:00";
        }

        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(milis),
                TimeUnit.MILLISECONDS.toSeconds(milis) - TimeUnit.MINUTES.toSeconds(
                        TimeUnit.MILLISECONDS.toMinutes(milis)));
    }

    private void playerStopped() {
        playerStartTime = -1;
        mAudioState = AudioState.None;
        for (AudioRecordListener l : listeners) {
            l.onPlayerStopped();
        }
    }

    public void addListener(AudioRecordListener listener) {
        listeners.add(listener);
    }

    /**
     * try to delete the recorded file, if it exists
     *
     * @return true if file deleted, otherwise false
     */
    public boolean deleteFile() {
        // Refuses while recording or playing. On success the name is cleared, so startPlaying and
        // startRecording return at once until a new instance sets a name.
        if (mAudioState == AudioState.None && mFileName != null) {
            File file = new File(mFileName);
            boolean deleted = file.delete();
            if (deleted) {
                // set to null to prevent edge cases
                mFileName = null;
            }
            return deleted;
        } else {
            return false;
        }
    }

    public long getAudioDuration() {
        return duration;
    }

    public AudioState getAudioState() {
        return mAudioState;
    }

    /**
     * can return null if no file is set, or already deleted
     *
     * @return current audio file name or null
     */
    public String getFileName() {
        return mFileName;
    }

    /**
     * get the playing time of actual playing file
     *
     * @return millisecond of -1 is not player is started, so no time is available
     */
    public long getPlayingTime() {
        if (playerStartTime == -1) {
            return -1;
        } else {
            return System.currentTimeMillis() - playerStartTime;
        }
    }

    /**
     * get the duration of actual recording file
     *
     * @return millisecond of -1
     */
    public long getRecordingTime() {
        if (recoderStartTime == -1) {
            return -1;
        } else {
            return System.currentTimeMillis() - recoderStartTime;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // audio is completed, so stop it here
        stopPlaying();
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        // Errors go through the normal stop path, so listeners still get onRecorderStopped and
        // duration is computed.
        stopRecording();
    }

    public void startPlaying() {

        // if there is no filename, no recording was done before
        if (mFileName == null) {
            return;
        }

        // prepare() is synchronous, so the file is loaded before start(). On IOException the
        // player is released, and state and listeners are left untouched.
        mPlayer = new MediaPlayer();
        mPlayer.setOnCompletionListener(this);
        try {
            mPlayer.setDataSource(mFileName);
            mPlayer.prepare();
        } catch (IOException e) {
            Log.e(TAG, "prepare() failed");
            mPlayer.release();
            mPlayer = null;
            return;
        }

        mPlayer.setOnCompletionListener(this);
        mPlayer.start();
        playerStartTime = System.currentTimeMillis();
        mAudioState = AudioState.Playing;

        for (AudioRecordListener l : listeners) {
            l.onPlayerStarted();
        }
    }

    public void startRecording() {

        if (mFileName == null) {
            Log.d(TAG, "filename no set");
            return;
        }

        mRecorder = new MediaRecorder();
        mRecorder.setOnErrorListener(this);
        // MediaRecorder needs this order: audio source, then output format, then output file and
        // encoder, all before prepare().
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mRecorder.setOutputFile(mFileName);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        try {
            mRecorder.prepare();
            mRecorder.start();
            // Start time, state and listener calls come only after start() succeeds, so a failed
            // prepare leaves state None.
            recoderStartTime = System.currentTimeMillis();
            mAudioState = AudioState.Recording;
            for (AudioRecordListener l : listeners) {
                l.onRecorderStarted();
            }
        } catch (IOException e) {
            Log.e(TAG, "prepare() failed");
            mRecorder.release();
            mRecorder = null;
        }
    }

    public void stopPlaying() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;

            playerStopped();
        }
    }

    public void stopRecording() {
        if (mRecorder == null) {
            Log.d(TAG, "recorder is not instantiated");
            return;
        }

        // duration is measured from the time taken just after stop: a start at 1000 and a stop at
        // 6500 give 5500 ms.
        mRecorder.stop();
        long stopRecordingTime = System.currentTimeMillis();
        mRecorder.release();
        mRecorder = null;
        mAudioState = AudioState.None;
        duration = stopRecordingTime - recoderStartTime;
        recoderStartTime = -1;
        for (AudioRecordListener l : listeners) {
            l.onRecorderStopped();
        }
    }

    public enum AudioState {
        None, Recording, Playing
    }

}
