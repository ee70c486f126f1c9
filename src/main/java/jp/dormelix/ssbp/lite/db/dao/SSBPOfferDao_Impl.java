/*
 * Stores and reads offer rows in SQLite through Room. The constructor builds an insert adapter, an
 * update adapter and two reusable single-column UPDATE statements, all tied to the same
 * RoomDatabase. Each write method wraps its statement in a transaction that is committed only if
 * the statement returns without throwing. Reads come back as a one-shot RxJava Single or as
 * LiveData, which reruns its query whenever the invalidation tracker reports a change to the
 * tables listed in MA.TB. Every read maps a cursor row to an SSBPOffer the same way: the two date
 * columns go through the shared DateConverter, and the isFavorite integer becomes a nullable
 * Boolean.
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

import jp.dormelix.ssbp.core.model.SSBPOffer;
import jp.dormelix.ssbp.lite.db.DateConverter;
import jp.dormelix.ssbp.lite.db.entity.SSBPOfferUpdate;

import util001.framework.init.MA;

public final class SSBPOfferDao_Impl implements SSBPOfferDao {
  /**
   * Every adapter and statement below is created against this database, and every write method
   * begins and ends its transaction on it, so they all share its transaction state.
   */
  private final RoomDatabase __db;

  /**
   * Writes all nine columns, including the local used and isFavorite values, so a fresh insert
   * sets those flags from the SSBPOffer passed in.
   */
  private final EntityInsertionAdapter<SSBPOffer> __insertionAdapterOfSSBPOffer;

  /**
   * Writes seven columns and leaves used and isFavorite out, so an update through SSBPOfferUpdate
   * keeps whatever flags are already stored for that offer.
   */
  private final EntityDeletionOrUpdateAdapter<SSBPOfferUpdate> __updateAdapterOfSSBPOfferUpdate;

  /**
   * The compiled statement is handed out by acquire and must be handed back by release, so it can
   * be reused on the next call instead of being compiled again.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateUsedOffer;

  private final SharedSQLiteStatement __preparedStmtOfUpdateFavoriteOffer;

  /**
   * Shared by the insert and update bindings and by every read mapping. fromDate yields the long
   * that is stored, and toDate turns that long back into a Date.
   */
  private final DateConverter __dateConverter = new DateConverter();

  public SSBPOfferDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSSBPOffer = new EntityInsertionAdapter<SSBPOffer>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE makes SQLite skip a row that would break a constraint, without raising an
        // error, so the existing row and its used and isFavorite values stay as they are.
        return "INSERT OR IGNORE INTO `offer` (`offer_id`,`offer_name`,`offer_action`,`offer_start_at`,`offer_end_at`,`offer_text_raw`,`offer_link_raw`,`used`,`isFavorite`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SSBPOffer value) {
        // Android's bindString rejects null, so each nullable string column takes an explicit
        // bindNull branch. Positions 1 to 9 follow the column order in the INSERT text above.
        if (value.getOfferId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getOfferId());
        }
        if (value.getOfferName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getOfferName());
        }
        if (value.getOfferAction() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getOfferAction());
        }
        // Dates have no null branch: the long returned by fromDate is bound directly, and the
        // column always receives whatever number the converter produces.
        final long _tmp;
        _tmp = __dateConverter.fromDate(value.getOfferStartAt());
        stmt.bindLong(4, _tmp);
        final long _tmp_1;
        _tmp_1 = __dateConverter.fromDate(value.getOfferEndAt());
        stmt.bindLong(5, _tmp_1);
        if (value.getOfferTextsRaw() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getOfferTextsRaw());
        }
        if (value.getOfferLinksRaw() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getOfferLinksRaw());
        }
        // used is a primitive int, widened to long for binding, so this column is never written as
        // NULL from here.
        stmt.bindLong(8, value.getUsed());
        // Three states are encoded: true becomes 1, false becomes 0, and null stays SQL NULL. The
        // reads map any nonzero value back to true.
        final Integer _tmp_2;
        if (value.getFavorite() == null) {
          _tmp_2 = null;
        } else {
          _tmp_2 = value.getFavorite() ? 1 : 0;
        }
        if (_tmp_2 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, _tmp_2);
        }
      }
    };
    this.__updateAdapterOfSSBPOfferUpdate = new EntityDeletionOrUpdateAdapter<SSBPOfferUpdate>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation throw and abort the statement. The updating method
        // then ends its transaction unmarked, so nothing is committed.
        return "UPDATE OR ABORT `offer` SET `offer_id` = ?,`offer_name` = ?,`offer_action` = ?,`offer_start_at` = ?,`offer_end_at` = ?,`offer_text_raw` = ?,`offer_link_raw` = ? WHERE `offer_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SSBPOfferUpdate value) {
        if (value.getOfferId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getOfferId());
        }
        if (value.getOfferName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getOfferName());
        }
        if (value.getOfferAction() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getOfferAction());
        }
        final long _tmp;
        _tmp = __dateConverter.fromDate(value.getOfferStartAt());
        stmt.bindLong(4, _tmp);
        final long _tmp_1;
        _tmp_1 = __dateConverter.fromDate(value.getOfferEndAt());
        stmt.bindLong(5, _tmp_1);
        if (value.getOfferTextsRaw() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getOfferTextsRaw());
        }
        if (value.getOfferLinksRaw() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getOfferLinksRaw());
        }
        // Parameter 8 feeds the WHERE clause from the same getter as parameter 1, so the key
        // written equals the key matched and the row keeps its id. A null id gives offer_id =
        // NULL, which matches no row.
        if (value.getOfferId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getOfferId());
        }
      }
    };
    this.__preparedStmtOfUpdateUsedOffer = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Parameter 1 is the new used value and parameter 2 the offer id; updateUsedOffer binds
        // them in that order.
        final String _query = "UPDATE offer SET  used = ? WHERE offer_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateFavoriteOffer = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Parameter 1 is the encoded favorite value and parameter 2 the offer id;
        // updateFavoriteOffer binds them in that order.
        final String _query = "UPDATE offer SET  isFavorite = ? WHERE offer_id = ?";
        return _query;
      }
    };
  }

  @Override
  public long insertOffer(final SSBPOffer offer) {
    // The insert runs in its own transaction. The returned id is the new row id, or -1 when OR
    // IGNORE skipped the row. For example, inserting an offer whose row already conflicts returns
    // -1 and changes nothing stored.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfSSBPOffer.insertAndReturnId(offer);
      // endTransaction in the finally block commits only if this mark was reached. If
      // insertAndReturnId throws, the mark is never set and the insert is rolled back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertOffers(final SSBPOffer... offer) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All elements go in under one transaction. A conflicting element is skipped on its own
      // while the others are still inserted. An exception from any element rolls back the whole
      // batch, and an empty array commits an empty transaction.
      __insertionAdapterOfSSBPOffer.insert(offer);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateOffer(final SSBPOfferUpdate offer) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle matches the row by offer_id. When no row has that id, the update changes nothing
      // and raises no error, because the affected-row count is discarded.
      __updateAdapterOfSSBPOfferUpdate.handle(offer);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateUsedOffer(final String offerId, final int usedState) {
    __db.assertNotSuspendingTransaction();
    // Parameters are bound before the transaction opens, and the statement is released in the
    // finally block, so it is returned to the shared slot even when executeUpdateDelete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateUsedOffer.acquire();
    int _argIndex = 1;
    // usedState is stored exactly as given, with no range check, so any int the caller passes ends
    // up in the column.
    _stmt.bindLong(_argIndex, usedState);
    _argIndex = 2;
    // A null offerId binds NULL, and offer_id = NULL is never true in SQL, so the call then
    // updates no row.
    if (offerId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, offerId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateUsedOffer.release(_stmt);
    }
  }

  @Override
  public void updateFavoriteOffer(final String offerId, final Boolean favorite) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateFavoriteOffer.acquire();
    int _argIndex = 1;
    // Same encoding as the insert: true is 1, false is 0, null is NULL. A NULL or 0 stored here
    // removes the offer from getFavoriteOffersLiveData, which matches only isFavorite = 1.
    final Integer _tmp;
    if (favorite == null) {
      _tmp = null;
    } else {
      _tmp = favorite ? 1 : 0;
    }
    if (_tmp == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, _tmp);
    }
    _argIndex = 2;
    if (offerId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, offerId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateFavoriteOffer.release(_stmt);
    }
  }

  @Override
  public Single<List<SSBPOffer>> getOffers() {
    final String _sql = "SELECT * FROM offer";
    // The query object is acquired once, when getOffers is called. The Single runs the Callable on
    // each subscription, and each run reuses this same statement.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createSingle(new Callable<List<SSBPOffer>>() {
      @Override
      public List<SSBPOffer> call() throws Exception {
        // The query runs without a transaction or cancellation signal. An empty table yields an
        // empty list, never null, so the Single emits a value rather than an error.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up once by name before the loop, so the column order of
          // SELECT * does not matter. A column missing from the table throws here instead of
          // yielding wrong data.
          final int _cursorIndexOfOfferId = CursorUtil.getColumnIndexOrThrow(_cursor, "offer_id");
          final int _cursorIndexOfOfferName = CursorUtil.getColumnIndexOrThrow(_cursor, "offer_name");
          final int _cursorIndexOfOfferAction = CursorUtil.getColumnIndexOrThrow(_cursor, "offer_action");
          final int _cursorIndexOfOfferStartAt = CursorUtil.getColumnIndexOrThrow(_cursor, "offer_start_at");
          final int _cursorIndexOfOfferEndAt = CursorUtil.getColumnIndexOrThrow(_cursor, "offer_end_at");
          final int _cursorIndexOfOfferTextsRaw = CursorUtil.getColumnIndexOrThrow(_cursor, "offer_text_raw");
          final int _cursorIndexOfOfferLinksRaw = CursorUtil.getColumnIndexOrThrow(_cursor, "offer_link_raw");
          final int _cursorIndexOfUsed = CursorUtil.getColumnIndexOrThrow(_cursor, "used");
          final int _cursorIndexOfFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
          // Sized to the row count up front, so the list is not resized while the loop fills it.
          final List<SSBPOffer> _result = new ArrayList<SSBPOffer>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final SSBPOffer _item;
            _item = new SSBPOffer();
            final String _tmpOfferId;
            if (_cursor.isNull(_cursorIndexOfOfferId)) {
              _tmpOfferId = null;
            } else {
              _tmpOfferId = _cursor.getString(_cursorIndexOfOfferId);
            }
            _item.setOfferId(_tmpOfferId);
            final String _tmpOfferName;
            if (_cursor.isNull(_cursorIndexOfOfferName)) {
              _tmpOfferName = null;
            } else {
              _tmpOfferName = _cursor.getString(_cursorIndexOfOfferName);
            }
            _item.setOfferName(_tmpOfferName);
            final String _tmpOfferAction;
            if (_cursor.isNull(_cursorIndexOfOfferAction)) {
              _tmpOfferAction = null;
            } else {
              _tmpOfferAction = _cursor.getString(_cursorIndexOfOfferAction);
            }
            _item.setOfferAction(_tmpOfferAction);
            final Date _tmpOfferStartAt;
            final long _tmp;
            // Date columns have no isNull check. An SQL NULL read through getLong comes back as 0,
            // and that 0 is what toDate receives.
            _tmp = _cursor.getLong(_cursorIndexOfOfferStartAt);
            _tmpOfferStartAt = __dateConverter.toDate(_tmp);
            _item.setOfferStartAt(_tmpOfferStartAt);
            final Date _tmpOfferEndAt;
            final long _tmp_1;
            _tmp_1 = _cursor.getLong(_cursorIndexOfOfferEndAt);
            _tmpOfferEndAt = __dateConverter.toDate(_tmp_1);
            _item.setOfferEndAt(_tmpOfferEndAt);
            final String _tmpOfferTextsRaw;
            if (_cursor.isNull(_cursorIndexOfOfferTextsRaw)) {
              _tmpOfferTextsRaw = null;
            } else {
              _tmpOfferTextsRaw = _cursor.getString(_cursorIndexOfOfferTextsRaw);
            }
            _item.setOfferTextsRaw(_tmpOfferTextsRaw);
            final String _tmpOfferLinksRaw;
            if (_cursor.isNull(_cursorIndexOfOfferLinksRaw)) {
              _tmpOfferLinksRaw = null;
            } else {
              _tmpOfferLinksRaw = _cursor.getString(_cursorIndexOfOfferLinksRaw);
            }
            _item.setOfferLinksRaw(_tmpOfferLinksRaw);
            final int _tmpUsed;
            // used is read without a null check, matching the insert, which always writes a number
            // there.
            _tmpUsed = _cursor.getInt(_cursorIndexOfUsed);
            _item.setUsed(_tmpUsed);
            final Boolean _tmpFavorite;
            final Integer _tmp_2;
            // NULL maps to null, 0 to false, and any other value to true; for example, a stored 1
            // reads as true and a stored 0 as false.
            if (_cursor.isNull(_cursorIndexOfFavorite)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfFavorite);
            }
            if (_tmp_2 == null) {
              _tmpFavorite = null;
            } else {
              _tmpFavorite = _tmp_2 != 0;
            }
            _item.setFavorite(_tmpFavorite);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed in the finally block, so a mapping exception still frees it.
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
  public LiveData<List<SSBPOffer>> getOffersLiveData() {
    final String _sql = "SELECT * FROM offer";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The false argument runs the query outside a transaction. The LiveData reruns the Callable
    // and emits a new list each time a write touches a listed table, including the writes in this
    // class.
    return __db.getInvalidationTracker().createLiveData(new String[]{MA.TB}, false, new Callable<List<SSBPOffer>>() {
      @Override
      public List<SSBPOffer> call() throws Exception {
        // Same mapping as getOffers, but the shared statement is reused on every rerun the
        // invalidation tracker triggers.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfOfferId = CursorUtil.getColumnIndexOrThrow(_cursor, "offer_id");
          final int _cursorIndexOfOfferName = CursorUtil.getColumnIndexOrThrow(_cursor, "offer_name");
          final int _cursorIndexOfOfferAction = CursorUtil.getColumnIndexOrThrow(_cursor, "offer_action");
          final int _cursorIndexOfOfferStartAt = CursorUtil.getColumnIndexOrThrow(_cursor, "offer_start_at");
          final int _cursorIndexOfOfferEndAt = CursorUtil.getColumnIndexOrThrow(_cursor, "offer_end_at");
          final int _cursorIndexOfOfferTextsRaw = CursorUtil.getColumnIndexOrThrow(_cursor, "offer_text_raw");
          final int _cursorIndexOfOfferLinksRaw = CursorUtil.getColumnIndexOrThrow(_cursor, "offer_link_raw");
          final int _cursorIndexOfUsed = CursorUtil.getColumnIndexOrThrow(_cursor, "used");
          final int _cursorIndexOfFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
          final List<SSBPOffer> _result = new ArrayList<SSBPOffer>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final SSBPOffer _item;
            _item = new SSBPOffer();
            final String _tmpOfferId;
            if (_cursor.isNull(_cursorIndexOfOfferId)) {
              _tmpOfferId = null;
            } else {
              _tmpOfferId = _cursor.getString(_cursorIndexOfOfferId);
            }
            _item.setOfferId(_tmpOfferId);
            final String _tmpOfferName;
            if (_cursor.isNull(_cursorIndexOfOfferName)) {
              _tmpOfferName = null;
            } else {
              _tmpOfferName = _cursor.getString(_cursorIndexOfOfferName);
            }
            _item.setOfferName(_tmpOfferName);
            final String _tmpOfferAction;
            if (_cursor.isNull(_cursorIndexOfOfferAction)) {
              _tmpOfferAction = null;
            } else {
              _tmpOfferAction = _cursor.getString(_cursorIndexOfOfferAction);
            }
            _item.setOfferAction(_tmpOfferAction);
            final Date _tmpOfferStartAt;
            final long _tmp;
            _tmp = _cursor.getLong(_cursorIndexOfOfferStartAt);
            _tmpOfferStartAt = __dateConverter.toDate(_tmp);
            _item.setOfferStartAt(_tmpOfferStartAt);
            final Date _tmpOfferEndAt;
            final long _tmp_1;
            _tmp_1 = _cursor.getLong(_cursorIndexOfOfferEndAt);
            _tmpOfferEndAt = __dateConverter.toDate(_tmp_1);
            _item.setOfferEndAt(_tmpOfferEndAt);
            final String _tmpOfferTextsRaw;
            if (_cursor.isNull(_cursorIndexOfOfferTextsRaw)) {
              _tmpOfferTextsRaw = null;
            } else {
              _tmpOfferTextsRaw = _cursor.getString(_cursorIndexOfOfferTextsRaw);
            }
            _item.setOfferTextsRaw(_tmpOfferTextsRaw);
            final String _tmpOfferLinksRaw;
            if (_cursor.isNull(_cursorIndexOfOfferLinksRaw)) {
              _tmpOfferLinksRaw = null;
            } else {
              _tmpOfferLinksRaw = _cursor.getString(_cursorIndexOfOfferLinksRaw);
            }
            _item.setOfferLinksRaw(_tmpOfferLinksRaw);
            final int _tmpUsed;
            _tmpUsed = _cursor.getInt(_cursorIndexOfUsed);
            _item.setUsed(_tmpUsed);
            final Boolean _tmpFavorite;
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfFavorite)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfFavorite);
            }
            if (_tmp_2 == null) {
              _tmpFavorite = null;
            } else {
              _tmpFavorite = _tmp_2 != 0;
            }
            _item.setFavorite(_tmpFavorite);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        // Released only when the LiveData's Callable is collected, since every invalidation reruns
        // the same bound query.
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<SSBPOffer> getOffer(final String offerId) {
    final String _sql = "SELECT * FROM offer WHERE  offer_id = ?";
    // The id is bound once, here, so every rerun of the LiveData looks up the same offer. A null
    // id matches no row and emits null.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (offerId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, offerId);
    }
    return __db.getInvalidationTracker().createLiveData(new String[]{MA.TB}, false, new Callable<SSBPOffer>() {
      @Override
      public SSBPOffer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfOfferId = CursorUtil.getColumnIndexOrThrow(_cursor, "offer_id");
          final int _cursorIndexOfOfferName = CursorUtil.getColumnIndexOrThrow(_cursor, "offer_name");
          final int _cursorIndexOfOfferAction = CursorUtil.getColumnIndexOrThrow(_cursor, "offer_action");
          final int _cursorIndexOfOfferStartAt = CursorUtil.getColumnIndexOrThrow(_cursor, "offer_start_at");
          final int _cursorIndexOfOfferEndAt = CursorUtil.getColumnIndexOrThrow(_cursor, "offer_end_at");
          final int _cursorIndexOfOfferTextsRaw = CursorUtil.getColumnIndexOrThrow(_cursor, "offer_text_raw");
          final int _cursorIndexOfOfferLinksRaw = CursorUtil.getColumnIndexOrThrow(_cursor, "offer_link_raw");
          final int _cursorIndexOfUsed = CursorUtil.getColumnIndexOrThrow(_cursor, "used");
          final int _cursorIndexOfFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
          final SSBPOffer _result;
          // Only the first row is mapped, and any further matching rows are ignored. When nothing
          // matches, the LiveData emits null.
          if(_cursor.moveToFirst()) {
            _result = new SSBPOffer();
            final String _tmpOfferId;
            if (_cursor.isNull(_cursorIndexOfOfferId)) {
              _tmpOfferId = null;
            } else {
              _tmpOfferId = _cursor.getString(_cursorIndexOfOfferId);
            }
            _result.setOfferId(_tmpOfferId);
            final String _tmpOfferName;
            if (_cursor.isNull(_cursorIndexOfOfferName)) {
              _tmpOfferName = null;
            } else {
              _tmpOfferName = _cursor.getString(_cursorIndexOfOfferName);
            }
            _result.setOfferName(_tmpOfferName);
            final String _tmpOfferAction;
            if (_cursor.isNull(_cursorIndexOfOfferAction)) {
              _tmpOfferAction = null;
            } else {
              _tmpOfferAction = _cursor.getString(_cursorIndexOfOfferAction);
            }
            _result.setOfferAction(_tmpOfferAction);
            final Date _tmpOfferStartAt;
            final long _tmp;
            _tmp = _cursor.getLong(_cursorIndexOfOfferStartAt);
            _tmpOfferStartAt = __dateConverter.toDate(_tmp);
            _result.setOfferStartAt(_tmpOfferStartAt);
            final Date _tmpOfferEndAt;
            final long _tmp_1;
            _tmp_1 = _cursor.getLong(_cursorIndexOfOfferEndAt);
            _tmpOfferEndAt = __dateConverter.toDate(_tmp_1);
            _result.setOfferEndAt(_tmpOfferEndAt);
            final String _tmpOfferTextsRaw;
            if (_cursor.isNull(_cursorIndexOfOfferTextsRaw)) {
              _tmpOfferTextsRaw = null;
            } else {
              _tmpOfferTextsRaw = _cursor.getString(_cursorIndexOfOfferTextsRaw);
            }
            _result.setOfferTextsRaw(_tmpOfferTextsRaw);
            final String _tmpOfferLinksRaw;
            if (_cursor.isNull(_cursorIndexOfOfferLinksRaw)) {
              _tmpOfferLinksRaw = null;
            } else {
              _tmpOfferLinksRaw = _cursor.getString(_cursorIndexOfOfferLinksRaw);
            }
            _result.setOfferLinksRaw(_tmpOfferLinksRaw);
            final int _tmpUsed;
            _tmpUsed = _cursor.getInt(_cursorIndexOfUsed);
            _result.setUsed(_tmpUsed);
            final Boolean _tmpFavorite;
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfFavorite)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfFavorite);
            }
            if (_tmp_2 == null) {
              _tmpFavorite = null;
            } else {
              _tmpFavorite = _tmp_2 != 0;
            }
            _result.setFavorite(_tmpFavorite);
          } else {
            _result = null;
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
  public LiveData<List<SSBPOffer>> getFavoriteOffersLiveData() {
    // Rows with isFavorite NULL or 0 are excluded, so every mapped item here reads back with
    // favorite true. For example, updateFavoriteOffer(id, false) invalidates the table and the
    // next emission no longer holds that offer.
    final String _sql = "SELECT * FROM offer WHERE isFavorite = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{MA.TB}, false, new Callable<List<SSBPOffer>>() {
      @Override
      public List<SSBPOffer> call() throws Exception {
        // The mapping is identical to the other list reads; only the WHERE filter differs.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfOfferId = CursorUtil.getColumnIndexOrThrow(_cursor, "offer_id");
          final int _cursorIndexOfOfferName = CursorUtil.getColumnIndexOrThrow(_cursor, "offer_name");
          final int _cursorIndexOfOfferAction = CursorUtil.getColumnIndexOrThrow(_cursor, "offer_action");
          final int _cursorIndexOfOfferStartAt = CursorUtil.getColumnIndexOrThrow(_cursor, "offer_start_at");
          final int _cursorIndexOfOfferEndAt = CursorUtil.getColumnIndexOrThrow(_cursor, "offer_end_at");
          final int _cursorIndexOfOfferTextsRaw = CursorUtil.getColumnIndexOrThrow(_cursor, "offer_text_raw");
          final int _cursorIndexOfOfferLinksRaw = CursorUtil.getColumnIndexOrThrow(_cursor, "offer_link_raw");
          final int _cursorIndexOfUsed = CursorUtil.getColumnIndexOrThrow(_cursor, "used");
          final int _cursorIndexOfFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
          final List<SSBPOffer> _result = new ArrayList<SSBPOffer>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final SSBPOffer _item;
            _item = new SSBPOffer();
            final String _tmpOfferId;
            if (_cursor.isNull(_cursorIndexOfOfferId)) {
              _tmpOfferId = null;
            } else {
              _tmpOfferId = _cursor.getString(_cursorIndexOfOfferId);
            }
            _item.setOfferId(_tmpOfferId);
            final String _tmpOfferName;
            if (_cursor.isNull(_cursorIndexOfOfferName)) {
              _tmpOfferName = null;
            } else {
              _tmpOfferName = _cursor.getString(_cursorIndexOfOfferName);
            }
            _item.setOfferName(_tmpOfferName);
            final String _tmpOfferAction;
            if (_cursor.isNull(_cursorIndexOfOfferAction)) {
              _tmpOfferAction = null;
            } else {
              _tmpOfferAction = _cursor.getString(_cursorIndexOfOfferAction);
            }
            _item.setOfferAction(_tmpOfferAction);
            final Date _tmpOfferStartAt;
            final long _tmp;
            _tmp = _cursor.getLong(_cursorIndexOfOfferStartAt);
            _tmpOfferStartAt = __dateConverter.toDate(_tmp);
            _item.setOfferStartAt(_tmpOfferStartAt);
            final Date _tmpOfferEndAt;
            final long _tmp_1;
            _tmp_1 = _cursor.getLong(_cursorIndexOfOfferEndAt);
            _tmpOfferEndAt = __dateConverter.toDate(_tmp_1);
            _item.setOfferEndAt(_tmpOfferEndAt);
            final String _tmpOfferTextsRaw;
            if (_cursor.isNull(_cursorIndexOfOfferTextsRaw)) {
              _tmpOfferTextsRaw = null;
            } else {
              _tmpOfferTextsRaw = _cursor.getString(_cursorIndexOfOfferTextsRaw);
            }
            _item.setOfferTextsRaw(_tmpOfferTextsRaw);
            final String _tmpOfferLinksRaw;
            if (_cursor.isNull(_cursorIndexOfOfferLinksRaw)) {
              _tmpOfferLinksRaw = null;
            } else {
              _tmpOfferLinksRaw = _cursor.getString(_cursorIndexOfOfferLinksRaw);
            }
            _item.setOfferLinksRaw(_tmpOfferLinksRaw);
            final int _tmpUsed;
            _tmpUsed = _cursor.getInt(_cursorIndexOfUsed);
            _item.setUsed(_tmpUsed);
            final Boolean _tmpFavorite;
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfFavorite)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfFavorite);
            }
            if (_tmp_2 == null) {
              _tmpFavorite = null;
            } else {
              _tmpFavorite = _tmp_2 != 0;
            }
            _item.setFavorite(_tmpFavorite);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        // Released when the Callable is collected, because the favorites LiveData keeps rerunning
        // this same query.
        _statement.release();
      }
    });
  }

  /**
   * Returns an empty list, because the only converter this class uses is the DateConverter it
   * creates itself in the field above.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
