/*
 * Sends a push state report to the console for the configured app as a background WorkManager job,
 * and retries it on failure. Its input uses the same layout as the channel update job: "app_id", a
 * "request_keys" list, and the values under those keys, which doWork gathers into the request map
 * before a blocking Retrofit call. Only a body with a non-negative error field counts as success.
 * Bad input fails at once, while network or server failures ask WorkManager to run the job again
 * under the backoff set when it was enqueued.
 */
package com.pelrivo.breakingpush.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.pelrivo.breakingpush.console.ConsoleManager;
import com.pelrivo.breakingpush.console.ConsolePushStateInterface;
import com.pelrivo.breakingpush.console.ConsoleResponse;
import com.pelrivo.breakingpush.utils.PushLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;

public class KonsolePushStateWorker extends Worker {
    static final String TAG = "KonsolePushStateWorker";


    public KonsolePushStateWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Data inputData = getInputData();

        PushLog.d(TAG, "inside doWork() :: " + "EVENT = "+  inputData.getString("state") + ", Work Uuid = " + getId());

        // WorkManager counts runs from 0, so this is 0 on the first attempt and rises by one with
        // each retry.
        int runAttempCount = getRunAttemptCount();
        PushLog.d(TAG, "getRunCount :: " + runAttempCount);
        String appId = inputData.getString("app_id");
        String[] reqArr = inputData.getStringArray("request_keys");
        Map<String, String> requestDataMap = new HashMap<>();

        if(reqArr != null && reqArr.length > 0) {
            for (String key: reqArr) {
                String data = inputData.getString(key);
                if(!org.apache.commons.lang3.StringUtils.isEmpty(data)) {
                    requestDataMap.put(key, data);
                }
            }
        }

        // Missing input is not retried, because a rerun would read the same empty data.
        if(requestDataMap.size() <= 0) {
            PushLog.e(TAG, "Unable to doWork()[No Request Params] for WorkRequest :: "+ getId());
            return Result.failure();
        }

        if(org.apache.commons.lang3.StringUtils.isEmpty(appId)) {
            PushLog.e(TAG, "AppId from Worker is empty, cannot process the request!!");
            return Result.failure();
        }

        ConsolePushStateInterface pushStateInterface = ConsoleManager.getPushStateInterface(getApplicationContext(), appId);
        try {
            Response<ConsoleResponse> pushStateResponse = pushStateInterface.pushState(requestDataMap).execute();
            if(pushStateResponse.body() != null && pushStateResponse.body().error >= 0) {
                PushLog.d(TAG, "SUCCESS!!!! Work Id :: " + getId());
                return Result.success();
            }else {
                PushLog.e(TAG, "FAILED!!! ");
            }
        } catch (IOException e) {
            e.printStackTrace();
            PushLog.e(TAG, "EXCEPTION!!! ");
        } catch (Exception e) {
            e.printStackTrace();
            PushLog.e(TAG, "EXCEPTION!!! ");
        }

        // Attempts 0 through 12 return retry, which gives up to 13 retries; the run whose count is
        // 13 returns failure. With the 15 minute exponential backoff set in KonsoleWorkManager,
        // the waits start at 15 minutes and double, and WorkManager caps each wait at five hours.
        if(runAttempCount <= 12) {
            PushLog.w(TAG, "Retrying WorkRequest :: " + getId());
            return Result.retry();
        }

        return Result.failure();
    }
}
