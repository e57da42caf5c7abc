/*
 * Inflates two settings rows directly and checks what they write to the preferences. The
 * delete-contact row asks for confirmation in an AppCompat dialog and, once confirmed, leaves the
 * stored name, email and phone as empty strings. The toggle row flips its stored boolean on a tap.
 * Each test builds its own plain activity with the app theme so that the rows and the dialog can
 * inflate.
 */
package com.pelrivo.library.listitem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.pelrivo.android.library.util.PreferencesHelper;
import com.pelrivo.library.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The settings rows of J19: the delete-contact row clears the stored contact, a toggle row persists its switch. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SettingsListItemsTest {

    private Activity activity;
    private LayoutInflater inflater;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The app theme is set because the AppCompat AlertDialog the row opens needs an AppCompat
        // theme to inflate.
        activity.setTheme(R.style.AppTheme);
        inflater = LayoutInflater.from(activity);
    }

    @Test
    public void deleteContactRowClearsTheStoredContactAfterConfirming() {
        // A contact is stored first so that clearing it can be seen.
        PreferencesHelper.set(activity, "user_name", "Erika Muster");
        PreferencesHelper.set(activity, "user_email", "erika@example.org");
        PreferencesHelper.set(activity, "user_phone", "0711 123456");

        // No recycled view is passed, so the row inflates a new one.
        View row = new SettingsDeleteContactListItem(inflater, "Kontaktdaten löschen").getView(null, 0);
        row.performClick();
        // The row's click only opens a confirmation; nothing is cleared until the positive button
        // is pressed.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs any work posted to the main looper by the confirm click before the preferences are
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        // The default null would show up for a removed key, so an empty string proves the value
        // was overwritten with "" rather than removed.
        assertEquals("", PreferencesHelper.getString(activity, "user_name", null));
        assertEquals("", PreferencesHelper.getString(activity, "user_email", null));
        assertEquals("", PreferencesHelper.getString(activity, "user_phone", null));
    }

    @Test
    public void tapOnAToggleRowStoresTheSwitchedValueUnderItsKey() {
        View row = new SettingsToggleListItem(inflater, "keep_screen_on", "Bildschirm an", "").getView(null, 0);
        // A key never stored reads as on; one tap switches it off and stores that.
        row.performClick();

        // TRUE is passed as default so that an absent key would read as on; false can only come
        // from the value the tap stored.
        assertFalse(PreferencesHelper.getBoolean(activity, "keep_screen_on", Boolean.TRUE));
    }
}
