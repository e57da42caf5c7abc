/*
 * Activity that plays one video named by the VIDEO_URI string extra and closes itself when
 * playback completes. onCreate inflates the layout, checks the extra, registers this activity as
 * completion listener and starts playback; onCompletion then finishes the activity.
 */
package com.pelrivo.android.library.media;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import com.pelrivo.android.library.R;

import com.pelrivo.android.library.util.Logger;
import org.apache.commons.lang3.StringUtils;

public class VideoPlayer extends Activity implements MediaPlayer.OnCompletionListener {
	
	private static final String TAG = VideoPlayer.class.getSimpleName();

	private VideoView videoView = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_player);
		
		Intent intent = getIntent();
		String videoUri = intent.getStringExtra("VIDEO_URI");
		// A null or empty extra throws IllegalArgumentException before the video view is looked
		// up.
		if (StringUtils.isEmpty(videoUri)) {
			throw new IllegalArgumentException("missing video uri in extras with key VIDEO_URI");
		}
		videoView = (VideoView)findViewById(R.id.video_view);
		// Registered before start so that the end of playback reaches onCompletion and closes the
		// activity.
		videoView.setOnCompletionListener(this);
		Logger.i(TAG, "play video with uri: " + videoUri);
		videoView.setVideoURI(Uri.parse(videoUri));
		videoView.start();
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		finish();
	}
}
