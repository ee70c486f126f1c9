/*
 * A singleton data-access object that reads, trims and inserts rows in three SQLite log tables,
 * BeaconLog, ContentsLog and LocationLog, through the shared SQLiteManager. Each internal method
 * enters sqliteManager.lock, opens a database handle, does its work and closes the handle before
 * leaving the lock, so calls from different threads run one after another. Read paths turn each
 * cursor row into a local entity with one of the three private row mappers. The trimming and
 * deleting methods sort by each table's time column and remove rows by _id, while the register
 * methods build an entity and insert the ContentValues that the matching table helper produces.
 * Each method catches exceptions and only logs them under the tag "SQLiteManager", so callers see
 * a failure only as a shorter list or a missing row.
 */
package jp.valnerio.dao

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import java.util.Calendar
import jp.valnerio.entities.local.LocalBeaconLog
import jp.valnerio.entities.local.LocalContentsLog
import jp.valnerio.entities.local.LocalLocationLog
import jp.valnerio.entities.sqlite.BeaconLogTable
import jp.valnerio.entities.sqlite.ContentsLogTable
import jp.valnerio.entities.sqlite.LocationLogTable
import jp.valnerio.enumurate.BeaconEvent
import jp.valnerio.enumurate.ContentLogCategory
import jp.valnerio.enumurate.TargetBeaconFlag
import jp.valnerio.manager.database.SQLiteManager

/**
 * The constructor is private, so the one instance is created and handed out by the companion's
 * getInstance.
 */
class LogDao {
    private constructor()

    /**
     * Shared manager whose lock object serializes every database call in this class; each method
     * calls open() for a fresh handle and closes it again, so no handle is kept between calls.
     */
    private val sqliteManager = SQLiteManager.getInstance()

    /**
     * Maps the cursor's current row to a LocalBeaconLog by column name, so the column order of
     * SELECT * does not matter. getColumnIndexOrThrow throws if a column is missing, and the
     * caller's catch then ends the loop early. The constructor arguments are positional, so they
     * must stay in the same order as LocalBeaconLog's parameters.
     */
    private fun getLocalBeaconLogInstance(cursor: Cursor): LocalBeaconLog {
        val id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"))
        val logKind = cursor.getInt(cursor.getColumnIndexOrThrow("log_kind"))
        val eventKind = cursor.getInt(cursor.getColumnIndexOrThrow("event_kind"))
        val dateTime = cursor.getLong(cursor.getColumnIndexOrThrow("date_time"))
        val beaconId = cursor.getLong(cursor.getColumnIndexOrThrow("beacon_id"))
        val noticed = cursor.getInt(cursor.getColumnIndexOrThrow("noticed"))
        val latitude = cursor.getDouble(cursor.getColumnIndexOrThrow("latitude"))
        val longitude = cursor.getDouble(cursor.getColumnIndexOrThrow("longitude"))
        val accuracyHorizontal = cursor.getFloat(cursor.getColumnIndexOrThrow("accuracy_horizontal"))
        val accuracyVertical = cursor.getFloat(cursor.getColumnIndexOrThrow("accuracy_vertical"))
        val timelag = cursor.getLong(cursor.getColumnIndexOrThrow("timelag"))
        val uuid = cursor.getString(cursor.getColumnIndexOrThrow("uuid"))
        val major = cursor.getInt(cursor.getColumnIndexOrThrow("major"))
        val minor = cursor.getInt(cursor.getColumnIndexOrThrow("minor"))
        val address = cursor.getString(cursor.getColumnIndexOrThrow("address"))
        val altitude = cursor.getDouble(cursor.getColumnIndexOrThrow("altitude"))
        val timezone = cursor.getString(cursor.getColumnIndexOrThrow("timezone"))
        val rssi = cursor.getInt(cursor.getColumnIndexOrThrow("rssi"))
        val groupIds = cursor.getString(cursor.getColumnIndexOrThrow("group_ids"))
        val debug = cursor.getString(cursor.getColumnIndexOrThrow("debug"))
        val wildcardBeaconId = cursor.getLong(cursor.getColumnIndexOrThrow("wildcard_beacon_id"))
        val detectedDistance = cursor.getFloat(cursor.getColumnIndexOrThrow("detected_distance"))
        return LocalBeaconLog(id, logKind, eventKind, dateTime, beaconId, noticed, latitude, longitude, accuracyHorizontal, accuracyVertical, timelag, uuid, major, minor, address, altitude, timezone, rssi, groupIds, debug, wildcardBeaconId, detectedDistance)
    }

