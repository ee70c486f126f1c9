/*
 * Keeps one shared SQLiteManager that runs caller code against the SDK database under a single
 * lock. Each call opens a database handle, runs the callback and closes the handle. init must
 * store a Context first, because open reads it with !!. execute serves reads; executeTransaction
 * commits only if the callback returns without throwing.
 */
package jp.valnerio.manager.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.util.Log

class SQLiteManager private constructor() {
    companion object {
        const val TAG = "SQLiteManager"

        const val DB_NAME = "baeconbank_sdk.db"
        const val DB_VERSION = 6

        private var context: Context? = null
        private var instance: SQLiteManager? = null

        fun init(c: Context) {
            context = c
        }

        fun getInstance(): SQLiteManager {
            // Checks once without locking, then again inside synchronized, so that concurrent
            // first calls create only one instance.
            return this.instance ?: synchronized(this) {
                if (context == null) {
                    // Only warns here; open later fails on the null context, and the execute
                    // methods catch that, log it and return null.
                    Log.w(TAG, "context is null. call init() before getInstance()")
                }
                this.instance ?: SQLiteManager().also { this.instance = it }
            }
        }
    }

    @JvmField
    val lock = Object()

    internal fun open(): BbDbHelper {
        return BbDbHelper.getInstance(context!!)
    }

    fun <T> execute(func: (SQLiteDatabase) -> T): T? {
        // Holding the lock serialises every execute and executeTransaction call on this instance,
        // so no two calls run at once.
        synchronized(lock) {
            var db: SQLiteDatabase? = null
            var result: T? = null
            try {
                db = open().readableDatabase
                result = func(db)
            } catch (e: Exception) {
                Log.d(TAG, "execute exception: $e")
            }
            db?.close()
            return result
        }
    }

    fun <T> executeTransaction(func: (SQLiteDatabase) -> T): T? {
        synchronized(lock) {
            var db: SQLiteDatabase? = null
            var result: T? = null
            try {
                db = open().writableDatabase
                db?.beginTransaction()
                result = func(db)
                db?.setTransactionSuccessful()
            } catch (e: Exception) {
                Log.d(TAG, "executeTransaction exception: $e")
            } finally {
                // Runs even when the callback throws; without setTransactionSuccessful, ending the
                // transaction rolls back its changes.
                db?.endTransaction()
            }
            db?.close()
            return result
        }
    }
}
