/*
 * Builds and enqueues the WorkManager requests that carry console reports to the two workers. Both
 * add methods flatten a string map into WorkManager Data, with the app id from
 * ConfigurationManager under "app_id" and the map's keys under "request_keys", which is the layout
 * the workers read back. Push state work is enqueued independently with a random delay and
 * exponential backoff, so several requests can be pending at once. Channel update work is enqueued
 * as unique work, so only the latest request stays scheduled. Both kinds need a connected network
 * before they run.
 */
package com.pelrivo.breakingpush.workers;

import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.pelrivo.breakingpush.BreakingPush;
import com.pelrivo.breakingpush.ConfigurationManager;
import com.pelrivo.breakingpush.utils.PushLog;

import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Holds no state of its own, so the single instance only gives callers one access point.
 */
public class KonsoleWorkManager {

    private static KonsoleWorkManager instance;

    private static final String TAG = "KonsoleWorkManager";

    private static final int WORK_TYPE_NOTIFICATION_PUSH_STATE = 1;
    

    public static KonsoleWorkManager getInstance(){
        if(instance == null){
            instance = new KonsoleWorkManager();
        }
        return instance;
    }

    public void init() {

    }




    /**
     * Each call adds a new independent request, so the same report made twice is sent as two
     * separate jobs.
     */
    public void addPushStateWork(Map<String, String> requestDataMap) {
        PushLog.d(TAG, "adding addPushStateWork :: " + requestDataMap);
        Set<String> keySet = requestDataMap.keySet();

        Data.Builder builder = new Data.Builder();
        builder.putString("app_id", ConfigurationManager.getAppID());

        // Map keys are written after "app_id" and before "request_keys". A map key with either of
        // those names would share that entry, and the later write wins.
        for (String key: keySet) {
            builder.putString(key, requestDataMap.get(key));
        }

        //this is done so that while fetching the params for request api call, we know which keys to pick.
        builder.putStringArray("request_keys", keySet.toArray(new String[0]));

        Data inputData = builder.build();

        /****Creating delay randomly between 10 - 589 sec***/
        Random rand = new Random();
        int initialDelay = rand.nextInt(580) + 10;
        /*****************************/

        //Creating Constraints
        Constraints defaultConstraintsMap = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .setRequiresBatteryNotLow(false)
                .setRequiresDeviceIdle(false)
                .build();

        // The 900 second exponential backoff applies only when KonsolePushStateWorker returns
        // retry. The tag lets callers find all push state jobs through KonsolePushStateWorker.TAG.
        OneTimeWorkRequest initialWorkRequest = new OneTimeWorkRequest.Builder(KonsolePushStateWorker.class)
                .setInitialDelay(initialDelay, TimeUnit.SECONDS)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 15 * 60, TimeUnit.SECONDS)
                .addTag(KonsolePushStateWorker.TAG)
                .setInputData(inputData)
                .setConstraints(defaultConstraintsMap)
                .build();

        // The context comes from the BreakingPush singleton, so this must run after that singleton
        // holds a context.
        WorkManager.getInstance(BreakingPush.getInstance().getContext()).enqueue(initialWorkRequest);

        PushLog.d(TAG, "WorkRequest Initial Delay :: " + initialDelay);
        PushLog.i(TAG, "Enqueued WorkRequest :: Work UUID :: " + initialWorkRequest.getId());
    }

    /**
     * Unlike push state work, the caller chooses the delay in seconds and no backoff is set;
     * KonsoleChannelUpdateWorker never returns retry in any case. Returns the new request's UUID
     * as a string so callers can track or cancel it.
     */
    public String addChannelUpdateWork(Map<String, String> requestDataMap, int initialDelay) {
        PushLog.d(TAG, "adding addPushStateWork :: " + requestDataMap);
        Set<String> keySet = requestDataMap.keySet();

        Data.Builder builder = new Data.Builder();
        builder.putString("app_id", ConfigurationManager.getAppID());

        for (String key: keySet) {
            builder.putString(key, requestDataMap.get(key));
        }

        //this is done so that while fetching the params for request api call, we know which keys to pick.
        builder.putStringArray("request_keys", keySet.toArray(new String[0]));

        Data inputData = builder.build();

        //Creating Constraints
        Constraints defaultConstraintsMap = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .setRequiresBatteryNotLow(false)
                .setRequiresDeviceIdle(false)
                .build();

        OneTimeWorkRequest initialWorkRequest = new OneTimeWorkRequest.Builder(KonsoleChannelUpdateWorker.class)
                .setInitialDelay(initialDelay, TimeUnit.SECONDS)
                .setInputData(inputData)
                .setConstraints(defaultConstraintsMap)
                .addTag(KonsoleChannelUpdateWorker.TAG)
                .build();

        // Enqueued as unique work under the worker's TAG with REPLACE, so a new call cancels any
        // pending or running channel update and keeps only this one. For example, two calls made 5
        // s apart, each with a 30 s delay, send only the second map.
        WorkManager.getInstance(BreakingPush.getInstance().getContext()).enqueueUniqueWork(KonsoleChannelUpdateWorker.TAG, ExistingWorkPolicy.REPLACE, initialWorkRequest);

        PushLog.d(TAG, "ChannelUpdate - WorkRequest Initial Delay :: " + initialDelay);
        return initialWorkRequest.getId().toString();
    }
}
