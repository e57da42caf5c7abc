/*
 * Starts VideoPlayer with a VIDEO_URI extra through Robolectric's activity controller and inspects
 * its VideoView through the shadow. The view should hold exactly that URI and be in the started
 * state, and the activity should not be finishing yet. Once the completion listener fires, the
 * activity should finish.
 */
package com.pelrivo.android.library.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.VideoView;

import com.pelrivo.android.library.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVideoView;

/** The plain video activity, started with a local file URI as a caller would start it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VideoPlayerTest {

    @Test
    public void playsTheGivenUriAndClosesAtItsEnd() {
        String uri = "file://" + RuntimeEnvironment.getApplication().getFilesDir() + "/clip.mp4";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayer.class).putExtra("VIDEO_URI", uri);
        ActivityController<VideoPlayer> controller = Robolectric.buildActivity(VideoPlayer.class, intent).setup();
        VideoPlayer player = controller.get();
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.video_view));

        assertEquals(uri, video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertFalse(player.isFinishing());

        // The end of playback is simulated by calling the listener the activity set on the view.
        // The test passes null as the MediaPlayer, so the listener must not depend on that
        // argument.
        video.getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());
    }
}
