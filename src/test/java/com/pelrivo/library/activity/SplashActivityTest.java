/*
 * Checks where SplashActivity sends the user in each case. On a first start it shows the welcome
 * screen and its three buttons; afterwards it starts the main activity directly. A recipe or
 * gallery deep link puts its extras on the main intent, and large screens get the tablet activity.
 * Each check builds a splash, idles the main looper so its posted work runs, then reads the next
 * intent it started. Some checks then open that intent in MainActivity to see the resulting
 * screen.
 */
package com.pelrivo.library.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.pelrivo.android.library.util.PreferencesHelper;
import com.pelrivo.library.R;
import com.pelrivo.library.fragment.HomeFragment;
import com.pelrivo.library.fragment.SelectUserDataFragment;
import com.pelrivo.library.fragment.form.ProfileFormFragment;
import com.pelrivo.library.fragment.recipe.RecipeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** J1 start, J2 welcome screen, J3 deep links: what SplashActivity starts. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * A null intent builds the activity with Robolectric's default intent, like a plain launch
     * without a link.
     */
    private SplashActivity splash(Intent intent) {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // Runs any handover the splash posted, so started() can see it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Each call takes the next intent off the queue, so a second call returns the following one or
     * null.
     */
    private Intent started(SplashActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void welcomeButtonsLeadToPickerRegistrationOrHome() {
        // No preference is set here, so this relies on preferences being fresh for each test.
        SplashActivity activity = splash(null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.welcome_screen_container).getVisibility());
        // On a first start the splash waits on the welcome screen and starts nothing by itself.
        assertEquals(null, started(activity));

        activity.findViewById(R.id.btn_proceed_to_profile).performClick();
        Intent picker = started(activity);
        assertEquals(MainActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(SelectUserDataFragment.class, picker.getSerializableExtra(MainActivityBase.EXTRA_FRAGMENT_CLASS));
        // The picker runs full screen, which the next test shows hides the tab bar.
        assertTrue(picker.getBooleanExtra(MainActivityBase.EXTRA_IS_FULLSCREEN, false));

        // A fresh splash is built for each button, since each click already started an activity
        // from the previous one.
        activity = splash(null);
        activity.findViewById(R.id.btn_register_new_profile).performClick();
        assertEquals(ProfileFormFragment.class, started(activity).getSerializableExtra(MainActivityBase.EXTRA_FRAGMENT_CLASS));

        activity = splash(null);
        activity.findViewById(R.id.btn_proceed_without_profile).performClick();
        Intent home = started(activity);
        // Without a fragment extra, MainActivity opens its default screen, checked below to be
        // Home.
        assertFalse(home.hasExtra(MainActivityBase.EXTRA_FRAGMENT_CLASS));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getCurrentFragment() instanceof HomeFragment);
    }

    @Test
    public void pickerFromWelcomeOpensFullscreenAndEndsFirstStart() {
        SplashActivity activity = splash(null);
        activity.findViewById(R.id.btn_proceed_to_profile).performClick();
        // The picker is opened in MainActivity before the next splash is built, and that next
        // splash no longer shows the welcome screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started(activity)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(main.getCurrentFragment() instanceof SelectUserDataFragment);
        assertEquals(View.GONE, main.findViewById(R.id.tabbar).getVisibility());

        activity = splash(null);
        // The welcome screen is gone and the splash goes straight to MainActivity.
        assertEquals(View.GONE, activity.findViewById(R.id.welcome_screen_container).getVisibility());
        assertEquals(MainActivity.class.getName(), started(activity).getComponent().getClassName());
    }

    @Test
    public void recipeDeepLinkSkipsWelcomeAndCarriesTheId() {
        // Set to true on purpose: the recipe link skips the welcome screen even on a first start.
        PreferencesHelper.set(RuntimeEnvironment.getApplication(), "first_start", true);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ardbuffet://rezept/42"));
        SplashActivity activity = splash(link);

        Intent main = started(activity);
        assertEquals(RecipeFragment.class, main.getSerializableExtra(MainActivityBase.EXTRA_FRAGMENT_CLASS));
        // The id from the link path arrives as a Long, not as the string "42".
        assertEquals(42L, main.getSerializableExtra(MainActivityBase.EXTRA_FRAGMENT_DATA));
    }

    @Test
    public void galleryDeepLinkAsksForTheGalleryActivity() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ardbuffet://gallery/77"));
        SplashActivity activity = splash(link);
        // Here the main intent is read only after the welcome screen's proceed button is clicked.
        activity.findViewById(R.id.btn_proceed_without_profile).performClick();

        Intent main = started(activity);
        assertEquals(FullscreenGalleryActivity.class, main.getSerializableExtra(MainActivityBase.EXTRA_ACTIVITY_CLASS));
        // The gallery id stays a string ("77"), and the type extra names the follow-up activity.
        assertEquals("77", main.getStringExtra(MainActivityBase.EXTRA_ACTIVITY_DATA));
        assertEquals("gallery", main.getStringExtra(MainActivityBase.EXTRA_ACTIVITY_TYPE));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void largeScreenStartsTheTabletActivity() {
        // With the welcome screen out of the way, the splash's only decision left is the
        // screen-size-dependent main activity.
        PreferencesHelper.set(RuntimeEnvironment.getApplication(), "first_start", false);
        SplashActivity activity = splash(null);
        assertEquals(MainActivityTablet.class.getName(), started(activity).getComponent().getClassName());
    }
}
