package roomdb;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for the layer table, kept by hand like the other *_Impl files; FlexiDB and TempDB each
 * hold one. Every write runs in its own transaction.
 */
@SuppressWarnings("unchecked")
public final class LayerDao_Impl implements LayerDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfLayer;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public LayerDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLayer = new EntityInsertionAdapter<Layer>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `layer`(`id`,`layout_id`,`playlist_id`,`width`,`height`,`left_pos`,`top_pos`,`transition`,`show_nav`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Layer value) {
        bindLayer(stmt, value);
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM layer";
      }
    };
  }

  private static void bindLayer(SupportSQLiteStatement stmt, Layer value) {
    stmt.bindString(1, value.getId());
    bindText(stmt, 2, value.getLayout_id());
    bindText(stmt, 3, value.getPlaylist_id());
    stmt.bindLong(4, value.getWidth());
    stmt.bindLong(5, value.getHeight());
    stmt.bindLong(6, value.getLeft_pos());
    stmt.bindLong(7, value.getTop_pos());
    bindText(stmt, 8, value.getTransition());
    stmt.bindLong(9, value.getShowNav() ? 1 : 0);
  }

  static void bindText(SupportSQLiteProgram stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  @Override
  public void insert(List<Layer> layers) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfLayer.insert(layers);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete() {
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
  public List<Layer> getLayers() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM layer ORDER BY rowid", 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfLayoutId = _cursor.getColumnIndexOrThrow("layout_id");
      final int _cursorIndexOfPlaylistId = _cursor.getColumnIndexOrThrow("playlist_id");
      final int _cursorIndexOfWidth = _cursor.getColumnIndexOrThrow("width");
      final int _cursorIndexOfHeight = _cursor.getColumnIndexOrThrow("height");
      final int _cursorIndexOfLeftPos = _cursor.getColumnIndexOrThrow("left_pos");
      final int _cursorIndexOfTopPos = _cursor.getColumnIndexOrThrow("top_pos");
      final int _cursorIndexOfTransition = _cursor.getColumnIndexOrThrow("transition");
      final int _cursorIndexOfShowNav = _cursor.getColumnIndexOrThrow("show_nav");
      final List<Layer> _result = new ArrayList<Layer>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(new Layer(_cursor.getString(_cursorIndexOfId), _cursor.getString(_cursorIndexOfLayoutId),
            _cursor.getString(_cursorIndexOfPlaylistId), _cursor.getLong(_cursorIndexOfWidth),
            _cursor.getLong(_cursorIndexOfHeight), _cursor.getLong(_cursorIndexOfLeftPos),
            _cursor.getLong(_cursorIndexOfTopPos), _cursor.getString(_cursorIndexOfTransition),
            _cursor.getInt(_cursorIndexOfShowNav) != 0));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
