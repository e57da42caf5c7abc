/*
 * Opens the tip detail screen against a stub server shared by the class and checks what it shows
 * and what its image starts. Tip 1 is reached through Home's location item: its title, author,
 * text and dated version line are shown, no video mark appears, and a click on the image starts
 * the fullscreen preview with that image's address. Tip 2 is then opened directly with id 2 and,
 * having a video, shows the mark and starts the video player with the stream address and title.
 * The tip texts come from the stub server, so the screen is polled until its title appears before
 * anything else is checked.
 */
package com.pelrivo.library.fragment.reporter.view.hieristesschoen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pelrivo.android.library.util.PreferencesHelper;
import com.pelrivo.library.R;
import com.pelrivo.library.activity.FullscreenImagePreviewActivity;
import com.pelrivo.library.activity.FullscreenVideoPlayerActivity;
import com.pelrivo.library.activity.MainActivity;
import com.pelrivo.library.fragment.AppStart;
import com.pelrivo.library.fragment.HomeFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/**
 * J37 tip detail: Home's "location" item shows the tip the stub server holds; its image opens the
 * preview, and a tip with a video opens the player.
 */
@RunWith(RobolectricTestRunner.class)
public class ReporterDetailFragmentTest {

    /** Home position of the "location" item (tip 1) for user type 1 (every item shown). */
    private static final int HOME_LOCATION = 10;

    @BeforeClass
    public static void startServer() throws Exception {
        AppStart.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void tipShowsItsTextsAndImageOrVideoOpensFullscreen() throws Exception {
        // Stored before launch so the Home list is built with every item and position 10 is the
        // location item.
        PreferencesHelper.set(RuntimeEnvironment.getApplication(), "app_user_typs", "1");
        MainActivity activity = AppStart.launch();
        ((HomeFragment) activity.getCurrentFragment()).onRecyclerItemClick(null, HOME_LOCATION);
        // Lets the detail fragment replace Home before its view is taken below.
        AppStart.idle();
        View detail = activity.getCurrentFragment().getView();
        // The title is the last thing to fill in when the tip arrives, so waiting for it lets the
        // checks after it run on loaded data.
        AppStart.waitFor(() -> "Aussicht am Bärensee".equals(text(detail, R.id.tv_title)));
        assertEquals("Redaktion", text(detail, R.id.tv_author));
        assertEquals("Rundweg mit Blick über den See, Einkehr am Ufer.", text(detail, R.id.tv_content));
        // The date is only required to be non-empty, since its formatting is not pinned down here.
        assertTrue(text(detail, R.id.tv_date).length() > 0);
        // The version line is derived from the shown date, so both must agree.
        assertEquals("Stand: " + text(detail, R.id.tv_date), text(detail, R.id.tv_version));
        // A tip without a video keeps the play mark hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.iv_video).getVisibility());

        detail.findViewById(R.id.iv_preview).performClick();
        // Robolectric records the started activity instead of showing it, so the intent is read
        // from the shadow.
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullscreenImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertTrue(preview.getStringExtra("IMAGE_URL_KEY").endsWith("media/img/location-1.png"));

        // Back, then tip 2, which has a video, opened as a marker tap on the map opens a tip.
        activity.onBackPressed();
        // Lets the back navigation finish before another fragment is shown.
        AppStart.idle();
        // The tip id 2 is passed as data to the shown fragment, the same route a marker tap on the
        // map takes.
        activity.getTabManager().show(ReporterDetailFragment.class).setData(2L).commit();
        AppStart.idle();
        View videoTip = activity.getCurrentFragment().getView();
        AppStart.waitFor(() -> "Weinwanderweg Uhlbach".equals(text(videoTip, R.id.tv_title)));
        // Tip 2 has a video, so the play mark is visible and the image click starts the player
        // instead of the preview.
        assertEquals(View.VISIBLE, videoTip.findViewById(R.id.iv_video).getVisibility());
        videoTip.findViewById(R.id.iv_preview).performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullscreenVideoPlayerActivity.class.getName(), video.getComponent().getClassName());
        // The stream address ends with the clip path the stub server serves for tip 2.
        assertTrue(video.getStringExtra("streamURL").endsWith("media/clip/location-2.wav"));
        assertEquals("Weinwanderweg Uhlbach", video.getStringExtra("title"));
    }
}
