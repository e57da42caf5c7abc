package com.pelrivo.library.fragment.cookingevent;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelrivo.android.library.util.PreferencesHelper;
import com.pelrivo.library.R;
import com.pelrivo.library.activity.MainActivity;
import com.pelrivo.library.activity.SplashActivity;
import com.pelrivo.library.fragment.AppStart;
import com.pelrivo.library.server.CookingEventLight;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import server.StubServer;

/**
 * The way a user reaches the cooking event screens in the tests: the stub server is up, the
 * launcher SplashActivity (optionally with a deep link) starts MainActivity, and the test account
 * logs in through the app's own login dialog. Other users' actions are sent to the stub server
 * directly, as their own devices would.
 */
public final class EventsApp {

    public static final String EMAIL = "anna@example.org";
    public static final String PASSWORD = "geheim123";

    private EventsApp() {
    }

    /** Starts the stub server on the port of the app's server settings (call from @BeforeClass). */
    public static void startServer() throws Exception {
        AppStart.startServer();
    }

    /** Lets the main thread run what is due: {@link AppStart#idle()}. */
    public static void idle() {
        AppStart.idle();
    }

    /** Idles the main thread until the condition holds: {@link AppStart#waitFor}. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        AppStart.waitFor(condition);
    }

    /** A returning user opens the app, by the launcher or by a link; MainActivity shows. */
    public static MainActivity launch(String deepLink) throws InterruptedException {
        PreferencesHelper.set(RuntimeEnvironment.getApplication(), "first_start", false);
        Intent start = new Intent(Intent.ACTION_VIEW);
        if (deepLink != null) {
            start.setData(Uri.parse(deepLink));
        }
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, start).setup().get();
        AppStart.idle();
        return AppStart.open(shadowOf(splash).getNextStartedActivity());
    }

    /** The events tab, then a tap on the list row of the event with this title. */
    public static CookingeventDetailFragment openFromList(MainActivity activity, String title) throws Exception {
        activity.findViewById(R.id.tabbar_cooking_event).performClick();
        AppStart.idle();
        CookingeventFragment list = (CookingeventFragment) activity.getCurrentFragment();
        ListView rows = list.getView().findViewById(R.id.lv_fragment_cookevent);
        AppStart.waitFor(() -> rows.getAdapter().getCount() > 1);
        rows.performItemClick(null, row(rows, title), 0);
        AppStart.idle();
        CookingeventDetailFragment detail = (CookingeventDetailFragment) activity.getCurrentFragment();
        AppStart.waitFor(() -> detail.getView().findViewById(R.id.listview_fragment_cookingevent_detail).getVisibility() == View.VISIBLE);
        return detail;
    }

    /** The position of the event with this title in the events list. */
    static int row(ListView rows, String title) {
        int row = 0;
        while (!(rows.getAdapter().getItem(row) instanceof CookingEventLight)
                || !title.equals(((CookingEventLight) rows.getAdapter().getItem(row)).getTitle())) {
            row++;
        }
        return row;
    }

    /** Answers the open login/register chooser with "Anmelden" and logs in with the given password. */
    public static void loginThroughDialog(String password) throws InterruptedException {
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle();
        AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.et_email_fragment_profile)).setText(EMAIL);
        ((EditText) login.findViewById(R.id.et_pw_fragment_profile_form)).setText(password);
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle();
    }

    /** Logs the test account in as the login dialog would (for screens whose job is not login). */
    public static void loggedIn() throws Exception {
        PreferencesHelper.set(RuntimeEnvironment.getApplication(), "authkey", login(EMAIL, PASSWORD));
        PreferencesHelper.set(RuntimeEnvironment.getApplication(), "email", EMAIL);
    }

    /** Logs a user in at the stub server and returns the authkey. */
    public static String login(String email, String password) throws Exception {
        return call("POST", "api/user/login", "email", email, "pw", password, "ver", "1").get("authkey").getAsString();
    }

    /** Registers a second user (who then hosts events) and returns the authkey. */
    public static String otherHost(String email) throws Exception {
        call("POST", "api/user/register", "firstname", "Bernd", "lastname", "Koch", "email", email, "pw", "pw12345");
        return login(email, "pw12345");
    }

    /** Creates an event at the stub server for the host of authkey, starting in hours from now. */
    public static long createEvent(String authkey, String title, long recipeId, long hours) throws Exception {
        long ts = System.currentTimeMillis() / 1000 + hours * 3600;
        return call("POST", "api/event/create", "authkey", authkey, "title", title, "location", "Bei Bernd",
                "ts", String.valueOf(ts), "recipeId", String.valueOf(recipeId), "userCnt", "4", "descr", "Bringt Hunger mit")
                .get("idEvent").getAsLong();
    }

    /** Invites a guest and returns the user code of the invitation link. */
    public static String invite(String authkey, long eventId, String name, String email) throws Exception {
        String link = call("POST", "api/event/invite", "authkey", authkey, "idEvent", String.valueOf(eventId),
                "name", name, "email", email).get("link").getAsString();
        return link.substring(link.lastIndexOf('/') + 1);
    }

    /** The user pulls the list down: the layout's refresh listener runs as on the gesture. */
    public static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** One call of the user API at the stub server: path, then parameter names and values. */
    public static JsonObject call(String method, String path, String... params) throws Exception {
        StringBuilder query = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            query.append(i == 0 ? "" : "&").append(params[i]).append('=')
                    .append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        String base = "http://127.0.0.1:" + StubServer.DEFAULT_PORT + "/" + path;
        HttpURLConnection c = (HttpURLConnection) new URL(method.equals("GET") ? base + "?" + query : base).openConnection();
        c.setRequestMethod(method);
        if (method.equals("POST")) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(query.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return JsonParser.parseString(s.useDelimiter("\\A").next()).getAsJsonObject();
        }
    }
}
