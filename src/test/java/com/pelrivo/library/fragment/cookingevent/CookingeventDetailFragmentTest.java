/*
 * Drives the event detail screen under Robolectric against the stub server. A second user,
 * registered once for the whole class, hosts events and invites guests through direct API calls.
 * The app is then launched, and the detail screen is reached either from the events list or from
 * an invitation deep link. Each test presses the screen's buttons and then polls the server,
 * through stateOf or the events endpoint, until the participant state or the cancel flag changes,
 * because the app's requests finish asynchronously. The server stays up across all tests of the
 * class, so each test finds its own events by id or title.
 */
package com.pelrivo.library.fragment.cookingevent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelrivo.android.library.util.PreferencesHelper;
import com.pelrivo.library.R;
import com.pelrivo.library.activity.MainActivity;
import com.pelrivo.library.fragment.AppStart;
import com.pelrivo.library.fragment.form.CookingEventFormFragment;
import com.pelrivo.library.server.CookingEventLight;
import com.pelrivo.library.server.WallPost;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

/**
 * J34 event detail: opened from the list or by the invitation link; accept/decline as guest and
 * by user code; host cancel and edit; wall read and post.
 */
@RunWith(RobolectricTestRunner.class)
public class CookingeventDetailFragmentTest {

    /**
     * Authkey of the second user. It is set once in startServer and used for every host-side API
     * call, including the reads in stateOf.
     */
    private static String bernd;

    @BeforeClass
    public static void startServer() throws Exception {
        // The server must be running before otherHost, which registers and logs in over HTTP.
        AppStart.startServer();
        bernd = EventsApp.otherHost("bernd@example.org");
    }

    @AfterClass
    public static void stopServer() {
        // Stopped only after all tests, so events created by one test are still at the server for
        // the later ones.
        StubServer.stop();
    }

    /** The state of the guest with this email at the server, as the host sees it. */
    private static String stateOf(long eventId, String email) throws Exception {
        // The participant list is read with the host's authkey, not the logged-in test account's.
        JsonObject event = EventsApp.call("GET", "api/event", "authkey", bernd, "eventId", String.valueOf(eventId));
        for (JsonElement p : event.getAsJsonArray("participants")) {
            if (email.equals(p.getAsJsonObject().get("email").getAsString())) {
                return p.getAsJsonObject().get("state").getAsString();
            }
        }
        // Null when no participant has this email, so a waitFor on a particular state keeps
        // polling instead of failing.
        return null;
    }

    private static void click(CookingeventDetailFragment detail, int id) {
        // performClick only starts the fragment's work; idling afterwards lets the main thread run
        // what the click scheduled before the caller checks the screen.
        detail.getView().findViewById(id).performClick();
        AppStart.idle();
    }

