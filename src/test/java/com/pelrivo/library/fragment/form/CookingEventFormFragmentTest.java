/*
 * Walks through the event form under Robolectric with the Berlin time zone set for each test and a
 * fake contacts provider. One test fills all five pages, triggering each page's checks, and sends
 * a new event; the others save and reopen a draft, edit a hosted event, check a day picked past
 * the year's end, and check the warning on back. Results are checked in the form's alerts, at the
 * stub server through serverEvent, and for drafts in the local Realm under eventId -1. The server
 * runs for the whole class, so events from one test remain for the others. The default zones and
 * the Joda clock that a test changes are restored after every test.
 */
package com.pelrivo.library.fragment.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelrivo.android.library.util.PreferencesHelper;
import com.pelrivo.data.library.KonsoleDataManager;
import com.pelrivo.library.R;
import com.pelrivo.library.activity.MainActivity;
import com.pelrivo.library.fragment.AppStart;
import com.pelrivo.library.fragment.cookingevent.CookingeventDetailFragment;
import com.pelrivo.library.fragment.cookingevent.CookingeventFragment;
import com.pelrivo.library.fragment.cookingevent.EventsApp;
import com.pelrivo.library.listitem.RecipeSearchResultItem;
import com.pelrivo.library.server.CookingEvent;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;
import java.util.TimeZone;

import server.StubServer;

/**
 * J33 event form: five pages with the mistakes the pages check for, send creates or updates the
 * event at the server and invites the guests; save a draft and open it again.
 */
