package com.pelrivo.library;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pelrivo.data.library.KonsoleDataManager;
import com.pelrivo.data.library.server.VersionData;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.StubServer;

/**
 * Starts the app the way its host does, as a program (not a test): brings up the stub server, then
 * under Robolectric, the Android host, sends the manifest's launcher intent. The app's own
 * Application (from the manifest) runs first, SplashActivity routes to MainActivity (or
 * MainActivityTablet with {@code -Dqualifiers=xlarge-land}) and Home shows the content loaded from
 * the stub server. Each screen reached is printed (texts of its visible views) and saved as a PNG
 * under {@code target/app-start/}. On a first start the welcome screen is answered with
 * "proceed without profile", as a user would tap it.
 * <p>
 * Run: {@code mvn -B -q -Pstart test-compile} (optionally {@code -Dqualifiers=xlarge-land}).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private static final String TAG = "AppStart";

    /** How long the content load may take at most. */
    private static final long LOAD_TIMEOUT_MS = 30000;

    /**
     * Starts the stub server and runs {@link #start()} under Robolectric's runner.
     *
     * @param args optional: the stub server's port (default {@link StubServer#DEFAULT_PORT}, the
     *             port the app's server settings name)
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : StubServer.DEFAULT_PORT;
        boolean started = false;
        try {
            StubServer.start(port);
            started = true;
        } catch (IOException inUse) {
            System.out.println("Port " + port + " is taken (" + inUse.getMessage() + "): using the stub server running there");
        }
        Result result;
        try {
            result = new JUnitCore().run(AppStart.class);
        } finally {
            if (started) {
                StubServer.stop();
            }
        }
        for (Failure failure : result.getFailures()) {
            System.out.println("App start failed: " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Sends the launcher intent and follows every activity the app starts from there. */
    @Test
    public void start() throws Exception {
        String qualifiers = System.getProperty("qualifiers", "");
        if (!qualifiers.isEmpty()) {
            RuntimeEnvironment.setQualifiers(qualifiers);
        }
        Context app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName() + ", screen: " + RuntimeEnvironment.getQualifiers());
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        File out = new File(System.getProperty("appstart.out", "target/app-start"));
        out.mkdirs();
        int screen = 0;
        while (intent != null) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            settle();
            show(activity, out, ++screen);
            intent = shadowOf(activity).getNextStartedActivity();
            View withoutProfile = activity.findViewById(R.id.btn_proceed_without_profile);
            if (intent == null && withoutProfile != null && withoutProfile.isShown()) {
                System.out.println("-> tap \"" + ((TextView) withoutProfile).getText() + "\"");
                withoutProfile.performClick();
                settle();
                intent = shadowOf(activity).getNextStartedActivity();
            }
        }
    }

    /** Runs the main looper until the content load from the stub server has come to rest. */
    private static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + LOAD_TIMEOUT_MS;
        long loaded = -1;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            long now = KonsoleDataManager.getInstance().getRealm().where(VersionData.class).count();
            if (now != loaded) {
                loaded = now;
                quietSince = System.currentTimeMillis();
            } else if (loaded > 0 && System.currentTimeMillis() - quietSince > 1500) {
                break;
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Prints what the screen shows and saves it as a PNG. */
    private static void show(Activity activity, File out, int screen) throws IOException {
        View decor = activity.getWindow().getDecorView();
        StringBuilder title = new StringBuilder(activity.getClass().getSimpleName());
        if (activity instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (fragment.isVisible()) {
                    title.append(" / ").append(fragment.getClass().getSimpleName());
                }
            }
        }
        List<String> texts = new ArrayList<>();
        collectTexts(decor, texts);
        File png = new File(out, String.format("%02d-%s.png", screen, activity.getClass().getSimpleName()));
        System.out.println("== Screen " + screen + ": " + title + " (" + png.getPath() + ")");
        for (String text : texts) {
            System.out.println("   " + text);
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream stream = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        Log.d(TAG, "saved " + png);
    }

    /** Collects the texts of the shown text views below {@code view}, in drawing order. */
    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim().replaceAll("\\s+", " ");
            if (!text.isEmpty()) {
                texts.add(text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