    /**
     * Row mapper for ContentsLog that works the same way as the beacon mapper. Note that
     * usergroup_id has no underscore between "user" and "group", and the arguments are passed by
     * position.
     */
    private fun getLocalContentsLogInstance(cursor: Cursor): LocalContentsLog {
        val id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"))
        val logCategory = cursor.getInt(cursor.getColumnIndexOrThrow("log_category"))
        val contentsId = cursor.getLong(cursor.getColumnIndexOrThrow("contents_id"))
        val beaconId = cursor.getLong(cursor.getColumnIndexOrThrow("beacon_id"))
        val groupId = cursor.getLong(cursor.getColumnIndexOrThrow("group_id"))
        val userGroupId = cursor.getLong(cursor.getColumnIndexOrThrow("usergroup_id"))
        val detectedTime = cursor.getLong(cursor.getColumnIndexOrThrow("detected_time"))
        val timezone = cursor.getString(cursor.getColumnIndexOrThrow("timezone"))
        val latitude = cursor.getDouble(cursor.getColumnIndexOrThrow("latitude"))
        val longitude = cursor.getDouble(cursor.getColumnIndexOrThrow("longitude"))
        val altitude = cursor.getDouble(cursor.getColumnIndexOrThrow("altitude"))
        val accuracyHorizontal = cursor.getFloat(cursor.getColumnIndexOrThrow("accuracy_horizontal"))
        val accuracyVertical = cursor.getFloat(cursor.getColumnIndexOrThrow("accuracy_vertical"))
        val timelag = cursor.getLong(cursor.getColumnIndexOrThrow("timelag"))
        return LocalContentsLog(id, logCategory, contentsId, beaconId, groupId, userGroupId, detectedTime, timezone, latitude, longitude, altitude, accuracyHorizontal, accuracyVertical, timelag)
    }

    /**
     * Row mapper for LocationLog. The acch and acca columns are read as floats and passed through
     * unchanged, in the constructor's positional order.
     */
    private fun getLocalLocationLogInstance(cursor: Cursor): LocalLocationLog {
        val id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"))
        val eventKind = cursor.getInt(cursor.getColumnIndexOrThrow("event_kind"))
        val latitude = cursor.getDouble(cursor.getColumnIndexOrThrow("latitude"))
        val longitude = cursor.getDouble(cursor.getColumnIndexOrThrow("longitude"))
        val altitude = cursor.getDouble(cursor.getColumnIndexOrThrow("altitude"))
        val acch = cursor.getFloat(cursor.getColumnIndexOrThrow("acch"))
        val acca = cursor.getFloat(cursor.getColumnIndexOrThrow("acca"))
        val locationDate = cursor.getLong(cursor.getColumnIndexOrThrow("location_date"))
        val localTime = cursor.getLong(cursor.getColumnIndexOrThrow("local_time"))
        val timezone = cursor.getString(cursor.getColumnIndexOrThrow("timezone"))
        val debug = cursor.getString(cursor.getColumnIndexOrThrow("debug"))
        return LocalLocationLog(id, eventKind, latitude, longitude, altitude, acch, acca, locationDate, localTime, timezone, debug)
    }

    /**
     * Returns at most limit BeaconLog rows with date_time at or before the given time, newest
     * first. For example, with rows at 900, 1000 and 1100, before=1000 and limit=2 give [1000,
     * 900]. A limit of zero or less returns an empty list without opening the database.
     */
    internal fun getBeaconLogsDescending(before: Long, limit: Long): List<LocalBeaconLog> {
        if (limit <= 0) return ArrayList<LocalBeaconLog>()
        val beaconLogList = ArrayList<LocalBeaconLog>()
        synchronized(sqliteManager.lock) {
            var db: SQLiteDatabase? = null
            try {
                db = sqliteManager.open().readableDatabase
                // limit is a Long placed straight into the SQL text, while before is passed as a
                // bound argument and is compared as text converted by SQLite's column affinity.
                val query = "SELECT * FROM BeaconLog WHERE date_time <= ? ORDER BY date_time DESC LIMIT $limit"
                val cursor = db.rawQuery(query, arrayOf(before.toString()))
                while (cursor.moveToNext()) {
                    beaconLogList.add(getLocalBeaconLogInstance(cursor))
                }
                cursor.close()
            } catch (e: Exception) {
                // On an exception the list keeps whatever rows were mapped before the failure, and
                // that partial list is returned.
                Log.d("SQLiteManager", "execute exception: $e")
            }
            // The handle is closed after the try/catch but still inside the lock, so the next
            // caller never sees a half-closed database.
            db?.close()
        }
        return beaconLogList
    }

