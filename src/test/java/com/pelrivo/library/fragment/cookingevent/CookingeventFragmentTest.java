/*
 * Checks the events tab from a logged-out start. A second user hosts one upcoming and one past
 * event for the test account; the tab first shows a count of 0, and logging in through the app's
 * dialog loads the list. The test then switches to past events, opens one, goes back, and leaves
 * the past view. Finally the host adds another event, which appears only after a simulated pull to
 * refresh. count and title read the header counter and a row's event title straight from the
 * views.
 */
package com.pelrivo.library.fragment.cookingevent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelrivo.library.R;
import com.pelrivo.library.activity.MainActivity;
import com.pelrivo.library.fragment.AppStart;
import com.pelrivo.library.server.CookingEventLight;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/** J32 event list: after the login the events tab shows current and past events; pull to refresh. */
@RunWith(RobolectricTestRunner.class)
public class CookingeventFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // The server must be up before the test registers the host and creates events over HTTP.
        AppStart.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    /**
     * Returns the header counter's text, which the assertions compare as a string ("0", "1", "2").
     */
    private static String count(CookingeventFragment list) {
        return ((TextView) list.getView().findViewById(R.id.tv_amount_events_header_fragment_cookevent)).getText().toString();
    }

    private static String title(CookingeventFragment list, int row) {
        ListView rows = list.getView().findViewById(R.id.lv_fragment_cookevent);
        // Casts the adapter item to an event, so callers pass positions after the header at row 0.
        return ((CookingEventLight) rows.getAdapter().getItem(row)).getTitle();
    }

    @Test
    public void afterLoginTheTabListsCurrentAndPastEventsAndAPullLoadsNewOnes() throws Exception {
        String bernd = EventsApp.otherHost("bernd@example.org");
        EventsApp.invite(bernd, EventsApp.createEvent(bernd, "Suppenabend", 1, 48), "Anna", EventsApp.EMAIL);
        // Minus 48 hours puts this event two days in the past, so it shows only under past events.
        EventsApp.invite(bernd, EventsApp.createEvent(bernd, "Pfannkuchenfrühstück", 2, -48), "Anna", EventsApp.EMAIL);

        // No loggedIn call here, so the tab opens logged out, with a count of 0 and the login
        // chooser showing.
        MainActivity activity = EventsApp.launch(null);
        activity.findViewById(R.id.tabbar_cooking_event).performClick();
        AppStart.idle();
        CookingeventFragment list = (CookingeventFragment) activity.getCurrentFragment();
        assertEquals("0", count(list));
        // Answers that chooser with login; the list then loads and the count becomes 1, the
        // upcoming event.
        EventsApp.loginThroughDialog(EventsApp.PASSWORD);
        AppStart.waitFor(() -> "1".equals(count(list)));
        // Row 0 is the "invited" header.
        assertEquals("Suppenabend", title(list, 1));

        // "Mehr", "Vergangene Kochevents": the past event is listed and opens; "Zurück" leaves.
        AppStart.tap(list.getView().findViewById(R.id.btn_more_fragment_cookevent));
        // In the past view the counter and row 1 switch to the single past event.
        AppStart.tap(list.getView().findViewById(R.id.btn_past_events_fragment_cookevent));
        assertEquals("1", count(list));
        assertEquals("Pfannkuchenfrühstück", title(list, 1));
        ListView rows = list.getView().findViewById(R.id.lv_fragment_cookevent);
        // Taps the row's child view rather than calling performItemClick, as a finger would.
        AppStart.tap(rows.getChildAt(1));
        assertTrue(activity.getCurrentFragment() instanceof CookingeventDetailFragment);
        activity.onBackPressed();
        // Back from the detail returns to the past view: a header plus one event row, so the count
        // is 2.
        AppStart.waitFor(() -> rows.getAdapter().getCount() == 2 && "Pfannkuchenfrühstück".equals(title(list, 1)));
        AppStart.tap(list.getView().findViewById(R.id.navigation_btn_back_past_events_fragment_cookevent));
        // Leaving the past view restores the upcoming event at row 1.
        assertEquals("Suppenabend", title(list, 1));

        // 72 hours ahead is later than the first event's 48, so the new event sorts after it, at
        // row 2.
        EventsApp.invite(bernd, EventsApp.createEvent(bernd, "Linsenessen", 3, 72), "Anna", EventsApp.EMAIL);
        // Runs the layout's refresh listener directly, as the pull gesture would.
        EventsApp.pullToRefresh(list.getView().findViewById(R.id.swiperefresh_fragment_cookevent));
        AppStart.waitFor(() -> "2".equals(count(list)));
        assertEquals("Linsenessen", title(list, 2));
    }
}
