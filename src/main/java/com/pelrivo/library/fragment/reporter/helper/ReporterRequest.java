/*
 * Sends a report either as a multipart file upload through the upload service or, when there is no
 * file, as a plain form post through SendMessageTask. sendRequest stores the UploadListener and
 * context first; the upload delegate then reports progress and a final done(true or false) to that
 * listener, and mirrors progress on progressBar when one is set. multipartUploadID holds the id of
 * the running multipart upload so cancelUpload can stop it, and each of the three end callbacks
 * clears it. The form-post path reports only through resultListener, so registerResultListener has
 * to be called before sendRequest for that result to be delivered.
 */
package com.pelrivo.library.fragment.reporter.helper;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ProgressBar;

import com.pelrivo.library.R;
import com.pelrivo.library.fragment.reporter.task.SendMessageTask;

import java.util.HashMap;
import java.util.Map;

import upload.core.common.tasks.async.UploadTask;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadNotificationConfig;
import net.gotev.uploadservice.UploadService;
import net.gotev.uploadservice.UploadStatusDelegate;

public class ReporterRequest implements UploadTask.ProgressListener {

    private static final String TAG = ReporterRequest.class.getSimpleName();

    private Context context;

    /**
     * Optional bar; every use is null-checked, so without it progress goes only to listener.
     */
    ProgressBar progressBar;

    UploadTask.ResultListener resultListener;

    private UploadTask uploadTask;

    private UploadListener listener;

    /**
     * Id returned by startUpload; null while no multipart upload is running and again once one
     * ends.
     */
    private String multipartUploadID = null;
    /**
     * Upload service callbacks for the request built in uploadMultipart. They call listener, which
     * is the one stored by the latest sendRequest, so sendRequest must have run before any of them
     * fire.
     */
    private UploadStatusDelegate uploadStatusDelegate = new UploadStatusDelegate() {

        @Override
        public void onCancelled(Context context, UploadInfo uploadInfo) {
            multipartUploadID = null;
            listener.done(false);
            Log.i(TAG, "upload - onCancelled");
        }

        @Override
        public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
            multipartUploadID = null;
            Log.i(TAG, "upload - onCompleted: " + serverResponse.getBodyAsString());
            listener.done(true);
        }

