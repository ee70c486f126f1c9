/*
 * Stores detected beacons in the CachedBeacon SQLite table and reads them back, through one shared
 * instance obtained from getInstance. Each method that touches the database takes
 * sqliteManager.lock, opens a database through sqliteManager.open(), and closes it before
 * releasing the lock. Writes run inside a transaction that commits only when
 * setTransactionSuccessful is reached. The write methods first load the target row through a
 * getCachedBeacon overload, which takes and releases the lock by itself. They then change fields
 * on that object and write every column back by _id. Exceptions are only logged, so reads return
 * an empty list or null and writes simply do nothing.
 */
package jp.valnerio.dao

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import jp.valnerio.Define
import jp.valnerio.entities.local.LocalCachedBeacon
import jp.valnerio.entities.sqlite.CachedBeaconTable
import jp.valnerio.manager.database.SQLiteManager
import jp.valnerio.utils.LibraryUtil
import jp.valnerio.utils.LogUtil

class CachedBeaconDao private constructor() {
    private val sqliteManager = SQLiteManager.getInstance()

    /**
     * Maps the cursor's current row to a LocalCachedBeacon by column name. getColumnIndexOrThrow
     * throws if a column is missing, which lands in the caller's catch block; in list reads, rows
     * added before the failure stay in the result.
     */
    private fun getLocalCachedBeaconlInstance(c: Cursor): LocalCachedBeacon {
        return LocalCachedBeacon(
            c.getLong(c.getColumnIndexOrThrow("_id")),
            c.getString(c.getColumnIndexOrThrow("uuid")),
            c.getInt(c.getColumnIndexOrThrow("major")),
            c.getInt(c.getColumnIndexOrThrow("minor")),
            c.getString(c.getColumnIndexOrThrow("address")),
            c.getLong(c.getColumnIndexOrThrow("last_detected")),
            c.getInt(c.getColumnIndexOrThrow("rssi")),
            c.getDouble(c.getColumnIndexOrThrow("latitude")),
            c.getDouble(c.getColumnIndexOrThrow("longitude")),
            c.getDouble(c.getColumnIndexOrThrow("altitude")),
            c.getFloat(c.getColumnIndexOrThrow("accuracy")),
            c.getFloat(c.getColumnIndexOrThrow("vertical_accuracy")),
            c.getLong(c.getColumnIndexOrThrow("timelag")),
            c.getFloat(c.getColumnIndexOrThrow("detected_distance")),
            c.getLong(c.getColumnIndexOrThrow("beacon_id"))
        )
    }

    /**
     * Removes every row carrying this row's beacon_id, not just one, except for beacon_id 0, which
     * every unlisted beacon shares: then only this row goes. Any exception is only logged, and
     * since the transaction is then never marked successful, endTransaction rolls it back.
     */
    internal fun deleteCachedBeacon(cachedBeacon: LocalCachedBeacon) {
        synchronized(sqliteManager.lock) {
            // Starts as null so that, if open() throws, the finally block and close are skipped
            // instead of acting on a database that was never obtained.
            var db: SQLiteDatabase? = null
            try {
                db = sqliteManager.open().writableDatabase
                db?.beginTransaction()
                // For example, with beaconId 5 the clause reduces to beacon_id = 5, because 5 != 0
                // is true; with beaconId 0 and id 12 it reduces to beacon_id = 0 AND _id = 12.
                val deleteCount = db.delete("CachedBeacon", "beacon_id = ? AND (beacon_id != 0 OR _id = ?)",
                    arrayOf(cachedBeacon.beaconId.toString(), cachedBeacon.id.toString())
                )
                LogUtil.d(TAG, "Delete count:$deleteCount")
                db?.setTransactionSuccessful()
            } catch (e: Exception) {
                Log.d("SQLiteManager", "executeTransaction exception: $e")
            } finally {
                db?.endTransaction()
            }
            // Closing happens after endTransaction, so the commit or rollback completes first.
            db?.close()
        }
    }

