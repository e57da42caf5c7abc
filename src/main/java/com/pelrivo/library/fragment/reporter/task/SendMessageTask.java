/*
 * Posts a map of parameters as a URL-encoded form body to a preset URL on a background thread and
 * reports whether the server answered 200 or 204. Callers set the listener and URL before execute.
 * doInBackground returns the HTTP status code, or 0 after any exception, and onPostExecute maps it
 * on the main thread to onSuccess or onError of the ResultListener, both with empty strings.
 */
package com.pelrivo.library.fragment.reporter.task;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import upload.core.common.tasks.async.UploadTask;

import org.apache.commons.io.IOUtils;

public class SendMessageTask extends AsyncTask<HashMap<String, String>, Void, Integer> {

    private static final String TAG = SendMessageTask.class.getSimpleName();

    private UploadTask.ResultListener resultListener;

    private String uploadUrl;

    public SendMessageTask() {}

    public void setListener(UploadTask.ResultListener listener) {
        this.resultListener = listener;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    @SafeVarargs
    @Override
    protected final Integer doInBackground(HashMap<String, String>... params) {
        // 0 means no usable response; onPostExecute reports it as an error.
        int responseCode = 0;
        HttpURLConnection conn = null;

        try {
            URL url = new URL(uploadUrl);
            conn = (HttpURLConnection) url.openConnection();
            // Timeouts are in milliseconds: 10 s to read, 15 s to connect.
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);
            conn.setDoInput(true);
            conn.setDoOutput(true);

            StringBuilder builder = new StringBuilder();
            // The body is key=value pairs joined by "&", both sides UTF-8 URL-encoded; for example
            // {a: "x y"} gives "a=x+y". Only the first map is used, and no map gives an empty
            // body. A null key or value makes encode throw, which ends in the catch with 0.
            boolean mFirst = true;

            if (params.length > 0) {
                for (Map.Entry<String, String> entry : params[0].entrySet()) {
                    if (mFirst) mFirst = false;
                    else builder.append("&");

                    builder.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                    builder.append("=");
                    builder.append(URLEncoder.encode(entry.getValue(), "UTF-8"));

                    Log.i(TAG, entry.getKey() + " - " + entry.getValue());
                }
            }

            Log.i(TAG, "query: " + builder.toString());

            OutputStream outputStream = conn.getOutputStream();
            DataOutputStream d = new DataOutputStream(outputStream);
            // writeBytes keeps only the low byte of each char, which is enough because URL
            // encoding leaves only ASCII.
            d.writeBytes(builder.toString());
            d.flush();
            d.close();

            String responseMessage = conn.getResponseMessage();
            // HttpURLConnection throws here for error statuses of 400 and above, so those end in
            // the catch and return 0 rather than their code.
            InputStream in = new BufferedInputStream(conn.getInputStream());

            // The whole body is read only to be logged.
            Log.d(TAG, "responseMessage " + responseMessage + " - " + conn.getResponseCode() + " - in " + IOUtils.toString(in, "UTF-8"));

            conn.disconnect();
            responseCode = conn.getResponseCode();

        } catch (Exception e) {
            // onPostExecute reports the 0 to onError on the main thread.
            responseCode = 0;
            try {
                e.printStackTrace();
            } catch (Exception eEmail) {
                eEmail.printStackTrace();
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return responseCode;

    }

    @Override
    protected void onPostExecute(Integer result) {

        Log.i(TAG, "responseCode " + result);
        // Only 200 and 204 count as success; any other code, including other 2xx codes and 0, goes
        // to error.
        if (result == 200 || result == 204) {
            success("", "");
        } else {
            error("", "");
        }

    }

    private void success(String id, String data) {
        if (resultListener != null) {
            resultListener.onSuccess(id, data);
        }
    }

    private void error(String id, String data) {
        if (resultListener != null) {
            resultListener.onError(id, data);
        }
    }
}
