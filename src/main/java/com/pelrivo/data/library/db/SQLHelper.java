/*
 * SQLite storage with three kinds of tables. A generic "data" table holds rows keyed by id, typ,
 * subtyp and ver, each with ten integer slots, ten string slots, a sort string and a data string.
 * A "version" table keeps one version per typ/subtyp pair. Each AppData class that carries @Table
 * gets its own table, named after the class's simple name, with columns found by reflection.
 * onCreate and onUpgrade build or rebuild the tables from the class list given to the constructor.
 * Reads walk cursors and turn each row into an object through the createFromDB factories of
 * KonsoleData, AppData and RawData. Writes run in their own transaction and report a SQLException
 * as a false result.
 */
package com.pelrivo.data.library.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.pelrivo.data.library.R;
import com.pelrivo.data.library.data.AppData;
import com.pelrivo.data.library.data.KonsoleData;
import com.pelrivo.data.library.data.RawData;
import com.pelrivo.data.library.data.annotations.Table;
import com.pelrivo.data.library.server.VersionData;
import com.pelrivo.data.library.utils.LibLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Opens the database and owns its schema. The same helper serves the generic konsole tables, the
 * per-class application tables and a debug table view.
 */
public class SQLHelper extends SQLiteOpenHelper {

    // useful constants:
    private static final String TAG = SQLHelper.class.getSimpleName();
    private static final int INSERT_PAGE_SIZE = 1000;

    /** all application data model classes */
    private List<Class<? extends AppData>> appDataClasses = null;

    /**
     * The null argument selects the default cursor factory. SQLiteOpenHelper opens the database
     * lazily, so onCreate and onUpgrade first run on the first getReadableDatabase or
     * getWritableDatabase call. By then appDataClasses has already been assigned here.
     */
    SQLHelper(Context context, String name, int version, List<Class<? extends AppData>> appClasses) {
        super(context, name, null, version);
        appDataClasses = appClasses;

        LibLog.d(TAG, "enter SQLHelper(" + context + ", " + name + ", " + version + ")");
    }

    /** creates the application create script based on reflection */
    private void createApplicationDatabase(SQLiteDatabase db) {
        // Classes without @Table are skipped. For a class Foo with uniqueColumns {"a","b"}, this
        // loop runs CREATE TABLE IF NOT EXISTS 'Foo' (...) and then CREATE UNIQUE INDEX IF NOT
        // EXISTS 'uidx_Foo_a_b' ON 'Foo' (a,b).
        for (Class< ? extends AppData> wChild : appDataClasses) {
            Table wAnnotation = wChild.getAnnotation(Table.class);
            if ( wAnnotation != null ) {
                // create table
                StringBuilder wCreateStmt = new StringBuilder();
                wCreateStmt.append("CREATE TABLE IF NOT EXISTS '");
                wCreateStmt.append(wChild.getSimpleName());
                wCreateStmt.append("' (");
                // The column definitions come from AppData.getColumnsWithTypes and are joined with
                // commas. The table layout is therefore whatever that method derives from the
                // class.
                wCreateStmt.append(StringUtils.join(AppData.getColumnsWithTypes(wChild), ","));
                wCreateStmt.append(");");

                LibLog.d(TAG, "create application table (if not exists): " + wCreateStmt);
                db.execSQL(wCreateStmt.toString());

                // now adding the UNIQUE INDEX column:
                StringBuilder wIndexStmt = new StringBuilder();
                // The index name joins the class name and its unique columns with underscores.
                // updateApplicationDatabase builds the same name so it can drop the index from a
                // renamed table. Both places must build the name the same way.
                wIndexStmt.append("CREATE UNIQUE INDEX IF NOT EXISTS 'uidx_");
                wIndexStmt.append(wChild.getSimpleName());
                wIndexStmt.append("_").append(
                        StringUtils.join(wAnnotation.uniqueColumns(), '_'));
                wIndexStmt.append("' ON '");
                wIndexStmt.append(wChild.getSimpleName());
                wIndexStmt.append("' (");
                wIndexStmt.append(StringUtils.join(wAnnotation.uniqueColumns(), ','));
                wIndexStmt.append(");");

                LibLog.d(TAG, "create application index: " + wIndexStmt);
                db.execSQL(wIndexStmt.toString());
            }
        }
    }