    /**
     * Same pattern as getBeaconLogsDescending, but on ContentsLog ordered and filtered by
     * detected_time. For example, limit=1 returns only the single newest row at or before the
     * given time.
     */
    internal fun getContentsLogsDescending(before: Long, limit: Long): List<LocalContentsLog> {
        if (limit <= 0) return ArrayList<LocalContentsLog>()
        val contentsLogList = ArrayList<LocalContentsLog>()
        synchronized(sqliteManager.lock) {
            var db: SQLiteDatabase? = null
            try {
                db = sqliteManager.open().readableDatabase
                val query = "SELECT * FROM ContentsLog WHERE detected_time <= ? ORDER BY detected_time DESC LIMIT $limit"
                val cursor = db.rawQuery(query, arrayOf(before.toString()))
                while (cursor.moveToNext()) {
                    contentsLogList.add(getLocalContentsLogInstance(cursor))
                }
                cursor.close()
            } catch (e: Exception) {
                Log.d("SQLiteManager", "execute exception: $e")
            }
            db?.close()
        }
        return contentsLogList
    }

    /**
     * Same pattern on LocationLog, filtered and ordered by location_date. deleteLocationLog uses
     * this method to gather the ids it will delete.
     */
    internal fun getLocationLogsDescending(before: Long, limit: Long): List<LocalLocationLog> {
        if (limit <= 0) return ArrayList<LocalLocationLog>()
        val locationLogList = ArrayList<LocalLocationLog>()
        synchronized(sqliteManager.lock) {
            var db: SQLiteDatabase? = null
            try {
                db = sqliteManager.open().readableDatabase
                val query = "SELECT * FROM LocationLog WHERE location_date <= ? ORDER BY location_date DESC LIMIT $limit"
                val cursor = db.rawQuery(query, arrayOf(before.toString()))
                while (cursor.moveToNext()) {
                    locationLogList.add(getLocalLocationLogInstance(cursor))
                }
                cursor.close()
            } catch (e: Exception) {
                Log.d("SQLiteManager", "execute exception: $e")
            }
            db?.close()
        }
        return locationLogList
    }

    /**
     * Reads every BeaconLog row at or before the given time, newest first. It returns the first
     * limit rows and deletes all older ones, all in one write transaction, and rows after that
     * time are left alone. For example, rows at 500, 400 and 300 with before=500 and limit=2
     * return [500, 400] and delete 300. There is no early return for limit <= 0: count < limit is
     * then false from the first row on, so every matching row is deleted and the list comes back
     * empty.
     */
    internal fun getBeaconLogsDescendingAndDeleteRest(before: Long, limit: Long): List<LocalBeaconLog> {
        val beaconLogList = ArrayList<LocalBeaconLog>()
        synchronized(sqliteManager.lock) {
            var db: SQLiteDatabase? = null
            try {
                db = sqliteManager.open().writableDatabase
                // The transaction makes the deletions all-or-nothing. If anything throws before
                // setTransactionSuccessful, endTransaction rolls back the deletions, yet the rows
                // already collected are still returned.
                db?.beginTransaction()

                val query = "SELECT * FROM BeaconLog WHERE date_time <= ? ORDER BY date_time DESC"
                val cursor = db.rawQuery(query, arrayOf(before.toString()))
                var count = 0
                while (cursor.moveToNext()) {
                    val beaconLog = getLocalBeaconLogInstance(cursor)
                    // count counts every row visited, not only the kept ones, so it equals the
                    // number of newer rows already seen.
                    if (count < limit) {
                        beaconLogList.add(beaconLog)
                    } else {
                        db.delete("BeaconLog", "_id = ?", arrayOf(beaconLog.id.toString()))
                    }
                    count++
                }
                cursor.close()
                db?.setTransactionSuccessful()
            } catch(e: Exception) {
                Log.d("SQLiteManager", "executeTransaction exception: $e")
            } finally {
                // endTransaction runs in finally, so the transaction always ends. It commits only
                // when setTransactionSuccessful was reached, and otherwise it rolls back.
                db?.endTransaction()
            }
            db?.close()
        }
        return beaconLogList
    }

