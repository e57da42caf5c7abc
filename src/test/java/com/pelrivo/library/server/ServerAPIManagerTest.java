package com.pelrivo.library.server;

import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import server.StubServer;

/**
 * ServerAPIManager against the stub server on the port R.string.konsole_base_url names: login
 * then profile (J27), the user-store sync (J31), a cooking event as the event form sends it
 * (J33/J34), the map's location requests (J36) and reverse geocoding (J40).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ServerAPIManagerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    /** Collects the one reply of an enqueued call. */
    private static final class Reply<T> implements Callback<T> {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<T> body = new AtomicReference<>();

        @Override
        public void onResponse(Call<T> call, Response<T> response) {
            body.set(response.body());
            done.countDown();
        }

        @Override
        public void onFailure(Call<T> call, Throwable t) {
            done.countDown();
        }

        T get() throws InterruptedException {
            // Replies are posted to the main looper, as on a device: run it until one came.
            for (int i = 0; i < 1000 && done.getCount() > 0; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                done.await(10, TimeUnit.MILLISECONDS);
            }
            assertTrue("no reply", done.getCount() == 0);
            assertNotNull("no body", body.get());
            return body.get();
        }
    }

    private static ServerAPIManager api() {
        Context context = RuntimeEnvironment.getApplication();
        return ServerAPIManager.getInstance(context);
    }

    private static String login(String email, String pw) throws InterruptedException {
        Reply<ServerLoginResponse> login = new Reply<>();
        api().login(email, pw, login);
        ServerLoginResponse r = login.get();
        assertEquals(0, r.error);
        return r.authkey;
    }

    @Test
    public void loginThenProfileGivesTheAccountsData() throws Exception {
        String authkey = login("anna@example.org", "geheim123");

        Reply<ServerProfileResponse> profile = new Reply<>();
        api().getProfile(authkey, profile);
        ServerProfileResponse p = profile.get();

        assertEquals(0, p.error);
        assertEquals("Anna", p.firstname);
        assertEquals("Berger", p.lastname);
        assertEquals("anna@example.org", p.email);
        assertEquals(2L, p.difficulty);
        assertEquals("1,3", p.app_user_typ);
    }

    @Test
    public void wrongPasswordAndUnconfirmedAccountGiveTheirErrorCodes() throws Exception {
        Reply<ServerLoginResponse> wrong = new Reply<>();
        api().login("anna@example.org", "falsch", wrong);
        assertEquals(-105, wrong.get().error);

        Reply<ServerLoginResponse> unconfirmed = new Reply<>();
        api().login("neu@example.org", "geheim123", unconfirmed);
        assertEquals(-106, unconfirmed.get().error);
    }

    @Test
    public void createdEventKeepsEveryValueTheFormPassed() throws Exception {
        String authkey = login("anna@example.org", "geheim123");

        // Argument order of CookingEventFormPage5.
        Reply<ServerCreateEventResponse> created = new Reply<>();
        api().createCookingEvent(3L, 1900000000L, authkey, "Bringt Hunger mit", "Linsenabend", "Bei Anna", "6", created);
        ServerCreateEventResponse c = created.get();
        assertEquals(0, c.error);

        Reply<CookingEvent> details = new Reply<>();
        api().getCookingEventDetails(authkey, Long.valueOf(c.idEvent), details);
        CookingEvent e = details.get();
        assertEquals("Linsenabend", e.getTitle());
        assertEquals("Bringt Hunger mit", e.getDescr());
        assertEquals("Bei Anna", e.getLocation());
        assertEquals(Long.valueOf(3L), e.getRecipeId());
        assertEquals(Long.valueOf(1900000000L), e.getTs());
        assertEquals(Integer.valueOf(6), e.getUserCnt());
        assertTrue(e.getHost().isMe());

        Reply<ServerCreateEventResponse> updated = new Reply<>();
        api().updateCookingEvent(e.getEventId(), 3L, 1900003600L, authkey, "Neu", "Linsenabend II", "Im Garten", "4", updated);
        assertEquals(0, updated.get().error);
        Reply<CookingEvent> again = new Reply<>();
        api().getCookingEventDetails(authkey, e.getEventId(), again);
        assertEquals("Im Garten", again.get().getLocation());
        assertEquals("Neu", again.get().getDescr());
        assertEquals(Long.valueOf(1900003600L), again.get().getTs());
    }

    @Test
    public void mapRequestsFilterBySourceAndGroupByMarkerCells() throws Exception {
        Map<String, String> filters = new HashMap<>();
        filters.put("src", "swr");
        filters.put("flags", "2");
        Reply<LocationResponse> list = new Reply<>();
        // North, south, west, east as ReporterOverviewMapFragment passes them.
        api().getDetailedLocationList(50.5, 47.0, 6.0, 10.0, filters, list);
        LocationResponse l = list.get();
        assertEquals(1, l.data.size());
        assertEquals("Hofcafé am Killesberg", l.data.get(0).getTitle());

        filters.put("flags", "");
        Reply<LocationResponse> grouped = new Reply<>();
        // One marker cell covers the whole map: the three Stuttgart tips form one group.
        api().getGroupedLocationList(49.0, 48.0, 9.0, 9.5, 1080, 1920, 1080, 1920, filters, grouped);
        LocationResponse g = grouped.get();
        assertEquals(1, g.data.size());
        assertTrue(g.data.get(0).isGroup());
        assertEquals(3, g.data.get(0).getCount());
        assertEquals(48.803, g.data.get(0).getGroupLatN(), 1e-9);
        assertEquals(9.1091, g.data.get(0).getGroupLonW(), 1e-9);
    }

    @Test
    public void userStoreEntryPutByOneDeviceArrivesOnlyForOlderVersions() throws Exception {
        String authkey = login("anna@example.org", "geheim123");

        Reply<PutUserStoreResponse> put = new Reply<>();
        api().putUserStore(authkey, "device-a", "Pixel", "notes", "recipes2", "I", "{\"id\":\"2\",\"txt\":\"Mehr Zimt\"}", put);
        assertEquals(0, put.get().error);

        Reply<GetUserStoreResponse> fromStart = new Reply<>();
        api().getUserStore(authkey, "0", "device-b", "Tablet", "notes", fromStart);
        GetUserStoreResponse all = fromStart.get();
        assertEquals(0, all.error);
        assertEquals(1, all.data.size());
        assertEquals("recipes2", all.data.get(0).did);
        assertEquals("I", all.data.get(0).last_action);
        assertEquals("Mehr Zimt", all.data.get(0).data.getAsJsonObject().get("txt").getAsString());

        Reply<GetUserStoreResponse> current = new Reply<>();
        api().getUserStore(authkey, String.valueOf(all.ver), "device-b", "Tablet", "notes", current);
        assertTrue(current.get().data.isEmpty());
    }

    @Test
    public void reverseGeocodingNamesTheNearestPlace() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Reply<AdressResponse> reply = new Reply<>();
        GeoCoderAPIManager.getInstance(context).getDetailedLocationList(new LatLng(48.74, 9.30), "key", reply);
        AdressResponse r = reply.get();
        assertEquals("Esslingen am Neckar", r.results[0].address_components[0].long_name);
    }
}