    /** Creates/Updates the library database (incl. indexes) */
    private void createOrUpdateLibDB(SQLiteDatabase db) {
        // The unique index on (typ, subtyp) allows one version row per pair. updateVersionData
        // relies on it: its REPLACE overwrites the existing row instead of adding a second one.
        db.execSQL("CREATE TABLE IF NOT EXISTS version (typ VARCHAR NOT NULL, subtyp VARCHAR NOT NULL,"
                + "ver INTEGER NOT NULL, minApiVer INTEGER)");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS uidx_version ON version(typ, subtyp)");

        // ON CONFLICT REPLACE on (id, typ, subtyp, ver) makes a second insert of the same four
        // keys overwrite the first. The same id with a different ver is stored as a separate row.
        // This is why getKonsoleSingleData has to sort by ver.
        db.execSQL("CREATE TABLE IF NOT EXISTS data (id INTEGER NOT NULL,typ VARCHAR NOT NULL, subtyp VARCHAR NOT NULL,"
                + "ver INTEGER NOT NULL, s VARCHAR,i0 INTEGER, i1 INTEGER, i2 INTEGER, i3 INTEGER, i4 INTEGER,"
                + "i5 INTEGER, i6 INTEGER, i7 INTEGER, i8 INTEGER, i9 INTEGER,"
                + "k0 VARCHAR, k1 VARCHAR, k2 VARCHAR, k3 VARCHAR, k4 VARCHAR,"
                + "k5 VARCHAR, k6 VARCHAR, k7 VARCHAR, k8 VARCHAR,"
                + "k9 VARCHAR,data VARCHAR,"
                + "UNIQUE(id, typ, subtyp, ver) ON CONFLICT REPLACE)");

        // These four indexes are plain, non-unique indexes despite the uidx_ prefix. Each speeds
        // up filtering on one column of data.
        db.execSQL("CREATE INDEX IF NOT EXISTS uidx_data_id ON data(id)");
        db.execSQL("CREATE INDEX IF NOT EXISTS uidx_data_typ ON data(typ)");
        db.execSQL("CREATE INDEX IF NOT EXISTS uidx_data_subtyp ON data(subtyp)");
        db.execSQL("CREATE INDEX IF NOT EXISTS uidx_data_ver ON data(ver)");
    }

    /**
     * builds and returns a table layout from the given parameters - this table
     * may be added to a layout.
     */
    public TableLayout buildTableLayout(String typ, String subtyp, Context context) {

        // LIMIT 500 caps how many rows are turned into views. typ and subtyp are bound as
        // parameters, and String.valueOf turns a null argument into the text "null".
        String wQuery = "SELECT * FROM data WHERE typ=? AND subtyp=? LIMIT 500";
        Cursor wCursor = getReadableDatabase().rawQuery(wQuery,
                new String[] { String.valueOf(typ), String.valueOf(subtyp) });

        // The row count drives the value loop below. The cursor starts at the first row and is
        // advanced once per built row, so it never reads past the last row. On an empty result
        // only the header row is built.
        int wCntRows = wCursor.getCount();
        int wCntColumns = wCursor.getColumnCount();

        wCursor.moveToFirst();

        TableLayout wTablelayout = new TableLayout(context);
        wTablelayout.setLayoutParams(new TableLayout.LayoutParams(
                TableLayout.LayoutParams.WRAP_CONTENT,
                TableLayout.LayoutParams.WRAP_CONTENT));

        // Creates and adds the Column names row
        TableRow wRow = new TableRow(context);
        wRow.setLayoutParams(new TableRow.LayoutParams(
                TableRow.LayoutParams.WRAP_CONTENT,
                TableRow.LayoutParams.WRAP_CONTENT));

        // The header row has one styled TextView per column of data, labelled with the cursor's
        // column name.
        for (int i = 0; i < wCntColumns; i++) {
            TextView wTxt = new TextView(context);
            wTxt.setLayoutParams(new TableRow.LayoutParams(
                    TableRow.LayoutParams.WRAP_CONTENT,
                    TableRow.LayoutParams.WRAP_CONTENT));
            wTxt.setBackgroundResource(R.drawable.header_shape);
            wTxt.setGravity(Gravity.START);
            wTxt.setTextSize(20);
            wTxt.setTextColor(Color.WHITE);
            wTxt.setPadding(5, 5, 5, 5);
            wTxt.setText(wCursor.getColumnName(i));
            wRow.addView(wTxt);
        }

        wTablelayout.addView(wRow);

        // Create the values rows.
        for (int i = 0; i < wCntRows; i++) {
            // Each result row gets a fresh TableRow with one cell per column, in the same column
            // order as the header.
            wRow = new TableRow(context);
            wRow.setLayoutParams(new TableRow.LayoutParams(
                    TableRow.LayoutParams.WRAP_CONTENT,
                    TableRow.LayoutParams.WRAP_CONTENT));

            for (int k = 0; k < wCntColumns; k++) {
                TextView wTxt = new TextView(context);
                wTxt.setLayoutParams(new TableRow.LayoutParams(
                        TableRow.LayoutParams.WRAP_CONTENT,
                        TableRow.LayoutParams.WRAP_CONTENT));
                wTxt.setBackgroundResource(R.drawable.cell_shape);
                wTxt.setGravity(Gravity.START);
                wTxt.setTextSize(18);
                wTxt.setPadding(5, 5, 5, 5);
                // getString returns every column as text, so integer columns appear as their
                // decimal strings.
                wTxt.setText(wCursor.getString(k));
                wRow.addView(wTxt);
            }
            // The cursor moves only after all cells of the current row are filled. The next pass
            // then reads the next row.
            wCursor.moveToNext();

            wTablelayout.addView(wRow);
        }
        wCursor.close();

        return wTablelayout;
    }

