// Stand-in for de.infonline.lib.IOLSession of the INFOnline SZM library 1.x (static API; not served by any registry).
// Events are not sent over the network: each logged event is kept in a process-wide list (getLoggedEvents) and logged.
package de.infonline.lib;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The measurement session. It must be initialised with the app's offer identifier before events
 * count. {@link #terminateSession()} ends the session: events logged afterwards are dropped until
 * {@link #startSession()} opens a new one. {@link #stopSession()} only marks the app as in the
 * background; events are still kept.
 */
public final class IOLSession {

    private static final String TAG = "INFOnline";

    /**
     * One logged event: its type, code and comment, the offer identifier and the session number
     * it belongs to.
     */
    public static final class Event {
        public final IOLEventType type;
        public final String code;
        public final String comment;
        public final String offerIdentifier;
        public final int session;

        Event(IOLEventType type, String code, String comment, String offerIdentifier, int session) {
            this.type = type;
            this.code = code;
            this.comment = comment;
            this.offerIdentifier = offerIdentifier;
            this.session = session;
        }

        @Override
        public String toString() {
            return type + "(" + code + ", " + comment + ") offer=" + offerIdentifier + " session=" + session;
        }
    }

    private static final List<Event> EVENTS = new ArrayList<>();

    private static Context context;
    private static String offerIdentifier;
    private static boolean debug;
    private static boolean terminated = true;
    private static boolean running;
    private static int sessionNumber;

    private IOLSession() {
    }

    /**
     * Initialises the library and opens a session.
     *
     * @param ctx             the app's context; the application context is kept
     * @param offerIdentifier the app's offer identifier
     * @param debugMode       true to log every event under the tag "INFOnline"
     */
    public static synchronized void initIOLSession(Context ctx, String offerIdentifier, boolean debugMode) {
        context = ctx == null ? null : ctx.getApplicationContext();
        IOLSession.offerIdentifier = offerIdentifier;
        debug = debugMode;
        openSession();
    }

    /**
     * Opens a new session after {@link #terminateSession()}, or marks the running one as in the
     * foreground. Does nothing before {@link #initIOLSession}.
     */
    public static synchronized void startSession() {
        if (context == null) {
            Log.w(TAG, "startSession before initIOLSession");
            return;
        }
        if (terminated) {
            openSession();
        }
        running = true;
    }

    /**
     * Marks the session as in the background; it stays open.
     */
    public static synchronized void stopSession() {
        running = false;
    }

    /**
     * Ends the session; events are dropped until {@link #startSession()}.
     */
    public static synchronized void terminateSession() {
        terminated = true;
        running = false;
        Log.d(TAG, "session terminated");
    }

    /**
     * Logs an event without code and comment.
     */
    public static void logEvent(IOLEventType type) {
        logEvent(type, null, null);
    }

    /**
     * Logs an event, kept only while an initialised session is open.
     *
     * @param type    the event type
     * @param code    the event's code (e.g. the tracking code); may be null
     * @param comment a comment; may be null
     */
    public static synchronized void logEvent(IOLEventType type, String code, String comment) {
        if (context == null || terminated) {
            Log.d(TAG, "event dropped, no open session: " + type);
            return;
        }
        Event event = new Event(type, code, comment, offerIdentifier, sessionNumber);
        EVENTS.add(event);
        if (debug) {
            Log.d(TAG, "event: " + event);
        }
    }

    /**
     * Tells whether a session is open and in the foreground.
     */
    public static synchronized boolean isSessionRunning() {
        return !terminated && running;
    }

    /**
     * Returns a copy of the events logged in this process, oldest first.
     */
    public static synchronized List<Event> getLoggedEvents() {
        return Collections.unmodifiableList(new ArrayList<>(EVENTS));
    }

    /**
     * Forgets the logged events.
     */
    public static synchronized void clearLoggedEvents() {
        EVENTS.clear();
    }

    private static void openSession() {
        terminated = false;
        running = true;
        sessionNumber++;
        Log.d(TAG, "session " + sessionNumber + " opened for " + offerIdentifier);
    }
}