    /**
     * Returns every cached row in the order SQLite yields them, since the query has no ORDER BY;
     * the list is empty when the table is empty or the read fails.
     */
    internal fun getAllCachedBeacon(): MutableList<LocalCachedBeacon> {
        val localBeacons: MutableList<LocalCachedBeacon> = ArrayList()
        synchronized(sqliteManager.lock) {
            var db: SQLiteDatabase? = null
            try {
                db = sqliteManager.open().readableDatabase
                val c = db.rawQuery("SELECT * from CachedBeacon", null)
                LogUtil.d(TAG, "getAllCachedBeacon count=" + c.count)
                while (c.moveToNext()) {
                    localBeacons.add(getLocalCachedBeaconlInstance(c))
                }
                c.close()
            } catch (e: Exception) {
                Log.d("SQLiteManager", "execute exception: $e")
            }
            db?.close()
        }
        return localBeacons
    }

    /**
     * Matches on uuid, major and minor only, so rows from several addresses can come back;
     * updateCachedBeaconId uses this to choose the nearest candidate when no address is known.
     */
    internal fun getCachedBeacon(uuid: String, major: Int, minor: Int): MutableList<LocalCachedBeacon> {
        val localBeacons: MutableList<LocalCachedBeacon> = ArrayList()
        synchronized(sqliteManager.lock) {
            var db: SQLiteDatabase? = null
            try {
                db = sqliteManager.open().readableDatabase
                val c = db.query("CachedBeacon", null,
                    "uuid=? AND major=? AND minor=?",
                    arrayOf(uuid, major.toString(), minor.toString()),
                    null, null, null, null
                )
                while (c.moveToNext()) {
                    localBeacons.add(getLocalCachedBeaconlInstance(c))
                }
                c.close()
            } catch (e: Exception) {
                Log.d("SQLiteManager", "execute exception: $e")
            }
            db?.close()
        }
        return localBeacons
    }

    /**
     * Returns only the first row with this beacon_id, or null. Because unlisted beacons all share
     * beacon_id 0, a call with 0 would return whichever of them the cursor yields first;
     * registerCachedBeacon calls this overload only when beaconId > 0.
     */
    internal fun getCachedBeacon(beaconId: Long): LocalCachedBeacon? {
        var localBeacon: LocalCachedBeacon? = null
        synchronized(sqliteManager.lock) {
            var db: SQLiteDatabase? = null
            try {
                db = sqliteManager.open().readableDatabase
                val c = db.rawQuery(
                    "SELECT * from CachedBeacon WHERE beacon_id = ?",
                    arrayOf(beaconId.toString())
                )
                // The count check keeps the mapper from reading an empty cursor, so no match
                // yields null.
                if (c.count > 0) {
                    c.moveToFirst()
                    localBeacon = getLocalCachedBeaconlInstance(c)
                }
                c.close()
            } catch (e: Exception) {
                Log.d("SQLiteManager", "execute exception: $e")
            }
            db?.close()
        }
        return localBeacon
    }

    /**
     * Exact four-field match; if several rows share the key, only the first is returned.
     */
    internal fun getCachedBeacon(uuid: String, major: Int, minor: Int, address: String): LocalCachedBeacon? {
        var localBeacon: LocalCachedBeacon? = null
        synchronized(sqliteManager.lock) {
            var db: SQLiteDatabase? = null
            try {
                db = sqliteManager.open().readableDatabase
                val c = db.query("CachedBeacon", null,
                    "uuid=? AND major=? AND minor=? AND address=?",
                    arrayOf(uuid, major.toString(), minor.toString(), address),
                    null, null, null, null
                )
                if (c.count > 0) {
                    c.moveToFirst()
                    localBeacon = getLocalCachedBeaconlInstance(c)
                }
                c.close()
            } catch (e: Exception) {
                Log.d("SQLiteManager", "execute exception: $e")
            }
            db?.close()
        }
        return localBeacon
    }

