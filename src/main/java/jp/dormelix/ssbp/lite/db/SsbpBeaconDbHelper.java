/*
 * Keeps beacon records in one SQLite table, t_beacon, behind a single helper obtained from
 * getInstance. The data methods first open the writable database into the shared db field if it is
 * still null. Each then runs one insert, query, update or delete inside a transaction that is
 * ended in finally. Exceptions are logged and turned into false, null or an empty list. Queries
 * pass their cursor to readCursor for one row, or to readCursors or readUuidCursors for a list,
 * and then close it. dropDatabase closes the shared handle and deletes the file; only if the
 * delete succeeds does it clear the singleton, so the next getInstance builds a fresh helper. The
 * instance methods are synchronized on the helper, so calls through one helper run one at a time.
 */
package jp.dormelix.ssbp.lite.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.dormelix.ssbp.core.SSBPUtility;
import jp.dormelix.ssbp.core.db.TSsbpBeacon;
import jp.dormelix.ssbp.core.logger.LogUtil;

//--------------------------------------------------------------------------------
/**
 * Ssbp Beacon DB Helper Class.
 */
//--------------------------------------------------------------------------------
public class SsbpBeaconDbHelper extends SQLiteOpenHelper
{

    //------------------------------------------------------------
    // Define
    //------------------------------------------------------------

    /**
     * Database Name
     */
    private static final String DATABASE_NAME = "ssbp_beacon.db";

    /**
     * Database Version
     */
    private static final int DATABASE_VERSION = 2;

    /**
     * Table Name
     */
    private static final String TABLE_NAME = "t_beacon";

    /**
     * Table Column Name
     */
    private static final String COL_ID = "_id";
    /**
     * Each column name is also spelled out literally in the SQL_CREATE fragments and in
     * SQL_ALTER1. Renaming a constant without changing its fragment makes queries and inserts name
     * a column that does not exist. It also makes readCursor and readCursors get index -1 for it
     * and silently leave that field unset.
     */
    private static final String COL_BEACON_ID = "beaconId";
    private static final String COL_BEACON_NAME = "beaconName";
    private static final String COL_UUID = "uuid";
    private static final String COL_MAJOR = "major";
    private static final String COL_MINOR = "minor";
    private static final String COL_PROXIMITY = "proximity";
    private static final String COL_LOCAL_NAME = "localName";
    private static final String COL_MODULE_ID = "moduleId";
    private static final String COL_LATITUDE = "latitude";
    private static final String COL_LONGITUDE = "longitude";
    private static final String COL_ALTITUDE = "altitude";
    private static final String COL_FACILITY_ID = "facilityId";
    private static final String COL_FLOOR_ID = "floorId";
    private static final String COL_RELATIVE_X = "relativeX";
    private static final String COL_RELATIVE_Y = "relativeY";
    private static final String COL_ACTIONS = "actions";
    private static final String COL_BATTERY_LEVEL = "batteryLevel";
    private static final String COL_BATTERY_STATUS = "batteryStatus";
    private static final String COL_RSSI = "rssi";
    private static final String COL_DISTANCE = "distance";
    /**
     * Both timestamp columns hold text from SSBPUtility.makeUTCDateTimeToString. Only add writes
     * created_date; add and update both write last_update.
     */
    private static final String COL_CREATED = "created_date";
    private static final String COL_UPDATED = "last_update";
    /**
     * tx_power is the one column added in version 2. Both a freshly created table and an upgraded
     * one default it to -1.
     */
    private static final String COL_TX_POWER = "tx_power";

    /**
     * onCreate joins SQL_CREATE1 through SQL_CREATE25 in numeric order. Every fragment except the
     * last ends with a comma, and the last one closes the column list. A new column therefore
     * needs its own fragment placed before the closing one, plus a matching COL_ constant.
     */
    private static final String SQL_CREATE1 = "create table " + TABLE_NAME;
    private static final String SQL_CREATE2 = " (_id integer primary key autoincrement not null, ";
    private static final String SQL_CREATE3 = "beaconId text not null, ";
    private static final String SQL_CREATE4 = "beaconName text, ";
    private static final String SQL_CREATE5 = "uuid text not null, ";
    private static final String SQL_CREATE6 = "major text not null, ";
    private static final String SQL_CREATE7 = "minor text not null, ";
    private static final String SQL_CREATE8 = "proximity integer not null, ";
    private static final String SQL_CREATE9 = "localName text, ";
    private static final String SQL_CREATE10 = "moduleId text, ";
    private static final String SQL_CREATE11 = "latitude text, ";
    private static final String SQL_CREATE12 = "longitude text, ";
    private static final String SQL_CREATE13 = "altitude text, ";
    private static final String SQL_CREATE14 = "facilityId text not null, ";
    private static final String SQL_CREATE15 = "floorId text not null, ";
    /**
     * The "not null default 0" columns are always given a value by add, so their defaults only
     * matter for rows written some other way.
     */
    private static final String SQL_CREATE16 = "relativeX integer not null default 0, ";
    private static final String SQL_CREATE17 = "relativeY integer not null default 0, ";
    private static final String SQL_CREATE18 = "actions text, ";
    private static final String SQL_CREATE19 = "batteryLevel integer not null default 0, ";
    private static final String SQL_CREATE20 = "batteryStatus integer not null default 0, ";
    private static final String SQL_CREATE21 = "rssi integer not null default 0, ";
    /**
     * distance is the only real-valued column; add binds it with bindDouble and the readers fetch
     * it with getDouble.
     */
    private static final String SQL_CREATE22 = "distance double not null default 0, ";
    private static final String SQL_CREATE23 = "created_date text, ";
    private static final String SQL_CREATE24 = "last_update text, ";
    /**
     * This default must stay equal to the one in SQL_ALTER1, so that new and upgraded databases
     * give rows the same tx_power.
     */
    private static final String SQL_CREATE25 = "tx_power integer default -1);";

