/*
 * Hosts DynamicTabManager in a minimal AppCompat activity that has one FrameLayout container and
 * two tabs switched by clicking their indicator views. The tests cover a history kept per tab and
 * Back walking it, the manager-wide clear-history setting, and a fragment that handles Back
 * itself. The nested activity and fragment classes are shared with TabManagerTest and
 * TabsAndDetailsManagerTest.
 */
package com.pelrivo.tools.library.widgets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Tab navigation with a history per tab (J4): tabs, a detail inside a tab, and Back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DynamicTabManagerTest {

    /**
     * The container in HostActivity gets this id, and the manager is built with the same id, so
     * fragments land in that FrameLayout.
     */
    private static final int CONTAINER_ID = 4711;

    public static class HostActivity extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate, because AppCompat needs an AppCompat theme
            // when the activity is created.
            setTheme(androidx.appcompat.R.style.Theme_AppCompat);
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            container.setId(CONTAINER_ID);
            setContentView(container);
        }
    }

    public static class PageFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Each page shows its own simple class name, which gives it a real view so isVisible()
            // can be checked.
            TextView view = new TextView(getContext());
            view.setText(getClass().getSimpleName());
            return view;
        }
    }

    public static class HomeFragment extends PageFragment {
    }

    public static class SearchFragment extends PageFragment {
    }

    /**
     * Keeps the arguments given to show(...).setData(...), so a test can check what arrived.
     */
    public static class DetailFragment extends PageFragment implements IFragmentData {
        Object[] data;

        @Override
        public void onSetData(Object... data) {
            this.data = data;
        }
    }

    /**
     * Records that Back reached it and returns true, which tells the manager that Back was
     * handled.
     */
    public static class FormFragment extends PageFragment implements OnBackPressedListener {
        boolean backSeen;

        @Override
        public boolean onBackPressed() {
            backSeen = true;
            return true;
        }
    }

    private DynamicTabManager manager;
    private View homeIndicator;
    private View searchIndicator;

    @Before
    public void setUp() {
        AppCompatActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        homeIndicator = new View(activity);
        searchIndicator = new View(activity);
        manager = new DynamicTabManager(activity, CONTAINER_ID);
        // The indicator views are what the tests click to switch tabs.
        manager.addTab(new Tab(HomeFragment.class, homeIndicator));
        manager.addTab(new Tab(SearchFragment.class, searchIndicator));
    }

    @Test
    public void tabsKeepTheirHistoryAndBackWalksIt() {
        // Clicking the indicator shows the tab's root fragment and marks the indicator selected.
        homeIndicator.performClick();
        assertTrue(manager.getCurrentFragment() instanceof HomeFragment);
        assertTrue(manager.getCurrentFragment().isVisible());
        assertTrue(homeIndicator.isSelected());

        // commit() returns true, and the arguments arrive in onSetData in the order they were
        // given.
        assertTrue(manager.show(DetailFragment.class).setData("recipe", 42).commit());
        DetailFragment detail = (DetailFragment) manager.getCurrentFragment();
        assertArrayEquals(new Object[]{"recipe", 42}, detail.data);
        assertTrue(detail.isVisible());
        assertTrue(manager.isCurrentTabInDetail());

        // Switching tabs hides the detail but keeps it in the home tab's history.
        searchIndicator.performClick();
        assertTrue(manager.getCurrentFragment() instanceof SearchFragment);
        assertTrue(searchIndicator.isSelected());
        assertFalse(homeIndicator.isSelected());
        assertFalse(detail.isVisible());

        // Back to Home: the detail opened there is shown again.
        manager.changeTab(HomeFragment.class.getSimpleName());
        // The same instance comes back, not a new one.
        assertSame(detail, manager.getCurrentFragment());
        assertTrue(detail.isVisible());

        // Back takes the detail off the home tab's history and shows the root again.
        assertTrue(manager.onBackPressed());
        assertTrue(manager.getCurrentFragment() instanceof HomeFragment);
        assertTrue(manager.getCurrentFragment().isVisible());
        assertFalse(detail.isVisible());

        // At the root of the tab Back is left to the activity.
        assertFalse(manager.onBackPressed());
    }

    @Test
    public void aManagerWideClearHistoryReturnsEveryTabToItsRoot() {
        // Must be set before navigating; after that, a change of tab drops every tab's details.
        manager.setClearHistoryOnChange();
        homeIndicator.performClick();
        manager.show(DetailFragment.class).commit();

        searchIndicator.performClick();
        // Going back to home finds its root, because the detail was cleared on the tab change.
        homeIndicator.performClick();

        assertTrue(manager.getCurrentFragment() instanceof HomeFragment);
        assertFalse(manager.isCurrentTabInDetail());
    }

    @Test
    public void aFragmentThatHandlesBackKeepsItsPlace() {
        homeIndicator.performClick();
        manager.show(FormFragment.class).commit();
        FormFragment form = (FormFragment) manager.getCurrentFragment();

        // FormFragment consumed Back, so the manager reports it handled and keeps the form on top.
        assertTrue(manager.onBackPressed());
        assertTrue(form.backSeen);
        assertSame(form, manager.getCurrentFragment());
    }
}
