/*
 * Keeps a SQLite record of actions run for beacons, one row per add call, with a status, an
 * optional used time and UTC created and updated stamps. One synchronized singleton serves every
 * caller; each data method lazily opens a single writable handle cached in db and reuses it until
 * dropDatabase clears it. Every read and write runs inside its own transaction and is ended in a
 * finally block. Failures are logged and turned into null, false or an empty list rather than
 * thrown. dropDatabase closes the handle and deletes the file, and resets the singleton so the
 * next getInstance builds a fresh helper.
 */
package jp.dormelix.ssbp.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import jp.dormelix.ssbp.core.SSBPUtility;
import jp.dormelix.ssbp.core.logger.LogUtil;

/**
 * 特定のBeaconが接触時に実行したかどうかを記録しているrdbmsクラス
 */
public class SsbpBeaconActionDbHelper extends SQLiteOpenHelper {
    /**
     * Prefix passed to every LogUtil call so this class's messages can be told apart.
     */
    private static final String TAG = SsbpBeaconActionDbHelper.class.getSimpleName() + " - ";
    /**
     * シングルトン
     */
    private static SsbpBeaconActionDbHelper instance = null;

    private static final String DATABASE_NAME = "ssbp_beacon_action.db";// データベースの名前
    /**
     * Passed to SQLiteOpenHelper; the table is built only in onCreate, which runs when the
     * database file does not yet exist.
     */
    private static final int DATABASE_VERSION = 1;// データベースのバージョン

    private static final String TABLE_NAME = "t_beacon_action";// テーブル名

    private static final String COL_ID = "_id";
    private static final String COL_BEACON_ID = "beaconId";
    private static final String COL_STATUS = "status";// 動作状況
    private static final String COL_USED = "used_date";// 使用済み日時
    private static final String COL_CREATED = "created_date";// 収集日時 (保存形式：UTC)
    private static final String COL_UPDATED = "last_update";// 処理日時（保存形式：UTC)

    /**
     * The seven SQL_CREATE pieces are joined in order in onCreate. beaconId is not declared
     * unique, so the table can hold several rows for the same beacon.
     */
    private static final String SQL_CREATE1 = "create table " + TABLE_NAME;
    private static final String SQL_CREATE2 = " (" + COL_ID + " integer primary key autoincrement not null, ";
    private static final String SQL_CREATE3 = COL_BEACON_ID + " text not null, ";
    private static final String SQL_CREATE4 = COL_STATUS + " integer not null, ";
    private static final String SQL_CREATE5 = COL_USED + " text, ";
    private static final String SQL_CREATE6 = COL_CREATED + " text, ";
    private static final String SQL_CREATE7 = COL_UPDATED + " text);";

    /**
     * Cached handle shared by all data methods; it stays null until the first of them opens it,
     * and dropDatabase sets it back to null.
     */
    public SQLiteDatabase db = null;

    private SsbpBeaconActionDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized so two first callers cannot build two helpers; the context is used only when
     * the instance is created and is ignored on later calls.
     */
    public static synchronized SsbpBeaconActionDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new SsbpBeaconActionDbHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The statement is logged at error level before it runs, and a failure to create the table
        // is logged and swallowed, so later queries would fail instead.
        final String sqlString = SQL_CREATE1 + SQL_CREATE2 + SQL_CREATE3 + SQL_CREATE4 + SQL_CREATE5 + SQL_CREATE6 + SQL_CREATE7;
        LogUtil.rawE(TAG, "DatabaseHelper.onCreate() SQL = " + sqlString, null);

