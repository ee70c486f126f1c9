/*
 * Keeps offer records in a one-table SQLite database and gives the rest of the SDK a single shared
 * helper to read and write them. Every public data method first opens the database lazily into the
 * public db field, then runs one statement inside a transaction, logs and swallows any exception,
 * and returns false or null on failure. Query methods turn their cursor into TSsbpOffer objects
 * through readCursor (first row) or readCursors (all rows), and close the cursor in finally. add
 * inserts a row with status 0, use moves it to status 1, and update, use and remove all match rows
 * by offerId rather than by _id.
 */
package jp.dormelix.ssbp.core.db;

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

import jp.dormelix.ssbp.core.SSBPUtility;
import jp.dormelix.ssbp.core.logger.LogUtil;

/**
 * One process-wide instance is handed out by getInstance, and its data methods are synchronized on
 * that instance, so they run one at a time through the shared db handle.
 */
public class SsbpOfferDbHelper extends SQLiteOpenHelper {

    public static final String TAG = "SsbpOfferDbHelper - ";

    /**
     * A file name and version passed to SQLiteOpenHelper; raising the version would make the
     * framework call onUpgrade on existing installs.
     */
    private static final String DATABASE_NAME = "ssbp_offer.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * Table and column names shared by onCreate, the insert column list, the query selections and
     * the cursor readers, so renaming one here renames it in every statement at once.
     */
    private final String TABLE_NAME = "t_offer";
    private final String COL_ID = "_id";
    private final String COL_OFFER_ID = "offerId";
    private final String COL_OFFER_NAME = "name";
    private final String COL_OFFER_ACTION = "action";
    private final String COL_OFFER_TEXTS = "texts";
    private final String COL_OFFER_LINKS = "links";
    private final String COL_OFFER_START_AT = "startAt";
    private final String COL_OFFER_END_AT = "endAt";
    private final String COL_BEACON_ID = "beaconId";
    private final String COL_GEOFENCE_ID = "geofenceId";
    private final String COL_UUID = "uuid";
    private final String COL_MAJOR = "major";
    private final String COL_MINOR = "minor";
    private final String COL_STATUS = "status";
    private final String COL_ACQUIRED = "acquired_date";
    private final String COL_USED = "used_date";
    private final String COL_CREATED = "created_date";
    private final String COL_UPDATED = "last_update";

    /**
     * Cleared by dropDatabase once the database file is deleted, so the next getInstance builds a
     * new helper.
     */
    private static SsbpOfferDbHelper instance = null;

