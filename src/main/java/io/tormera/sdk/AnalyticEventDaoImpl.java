/*
 * Stores, reads and deletes analytic events in the StorableAnalyticEvent table of a Room database.
 * Every operation runs through CoroutinesRoom, so callers suspend instead of blocking. Inserts go
 * through an insertion adapter and AnalyticEventInsertTask. Deletes use either a shared delete-all
 * statement or an IN list built per call, and reads return the oldest 1000 rows. Each write task
 * opens its own transaction on Room's transaction path; the read runs outside one. Event priority
 * is stored as its enum name and mapped back by the two private converters at the bottom.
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

import io.tormera.sdk.internal.storage.database.StorableAnalyticEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class AnalyticEventDaoImpl extends AnalyticEventDao {
    public final RoomDatabase database;
    /**
     * Reused for every insert; AnalyticEventInsertTask reads this field directly, so it must stay
     * accessible to that class.
     */
    public final EntityInsertionAdapter<StorableAnalyticEvent> insertAdapter;
    /**
     * A reusable statement: each use must acquire it and release it afterwards, as flushPending
     * does.
     */
    public final SharedSQLiteStatement deleteAllStatement;

    public AnalyticEventDaoImpl(RoomDatabase __db) {
        this.database = __db;
        this.insertAdapter = new EntityInsertionAdapter<StorableAnalyticEvent>(__db) {
            @Override
            public String createQuery() {
                // With OR REPLACE, an event that conflicts with a stored row on a unique or
                // primary key replaces that row instead of failing the whole batch.
                return "INSERT OR REPLACE INTO `StorableAnalyticEvent` (`id`,`name`,`timestamp`,`sessionId`,`cookieId`,`payload`,`priority`) VALUES (?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, StorableAnalyticEvent event) {
                if (event.id == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, event.id);
                }
                if (event.name == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, event.name);
                }
                // timestamp is a primitive long, so it is always bound and never NULL.
                statement.bindLong(3, event.timestamp);
                if (event.sessionId == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, event.sessionId);
                }
                if (event.cookieId == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, event.cookieId);
                }
                if (event.payload == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, event.payload);
                }
                if (event.priority == null) {
                    statement.bindNull(7);
                } else {
                    // Priority is stored as its constant name; MEDIUM becomes the text MEDIUM, and
                    // priorityFromString reverses it when reading.
                    statement.bindString(7, AnalyticEventDaoImpl.this.priorityToString(event.priority));
                }
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM StorableAnalyticEvent";
            }
        };
    }

    @Override
    public Object handleItems(StorableAnalyticEvent[] events, Continuation continuation) {
        StorableAnalyticEvent[] storableAnalyticEvents = (StorableAnalyticEvent[]) events;
        return CoroutinesRoom.execute(this.database, true, new AnalyticEventInsertTask(this, storableAnalyticEvents), continuation);
    }

    @Override
    public Object flushPending(Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // The shared statement is acquired before the transaction and released in finally
                // after the transaction ends. It is handed back for reuse even when the delete
                // throws.
                SupportSQLiteStatement deleteAllStatement2 = AnalyticEventDaoImpl.this.deleteAllStatement.acquire();
                AnalyticEventDaoImpl.this.database.beginTransaction();
                try {
                    deleteAllStatement2.executeUpdateDelete();
                    AnalyticEventDaoImpl.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    AnalyticEventDaoImpl.this.database.endTransaction();
                    AnalyticEventDaoImpl.this.deleteAllStatement.release(deleteAllStatement2);
                }
            }
        }, continuation);
    }

    @Override
    public Object handleChunk(final List<String> ids, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                StringBuilder stringBuilder = StringUtil.newStringBuilder();
                stringBuilder.append("DELETE FROM StorableAnalyticEvent WHERE id IN (");
                // For ids a, b, c this yields DELETE FROM StorableAnalyticEvent WHERE id IN
                // (?,?,?), and the loop below binds a, b, c to indexes 1, 2, 3.
                StringUtil.appendPlaceholders(stringBuilder, ids.size());
                stringBuilder.append(")");
                String sql = stringBuilder.toString();
                SupportSQLiteStatement stmt = AnalyticEventDaoImpl.this.database.compileStatement(sql);
                int _argIndex = 1;
                for (String _item : ids) {
                    // A null id is bound as NULL, which matches no row, because a comparison with
                    // NULL is never true in SQL.
                    if (_item == null) {
                        stmt.bindNull(_argIndex);
                    } else {
                        stmt.bindString(_argIndex, _item);
                    }
                    _argIndex++;
                }
                AnalyticEventDaoImpl.this.database.beginTransaction();
                try {
                    stmt.executeUpdateDelete();
                    AnalyticEventDaoImpl.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    AnalyticEventDaoImpl.this.database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object fetchAll(Continuation<? super List<StorableAnalyticEvent>> continuation) {
        // Returns at most 1000 events, oldest timestamp first. With 1500 stored events, only the
        // 1000 oldest come back, and later rows are reached only once earlier ones are deleted.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM StorableAnalyticEvent ORDER BY timestamp ASC LIMIT 1000", 0);
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        // Passing false keeps the read outside a transaction. The cancellation signal lets
        // cancelling the calling coroutine abort the query.
        return CoroutinesRoom.execute(this.database, false, _cancellationSignal, new Callable<List<StorableAnalyticEvent>>() {
            @Override
            public List<StorableAnalyticEvent> call() throws Exception {
                Cursor _cursor = DBUtil.query(AnalyticEventDaoImpl.this.database, _statement, false, null);
                try {
                    // Column indexes are looked up by name once, before the loop; a missing column
                    // throws instead of reading the wrong field.
                    int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
                    int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
                    int _cursorIndexOfCookieId = CursorUtil.getColumnIndexOrThrow(_cursor, "cookieId");
                    int _cursorIndexOfPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "payload");
                    int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
                    List<StorableAnalyticEvent> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        String _tmpId = _cursor.isNull(_cursorIndexOfId) ? null : _cursor.getString(_cursorIndexOfId);
                        String _tmpName = _cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName);
                        long _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                        String _tmpSessionId = _cursor.isNull(_cursorIndexOfSessionId) ? null : _cursor.getString(_cursorIndexOfSessionId);
                        String _tmpCookieId = _cursor.isNull(_cursorIndexOfCookieId) ? null : _cursor.getString(_cursorIndexOfCookieId);
                        String _tmpPayload = _cursor.isNull(_cursorIndexOfPayload) ? null : _cursor.getString(_cursorIndexOfPayload);
                        // Priority has no isNull check. priorityFromString turns a null string
                        // into null, but any text other than the three names throws and fails the
                        // whole read.
                        EventPriority _tmpPriority = AnalyticEventDaoImpl.this.priorityFromString(_cursor.getString(_cursorIndexOfPriority));
                        _result.add(new StorableAnalyticEvent(_tmpId, _tmpName, _tmpTimestamp, _tmpSessionId, _tmpCookieId, _tmpPayload, _tmpPriority));
                    }
                    return _result;
                } finally {
                    // Both the cursor and the acquired query object are released in finally, even
                    // when mapping a row throws.
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }

    /**
     * Maps each EventPriority to its exact constant name; the default branch throws only for a
     * constant not listed here.
     */
    private String priorityToString(EventPriority _filterValue) {
        switch (_filterValue) {
            case HIGHEST:
                return "HIGHEST";
            case MEDIUM:
                return "MEDIUM";
            case LOWEST:
                return "LOWEST";
            default:
                throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _filterValue);
        }
    }

    private EventPriority priorityFromString(String _filterValue) {
        // A null stored value maps to null instead of throwing, so rows without a priority still
        // load.
        if (_filterValue == null) {
            return null;
        }
        switch (_filterValue) {
            case "HIGHEST":
                return EventPriority.HIGHEST;
            case "MEDIUM":
                return EventPriority.MEDIUM;
            case "LOWEST":
                return EventPriority.LOWEST;
            default:
                throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _filterValue);
        }
    }
}
