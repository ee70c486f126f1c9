/*
 * Stores, updates and reads coupon rows of the coupon table for the SSBPCouponDao interface, on
 * the Room database passed to the constructor. The constructor builds one insertion adapter, one
 * update adapter and seven fixed single-purpose statements; the write methods borrow these and run
 * them in their own transactions. The read methods map every coupon column back into a new
 * SSBPCoupon. Three of them return LiveData that re-runs its query each time the coupon table
 * changes, and three return a Single that runs its query once per subscription. All reads and
 * writes share the two converter fields, so text creatives and long-valued dates round-trip the
 * same way in both directions.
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

import jp.dormelix.ssbp.core.model.SSBPCoupon;
import jp.dormelix.ssbp.lite.db.CouponCreativeConverter;
import jp.dormelix.ssbp.lite.db.DateConverter;

import util001.framework.init.StringConstantsTen;

/**
 * Keeps all statement objects in final fields so every call on one instance reuses the same
 * adapters and shared statements. The class has no per-call state other than what each method
 * borrows and gives back.
 */
public final class SSBPCouponDao_Impl implements SSBPCouponDao {
  /**
   * Database behind every statement, transaction, cursor query and invalidation tracker used by
   * this class; it is fixed for the life of the instance.
   */
  private final RoomDatabase __db;

  /**
   * Binds an SSBPCoupon to the 17-column INSERT built in the constructor; used by both
   * insertCoupon overloads.
   */
  private final EntityInsertionAdapter<SSBPCoupon> __insertionAdapterOfSSBPCoupon;

  /**
   * Turns the creative object into the text stored in the creative column and back again; the same
   * instance serves the insert and update binds and all six readers.
   */
  private final CouponCreativeConverter __couponCreativeConverter = new CouponCreativeConverter();

  /**
   * Converts java.util.Date to the long stored in the five date columns and back; the writers call
   * fromDate and the readers call toDate, so both directions go through this one instance.
   */
  private final DateConverter __dateConverter = new DateConverter();

  /**
   * Binds an SSBPCoupon to the full-row UPDATE keyed on coupon_id; used only by updateCoupon.
   */
  private final EntityDeletionOrUpdateAdapter<SSBPCoupon> __updateAdapterOfSSBPCoupon;

