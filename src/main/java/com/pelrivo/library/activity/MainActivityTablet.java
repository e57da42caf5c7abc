/*
 * Tablet main screen that hosts every top-level section as a tab of a DynamicTabManager bound to
 * the container view, with a side drawer whose items select the tabs. onCreate builds the manager,
 * registers the drawer tabs through setupDrawer, then after a short delay opens Home and applies
 * any extras on the launch intent. Tabs are keyed by their fragment's simple class name, which
 * isInHomeTab and the tab-change listener both compare against. Full-screen forms are opened as
 * tabs and closed by returning to the previous tab, and activity results are forwarded to the
 * upload form when it is showing.
 */
package com.pelrivo.library.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.pelrivo.library.Application;
import com.pelrivo.library.R;
import com.pelrivo.library.fragment.CookBookFragment;
import com.pelrivo.library.fragment.HomeFragment;
import com.pelrivo.library.fragment.ImprintFragment;
import com.pelrivo.library.fragment.ProfileFragment;
import com.pelrivo.library.fragment.SettingsFragment;
import com.pelrivo.library.fragment.ShoppingListFragment;
import com.pelrivo.library.fragment.cookingevent.CookingeventFragment;
import com.pelrivo.library.fragment.form.ReporterUploadFormFragment;
import com.pelrivo.library.fragment.form.StainHelpFormFragment;
import com.pelrivo.library.fragment.recipe.RecipeSearchFragment;
import com.pelrivo.library.fragment.reporter.view.hieristesschoen.ReporterOverviewMapFragment;
import com.pelrivo.library.util.ShowHelper;
import com.pelrivo.tools.library.widgets.DynamicTabManager;
import com.pelrivo.tools.library.widgets.OnTabChangeListener;
import com.pelrivo.tools.library.widgets.Tab;

public class MainActivityTablet extends MainActivityBase {
    private String tablink = null;

    @Override
    public boolean isInHomeTab() {
        // True only when the current tab tag equals HomeFragment's simple class name.
        return tabManager.getCurrentTab().equals(HomeFragment.class.getSimpleName());
    }

    @Override
    public void closeFullscreenFormFragment() {
        tabManager.showPrevious().commit();
    }

    @Override
    public void openFullscreenFormTab(Class<? extends Fragment> fragment, Object data) {
        // The data is attached to the shown tab before commit, so the fragment receives it as part
        // of the same transaction.
        tabManager.show(fragment).setData(data).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on only while the upload form is the visible tab, and only to its
        // first page; any other tab leaves the result to the base class.
        if (tabManager.getCurrentFragment() instanceof ReporterUploadFormFragment) {
            ((ReporterUploadFormFragment) tabManager.getCurrentFragment()).getPage(0).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(Application.getResourceHelper().getSplashBackground(getApplicationContext()));
        setContentView(R.layout.activity_main_tablet);
        // Must be created before setupDrawer, which registers tabs on it.
        tabManager = new DynamicTabManager(this, R.id.container);
        setupDrawer();
        tabManager.setOnTabChangeListener(new OnTabChangeListener() {
            @Override
            public void OnTabChanged(String oldTabTag, String newTabTag) {
                // Re-selecting the same tab reports equal tags and is ignored here.
                if (!newTabTag.equals(oldTabTag)) {
                    if (newTabTag.equals(HomeFragment.class.getSimpleName())) {
                        // Clear HomeFragment history when changing back to home
                        tabManager.removeTabHistory(HomeFragment.class.getSimpleName());
                    }
                }
            }
        });
        // The 100 ms delay lets the drawer tabs and layout settle before the first tab is shown
        // and the intent extras are handled; opening Home first means a deep-link target is shown
        // on top of it.
        findViewById(R.id.container).postDelayed(new Runnable() {
            @Override
            public void run() {
                openHomeTab();
                checkForExtras(getIntent());
            }
        }, 100);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Clears the video flag when coming back to the screen, so a finished playback no longer
        // counts as playing.
        if (isPlayingVideo()) {
            setIsPlayingVideo(false);
        }
    }


    /**
     * Each Tab pairs a fragment class with the drawer view that selects it; Home uses the header
     * title as its view and the home item as an extra indicator.
     */
    private void setupDrawer() {
        tabManager.setClearHistoryOnChange();
        tabManager
                .addTab(new Tab(HomeFragment.class, findViewById(R.id.listitem_drawer_header_title)).addIndicatorView(findViewById(R.id.drawer_item_home)).setClearHistoryOnChange().setResetOnReClick())
                .addTab(new Tab(RecipeSearchFragment.class, findViewById(R.id.drawer_item_recipe_search)).setResetOnReClick())
                .addTab(new Tab(CookBookFragment.class, findViewById(R.id.drawer_item_cookbook)).setResetOnReClick())
                .addTab(new Tab(ShoppingListFragment.class, findViewById(R.id.drawer_item_shopping_list)).setResetOnReClick())
                .addTab(new Tab(CookingeventFragment.class, findViewById(R.id.drawer_item_cookevent)).setResetOnReClick())
                .addTab(new Tab(ProfileFragment.class, findViewById(R.id.drawer_item_profile)).setResetOnReClick())
                .addTab(new Tab(StainHelpFormFragment.class, findViewById(R.id.drawer_item_stain_help)).setResetOnReClick())
                .addTab(new Tab(ImprintFragment.class, findViewById(R.id.drawer_button_imprint)).setResetOnReClick())
                .addTab(new Tab(SettingsFragment.class, findViewById(R.id.drawer_button_settings)).setResetOnReClick());
        // The reporter tab is hidden for ARD Buffet
        if (ShowHelper.isARDBuffet()) {
            findViewById(R.id.drawer_item_reporter).setVisibility(View.GONE);
        } else {
            // Only in this branch does a reporter tab exist, so the reporter drawer item is either
            // hidden or wired, never visible without a tab.
            tabManager.addTab(new Tab(ReporterOverviewMapFragment.class, findViewById(R.id.drawer_item_reporter)).setResetOnReClick());
        }
        /** Move the item list to the bottom if it is shorter than the drawer list */
        findViewById(R.id.drawer_item_list).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Heights are compared after a 100 ms delay because views report zero height
                // before their first layout pass.
                if (findViewById(R.id.drawer_item_list).getHeight() < findViewById(R.id.drawer_list).getHeight()) {
                    // The cast assumes the item list sits directly in a FrameLayout; bottom
                    // gravity pins the shorter list to the foot of the drawer.
                    FrameLayout.LayoutParams lp = ((FrameLayout.LayoutParams) findViewById(R.id.drawer_item_list).getLayoutParams());
                    lp.gravity = Gravity.BOTTOM;
                    findViewById(R.id.drawer_item_list).setLayoutParams(lp);
                }
            }
        }, 100);
    }
}
