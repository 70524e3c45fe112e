/*
 * Stores advertising records in a Room SQLite table and reads them back, flattening each record
 * and its nested groups (source, trackers, config, auction, target app, in-app purchase, asset)
 * into one 44-column row. The constructor builds one insert adapter and one shared delete-all
 * statement, and the suspend-style methods reuse them. Writes turn nested objects into columns in
 * a fixed order, and fetchAll rebuilds them from the same columns. A nested group is stored as
 * all-NULL columns when absent and is rebuilt as null only when all of its columns are NULL.
 * Tracker string arrays pass through a JSON converter, and two enums are stored by their constant
 * names.
 */
package io.tormera.sdk;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.tormera.sdk.internal.storage.database.StorableAdvertising;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Each override takes a Continuation and returns Object, which is how a Kotlin suspend function
 * appears in Java. CoroutinesRoom.execute either returns the result at once or suspends and
 * resumes the caller later.
 */
public final class AdvertisingRoomDao extends AdvertisingDao  {
  /**
   * The database that every operation runs on: statement compilation, queries and the
   * begin/setSuccessful/end transaction calls all go through it.
   */
  public final RoomDatabase __db;

  /**
   * Built once in the constructor and reused by every handleItems call. It holds both the insert
   * SQL and the bind logic that maps a record onto its parameters.
   */
  public final EntityInsertionAdapter<StorableAdvertising> __insertionAdapterOfStorableAdvertising;

  /**
   * One converter instance is shared by bind, which writes tracker arrays as JSON text, and by
   * fetchAll, which parses that text back into String arrays.
   */
  public final StringArrayJsonConverter stringArrayConverter = new StringArrayJsonConverter();

