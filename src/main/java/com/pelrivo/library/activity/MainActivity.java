/*
 * Hosts the app's main screen: a right-side drawer menu and a bottom tab bar that both switch
 * fragments through the inherited tab manager, plus a fullscreen mode for forms. onCreate binds
 * the layout, sets up the drawer, registers every tab against its bar button or drawer item, wires
 * click and keyboard listeners, opens the home tab and then applies any navigation extras from the
 * launching intent. The isInFullScreen flag is shared between the fullscreen open/close methods
 * and the keyboard listener, so the tab bar stays hidden while a fullscreen form is shown.
 */
package com.pelrivo.library.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.pelrivo.data.library.KonsoleDataManager;
import com.pelrivo.library.Application;
import com.pelrivo.library.R;
import com.pelrivo.library.data.v2.Category;
import com.pelrivo.library.data.v2.Difficulty;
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
import com.pelrivo.library.fragment.recipe.SelectAppUserTypeFragment;
import com.pelrivo.library.fragment.reporter.view.hieristesschoen.ReporterOverviewMapFragment;
import com.pelrivo.library.util.ShowHelper;
import com.pelrivo.tools.library.widgets.DynamicTabManager;
import com.pelrivo.tools.library.widgets.OnTabChangeListener;
import com.pelrivo.tools.library.widgets.Tab;
import com.pelrivo.tools.library.widgets.TabManager;

import java.util.List;

public class MainActivity extends MainActivityBase {
    /**
     * Held so the OK listener can read the dialog's list view after the dialog has been created
     * and shown.
     */
    AlertDialog alertDialog;
    /**
     * True between openFullscreenFormTab and closeFullscreenFormFragment; while set, keyboard
     * events must not bring the tab bar back.
     */
    private boolean isInFullScreen;
    private DrawerLayout mDrawerLayout;
    private RelativeLayout mMainView;
    private RelativeLayout mDrawerView;
    private LinearLayout tabBar;

    /**
     * Must run after setContentView, since every view here is looked up by id in the inflated
     * layout.
     */
    private void setupDrawer() {
        // Bind views
        this.mDrawerLayout = findViewById(R.id.drawer_layout);
        this.mMainView = findViewById(R.id.main_view);
        this.mDrawerView = findViewById(R.id.right_drawer);

        // Set drawer width
        final DrawerLayout.LayoutParams lp = new DrawerLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 4 / 5, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END);
        this.mDrawerView.setLayoutParams(lp);

