/*
 * Runs Home against a stub server whose data directory is a temporary copy of stubs/server/data,
 * so a test can edit a feed file without changing the source files. The first test sets the
 * user-type preference, compares the grid's item counts for types "2" and "1", then taps
 * positions. Each tap either starts an activity, whose intent is checked, or changes the current
 * fragment, with a return to Home between fragment taps. The second test edits homefeed.json,
 * forces a HomeObject refresh and waits until both the stored object and its grid card show the
 * new title.
 */
package com.pelrivo.library.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrivo.android.library.util.PreferencesHelper;
import com.pelrivo.data.library.KonsoleDataManager;
import com.pelrivo.library.R;
import com.pelrivo.library.activity.FullscreenGalleryActivity;
import com.pelrivo.library.activity.FullscreenVideoPlayerActivity;
import com.pelrivo.library.activity.MainActivity;
import com.pelrivo.library.data.v2.home.HomeObject;
import com.pelrivo.library.fragment.form.ReporterUploadFormFragment;
import com.pelrivo.library.fragment.form.StainHelpFormFragment;
import com.pelrivo.library.fragment.recipe.RecipeFragment;
import com.pelrivo.library.fragment.reporter.view.hieristesschoen.ReporterDetailFragment;
import com.pelrivo.library.fragment.reporter.view.hieristesschoen.ReporterOverviewMapFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import server.StubServer;

