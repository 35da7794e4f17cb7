/*
 * Implements the face and coverage DAO over a Room database. Each write runs a single statement
 * inside its own transaction and, when a Sentry span is current, inside a child span that is
 * finished in a finally block. Write statements are built once in the constructor as shared
 * statements, then acquired and released around each call. Reads bind their arguments into a
 * pooled RoomSQLiteQuery, run it without a transaction or span, and copy each cursor row into a
 * new entity before closing the cursor.
 */
package galmetor;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.sentry.ISpan;
import io.sentry.Sentry;
import io.sentry.SpanStatus;

import java.util.ArrayList;
import java.util.List;

public final class AiFaceDao_Impl implements AiFaceDao {
  /**
   * Database that every statement and transaction in this class runs against.
   */
  private final RoomDatabase __db;

  /**
   * Adapter that binds an AiFace into the ai_face INSERT; nullif(?, 0) turns an id of 0 into NULL,
   * so a fresh entity with id 0 gets a rowid assigned by SQLite.
   */
  private final EntityInsertionAdapter<AiFace> __insertionAdapterOfAiFace;

  /**
   * Same pattern for ai_coverage; insertCoverage uses it to get the generated id back.
   */
  private final EntityInsertionAdapter<AiCoverage> __insertionAdapterOfAiCoverage;

  /**
   * Compiled once and shared by every call; acquire must always be paired with release so the
   * statement can be reused.
   */
  private final SharedSQLiteStatement __preparedStmtOfMarkSent;

  private final SharedSQLiteStatement __preparedStmtOfDeleteOldData;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfUpdateCoverageEnd;

  private final SharedSQLiteStatement __preparedStmtOfDeleteOldCoverage;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllCoverage;