        @Override
        public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
            multipartUploadID = null;
            listener.done(false);
            Log.i(TAG, "upload - onError");
        }

        @Override
        public void onProgress(Context context, UploadInfo uploadInfo) {
            // The same percentage goes to the listener and to the bar, so both show the same
            // value.
            listener.progress(uploadInfo.getProgressPercent());
            if (progressBar != null) {
                progressBar.setProgress(uploadInfo.getProgressPercent());
            }
        }
    };

    /**
     * One config covers all states: same title, ring tone on, cleared when its action is tapped,
     * and separate texts for progress, completion and error; only the progress state gets the
     * upload icon.
     */
    private UploadNotificationConfig getNotificationConfig(String title, String message, String messageError, String messageComplete) {

        UploadNotificationConfig c = new UploadNotificationConfig();
        c.setTitleForAllStatuses(title);
        c.setRingToneEnabled(true);
        c.setClearOnActionForAllStatuses(true);
        c.getProgress().message = message;
        c.getProgress().iconResourceID = R.drawable.ic_upload;
        c.getCompleted().message = messageComplete;
        c.getError().message = messageError;
        return c;
    }

    /**
     * Exceptions while building or starting the request are logged and reported to listener as a
     * failed upload. multipartUploadID is
     * assigned only when the whole chain succeeds.
     */
    private void uploadMultipart(Context context, String serverUrl, String filePath, HashMap<String, String> parameters, int maxRetries, UploadStatusDelegate handler, UploadNotificationConfig config) {
        try {

            MultipartUploadRequest uploadRequest = new MultipartUploadRequest(context, serverUrl);
            uploadRequest.setNotificationConfig(config);
            uploadRequest.setMaxRetries(maxRetries);
            uploadRequest.setUtf8Charset();
            // Every map entry becomes a multipart form field; an empty map sends the file alone.
            for (Map.Entry<String, String> stringStringEntry : parameters.entrySet()) {
                uploadRequest.addParameter(stringStringEntry.getKey(), stringStringEntry.getValue());
                Log.i(TAG, stringStringEntry.getKey() + " - " + stringStringEntry.getValue());
            }

            // The file is sent in the form field named "file".
            uploadRequest.addFileToUpload(filePath, "file");
            uploadRequest.setDelegate(handler);
            // The returned id is what cancelUpload passes to UploadService.stopUpload.
            multipartUploadID = uploadRequest.startUpload();

        } catch (Exception exc) {
            Log.e("AndroidUploadService", exc.getMessage(), exc);
            listener.done(false);
        }
    }

    /**
     * Stops an UploadTask if one is held and the running multipart upload by its id. The form post
     * started by SendMessageTask is not reached by either branch.
     */
    public void cancelUpload() {
        if (uploadTask != null) {
            uploadTask.cancel(true);
        }
        if (multipartUploadID != null) {
            Log.i(TAG, "cancelUpload " + multipartUploadID);
            UploadService.stopUpload(multipartUploadID);
        }
    }

    /**
     * Same forwarding as the delegate's onProgress, for progress reported through
     * UploadTask.ProgressListener.
     */
    public void onUploadProgress(int progress) {
        listener.progress(progress);
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    public void registerProgressListener(UploadTask.ProgressListener listener) {
        if (uploadTask != null) {
            uploadTask.registerProgressListener(listener);
        }
    }

    /**
     * The listener is kept even when uploadTask is null, because sendRequest hands resultListener
     * to each new SendMessageTask.
     */
    public void registerResultListener(UploadTask.ResultListener listener) {
        if (uploadTask != null) {
            uploadTask.registerResultListener(listener);
        }
        resultListener = listener;
    }

    /**
     * A non-null filePath selects the multipart upload reported through listener; null selects the
     * form post reported through resultListener. postData must not be null, since the log line
     * reads from it first.
     */
    public void sendRequest(Context context, String urlString, HashMap<String, String> postData, String filePath, UploadListener listener) {
        this.listener = listener;
        this.context = context;

        Log.i(TAG, "sendRequest: urlString: " + urlString + " - sd_id: " + postData.get("sd_id"));

        if (filePath != null) {
            // Allows 2 retries; the error notification text joins the failure title and the retry
            // message with ". ".
            uploadMultipart(context, urlString, filePath, postData, 2, uploadStatusDelegate,
                    getNotificationConfig(
                            context.getString(R.string.app_name),
                            context.getString(R.string.upload_progress),
                            context.getString(R.string.upload_failed_title) + ". " + context.getString(R.string.upload_retry_message),
                            context.getString(R.string.upload_successfully_message)));
        } else {
            // A fresh task per call, since an AsyncTask instance can be executed only once.
            SendMessageTask sendMessageTask = new SendMessageTask();
            sendMessageTask.setListener(resultListener);
            sendMessageTask.setUploadUrl(urlString);
            sendMessageTask.execute(postData);
        }
    }

    public void unregisterProgressListener(UploadTask.ProgressListener listener) {
        if (uploadTask != null) {
            uploadTask.unregisterProgressListener(listener);
        }
    }

    public void unregisterResultListener(UploadTask.ResultListener listener) {
        if (uploadTask != null) {
            uploadTask.unregisterResultListener(listener);
        }
        // Clears resultListener whatever is passed, so later form posts get no result callback
        // until another is registered.
        resultListener = null;
    }

    /**
     * progress receives percentages from the multipart path only. done(true) comes only from
     * onCompleted; errors, cancellation and exceptions while starting the upload all give
     * done(false).
     */
    public static interface UploadListener {

        void progress(int percentage);

        void done(boolean success);
    }
}
