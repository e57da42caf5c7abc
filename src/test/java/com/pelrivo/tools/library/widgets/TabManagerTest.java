/*
 * Uses TabManager with the host activity and fragments from DynamicTabManagerTest. Two tabs are
 * registered by class through chained addTab calls, each with its indicator view. A detail shown
 * in the home tab survives a switch to search and back. Back then removes it once and returns
 * false at the root.
 */
package com.pelrivo.tools.library.widgets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.pelrivo.tools.library.widgets.DynamicTabManagerTest.DetailFragment;
import com.pelrivo.tools.library.widgets.DynamicTabManagerTest.HomeFragment;
import com.pelrivo.tools.library.widgets.DynamicTabManagerTest.HostActivity;
import com.pelrivo.tools.library.widgets.DynamicTabManagerTest.SearchFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The older navigator keyed by fragment class, used as a caller would: tabs, a detail, Back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TabManagerTest {

    @Test
    public void aTabKeepsItsDetailAndBackReturnsToTheRoot() {
        AppCompatActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        View home = new View(activity);
        View search = new View(activity);
        // 4711 matches the id HostActivity gives its FrameLayout, so fragments are placed in that
        // container.
        TabManager manager = new TabManager(activity, 4711)
                .addTab(HomeFragment.class, home)
                .addTab(SearchFragment.class, search);

        home.performClick();
        assertTrue(manager.getCurrentFragment() instanceof HomeFragment);
        assertTrue(home.isSelected());

        // The single argument reaches DetailFragment.onSetData as a one-element array.
        manager.show(DetailFragment.class).setData("recipe").commit();
        DetailFragment detail = (DetailFragment) manager.getCurrentFragment();
        assertArrayEquals(new Object[]{"recipe"}, detail.data);

        search.performClick();
        assertTrue(manager.getCurrentFragment() instanceof SearchFragment);
        assertFalse(home.isSelected());

        home.performClick();
        // Returning to home shows the same detail instance again.
        assertSame(detail, manager.getCurrentFragment());

        assertTrue(manager.onBackPressed());
        assertTrue(manager.getCurrentFragment() instanceof HomeFragment);
        // At the root Back is not handled, which leaves it to the activity.
        assertFalse(manager.onBackPressed());
    }
}