  /**
   * Builds only the adapters and statement holders; SQL is compiled when a statement is first
   * acquired or used.
   */
  public AiFaceDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAiFace = new EntityInsertionAdapter<AiFace>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint conflict, such as an explicit id that already exists, fail
        // the statement and throw instead of replacing the row.
        return "INSERT OR ABORT INTO `ai_face`(`id`,`person_id`,`entry_time`,`exit_time`,`dwell_time`,`attention_secs`,`tracking_lost`,`player_ds_id`,`last_sent_at`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final AiFace entity) {
        // Bind positions follow the column order in createQuery; reordering either one without the
        // other would write values into the wrong columns.
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.personID);
        statement.bindLong(3, entity.entryTime);
        statement.bindLong(4, entity.exitTime);
        statement.bindLong(5, entity.dwellTime);
        statement.bindLong(6, entity.attentionSecs);
        // SQLite has no boolean type, so the flag is stored as 1 or 0 and read back as nonzero
        // meaning true.
        final int _tmp = entity.trackingLost ? 1 : 0;
        statement.bindLong(7, _tmp);
        // A null playerDSID is written as SQL NULL rather than the empty string.
        if (entity.playerDSID == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.playerDSID);
        }
        // last_sent_at is written as part of the insert, so a row inserted with a nonzero value
        // already counts as sent for getBatch ordering.
        statement.bindLong(9, entity.lastSentAt);
      }
    };
    this.__insertionAdapterOfAiCoverage = new EntityInsertionAdapter<AiCoverage>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `ai_coverage`(`id`,`start_ms`,`end_ms`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final AiCoverage entity) {
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.startMs);
        statement.bindLong(3, entity.endMs);
      }
    };
    this.__preparedStmtOfMarkSent = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE ai_face SET last_sent_at = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteOldData = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The single placeholder is the hour count; the cutoff is computed inside SQLite from its
        // own clock, not from the device time passed in by callers.
        final String _query = "DELETE FROM ai_face WHERE exit_time < (strftime('%s', 'now') * 1000) - (? * 60 * 60 * 1000)";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ai_face";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateCoverageEnd = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE ai_coverage SET end_ms = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteOldCoverage = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Same age rule as for faces but tested on end_ms, so a coverage span is kept while any
        // part of it is newer than the cutoff.
        final String _query = "DELETE FROM ai_coverage WHERE end_ms < (strftime('%s', 'now') * 1000) - (? * 60 * 60 * 1000)";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllCoverage = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ai_coverage";
        return _query;
      }
    };
  }

  @Override
  public void insert(final AiFace face) {
    // Sentry.getSpan returns the current span or null; a child span is opened only when there is a
    // parent, so tracing stays optional.
    final ISpan _parentSpan =  Sentry.getSpan();
    final ISpan _span;
    if (_parentSpan != null) {
      _span =  _parentSpan.startChild("db.sql.room", "galmetor.AiFaceDao");
    } else {
      _span =  null;
    }
    // Even a single insert runs in an explicit transaction; if the adapter throws,
    // setTransactionSuccessful is skipped and endTransaction rolls back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfAiFace.insert(face);
      __db.setTransactionSuccessful();
      // The status is set only on the success path, so a span for a failed call is still finished
      // but never marked OK.
      if (_span != null) {
        _span.setStatus(SpanStatus.OK);
      }
    }  finally {
      // endTransaction always runs, committing only if the transaction was marked successful; the
      // span is finished afterwards whether or not the insert succeeded.
      __db.endTransaction();
      if (_span != null) {
        _span.finish();
      }
    }
  }

  @Override
  public long insertCoverage(final AiCoverage coverage) {
    final ISpan _parentSpan =  Sentry.getSpan();
    final ISpan _span;
    if (_parentSpan != null) {
      _span =  _parentSpan.startChild("db.sql.room", "galmetor.AiFaceDao");
    } else {
      _span =  null;
    }
    __db.beginTransaction();
    try {
      // insertAndReturnId yields the new rowid, which callers keep and pass to updateCoverageEnd
      // later.
      final long _result = __insertionAdapterOfAiCoverage.insertAndReturnId(coverage);
      __db.setTransactionSuccessful();
      if (_span != null) {
        _span.setStatus(SpanStatus.OK);
      }
      // The value is returned from inside try, but the finally block still commits or rolls back
      // and finishes the span before the caller receives it.
      return _result;
    }  finally {
      __db.endTransaction();
      if (_span != null) {
        _span.finish();
      }
    }
  }

  @Override
  public void markSent(final long id, final long sentAt) {
    final ISpan _parentSpan =  Sentry.getSpan();
    final ISpan _span;
    if (_parentSpan != null) {
      _span =  _parentSpan.startChild("db.sql.room", "galmetor.AiFaceDao");
    } else {
      _span =  null;
    }
    // Acquired before the transaction and released in finally, so the shared statement goes back
    // for reuse even when execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkSent.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // sentAt goes to position 1 because the SET placeholder comes before the WHERE placeholder
      // in the SQL.
      _stmt.bindLong(_argIndex, sentAt);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, id);
      // Updates zero rows when no face has this id; the call still succeeds.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      if (_span != null) {
        _span.setStatus(SpanStatus.OK);
      }
    }  finally {
      __db.endTransaction();
      if (_span != null) {
        _span.finish();
      }
      // Release comes last, after the transaction has ended.
      __preparedStmtOfMarkSent.release(_stmt);
    }
  }

  @Override
  public void deleteOldData(final int hours) {
    final ISpan _parentSpan =  Sentry.getSpan();
    final ISpan _span;
    if (_parentSpan != null) {
      _span =  _parentSpan.startChild("db.sql.room", "galmetor.AiFaceDao");
    } else {
      _span =  null;
    }
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOldData.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // The int hour count is widened to long for binding; SQLite does the millisecond
      // multiplication.
      _stmt.bindLong(_argIndex, hours);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      if (_span != null) {
        _span.setStatus(SpanStatus.OK);
      }
    }  finally {
      __db.endTransaction();
      if (_span != null) {
        _span.finish();
      }
      __preparedStmtOfDeleteOldData.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    final ISpan _parentSpan =  Sentry.getSpan();
    final ISpan _span;
    if (_parentSpan != null) {
      _span =  _parentSpan.startChild("db.sql.room", "galmetor.AiFaceDao");
    } else {
      _span =  null;
    }
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // No arguments to bind; every ai_face row is removed in one statement.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      if (_span != null) {
        _span.setStatus(SpanStatus.OK);
      }
    }  finally {
      __db.endTransaction();
      if (_span != null) {
        _span.finish();
      }
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void updateCoverageEnd(final long id, final long endMs) {
    final ISpan _parentSpan =  Sentry.getSpan();
    final ISpan _span;
    if (_parentSpan != null) {
      _span =  _parentSpan.startChild("db.sql.room", "galmetor.AiFaceDao");
    } else {
      _span =  null;
    }
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateCoverageEnd.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // Same placeholder order as markSent: the new end first, the id second.
      _stmt.bindLong(_argIndex, endMs);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, id);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      if (_span != null) {
        _span.setStatus(SpanStatus.OK);
      }
    }  finally {
      __db.endTransaction();
      if (_span != null) {
        _span.finish();
      }
      __preparedStmtOfUpdateCoverageEnd.release(_stmt);
    }
  }

  @Override
  public void deleteOldCoverage(final int hours) {
    final ISpan _parentSpan =  Sentry.getSpan();
    final ISpan _span;
    if (_parentSpan != null) {
      _span =  _parentSpan.startChild("db.sql.room", "galmetor.AiFaceDao");
    } else {
      _span =  null;
    }
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOldCoverage.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // Bound exactly as in deleteOldData, but the statement tests end_ms in ai_coverage.
      _stmt.bindLong(_argIndex, hours);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      if (_span != null) {
        _span.setStatus(SpanStatus.OK);
      }
    }  finally {
      __db.endTransaction();
      if (_span != null) {
        _span.finish();
      }
      __preparedStmtOfDeleteOldCoverage.release(_stmt);
    }
  }

  @Override
  public void deleteAllCoverage() {
    final ISpan _parentSpan =  Sentry.getSpan();
    final ISpan _span;
    if (_parentSpan != null) {
      _span =  _parentSpan.startChild("db.sql.room", "galmetor.AiFaceDao");
    } else {
      _span =  null;
    }
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllCoverage.acquire();
    __db.beginTransaction();
    try {
      // Removes every coverage row; it does not touch ai_face.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      if (_span != null) {
        _span.setStatus(SpanStatus.OK);
      }
    }  finally {
      __db.endTransaction();
      if (_span != null) {
        _span.finish();
      }
      __preparedStmtOfDeleteAllCoverage.release(_stmt);
    }
  }

  @Override
  public List<AiFace> getBatch(final int limit) {
    // Reads skip both the transaction and the Sentry span used by the write methods.
    final String _sql = "SELECT * FROM ai_face ORDER BY last_sent_at ASC, id ASC LIMIT ?";
    // RoomSQLiteQuery.acquire takes a pooled query object sized for one argument; release in the
    // finally block returns it to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, limit);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up once before the loop; getColumnIndexOrThrow throws if the
      // result set lacks a column.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfPersonID = _cursor.getColumnIndexOrThrow("person_id");
      final int _cursorIndexOfEntryTime = _cursor.getColumnIndexOrThrow("entry_time");
      final int _cursorIndexOfExitTime = _cursor.getColumnIndexOrThrow("exit_time");
      final int _cursorIndexOfDwellTime = _cursor.getColumnIndexOrThrow("dwell_time");
      final int _cursorIndexOfAttentionSecs = _cursor.getColumnIndexOrThrow("attention_secs");
      final int _cursorIndexOfTrackingLost = _cursor.getColumnIndexOrThrow("tracking_lost");
      final int _cursorIndexOfPlayerDSID = _cursor.getColumnIndexOrThrow("player_ds_id");
      final int _cursorIndexOfLastSentAt = _cursor.getColumnIndexOrThrow("last_sent_at");
      // The list is sized to the cursor's row count, which is at most the limit.
      final List<AiFace> _result = new ArrayList<AiFace>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final AiFace _item;
        _item = new AiFace();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.personID = _cursor.getLong(_cursorIndexOfPersonID);
        _item.entryTime = _cursor.getLong(_cursorIndexOfEntryTime);
        _item.exitTime = _cursor.getLong(_cursorIndexOfExitTime);
        _item.dwellTime = _cursor.getLong(_cursorIndexOfDwellTime);
        _item.attentionSecs = _cursor.getLong(_cursorIndexOfAttentionSecs);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfTrackingLost);
        _item.trackingLost = _tmp != 0;
        // Returns null when the column holds NULL, which the insert adapter writes for a null
        // playerDSID.
        _item.playerDSID = _cursor.getString(_cursorIndexOfPlayerDSID);
        _item.lastSentAt = _cursor.getLong(_cursorIndexOfLastSentAt);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int count() {
    final String _sql = "SELECT COUNT(*) FROM ai_face";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // COUNT(*) always yields one row, so the 0 fallback only covers an empty cursor.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<AiFace> getOverlapping(final long from, final long to) {
    // Same overlap rule as in the interface; rows come back sorted by entry_time.
    final String _sql = "SELECT * FROM ai_face WHERE entry_time < ? AND exit_time > ? ORDER BY entry_time ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // to is bound first because its placeholder comes first in the SQL, even though from precedes
    // it in the signature.
    _statement.bindLong(_argIndex, to);
    _argIndex = 2;
    _statement.bindLong(_argIndex, from);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfPersonID = _cursor.getColumnIndexOrThrow("person_id");
      final int _cursorIndexOfEntryTime = _cursor.getColumnIndexOrThrow("entry_time");
      final int _cursorIndexOfExitTime = _cursor.getColumnIndexOrThrow("exit_time");
      final int _cursorIndexOfDwellTime = _cursor.getColumnIndexOrThrow("dwell_time");
      final int _cursorIndexOfAttentionSecs = _cursor.getColumnIndexOrThrow("attention_secs");
      final int _cursorIndexOfTrackingLost = _cursor.getColumnIndexOrThrow("tracking_lost");
      final int _cursorIndexOfPlayerDSID = _cursor.getColumnIndexOrThrow("player_ds_id");
      final int _cursorIndexOfLastSentAt = _cursor.getColumnIndexOrThrow("last_sent_at");
      final List<AiFace> _result = new ArrayList<AiFace>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final AiFace _item;
        _item = new AiFace();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.personID = _cursor.getLong(_cursorIndexOfPersonID);
        _item.entryTime = _cursor.getLong(_cursorIndexOfEntryTime);
        _item.exitTime = _cursor.getLong(_cursorIndexOfExitTime);
        _item.dwellTime = _cursor.getLong(_cursorIndexOfDwellTime);
        _item.attentionSecs = _cursor.getLong(_cursorIndexOfAttentionSecs);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfTrackingLost);
        _item.trackingLost = _tmp != 0;
        _item.playerDSID = _cursor.getString(_cursorIndexOfPlayerDSID);
        _item.lastSentAt = _cursor.getLong(_cursorIndexOfLastSentAt);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<AiCoverage> getCoverageOverlapping(final long from, final long to) {
    final String _sql = "SELECT * FROM ai_coverage WHERE start_ms < ? AND end_ms > ? ORDER BY start_ms ASC";
    // Two arguments, bound in the same to-then-from order as getOverlapping.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, to);
    _argIndex = 2;
    _statement.bindLong(_argIndex, from);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfStartMs = _cursor.getColumnIndexOrThrow("start_ms");
      final int _cursorIndexOfEndMs = _cursor.getColumnIndexOrThrow("end_ms");
      final List<AiCoverage> _result = new ArrayList<AiCoverage>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final AiCoverage _item;
        _item = new AiCoverage();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.startMs = _cursor.getLong(_cursorIndexOfStartMs);
        _item.endMs = _cursor.getLong(_cursorIndexOfEndMs);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
