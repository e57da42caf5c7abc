package com.pelrivo.library.listener;

/**
 * Hears the start and stop of recording and playback in
 * {@link com.pelrivo.library.util.AudioRecordHelper}.
 */
public interface AudioRecordListener {

    /**
     * Called after the recorder has started successfully.
     */
    void onRecorderStarted();

    /**
     * Called after a recording was stopped (also after a recorder error).
     */
    void onRecorderStopped();

    /**
     * Called after playback of the recorded file has started.
     */
    void onPlayerStarted();

    /**
     * Called after playback was stopped or has reached its end.
     */
    void onPlayerStopped();
}
