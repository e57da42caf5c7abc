/*
 * Launches the app against the stub server as a returning user of type "1" and opens Home's second
 * tile. It then checks the resulting ArticleFragment: its title, subtitle and the HTML handed to
 * its WebView. Tapping the preview image must start the video player with the article's stream,
 * and the single linked recipe row must open RecipeFragment. The server is started once for the
 * class and stopped after it.
 */
package com.pelrivo.library.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelrivo.android.library.util.PreferencesHelper;
import com.pelrivo.library.R;
import com.pelrivo.library.activity.FullscreenVideoPlayerActivity;
import com.pelrivo.library.activity.MainActivity;
import com.pelrivo.library.fragment.recipe.RecipeFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/** J12 article: the Home article tile shows image, title, HTML body and its linked recipes. */
@RunWith(RobolectricTestRunner.class)
public class ArticleFragmentTest {

    /**
     * The server must be up before the first launch, because AppStart.open waits until HomeObject,
     * Recipe and Text rows have arrived.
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
    public void articleTileShowsTheArticleAndItsRecipeAndVideoOpen() throws Exception {
        // The article is for user types 1 and 3: the second tile of Home.
        PreferencesHelper.set(RuntimeEnvironment.getApplication(), "app_user_typs", "1");
        MainActivity activity = AppStart.launch();
        ((HomeFragment) activity.getCurrentFragment()).onRecyclerItemClick(null, 1);
        // Lets the fragment transaction from the tile click commit, so getCurrentFragment returns
        // the article.
        AppStart.idle();
        ArticleFragment article = (ArticleFragment) activity.getCurrentFragment();

        assertEquals("Suppen für kalte Tage", ((TextView) article.getView().findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Spezial", ((TextView) article.getView().findViewById(R.id.tv_subtitle)).getText().toString());
        WebView body = article.getView().findViewById(R.id.wv_content);
        // The shadow records the last loadDataWithBaseURL call, so the check reads the HTML given
        // to the WebView, not rendered text.
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("Drei Suppen, die schnell gehen."));

        article.getView().findViewById(R.id.iv_preview).performClick();
        // getNextStartedActivity returns and removes the intent the click recorded; no activity is
        // actually launched.
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullscreenVideoPlayerActivity.class.getName(), video.getComponent().getClassName());
        assertTrue(video.getStringExtra("streamURL").endsWith("media/clip/article-2.wav"));

        ViewGroup recipes = article.getView().findViewById(R.id.recipes_container);
        assertEquals(1, recipes.getChildCount());
        assertEquals("Kartoffelsuppe mit Majoran",
                ((TextView) recipes.getChildAt(0).findViewById(R.id.recipe_search_result_name)).getText().toString());
        // Clicking the recipe row, then idling, commits the transaction to RecipeFragment before
        // the check.
        recipes.getChildAt(0).performClick();
        AppStart.idle();
        assertTrue(activity.getCurrentFragment() instanceof RecipeFragment);
    }
}
