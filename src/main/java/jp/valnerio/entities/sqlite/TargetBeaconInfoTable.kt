/*
 * Defines the TargetBeaconInfo table of beacons and converts a LocalTargetBeaconInfo into
 * ContentValues for writing a row. Unlike the log and config tables, the row id comes from the
 * object itself, so writing the same beacon twice aims at the same primary key. The detection time
 * is stored as an INTEGER made by dividing the object's time value by 1000. Group ids and
 * attributes are stored as TEXT exactly as the object holds them.
 */
package jp.valnerio.entities.sqlite

import android.content.ContentValues
import jp.valnerio.entities.local.LocalTargetBeaconInfo

/**
 * 対象ビーコンを保存するテーブル
 */
class TargetBeaconInfoTable {
    companion object {
        const val TABLE_NAME = "TargetBeaconInfo"

        /**
         * INTEGER PRIMARY KEY, filled from local.id by getContentValues. A second insert with an
         * id already present breaks the key constraint unless a conflict rule handles it.
         */
        const val COLUMN_ID = "_id"
        const val COLUMN_WILDCARD_ID = "wildcard_id"
        const val COLUMN_NAME = "name"
        const val COLUMN_UUID = "uuid"
        const val COLUMN_MAJOR = "major"
        const val COLUMN_MINOR = "minor"
        const val COLUMN_LATITUDE = "latitude"
        const val COLUMN_LONGITUDE = "longitude"
        const val COLUMN_ALTITUDE = "altitude"
        const val COLUMN_ADDRESS = "address"
        const val COLUMN_PROXIMITY = "proximity"
        /**
         * Holds the scaled time value built in getContentValues from lastDetected, or NULL when
         * there was none.
         */
        const val COLUMN_LAST_DETECTED = "last_detected"
        const val COLUMN_PRIORITY = "priority"
        const val COLUMN_TARGET_BEACON = "target_beacon"
        const val COLUMN_CONTENT_POPUP_NG = "content_popup_ng"
        /**
         * Group ids are kept as one TEXT value taken from local.groupIds as given. This table does
         * not split or check it.
         */
        const val COLUMN_GROUP_IDS = "group_ids"
        const val COLUMN_ATTRIBUTES_JSON = "attributes_json"
        const val COLUMN_WILDCARD_DETECTED = "wildcard_detected"
        const val COLUMN_DOWNLOADGROUP_BEACON = "downloadgroup_beacon"

        const val SQL_CREATE_ENTRIES =
            "CREATE TABLE $TABLE_NAME (" +
                    "$COLUMN_ID INTEGER PRIMARY KEY," +
                    "$COLUMN_WILDCARD_ID INTEGER," +
                    "$COLUMN_NAME TEXT," +
                    "$COLUMN_UUID TEXT," +
                    "$COLUMN_MAJOR INTEGER," +
                    "$COLUMN_MINOR INTEGER," +
                    "$COLUMN_LATITUDE REAL," +
                    "$COLUMN_LONGITUDE REAL," +
                    "$COLUMN_ALTITUDE REAL," +
                    "$COLUMN_ADDRESS TEXT," +
                    "$COLUMN_PROXIMITY TEXT," +
                    "$COLUMN_LAST_DETECTED INTEGER," +
                    "$COLUMN_PRIORITY INTEGER," +
                    "$COLUMN_TARGET_BEACON INTEGER," +
                    "$COLUMN_CONTENT_POPUP_NG INTEGER," +
                    "$COLUMN_GROUP_IDS TEXT," +
                    "$COLUMN_ATTRIBUTES_JSON TEXT," +
                    "$COLUMN_WILDCARD_DETECTED INTEGER," +
                    "$COLUMN_DOWNLOADGROUP_BEACON INTEGER" +
                    ")"

        const val SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS $TABLE_NAME"

        /**
         * Unlike the other tables here, this map includes _id, so each write carries its own key.
         */
        fun getContentValues(local: LocalTargetBeaconInfo): ContentValues {
            return ContentValues().apply {
                // Writing the id explicitly means the caller supplies the primary key instead of
                // SQLite. If local.id is null, SQLite assigns a rowid, just as it would if the key
                // were left out.
                put(COLUMN_ID, local.id)
                put(COLUMN_NAME, local.name)
                put(COLUMN_WILDCARD_ID, local.wildCardId)
                put(COLUMN_NAME, local.name)
                put(COLUMN_UUID, local.uuid)
                put(COLUMN_MAJOR, local.major)
                put(COLUMN_MINOR, local.minor)
                put(COLUMN_LATITUDE, local.latitude)
                put(COLUMN_LONGITUDE, local.longitude)
                put(COLUMN_ALTITUDE, local.altitude)
                put(COLUMN_ADDRESS, local.address)
                put(COLUMN_PROXIMITY, local.proximity)
                // A null lastDetected stores NULL. Otherwise its time value is divided by 1000:
                // with whole-number types, 1234567 becomes 1234 and the remainder is dropped.
                put(COLUMN_LAST_DETECTED, if (local.lastDetected != null) local.lastDetected?.time?.let { it / 1000 } else null)
                put(COLUMN_PRIORITY, local.priority)
                put(COLUMN_TARGET_BEACON, local.targetBeacon)
                put(COLUMN_CONTENT_POPUP_NG, local.contentPopupNg)
                // groupIds and attributesJson are written as they are. No list joining happens
                // here, unlike in UserGroupTable.
                put(COLUMN_GROUP_IDS, local.groupIds)
                put(COLUMN_ATTRIBUTES_JSON, local.attributesJson)
                put(COLUMN_WILDCARD_DETECTED, local.wildcardDetected)
                put(COLUMN_DOWNLOADGROUP_BEACON, local.downloadGroupBeacon)
            }
        }
    }
}
