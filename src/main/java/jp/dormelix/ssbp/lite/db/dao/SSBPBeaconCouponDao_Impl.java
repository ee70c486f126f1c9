/*
 * Maps the beacon_coupon table to SSBPBeaconCoupon objects through a RoomDatabase. Writes run
 * synchronously on the caller's thread, each inside its own transaction. Inserts and full-row
 * updates go through entity adapters. The date update and the delete each reuse one shared
 * compiled statement, which is acquired before binding and released in a finally block. Reads bind
 * a pooled RoomSQLiteQuery up front and leave the cursor work to a Callable, which runs on each
 * subscription for the Single methods and on each table invalidation for the LiveData method.
 * Every date passes through one DateConverter as a long value.
 */
package jp.dormelix.ssbp.lite.db.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import jp.dormelix.ssbp.core.model.SSBPBeaconCoupon;
import jp.dormelix.ssbp.lite.db.DateConverter;

/**
 * Built once per database with the RoomDatabase it queries; every statement object below is
 * created in the constructor and kept for the instance's lifetime.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SSBPBeaconCouponDao_Impl implements SSBPBeaconCouponDao {
  private final RoomDatabase __db;

  // Uses INSERT OR IGNORE, so inserting an id that is already stored leaves the existing row
  // untouched.
  private final EntityInsertionAdapter<SSBPBeaconCoupon> __insertionAdapterOfSSBPBeaconCoupon;

  // Binds every column plus the key for the WHERE clause, so the row is found and rewritten by its
  // beacon_coupon_id.
  private final EntityDeletionOrUpdateAdapter<SSBPBeaconCoupon> __updateAdapterOfSSBPBeaconCoupon;

  // Compiled once and handed out by acquire; if the statement is already in use, acquire builds a
  // fresh one instead of sharing it.
  private final SharedSQLiteStatement __preparedStmtOfUpdateBeaconInsertDate;

  private final SharedSQLiteStatement __preparedStmtOfDeleteBeaconById;

  // Converts Date to and from the long stored in created_date for both writes and reads; it is
  // created here, which is why getRequiredConverters reports none.
  private final DateConverter __dateConverter = new DateConverter();

  public SSBPBeaconCouponDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSSBPBeaconCoupon = new EntityInsertionAdapter<SSBPBeaconCoupon>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `beacon_coupon` (`beacon_coupon_id`,`created_date`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SSBPBeaconCoupon value) {
        // bindString does not take null, so a missing id is bound as SQL NULL instead.
        if (value.getBeaconCouponId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getBeaconCouponId());
        }
        // Column 2 receives the converter's long form of the coupon's created date.
        stmt.bindLong(2, __dateConverter.fromDate(value.getCreatedDate()));
      }
    };
    this.__updateAdapterOfSSBPBeaconCoupon = new EntityDeletionOrUpdateAdapter<SSBPBeaconCoupon>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `beacon_coupon` SET `beacon_coupon_id` = ?,`created_date` = ? WHERE `beacon_coupon_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SSBPBeaconCoupon value) {
        if (value.getBeaconCouponId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getBeaconCouponId());
        }
        stmt.bindLong(2, __dateConverter.fromDate(value.getCreatedDate()));
        // Position 3 is the WHERE key and holds the same id as position 1; for example, coupon "A"
        // gives SET beacon_coupon_id='A', created_date=d WHERE beacon_coupon_id='A'.
        if (value.getBeaconCouponId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getBeaconCouponId());
        }
      }
    };
    this.__preparedStmtOfUpdateBeaconInsertDate = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE beacon_coupon SET  created_date = ? WHERE beacon_coupon_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteBeaconById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE from beacon_coupon WHERE beacon_coupon_id = ?";
        return _query;
      }
    };
  }

  // Empty because DateConverter is instantiated inside this class rather than supplied by the
  // database.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public long insertBeaconCoupon(final SSBPBeaconCoupon beaconCoupon) {
    // Fails fast when called inside a coroutine-based transaction, before any database work
    // starts.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the new row id, or -1 when OR IGNORE skipped the row because its id already
      // exists.
      long _result = __insertionAdapterOfSSBPBeaconCoupon.insertAndReturnId(beaconCoupon);
      // endTransaction commits only once this has run; if the insert throws, this is skipped and
      // the finally block rolls back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateBeaconCoupon(final SSBPBeaconCoupon beaconCoupon) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the UPDATE OR ABORT; the matched row count is not passed back, so a caller
      // cannot tell whether any row was changed.
      __updateAdapterOfSSBPBeaconCoupon.handle(beaconCoupon);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateBeaconInsertDate(final String couponId, final Date insertDate) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is taken before binding and handed back only in the finally block after
    // endTransaction, so it goes back for reuse once this call is done with it.
    SupportSQLiteStatement _stmt = __preparedStmtOfUpdateBeaconInsertDate.acquire();
    int _argIndex = 1;
    // Parameter 1 is the new date and 2 is the id, matching the order of the ? marks in the
    // UPDATE.
    _stmt.bindLong(_argIndex, __dateConverter.fromDate(insertDate));
    _argIndex = 2;
    if (couponId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, couponId);
    }
    __db.beginTransaction();
    try {
      // Changes zero rows when no coupon has this id; that case raises no error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateBeaconInsertDate.release(_stmt);
    }
  }

  @Override
  public void deleteBeaconById(final String couponId) {
    __db.assertNotSuspendingTransaction();
    // Follows the same acquire, bind, execute, release order as the date update; a null id binds
    // NULL, and since "= NULL" is never true, nothing is deleted.
    SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBeaconById.acquire();
    int _argIndex = 1;
    if (couponId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, couponId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteBeaconById.release(_stmt);
    }
  }

  @Override
  public Single<List<SSBPBeaconCoupon>> getBeaconCoupon() {
    final String _sql = "SELECT * FROM beacon_coupon ORDER BY created_date  DESC";
    // Pooled query with zero arguments; it goes back to the pool only from the Callable's
    // finalize, so the same Single can be subscribed again.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Nothing is read until the Single is subscribed; each subscription runs call again and emits
    // a fresh list, which is empty when the table has no rows.
    return RxRoom.createSingle(new Callable<List<SSBPBeaconCoupon>>() {
      @Override
      public List<SSBPBeaconCoupon> call() throws Exception {
        // The cursor is closed in finally whether the mapping below succeeds or throws.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up once by name and throw if a column is absent, so a
          // schema without these names fails before any row is read.
          final int _cursorIndexOfBeaconCouponId = CursorUtil.getColumnIndexOrThrow(_cursor, "beacon_coupon_id");
          final int _cursorIndexOfCreatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "created_date");
          // Sized to the row count; items keep the created_date DESC order of the SQL.
          final List<SSBPBeaconCoupon> _result = new ArrayList<SSBPBeaconCoupon>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final SSBPBeaconCoupon _item;
            _item = new SSBPBeaconCoupon();
            final String _tmpBeaconCouponId;
            if (_cursor.isNull(_cursorIndexOfBeaconCouponId)) {
              _tmpBeaconCouponId = null;
            } else {
              _tmpBeaconCouponId = _cursor.getString(_cursorIndexOfBeaconCouponId);
            }
            _item.setBeaconCouponId(_tmpBeaconCouponId);
            final long _tmp;
            _tmp = _cursor.getLong(_cursorIndexOfCreatedDate);
            // Example: the row ("A", 1000) becomes a coupon with id "A" and the Date the converter
            // builds from 1000.
            _item.setCreatedDate(__dateConverter.toDate(_tmp));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Releases the pooled query when the Callable is garbage collected, which ties the query's
      // lifetime to the Single that holds it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Single<List<SSBPBeaconCoupon>> getBeaconCouponById(final String couponId) {
    final String _sql = "SELECT * FROM beacon_coupon WHERE beacon_coupon_id = ? ORDER BY created_date  DESC";
    // The argument is bound once here, so couponId stays fixed for every subscription of the
    // returned Single; a null id matches no row and yields an empty list.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (couponId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, couponId);
    }
    return RxRoom.createSingle(new Callable<List<SSBPBeaconCoupon>>() {
      @Override
      public List<SSBPBeaconCoupon> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfBeaconCouponId = CursorUtil.getColumnIndexOrThrow(_cursor, "beacon_coupon_id");
          final int _cursorIndexOfCreatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "created_date");
          final List<SSBPBeaconCoupon> _result = new ArrayList<SSBPBeaconCoupon>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final SSBPBeaconCoupon _item;
            _item = new SSBPBeaconCoupon();
            final String _tmpBeaconCouponId;
            if (_cursor.isNull(_cursorIndexOfBeaconCouponId)) {
              _tmpBeaconCouponId = null;
            } else {
              _tmpBeaconCouponId = _cursor.getString(_cursorIndexOfBeaconCouponId);
            }
            _item.setBeaconCouponId(_tmpBeaconCouponId);
            final long _tmp;
            _tmp = _cursor.getLong(_cursorIndexOfCreatedDate);
            _item.setCreatedDate(__dateConverter.toDate(_tmp));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<SSBPBeaconCoupon>> getBeaconCouponLiveData() {
    final String _sql = "SELECT * FROM beacon_coupon ORDER BY created_date  DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The LiveData runs call again whenever beacon_coupon is reported changed while it is
    // observed; false means the query is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"beacon_coupon"}, false, new Callable<List<SSBPBeaconCoupon>>() {
      @Override
      public List<SSBPBeaconCoupon> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfBeaconCouponId = CursorUtil.getColumnIndexOrThrow(_cursor, "beacon_coupon_id");
          final int _cursorIndexOfCreatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "created_date");
          final List<SSBPBeaconCoupon> _result = new ArrayList<SSBPBeaconCoupon>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final SSBPBeaconCoupon _item;
            _item = new SSBPBeaconCoupon();
            final String _tmpBeaconCouponId;
            if (_cursor.isNull(_cursorIndexOfBeaconCouponId)) {
              _tmpBeaconCouponId = null;
            } else {
              _tmpBeaconCouponId = _cursor.getString(_cursorIndexOfBeaconCouponId);
            }
            _item.setBeaconCouponId(_tmpBeaconCouponId);
            final long _tmp;
            _tmp = _cursor.getLong(_cursorIndexOfCreatedDate);
            _item.setCreatedDate(__dateConverter.toDate(_tmp));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Uses the same release-on-collection rule as the Single reads, so the query stays bound for
      // as long as the LiveData may run it again.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
