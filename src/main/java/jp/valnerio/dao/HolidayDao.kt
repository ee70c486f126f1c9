/*
 * Keeps one shared instance that reads and replaces rows of the Holiday SQLite table. Every call
 * takes the lock of SQLiteManager, opens the database, does its work and closes the database again
 * before releasing the lock, so the two methods never overlap with each other. Exceptions are
 * logged and swallowed, so callers see false or an unchanged table rather than an error.
 */
package jp.valnerio.dao

import android.database.sqlite.SQLiteDatabase
import android.util.Log
import jp.valnerio.entities.local.LocalHoliday
import jp.valnerio.entities.sqlite.HolidayTable
import jp.valnerio.manager.database.SQLiteManager

/**
 * Holiday DAO
 */
internal class HolidayDao private constructor() {
    private val sqliteManager = SQLiteManager.getInstance()
 
    /**
     * Returns true when at least one Holiday row has exactly this date string; a failed open or
     * query is logged and returns false.
     */
    internal fun isHoliday(date: String): Boolean {
        var result = false
        synchronized(sqliteManager.lock) {
            var db: SQLiteDatabase? = null
            try {
                db = sqliteManager.open().readableDatabase
                val cursor = db.rawQuery("SELECT * FROM Holiday WHERE date = ?", arrayOf(date))
                if (cursor.count > 0) {
                    result = true
                }
                cursor.close()
            } catch (e: Exception) {
                Log.d("SQLiteManager", "execute exception: $e")
            }
            db?.close()
        }
 
        return result
    }
 
    /**
     * Replaces the whole table in one transaction: a null list commits an empty table, and any
     * insert that throws skips setTransactionSuccessful, so the delete is rolled back as well and
     * the old rows remain.
     */
    internal fun updateHoliday(holidayList: List<String>?) {
        synchronized(sqliteManager.lock) {
            var db: SQLiteDatabase? = null
            try {
                db = sqliteManager.open().writableDatabase
                db?.beginTransaction()
                db.execSQL("DELETE FROM Holiday")
                holidayList?.forEach {
                    db.insertOrThrow("Holiday", null, HolidayTable.getContentValues(LocalHoliday(it)))
                }
                db?.setTransactionSuccessful()
            } catch (e: Exception) {
                Log.d("SQLiteManager", "executeTransaction exception: $e")
            } finally {
                // Ending the transaction in finally closes it on both the success and the failure
                // path before the database is closed.
                db?.endTransaction()
            }
            db?.close()
        }
    }
 
    companion object {
        private var instance: HolidayDao? = null
 
        internal const val TAG: String = "HolidayDao"
 
        /**
         * The first call creates the instance under the companion's lock, and every later call
         * returns that same object.
         */
        internal fun getInstance(): HolidayDao {
            return instance ?: synchronized(this) {
                instance ?: HolidayDao().also { instance = it }
            }
        }
    }
}