    /**
     * ContentsLog version of the keep-newest-and-delete-rest pass, keyed on detected_time. With
     * limit=0 it deletes every row at or before the given time and returns an empty list.
     */
    internal fun getContentsLogsDescendingAndDeleteRest(before: Long, limit: Long): List<LocalContentsLog> {
        val contentsLogList = ArrayList<LocalContentsLog>()
        synchronized(sqliteManager.lock) {
            var db: SQLiteDatabase? = null
            try {
                db = sqliteManager.open().writableDatabase
                db?.beginTransaction()

                val query = "SELECT * FROM ContentsLog WHERE detected_time <= ? ORDER BY detected_time DESC"
                val cursor = db.rawQuery(query, arrayOf(before.toString()))
                var count = 0
                while (cursor.moveToNext()) {
                    val contentsLog = getLocalContentsLogInstance(cursor)
                    if (count < limit) {
                        contentsLogList.add(contentsLog)
                    } else {
                        db.delete("ContentsLog", "_id = ?", arrayOf(contentsLog.id.toString()))
                    }
                    count++
                }
                cursor.close()
                db?.setTransactionSuccessful()
            } catch(e: Exception) {
                Log.d("SQLiteManager", "executeTransaction exception: $e")
            } finally {
                db?.endTransaction()
            }
            db?.close()
        }
        return contentsLogList
    }

    /**
     * LocationLog version of the same pass, keyed on location_date, with the same transaction and
     * rollback rules.
     */
    internal fun getLocationLogsDescendingAndDeleteRest(before: Long, limit: Long): List<LocalLocationLog> {
        val locationLogList = ArrayList<LocalLocationLog>()
        synchronized(sqliteManager.lock) {
            var db: SQLiteDatabase? = null
            try {
                db = sqliteManager.open().writableDatabase
                db?.beginTransaction()

                val query = "SELECT * FROM LocationLog WHERE location_date <= ? ORDER BY location_date DESC"
                val cursor = db.rawQuery(query, arrayOf(before.toString()))
                var count = 0
                while (cursor.moveToNext()) {
                    val locationLog = getLocalLocationLogInstance(cursor)
                    if (count < limit) {
                        locationLogList.add(locationLog)
                    } else {
                        db.delete("LocationLog", "_id = ?", arrayOf(locationLog.id.toString()))
                    }
                    count++
                }
                cursor.close()
                db?.setTransactionSuccessful()
            } catch(e: Exception) {
                Log.d("SQLiteManager", "executeTransaction exception: $e")
            } finally {
                db?.endTransaction()
            }
            db?.close()
        }
        return locationLogList
    }

    /**
     * Deletes LocationLog rows with location_date at or before the given time in two phases. It
     * first reads up to 100000 of them through getLocationLogsDescending, which takes and releases
     * the lock itself, then takes the lock again and deletes each row by _id in one transaction.
     * Rows beyond the 100000 newest matches stay in the table until a later call. Rows that arrive
     * between the two phases are also left in place.
     */
    internal fun deleteLocationLog(before: Long) {
        val locationLogList = getLocationLogsDescending(before, 100000L)

        synchronized(sqliteManager.lock) {
            var db: SQLiteDatabase? = null
            try {
                db = sqliteManager.open().writableDatabase
                db?.beginTransaction()

                // The delete is issued one row at a time by _id, inside the single transaction, so
                // a failure on any row rolls back the whole batch.
                for (locationLog in locationLogList) {
                    db.delete("LocationLog", "_id = ?", arrayOf(locationLog.id.toString()))
                }

                db?.setTransactionSuccessful()
            } catch(e: Exception) {
                Log.d("SQLiteManager", "executeTransaction exception: $e")
            } finally {
                db?.endTransaction()
            }
            db?.close()
        }
    }

    /**
     * BeaconLog counterpart of deleteLocationLog. It is keyed on date_time and has the same
     * 100000-row cap per call.
     */
    internal fun deleteBeaconLog(before: Long) {
        val beaconLogList = getBeaconLogsDescending(before, 100000L)

        synchronized(sqliteManager.lock) {
            var db: SQLiteDatabase? = null
            try {
                db = sqliteManager.open().writableDatabase
                db?.beginTransaction()

                for (beaconLog in beaconLogList) {
                    db.delete("BeaconLog", "_id = ?", arrayOf(beaconLog.id.toString()))
                }

                db?.setTransactionSuccessful()
            } catch(e: Exception) {
                Log.d("SQLiteManager", "executeTransaction exception: $e")
            } finally {
                db?.endTransaction()
            }
            db?.close()
        }
    }

