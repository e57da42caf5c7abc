/*
 * Reads AT Internet settings from the app's manifest meta-data once, in the constructor, then
 * sends screen views and video play/stop events through that tracker. The constructor fills the
 * fields that every send reuses: custom variable values, the numeric level2 and site id, chapter
 * prefix and suffix, and the media refresh duration. It applies the tracker config and creates the
 * media player only when a site id and the subdomain for the chosen protocol are present. The
 * sendImpression overloads all funnel into the eight-argument version, while sendPlayerImpression
 * depends on that player.
 */
package com.pelrivo.library.util;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.atinternet.tracker.CustomVar;
import com.atinternet.tracker.MediaPlayer;
import com.atinternet.tracker.Screen;
import com.atinternet.tracker.SetConfigCallback;
import com.atinternet.tracker.Tracker;
import com.atinternet.tracker.Video;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * what it can do?
 * 1. send impression
 * 2. send player impression of a document (start | stop), also with duration
 * 3. some logs with actual sending values
 *
 * it initializes itself with meta-data values from AndroidManifest.xml
 */
public class ATInternetHelper {

    private static final String TAG = ATInternetHelper.class.getSimpleName();

    private boolean subsiteSet = false;
    /**
     * Holds the manifest atinternet.level2 number; it stays null if the constructor returns before
     * reading it, and is 0 when the key is absent because Bundle.getInt defaults to 0.
     */
    private Integer level2 = null;
    private Integer siteID;

    private String chapterPrefix = null, chapterSuffix = null,
            custom1 = null,
            custom5 = null,
            custom6 = null, custom7 = null;
    /**
     * sendPlayerImpression uses a 5 duration while this is still -1.
     */
    private int media_refresh = -1;        // -1 -> not set

    private boolean secureConnection = false;

    private Tracker tracker = null;
    /**
     * Created only after the constructor's config check passes; otherwise it stays null and
     * sendPlayerImpression sends nothing.
     */
    private MediaPlayer player;