    /**
     * Inserts a new row or updates the matching one. With beaconId > 0 the row is found by
     * beacon_id; with 0 or below it is found by uuid, major, minor and address. For example,
     * beaconId 0 with an unseen address finds nothing and inserts a new row whose beacon_id is 0.
     * In both branches lastDetected is set to the current time.
     */
    internal fun registerCachedBeacon(
        beaconId: Long,
        uuid: String,
        major: Int,
        minor: Int,
        address: String,
        rssi: Int,
        latitude: Double,
        longitude: Double,
        altitude: Double,
        accuracy: Float,
        verticalAccuracy: Float,
        timelag: Long,
        detectedDistance: Float
    ) {
        var localBeacon: LocalCachedBeacon?
        localBeacon = if (beaconId > 0) {
            getCachedBeacon(beaconId)
        } else {
            getCachedBeacon(uuid, major, minor, address)
        }
        synchronized(sqliteManager.lock) {
            var db: SQLiteDatabase? = null
            try {
                db = sqliteManager.open().writableDatabase
                db?.beginTransaction()
                // No match, so a full object is built. insertOrThrow throws on a constraint
                // failure, which the catch logs, and the transaction then rolls back.
                if (localBeacon == null) {
                    localBeacon = LocalCachedBeacon()
                    localBeacon!!.beaconId = beaconId
                    localBeacon!!.uuid = uuid
                    localBeacon!!.major = major
                    localBeacon!!.minor = minor
                    localBeacon!!.address = address
                    localBeacon!!.rssi = rssi
                    localBeacon!!.lastDetected = System.currentTimeMillis()
                    localBeacon!!.latitude = latitude
                    localBeacon!!.longitude = longitude
                    localBeacon!!.altitude = altitude
                    localBeacon!!.accuracy = accuracy
                    localBeacon!!.verticalAccuracy = verticalAccuracy
                    localBeacon!!.timelag = timelag
                    localBeacon!!.detectedDistance = detectedDistance
                    db.insertOrThrow(
                        "CachedBeacon", null,
                        CachedBeaconTable.getContentValues(
                            localBeacon!!
                        )
                    )
                } else {
                    // This update keeps the stored _id, beacon_id and address. A row found by
                    // beacon_id therefore keeps its old address, even if this detection reports a
                    // different one.
                    localBeacon!!.uuid = uuid
                    localBeacon!!.major = major
                    localBeacon!!.minor = minor
                    localBeacon!!.rssi = rssi
                    localBeacon!!.lastDetected = System.currentTimeMillis()
                    localBeacon!!.latitude = latitude
                    localBeacon!!.longitude = longitude
                    localBeacon!!.altitude = altitude
                    localBeacon!!.accuracy = accuracy
                    localBeacon!!.verticalAccuracy = verticalAccuracy
                    localBeacon!!.timelag = timelag
                    localBeacon!!.detectedDistance = detectedDistance
                    val updateCount = db.update(
                        "CachedBeacon",
                        CachedBeaconTable.getContentValues(localBeacon!!), "_id = ?",
                        arrayOf(localBeacon!!.id.toString())
                    )
                    LogUtil.d(TAG, "Update count:$updateCount")
                }
                db?.setTransactionSuccessful()
            } catch (e: Exception) {
                Log.d("SQLiteManager", "executeTransaction exception: $e")
            } finally {
                db?.endTransaction()
            }
            db?.close()
        }
    }