@RunWith(RobolectricTestRunner.class)
public class CookingEventFormFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // The server must be running before any test logs in or creates events.
        EventsApp.startServer();
    }

    @AfterClass
    public static void stopServer() {
        // Stopped once after all tests of the class.
        StubServer.stop();
    }

    /** The app's users and their phones are in Germany; the date pages work in that zone. */
    private TimeZone zone;

    @Before
    public void germanTimeZone() {
        // The previous default is kept for formerTimeZone. Both the JDK and Joda defaults are set,
        // because either may be used for the dates on the form pages.
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        DateTimeZone.setDefault(DateTimeZone.forID("Europe/Berlin"));
    }

    @After
    public void formerTimeZone() {
        TimeZone.setDefault(zone);
        DateTimeZone.setDefault(DateTimeZone.forTimeZone(zone));
        // Returns Joda's clock to the system time, undoing the fixed time set by the new-year
        // test, so later tests see the real now.
        DateTimeUtils.setCurrentMillisSystem();
    }

    private static void click(View root, int id) {
        // Idles after the click, so the page change or dialog it causes is in place before the
        // next step.
        root.findViewById(id).performClick();
        EventsApp.idle();
    }

    /**
     * Sets the text without idling; the click that follows does the idling.
     */
    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static void pressDialogButton(int which) {
        ((Dialog) ShadowDialog.getLatestDialog()).findViewById(which).performClick();
        EventsApp.idle();
    }

    private static String alertMessage() {
        // String.valueOf turns a missing message into the string "null" instead of throwing on a
        // null.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** The events tab, then "Neues Koch-Event". */
    private static CookingEventFormFragment newEvent(MainActivity activity) {
        // The tab bar belongs to the activity, so the click starts from its decor view rather than
        // from a fragment.
        click(activity.getWindow().getDecorView(), R.id.tabbar_cooking_event);
        CookingeventFragment list = (CookingeventFragment) activity.getCurrentFragment();
        // The new-event button replaces the list with the form, which is then the current
        // fragment.
        click(list.getView(), R.id.btn_new_event_fragment_cookevent);
        return (CookingEventFormFragment) activity.getCurrentFragment();
    }

    /** Anna's events at the server: her own ones (host) with this title. */
    private static JsonObject serverEvent(String title) throws Exception {
        // Uses the authkey that loggedIn stored for the test account.
        String authkey = PreferencesHelper.getString(RuntimeEnvironment.getApplication(), "authkey");
        for (JsonElement e : EventsApp.call("GET", "api/events", "authkey", authkey).getAsJsonArray("data")) {
            if (title.equals(e.getAsJsonObject().get("title").getAsString())) {
                // The first event with a matching title is fetched again from the single-event
                // endpoint; a test that reuses a title gets the first match.
                return EventsApp.call("GET", "api/event", "authkey", authkey, "eventId", e.getAsJsonObject().get("eventId").getAsString());
            }
        }
        // Null when no event has the title; the test checks this to confirm an early send created
        // nothing.
        return null;
    }

    @Test
    public void allFivePagesCreateTheEventAndInviteTheGuest() throws Exception {
        EventsApp.loggedIn();
        MainActivity activity = EventsApp.launch(null);
        CookingEventFormFragment form = newEvent(activity);
        View v = form.getView();

        // Page 1: Next with an empty place or title names what is missing and stays.
        click(v, R.id.form_next_btn);
        // With both fields empty the alert lists each missing field on its own line, the place
        // first and then the title.
        assertEquals("Bitte gib den Ort des Kochevents an.\n" + form.getString(R.string.fragment_cookevent_hint_title) + "\n", alertMessage());
        type(v, R.id.et_location_fragment_cookevent_location_and_time, "Bei Anna");
        click(v, R.id.form_next_btn);
        // A failed check keeps the form on page 0.
        assertEquals(0, form.getCurrentPageIndex());
        // Once the place is filled, only the title line remains in the message.
        assertEquals(form.getString(R.string.fragment_cookevent_hint_title) + "\n", alertMessage());
        type(v, R.id.et_title_fragment_cookevent_input, "Suppenabend");
        click(v, R.id.form_next_btn);

        // Page 2: a guest typed in by name and email.
        click(v, R.id.container_add_member_fragment_cookevent_location_and_time);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // List item 0 of the add-guest chooser opens the dialog for typing a guest in by hand.
        EventsApp.idle();
        Dialog input = (Dialog) ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.et_name_fragment_cookevent_location_and_time)).setText("Carla");
        ((EditText) input.findViewById(R.id.et_mail_fragment_cookevent_location_and_time)).setText("carla@example.org");
        // button1 is the positive button, which adds the typed guest.
        pressDialogButton(android.R.id.button1);
        // ... and one picked from the phone's contacts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Registers Contacts under the contacts authority, so the picker's query returns its
        // single row.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        click(v, R.id.container_add_member_fragment_cookevent_location_and_time);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 0);
        // List item 1 of the same chooser opens the contact picker in the form's additional
        // container.
        EventsApp.idle();
        Fragment picker = form.getChildFragmentManager().findFragmentById(R.id.form_additional_container);
        ExpandableListView contacts = picker.getView().findViewById(R.id.listview_contacts_dialog_activity_form);
        // Group 0, child 0 is the only contact; clicking its view selects that contact.
        contacts.getExpandableListAdapter().getChildView(0, 0, true, null, contacts).performClick();
        // Finishing the picker adds the selected contact as a second guest.
        click(picker.getView(), R.id.form_btn_finish_dialog_bottom_box);
        click(v, R.id.form_next_btn);

        // Page 3: the recipe picked from the search results, then the count; one tap opens each.
        AppStart.tap(v.findViewById(R.id.et_recipe_name_fragment_cookevent_recipe));
        ListView results = form.getRecipeSearchFragment().getView().findViewById(R.id.recipe_search_result_list);
        EventsApp.waitFor(() -> results.getAdapter().getCount() > 0);
        // Picks the result by recipe id 1 instead of by position, so the order of the search
        // results does not matter.
        for (int i = 0; i < results.getAdapter().getCount(); i++) {
            if (((RecipeSearchResultItem) results.getAdapter().getItem(i)).getRecipe().getId() == 1L) {
                results.performItemClick(null, i, 0);
                break;
            }
        }
        EventsApp.idle();
        AppStart.tap(v.findViewById(R.id.et_members_fragment_cookevent_recipe));
        ((NumberPicker) v.findViewById(R.id.np_selected_amount_dialog_number_picker)).setValue(6);
        // Confirms the count of 6 that the number picker now holds.
        click(v, R.id.btn_done_dialog_number_picker);
        click(v, R.id.form_next_btn);

        // Page 4: the message.
        type(v, R.id.et_message_fragment_cooking_event_message, "Bringt Hunger mit");
        click(v, R.id.form_next_btn);
        // Page indices start at 0, so 4 is the fifth page, the send page.
        assertEquals(4, form.getCurrentPageIndex());

        // Page 5: an event starting now is less than 10 minutes ahead.
        click(v, R.id.upload_form_send_button);
        // The date picker still shows its starting day, so a send made right away falls under the
        // 10-minute minimum and is refused.
        assertEquals(form.getString(R.string.dialog_cooking_event_timestamp_too_early), alertMessage());
        assertEquals(null, serverEvent("Suppenabend"));
        // Four back clicks go from page index 4 to page 0, where the date picker is.
        for (int page = 4; page > 0; page--) {
            click(v, R.id.form_back_btn);
        }
        NumberPicker days = v.findViewById(R.id.np_date_fragment_cookevent_location_and_time);
        // Picks row 2; the check after the send compares the server date with the label this row
        // shows.
        days.setValue(2);
        for (int page = 0; page < 4; page++) {
            // Four next clicks lead back to the send page; the page checks pass because the fields
            // kept their values.
            click(v, R.id.form_next_btn);
        }
        click(v, R.id.upload_form_send_button);

        // Sending is asynchronous; the alert that follows a successful create contains "erstellt".
        EventsApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && alertMessage().contains("erstellt"));
        JsonObject event = serverEvent("Suppenabend");
        assertEquals("Bei Anna", event.get("location").getAsString());
        assertEquals(1L, event.get("recipeId").getAsLong());
        // The server keeps the 6 set on the number picker as userCnt.
        assertEquals(6, event.get("userCnt").getAsInt());
        assertEquals("Bringt Hunger mit", event.get("descr").getAsString());
        // The event lies on the day the picked row shows.
        assertEquals(days.getDisplayedValues()[2], DateTimeFormat.forPattern("E dd. MMM").withLocale(Locale.GERMANY).print(event.get("ts").getAsLong() * 1000));
        // Both guests must show up at the server: the one typed in by hand and the one taken from
        // the provider row.
        EventsApp.waitFor(() -> {
            try {
                String guests = serverEvent("Suppenabend").getAsJsonArray("participants").toString();
                return guests.contains("carla@example.org") && guests.contains("bert@example.org");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    public void aDraftIsSavedAndOpensAgainAndAnEditUpdatesTheServer() throws Exception {
        EventsApp.loggedIn();
        // The stored authkey makes the test account host of the event created next, with recipe 2,
        // starting 30 hours from now.
        String anna = PreferencesHelper.getString(RuntimeEnvironment.getApplication(), "authkey");
        EventsApp.invite(anna, EventsApp.createEvent(anna, "Pfannkuchen", 2, 30), "Dora", "dora@example.org");
        MainActivity activity = EventsApp.launch(null);

        CookingEventFormFragment form = newEvent(activity);
        type(form.getView(), R.id.et_title_fragment_cookevent_input, "Grillen");
        type(form.getView(), R.id.et_location_fragment_cookevent_location_and_time, "Garten");
        // Save stores the form as a draft and returns to the events list, which is then the
        // current fragment.
        click(form.getView(), R.id.form_save_btn);
        CookingeventFragment list = (CookingeventFragment) activity.getCurrentFragment();
        // The draft sits in the local Realm under eventId -1.
        assertEquals("Grillen", KonsoleDataManager.getInstance().getRealm().where(CookingEvent.class)
                .equalTo("eventId", -1L).findFirst().getTitle());
        click(list.getView(), R.id.btn_more_fragment_cookevent);
        // Saved events opens the draft in a new form fragment.
        click(list.getView(), R.id.btn_saved_events_fragment_cookevent);
        CookingEventFormFragment draft = (CookingEventFormFragment) activity.getCurrentFragment();
        // The location restored from the draft shows that fields other than the title were saved
        // too.
        assertEquals("Garten", ((EditText) draft.getView().findViewById(R.id.et_location_fragment_cookevent_location_and_time)).getText().toString());
        activity.closeFullscreenFormFragment();
        EventsApp.idle();

        // The host edits her event from its detail screen; send updates it at the server.
        CookingeventDetailFragment detail = EventsApp.openFromList(activity, "Pfannkuchen");
        // Edit opens the form filled with the hosted event.
        click(detail.getView(), R.id.btn_edit_fragment_cookingevent_detail);
        CookingEventFormFragment edit = (CookingEventFormFragment) activity.getCurrentFragment();
        type(edit.getView(), R.id.et_title_fragment_cookevent_input, "Pfannkuchen am Sonntag");
        ((NumberPicker) edit.getView().findViewById(R.id.np_date_fragment_cookevent_location_and_time)).setValue(3);
        // Four next clicks reach the send page; the unchanged fields pass each page's check.
        for (int page = 0; page < 4; page++) {
            click(edit.getView(), R.id.form_next_btn);
        }
        // The send page's subtitle names the update (the switcher holds it in one of its two texts).
        android.widget.TextSwitcher subtitle = edit.getView().findViewById(R.id.form_header_sub_title_tv);
        // Both texts of the TextSwitcher are joined, because the current subtitle can be in either
        // child.
        String header = ((android.widget.TextView) subtitle.getChildAt(0)).getText() + "|" + ((android.widget.TextView) subtitle.getChildAt(1)).getText();
        // The joined header is passed as the assertion message, so a failure shows what the
        // subtitle held.
        assertTrue(header, header.contains("Kochevent aktualisieren"));
        click(edit.getView(), R.id.upload_form_send_button);
        // The alert after a successful update contains "aktualisiert".
        EventsApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && alertMessage().contains("aktualisiert"));
        JsonObject event = serverEvent("Pfannkuchen am Sonntag");
        // The recipe was not touched during the edit, so it keeps the 2 it had at creation.
        assertEquals(2L, event.get("recipeId").getAsLong());
    }

    @Test
    public void aRowAfterNewYearIsSavedOnItsDayInTheNextYear() throws Exception {
        // 30 December, noon in Berlin: row 3 is Saturday 2 January of the next year.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2026, 12, 30, 12, 0).getMillis());
        // The fixed Joda clock is set before launch, so the date picker's rows are built from it.
        EventsApp.loggedIn();
        MainActivity activity = EventsApp.launch(null);
        CookingEventFormFragment form = newEvent(activity);
        type(form.getView(), R.id.et_title_fragment_cookevent_input, "Neujahrsessen");
        type(form.getView(), R.id.et_location_fragment_cookevent_location_and_time, "Bei Anna");
        ((NumberPicker) form.getView().findViewById(R.id.np_date_fragment_cookevent_location_and_time)).setValue(3);
        // Saving the draft writes the picked day into the draft's ts.
        click(form.getView(), R.id.form_save_btn);
        // The draft is read back from the local Realm under eventId -1.
        CookingEvent draft = KonsoleDataManager.getInstance().getRealm().where(CookingEvent.class)
                .equalTo("eventId", -1L).findFirst();
        // ts is in seconds and is scaled to milliseconds; it is printed in the Berlin default
        // zone, so the check is the calendar day seen there.
        assertEquals("2027-01-02", new DateTime(draft.getTs() * 1000).toString("yyyy-MM-dd"));
    }

    @Test
    public void backOnAHalfFilledFirstPageAsksBeforeTheTextIsLost() throws Exception {
        EventsApp.loggedIn();
        MainActivity activity = EventsApp.launch(null);
        CookingEventFormFragment form = newEvent(activity);
        type(form.getView(), R.id.et_title_fragment_cookevent_input, "Suppenabend");
        // A back press on the first page with text typed in must not close the form.
        activity.onBackPressed();
        EventsApp.idle();
        // The form is still the current fragment, waiting for the answer to the dialog.
        assertEquals(form, activity.getCurrentFragment());
        assertEquals(form.getString(R.string.alert_message_close_form),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    /** The phone's contacts with an email address. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true makes the provider usable for queries.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor uses the caller's projection as its columns and ignores the selection, so
            // every query returns this one row. The row's five values must match the projection's
            // column count, in the picker's order.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {1, "Bert Brot", null, "bert@example.org", 7});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Only queries are served; the write methods change nothing and return null or 0.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
