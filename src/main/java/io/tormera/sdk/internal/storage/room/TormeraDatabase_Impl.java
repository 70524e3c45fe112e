/*
 * Implements the Room database. createOpenHelper supplies callbacks that create the four tables,
 * drop them for destructive recreation, record the open connection and check migrated schemas
 * against a freshly created copy. Each of the four DAO getters builds its DAO once, on first call,
 * under the database's lock. clearAllTables empties every table in one transaction, then
 * checkpoints and vacuums the file. IDENTITY_HASH and TABLES are the constants these steps share.
 */
package io.tormera.sdk.internal.storage.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomMasterTable;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

import io.tormera.sdk.AdEventRoomDao;
import io.tormera.sdk.AdEventStorage;
import io.tormera.sdk.AdvertisingDao;
import io.tormera.sdk.AdvertisingRoomDao;
import io.tormera.sdk.AnalyticEventDao;
import io.tormera.sdk.AnalyticEventDaoImpl;
import io.tormera.sdk.RewardRoomDao;
import io.tormera.sdk.RewardStorage;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Written by hand in the form Room 2.6.1 generates (there is no annotation processing in this build):
 * schema version 6. The columns added by DatabaseMigrations carry the same DEFAULT here, so a new
 * database and a migrated one have the same schema.
 */
public final class TormeraDatabase_Impl extends TormeraDatabase {
  /**
   * volatile lets the double-checked locking in the getters publish a fully built DAO to threads
   * that skip the lock.
   */
  private volatile AdvertisingDao _advertisingDao;

  private volatile AdEventStorage _adEventStorage;

  private volatile AnalyticEventDao _analyticEventDao;