  /**
   * Each shared statement holds one fixed SQL string and hands out a compiled statement through
   * acquire; the caller must release it afterwards so the next call can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateUsedCoupon;

  private final SharedSQLiteStatement __preparedStmtOfUpdateNewCoupon;

  private final SharedSQLiteStatement __preparedStmtOfUpdateFavoriteCoupon;

  private final SharedSQLiteStatement __preparedStmtOfUpdateBeaconInsertDate;

  /**
   * Backs deleteAllCoupon; its SQL has no WHERE clause and no parameters.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllCoupon;

  /**
   * Backs deleteByUserId; its SQL matches rows on coupon_id.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByUserId;

  private final SharedSQLiteStatement __preparedStmtOfUpdateEndNewDateCoupon;

  /**
   * Only wires up adapters and shared statements; no SQL runs against the database here, because
   * each createQuery is called later, when its statement is first needed.
   */
  public SSBPCouponDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSSBPCoupon = new EntityInsertionAdapter<SSBPCoupon>(__db) {
      @Override
      public String createQuery() {
        // The column list fixes the bind indexes: parameter 1 is coupon_id and parameter 17 is
        // delete_date, so bind below must keep the same order. OR IGNORE means a row that would
        // violate a table constraint is silently skipped, leaving the stored row as it was instead
        // of throwing.
        return "INSERT OR IGNORE INTO `coupon` (`coupon_id`,`coupon_name`,`category_id`,`type`,`star_at`,`end_at`,`update_at`,`creative`,`isFavorite`,`used`,`created_date`,`beacon_created_date`,`favorite_check_date`,`new_coupon`,`end_new_date`,`isDeleted`,`delete_date`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SSBPCoupon value) {
        // A null id is stored as SQL NULL, not as the text "null"; the same pattern covers name
        // and the three text time fields.
        if (value.getCouponId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getCouponId());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        // Category id and type are primitive getters, so they always bind a number and never NULL.
        stmt.bindLong(3, value.getCategoryId());
        stmt.bindLong(4, value.getType());
        if (value.getStartAt() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getStartAt());
        }
        if (value.getEndAt() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getEndAt());
        }
        if (value.getUpdatedAt() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getUpdatedAt());
        }
        final String _tmp;
        // The creative is first serialised by the converter; only a null result from the converter
        // is stored as NULL.
        _tmp = __couponCreativeConverter.fromSSBPCouponCreative(value.getCreative());
        if (_tmp == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp);
        }
        // Maps the three-state Boolean to the column: null gives NULL, true gives 1 and false
        // gives 0. The favourites query matches only 1, so both false and null keep a coupon out
        // of that list.
        final Integer _tmp_1;
        if (value.getFavorite() == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = value.getFavorite() ? 1 : 0;
        }
        if (_tmp_1 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, _tmp_1);
        }
        // The used flag is a primitive int and is stored unchanged, for example 1 stays 1.
        stmt.bindLong(10, value.getUsed());
        final long _tmp_2;
        // Dates have no null branch here; whatever long fromDate returns is bound directly, and
        // the same holds for the four other date columns.
        _tmp_2 = __dateConverter.fromDate(value.getCreatedDate());
        stmt.bindLong(11, _tmp_2);
        final long _tmp_3;
        _tmp_3 = __dateConverter.fromDate(value.getBeaconCreatedDate());
        stmt.bindLong(12, _tmp_3);
        final long _tmp_4;
        _tmp_4 = __dateConverter.fromDate(value.getFavoriteCheckDate());
        stmt.bindLong(13, _tmp_4);
        // new_coupon and isDeleted are primitive ints bound as they are; the readers filter on
        // isDeleted = 0 or 1.
        stmt.bindLong(14, value.getNewCoupon());
        final long _tmp_5;
        _tmp_5 = __dateConverter.fromDate(value.getEndNewDate());
        stmt.bindLong(15, _tmp_5);
        stmt.bindLong(16, value.getIsDeleted());
        final long _tmp_6;
        _tmp_6 = __dateConverter.fromDate(value.getDeletedDate());
        stmt.bindLong(17, _tmp_6);
      }
    };
    this.__updateAdapterOfSSBPCoupon = new EntityDeletionOrUpdateAdapter<SSBPCoupon>(__db) {
      @Override
      public String createQuery() {
        // Sets every column, including coupon_id itself, and the 18th placeholder selects the row.
        // OR ABORT makes a constraint violation fail this statement with an exception, which rolls
        // back the transaction opened in updateCoupon.
        return "UPDATE OR ABORT `coupon` SET `coupon_id` = ?,`coupon_name` = ?,`category_id` = ?,`type` = ?,`star_at` = ?,`end_at` = ?,`update_at` = ?,`creative` = ?,`isFavorite` = ?,`used` = ?,`created_date` = ?,`beacon_created_date` = ?,`favorite_check_date` = ?,`new_coupon` = ?,`end_new_date` = ?,`isDeleted` = ?,`delete_date` = ? WHERE `coupon_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SSBPCoupon value) {
        if (value.getCouponId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getCouponId());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        stmt.bindLong(3, value.getCategoryId());
        stmt.bindLong(4, value.getType());
        if (value.getStartAt() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getStartAt());
        }
        if (value.getEndAt() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getEndAt());
        }
        if (value.getUpdatedAt() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getUpdatedAt());
        }
        final String _tmp;
        _tmp = __couponCreativeConverter.fromSSBPCouponCreative(value.getCreative());
        if (_tmp == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp);
        }
        final Integer _tmp_1;
        if (value.getFavorite() == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = value.getFavorite() ? 1 : 0;
        }
        if (_tmp_1 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, _tmp_1);
        }
        stmt.bindLong(10, value.getUsed());
        final long _tmp_2;
        _tmp_2 = __dateConverter.fromDate(value.getCreatedDate());
        stmt.bindLong(11, _tmp_2);
        final long _tmp_3;
        _tmp_3 = __dateConverter.fromDate(value.getBeaconCreatedDate());
        stmt.bindLong(12, _tmp_3);
        final long _tmp_4;
        _tmp_4 = __dateConverter.fromDate(value.getFavoriteCheckDate());
        stmt.bindLong(13, _tmp_4);
        stmt.bindLong(14, value.getNewCoupon());
        final long _tmp_5;
        _tmp_5 = __dateConverter.fromDate(value.getEndNewDate());
        stmt.bindLong(15, _tmp_5);
        stmt.bindLong(16, value.getIsDeleted());
        final long _tmp_6;
        _tmp_6 = __dateConverter.fromDate(value.getDeletedDate());
        stmt.bindLong(17, _tmp_6);
        // Parameter 18 feeds the WHERE clause and comes from the same getter as parameter 1, so
        // this update overwrites an existing row and cannot change a coupon's id. A null id binds
        // NULL, and coupon_id = NULL is never true in SQL, so no row is touched.
        if (value.getCouponId() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getCouponId());
        }
      }
    };
    // Changes only the used column of one coupon; the two placeholders are bound in SQL order by
    // updateUsedCoupon.
    this.__preparedStmtOfUpdateUsedCoupon = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE coupon SET  used = ? WHERE coupon_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateNewCoupon = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Changes only the new_coupon column; the other columns keep their stored values.
        final String _query = "UPDATE coupon SET  new_coupon = ? WHERE coupon_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateFavoriteCoupon = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Writes the favourite flag and its check date in one statement, so the flag and the date
        // that orders the favourites list always change together.
        final String _query = "UPDATE coupon SET  isFavorite = ? , favorite_check_date = ? WHERE coupon_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateBeaconInsertDate = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Updates only the date that getBeaconCouponLiveData sorts on.
        final String _query = "UPDATE coupon SET  beacon_created_date = ? WHERE coupon_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllCoupon = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row, whatever its type or isDeleted flag.
        final String _query = "DELETE FROM coupon";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByUserId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Physically removes the matching coupon row, unlike rows flagged with isDeleted = 1,
        // which stay in the table and are returned by getCouponDeleted.
        final String _query = "DELETE FROM coupon WHERE coupon_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateEndNewDateCoupon = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Updates only end_new_date, binding the date first and the id second.
        final String _query = "UPDATE coupon SET  end_new_date = ? WHERE coupon_id = ?";
        return _query;
      }
    };
  }

  /**
   * Returns an empty list, so no converter instance has to be supplied from outside; both
   * converters are created directly as fields above.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public long insertCoupon(final SSBPCoupon coupon) {
    // Rejects calls made from inside a suspending (coroutine) transaction, where this blocking
    // form must not run.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Binds the coupon through the adapter's bind and executes the insert on the adapter's
      // reused statement.
      long _result = __insertionAdapterOfSSBPCoupon.insertAndReturnId(coupon);
      // Commits only if the insert returned normally; if it threw, the flag stays unset and
      // endTransaction in the finally block rolls the transaction back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertCoupon(final SSBPCoupon... coupons) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Reuses one compiled statement for every element, rebinding it per coupon in array order.
      __insertionAdapterOfSSBPCoupon.insert(coupons);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateCoupon(final SSBPCoupon coupon) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfSSBPCoupon.handle(coupon);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateUsedCoupon(final String couponId, final int used) {
    __db.assertNotSuspendingTransaction();
    // Borrows the shared compiled statement; it is handed back in the finally block below, so an
    // exception cannot leave it checked out.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateUsedCoupon.acquire();
    int _argIndex = 1;
    // Parameter 1 is the SET value and parameter 2 the WHERE id, matching their order in the SQL
    // string.
    _stmt.bindLong(_argIndex, used);
    _argIndex = 2;
    if (couponId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, couponId);
    }
    // Binding happens before the transaction opens; only the execution itself is inside it.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement is released after the transaction ends, whether the update succeeded or
      // threw.
      __preparedStmtOfUpdateUsedCoupon.release(_stmt);
    }
  }

  @Override
  public void updateNewCoupon(final String couponId, final int newCoupon) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateNewCoupon.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, newCoupon);
    _argIndex = 2;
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
      __preparedStmtOfUpdateNewCoupon.release(_stmt);
    }
  }

  @Override
  public void updateFavoriteCoupon(final String couponId, final Boolean isFavorite,
      final Date date) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateFavoriteCoupon.acquire();
    int _argIndex = 1;
    // Turns the Boolean into 1, 0 or null before binding, because the column holds integers.
    final Integer _tmp;
    if (isFavorite == null) {
      _tmp = null;
    } else {
      _tmp = isFavorite ? 1 : 0;
    }
    if (_tmp == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, _tmp);
    }
    _argIndex = 2;
    final long _tmp_1;
    // The date is converted without a null check, so a null date is passed straight to the
    // converter.
    _tmp_1 = __dateConverter.fromDate(date);
    _stmt.bindLong(_argIndex, _tmp_1);
    // The id goes last because the WHERE clause comes after both SET columns in the SQL.
    _argIndex = 3;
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
      __preparedStmtOfUpdateFavoriteCoupon.release(_stmt);
    }
  }

  @Override
  public void updateBeaconInsertDate(final String couponId, final Date date) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateBeaconInsertDate.acquire();
    int _argIndex = 1;
    final long _tmp;
    // The date becomes a long through the shared converter, so it reads back through toDate the
    // same way.
    _tmp = __dateConverter.fromDate(date);
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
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
      __preparedStmtOfUpdateBeaconInsertDate.release(_stmt);
    }
  }

  @Override
  public void deleteAllCoupon() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllCoupon.acquire();
    __db.beginTransaction();
    try {
      // The statement has no parameters, so it is executed as soon as it is acquired.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllCoupon.release(_stmt);
    }
  }

  @Override
  public void deleteByUserId(final String couponId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByUserId.acquire();
    int _argIndex = 1;
    if (couponId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, couponId);
    }
    __db.beginTransaction();
    try {
      // Runs inside its own transaction, so a failure leaves the row in place.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByUserId.release(_stmt);
    }
  }

  @Override
  public void updateEndNewDateCoupon(final String couponId, final Date endNewDateCoupon) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateEndNewDateCoupon.acquire();
    int _argIndex = 1;
    final long _tmp;
    _tmp = __dateConverter.fromDate(endNewDateCoupon);
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    if (couponId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, couponId);
    }
    __db.beginTransaction();
    try {
      // Only the end_new_date column of the matching row changes; nothing else in the row is
      // rewritten.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateEndNewDateCoupon.release(_stmt);
    }
  }

  @Override
  public LiveData<List<SSBPCoupon>> getCouponLiveData() {
    // Rows with isDeleted = 1 or any type other than 0 are excluded; ties on created_date come
    // back in no defined order.
    final String _sql = "SELECT * FROM coupon WHERE type = 0 and isDeleted = 0 ORDER BY created_date DESC";
    // Takes a pooled query object with zero bind slots; it is kept for as long as the LiveData
    // exists and is given back only in finalize below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The coupon table name tells the invalidation tracker when to re-run call(), and false means
    // each run is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"coupon"}, false, new Callable<List<SSBPCoupon>>() {
      @Override
      public List<SSBPCoupon> call() throws Exception {
        // Runs the query directly on the database; the false argument asks for no in-memory copy
        // of the cursor, and null means it cannot be cancelled.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up once per run, before the row loop; a missing column
          // throws here instead of inside the loop.
          final int _cursorIndexOfCouponId = CursorUtil.getColumnIndexOrThrow(_cursor, "coupon_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "coupon_name");
          final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
          // The type column's name comes from a shared constant instead of a literal, so that
          // constant must keep matching the table's type column.
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, StringConstantsTen.TYPE_COLUMN);
          final int _cursorIndexOfStartAt = CursorUtil.getColumnIndexOrThrow(_cursor, "star_at");
          final int _cursorIndexOfEndAt = CursorUtil.getColumnIndexOrThrow(_cursor, "end_at");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "update_at");
          final int _cursorIndexOfCreative = CursorUtil.getColumnIndexOrThrow(_cursor, "creative");
          final int _cursorIndexOfFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
          final int _cursorIndexOfUsed = CursorUtil.getColumnIndexOrThrow(_cursor, "used");
          final int _cursorIndexOfCreatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "created_date");
          final int _cursorIndexOfBeaconCreatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "beacon_created_date");
          final int _cursorIndexOfFavoriteCheckDate = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite_check_date");
          final int _cursorIndexOfNewCoupon = CursorUtil.getColumnIndexOrThrow(_cursor, "new_coupon");
          final int _cursorIndexOfEndNewDate = CursorUtil.getColumnIndexOrThrow(_cursor, "end_new_date");
          final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
          final int _cursorIndexOfDeletedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "delete_date");
          // Sizes the list to the row count up front; with no matching rows it returns an empty
          // list, never null.
          final List<SSBPCoupon> _result = new ArrayList<SSBPCoupon>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final SSBPCoupon _item;
            _item = new SSBPCoupon();
            final String _tmpCouponId;
            // Each text column is null-checked before reading, so a NULL cell becomes a null field
            // rather than depending on the cursor's own handling of NULL text.
            if (_cursor.isNull(_cursorIndexOfCouponId)) {
              _tmpCouponId = null;
            } else {
              _tmpCouponId = _cursor.getString(_cursorIndexOfCouponId);
            }
            _item.setCouponId(_tmpCouponId);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            _item.setName(_tmpName);
            final int _tmpCategoryId;
            // Primitive columns are read without a null check, so these fields always get some int
            // value.
            _tmpCategoryId = _cursor.getInt(_cursorIndexOfCategoryId);
            _item.setCategoryId(_tmpCategoryId);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            _item.setType(_tmpType);
            final String _tmpStartAt;
            if (_cursor.isNull(_cursorIndexOfStartAt)) {
              _tmpStartAt = null;
            } else {
              _tmpStartAt = _cursor.getString(_cursorIndexOfStartAt);
            }
            _item.setStartAt(_tmpStartAt);
            final String _tmpEndAt;
            if (_cursor.isNull(_cursorIndexOfEndAt)) {
              _tmpEndAt = null;
            } else {
              _tmpEndAt = _cursor.getString(_cursorIndexOfEndAt);
            }
            _item.setEndAt(_tmpEndAt);
            final String _tmpUpdatedAt;
            if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
              _tmpUpdatedAt = null;
            } else {
              _tmpUpdatedAt = _cursor.getString(_cursorIndexOfUpdatedAt);
            }
            _item.setUpdatedAt(_tmpUpdatedAt);
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfCreative)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfCreative);
            }
            // The creative text, possibly null, is handed to the converter, which produces the
            // object set on the coupon.
            _item.setCreative(__couponCreativeConverter.toSSBPCouponCreative(_tmp));
            final Boolean _tmpFavorite;
            final Integer _tmp_1;
            if (_cursor.isNull(_cursorIndexOfFavorite)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getInt(_cursorIndexOfFavorite);
            }
            // NULL gives null, 0 gives false and any other integer gives true, so a stored 2 also
            // reads back as a favourite.
            _tmpFavorite = _tmp_1 == null ? null : _tmp_1 != 0;
            _item.setFavorite(_tmpFavorite);
            final int _tmpUsed;
            _tmpUsed = _cursor.getInt(_cursorIndexOfUsed);
            _item.setUsed(_tmpUsed);
            final Date _tmpCreatedDate;
            final long _tmp_2;
            _tmp_2 = _cursor.getLong(_cursorIndexOfCreatedDate);
            // Dates are read as longs without a null check and converted back through the same
            // converter the writers use.
            _tmpCreatedDate = __dateConverter.toDate(_tmp_2);
            _item.setCreatedDate(_tmpCreatedDate);
            final Date _tmpBeaconCreatedDate;
            final long _tmp_3;
            _tmp_3 = _cursor.getLong(_cursorIndexOfBeaconCreatedDate);
            _tmpBeaconCreatedDate = __dateConverter.toDate(_tmp_3);
            _item.setBeaconCreatedDate(_tmpBeaconCreatedDate);
            final Date _tmpFavoriteCheckDate;
            final long _tmp_4;
            _tmp_4 = _cursor.getLong(_cursorIndexOfFavoriteCheckDate);
            _tmpFavoriteCheckDate = __dateConverter.toDate(_tmp_4);
            _item.setFavoriteCheckDate(_tmpFavoriteCheckDate);
            final int _tmpNewCoupon;
            _tmpNewCoupon = _cursor.getInt(_cursorIndexOfNewCoupon);
            _item.setNewCoupon(_tmpNewCoupon);
            final Date _tmpEndNewDate;
            final long _tmp_5;
            _tmp_5 = _cursor.getLong(_cursorIndexOfEndNewDate);
            _tmpEndNewDate = __dateConverter.toDate(_tmp_5);
            _item.setEndNewDate(_tmpEndNewDate);
            final int _tmpIsDeleted;
            _tmpIsDeleted = _cursor.getInt(_cursorIndexOfIsDeleted);
            _item.setIsDeleted(_tmpIsDeleted);
            final Date _tmpDeletedDate;
            final long _tmp_6;
            _tmp_6 = _cursor.getLong(_cursorIndexOfDeletedDate);
            _tmpDeletedDate = __dateConverter.toDate(_tmp_6);
            _item.setDeletedDate(_tmpDeletedDate);
            // Each coupon is appended in cursor order, which keeps the ORDER BY of the query.
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closes the cursor even when a column lookup or converter throws, so a failed run
          // leaves no open cursor behind.
          _cursor.close();
        }
      }

      // The same query object is reused on every re-run, so it can only be returned to the pool
      // once this callable itself is garbage collected.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<SSBPCoupon>> getFavoriteCouponLiveData() {
    // Coupons of every type can appear here; only the favourite flag and isDeleted filter them,
    // and favorite_check_date orders them.
    final String _sql = "SELECT * FROM coupon WHERE isFavorite = 1 and isDeleted = 0 ORDER BY favorite_check_date DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"coupon"}, false, new Callable<List<SSBPCoupon>>() {
      @Override
      public List<SSBPCoupon> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfCouponId = CursorUtil.getColumnIndexOrThrow(_cursor, "coupon_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "coupon_name");
          final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, StringConstantsTen.TYPE_COLUMN);
          final int _cursorIndexOfStartAt = CursorUtil.getColumnIndexOrThrow(_cursor, "star_at");
          final int _cursorIndexOfEndAt = CursorUtil.getColumnIndexOrThrow(_cursor, "end_at");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "update_at");
          final int _cursorIndexOfCreative = CursorUtil.getColumnIndexOrThrow(_cursor, "creative");
          final int _cursorIndexOfFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
          final int _cursorIndexOfUsed = CursorUtil.getColumnIndexOrThrow(_cursor, "used");
          final int _cursorIndexOfCreatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "created_date");
          final int _cursorIndexOfBeaconCreatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "beacon_created_date");
          final int _cursorIndexOfFavoriteCheckDate = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite_check_date");
          final int _cursorIndexOfNewCoupon = CursorUtil.getColumnIndexOrThrow(_cursor, "new_coupon");
          final int _cursorIndexOfEndNewDate = CursorUtil.getColumnIndexOrThrow(_cursor, "end_new_date");
          final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
          final int _cursorIndexOfDeletedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "delete_date");
          // The row loop below maps each favourite row with the same column handling as
          // getCouponLiveData.
          final List<SSBPCoupon> _result = new ArrayList<SSBPCoupon>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final SSBPCoupon _item;
            _item = new SSBPCoupon();
            final String _tmpCouponId;
            if (_cursor.isNull(_cursorIndexOfCouponId)) {
              _tmpCouponId = null;
            } else {
              _tmpCouponId = _cursor.getString(_cursorIndexOfCouponId);
            }
            _item.setCouponId(_tmpCouponId);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            _item.setName(_tmpName);
            final int _tmpCategoryId;
            _tmpCategoryId = _cursor.getInt(_cursorIndexOfCategoryId);
            _item.setCategoryId(_tmpCategoryId);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            _item.setType(_tmpType);
            final String _tmpStartAt;
            if (_cursor.isNull(_cursorIndexOfStartAt)) {
              _tmpStartAt = null;
            } else {
              _tmpStartAt = _cursor.getString(_cursorIndexOfStartAt);
            }
            _item.setStartAt(_tmpStartAt);
            final String _tmpEndAt;
            if (_cursor.isNull(_cursorIndexOfEndAt)) {
              _tmpEndAt = null;
            } else {
              _tmpEndAt = _cursor.getString(_cursorIndexOfEndAt);
            }
            _item.setEndAt(_tmpEndAt);
            final String _tmpUpdatedAt;
            if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
              _tmpUpdatedAt = null;
            } else {
              _tmpUpdatedAt = _cursor.getString(_cursorIndexOfUpdatedAt);
            }
            _item.setUpdatedAt(_tmpUpdatedAt);
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfCreative)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfCreative);
            }
            _item.setCreative(__couponCreativeConverter.toSSBPCouponCreative(_tmp));
            final Boolean _tmpFavorite;
            final Integer _tmp_1;
            if (_cursor.isNull(_cursorIndexOfFavorite)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getInt(_cursorIndexOfFavorite);
            }
            // A stored 1 yields true, so every item of this list reads back with a non-null, true
            // favourite flag.
            _tmpFavorite = _tmp_1 == null ? null : _tmp_1 != 0;
            _item.setFavorite(_tmpFavorite);
            final int _tmpUsed;
            _tmpUsed = _cursor.getInt(_cursorIndexOfUsed);
            _item.setUsed(_tmpUsed);
            final Date _tmpCreatedDate;
            final long _tmp_2;
            _tmp_2 = _cursor.getLong(_cursorIndexOfCreatedDate);
            _tmpCreatedDate = __dateConverter.toDate(_tmp_2);
            _item.setCreatedDate(_tmpCreatedDate);
            final Date _tmpBeaconCreatedDate;
            final long _tmp_3;
            _tmp_3 = _cursor.getLong(_cursorIndexOfBeaconCreatedDate);
            _tmpBeaconCreatedDate = __dateConverter.toDate(_tmp_3);
            _item.setBeaconCreatedDate(_tmpBeaconCreatedDate);
            final Date _tmpFavoriteCheckDate;
            final long _tmp_4;
            _tmp_4 = _cursor.getLong(_cursorIndexOfFavoriteCheckDate);
            _tmpFavoriteCheckDate = __dateConverter.toDate(_tmp_4);
            _item.setFavoriteCheckDate(_tmpFavoriteCheckDate);
            final int _tmpNewCoupon;
            _tmpNewCoupon = _cursor.getInt(_cursorIndexOfNewCoupon);
            _item.setNewCoupon(_tmpNewCoupon);
            final Date _tmpEndNewDate;
            final long _tmp_5;
            _tmp_5 = _cursor.getLong(_cursorIndexOfEndNewDate);
            _tmpEndNewDate = __dateConverter.toDate(_tmp_5);
            _item.setEndNewDate(_tmpEndNewDate);
            final int _tmpIsDeleted;
            _tmpIsDeleted = _cursor.getInt(_cursorIndexOfIsDeleted);
            _item.setIsDeleted(_tmpIsDeleted);
            final Date _tmpDeletedDate;
            final long _tmp_6;
            _tmp_6 = _cursor.getLong(_cursorIndexOfDeletedDate);
            _tmpDeletedDate = __dateConverter.toDate(_tmp_6);
            _item.setDeletedDate(_tmpDeletedDate);
            // Items keep the descending favorite_check_date order of the cursor.
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<SSBPCoupon>> getBeaconCouponLiveData() {
    // Sorting on beacon_created_date means updateBeaconInsertDate reorders this list without any
    // other column changing.
    final String _sql = "SELECT * FROM coupon WHERE type = 1 and isDeleted = 0 ORDER BY beacon_created_date  DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // As in the other live lists, call() runs again on each table invalidation while the LiveData
    // has observers.
    return __db.getInvalidationTracker().createLiveData(new String[]{"coupon"}, false, new Callable<List<SSBPCoupon>>() {
      @Override
      public List<SSBPCoupon> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfCouponId = CursorUtil.getColumnIndexOrThrow(_cursor, "coupon_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "coupon_name");
          final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, StringConstantsTen.TYPE_COLUMN);
          final int _cursorIndexOfStartAt = CursorUtil.getColumnIndexOrThrow(_cursor, "star_at");
          final int _cursorIndexOfEndAt = CursorUtil.getColumnIndexOrThrow(_cursor, "end_at");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "update_at");
          final int _cursorIndexOfCreative = CursorUtil.getColumnIndexOrThrow(_cursor, "creative");
          final int _cursorIndexOfFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
          final int _cursorIndexOfUsed = CursorUtil.getColumnIndexOrThrow(_cursor, "used");
          final int _cursorIndexOfCreatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "created_date");
          final int _cursorIndexOfBeaconCreatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "beacon_created_date");
          final int _cursorIndexOfFavoriteCheckDate = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite_check_date");
          final int _cursorIndexOfNewCoupon = CursorUtil.getColumnIndexOrThrow(_cursor, "new_coupon");
          final int _cursorIndexOfEndNewDate = CursorUtil.getColumnIndexOrThrow(_cursor, "end_new_date");
          final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
          final int _cursorIndexOfDeletedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "delete_date");
          // Column positions are taken from the cursor of this run, so they do not depend on the
          // order of columns in the table.
          final List<SSBPCoupon> _result = new ArrayList<SSBPCoupon>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final SSBPCoupon _item;
            _item = new SSBPCoupon();
            final String _tmpCouponId;
            if (_cursor.isNull(_cursorIndexOfCouponId)) {
              _tmpCouponId = null;
            } else {
              _tmpCouponId = _cursor.getString(_cursorIndexOfCouponId);
            }
            _item.setCouponId(_tmpCouponId);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            _item.setName(_tmpName);
            final int _tmpCategoryId;
            _tmpCategoryId = _cursor.getInt(_cursorIndexOfCategoryId);
            _item.setCategoryId(_tmpCategoryId);
            final int _tmpType;
            // Every item of this list has type 1, because the WHERE clause filters on it.
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            _item.setType(_tmpType);
            final String _tmpStartAt;
            if (_cursor.isNull(_cursorIndexOfStartAt)) {
              _tmpStartAt = null;
            } else {
              _tmpStartAt = _cursor.getString(_cursorIndexOfStartAt);
            }
            _item.setStartAt(_tmpStartAt);
            final String _tmpEndAt;
            if (_cursor.isNull(_cursorIndexOfEndAt)) {
              _tmpEndAt = null;
            } else {
              _tmpEndAt = _cursor.getString(_cursorIndexOfEndAt);
            }
            _item.setEndAt(_tmpEndAt);
            final String _tmpUpdatedAt;
            if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
              _tmpUpdatedAt = null;
            } else {
              _tmpUpdatedAt = _cursor.getString(_cursorIndexOfUpdatedAt);
            }
            _item.setUpdatedAt(_tmpUpdatedAt);
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfCreative)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfCreative);
            }
            _item.setCreative(__couponCreativeConverter.toSSBPCouponCreative(_tmp));
            final Boolean _tmpFavorite;
            final Integer _tmp_1;
            if (_cursor.isNull(_cursorIndexOfFavorite)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getInt(_cursorIndexOfFavorite);
            }
            _tmpFavorite = _tmp_1 == null ? null : _tmp_1 != 0;
            _item.setFavorite(_tmpFavorite);
            final int _tmpUsed;
            _tmpUsed = _cursor.getInt(_cursorIndexOfUsed);
            _item.setUsed(_tmpUsed);
            final Date _tmpCreatedDate;
            final long _tmp_2;
            _tmp_2 = _cursor.getLong(_cursorIndexOfCreatedDate);
            _tmpCreatedDate = __dateConverter.toDate(_tmp_2);
            _item.setCreatedDate(_tmpCreatedDate);
            final Date _tmpBeaconCreatedDate;
            final long _tmp_3;
            _tmp_3 = _cursor.getLong(_cursorIndexOfBeaconCreatedDate);
            _tmpBeaconCreatedDate = __dateConverter.toDate(_tmp_3);
            _item.setBeaconCreatedDate(_tmpBeaconCreatedDate);
            final Date _tmpFavoriteCheckDate;
            final long _tmp_4;
            _tmp_4 = _cursor.getLong(_cursorIndexOfFavoriteCheckDate);
            _tmpFavoriteCheckDate = __dateConverter.toDate(_tmp_4);
            _item.setFavoriteCheckDate(_tmpFavoriteCheckDate);
            final int _tmpNewCoupon;
            _tmpNewCoupon = _cursor.getInt(_cursorIndexOfNewCoupon);
            _item.setNewCoupon(_tmpNewCoupon);
            final Date _tmpEndNewDate;
            final long _tmp_5;
            _tmp_5 = _cursor.getLong(_cursorIndexOfEndNewDate);
            _tmpEndNewDate = __dateConverter.toDate(_tmp_5);
            _item.setEndNewDate(_tmpEndNewDate);
            final int _tmpIsDeleted;
            _tmpIsDeleted = _cursor.getInt(_cursorIndexOfIsDeleted);
            _item.setIsDeleted(_tmpIsDeleted);
            final Date _tmpDeletedDate;
            final long _tmp_6;
            _tmp_6 = _cursor.getLong(_cursorIndexOfDeletedDate);
            _tmpDeletedDate = __dateConverter.toDate(_tmp_6);
            _item.setDeletedDate(_tmpDeletedDate);
            _result.add(_item);
          }
          // An empty table or no matching rows gives an empty list.
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        // Gives the pooled query back only when this callable is collected, since later re-runs
        // still need it.
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<SSBPCoupon> getCoupon(final String couponId) {
    final String _sql = "SELECT * FROM coupon WHERE  coupon_id = ?";
    // One bind slot is reserved for the id, which is bound once here and reused by every re-run of
    // the query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL, which coupon_id = ? never matches, so the LiveData then only ever
    // holds null.
    if (couponId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, couponId);
    }
    // Same invalidation wiring as the list readers, but the callable returns a single coupon
    // instead of a list.
    return __db.getInvalidationTracker().createLiveData(new String[]{"coupon"}, false, new Callable<SSBPCoupon>() {
      @Override
      public SSBPCoupon call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfCouponId = CursorUtil.getColumnIndexOrThrow(_cursor, "coupon_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "coupon_name");
          final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, StringConstantsTen.TYPE_COLUMN);
          final int _cursorIndexOfStartAt = CursorUtil.getColumnIndexOrThrow(_cursor, "star_at");
          final int _cursorIndexOfEndAt = CursorUtil.getColumnIndexOrThrow(_cursor, "end_at");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "update_at");
          final int _cursorIndexOfCreative = CursorUtil.getColumnIndexOrThrow(_cursor, "creative");
          final int _cursorIndexOfFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
          final int _cursorIndexOfUsed = CursorUtil.getColumnIndexOrThrow(_cursor, "used");
          final int _cursorIndexOfCreatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "created_date");
          final int _cursorIndexOfBeaconCreatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "beacon_created_date");
          final int _cursorIndexOfFavoriteCheckDate = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite_check_date");
          final int _cursorIndexOfNewCoupon = CursorUtil.getColumnIndexOrThrow(_cursor, "new_coupon");
          final int _cursorIndexOfEndNewDate = CursorUtil.getColumnIndexOrThrow(_cursor, "end_new_date");
          final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
          final int _cursorIndexOfDeletedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "delete_date");
          final SSBPCoupon _result;
          // Only the first row is mapped; any further rows with the same id are ignored.
          if (_cursor.moveToFirst()) {
            _result = new SSBPCoupon();
            final String _tmpCouponId;
            if (_cursor.isNull(_cursorIndexOfCouponId)) {
              _tmpCouponId = null;
            } else {
              _tmpCouponId = _cursor.getString(_cursorIndexOfCouponId);
            }
            _result.setCouponId(_tmpCouponId);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            _result.setName(_tmpName);
            final int _tmpCategoryId;
            _tmpCategoryId = _cursor.getInt(_cursorIndexOfCategoryId);
            _result.setCategoryId(_tmpCategoryId);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            _result.setType(_tmpType);
            final String _tmpStartAt;
            if (_cursor.isNull(_cursorIndexOfStartAt)) {
              _tmpStartAt = null;
            } else {
              _tmpStartAt = _cursor.getString(_cursorIndexOfStartAt);
            }
            _result.setStartAt(_tmpStartAt);
            final String _tmpEndAt;
            if (_cursor.isNull(_cursorIndexOfEndAt)) {
              _tmpEndAt = null;
            } else {
              _tmpEndAt = _cursor.getString(_cursorIndexOfEndAt);
            }
            _result.setEndAt(_tmpEndAt);
            final String _tmpUpdatedAt;
            if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
              _tmpUpdatedAt = null;
            } else {
              _tmpUpdatedAt = _cursor.getString(_cursorIndexOfUpdatedAt);
            }
            _result.setUpdatedAt(_tmpUpdatedAt);
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfCreative)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfCreative);
            }
            // The creative column passes through the same converter as in the list readers.
            _result.setCreative(__couponCreativeConverter.toSSBPCouponCreative(_tmp));
            final Boolean _tmpFavorite;
            final Integer _tmp_1;
            if (_cursor.isNull(_cursorIndexOfFavorite)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getInt(_cursorIndexOfFavorite);
            }
            // Same three-way mapping as the lists: NULL gives null, 0 gives false and any non-zero
            // value gives true.
            _tmpFavorite = _tmp_1 == null ? null : _tmp_1 != 0;
            _result.setFavorite(_tmpFavorite);
            final int _tmpUsed;
            _tmpUsed = _cursor.getInt(_cursorIndexOfUsed);
            _result.setUsed(_tmpUsed);
            final Date _tmpCreatedDate;
            final long _tmp_2;
            _tmp_2 = _cursor.getLong(_cursorIndexOfCreatedDate);
            _tmpCreatedDate = __dateConverter.toDate(_tmp_2);
            _result.setCreatedDate(_tmpCreatedDate);
            final Date _tmpBeaconCreatedDate;
            final long _tmp_3;
            _tmp_3 = _cursor.getLong(_cursorIndexOfBeaconCreatedDate);
            _tmpBeaconCreatedDate = __dateConverter.toDate(_tmp_3);
            _result.setBeaconCreatedDate(_tmpBeaconCreatedDate);
            final Date _tmpFavoriteCheckDate;
            final long _tmp_4;
            _tmp_4 = _cursor.getLong(_cursorIndexOfFavoriteCheckDate);
            _tmpFavoriteCheckDate = __dateConverter.toDate(_tmp_4);
            _result.setFavoriteCheckDate(_tmpFavoriteCheckDate);
            final int _tmpNewCoupon;
            _tmpNewCoupon = _cursor.getInt(_cursorIndexOfNewCoupon);
            _result.setNewCoupon(_tmpNewCoupon);
            final Date _tmpEndNewDate;
            final long _tmp_5;
            _tmp_5 = _cursor.getLong(_cursorIndexOfEndNewDate);
            _tmpEndNewDate = __dateConverter.toDate(_tmp_5);
            _result.setEndNewDate(_tmpEndNewDate);
            final int _tmpIsDeleted;
            _tmpIsDeleted = _cursor.getInt(_cursorIndexOfIsDeleted);
            _result.setIsDeleted(_tmpIsDeleted);
            final Date _tmpDeletedDate;
            final long _tmp_6;
            _tmp_6 = _cursor.getLong(_cursorIndexOfDeletedDate);
            _tmpDeletedDate = __dateConverter.toDate(_tmp_6);
            _result.setDeletedDate(_tmpDeletedDate);
          } else {
            // No matching row yields a null result, which becomes the LiveData's value.
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed on both the found and the not-found path.
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Single<List<SSBPCoupon>> getCouponDeleted() {
    // Only rows exactly equal to 1 match; rows with isDeleted = 0 or any other value are left out.
    final String _sql = "SELECT * FROM coupon WHERE isDeleted = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The Single emits the list built by call() or the error it throws; an empty table emits an
    // empty list rather than an error.
    return RxRoom.createSingle(new Callable<List<SSBPCoupon>>() {
      @Override
      public List<SSBPCoupon> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfCouponId = CursorUtil.getColumnIndexOrThrow(_cursor, "coupon_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "coupon_name");
          final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, StringConstantsTen.TYPE_COLUMN);
          final int _cursorIndexOfStartAt = CursorUtil.getColumnIndexOrThrow(_cursor, "star_at");
          final int _cursorIndexOfEndAt = CursorUtil.getColumnIndexOrThrow(_cursor, "end_at");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "update_at");
          final int _cursorIndexOfCreative = CursorUtil.getColumnIndexOrThrow(_cursor, "creative");
          final int _cursorIndexOfFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
          final int _cursorIndexOfUsed = CursorUtil.getColumnIndexOrThrow(_cursor, "used");
          final int _cursorIndexOfCreatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "created_date");
          final int _cursorIndexOfBeaconCreatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "beacon_created_date");
          final int _cursorIndexOfFavoriteCheckDate = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite_check_date");
          final int _cursorIndexOfNewCoupon = CursorUtil.getColumnIndexOrThrow(_cursor, "new_coupon");
          final int _cursorIndexOfEndNewDate = CursorUtil.getColumnIndexOrThrow(_cursor, "end_new_date");
          final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
          final int _cursorIndexOfDeletedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "delete_date");
          // The list is built the same way as in the live readers, and unlike them its isDeleted
          // values are all 1.
          final List<SSBPCoupon> _result = new ArrayList<SSBPCoupon>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final SSBPCoupon _item;
            _item = new SSBPCoupon();
            final String _tmpCouponId;
            if (_cursor.isNull(_cursorIndexOfCouponId)) {
              _tmpCouponId = null;
            } else {
              _tmpCouponId = _cursor.getString(_cursorIndexOfCouponId);
            }
            _item.setCouponId(_tmpCouponId);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            _item.setName(_tmpName);
            final int _tmpCategoryId;
            _tmpCategoryId = _cursor.getInt(_cursorIndexOfCategoryId);
            _item.setCategoryId(_tmpCategoryId);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            _item.setType(_tmpType);
            final String _tmpStartAt;
            if (_cursor.isNull(_cursorIndexOfStartAt)) {
              _tmpStartAt = null;
            } else {
              _tmpStartAt = _cursor.getString(_cursorIndexOfStartAt);
            }
            _item.setStartAt(_tmpStartAt);
            final String _tmpEndAt;
            if (_cursor.isNull(_cursorIndexOfEndAt)) {
              _tmpEndAt = null;
            } else {
              _tmpEndAt = _cursor.getString(_cursorIndexOfEndAt);
            }
            _item.setEndAt(_tmpEndAt);
            final String _tmpUpdatedAt;
            if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
              _tmpUpdatedAt = null;
            } else {
              _tmpUpdatedAt = _cursor.getString(_cursorIndexOfUpdatedAt);
            }
            _item.setUpdatedAt(_tmpUpdatedAt);
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfCreative)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfCreative);
            }
            _item.setCreative(__couponCreativeConverter.toSSBPCouponCreative(_tmp));
            final Boolean _tmpFavorite;
            final Integer _tmp_1;
            if (_cursor.isNull(_cursorIndexOfFavorite)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getInt(_cursorIndexOfFavorite);
            }
            _tmpFavorite = _tmp_1 == null ? null : _tmp_1 != 0;
            _item.setFavorite(_tmpFavorite);
            final int _tmpUsed;
            _tmpUsed = _cursor.getInt(_cursorIndexOfUsed);
            _item.setUsed(_tmpUsed);
            final Date _tmpCreatedDate;
            final long _tmp_2;
            _tmp_2 = _cursor.getLong(_cursorIndexOfCreatedDate);
            _tmpCreatedDate = __dateConverter.toDate(_tmp_2);
            _item.setCreatedDate(_tmpCreatedDate);
            final Date _tmpBeaconCreatedDate;
            final long _tmp_3;
            _tmp_3 = _cursor.getLong(_cursorIndexOfBeaconCreatedDate);
            _tmpBeaconCreatedDate = __dateConverter.toDate(_tmp_3);
            _item.setBeaconCreatedDate(_tmpBeaconCreatedDate);
            final Date _tmpFavoriteCheckDate;
            final long _tmp_4;
            _tmp_4 = _cursor.getLong(_cursorIndexOfFavoriteCheckDate);
            _tmpFavoriteCheckDate = __dateConverter.toDate(_tmp_4);
            _item.setFavoriteCheckDate(_tmpFavoriteCheckDate);
            final int _tmpNewCoupon;
            _tmpNewCoupon = _cursor.getInt(_cursorIndexOfNewCoupon);
            _item.setNewCoupon(_tmpNewCoupon);
            final Date _tmpEndNewDate;
            final long _tmp_5;
            _tmp_5 = _cursor.getLong(_cursorIndexOfEndNewDate);
            _tmpEndNewDate = __dateConverter.toDate(_tmp_5);
            _item.setEndNewDate(_tmpEndNewDate);
            final int _tmpIsDeleted;
            _tmpIsDeleted = _cursor.getInt(_cursorIndexOfIsDeleted);
            _item.setIsDeleted(_tmpIsDeleted);
            final Date _tmpDeletedDate;
            final long _tmp_6;
            _tmp_6 = _cursor.getLong(_cursorIndexOfDeletedDate);
            _tmpDeletedDate = __dateConverter.toDate(_tmp_6);
            _item.setDeletedDate(_tmpDeletedDate);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing in finally releases the cursor even if mapping a row throws, which then
          // becomes the Single's error.
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        // Returns the pooled query when the callable is collected, because each new subscription
        // runs the same statement again.
        _statement.release();
      }
    });
  }

  @Override
  public Single<List<SSBPCoupon>> getCouponTypeBeacon(final String couponId) {
    // Combines a fixed type filter with the id; a coupon stored under the same id with another
    // type is not returned.
    final String _sql = "SELECT * FROM coupon WHERE type = 1 and coupon_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL and always yields an empty list.
    if (couponId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, couponId);
    }
    return RxRoom.createSingle(new Callable<List<SSBPCoupon>>() {
      @Override
      public List<SSBPCoupon> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfCouponId = CursorUtil.getColumnIndexOrThrow(_cursor, "coupon_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "coupon_name");
          final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, StringConstantsTen.TYPE_COLUMN);
          final int _cursorIndexOfStartAt = CursorUtil.getColumnIndexOrThrow(_cursor, "star_at");
          final int _cursorIndexOfEndAt = CursorUtil.getColumnIndexOrThrow(_cursor, "end_at");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "update_at");
          final int _cursorIndexOfCreative = CursorUtil.getColumnIndexOrThrow(_cursor, "creative");
          final int _cursorIndexOfFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
          final int _cursorIndexOfUsed = CursorUtil.getColumnIndexOrThrow(_cursor, "used");
          final int _cursorIndexOfCreatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "created_date");
          final int _cursorIndexOfBeaconCreatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "beacon_created_date");
          final int _cursorIndexOfFavoriteCheckDate = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite_check_date");
          final int _cursorIndexOfNewCoupon = CursorUtil.getColumnIndexOrThrow(_cursor, "new_coupon");
          final int _cursorIndexOfEndNewDate = CursorUtil.getColumnIndexOrThrow(_cursor, "end_new_date");
          final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
          final int _cursorIndexOfDeletedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "delete_date");
          // Usually holds zero or one coupon, but all matching rows are returned if more than one
          // exists.
          final List<SSBPCoupon> _result = new ArrayList<SSBPCoupon>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final SSBPCoupon _item;
            _item = new SSBPCoupon();
            final String _tmpCouponId;
            if (_cursor.isNull(_cursorIndexOfCouponId)) {
              _tmpCouponId = null;
            } else {
              _tmpCouponId = _cursor.getString(_cursorIndexOfCouponId);
            }
            _item.setCouponId(_tmpCouponId);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            _item.setName(_tmpName);
            final int _tmpCategoryId;
            _tmpCategoryId = _cursor.getInt(_cursorIndexOfCategoryId);
            _item.setCategoryId(_tmpCategoryId);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            _item.setType(_tmpType);
            final String _tmpStartAt;
            if (_cursor.isNull(_cursorIndexOfStartAt)) {
              _tmpStartAt = null;
            } else {
              _tmpStartAt = _cursor.getString(_cursorIndexOfStartAt);
            }
            _item.setStartAt(_tmpStartAt);
            final String _tmpEndAt;
            if (_cursor.isNull(_cursorIndexOfEndAt)) {
              _tmpEndAt = null;
            } else {
              _tmpEndAt = _cursor.getString(_cursorIndexOfEndAt);
            }
            _item.setEndAt(_tmpEndAt);
            final String _tmpUpdatedAt;
            if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
              _tmpUpdatedAt = null;
            } else {
              _tmpUpdatedAt = _cursor.getString(_cursorIndexOfUpdatedAt);
            }
            _item.setUpdatedAt(_tmpUpdatedAt);
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfCreative)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfCreative);
            }
            _item.setCreative(__couponCreativeConverter.toSSBPCouponCreative(_tmp));
            final Boolean _tmpFavorite;
            final Integer _tmp_1;
            if (_cursor.isNull(_cursorIndexOfFavorite)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getInt(_cursorIndexOfFavorite);
            }
            // Favourite flags follow the same NULL, 0 and non-zero mapping as in the other
            // readers.
            _tmpFavorite = _tmp_1 == null ? null : _tmp_1 != 0;
            _item.setFavorite(_tmpFavorite);
            final int _tmpUsed;
            _tmpUsed = _cursor.getInt(_cursorIndexOfUsed);
            _item.setUsed(_tmpUsed);
            final Date _tmpCreatedDate;
            final long _tmp_2;
            _tmp_2 = _cursor.getLong(_cursorIndexOfCreatedDate);
            _tmpCreatedDate = __dateConverter.toDate(_tmp_2);
            _item.setCreatedDate(_tmpCreatedDate);
            final Date _tmpBeaconCreatedDate;
            final long _tmp_3;
            _tmp_3 = _cursor.getLong(_cursorIndexOfBeaconCreatedDate);
            _tmpBeaconCreatedDate = __dateConverter.toDate(_tmp_3);
            _item.setBeaconCreatedDate(_tmpBeaconCreatedDate);
            final Date _tmpFavoriteCheckDate;
            final long _tmp_4;
            _tmp_4 = _cursor.getLong(_cursorIndexOfFavoriteCheckDate);
            _tmpFavoriteCheckDate = __dateConverter.toDate(_tmp_4);
            _item.setFavoriteCheckDate(_tmpFavoriteCheckDate);
            final int _tmpNewCoupon;
            _tmpNewCoupon = _cursor.getInt(_cursorIndexOfNewCoupon);
            _item.setNewCoupon(_tmpNewCoupon);
            final Date _tmpEndNewDate;
            final long _tmp_5;
            _tmp_5 = _cursor.getLong(_cursorIndexOfEndNewDate);
            _tmpEndNewDate = __dateConverter.toDate(_tmp_5);
            _item.setEndNewDate(_tmpEndNewDate);
            final int _tmpIsDeleted;
            _tmpIsDeleted = _cursor.getInt(_cursorIndexOfIsDeleted);
            _item.setIsDeleted(_tmpIsDeleted);
            final Date _tmpDeletedDate;
            final long _tmp_6;
            _tmp_6 = _cursor.getLong(_cursorIndexOfDeletedDate);
            _tmpDeletedDate = __dateConverter.toDate(_tmp_6);
            _item.setDeletedDate(_tmpDeletedDate);
            _result.add(_item);
          }
          // Returns the mapped rows in cursor order; this query has no ORDER BY.
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Single<List<SSBPCoupon>> getCoupon() {
    // No WHERE and no ORDER BY, so callers must filter and sort the list themselves.
    final String _sql = "SELECT * FROM coupon";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createSingle(new Callable<List<SSBPCoupon>>() {
      @Override
      public List<SSBPCoupon> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfCouponId = CursorUtil.getColumnIndexOrThrow(_cursor, "coupon_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "coupon_name");
          final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, StringConstantsTen.TYPE_COLUMN);
          final int _cursorIndexOfStartAt = CursorUtil.getColumnIndexOrThrow(_cursor, "star_at");
          final int _cursorIndexOfEndAt = CursorUtil.getColumnIndexOrThrow(_cursor, "end_at");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "update_at");
          final int _cursorIndexOfCreative = CursorUtil.getColumnIndexOrThrow(_cursor, "creative");
          final int _cursorIndexOfFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
          final int _cursorIndexOfUsed = CursorUtil.getColumnIndexOrThrow(_cursor, "used");
          final int _cursorIndexOfCreatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "created_date");
          final int _cursorIndexOfBeaconCreatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "beacon_created_date");
          final int _cursorIndexOfFavoriteCheckDate = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite_check_date");
          final int _cursorIndexOfNewCoupon = CursorUtil.getColumnIndexOrThrow(_cursor, "new_coupon");
          final int _cursorIndexOfEndNewDate = CursorUtil.getColumnIndexOrThrow(_cursor, "end_new_date");
          final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
          final int _cursorIndexOfDeletedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "delete_date");
          // The list capacity matches the row count, and an empty table yields an empty list.
          final List<SSBPCoupon> _result = new ArrayList<SSBPCoupon>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final SSBPCoupon _item;
            _item = new SSBPCoupon();
            final String _tmpCouponId;
            if (_cursor.isNull(_cursorIndexOfCouponId)) {
              _tmpCouponId = null;
            } else {
              _tmpCouponId = _cursor.getString(_cursorIndexOfCouponId);
            }
            _item.setCouponId(_tmpCouponId);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            _item.setName(_tmpName);
            final int _tmpCategoryId;
            _tmpCategoryId = _cursor.getInt(_cursorIndexOfCategoryId);
            _item.setCategoryId(_tmpCategoryId);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            _item.setType(_tmpType);
            final String _tmpStartAt;
            if (_cursor.isNull(_cursorIndexOfStartAt)) {
              _tmpStartAt = null;
            } else {
              _tmpStartAt = _cursor.getString(_cursorIndexOfStartAt);
            }
            _item.setStartAt(_tmpStartAt);
            final String _tmpEndAt;
            if (_cursor.isNull(_cursorIndexOfEndAt)) {
              _tmpEndAt = null;
            } else {
              _tmpEndAt = _cursor.getString(_cursorIndexOfEndAt);
            }
            _item.setEndAt(_tmpEndAt);
            final String _tmpUpdatedAt;
            if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
              _tmpUpdatedAt = null;
            } else {
              _tmpUpdatedAt = _cursor.getString(_cursorIndexOfUpdatedAt);
            }
            _item.setUpdatedAt(_tmpUpdatedAt);
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfCreative)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfCreative);
            }
            _item.setCreative(__couponCreativeConverter.toSSBPCouponCreative(_tmp));
            final Boolean _tmpFavorite;
            final Integer _tmp_1;
            if (_cursor.isNull(_cursorIndexOfFavorite)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getInt(_cursorIndexOfFavorite);
            }
            // Reads the favourite column with the same three-way mapping used by every other
            // reader.
            _tmpFavorite = _tmp_1 == null ? null : _tmp_1 != 0;
            _item.setFavorite(_tmpFavorite);
            final int _tmpUsed;
            _tmpUsed = _cursor.getInt(_cursorIndexOfUsed);
            _item.setUsed(_tmpUsed);
            final Date _tmpCreatedDate;
            final long _tmp_2;
            _tmp_2 = _cursor.getLong(_cursorIndexOfCreatedDate);
            _tmpCreatedDate = __dateConverter.toDate(_tmp_2);
            _item.setCreatedDate(_tmpCreatedDate);
            final Date _tmpBeaconCreatedDate;
            final long _tmp_3;
            _tmp_3 = _cursor.getLong(_cursorIndexOfBeaconCreatedDate);
            _tmpBeaconCreatedDate = __dateConverter.toDate(_tmp_3);
            _item.setBeaconCreatedDate(_tmpBeaconCreatedDate);
            final Date _tmpFavoriteCheckDate;
            final long _tmp_4;
            _tmp_4 = _cursor.getLong(_cursorIndexOfFavoriteCheckDate);
            _tmpFavoriteCheckDate = __dateConverter.toDate(_tmp_4);
            _item.setFavoriteCheckDate(_tmpFavoriteCheckDate);
            final int _tmpNewCoupon;
            _tmpNewCoupon = _cursor.getInt(_cursorIndexOfNewCoupon);
            _item.setNewCoupon(_tmpNewCoupon);
            final Date _tmpEndNewDate;
            final long _tmp_5;
            _tmp_5 = _cursor.getLong(_cursorIndexOfEndNewDate);
            _tmpEndNewDate = __dateConverter.toDate(_tmp_5);
            _item.setEndNewDate(_tmpEndNewDate);
            final int _tmpIsDeleted;
            _tmpIsDeleted = _cursor.getInt(_cursorIndexOfIsDeleted);
            _item.setIsDeleted(_tmpIsDeleted);
            final Date _tmpDeletedDate;
            final long _tmp_6;
            _tmp_6 = _cursor.getLong(_cursorIndexOfDeletedDate);
            // The delete date is read as a long and converted like the other four dates, so
            // deleted and live rows are mapped the same way.
            _tmpDeletedDate = __dateConverter.toDate(_tmp_6);
            _item.setDeletedDate(_tmpDeletedDate);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closes the cursor after mapping, whether it finished normally or threw.
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        // Hands the pooled query back only when the callable is collected, since every
        // subscription reuses it.
        _statement.release();
      }
    });
  }
}
