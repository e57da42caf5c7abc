/*
 * Opens the full-screen gallery and image preview activities with the extras their callers set. It
 * checks what they show once content arrives from the stub server or from a local file. The server
 * is started once for the whole class. Each test builds its activity with setup and then hands a
 * view condition to AppStart.waitFor, because images and gallery data arrive after the activity is
 * created.
 */
package com.pelrivo.library.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.pelrivo.library.R;
import com.pelrivo.library.fragment.AppStart;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import server.StubServer;

/**
 * J14 gallery (from Home or a deep link) and J16 full-screen image preview (by URL
 * from an article or location tip, by path from the upload form) against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FullscreenMediaActivitiesTest {

    /**
     * Image URLs in the tests point at the stub server on its default port.
     */
    private static final String BASE = "http://127.0.0.1:" + StubServer.DEFAULT_PORT + "/";

    /**
     * Started once before all tests of the class and stopped after the last one.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        AppStart.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Test
    public void galleryPagesTheImagesTheServerHoldsWithCounterAndCaption() throws InterruptedException {
        // The article id selects the gallery the stub server holds, and the title is shown as
        // given. The pubdate is the placeholder the existing comment below describes.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullscreenGalleryActivity.class)
                .putExtra("ARTICLE_ID_KEY", "herbstmarkt")
                .putExtra("ARTICLE_TITLE", "Herbstmarkt")
                .putExtra("ARTICLE_PUBDATE", "pubdate_missing");
        FullscreenGalleryActivity activity = Robolectric.buildActivity(FullscreenGalleryActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.fullscreen_gallery_pager);
        TextView counter = activity.findViewById(R.id.fullscreen_gallery_counter);
        TextView caption = activity.findViewById(R.id.fullscreen_gallery_caption);

        // Waits for the adapter, which comes with the gallery data, before the page count is read.
        AppStart.waitFor(() -> pager.getAdapter() != null);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Herbstmarkt", ((TextView) activity.findViewById(R.id.fullscreen_gallery_title)).getText().toString());
        // HomeFragment hands on HomeObject's "no date" placeholder, which shows no date.
        assertEquals(View.GONE, activity.findViewById(R.id.fullscreen_gallery_pubdate).getVisibility());
        // The counter is one-based: page 0 of 3 shows 1 / 3.
        assertEquals("1 / 3", counter.getText().toString());
        assertEquals("Kürbisse am Stand", caption.getText().toString());

        // Jumps to the last page without animation, so the counter updates at once. That page has
        // no caption, so the caption view is hidden.
        pager.setCurrentItem(2, false);
        assertEquals("3 / 3", counter.getText().toString());
        assertEquals(View.GONE, caption.getVisibility());
    }

    @Test
    public void galleryTheServerDoesNotKnowShowsTheErrorText() throws InterruptedException {
        // An id the stub server does not know. Only the article id is set.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullscreenGalleryActivity.class)
                .putExtra("ARTICLE_ID_KEY", "gibt-es-nicht");
        FullscreenGalleryActivity activity = Robolectric.buildActivity(FullscreenGalleryActivity.class, intent).setup().get();
        View error = activity.findViewById(R.id.fullscreen_gallery_error);

        // Once the error view shows, the progress view must be gone.
        AppStart.waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.fullscreen_gallery_progress).getVisibility());
    }

    @Test
    public void previewShowsTheImageAtTheUrl() throws InterruptedException {
        // Loaded from the stub server by URL. The wait is met as soon as any drawable is set.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullscreenImagePreviewActivity.class)
                .putExtra("IMAGE_URL_KEY", BASE + "media/img/home-4.png?w=320&h=180");
        FullscreenImagePreviewActivity activity = Robolectric.buildActivity(FullscreenImagePreviewActivity.class, intent).setup().get();
        ImageView image = activity.findViewById(R.id.fullscreen_image_preview_image);

        AppStart.waitFor(() -> image.getDrawable() != null);
    }

    @Test
    public void previewShowsTheLocalFileAtThePath() throws Exception {
        // Writes a 40 by 30 PNG into the app's cache dir, so the path extra names a real image
        // file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "preview.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullscreenImagePreviewActivity.class)
                .putExtra("IMAGE_PATH_KEY", file.getAbsolutePath());
        FullscreenImagePreviewActivity activity = Robolectric.buildActivity(FullscreenImagePreviewActivity.class, intent).setup().get();
        ImageView image = activity.findViewById(R.id.fullscreen_image_preview_image);

        AppStart.waitFor(() -> image.getDrawable() != null);
    }
}
