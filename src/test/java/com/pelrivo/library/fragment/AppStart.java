package com.pelrivo.library.fragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.pelrivo.android.library.util.PreferencesHelper;
import com.pelrivo.data.library.KonsoleDataManager;
import com.pelrivo.library.activity.MainActivity;
import com.pelrivo.library.activity.SplashActivity;
import com.pelrivo.library.data.v2.Text;
import com.pelrivo.library.data.v2.home.HomeObject;
import com.pelrivo.library.data.v2.recipe.Recipe;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.StubServer;

/**
 * The way a user reaches a screen in the content tests: the stub server is up before the app's
 * Application starts, the launcher SplashActivity starts MainActivity, and Home has its content.
 */
public final class AppStart {

    private AppStart() {
    }

    /** Starts the stub server on the port of the app's server settings (call from @BeforeClass). */
    public static void startServer() throws IOException, InterruptedException {
        StubServer.stop();
        // Waits a while for the port should another JVM's stub server still hold it.
        for (int attempt = 0; ; attempt++) {
            try {
                StubServer.start(StubServer.DEFAULT_PORT);
                return;
            } catch (java.net.BindException busy) {
                if (attempt == 120) {
                    throw busy;
                }
                Thread.sleep(1000);
            }
        }
    }

    /** Lets the main thread run what is due, e.g. posted Realm changes and fragment transactions. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Idles the main thread until the condition holds (the loads run on background threads). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** A finger tap at the middle of the view: see {@link #tap(View, float, float)}. */
    public static void tap(View view) {
        tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    /**
     * A finger tap at a point of the view (its own pixels): down and up sent to the window's root,
     * so whatever lies on top there takes it, as on a device.
     */
    public static void tap(View view, float x, float y) {
        press(view, x, y);
        idle();
    }

    /** The touches of a tap without letting the main thread run: its click waits for the next idle. */
    public static void press(View view, float x, float y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long time = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, at[0] + x, at[1] + y, 0));
    }

    /** A returning user (no welcome screen) opens the app: launcher, then MainActivity with Home. */
    public static MainActivity launch() throws InterruptedException {
        PreferencesHelper.set(RuntimeEnvironment.getApplication(), "first_start", false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        return open(shadowOf(splash).getNextStartedActivity());
    }

    /** Starts MainActivity with the intent SplashActivity started and waits for the content. */
    public static MainActivity open(Intent main) throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        waitFor(() -> KonsoleDataManager.getInstance().getRealm().where(HomeObject.class).count() > 0
                && KonsoleDataManager.getInstance().getRealm().where(Recipe.class).count() > 0
                && KonsoleDataManager.getInstance().getRealm().where(Text.class).count() > 0);
        return activity;
    }
}
