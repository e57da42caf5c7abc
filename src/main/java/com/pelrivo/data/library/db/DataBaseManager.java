/*
 * Persists server-delivered data into the Realm database obtained from KonsoleDataManager and
 * tracks which version each type and subtype has reached. initialize must run first, because it
 * builds the Gson instance that turns each server item's data string into a Realm object.
 * updateKonsoleData applies one server page in three steps: delete listed IDs, upsert the new
 * items, then drop rows below the page's minimum version. VersionData rows, found by typ and
 * subtyp, hold the stored version. getCurrentVersion reads them, and updateVersionData and
 * deleteVersionData write them. Each write runs in its own transaction.
 */
package com.pelrivo.data.library.db;

import android.content.Context;
import android.database.SQLException;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelrivo.data.library.KonsoleDataManager;
import com.pelrivo.data.library.data.KonsoleInternalData;
import com.pelrivo.data.library.data.KonsoleServerData;
import com.pelrivo.data.library.server.KonsoleDataResponse;
import com.pelrivo.data.library.server.VersionData;
import com.pelrivo.data.library.utils.DataKey;
import com.pelrivo.data.library.utils.LibLog;
import com.pelrivo.data.library.utils.realm.IntegerRealmListConverter;
import com.pelrivo.data.library.utils.realm.RealmInteger;
import com.pelrivo.data.library.utils.realm.RealmString;
import com.pelrivo.data.library.utils.realm.StringRealmListConverter;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;

import java.util.List;

public class DataBaseManager {
    private static final String TAG = "DataBaseManager";
    private static DataBaseManager instance;
    /**
     * Stays null until initialize runs. Once set, it uses the RealmString and RealmInteger
     * adapters when it parses item JSON.
     */
    private Gson gson;

    /**
     * Removes every row of dataClass whose id is in deleteIDs, in one transaction. Returns false
     * if the query or delete throws, and true otherwise.
     */
    private <T extends RealmObject & KonsoleInternalData> boolean deleteKonsoleData(Class<T> dataClass, Integer[] deleteIDs) {
        Realm realm = KonsoleDataManager.getInstance().getRealm();
        realm.beginTransaction();

        try {
            RealmQuery<T> query = realm.where(dataClass);
            query.in("id", deleteIDs);
            query.findAll().deleteAllFromRealm();
        } catch (Exception e) {
            LibLog.e(TAG, "deleteKonsoleData error: " + e.getMessage());
            return false;
        } finally {
            realm.commitTransaction();
        }
        return true;
    }

    /**
     * Creates the shared manager lazily on the first call and returns that same object on every
     * later call.
     */
    public static DataBaseManager getInstance() {
        if (null == instance) {
            instance = new DataBaseManager();
        }
        return instance;
    }

    /**
     * Parses each item with Gson into dataClass and copies the common server fields in through
     * setCommonData. It then upserts the item by primary key, so an item already stored is
     * overwritten rather than duplicated. A null or empty list opens no transaction and counts as
     * success.
     */
    private <T extends RealmObject & KonsoleInternalData> boolean insertKonsoleServerData(Class<T> dataType, List<KonsoleServerData> data) {
        if (null != data && data.size() > 0) {
            Realm realm = KonsoleDataManager.getInstance().getRealm();
            realm.beginTransaction();

            try {
                for (KonsoleServerData serverData : data) {
                    T internalData = gson.fromJson(serverData.getDataString(), dataType);
                    internalData.setCommonData(serverData);

                    realm.copyToRealmOrUpdate(internalData);
                }
            } catch (Exception e) {
                LibLog.e(TAG, "insertKonsoleServerData error: " + e.getMessage());
                // Rolling back discards the items already upserted in this loop, so a failing page
                // leaves none of its items written. Cancelling also ends the transaction, which is
                // why the finally block checks isInTransaction before it commits.
                realm.cancelTransaction();
                return false;
            } finally {
                if (realm.isInTransaction()) {
                    realm.commitTransaction();
                }
            }
        }
        return true;
    }

    /**
     * Deletes all rows of dataClass. DataLoader calls it when the server sends a complete data
     * set, and when a class is cleaned up.
     */
    public <T extends RealmObject & KonsoleInternalData> boolean clearKonsoleData(Class<T> dataClass) {
        Realm realm = KonsoleDataManager.getInstance().getRealm();
        realm.beginTransaction();

        try {
            RealmQuery<T> query = realm.where(dataClass);
            query.findAll().deleteAllFromRealm();
        } catch (SQLException e) {
            LibLog.e(TAG, "clearKonsoleData error: " + e.getMessage());
            return false;
        } finally {
            realm.commitTransaction();
        }
        return true;
    }

