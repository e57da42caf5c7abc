/*
 * Drives the phone and tablet main activities through their tab bar and drawer, checking the
 * current fragment after each click. It then checks back navigation and the dialog shown when
 * connectivity is lost. The click helper idles the main looper after every click, because the
 * fragment switch is posted and getCurrentFragment would otherwise still return the previous
 * screen. The tablet test uses Robolectric's xlarge-land qualifiers, so the large-screen resources
 * and their drawer ids are used.
 */
package com.pelrivo.library.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import androidx.fragment.app.Fragment;

import com.pelrivo.library.R;
import com.pelrivo.library.fragment.AppStart;
import com.pelrivo.library.fragment.CookBookFragment;
import com.pelrivo.library.fragment.HomeFragment;
import com.pelrivo.library.fragment.ImprintFragment;
import com.pelrivo.library.fragment.ProfileFragment;
import com.pelrivo.library.fragment.SettingsFragment;
import com.pelrivo.library.fragment.ShoppingListFragment;
import com.pelrivo.library.fragment.cookingevent.CookingeventFragment;
import com.pelrivo.library.fragment.form.StainHelpFormFragment;
import com.pelrivo.library.fragment.recipe.RecipeSearchFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** J4 phone navigation, J5 tablet navigation, J6 offline alert. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Clicks the view with the given id, runs posted work and returns what the activity now shows.
     * If the current layout has no such id, findViewById returns null and the click throws.
     */
    private static Fragment click(MainActivityBase activity, int id) {
        activity.findViewById(id).performClick();
        AppStart.idle();
        return activity.getCurrentFragment();
    }

    @Test
    public void phoneTabsAndDrawerOpenTheirScreensAndBackReturnsHome() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the initial fragment transaction finish before the first check.
        AppStart.idle();
        assertTrue(activity.getCurrentFragment() instanceof HomeFragment);

        assertTrue(click(activity, R.id.tabbar_search) instanceof RecipeSearchFragment);
        assertTrue(click(activity, R.id.tabbar_shopping_list) instanceof ShoppingListFragment);
        assertTrue(click(activity, R.id.tabbar_cooking_event) instanceof CookingeventFragment);
        // This variant registers no "Tipps" tab, so the bar does not show it.
        assertFalse(activity.findViewById(R.id.tabbar_location).isShown());
        assertTrue(click(activity, R.id.drawer_item_profile) instanceof ProfileFragment);
        assertTrue(click(activity, R.id.drawer_item_cookbook) instanceof CookBookFragment);
        assertTrue(click(activity, R.id.drawer_button_imprint) instanceof ImprintFragment);
        assertTrue(click(activity, R.id.drawer_button_settings) instanceof SettingsFragment);
        assertTrue(click(activity, R.id.drawer_item_stain_help) instanceof StainHelpFormFragment);

        // The first back from the stain help form returns to Settings, the screen opened before
        // it. The second back returns to Home rather than to Imprint.
        activity.onBackPressed();
        AppStart.idle();
        assertTrue(activity.getCurrentFragment() instanceof SettingsFragment);
        activity.onBackPressed();
        AppStart.idle();
        assertTrue(activity.getCurrentFragment() instanceof HomeFragment);
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletDrawerOpensItsScreens() {
        MainActivityTablet activity = Robolectric.buildActivity(MainActivityTablet.class).setup().get();
        AppStart.idle();
        assertTrue(activity.getCurrentFragment() instanceof HomeFragment);

        assertTrue(click(activity, R.id.drawer_item_recipe_search) instanceof RecipeSearchFragment);
        assertTrue(click(activity, R.id.drawer_item_shopping_list) instanceof ShoppingListFragment);
        assertTrue(click(activity, R.id.drawer_item_stain_help) instanceof StainHelpFormFragment);
        assertTrue(click(activity, R.id.drawer_item_home) instanceof HomeFragment);
    }

    @Test
    public void lostConnectionShowsTheOfflineAlert() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppStart.idle();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the shadow reports no connection when the activity asks.
        shadowOf(cm).setActiveNetworkInfo(null);
        // No dialog yet, so the alert must come from the broadcast and not from setup.
        assertNull(ShadowDialog.getLatestDialog());

        // Changing the shadow's network sends no broadcast by itself, so it is sent by hand. The
        // idle that follows delivers it to registered receivers.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppStart.idle();

        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