    /**
     * Gives a cached row the beacon id passed in. The row is found by the full four-field key when
     * the address is known. Otherwise the row with that uuid, major and minor that lies nearest to
     * the given coordinates is used.
     */
    internal fun updateCachedBeaconId(
        beaconId: Long,
        findUuid: String,
        findMajor: Int,
        findMinor: Int,
        findAddress: String,
        findLatitude: Double,
        findLongitude: Double
    ) {
        var localBeacon: LocalCachedBeacon? = null
        if (findAddress != Define.UNKNOWN_BDADDRESS) {
            localBeacon = getCachedBeacon(findUuid, findMajor, findMinor, findAddress)
        } else {
            // Without a known address, pick the cached beacon closest to the given position
            var dist = Double.MAX_VALUE
            // For example, candidates at distances 120 and 40 from the given point leave the 40
            // one selected. Rows without coordinates are skipped, and if none remain localBeacon
            // stays null.
            for (target in getCachedBeacon(findUuid, findMajor, findMinor)) {
                if (target.latitude == null || target.longitude == null) {
                    continue
                }
                // The non-null assertions rely on the null check just above, because the
                // properties are read again here.
                val temp = LibraryUtil.getDistance(findLatitude, findLongitude, target.latitude!!, target.longitude!!)
                if (temp < dist) {
                    localBeacon = target
                    dist = temp
                }
            }
        }
        synchronized(sqliteManager.lock) {
            var db: SQLiteDatabase? = null
            try {
                db = sqliteManager.open().writableDatabase
                db?.beginTransaction()
                // When no row was found, the transaction still commits, but nothing was written.
                if (localBeacon != null) {
                    localBeacon!!.beaconId = beaconId
                    val updateCount = db.update(
                        "CachedBeacon",
                        CachedBeaconTable.getContentValues(localBeacon!!), "_id = ?",
                        arrayOf(localBeacon!!.id.toString())
                    )
                    LogUtil.d(TAG, "Update count:$updateCount")
                }
                db?.setTransactionSuccessful()
            } catch (e: Exception) {
                Log.d("SQLiteManager", "executeTransaction exception: $e")
            } finally {
                db?.endTransaction()
            }
            db?.close()
        }
    }

    /**
     * Here id is the beacon's id, stored in beacon_id, so the row is looked up through
     * getCachedBeacon(Long). If no row matches, nothing changes.
     */
    internal fun updateCachedBeaconLastDetected(id: Long) {
        val localBeacon: LocalCachedBeacon? = getCachedBeacon(id)
        synchronized(sqliteManager.lock) {
            var db: SQLiteDatabase? = null
            try {
                db = sqliteManager.open().writableDatabase
                db?.beginTransaction()
                if (localBeacon != null) {
                    // Only lastDetected changes on the object, but getContentValues rewrites the
                    // whole row with the values read earlier by getCachedBeacon.
                    localBeacon.lastDetected = System.currentTimeMillis()
                    val updateCount = db.update(
                        "CachedBeacon",
                        CachedBeaconTable.getContentValues(localBeacon), "_id = ?",
                        arrayOf(localBeacon.id.toString())
                    )
                    LogUtil.d(TAG, "Update count:$updateCount")
                }
                db?.setTransactionSuccessful()
            } catch (e: Exception) {
                Log.d("SQLiteManager", "executeTransaction exception: $e")
            } finally {
                db?.endTransaction()
            }
            db?.close()
        }
    }

    /**
     * Same as the id-based variant, but looks the row up by uuid, major, minor and address; a row
     * with no exact match is left unchanged.
     */
    internal fun updateCachedBeaconLastDetected(uuid: String, major: Int, minor: Int, address: String) {
        val localBeacon: LocalCachedBeacon? = getCachedBeacon(uuid, major, minor, address)
        synchronized(sqliteManager.lock) {
            var db: SQLiteDatabase? = null
            try {
                db = sqliteManager.open().writableDatabase
                db?.beginTransaction()
                if (localBeacon != null) {
                    localBeacon.lastDetected = System.currentTimeMillis()
                    val updateCount = db.update(
                        "CachedBeacon",
                        CachedBeaconTable.getContentValues(localBeacon), "_id = ?",
                        arrayOf(localBeacon.id.toString())
                    )
                    LogUtil.d(TAG, "Update count:$updateCount")
                }
                db?.setTransactionSuccessful()
            } catch (e: Exception) {
                Log.d("SQLiteManager", "executeTransaction exception: $e")
            } finally {
                db?.endTransaction()
            }
            db?.close()
        }
    }

    /**
     * The private constructor means instances come only from getInstance. getInstance creates one
     * on first use, checking instance again inside synchronized(this) so that two first callers do
     * not each create one. TAG labels the LogUtil messages.
     */
    companion object {
        const val TAG = "CachedBeaconDao"
        private var instance: CachedBeaconDao? = null
        internal fun getInstance(): CachedBeaconDao {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = CachedBeaconDao()
                    }
                }
            }
            return instance!!
        }
    }
}
