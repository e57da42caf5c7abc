/*
 * Tests the guest side of an event's ingredient list against the stub server. A host account,
 * created once per class, sets up each event and invites a guest. The app then claims or releases
 * ingredients by tapping rows, and `broughtBy` asks the server, as the host, who brings what. The
 * test waits until that answer matches. The copy button writes the guest's claimed ingredients
 * into the Realm shopping list under the event's id. The tests cover opening from the events list
 * and from an invite link, a detail whose answer has not arrived yet, and an answer that returns
 * after the activity was recreated.
 */
package com.pelrivo.library.fragment.cookingevent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelrivo.data.library.KonsoleDataManager;
import com.pelrivo.library.R;
import com.pelrivo.library.activity.MainActivity;
import com.pelrivo.library.data.v2.ShoppingList;
import com.pelrivo.library.fragment.AppStart;
import com.pelrivo.library.server.CookingEventLight;
import com.pelrivo.library.server.EventIngredient;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import server.StubServer;

/** J35 event ingredients: claim and release one, copy what I bring to the shopping list. */
@RunWith(RobolectricTestRunner.class)
public class CookingEventIngredientsFragmentTest {

    /**
     * The host's auth key from `EventsApp.otherHost`, used for all host-side API calls.
     */
    private static String bernd;

    @BeforeClass
    public static void startServer() throws Exception {
        AppStart.startServer();
        // Created once, after the server is up; every test's event belongs to this host.
        bernd = EventsApp.otherHost("bernd@example.org");
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    /** The ids of the ingredients the guest with this email brings, as the host sees them. */
    private static String broughtBy(long eventId, String email) throws Exception {
        // Ids are joined with commas in the order the server lists them; the result is empty when
        // the guest brings nothing.
        StringBuilder ids = new StringBuilder();
        JsonObject list = EventsApp.call("GET", "api/event/ingredients", "authkey", bernd, "eventId", String.valueOf(eventId));
        for (JsonElement e : list.getAsJsonArray("data")) {
            JsonObject row = e.getAsJsonObject();
            // Rows without a user are not claimed by anyone and are skipped.
            if (row.has("user") && email.equals(row.getAsJsonObject("user").get("email").getAsString())) {
                // The first id gets no comma, so claiming 101 and then 102 gives "101,102".
                ids.append(ids.length() == 0 ? "" : ",").append(row.get("ingredientId").getAsLong());
            }
        }
        return ids.toString();
    }

    /**
     * Wraps the server check as a `BooleanSupplier` for `AppStart.waitFor`. Checked exceptions are
     * rethrown unchecked because the supplier cannot declare them.
     */
    private static BooleanSupplier brings(long eventId, String email, String ids) {
        return () -> {
            try {
                return ids.equals(broughtBy(eventId, email));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        };
    }

    /** The detail's ingredients button, then the list as loaded from the server. */
    private static CookingEventIngredientsFragment openIngredients(MainActivity activity, CookingeventDetailFragment detail) throws Exception {
        detail.getView().findViewById(R.id.btn_ingredients_fragment_cookingevent_detail).performClick();
        AppStart.idle();
        CookingEventIngredientsFragment ingredients = (CookingEventIngredientsFragment) activity.getCurrentFragment();
        // The list becomes visible only after the server's answer was loaded into it.
        AppStart.waitFor(() -> rows(ingredients).getVisibility() == View.VISIBLE);
        return ingredients;
    }

    private static ListView rows(CookingEventIngredientsFragment ingredients) {
        return ingredients.getView().findViewById(R.id.listview_fragment_cookingevent_ingredients);
    }

    /** Waits until the list shows this ingredient as mine or not. */
    private static void shown(CookingEventIngredientsFragment ingredients, long ingredientId, boolean mine) throws Exception {
        ListView rows = rows(ingredients);
        AppStart.waitFor(() -> {
            // Looks through every adapter item for this ingredient in the expected state.
            for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                EventIngredient item = (EventIngredient) rows.getAdapter().getItem(i);
                if (item.ingredientId == ingredientId && item.amIBringing() == mine) {
                    return true;
                }
            }
            return false;
        });
    }

    /** A tap on the row of this ingredient, once the list shows it in the expected state. */
    private static void tap(CookingEventIngredientsFragment ingredients, long ingredientId, boolean mine) throws Exception {
        // Waiting first means a row is never tapped before the previous answer has updated it. A
        // tap on a row that is mine releases it; a tap on one that is not mine claims it.
        shown(ingredients, ingredientId, mine);
        ListView rows = rows(ingredients);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (((EventIngredient) rows.getAdapter().getItem(i)).ingredientId == ingredientId) {
                // `getView` builds a fresh row that is clicked directly, so no layout is needed.
                rows.getAdapter().getView(i, null, rows).performClick();
            }
        }
        AppStart.idle();
    }

    private static long shoppingRows(long eventId) {
        // Counts only the shopping list rows stored under this event's id.
        return KonsoleDataManager.getInstance().getRealm().where(ShoppingList.class).equalTo("groupID", eventId).count();
    }

