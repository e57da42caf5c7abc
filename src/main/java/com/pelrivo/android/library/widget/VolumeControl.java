/*
 * Seek bar on a 0 to 100 scale that sets the music stream volume as the user drags it. A handler
 * can also poll the stream volume every 500 ms and move the bar to match, but only while polling
 * is true, which the constructor sets to false.
 */
package com.pelrivo.android.library.widget;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class VolumeControl extends SeekBar implements SeekBar.OnSeekBarChangeListener {

    private AudioManager audioManager = null;
    private float volume;

    // used to poll for volume changes from other locations (like keypad volume keys):
    private boolean polling = false;
    /**
     * The Handler's no-argument constructor binds it to the looper of the thread that creates the
     * view. Each handled message re-posts itself while polling is true, which creates the 500 ms
     * loop.
     */
    private Handler volumeHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            if(polling){
                // The volume is scaled to a fraction and then to the progress range. For example,
                // a volume of 7 out of 15 gives 0.4667, which becomes progress 46.
                volume = (float)audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / (float)audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                setProgress((int)(volume * (float)getMax()));
                volumeHandler.sendEmptyMessageDelayed( 1 , 500);
            }
        }
    };

    public VolumeControl(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public VolumeControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        setMax(100);
        setOnSeekBarChangeListener(this);
        polling = false;
    }

    @Override public void onStartTrackingTouch(SeekBar seekBar) {}
    @Override public void onStopTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Only user changes are applied. This keeps progress set by the polling handler from
        // writing back to the stream.
        if (fromUser) {
            // apply the new volume to the music stream on every progress change
            volume = (float) progress / (float) getMax();
            // Rounding up means any nonzero progress gives at least volume 1. For example,
            // progress 50 with a stream maximum of 15 gives 7.5, which becomes 8. The flag value 0
            // shows no system volume UI.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) Math.ceil(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)*volume), 0);
        }

    }
}