  private volatile RewardStorage _rewardStorage;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration config) {
    // RoomOpenHelper compares the stored version with 6 and the stored identity hash with
    // IDENTITY_HASH; a lower version runs the configured migrations, then onValidateSchema.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(6) {
      @Override
      public void createAllTables(final SupportSQLiteDatabase db) {
        // Embedded groups become prefixed columns (SkipSetting.delay under config becomes
        // configskipdelay), and Booleans are stored as INTEGER 0 or 1.
        db.execSQL("CREATE TABLE IF NOT EXISTS `StorableAdvertising` (`id` TEXT NOT NULL, `type` TEXT NOT NULL, `contentType` TEXT NOT NULL, `duration` INTEGER NOT NULL, `campaignId` TEXT, `isOutdated` INTEGER NOT NULL, `sourcehigh` TEXT, `sourcemid` TEXT, `sourcelow` TEXT, `trackerimpression` TEXT, `trackerrewardClick` TEXT, `trackerrewardImpression` TEXT, `trackerskip` TEXT, `trackeradReward` TEXT, `trackervideoStart` TEXT, `trackervideo1stQuartile` TEXT, `trackervideoMidpoint` TEXT, `trackervideo3rdQuartile` TEXT, `trackervideoEnd` TEXT, `configcpi` REAL, `configaudioMuted` INTEGER, `configskipcountdown` INTEGER, `configskipdelay` INTEGER, `configpromptplayback` INTEGER, `configpromptdismiss` INTEGER, `auctionbidCpi` REAL, `auctionbidCpm` INTEGER, `auctionplatform` TEXT, `targetAppstoreId` TEXT, `targetAppiconUrl` TEXT, `targetAppstoreName` TEXT, `inAppPurchaseproductId` TEXT DEFAULT NULL, `inAppPurchasetype` TEXT DEFAULT NULL, `inAppPurchaseiconUrl` TEXT DEFAULT NULL, `inAppPurchasestate` TEXT DEFAULT NULL, `inAppPurchasename` TEXT DEFAULT NULL, `inAppPurchaseprice` TEXT DEFAULT NULL, `inAppPurchasedescription` TEXT DEFAULT NULL, `inAppPurchasepriceMicros` INTEGER DEFAULT NULL, `inAppPurchasecurrencyCode` TEXT DEFAULT NULL, `inAppPurchaseofferToken` TEXT DEFAULT NULL, `assetisMissing` INTEGER, `assetcontentPath` TEXT, `assetassetPath` TEXT, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `StorableAdvertisingEvent` (`id` TEXT NOT NULL, `advertisingId` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `eventType` TEXT NOT NULL, `tracker` TEXT NOT NULL, `payload` TEXT, `sessionId` TEXT, `userId` TEXT, PRIMARY KEY(`id`))");
        // The default applies when an insert leaves priority out, and also to rows that already
        // existed when ALTER TABLE added the column.
        db.execSQL("CREATE TABLE IF NOT EXISTS `StorableAnalyticEvent` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `sessionId` TEXT, `cookieId` TEXT, `payload` TEXT, `priority` TEXT NOT NULL DEFAULT 'MEDIUM', PRIMARY KEY(`id`))");
        // Rows that predate these columns read as adType REWARDED, opportunity tracked (1) and
        // click not tracked (0).
        db.execSQL("CREATE TABLE IF NOT EXISTS `StorableReward` (`id` TEXT NOT NULL, `ad` TEXT NOT NULL, `didHide` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `adType` TEXT NOT NULL DEFAULT 'REWARDED', `installClickSource` TEXT DEFAULT NULL, `wasInstallOpportunityTracked` INTEGER NOT NULL DEFAULT 1, `wasInstallClickTracked` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`id`))");
        // The master table keeps IDENTITY_HASH, which later opens compare so that a schema changed
        // without a version bump is detected.
        db.execSQL(RoomMasterTable.CREATE_QUERY);
        db.execSQL(RoomMasterTable.createInsertQuery(IDENTITY_HASH));
      }

      @Override
      public void dropAllTables(final SupportSQLiteDatabase db) {
        // Runs on destructive recreation; the callbacks hear of it only after all four tables are
        // gone.
        for (String _table : TABLES) {
          db.execSQL("DROP TABLE IF EXISTS `" + _table + "`");
        }
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(final SupportSQLiteDatabase db) {
        // The open connection is stored before the invalidation tracker is set up on it and before
        // any callback sees it.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      /** After a migration: every table must equal the one createAllTables gives a new (in-memory) database. */
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase db) {
        final RoomOpenHelper.Delegate _delegate = this;
        // With no name, the temporary database lives in memory; try-with-resources closes it after
        // the comparison.
        try (SupportSQLiteOpenHelper _expected = new FrameworkSQLiteOpenHelperFactory().create(SupportSQLiteOpenHelper.Configuration.builder(config.context).callback(new SupportSQLiteOpenHelper.Callback(1) {
          @Override
          public void onCreate(final SupportSQLiteDatabase created) {
            _delegate.createAllTables(created);
          }

          // Left empty because the expected database is always new at version 1 and never
          // upgrades.
          @Override
          public void onUpgrade(final SupportSQLiteDatabase created, final int oldVersion, final int newVersion) {
          }
        }).build())) {
          for (String _table : TABLES) {
            final TableInfo _info = TableInfo.read(_expected.getWritableDatabase(), _table);
            final TableInfo _existing = TableInfo.read(db, _table);
            // The first table whose columns, keys or indices differ fails validation, and the
            // message carries both descriptions so the mismatch can be seen.
            if (!_info.equals(_existing)) {
              return new RoomOpenHelper.ValidationResult(false, _table + "\n Expected:\n" + _info + "\n Found:\n" + _existing);
            }
          }
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    // Unlike the expected database, this one gets the real file name and the open-helper factory
    // from the configuration.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Empty maps mean no shadow tables and no views; only the four TABLES are observed.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), TABLES);
  }

  @Override
  public void clearAllTables() {
    // Room throws here on the main thread, since deleting every row could block it.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The four deletes commit together; if one throws, endTransaction rolls them all back.
      super.beginTransaction();
      for (String _table : TABLES) {
        _db.execSQL("DELETE FROM `" + _table + "`");
      }
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The full checkpoint moves the write-ahead log into the main file so that VACUUM can then
      // shrink it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM fails inside a transaction, so it is skipped while an outer transaction is still
      // open on this connection.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Getter names differ from the DAO types: getEventDao gives ads, getAssetDao ad events,
   * getSessionDao analytics and getAdDao rewards, and TormeraSdk wires its stores by these names.
   */
  @Override
  public AdvertisingDao getEventDao() {
    if (_advertisingDao == null) {
      synchronized (this) {
        if (_advertisingDao == null) {
          _advertisingDao = new AdvertisingRoomDao(this);
        }
      }
    }
    return _advertisingDao;
  }

  @Override
  public AdEventStorage getAssetDao() {
    if (_adEventStorage == null) {
      synchronized (this) {
        if (_adEventStorage == null) {
          _adEventStorage = new AdEventRoomDao(this);
        }
      }
    }
    return _adEventStorage;
  }

  @Override
  public AnalyticEventDao getSessionDao() {
    if (_analyticEventDao == null) {
      synchronized (this) {
        if (_analyticEventDao == null) {
          _analyticEventDao = new AnalyticEventDaoImpl(this);
        }
      }
    }
    return _analyticEventDao;
  }

  @Override
  public RewardStorage getAdDao() {
    if (_rewardStorage == null) {
      synchronized (this) {
        if (_rewardStorage == null) {
          _rewardStorage = new RewardRoomDao(this);
        }
      }
    }
    return _rewardStorage;
  }

  /**
   * Must match the hash stored in existing databases at this version; if they differ, Room refuses
   * to open the file.
   */
  private static final String IDENTITY_HASH = "5d2f8c0e7a4b41f6a0e3c9b18d7e6f21";

  /**
   * Creation, dropping, validation, invalidation tracking and clearing all iterate this array, so
   * a new table needs an entry here.
   */
  private static final String[] TABLES = {"StorableAdvertising", "StorableAdvertisingEvent", "StorableAnalyticEvent", "StorableReward"};
}
