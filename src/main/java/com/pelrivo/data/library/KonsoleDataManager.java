/*
 * Sets up and holds the app-wide Realm configuration and passes data loading work to DataLoader. A
 * caller first fills a Builder with app data classes, data keys that map a type and subtype to
 * Realm classes, an optional app Realm module, a migration and a schema version, then calls
 * initialize. That creates the singleton, configures DataBaseManager, logging and Realm, and only
 * then starts DataLoader with the same Builder. After that, getInstance returns the manager,
 * getRealm opens the configured "app.realm" database, and the cleanup, update and terminate
 * methods delegate to DataLoader.
 */
package com.pelrivo.data.library;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.pelrivo.data.library.data.AppData;
import com.pelrivo.data.library.data.KonsoleData;
import com.pelrivo.data.library.data.KonsoleInternalData;
import com.pelrivo.data.library.db.DataBaseManager;
import com.pelrivo.data.library.server.DataLoader;
import com.pelrivo.data.library.server.VersionData;
import com.pelrivo.data.library.utils.DataKey;
import com.pelrivo.data.library.utils.LibLog;
import com.pelrivo.data.library.utils.realm.LibraryModule;

import io.realm.RealmQuery;
import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmMigration;
import io.realm.RealmObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Create a data manager once in Application class of your application.
 * <p>
 *
 * Please call {@link #terminate()} method before exiting the application
 *
 */

public class KonsoleDataManager {

    private static final String TAG = KonsoleDataManager.class.getSimpleName();

    private static KonsoleDataManager instance;

    /**
     * Built once in the constructor. Every Realm opened through getRealm shares this name, module
     * set, schema version and migration.
     */
    private final RealmConfiguration appRealmConfig;


    private Map<Class<? extends KonsoleInternalData>, List<KonsoleDataListener>> dataListeners = null;
    /**
     * setLogLevel passes these constants to LibLog by ordinal, so NONE is 0 and VERBOSE is 5;
     * reordering them changes which level each name selects.
     */
    @SuppressWarnings("unused")
    public enum LogLevel {
        NONE,
        ERROR,
        WARN,
        INFO,
        DEBUG,
        VERBOSE,
    }

    /**
     * @param context reference to the application context
     */
    private KonsoleDataManager(@NonNull Context context, @NonNull Builder builder) {
        // DataBaseManager is set up first. The starting log level is read from the library's
        // LogLevel integer resource, and setLogLevel can override it later.
        DataBaseManager.getInstance().initialize(context, builder);
        dataListeners = new HashMap<>();

        int logLevel = context.getResources().getInteger(R.integer.LogLevel);
        LibLog.setLogLevel(logLevel);

        // Realm.init must run before any RealmConfiguration is built.
        Realm.init(context);

        RealmConfiguration.Builder configBuilder = new RealmConfiguration.Builder();
        configBuilder.name("app.realm");
        // The default module, the app's module and LibraryModule together define the schema.
        // schemaVersion stays 0 unless setSchemaVersion was called. Without a migration, a schema
        // change makes Realm throw RealmMigrationNeededException when the database is opened.
        configBuilder.modules(Realm.getDefaultModule(), builder.appModule, new LibraryModule());
        configBuilder.schemaVersion(builder.schemaVersion);
        if (null != builder.migration) {
            configBuilder.migration(builder.migration);
        }
        appRealmConfig = configBuilder.build();
    }

    /**
     * Throws IllegalStateException until initialize has run; the instance is never created lazily
     * here.
     */
    @NonNull
    public static KonsoleDataManager getInstance() {
        if(instance != null) {
            return instance;
        }

        throw new IllegalStateException("Please initialize KonsoleDataManager before using it");
    }

    /**
     * Initialize Data library
     * <p>
     * Recommended to call this method in {@link Application#onCreate} of your app.
     *
     * @param context reference to a context object
     */
    public static void initialize(@NonNull Context context, @NonNull Builder builder) {
        // Calling this again replaces the singleton with a new manager built from the new Builder,
        // and initializes DataLoader again.
        LibLog.v(TAG, "initialize");
        instance = new KonsoleDataManager(context, builder);
        // The loader threads start only now, once Realm and the instance exist, so no thread
        // reaches getInstance before it is set.
        DataLoader.getInstance().initialize(context, builder);
    }

    /**
     * Please refer to {@link DataLoader#cleanUpData(Class)}
     */
    public <T extends RealmObject & KonsoleInternalData> void cleanUpData(@NonNull Class<T> dataClass) {
        DataLoader.getInstance().cleanUpData(dataClass);
    }

    /**
     * Takes the DynamicRealm that a RealmMigration receives, so it queries by class name instead
     * of by typed class. It deletes every row of the data class, then the VersionData rows whose
     * typ and subtyp match the key registered for that class in the Builder. For example, the key
     * ("news", "-") deletes the version rows with typ "news" and subtyp "-".
     */
    @WorkerThread
    public <T extends RealmObject & KonsoleInternalData> void cleanUpDataForMigration(@NonNull DynamicRealm mRealm, @NonNull Class<T> dataClass) {
        mRealm.where(dataClass.getSimpleName()).findAll().deleteAllFromRealm();
        DataKey dataKey = DataLoader.getInstance().getDataKey(dataClass);
        RealmQuery<DynamicRealmObject> query = mRealm.where(VersionData.class.getSimpleName());
        query.equalTo("typ", dataKey.getType());
        query.equalTo("subtyp", dataKey.getSubType());
        query.findAll().deleteAllFromRealm();
    }

    /**
     * Please refer to {@link DataLoader#forceUpdateAsync(Class)}
     * Takes one of the registered Realm data classes.
     */
    public void forceUpdateAsync(@NonNull Class<? extends KonsoleInternalData> dataClass) {
        DataLoader.getInstance().forceUpdateAsync(dataClass);
    }

    public Realm getRealm() {
        // Each call opens a Realm instance bound to the calling thread. Realm reference-counts
        // these instances, so the caller must close each one.
        return Realm.getInstance(appRealmConfig);
    }

    /**
     * Sets the log level for the library.
     *
     * @param logLevel is of type {@link LogLevel}
     */
    public void setLogLevel(@NonNull LogLevel logLevel) {
        LibLog.setLogLevel(logLevel.ordinal());
    }

    /**
     * Terminates the library's data loader.
     */
    public void terminate() {
        // Only DataLoader is stopped here; Realm instances opened through getRealm remain the
        // caller's to close.
        LibLog.v(TAG, "terminate");
        DataLoader.getInstance().terminate();
    }

    /**
     * Collects the registrations that initialize consumes. The same Builder goes to
     * DataBaseManager and DataLoader, which read it through the getters.
     */
    public static class Builder {
        private final Map<DataKey, Class> dataKeys;
        private final Map<Class, DataKey> dataKeysRev;
        private final List<Class<? extends AppData>> appDataClasses;
        @Nullable
        private Object appModule;
        @Nullable
        private RealmMigration migration;
        private long schemaVersion;

        public Builder() {
            dataKeys = new HashMap<>();
            dataKeysRev = new HashMap<>();
            appDataClasses = new ArrayList<>();
        }

        public <T extends AppData> Builder addAppDataClass(@NonNull Class<T> dataClass) {
            appDataClasses.add(dataClass);
            return this;
        }

        public <T extends RealmObject & KonsoleInternalData> Builder addDataKey(@NonNull String type, @NonNull Class<T> dataClass) {
            // The shorter addDataKey overloads fill in a subtype of "-" and groupedBySubType
            // false, and all of them end in the four-argument form.
            return addDataKey(type, false, dataClass);
        }

        public <T extends RealmObject & KonsoleInternalData> Builder addDataKey(@NonNull String type, @NonNull boolean groupedBySubType, @NonNull Class<T> dataClass) {
            return addDataKey(type, "-", groupedBySubType, dataClass);
        }

        public <T extends RealmObject & KonsoleInternalData> Builder addDataKey(@NonNull String type, @NonNull String subType, @NonNull Class<T> dataClass) {
            return addDataKey(type, subType, false, dataClass);
        }

        public <T extends RealmObject & KonsoleInternalData> Builder addDataKey(@NonNull String type, @NonNull String subType, @NonNull boolean groupedBySubType, @NonNull Class<T> dataClass) {
            // Both maps are written, so lookups work by key and by class. Registering one class
            // under two keys leaves both keys in dataKeys but only the last key in dataKeysRev. A
            // DataKey equal to an earlier one now points to the last class.
            DataKey dataKey = new DataKey(type, subType, groupedBySubType);
            dataKeys.put(dataKey, dataClass);
            dataKeysRev.put(dataClass, dataKey);
            return this;
        }

        public Builder setAppModule(@NonNull Object appModule) {
            this.appModule = appModule;
            return this;
        }

        public Builder setMigragtion(@NonNull RealmMigration migration) {
            this.migration = migration;
            return this;
        }

        public Builder setSchemaVersion(@NonNull long schemaVersion) {
            this.schemaVersion = schemaVersion;
            return this;
        }

        /**
         * The getters return the Builder's own collections, so later add calls still show up in
         * them.
         */
        public List<Class<? extends AppData>> getAppDataClasses() {
            return appDataClasses;
        }

        public Map<DataKey, Class> getDataKeys() {
            return dataKeys;
        }

        public Map<Class, DataKey> getDataKeysRev() {
            return dataKeysRev;
        }
    }
}
