/*
 * Keeps one row of app settings in the SQLite table BbSettings and mirrors it in a cached
 * LocalBbSettings held by a lazily created singleton. getBbSettings reads the first row once, or
 * inserts a default row when the table is empty, and later calls return the cached object.
 * setBbSettings first makes sure the cache is loaded, then writes only its non-null arguments to
 * both the cache and the row whose _id matches the cached id. Both methods hold SQLiteManager's
 * lock, work inside a transaction and close the database afterwards.
 */
package jp.valnerio.dao

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.util.Log

import jp.valnerio.entities.local.LocalBbSettings
import jp.valnerio.entities.sqlite.BbSettingsTable
import jp.valnerio.manager.database.SQLiteManager
import jp.valnerio.utils.LogUtil

/**
 * The private constructor means the only way to get an instance is getInstance.
 */
internal class BbSettingsDao private constructor() {
    private var cache: LocalBbSettings? = null
    private val sqliteManager = SQLiteManager.getInstance()

    companion object {
        const val TAG = "BbSettingsDao"

        private var instance: BbSettingsDao? = null
        // Rechecks instance inside the lock on the companion object, so two threads racing on the
        // first call still create only one DAO.
        internal fun getInstance(): BbSettingsDao {
            var dao = instance
            if (dao == null) {
                synchronized(BbSettingsDao) {
                    dao = instance
                    if (dao == null) {
                        dao = BbSettingsDao()
                        instance = dao
                    }
                }
            }
            return dao!!
        }
    }

    /**
     * Reads the cursor's current row by column name; getColumnIndexOrThrow throws if a column is
     * missing. realmDataMigrated is stored as an integer, so 1 maps to true and any other value
     * maps to false.
     */
    private fun getLocalBbSettingsInstance(c: Cursor): LocalBbSettings {
        val id = c.getInt(c.getColumnIndexOrThrow("_id"))
        val apiKey = c.getString(c.getColumnIndexOrThrow("apiKey"))
        val agreementTimeStamp = c.getLong(c.getColumnIndexOrThrow("agreementTimeStamp"))
        val userId = c.getLong(c.getColumnIndexOrThrow("userId"))
        val extra1 = c.getString(c.getColumnIndexOrThrow("extra1"))
        val extra2 = c.getString(c.getColumnIndexOrThrow("extra2"))
        val realmDataMigrated = c.getInt(c.getColumnIndexOrThrow("realmDataMigrated")) == 1

        return LocalBbSettings(id, apiKey,
            agreementTimeStamp, userId, extra1,
            extra2, realmDataMigrated)
    }

    internal fun getBbSettings(): LocalBbSettings {
        if (cache == null) {
            var db: SQLiteDatabase? = null
            synchronized(sqliteManager.lock) {
                try {
                    db = sqliteManager.open().writableDatabase
                    db?.beginTransaction()
                    // With limit 1 the while loop below runs at most once, so only the first
                    // stored row is ever cached.
                    val select = "SELECT * from BbSettings limit 1"

                    val cursor = db?.rawQuery(select, null)
                    LogUtil.d(TAG, "getBbSettings count=" + cursor!!.count)
                    try {
                        if (cursor.count > 0) {
                            while (cursor.moveToNext()) {
                                cache = getLocalBbSettingsInstance(cursor)
                            }
                        } else {
                            // No stored settings yet: insert a default row
                            cache = LocalBbSettings()
                            // The default row is built from the new cached object, so the cache
                            // and the table start out with the same values.
                            db?.insertOrThrow("BbSettings", null
                                , BbSettingsTable.getContentValues(cache!!))
                        }
                    } catch (e: Exception) {
                        // A failed read or insert is only logged, and the transaction is still
                        // marked successful afterwards.
                        LogUtil.d(TAG, "exception: $e")
                    }
                    cursor.close()
                    db?.setTransactionSuccessful()
                } catch (e: Exception) {
                    Log.d("SQLiteManager", "executeTransaction exception: $e")
                } finally {
                    db?.endTransaction()
                }
                db?.close()
            }
        }
        // If loading failed and cache stayed null, this throws NullPointerException.
        return cache!!
    }


    internal fun setBbSettings(userId: Long? = null,
                                   apiKey: String? = null,
                                   agreementTimestamp: Long? = null,
                                   extra1: String? = null,
                                   extra2: String? = null,
                                   realmDataMigrated: Boolean? = null
    ) {
        // Loading first guarantees that cache.id is available for the WHERE clause of the update.
        if (cache == null) {
            getBbSettings()
        }
        var db: SQLiteDatabase? = null
        synchronized(sqliteManager.lock) {
            try {
                db = sqliteManager.open().writableDatabase
                db?.beginTransaction()
                val values = ContentValues()
                if (userId != null) {
                    values.put("userId", userId)
                    cache?.userId = userId
                }

                // An empty apiKey is ignored in the same way as null, so this method cannot clear
                // a stored key.
                if (apiKey != null && apiKey.isNotEmpty()) {
                    values.put("apiKey", apiKey)
                    cache?.apiKey = apiKey
                }

                if (agreementTimestamp != null) {
                    values.put("agreementTimeStamp", agreementTimestamp)
                    cache?.agreementTimeStamp = agreementTimestamp
                }

                if (extra1 != null) {
                    values.put("extra1", extra1)
                    cache?.extra1 = extra1
                }

                if (extra2 != null) {
                    values.put("extra2", extra2)
                    cache?.extra2 = extra2
                }
                if (realmDataMigrated != null) {
                    // ContentValues stores the Boolean as 1 or 0, which matches the == 1 check
                    // used when reading.
                    values.put("realmDataMigrated", realmDataMigrated)
                    cache?.realmDataMigrated = realmDataMigrated
                }

                // When every argument is null, values is empty; Android's update rejects empty
                // values, and that exception is caught and logged below.
                val count = db!!.update("BbSettings", values, "_id = ?",
                    arrayOf(cache!!.id.toString()))
                LogUtil.d(TAG, "values:$values")

                LogUtil.d(TAG, "Update count:$count")
                db?.setTransactionSuccessful()
            } catch (e: Exception) {
                Log.d("SQLiteManager", "executeTransaction exception: $e")
            } finally {
                db?.endTransaction()
            }
            db?.close()
        }
    }
}