    public ATInternetHelper(final Application application) {
        // Created before any meta-data is read, so the tracker exists even when the constructor
        // returns early below.
        tracker = new Tracker(application);
        try {
            ApplicationInfo ai = application.getPackageManager().
                    getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            // Without meta-data, siteID and level2 stay null, the custom values stay null and no
            // player is created.
            if (bundle == null) {
                Log.w(TAG, "missing meta-data in AndroidManifest.xml");
                return;
            }

            HashMap<String, Object> config = new HashMap<String, Object>();
            // subdomain (use either SSL or non SSL)
            String logValue = bundle.getString("atinternet.subdomain");
            if (StringUtils.isEmpty(logValue)) {
                Log.w(TAG, "missing value for atinternet.subdomain");
            } else {
                config.put("log", logValue);
            }

            // secure connection (optional) [default: false], whether or not use secure (https) calls
            if (bundle.containsKey("atinternet.subdomain.useSecureConnection")) {
                secureConnection = bundle.getBoolean("atinternet.subdomain.useSecureConnection", false);
                config.put("secure", secureConnection);
            } else {
                Log.w(TAG, "no value for atinternet.subdomain.useSecureConnection (optional) -> default: false");
                config.put("secure", false);
            }

            // secure subdomain (optional), if set it will be used at secure SSL connections
            String scureSub = bundle.getString("atinternet.subdomain.secure");
            if (StringUtils.isEmpty(scureSub)) {
                Log.w(TAG, "no value for atinternet.subdomain.secure (optional) -> use http subdomain");
            } else {
                config.put("logSSL", scureSub);
            }

            // getInt returns 0 for a missing key, so a missing site id fails the <= 0 test and
            // leaves "site" out of config, which later stops setConfig.
            siteID = bundle.getInt("atinternet.siteid");
            if (siteID <= 0) {
                Log.w(TAG, "missing value for atinternet.siteid");
            } else {
                config.put("site", siteID);
            }

            // Kept only in the field and not put into config; it is later sent as custom variable
            // 8 and as the screen and video level2.
            level2 = bundle.getInt("atinternet.level2");
            if (level2 <= 0) {
                Log.w(TAG, "missing value for atinternet.level2");
            }

            String subsite = bundle.getString("atinternet.subsite");
            if (StringUtils.isEmpty(subsite)) {
                Log.w(TAG, "no value for atinternet.subsite (optional)");
            } else {
                subsiteSet = true;
            }

            custom1 = bundle.getString("atinternet.custom.1");
            if (StringUtils.isEmpty(custom1)) {
                Log.w(TAG, "missing value for atinternet.custom.1");
            }

            // custom5
            custom5 = bundle.getString("atinternet.custom.5");
            if (StringUtils.isEmpty(custom5)) {
                Log.w(TAG, "missing value for atinternet.custom.5");
            }

            // custom6
            custom6 = "Nein";

            // custom7
            custom7 = bundle.getString("atinternet.custom.7");
            if (StringUtils.isEmpty(custom7)) {
                Log.w(TAG, "missing value for atinternet.custom.7");
            }

            // now some optional values

            // read as int or as string
            if (bundle.get("atinternet.media.refresh") != null) {
                // Going through the string form accepts both an int and a numeric string, so 30
                // and "30" both give 30; a non-numeric value throws NumberFormatException out of
                // the constructor, since only NameNotFoundException is caught.
                media_refresh = Integer.valueOf(String.valueOf(bundle.get("atinternet.media.refresh")));
            }

            // Both may stay null; sendImpression concatenates them as empty strings then.
            chapterPrefix = bundle.getString("atinternet.chapter.prefix");
            chapterSuffix = bundle.getString("atinternet.chapter.suffix");

            // verify minimum essential values (miss one and all other is useless)
            if (!(config.containsKey("site") &&
                    ((config.containsKey("log") && !(boolean) config.get("secure"))
                            || (config.containsKey("logSSL")) && (boolean) config.get("secure")))) {
                // Reached unless site is set and the subdomain matches the secure flag. For
                // example, secure true with only log set, or secure false with only logSSL set,
                // returns here without setConfig and leaves player null.
                return;
            }

            tracker.setConfig(config, false, new SetConfigCallback() {
                @Override
                public void setConfigEnd() {
                    Log.d(TAG, "tracker config is now set");
                }
            });

            // initialize player
            player = tracker.Players().add();
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "can not happen as packagename is retrieved from application", e);
        }
    }

    /**
     * Turns Unix seconds, given as a decimal string, into yyyyMMddHHmmss in the device's default
     * time zone; "86400" gives 19700102000000 on a UTC device. Null or non-numeric input makes
     * parseLong throw NumberFormatException, which is logged, and the empty string is returned.
     */
    public static String formatTimestamp(String pubdate) {
        final SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        String pubdate_for_sending = "";
        try {
            pubdate_for_sending = formatter.format(
                    new Date(Long.parseLong(pubdate) * 1000L));
        } catch (NumberFormatException e) {
            Log.e(TAG, "invalid pubdate: " + pubdate);
        }

        return pubdate_for_sending;
    }

    private boolean isCorrectInitialized() {
        if (tracker == null) {
            Log.w(TAG, "can not send impression, as attag is not initialized");
            return false;
        }

        return true;
    }

    public void sendImpression(
            final String level1, final String page, final String x2Suffix, final String x1Suffix, final String x11Suffix, final Activity activity) {

        sendImpression(level1, null, null, page, x2Suffix, x1Suffix, x11Suffix, activity);
    }

    /**
     * onPlay chooses between a play event, which also carries level2 and a duration, and a stop
     * event. departmentid must parse as an int, or Integer.valueOf throws NumberFormatException.
     */
    public void sendPlayerImpression(boolean onPlay, String titel, String documentid, String departmentid) {

        if (!isCorrectInitialized() || player == null) {
            Log.w(TAG, "hide sendPlayerImpression");
        } else {
            // Null parts print as the text null. With level2 7, custom1 "A", titel "T" and
            // documentid "9", the name is "Level-2-Id 7::A T (Dok-Id: 9)".
            Video video = player.Videos().add("Level-2-Id " + level2 + "::" + custom1 + " " + titel + " (Dok-Id: " + documentid + ")",
                    Integer.valueOf(departmentid));
            if (onPlay) {
                video.setLevel2(level2);
                video.setDuration(media_refresh == -1 ? 5 : media_refresh);
                video.sendPlay();
            } else {
                video.sendStop();
            }
        }
    }

    /**
     * Here level2 is a chapter 2 name that shadows the numeric field; level3 is passed as null.
     */
    public void sendImpression(
            final String level1, final String level2, final String page, final String x2Suffix, final String x1Suffix, final String x11Suffix, final Activity activity) {

        sendImpression(level1, level2, null, page, x2Suffix, x1Suffix, x11Suffix, activity);
    }

    /**
     * Adds the custom variables to the tracker first, then builds the screen with its chapters and
     * calls sendView last. In this method level2 and level3 are chapter names, while this.level2
     * is the manifest number.
     */
    public void sendImpression(
            final String level1, final String level2, final String level3,
            final String page, final String x2Suffix, final String x1Suffix, final String x11Suffix, final Activity activity) {

        if (!isCorrectInitialized()) {
            Log.w(TAG, "cancel sendImpression");
        } else {

            // build all in build variables
            final String pageName = page + StringUtils.defaultString(chapterSuffix);
            // defaultString turns a null prefix or suffix into "". For example, page "home" with a
            // null suffix, prefix "app" and level1 "news" gives pageName "home" and pc
            // "app::news".
            final String pc = StringUtils.defaultString(chapterPrefix) + "::" + level1;

            // Plain concatenation, so a null x1Suffix appends the text null: custom1 "A" gives
            // "Anull".
            tracker.CustomVars().add(1, custom1 + x1Suffix, CustomVar.CustomVarType.App);
            tracker.CustomVars().add(2, x2Suffix, CustomVar.CustomVarType.App);
            tracker.CustomVars().add(3, pageName, CustomVar.CustomVarType.App);
            tracker.CustomVars().add(5, custom5, CustomVar.CustomVarType.App);
            tracker.CustomVars().add(6, custom6, CustomVar.CustomVarType.App);
            tracker.CustomVars().add(7, custom7, CustomVar.CustomVarType.App);
            tracker.CustomVars().add(8, String.valueOf(this.level2), CustomVar.CustomVarType.App);

            // Unlike slots 1 to 8, which are added even when their value is null or empty, slot 11
            // is added only for a non-empty x11Suffix.
            if (StringUtils.isNotEmpty(x11Suffix)) {
                tracker.CustomVars().add(11, x11Suffix, CustomVar.CustomVarType.App);
            }

            // Chapter 1 is always pc, and chapters 2 and 3 are each set only when non-empty, so an
            // empty level2 with a non-empty level3 sets chapter 3 without chapter 2.
            Screen screenView = tracker.Screens().add(pageName).setChapter1(pc).setLevel2(this.level2);
            if (StringUtils.isNotEmpty(level2)) {
                screenView.setChapter2(level2);
            }
            if (StringUtils.isNotEmpty(level3)) {
                screenView.setChapter3(level3);
            }
            screenView.sendView();

            // @TODO remove logging
            String calledChaptersMsg = "";
            calledChaptersMsg += StringUtils.isNotEmpty(level2) ? ("::" + level2) : "";
            calledChaptersMsg += StringUtils.isNotEmpty(level3) ? ("::" + level3) : "";
            Log.d(TAG, "[send impression] pc:>" + pc + calledChaptersMsg + "::" + pageName + " -- x1:>" + custom1 + " -- x2:" + x2Suffix
                    + " -- x3:" + pageName + " -- x5:>" + custom5 + " -- x6:>" + custom6 + " -- x7:>" + custom7 + " -- x8:>"
                    + this.level2 + " -- x11:>" + x11Suffix);

            new StringBuilder()
                    .append("Impression:")
                    .append("\n").append("SiteId: ").append(siteID)
                    .append("\n").append("chapter: ").append(pc + calledChaptersMsg)
                    .append("\n").append("page:").append(pageName)
                    .append("\n")
                    .append("\n").append("x1:>").append(custom1 + x1Suffix).append(" ")
                    .append("\n").append("x2:").append(x2Suffix).append(" ")
                    .append("\n").append("x3:").append(pageName).append(" ")
                    .append("\n").append("x5:>").append(custom5).append(" ")
                    .append("\n").append("x6:>").append(custom6)
                    .append("\n").append("x7:>").append(custom7).append(" ")
                    .append("\n").append("x8:>").append(this.level2)
                    .append("\n").append("x11:>").append(StringUtils.isNotEmpty(x11Suffix) ? x11Suffix : "")
                    .toString();
        }
    }
}
