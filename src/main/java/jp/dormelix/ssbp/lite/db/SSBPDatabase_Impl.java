/*
 * Implements SSBPDatabase on top of Room's runtime. It creates, drops and validates the offer,
 * beacon_coupon and coupon tables, tracks changes over them, and hands out one DAO of each kind
 * per database. createOpenHelper supplies the callbacks that run when the file is first created,
 * opened or migrated. onValidateSchema checks the tables on disk against the shape the entities
 * expect. Each DAO accessor builds its instance lazily and caches it in a volatile field.
 */
package jp.dormelix.ssbp.lite.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.dormelix.ssbp.lite.db.dao.SSBPBeaconCouponDao;
import jp.dormelix.ssbp.lite.db.dao.SSBPBeaconCouponDao_Impl;
import jp.dormelix.ssbp.lite.db.dao.SSBPCouponDao;
import jp.dormelix.ssbp.lite.db.dao.SSBPCouponDao_Impl;
import jp.dormelix.ssbp.lite.db.dao.SSBPOfferDao;
import jp.dormelix.ssbp.lite.db.dao.SSBPOfferDao_Impl;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SSBPDatabase_Impl extends SSBPDatabase {
  // Cached DAO instances, created on first request by the accessors below. The fields are volatile
  // so that a thread seeing a non-null value also sees a fully built object.
  private volatile SSBPOfferDao _ssbpOfferDao;

  private volatile SSBPBeaconCouponDao _ssbpBeaconCouponDao;

  private volatile SSBPCouponDao _ssbpCouponDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate is created with version 4, matching version = 4 on SSBPDatabase. The two
    // strings after it go to RoomOpenHelper, and the first is the same value written into
    // room_master_table when the tables are created.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // These column definitions must agree exactly with onValidateSchema below. For example,
        // used is declared INTEGER NOT NULL DEFAULT 0 here and notNull true with default "0"
        // there; any mismatch makes opening fail.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `offer` (`offer_id` TEXT NOT NULL, `offer_name` TEXT, `offer_action` TEXT, `offer_start_at` INTEGER, `offer_end_at` INTEGER, `offer_text_raw` TEXT, `offer_link_raw` TEXT, `used` INTEGER NOT NULL DEFAULT 0, `isFavorite` INTEGER, PRIMARY KEY(`offer_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `beacon_coupon` (`beacon_coupon_id` TEXT NOT NULL, `created_date` INTEGER, PRIMARY KEY(`beacon_coupon_id`))");
        // coupon keeps its dates as INTEGER columns but star_at, end_at and update_at as TEXT.
        // creative is TEXT, the form CouponCreativeConverter produces. new_coupon defaults to 1,
        // while used and isDeleted default to 0.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `coupon` (`coupon_id` TEXT NOT NULL, `coupon_name` TEXT, `category_id` INTEGER NOT NULL, `type` INTEGER NOT NULL, `star_at` TEXT, `end_at` TEXT, `update_at` TEXT, `creative` TEXT, `isFavorite` INTEGER, `used` INTEGER NOT NULL DEFAULT 0, `created_date` INTEGER, `beacon_created_date` INTEGER, `favorite_check_date` INTEGER, `new_coupon` INTEGER NOT NULL DEFAULT 1, `end_new_date` INTEGER, `isDeleted` INTEGER NOT NULL DEFAULT 0, `delete_date` INTEGER, PRIMARY KEY(`coupon_id`))");
        // Records the schema identity in the bookkeeping table. INSERT OR REPLACE keeps one row
        // under the fixed id, so running creation again adds no duplicate.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b85ea3c21deb3d49d04e08d25de03f1d')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the three entity tables and leaves the bookkeeping table in place. Registered
        // callbacks are then told of the destructive migration, which is the path
        // fallbackToDestructiveMigration takes.
        _db.execSQL("DROP TABLE IF EXISTS `offer`");
        _db.execSQL("DROP TABLE IF EXISTS `beacon_coupon`");
        _db.execSQL("DROP TABLE IF EXISTS `coupon`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // Forwards first-time creation to any callbacks registered on the builder; the null check
        // covers the case where no list was set.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is assigned first, so the tracker setup and the callbacks that follow act on
        // this connection.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Before a migration runs, DBUtil drops FTS sync triggers. This schema declares no FTS
        // tables, and onPostMigrate has nothing to restore.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Builds the expected shape of each table, compares it with TableInfo.read from the file,
        // and returns on the first table that differs. Column arguments are the name, SQL type,
        // not-null flag, primary key position (1 for the key, 0 otherwise) and default value. For
        // example, an offer table whose used column lacks DEFAULT 0 gives a failed result that
        // names SSBPOffer and prints both shapes.
        final HashMap<String, TableInfo.Column> _columnsOffer = new HashMap<String, TableInfo.Column>(9);
        _columnsOffer.put("offer_id", new TableInfo.Column("offer_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOffer.put("offer_name", new TableInfo.Column("offer_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOffer.put("offer_action", new TableInfo.Column("offer_action", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOffer.put("offer_start_at", new TableInfo.Column("offer_start_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOffer.put("offer_end_at", new TableInfo.Column("offer_end_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOffer.put("offer_text_raw", new TableInfo.Column("offer_text_raw", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOffer.put("offer_link_raw", new TableInfo.Column("offer_link_raw", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOffer.put("used", new TableInfo.Column("used", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsOffer.put("isFavorite", new TableInfo.Column("isFavorite", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOffer = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOffer = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOffer = new TableInfo("offer", _columnsOffer, _foreignKeysOffer, _indicesOffer);
        final TableInfo _existingOffer = TableInfo.read(_db, "offer");
        // A mismatch stops validation here, so the later tables are not checked and the message
        // names only offer.
        if (! _infoOffer.equals(_existingOffer)) {
          return new RoomOpenHelper.ValidationResult(false, "offer(jp.dormelix.ssbp.core.model.SSBPOffer).\n"
                  + " Expected:\n" + _infoOffer + "\n"
                  + " Found:\n" + _existingOffer);
        }
        // beacon_coupon holds just its text key and a nullable creation time.
        final HashMap<String, TableInfo.Column> _columnsBeaconCoupon = new HashMap<String, TableInfo.Column>(2);
        _columnsBeaconCoupon.put("beacon_coupon_id", new TableInfo.Column("beacon_coupon_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBeaconCoupon.put("created_date", new TableInfo.Column("created_date", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBeaconCoupon = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBeaconCoupon = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBeaconCoupon = new TableInfo("beacon_coupon", _columnsBeaconCoupon, _foreignKeysBeaconCoupon, _indicesBeaconCoupon);
        final TableInfo _existingBeaconCoupon = TableInfo.read(_db, "beacon_coupon");
        if (! _infoBeaconCoupon.equals(_existingBeaconCoupon)) {
          return new RoomOpenHelper.ValidationResult(false, "beacon_coupon(jp.dormelix.ssbp.core.model.SSBPBeaconCoupon).\n"
                  + " Expected:\n" + _infoBeaconCoupon + "\n"
                  + " Found:\n" + _existingBeaconCoupon);
        }
        // The map is sized for the 17 coupon columns. new_coupon expects the default "1", unlike
        // the "0" defaults of used and isDeleted.
        final HashMap<String, TableInfo.Column> _columnsCoupon = new HashMap<String, TableInfo.Column>(17);
        _columnsCoupon.put("coupon_id", new TableInfo.Column("coupon_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCoupon.put("coupon_name", new TableInfo.Column("coupon_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCoupon.put("category_id", new TableInfo.Column("category_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCoupon.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCoupon.put("star_at", new TableInfo.Column("star_at", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCoupon.put("end_at", new TableInfo.Column("end_at", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCoupon.put("update_at", new TableInfo.Column("update_at", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCoupon.put("creative", new TableInfo.Column("creative", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCoupon.put("isFavorite", new TableInfo.Column("isFavorite", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCoupon.put("used", new TableInfo.Column("used", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsCoupon.put("created_date", new TableInfo.Column("created_date", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCoupon.put("beacon_created_date", new TableInfo.Column("beacon_created_date", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCoupon.put("favorite_check_date", new TableInfo.Column("favorite_check_date", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCoupon.put("new_coupon", new TableInfo.Column("new_coupon", "INTEGER", true, 0, "1", TableInfo.CREATED_FROM_ENTITY));
        _columnsCoupon.put("end_new_date", new TableInfo.Column("end_new_date", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCoupon.put("isDeleted", new TableInfo.Column("isDeleted", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsCoupon.put("delete_date", new TableInfo.Column("delete_date", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCoupon = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCoupon = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCoupon = new TableInfo("coupon", _columnsCoupon, _foreignKeysCoupon, _indicesCoupon);
        final TableInfo _existingCoupon = TableInfo.read(_db, "coupon");
        if (! _infoCoupon.equals(_existingCoupon)) {
          return new RoomOpenHelper.ValidationResult(false, "coupon(jp.dormelix.ssbp.core.model.SSBPCoupon).\n"
                  + " Expected:\n" + _infoCoupon + "\n"
                  + " Found:\n" + _existingCoupon);
        }
        // Reached only when all three tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "b85ea3c21deb3d49d04e08d25de03f1d", "dc15337f71e59ff8f0f817bac95c4382");
    // The helper reuses the file name and factory from the configuration and takes the
    // RoomOpenHelper above as its callback, so every open passes through the delegate.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables and no views, so both maps are empty and only the three
    // entity tables are watched for changes.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "offer","beacon_coupon","coupon");
  }

  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread. The deletes run in one transaction, so all three tables
    // empty together or, if one delete fails, none do.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `offer`");
      _db.execSQL("DELETE FROM `beacon_coupon`");
      _db.execSQL("DELETE FROM `coupon`");
      super.setTransactionSuccessful();
    } finally {
      // The finally block ends the transaction and then forces a full WAL checkpoint. VACUUM is
      // skipped while an outer transaction is still open, since SQLite cannot vacuum inside one.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the converter classes its implementation reports needing.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(SSBPOfferDao.class, SSBPOfferDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SSBPBeaconCouponDao.class, SSBPBeaconCouponDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SSBPCouponDao.class, SSBPCouponDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migration specs or auto-migrations are declared, so version changes rely on the
    // destructive fallback set in SSBPDatabase.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return Arrays.asList();
  }

  @Override
  public SSBPOfferDao ssbpOfferDao() {
    // Takes a fast path without locking once the DAO exists. Otherwise the check repeats under
    // this database's monitor, so two threads racing here build only one SSBPOfferDao_Impl.
    if (_ssbpOfferDao != null) {
      return _ssbpOfferDao;
    } else {
      synchronized(this) {
        if(_ssbpOfferDao == null) {
          _ssbpOfferDao = new SSBPOfferDao_Impl(this);
        }
        return _ssbpOfferDao;
      }
    }
  }

  @Override
  public SSBPBeaconCouponDao ssbpBeaconCouponDao() {
    // Same lazy, locked creation as ssbpOfferDao, for the beacon coupon DAO.
    if (_ssbpBeaconCouponDao != null) {
      return _ssbpBeaconCouponDao;
    } else {
      synchronized(this) {
        if(_ssbpBeaconCouponDao == null) {
          _ssbpBeaconCouponDao = new SSBPBeaconCouponDao_Impl(this);
        }
        return _ssbpBeaconCouponDao;
      }
    }
  }

  @Override
  public SSBPCouponDao ssbpCouponDao() {
    // Same pattern for the coupon DAO; all three accessors lock on this database instance.
    if (_ssbpCouponDao != null) {
      return _ssbpCouponDao;
    } else {
      synchronized(this) {
        if(_ssbpCouponDao == null) {
          _ssbpCouponDao = new SSBPCouponDao_Impl(this);
        }
        return _ssbpCouponDao;
      }
    }
  }
}
