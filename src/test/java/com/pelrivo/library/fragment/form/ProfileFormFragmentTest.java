/*
 * Walks one registration through ProfileFormFragment the way a user would, starting from the
 * splash screen's register button and checking the outcome against the stub server. The helpers
 * type into the fragment's current page, and next presses the form's next button and then advances
 * the main looper, so each assertion sees the page the form settled on. The flow first provokes
 * two refusals, an empty second field on the first page and an email the server already knows. It
 * then goes back two pages, enters another email and sends. A login and a profile call to the
 * server confirm which values were stored.
 */
package com.pelrivo.library.fragment.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelrivo.data.library.KonsoleDataManager;
import com.pelrivo.library.R;
import com.pelrivo.library.activity.MainActivity;
import com.pelrivo.library.activity.SplashActivity;
import com.pelrivo.library.data.v2.AppUserType;
import com.pelrivo.library.data.v2.Difficulty;
import com.pelrivo.library.fragment.AppStart;
import com.pelrivo.library.fragment.ProfileFragmentTest;
import com.pelrivo.library.fragment.cookingevent.EventsApp;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import server.StubServer;

/** J28 registration over the seven pages of ProfileFormFragment, reached from the welcome screen. */
@RunWith(RobolectricTestRunner.class)
public class ProfileFormFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppStart.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    private ProfileFormFragment form;

    /**
     * Looks up the page currently shown, so the same field ids find different fields as the form
     * moves on.
     */
    private View page() {
        return form.getPage(form.getCurrentPageIndex()).getView();
    }

    private void type(String top, String bottom) {
        ((EditText) page().findViewById(R.id.et_top_fragment_profile_form_page_input_text)).setText(top);
        ((EditText) page().findViewById(R.id.et_bottom_fragment_profile_form_page_input_text)).setText(bottom);
    }

    private void next() {
        form.getView().findViewById(R.id.form_next_btn).performClick();
        // Advances the main looper clock by 500 ms so work posted with a delay after the click has
        // run before the test goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void registrationSendsTheEnteredDataAndATakenEmailIsRefused() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash screen loads its reference data in the background; the test waits until three
        // difficulties and four user types are stored before pressing register.
        AppStart.waitFor(() -> KonsoleDataManager.getInstance().getRealm().where(Difficulty.class).count() == 3
                && KonsoleDataManager.getInstance().getRealm().where(AppUserType.class).count() == 4);
        splash.findViewById(R.id.btn_register_new_profile).performClick();
        // Robolectric records the activity the splash screen asked to start without launching it,
        // so MainActivity is built by hand from that intent.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        form = (ProfileFormFragment) activity.getCurrentFragment();

        type("Bernd", "");
        next();
        // With the second field empty the form stays on page 0 and shows a dialog, which is
        // dismissed before typing again.
        assertEquals(0, form.getCurrentPageIndex());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        type("Bernd", "Koch");
        next();
        type("Mainz", "06131 42");
        next();
        ListView types = page().findViewById(R.id.listview_fragment_profile_form_category);
        ProfileFragmentTest.drawn(types);
        // Two user-type rows are clicked, positions 3 and 0, and one difficulty row, position 2;
        // the profile read at the end expects them back as "1,4" and 3.
        types.performItemClick(types, 3, 3);
        types.performItemClick(types, 0, 0);
        ListView difficulties = page().findViewById(R.id.listview_fragment_profile_form_difficulty);
        ProfileFragmentTest.drawn(difficulties);
        difficulties.performItemClick(difficulties, 2, 2);
        next();
        type("anna@example.org", "anna@example.org");
        next();
        type("kochen1", "kochen1");
        next();
        assertEquals(5, form.getCurrentPageIndex());
        page().findViewById(R.id.upload_form_send_accept_terms_box).performClick();
        // The latest dialog before sending is kept so the wait below can tell when a newer one,
        // the server's answer, appears.
        Dialog missingInput = ShadowDialog.getLatestDialog();
        AppStart.tap(page().findViewById(R.id.upload_form_send_button));
        AppStart.waitFor(() -> ShadowDialog.getLatestDialog() != missingInput);
        Dialog exists = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) exists.findViewById(android.R.id.message)).getText().toString().startsWith("Es gibt bereits einen Account"));
        exists.dismiss();

        // Two back presses go from the send page, index 5, to the email page, index 3.
        form.getView().findViewById(R.id.form_back_btn).performClick();
        form.getView().findViewById(R.id.form_back_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(3, form.getCurrentPageIndex());
        type("bernd@example.org", "bernd@example.org");
        // The first next leaves the email page and the second passes the password page, which is
        // not typed into again.
        next();
        next();
        AppStart.tap(page().findViewById(R.id.upload_form_send_button));
        // Sending goes over the network, so the test waits for the form to reach page 6 instead of
        // idling for a fixed time.
        AppStart.waitFor(() -> form.getCurrentPageIndex() == 6);

        // Logging in with the new email and password shows the account exists; error 0 is the
        // expected answer, and the returned authkey is what the profile call needs.
        JsonObject login = EventsApp.call("POST", "api/user/login", "email", "bernd@example.org", "pw", "kochen1", "ver", "1");
        assertEquals(0, login.get("error").getAsInt());
        JsonObject profile = EventsApp.call("GET", "api/user/profile", "authkey", login.get("authkey").getAsString());
        assertEquals("Koch", profile.get("lastname").getAsString());
        assertEquals("Mainz", profile.get("city").getAsString());
        assertEquals("06131 42", profile.get("phone").getAsString());
        assertEquals(3, profile.get("difficulty").getAsLong());
        assertEquals("1,4", profile.get("app_user_typ").getAsString());

        // The OK button on the last page closes the form, so afterwards the current fragment is a
        // different one.
        page().findViewById(R.id.btn_ok_fragment_profile_form_page).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(activity.getCurrentFragment() instanceof ProfileFormFragment);
    }
}