    @Test
    public void guestAcceptsFromTheListReadsTheWallAndPostsOnIt() throws Exception {
        // Starts 48 hours from now, so the event counts as current and shows in the default list.
        long event = EventsApp.createEvent(bernd, "Suppenabend", 1, 48);
        EventsApp.invite(bernd, event, "Anna", EventsApp.EMAIL);
        // The host posts to the wall before the app launches, so the wall the guest opens already
        // holds exactly one post.
        EventsApp.call("POST", "api/event/wall", "authkey", bernd, "eventId", String.valueOf(event), "txt", "Ich freu mich!");
        // Stores a fresh authkey and email for the test account, so launch opens a logged-in
        // session without the login dialog.
        EventsApp.loggedIn();
        MainActivity activity = EventsApp.launch(null);

        CookingeventDetailFragment detail = EventsApp.openFromList(activity, "Suppenabend");
        // The cancel button is for the host only; for a guest it stays hidden.
        assertEquals(View.GONE, detail.getView().findViewById(R.id.btn_cancel_fragment_cookingevent_detail).getVisibility());
        click(detail, R.id.btn_accept_fragment_cookingevent_detail);
        // Accept is sent asynchronously, so the server is polled; the checked exception of stateOf
        // is rewrapped because the lambda cannot throw it.
        AppStart.waitFor(() -> {
            try {
                return "coming".equals(stateOf(event, EventsApp.EMAIL));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });

        ListView rows = detail.getView().findViewById(R.id.listview_fragment_cookingevent_detail);
        // Once the wall has loaded, the last adapter item is the existing post; waiting for it
        // avoids reading rows from before the wall arrived.
        AppStart.waitFor(() -> rows.getAdapter().getItem(rows.getAdapter().getCount() - 1) instanceof WallPost);
        int last = rows.getAdapter().getCount() - 1;
        assertEquals("Ich freu mich!", ((WallPost) rows.getAdapter().getItem(last)).txt);
        // The wall header's pen opens the "Neue Nachricht" dialog.
        rows.getAdapter().getView(last - 1, null, rows).findViewById(R.id.write_post_listitem_cookingevent_wall).performClick();
        // This dialog is the androidx AlertDialog, while the cancel confirmation in
        // hostEditsAndCancelsHerEvent is the platform one; the casts must match.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_message_wall_post)).setText("Ich bringe Brot mit.");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The new post adds one item, so the count grows from last + 1 to last + 2.
        AppStart.waitFor(() -> rows.getAdapter().getCount() == last + 2);
        // The new post now sits at index last and the older post has moved to last + 1, so the
        // newest post comes right below the header.
        assertEquals("Ich bringe Brot mit.", ((WallPost) rows.getAdapter().getItem(last)).txt);
        JsonObject wall = EventsApp.call("GET", "api/event/wall", "authkey", bernd, "eventId", String.valueOf(event));
        // The server's wall for the event holds exactly two entries: the host's post and the
        // guest's.
        assertEquals(2, wall.getAsJsonArray("data").size());
    }

    @Test
    public void theLinkAnswersItsInvitationByCodeAndALaterListEventAnswersForItself() throws Exception {
        // 24 hours ahead. The invitation goes to another email, and the returned code is the last
        // path segment of its link.
        long coffee = EventsApp.createEvent(bernd, "Kaffeeklatsch", 2, 24);
        String code = EventsApp.invite(bernd, coffee, "Carla", "carla@example.org");
        long soup = EventsApp.createEvent(bernd, "Linsenessen", 3, 30);
        EventsApp.invite(bernd, soup, "Anna", EventsApp.EMAIL);
        EventsApp.loggedIn();

        // The link carries only the invitation code. With it as intent data, launch lands on that
        // event's detail screen instead of the list.
        MainActivity activity = EventsApp.launch("http://127.0.0.1:8089/kochevent/" + code);
        // No tap is needed: the detail screen is the current fragment straight after launch.
        CookingeventDetailFragment byLink = (CookingeventDetailFragment) activity.getCurrentFragment();
        // The list becomes visible only after the event has loaded, so the title is read after
        // this wait.
        AppStart.waitFor(() -> byLink.getView().findViewById(R.id.listview_fragment_cookingevent_detail).getVisibility() == View.VISIBLE);
        assertEquals("Kaffeeklatsch", ((android.widget.TextView) byLink.getView().findViewById(R.id.tv_header_title_fragment_cookingevent_detail)).getText().toString());
        // Rejecting on a link-opened screen answers for the email of that invitation, not for the
        // logged-in account.
        click(byLink, R.id.btn_reject_fragment_cookingevent_detail);
        AppStart.waitFor(() -> {
            try {
                return "unavailable".equals(stateOf(coffee, "carla@example.org"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });

        // Later Anna opens her own invitation from the list and accepts it.
        CookingeventDetailFragment detail = EventsApp.openFromList(activity, "Linsenessen");
        // This accept answers the test account's own invitation to the list event.
        click(detail, R.id.btn_accept_fragment_cookingevent_detail);
        AppStart.waitFor(() -> {
            try {
                return "coming".equals(stateOf(soup, EventsApp.EMAIL));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // The earlier answer given by code is not overwritten by the later accept on a different
        // event.
        assertEquals("unavailable", stateOf(coffee, "carla@example.org"));
    }

    @Test
    public void hostEditsAndCancelsHerEvent() throws Exception {
        EventsApp.loggedIn();
        // The authkey stored by loggedIn makes the test account the host of the event created
        // next.
        String anna = PreferencesHelper.getString(org.robolectric.RuntimeEnvironment.getApplication(), "authkey");
        long event = EventsApp.createEvent(anna, "Annas Pfannkuchen", 2, 50);
        MainActivity activity = EventsApp.launch(null);

        CookingeventDetailFragment detail = EventsApp.openFromList(activity, "Annas Pfannkuchen");
        // The host has no accept button on her own event.
        assertEquals(View.GONE, detail.getView().findViewById(R.id.btn_accept_fragment_cookingevent_detail).getVisibility());
        // Edit replaces the current fragment with the form; closing it returns to the same detail
        // fragment, which the cancel click below reuses.
        click(detail, R.id.btn_edit_fragment_cookingevent_detail);
        assertTrue(activity.getCurrentFragment() instanceof CookingEventFormFragment);
        activity.closeFullscreenFormFragment();
        AppStart.idle();

        click(detail, R.id.btn_cancel_fragment_cookingevent_detail);
        // The cancel confirmation is the platform AlertDialog; its positive button confirms.
        android.app.AlertDialog confirm = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls the host's events until this event reports canceled as 1; an event that is missing
        // or not yet cancelled keeps the loop going.
        AppStart.waitFor(() -> {
            try {
                for (JsonElement e : EventsApp.call("GET", "api/events", "authkey", anna).getAsJsonArray("data")) {
                    if (e.getAsJsonObject().get("eventId").getAsLong() == event) {
                        return e.getAsJsonObject().get("canceled").getAsInt() == 1;
                    }
                }
                return false;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // The user is back on the list, which shows the event as cancelled.
        AppStart.waitFor(() -> activity.getCurrentFragment() instanceof CookingeventFragment);
        ListView rows = activity.getCurrentFragment().getView().findViewById(R.id.lv_fragment_cookevent);
        // The list reloads asynchronously, so the condition stays false until the row with this
        // event id reports itself cancelled.
        AppStart.waitFor(() -> {
            for (int row = 0; row < rows.getAdapter().getCount(); row++) {
                Object item = rows.getAdapter().getItem(row);
                if (item instanceof CookingEventLight && ((CookingEventLight) item).getEventId() == event) {
                    return ((CookingEventLight) item).isCanceled();
                }
            }
            return false;
        });
    }
}