/**
 * J11 Home feed: the grid shows the HomeObjects for the profile's user types and a tap routes by
 * datatyp. J7 content sync as seen in the app: a feed changed on the server shows on Home.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /**
     * Shared by both tests and both class hooks. The second test writes into it, so its edit stays
     * for any test that runs after it in this class.
     */
    private static Path data;

    @BeforeClass
    public static void startServerOnACopyOfItsData() throws Exception {
        data = Files.createTempDirectory("stubdata");
        Path source = new File("stubs/server/data").toPath();
        // Files.walk visits the root first and parents before children, so each directory is
        // created before the files inside it. Files.copy of a directory makes an empty one.
        // REPLACE_EXISTING covers the root, which createTempDirectory already made.
        try (Stream<Path> files = Files.walk(source)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                // relativize turns stubs/server/data/feeds/homefeed.json into feeds/homefeed.json,
                // which is then resolved under the temporary directory.
                Files.copy(file, data.resolve(source.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // Set before the server starts, so the started server can pick up the copied directory.
        System.setProperty("stubserver.data", data.toString());
        AppStart.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
        // Cleared so the path does not carry over to test classes run later in the same JVM.
        System.clearProperty("stubserver.data");
    }

    private static RecyclerView grid(HomeFragment home) {
        return home.getView().findViewById(R.id.recycler_view);
    }

    /**
     * Calls HomeFragment's item handler with a null view, as a grid tap would. It then idles so
     * the fragment transaction commits before the current fragment is read.
     */
    private static Fragment tap(MainActivity activity, HomeFragment home, int position) {
        home.onRecyclerItemClick(null, position);
        AppStart.idle();
        return activity.getCurrentFragment();
    }

    /**
     * Idling after onBackPressed lets the pop of the back stack finish before the current fragment
     * is read.
     */
    private static Fragment back(MainActivity activity) {
        activity.onBackPressed();
        AppStart.idle();
        return activity.getCurrentFragment();
    }

    @Test
    public void gridFollowsTheUserTypesAndEachTapRoutesByDatatyp() throws Exception {
        // The type is set before launch so Home's first load already uses it.
        PreferencesHelper.set(RuntimeEnvironment.getApplication(), "app_user_typs", "2");
        MainActivity activity = AppStart.launch();
        HomeFragment home = (HomeFragment) activity.getCurrentFragment();
        // The article is for user types 1 and 3 only.
        assertEquals(11, grid(home).getAdapter().getItemCount());

        // After switching to "1", onVisibilityChange(true) makes Home rebuild its list. One more
        // item, the article, appears: 11 becomes 12.
        PreferencesHelper.set(activity, "app_user_typs", "1");
        home.onVisibilityChange(true);
        assertEquals(12, grid(home).getAdapter().getItemCount());

        // Positions 2 and 3 start activities rather than fragments, so their intents are read from
        // the shadow right away with no idle.
        home.onRecyclerItemClick(null, 2);
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullscreenVideoPlayerActivity.class.getName(), video.getComponent().getClassName());
        assertTrue(video.getStringExtra("streamURL").endsWith("media/clip/home-3.wav"));
        home.onRecyclerItemClick(null, 3);
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullscreenGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals("herbstmarkt", gallery.getStringExtra("ARTICLE_ID_KEY"));

        // Each tap opens its screen; the user goes back to Home before the next one.
        assertEquals(RecipeFragment.class, tap(activity, home, 0).getClass());
        // Only this first return is checked; the later back calls rely on the same behaviour.
        assertEquals(HomeFragment.class, back(activity).getClass());
        assertEquals(ArticleFragment.class, tap(activity, home, 1).getClass());
        back(activity);
        // Suggestion for user type 1 without a difficulty: recipe 1.
        assertEquals(RecipeFragment.class, tap(activity, home, 4).getClass());
        back(activity);
        // Positions are not tapped in index order. Each index depends on the order of the stub
        // feed as filtered for user type 1.
        assertEquals(ReporterOverviewMapFragment.class, tap(activity, home, 7).getClass());
        back(activity);
        assertEquals(ReporterDetailFragment.class, tap(activity, home, 10).getClass());
        back(activity);
        assertEquals(ReporterUploadFormFragment.class, tap(activity, home, 8).getClass());
        back(activity);
        assertEquals(StainHelpFormFragment.class, tap(activity, home, 6).getClass());
        back(activity);
        // Position 11 is the last of the 12 items and opens a WebViewFragment; no back follows
        // because the test ends here.
        assertEquals(WebViewFragment.class, tap(activity, home, 11).getClass());
    }

    @Test
    public void aFeedChangedOnTheServerShowsOnHomeAfterTheUpdate() throws Exception {
        // No user type is set in this test, so the grid shows the items for a user without types.
        MainActivity activity = AppStart.launch();
        HomeFragment home = (HomeFragment) activity.getCurrentFragment();
        // The edit goes to the temporary copy under data, which the running server serves.
        File feed = data.resolve("feeds/homefeed.json").toFile();
        String json = new String(Files.readAllBytes(feed.toPath()), StandardCharsets.UTF_8);
        Files.write(feed.toPath(), json.replace("Pfannkuchen wenden", "Pfannkuchen richtig wenden")
                .getBytes(StandardCharsets.UTF_8));

        // forceUpdateAsync loads on a background thread. waitFor keeps idling the main looper
        // until the stored card with id 3 has the new title, for up to 30 seconds.
        KonsoleDataManager.getInstance().forceUpdateAsync(HomeObject.class);
        AppStart.waitFor(() -> {
            HomeObject card = KonsoleDataManager.getInstance().getRealm().where(HomeObject.class).equalTo("id", 3L).findFirst();
            return card != null && "Pfannkuchen richtig wenden".equals(card.getTitle());
        });

        // The user scrolls down to the video card, the second one for a user without types.
        grid(home).scrollToPosition(1);
        // The stored change alone is not enough; the grid must also rebind the card.
        // findViewHolderForAdapterPosition stays null until position 1 is laid out, so the wait
        // polls until the bound text matches.
        AppStart.waitFor(() -> {
            RecyclerView.ViewHolder card = grid(home).findViewHolderForAdapterPosition(1);
            return card != null && "Pfannkuchen richtig wenden".equals(
                    ((TextView) card.itemView.findViewById(R.id.griditem_home_text)).getText().toString());
        });
    }
}
