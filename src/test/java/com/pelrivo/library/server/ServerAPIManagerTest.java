/*
 * Sends ServerAPIManager's login and profile requests to a StubServer that is started once for the
 * whole class and checks the reply fields. Reply is the Retrofit callback each request gets, and
 * its get() blocks until that callback has run. The login helper must run first, because the
 * profile request needs the authkey it returns. All tests share one running server between the
 * class-level setup and teardown.
 */
package com.pelrivo.library.server;

import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.pelrivo.library.fragment.AppStart;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import server.StubServer;

/**
 * ServerAPIManager against the stub server on the port R.string.konsole_base_url names: login
 * then profile (J27). The other requests are tested through the screens that send them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ServerAPIManagerTest {

    /**
     * Runs once before any test, so the server is listening when the first request goes out.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        AppStart.startServer();
    }

    /**
     * Runs once after all tests, so later test classes can take the port.
     */
    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    /** Collects the one reply of an enqueued call. */
    private static final class Reply<T> implements Callback<T> {
        /**
         * A count of one, released by either callback, so get() stops waiting on a reply and on a
         * failure alike.
         */
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * Left null on a failure or on an empty body, and get() then fails with "no body".
         */
        final AtomicReference<T> body = new AtomicReference<>();

        @Override
        public void onResponse(Call<T> call, Response<T> response) {
            body.set(response.body());
            done.countDown();
        }

        @Override
        public void onFailure(Call<T> call, Throwable t) {
            // The body stays unset, so a transport failure shows as "no body" rather than as a
            // timeout.
            done.countDown();
        }

        /**
         * Waits at most 1000 rounds of main-looper idling plus a 10 ms await, about 10 s in all,
         * before it asserts "no reply".
         */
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

    /**
     * Looked up again on each call through getInstance with Robolectric's application context, so
     * both requests go through the same manager.
     */
    private static ServerAPIManager api() {
        Context context = RuntimeEnvironment.getApplication();
        return ServerAPIManager.getInstance(context);
    }

    private static String login(String email, String pw) throws InterruptedException {
        Reply<ServerLoginResponse> login = new Reply<>();
        api().login(email, pw, login);
        ServerLoginResponse r = login.get();
        // An error field of 0 counts as a successful login; only then is the authkey returned.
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
        // The expected value is written as 2L because the difficulty field is compared as a long.
        assertEquals(2L, p.difficulty);
        assertEquals("1,3", p.app_user_typ);
    }
}
