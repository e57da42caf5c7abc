/*
 * Checks that the app's Application loads an image into an ImageView through the app's own Glide
 * requests, and that it has set the upload service namespace.
 */
package de.zalmebex.ardbuffet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import de.swr.ard_buffet.R;
import de.zalmebex.ardbuffet.util.GlideApp;
import de.zalmebex.ardbuffet.util.GlideRequests;

import net.gotev.uploadservice.UploadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's Application: upload namespace, and image loading through the app's Glide requests with
 * the placeholder shown while the image loads.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

    @Test
    public void imagesLoadThroughTheAppsGlideRequestsShowingThePlaceholder() {
        // Getting the application first makes Robolectric create it, so its startup has run before
        // the static namespace is read.
        Application app = (Application) RuntimeEnvironment.getApplication();
        assertEquals("de.swr.ard_buffet", UploadService.NAMESPACE);
        assertTrue(GlideApp.with(app) instanceof GlideRequests);

        ImageView imageView = new ImageView(app);
        // The URL points at port 1 on the loopback address, so the non-null check can only pass on
        // a drawable set before any download finishes.
        app.glideInImage(app, "http://127.0.0.1:1/none.png", R.drawable.fallback_detail_view, imageView);

        assertNotNull(imageView.getDrawable());
    }
}