    private SsbpOfferDbHelper(final Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized on the class so two threads calling it at once cannot each create a helper;
     * later calls ignore their context argument and return the existing helper.
     */
    public static synchronized SsbpOfferDbHelper getInstance(Context context) {
        if ( instance == null) {
            instance = new SsbpOfferDbHelper(context);
        }
        return instance;
    }

    /**
     * Reads the first usable row into a TSsbpOffer. It returns null when the cursor is null or
     * empty, or when the result has no _id column.
     */
    private TSsbpOffer readCursor(Cursor c) {

        TSsbpOffer is = null;
        if (c == null) {
            return is;
        }
        // getCount is checked before any column lookup, so an empty result costs no index work and
        // yields null.
        if (c.getCount() < 1) {
            return is;
        }
        // _id is the one column that must be present; getColumnIndex returns -1 for a missing
        // name, and that ends the read with null.
        int indexId = c.getColumnIndex(COL_ID);
        if (indexId < 0) {
            return is;
        }

        // Optional columns: any index of -1 is skipped below, so the matching field keeps its
        // TSsbpOffer default instead of the call throwing.
        int indexOfferId = c.getColumnIndex(COL_OFFER_ID);
        int indexOfferName = c.getColumnIndex(COL_OFFER_NAME);
        int indexOfferAction = c.getColumnIndex(COL_OFFER_ACTION);
        int indexOfferTexts = c.getColumnIndex(COL_OFFER_TEXTS);
        int indexOfferLinks = c.getColumnIndex(COL_OFFER_LINKS);
        int indexOfferStartAt = c.getColumnIndex(COL_OFFER_START_AT);
        int indexOfferEndAt = c.getColumnIndex(COL_OFFER_END_AT);
        int indexBeaconId = c.getColumnIndex(COL_BEACON_ID);
        int indexGeofenceId = c.getColumnIndex(COL_GEOFENCE_ID);
        int indexUUID = c.getColumnIndex(COL_UUID);
        int indexMajor = c.getColumnIndex(COL_MAJOR);
        int indexMinor = c.getColumnIndex(COL_MINOR);
        int indexStatus = c.getColumnIndex(COL_STATUS);
        int indexAcquired = c.getColumnIndex(COL_ACQUIRED);
        int indexUsed = c.getColumnIndex(COL_USED);
        int indexCreated = c.getColumnIndex(COL_CREATED);
        int indexUpdated = c.getColumnIndex(COL_UPDATED);

        // The cursor starts before the first row, so moveToNext both advances and tells whether a
        // row exists; a row whose read throws is logged and the loop moves on to the next one.
        while (c.moveToNext()) {
            try {
                is = new TSsbpOffer();
                is._id = c.getInt(indexId);
                if (indexOfferId >= 0) {
                    is.offerId = c.getString(indexOfferId);
                }
                if (indexOfferName >= 0) {
                    is.offerName = c.getString(indexOfferName);
                }
                if (indexOfferAction >= 0) {
                    is.offerAction = c.getString(indexOfferAction);
                }
                if (indexOfferTexts >= 0) {
                    is.offerTexts = c.getString(indexOfferTexts);
                }
                if (indexOfferLinks >= 0) {
                    is.offerLinks = c.getString(indexOfferLinks);
                }
                if (indexOfferStartAt >= 0) {
                    is.offerStartAt = c.getString(indexOfferStartAt);
                }
                if (indexOfferEndAt >= 0) {
                    is.offerEndAt = c.getString(indexOfferEndAt);
                }
                if (indexBeaconId >= 0) {
                    is.beaconId = c.getString(indexBeaconId);
                }
                if (indexGeofenceId >= 0) {
                    is.geofenceId = c.getString(indexGeofenceId);
                }
                if (indexUUID >= 0) {
                    is.uuid = c.getString(indexUUID);
                }
                if (indexMajor >= 0) {
                    is.major = c.getString(indexMajor);
                }
                if (indexMinor >= 0) {
                    is.minor = c.getString(indexMinor);
                }
                if (indexStatus >= 0) {
                    is.status = c.getInt(indexStatus);
                }
                if (indexAcquired >= 0) {
                    is.acquired = c.getString(indexAcquired);
                }
                if (indexUsed >= 0) {
                    is.used = c.getString(indexUsed);
                }
                if (indexCreated >= 0) {
                    is.created = c.getString(indexCreated);
                }
                if (indexUpdated >= 0) {
                    is.updated = c.getString(indexUpdated);
                }
                // the first row read without error is the result
                return is;
            } catch (Exception e) {
                LogUtil.rawE(TAG, "", e);
            }
        }
        return is;
    }

    /**
     * Same column mapping as readCursor, but it collects every row. It returns null for a null
     * cursor, an empty result or a missing _id column, and otherwise returns a list, which may be
     * shorter than the row count when some rows throw while being read.
     */
    private List<TSsbpOffer> readCursors(Cursor c) {
        List<TSsbpOffer> icss = null;
        if (c == null) {
            return icss;
        }
        if (c.getCount() < 1) {
            return icss;
        }
        int indexId = c.getColumnIndex(COL_ID);
        if (indexId < 0) {
            return icss;
        }
        int indexOfferId = c.getColumnIndex(COL_OFFER_ID);
        int indexOfferName = c.getColumnIndex(COL_OFFER_NAME);
        int indexOfferAction = c.getColumnIndex(COL_OFFER_ACTION);
        int indexOfferTexts = c.getColumnIndex(COL_OFFER_TEXTS);
        int indexOfferLinks = c.getColumnIndex(COL_OFFER_LINKS);
        int indexOfferStartAt = c.getColumnIndex(COL_OFFER_START_AT);
        int indexOfferEndAt = c.getColumnIndex(COL_OFFER_END_AT);
        int indexBeaconId = c.getColumnIndex(COL_BEACON_ID);
        int indexGeofenceId = c.getColumnIndex(COL_GEOFENCE_ID);
        int indexUUID = c.getColumnIndex(COL_UUID);
        int indexMajor = c.getColumnIndex(COL_MAJOR);
        int indexMinor = c.getColumnIndex(COL_MINOR);
        int indexStatus = c.getColumnIndex(COL_STATUS);
        int indexAcquired = c.getColumnIndex(COL_ACQUIRED);
        int indexUsed = c.getColumnIndex(COL_USED);
        int indexCreated = c.getColumnIndex(COL_CREATED);
        int indexUpdated = c.getColumnIndex(COL_UPDATED);

        // The list is created only after the checks pass, so a caller can tell no match (null)
        // apart from matches whose rows all failed to read (empty list).
        icss = new ArrayList<>();
        while (c.moveToNext()) {
            try {
                TSsbpOffer tic = new TSsbpOffer();
                tic._id = c.getInt(indexId);
                if (indexOfferId >= 0) {
                    tic.offerId = c.getString(indexOfferId);
                }
                if (indexOfferName >= 0) {
                    tic.offerName = c.getString(indexOfferName);
                }
                if (indexOfferAction >= 0) {
                    tic.offerAction = c.getString(indexOfferAction);
                }
                if (indexOfferTexts >= 0) {
                    tic.offerTexts = c.getString(indexOfferTexts);
                }
                if (indexOfferLinks >= 0) {
                    tic.offerLinks = c.getString(indexOfferLinks);
                }
                if (indexOfferStartAt >= 0) {
                    tic.offerStartAt = c.getString(indexOfferStartAt);
                }
                if (indexOfferEndAt >= 0) {
                    tic.offerEndAt = c.getString(indexOfferEndAt);
                }
                if (indexBeaconId >= 0) {
                    tic.beaconId = c.getString(indexBeaconId);
                }
                if (indexGeofenceId >= 0) {
                    tic.geofenceId = c.getString(indexGeofenceId);
                }
                if (indexUUID >= 0) {
                    tic.uuid = c.getString(indexUUID);
                }
                if (indexMajor >= 0) {
                    tic.major = c.getString(indexMajor);
                }
                if (indexMinor >= 0) {
                    tic.minor = c.getString(indexMinor);
                }
                if (indexStatus >= 0) {
                    tic.status = c.getInt(indexStatus);
                }
                if (indexAcquired >= 0) {
                    tic.acquired = c.getString(indexAcquired);
                }
                if (indexUsed >= 0) {
                    tic.used = c.getString(indexUsed);
                }
                if (indexCreated >= 0) {
                    tic.created = c.getString(indexCreated);
                }
                if (indexUpdated >= 0) {
                    tic.updated = c.getString(indexUpdated);
                }
                icss.add(tic);
            } catch (Exception e) {
                LogUtil.rawE(TAG, "", e);
            }
        }
        return icss;
    }

    /**
     * Inserts one new offer and returns true once the insert is committed. A null offer, a
     * database that will not open, or any failure during binding or inserting returns false, and a
     * failed insert is rolled back.
     */
    public synchronized boolean add(TSsbpOffer is) {
        if (is == null) {
            return false;
        }
        // One timestamp taken here fills acquired, created and last_update, so a new row has all
        // three equal.
        final String dateTime = SSBPUtility.makeUTCDateTimeToString(new Date());
        final List<String> insertColumns = Arrays.asList(
                COL_OFFER_ID,
                COL_OFFER_NAME,
                COL_OFFER_ACTION,
                COL_OFFER_TEXTS,
                COL_OFFER_LINKS,
                COL_OFFER_START_AT,
                COL_OFFER_END_AT,
                COL_BEACON_ID,
                COL_GEOFENCE_ID,
                COL_UUID,
                COL_MAJOR,
                COL_MINOR,
                COL_STATUS,
                COL_ACQUIRED,
                COL_USED,
                COL_CREATED,
                COL_UPDATED
        );
        // For the 17 columns this yields " (offerId, name, ..., last_update)" and 17 placeholders
        // " VALUES (?, ?, ..., ?)", so the bind positions below must follow the order of
        // insertColumns exactly.
        String columnInsert = " ("+TextUtils.join(", ", insertColumns)+")";
        List<String> vals = new ArrayList<String>();
        for(int i=0; i<insertColumns.size(); i++) {
            vals.add("?");
        }
        String values = " VALUES ("+TextUtils.join(", ", vals)+")";
        String sql = "INSERT INTO " + TABLE_NAME + columnInsert + values;
        vals.clear();

        // Opens the shared handle only on first use; later calls reuse it until dropDatabase sets
        // it back to null.
        try {
            if (db == null) {
                db = this.getWritableDatabase();
            }
        } catch (Exception e) {
            LogUtil.rawE(TAG, "add - error:", e);
            return false;
        }
        try {
            db.beginTransaction();
            SQLiteStatement statement = db.compileStatement(sql);
            // SQLiteStatement.bindString throws on a null value, so a null in any of these fields
            // ends in the catch below and add returns false with nothing inserted.
            statement.bindString(1, is.offerId);
            statement.bindString(2, is.offerName);
            statement.bindString(3, is.offerAction);
            statement.bindString(4, is.offerTexts);
            statement.bindString(5, is.offerLinks);
            statement.bindString(6, is.offerStartAt);
            statement.bindString(7, is.offerEndAt);
            statement.bindString(8, is.beaconId);
            statement.bindString(9, is.geofenceId);
            statement.bindString(10, is.uuid);
            statement.bindString(11, is.major);
            statement.bindString(12, is.minor);
            // Every new row starts at status 0, and use is the call that later sets it to 1.
            statement.bindLong(13, 0);
            statement.bindString(14, dateTime);
            // used_date is stored as an empty string rather than NULL until use writes a
            // timestamp.
            statement.bindString(15, "");
            statement.bindString(16, dateTime);
            statement.bindString(17, dateTime);
            statement.executeInsert();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil.rawE(TAG, "", e);
            return false;
        } finally {
            // Runs on success and on failure; without setTransactionSuccessful having been
            // reached, endTransaction rolls the insert back.
            db.endTransaction();
        }
        return true;
    }

    /**
     * Closes and forgets the open handle first, then deletes the database file through the given
     * context. Only a successful delete clears the singleton, so a later getInstance creates a new
     * helper, and onCreate builds the table again on first open. Exceptions are ignored and
     * nothing is returned to the caller.
     */
    public synchronized void dropDatabase(Context context) {
        try {
            if ( db != null) {
                db.close();
                db = null;
            }
            boolean result = SQLiteDatabase.deleteDatabase(context.getDatabasePath(DATABASE_NAME));
            if ( result ) {
                instance = null;
            }
        }
        catch ( Exception e) {

        }
    }

    /**
     * Returns the first row whose offerId equals id, or null when no row matches or the database
     * cannot be opened.
     */
    public synchronized TSsbpOffer findByOfferID(String id) {
        TSsbpOffer isvc = null;
        try {
            if (db == null) {
                db = this.getWritableDatabase();
            }
        } catch (Exception e) {
            LogUtil.rawE(TAG, "", e);
            return isvc;
        }
        final String selection = COL_OFFER_ID + " = ?";
        Cursor cursor = null;
        try {
            db.beginTransaction();
            String[] selectionArgs = new String[]{id};
            cursor = db.query(TABLE_NAME, null, selection, selectionArgs, null, null, null);
            db.setTransactionSuccessful();
            // The cursor is read inside the try, before the finally closes it; reading after close
            // would fail.
            isvc = readCursor(cursor);
        } catch (Exception e) {
            LogUtil.rawE(TAG, "", e);
        } finally {
            db.endTransaction();
            if (cursor != null) {
                cursor.close();
            }
        }
        return isvc;
    }

    /**
     * Returns offers whose action column equals the given value, newest _id first. A null or empty
     * action returns every row through getAll instead of filtering.
     */
    public synchronized List<TSsbpOffer> getActions(String action) {
        // Calling getAll while holding this monitor is allowed because Java locks are reentrant on
        // the same thread.
        if (TextUtils.isEmpty(action)) {
            return getAll();
        }
        List<TSsbpOffer> ibs = null;
        try {
            if (db == null) {
                db = this.getWritableDatabase();
            }
        } catch (Exception e) {
            LogUtil.rawE(TAG, "", e);
            return ibs;
        }
        final String selection = COL_OFFER_ACTION + " = ?";
        Cursor cursor = null;
        try {
            db.beginTransaction();
            String[] selectionArgs = new String[]{action};
            // Sorting by _id DESC lists the most recently inserted rows first: rows with _id 1, 2
            // and 3 come back as 3, 2, 1, since autoincrement ids only grow.
            cursor = db.query(TABLE_NAME, null, selection, selectionArgs, null, null, COL_ID + " DESC");
            db.setTransactionSuccessful();
            ibs = readCursors(cursor);
            if (ibs != null) {
                LogUtil.rawE(TAG, "getActions result = " + ibs.size(), null);
            }
        } catch (Exception e) {
            LogUtil.rawE(TAG, "", e);
        } finally {
            db.endTransaction();
            if (cursor != null) {
                cursor.close();
            }
        }
        return ibs;
    }

    /**
     * Returns every row, newest _id first. It returns null when the database cannot be opened;
     * that failure alone is not logged here, unlike in the other methods.
     */
    public synchronized List<TSsbpOffer> getAll() {
        List<TSsbpOffer> ibs = null;
        try {
            if (db == null) {
                db = this.getWritableDatabase();
            }
        } catch (Exception e) {
            return ibs;
        }
        Cursor cursor = null;
        try {
            db.beginTransaction();
            cursor = db.query(TABLE_NAME, null, null, null, null, null, COL_ID + " DESC");
            db.setTransactionSuccessful();
            ibs = readCursors(cursor);
            if (ibs != null) {
                LogUtil.rawE(TAG, "getAll result = " + ibs.size(), null);
            }
        } catch (Exception e) {
            LogUtil.rawE(TAG, "", e);
        } finally {
            db.endTransaction();
            if (cursor != null) {
                cursor.close();
            }
        }
        return ibs;
    }

    /**
     * Returns offers whose beaconId column equals beaconId, newest first, or null when nothing
     * matches or the database cannot be opened.
     */
    public synchronized List<TSsbpOffer> getBeacons(String beaconId) {
        List<TSsbpOffer> ibs = null;
        try {
            if (db == null) {
                db = this.getWritableDatabase();
            }
        } catch (Exception e) {
            LogUtil.rawE(TAG, "", e);
            return ibs;
        }
        final String selection = COL_BEACON_ID + " = ?";
        Cursor cursor = null;
        try {
            db.beginTransaction();
            String[] selectionArgs = new String[]{beaconId};
            cursor = db.query(TABLE_NAME, null, selection, selectionArgs, null, null, COL_ID + " DESC");
            db.setTransactionSuccessful();
            ibs = readCursors(cursor);
            if (ibs != null) {
                LogUtil.rawE(TAG, "getBeacons result = " + ibs.size(), null);
            }
        } catch (Exception e) {
            LogUtil.rawE(TAG, "", e);
        } finally {
            db.endTransaction();
            if (cursor != null) {
                cursor.close();
            }
        }
        return ibs;
    }

    /**
     * Overload that matches a row only when uuid, major and minor all equal the given strings; all
     * three are stored and compared as text.
     */
    public synchronized List<TSsbpOffer> getBeacons(String uuid, String major, String minor) {
        List<TSsbpOffer> ibs = null;
        try {
            if (db == null) {
                db = this.getWritableDatabase();
            }
        } catch (Exception e) {
            LogUtil.rawE(TAG, "", e);
            return ibs;
        }
        // The three conditions are joined with "and", so a row that matches uuid and major but has
        // a different minor is left out.
        final String selection = COL_UUID + " = ? and " + COL_MAJOR + " = ? and " + COL_MINOR + " = ?";
        Cursor cursor = null;
        try {
            db.beginTransaction();
            String[] selectionArgs = new String[]{uuid, major, minor};
            cursor = db.query(TABLE_NAME, null, selection, selectionArgs, null, null, COL_ID + " DESC");
            db.setTransactionSuccessful();
            ibs = readCursors(cursor);
            if (ibs != null) {
                LogUtil.rawE(TAG, "getBeacons result = " + ibs.size(), null);
            }
        } catch (Exception e) {
            LogUtil.rawE(TAG, "", e);
        } finally {
            db.endTransaction();
            if (cursor != null) {
                cursor.close();
            }
        }
        return ibs;
    }

    /**
     * Returns offers whose geofenceId column equals geofenceId, newest _id first, or null when
     * nothing matches.
     */
    public synchronized List<TSsbpOffer> getGeofences(String geofenceId) {
        List<TSsbpOffer> ibs = null;
        try {
            if (db == null) {
                db = this.getWritableDatabase();
            }
        } catch (Exception e) {
            LogUtil.rawE(TAG, "", e);
            return ibs;
        }
        final String selection = COL_GEOFENCE_ID + " = ?";
        Cursor cursor = null;
        try {
            db.beginTransaction();
            String[] selectionArgs = new String[]{geofenceId};
            cursor = db.query(TABLE_NAME, null, selection, selectionArgs, null, null, COL_ID + " DESC");
            db.setTransactionSuccessful();
            ibs = readCursors(cursor);
            if (ibs != null) {
                LogUtil.rawE(TAG, "getGeofences result = " + ibs.size(), null);
            }
        } catch (Exception e) {
            LogUtil.rawE(TAG, "", e);
        } finally {
            db.endTransaction();
            if (cursor != null) {
                cursor.close();
            }
        }
        return ibs;
    }

    /**
     * Called by SQLiteOpenHelper the first time the database file is opened and does not yet
     * exist; it creates the one table.
     */
    @Override
    public void onCreate(final SQLiteDatabase db) {
        // offerId and status are declared not null; add always supplies both, and offerId is the
        // key that every update and delete matches on.
        String sql = "create table " + TABLE_NAME + " ("
                + COL_ID + " integer primary key autoincrement not null, "
                + COL_OFFER_ID + " text not null, "
                + COL_OFFER_NAME + " text, "
                + COL_OFFER_ACTION + " text, "
                + COL_OFFER_TEXTS + " text, "
                + COL_OFFER_LINKS + " text, "
                + COL_OFFER_START_AT + " text, "
                + COL_OFFER_END_AT + " text, "
                + COL_BEACON_ID + " text, "
                + COL_GEOFENCE_ID + " text, "
                + COL_UUID + " text, "
                + COL_MAJOR + " text, "
                + COL_MINOR + " text, "
                + COL_STATUS + " integer not null, "
                + COL_ACQUIRED + " text, "
                + COL_USED + " text, "
                + COL_CREATED + " text, "
                + COL_UPDATED + " text);";
        LogUtil.rawE(TAG, "DatabaseHelper.onCreate() SQL = " + sql, null);
        try {
            db.execSQL(sql);
        } catch (Exception e) {
            LogUtil.rawE(TAG, "", e);
        }
    }

    /**
     * Left empty, so a higher DATABASE_VERSION would open the database without changing the
     * existing table.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {

    }

    /**
     * Deletes every row whose offerId equals removeId. It returns true whenever the delete runs,
     * including when no row matched, because the deleted-row count is not checked.
     */
    public synchronized boolean remove(String removeId) {
        try {
            if (db == null) {
                db = this.getWritableDatabase();
            }
        } catch (Exception e) {
            LogUtil.rawE(TAG, "", e);
            return false;
        }
        try {
            db.beginTransaction();
            db.delete(TABLE_NAME, COL_OFFER_ID + " = ?", new String[]{removeId});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil.rawE(TAG, "", e);
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * Deletes all rows but keeps the table and the database file; the autoincrement counter is not
     * reset, so new rows still get higher _id values.
     */
    public synchronized boolean removeAll() {
        try {
            if (db == null) {
                db = this.getWritableDatabase();
            }
        } catch (Exception e) {
            LogUtil.rawE(TAG, "", e);
            return false;
        }
        try {
            db.beginTransaction();
            db.delete(TABLE_NAME, null, null);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil.rawE(TAG, "", e);
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * Overwrites the editable fields of every row whose offerId equals is.offerId and refreshes
     * last_update. acquired_date, used_date and created_date stay as they were. It returns true
     * even when no row matched.
     */
    public synchronized boolean update(TSsbpOffer is) {
        if (is == null) {
            return false;
        }
        // Only last_update gets the new timestamp; created_date keeps the time that add wrote.
        final String dateTime = SSBPUtility.makeUTCDateTimeToString(new Date());
        ContentValues values = new ContentValues();
        values.put(COL_OFFER_NAME, is.offerName);
        values.put(COL_OFFER_ACTION, is.offerAction);
        values.put(COL_OFFER_TEXTS, is.offerTexts);
        values.put(COL_OFFER_LINKS, is.offerLinks);
        values.put(COL_OFFER_START_AT, is.offerStartAt);
        values.put(COL_OFFER_END_AT, is.offerEndAt);
        values.put(COL_BEACON_ID, is.beaconId);
        values.put(COL_GEOFENCE_ID, is.geofenceId);
        values.put(COL_UUID, is.uuid);
        values.put(COL_MAJOR, is.major);
        values.put(COL_MINOR, is.minor);
        // status is copied from the object, so passing an object read before use can set a used
        // offer back to 0.
        values.put(COL_STATUS, is.status);
        values.put(COL_UPDATED, dateTime);
        try {
            if (db == null) {
                db = this.getWritableDatabase();
            }
        } catch (Exception e) {
            LogUtil.rawE(TAG, "", e);
            return false;
        }
        try {
            db.beginTransaction();
            db.update(TABLE_NAME, values, COL_OFFER_ID + " = ?", new String[]{is.offerId});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil.rawE(TAG, "", e);
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * Sets status to 1 and stamps used_date and last_update with one shared time on every row with
     * this offerId; it returns true even when no row matched.
     */
    public synchronized boolean use(String offerId) {
        final String dateTime = SSBPUtility.makeUTCDateTimeToString(new Date());
        ContentValues values = new ContentValues();
        values.put(COL_STATUS, 1);
        values.put(COL_USED, dateTime);
        values.put(COL_UPDATED, dateTime);

        try {
            if (db == null) {
                db = this.getWritableDatabase();
            }
        } catch (Exception e) {
            LogUtil.rawE(TAG, "", e);
            return false;
        }
        try {
            db.beginTransaction();
            db.update(TABLE_NAME, values, COL_OFFER_ID + " = ?", new String[]{offerId});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil.rawE(TAG, "", e);
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * The shared handle used by every data method; it is opened lazily by the first call that
     * needs it and set to null again only by dropDatabase.
     */
    public SQLiteDatabase db = null;
}
