/*
 * Runs a first start: the splash screen waits until the difficulties and user types have arrived
 * in Realm, then "proceed" opens the main activity with the welcome picker. Next without a choice
 * gives a toast. After rows are chosen, one difficulty and at most three user types are stored in
 * preferences and the app goes on to Home.
 */
package com.pelrivo.library.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.pelrivo.android.library.util.PreferencesHelper;
import com.pelrivo.data.library.KonsoleDataManager;
import com.pelrivo.library.R;
import com.pelrivo.library.activity.MainActivity;
import com.pelrivo.library.activity.SplashActivity;
import com.pelrivo.library.data.v2.AppUserType;
import com.pelrivo.library.data.v2.Difficulty;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** J30 the welcome picker: one difficulty and one to three user types are stored. */
@RunWith(RobolectricTestRunner.class)
public class SelectUserDataFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppStart.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Test
    public void welcomePickerStoresOneDifficultyAndAtMostThreeUserTypes() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // the first start's welcome screen stays while the content arrives
        AppStart.waitFor(() -> KonsoleDataManager.getInstance().getRealm().where(Difficulty.class).count() == 3
                && KonsoleDataManager.getInstance().getRealm().where(AppUserType.class).count() == 4);
        // The waits above make sure all three difficulties and all four user types are in Realm
        // before the picker lists them.
        splash.findViewById(R.id.btn_proceed_to_profile).performClick();
        // The main activity is built from the intent the splash screen started.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        AppStart.idle();
        SelectUserDataFragment picker = (SelectUserDataFragment) activity.getCurrentFragment();
        ListView list = picker.getView().findViewById(R.id.listview_app_user_data);

        // With nothing chosen, next shows the toast and does not leave the picker.
        picker.getView().findViewById(R.id.form_next_btn).performClick();
        assertEquals(activity.getString(R.string.welcome_screen_toast_message), ShadowToast.getTextOfLatestToast());

        // rows: header, Einfach, Mittel, Anspruchsvoll, header, Familienkoch, Genießer, Schnellkoch, Vegetarier
        ProfileFragmentTest.drawn(list);
        // Row 1 (Einfach) and then row 2 (Mittel) leave Mittel, id 2. Rows 8, 5 and 7 choose
        // Vegetarier 4, Familienkoch 1 and Schnellkoch 3. Row 6 (Genießer) would be a fourth, so
        // it is refused with the toast.
        for (int row : new int[] {1, 2, 8, 5, 7, 6}) {
            list.performItemClick(list, row, row);
        }
        assertEquals(activity.getString(R.string.profile_toast_max_categories_reached), ShadowToast.getTextOfLatestToast());
        picker.getView().findViewById(R.id.form_next_btn).performClick();
        AppStart.idle();

        assertEquals(2, PreferencesHelper.getInteger(activity, "difficulty", 0));
        // The ids are stored in ascending order ("1,3,4") although they were clicked as 4, 1, 3.
        assertEquals("1,3,4", PreferencesHelper.getString(activity, "app_user_typs", ""));
        // With a valid choice, next moves on to Home.
        assertTrue(activity.getCurrentFragment() instanceof HomeFragment);
    }
}