        // Set drawer listener
        this.mDrawerLayout.setScrimColor(Color.TRANSPARENT);
        this.mDrawerLayout.setDrawerElevation(0);
        this.mDrawerLayout.addDrawerListener(new ActionBarDrawerToggle(this, this.mDrawerLayout, R.string.app_name, R.string.app_name) {
            public void onDrawerClosed(View view) {
                supportInvalidateOptionsMenu();
            }

            public void onDrawerOpened(View drawerView) {
                // Each opening of the drawer is reported to the tracking helper as a menu event.
                Application.getTrackingHelper().track("Menü", "Menü", "Sonstiges");
                supportInvalidateOptionsMenu();
            }

            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);

                // Shifts the main content left by the visible part of the drawer: half open with
                // an 864 px drawer moves it by -432 px, so the two slide together.
                mMainView.setTranslationX(slideOffset * drawerView.getWidth() * -1);
                // Keeps the drawer drawn above the translated main view; the layout request makes
                // the new child order take effect.
                mDrawerLayout.bringChildToFront(drawerView);
                mDrawerLayout.requestLayout();
            }
        });

        // Setup drawer background
        findViewById(R.id.drawer_item_list).postDelayed(() -> {
            if (findViewById(R.id.drawer_item_list).getHeight() < findViewById(R.id.drawer_list).getHeight()) {
                final FrameLayout.LayoutParams lp1 = (FrameLayout.LayoutParams) findViewById(R.id.drawer_item_list).getLayoutParams();
                lp1.gravity = Gravity.BOTTOM;

                findViewById(R.id.drawer_item_list).setLayoutParams(lp1);
            }
        }, 100);
    }

    private void checkProfileImprovements() {
    }

    /**
     * Builds an OK/Cancel dialog titled with the difficulty hint; pressing OK in the difficulty
     * step opens the dialog again for categories.
     */
    private void showProfileImprovementDialog(boolean isDifficulty) {
        // Get values
        if (isDifficulty) {
            List<Difficulty> difficultyList = KonsoleDataManager.getInstance().getRealm().where(Difficulty.class).findAll();
            CharSequence[] items = new CharSequence[difficultyList.size()];
            for (int i = 0; i < difficultyList.size(); i++) {
                items[i] = difficultyList.get(i).getName();
            }
        } else {
            List<Category> categoryList = KonsoleDataManager.getInstance().getRealm().where(Category.class).findAll();
            CharSequence[] items2 = new CharSequence[categoryList.size()];
            for (int i = 0; i < categoryList.size(); i++) {
                items2[i] = categoryList.get(i).getName();
            }
        }

        // Create dialog
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.profile_hint_difficulty));

        builder.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                final ListView lw = alertDialog.getListView();
                // Reads the selected entry from the list view and shows its text as a toast.
                final Object checkedItem = lw.getAdapter().getItem(lw.getCheckedItemPosition());
                Toast.makeText(getApplicationContext(), checkedItem.toString(), Toast.LENGTH_SHORT).show();

                // Show dialog for category
                if (isDifficulty) {
                    showProfileImprovementDialog(false);
                }
            }
        });

        builder.setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        this.alertDialog = builder.create();
        alertDialog.show();
        // -1 is the positive button, so OK starts out disabled.
        alertDialog.getButton(-1).setEnabled(false);
    }

    /**
     * Called on every tab change so that picking a drawer item also closes the drawer.
     */
    public void closeDrawer() {
        if (mDrawerLayout.isDrawerOpen(mDrawerView)) {
            mDrawerLayout.closeDrawer(mDrawerView);
        }
    }

    @Override
    public void closeFullscreenFormFragment() {
        // Undoes openFullscreenFormTab step by step: clears the flag, unlocks the drawer, returns
        // to the previous fragment with a slide-out-to-bottom animation and shows the tab bar
        // again.
        isInFullScreen = false;
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        tabManager.showPrevious().animate(R.anim.no_animation_enter, R.anim.slide_out_bottom).commit();
        tabBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are only passed on when the upload form is the current fragment, and then only
        // to its first page.
        if (tabManager.getCurrentFragment() instanceof ReporterUploadFormFragment) {
            final ReporterUploadFormFragment fragment = (ReporterUploadFormFragment) tabManager.getCurrentFragment();
            fragment.getPage(0).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only a closed drawer lets the base class's tab history
        // and home-tab logic run.
        if (mDrawerLayout.isDrawerOpen(mDrawerView)) {
            mDrawerLayout.closeDrawer(mDrawerView);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hardware volume keys then control media volume rather than ringer volume.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        setContentView(R.layout.activity_main);
        TabManager.setLogLevel(Log.WARN);

        setupDrawer();

        // The tab manager must exist before any tab is added or any tab method is called;
        // fragments are placed in the container view.
        tabManager = new DynamicTabManager(this, R.id.container);
        tabBar = findViewById(R.id.tabbar);

        // Add tabs
        tabManager
                .addTab(
                        new Tab(HomeFragment.class, findViewById(R.id.tabbar_home))
                                .addIndicatorView(findViewById(R.id.listitem_drawer_header_title))
                                .addIndicatorView(findViewById(R.id.drawer_item_home))
                                .setClearHistoryOnChange()
                                .setResetOnReClick()
                )
                .addTab(new Tab(RecipeSearchFragment.class, findViewById(R.id.tabbar_search)).setResetOnReClick())
                .addTab(new Tab(ShoppingListFragment.class, findViewById(R.id.tabbar_shopping_list)).setResetOnReClick())
                .addTab(new Tab(ProfileFragment.class, findViewById(R.id.drawer_item_profile)).setResetOnReClick())
                .addTab(new Tab(CookBookFragment.class, findViewById(R.id.drawer_item_cookbook)).setResetOnReClick())
                .addTab(new Tab(ImprintFragment.class, findViewById(R.id.drawer_button_imprint)).setResetOnReClick())
                .addTab(new Tab(SettingsFragment.class, findViewById(R.id.drawer_button_settings)).setResetOnReClick())
                .addTab(new Tab(SelectAppUserTypeFragment.class, findViewById(R.id.tabbabr_dummy)));

        // Add tabs
        if (ShowHelper.isARDBuffet()) {
            tabManager
                    .addTab(new Tab(CookingeventFragment.class, findViewById(R.id.tabbar_cooking_event)).addIndicatorView(findViewById(R.id.drawer_item_cookevent)).setResetOnReClick().setClearHistoryOnChange());
            findViewById(R.id.tabbar_location).setVisibility(View.GONE);
        } else {
            findViewById(R.id.tabbar_cooking_event).setVisibility(View.GONE);
            tabManager
                    .addTab(new Tab(ReporterOverviewMapFragment.class, findViewById(R.id.tabbar_location)).setResetOnReClick());

            tabManager
                    .addTab(new Tab(CookingeventFragment.class, findViewById(R.id.drawer_item_cookevent)).setResetOnReClick().setClearHistoryOnChange());
        }

        // Setup view listeners
        findViewById(R.id.drawer_item_stain_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFullscreenFormTab(StainHelpFormFragment.class, true);
            }
        });

        // Toggle drawer on menu click
        findViewById(R.id.tabbar_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu button toggles the drawer instead of only opening it.
                if (mDrawerLayout.isDrawerOpen(mDrawerView)) {
                    mDrawerLayout.closeDrawer(mDrawerView);
                } else {
                    mDrawerLayout.openDrawer(mDrawerView);
                }
            }
        });

        tabManager.setOnTabChangeListener(new OnTabChangeListener() {
            @Override
            public void OnTabChanged(String t, String s) {
                closeDrawer();
            }
        });

        // Check for profile improvements
        checkProfileImprovements();

        // Tabbar hide/show on keyboard
        net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent.setEventListener(MainActivity.this, new net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean visible) {
                if (!isInFullScreen) {
                    if (visible) {
                        tabBar.setVisibility(View.GONE);
                    } else {
                        tabBar.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                tabBar.setVisibility(View.VISIBLE);
                            }
                        }, 50);
                    }
                }
            }
        });

        // Home is opened first so that navigation requested by intent extras ends up on top of it.
        openHomeTab();

        // Handle intent extras
        checkForExtras(getIntent());
    }

    @Override
    public void openFullscreenFormTab(final Class<? extends Fragment> fragmentClass, final Object data) {
        // The flag is set first so keyboard events during the transition cannot show the tab bar;
        // the drawer is locked closed until the form is closed again.
        isInFullScreen = true;
        tabBar.setVisibility(View.GONE);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        tabManager.show(fragmentClass).setData(data).animate(R.anim.slide_in_bottom, R.anim.no_animation_exit).commit();
    }
}
