/*
 * Loads data from the server over Retrofit and hands it to DataBaseManager, using the
 * DataKey-to-class maps taken from KonsoleDataManager.Builder. initialize reads the base URL, data
 * URL template and refresh interval from resources, builds the server interface, starts one
 * high-priority thread per mandatory key, then starts the polling thread. Both kinds of thread
 * call getCurrentServerVersion and then updateKonsoleData, which pages through the data, writes
 * each page and finally records the version. loadSingleData fetches one item asynchronously and
 * passes it to a listener carried in the request tag.
 */
package com.pelrivo.data.library.server;

import android.content.Context;

import com.pelrivo.data.library.KonsoleDataManager;
import com.pelrivo.data.library.R;
import com.pelrivo.data.library.SingleDataListener;
import com.pelrivo.data.library.data.KonsoleData;
import com.pelrivo.data.library.data.KonsoleInternalData;
import com.pelrivo.data.library.db.DataBaseManager;
import com.pelrivo.data.library.utils.DataKey;
import com.pelrivo.data.library.utils.LibLog;

import io.realm.RealmObject;

import java.io.EOFException;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class DataLoader {
    private static final String TAG = "DataLoader";
    /**
     * Placeholders in the data URL template. getDataURL replaces them with the request values.
     */
    private static final String TYPE_TOKEN = "[typ]";
    private static final String SUB_TYPE_TOKEN = "[subtyp]";
    private static final String VERSION_TOKEN = "[ver]";
    private static final String OLD_VERSION_TOKEN = "[oldver]";
    private static DataLoader instance;
    /**
     * Maps each registered key to its Realm class. dataKeysRev is the reverse map, used to find
     * the key for a class.
     */
    private Map<DataKey, Class> dataKeys;
    private Map<Class, DataKey> dataKeysRev;
    private String dataURL;
    private ServerInterface serverInterface;
    private BackGroundDataLoaderThread backGroundDataLoaderThread;
    private String baseURL;
    private OkHttpClient httpClient;
    /**
     * One callback shared by every loadSingleData call. It takes the caller's listener from slot 0
     * of the request tag, so loadSingleData must fill that slot before enqueueing.
     */
    private Callback<SingleDataResponse> singleDataCallback = new Callback<SingleDataResponse>() {

        @Override
        public void onFailure(Call<SingleDataResponse> call, Throwable t) {
            LibLog.v(TAG, "getDataCallback - onFailure throwable:" + t);
            Object[] tagObject = (Object[]) call.request().tag();
            SingleDataListener singleDataListener = (SingleDataListener) tagObject[0];
            singleDataListener.onResult(null);
        }

        @Override
        public void onResponse(Call<SingleDataResponse> call, Response<SingleDataResponse> response) {
            SingleDataResponse data = response.body();
            // A missing body, or an eof value other than 1, is treated as an incomplete response.
            // The listener then receives null through onFailure.
            if (null == data || !data.hasEOF()) {
                onFailure(call, new EOFException("Response have no end of file"));
                return;
            }
            Object[] tagObject = (Object[]) call.request().tag();
            SingleDataListener singleDataListener = (SingleDataListener) tagObject[0];
            singleDataListener.onResult(data.getData());
        }
    };

    /**
     * Builds the Retrofit service on baseURL with Gson conversion. Every call passes through the
     * factory below, which gives each request a fresh one-slot array as its tag.
     */
    private ServerInterface createServerInterface() {
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(baseURL)
                .addConverterFactory(GsonConverterFactory.create());

        OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();

        httpClient = httpBuilder.build();
        builder.client(httpClient).callFactory(new okhttp3.Call.Factory() {
            @Override
            public okhttp3.Call newCall(Request request) {
                // Each request carries a one-slot array so a listener can be attached later
                Object[] tagObject = new Object[1];
                Request requestWithTag = request.newBuilder().tag(tagObject).build();
                return httpClient.newCall(requestWithTag);
            }
        });
        Retrofit retrofit = builder.build();

        return retrofit.create(ServerInterface.class);
    }

    private Class getDataClass(String type, String subType) {
        return dataKeys.get(new DataKey(type, subType));
    }

    /**
     * Fills in the template. For example, type news, subType de, minver 7 and oldver 3 turn
     * /[typ]/[subtyp]/[ver]/[oldver] into /news/de/7/3.
     */
    private String getDataURL(String type, String subType, long minver, String oldver) {
        return dataURL.replace(TYPE_TOKEN, type).replace(SUB_TYPE_TOKEN, subType)
                .replace(VERSION_TOKEN, String.valueOf(minver)).replace(OLD_VERSION_TOKEN, oldver);
    }

    public static DataLoader getInstance() {
        if (null == instance) {
            instance = new DataLoader();
        }
        return instance;
    }

    /**
     * Empties the class's table and removes its version row, so the next update for this key
     * downloads everything again.
     */
    public <T extends RealmObject & KonsoleInternalData> void cleanUpData(Class<T> classType) {
        DataBaseManager.getInstance().clearKonsoleData(classType);
        DataBaseManager.getInstance().deleteVersionData(dataKeysRev.get(classType));
    }

    /**
     * Starts a one-off, high-priority update for a registered class. An unregistered class is only
     * logged.
     */
    public void forceUpdateAsync(Class<? extends KonsoleInternalData> classType) {
        DataKey dataKey = getDataKey(classType);
        if (null == dataKey) {
            LibLog.e(TAG, "class " + classType + " is not registered while initializing");
        } else {
            PriorityDataLoaderThread priorityDataLoaderThread = new PriorityDataLoaderThread(dataKey);
            priorityDataLoaderThread.start();
        }
    }

    /**
     * Blocks the calling thread; the loader threads call it. As side effects, it replaces dataURL
     * with the template sent by the server and gives each VersionData its compound primary key
     * before returning the list.
     */
    List<VersionData> getCurrentServerVersion() throws IOException {
        Call<VersionResponse> versionResponseCall = serverInterface.getVersions();
        Response<VersionResponse> response = versionResponseCall.execute();
        VersionResponse versionResponse = response.body();
        dataURL = versionResponse.getDataURL();
        for (VersionData data : versionResponse.getVersionData()) {
            data.compoundPrimaryKey();
        }
        return versionResponse.getVersionData();
    }

    public DataKey getDataKey(Class classType) {
        return dataKeysRev.get(classType);
    }

    /**
     * Must run before any load, because serverInterface, the key maps and the threads are all set
     * up here. With no keys registered, dataKeys becomes an empty map, so no mandatory thread
     * starts and every polled update is ignored.
     */
    public void initialize(Context context, KonsoleDataManager.Builder builder) {
        LibLog.v(TAG, "initialize");
        baseURL = context.getResources().getString(R.string.konsole_base_url);
        if (StringUtils.isEmpty(baseURL)) {
            LibLog.e(TAG, "Base URL not set for data in the application. Please create a string resource named 'konsole_base_url'");
        }
        dataKeys = builder.getDataKeys();
        dataKeysRev = builder.getDataKeysRev();
        if (null == dataKeys || dataKeys.isEmpty()) {
            LibLog.w(TAG, "There are no DataKeys added. All updates will be ignored");
            dataKeys = Collections.emptyMap();
        } else {
            // The resource template is only a starting value. Each getCurrentServerVersion call
            // overwrites it.
            dataURL = context.getResources().getString(R.string.konsole_data_url);
        }
        instance.serverInterface = createServerInterface();
        int refreshInterval = context.getResources().getInteger(R.integer.konsole_data_refresh_interval);
        for (DataKey dataKey : dataKeys.keySet()) {
            if (dataKey.isMandatory) {
                PriorityDataLoaderThread priorityDataLoaderThread = new PriorityDataLoaderThread(dataKey);
                priorityDataLoaderThread.start();
            }
        }

        backGroundDataLoaderThread = new BackGroundDataLoaderThread(refreshInterval);
        backGroundDataLoaderThread.start();
    }

    /**
     * call.request() returns the request built by the factory in createServerInterface, and its
     * tag is the one-slot array. Storing the listener there lets the shared callback reach this
     * caller.
     */
    public void loadSingleData(long id, String dataType, String subType, SingleDataListener singleDataListener) {
        Call<SingleDataResponse> call = serverInterface.getSingleData(id, dataType, subType);
        Object[] tagObject = (Object[]) call.request().tag();
        tagObject[0] = singleDataListener;
        call.enqueue(singleDataCallback);
    }

    public void terminate() {
        backGroundDataLoaderThread.terminate();
    }

    /**
     * Downloads and stores one type's data when the server version is newer than the stored one.
     * Example: stored 3 and server ver 7 with minApiVer 5 gives 3 < 5, so the download starts from
     * oldVer "0". With minApiVer 2 it starts from oldVer "3". Pages follow each other through
     * nextPageKey passed back as oldver. The version row is written only when every page was
     * stored, so a failed run is retried on the next poll.
     */
    void updateKonsoleData(VersionData data) throws IOException {
        Class dataType = getDataClass(data.getTyp(), data.getSubtyp());
        if (null == dataType) {
            LibLog.w(TAG, "Ignoring update for type:" + data.getTyp() + " and subType:"
                    + data.getSubtyp() + " because application has not registered for this data type.");
            return;
        }
        long currentVersion = DataBaseManager.getInstance().getCurrentVersion(data.getTyp(), data.getSubtyp());
        if (data.getVer() > currentVersion) {
            if (data.getMinApiVer() > currentVersion) {
                currentVersion = 0L;
            }
            String oldVer = String.valueOf(currentVersion);
            boolean success = true;
            boolean hasNextPage = true;
            while (hasNextPage) {
                Call<KonsoleDataResponse> allDataCall = serverInterface.getData(getDataURL(data.getTyp(), data.getSubtyp(), data.getVer(), oldVer));
                LibLog.v(TAG, "Getting getting latest data - url:" + allDataCall.request().url());
                Response<KonsoleDataResponse> responseResponse = allDataCall.execute();
                KonsoleDataResponse response = responseResponse.body();
                // A complete data set clears the table only on the first page, recognised by
                // oldVer still equalling the starting version. This keeps later pages from wiping
                // the pages stored before them.
                if (response.isCompleteData() && oldVer.equals(String.valueOf(currentVersion))) {
                    DataBaseManager.getInstance().clearKonsoleData(dataType);
                }
                oldVer = response.getNextPageKey();
                hasNextPage = response.hasNextPage();
                LibLog.v(TAG, "Updating data in DB - type:" + data.getTyp() + " subType:" + data.getSubtyp());
                // Once a page fails, success stays false. Short-circuiting then skips the write
                // for each later page, although those pages are still fetched.
                success = success && DataBaseManager.getInstance().updateKonsoleData(dataType, response);
            }
            if (success) {
                LibLog.v(TAG, "Updating version data in DB - type:" + data.getTyp() + " subType:" + data.getSubtyp());
                DataBaseManager.getInstance().updateVersionData(data);
                LibLog.v(TAG, "Notifying listeners - type:" + data.getTyp() + " subType:" + data.getSubtyp());
            } else {
                LibLog.w(TAG, "Something went wrong while updating data - type:" + data.getTyp() + " subType:"
                        + data.getSubtyp() + " ver:" + data.getVer() + " oldVer:" + currentVersion);
            }
        } else {
            LibLog.v(TAG, "Data is updated - type:" + data.getTyp() + " subType:" + data.getSubtyp());
        }
    }

    public Class getDataClass(DataKey dataKey) {
        return dataKeys.get(dataKey);
    }
}
