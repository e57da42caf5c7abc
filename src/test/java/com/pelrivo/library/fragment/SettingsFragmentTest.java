/*
 * Opens settings from the drawer and checks that rows 0 and 1 each flip a preference when clicked.
 * Row 3 opens a dialog whose positive button starts a browser view intent. Rows are built directly
 * through the list adapter and clicked, so no layout pass is needed.
 */
package com.pelrivo.library.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.pelrivo.android.library.util.PreferencesHelper;
import com.pelrivo.library.R;
import com.pelrivo.library.activity.MainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

/** J19 settings from the drawer: tracking and push toggles persist; the version row opens the browser. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppStart.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Test
    public void togglesPersistAndTheVersionDialogOpensTheBrowser() throws Exception {
        MainActivity activity = AppStart.launch();
        activity.findViewById(R.id.drawer_button_settings).performClick();
        AppStart.idle();
        SettingsFragment settings = (SettingsFragment) activity.getCurrentFragment();
        ListView list = settings.getView().findViewById(R.id.settings_list);
        // The app start wrote the defaults: tracking and push on.
        assertTrue(PreferencesHelper.getBoolean(activity, "tracking", Boolean.FALSE));

        // `getView` with a null convert view creates a fresh row. Clicking row 0 flips tracking
        // and clicking row 1 flips push.
        list.getAdapter().getView(0, null, list).performClick();
        list.getAdapter().getView(1, null, list).performClick();
        // The default here is TRUE, so reading false proves a false value was stored.
        assertFalse(PreferencesHelper.getBoolean(activity, "tracking", Boolean.TRUE));
        assertFalse(PreferencesHelper.getBoolean(activity, "push", Boolean.TRUE));

        // Row 3 opens a dialog; its positive button starts the browser.
        list.getAdapter().getView(3, null, list).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // Only the prefix is checked; the app parameter that follows it is not.
        assertTrue(browser.getDataString().startsWith("https://www.studio.example/?app="));
    }
}