    /**
     * ContentsLog counterpart of deleteLocationLog. It is keyed on detected_time and has the same
     * cap and two-phase locking.
     */
    internal fun deleteContentsLog(before: Long) {
        val contentsLogList = getContentsLogsDescending(before, 100000L)

        synchronized(sqliteManager.lock) {
            var db: SQLiteDatabase? = null
            try {
                db = sqliteManager.open().writableDatabase
                db?.beginTransaction()

                for (contentsLog in contentsLogList) {
                    db.delete("ContentsLog", "_id = ?", arrayOf(contentsLog.id.toString()))
                }

                db?.setTransactionSuccessful()
            } catch(e: Exception) {
                Log.d("SQLiteManager", "executeTransaction exception: $e")
            } finally {
                db?.endTransaction()
            }
            db?.close()
        }
    }

    /**
     * Inserts one beacon detection row. The enum arguments are stored as their flag values,
     * beaconDbId goes into the beacon_id column, and the nullable location and rssi values are
     * handed to the entity as given. Fields not named here, such as uuid, major, minor and debug,
     * take LocalBeaconLog's defaults. If the insert fails, the exception is logged and the
     * transaction is rolled back, and the caller is not told.
     */
    internal fun registerBeaconLog(targetBeaconFlg: TargetBeaconFlag, beaconEvent: BeaconEvent, dateTime: Long, beaconDbId: Long,
                            address: String, noticed: Int, latitude: Double?, longitude: Double?,
                            altitude: Double?, accuracyHorizontal: Float?, accuracyVertical: Float?,
                            timeLag: Long, rssi: Int?, groupIds: String, wildcardBeaconId: Long, detectedDistance: Float) {
        synchronized(sqliteManager.lock) {
            var db: SQLiteDatabase? = null
            try {
                db = sqliteManager.open().writableDatabase
                db?.beginTransaction()
                val beaconLog = LocalBeaconLog(
                    logKind = targetBeaconFlg.flag,
                    eventKind = beaconEvent.flag,
                    dateTime = dateTime,
                    beaconId = beaconDbId,
                    noticed = noticed,
                    latitude = latitude,
                    longitude = longitude,
                    accuracyHorizontal = accuracyHorizontal,
                    accuracyVertical = accuracyVertical,
                    timeLag = timeLag,
                    address = address,
                    altitude = altitude,
                    rssi = rssi,
                    groupIds = groupIds,
                    wildcardBeaconId = wildcardBeaconId,
                    detectedDistance = detectedDistance)
                // Column mapping is left to BeaconLogTable, so a new entity field reaches the
                // table only if that helper writes it.
                val insertValues = BeaconLogTable.getContentValues(beaconLog)
                // insertOrThrow raises an error instead of returning -1, which sends a failed
                // insert into the catch and leaves the transaction unmarked.
                db.insertOrThrow("BeaconLog", null, insertValues)
                db?.setTransactionSuccessful()
            } catch(e: Exception) {
                Log.d("SQLiteManager", "executeTransaction exception: $e")
            } finally {
                db?.endTransaction()
            }
            db?.close()
        }
    }

    /**
     * Inserts one LocationLog row with eventKind fixed at 0. All location values are non-null
     * here, unlike in the beacon and contents register methods.
     */
    internal fun registerLocationLogs(latitude: Double, longitude: Double, altitude: Double, acch: Float, acca: Float, locationDate: Long, localTime: Long, debug: String) {
        synchronized(sqliteManager.lock) {
            var db: SQLiteDatabase? = null
            try {
                db = sqliteManager.open().writableDatabase
                db?.beginTransaction()
                val locationLog = LocalLocationLog(
                    eventKind = 0,
                    latitude = latitude,
                    longitude = longitude,
                    altitude = altitude,
                    acch = acch,
                    acca = acca,
                    locationDate = locationDate,
                    localTime = localTime,
                    debug = debug)
                val insertValues = LocationLogTable.getContentValues(locationLog)
                db.insertOrThrow("LocationLog", null, insertValues)
                db?.setTransactionSuccessful()
            } catch(e: Exception) {
                Log.d("SQLiteManager", "executeTransaction exception: $e")
            } finally {
                db?.endTransaction()
            }
            db?.close()
        }
    }

