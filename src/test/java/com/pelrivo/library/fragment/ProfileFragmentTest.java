/*
 * Covers the profile screen from the drawer: logging in through its dialog (empty, wrong,
 * unconfirmed and right credentials), editing and saving the profile, logging out, deleting the
 * account, and the login/register chooser on the events tab. The tests check results in shared
 * preferences and, through `EventsApp.call`, on the stub server. Login feedback arrives either as
 * a toast or as an alert, and `alertText` waits for the alert because the server answer comes
 * asynchronously. The edit and delete tests change the seeded account, so the server is restarted
 * after every test.
 */
package com.pelrivo.library.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.pelrivo.android.library.util.PreferencesHelper;
import com.pelrivo.library.R;
import com.pelrivo.library.activity.MainActivity;
import com.pelrivo.library.fragment.cookingevent.EventsApp;
import com.pelrivo.library.fragment.form.ProfileFormFragment;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/**
 * J27 login from the profile screen (drawer entry) and the login/register chooser, J29 the profile
 * screen itself (shown, edited, logout, delete).
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Starts the server for the first test; `restartServer` provides a fresh one for each
        // later test.
        AppStart.startServer();
    }

    /** The next test gets the server's seeded accounts afresh (up before its app starts). */
    @After
    public void restartServer() throws Exception {
        AppStart.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    /**
     * Holds the login dialog once it has been found. JUnit makes a new instance per test, so it
     * starts null in each one. It is needed because after a refused login the latest dialog is the
     * error alert, not the login dialog.
     */
    private AlertDialog loginDialog;

    /**
     * Package-visible and static so other tests in this package can open the profile screen the
     * same way.
     */
    static ProfileFragment openProfile(MainActivity activity) {
        activity.findViewById(R.id.drawer_item_profile).performClick();
        AppStart.idle();
        return (ProfileFragment) activity.getCurrentFragment();
    }

    /** Types into the open login dialog and presses "Anmelden". */
    private void login(String email, String pw) {
        // Only the first call picks up the latest dialog; later retries reuse it even while an
        // error alert is the latest dialog.
        if (loginDialog == null) {
            loginDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        }
        AlertDialog dialog = loginDialog;
        ((EditText) dialog.findViewById(R.id.et_email_fragment_profile)).setText(email);
        ((EditText) dialog.findViewById(R.id.et_pw_fragment_profile_form)).setText(pw);
        // The positive button sends the login; results arrive later as a toast, an alert or stored
        // preferences.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Waits for the app's alert (AlertDialogHelper), returns its text and closes it. */
    static String alertText() throws InterruptedException {
        // `ProgressDialog` extends `android.app.AlertDialog`, so the second check skips the
        // spinner shown while the request runs and waits for the real message alert.
        AppStart.waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        Dialog alert = ShadowDialog.getLatestDialog();
        // The platform alert shows its message in the view `android.R.id.message`.
        String text = ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
        alert.dismiss();
        return text;
    }

    @Test
    public void loginWithWrongPasswordIsRefusedThenTheRightOneStoresTheProfile() throws Exception {
        MainActivity activity = AppStart.launch();
        ProfileFragment profile = openProfile(activity);
        TextView loginButton = profile.getView().findViewById(R.id.btn_logout_profile_fragment_profile);
        // Logged out, the same button reads "Anmelden"; after login it reads "Abmelden".
        assertEquals("Anmelden", loginButton.getText().toString());

        loginButton.performClick();
        AppStart.idle();
        // An empty password is refused on the device with a toast, before any server call.
        login("anna@example.org", "");
        assertEquals(activity.getString(R.string.profile_dialog_message_error_login), ShadowToast.getTextOfLatestToast());
        login("anna@example.org", "falsch");
        // A wrong password reaches the server, and the refusal comes back as an alert with the
        // same login error text.
        assertEquals(activity.getString(R.string.profile_dialog_message_error_login), alertText());
        login("neu@example.org", "geheim123");
        // A seeded account that exists but is not confirmed gets its own message.
        assertEquals(activity.getString(R.string.profile_dialog_message_error_account_not_confirmed), alertText());

        login("anna@example.org", "geheim123");
        // The stored first name is the sign that the profile answer was saved; only then are the
        // other preferences read.
        AppStart.waitFor(() -> "Anna".equals(PreferencesHelper.getString(activity, "firstname", "")));
        AppStart.idle();

        assertTrue(PreferencesHelper.getString(activity, "authkey", "").length() > 0);
        assertEquals("Stuttgart", PreferencesHelper.getString(activity, "city", ""));
        // User types are stored as a comma-joined id string, while difficulty is stored as an
        // integer.
        assertEquals("1,3", PreferencesHelper.getString(activity, "app_user_typs", ""));
        assertEquals(2, PreferencesHelper.getInteger(activity, "difficulty", 0));
        assertEquals("Anna", ((EditText) profile.getView().findViewById(R.id.et_prename_fragment_profile)).getText().toString());
        assertEquals("Abmelden", loginButton.getText().toString());
        // the user-store sync starts: both stores were fetched from the server
        AppStart.waitFor(() -> PreferencesHelper.contains(activity, "user_store_version_recipe")
                && PreferencesHelper.contains(activity, "user_store_version_notes"));
    }

    /** Logs in through the profile screen's dialog; returns the profile screen. */
    private ProfileFragment loggedInProfile(MainActivity activity) throws InterruptedException {
        // Unlike the first test, nothing runs between clicking the button and `login`, so the
        // latest dialog is the login dialog that the click just opened.
        ProfileFragment profile = openProfile(activity);
        profile.getView().findViewById(R.id.btn_logout_profile_fragment_profile).performClick();
        login("anna@example.org", "geheim123");
        AppStart.waitFor(() -> "Anna".equals(PreferencesHelper.getString(activity, "firstname", "")));
        AppStart.idle();
        return profile;
    }

    /**
     * Focusing the email or password field opens a confirmation dialog with two inputs. Both get
     * the same value so the check for matching entries passes, and then the positive button
     * applies it.
     */
    private static void confirmTwice(View field, String value) {
        field.requestFocus();
        AppStart.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_top_fragment_profile_form_page_input_text)).setText(value);
        ((EditText) dialog.findViewById(R.id.et_bottom_fragment_profile_form_page_input_text)).setText(value);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppStart.idle();
    }

    /** Lays the list out on a tall screen, so its rows are drawn before they are tapped. */
    public static void drawn(ListView list) {
        // Measures and lays the list out at exactly 1080×4000 pixels so its rows exist as child
        // views before `performItemClick` uses them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
    }

    /** Clicks rows of the open picker overlay, then its finish button. */
    private static void pick(ProfileFragment profile, int pickerLabel, int... rows) {
        profile.getView().findViewById(pickerLabel).performClick();
        AppStart.idle();
        // The picker overlay is taken as the first child fragment of the profile screen.
        View overlay = profile.getChildFragmentManager().getFragments().get(0).getView();
        ListView list = overlay.findViewById(R.id.category_list);
        drawn(list);
        for (int row : rows) {
            // The row index is passed as both position and id.
            list.performItemClick(list, row, row);
        }
        overlay.findViewById(R.id.recipe_search_select_categories_next_btn).performClick();
        AppStart.idle();
    }

    @Test
    public void editedProfileIsSavedToServerAndPrefs() throws Exception {
        MainActivity activity = AppStart.launch();
        ProfileFragment profile = loggedInProfile(activity);
        View view = profile.getView();
        view.findViewById(R.id.btn_edit_profile_fragment_profile).performClick();
        AppStart.idle();
        ((EditText) view.findViewById(R.id.et_prename_fragment_profile)).setText("Anne");
        ((EditText) view.findViewById(R.id.et_surname_fragment_profile)).setText("Bauer");
        ((EditText) view.findViewById(R.id.et_location_fragment_profile)).setText("Ulm");
        ((EditText) view.findViewById(R.id.et_phone_fragment_profile)).setText("0731 99");
        confirmTwice(view.findViewById(R.id.et_email_fragment_profile), "anne@example.org");
        confirmTwice(view.findViewById(R.id.et_password_fragment_profile), "neues123");
        // user types sorted by name (Familienkoch 1, Genießer 2, Schnellkoch 3, Vegetarier 4),
        // 1 and 3 come from the profile; a fourth is refused
        pick(profile, R.id.tv_category_fragment_profile, 1, 3);
        // Row 1 (Genießer, id 2) joins the profile's 1 and 3 as the third type. Row 3 (Vegetarier,
        // id 4) would be a fourth, so it is refused with this toast, which leaves "1,2,3".
        assertEquals(activity.getString(R.string.profile_toast_max_categories_reached), ShadowToast.getTextOfLatestToast());
        // difficulties sorted by name: Anspruchsvoll 3, Einfach 1, Mittel 2
        pick(profile, R.id.tv_difficulty_fragment_profile, 0);
        view.findViewById(R.id.btn_done_edit_fragment_profile).performClick();
        AppStart.waitFor(() -> "Anne".equals(PreferencesHelper.getString(activity, "firstname", "")));

        assertEquals("Ulm", PreferencesHelper.getString(activity, "city", ""));
        assertEquals("anne@example.org", PreferencesHelper.getString(activity, "email", ""));
        assertEquals("neues123", PreferencesHelper.getString(activity, "pw", ""));
        assertEquals("1,2,3", PreferencesHelper.getString(activity, "app_user_typs", ""));
        assertEquals(3, PreferencesHelper.getInteger(activity, "difficulty", 0));
        // Logging in on the server with the new email and password also proves both changes
        // reached it.
        JsonObject server = EventsApp.call("GET", "api/user/profile", "authkey", EventsApp.login("anne@example.org", "neues123"));
        assertEquals("Bauer", server.get("lastname").getAsString());
        assertEquals("0731 99", server.get("phone").getAsString());
        assertEquals("1,2,3", server.get("app_user_typ").getAsString());
        assertEquals(3, server.get("difficulty").getAsInt());
    }

    @Test
    public void logoutClearsTheProfileAndDeleteRemovesTheAccount() throws Exception {
        MainActivity activity = AppStart.launch();
        ProfileFragment profile = loggedInProfile(activity);
        TextView logout = profile.getView().findViewById(R.id.btn_logout_profile_fragment_profile);
        logout.performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Logout is confirmed in its alert; an empty auth key marks that it finished.
        AppStart.waitFor(() -> PreferencesHelper.getString(activity, "authkey", "").isEmpty());
        assertEquals("", PreferencesHelper.getString(activity, "firstname", ""));
        assertEquals("Anmelden", logout.getText().toString());

        logout.performClick();
        // The cached dialog belongs to the first login, so it is cleared to let `login` pick up
        // the new one.
        loginDialog = null;
        login("anna@example.org", "geheim123");
        AppStart.waitFor(() -> "Anna".equals(PreferencesHelper.getString(activity, "firstname", "")));
        // Edit mode is entered before the delete button is pressed.
        profile.getView().findViewById(R.id.btn_edit_profile_fragment_profile).performClick();
        profile.getView().findViewById(R.id.btn_delete_fragment_profile).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.waitFor(() -> PreferencesHelper.getString(activity, "authkey", "").isEmpty());
        // After deletion, the server refuses a login to the old account with error -105.
        assertEquals(-105, EventsApp.call("POST", "api/user/login", "email", "anna@example.org", "pw", "geheim123", "ver", "1")
                .get("error").getAsInt());
    }

    @Test
    public void chooserOfTheEventsTabLeadsALoggedOutUserToRegistration() throws Exception {
        MainActivity activity = AppStart.launch();
        // A logged-out user tapping the events tab gets the login/register chooser.
        activity.findViewById(R.id.tabbar_cooking_event).performClick();
        AppStart.idle();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.profile_dialog_title_login_register_chooser),
                ((TextView) chooser.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // The negative button of the chooser leads to the registration form.
        chooser.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppStart.idle();
        assertTrue(activity.getCurrentFragment() instanceof ProfileFormFragment);
    }
}