        try {
            db.execSQL(sqlString);
        } catch (Exception e) {
            LogUtil.rawE(TAG, "", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * getパターン
     */
    private TSsbpBeaconAction readCursor(final Cursor cursor) {
        // Returns null for a null or empty cursor, or when the result has no _id column; other
        // missing columns just leave the row's fields at their defaults.
        if (cursor == null) return null;
        if (cursor.getCount() < 1) return null;

        TSsbpBeaconAction row = new TSsbpBeaconAction();
        int iId = cursor.getColumnIndex(COL_ID);
        if (iId < 0) return null;

        int iBeaconId = cursor.getColumnIndex(COL_BEACON_ID);
        int iStatus = cursor.getColumnIndex(COL_STATUS);
        int iUsed = cursor.getColumnIndex(COL_USED);
        int iCreated = cursor.getColumnIndex(COL_CREATED);
        int iUpdated = cursor.getColumnIndex(COL_UPDATED);

        // The cursor starts before the first row, so the first moveToNext lands on row one. Only
        // that row is returned; if reading it throws, the loop tries the next row.
        while (cursor.moveToNext()) {
            try {
                row._id = cursor.getInt(iId);
                if (iBeaconId >= 0) row.beaconId = cursor.getString(iBeaconId);
                if (iStatus >= 0) row.status = cursor.getInt(iStatus);
                if (iUsed >= 0) row.used = cursor.getString(iUsed);
                if (iCreated >= 0) row.created = cursor.getString(iCreated);
                if (iUpdated >= 0) row.updated = cursor.getString(iUpdated);

                return row;
            } catch (Exception e) {
                LogUtil.rawE(TAG, "", e);
            }
        }

        return null;
    }

    /**
     * getsパターン
     */
    private void readCursors(final Cursor cursor, final List<TSsbpBeaconAction> result) {
        // Appends rows to the caller's list rather than replacing it; a row whose read throws is
        // skipped, so the list can end up shorter than getCount.
        if (cursor == null) return;
        LogUtil.rawE(TAG, "readCursors getCount = " + cursor.getCount(), null);
        if (cursor.getCount() < 1) return;

        int iId = cursor.getColumnIndex(COL_ID);
        if (iId < 0) return;

        int iBeaconId = cursor.getColumnIndex(COL_BEACON_ID);
        int iStatus = cursor.getColumnIndex(COL_STATUS);
        int iUsed = cursor.getColumnIndex(COL_USED);
        int iCreated = cursor.getColumnIndex(COL_CREATED);
        int iUpdated = cursor.getColumnIndex(COL_UPDATED);

        while (cursor.moveToNext()) {
            try {
                TSsbpBeaconAction row = new TSsbpBeaconAction();
                row._id = cursor.getInt(iId);
                if (iBeaconId >= 0) row.beaconId = cursor.getString(iBeaconId);
                if (iStatus >= 0) row.status = cursor.getInt(iStatus);
                if (iUsed >= 0) row.used = cursor.getString(iUsed);
                if (iCreated >= 0) row.created = cursor.getString(iCreated);
                if (iUpdated >= 0) row.updated = cursor.getString(iUpdated);
                result.add(row);
            } catch (Exception e) {
                LogUtil.rawE(TAG, "", e);
            }
        }

        return;
    }

    /**
     * データベースを初期化
     */
    public synchronized void dropDatabase(Context con) {
        try {
            // The cached handle is closed and the db field cleared; instance is reset
            // only when the file was actually deleted. Exceptions are swallowed, so failure is
            // silent.
            if (db != null) db.close();
            db = null;
            File file = con.getDatabasePath(DATABASE_NAME);
            // deleteDatabase returns true only when the file was removed. Clearing instance makes
            // the next getInstance create a new helper, but objects already holding the old helper
            // keep using it.
            if (SQLiteDatabase.deleteDatabase(file)) {
                instance = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * ビーコンIDをもとに動作記録DBから該当rowを取得する
     */
    public synchronized TSsbpBeaconAction findByBeaconID(String beaconId) {
        try {
            // Opens the handle once; if opening fails, the method reports no match by returning
            // null.
            if (db == null) db = getWritableDatabase();
        } catch (Exception e) {
            LogUtil.rawE(TAG, "", e);
            return null;
        }

        Cursor cursor = null;
        TSsbpBeaconAction result = null;
        try {
            // トランザクション範囲をbeginTransaction()とsetTransactionSuccessful()の間にする
            db.beginTransaction();
            // WHERE句の条件をセット
            String selection = COL_BEACON_ID + " = ?";
            // WHERE句の条件の?に置き換える文字列をセット
            String[] selectionArgs = new String[]{beaconId};

            // Selects all columns of rows whose beaconId matches. Because beaconId can repeat,
            // readCursor returns whichever matching row comes first, and no sort order is given.
            cursor = db.query(TABLE_NAME, null, selection, selectionArgs, null, null, null);
            // トランザクションを成功させる
            db.setTransactionSuccessful();
            // The cursor is read before the finally block ends the transaction and closes it, so
            // readCursor must stay inside this try.
            result = readCursor(cursor);
        } catch (Exception e) {
            LogUtil.rawE(TAG, "", e);
        } finally {
            // トランザクションを終了する
            db.endTransaction();
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * すべてのデータを取得し返却する
     */
    public synchronized List<TSsbpBeaconAction> getAll() {
        List<TSsbpBeaconAction> result = new ArrayList<>();

        try {
            if (db == null) db = getWritableDatabase();
        } catch (Exception e) {
            LogUtil.rawE(TAG, "", e);
            return result;
        }

        Cursor cursor = null;
        try {
            // トランザクション範囲をbeginTransaction()とsetTransactionSuccessful()の間にする
            db.beginTransaction();

            // Sorting on the autoincrement _id returns rows in the order they were inserted.
            String sort = COL_ID;
            cursor = db.query(TABLE_NAME, null, null, null, null, null, sort);

            // トランザクションを成功させる
            db.setTransactionSuccessful();
            readCursors(cursor, result);
        } catch (Exception e) {
            LogUtil.rawE(TAG, "", e);
        } finally {
            // トランザクションを終了する
            db.endTransaction();
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * 動作済みを追加（更新日時などを自動追加）
     *
     * @param col 追加モデル
     * @return 追加結果　true：追加成功、false：追加失敗
     */
    public synchronized boolean add(final TSsbpBeaconAction col) {
        if (col == null) return false;

        // Overwrites the caller's created and updated fields with one shared UTC timestamp, so
        // both columns of a new row hold the same value.
        col.updated = col.created = SSBPUtility.makeUTCDateTimeToString(new Date());
        // Builds the column list and one ? per column, giving INSERT INTO t_beacon_action
        // (beaconId, status, used_date, created_date, last_update) VALUES (?, ?, ?, ?, ?). A
        // column added here also needs a matching bind call below, at the same position.
        List<String> columnList = Arrays.asList(COL_BEACON_ID, COL_STATUS, COL_USED, COL_CREATED, COL_UPDATED);
        final String COLUMNS = " (" + TextUtils.join(", ", columnList) + ")";
        List<String> bindList = new ArrayList<>();
        for (int i = 0; i < columnList.size(); i++) {
            bindList.add("?");
        }
        final String VALUES = " VALUES (" + TextUtils.join(", ", bindList) + ")";
        final String SQL = "INSERT INTO " + TABLE_NAME + COLUMNS + VALUES;
        bindList.clear();

        try {
            if (db == null) db = getWritableDatabase();
        } catch (Exception e) {
            LogUtil.rawE(TAG, "", e);
            return false;
        }
        // Bind indexes are 1-based. A null used is bound as NULL, which the schema allows.
        int index = 1;
        try {
            db.beginTransaction();
            SQLiteStatement stmt = db.compileStatement(SQL);
            // On Android, bindString throws on a null value, so a null beaconId ends in the catch
            // and add returns false.
            stmt.bindString(index++, col.beaconId);
            stmt.bindLong(index++, col.status);
            if (col.used != null) stmt.bindString(index++, col.used);
            else stmt.bindNull(index++);
            stmt.bindString(index++, col.created);
            stmt.bindString(index++, col.updated);
            // The new row id returned by executeInsert is not used. No check is made for an
            // existing row with the same beaconId, so each call adds another row.
            stmt.executeInsert();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil.rawE(TAG, "", e);
            return false;
        } finally {
            db.endTransaction();
        }
        // True means only that no exception was thrown while inserting.
        return true;
    }

    /**
     * 同じデータの内容を更新する
     *
     * @param col 更新モデル
     * @return 更新結果
     */
    public synchronized boolean update(final TSsbpBeaconAction col) {
        if (col == null) return false;

        // Only status, used_date and last_update change; created_date keeps its insert value and
        // beaconId acts as the key. A null used is stored as NULL.
        String updated = SSBPUtility.makeUTCDateTimeToString(new Date());
        ContentValues values = new ContentValues();
        values.put(COL_STATUS, col.status);
        values.put(COL_USED, col.used);
        values.put(COL_UPDATED, updated);

        try {
            if (db == null) db = getWritableDatabase();
        } catch (Exception e) {
            LogUtil.rawE(TAG, "", e);
            return false;
        }

        try {
            // トランザクション範囲をbeginTransaction()とsetTransactionSuccessful()の間にする
            db.beginTransaction();
            // WHERE句の条件をセット
            String selection = COL_BEACON_ID + " = ?";
            // WHERE句の条件の?に置き換える文字列をセット
            String[] selectionArgs = new String[]{col.beaconId};
            // Updates every row with that beaconId, for example all rows for B1 get status 2 and a
            // new last_update. The affected-row count is ignored, so true is returned even when
            // nothing matched.
            db.update(TABLE_NAME, values, selection, selectionArgs);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil.rawE(TAG, "", e);
            return false;
        } finally {
            // トランザクションを終了する
            db.endTransaction();
        }

        return true;
    }

    /**
     * 指定したbeaconIdのデータを削除する
     *
     * @param beacon_id 対象ID
     * @return 削除結果
     */
    public synchronized boolean remove(String beacon_id) {
        try {
            if (db == null) db = getWritableDatabase();
        } catch (Exception e) {
            LogUtil.rawE(TAG, "", e);
            return false;
        }

        try {
            db.beginTransaction();
            // WHERE句の条件をセット
            String selection = COL_BEACON_ID + " = ?";
            // WHERE句の条件の?に置き換える文字列をセット
            String[] selectionArgs = new String[]{beacon_id};
            // Deletes every row with that beaconId; as with update, true is returned even if no
            // row matched.
            db.delete(TABLE_NAME, selection, selectionArgs);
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
     * 全件削除
     */
    public synchronized boolean removeAll() {
        try {
            if (db == null) db = getWritableDatabase();
        } catch (Exception e) {
            LogUtil.rawE(TAG, "", e);
            return false;
        }

        try {
            db.beginTransaction();
            // A null where clause deletes every row but keeps the table and the file, unlike
            // dropDatabase.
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
}
