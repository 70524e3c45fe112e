/*
 * Reads and writes the StorableReward table through Room. handleItems inserts rows, flushPending
 * deletes all rows, fetchAll reads every row oldest first, and handleChunk deletes the rows whose
 * id is in a given list. Each method wraps its work in a Callable run by CoroutinesRoom.execute,
 * so the suspending caller resumes with that Callable's result. The three writes each run inside
 * an explicit transaction.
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

import io.tormera.sdk.internal.storage.database.StorableReward;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room access for StorableReward rows (offline rewards); the ad is stored as JSON text.
 */
public final class RewardRoomDao extends RewardStorage {
  /**
   * The database that every statement here is compiled against and every transaction is opened on.
   */
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<StorableReward> __insertionAdapterOfStorableReward;

  /**
   * One shared statement, reused across calls; each use pairs acquire with release.
   */
  public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public RewardRoomDao(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfStorableReward = new EntityInsertionAdapter<StorableReward>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a row that conflicts on a key is overwritten instead of making the
        // insert fail.
        return "INSERT OR REPLACE INTO `StorableReward` (`id`,`ad`,`didHide`,`timestamp`,`adType`,`installClickSource`,`wasInstallOpportunityTracked`,`wasInstallClickTracked`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final StorableReward value) {
        // Bind indexes 1 to 8 follow the column order of the query above; changing one means
        // changing both.
        stmt.bindString(1, value.id);
        stmt.bindString(2, value.ad);
        // Booleans are stored as 0 or 1; fetchAll reads any nonzero value back as true.
        stmt.bindLong(3, value.didHide ? 1 : 0);
        stmt.bindLong(4, value.timestamp);
        stmt.bindString(5, value.adType);
        // Only installClickSource may be null, so only it gets an explicit NULL bind.
        if (value.installClickSource == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.installClickSource);
        }
        stmt.bindLong(7, value.wasInstallOpportunityTracked ? 1 : 0);
        stmt.bindLong(8, value.wasInstallClickTracked ? 1 : 0);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM StorableReward";
      }
    };
  }

  @Override
  public Object handleItems(final StorableReward[] value, final Continuation<? super Unit> p1) {
    // The true argument asks Room for a transaction-capable write context.
    return CoroutinesRoom.execute(__db, true, (Callable<Unit>) () -> {
      // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls back, so
      // either every row of the array is stored or none is.
      __db.beginTransaction();
      try {
        __insertionAdapterOfStorableReward.insert(value);
        __db.setTransactionSuccessful();
        return Unit.INSTANCE;
      } finally {
        __db.endTransaction();
      }
    }, p1);
  }

  @Override
  public Object flushPending(final Continuation<? super Unit> p0) {
    return CoroutinesRoom.execute(__db, true, (Callable<Unit>) () -> {
      // release in the finally block hands the statement back even when the delete throws.
      final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
        return Unit.INSTANCE;
      } finally {
        __db.endTransaction();
        __preparedStmtOfDeleteAll.release(_stmt);
      }
    }, p0);
  }

  @Override
  public Object fetchAll(final Continuation<? super List<StorableReward>> p0) {
    // Rows come back ordered by ascending timestamp, so the order of rows that share a timestamp
    // is not fixed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM StorableReward ORDER BY timestamp ASC", 0);
    // The signal lets a cancelled coroutine cancel the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, () -> {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        // getColumnIndexOrThrow throws when a column is missing, so a schema mismatch fails before
        // any row is read.
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfAd = CursorUtil.getColumnIndexOrThrow(_cursor, "ad");
        final int _cursorIndexOfDidHide = CursorUtil.getColumnIndexOrThrow(_cursor, "didHide");
        final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
        final int _cursorIndexOfAdType = CursorUtil.getColumnIndexOrThrow(_cursor, "adType");
        final int _cursorIndexOfInstallClickSource = CursorUtil.getColumnIndexOrThrow(_cursor, "installClickSource");
        final int _cursorIndexOfWasInstallOpportunityTracked = CursorUtil.getColumnIndexOrThrow(_cursor, "wasInstallOpportunityTracked");
        final int _cursorIndexOfWasInstallClickTracked = CursorUtil.getColumnIndexOrThrow(_cursor, "wasInstallClickTracked");
        final List<StorableReward> _result = new ArrayList<StorableReward>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          // A null installClickSource stays null, and the two flag columns turn any nonzero
          // integer into true.
          _result.add(new StorableReward(
              _cursor.getString(_cursorIndexOfId),
              _cursor.getString(_cursorIndexOfAd),
              _cursor.getInt(_cursorIndexOfDidHide) != 0,
              _cursor.getLong(_cursorIndexOfTimestamp),
              _cursor.getString(_cursorIndexOfAdType),
              _cursor.isNull(_cursorIndexOfInstallClickSource) ? null : _cursor.getString(_cursorIndexOfInstallClickSource),
              _cursor.getInt(_cursorIndexOfWasInstallOpportunityTracked) != 0,
              _cursor.getInt(_cursorIndexOfWasInstallClickTracked) != 0));
        }
        return _result;
      } finally {
        // The cursor is closed and the query released even when reading a row throws.
        _cursor.close();
        _statement.release();
      }
    }, p0);
  }

  @Override
  public Object handleChunk(final List<String> id, final Continuation<? super Unit> p1) {
    return CoroutinesRoom.execute(__db, true, (Callable<Unit>) () -> {
      // The SQL is built on each call because the placeholder count follows the list size: three
      // ids give "IN (?,?,?)".
      final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
      _stringBuilder.append("DELETE FROM StorableReward WHERE id IN (");
      // When the ids come through ObserverRegistry.processInChunks, each call gets at most 500 of
      // them.
      StringUtil.appendPlaceholders(_stringBuilder, id.size());
      _stringBuilder.append(")");
      final SupportSQLiteStatement _stmt = __db.compileStatement(_stringBuilder.toString());
      int _argIndex = 1;
      for (String _item : id) {
        // A null id is bound as NULL. Under SQL comparison rules, a NULL in an IN list matches no
        // row.
        if (_item == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, _item);
        }
        _argIndex++;
      }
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
}
