/*
 * Builds a ConfigurableTabHost with its own fragment container and registers two tabs with
 * TabsAndDetailsManager. Each tab has an image indicator and an array of fragment classes. Because
 * Robolectric replaces TabHost's tab bar, tabs are switched through changeTab and the indicator is
 * read through ShadowTabHost. The test opens and closes a detail in the home tab and then switches
 * to search.
 */
package com.pelrivo.tools.library.widgets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.pelrivo.library.util.ImageViewIndicatorFactory;
import com.pelrivo.tools.library.widgets.DynamicTabManagerTest.HomeFragment;
import com.pelrivo.tools.library.widgets.DynamicTabManagerTest.HostActivity;
import com.pelrivo.tools.library.widgets.DynamicTabManagerTest.PageFragment;
import com.pelrivo.tools.library.widgets.DynamicTabManagerTest.SearchFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

/**
 * The TabHost-based navigator with image indicators, used as a caller would. Robolectric stands
 * in for TabHost's tab bar, so tabs are switched through the manager and the indicator is read
 * from the tab spec.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TabsAndDetailsManagerTest {

    /**
     * A separate id for the container placed inside the tab host; this is the container handed to
     * the manager.
     */
    private static final int CONTAINER_ID = 4712;

    /**
     * Implements the manager's own IFragmentData, which uses setData rather than
     * DynamicTabManager's onSetData.
     */
    public static class ArticleFragment extends PageFragment implements TabsAndDetailsManager.IFragmentData {
        Object[] data;

        @Override
        public void setData(Object... objects) {
            data = objects;
        }
    }

    @Test
    public void tabsShowTheirRootAndADetailCanBeOpenedAndClosed() {
        AppCompatActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        ConfigurableTabHost tabHost = new ConfigurableTabHost(activity);
        FrameLayout container = new FrameLayout(activity);
        container.setId(CONTAINER_ID);
        // The container goes inside the tab host and the tab host becomes the content view, so
        // fragments have an attached container to show in.
        tabHost.addView(container);
        activity.setContentView(tabHost);

        TabsAndDetailsManager manager = new TabsAndDetailsManager(activity, tabHost, CONTAINER_ID,
                new ImageViewIndicatorFactory(activity), false);
        // Index 0 of the class array is the tab's root, and later entries are details opened by
        // their index.
        manager.addTab(tabHost.newTabSpec("home"),
                ImageViewIndicatorFactory.createIndicatorOptions(activity, "Start", android.R.drawable.star_on, android.R.drawable.star_off),
                new Class<?>[]{HomeFragment.class, ArticleFragment.class}, null, TabsAndDetailsManager.RefreshOn.NONE);
        manager.addTab(tabHost.newTabSpec("search"),
                ImageViewIndicatorFactory.createIndicatorOptions(activity, "Suche", android.R.drawable.star_on, android.R.drawable.star_off),
                new Class<?>[]{SearchFragment.class}, null, TabsAndDetailsManager.RefreshOn.NONE);

        // The indicator is read from the tab spec; its content description is the label passed to
        // createIndicatorOptions.
        ShadowTabHost shadowTabHost = Shadow.extract(tabHost);
        ShadowTabHost.ShadowTabSpec searchSpec = Shadow.extract(shadowTabHost.getSpecByTag("search"));
        assertEquals("Suche", searchSpec.getIndicatorAsView().getContentDescription());

        manager.changeTab("home");
        assertEquals("home", manager.getCurrentTabTag());
        assertTrue(manager.getCurrentFragment() instanceof HomeFragment);

        // Index 1 picks ArticleFragment from the home tab's array, and "article-7" reaches its
        // setData.
        manager.showDetails(1, "article-7");
        ArticleFragment article = (ArticleFragment) manager.getCurrentFragment();
        assertArrayEquals(new Object[]{"article-7"}, article.data);
        assertTrue(manager.inDetailView());
        assertTrue(article.isVisible());

        // Closing the detail shows the root again and hides the article.
        manager.closeDetails();
        assertTrue(manager.getCurrentFragment() instanceof HomeFragment);
        assertTrue(manager.getCurrentFragment().isVisible());
        assertFalse(article.isVisible());

        manager.changeTab("search");
        assertEquals("search", manager.getCurrentTabTag());
        assertTrue(manager.getCurrentFragment() instanceof SearchFragment);
        assertTrue(manager.getCurrentFragment().isVisible());
    }
}
