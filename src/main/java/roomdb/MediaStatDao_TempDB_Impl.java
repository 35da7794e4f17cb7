/*
 * Persists MediaStat objects in the mediastat table via Room, with all SQL helpers compiled
 * against the RoomDatabase supplied at construction. Inserts upsert by id, updates and entity
 * deletes match on id, and two shared statements clear the table or remove one id. Every write
 * runs inside its own transaction, which endTransaction commits only after
 * setTransactionSuccessful has been reached. getStat selects all rows, derives a local date string
 * from the millisecond view timestamp in SQL, and assembles each MediaStat from the cursor by
 * column name.
 */
package roomdb;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class MediaStatDao_TempDB_Impl implements MediaStatDao {
  /**
   * Owner of every compiled statement here and of the transactions the public methods open.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfMediaStat;

  /**
   * Binds just the id of each MediaStat for a delete by primary key.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfMediaStat;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfMediaStat;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Reused delete-by-id statement; callers bind the id afresh each time after acquiring it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  public MediaStatDao_TempDB_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMediaStat = new EntityInsertionAdapter<MediaStat>(__db) {
      @Override
      public String createQuery() {
        // A bound id of 0 is changed to NULL by nullif, letting SQLite assign the key for an
        // INTEGER PRIMARY KEY column; OR REPLACE overwrites any row that conflicts on a unique key
        // instead of failing.
        return "INSERT OR REPLACE INTO `mediastat`(`id`,`media_id`,`media_name`,`tags`,`media_type`,`view_timestamp`,`view_datetime`,`duration_secs`,`playlist_id`,`playlist_name`,`play_count`,`playbackQuoteLimit`,`playbackDailyLimit`,`playbackQuota`,`exit_timestamp`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MediaStat value) {
        // The fifteen bind positions must stay in step with the fifteen column names listed in
        // createQuery.
        stmt.bindLong(1, value.getId());
        // Android's bindString refuses null, hence the explicit NULL branch for each optional
        // string.
        if (value.getMedia_id() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getMedia_id());
        }
        if (value.getMedia_name() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMedia_name());
        }
        if (value.getTags() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTags());
        }
        if (value.getMedia_type() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getMedia_type());
        }
        // Stored as raw milliseconds; getStat divides it by 1000 when deriving the date text.
        stmt.bindLong(6, value.getView_timestamp());
        if (value.getView_datetime() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getView_datetime());
        }
        stmt.bindLong(8, value.getDuration_secs());
        if (value.getPlaylist_id() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getPlaylist_id());
        }
        if (value.getPlaylist_name() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getPlaylist_name());
        }
        stmt.bindLong(11, value.getPlay_count());
        stmt.bindLong(12, value.getPlayback_quote_limit());
        stmt.bindLong(13, value.getPlayback_daily_limit());
        final int _tmp;
        // Written as 1 for true and 0 for false.
        _tmp = value.isPlayback_quota() ? 1 : 0;
        stmt.bindLong(14, _tmp);
        stmt.bindLong(15, value.getExit_timestamp());
      }
    };
    this.__deletionAdapterOfMediaStat = new EntityDeletionOrUpdateAdapter<MediaStat>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `mediastat` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MediaStat value) {
        // The rest of the object is ignored; only this key selects the row.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfMediaStat = new EntityDeletionOrUpdateAdapter<MediaStat>(__db) {
      @Override
      public String createQuery() {
        // A constraint violation aborts the statement with an exception, which skips
        // setTransactionSuccessful in update and so rolls back every element of the list.
        return "UPDATE OR ABORT `mediastat` SET `id` = ?,`media_id` = ?,`media_name` = ?,`tags` = ?,`media_type` = ?,`view_timestamp` = ?,`view_datetime` = ?,`duration_secs` = ?,`playlist_id` = ?,`playlist_name` = ?,`play_count` = ?,`playbackQuoteLimit` = ?,`playbackDailyLimit` = ?,`playbackQuota` = ?,`exit_timestamp` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MediaStat value) {
        stmt.bindLong(1, value.getId());
        if (value.getMedia_id() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getMedia_id());
        }
        if (value.getMedia_name() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMedia_name());
        }
        if (value.getTags() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTags());
        }
        if (value.getMedia_type() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getMedia_type());
        }
        stmt.bindLong(6, value.getView_timestamp());
        if (value.getView_datetime() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getView_datetime());
        }
        stmt.bindLong(8, value.getDuration_secs());
        if (value.getPlaylist_id() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getPlaylist_id());
        }
        if (value.getPlaylist_name() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getPlaylist_name());
        }
        stmt.bindLong(11, value.getPlay_count());
        stmt.bindLong(12, value.getPlayback_quote_limit());
        stmt.bindLong(13, value.getPlayback_daily_limit());
        final int _tmp;
        _tmp = value.isPlayback_quota() ? 1 : 0;
        stmt.bindLong(14, _tmp);
        stmt.bindLong(15, value.getExit_timestamp());
        // Position 16 feeds the WHERE clause with the same id as position 1, so the key itself
        // never changes.
        stmt.bindLong(16, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM mediastat";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM mediastat where id=?";
        return _query;
      }
    };
  }

  @Override
  public void insert(List<MediaStat> stats) {
    __db.beginTransaction();
    try {
      // Runs inside one transaction, so a failure partway through leaves none of the list
      // inserted.
      __insertionAdapterOfMediaStat.insert(stats);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insert(MediaStat stat) {
    __db.beginTransaction();
    try {
      // Returns the rowid of the inserted row; with id 0 that is the newly assigned key, which the
      // caller must copy into stat if needed.
      long _result = __insertionAdapterOfMediaStat.insertAndReturnId(stat);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(List<MediaStat> stats) {
    __db.beginTransaction();
    try {
      // Rows deleted are not counted or checked, so missing ids cause no error.
      __deletionAdapterOfMediaStat.handleMultiple(stats);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(List<MediaStat> stats) {
    __db.beginTransaction();
    try {
      // One UPDATE per element; the number of rows changed is not reported to the caller.
      __updateAdapterOfMediaStat.handleMultiple(stats);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete() {
    // Acquired outside the try, but released in the finally after endTransaction, so the shared
    // statement is returned whether or not the delete succeeds.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void delete(int stat_id) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // Index 1 is the only placeholder in the delete-by-id SQL.
      _stmt.bindLong(_argIndex, stat_id);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public List<MediaStat> getStat() {
    // The date column is derived in SQL: dividing the millisecond timestamp by 1000 truncates, so
    // 59999 gives 59 seconds, which strftime renders in local time; the stored view_datetime text
    // is ignored.
    final String _sql = "SELECT id,media_id,media_name,tags,media_type,playlist_name,playlist_id,playbackQuota,playbackQuoteLimit,playbackDailyLimit,view_timestamp,strftime('%Y-%m-%d %H:%M:%S', view_timestamp / 1000, 'unixepoch','localtime') as view_datetime, duration_secs ,play_count ,exit_timestamp  from mediastat ;";
    // No arguments are bound, so the acquired query holds none.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Lookup is by name, which makes SELECT order irrelevant but throws if any named column is
      // absent from the result.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfMediaId = _cursor.getColumnIndexOrThrow("media_id");
      final int _cursorIndexOfMediaName = _cursor.getColumnIndexOrThrow("media_name");
      final int _cursorIndexOfTags = _cursor.getColumnIndexOrThrow("tags");
      final int _cursorIndexOfMediaType = _cursor.getColumnIndexOrThrow("media_type");
      final int _cursorIndexOfPlaylistName = _cursor.getColumnIndexOrThrow("playlist_name");
      final int _cursorIndexOfPlaylistId = _cursor.getColumnIndexOrThrow("playlist_id");
      final int _cursorIndexOfPlaybackQuota = _cursor.getColumnIndexOrThrow("playbackQuota");
      final int _cursorIndexOfPlaybackQuoteLimit = _cursor.getColumnIndexOrThrow("playbackQuoteLimit");
      final int _cursorIndexOfPlaybackDailyLimit = _cursor.getColumnIndexOrThrow("playbackDailyLimit");
      final int _cursorIndexOfViewTimestamp = _cursor.getColumnIndexOrThrow("view_timestamp");
      final int _cursorIndexOfViewDatetime = _cursor.getColumnIndexOrThrow("view_datetime");
      final int _cursorIndexOfDurationSecs = _cursor.getColumnIndexOrThrow("duration_secs");
      final int _cursorIndexOfPlayCount = _cursor.getColumnIndexOrThrow("play_count");
      final int _cursorIndexOfExitTimestamp = _cursor.getColumnIndexOrThrow("exit_timestamp");
      // Sized from the row count; no rows gives an empty list.
      final List<MediaStat> _result = new ArrayList<MediaStat>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MediaStat _item;
        final String _tmpMedia_id;
        _tmpMedia_id = _cursor.getString(_cursorIndexOfMediaId);
        final String _tmpMedia_name;
        _tmpMedia_name = _cursor.getString(_cursorIndexOfMediaName);
        final String _tmpTags;
        _tmpTags = _cursor.getString(_cursorIndexOfTags);
        final String _tmpMedia_type;
        _tmpMedia_type = _cursor.getString(_cursorIndexOfMediaType);
        final String _tmpPlaylist_name;
        _tmpPlaylist_name = _cursor.getString(_cursorIndexOfPlaylistName);
        final String _tmpPlaylist_id;
        _tmpPlaylist_id = _cursor.getString(_cursorIndexOfPlaylistId);
        final boolean _tmpPlayback_quota;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfPlaybackQuota);
        // Zero reads as false and every other value as true.
        _tmpPlayback_quota = _tmp != 0;
        final int _tmpPlayback_quote_limit;
        _tmpPlayback_quote_limit = _cursor.getInt(_cursorIndexOfPlaybackQuoteLimit);
        final int _tmpPlayback_daily_limit;
        _tmpPlayback_daily_limit = _cursor.getInt(_cursorIndexOfPlaybackDailyLimit);
        final long _tmpView_timestamp;
        _tmpView_timestamp = _cursor.getLong(_cursorIndexOfViewTimestamp);
        final long _tmpDuration_secs;
        _tmpDuration_secs = _cursor.getLong(_cursorIndexOfDurationSecs);
        final int _tmpPlay_count;
        _tmpPlay_count = _cursor.getInt(_cursorIndexOfPlayCount);
        // Twelve values go through the constructor; id, view_datetime and exit_timestamp are set
        // separately below.
        _item = new MediaStat(_tmpMedia_id,_tmpMedia_name,_tmpTags,_tmpMedia_type,_tmpView_timestamp,_tmpDuration_secs,_tmpPlaylist_id,_tmpPlaylist_name,_tmpPlay_count,_tmpPlayback_quote_limit,_tmpPlayback_daily_limit,_tmpPlayback_quota);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpView_datetime;
        // Comes from the strftime alias, so it reflects the device's current local zone at read
        // time.
        _tmpView_datetime = _cursor.getString(_cursorIndexOfViewDatetime);
        _item.setView_datetime(_tmpView_datetime);
        final long _tmpExit_timestamp;
        _tmpExit_timestamp = _cursor.getLong(_cursorIndexOfExitTimestamp);
        _item.setExit_timestamp(_tmpExit_timestamp);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query run in this order on every exit path.
      _cursor.close();
      _statement.release();
    }
  }
}