  /**
   * A compiled DELETE of every row, reused across flushPending calls. Each use must acquire it and
   * then release it so that later callers can take it again.
   */
  public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Both statements are created here and not per call, so only handleChunk compiles SQL at call
   * time.
   */
  public AdvertisingRoomDao(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfStorableAdvertising = new EntityInsertionAdapter<StorableAdvertising>(__db) {
      @Override
      public String createQuery() {
        // The column list and the parameter indices in bind must line up one for one: the 44
        // placeholders are numbered 1 to 44 in this column order. Nested fields use flattened
        // names, the group prefix glued to the field name, such as sourcehigh or configskipdelay.
        // OR REPLACE makes a row that conflicts on a unique or primary key overwrite the stored
        // row rather than fail.
        return "INSERT OR REPLACE INTO `StorableAdvertising` (`id`,`type`,`contentType`,`duration`,`campaignId`,`isOutdated`,`sourcehigh`,`sourcemid`,`sourcelow`,`trackerimpression`,`trackerrewardClick`,`trackerrewardImpression`,`trackerskip`,`trackeradReward`,`trackervideoStart`,`trackervideo1stQuartile`,`trackervideoMidpoint`,`trackervideo3rdQuartile`,`trackervideoEnd`,`configcpi`,`configaudioMuted`,`configskipcountdown`,`configskipdelay`,`configpromptplayback`,`configpromptdismiss`,`auctionbidCpi`,`auctionbidCpm`,`auctionplatform`,`targetAppstoreId`,`targetAppiconUrl`,`targetAppstoreName`,`inAppPurchaseproductId`,`inAppPurchasetype`,`inAppPurchaseiconUrl`,`inAppPurchasestate`,`inAppPurchasename`,`inAppPurchaseprice`,`inAppPurchasedescription`,`inAppPurchasepriceMicros`,`inAppPurchasecurrencyCode`,`inAppPurchaseofferToken`,`assetisMissing`,`assetcontentPath`,`assetassetPath`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Binds parameters 1 to 44 in column order. For each nested group that is null, every column
      // in its range is bound NULL, which is the signal fetchAll uses to rebuild that group as
      // null.
      @Override
      public void bind(final SupportSQLiteStatement stmt,
          final StorableAdvertising value) {
        // Nullable strings need an explicit bindNull, so each is checked before binding.
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }
        if (value.type == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.type);
        }
        if (value.contentType == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.contentType);
        }
        // duration is a primitive and is always bound as a number, never NULL.
        stmt.bindLong(4, value.duration);
        if (value.campaignId == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.campaignId);
        }
        // Booleans are stored as integers, 1 for true and 0 for false, and fetchAll treats any
        // non-zero value as true.
        final int _tmp = value.outdated ? 1 : 0;
        stmt.bindLong(6, _tmp);
        // Source occupies parameters 7 to 9. The value from getMed goes into the column named
        // sourcemid.
        final StorableAdSource _tmpE = value.source;
        if (_tmpE != null) {
          if (_tmpE.getHigh() == null) {
            stmt.bindNull(7);
          } else {
            stmt.bindString(7, _tmpE.getHigh());
          }
          if (_tmpE.getMed() == null) {
            stmt.bindNull(8);
          } else {
            stmt.bindString(8, _tmpE.getMed());
          }
          if (_tmpE.getLow() == null) {
            stmt.bindNull(9);
          } else {
            stmt.bindString(9, _tmpE.getLow());
          }
        } else {
          // With all three columns NULL, fetchAll will read this record's source back as null.
          stmt.bindNull(7);
          stmt.bindNull(8);
          stmt.bindNull(9);
        }
        // Trackers occupy parameters 10 to 19. Each of the ten arrays is turned into JSON text by
        // the shared converter before binding.
        final AdTrackers _tmpF = value.tracker;
        if (_tmpF != null) {
          final String _tmp_1;
          // The converter result is checked and not the array itself, so whatever the converter
          // returns for a given array decides whether the column holds text or NULL.
          _tmp_1 = AdvertisingRoomDao.this.stringArrayConverter.toJson(_tmpF.getImpression());
          if (_tmp_1 == null) {
            stmt.bindNull(10);
          } else {
            stmt.bindString(10, _tmp_1);
          }
          final String _tmp_2;
          _tmp_2 = AdvertisingRoomDao.this.stringArrayConverter.toJson(_tmpF.getRewardClick());
          if (_tmp_2 == null) {
            stmt.bindNull(11);
          } else {
            stmt.bindString(11, _tmp_2);
          }
          final String _tmp_3;
          _tmp_3 = AdvertisingRoomDao.this.stringArrayConverter.toJson(_tmpF.getRewardImpression());
          if (_tmp_3 == null) {
            stmt.bindNull(12);
          } else {
            stmt.bindString(12, _tmp_3);
          }
          final String _tmp_4;
          _tmp_4 = AdvertisingRoomDao.this.stringArrayConverter.toJson(_tmpF.getSkip());
          if (_tmp_4 == null) {
            stmt.bindNull(13);
          } else {
            stmt.bindString(13, _tmp_4);
          }
          final String _tmp_5;
          _tmp_5 = AdvertisingRoomDao.this.stringArrayConverter.toJson(_tmpF.getAdReward());
          if (_tmp_5 == null) {
            stmt.bindNull(14);
          } else {
            stmt.bindString(14, _tmp_5);
          }
          final String _tmp_6;
          _tmp_6 = AdvertisingRoomDao.this.stringArrayConverter.toJson(_tmpF.getVideoStart());
          if (_tmp_6 == null) {
            stmt.bindNull(15);
          } else {
            stmt.bindString(15, _tmp_6);
          }
          final String _tmp_7;
          _tmp_7 = AdvertisingRoomDao.this.stringArrayConverter.toJson(_tmpF.getVideo1stQuartile());
          if (_tmp_7 == null) {
            stmt.bindNull(16);
          } else {
            stmt.bindString(16, _tmp_7);
          }
          final String _tmp_8;
          _tmp_8 = AdvertisingRoomDao.this.stringArrayConverter.toJson(_tmpF.getVideoMidpoint());
          if (_tmp_8 == null) {
            stmt.bindNull(17);
          } else {
            stmt.bindString(17, _tmp_8);
          }
          final String _tmp_9;
          _tmp_9 = AdvertisingRoomDao.this.stringArrayConverter.toJson(_tmpF.getVideo3rdQuartile());
          if (_tmp_9 == null) {
            stmt.bindNull(18);
          } else {
            stmt.bindString(18, _tmp_9);
          }
          final String _tmp_10;
          _tmp_10 = AdvertisingRoomDao.this.stringArrayConverter.toJson(_tmpF.getVideoEnd());
          if (_tmp_10 == null) {
            stmt.bindNull(19);
          } else {
            stmt.bindString(19, _tmp_10);
          }
        } else {
          // An absent tracker group makes all ten columns NULL, and fetchAll then skips JSON
          // parsing and sets the tracker to null.
          stmt.bindNull(10);
          stmt.bindNull(11);
          stmt.bindNull(12);
          stmt.bindNull(13);
          stmt.bindNull(14);
          stmt.bindNull(15);
          stmt.bindNull(16);
          stmt.bindNull(17);
          stmt.bindNull(18);
          stmt.bindNull(19);
        }
        // Config occupies parameters 20 to 25, and its skip and prompt sub-groups have their own
        // null checks inside this range.
        final StorableAdConfig _tmpG = value.config;
        if (_tmpG != null) {
          // When config is present, cpi and audioMuted are always bound as non-NULL numbers. So a
          // stored config reads back as non-null even when both skip and prompt are null.
          stmt.bindDouble(20, _tmpG.getCpi());
          final int _tmp_11;
          _tmp_11 = _tmpG.getAudioMuted() ? 1 : 0;
          stmt.bindLong(21, _tmp_11);
          // Skip countdown and delay are ints bound together as parameters 22 and 23, and a null
          // skip makes both NULL.
          final SkipSetting _tmpH = _tmpG.getSkip();
          if (_tmpH != null) {
            stmt.bindLong(22, _tmpH.countdown);
            stmt.bindLong(23, _tmpH.delay);
          } else {
            stmt.bindNull(22);
            stmt.bindNull(23);
          }
          // Prompt playback and dismiss are booleans stored as 1/0 in parameters 24 and 25, and
          // are both NULL when prompt is absent.
          final PromptSetting _tmpI = _tmpG.getPrompt();
          if (_tmpI != null) {
            final int _tmp_12;
            _tmp_12 = _tmpI.playback ? 1 : 0;
            stmt.bindLong(24, _tmp_12);
            final int _tmp_13;
            _tmp_13 = _tmpI.dismiss ? 1 : 0;
            stmt.bindLong(25, _tmp_13);
          } else {
            stmt.bindNull(24);
            stmt.bindNull(25);
          }
        } else {
          // No config means all six config columns, skip and prompt included, are NULL.
          stmt.bindNull(20);
          stmt.bindNull(21);
          stmt.bindNull(22);
          stmt.bindNull(23);
          stmt.bindNull(24);
          stmt.bindNull(25);
        }
        // Auction occupies parameters 26 to 28. bidCpi binds as a double and bidCpm as an integer,
        // so a present auction always has at least two non-NULL columns.
        final StorableAdAuction _tmpJ = value.auction;
        if (_tmpJ != null) {
          stmt.bindDouble(26, _tmpJ.getBidCpi());
          stmt.bindLong(27, _tmpJ.getBidCpm());
          if (_tmpJ.getPlatform() == null) {
            stmt.bindNull(28);
          } else {
            stmt.bindString(28, _tmpJ.getPlatform());
          }
        } else {
          stmt.bindNull(26);
          stmt.bindNull(27);
          stmt.bindNull(28);
        }
        // Target app occupies parameters 29 to 31. All three are nullable strings, so a target app
        // whose fields are all null is stored the same way as an absent one.
        final StorableTargetApp _tmpK = value.targetApp;
        if (_tmpK != null) {
          if (_tmpK.getStoreId() == null) {
            stmt.bindNull(29);
          } else {
            stmt.bindString(29, _tmpK.getStoreId());
          }
          if (_tmpK.getIconUrl() == null) {
            stmt.bindNull(30);
          } else {
            stmt.bindString(30, _tmpK.getIconUrl());
          }
          if (_tmpK.getStoreName() == null) {
            stmt.bindNull(31);
          } else {
            stmt.bindString(31, _tmpK.getStoreName());
          }
        } else {
          stmt.bindNull(29);
          stmt.bindNull(30);
          stmt.bindNull(31);
        }
        // In-app purchase occupies parameters 32 to 41, mixing strings, two enums and a nullable
        // Long.
        final StorableInAppPurchase _tmpL = value.inAppPurchase;
        if (_tmpL != null) {
          if (_tmpL.getProductId() == null) {
            stmt.bindNull(32);
          } else {
            stmt.bindString(32, _tmpL.getProductId());
          }
          final String _tmp_14;
          // The product type is stored as its constant name through __ProductType_enumToString,
          // and a null type stays NULL.
          if (_tmpL.getType() == null) {
            _tmp_14 = null;
          } else {
            _tmp_14 = __ProductType_enumToString(_tmpL.getType());
          }
          if (_tmp_14 == null) {
            stmt.bindNull(33);
          } else {
            stmt.bindString(33, _tmp_14);
          }
          if (_tmpL.getIconUrl() == null) {
            stmt.bindNull(34);
          } else {
            stmt.bindString(34, _tmpL.getIconUrl());
          }
          final String _tmp_15;
          // The resource state is stored the same way, by constant name through
          // __ResourceState_enumToString.
          if (_tmpL.getState() == null) {
            _tmp_15 = null;
          } else {
            _tmp_15 = __ResourceState_enumToString(_tmpL.getState());
          }
          if (_tmp_15 == null) {
            stmt.bindNull(35);
          } else {
            stmt.bindString(35, _tmp_15);
          }
          if (_tmpL.getName() == null) {
            stmt.bindNull(36);
          } else {
            stmt.bindString(36, _tmpL.getName());
          }
          if (_tmpL.getPrice() == null) {
            stmt.bindNull(37);
          } else {
            stmt.bindString(37, _tmpL.getPrice());
          }
          if (_tmpL.getDescription() == null) {
            stmt.bindNull(38);
          } else {
            stmt.bindString(38, _tmpL.getDescription());
          }
          // priceMicros is a boxed Long, so it is checked for null before being unboxed for
          // bindLong.
          if (_tmpL.getPriceMicros() == null) {
            stmt.bindNull(39);
          } else {
            stmt.bindLong(39, _tmpL.getPriceMicros());
          }
          if (_tmpL.getCurrencyCode() == null) {
            stmt.bindNull(40);
          } else {
            stmt.bindString(40, _tmpL.getCurrencyCode());
          }
          if (_tmpL.getOfferToken() == null) {
            stmt.bindNull(41);
          } else {
            stmt.bindString(41, _tmpL.getOfferToken());
          }
        } else {
          stmt.bindNull(32);
          stmt.bindNull(33);
          stmt.bindNull(34);
          stmt.bindNull(35);
          stmt.bindNull(36);
          stmt.bindNull(37);
          stmt.bindNull(38);
          stmt.bindNull(39);
          stmt.bindNull(40);
          stmt.bindNull(41);
        }
        // Asset occupies parameters 42 to 44. The isEmpty field is stored in the column named
        // assetisMissing as 1/0, so a present asset always has a non-NULL column 42.
        final StorableAsset _tmpM = value.assetInfo;
        if (_tmpM != null) {
          final int _tmp_16;
          _tmp_16 = _tmpM.isEmpty ? 1 : 0;
          stmt.bindLong(42, _tmp_16);
          if (_tmpM.contentPath == null) {
            stmt.bindNull(43);
          } else {
            stmt.bindString(43, _tmpM.contentPath);
          }
          if (_tmpM.assetPath == null) {
            stmt.bindNull(44);
          } else {
            stmt.bindString(44, _tmpM.assetPath);
          }
        } else {
          // An absent asset leaves all three asset columns NULL.
          stmt.bindNull(42);
          stmt.bindNull(43);
          stmt.bindNull(44);
        }
      }
    };
    // The SQL is fixed, so a single shared statement can serve every call.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM StorableAdvertising";
        return _query;
      }
    };
  }

  /**
   * Inserts all given records in one transaction on Room's write path, indicated by the true flag.
   */
  @Override
  public Object handleItems(final StorableAdvertising[] value, final Continuation<? super Unit> p1) {
    return CoroutinesRoom.execute(__db, true, (Callable<Unit>) () -> {
      // The transaction makes the batch all-or-nothing. If any insert throws,
      // setTransactionSuccessful is skipped and endTransaction rolls back every row added in this
      // call.
      __db.beginTransaction();
      try {
        // The adapter binds and executes its insert once for each array element in order, so a
        // later element with the same key replaces an earlier one.
        __insertionAdapterOfStorableAdvertising.insert(value);
        __db.setTransactionSuccessful();
        return Unit.INSTANCE;
      } finally {
        __db.endTransaction();
      }
    }, p1);
  }

  /**
   * Removes every row of the table inside a write transaction.
   */
  @Override
  public Object flushPending(final Continuation<? super Unit> p0) {
    return CoroutinesRoom.execute(__db, true, (Callable<Unit>) () -> {
      // The shared statement is taken from the pool before the transaction starts and given back
      // only after the transaction has ended.
      final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
        return Unit.INSTANCE;
      } finally {
        __db.endTransaction();
        // Releasing in the finally block returns the statement even when the delete throws, so the
        // next flushPending can acquire it.
        __preparedStmtOfDeleteAll.release(_stmt);
      }
    }, p0);
  }

  /**
   * Reads the whole table and rebuilds each row into a record, running on the read path (false
   * flag) so it does not hold a write transaction.
   */
  @Override
  public Object fetchAll(final Continuation<? super List<StorableAdvertising>> p0) {
    final String _sql = "SELECT * FROM StorableAdvertising";
    // A pooled query with zero bind arguments. It is released in the finally block once the cursor
    // has been closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The signal is handed to CoroutinesRoom.execute so a cancelled coroutine can cancel the
    // running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, () -> {
      // The third argument, false, asks DBUtil not to copy the cursor, and the fourth passes no
      // cancellation signal to the query itself.
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        // Every column index is looked up by name once, before the loop. A missing column throws
        // here, before any row is read.
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
        final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "contentType");
        final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
        final int _cursorIndexOfCampaignId = CursorUtil.getColumnIndexOrThrow(_cursor, "campaignId");
        final int _cursorIndexOfIsOutdated = CursorUtil.getColumnIndexOrThrow(_cursor, "isOutdated");
        final int _cursorIndexOfSourcehigh = CursorUtil.getColumnIndexOrThrow(_cursor, "sourcehigh");
        final int _cursorIndexOfSourcemid = CursorUtil.getColumnIndexOrThrow(_cursor, "sourcemid");
        final int _cursorIndexOfSourcelow = CursorUtil.getColumnIndexOrThrow(_cursor, "sourcelow");
        final int _cursorIndexOfTrackerimpression = CursorUtil.getColumnIndexOrThrow(_cursor, "trackerimpression");
        final int _cursorIndexOfTrackerrewardclick = CursorUtil.getColumnIndexOrThrow(_cursor, "trackerrewardClick");
        final int _cursorIndexOfTrackerrewardimpression = CursorUtil.getColumnIndexOrThrow(_cursor, "trackerrewardImpression");
        final int _cursorIndexOfTrackerskip = CursorUtil.getColumnIndexOrThrow(_cursor, "trackerskip");
        final int _cursorIndexOfTrackeradreward = CursorUtil.getColumnIndexOrThrow(_cursor, "trackeradReward");
        final int _cursorIndexOfTrackervideostart = CursorUtil.getColumnIndexOrThrow(_cursor, "trackervideoStart");
        final int _cursorIndexOfTrackervideo1stquartile = CursorUtil.getColumnIndexOrThrow(_cursor, "trackervideo1stQuartile");
        final int _cursorIndexOfTrackervideomidpoint = CursorUtil.getColumnIndexOrThrow(_cursor, "trackervideoMidpoint");
        final int _cursorIndexOfTrackervideo3rdquartile = CursorUtil.getColumnIndexOrThrow(_cursor, "trackervideo3rdQuartile");
        final int _cursorIndexOfTrackervideoend = CursorUtil.getColumnIndexOrThrow(_cursor, "trackervideoEnd");
        final int _cursorIndexOfConfigcpi = CursorUtil.getColumnIndexOrThrow(_cursor, "configcpi");
        final int _cursorIndexOfConfigaudiomuted = CursorUtil.getColumnIndexOrThrow(_cursor, "configaudioMuted");
        final int _cursorIndexOfConfigskipcountdown = CursorUtil.getColumnIndexOrThrow(_cursor, "configskipcountdown");
        final int _cursorIndexOfConfigskipdelay = CursorUtil.getColumnIndexOrThrow(_cursor, "configskipdelay");
        final int _cursorIndexOfConfigpromptplayback = CursorUtil.getColumnIndexOrThrow(_cursor, "configpromptplayback");
        final int _cursorIndexOfConfigpromptdismiss = CursorUtil.getColumnIndexOrThrow(_cursor, "configpromptdismiss");
        final int _cursorIndexOfAuctionbidcpi = CursorUtil.getColumnIndexOrThrow(_cursor, "auctionbidCpi");
        final int _cursorIndexOfAuctionbidcpm = CursorUtil.getColumnIndexOrThrow(_cursor, "auctionbidCpm");
        final int _cursorIndexOfAuctionplatform = CursorUtil.getColumnIndexOrThrow(_cursor, "auctionplatform");
        final int _cursorIndexOfTargetAppstoreId = CursorUtil.getColumnIndexOrThrow(_cursor, "targetAppstoreId");
        final int _cursorIndexOfTargetAppiconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "targetAppiconUrl");
        final int _cursorIndexOfTargetAppstoreName = CursorUtil.getColumnIndexOrThrow(_cursor, "targetAppstoreName");
        final int _cursorIndexOfInAppPurchaseproductId = CursorUtil.getColumnIndexOrThrow(_cursor, "inAppPurchaseproductId");
        final int _cursorIndexOfInAppPurchasetype = CursorUtil.getColumnIndexOrThrow(_cursor, "inAppPurchasetype");
        final int _cursorIndexOfInAppPurchaseiconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "inAppPurchaseiconUrl");
        final int _cursorIndexOfInAppPurchasestate = CursorUtil.getColumnIndexOrThrow(_cursor, "inAppPurchasestate");
        final int _cursorIndexOfInAppPurchasename = CursorUtil.getColumnIndexOrThrow(_cursor, "inAppPurchasename");
        final int _cursorIndexOfInAppPurchaseprice = CursorUtil.getColumnIndexOrThrow(_cursor, "inAppPurchaseprice");
        final int _cursorIndexOfInAppPurchasedescription = CursorUtil.getColumnIndexOrThrow(_cursor, "inAppPurchasedescription");
        final int _cursorIndexOfInAppPurchasepriceMicros = CursorUtil.getColumnIndexOrThrow(_cursor, "inAppPurchasepriceMicros");
        final int _cursorIndexOfInAppPurchasecurrencyCode = CursorUtil.getColumnIndexOrThrow(_cursor, "inAppPurchasecurrencyCode");
        final int _cursorIndexOfInAppPurchaseofferToken = CursorUtil.getColumnIndexOrThrow(_cursor, "inAppPurchaseofferToken");
        final int _cursorIndexOfAssetIsMissing = CursorUtil.getColumnIndexOrThrow(_cursor, "assetisMissing");
        final int _cursorIndexOfAssetContentPath = CursorUtil.getColumnIndexOrThrow(_cursor, "assetcontentPath");
        final int _cursorIndexOfAssetAssetPath = CursorUtil.getColumnIndexOrThrow(_cursor, "assetassetPath");
        // The list is sized from the cursor's row count, and an empty table returns an empty list.
        final List<StorableAdvertising> _result = new ArrayList<StorableAdvertising>(_cursor.getCount());
        // Each pass turns the current row into one record and appends it, keeping the cursor's row
        // order.
        while (_cursor.moveToNext()) {
          final String _tmpA;
          if (_cursor.isNull(_cursorIndexOfId)) {
            _tmpA = null;
          } else {
            _tmpA = _cursor.getString(_cursorIndexOfId);
          }
          final String _tmpB;
          if (_cursor.isNull(_cursorIndexOfType)) {
            _tmpB = null;
          } else {
            _tmpB = _cursor.getString(_cursorIndexOfType);
          }
          final String _tmpC;
          if (_cursor.isNull(_cursorIndexOfContentType)) {
            _tmpC = null;
          } else {
            _tmpC = _cursor.getString(_cursorIndexOfContentType);
          }
          final int _tmpD;
          // duration is read directly as an int with no null check, matching the way bind always
          // stores a number for it.
          _tmpD = _cursor.getInt(_cursorIndexOfDuration);
          // campaignId and the outdated flag are read here but passed last to the record
          // constructor.
          final String _tmpL;
          if (_cursor.isNull(_cursorIndexOfCampaignId)) {
            _tmpL = null;
          } else {
            _tmpL = _cursor.getString(_cursorIndexOfCampaignId);
          }
          final boolean _tmpM;
          final int _tmp;
          _tmp = _cursor.getInt(_cursorIndexOfIsOutdated);
          _tmpM = _tmp != 0;
          final StorableAdSource _tmpE;
          // The rule used for every nested group: the object is built when at least one of its
          // columns is non-NULL and is null otherwise. For example, sourcehigh="x" with mid and
          // low NULL gives a source with a high value of x and null mid and low.
          if (!(_cursor.isNull(_cursorIndexOfSourcehigh) && _cursor.isNull(_cursorIndexOfSourcemid) && _cursor.isNull(_cursorIndexOfSourcelow))) {
            final String _tmpA1;
            if (_cursor.isNull(_cursorIndexOfSourcehigh)) {
              _tmpA1 = null;
            } else {
              _tmpA1 = _cursor.getString(_cursorIndexOfSourcehigh);
            }
            final String _tmpB1;
            if (_cursor.isNull(_cursorIndexOfSourcemid)) {
              _tmpB1 = null;
            } else {
              _tmpB1 = _cursor.getString(_cursorIndexOfSourcemid);
            }
            final String _tmpC1;
            if (_cursor.isNull(_cursorIndexOfSourcelow)) {
              _tmpC1 = null;
            } else {
              _tmpC1 = _cursor.getString(_cursorIndexOfSourcelow);
            }
            _tmpE = new StorableAdSource(_tmpA1,_tmpB1,_tmpC1);
          } else {
            _tmpE = null;
          }
          final AdTrackers _tmpF;
          // The trackers are rebuilt when any one of the ten tracker columns holds text.
          if (!(_cursor.isNull(_cursorIndexOfTrackerimpression) && _cursor.isNull(_cursorIndexOfTrackerrewardclick) && _cursor.isNull(_cursorIndexOfTrackerrewardimpression) && _cursor.isNull(_cursorIndexOfTrackerskip) && _cursor.isNull(_cursorIndexOfTrackeradreward) && _cursor.isNull(_cursorIndexOfTrackervideostart) && _cursor.isNull(_cursorIndexOfTrackervideo1stquartile) && _cursor.isNull(_cursorIndexOfTrackervideomidpoint) && _cursor.isNull(_cursorIndexOfTrackervideo3rdquartile) && _cursor.isNull(_cursorIndexOfTrackervideoend))) {
            final String[] _tmpA2;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfTrackerimpression)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfTrackerimpression);
            }
            // Each column's text, or null, goes through the converter. A null array result throws
            // IllegalStateException, which stops the whole fetch and not only this row.
            _tmpA2 = stringArrayConverter.fromJson(_tmp_1);
            if (_tmpA2 == null) {
              throw new IllegalStateException("Expected non-null java.lang.String[], but it was null.");
            }
            final String[] _tmpB2;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfTrackerrewardclick)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfTrackerrewardclick);
            }
            _tmpB2 = stringArrayConverter.fromJson(_tmp_2);
            if (_tmpB2 == null) {
              throw new IllegalStateException("Expected non-null java.lang.String[], but it was null.");
            }
            final String[] _tmpC2;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfTrackerrewardimpression)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfTrackerrewardimpression);
            }
            _tmpC2 = stringArrayConverter.fromJson(_tmp_3);
            if (_tmpC2 == null) {
              throw new IllegalStateException("Expected non-null java.lang.String[], but it was null.");
            }
            final String[] _tmpD2;
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfTrackerskip)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfTrackerskip);
            }
            _tmpD2 = stringArrayConverter.fromJson(_tmp_4);
            if (_tmpD2 == null) {
              throw new IllegalStateException("Expected non-null java.lang.String[], but it was null.");
            }
            final String[] _tmpE2;
            final String _tmp_5;
            if (_cursor.isNull(_cursorIndexOfTrackeradreward)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getString(_cursorIndexOfTrackeradreward);
            }
            _tmpE2 = stringArrayConverter.fromJson(_tmp_5);
            if (_tmpE2 == null) {
              throw new IllegalStateException("Expected non-null java.lang.String[], but it was null.");
            }
            final String[] _tmpF2;
            final String _tmp_6;
            if (_cursor.isNull(_cursorIndexOfTrackervideostart)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getString(_cursorIndexOfTrackervideostart);
            }
            _tmpF2 = stringArrayConverter.fromJson(_tmp_6);
            if (_tmpF2 == null) {
              throw new IllegalStateException("Expected non-null java.lang.String[], but it was null.");
            }
            final String[] _tmpG1;
            final String _tmp_7;
            if (_cursor.isNull(_cursorIndexOfTrackervideo1stquartile)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _cursor.getString(_cursorIndexOfTrackervideo1stquartile);
            }
            _tmpG1 = stringArrayConverter.fromJson(_tmp_7);
            if (_tmpG1 == null) {
              throw new IllegalStateException("Expected non-null java.lang.String[], but it was null.");
            }
            final String[] _tmpH1;
            final String _tmp_8;
            if (_cursor.isNull(_cursorIndexOfTrackervideomidpoint)) {
              _tmp_8 = null;
            } else {
              _tmp_8 = _cursor.getString(_cursorIndexOfTrackervideomidpoint);
            }
            _tmpH1 = stringArrayConverter.fromJson(_tmp_8);
            if (_tmpH1 == null) {
              throw new IllegalStateException("Expected non-null java.lang.String[], but it was null.");
            }
            final String[] _tmpI1;
            final String _tmp_9;
            if (_cursor.isNull(_cursorIndexOfTrackervideo3rdquartile)) {
              _tmp_9 = null;
            } else {
              _tmp_9 = _cursor.getString(_cursorIndexOfTrackervideo3rdquartile);
            }
            _tmpI1 = stringArrayConverter.fromJson(_tmp_9);
            if (_tmpI1 == null) {
              throw new IllegalStateException("Expected non-null java.lang.String[], but it was null.");
            }
            final String[] _tmpJ1;
            final String _tmp_10;
            if (_cursor.isNull(_cursorIndexOfTrackervideoend)) {
              _tmp_10 = null;
            } else {
              _tmp_10 = _cursor.getString(_cursorIndexOfTrackervideoend);
            }
            _tmpJ1 = stringArrayConverter.fromJson(_tmp_10);
            if (_tmpJ1 == null) {
              throw new IllegalStateException("Expected non-null java.lang.String[], but it was null.");
            }
            _tmpF = new AdTrackers(_tmpA2,_tmpB2,_tmpC2,_tmpD2,_tmpE2,_tmpF2,_tmpG1,_tmpH1,_tmpI1,_tmpJ1);
          } else {
            _tmpF = null;
          }
          final StorableAdConfig _tmpG;
          // The config test covers the skip and prompt columns too, so a row with only skip values
          // still gets a config, with cpi and the audio flag read as numbers from their columns.
          if (!(_cursor.isNull(_cursorIndexOfConfigcpi) && _cursor.isNull(_cursorIndexOfConfigaudiomuted) && _cursor.isNull(_cursorIndexOfConfigskipcountdown) && _cursor.isNull(_cursorIndexOfConfigskipdelay) && _cursor.isNull(_cursorIndexOfConfigpromptplayback) && _cursor.isNull(_cursorIndexOfConfigpromptdismiss))) {
            final double _tmpA3;
            _tmpA3 = _cursor.getDouble(_cursorIndexOfConfigcpi);
            final boolean _tmpB3;
            final int _tmp_11;
            _tmp_11 = _cursor.getInt(_cursorIndexOfConfigaudiomuted);
            _tmpB3 = _tmp_11 != 0;
            final SkipSetting _tmpC3;
            // Skip is rebuilt when countdown or delay is non-NULL. bind writes both or neither, so
            // a stored pair comes back together.
            if (!(_cursor.isNull(_cursorIndexOfConfigskipcountdown) && _cursor.isNull(_cursorIndexOfConfigskipdelay))) {
              final int _tmpE3;
              _tmpE3 = _cursor.getInt(_cursorIndexOfConfigskipcountdown);
              final int _tmpF3;
              _tmpF3 = _cursor.getInt(_cursorIndexOfConfigskipdelay);
              _tmpC3 = new SkipSetting(_tmpE3,_tmpF3);
            } else {
              _tmpC3 = null;
            }
            final PromptSetting _tmpD3;
            // Prompt follows the same both-or-neither pattern, turning each 1/0 back into a
            // boolean with != 0.
            if (!(_cursor.isNull(_cursorIndexOfConfigpromptplayback) && _cursor.isNull(_cursorIndexOfConfigpromptdismiss))) {
              final boolean _tmpG2;
              final int _tmp_12;
              _tmp_12 = _cursor.getInt(_cursorIndexOfConfigpromptplayback);
              _tmpG2 = _tmp_12 != 0;
              final boolean _tmpH2;
              final int _tmp_13;
              _tmp_13 = _cursor.getInt(_cursorIndexOfConfigpromptdismiss);
              _tmpH2 = _tmp_13 != 0;
              _tmpD3 = new PromptSetting(_tmpG2,_tmpH2);
            } else {
              _tmpD3 = null;
            }
            // The constructor takes cpi, skip, prompt and then audioMuted, which is not the column
            // order. Keep this order if the columns are rearranged.
            _tmpG = new StorableAdConfig(_tmpA3,_tmpC3,_tmpD3,_tmpB3);
          } else {
            _tmpG = null;
          }
          final StorableAdAuction _tmpH;
          // Auction is rebuilt when any of its three columns is non-NULL. bidCpi is read as a
          // double and bidCpm as an int.
          if (!(_cursor.isNull(_cursorIndexOfAuctionbidcpi) && _cursor.isNull(_cursorIndexOfAuctionbidcpm) && _cursor.isNull(_cursorIndexOfAuctionplatform))) {
            final double _tmpI2;
            _tmpI2 = _cursor.getDouble(_cursorIndexOfAuctionbidcpi);
            final int _tmpJ2;
            _tmpJ2 = _cursor.getInt(_cursorIndexOfAuctionbidcpm);
            final String _tmpK2;
            if (_cursor.isNull(_cursorIndexOfAuctionplatform)) {
              _tmpK2 = null;
            } else {
              _tmpK2 = _cursor.getString(_cursorIndexOfAuctionplatform);
            }
            _tmpH = new StorableAdAuction(_tmpI2,_tmpJ2,_tmpK2);
          } else {
            _tmpH = null;
          }
          final StorableTargetApp _tmpI;
          // Target app is rebuilt from three nullable strings, each checked for NULL on its own.
          if (!(_cursor.isNull(_cursorIndexOfTargetAppstoreId) && _cursor.isNull(_cursorIndexOfTargetAppiconUrl) && _cursor.isNull(_cursorIndexOfTargetAppstoreName))) {
            final String _tmpH3;
            if (_cursor.isNull(_cursorIndexOfTargetAppstoreId)) {
              _tmpH3 = null;
            } else {
              _tmpH3 = _cursor.getString(_cursorIndexOfTargetAppstoreId);
            }
            final String _tmpI3;
            if (_cursor.isNull(_cursorIndexOfTargetAppiconUrl)) {
              _tmpI3 = null;
            } else {
              _tmpI3 = _cursor.getString(_cursorIndexOfTargetAppiconUrl);
            }
            final String _tmpJ3;
            if (_cursor.isNull(_cursorIndexOfTargetAppstoreName)) {
              _tmpJ3 = null;
            } else {
              _tmpJ3 = _cursor.getString(_cursorIndexOfTargetAppstoreName);
            }
            _tmpI = new StorableTargetApp(_tmpH3,_tmpI3,_tmpJ3);
          } else {
            _tmpI = null;
          }
          final StorableInAppPurchase _tmpJ;
          // The purchase object is rebuilt when any of its ten columns is non-NULL.
          if (!(_cursor.isNull(_cursorIndexOfInAppPurchaseproductId) && _cursor.isNull(_cursorIndexOfInAppPurchasetype) && _cursor.isNull(_cursorIndexOfInAppPurchaseiconUrl) && _cursor.isNull(_cursorIndexOfInAppPurchasestate) && _cursor.isNull(_cursorIndexOfInAppPurchasename) && _cursor.isNull(_cursorIndexOfInAppPurchaseprice) && _cursor.isNull(_cursorIndexOfInAppPurchasedescription) && _cursor.isNull(_cursorIndexOfInAppPurchasepriceMicros) && _cursor.isNull(_cursorIndexOfInAppPurchasecurrencyCode) && _cursor.isNull(_cursorIndexOfInAppPurchaseofferToken))) {
            final String _tmpK3;
            if (_cursor.isNull(_cursorIndexOfInAppPurchaseproductId)) {
              _tmpK3 = null;
            } else {
              _tmpK3 = _cursor.getString(_cursorIndexOfInAppPurchaseproductId);
            }
            final BillingProductType _tmpL1;
            final String _tmp_14;
            // The type column is read with no isNull check. The converter below turns a null
            // string into a null enum and throws on a name it does not recognize.
            _tmp_14 = _cursor.getString(_cursorIndexOfInAppPurchasetype);
            _tmpL1 = __ProductType_stringToEnum(_tmp_14);
            final String _tmpM1;
            if (_cursor.isNull(_cursorIndexOfInAppPurchaseiconUrl)) {
              _tmpM1 = null;
            } else {
              _tmpM1 = _cursor.getString(_cursorIndexOfInAppPurchaseiconUrl);
            }
            final ResourceState _tmpN;
            final String _tmp_15;
            // The state column is handled the same way, through __ResourceState_stringToEnum.
            _tmp_15 = _cursor.getString(_cursorIndexOfInAppPurchasestate);
            _tmpN = __ResourceState_stringToEnum(_tmp_15);
            final String _tmpO;
            if (_cursor.isNull(_cursorIndexOfInAppPurchasename)) {
              _tmpO = null;
            } else {
              _tmpO = _cursor.getString(_cursorIndexOfInAppPurchasename);
            }
            final String _tmpP;
            if (_cursor.isNull(_cursorIndexOfInAppPurchaseprice)) {
              _tmpP = null;
            } else {
              _tmpP = _cursor.getString(_cursorIndexOfInAppPurchaseprice);
            }
            final String _tmpQ;
            if (_cursor.isNull(_cursorIndexOfInAppPurchasedescription)) {
              _tmpQ = null;
            } else {
              _tmpQ = _cursor.getString(_cursorIndexOfInAppPurchasedescription);
            }
            final Long _tmpR;
            // priceMicros stays a boxed Long so that a NULL column comes back as null rather than
            // 0.
            if (_cursor.isNull(_cursorIndexOfInAppPurchasepriceMicros)) {
              _tmpR = null;
            } else {
              _tmpR = _cursor.getLong(_cursorIndexOfInAppPurchasepriceMicros);
            }
            final String _tmpS;
            if (_cursor.isNull(_cursorIndexOfInAppPurchasecurrencyCode)) {
              _tmpS = null;
            } else {
              _tmpS = _cursor.getString(_cursorIndexOfInAppPurchasecurrencyCode);
            }
            final String _tmpT;
            if (_cursor.isNull(_cursorIndexOfInAppPurchaseofferToken)) {
              _tmpT = null;
            } else {
              _tmpT = _cursor.getString(_cursorIndexOfInAppPurchaseofferToken);
            }
            _tmpJ = new StorableInAppPurchase(_tmpK3,_tmpL1,_tmpM1,_tmpN,_tmpO,_tmpP,_tmpQ,_tmpR,_tmpS,_tmpT);
          } else {
            _tmpJ = null;
          }
          final StorableAsset _tmpK1;
          if (!(_cursor.isNull(_cursorIndexOfAssetIsMissing) && _cursor.isNull(_cursorIndexOfAssetContentPath) && _cursor.isNull(_cursorIndexOfAssetAssetPath))) {
            final boolean _tmpU;
            final int _tmp_17;
            // The assetisMissing column becomes the first constructor argument, the same value
            // bind took from isEmpty.
            _tmp_17 = _cursor.getInt(_cursorIndexOfAssetIsMissing);
            _tmpU = _tmp_17 != 0;
            final String _tmpV;
            if (_cursor.isNull(_cursorIndexOfAssetContentPath)) {
              _tmpV = null;
            } else {
              _tmpV = _cursor.getString(_cursorIndexOfAssetContentPath);
            }
            final String _tmpW;
            if (_cursor.isNull(_cursorIndexOfAssetAssetPath)) {
              _tmpW = null;
            } else {
              _tmpW = _cursor.getString(_cursorIndexOfAssetAssetPath);
            }
            _tmpK1 = new StorableAsset(_tmpU,_tmpV,_tmpW);
          } else {
            _tmpK1 = null;
          }
          // Argument order: id, type, contentType, duration, the seven nested groups, then
          // campaignId and the outdated flag.
          _result.add(new StorableAdvertising(_tmpA,_tmpB,_tmpC,_tmpD,_tmpE,_tmpF,_tmpG,_tmpH,_tmpI,_tmpJ,_tmpK1,_tmpL,_tmpM));
        }
        return _result;
      } finally {
        // The cursor is closed before the pooled query is released, and both happen even when a
        // converter or enum lookup throws partway through the rows.
        _cursor.close();
        _statement.release();
      }
    }, p0);
  }

  /**
   * Deletes the rows whose id is in the given list, as one statement inside a write transaction.
   */
  @Override
  public Object handleChunk(final List<String> id, final Continuation<? super Unit> p1) {
    return CoroutinesRoom.execute(__db, true, (Callable<Unit>) () -> {
      final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
      // The SQL is built on every call because the placeholder count follows the list size: three
      // ids give "IN (?,?,?)". An empty list gives "IN ()", which SQLite accepts and which matches
      // no row.
      _stringBuilder.append("DELETE FROM StorableAdvertising WHERE id IN (");
      final int _inputSize = id.size();
      StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
      _stringBuilder.append(")");
      final String _sql = _stringBuilder.toString();
      // Each id takes one bind parameter, so the list size must stay within SQLite's limit on host
      // parameters for a single statement.
      final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      // SQLite bind indices start at 1, and the loop advances the index once for each list
      // element, nulls included.
      int _argIndex = 1;
      for (String _item : id) {
        // A null element binds NULL. In SQL, id IN (NULL) is never true, so that element deletes
        // nothing.
        if (_item == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, _item);
        }
        _argIndex++;
      }
      // The statement is compiled and bound before the transaction begins. Only the execute runs
      // inside it, and it is rolled back if it throws.
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
        return Unit.INSTANCE;
      } finally {
        __db.endTransaction();
      }
    }, p1);
  }

  /**
   * Maps a product type to the name stored in the inAppPurchasetype column. Any constant other
   * than these two throws IllegalArgumentException, which aborts the enclosing insert.
   */
  private String __ProductType_enumToString(final BillingProductType _value) {
    switch (_value) {
      case CONSUMABLE: return "CONSUMABLE";
      case AUTO_RENEWABLE: return "AUTO_RENEWABLE";
      default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
    }
  }

  /**
   * Maps a resource state to its stored name. Only these three constants are accepted, and any
   * other throws.
   */
  private String __ResourceState_enumToString(final ResourceState _value) {
    switch (_value) {
      case LOADED: return "LOADED";
      case NOT_LOADED: return "NOT_LOADED";
      case INVALID: return "INVALID";
      default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
    }
  }

  /**
   * Reverses the product-type mapping. A null input returns null, and a stored string other than
   * the two known names throws IllegalArgumentException, which ends fetchAll for every row.
   */
  private BillingProductType __ProductType_stringToEnum(final String _value) {
    if (_value == null) {
      return null;
    }
    switch (_value) {
      case "AUTO_RENEWABLE": return BillingProductType.AUTO_RENEWABLE;
      case "CONSUMABLE": return BillingProductType.CONSUMABLE;
      default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
    }
  }

  /**
   * Reverses the resource-state mapping with the same rules: a null input returns null, and an
   * unknown name throws and stops the fetch.
   */
  private ResourceState __ResourceState_stringToEnum(final String _value) {
    if (_value == null) {
      return null;
    }
    switch (_value) {
      case "LOADED": return ResourceState.LOADED;
      case "INVALID": return ResourceState.INVALID;
      case "NOT_LOADED": return ResourceState.NOT_LOADED;
      default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
    }
  }
}
