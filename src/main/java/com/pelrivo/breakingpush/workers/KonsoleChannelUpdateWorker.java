/*
 * Runs one background request that sends a set of string parameters to the console's channel
 * update endpoint for the configured app. The work input holds "app_id", a "request_keys" array
 * naming which other entries to send, and those entries themselves. doWork rebuilds the parameter
 * map from them, calls the endpoint synchronously on the worker thread, and maps the outcome to a
 * WorkManager result. It never asks for a retry, so any failure ends this request.
 */
package com.pelrivo.breakingpush.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.pelrivo.breakingpush.console.ConsoleChannelUpdateInterface;
import com.pelrivo.breakingpush.console.ConsoleManager;
import com.pelrivo.breakingpush.console.ConsoleResponse;
import com.pelrivo.breakingpush.utils.PushLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;

public class KonsoleChannelUpdateWorker extends Worker {

    static final String TAG = "KonsoleChannelUpdateWorker";

    public KonsoleChannelUpdateWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Returns failure without touching the network when the work is already stopped, when no
     * listed key has a non-empty value, or when the app id is empty. Success needs a response body
     * whose error field is zero or more.
     */
    @NonNull
    @Override
    public Result doWork() {

        if(isStopped()) {
            return Result.failure();
        }
        Data inputData = getInputData();

        PushLog.d(TAG, "inside doWork() :: " + "EVENT = "+  inputData.getString("state") + ", Work Uuid = " + getId());

        String appId = inputData.getString("app_id");
        String[] reqArr = inputData.getStringArray("request_keys");
        Map<String, String> requestDataMap = new HashMap<>();

        // Keys that are listed but absent or empty in the input are dropped, so keys ["a","b"]
        // with only "a" set send just {a}.
        if(reqArr != null && reqArr.length > 0) {
            for (String key: reqArr) {
                String data = inputData.getString(key);
                if(!org.apache.commons.lang3.StringUtils.isEmpty(data)) {
                    requestDataMap.put(key, data);
                }
            }
        }

        if(requestDataMap.size() <= 0) {
            PushLog.e(TAG, "Unable to doWork()[No Request Params] for WorkRequest :: "+ getId());
            return Result.failure();
        }

        if(org.apache.commons.lang3.StringUtils.isEmpty(appId)) {
            PushLog.e(TAG, "AppId from Worker is empty, cannot process the request!!");
            return Result.failure();
        }

        //we need to the API call here.
        ConsoleChannelUpdateInterface channelUpdateInterface = ConsoleManager.getChannelUpdateInterface(getApplicationContext(), appId);
        try {
            // execute() blocks, which is allowed because doWork already runs off the main thread.
            // Retrofit leaves body() null for non-2xx responses, so those fall through to failure.
            Response<ConsoleResponse> pushStateResponse = channelUpdateInterface.update(requestDataMap).execute();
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

        // Reached after a rejected response or any exception; this worker returns failure here,
        // not retry.
        return Result.failure();
    }



    /**
     * Only logs the stop. The call in doWork is not cancelled here, so execute() still runs until
     * it returns.
     */
    @Override
    public void onStopped() {
        super.onStopped();
        PushLog.w(TAG, "STOPPED!!!! -> Work Id :: " + getId());
    }
}
