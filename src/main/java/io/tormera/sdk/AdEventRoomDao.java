/*
 * Stores tracker events in SQLite through Room and reads them back for sending. The three writes,
 * handleItems, flushPending and handleChunk, each run inside one transaction on Room's coroutine
 * executor, so a statement that throws leaves no partial change. fetchAll reads without a
 * transaction and passes a cancellation signal to the query. The insertion adapter and the
 * delete-all statement are built once in the constructor and reused by every later call on the
 * same RoomDatabase.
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

import io.tormera.sdk.internal.storage.database.StorableAdvertisingEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room access for StorableAdvertisingEvent rows (tracker calls waiting to be sent); field trackerUrl
 * is column tracker.
 */
public final class AdEventRoomDao extends AdEventStorage {
  public final RoomDatabase __db;

  /**
   * Binds the eight values in the order of the INSERT's column list. Changing one order without
   * the other would write values into the wrong columns.
   */
  public final EntityInsertionAdapter<StorableAdvertisingEvent> __insertionAdapterOfStorableAdvertisingEvent;

  public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public AdEventRoomDao(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfStorableAdvertisingEvent = new EntityInsertionAdapter<StorableAdvertisingEvent>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a row that breaks a uniqueness constraint replace the stored row
        // instead of aborting the insert.
        return "INSERT OR REPLACE INTO `StorableAdvertisingEvent` (`id`,`advertisingId`,`timestamp`,`eventType`,`tracker`,`payload`,`sessionId`,`userId`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final StorableAdvertisingEvent value) {
        // The first five values are bound without a null check, while payload, sessionId and
        // userId may be null and are then bound as SQL NULL.
        stmt.bindString(1, value.id);
        stmt.bindString(2, value.advertisingId);
        stmt.bindLong(3, value.timestamp);
        stmt.bindString(4, value.eventType);
        stmt.bindString(5, value.trackerUrl);
        if (value.payload == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.payload);
        }
        if (value.sessionId == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.sessionId);
        }
        if (value.userId == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.userId);
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM StorableAdvertisingEvent";
      }
    };
  }

  @Override
  public Object handleItems(final StorableAdvertisingEvent[] value, final Continuation<? super Unit> p1) {
    // The whole array goes in one transaction. If any insert throws, endTransaction runs without
    // setTransactionSuccessful and no row of the batch is kept.
    return CoroutinesRoom.execute(__db, true, (Callable<Unit>) () -> {
      __db.beginTransaction();
      try {
        __insertionAdapterOfStorableAdvertisingEvent.insert(value);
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
      // The shared statement is released in finally, so later calls can acquire it again even
      // after a failed delete.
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
  public Object fetchAll(final Continuation<? super List<StorableAdvertisingEvent>> p0) {
    // Oldest first, so rows come back in timestamp order. The 0 means the query has no bound
    // arguments.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM StorableAdvertisingEvent ORDER BY timestamp ASC", 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, () -> {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        // Indexes are looked up by name once, before the loop. A missing column throws instead of
        // reading the wrong one.
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfAdvertisingId = CursorUtil.getColumnIndexOrThrow(_cursor, "advertisingId");
        final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
        final int _cursorIndexOfEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "eventType");
        final int _cursorIndexOfTracker = CursorUtil.getColumnIndexOrThrow(_cursor, "tracker");
        final int _cursorIndexOfPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "payload");
        final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
        final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
        // Sized from the row count. An empty table gives an empty list, not null.
        final List<StorableAdvertisingEvent> _result = new ArrayList<StorableAdvertisingEvent>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          // Only payload, sessionId and userId are checked for NULL, matching the three nullable
          // bindings on insert.
          _result.add(new StorableAdvertisingEvent(
              _cursor.getString(_cursorIndexOfId),
              _cursor.getString(_cursorIndexOfAdvertisingId),
              _cursor.getLong(_cursorIndexOfTimestamp),
              _cursor.getString(_cursorIndexOfEventType),
              _cursor.getString(_cursorIndexOfTracker),
              _cursor.isNull(_cursorIndexOfPayload) ? null : _cursor.getString(_cursorIndexOfPayload),
              _cursor.isNull(_cursorIndexOfSessionId) ? null : _cursor.getString(_cursorIndexOfSessionId),
              _cursor.isNull(_cursorIndexOfUserId) ? null : _cursor.getString(_cursorIndexOfUserId)));
        }
        return _result;
      } finally {
        // Runs even when reading a row throws, so the cursor is closed and the query released in
        // every case.
        _cursor.close();
        _statement.release();
      }
    }, p0);
  }

  @Override
  public Object handleChunk(final List<String> id, final Continuation<? super Unit> p1) {
    return CoroutinesRoom.execute(__db, true, (Callable<Unit>) () -> {
      // The IN list gets one placeholder per id. For example, three ids build DELETE ... WHERE id
      // IN (?,?,?), bound at indexes 1 to 3.
      final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
      _stringBuilder.append("DELETE FROM StorableAdvertisingEvent WHERE id IN (");
      StringUtil.appendPlaceholders(_stringBuilder, id.size());
      _stringBuilder.append(")");
      final SupportSQLiteStatement _stmt = __db.compileStatement(_stringBuilder.toString());
      int _argIndex = 1;
      for (String _item : id) {
        // A null id is bound as NULL. IN never matches NULL, so that entry deletes no row.
        if (_item == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, _item);
        }
        _argIndex++;
      }
      // The statement is compiled before the transaction opens. The delete commits only if
      // executeUpdateDelete returns normally.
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
