/*
 * The insert adapter and the shared delete statement are built once in the constructor and reused
 * on every call. Each read builds a RoomSQLiteQuery, binds its arguments and passes it to query.
 * query maps the rows to Playlist objects and always closes the cursor and releases the statement.
 * Single-row lookups take the first element of that list.
 */
package roomdb;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for the playlist table, kept by hand like the other *_Impl files; FlexiDB and TempDB
 * each hold one. Every write runs in its own transaction.
 */
@SuppressWarnings("unchecked")
public final class PlaylistDao_Impl implements PlaylistDao {
  private final RoomDatabase __db;

  /**
   * Compiles the INSERT once and reuses it; bind fills it for each playlist in the list.
   */
  private final EntityInsertionAdapter __insertionAdapterOfPlaylist;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public PlaylistDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPlaylist = new EntityInsertionAdapter<Playlist>(__db) {
      @Override
      public String createQuery() {
        // The column order fixes the bind indices: id is 1 and reset_timeout is 7, exactly as
        // bindPlaylist fills them.
        return "INSERT OR REPLACE INTO `playlist`(`id`,`name`,`current`,`is_screen_saver`,`manual_control`,`shuffle_play`,`reset_timeout`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Playlist value) {
        bindPlaylist(stmt, value);
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM playlist";
      }
    };
  }

  /**
   * Flags are bound as 1 or 0, so a true shuffle_play binds 1. id goes through bindString because
   * the entity marks it non-null.
   */
  private static void bindPlaylist(SupportSQLiteStatement stmt, Playlist value) {
    stmt.bindString(1, value.getId());
    LayerDao_Impl.bindText(stmt, 2, value.getName());
    stmt.bindLong(3, value.isCurrent() ? 1 : 0);
    stmt.bindLong(4, value.isIs_screen_saver() ? 1 : 0);
    stmt.bindLong(5, value.isManual_control() ? 1 : 0);
    stmt.bindLong(6, value.isShuffle_play() ? 1 : 0);
    stmt.bindLong(7, value.getReset_timeout());
  }

  @Override
  public void insert(List<Playlist> playlists) {
    // All rows go in one transaction. If one insert throws, endTransaction rolls back the earlier
    // ones too, because setTransactionSuccessful was never reached.
    __db.beginTransaction();
    try {
      __insertionAdapterOfPlaylist.insert(playlists);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete() {
    // The statement is released only after endTransaction, which hands the cached statement back
    // for the next delete.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public List<Playlist> getPlaylists() {
    return query(RoomSQLiteQuery.acquire("SELECT * FROM playlist", 0));
  }

  @Override
  public Playlist getPlaylistById(String id) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM playlist WHERE id = ?", 1);
    LayerDao_Impl.bindText(_statement, 1, id);
    final List<Playlist> _result = query(_statement);
    // An unknown id gives an empty list, and so null.
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public Playlist getPlaylistByLayer(String layer_id) {
    // The inner join drops layers whose playlist_id matches no playlist. Such a layer, or an
    // unknown layer id, therefore yields null; LIMIT 1 keeps the first match.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT playlist.* FROM playlist JOIN layer ON layer.playlist_id = playlist.id WHERE layer.id = ? LIMIT 1", 1);
    LayerDao_Impl.bindText(_statement, 1, layer_id);
    final List<Playlist> _result = query(_statement);
    return _result.isEmpty() ? null : _result.get(0);
  }

  private List<Playlist> query(RoomSQLiteQuery _statement) {
    final Cursor _cursor = __db.query(_statement);
    try {
      // getColumnIndexOrThrow throws when a column is absent, so every query passed here must
      // select all seven playlist columns, as SELECT * and playlist.* do.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfCurrent = _cursor.getColumnIndexOrThrow("current");
      final int _cursorIndexOfIsScreenSaver = _cursor.getColumnIndexOrThrow("is_screen_saver");
      final int _cursorIndexOfManualControl = _cursor.getColumnIndexOrThrow("manual_control");
      final int _cursorIndexOfShufflePlay = _cursor.getColumnIndexOrThrow("shuffle_play");
      final int _cursorIndexOfResetTimeout = _cursor.getColumnIndexOrThrow("reset_timeout");
      final List<Playlist> _result = new ArrayList<Playlist>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        // Any nonzero flag value reads as true, so a stored 2 counts the same as 1.
        _result.add(new Playlist(_cursor.getString(_cursorIndexOfId), _cursor.getString(_cursorIndexOfName),
            _cursor.getInt(_cursorIndexOfCurrent) != 0, _cursor.getInt(_cursorIndexOfIsScreenSaver) != 0,
            _cursor.getInt(_cursorIndexOfManualControl) != 0, _cursor.getInt(_cursorIndexOfShufflePlay) != 0,
            _cursor.getInt(_cursorIndexOfResetTimeout)));
      }
      return _result;
    } finally {
      // In finally, so the cursor is closed and the query handed back to Room's pool even when
      // mapping throws.
      _cursor.close();
      _statement.release();
    }
  }
}
