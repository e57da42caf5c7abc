/*
 * Opens the in-app browser from a Home tile and checks its title and start URL. It walks the web
 * view's history with the back and forward buttons, then closes the browser, which returns to Home
 * with the tab bar visible again.
 */
package com.pelrivo.library.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelrivo.android.library.util.PreferencesHelper;
import com.pelrivo.library.R;
import com.pelrivo.library.activity.MainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/** J13 in-app browser: the Home webview tile loads its page; back, forward and close work. */
@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppStart.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Test
    public void webviewTileLoadsThePageAndItsButtonsNavigateAndClose() throws Exception {
        // User type 1 is stored before launch; the test relies on position 11 of Home's list being
        // the webview tile with that type.
        PreferencesHelper.set(RuntimeEnvironment.getApplication(), "app_user_typs", "1");
        MainActivity activity = AppStart.launch();
        HomeFragment home = (HomeFragment) activity.getCurrentFragment();
        home.onRecyclerItemClick(null, 11);
        AppStart.idle();
        WebViewFragment browser = (WebViewFragment) activity.getCurrentFragment();
        View view = browser.getView();
        WebView web = view.findViewById(R.id.webview_fragment_webview);
        // The stub server's base URL is the page the tile opens, as the assertion below checks.
        String start = StubServer.start(StubServer.DEFAULT_PORT).getBaseUrl();

        assertEquals("Sendung verpasst?", ((TextView) view.findViewById(R.id.tv_title_header_fragmentwebview)).getText().toString());
        assertEquals(start, web.getUrl());

        // The page loads; the user follows a link on it, then walks back and forward.
        shadowOf(web).pushEntryToHistory(start);
        // The shadow web view's history gets explicit entries for both pages, so the back and
        // forward buttons have a list to move through.
        web.loadUrl(start + "rezept/1");
        shadowOf(web).pushEntryToHistory(start + "rezept/1");
        view.findViewById(R.id.iv_web_navigation_back_button_fragment_recipe).performClick();
        assertEquals(start, web.getUrl());
        view.findViewById(R.id.iv_web_navigation_forward_button_fragment_recipe).performClick();
        assertEquals(start + "rezept/1", web.getUrl());

        // The close button leaves the browser, which is checked by the return to Home.
        view.findViewById(R.id.iv_back_button_fragment_recipe).performClick();
        AppStart.idle();
        assertTrue(activity.getCurrentFragment() instanceof HomeFragment);
        // The tab bar is visible again once the browser is closed.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tabbar).getVisibility());
    }
}