    @Test
    public void guestClaimsReleasesAndCopiesWhatSheBringsToTheShoppingList() throws Exception {
        long event = EventsApp.createEvent(bernd, "Suppenabend", 1, 48);
        EventsApp.invite(bernd, event, "Anna", EventsApp.EMAIL);
        EventsApp.loggedIn();
        MainActivity activity = EventsApp.launch(null);
        CookingEventIngredientsFragment ingredients = openIngredients(activity, EventsApp.openFromList(activity, "Suppenabend"));

        // Claiming 101 gives "101", claiming 102 gives "101,102", and tapping 102 again releases
        // it, leaving "101".
        tap(ingredients, 101, false);
        AppStart.waitFor(brings(event, EventsApp.EMAIL, "101"));
        tap(ingredients, 102, false);
        AppStart.waitFor(brings(event, EventsApp.EMAIL, "101,102"));
        tap(ingredients, 102, true);
        AppStart.waitFor(brings(event, EventsApp.EMAIL, "101"));

        // The release must show in the list before copying, so that only 101 is copied.
        shown(ingredients, 102, false);
        ingredients.getView().findViewById(R.id.btn_decline_fragment_cookingevent_ingredients).performClick();
        // Exactly one row is copied, and it is ingredient 101.
        assertEquals(1, shoppingRows(event));
        assertEquals(101L, KonsoleDataManager.getInstance().getRealm().where(ShoppingList.class)
                .equalTo("groupID", event).findFirst().getIngredientID());
    }

    @Test
    public void openedBeforeTheEventsDetailArrivedTheCopyStillGoesUnderTheEvent() throws Exception {
        long event = EventsApp.createEvent(bernd, "Grillabend", 1, 72);
        EventsApp.invite(bernd, event, "Anna", EventsApp.EMAIL);
        EventsApp.loggedIn();
        MainActivity activity = EventsApp.launch(null);
        EventsApp.openFromList(activity, "Grillabend");
        ListView list = activity.findViewById(R.id.lv_fragment_cookevent);
        CookingEventLight light = (CookingEventLight) list.getAdapter().getItem(EventsApp.row(list, "Grillabend"));
        // The detail's ingredients button hands on its event's answer, still null before it arrives.
        activity.getTabManager().show(CookingEventIngredientsFragment.class).setData(light, "Grillabend", null).commit();
        // The ingredients screen is shown with null in place of the detail's answer, as if the
        // button were pressed before that answer arrived.
        AppStart.idle();
        CookingEventIngredientsFragment ingredients = (CookingEventIngredientsFragment) activity.getCurrentFragment();
        tap(ingredients, 101, false);
        AppStart.waitFor(brings(event, EventsApp.EMAIL, "101"));
        shown(ingredients, 101, true);
        AppStart.tap(ingredients.getView().findViewById(R.id.btn_decline_fragment_cookingevent_ingredients));
        // The copy is still stored under the event's id.
        assertEquals(1, shoppingRows(event));
    }

    @Test
    public void theBringAnswerAfterTheScreenWasRecreatedIsDropped() throws Exception {
        long event = EventsApp.createEvent(bernd, "Brunch", 1, 96);
        EventsApp.invite(bernd, event, "Anna", EventsApp.EMAIL);
        EventsApp.loggedIn();
        MainActivity activity = EventsApp.launch(null);
        CookingEventIngredientsFragment ingredients = openIngredients(activity, EventsApp.openFromList(activity, "Brunch"));
        shown(ingredients, 101, false);

        // The claim is under way when a change of the configuration (e.g. dark mode) recreates the app.
        ListView rows = rows(ingredients);
        // Presses the centre of the first row as a touch, and then recreates the activity while
        // the claim is running.
        View row = rows.getChildAt(0);
        AppStart.press(row, row.getWidth() / 2f, row.getHeight() / 2f);
        activity.recreate();
        // Waits until the server has recorded the claim that started before the recreation.
        AppStart.waitFor(brings(event, EventsApp.EMAIL, String.valueOf(((EventIngredient) rows.getAdapter().getItem(0)).ingredientId)));
        // Runs the late answer's main-thread work.
        AppStart.idle();
        // The old activity is destroyed, and the answer that came back to it ran without failing
        // the test.
        assertTrue(activity.isDestroyed());
    }

    @Test
    public void aGuestByLinkClaimsAndCopiesToTheShoppingList() throws Exception {
        long event = EventsApp.createEvent(bernd, "Kaffeeklatsch", 2, 24);
        String code = EventsApp.invite(bernd, event, "Carla", "carla@example.org");
        // The invite code opens the event through a link to the stub server, so the guest reaches
        // the detail without logging in.
        MainActivity activity = EventsApp.launch("http://127.0.0.1:8089/kochevent/" + code);
        CookingeventDetailFragment detail = (CookingeventDetailFragment) activity.getCurrentFragment();
        // The detail must have loaded before its ingredients button is used.
        AppStart.waitFor(() -> detail.getView().findViewById(R.id.listview_fragment_cookingevent_detail).getVisibility() == View.VISIBLE);
        CookingEventIngredientsFragment ingredients = openIngredients(activity, detail);

        tap(ingredients, 201, false);
        AppStart.waitFor(brings(event, "carla@example.org", "201"));
        // Waits until the list shows 201 as hers, so the copy includes it.
        shown(ingredients, 201, true);
        ingredients.getView().findViewById(R.id.btn_decline_fragment_cookingevent_ingredients).performClick();
        assertEquals(1, shoppingRows(event));
    }
}
