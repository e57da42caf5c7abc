package upload.core.common.tasks.async;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Uploads one file with form fields as a multipart/form-data POST in the background. Progress (0..100)
 * goes to the registered ProgressListeners, the outcome to the registered ResultListeners with the
 * task id and the server's answer (or the error message). Listeners are called on the main thread.
 */
public class UploadTask extends AsyncTask<Void, Integer, Integer> {

    private static final String TAG = UploadTask.class.getSimpleName();
    private static final String LINE_END = "\r\n";
    private static final int BUFFER_SIZE = 8192;

    /**
     * Told how an upload ended.
     */
    public interface ResultListener {
        /**
         * @param id   the id of the finished upload
         * @param data the server's answer
         */
        void onSuccess(String id, String data);

        /**
         * @param id   the id of the failed or cancelled upload
         * @param data what went wrong
         */
        void onError(String id, String data);
    }

    /**
     * Told of the upload progress.
     */
    public interface ProgressListener {
        /**
         * @param progress percent of the request body sent, 0..100
         */
        void onUploadProgress(int progress);
    }

    private final String id;
    private final String uploadUrl;
    private final String filePath;
    private final String fileParameterName;
    private final Map<String, String> parameters;
    private final List<ProgressListener> progressListeners = new ArrayList<>();
    private final List<ResultListener> resultListeners = new ArrayList<>();
    private String answer = "";

    /**
     * @param id                a name for this upload, handed back to the ResultListeners
     * @param uploadUrl         the address the form is posted to
     * @param filePath          the local file to send
     * @param fileParameterName the form field name of the file part
     * @param parameters        the text fields sent before the file
     */
    public UploadTask(String id, String uploadUrl, String filePath, String fileParameterName, Map<String, String> parameters) {
        this.id = id;
        this.uploadUrl = uploadUrl;
        this.filePath = filePath;
        this.fileParameterName = fileParameterName;
        this.parameters = new LinkedHashMap<>(parameters);
    }

    /** Adds a progress listener. */
    public void registerProgressListener(ProgressListener listener) {
        if (!progressListeners.contains(listener)) {
            progressListeners.add(listener);
        }
    }

    /** Removes a progress listener. */
    public void unregisterProgressListener(ProgressListener listener) {
        progressListeners.remove(listener);
    }

    /** Adds a result listener. */
    public void registerResultListener(ResultListener listener) {
        if (!resultListeners.contains(listener)) {
            resultListeners.add(listener);
        }
    }

    /** Removes a result listener. */
    public void unregisterResultListener(ResultListener listener) {
        resultListeners.remove(listener);
    }

    /**
     * Sends the request; returns the HTTP status, or 0 when the request failed or was cancelled.
     */
    @Override
    protected Integer doInBackground(Void... voids) {
        String boundary = "----UploadTask" + System.currentTimeMillis();
        File file = new File(filePath);
        HttpURLConnection conn = null;
        try {
            byte[] head = buildHead(boundary, file.getName());
            byte[] tail = (LINE_END + "--" + boundary + "--" + LINE_END).getBytes(StandardCharsets.UTF_8);
            long total = head.length + file.length() + tail.length;

            conn = (HttpURLConnection) new URL(uploadUrl).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            conn.setFixedLengthStreamingMode(total);

            long sent = 0;
            int lastPercent = -1;
            OutputStream out = conn.getOutputStream();
            out.write(head);
            sent += head.length;
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[BUFFER_SIZE];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (isCancelled()) {
                        return 0;
                    }
                    out.write(buffer, 0, read);
                    sent += read;
                    int percent = (int) (sent * 100 / total);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        publishProgress(percent);
                    }
                }
            } finally {
                in.close();
            }
            out.write(tail);
            out.flush();
            out.close();
            publishProgress(100);

            int code = conn.getResponseCode();
            InputStream body = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            answer = body != null ? readAll(body) : "";
            Log.i(TAG, "upload " + id + " answered " + code);
            return code;
        } catch (IOException e) {
            Log.e(TAG, "upload " + id + " failed", e);
            answer = String.valueOf(e.getMessage());
            return 0;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private byte[] buildHead(String boundary, String fileName) {
        StringBuilder head = new StringBuilder();
        for (Map.Entry<String, String> field : parameters.entrySet()) {
            head.append("--").append(boundary).append(LINE_END)
                    .append("Content-Disposition: form-data; name=\"").append(field.getKey()).append('"').append(LINE_END)
                    .append("Content-Type: text/plain; charset=UTF-8").append(LINE_END)
                    .append(LINE_END)
                    .append(field.getValue()).append(LINE_END);
        }
        head.append("--").append(boundary).append(LINE_END)
                .append("Content-Disposition: form-data; name=\"").append(fileParameterName)
                .append("\"; filename=\"").append(fileName).append('"').append(LINE_END)
                .append("Content-Type: application/octet-stream").append(LINE_END)
                .append(LINE_END);
        return head.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[BUFFER_SIZE];
        int read;
        while ((read = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, read);
        }
        in.close();
        return bytes.toString("UTF-8");
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        for (ProgressListener listener : new ArrayList<>(progressListeners)) {
            listener.onUploadProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Integer code) {
        boolean success = code >= 200 && code < 300;
        for (ResultListener listener : new ArrayList<>(resultListeners)) {
            if (success) {
                listener.onSuccess(id, answer);
            } else {
                listener.onError(id, code == 0 ? answer : "HTTP " + code + ": " + answer);
            }
        }
    }

    @Override
    protected void onCancelled(Integer code) {
        for (ResultListener listener : new ArrayList<>(resultListeners)) {
            listener.onError(id, "cancelled");
        }
    }
}