    /**
     * Removes the version row for the key's type and subtype. getCurrentVersion then returns 0, so
     * the next update for that key downloads from version 0.
     */
    public boolean deleteVersionData(DataKey dataKey) {
        Realm realm = KonsoleDataManager.getInstance().getRealm();
        realm.beginTransaction();

        try {
            RealmQuery<VersionData> query = realm.where(VersionData.class);
            query.equalTo("typ", dataKey.getType());
            query.equalTo("subtyp", dataKey.getSubType());
            VersionData data = query.findFirst();
            if (null != data) {
                data.deleteFromRealm();
            }
        } catch (SQLException e) {
            LibLog.e(TAG, "updateVersionData error: " + e.getMessage());
            return false;
        } finally {
            realm.commitTransaction();
        }
        return true;
    }

    /**
     * Drops rows whose ver is below minversion. For example, with minversion 5, rows at versions 3
     * and 4 are deleted and rows at 5 or above stay.
     */
    private <T extends RealmObject & KonsoleInternalData> boolean deleteKonsoleData(Class<T> dataClass, long minversion) {
        Realm realm = KonsoleDataManager.getInstance().getRealm();
        realm.beginTransaction();

        try {
            RealmQuery<T> query = realm.where(dataClass);
            query.lessThan("ver", minversion);
            query.findAll().deleteAllFromRealm();
        } catch (SQLException e) {
            LibLog.e(TAG, "deleteKonsoleData error: " + e.getMessage());
            return false;
        } finally {
            realm.commitTransaction();
        }
        return true;
    }

    /**
     * Returns the stored version, or 0 when no row exists for the pair. DataLoader passes that 0
     * to the server as the old version, meaning nothing is stored yet.
     */
    public long getCurrentVersion(String type, String subType) {
        Realm realm = KonsoleDataManager.getInstance().getRealm();

        RealmQuery<VersionData> query = realm.where(VersionData.class);
        query.equalTo("typ", type);
        query.equalTo("subtyp", subType);
        VersionData versionData = query.findFirst();

        return null != versionData ? versionData.getVer() : 0;
    }

    /**
     * Only the Gson setup happens here. Neither context nor builder is read.
     */
    public void initialize(Context context, KonsoleDataManager.Builder builder) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(RealmString.class, new StringRealmListConverter());
        gsonBuilder.registerTypeAdapter(RealmInteger.class, new IntegerRealmListConverter());
        gson = gsonBuilder.create();
    }

    /**
     * Applies one page in a fixed order and skips the remaining steps after the first step that
     * returns false. The order is delete by ID, then upsert, then the minimum-version sweep. The
     * sweep queries the whole table, so it covers rows upserted in the step before it as well.
     */
    public <T extends RealmObject & KonsoleInternalData> boolean updateKonsoleData(Class<T> dataClass, KonsoleDataResponse data) {
        boolean success = true;
        if (data.hasDeleteIDs()) {
            success = deleteKonsoleData(dataClass, data.getDeleteIDs());
        }

        if (success) {
            success = insertKonsoleServerData(dataClass, data.getData());
        }

        if (success) {
            success = deleteKonsoleData(dataClass, data.getMinVersion());
        }
        return success;
    }

    /**
     * Stores the server's version for a type and subtype. An existing row only gets the new ver;
     * otherwise data is copied in as a new row. DataLoader sets primaryKey through
     * compoundPrimaryKey before the data reaches this method.
     */
    public boolean updateVersionData(VersionData data) {
        Realm realm = KonsoleDataManager.getInstance().getRealm();
        realm.beginTransaction();

        try {
            RealmQuery<VersionData> query = realm.where(VersionData.class);
            query.equalTo("typ", data.getTyp());
            query.equalTo("subtyp", data.getSubtyp());
            VersionData versionData = query.findFirst();

            if (null != versionData) {
                versionData.setVer(data.getVer());
                realm.copyToRealmOrUpdate(versionData);
            } else {
                realm.copyToRealm(data);
            }
        } catch (SQLException e) {
            LibLog.e(TAG, "updateVersionData error: " + e.getMessage());
            return false;
        } finally {
            realm.commitTransaction();
        }
        return true;
    }
}