    /**
     * onUpgrade runs this only when going from version 1 to 2. Existing rows then take tx_power -1
     * from the default.
     */
    private static final String SQL_ALTER1 = "alter table " + TABLE_NAME + " add tx_power integer default -1";

    /**
     * Log Tag
     */
    private static final String TAG = "SsbpBeaconDbHelper - ";


    //------------------------------------------------------------
    // Member
    //------------------------------------------------------------
    private static SsbpBeaconDbHelper instance;
    /**
     * Shared handle opened lazily by each data method through getWritableDatabase and reused from
     * then on. dropDatabase closes it and sets it back to null so that the next call reopens it.
     * The field is public, so code outside this class can read or replace it too.
     */
    public SQLiteDatabase db = null;


    //--------------------------------------------------------------------------------
    /**
     * Constructor
     *
     * @param context Context.
     */
    //--------------------------------------------------------------------------------
    private SsbpBeaconDbHelper(Context context)
    {
        // A null cursor factory means the default cursors are used. Version 2 makes
        // SQLiteOpenHelper call onCreate for a new file, or onUpgrade for a version 1 file, the
        // first time the database is opened.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    //--------------------------------------------------------------------------------
    /**
     * Get Instance
     *
     * @param context Context.
     *
     * @return SsbpBeaconDbHelper
     */
    //--------------------------------------------------------------------------------
    synchronized public static SsbpBeaconDbHelper getInstance(Context context)
    {

        // Only the context from the first call is used; later calls get the same helper whatever
        // context they pass, until dropDatabase clears instance. This static method locks the
        // class, whereas the synchronized instance methods lock the helper object.
        if (instance == null) {
            instance = new SsbpBeaconDbHelper(context);
        }

        return instance;
    }


    //--------------------------------------------------------------------------------
    /**
     * Convert Cursor to TSsbpBeacon
     *
     * @param cursor Cursor.
     *
     * @return TSsbpBeacon
     */
    //--------------------------------------------------------------------------------
    private TSsbpBeacon readCursor(final Cursor cursor)
    {

        // A null or empty cursor gives null, and the find methods pass that on as their "none"
        // result.
        if (cursor == null) return null;
        if (cursor.getCount() < 1) return null;

        final TSsbpBeacon row = new TSsbpBeacon();

        int idxId = cursor.getColumnIndex(COL_ID);
        // With no _id column, no row is read at all. Every other column is optional: a missing one
        // (index -1) leaves that field at whatever a new TSsbpBeacon holds.
        if (idxId < 0) return null; // none
        int idxBeaconId = cursor.getColumnIndex(COL_BEACON_ID);
        int idxBeaconName = cursor.getColumnIndex(COL_BEACON_NAME);
        int idxUuid = cursor.getColumnIndex(COL_UUID);
        int idxMajor = cursor.getColumnIndex(COL_MAJOR);
        int idxMinor = cursor.getColumnIndex(COL_MINOR);
        int idxProximity = cursor.getColumnIndex(COL_PROXIMITY);
        int idxLocalName = cursor.getColumnIndex(COL_LOCAL_NAME);
        int idxModuleId = cursor.getColumnIndex(COL_MODULE_ID);
        int idxLatitude = cursor.getColumnIndex(COL_LATITUDE);
        int idxLongitude = cursor.getColumnIndex(COL_LONGITUDE);
        int idxAltitude = cursor.getColumnIndex(COL_ALTITUDE);
        int idxFacilityId = cursor.getColumnIndex(COL_FACILITY_ID);
        int idxFloorId = cursor.getColumnIndex(COL_FLOOR_ID);
        int idxRelativeX = cursor.getColumnIndex(COL_RELATIVE_X);
        int idxRelativeY = cursor.getColumnIndex(COL_RELATIVE_Y);
        int idxActions = cursor.getColumnIndex(COL_ACTIONS);
        int idxBatteryLevel = cursor.getColumnIndex(COL_BATTERY_LEVEL);
        int idxBatteryStatus = cursor.getColumnIndex(COL_BATTERY_STATUS);
        int idxRssi = cursor.getColumnIndex(COL_RSSI);
        int idxDistance = cursor.getColumnIndex(COL_DISTANCE);
        int idxCreated = cursor.getColumnIndex(COL_CREATED);
        int idxUpdated = cursor.getColumnIndex(COL_UPDATED);
        int idxTxPower = cursor.getColumnIndex(COL_TX_POWER);

        // Returns the first row that reads without an exception, so when several rows match a find
        // query the rest are ignored. A row whose read throws is logged, and the loop tries the
        // next row.
        while (cursor.moveToNext()) {

            try {
                row._id = cursor.getInt(idxId);
                if (idxBeaconId >= 0) row.beaconId = cursor.getString(idxBeaconId);
                if (idxBeaconName >= 0) row.beaconName = cursor.getString(idxBeaconName);
                if (idxUuid >= 0) row.uuid = cursor.getString(idxUuid);
                if (idxMajor >= 0) row.major = cursor.getString(idxMajor);
                if (idxMinor >= 0) row.minor = cursor.getString(idxMinor);
                if (idxProximity >= 0) row.proximity = cursor.getInt(idxProximity);
                if (idxLocalName >= 0) row.localName = cursor.getString(idxLocalName);
                if (idxModuleId >= 0) row.moduleId = cursor.getString(idxModuleId);
                if (idxLatitude >= 0) row.latitude = cursor.getString(idxLatitude);
                if (idxLongitude >= 0) row.longitude = cursor.getString(idxLongitude);
                if (idxAltitude >= 0) row.altitude = cursor.getString(idxAltitude);
                if (idxFacilityId >= 0) row.facilityId = cursor.getString(idxFacilityId);
                if (idxFloorId >= 0) row.floorId = cursor.getString(idxFloorId);
                if (idxRelativeX >= 0) row.relativeX = cursor.getInt(idxRelativeX);
                if (idxRelativeY >= 0) row.relativeY = cursor.getInt(idxRelativeY);
                if (idxActions >= 0) row.actions = cursor.getString(idxActions);
                if (idxBatteryLevel >= 0) row.batteryLevel = cursor.getInt(idxBatteryLevel);
                if (idxBatteryStatus >= 0) row.batteryStatus = cursor.getInt(idxBatteryStatus);
                if (idxRssi >= 0) row.rssi = cursor.getInt(idxRssi);
                if (idxDistance >= 0) row.distance = cursor.getDouble(idxDistance);
                if (idxCreated >= 0) row.created = cursor.getString(idxCreated);
                if (idxUpdated >= 0) row.updated = cursor.getString(idxUpdated);
                if (idxTxPower >= 0) row.txPower = cursor.getInt(idxTxPower);

            } catch (Exception ex) {
                LogUtil.rawE(TAG, "", ex);
                continue;
            }
            return row;
        }

        // Reached only when the read of every row threw.
        return null;
    }


    //--------------------------------------------------------------------------------
    /**
     * Create TSsbpBeacon List by Cursor
     *
     * @param cursor Cursor.
     * @param result List to which the read rows are added.
     */
    //--------------------------------------------------------------------------------
    private void readCursors(final Cursor cursor, final List<TSsbpBeacon> result)
    {

        // Rows are appended to the caller's list rather than a new one being returned. getAll and
        // getNearLocationList therefore always get back a non-null list, possibly empty.
        if (cursor == null) return;
        if (cursor.getCount() < 1) return;

        int idxId = cursor.getColumnIndex(COL_ID);
        // Same rule as readCursor: with no _id column the list is left untouched, and any other
        // missing column just leaves that field unset.
        if (idxId < 0) return; // none
        int idxBeaconId = cursor.getColumnIndex(COL_BEACON_ID);
        int idxBeaconName = cursor.getColumnIndex(COL_BEACON_NAME);
        int idxUuid = cursor.getColumnIndex(COL_UUID);
        int idxMajor = cursor.getColumnIndex(COL_MAJOR);
        int idxMinor = cursor.getColumnIndex(COL_MINOR);
        int idxProximity = cursor.getColumnIndex(COL_PROXIMITY);
        int idxLocalName = cursor.getColumnIndex(COL_LOCAL_NAME);
        int idxModuleId = cursor.getColumnIndex(COL_MODULE_ID);
        int idxLatitude = cursor.getColumnIndex(COL_LATITUDE);
        int idxLongitude = cursor.getColumnIndex(COL_LONGITUDE);
        int idxAltitude = cursor.getColumnIndex(COL_ALTITUDE);
        int idxFacilityId = cursor.getColumnIndex(COL_FACILITY_ID);
        int idxFloorId = cursor.getColumnIndex(COL_FLOOR_ID);
        int idxRelativeX = cursor.getColumnIndex(COL_RELATIVE_X);
        int idxRelativeY = cursor.getColumnIndex(COL_RELATIVE_Y);
        int idxActions = cursor.getColumnIndex(COL_ACTIONS);
        int idxBatteryLevel = cursor.getColumnIndex(COL_BATTERY_LEVEL);
        int idxBatteryStatus = cursor.getColumnIndex(COL_BATTERY_STATUS);
        int idxRssi = cursor.getColumnIndex(COL_RSSI);
        int idxDistance = cursor.getColumnIndex(COL_DISTANCE);
        int idxCreated = cursor.getColumnIndex(COL_CREATED);
        int idxUpdated = cursor.getColumnIndex(COL_UPDATED);
        int idxTxPower = cursor.getColumnIndex(COL_TX_POWER);

        // Each row gets its own new TSsbpBeacon, so list entries share no state. A row whose read
        // throws is logged and left out, and later rows are still added. Example: five rows where
        // the third throws give a list of four, in cursor order.
        while (cursor.moveToNext()) {

            try {
                TSsbpBeacon row = new TSsbpBeacon();

                row._id = cursor.getInt(idxId);
                if (idxBeaconId >= 0) row.beaconId = cursor.getString(idxBeaconId);
                if (idxBeaconName >= 0) row.beaconName = cursor.getString(idxBeaconName);
                if (idxUuid >= 0) row.uuid = cursor.getString(idxUuid);
                if (idxMajor >= 0) row.major = cursor.getString(idxMajor);
                if (idxMinor >= 0) row.minor = cursor.getString(idxMinor);
                if (idxProximity >= 0) row.proximity = cursor.getInt(idxProximity);
                if (idxLocalName >= 0) row.localName = cursor.getString(idxLocalName);
                if (idxModuleId >= 0) row.moduleId = cursor.getString(idxModuleId);
                if (idxLatitude >= 0) row.latitude = cursor.getString(idxLatitude);
                if (idxLongitude >= 0) row.longitude = cursor.getString(idxLongitude);
                if (idxAltitude >= 0) row.altitude = cursor.getString(idxAltitude);
                if (idxFacilityId >= 0) row.facilityId = cursor.getString(idxFacilityId);
                if (idxFloorId >= 0) row.floorId = cursor.getString(idxFloorId);
                if (idxRelativeX >= 0) row.relativeX = cursor.getInt(idxRelativeX);
                if (idxRelativeY >= 0) row.relativeY = cursor.getInt(idxRelativeY);
                if (idxActions >= 0) row.actions = cursor.getString(idxActions);
                if (idxBatteryLevel >= 0) row.batteryLevel = cursor.getInt(idxBatteryLevel);
                if (idxBatteryStatus >= 0) row.batteryStatus = cursor.getInt(idxBatteryStatus);
                if (idxRssi >= 0) row.rssi = cursor.getInt(idxRssi);
                if (idxDistance >= 0) row.distance = cursor.getDouble(idxDistance);
                if (idxCreated >= 0) row.created = cursor.getString(idxCreated);
                if (idxUpdated >= 0) row.updated = cursor.getString(idxUpdated);
                if (idxTxPower >= 0) row.txPower = cursor.getInt(idxTxPower);

                result.add(row);

            } catch (Exception ex) {
                LogUtil.rawE(TAG, "", ex);
                continue;
            }
        }
    }


    //--------------------------------------------------------------------------------
    /**
     * Create Uuid List by Cursor
     *
     * @param cursor Cursor.
     *
     * @return void.
     */
    //--------------------------------------------------------------------------------
    private void readUuidCursors(final Cursor cursor, final List<String> result)
    {

        // Reads only the uuid column. If the cursor has no such column, no row adds anything and
        // the list stays as the caller passed it.
        if (cursor == null) return;
        if (cursor.getCount() < 1) return;

        int idxUuid = cursor.getColumnIndex(COL_UUID);

        while (cursor.moveToNext()) {

            try {
                if (idxUuid >= 0) result.add(cursor.getString(idxUuid));

            } catch (Exception ex) {
                LogUtil.rawE(TAG, "", ex);
                continue;
            }
        }
    }


    //--------------------------------------------------------------------------------
    /**
     * Add (Insert Data into "t_beacon" table)
     *
     * @param col TSsbpBeacon.
     *
     * @return boolean (true: success / false: fail)
     */
    //--------------------------------------------------------------------------------
    public synchronized boolean add(TSsbpBeacon col)
    {

        // A null input is rejected before any timestamp is written.
        if (col == null) return false;

        // UTC
        col.created = SSBPUtility.makeUTCDateTimeToString(new Date());
        // created and updated come from one Date, so they are equal. They are written into the
        // caller's object before the insert, so the passed TSsbpBeacon keeps the new timestamps
        // even when the insert fails.
        col.updated = col.created;

        // beaconName may be NULL in the table, but add stores an empty string, because bindString
        // throws IllegalArgumentException on null.
        if (col.beaconName == null) col.beaconName = "";

        // The order of this list fixes the placeholder positions: bind index 1 is beaconId and
        // index 23 is tx_power. Inserting or reordering a column means shifting every bind index
        // after it.
        List<String> columnList = Arrays.asList(
                COL_BEACON_ID,
                COL_BEACON_NAME,
                COL_UUID,
                COL_MAJOR,
                COL_MINOR,
                COL_PROXIMITY,
                COL_LOCAL_NAME,
                COL_MODULE_ID,
                COL_LATITUDE,
                COL_LONGITUDE,
                COL_ALTITUDE,
                COL_FACILITY_ID,
                COL_FLOOR_ID,
                COL_RELATIVE_X,
                COL_RELATIVE_Y,
                COL_ACTIONS,
                COL_BATTERY_LEVEL,
                COL_BATTERY_STATUS,
                COL_RSSI,
                COL_DISTANCE,
                COL_CREATED,
                COL_UPDATED,
                COL_TX_POWER);


        // sql
        String sqlColum = " (" + TextUtils.join(", ", columnList) + ")";
        List<String> valueList = new ArrayList<>();
        // One "?" per column, 23 in all. Example: with three columns the text would be " VALUES
        // (?, ?, ?)", and the list's size keeps columns and placeholders in step.
        for (int i = 0; i < columnList.size(); i++) {
            valueList.add("?");
        }
        String sqlVals = " VALUES (" + TextUtils.join(", ", valueList) + ")";
        // Values are bound to placeholders rather than concatenated, so text fields such as
        // actions can hold quotes without changing the statement.
        String sql = "INSERT INTO " + TABLE_NAME + sqlColum + sqlVals;
        valueList.clear();

        try {
            // If opening fails, the method returns false before beginTransaction, so no
            // endTransaction is needed on that path.
            if (db == null) {
                db = getWritableDatabase();
            }
        } catch (Exception ex) {
            LogUtil.rawE(TAG, "", ex);
            return false;
        }

        try {
            // The transaction starts before compileStatement. An exception from compiling or
            // binding still reaches endTransaction in finally, which rolls back because
            // setTransactionSuccessful was never called.
            db.beginTransaction();

            SQLiteStatement sqLiteStatement = db.compileStatement(sql);

            // beaconId, major and minor are bound as given. If any of them is null, bindString
            // throws, the insert is rolled back, and add returns false.
            sqLiteStatement.bindString(1, col.beaconId);
            sqLiteStatement.bindString(2, col.beaconName);
            // Optional text fields are stored as "" instead of NULL, and uuid gets the same
            // treatment. Because of this, getNearLocationList must exclude both NULL and ""
            // coordinates.
            if (TextUtils.isEmpty(col.uuid)) {
                sqLiteStatement.bindString(3, "");
            } else {
                sqLiteStatement.bindString(3, col.uuid);
            }
            sqLiteStatement.bindString(4, col.major);
            sqLiteStatement.bindString(5, col.minor);
            sqLiteStatement.bindLong(6, col.proximity);
            if (TextUtils.isEmpty(col.localName)) {
                sqLiteStatement.bindString(7, "");
            } else {
                sqLiteStatement.bindString(7, col.localName);
            }
            if (TextUtils.isEmpty(col.moduleId)) {
                sqLiteStatement.bindString(8, "");
            } else {
                sqLiteStatement.bindString(8, col.moduleId);
            }
            if (TextUtils.isEmpty(col.latitude)) {
                sqLiteStatement.bindString(9, "");
            } else {
                sqLiteStatement.bindString(9, col.latitude);
            }
            if (TextUtils.isEmpty(col.longitude)) {
                sqLiteStatement.bindString(10, "");
            } else {
                sqLiteStatement.bindString(10, col.longitude);
            }
            if (TextUtils.isEmpty(col.altitude)) {
                sqLiteStatement.bindString(11, "");
            } else {
                sqLiteStatement.bindString(11, col.altitude);
            }
            // facilityId and floorId are not-null columns; the substitution with "" is what lets a
            // beacon without them be inserted.
            if (TextUtils.isEmpty(col.facilityId)) {
                sqLiteStatement.bindString(12, "");
            } else {
                sqLiteStatement.bindString(12, col.facilityId);
            }
            if (TextUtils.isEmpty(col.floorId)) {
                sqLiteStatement.bindString(13, "");
            } else {
                sqLiteStatement.bindString(13, col.floorId);
            }
            // Integers go through bindLong, which widens the int fields without loss.
            sqLiteStatement.bindLong(14, col.relativeX);
            sqLiteStatement.bindLong(15, col.relativeY);
            if (TextUtils.isEmpty(col.actions)) {
                sqLiteStatement.bindString(16, "");
            } else {
                sqLiteStatement.bindString(16, col.actions);
            }
            sqLiteStatement.bindLong(17, col.batteryLevel);
            sqLiteStatement.bindLong(18, col.batteryStatus);
            sqLiteStatement.bindLong(19, col.rssi);
            sqLiteStatement.bindDouble(20, col.distance);
            sqLiteStatement.bindString(21, col.created);
            sqLiteStatement.bindString(22, col.updated);
            sqLiteStatement.bindLong(23, col.txPower);

            // The table has no unique constraint except _id. Adding the same beaconId or the same
            // uuid/major/minor twice creates two rows, and the find methods then return just one
            // of them. The row id that executeInsert returns is not kept.
            sqLiteStatement.executeInsert();

            db.setTransactionSuccessful();

        } catch (Exception ex) {
            LogUtil.rawE(TAG, "", ex);
            return false;

        } finally {
            // Runs on every path after beginTransaction. It commits when setTransactionSuccessful
            // was reached and rolls back otherwise.
            db.endTransaction();
        }
        return true;
    }


    //--------------------------------------------------------------------------------
    /**
     * Drop Database
     *
     * @return void.
     */
    //--------------------------------------------------------------------------------
    synchronized public void dropDatabase(Context context)
    {
        try {

            // The cached handle is closed and cleared first, so the file is not deleted under an
            // open connection and later calls do not reuse a closed database.
            if (db != null) {
                db.close();
                db = null;
            }

            // instance is cleared only when deleteDatabase reports success, so the next
            // getInstance makes a new helper whose first open runs onCreate. If deletion fails,
            // the current helper stays in place and reopens the file lazily on the next data call.
            if (SQLiteDatabase.deleteDatabase(context.getDatabasePath(DATABASE_NAME))) instance = null;

        } catch (Exception ex) {
            // An exception ends the method silently: it is not logged, and the caller gets no
            // signal.
            return;
        }
    }


    //--------------------------------------------------------------------------------
    /**
     * Find TSsbpBeacon same uuid, major, minor in t_beacon database.
     *
     * @param uuid  String
     * @param major String
     * @param minor String
     *
     * @return TSsbpBeacon (NOT null: result / null: none OR error)
     */
    //--------------------------------------------------------------------------------
    public synchronized TSsbpBeacon findByBeacon(String uuid, String major, String minor)
    {

        try {
            // Same lazy open as in add. Here a failure yields null, which looks the same to the
            // caller as "no match".
            if (db == null) {
                db = getWritableDatabase();
            }
        } catch (Exception ex) {
            LogUtil.rawE(TAG, "", ex);
            return null;
        }

        TSsbpBeacon result = null;
        Cursor cursor = null;

        try {
            db.beginTransaction();
            // A null columns argument selects every column, which readCursor needs because it
            // requires _id. If uuid, major or minor is null, binding the selection arguments
            // throws; this is logged and the result is null.
            cursor = db.query(
                    TABLE_NAME,
                    null,
                    COL_UUID + " = ? and " + COL_MAJOR + " = ? and " + COL_MINOR + " = ?",
                    new String[]{uuid, major, minor},
                    null,
                    null,
                    null);

            // The transaction is marked successful before any row is read. readCursor still runs
            // inside the open transaction, since endTransaction only comes in finally.
            db.setTransactionSuccessful();

            result = readCursor(cursor);

        } catch (Exception ex) {
            LogUtil.rawE(TAG, "", ex);

        } finally {

            // By the time the transaction ends and the cursor is closed, the row data has already
            // been copied into result.
            db.endTransaction();

            if (cursor != null) cursor.close();
        }
        return result;
    }


    //--------------------------------------------------------------------------------
    /**
     * Find TSsbpBeacon same beaconId in t_beacon database.
     *
     * @param beaconId String
     *
     * @return TSsbpBeacon (NOT null: result / null: none OR error)
     */
    //--------------------------------------------------------------------------------
    public synchronized TSsbpBeacon findByBeaconID(String beaconId)
    {

        try {
            if (db == null) {
                db = getWritableDatabase();
            }
        } catch (Exception ex) {
            LogUtil.rawE(TAG, "", ex);
            return null;
        }

        TSsbpBeacon result = null;
        Cursor cursor = null;

        try {
            db.beginTransaction();
            // add does not prevent duplicate beaconIds, so several rows may match; readCursor
            // returns the first one it reads. A null beaconId makes the query throw, which yields
            // null.
            cursor = db.query(
                    TABLE_NAME,
                    null,
                    COL_BEACON_ID + " = ?",
                    new String[]{beaconId},
                    null,
                    null,
                    null);

            db.setTransactionSuccessful();

            result = readCursor(cursor);

        } catch (Exception ex) {
            LogUtil.rawE(TAG, "", ex);

        } finally {

            db.endTransaction();

            if (cursor != null) cursor.close();
        }
        return result;
    }


    //--------------------------------------------------------------------------------
    /**
     * Find TSsbpBeacon same localName in t_beacon database.
     *
     * @param localName String
     *
     * @return TSsbpBeacon (NOT null: result / null: none OR error)
     */
    //--------------------------------------------------------------------------------
    public synchronized TSsbpBeacon findByLocalName(String localName)
    {

        try {
            if (db == null) {
                db = getWritableDatabase();
            }
        } catch (Exception ex) {
            LogUtil.rawE(TAG, "", ex);
            return null;
        }

        TSsbpBeacon result = null;
        Cursor cursor = null;

        try {
            db.beginTransaction();
            // Beacons added without a local name hold "" rather than NULL. A null argument makes
            // the query throw, which is logged and yields null.
            cursor = db.query(
                    TABLE_NAME,
                    null,
                    COL_LOCAL_NAME + " = ?",
                    new String[]{localName},
                    null,
                    null,
                    null);

            db.setTransactionSuccessful();

            result = readCursor(cursor);

        } catch (Exception ex) {
            LogUtil.rawE(TAG, "", ex);

        } finally {

            db.endTransaction();

            if (cursor != null) cursor.close();
        }
        return result;
    }


    //--------------------------------------------------------------------------------
    /**
     * Find TSsbpBeacon same moduleId in t_beacon database.
     *
     * @param moduleId String
     *
     * @return TSsbpBeacon (NOT null: result / null: none OR error)
     */
    //--------------------------------------------------------------------------------
    public synchronized TSsbpBeacon findByModuleID(String moduleId)
    {

        try {
            if (db == null) {
                db = getWritableDatabase();
            }
        } catch (Exception ex) {
            LogUtil.rawE(TAG, "", ex);
            return null;
        }

        TSsbpBeacon result = null;
        Cursor cursor = null;

        try {
            db.beginTransaction();
            // Matches on moduleId exactly. As with the other finders, only the first readable
            // matching row comes back, and a null argument yields null.
            cursor = db.query(
                    TABLE_NAME,
                    null,
                    COL_MODULE_ID + " = ?",
                    new String[]{moduleId},
                    null,
                    null,
                    null);

            db.setTransactionSuccessful();

            result = readCursor(cursor);

        } catch (Exception ex) {
            LogUtil.rawE(TAG, "", ex);

        } finally {

            db.endTransaction();

            if (cursor != null) cursor.close();
        }
        return result;
    }


    //--------------------------------------------------------------------------------
    /**
     * Get All TSsbpBeacon in t_beacon database.
     *
     * @return List<TSsbpBeacon> (never null; empty: none OR error)
     */
    //--------------------------------------------------------------------------------
    public synchronized List<TSsbpBeacon> getAll()
    {

        // The list is created before the database is opened, so even an open failure returns an
        // empty list rather than null.
        List<TSsbpBeacon> result = new ArrayList<>();
        Cursor cursor = null;

        try {
            if (db == null) {
                db = getWritableDatabase();
            }
        } catch (Exception ex) {
            LogUtil.rawE(TAG, "", ex);
            return result;
        }

        try {
            db.beginTransaction();
            // The order is by beaconId compared as text, so for example "10" sorts before "9".
            cursor = db.query(
                    TABLE_NAME,
                    null,
                    null,
                    null,
                    null,
                    null,
                    COL_BEACON_ID
            );

            db.setTransactionSuccessful();

            readCursors(cursor, result);

        } catch (Exception ex) {
            LogUtil.rawE(TAG, "", ex);

        } finally {

            db.endTransaction();

            if (cursor != null) cursor.close();
        }

        return result;
    }


    //--------------------------------------------------------------------------------
    /**
     * Get the beacons nearest to the given position
     *
     * @param limitNum  int (0 - 20)
     * @param myLat     String
     * @param myLng     String
     *
     * @return List<TSsbpBeacon> (never null; empty: none OR error)
     */
    //--------------------------------------------------------------------------------
    public synchronized List<TSsbpBeacon> getNearLocationList(int limitNum, String myLat, String myLng)
    {

        List<TSsbpBeacon> result = new ArrayList<>();
        Cursor cursor = null;

        // limitNum is clamped to 0 through 20: -3 becomes 0, and 25 becomes 20. A limit of 0
        // produces "LIMIT 0", which returns no rows.
        int limit = limitNum;
        if (limit < 0) {
            limit = 0;
        } else if (limit > 20) {
            limit = 20;
        }

        // Both coordinates must pass SSBPUtility.isCreatable before the database is touched;
        // otherwise the empty list is returned at once. The strings are written into the ORDER BY
        // text below rather than bound, so only values that pass this check reach the SQL.
        boolean latResult = SSBPUtility.isCreatable(myLat);
        boolean lngResult = SSBPUtility.isCreatable(myLng);

        if (latResult == false || lngResult == false) return result;

        try {
            if (db == null) {
                db = getWritableDatabase();
            }
        } catch (Exception ex) {
            LogUtil.rawE(TAG, "", ex);
            return result;
        }

        try {
            db.beginTransaction();

            // Orders rows by squared distance in degrees, with latitude and longitude weighted
            // equally. The square root is left out because it does not change the order. Example:
            // for a position of 35.0, 139.0, a beacon at 35.1, 139.2 scores 0.1*0.1 + 0.2*0.2 =
            // 0.05 and comes before one at 35.3, 139.0, which scores 0.09. Only %s specifiers
            // appear, so the default locale leaves the strings as they are.
            String orderBy = String.format(
                    Locale.getDefault(),
                    "((cast(%s as real) - %s) * (cast(%s as real) - %s)) + ((cast(%s as real) - %s) * (cast(%s as real) - %s))",
                    COL_LATITUDE,
                    myLat,
                    COL_LATITUDE,
                    myLat,
                    COL_LONGITUDE,
                    myLng,
                    COL_LONGITUDE,
                    myLng);

            // Locale.US keeps the LIMIT digits ASCII. Under some default locales %d produces other
            // digits, which SQLite would not accept.
            String limitConditon = String.format(
                    Locale.US,
                    "%d",
                    limit);


            // Rows with NULL or "" coordinates are excluded. Because add stores missing
            // coordinates as "", only beacons with both values present are ranked.
            cursor = db.query(
                    TABLE_NAME,
                    null,
                    COL_LATITUDE + " is not null and " + COL_LATITUDE + " <> '' and " +
                            COL_LONGITUDE + " is not null and " + COL_LONGITUDE + " <> ''",
                    null,
                    null,
                    null,
                    orderBy,
                    limitConditon);

            db.setTransactionSuccessful();

            readCursors(cursor, result);

        } catch (Exception ex) {

            LogUtil.rawE(TAG, "", ex);

        } finally {

            db.endTransaction();

            if (cursor != null) cursor.close();
        }

        return result;
    }


    //--------------------------------------------------------------------------------
    /**
     * Get UUID List in t_beacon database.
     *
     * @return List<String>(uuid)
     */
    //--------------------------------------------------------------------------------
    public synchronized List<String> getUuidList()
    {

        // The list is created up front, so every failure path returns it empty rather than null.
        List<String> result = new ArrayList<>();
        Cursor cursor = null;

        try {
            if (db == null) {
                db = getWritableDatabase();
            }
        } catch (Exception ex) {
            LogUtil.rawE(TAG, "", ex);
            return result;
        }

        try {
            db.beginTransaction();

            // Only uuid is selected, and grouping by it yields each distinct uuid once. Every
            // beacon stored with an empty uuid contributes a single "" entry.
            cursor = db.query(
                    TABLE_NAME,
                    new String[]{COL_UUID},
                    null,
                    null,
                    COL_UUID,
                    null,
                    null
            );

            db.setTransactionSuccessful();

            readUuidCursors(cursor, result);

        } catch (Exception ex) {

            LogUtil.rawE(TAG, "", ex);

        } finally {

            db.endTransaction();

            if (cursor != null) cursor.close();
        }

        return result;
    }


    //--------------------------------------------------------------------------------
    /**
     * onCreate
     */
    //--------------------------------------------------------------------------------
    @Override
    public void onCreate(SQLiteDatabase db)
    {

        // The fragments must be joined in exactly this order for the commas and the closing
        // parenthesis to line up.
        String sql = SQL_CREATE1 +
                SQL_CREATE2 +
                SQL_CREATE3 +
                SQL_CREATE4 +
                SQL_CREATE5 +
                SQL_CREATE6 +
                SQL_CREATE7 +
                SQL_CREATE8 +
                SQL_CREATE9 +
                SQL_CREATE10 +
                SQL_CREATE11 +
                SQL_CREATE12 +
                SQL_CREATE13 +
                SQL_CREATE14 +
                SQL_CREATE15 +
                SQL_CREATE16 +
                SQL_CREATE17 +
                SQL_CREATE18 +
                SQL_CREATE19 +
                SQL_CREATE20 +
                SQL_CREATE21 +
                SQL_CREATE22 +
                SQL_CREATE23 +
                SQL_CREATE24 +
                SQL_CREATE25;

        // The full CREATE statement is logged through LogUtil.rawE each time the table is created.
        LogUtil.rawE(TAG, "DatabaseHelper.onCreate() SQL = " + sql, null);

        try {
            // A failure here is logged and not rethrown, so no exception reaches SQLiteOpenHelper.
            db.execSQL(sql);

        } catch (Exception ex) {
            LogUtil.rawE(TAG, "", ex);
            return;
        }
    }


    //--------------------------------------------------------------------------------
    /**
     * onUpgrade
     */
    //--------------------------------------------------------------------------------
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {

        // Only the step from version 1 to 2 is handled; any other pair of versions leaves the
        // schema unchanged. A failed ALTER is logged and not rethrown.
        if (oldVersion == 1 && newVersion == 2) {
            LogUtil.rawI(TAG, "DatabaseHelper.onUpgrade() - Current version " + newVersion);

            try {
                db.execSQL(SQL_ALTER1);

            } catch (Exception ex) {
                LogUtil.rawE(TAG, "Upgrade DB Failed", ex);
            }
        }
    }


    //--------------------------------------------------------------------------------
    /**
     * Delete a record that has same beaconId from t_beacon database.
     *
     * @param beaconId String
     *
     * @return boolean (true: success / false: fail)
     */
    //--------------------------------------------------------------------------------
    public synchronized boolean remove(String beaconId)
    {

        try {
            if (db == null) {
                db = getWritableDatabase();
            }
        } catch (Exception ex) {
            LogUtil.rawE(TAG, "", ex);
            return false;
        }

        try {
            db.beginTransaction();
            // Every row with this beaconId is removed. The count of deleted rows is ignored, so
            // true means the delete ran without error, even when no row matched. A null beaconId
            // makes the call throw, and the method returns false.
            db.delete(TABLE_NAME,
                    COL_BEACON_ID + " = ?",
                    new String[]{beaconId});

            db.setTransactionSuccessful();

        } catch (Exception ex) {
            LogUtil.rawE(TAG, "", ex);
            return false;

        } finally {
            db.endTransaction();
        }

        return true;
    }


    //--------------------------------------------------------------------------------
    /**
     * Delete all records from t_beacon database.
     *
     * @return boolean (true: success / false: fail)
     */
    //--------------------------------------------------------------------------------
    public synchronized boolean removeAll()
    {

        try {
            if (db == null) {
                db = getWritableDatabase();
            }
        } catch (Exception ex) {
            LogUtil.rawE(TAG, "", ex);
            return false;
        }

        try {
            db.beginTransaction();
            // A null where clause deletes every row. The table remains, and SQLite keeps its
            // autoincrement counter, so new _id values continue from the old maximum.
            db.delete(TABLE_NAME,
                    null,
                    null);

            db.setTransactionSuccessful();

        } catch (Exception ex) {
            LogUtil.rawE(TAG, "", ex);
            return false;

        } finally {
            db.endTransaction();
        }

        return true;
    }


    //--------------------------------------------------------------------------------
    /**
     * Update TSsbpBeacon in t_beacon database.
     *
     * @param col TSsbpBeacon
     *
     * @return boolean (true: success / false: fail)
     */
    //--------------------------------------------------------------------------------
    public synchronized boolean update(TSsbpBeacon col)
    {

        if (col == null) return false;

        // UTC
        String updated = SSBPUtility.makeUTCDateTimeToString(new Date());

        ContentValues contentValue = new ContentValues();

        // beaconId and created_date are not among the values, so update never changes them. Every
        // other column is overwritten, with NULL when a string field is null. For not-null columns
        // such as uuid, facilityId or floorId, that NULL makes the update throw, and the method
        // returns false.
        contentValue.put(COL_BEACON_NAME, col.beaconName);
        contentValue.put(COL_UUID, col.uuid);
        contentValue.put(COL_MAJOR, col.major);
        contentValue.put(COL_MINOR, col.minor);
        contentValue.put(COL_PROXIMITY, col.proximity);
        contentValue.put(COL_LOCAL_NAME, col.localName);
        contentValue.put(COL_MODULE_ID, col.moduleId);
        contentValue.put(COL_LATITUDE, col.latitude);
        contentValue.put(COL_LONGITUDE, col.longitude);
        contentValue.put(COL_ALTITUDE, col.altitude);
        contentValue.put(COL_FACILITY_ID, col.facilityId);
        contentValue.put(COL_FLOOR_ID, col.floorId);
        contentValue.put(COL_RELATIVE_X, col.relativeX);
        contentValue.put(COL_RELATIVE_Y, col.relativeY);
        contentValue.put(COL_ACTIONS, col.actions);
        contentValue.put(COL_BATTERY_LEVEL, col.batteryLevel);
        contentValue.put(COL_BATTERY_STATUS, col.batteryStatus);
        contentValue.put(COL_RSSI, col.rssi);
        contentValue.put(COL_DISTANCE, col.distance);
        contentValue.put(COL_UPDATED, updated);
        contentValue.put(COL_TX_POWER, col.txPower);

        try {
            if (db == null) {
                db = getWritableDatabase();
            }
        } catch (Exception ex) {
            LogUtil.rawE(TAG, "", ex);
            return false;
        }

        try {
            db.beginTransaction();
            // Rows are matched by the uuid, major and minor of the same object, so update cannot
            // change those three. Every matching row is rewritten. The row count is ignored, so
            // true also covers the case where nothing matched.
            db.update(TABLE_NAME,
                    contentValue,
                    COL_UUID + " = ? and " + COL_MAJOR + " = ? and " + COL_MINOR + " = ?",
                    new String[]{col.uuid, col.major, col.minor});

            db.setTransactionSuccessful();

        } catch (Exception ex) {
            LogUtil.rawE(TAG, "", ex);
            return false;

        } finally {
            db.endTransaction();
        }

        return true;
    }
}