    /**
     * Inserts a ContentsLog row unless a row with the same contents, beacon, group, user group and
     * log category already has detected_time within the last minute. The check and the insert run
     * in two separate locked sections, each with its own database handle.
     */
    internal fun registerContentsLog(logCategory: ContentLogCategory, contentsId: Long, beaconId: Long, groupId: Long, userGroupId: Long, detectedTime: Long, latitude: Double?, longitude: Double?, altitude: Double?, accuracyHorizontal: Float?, accuracyVertical: Float?, timeLag: Long) {
        // コンテンツID、ビーコンID、グループ、ユーザーグループがすべて同じログで直近60秒以内のものがあったら登録しない
        val fromTime = Calendar.getInstance()
        // The window is measured from the device clock at call time, not from the detectedTime
        // argument. Dividing by 1000 turns the milliseconds into seconds. For example, a clock of
        // 120000 ms gives 60000 ms after subtracting a minute, so the value compared against
        // detected_time is 60.
        fromTime.add(Calendar.MINUTE, -1)
        val fromDateTimeMillis = fromTime.timeInMillis / 1000

        // logCount stays 0 when the lookup query throws, so a failed check still lets the insert
        // go ahead.
        var logCount = 0
        synchronized(sqliteManager.lock) {
            var db: SQLiteDatabase? = null
            try {
                db = sqliteManager.open().readableDatabase
                // All five identifying values are bound as string arguments, and the null
                // projection selects every column. Only the number of rows is used afterwards.
                val cursor = db.query(
                    "ContentsLog",
                    null,
                    "contents_id = ? AND beacon_id = ? AND group_id = ? AND usergroup_id = ? AND log_category = ? AND detected_time >= ?",
                    arrayOf(contentsId.toString(), beaconId.toString(), groupId.toString(), userGroupId.toString(), logCategory.category.toString(), fromDateTimeMillis.toString()),
                    null,
                    null,
                    null)
                logCount = cursor.count
                cursor.close()
            } catch(e: Exception) {
                Log.d("SQLiteManager", "execute exception: $e")
            }
            db?.close()
        }

        // One matching row within the window is enough to skip the insert. The call then returns
        // without any sign that the row was dropped.
        if (logCount > 0) {
            return
        }

        synchronized(sqliteManager.lock) {
            var db: SQLiteDatabase? = null
            try {
                db = sqliteManager.open().writableDatabase
                db?.beginTransaction()
                // The entity is built with the category's numeric value. Fields left out, such as
                // timezone, take LocalContentsLog's defaults.
                val log = LocalContentsLog(
                    logCategory = logCategory.category,
                    contentsId = contentsId,
                    beaconId = beaconId,
                    groupId = groupId,
                    userGroupId = userGroupId,
                    detectedTime = detectedTime,
                    latitude = latitude,
                    longitude = longitude,
                    altitude = altitude,
                    accuracyHorizontal = accuracyHorizontal,
                    accuracyVertical = accuracyVertical,
                    timeLag = timeLag)
                val insertValues = ContentsLogTable.getContentValues(log)
                // A failure here is caught below and rolled back, and like the duplicate case it
                // ends silently.
                db.insertOrThrow("ContentsLog", null, insertValues)
                db?.setTransactionSuccessful()
            } catch(e: Exception) {
                Log.d("SQLiteManager", "executeTransaction exception: $e")
            } finally {
                db?.endTransaction()
            }
            db?.close()
        }
    }

