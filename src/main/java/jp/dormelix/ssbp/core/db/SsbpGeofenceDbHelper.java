/*
 * Keeps geofence records in one SQLite table, t_geofence, behind a single shared helper, and
 * offers insert, update and delete keyed by geofenceId, a full listing, a single lookup and a
 * nearest-first search. Each of the seven query and change methods is synchronized. Each opens the
 * writable database into the shared db field on first use, keeps it open, and runs its work in a
 * transaction that is committed only when no exception occurs. Failures are logged and returned as
 * false, null or an empty list. Rows are mapped into TSsbpGeofence objects by readCursor, for one
 * row, or readCursors, for all rows.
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
import java.util.Locale;

import jp.dormelix.ssbp.core.SSBPUtility;
import jp.dormelix.ssbp.core.logger.LogUtil;

import util001.framework.init.StringConstantsEight;

public class SsbpGeofenceDbHelper extends SQLiteOpenHelper {
    /**
     * 本クラスは一応シングルトンパターンとしています
     */
    private static SsbpGeofenceDbHelper instance;
    private static final String TAG = SsbpGeofenceDbHelper.class.getSimpleName() + " - ";

    /**
     * Creates the helper on the first call and returns that same object afterwards. Because the
     * method is static synchronized, two threads making the first call at once cannot build two
     * helpers. Only the context from the creating call is used. A new helper is built again only
     * after dropDatabase has cleared instance.
     */
    public static synchronized SsbpGeofenceDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new SsbpGeofenceDbHelper(context);
        }

        return instance;
    }

    /**
     * Open database shared by all methods. Null means it has not been opened yet, or dropDatabase
     * has closed it. Each data method calls getWritableDatabase to fill it when it is null.
     */
    public SQLiteDatabase db = null;

    //変数
    private static final String DATABASE_NAME = "ssbp_geofence.db";
    /**
     * onUpgrade is empty, so raising this number leaves an existing table as it is.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "t_geofence";
    private static final String COL_ID = "_id";
    private static final String COL_GEOFENCE_ID = "geofenceId";                        //string 必須
    private static final String COL_MESSAGE = "message";                   //string オプショナル
    private static final String COL_LATITUDE = "latitude";                          //string 必須
    private static final String COL_LONGITUDE = "longitude";                          //string 必須
    private static final String COL_RADIUS = "radius";                         //real 必須
    private static final String COL_GEOFENCE_START_AT = "startAt";                    //string オプショナル
    private static final String COL_GEOFENCE_END_AT = "endAt";                      //string オプショナル
    private static final String COL_CREATED = "created_date";                       //text
    private static final String COL_UPDATED = "last_update";                        //text

    // 初期化文字列
    private static final String SQL_CREATE1 = "create table " + TABLE_NAME;
    /**
     * SQL_CREATE1 to SQL_CREATE11 are appended in order by onCreate. Each column piece ends with a
     * comma and the last one closes the column list. A new column therefore needs its own piece,
     * placed before SQL_CREATE11 and appended in onCreate.
     */
    private static final String SQL_CREATE2 = " (" + COL_ID + " integer primary key autoincrement not null, ";
    private static final String SQL_CREATE3 = COL_GEOFENCE_ID + " text not null, ";
    private static final String SQL_CREATE4 = COL_MESSAGE + " text, ";
    private static final String SQL_CREATE5 = COL_LATITUDE + " text, ";
    private static final String SQL_CREATE6 = COL_LONGITUDE + " text, ";
    /**
     * Besides geofenceId, only radius is declared not null, with default 0. Latitude and longitude
     * may be null in the schema, though add stores an empty string for them instead.
     */
    private static final String SQL_CREATE7 = COL_RADIUS + " real not null default 0, ";
    private static final String SQL_CREATE8 = COL_GEOFENCE_START_AT + " text, ";
    private static final String SQL_CREATE9 = COL_GEOFENCE_END_AT + " text, ";
    private static final String SQL_CREATE10 = COL_CREATED + " text, ";
    private static final String SQL_CREATE11 = COL_UPDATED + " text);";


    /**
     * Private, so instances come only from getInstance.
     */
    private SsbpGeofenceDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * 初回起動時、テーブルを作成する.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtil.rawI(TAG, "DatabaseHelper.onCreate() SQL");
        StringBuilder builder = new StringBuilder();
        builder.append(SQL_CREATE1);
        builder.append(SQL_CREATE2);
        builder.append(SQL_CREATE3);
        builder.append(SQL_CREATE4);
        builder.append(SQL_CREATE5);
        builder.append(SQL_CREATE6);
        builder.append(SQL_CREATE7);
        builder.append(SQL_CREATE8);
        builder.append(SQL_CREATE9);
        builder.append(SQL_CREATE10);
        builder.append(SQL_CREATE11);

        String strCreateSQL = builder.toString();

        // A failed create is logged and not rethrown, so opening the database still completes.
        try {
            db.execSQL(strCreateSQL);
        } catch (Exception e) {
            LogUtil.rawE(TAG, "Failed", e);
        }
    }

    /**
     * アップグレード処理
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }


    /**
     * データベース（ファイル）を削除する
     *
     * @param context
     */
    public synchronized void dropDatabase(Context context) {
        // Closes the shared connection before the file is deleted. Any exception is swallowed, so
        // the caller gets no sign of failure.
        try {
            if (db != null) {
                db.close();
                db = null;
            }

            // instance is cleared only if the delete succeeds. The next getInstance then builds a
            // fresh helper; the old one reopens its database when it is used again.
            if (SQLiteDatabase.deleteDatabase(context.getDatabasePath(DATABASE_NAME))) {
                instance = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Insert。AutoIncrement
     *
     * @param geofence
     * @return
     */
    public synchronized boolean add(TSsbpGeofence geofence) {
        // A null record is rejected before the database is opened.
        if (geofence == null) return false;

        Date now = new Date();
        String currentTime = SSBPUtility.makeUTCDateTimeToString(now);

        // The caller's object is changed: created and updated both get the same UTC time string,
        // and these fields are bound as the last two columns.
        geofence.updated = currentTime;
        geofence.created = currentTime;

        //use constants for parameters
        List<String> insertParamsList = Arrays.asList(
                COL_GEOFENCE_ID,
                COL_MESSAGE,
                COL_LATITUDE,
                COL_LONGITUDE,
                COL_RADIUS,
                COL_GEOFENCE_START_AT,
                COL_GEOFENCE_END_AT,
                COL_CREATED,
                COL_UPDATED
        );

        //make string for insert params
        final String insertParamsString = " (" + TextUtils.join(", ", insertParamsList) + ")";

        //prepare list for '?'s
        List<String> questionMarkList = new ArrayList<String>();

        // Adds one placeholder per column, so the column list and the VALUES list always have
        // equal counts, nine here.
        for (int i = 0; i < insertParamsList.size(); i++) {
            questionMarkList.add("?");
        }
        final String questionMarkString = " VALUES (" + TextUtils.join(", ", questionMarkList) + ")";

        // Yields INSERT INTO t_geofence (geofenceId, message, latitude, longitude, radius,
        // startAt, endAt, created_date, last_update) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?). Bind
        // indexes 1 to 9 below follow this column order, so reordering insertParamsList means
        // reordering the binds too.
        final String INSERT_SQL = "INSERT INTO " + TABLE_NAME +
                insertParamsString +
                questionMarkString;

        questionMarkList.clear();

        SQLiteStatement stmt;

        try {
            // Opens the database lazily and keeps it in db. If opening fails, the insert is
            // abandoned and false is returned.
            if (db == null) {
                db = this.getWritableDatabase();
            }
        } catch (Exception e) {
            LogUtil.rawE(TAG, "", e);
            return false;
        }

        try {
            // Any exception after this point returns false. endTransaction in finally then rolls
            // the insert back, because setTransactionSuccessful was not reached.
            db.beginTransaction();

            stmt = db.compileStatement(INSERT_SQL);
            // bindString rejects null values. A null geofenceId throws here, and the insert
            // returns false. A null geofenceMessage is stored as SQL null.
            stmt.bindString(1, geofence.geofenceId);
            if (geofence.geofenceMessage == null) {
                stmt.bindNull(2);
            } else {
                stmt.bindString(2, geofence.geofenceMessage);
            }

            // Null or empty latitude, longitude, startAt and endAt are stored as empty strings,
            // not SQL null. getNearLocationList filters out empty coordinates, so such rows never
            // appear in nearby results.
            if (TextUtils.isEmpty(geofence.latitude)) {
                stmt.bindString(3, "");
            } else {
                stmt.bindString(3, geofence.latitude);
            }

            if (TextUtils.isEmpty(geofence.longitude)) {
                stmt.bindString(4, "");
            } else {
                stmt.bindString(4, geofence.longitude);
            }

            // radius is a boxed Double, so a null radius throws on unboxing here and the insert
            // returns false.
            stmt.bindDouble(5, geofence.radius);

            if (TextUtils.isEmpty(geofence.geofenceStartAt)) {
                stmt.bindString(6, "");
            } else {
                stmt.bindString(6, geofence.geofenceStartAt);
            }

            if (TextUtils.isEmpty(geofence.geofenceEndAt)) {
                stmt.bindString(7, "");
            } else {
                stmt.bindString(7, geofence.geofenceEndAt);
            }

            stmt.bindString(8, geofence.created);
            stmt.bindString(9, geofence.updated);

            // The new row id returned here is not kept, so geofence._id is left as it was.
            // geofenceId has no unique constraint, so adding the same id twice creates two rows.
            stmt.executeInsert();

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
     * Geofence IDに紐づいたデータのUpdate。
     *
     * @param geofence
     * @return
     */
    public synchronized boolean update(TSsbpGeofence geofence) {
        // Matches rows by geofenceId and rewrites every other data column plus last_update.
        // created_date is left alone. Unlike add, null fields are written as SQL null rather than
        // empty strings.
        if (geofence == null) return false;

        // ContentValuesに登録
        final String currentTime = SSBPUtility.makeUTCDateTimeToString(new Date());
        final ContentValues values = new ContentValues();
        values.put(COL_MESSAGE, geofence.geofenceMessage);
        values.put(COL_LATITUDE, geofence.latitude);
        values.put(COL_LONGITUDE, geofence.longitude);
        values.put(COL_RADIUS, geofence.radius);
        values.put(COL_GEOFENCE_START_AT, geofence.geofenceStartAt);
        values.put(COL_GEOFENCE_END_AT, geofence.geofenceEndAt);
        values.put(COL_UPDATED, currentTime);

        try {
            if (db == null) {
                db = this.getWritableDatabase();
            }
        } catch (Exception e) {
            LogUtil.rawE(TAG, "", e);
            return false;
        }

        String whereClause = COL_GEOFENCE_ID + " = ?";
        String id = geofence.geofenceId;
        String[] whereArgs = new String[]{id};

        try {
            db.beginTransaction();
            // The count of changed rows is not checked. True is returned even when no row matched,
            // and every row sharing the id is changed.
            db.update(TABLE_NAME, values, whereClause, whereArgs);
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
     * DBから該当データを削除する。IDを指定
     *
     * @param id
     * @return
     */
    public synchronized boolean remove(String id) {
        // Deletes every row whose geofenceId equals id. True is returned whether or not a row was
        // removed; false comes only when opening the database or the delete throws.
        try {
            if (db == null) {
                db = this.getWritableDatabase();
            }
        } catch (Exception e) {
            LogUtil.rawE(TAG, "", e);
            return false;
        }

        String whereClause = COL_GEOFENCE_ID + " = ?";
        String whereArgs[] = new String[]{id};

        try {
            db.beginTransaction();
            db.delete(TABLE_NAME, whereClause, whereArgs);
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
     * Deleteメソッド。
     *
     * @return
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
            // A null where clause deletes all rows. The AUTOINCREMENT counter is not reset, so
            // later rows keep getting higher _id values.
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
     * GeofenceID検索
     *
     * @param id
     * @return
     */
    public synchronized TSsbpGeofence findByGeofenceID(String id) {
        // Returns the first row that readCursor can map for this geofenceId. It returns null when
        // no row matches, the database cannot be opened or the query fails. With duplicate ids,
        // which row comes first is not fixed, because no order is given.
        Cursor cursor = null;
        TSsbpGeofence deviceBeacon = null;

        try {
            if (db == null) {
                db = this.getWritableDatabase();
            }
        } catch (Exception e) {
            LogUtil.rawE(TAG, "", e);
            return null;
        }

        try {
            db.beginTransaction();

            cursor = db.query(TABLE_NAME, null, COL_GEOFENCE_ID + " = ?", new String[]{id}, null, null, null);

            db.setTransactionSuccessful();

            // readCursor must run here, before finally closes the cursor.
            deviceBeacon = readCursor(cursor);
        } catch (Exception e) {
            LogUtil.rawE(TAG, "", e);
        } finally {
            db.endTransaction();

            if (cursor != null) {
                cursor.close();
            }
        }

        return deviceBeacon;
    }

    /**
     * 全件読み込み
     *
     * @return
     */
    public synchronized List<TSsbpGeofence> getAll() {
        // Returns all rows sorted by geofenceId as text. The list is empty, never null, when the
        // table is empty or when opening or the query fails.
        Cursor cursor = null;
        List<TSsbpGeofence> deviceBeaconList = new ArrayList<TSsbpGeofence>();

        try {
            if (db == null) {
                db = this.getWritableDatabase();
            }
        } catch (Exception e) {
            LogUtil.rawE(TAG, "", e);
            return deviceBeaconList;
        }

        try {
            db.beginTransaction();
            cursor = db.query(TABLE_NAME,
                    null,
                    null,
                    null,
                    null,
                    null,
                    COL_GEOFENCE_ID);
            db.setTransactionSuccessful();

            // Rows that fail to map are skipped by readCursors, so a partial list is possible.
            readCursors(cursor, deviceBeaconList);
        } catch (Exception e) {
            LogUtil.rawE(TAG, "", e);
        } finally {
            db.endTransaction();

            if (cursor != null) {
                cursor.close();
            }
        }

        return deviceBeaconList;
    }

    /**
     * 重複ありで取得.
     * LatitudeとLongitudeを指定し、近い物から順にDB内のTSsbpGeofenceを取得する。
     * 件数は int max_num で指定
     *
     * @param max_num
     * @return
     */
    public synchronized List<TSsbpGeofence> getNearLocationList(int max_num, String centerLatitude, String centerLongitude) {
        // Returns up to max_num rows with non-empty coordinates, nearest first to the given
        // center. The list is empty, never null, when either center string fails isCreatable, when
        // the database cannot be opened or when the query throws.
        final List<TSsbpGeofence> deviceBeaconList = new ArrayList<TSsbpGeofence>();

        // 件数は0〜20件に制限する
        if (max_num < 0) {
            // For example, max_num 50 becomes 20 and -3 becomes 0 before it is formatted into the
            // limit text.
            max_num = 0;
        } else if (max_num > 20) {
            max_num = 20;
        }

        boolean resultCenterLat = isCreatable(centerLatitude);
        boolean resultCenterLng = isCreatable(centerLongitude);

        // The center strings are spliced directly into the ORDER BY text, so only values that
        // isCreatable accepts get this far.
        if (!resultCenterLat || !resultCenterLng) {
            return deviceBeaconList;
        }

        Cursor cursor = null;

        try {
            if (db == null) {
                db = this.getWritableDatabase();
            }
        } catch (Exception e) {
            LogUtil.rawE(TAG, "", e);
            return deviceBeaconList;
        }

        try {
            db.beginTransaction();

            // Orders by squared difference in degrees, with no square root and no latitude
            // scaling, which gives the same order as straight-line distance on a flat grid.
            // Example with center 35.0, 139.0: a row at 35.1, 139.2 scores 0.01 + 0.04 = 0.05 and
            // comes before a row at 35.3, 139.0, which scores 0.09.
            String strOrderBy = String.format(Locale.getDefault(), "((cast(latitude as real) - %s) * (cast(latitude as real) - %s)) + ((cast(longitude as real) - %s) * (cast(longitude as real) - %s))", centerLatitude, centerLatitude, centerLongitude, centerLongitude);
            String strLimit = String.format(Locale.getDefault(), StringConstantsEight.LIMIT_FORMAT, max_num);

            // Rows with null or empty coordinates are excluded. This drops the rows that add
            // stored with an empty latitude or longitude.
            cursor = db.query(TABLE_NAME,
                    null,
                    "latitude is not null and latitude <> '' and longitude is not null and longitude <> '' and radius is not null and radius <> ''",
                    null,
                    null,
                    null,
                    strOrderBy,
                    strLimit);

            db.setTransactionSuccessful();

            readCursors(cursor, deviceBeaconList);
        } catch (Exception e) {
            LogUtil.rawE(TAG, "", e);
        } finally {
            db.endTransaction();

            if (cursor != null) {
                cursor.close();
            }
        }

        return deviceBeaconList;
    }

    /**
     * String型として渡ってきた値が数値として解釈可能かを判別する。
     *
     * @param s
     * @return 数値として解釈可能な値であればtrue、そうでなければfalse。
     */
    public static boolean isCreatable(final String s) {
        // Checks whether s reads as a number literal: an optional sign, then either 0x with hex
        // digits, a leading 0 with octal digits, or decimal digits with at most one dot and one
        // exponent, optionally ending in a type letter. Null or empty gives false. For example,
        // -35.6, .5, 1e+5, 0x1A and 017 are true; 0x, 019, 1e and 1.5L are false.
        if (TextUtils.isEmpty(s)) {
            return false;
        }

        char[] chars = s.toCharArray();
        int length = chars.length;
        int i = 0;

        char firstChar = chars[0];

        // A leading sign is skipped; the checks below start at index i.
        if (firstChar == '-' || firstChar == '+') {
            i++;
        }

        // Needs at least two characters from i, so a lone 0 falls through to the decimal path and
        // is accepted there.
        if (length > i + 1 && chars[i] == '0') {
            // 0x or 0X needs at least one character after it, and each remaining character must be
            // a hex digit.
            if (chars[i + 1] == 'x' || chars[i + 1] == 'X') {
                i += 2;

                if (i == length) {
                    return false;
                }

                while (i < chars.length) {
                    if ((chars[i] < '0' || chars[i] > '9') &&
                            (chars[i] < 'a' || chars[i] > 'f') &&
                            (chars[i] < 'A' || chars[i] > 'F')) {
                        return false;
                    }

                    i++;
                }

                return true;
            }

            // A 0 followed by a digit is read as octal, so each remaining character must be 0 to
            // 7: 017 passes and 019 fails. 0.5 falls through, because the dot is not a digit.
            if (Character.isDigit(chars[i + 1])) {
                i++;

                while (i < chars.length) {
                    if (chars[i] < '0' || chars[i] > '7') {
                        return false;
                    }

                    i++;
                }

                return true;
            }
        }

        // The loop scans all but the last character. The last one is checked after the loop, so
        // that it may be a type letter such as f or L.
        length--;

        boolean foundDigit = false;
        boolean foundDot = false;
        boolean foundExp = false;
        boolean inExp = false;

        while (i < length || i < length + 1 && inExp && !foundDigit) {
            if (chars[i] >= '0' && chars[i] <= '9') {
                foundDigit = true;
                inExp = false;
            } else if (chars[i] == '.') {
                // A second dot, or a dot inside the exponent, is rejected.
                if (foundDot || foundExp) {
                    return false;
                }

                foundDot = true;
            } else if (chars[i] == 'e' || chars[i] == 'E') {
                if (foundExp) {
                    return false;
                }

                // An exponent needs a digit before it, so e5 fails.
                if (!foundDigit) {
                    return false;
                }

                foundExp = true;
                inExp = true;
            } else if (chars[i] == '+' || chars[i] == '-') {
                // A sign is allowed only right after e or E. foundDigit is cleared, so the
                // exponent needs a digit of its own.
                if (!inExp) {
                    return false;
                }

                inExp = false;

                foundDigit = false;
            } else {
                return false;
            }

            i++;
        }

        // Checks the last character, which the loop left unread. A final digit always makes the
        // string valid.
        if (i < chars.length) {
            if (chars[i] >= '0' && chars[i] <= '9') {
                return true;
            }

            if (chars[i] == 'e' || chars[i] == 'E') {
                return false;
            }

            if (chars[i] == '.') {
                if (foundDot || foundExp) {
                    return false;
                }

                // A trailing dot, as in 5., is accepted only after a digit, and only when no dot
                // or exponent came before it.
                return foundDigit;

            }

            // Outside an exponent, d, D, f or F may end any number that has a digit, but l or L
            // may end only a plain integer. So 12L is true, while 1.5L and 1e5L are false.
            if (!inExp) {
                if (chars[i] == 'd' ||
                        chars[i] == 'D' ||
                        chars[i] == 'f' ||
                        chars[i] == 'F') {
                    return foundDigit;

                }

                if (chars[i] == 'l' || chars[i] == 'L') {
                    return foundDigit && !foundExp && !foundDot;
                }

                return false;
            }

            return false;
        }

        // Reached when nothing is left after the loop, as for a lone + or -. That returns false,
        // because no digit was seen.
        return (!inExp && foundDigit);
    }

    /**
     * カーソルを読んでTSsbpGeofenceクラスを取得する。
     *
     * @param cursor
     * @return
     */
    private TSsbpGeofence readCursor(Cursor cursor) {
        // Maps the first readable row into one TSsbpGeofence. It returns null when the cursor is
        // null or empty, has no _id column, or every row throws while being read. A column missing
        // from the cursor leaves that field at its TSsbpGeofence default.
        TSsbpGeofence geofence;

        if (cursor == null) {
            return null;
        }

        if (cursor.getCount() < 1) {
            return null;
        }

        geofence = new TSsbpGeofence();

        // mapping.
        String id = COL_ID;
        String geofenceId = COL_GEOFENCE_ID;
        String geofenceMessage = COL_MESSAGE;
        String latitude = COL_LATITUDE;
        String longitude = COL_LONGITUDE;
        String radius = COL_RADIUS;
        String geofenceStartAt = COL_GEOFENCE_START_AT;
        String geofenceEndAt = COL_GEOFENCE_END_AT;
        String created = COL_CREATED;
        String updated = COL_UPDATED;

        int idIndex = cursor.getColumnIndex(id);
        int geofenceIdIndex = cursor.getColumnIndex(geofenceId);
        int geofenceMessageIndex = cursor.getColumnIndex(geofenceMessage);
        int latitudeIndex = cursor.getColumnIndex(latitude);
        int longitudeIndex = cursor.getColumnIndex(longitude);
        int radiusIndex = cursor.getColumnIndex(radius);
        int geofenceStartAtIndex = cursor.getColumnIndex(geofenceStartAt);
        int geofenceEndAtIndex = cursor.getColumnIndex(geofenceEndAt);
        int createdIndex = cursor.getColumnIndex(created);
        int updatedIndex = cursor.getColumnIndex(updated);

        // _id is the one required column.
        if (idIndex < 0) {
            return null;
        }

        // If a row throws, the error is logged and the next row is tried with the same object.
        // Fields already set from the failed row stay unless they are overwritten.
        while (cursor.moveToNext()) {
            try {
                geofence._id = cursor.getInt(idIndex);

                if (geofenceIdIndex >= 0) {
                    geofence.geofenceId = cursor.getString(geofenceIdIndex);
                }
                if (geofenceMessageIndex >= 0) {
                    geofence.geofenceMessage = cursor.getString(geofenceMessageIndex);
                }
                if (latitudeIndex >= 0) {
                    geofence.latitude = cursor.getString(latitudeIndex);
                }
                if (longitudeIndex >= 0) {
                    geofence.longitude = cursor.getString(longitudeIndex);
                }
                if (radiusIndex >= 0) {
                    geofence.radius = cursor.getDouble(radiusIndex);
                }
                if (geofenceStartAtIndex >= 0) {
                    geofence.geofenceStartAt = cursor.getString(geofenceStartAtIndex);
                }
                if (geofenceEndAtIndex >= 0) {
                    geofence.geofenceEndAt = cursor.getString(geofenceEndAtIndex);
                }
                if (createdIndex >= 0) {
                    geofence.created = cursor.getString(createdIndex);
                }
                if (updatedIndex >= 0) {
                    geofence.updated = cursor.getString(updatedIndex);
                }

                return geofence;
            } catch (Exception e) {
                LogUtil.rawE(TAG, "", e);
            }
        }

        return null;
    }

    /**
     * 読み込み実行
     *
     * @param cursor
     * @param deviceMonitor
     */
    private void readCursors(Cursor cursor, List<TSsbpGeofence> deviceMonitor) {
        // Appends one new TSsbpGeofence per readable row to deviceMonitor, in cursor order.
        // Nothing is added when the cursor is null or empty or has no _id column. The row count is
        // logged through the error-level logger.
        if (cursor == null) {
            return;
        }

        LogUtil.rawE(TAG, "readCursors getCount = " + cursor.getCount(), null);
        if (cursor.getCount() < 1) {
            return;
        }

        // mapping.
        String id = COL_ID;
        String geofenceId = COL_GEOFENCE_ID;
        String geofenceMessage = COL_MESSAGE;
        String latitude = COL_LATITUDE;
        String longitude = COL_LONGITUDE;
        String radius = COL_RADIUS;
        String geofenceStartAt = COL_GEOFENCE_START_AT;
        String geofenceEndAt = COL_GEOFENCE_END_AT;
        String created = COL_CREATED;
        String updated = COL_UPDATED;

        int idIndex = cursor.getColumnIndex(id);
        int geofenceIdIndex = cursor.getColumnIndex(geofenceId);
        int geofenceMessageIndex = cursor.getColumnIndex(geofenceMessage);
        int latitudeIndex = cursor.getColumnIndex(latitude);
        int longitudeIndex = cursor.getColumnIndex(longitude);
        int radiusIndex = cursor.getColumnIndex(radius);
        int geofenceStartAtIndex = cursor.getColumnIndex(geofenceStartAt);
        int geofenceEndAtIndex = cursor.getColumnIndex(geofenceEndAt);
        int createdIndex = cursor.getColumnIndex(created);
        int updatedIndex = cursor.getColumnIndex(updated);

        if (idIndex < 0) {
            return;
        }

        while (cursor.moveToNext()) {
            try {
                TSsbpGeofence geofence = new TSsbpGeofence();
                geofence._id = cursor.getInt(idIndex);

                if (geofenceIdIndex >= 0) {
                    geofence.geofenceId = cursor.getString(geofenceIdIndex);
                }
                if (geofenceMessageIndex >= 0) {
                    geofence.geofenceMessage = cursor.getString(geofenceMessageIndex);
                }
                if (latitudeIndex >= 0) {
                    geofence.latitude = cursor.getString(latitudeIndex);
                }
                if (longitudeIndex >= 0) {
                    geofence.longitude = cursor.getString(longitudeIndex);
                }
                if (radiusIndex >= 0) {
                    geofence.radius = cursor.getDouble(radiusIndex);
                }
                if (geofenceStartAtIndex >= 0) {
                    geofence.geofenceStartAt = cursor.getString(geofenceStartAtIndex);
                }
                if (geofenceEndAtIndex >= 0) {
                    geofence.geofenceEndAt = cursor.getString(geofenceEndAtIndex);
                }
                if (createdIndex >= 0) {
                    geofence.created = cursor.getString(createdIndex);
                }
                if (updatedIndex >= 0) {
                    geofence.updated = cursor.getString(updatedIndex);
                }

                // A row that throws is logged and left out, so the list can be shorter than
                // getCount.
                deviceMonitor.add(geofence);
            } catch (Exception e) {
                LogUtil.rawE(TAG, "", e);
            }
        }
    }

}
