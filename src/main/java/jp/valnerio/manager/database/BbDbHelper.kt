/*
 * Opens and versions the SDK's SQLite database through SQLiteOpenHelper. getInstance hands out a
 * single shared instance, and onCreate builds all fifteen tables in their current shape for a new
 * install. onUpgrade moves an older file forward one version step at a time. The version passed to
 * the superclass constructor is 6, and the tables that onCreate makes match what the
 * runMigrationVersionN chain produces, so a schema change needs the version raised, the CREATE
 * statement edited and a new migration step added.
 */
package jp.valnerio.manager.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import jp.valnerio.utils.LogUtil

/**
 * データベースヘルパー
 */
internal class BbDbHelper(context: Context) :
    SQLiteOpenHelper(context, "baeconbank_sdk.db", null, 6), AutoCloseable {

    internal companion object {
        const val TAG = "BbDbHelper"
        private var instance: BbDbHelper? = null
        /**
         * Uses double-checked creation under the companion's lock: the first call builds the
         * helper and later calls return it, so the context passed on later calls is not used.
         */
        internal fun getInstance(context: Context): BbDbHelper {
            return instance ?: synchronized(this) {
                instance ?: BbDbHelper(context).also {
                    instance = it
                }
            }
        }
    }

    /**
     * Both calls reach SQLiteOpenHelper.close, because AutoCloseable.close has no body. Since the
     * instance is shared, this closes the database for every holder of getInstance.
     */
    override fun close() {
        super.close()
        super<SQLiteOpenHelper>.close()
    }

    /**
     * SQLiteOpenHelper calls this only when the database has no version yet. Each table is created
     * directly in its version-6 shape, so no migration runs on a fresh install.
     */
    override fun onCreate(db: SQLiteDatabase) {
        LogUtil.d(TAG, "onCreate")
        db.execSQL("CREATE TABLE BbSettings (_id INTEGER PRIMARY KEY,apiKey TEXT,agreementTimeStamp INTEGER,userId INTEGER,extra1 TEXT,extra2 TEXT,realmDataMigrated INTEGER)")
        db.execSQL("CREATE TABLE UserStatus (_id INTEGER PRIMARY KEY,last_lon REAL,last_lat REAL,last_alt REAL,last_accuracy REAL,location_time INTEGER,range_id INTEGER,beacon_update_lon REAL,beacon_update_lat REAL,last_location_request_time INTEGER,last_scan_start_time INTEGER,last_check_exit_time INTEGER,last_check_user_status_time INTEGER,last_beacon_list_update_time INTEGER,user_status INTEGER,apikey_authorized INTEGER,last_verticalAccuracy REAL,last_send_logs_time INTEGER,location_distance_threshold REAL,mask_beacon_id INTEGER,mask_rssi INTEGER,location_digits INTEGER,attribute_params TEXT,updating_beaconlist INTEGER,last_sdk_version TEXT,last_geofence_start_time INTEGER,sendlog_error_count INTEGER,appset_id TEXT,changed_extra INTEGER,downloadgroups_expires INTEGER,content_send_limit_expires INTEGER)")
        db.execSQL("CREATE TABLE SdkConfig (_id INTEGER PRIMARY KEY,is_security_mode INTEGER,is_detect_shared_beacon INTEGER,is_terms_agreed INTEGER,is_agreement_not_required INTEGER,disable_behavior_log INTEGER,scan_duration INTEGER,scan_interval INTEGER,geofence_duration INTEGER,geofence_interval INTEGER,locationlog_interval INTEGER,correct_imm REAL,correct_near REAL,scan_by_distance_interval INTEGER,get_status_interval INTEGER,disable_realtime_sendlogs INTEGER,max_number_of_logs INTEGER,disable_location_on_exitlog INTEGER,ble_scan_mode INTEGER,location_priority INTEGER,location_interval_millis INTEGER,location_fastest_interval_millis INTEGER,send_logs_interval INTEGER,update_beacons_interval INTEGER,disable_unlisted_beacon_inquiries INTEGER,conditional_content_request_interval INTEGER,conditional_content_location_valid_period INTEGER,enable_debug_mode INTEGER,beacon_list_json TEXT,location_min_update_distance_meters REAL)")
        db.execSQL("CREATE TABLE TargetBeaconInfo (_id INTEGER PRIMARY KEY,wildcard_id INTEGER,name TEXT,uuid TEXT,major INTEGER,minor INTEGER,latitude REAL,longitude REAL,altitude REAL,address TEXT,proximity TEXT,last_detected INTEGER,priority INTEGER,target_beacon INTEGER,content_popup_ng INTEGER,group_ids TEXT,attributes_json TEXT,wildcard_detected INTEGER,downloadgroup_beacon INTEGER)")
        db.execSQL("CREATE TABLE GeofenceInfo (_id INTEGER PRIMARY KEY,name TEXT,latitude REAL,longitude REAL,altitude REAL,address REAL,proximity INTEGER,last_detected INTEGER,priority INTEGER,target_beacon INTEGER,group_ids TEXT)")
        db.execSQL("CREATE TABLE BeaconGroup (_id INTEGER PRIMARY KEY,name TEXT,type TEXT,extra_info TEXT,content_id_list TEXT,usergroup_id_list TEXT,conditional_content_id_list TEXT)")
        // UserGroup is the only table with a composite key, so the same _id may appear once for
        // each group_id.
        db.execSQL("CREATE TABLE UserGroup (_id INTEGER,name TEXT,extra_info TEXT,group_id INTEGER,content_id_list TEXT,conditional_content_id_list TEXT,PRIMARY KEY(_id, group_id))")
        db.execSQL("CREATE TABLE Contents (_id INTEGER PRIMARY KEY,content_url TEXT,content_rich_url TEXT,content_image_url TEXT,content_title TEXT,content_message TEXT,content_thumbnail_rect TEXT,content_popup_interval INTEGER,content_popup_event INTEGER,content_pub_from TEXT,content_pub_to TEXT,conditional_content_expires INTEGER)")
        db.execSQL("CREATE TABLE ContentSendSetting (_id INTEGER PRIMARY KEY,contents_id INTEGER,popup_day TEXT,popup_start_time TEXT,popup_end_time TEXT,is_nopop_natlholiday INTEGER,nopop_date TEXT)")
        db.execSQL("CREATE TABLE CachedBeacon (_id INTEGER PRIMARY KEY,uuid TEXT,major INTEGER,minor INTEGER,address TEXT,last_detected INTEGER,rssi INTEGER,latitude REAL,longitude REAL,altitude REAL,accuracy REAL,vertical_accuracy REAL,timelag INTEGER,detected_distance REAL,beacon_id INTEGER)")
        // Holiday and ExceededLimitContent declare no key, so the schema itself allows duplicate
        // rows in them.
        db.execSQL("CREATE TABLE Holiday (date TEXT)")
        db.execSQL("CREATE TABLE BeaconLog (_id INTEGER PRIMARY KEY,log_kind INTEGER,event_kind INTEGER,date_time INTEGER,beacon_id INTEGER,noticed INTEGER,latitude REAL,longitude REAL,accuracy_horizontal REAL,accuracy_vertical REAL,timelag INTEGER,uuid TEXT,major INTEGER,minor INTEGER,address TEXT,altitude REAL,timezone TEXT,rssi INTEGER,group_ids TEXT,debug TEXT,wildcard_beacon_id INTEGER,detected_distance REAL)")
        db.execSQL("CREATE TABLE ContentsLog (_id INTEGER PRIMARY KEY,log_category INTEGER,contents_id INTEGER,beacon_id INTEGER,group_id INTEGER,usergroup_id INTEGER,detected_time INTEGER,timezone TEXT,latitude REAL,longitude REAL,altitude REAL,accuracy_horizontal REAL,accuracy_vertical REAL,timelag INTEGER)")
        db.execSQL("CREATE TABLE LocationLog (_id INTEGER PRIMARY KEY,event_kind INTEGER,latitude REAL,longitude REAL,altitude REAL,acch REAL,acca REAL,location_date INTEGER,local_time INTEGER,timezone TEXT,debug TEXT)")
        db.execSQL("CREATE TABLE ExceededLimitContent (exceededLimitContentId INTEGER)")
    }

    /**
     * The checks are separate ifs, not else-ifs, so every step above oldVersion runs in ascending
     * order. For example, oldVersion 3 runs the steps for 4, 5 and 6. SQLiteOpenHelper runs this
     * inside a transaction, so a step that throws rolls back every step and leaves the stored
     * version unchanged.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        LogUtil.d(TAG, "onUpgrade oldVersion:$oldVersion newVersion:$newVersion")

        // バージョン1から2へのマイグレーション
        if (oldVersion < 2) {
            // This step must precede step 4, because step 4 copies conditional_content_id_list,
            // which this step adds.
            runMigrationVersion2(db)
        }

        if (oldVersion < 3) {
            runMigrationVersion3(db)
        }

        if (oldVersion < 4) {
            runMigrationVersion4(db)
        }

        if (oldVersion < 5) {
            runMigrationVersion5(db)
        }

        if (oldVersion < 6) {
            runMigrationVersion6(db)
        }
    }

    /**
     * Rows that already exist receive '' in the new columns. Tables made by onCreate have no such
     * DEFAULT, so their rows hold NULL unless the insert supplies a value.
     */
    fun runMigrationVersion2(db: SQLiteDatabase) {
        LogUtil.d(TAG, "DB Migration v1 -> v2")

        // BeaconGroupテーブルにconditional_content_id_listカラムを追加
        db.execSQL("ALTER TABLE BeaconGroup ADD conditional_content_id_list TEXT DEFAULT ''")
        // UserGroupテーブルにconditional_content_id_listカラムを追加
        db.execSQL("ALTER TABLE UserGroup ADD conditional_content_id_list TEXT DEFAULT ''")
    }

    /**
     * Rows that already exist get 0 in each added integer column.
     */
    fun runMigrationVersion3(db: SQLiteDatabase) {
        LogUtil.d(TAG, "DB Migration v2 -> v3")

        // Contentsテーブルにconditional_content_expiresカラムを追加
        db.execSQL("ALTER TABLE Contents ADD conditional_content_expires INTEGER DEFAULT 0")
        // SdkConfigテーブルにconditional_content_request_interval, conditional_content_location_valid_periodカラムを追加
        db.execSQL("ALTER TABLE SdkConfig ADD conditional_content_request_interval INTEGER DEFAULT 0")
        db.execSQL("ALTER TABLE SdkConfig ADD conditional_content_location_valid_period INTEGER DEFAULT 0")
    }

    /**
     * SQLite's ALTER TABLE cannot add a primary key, so UserGroup is rebuilt. Its rows are copied
     * to UserGroup_temp, the table is dropped and recreated with PRIMARY KEY(_id, group_id), and
     * the rows are copied back. If two old rows share both _id and group_id, the copy back fails
     * on the constraint and the whole upgrade rolls back.
     */
    fun runMigrationVersion4(db: SQLiteDatabase) {
        LogUtil.d(TAG, "DB Migration v3 -> v4")

        // 1. 現在のデータを確認
        val cursor = db.rawQuery("SELECT * FROM UserGroup", arrayOf())
        // The row count and rows are logged before and after the rebuild, so the two counts can be
        // compared in the log.
        LogUtil.d(TAG, "元レコード数: ${cursor.count}")
        // getColumnIndexOrThrow throws IllegalArgumentException for an absent column, so every
        // column read here must already exist at version 3.
        while (cursor.moveToNext()) {
            val id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"))
            val groupId = cursor.getLong(cursor.getColumnIndexOrThrow("group_id"))
            val name = cursor.getString(cursor.getColumnIndexOrThrow("name"))
            val extraInfo = cursor.getString(cursor.getColumnIndexOrThrow("extra_info"))
            val contentIdList = cursor.getString(cursor.getColumnIndexOrThrow("content_id_list"))
            LogUtil.d(TAG, "${id} ${groupId} ${name} ${extraInfo} [${contentIdList}]")
        }
        // Closes the cursor before the table it reads is dropped.
        cursor.close()

        // 2. 一時テーブルを作成
        db.execSQL("CREATE TABLE UserGroup_temp (_id INTEGER,name TEXT,extra_info TEXT,group_id INTEGER,content_id_list TEXT,conditional_content_id_list TEXT)")

        // 3. データをコピー
        db.execSQL("INSERT INTO UserGroup_temp SELECT _id, name, extra_info, group_id, content_id_list, conditional_content_id_list FROM UserGroup")

        // 4. 元テーブルを削除
        db.execSQL("DROP TABLE IF EXISTS UserGroup")

        // 5. 新しいテーブルを作成
        db.execSQL("CREATE TABLE UserGroup (_id INTEGER,name TEXT,extra_info TEXT,group_id INTEGER,content_id_list TEXT,conditional_content_id_list TEXT,PRIMARY KEY(_id, group_id))")

        // 6. データを戻す
        db.execSQL("INSERT INTO UserGroup SELECT _id, name, extra_info, group_id, content_id_list, conditional_content_id_list FROM UserGroup_temp")

        // 7. 一時テーブルを削除
        db.execSQL("DROP TABLE IF EXISTS UserGroup_temp")
        // 8. 新しいデータを確認
        val newCursor = db.rawQuery("SELECT * FROM UserGroup", arrayOf())
        // A count equal to the earlier one shows that no row was lost in the copy.
        LogUtil.d(TAG, "新レコード数: ${newCursor.count}")

        while (newCursor.moveToNext()) {
            val id = newCursor.getLong(newCursor.getColumnIndexOrThrow("_id"))
            val groupId = newCursor.getLong(newCursor.getColumnIndexOrThrow("group_id"))
            val name = newCursor.getString(newCursor.getColumnIndexOrThrow("name"))
            val extraInfo = newCursor.getString(newCursor.getColumnIndexOrThrow("extra_info"))
            val contentIdList = newCursor.getString(newCursor.getColumnIndexOrThrow("content_id_list"))
            LogUtil.d(TAG, "${id} ${groupId} ${name} ${extraInfo} [${contentIdList}]")
        }
        newCursor.close()
    }

    /**
     * ExceededLimitContent is created here and also in onCreate, so both upgraded and new
     * databases have it.
     */
    fun runMigrationVersion5(db: SQLiteDatabase) {
        LogUtil.d(TAG, "DB Migration v4 -> v5")

        // UserStatusテーブルにdownloadgroups_expires、content_send_limit_expiresカラムを追加
        db.execSQL("ALTER TABLE UserStatus ADD downloadgroups_expires INTEGER DEFAULT 0")

        // TargetBeaconInfoテーブルにdownloadgroup_beaconカラムを追加
        db.execSQL("ALTER TABLE TargetBeaconInfo ADD downloadgroup_beacon INTEGER DEFAULT 0")

        // Existing UserStatus rows get 0 in both of the new expiry columns.
        db.execSQL("ALTER TABLE UserStatus ADD content_send_limit_expires INTEGER DEFAULT 0")

        // 配信制限に達したコンテンツを保持するテーブルを追加
        db.execSQL("CREATE TABLE ExceededLimitContent (exceededLimitContentId INTEGER)")
    }

    /**
     * Existing SdkConfig rows get 0 for enable_debug_mode, '' for beacon_list_json and 0.0 for
     * location_min_update_distance_meters.
     */
    fun runMigrationVersion6(db: SQLiteDatabase) {
        LogUtil.d(TAG, "DB Migration v5 -> v6")

        // SdkConfigテーブルにenable_debug_modeカラムを追加
        db.execSQL("ALTER TABLE SdkConfig ADD enable_debug_mode INTEGER DEFAULT 0")

        // SdkConfigテーブルにbeacon_list_jsonカラムを追加
        db.execSQL("ALTER TABLE SdkConfig ADD beacon_list_json TEXT DEFAULT ''")

        // SdkConfigテーブルにlocation_min_update_distance_metersカラムを追加
        db.execSQL("ALTER TABLE SdkConfig ADD location_min_update_distance_meters REAL DEFAULT 0.0")
    }
}