    /**
     * Writes a geofence event into the BeaconLog table. geofenceId is stored in the beacon_id
     * column, the location arguments are non-null, and address, rssi, uuid and wildcard fields
     * keep LocalBeaconLog's defaults. Because the rows share the table, the beacon reads and
     * deletes above also return and remove geofence rows.
     */
    internal fun registerGeofenceLog(targetBeaconFlag: TargetBeaconFlag, beaconEvent: BeaconEvent, dateTime: Long, geofenceId: Long, noticed: Int, latitude: Double, longitude: Double, altitude: Double, accuracyHorizontal: Float, accuracyVertical: Float, timeLag: Long, groupIds: String) {
        synchronized(sqliteManager.lock) {
            var db: SQLiteDatabase? = null
            try {
                db = sqliteManager.open().writableDatabase
                db?.beginTransaction()
                val beaconLog = LocalBeaconLog(
                    logKind = targetBeaconFlag.flag,
                    eventKind = beaconEvent.flag,
                    dateTime = dateTime,
                    beaconId = geofenceId,
                    noticed = noticed,
                    latitude = latitude,
                    longitude = longitude,
                    accuracyHorizontal = accuracyHorizontal,
                    accuracyVertical = accuracyVertical,
                    timeLag = timeLag,
                    altitude = altitude,
                    groupIds = groupIds)
                val insertValues = BeaconLogTable.getContentValues(beaconLog)
                db.insertOrThrow("BeaconLog", null, insertValues)
                db?.setTransactionSuccessful()
            } catch(e: Exception) {
                Log.d("SQLiteManager", "executeTransaction exception: $e")
            } finally {
                db?.endTransaction()
            }
            db?.close()
        }
    }

    /**
     * Records a scan failure as a BeaconLog row holding only kind, event and time, with the error
     * text stored in the debug column. The other columns take the entity's defaults.
     */
    internal fun registerScanErrorLog(targetBeaconFlg: TargetBeaconFlag, beaconEvent: BeaconEvent, dateTime: Long, errorMessage: String) {
        synchronized(sqliteManager.lock) {
            var db: SQLiteDatabase? = null
            try {
                db = sqliteManager.open().writableDatabase
                db?.beginTransaction()
                val beaconLog = LocalBeaconLog(
                    logKind = targetBeaconFlg.flag,
                    eventKind = beaconEvent.flag,
                    dateTime = dateTime,
                    debug = errorMessage)
                val insertValues = BeaconLogTable.getContentValues(beaconLog)
                db.insertOrThrow("BeaconLog", null, insertValues)
                db?.setTransactionSuccessful()
            } catch(e: Exception) {
                Log.d("SQLiteManager", "executeTransaction exception: $e")
            } finally {
                db?.endTransaction()
            }
            db?.close()
        }
    }

    /**
     * Records a detected beacon by its uuid, major, minor and address instead of a beacon database
     * id. beaconId, groupIds and noticed are left at LocalBeaconLog's defaults. This row lands in
     * the same BeaconLog table and is read and trimmed together with the other beacon rows.
     */
    internal fun registerExcludedBeaconLog(targetBeaconFlg: TargetBeaconFlag, beaconEvent: BeaconEvent, dateTime: Long, uuid: String, major: Int, minor: Int, address: String, latitude: Double?, longitude: Double?, altitude: Double?, accuracyHorizontal: Float?, accuracyVertical: Float?, timeLag: Long, rssi: Int?, detectedDistance: Float) {
        synchronized(sqliteManager.lock) {
            var db: SQLiteDatabase? = null
            try {
                db = sqliteManager.open().writableDatabase
                db?.beginTransaction()
                val beaconLog = LocalBeaconLog(
                    logKind = targetBeaconFlg.flag,
                    eventKind = beaconEvent.flag,
                    dateTime = dateTime,
                    latitude = latitude,
                    longitude = longitude,
                    accuracyHorizontal = accuracyHorizontal,
                    accuracyVertical = accuracyVertical,
                    timeLag = timeLag,
                    uuid = uuid,
                    major = major,
                    minor = minor,
                    address = address,
                    altitude = altitude,
                    rssi = rssi,
                    detectedDistance = detectedDistance)
                val insertValues = BeaconLogTable.getContentValues(beaconLog)
                db.insertOrThrow("BeaconLog", null, insertValues)
                db?.setTransactionSuccessful()
            } catch(e: Exception) {
                Log.d("SQLiteManager", "executeTransaction exception: $e")
            } finally {
                db?.endTransaction()
            }
            db?.close()
        }
    }

    /**
     * Holds the lazily created single instance.
     */
    companion object {
        const val TAG = "LogDao"
        private var instance: LogDao? = null

        /**
         * Returns the cached instance when one exists. Otherwise it checks again while holding the
         * companion's monitor and creates and stores one, so threads that race on the first call
         * end up sharing one LogDao.
         */
        internal fun getInstance(): LogDao {
            return instance ?: synchronized(this) {
                instance ?: LogDao().also { instance = it }
            }
        }
    }
}
