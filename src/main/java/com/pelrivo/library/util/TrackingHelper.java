/*
 * Sends usage tracking to two analytics paths: IOLSession and an ATInternetHelper. The constructor
 * reads the IOL offer identifier and tracking code from the manifest meta-data.
 * onApplicationCreate then starts IOL with that identifier, and activity start and stop start and
 * stop the IOL session. Page views and media play and stop events are sent only while the
 * "tracking" preference is on; it defaults to true. track skips repeated impressions by
 * remembering the last version and screen pair it sent.
 */
package com.pelrivo.library.util;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.pelrivo.android.library.util.Logger;
import com.pelrivo.android.library.util.PreferencesHelper;
import com.pelrivo.library.widget.PlayerTrackingInfo;

import de.infonline.lib.IOLEventType;
import de.infonline.lib.IOLSession;

public class TrackingHelper {

    private static final String TAG = TrackingHelper.class.getSimpleName();

    /**
     * Stays null unless assigned; track passes it as the activity argument to sendImpression.
     */
    private Activity activity = null;
    private Application application = null;

    /**
     * String.valueOf turns a missing meta-data key into the text "null", not a null reference.
     */
    private String iolOfferIdentifier = null;
    private String iolTrackingCode = null;

    private ATInternetHelper atInternetHelper = null;

    /**
     * Version and screen of the last impression sent, compared in track to skip repeats; both
     * start as null.
     */
    private String lastChapter = null;
    private String lastPage = null;

    public TrackingHelper(Application application) {
        this.application = application;

        if (ShowHelper.hasTracking()) {
            atInternetHelper = new ATInternetHelper(application);

            try {
                // The GET_META_DATA flag is needed for info.metaData to be filled in.
                ApplicationInfo info = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
                Bundle bundle = info.metaData;
                this.iolOfferIdentifier = String.valueOf(bundle.get("iol.offer.identifier"));
                this.iolTrackingCode = String.valueOf(bundle.get("iol.tracking.code"));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public PlayerTrackingInfo getPlayerTrackingInfo(String filename) {
        return new PlayerTrackingInfo("AudioStart::", filename);
    }

    /**
     * The activity argument is not stored; starting an activity only starts the IOL session.
     */
    public void onActivityStart(Activity activity) {
        Logger.log(TAG, "onActivityStart: " + ShowHelper.hasTracking());
        this.startTracking();
    }

    public void onActivityStop() {
        Logger.log(TAG, "onActivityStop: " + ShowHelper.hasTracking());
        this.stopTracking();
    }

    /**
     * Needs the constructor to have already read iolOfferIdentifier, because initIOLSession
     * receives it.
     */
    public void onApplicationCreate() {
        Logger.log(TAG, "onApplicationCreate: " + ShowHelper.hasTracking() + ", ");
        // The "tracking" preference defaults to true when unset. On opt-out, IOLSession.terminateSession runs
        // immediately after IOLSession.initIOLSession.
        if (ShowHelper.hasTracking()) {
            IOLSession.initIOLSession(application, iolOfferIdentifier, false);
            Boolean doTracking = PreferencesHelper.getBoolean(application.getApplicationContext(), "tracking", true);
            if (!doTracking) {
                Logger.log(TAG, "onApplicationCreate: disable tracking");
                IOLSession.terminateSession();
            }
        }
    }

    public void onApplicationTerminate() {
        Logger.log(TAG, "onApplicationTerminate: " + ShowHelper.hasTracking());
        if (ShowHelper.hasTracking()) {
            IOLSession.terminateSession();
        }
    }

    public void startMediaPlayer(String appV, String type, String id) {
        if (ShowHelper.hasTracking()) {
            Boolean doTracking = PreferencesHelper.getBoolean(application.getApplicationContext(), "tracking", true);
            if (doTracking) {
                // Logs VideoPlay with the IOL tracking code and sends ATInternet a play impression
                // flagged true; stopMediaPlayer sends the matching false.
                IOLSession.logEvent(IOLEventType.VideoPlay, iolTrackingCode, null);
                this.atInternetHelper.sendPlayerImpression(true, appV, type, id);
            }
        }
    }

    public void startTracking() {
        Logger.log(TAG, "startTracking: " + ShowHelper.hasTracking());
        if (ShowHelper.hasTracking()) {
            IOLSession.startSession();
        }
    }

    public void stopMediaPlayer(String appV, String type, String id) {
        if (ShowHelper.hasTracking()) {
            Boolean doTracking = PreferencesHelper.getBoolean(application.getApplicationContext(), "tracking", true);
            if (doTracking) {
                // Unlike the play event, the stop event is logged without the tracking code.
                IOLSession.logEvent(IOLEventType.VideoStop);
                this.atInternetHelper.sendPlayerImpression(false, appV, type, id);
            }
        }
    }

    public void stopTracking() {
        Logger.log(TAG, "stopTracking: " + ShowHelper.hasTracking());
        if (ShowHelper.hasTracking()) {
            IOLSession.stopSession();
        }
    }

    /**
     * The shorter overloads fill in the entry ID and filename as empty strings.
     */
    public void track(String appV, String pageIdentifier, String appId) {
        this.track(appV, pageIdentifier, appId, "", "");
    }

    public void track(String appV, String pageIdentifier, String appId, String entryID) {
        this.track(appV, pageIdentifier, appId, entryID, "");
    }

    public void track(String appVersion, String screenIdentifier, String appId, String entryID, String filename) {
        if (ShowHelper.hasTracking()) {
            Boolean doTracking = PreferencesHelper.getBoolean(application.getApplicationContext(), "tracking", true);
            if (doTracking) {
                // On the first call, appVersion.equalsIgnoreCase(null) is false, so the || stops
                // before lastPage, still null, is read. Example: track("1.0","home") twice sends
                // once; track("1.0","HOME") is skipped too, since case is ignored;
                // track("1.0","detail") sends again.
                if (!appVersion.equalsIgnoreCase(lastChapter) || !lastPage.equalsIgnoreCase(screenIdentifier)) {
                    Logger.log(TAG, appVersion + " - " + screenIdentifier);

                    if (atInternetHelper != null) {
                        atInternetHelper.sendImpression(appVersion, screenIdentifier, appId, entryID, filename, activity);

                        if (activity != null) {
                            String atTitle = "SWR_" + ShowHelper.getTrackingShowTitle() + "::" + appVersion + "::" + screenIdentifier + "_App == " + appId;
                        }
                    }

                    IOLSession.logEvent(IOLEventType.ViewAppeared, iolTrackingCode, null);

                    // Updated only after a send, so a call stopped by the opt-out check leaves the
                    // repeat check unchanged.
                    lastChapter = appVersion;
                    lastPage = screenIdentifier;
                }
            }
        }
    }
}
