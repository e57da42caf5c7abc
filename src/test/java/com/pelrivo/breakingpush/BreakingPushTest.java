/*
 * Robolectric tests of push registration and received push messages against the stub server, which
 * AppStart starts before each test and the class stops after all tests. WorkManager is replaced by
 * an instance whose executors run every task on the calling thread. runEnqueuedWork can then
 * start, by tag, the work the messaging service enqueues, and that work finishes before the test
 * reads the console over HTTP with get. A new token must appear in the console's push states and
 * channel map. A received message must become a notification only while the push preference is on,
 * and that notification must open the app's launch activity with the message id.
 */
package com.pelrivo.breakingpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.google.firebase.messaging.RemoteMessage;
import com.pelrivo.android.library.R;
import com.pelrivo.android.library.util.PreferencesHelper;
import com.pelrivo.library.fragment.AppStart;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.Executor;

import server.StubServer;

/**
 * Push registration (J41) against the stub server's console, and a received push message (J42).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BreakingPushTest {

    /**
     * Runs each command at once on the calling thread, so the work and its bookkeeping are done
     * before execute returns.
     */
    private static final Executor NOW = new Executor() {
        @Override
        public void execute(Runnable command) {
            command.run();
        }
    };

    private Context context;
    private WorkManagerImpl workManager;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Work runs on the calling thread, on an in-memory database.
        Configuration configuration = new Configuration.Builder().setExecutor(NOW).setTaskExecutor(NOW).build();
        // NOW is also the task executor, so WorkManager's internal tasks run synchronously as
        // well.
        workManager = new WorkManagerImpl(context, configuration, new WorkManagerTaskExecutor(NOW), true);
        // Makes WorkManager.getInstance return this instance, so the work the app enqueues lands
        // here.
        WorkManagerImpl.setDelegate(workManager);
        // Started before each test and stopped once after the whole class.
        AppStart.startServer();
        try {
            // Called after the delegate is set, so any work it enqueues goes to the test instance.
            BreakingPush.getInstance().onApplicationCreate(context);
        } catch (InitializationException e) {
            // no Firebase project here: tokens come in through the messaging service below
        }
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Test
    public void aNewTokenIsReportedToTheConsoleWithItsChannels() throws Exception {
        // No channel is given; the channel map later expects DEFAULT_CHANNEL for the token.
        BreakingPush.getInstance().subscribe(null);
        // A random token keeps this run's entries apart from any the stub server already holds.
        String token = "token-" + UUID.randomUUID();

        BreakingPushMessagingService service = Robolectric.buildService(BreakingPushMessagingService.class).create().get();
        service.onNewToken(token);
        // The push-state worker runs before the channel update, each one started by its tag.
        runEnqueuedWork("KonsolePushStateWorker");
        runEnqueuedWork("KonsoleChannelUpdateWorker");

        String console = context.getString(R.string.konsole_push_console_url) + "apps/" + context.getPackageName() + "/";
        // The response body serves as the assertion message, so a failure shows what the console
        // returned.
        String pushStates = get(console + "pushstate");
        assertTrue(pushStates, pushStates.contains("\"token\":\"" + token + "\""));
        assertTrue(pushStates, pushStates.contains("\"state\":\"registered\""));
        String channels = get(console + "channels");
        // The channel map holds the token as key and the default channel as value.
        assertTrue(channels, channels.contains("\"" + token + "\":\"" + BreakingPush.DEFAULT_CHANNEL + "\""));
    }

    @Test
    public void aMessageBecomesANotificationThatOpensTheApp() {
        Bundle payload = new Bundle();
        // google.message_id becomes the RemoteMessage's id, which the open intent must carry as
        // EXTRA_MESSAGE_ID.
        payload.putString("google.message_id", "m-1");
        payload.putString("title", "Eilmeldung");
        payload.putString("text", "Das neue Rezept der Woche ist da");

        BreakingPushMessagingService service = Robolectric.buildService(BreakingPushMessagingService.class).create().get();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Settings' push toggle off: no notification; on again: the message shows.
        PreferencesHelper.set(context, "push", false);
        // With push off, the message must not post anything under NOTIFICATION_ID.
        service.onMessageReceived(new RemoteMessage(payload));
        assertNull(shadowOf(manager).getNotification(BreakingPush.NOTIFICATION_ID));
        PreferencesHelper.set(context, "push", true);
        // The same payload again, now with push on.
        service.onMessageReceived(new RemoteMessage(payload));

        Notification notification = shadowOf(manager).getNotification(BreakingPush.NOTIFICATION_ID);
        assertNotNull(notification);
        assertEquals("Eilmeldung", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Das neue Rezept der Woche ist da", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The intent that the content PendingIntent was created from, as recorded by Robolectric's
        // shadow.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        // Only the component is compared, so the notification must open the app's launch activity.
        assertEquals(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent(), open.getComponent());
        assertEquals("m-1", open.getStringExtra(BreakingPushMessagingService.EXTRA_MESSAGE_ID));
    }

    /** Starts each enqueued request of the tag at once, as its delay and constraints had passed. */
    private void runEnqueuedWork(String tag) throws Exception {
        // With the synchronous executors the query has already run, so get() returns at once.
        for (WorkInfo info : workManager.getWorkInfosByTag(tag).get()) {
            // Only ENQUEUED requests are started, so work that is already running or finished is
            // not run again.
            if (info.getState() == WorkInfo.State.ENQUEUED) {
                workManager.startWork(info.getId().toString());
            }
        }
        // WorkManager starts a worker from the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String get(String url) throws IOException {
        // HttpURLConnection.getInputStream throws IOException on an error status, so a failing
        // console call fails the test.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads until read returns -1 at the end of the body; read returns 0 only for an empty
            // buffer, which a 4096-byte one never is.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // The console's reply text, decoded as UTF-8.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            // Runs after try-with-resources has closed the stream, whether the read succeeded or
            // failed.
            connection.disconnect();
        }
    }
}
