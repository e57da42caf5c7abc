/*
 * Drives the registration form from the splash screen to its sixth page and checks that the terms
 * link there opens the privacy overlay with its German texts. It also checks that back removes
 * only that overlay. The class shares one stub server, started before and stopped after all tests,
 * so every request the app makes at startup and on the form has an answer. The `next` helper fills
 * a page, presses the form's next button and hands back whatever page is current afterwards, so
 * the test can check whether validation held or moved the form.
 */
package com.pelrivo.library.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelrivo.android.library.util.PreferencesHelper;
import com.pelrivo.library.R;
import com.pelrivo.library.activity.MainActivity;
import com.pelrivo.library.activity.SplashActivity;
import com.pelrivo.library.fragment.form.ProfileFormFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import server.StubServer;

/** J18 privacy overlay: on the registration form's send page it shows Text "upload-disclaimer"; back closes it. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // The server must be up before any activity is built, because the splash screen and the
        // form talk to it as soon as they start.
        AppStart.startServer();
    }

    @AfterClass
    public static void stopServer() {
        // Stops the server only after every test in the class has finished.
        StubServer.stop();
    }

    /**
     * Fills the current page's top and bottom inputs only when `top` is non-null, so null leaves
     * already filled or preset pages untouched. It then clicks next, runs queued main-thread work
     * and returns the view of whichever page is current. When validation refuses, that is the same
     * page as before.
     */
    private static View next(ProfileFormFragment form, String top, String bottom) {
        View page = form.getPage(form.getCurrentPageIndex()).getView();
        if (top != null) {
            ((EditText) page.findViewById(R.id.et_top_fragment_profile_form_page_input_text)).setText(top);
            ((EditText) page.findViewById(R.id.et_bottom_fragment_profile_form_page_input_text)).setText(bottom);
        }
        form.getView().findViewById(R.id.form_next_btn).performClick();
        AppStart.idle();
        return form.getPage(form.getCurrentPageIndex()).getView();
    }

    @Test
    public void registrationSendPageShowsTheDisclaimerAndBackClosesIt() throws Exception {
        // The welcome picker already stored user type and difficulty, so the categories page is set.
        PreferencesHelper.set(RuntimeEnvironment.getApplication(), "app_user_typs", "1");
        // Difficulty is stored as an integer, unlike the comma-joined user types string above.
        PreferencesHelper.set(RuntimeEnvironment.getApplication(), "difficulty", 1);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppStart.idle();
        splash.findViewById(R.id.btn_register_new_profile).performClick();
        // The activity is built from the intent the register button started on the splash screen.
        MainActivity activity = AppStart.open(shadowOf(splash).getNextStartedActivity());
        ProfileFormFragment form = (ProfileFormFragment) activity.getCurrentFragment();

        // An empty name keeps the form on its first page with the missing-input alert.
        next(form, null, null);
        // Index 0 proves the empty name did not advance the form.
        assertEquals(0, form.getCurrentPageIndex());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // Each accepted next raises the page index by one: name 0→1, the two preset pages 1→2 and
        // 2→3, email 3→4, password 4→5.
        next(form, "Erika", "Muster");
        next(form, null, null);
        next(form, null, null);
        next(form, "erika@example.org", "erika@example.org");
        View send = next(form, "geheim123", "geheim123");
        assertEquals(5, form.getCurrentPageIndex());

        send.findViewById(R.id.upload_form_send_accept_terms_read).performClick();
        AppStart.idle();
        // The overlay is a child fragment of the form in its additional container, not a top-level
        // screen of the activity.
        Fragment overlay = form.getChildFragmentManager().findFragmentById(R.id.form_additional_container);
        assertTrue(overlay instanceof PrivacyFragment);
        assertEquals("Hinweise zum Hochladen", ((TextView) overlay.getView().findViewById(R.id.privacy_title)).getText().toString());
        assertTrue(((TextView) overlay.getView().findViewById(R.id.privacy_text)).getText().toString()
                .startsWith("Mit dem Hochladen erlaubst du uns"));

        activity.onBackPressed();
        // Advances the main looper clock two seconds so work the back press posted with a delay
        // has run before the container is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(form.getChildFragmentManager().findFragmentById(R.id.form_additional_container));
        // Back closed only the overlay; the form is still on the send page.
        assertEquals(5, form.getCurrentPageIndex());
    }
}
