/*
 * Starts the app the way the system does, through SplashActivity against the stub server, and
 * checks which screen the main activity then shows. Each start first waits for recipes from the
 * server to be in Realm. It then marks the first start as done, lets the splash hand over to
 * MainActivity and opens that intent. The launcher test checks the home feed is visible. The
 * deep-link test runs one start per link and checks the fragment or follow-up activity each link
 * leads to.
 */
package com.pelrivo.library.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.pelrivo.android.library.util.PreferencesHelper;
import com.pelrivo.data.library.KonsoleDataManager;
import com.pelrivo.library.data.v2.recipe.Recipe;
import com.pelrivo.library.fragment.AppStart;
import com.pelrivo.library.fragment.HomeFragment;
import com.pelrivo.library.fragment.cookingevent.CookingeventDetailFragment;
import com.pelrivo.library.fragment.form.ReporterUploadFormFragment;
import com.pelrivo.library.fragment.recipe.RecipeFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import server.StubServer;

/** J1 start from the launcher intent with the stub server's content, J3 deep links open their screens. */
@RunWith(RobolectricTestRunner.class)
public class LauncherStartTest {

    @BeforeClass
    public static void startStubServer() throws Exception {
        // Started once for the class, because the content load that every start waits for depends
        // on it.
        AppStart.startServer();
    }

    @AfterClass
    public static void stopStubServer() {
        StubServer.stop();
    }

    /**
     * Waits for the content the app's start loads from the stub server, sends the intent to
     * SplashActivity (a second start) and opens the main activity it starts.
     */
    private static MainActivityBase start(Intent intent) throws InterruptedException {
        // Without this wait the splash could hand over before any server content exists, and the
        // home feed would be empty.
        AppStart.waitFor(() -> KonsoleDataManager.getInstance().getRealm().where(Recipe.class).count() > 0);
        // With first_start false the splash skips the welcome screen and starts the main activity
        // on its own, which the assertion below relies on.
        PreferencesHelper.set(RuntimeEnvironment.getApplication(), "first_start", false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // Runs the splash's posted work, so its startActivity call has happened.
        AppStart.idle();
        // Robolectric does not launch started activities, so the intent is taken from the queue
        // and opened by hand.
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        return AppStart.open(main);
    }

    @Test
    public void launcherIntentReachesHomeWithTheServersContent() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Resolved from the manifest's launcher entry, so this also checks that the manifest
        // points at SplashActivity.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        MainActivityBase activity = start(launcher);
        assertTrue(activity.getCurrentFragment() instanceof HomeFragment);

        // The first item of the stub server's homefeed.
        ArrayList<View> shown = new ArrayList<>();
        // findViewsWithText collects views whose text contains the string, ignoring case. isShown
        // then requires the first match and all its parents to be visible.
        activity.getWindow().getDecorView().findViewsWithText(shown, "Kartoffelsuppe mit Majoran", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(!shown.isEmpty() && shown.get(0).isShown());
    }

    @Test
    public void deepLinksOpenTheirScreens() throws Exception {
        // The two arrays are parallel: link i must open screen i, and the link doubles as the
        // assertion message on failure.
        String[] links = {"ardbuffet://rezept/1", "ardbuffet://kochevent/ABC123", "ardbuffet://upload/recipe"};
        Class<?>[] screens = {RecipeFragment.class, CookingeventDetailFragment.class, ReporterUploadFormFragment.class};
        for (int i = 0; i < links.length; i++) {
            Fragment shown = start(new Intent(Intent.ACTION_VIEW, Uri.parse(links[i]))).getCurrentFragment();
            assertEquals(links[i], screens[i], shown.getClass());
        }
        // A recipe the server does not have: the recipe screen stays empty and the app runs on.
        assertFalse(start(new Intent(Intent.ACTION_VIEW, Uri.parse("ardbuffet://rezept/999"))).isFinishing());
        // The gallery link ends in MainActivity, which starts the gallery activity itself, so
        // main's next started intent is the one checked.
        Activity main = start(new Intent(Intent.ACTION_VIEW, Uri.parse("ardbuffet://gallery/herbstmarkt")));
        Intent gallery = shadowOf(main).getNextStartedActivity();
        assertEquals(FullscreenGalleryActivity.class.getName(), gallery.getComponent().getClassName());
    }
}