    /** clears the given konsole data based on typ and subtyp */
    public boolean clearKonsoleData(String typ, String subtyp) {
        // Long.MAX_VALUE as minver turns the condition into ver < Long.MAX_VALUE. This removes
        // every row of the typ/subtyp pair whose version is below that maximum.
        return deleteKonsoleData(typ, subtyp, Long.MAX_VALUE);
    }

    /** removes a single entry of application data based on annotated unique columns */
    public <T extends AppData> boolean deleteAppData(final T obj) {
        // Deletes the row that matches obj on every column in uniqueColumns. The column values are
        // read from obj's public fields by reflection. A class without @Table is rejected with
        // false before the database is touched.
        Table wAnnotation = obj.getClass().getAnnotation(Table.class);

        if ( wAnnotation == null ) return false;

        StringBuilder wCreateStmt = new StringBuilder();
        wCreateStmt.append("DELETE FROM ").append(obj.getClass().getSimpleName());
        // WHERE 1=1 lets each unique column be appended uniformly as " AND col = ?". This avoids a
        // special case for the first condition.
        wCreateStmt.append(" WHERE 1=1");

        // create where condition, the values are bound later
        List<String> wArgs = new ArrayList<String>();
        for ( String wCol : wAnnotation.uniqueColumns() ) {
            try {
                wCreateStmt.append(" AND ").append(wCol).append(" = ");
                // getField only finds public fields, including inherited ones. The value is bound
                // as a string, so a null field is bound as the text "null".
                wArgs.add(String.valueOf(obj.getClass().getField(wCol).get(obj)));
                wCreateStmt.append("?");
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }

        // The delete runs in a transaction. A SQLException leaves it uncommitted, so
        // endTransaction rolls it back and the method returns false.
        SQLiteDatabase wDB = getWritableDatabase();
        boolean wResult = true;

        try {
            wDB.beginTransaction();

            Date wStart = new Date();

            SQLiteStatement wStmt = wDB.compileStatement(wCreateStmt.toString());
            for (int i = 0; i < wArgs.size(); i++) {
                // SQLite parameters are numbered from 1, so argument i is bound to slot i + 1.
                wStmt.bindString(i + 1, wArgs.get(i));
            }
            long wDeleted = wStmt.executeUpdateDelete();

            wStmt.close();

            LibLog.d(TAG, "deleteAppData - stmt:" + wCreateStmt.toString() + " deleted records:" + wDeleted
                    + " time needed:" + (new Date().getTime() - wStart.getTime())
                    + "ms");

            wDB.setTransactionSuccessful();
        } catch (SQLException wEx) {
            wResult = false;
            LibLog.e(TAG, "deleteKonsoleData error: " + wEx.getMessage());
        } finally {
            wDB.endTransaction();
        }

        return wResult;
    }

    /**
     * Deletes every row of the typ/subtyp pair whose version is below minver. For example, minver
     * 5 removes versions 1 to 4 and keeps 5 and above. minver is written into the SQL as a number;
     * typ and subtyp are bound.
     */
    public boolean deleteKonsoleData(String typ, String subtyp, long minver) {

        SQLiteDatabase wDB = getWritableDatabase();
        boolean wResult = true;

        try {
            wDB.beginTransaction();

            Date wStart = new Date();

            SQLiteStatement wStmt = wDB.compileStatement("DELETE FROM data WHERE typ=? AND subtyp=?"
                    + " AND ver<" + minver);
            wStmt.bindString(1, String.valueOf(typ));
            wStmt.bindString(2, String.valueOf(subtyp));
            long wDeleted = wStmt.executeUpdateDelete();

            wStmt.close();

            LibLog.d(TAG, "deleteKonsoleData - typ:" + typ + " - subType:" + subtyp
                            + " minVersion:" + minver + " deleted records:" + wDeleted + " time needed:"
                            + (new Date().getTime() - wStart.getTime()) + "ms");

            wDB.setTransactionSuccessful();
        } catch (SQLException wEx) {
            wResult = false;
            LibLog.e(TAG, "deleteKonsoleData error: " + wEx.getMessage());
        } finally {
            wDB.endTransaction();
        }

        return wResult;
    }

    public <T extends AppData> List<T> getAppData(Class <T> appClass, List<String> conds,
                                              String orderBy) {
        List<T> wResult = new ArrayList<T>();
        T wRes = null;

        Table wAnnotation = appClass.getAnnotation(Table.class);
        if ( wAnnotation != null ) { // no annotation -> no data
            StringBuilder wQuery = new StringBuilder();
            wQuery.append("SELECT * FROM ").append(appClass.getSimpleName());
            wQuery.append(" WHERE ").append(wAnnotation.whereClause());

            // add all extra conditions (if not null)
            if ( conds != null ) {
                for (String wCond : conds) {
                    wQuery.append(" AND ").append(wCond);
                }
            }

            // A non-empty orderBy is appended verbatim, so the caller must include the leading
            // space and the ORDER BY keyword. Otherwise the annotation's orderByClause is used,
            // prefixed with " ORDER BY ".
            if (StringUtils.isNotEmpty(orderBy)) {
                wQuery.append(orderBy);
            } else if ( StringUtils.isNotEmpty(wAnnotation.orderByClause() )) {
                wQuery.append(" ORDER BY ").append(wAnnotation.orderByClause());
            }

            String wFullQuery = wQuery.toString();
            if (StringUtils.isEmpty(wFullQuery)) {
                LibLog.w(TAG, "no db config found for table: " + appClass.getSimpleName());
            } else {
                Cursor wCursor = getReadableDatabase().rawQuery(wFullQuery, null);

                wCursor.moveToFirst();

                while (!wCursor.isAfterLast()) {
                    // createFromDB may return null for a row. Such rows are skipped, so the list
                    // can be shorter than the cursor.
                    wRes = AppData.createFromDB(wCursor, appClass);
                    if (wRes != null) {
                        wResult.add(wRes);
                    }

                    wCursor.moveToNext();
                }
                wCursor.close();
            }

            LibLog.v(TAG, "getApplicationData - query:" + wFullQuery + " class:" + appClass.getSimpleName()
                    + " returned data size:"
                    + wResult.size());
        }

        return wResult;
    }

    /**
     * Returns the stored version for typ/subtyp. The unique index allows at most one row, and the
     * loop returns on its first pass, so it works like an if. An absent pair yields 0, which is
     * below any real version.
     */
    public long getCurrentVersion(String typ, String subtyp) {
        String wQuery = "SELECT ver FROM version WHERE typ=? AND subtyp=?";
        Cursor wCursor = getReadableDatabase().rawQuery(wQuery,
                new String[] { String.valueOf(typ), String.valueOf(subtyp) });

        wCursor.moveToFirst();

        while (!wCursor.isAfterLast()) {
            long wVersion = wCursor.getLong(0);
            wCursor.close();
            return wVersion;
        }

        wCursor.close();

        return 0; // no version found - therefore returning something below 1
    }

    /**
     * Gets the Konsole Data from the internal database
     *
     * @param typ type of data
     * @param subtyp subtype of data
     * @param conds array with extra where conditions (just the content - no need to include
     *                with AND)
     * @param konsoleClass generic helper object
     * @return list of KonsoleData objects
     */
    public <T extends KonsoleData> List<T> getKonsoleData(String typ, String subtyp,
                                          List<String> conds, Class <T> konsoleClass) {
        // typ and subtyp are bound as parameters. Each entry of conds is appended as raw SQL after
        // " AND ". All versions of an id are returned, ordered by the sort string s.
        StringBuilder wQuery = new StringBuilder();
        wQuery.append("SELECT * FROM data");
        wQuery.append(" WHERE typ=?");
        wQuery.append(" AND subtyp=?");

        // add all extra conditions (if not null)
        if ( conds != null ) {
            for (String wCond : conds) {
                wQuery.append(" AND ").append(wCond);
            }
        }
        wQuery.append(" ORDER BY s");


        List<T> wResult = new ArrayList<T>();

        Cursor wCursor = getReadableDatabase().rawQuery(wQuery.toString(),
                new String[] { String.valueOf(typ), String.valueOf(subtyp) });

        wCursor.moveToFirst();

        while (!wCursor.isAfterLast()) {
            // Every row is added as returned by KonsoleData.createFromDB.
            wResult.add(KonsoleData.createFromDB(wCursor, konsoleClass));

            wCursor.moveToNext();
        }

        wCursor.close();

        LibLog.v(TAG, "getKonsoleData - query:" + wQuery.toString()
                + " returned data size:" + wResult.size());

        return wResult;
    }

    /**
     * Gets the Konsole Data from the internal database for the given id
     *
     * @param id id of the data
     * @param typ type of data
     * @param subtyp subtype of data
     * @return a single KonsoleData object or null if none was found
     */
    public <T extends KonsoleData> T getKonsoleSingleData(long id, String typ,
                                              String subtyp, Class <T> konsoleClass) {
        StringBuilder wQuery = new StringBuilder();
        wQuery.append("SELECT * FROM data");
        // id is a long and is written into the SQL as a number; only typ and subtyp are bound.
        wQuery.append(" WHERE id=").append(id);
        wQuery.append(" AND typ=?");
        wQuery.append(" AND subtyp=?");
        // Several versions of one id can coexist in data, so ORDER BY ver DESC makes LIMIT 1
        // return the newest of them.
        wQuery.append(" ORDER BY ver DESC");
        wQuery.append( " LIMIT 1");

        T wResult = null;

        Cursor wCursor = getReadableDatabase().rawQuery(wQuery.toString(),
                new String[] { String.valueOf(typ), String.valueOf(subtyp) });

        wCursor.moveToFirst();

        // The loop body runs at most once because of the break, so it acts as an if. wResult stays
        // null when no row matched.
        while (!wCursor.isAfterLast()) {
            wResult = KonsoleData.createFromDB(wCursor, konsoleClass);

            break;
        }

        wCursor.close();

        LibLog.v(TAG, "getKonsoleData - query:" + wQuery.toString()
                + " returned data size:" + wResult);

        return wResult;
    }

    /**
     * Runs the caller's complete SQL with no bound arguments and maps each row with
     * RawData.createFromDB, skipping null results. A null or empty query returns an empty list
     * after a warning.
     */
    public <T extends RawData> List<T> getRawData(String query,
                                              Class <T> dataClass) {
        List<T> wResult = new ArrayList<T>();
        T wRes = null;

        if ( StringUtils.isEmpty(query) ) {
            LibLog.w(TAG, "Query is empty for " + dataClass.getSimpleName());
        } else {
            Cursor wCursor = getReadableDatabase().rawQuery(query, null);

            wCursor.moveToFirst();

            while (!wCursor.isAfterLast()) {
                wRes = RawData.createFromDB(wCursor, dataClass);
                if (wRes != null) {
                    wResult.add(wRes);
                }

                wCursor.moveToNext();
            }
            wCursor.close();
        }

        LibLog.v(TAG, "getApplicationData - query:" + query + " class:" + dataClass.getSimpleName()
                + " returned data size:"
                + wResult.size());

        return wResult;
    }

    public <T extends AppData> boolean insertAppData(List<T> list) {
        boolean wResult = true;

        if ( list != null && list.size() > 0 ) {
            Class<? extends AppData> wChild = list.get(0).getClass();
            Table wAnnotation = wChild.getAnnotation(Table.class);
            if ( wAnnotation != null ) { // no annotations -> no data
                SQLiteDatabase wDB = getWritableDatabase();
                wDB.beginTransaction();
                try {
                    ContentValues wVals;

                    for (T wInsert : list) {
                        // getContentValues can throw IllegalAccessException, which the catch below
                        // reports as a false result.
                        wVals = wInsert.getContentValues();
                        // CONFLICT_REPLACE replaces any existing row that collides on the class's
                        // unique index, so re-inserting an object updates it.
                        wDB.insertWithOnConflict(wChild.getSimpleName(), null, wVals,
                                SQLiteDatabase.CONFLICT_REPLACE);
                    } // for each

                    wDB.setTransactionSuccessful();
                } catch (IllegalAccessException e) {
                    wResult = false;
                    e.printStackTrace();
                } catch (SQLException wEx) {
                    wResult = false;
                    LibLog.e(TAG, "insertKonsoleData error: " + wEx.getMessage());
                } finally {
                    wDB.endTransaction();
                }
            } // if annotation
        } // if list!=null

        return wResult;
    }

    /** inserts the given konsole data with the given typ and subtyp */
    boolean insertKonsoleData(String typ, String subtyp, List<KonsoleData> data) {

        // A null or empty list counts as success and does not open the database.
        if (data == null || data.size() < 1) { // no data 2 insert
            return true;
        }

        boolean wResult = true;

        SQLiteDatabase wDB = getWritableDatabase();
        wDB.beginTransaction();

        try {
            ContentValues wVals;

            // typ and subtyp come from the parameters, not from the items, so the whole batch is
            // stored under one typ/subtyp pair. Each item maps its id, version, sort string, ten
            // ints, ten keys and data string onto the columns of the same names.
            for (final KonsoleData wI : data) {
                wVals = new ContentValues();
                wVals.put("id", wI.getID());
                wVals.put("typ", typ);
                wVals.put("subtyp", subtyp);
                wVals.put("ver", wI.getVersion());
                wVals.put("s", wI.getSort());
                wVals.put("i0", wI.getInt0());
                wVals.put("i1", wI.getInt1());
                wVals.put("i2", wI.getInt2());
                wVals.put("i3", wI.getInt3());
                wVals.put("i4", wI.getInt4());
                wVals.put("i5", wI.getInt5());
                wVals.put("i6", wI.getInt6());
                wVals.put("i7", wI.getInt7());
                wVals.put("i8", wI.getInt8());
                wVals.put("i9", wI.getInt9());

                wVals.put("k0", wI.getKey0());
                wVals.put("k1", wI.getKey1());
                wVals.put("k2", wI.getKey2());
                wVals.put("k3", wI.getKey3());
                wVals.put("k4", wI.getKey4());
                wVals.put("k5", wI.getKey5());
                wVals.put("k6", wI.getKey6());
                wVals.put("k7", wI.getKey7());
                wVals.put("k8", wI.getKey8());
                wVals.put("k9", wI.getKey9());

                wVals.put("data", wI.getDataString());
                // A row with the same id, typ, subtyp and ver as an existing one replaces it. A
                // new ver adds a row next to the older ones.
                wDB.insertWithOnConflict("data", null, wVals,
                        SQLiteDatabase.CONFLICT_REPLACE);
            } // for each

            // The transaction is committed only after every item is written. A SQLException part
            // way through rolls back the whole batch and returns false.
            wDB.setTransactionSuccessful();
        } catch (SQLException wEx) {
            wResult = false;
            LibLog.e(TAG, "insertKonsoleData error: " + wEx.getMessage());
        } finally {
            wDB.endTransaction();
        }

        return wResult;
    }

    /** inserts the given konsole data with the given typ and subtyp */
    boolean insertKonsoleDataInternal(String typ, String subtyp, List<KonsoleData> data) {

        // Same mapping and transaction handling as insertKonsoleData. A null or empty list returns
        // true without touching the database.
        if (data == null || data.size() < 1) { // no data 2 insert
            return true;
        }

        boolean wResult = true;

        SQLiteDatabase wDB = getWritableDatabase();
        wDB.beginTransaction();

        try {
            ContentValues wVals;

            // Each item becomes one data row under the given typ/subtyp, replacing any row with
            // the same id and ver.
            for (final KonsoleData wI : data) {
                wVals = new ContentValues();
                wVals.put("id", wI.getID());
                wVals.put("typ", typ);
                wVals.put("subtyp", subtyp);
                wVals.put("ver", wI.getVersion());
                wVals.put("s", wI.getSort());
                wVals.put("i0", wI.getInt0());
                wVals.put("i1", wI.getInt1());
                wVals.put("i2", wI.getInt2());
                wVals.put("i3", wI.getInt3());
                wVals.put("i4", wI.getInt4());
                wVals.put("i5", wI.getInt5());
                wVals.put("i6", wI.getInt6());
                wVals.put("i7", wI.getInt7());
                wVals.put("i8", wI.getInt8());
                wVals.put("i9", wI.getInt9());

                wVals.put("k0", wI.getKey0());
                wVals.put("k1", wI.getKey1());
                wVals.put("k2", wI.getKey2());
                wVals.put("k3", wI.getKey3());
                wVals.put("k4", wI.getKey4());
                wVals.put("k5", wI.getKey5());
                wVals.put("k6", wI.getKey6());
                wVals.put("k7", wI.getKey7());
                wVals.put("k8", wI.getKey8());
                wVals.put("k9", wI.getKey9());

                wVals.put("data", wI.getDataString());
                wDB.insertWithOnConflict("data", null, wVals,
                        SQLiteDatabase.CONFLICT_REPLACE);
            } // for each

            wDB.setTransactionSuccessful();
        } catch (SQLException wEx) {
            wResult = false;
            LibLog.e(TAG, "insertKonsoleData error: " + wEx.getMessage());
        } finally {
            wDB.endTransaction();
        }

        return wResult;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LibLog.d(TAG, "create database: " + db);

        createOrUpdateLibDB(db);

        createApplicationDatabase(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LibLog.i(TAG,
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion
                        + ", which will create tables if they do not exist"
        );

        createOrUpdateLibDB(db);

        updateApplicationDatabase(db);
    }

    /** recreates the application tables and copies over the data of the columns still present */
    private void updateApplicationDatabase(SQLiteDatabase db) {

        // this will hold all the existing tables in the database
        List<String> wExistingTables = new ArrayList<String>();

        // Lists every table name except android_metadata. This list decides which application
        // tables already exist and need their rows carried over.
        Cursor wCursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'" +
                " AND name!='" + "android_metadata" + "'", null);

        wCursor.moveToFirst();
        while (!wCursor.isAfterLast()) {
            wExistingTables.add(wCursor.getString(0));
            wCursor.moveToNext();
        }
        wCursor.close();

        for (Class< ? extends AppData> wChild : appDataClasses) {
            Table wAnnotation = wChild.getAnnotation(Table.class);
            if ( wAnnotation != null ) {
                // read columns from old table, if exists
                List<String> wExistingColumns = null;

                boolean wTransferToNewTable = false;
                // For an existing table, the column names are taken from a SELECT * cursor.
                // getColumnNames works without reading any rows. The table is then renamed to
                // <name>_old, which frees the name for the fresh table.
                if ( wExistingTables.contains( wChild.getSimpleName() ) ) {
                    // current table exists in database

                    Cursor wColumnCursor = db.rawQuery("SELECT * FROM " + wChild.getSimpleName(), null);

                    String [] wColumnNames = wColumnCursor.getColumnNames();
                    wExistingColumns = Arrays.asList(wColumnNames);

                    wColumnCursor.moveToFirst();
                    wColumnCursor.close();

                    db.execSQL("ALTER TABLE " + wChild.getSimpleName() + " RENAME TO "
                            + wChild.getSimpleName() + "_old" + ";");

                    wTransferToNewTable = true;
                }

                // create fresh new table (and the index)
                StringBuilder wCreateStmt = new StringBuilder();
                wCreateStmt.append("CREATE TABLE IF NOT EXISTS '");
                wCreateStmt.append(wChild.getSimpleName());
                wCreateStmt.append("' (");
                wCreateStmt.append(StringUtils.join(AppData.getColumnsWithTypes(wChild), ","));
                wCreateStmt.append(");");

                // create list of columns that should to be restored -> common columns
                // in old and new table
                List<String> wColumns = null;
                if ( wTransferToNewTable ) {
                    wColumns = new ArrayList<String>();

                    // Keeps only the columns present in both the new definition and the old table.
                    // For example, old columns a,b,c and new columns a,b,d copy a and b, and d
                    // starts empty in every copied row.
                    for (String wCol : AppData.getColumns(wChild)) {
                        if ( wExistingColumns != null && wExistingColumns.contains(wCol) ) {
                            wColumns.add(wCol);
                        }
                    } // for every column name
                } // if existing table

                LibLog.d(TAG, "create application table (if not exists): " + wCreateStmt);
                db.execSQL(wCreateStmt.toString());

                // now adding the UNIQUE INDEX column:
                StringBuilder wIndexStmt = new StringBuilder();
                wIndexStmt.append("CREATE UNIQUE INDEX IF NOT EXISTS 'uidx_");
                wIndexStmt.append(wChild.getSimpleName());
                wIndexStmt.append("_").append(
                        StringUtils.join(wAnnotation.uniqueColumns(), '_'));
                wIndexStmt.append("' ON '");
                wIndexStmt.append(wChild.getSimpleName());
                wIndexStmt.append("' (");
                wIndexStmt.append(StringUtils.join(wAnnotation.uniqueColumns(), ','));
                wIndexStmt.append(");");

                if ( wTransferToNewTable ) {
                    // the renamed old table still holds the index under this name
                    db.execSQL("DROP INDEX IF EXISTS 'uidx_" + wChild.getSimpleName() + "_"
                            + StringUtils.join(wAnnotation.uniqueColumns(), '_') + "'");
                }
                LibLog.d(TAG, "create index: " + wIndexStmt);
                // Runs after the old index is dropped, so the new table gets its unique index
                // under the usual name.
                db.execSQL(wIndexStmt.toString());

                // restore existing data if necessary
                if ( wColumns != null && wColumns.size() > 0) {
                    StringBuilder wBase = new StringBuilder();
                    wBase.append("INSERT INTO ");
                    wBase.append(wChild.getSimpleName());
                    wBase.append("(").append(StringUtils.join(wColumns, ',')).append(")");
                    wBase.append(" SELECT ").append(StringUtils.join(wColumns, ","));
                    wBase.append(" FROM ").append(wChild.getSimpleName()).append("_old");

                    LibLog.d(TAG, "copy Data : " + wBase);
                    db.execSQL(wBase.toString());
                }
                // The renamed table is dropped only after its data has been copied.
                if ( wTransferToNewTable ) {
                    StringBuilder wBase = new StringBuilder();
                    wBase.append("DROP TABLE ");
                    wBase.append(wChild.getSimpleName()).append("_old");

                    LibLog.d(TAG, "drop old Table: " + wBase);
                    db.execSQL(wBase.toString());
                }
            }
        }
    }

    /** Updates the current version of the konsole data in database */
    public boolean updateVersionData(final VersionData data) {
        // REPLACE INTO fills the version columns by position: typ, subtyp, ver, minApiVer. typ and
        // subtyp are bound. ver and minApiVer are written as quoted text, which the INTEGER
        // columns store as integers when the text is numeric. Through the unique (typ, subtyp)
        // index, REPLACE overwrites the existing row for the pair.
        StringBuilder wStmt = new StringBuilder();
        wStmt.append("REPLACE INTO version").append(" VALUES");
        wStmt.append("(?,");
        wStmt.append("?,");
        wStmt.append("'").append(data.getVer()).append("',");
        wStmt.append("'").append(data.getMinApiVer()).append("')");

        SQLiteDatabase mDB = getWritableDatabase();
        boolean wResult = true;

        try {
            mDB.beginTransaction();

            Date wStart = new Date();
            SQLiteStatement mStmt;

            mStmt = mDB.compileStatement(wStmt.toString());
            mStmt.bindString(1, String.valueOf(data.getTyp()));
            mStmt.bindString(2, String.valueOf(data.getSubtyp()));
            // executeUpdateDelete reports the number of changed rows. It is only logged; the
            // result depends on whether a SQLException was thrown.
            long wResCode = mStmt.executeUpdateDelete();

            mStmt.close();

            LibLog.d(TAG, "updateVersionData - result:" + wResCode
                    + " time needed:" + (new Date().getTime() - wStart.getTime())
                    + "ms");

            mDB.setTransactionSuccessful();
        } catch (SQLException wEx) {
            wResult = false;
            LibLog.e(TAG, "insertKonsoleData error: " + wEx.getMessage());
        } finally {
            mDB.endTransaction();
        }

        return wResult;
    }

    /**
     * deletes the konsole data with the given ids
     */
    public boolean deleteKonsoleData(String typ, String subtyp, List<Integer> delArray) {

        // The ids are joined with commas into an IN list, so [3, 7] becomes "id IN (3,7)". typ and
        // subtyp are bound as parameters. The delete commits only if it completes without a
        // SQLException.
        SQLiteDatabase wDB = getWritableDatabase();
        boolean wResult = true;

        try {
            wDB.beginTransaction();

            Date wStart = new Date();

            SQLiteStatement wStmt = wDB.compileStatement("DELETE FROM data WHERE typ=? AND subtyp=?"
                    + " AND id IN (" + StringUtils.join(delArray, ",") + ")" );
            wStmt.bindString(1, String.valueOf(typ));
            wStmt.bindString(2, String.valueOf(subtyp));
            long wDeleted = wStmt.executeUpdateDelete();

            wStmt.close();

            LibLog.d(TAG, "deleteKonsoleData - typ:" + typ + " - subType:" + subtyp
                    + " delArray:{" + StringUtils.join(delArray, ",") + "} deleted records:" + wDeleted + " time needed:"
                    + (new Date().getTime() - wStart.getTime()) + "ms");

            wDB.setTransactionSuccessful();
        } catch (SQLException wEx) {
            wResult = false;
            LibLog.e(TAG, "deleteKonsoleData error: " + wEx.getMessage());
        } finally {
            wDB.endTransaction();
        }

        return wResult;
    }

    public <T extends AppData> boolean insertAppData(T insert) {
        boolean wResult = true;

        Table wAnnotation = insert.getClass().getAnnotation(Table.class);
        if ( wAnnotation != null ) { // no annotations -> no data
            SQLiteDatabase wDB = getWritableDatabase();
            wDB.beginTransaction();
            try {
                ContentValues wVals;

                wVals = insert.getContentValues();
                wDB.insertWithOnConflict(insert.getClass().getSimpleName(), null, wVals,
                        SQLiteDatabase.CONFLICT_REPLACE);

                wDB.setTransactionSuccessful();
            } catch (IllegalAccessException e) {
                wResult = false;
                e.printStackTrace();
            } catch (SQLException wEx) {
                wResult = false;
                LibLog.e(TAG, "insertKonsoleData error: " + wEx.getMessage());
            } finally {
                wDB.endTransaction();
            }

        } // if not null annotation

        return wResult;
    }

    public <T extends AppData> boolean deleteAppData(List<String> conditions, Class <T> appDataClass) {
        Table wAnnotation = appDataClass.getAnnotation(Table.class);
        if ( wAnnotation != null ) {
            StringBuilder wCreateStmt = new StringBuilder();
            wCreateStmt.append("DELETE FROM ").append(appDataClass.getSimpleName());
            wCreateStmt.append(" WHERE 1=1");
            for ( String wCol : conditions ) {
                wCreateStmt.append(" AND ").append(wCol);
            }

            SQLiteDatabase wDB = getWritableDatabase();

                try {
                    wDB.beginTransaction();

                    Date wStart = new Date();

                    SQLiteStatement wStmt = wDB.compileStatement(wCreateStmt.toString());
                    long wDeleted = wStmt.executeUpdateDelete();

                    wStmt.close();

                    LibLog.d(TAG, "deleteAppData - stmt:" + wCreateStmt.toString() + " deleted records:" + wDeleted
                            + " time needed:" + (new Date().getTime() - wStart.getTime())
                            + "ms");

                    wDB.setTransactionSuccessful();

                    // The finally block still runs endTransaction before this value is returned,
                    // committing the delete because it was marked successful.
                    return true;
                } catch (SQLException wEx) {
                    LibLog.e(TAG, "deleteKonsoleData error: " + wEx.getMessage());
                } finally {
                    wDB.endTransaction();
                }
        }

        return false;
    }
}
