/*
 * Stores and reads Media rows in the SQLite table media through Room. The constructor builds four
 * statement holders tied to one RoomDatabase: an INSERT OR REPLACE adapter, a delete-by-id
 * adapter, an update-by-id adapter and a shared statement that empties the table. Each write
 * method wraps one of them in a database transaction, so a list is applied as a whole or not at
 * all. Each of the four read methods runs its own SELECT, looks up the 41 column positions by name
 * and turns every cursor row into a Media, ordered by the sort column. Booleans travel as 0 or 1,
 * and null strings as SQL NULL.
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

/**
 * The adapter fields below are declared with raw types, so calling them with Media values and
 * lists raises unchecked warnings, which this annotation silences.
 */
@SuppressWarnings("unchecked")
public final class MediaDao_FlexiDB_Impl implements MediaDao {
  /**
   * Database that supplies the transactions, compiled statements and cursors for every method
   * here.
   */
  private final RoomDatabase __db;

  /**
   * Writes one Media per execution with INSERT OR REPLACE. It is built once in the constructor and
   * reused by both insert overloads.
   */
  private final EntityInsertionAdapter __insertionAdapterOfMedia;

  /**
   * Deletes rows by id only. The other Media fields are never read when this adapter binds.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfMedia;

  /**
   * Rewrites all 41 columns of the row whose id matches. It is used only by update(List).
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfMedia;

  /**
   * Holds the parameterless statement that empties the whole media table. Each use needs an
   * acquire and a matching release, as delete() does.
   */
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  /**
   * No SQL runs here. The constructor only creates the four holders, each tied to the given
   * database, and all later calls go through them.
   */
  public MediaDao_FlexiDB_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Insertion adapter: createQuery supplies the INSERT text, and bind fills one entity's values
    // before each execution of it.
    this.__insertionAdapterOfMedia = new EntityInsertionAdapter<Media>(__db) {
      @Override
      public String createQuery() {
        // The column list and the 41 placeholders must stay in the same order as the bind indices
        // below: 1 is id, 11 is duration, 16 is sort and 41 is appPayload. With OR REPLACE, a row
        // that collides with an existing one on a unique or primary key replaces that row instead
        // of failing.
        return "INSERT OR REPLACE INTO `media`(`id`,`src`,`srcNoCache`,`filename`,`media_name`,`javascript`,`tags`,`md5`,`type`,`dataType`,`duration`,`layer_id`,`layout_id`,`playlist_id`,`playlist_name`,`sort`,`stretchToFit`,`enableProofOfPlay`,`playbackQuoteLimit`,`playbackDailyLimit`,`playbackQuota`,`ttl`,`ttl_start_date`,`ttl_start_time`,`ttl_end_date`,`ttl_end_time`,`attr_1`,`attr_2`,`attr_3`,`attr_4`,`attr_5`,`attr_6`,`attr_7`,`unit`,`mute`,`refresh`,`zoom_factor`,`audienceTargetingKey`,`audience_targeting`,`playerQuery`,`appPayload`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Media value) {
        // Position 1 is the id. A null id is stored as NULL.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getSrc() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSrc());
        }
        if (value.getSrcNoCache() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSrcNoCache());
        }
        if (value.getFilename() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFilename());
        }
        if (value.getMedia_name() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getMedia_name());
        }
        if (value.getJavascript() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getJavascript());
        }
        if (value.getTags() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getTags());
        }
        if (value.getMd5() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getMd5());
        }
        if (value.getType() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getType());
        }
        if (value.getDataType() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getDataType());
        }
        // duration is a primitive bound straight into position 11 with no null check. The same
        // holds for sort, the two playback limits, refresh and zoom_factor further down.
        stmt.bindLong(11, value.getDuration());
        if (value.getLayer_id() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getLayer_id());
        }
        if (value.getLayout_id() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getLayout_id());
        }
        if (value.getPlaylist_id() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getPlaylist_id());
        }
        if (value.getPlaylist_name() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getPlaylist_name());
        }
        stmt.bindLong(16, value.getSort());
        final int _tmp;
        // Booleans are stored as integers: true binds 1 and false binds 0. The read methods turn
        // any nonzero value back into true.
        _tmp = value.getStretchToFit() ? 1 : 0;
        stmt.bindLong(17, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isEnable_proof_of_play() ? 1 : 0;
        stmt.bindLong(18, _tmp_1);
        // The getter named quote_limit feeds the column playbackQuoteLimit at position 19. Java
        // names and column names differ throughout, so only the position links a getter to its
        // column.
        stmt.bindLong(19, value.getPlayback_quote_limit());
        stmt.bindLong(20, value.getPlayback_daily_limit());
        final int _tmp_2;
        // playbackQuota is bound at 21, after the two limits, while the SELECT statements list it
        // before them. Each side keeps its own order, and both work because the readers look
        // columns up by name.
        _tmp_2 = value.isPlayback_quota() ? 1 : 0;
        stmt.bindLong(21, _tmp_2);
        final int _tmp_3;
        // ttl is a flag at 22. The four date and time strings at 23 to 26 are bound whatever its
        // value, so they are stored even when ttl is false.
        _tmp_3 = value.getTtl() ? 1 : 0;
        stmt.bindLong(22, _tmp_3);
        if (value.getTtl_start_date() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getTtl_start_date());
        }
        if (value.getTtl_start_time() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getTtl_start_time());
        }
        if (value.getTtl_end_date() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getTtl_end_date());
        }
        if (value.getTtl_end_time() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getTtl_end_time());
        }
        if (value.getAttr_1() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.getAttr_1());
        }
        if (value.getAttr_2() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.getAttr_2());
        }
        final int _tmp_4;
        // attr_3 is the only boolean among the seven attr columns. The other six are nullable
        // strings.
        _tmp_4 = value.getAttr_3() ? 1 : 0;
        stmt.bindLong(29, _tmp_4);
        if (value.getAttr_4() == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.getAttr_4());
        }
        if (value.getAttr_5() == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, value.getAttr_5());
        }
        if (value.getAttr_6() == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, value.getAttr_6());
        }
        if (value.getAttr_7() == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindString(33, value.getAttr_7());
        }
        if (value.getUnit() == null) {
          stmt.bindNull(34);
        } else {
          stmt.bindString(34, value.getUnit());
        }
        final int _tmp_5;
        // mute is bound at 35, and refresh and zoom_factor follow as plain numbers at 36 and 37.
        _tmp_5 = value.getMute() ? 1 : 0;
        stmt.bindLong(35, _tmp_5);
        stmt.bindLong(36, value.getRefresh());
        stmt.bindLong(37, value.getZoom_factor());
        if (value.getAudienceTargetingKey() == null) {
          stmt.bindNull(38);
        } else {
          stmt.bindString(38, value.getAudienceTargetingKey());
        }
        final int _tmp_6;
        // loadAudienceMedia filters on this flag with audience_targeting = 1, so only rows stored
        // with true can be returned there.
        _tmp_6 = value.isAudience_targeting() ? 1 : 0;
        stmt.bindLong(39, _tmp_6);
        // playerQuery and appPayload take the last two positions, 40 and 41. They match the two
        // values the read methods set through setters after constructing each Media.
        if (value.getPlayerQuery() == null) {
          stmt.bindNull(40);
        } else {
          stmt.bindString(40, value.getPlayerQuery());
        }
        if (value.getAppPayload() == null) {
          stmt.bindNull(41);
        } else {
          stmt.bindString(41, value.getAppPayload());
        }
      }
    };
    // Deletion adapter: only the id is bound, so two Media objects with equal ids delete the same
    // row.
    this.__deletionAdapterOfMedia = new EntityDeletionOrUpdateAdapter<Media>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `media` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Media value) {
        // A null id binds NULL, and id = NULL is never true in SQL, so an entity without an id
        // deletes nothing.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    // The update adapter uses the insert column order for positions 1 to 41 and adds a 42nd
    // position for the WHERE clause.
    this.__updateAdapterOfMedia = new EntityDeletionOrUpdateAdapter<Media>(__db) {
      @Override
      public String createQuery() {
        // With OR ABORT, a constraint violation fails the statement with an exception instead of
        // replacing rows. Because each list update runs inside a transaction, that failure undoes
        // the whole batch. Position 1 and position 42 both take the entity's own id, so the id
        // column is rewritten with the same value and the WHERE clause picks the row to overwrite.
        return "UPDATE OR ABORT `media` SET `id` = ?,`src` = ?,`srcNoCache` = ?,`filename` = ?,`media_name` = ?,`javascript` = ?,`tags` = ?,`md5` = ?,`type` = ?,`dataType` = ?,`duration` = ?,`layer_id` = ?,`layout_id` = ?,`playlist_id` = ?,`playlist_name` = ?,`sort` = ?,`stretchToFit` = ?,`enableProofOfPlay` = ?,`playbackQuoteLimit` = ?,`playbackDailyLimit` = ?,`playbackQuota` = ?,`ttl` = ?,`ttl_start_date` = ?,`ttl_start_time` = ?,`ttl_end_date` = ?,`ttl_end_time` = ?,`attr_1` = ?,`attr_2` = ?,`attr_3` = ?,`attr_4` = ?,`attr_5` = ?,`attr_6` = ?,`attr_7` = ?,`unit` = ?,`mute` = ?,`refresh` = ?,`zoom_factor` = ?,`audienceTargetingKey` = ?,`audience_targeting` = ?,`playerQuery` = ?,`appPayload` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Media value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getSrc() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSrc());
        }
        if (value.getSrcNoCache() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSrcNoCache());
        }
        if (value.getFilename() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFilename());
        }
        if (value.getMedia_name() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getMedia_name());
        }
        if (value.getJavascript() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getJavascript());
        }
        if (value.getTags() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getTags());
        }
        if (value.getMd5() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getMd5());
        }
        if (value.getType() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getType());
        }
        if (value.getDataType() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getDataType());
        }
        // duration is bound here without a null check, as in the insert adapter.
        stmt.bindLong(11, value.getDuration());
        if (value.getLayer_id() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getLayer_id());
        }
        if (value.getLayout_id() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getLayout_id());
        }
        if (value.getPlaylist_id() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getPlaylist_id());
        }
        if (value.getPlaylist_name() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getPlaylist_name());
        }
        stmt.bindLong(16, value.getSort());
        final int _tmp;
        // This uses the same 1 or 0 encoding as the insert adapter. A boolean read back later
        // compares the stored integer with zero.
        _tmp = value.getStretchToFit() ? 1 : 0;
        stmt.bindLong(17, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isEnable_proof_of_play() ? 1 : 0;
        stmt.bindLong(18, _tmp_1);
        stmt.bindLong(19, value.getPlayback_quote_limit());
        stmt.bindLong(20, value.getPlayback_daily_limit());
        final int _tmp_2;
        _tmp_2 = value.isPlayback_quota() ? 1 : 0;
        stmt.bindLong(21, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.getTtl() ? 1 : 0;
        stmt.bindLong(22, _tmp_3);
        if (value.getTtl_start_date() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getTtl_start_date());
        }
        if (value.getTtl_start_time() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getTtl_start_time());
        }
        if (value.getTtl_end_date() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getTtl_end_date());
        }
        if (value.getTtl_end_time() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getTtl_end_time());
        }
        if (value.getAttr_1() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.getAttr_1());
        }
        if (value.getAttr_2() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.getAttr_2());
        }
        final int _tmp_4;
        _tmp_4 = value.getAttr_3() ? 1 : 0;
        stmt.bindLong(29, _tmp_4);
        if (value.getAttr_4() == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.getAttr_4());
        }
        if (value.getAttr_5() == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, value.getAttr_5());
        }
        if (value.getAttr_6() == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, value.getAttr_6());
        }
        if (value.getAttr_7() == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindString(33, value.getAttr_7());
        }
        if (value.getUnit() == null) {
          stmt.bindNull(34);
        } else {
          stmt.bindString(34, value.getUnit());
        }
        final int _tmp_5;
        _tmp_5 = value.getMute() ? 1 : 0;
        stmt.bindLong(35, _tmp_5);
        stmt.bindLong(36, value.getRefresh());
        stmt.bindLong(37, value.getZoom_factor());
        if (value.getAudienceTargetingKey() == null) {
          stmt.bindNull(38);
        } else {
          stmt.bindString(38, value.getAudienceTargetingKey());
        }
        final int _tmp_6;
        _tmp_6 = value.isAudience_targeting() ? 1 : 0;
        stmt.bindLong(39, _tmp_6);
        if (value.getPlayerQuery() == null) {
          stmt.bindNull(40);
        } else {
          stmt.bindString(40, value.getPlayerQuery());
        }
        if (value.getAppPayload() == null) {
          stmt.bindNull(41);
        } else {
          stmt.bindString(41, value.getAppPayload());
        }
        // Position 42 feeds WHERE id = ?. A null id matches no row, so the update changes nothing
        // for that entity and raises no error.
        if (value.getId() == null) {
          stmt.bindNull(42);
        } else {
          stmt.bindString(42, value.getId());
        }
      }
    };
    // Shared statement with no parameters, so only createQuery is supplied and no bind step
    // exists.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row in media, whatever its playlist, layout or layer.
        final String _query = "DELETE FROM media";
        return _query;
      }
    };
  }

  @Override
  public void insert(List<Media> mediaList) {
    __db.beginTransaction();
    try {
      // Each element runs through the same compiled INSERT OR REPLACE. When two elements clash on
      // a unique key, only the later one stays stored.
      __insertionAdapterOfMedia.insert(mediaList);
      // Marks the transaction for commit. This line is reached only when every insert succeeded.
      __db.setTransactionSuccessful();
    } finally {
      // Runs on success and on failure, so the transaction always ends: committed if it was marked
      // successful, rolled back otherwise.
      __db.endTransaction();
    }
  }

  @Override
  public long insert(Media media) {
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfMedia.insertAndReturnId(media);
      // The row id is captured before the commit. The finally block still ends the transaction
      // before the value reaches the caller.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(List<Media> mediaList) {
    __db.beginTransaction();
    try {
      // handleMultiple runs the DELETE once per element, all within the open transaction.
      __deletionAdapterOfMedia.handleMultiple(mediaList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(List<Media> mediaList) {
    __db.beginTransaction();
    try {
      // The UPDATE runs once per element. An abort on any element also rolls back the updates
      // already made for earlier elements.
      __updateAdapterOfMedia.handleMultiple(mediaList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete() {
    // The statement is taken from the shared holder before the transaction begins. It is handed
    // back through release in the finally block so later calls can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of rows removed, and this method discards it.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after endTransaction, so the statement is handed back even when the delete
      // throws.
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public List<Media> loadMedia(String layer_id, String layout_id, String playlist_id) {
    // All three ids must match exactly. Rows with equal sort values come back in an order SQLite
    // does not fix.
    final String _sql = "SELECT id,src,srcNoCache,filename,media_name,javascript,tags,md5,type,dataType,duration,sort,stretchToFit,enableProofOfPlay,playbackQuota,playbackQuoteLimit,playbackDailyLimit,layer_id,layout_id,playlist_id,playlist_name,attr_1,attr_2,attr_3,attr_4,attr_5,attr_6,attr_7,unit,ttl,ttl_start_date,ttl_start_time,ttl_end_date,ttl_end_time,mute,refresh,zoom_factor,audienceTargetingKey,audience_targeting,playerQuery,appPayload FROM media WHERE layer_id=? AND layout_id=? AND playlist_id=? ORDER BY sort";
    // Acquires a pooled query object sized for 3 arguments. It is released in the finally block
    // after the cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // A null argument binds NULL, and layer_id = NULL is never true, so passing null for any of
    // the three ids yields an empty list.
    if (layer_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, layer_id);
    }
    _argIndex = 2;
    if (layout_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, layout_id);
    }
    _argIndex = 3;
    if (playlist_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, playlist_id);
    }
    // Runs the query. All later work sits inside the try, so the cursor and the query object are
    // freed even if a column lookup throws.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up by name once, before the loop. getColumnIndexOrThrow raises
      // IllegalArgumentException when a name is not in the SELECT list, so the SQL and these names
      // must be kept in step.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfSrc = _cursor.getColumnIndexOrThrow("src");
      final int _cursorIndexOfSrcNoCache = _cursor.getColumnIndexOrThrow("srcNoCache");
      final int _cursorIndexOfFilename = _cursor.getColumnIndexOrThrow("filename");
      final int _cursorIndexOfMediaName = _cursor.getColumnIndexOrThrow("media_name");
      final int _cursorIndexOfJavascript = _cursor.getColumnIndexOrThrow("javascript");
      final int _cursorIndexOfTags = _cursor.getColumnIndexOrThrow("tags");
      final int _cursorIndexOfMd5 = _cursor.getColumnIndexOrThrow("md5");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfDataType = _cursor.getColumnIndexOrThrow("dataType");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfSort = _cursor.getColumnIndexOrThrow("sort");
      final int _cursorIndexOfStretchToFit = _cursor.getColumnIndexOrThrow("stretchToFit");
      final int _cursorIndexOfEnableProofOfPlay = _cursor.getColumnIndexOrThrow("enableProofOfPlay");
      final int _cursorIndexOfPlaybackQuota = _cursor.getColumnIndexOrThrow("playbackQuota");
      final int _cursorIndexOfPlaybackQuoteLimit = _cursor.getColumnIndexOrThrow("playbackQuoteLimit");
      final int _cursorIndexOfPlaybackDailyLimit = _cursor.getColumnIndexOrThrow("playbackDailyLimit");
      final int _cursorIndexOfLayerId = _cursor.getColumnIndexOrThrow("layer_id");
      final int _cursorIndexOfLayoutId = _cursor.getColumnIndexOrThrow("layout_id");
      final int _cursorIndexOfPlaylistId = _cursor.getColumnIndexOrThrow("playlist_id");
      final int _cursorIndexOfPlaylistName = _cursor.getColumnIndexOrThrow("playlist_name");
      final int _cursorIndexOfAttr1 = _cursor.getColumnIndexOrThrow("attr_1");
      final int _cursorIndexOfAttr2 = _cursor.getColumnIndexOrThrow("attr_2");
      final int _cursorIndexOfAttr3 = _cursor.getColumnIndexOrThrow("attr_3");
      final int _cursorIndexOfAttr4 = _cursor.getColumnIndexOrThrow("attr_4");
      final int _cursorIndexOfAttr5 = _cursor.getColumnIndexOrThrow("attr_5");
      final int _cursorIndexOfAttr6 = _cursor.getColumnIndexOrThrow("attr_6");
      final int _cursorIndexOfAttr7 = _cursor.getColumnIndexOrThrow("attr_7");
      final int _cursorIndexOfUnit = _cursor.getColumnIndexOrThrow("unit");
      final int _cursorIndexOfTtl = _cursor.getColumnIndexOrThrow("ttl");
      final int _cursorIndexOfTtlStartDate = _cursor.getColumnIndexOrThrow("ttl_start_date");
      final int _cursorIndexOfTtlStartTime = _cursor.getColumnIndexOrThrow("ttl_start_time");
      final int _cursorIndexOfTtlEndDate = _cursor.getColumnIndexOrThrow("ttl_end_date");
      final int _cursorIndexOfTtlEndTime = _cursor.getColumnIndexOrThrow("ttl_end_time");
      final int _cursorIndexOfMute = _cursor.getColumnIndexOrThrow("mute");
      final int _cursorIndexOfRefresh = _cursor.getColumnIndexOrThrow("refresh");
      final int _cursorIndexOfZoomFactor = _cursor.getColumnIndexOrThrow("zoom_factor");
      final int _cursorIndexOfAudienceTargetingKey = _cursor.getColumnIndexOrThrow("audienceTargetingKey");
      final int _cursorIndexOfAudienceTargeting = _cursor.getColumnIndexOrThrow("audience_targeting");
      final int _cursorIndexOfPlayerQuery = _cursor.getColumnIndexOrThrow("playerQuery");
      final int _cursorIndexOfAppPayload = _cursor.getColumnIndexOrThrow("appPayload");
      // The list is presized with the cursor's row count, so it does not have to grow while it
      // fills.
      final List<Media> _result = new ArrayList<Media>(_cursor.getCount());
      // Builds one Media per row, in the cursor's order, which is the ORDER BY sort order.
      while(_cursor.moveToNext()) {
        final Media _item;
        final String _tmpId;
        // String columns are read with getString, so SQL NULL comes back as Java null.
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpSrc;
        _tmpSrc = _cursor.getString(_cursorIndexOfSrc);
        final String _tmpSrcNoCache;
        _tmpSrcNoCache = _cursor.getString(_cursorIndexOfSrcNoCache);
        final String _tmpFilename;
        _tmpFilename = _cursor.getString(_cursorIndexOfFilename);
        final String _tmpMedia_name;
        _tmpMedia_name = _cursor.getString(_cursorIndexOfMediaName);
        final String _tmpJavascript;
        _tmpJavascript = _cursor.getString(_cursorIndexOfJavascript);
        final String _tmpTags;
        _tmpTags = _cursor.getString(_cursorIndexOfTags);
        final String _tmpMd5;
        _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        final String _tmpDataType;
        _tmpDataType = _cursor.getString(_cursorIndexOfDataType);
        final long _tmpDuration;
        // duration and sort are read as long. The two limits, refresh and zoom_factor below are
        // read as int.
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        final long _tmpSort;
        _tmpSort = _cursor.getLong(_cursorIndexOfSort);
        final boolean _tmpStretchToFit;
        final int _tmp;
        // Boolean columns are read as int and compared with zero: 1 gives true, 0 gives false, and
        // a NULL reads as 0 and so gives false.
        _tmp = _cursor.getInt(_cursorIndexOfStretchToFit);
        _tmpStretchToFit = _tmp != 0;
        final boolean _tmpEnable_proof_of_play;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfEnableProofOfPlay);
        _tmpEnable_proof_of_play = _tmp_1 != 0;
        final boolean _tmpPlayback_quota;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfPlaybackQuota);
        _tmpPlayback_quota = _tmp_2 != 0;
        final int _tmpPlayback_quote_limit;
        // The SQL lists playbackQuota before the limits, but every read here is by name, so the
        // column order in the SELECT does not affect these assignments.
        _tmpPlayback_quote_limit = _cursor.getInt(_cursorIndexOfPlaybackQuoteLimit);
        final int _tmpPlayback_daily_limit;
        _tmpPlayback_daily_limit = _cursor.getInt(_cursorIndexOfPlaybackDailyLimit);
        final String _tmpLayer_id;
        // The three id columns read back here are the ones tested in the WHERE clause, so every
        // returned row carries the three argument values.
        _tmpLayer_id = _cursor.getString(_cursorIndexOfLayerId);
        final String _tmpLayout_id;
        _tmpLayout_id = _cursor.getString(_cursorIndexOfLayoutId);
        final String _tmpPlaylist_id;
        _tmpPlaylist_id = _cursor.getString(_cursorIndexOfPlaylistId);
        final String _tmpPlaylist_name;
        _tmpPlaylist_name = _cursor.getString(_cursorIndexOfPlaylistName);
        final String _tmpAttr_1;
        _tmpAttr_1 = _cursor.getString(_cursorIndexOfAttr1);
        final String _tmpAttr_2;
        _tmpAttr_2 = _cursor.getString(_cursorIndexOfAttr2);
        final boolean _tmpAttr_3;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfAttr3);
        _tmpAttr_3 = _tmp_3 != 0;
        final String _tmpAttr_4;
        _tmpAttr_4 = _cursor.getString(_cursorIndexOfAttr4);
        final String _tmpAttr_5;
        _tmpAttr_5 = _cursor.getString(_cursorIndexOfAttr5);
        final String _tmpAttr_6;
        _tmpAttr_6 = _cursor.getString(_cursorIndexOfAttr6);
        final String _tmpAttr_7;
        _tmpAttr_7 = _cursor.getString(_cursorIndexOfAttr7);
        final String _tmpUnit;
        _tmpUnit = _cursor.getString(_cursorIndexOfUnit);
        final boolean _tmpTtl;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfTtl);
        _tmpTtl = _tmp_4 != 0;
        final String _tmpTtl_start_date;
        _tmpTtl_start_date = _cursor.getString(_cursorIndexOfTtlStartDate);
        final String _tmpTtl_start_time;
        _tmpTtl_start_time = _cursor.getString(_cursorIndexOfTtlStartTime);
        final String _tmpTtl_end_date;
        _tmpTtl_end_date = _cursor.getString(_cursorIndexOfTtlEndDate);
        final String _tmpTtl_end_time;
        _tmpTtl_end_time = _cursor.getString(_cursorIndexOfTtlEndTime);
        final boolean _tmpMute;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfMute);
        _tmpMute = _tmp_5 != 0;
        final int _tmpRefresh;
        _tmpRefresh = _cursor.getInt(_cursorIndexOfRefresh);
        final int _tmpZoom_factor;
        _tmpZoom_factor = _cursor.getInt(_cursorIndexOfZoomFactor);
        final String _tmpAudienceTargetingKey;
        _tmpAudienceTargetingKey = _cursor.getString(_cursorIndexOfAudienceTargetingKey);
        final boolean _tmpAudience_targeting;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfAudienceTargeting);
        _tmpAudience_targeting = _tmp_6 != 0;
        // The constructor takes 39 values in its own order. For example, duration and sort sit
        // together, the quota flag comes before its two limits, and the ttl fields come after
        // unit. This order differs from the table's column order, so argument positions must
        // follow the Media constructor, not the INSERT.
        _item = new Media(_tmpId,_tmpSrc,_tmpSrcNoCache,_tmpFilename,_tmpMedia_name,_tmpJavascript,_tmpTags,_tmpMd5,_tmpType,_tmpDataType,_tmpDuration,_tmpSort,_tmpStretchToFit,_tmpEnable_proof_of_play,_tmpPlayback_quota,_tmpPlayback_quote_limit,_tmpPlayback_daily_limit,_tmpLayer_id,_tmpLayout_id,_tmpPlaylist_id,_tmpPlaylist_name,_tmpAttr_1,_tmpAttr_2,_tmpAttr_3,_tmpAttr_4,_tmpAttr_5,_tmpAttr_6,_tmpAttr_7,_tmpUnit,_tmpTtl,_tmpTtl_start_date,_tmpTtl_start_time,_tmpTtl_end_date,_tmpTtl_end_time,_tmpMute,_tmpRefresh,_tmpZoom_factor,_tmpAudienceTargetingKey,_tmpAudience_targeting);
        // playerQuery and appPayload are not constructor parameters, so they are set afterwards
        // through setters.
        final String _tmpPlayerQuery;
        _tmpPlayerQuery = _cursor.getString(_cursorIndexOfPlayerQuery);
        _item.setPlayerQuery(_tmpPlayerQuery);
        final String _tmpAppPayload;
        _tmpAppPayload = _cursor.getString(_cursorIndexOfAppPayload);
        _item.setAppPayload(_tmpAppPayload);
        // The item is added only after both setters have run, so the list holds only fully filled
        // objects.
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query object goes back to the pool.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Media> getCurrentandNextScheduleMedia(String current, String next) {
    // For example, with current A and next B, rows of A with sort 1 and 3 and a row of B with sort
    // 2 come back as A1, B2, A3. DISTINCT drops rows whose selected columns are all equal.
    // media.id carries the table prefix in the SQL, and the lookup below finds it under the name
    // id.
    final String _sql = "SELECT DISTINCT media.id,src,srcNoCache,filename,media_name,javascript,tags,md5,type,dataType,duration,sort,stretchToFit,enableProofOfPlay,playbackQuota,playbackQuoteLimit,playbackDailyLimit,layer_id,layout_id,playlist_id,playlist_name,attr_1,attr_2,attr_3,attr_4,attr_5,attr_6,attr_7,unit,ttl,ttl_start_date,ttl_start_time,ttl_end_date,ttl_end_time,mute,refresh,zoom_factor,audienceTargetingKey,audience_targeting,playerQuery,appPayload FROM media WHERE media.playlist_id=? OR media.playlist_id=? ORDER BY sort";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null for either argument matches nothing on that side of the OR, so only the other
    // playlist's rows return. With both null, the list is empty.
    if (current == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, current);
    }
    _argIndex = 2;
    if (next == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, next);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // The column lookup is by name, as in loadMedia. All four readers must be edited together if
      // a column is added to the table.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfSrc = _cursor.getColumnIndexOrThrow("src");
      final int _cursorIndexOfSrcNoCache = _cursor.getColumnIndexOrThrow("srcNoCache");
      final int _cursorIndexOfFilename = _cursor.getColumnIndexOrThrow("filename");
      final int _cursorIndexOfMediaName = _cursor.getColumnIndexOrThrow("media_name");
      final int _cursorIndexOfJavascript = _cursor.getColumnIndexOrThrow("javascript");
      final int _cursorIndexOfTags = _cursor.getColumnIndexOrThrow("tags");
      final int _cursorIndexOfMd5 = _cursor.getColumnIndexOrThrow("md5");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfDataType = _cursor.getColumnIndexOrThrow("dataType");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfSort = _cursor.getColumnIndexOrThrow("sort");
      final int _cursorIndexOfStretchToFit = _cursor.getColumnIndexOrThrow("stretchToFit");
      final int _cursorIndexOfEnableProofOfPlay = _cursor.getColumnIndexOrThrow("enableProofOfPlay");
      final int _cursorIndexOfPlaybackQuota = _cursor.getColumnIndexOrThrow("playbackQuota");
      final int _cursorIndexOfPlaybackQuoteLimit = _cursor.getColumnIndexOrThrow("playbackQuoteLimit");
      final int _cursorIndexOfPlaybackDailyLimit = _cursor.getColumnIndexOrThrow("playbackDailyLimit");
      final int _cursorIndexOfLayerId = _cursor.getColumnIndexOrThrow("layer_id");
      final int _cursorIndexOfLayoutId = _cursor.getColumnIndexOrThrow("layout_id");
      final int _cursorIndexOfPlaylistId = _cursor.getColumnIndexOrThrow("playlist_id");
      final int _cursorIndexOfPlaylistName = _cursor.getColumnIndexOrThrow("playlist_name");
      final int _cursorIndexOfAttr1 = _cursor.getColumnIndexOrThrow("attr_1");
      final int _cursorIndexOfAttr2 = _cursor.getColumnIndexOrThrow("attr_2");
      final int _cursorIndexOfAttr3 = _cursor.getColumnIndexOrThrow("attr_3");
      final int _cursorIndexOfAttr4 = _cursor.getColumnIndexOrThrow("attr_4");
      final int _cursorIndexOfAttr5 = _cursor.getColumnIndexOrThrow("attr_5");
      final int _cursorIndexOfAttr6 = _cursor.getColumnIndexOrThrow("attr_6");
      final int _cursorIndexOfAttr7 = _cursor.getColumnIndexOrThrow("attr_7");
      final int _cursorIndexOfUnit = _cursor.getColumnIndexOrThrow("unit");
      final int _cursorIndexOfTtl = _cursor.getColumnIndexOrThrow("ttl");
      final int _cursorIndexOfTtlStartDate = _cursor.getColumnIndexOrThrow("ttl_start_date");
      final int _cursorIndexOfTtlStartTime = _cursor.getColumnIndexOrThrow("ttl_start_time");
      final int _cursorIndexOfTtlEndDate = _cursor.getColumnIndexOrThrow("ttl_end_date");
      final int _cursorIndexOfTtlEndTime = _cursor.getColumnIndexOrThrow("ttl_end_time");
      final int _cursorIndexOfMute = _cursor.getColumnIndexOrThrow("mute");
      final int _cursorIndexOfRefresh = _cursor.getColumnIndexOrThrow("refresh");
      final int _cursorIndexOfZoomFactor = _cursor.getColumnIndexOrThrow("zoom_factor");
      final int _cursorIndexOfAudienceTargetingKey = _cursor.getColumnIndexOrThrow("audienceTargetingKey");
      final int _cursorIndexOfAudienceTargeting = _cursor.getColumnIndexOrThrow("audience_targeting");
      final int _cursorIndexOfPlayerQuery = _cursor.getColumnIndexOrThrow("playerQuery");
      final int _cursorIndexOfAppPayload = _cursor.getColumnIndexOrThrow("appPayload");
      final List<Media> _result = new ArrayList<Media>(_cursor.getCount());
      // Each Media is built field by field, exactly as loadMedia builds it.
      while(_cursor.moveToNext()) {
        final Media _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpSrc;
        _tmpSrc = _cursor.getString(_cursorIndexOfSrc);
        final String _tmpSrcNoCache;
        _tmpSrcNoCache = _cursor.getString(_cursorIndexOfSrcNoCache);
        final String _tmpFilename;
        _tmpFilename = _cursor.getString(_cursorIndexOfFilename);
        final String _tmpMedia_name;
        _tmpMedia_name = _cursor.getString(_cursorIndexOfMediaName);
        final String _tmpJavascript;
        _tmpJavascript = _cursor.getString(_cursorIndexOfJavascript);
        final String _tmpTags;
        _tmpTags = _cursor.getString(_cursorIndexOfTags);
        final String _tmpMd5;
        _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        final String _tmpDataType;
        _tmpDataType = _cursor.getString(_cursorIndexOfDataType);
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        final long _tmpSort;
        _tmpSort = _cursor.getLong(_cursorIndexOfSort);
        final boolean _tmpStretchToFit;
        final int _tmp;
        // Nonzero integers map to true here, as in the other readers.
        _tmp = _cursor.getInt(_cursorIndexOfStretchToFit);
        _tmpStretchToFit = _tmp != 0;
        final boolean _tmpEnable_proof_of_play;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfEnableProofOfPlay);
        _tmpEnable_proof_of_play = _tmp_1 != 0;
        final boolean _tmpPlayback_quota;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfPlaybackQuota);
        _tmpPlayback_quota = _tmp_2 != 0;
        final int _tmpPlayback_quote_limit;
        _tmpPlayback_quote_limit = _cursor.getInt(_cursorIndexOfPlaybackQuoteLimit);
        final int _tmpPlayback_daily_limit;
        _tmpPlayback_daily_limit = _cursor.getInt(_cursorIndexOfPlaybackDailyLimit);
        final String _tmpLayer_id;
        _tmpLayer_id = _cursor.getString(_cursorIndexOfLayerId);
        final String _tmpLayout_id;
        _tmpLayout_id = _cursor.getString(_cursorIndexOfLayoutId);
        final String _tmpPlaylist_id;
        // The caller can use playlist_id to tell which of the two requested playlists each row
        // came from.
        _tmpPlaylist_id = _cursor.getString(_cursorIndexOfPlaylistId);
        final String _tmpPlaylist_name;
        _tmpPlaylist_name = _cursor.getString(_cursorIndexOfPlaylistName);
        final String _tmpAttr_1;
        _tmpAttr_1 = _cursor.getString(_cursorIndexOfAttr1);
        final String _tmpAttr_2;
        _tmpAttr_2 = _cursor.getString(_cursorIndexOfAttr2);
        final boolean _tmpAttr_3;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfAttr3);
        _tmpAttr_3 = _tmp_3 != 0;
        final String _tmpAttr_4;
        _tmpAttr_4 = _cursor.getString(_cursorIndexOfAttr4);
        final String _tmpAttr_5;
        _tmpAttr_5 = _cursor.getString(_cursorIndexOfAttr5);
        final String _tmpAttr_6;
        _tmpAttr_6 = _cursor.getString(_cursorIndexOfAttr6);
        final String _tmpAttr_7;
        _tmpAttr_7 = _cursor.getString(_cursorIndexOfAttr7);
        final String _tmpUnit;
        _tmpUnit = _cursor.getString(_cursorIndexOfUnit);
        final boolean _tmpTtl;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfTtl);
        _tmpTtl = _tmp_4 != 0;
        final String _tmpTtl_start_date;
        _tmpTtl_start_date = _cursor.getString(_cursorIndexOfTtlStartDate);
        final String _tmpTtl_start_time;
        _tmpTtl_start_time = _cursor.getString(_cursorIndexOfTtlStartTime);
        final String _tmpTtl_end_date;
        _tmpTtl_end_date = _cursor.getString(_cursorIndexOfTtlEndDate);
        final String _tmpTtl_end_time;
        _tmpTtl_end_time = _cursor.getString(_cursorIndexOfTtlEndTime);
        final boolean _tmpMute;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfMute);
        _tmpMute = _tmp_5 != 0;
        final int _tmpRefresh;
        _tmpRefresh = _cursor.getInt(_cursorIndexOfRefresh);
        final int _tmpZoom_factor;
        _tmpZoom_factor = _cursor.getInt(_cursorIndexOfZoomFactor);
        final String _tmpAudienceTargetingKey;
        _tmpAudienceTargetingKey = _cursor.getString(_cursorIndexOfAudienceTargetingKey);
        final boolean _tmpAudience_targeting;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfAudienceTargeting);
        _tmpAudience_targeting = _tmp_6 != 0;
        // Same 39-argument constructor call. playerQuery and appPayload follow through setters.
        _item = new Media(_tmpId,_tmpSrc,_tmpSrcNoCache,_tmpFilename,_tmpMedia_name,_tmpJavascript,_tmpTags,_tmpMd5,_tmpType,_tmpDataType,_tmpDuration,_tmpSort,_tmpStretchToFit,_tmpEnable_proof_of_play,_tmpPlayback_quota,_tmpPlayback_quote_limit,_tmpPlayback_daily_limit,_tmpLayer_id,_tmpLayout_id,_tmpPlaylist_id,_tmpPlaylist_name,_tmpAttr_1,_tmpAttr_2,_tmpAttr_3,_tmpAttr_4,_tmpAttr_5,_tmpAttr_6,_tmpAttr_7,_tmpUnit,_tmpTtl,_tmpTtl_start_date,_tmpTtl_start_time,_tmpTtl_end_date,_tmpTtl_end_time,_tmpMute,_tmpRefresh,_tmpZoom_factor,_tmpAudienceTargetingKey,_tmpAudience_targeting);
        final String _tmpPlayerQuery;
        _tmpPlayerQuery = _cursor.getString(_cursorIndexOfPlayerQuery);
        _item.setPlayerQuery(_tmpPlayerQuery);
        final String _tmpAppPayload;
        _tmpAppPayload = _cursor.getString(_cursorIndexOfAppPayload);
        _item.setAppPayload(_tmpAppPayload);
        _result.add(_item);
      }
      // When no row matches, an empty list is returned, not null.
      return _result;
    } finally {
      // The cursor is closed and the query object released whether the loop finished or threw.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Media> getMediaForDefaultPlaylist() {
    // The subquery picks one playlist id with LIMIT 1. It has no ORDER BY, so the choice among
    // several qualifying rows is not fixed. If no row qualifies, it yields NULL, the ON condition
    // is never true and the result is empty. DISTINCT collapses any rows the join repeats into one
    // per distinct media row.
    final String _sql = "SELECT DISTINCT media.id,src,srcNoCache,filename,media_name,javascript,tags,md5,type,dataType,duration,sort,stretchToFit,enableProofOfPlay,playbackQuota,playbackQuoteLimit,playbackDailyLimit,layer_id,layout_id,playlist_id,playlist_name,attr_1,attr_2,attr_3,attr_4,attr_5,attr_6,attr_7,unit,ttl,ttl_start_date,ttl_start_time,ttl_end_date,ttl_end_time,mute,refresh,zoom_factor,audienceTargetingKey,audience_targeting,playerQuery,appPayload FROM media inner join playlist ON playlist_id=(select id from playlist where current=1 AND is_screen_saver=0 LIMIT 1) ORDER BY sort";
    // No arguments are bound. The query object is still acquired so it can be run and released the
    // same way as in the other readers.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // This name-based column lookup is identical to the other readers, so the same SELECT list
      // must be kept.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfSrc = _cursor.getColumnIndexOrThrow("src");
      final int _cursorIndexOfSrcNoCache = _cursor.getColumnIndexOrThrow("srcNoCache");
      final int _cursorIndexOfFilename = _cursor.getColumnIndexOrThrow("filename");
      final int _cursorIndexOfMediaName = _cursor.getColumnIndexOrThrow("media_name");
      final int _cursorIndexOfJavascript = _cursor.getColumnIndexOrThrow("javascript");
      final int _cursorIndexOfTags = _cursor.getColumnIndexOrThrow("tags");
      final int _cursorIndexOfMd5 = _cursor.getColumnIndexOrThrow("md5");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfDataType = _cursor.getColumnIndexOrThrow("dataType");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfSort = _cursor.getColumnIndexOrThrow("sort");
      final int _cursorIndexOfStretchToFit = _cursor.getColumnIndexOrThrow("stretchToFit");
      final int _cursorIndexOfEnableProofOfPlay = _cursor.getColumnIndexOrThrow("enableProofOfPlay");
      final int _cursorIndexOfPlaybackQuota = _cursor.getColumnIndexOrThrow("playbackQuota");
      final int _cursorIndexOfPlaybackQuoteLimit = _cursor.getColumnIndexOrThrow("playbackQuoteLimit");
      final int _cursorIndexOfPlaybackDailyLimit = _cursor.getColumnIndexOrThrow("playbackDailyLimit");
      final int _cursorIndexOfLayerId = _cursor.getColumnIndexOrThrow("layer_id");
      final int _cursorIndexOfLayoutId = _cursor.getColumnIndexOrThrow("layout_id");
      final int _cursorIndexOfPlaylistId = _cursor.getColumnIndexOrThrow("playlist_id");
      final int _cursorIndexOfPlaylistName = _cursor.getColumnIndexOrThrow("playlist_name");
      final int _cursorIndexOfAttr1 = _cursor.getColumnIndexOrThrow("attr_1");
      final int _cursorIndexOfAttr2 = _cursor.getColumnIndexOrThrow("attr_2");
      final int _cursorIndexOfAttr3 = _cursor.getColumnIndexOrThrow("attr_3");
      final int _cursorIndexOfAttr4 = _cursor.getColumnIndexOrThrow("attr_4");
      final int _cursorIndexOfAttr5 = _cursor.getColumnIndexOrThrow("attr_5");
      final int _cursorIndexOfAttr6 = _cursor.getColumnIndexOrThrow("attr_6");
      final int _cursorIndexOfAttr7 = _cursor.getColumnIndexOrThrow("attr_7");
      final int _cursorIndexOfUnit = _cursor.getColumnIndexOrThrow("unit");
      final int _cursorIndexOfTtl = _cursor.getColumnIndexOrThrow("ttl");
      final int _cursorIndexOfTtlStartDate = _cursor.getColumnIndexOrThrow("ttl_start_date");
      final int _cursorIndexOfTtlStartTime = _cursor.getColumnIndexOrThrow("ttl_start_time");
      final int _cursorIndexOfTtlEndDate = _cursor.getColumnIndexOrThrow("ttl_end_date");
      final int _cursorIndexOfTtlEndTime = _cursor.getColumnIndexOrThrow("ttl_end_time");
      final int _cursorIndexOfMute = _cursor.getColumnIndexOrThrow("mute");
      final int _cursorIndexOfRefresh = _cursor.getColumnIndexOrThrow("refresh");
      final int _cursorIndexOfZoomFactor = _cursor.getColumnIndexOrThrow("zoom_factor");
      final int _cursorIndexOfAudienceTargetingKey = _cursor.getColumnIndexOrThrow("audienceTargetingKey");
      final int _cursorIndexOfAudienceTargeting = _cursor.getColumnIndexOrThrow("audience_targeting");
      final int _cursorIndexOfPlayerQuery = _cursor.getColumnIndexOrThrow("playerQuery");
      final int _cursorIndexOfAppPayload = _cursor.getColumnIndexOrThrow("appPayload");
      final List<Media> _result = new ArrayList<Media>(_cursor.getCount());
      // Rows arrive in ascending sort order and are kept in that order.
      while(_cursor.moveToNext()) {
        final Media _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpSrc;
        _tmpSrc = _cursor.getString(_cursorIndexOfSrc);
        final String _tmpSrcNoCache;
        _tmpSrcNoCache = _cursor.getString(_cursorIndexOfSrcNoCache);
        final String _tmpFilename;
        _tmpFilename = _cursor.getString(_cursorIndexOfFilename);
        final String _tmpMedia_name;
        _tmpMedia_name = _cursor.getString(_cursorIndexOfMediaName);
        final String _tmpJavascript;
        _tmpJavascript = _cursor.getString(_cursorIndexOfJavascript);
        final String _tmpTags;
        _tmpTags = _cursor.getString(_cursorIndexOfTags);
        final String _tmpMd5;
        _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        final String _tmpDataType;
        _tmpDataType = _cursor.getString(_cursorIndexOfDataType);
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        final long _tmpSort;
        _tmpSort = _cursor.getLong(_cursorIndexOfSort);
        final boolean _tmpStretchToFit;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfStretchToFit);
        _tmpStretchToFit = _tmp != 0;
        final boolean _tmpEnable_proof_of_play;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfEnableProofOfPlay);
        _tmpEnable_proof_of_play = _tmp_1 != 0;
        final boolean _tmpPlayback_quota;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfPlaybackQuota);
        _tmpPlayback_quota = _tmp_2 != 0;
        final int _tmpPlayback_quote_limit;
        _tmpPlayback_quote_limit = _cursor.getInt(_cursorIndexOfPlaybackQuoteLimit);
        final int _tmpPlayback_daily_limit;
        _tmpPlayback_daily_limit = _cursor.getInt(_cursorIndexOfPlaybackDailyLimit);
        final String _tmpLayer_id;
        _tmpLayer_id = _cursor.getString(_cursorIndexOfLayerId);
        final String _tmpLayout_id;
        _tmpLayout_id = _cursor.getString(_cursorIndexOfLayoutId);
        final String _tmpPlaylist_id;
        // playlist_id here equals the id the subquery chose.
        _tmpPlaylist_id = _cursor.getString(_cursorIndexOfPlaylistId);
        final String _tmpPlaylist_name;
        _tmpPlaylist_name = _cursor.getString(_cursorIndexOfPlaylistName);
        final String _tmpAttr_1;
        _tmpAttr_1 = _cursor.getString(_cursorIndexOfAttr1);
        final String _tmpAttr_2;
        _tmpAttr_2 = _cursor.getString(_cursorIndexOfAttr2);
        final boolean _tmpAttr_3;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfAttr3);
        _tmpAttr_3 = _tmp_3 != 0;
        final String _tmpAttr_4;
        _tmpAttr_4 = _cursor.getString(_cursorIndexOfAttr4);
        final String _tmpAttr_5;
        _tmpAttr_5 = _cursor.getString(_cursorIndexOfAttr5);
        final String _tmpAttr_6;
        _tmpAttr_6 = _cursor.getString(_cursorIndexOfAttr6);
        final String _tmpAttr_7;
        _tmpAttr_7 = _cursor.getString(_cursorIndexOfAttr7);
        final String _tmpUnit;
        _tmpUnit = _cursor.getString(_cursorIndexOfUnit);
        final boolean _tmpTtl;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfTtl);
        _tmpTtl = _tmp_4 != 0;
        final String _tmpTtl_start_date;
        _tmpTtl_start_date = _cursor.getString(_cursorIndexOfTtlStartDate);
        final String _tmpTtl_start_time;
        _tmpTtl_start_time = _cursor.getString(_cursorIndexOfTtlStartTime);
        final String _tmpTtl_end_date;
        _tmpTtl_end_date = _cursor.getString(_cursorIndexOfTtlEndDate);
        final String _tmpTtl_end_time;
        _tmpTtl_end_time = _cursor.getString(_cursorIndexOfTtlEndTime);
        final boolean _tmpMute;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfMute);
        _tmpMute = _tmp_5 != 0;
        final int _tmpRefresh;
        _tmpRefresh = _cursor.getInt(_cursorIndexOfRefresh);
        final int _tmpZoom_factor;
        _tmpZoom_factor = _cursor.getInt(_cursorIndexOfZoomFactor);
        final String _tmpAudienceTargetingKey;
        _tmpAudienceTargetingKey = _cursor.getString(_cursorIndexOfAudienceTargetingKey);
        final boolean _tmpAudience_targeting;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfAudienceTargeting);
        _tmpAudience_targeting = _tmp_6 != 0;
        // Same constructor call as the other readers. The two remaining fields are set right after
        // it.
        _item = new Media(_tmpId,_tmpSrc,_tmpSrcNoCache,_tmpFilename,_tmpMedia_name,_tmpJavascript,_tmpTags,_tmpMd5,_tmpType,_tmpDataType,_tmpDuration,_tmpSort,_tmpStretchToFit,_tmpEnable_proof_of_play,_tmpPlayback_quota,_tmpPlayback_quote_limit,_tmpPlayback_daily_limit,_tmpLayer_id,_tmpLayout_id,_tmpPlaylist_id,_tmpPlaylist_name,_tmpAttr_1,_tmpAttr_2,_tmpAttr_3,_tmpAttr_4,_tmpAttr_5,_tmpAttr_6,_tmpAttr_7,_tmpUnit,_tmpTtl,_tmpTtl_start_date,_tmpTtl_start_time,_tmpTtl_end_date,_tmpTtl_end_time,_tmpMute,_tmpRefresh,_tmpZoom_factor,_tmpAudienceTargetingKey,_tmpAudience_targeting);
        final String _tmpPlayerQuery;
        _tmpPlayerQuery = _cursor.getString(_cursorIndexOfPlayerQuery);
        _item.setPlayerQuery(_tmpPlayerQuery);
        final String _tmpAppPayload;
        _tmpAppPayload = _cursor.getString(_cursorIndexOfAppPayload);
        _item.setAppPayload(_tmpAppPayload);
        _result.add(_item);
      }
      // A fresh list is returned on every call, empty when no playlist qualifies.
      return _result;
    } finally {
      // The cursor and the query object are freed on every path out of the try.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Media> loadAudienceMedia(String playlist_id, String key) {
    // LIKE '%' || ? || '%' matches the key anywhere in the stored text. With key abc, both x,abc,y
    // and xabcd match, since nothing requires a separator around the key. A % or _ inside the key
    // acts as a wildcard, and SQLite's LIKE ignores ASCII case by default. Rows whose
    // audience_targeting is not 1 are left out even when the key matches.
    final String _sql = "SELECT DISTINCT media.id,src,srcNoCache,filename,media_name,javascript,tags,md5,type,dataType,duration,sort,stretchToFit,enableProofOfPlay,playbackQuota,playbackQuoteLimit,playbackDailyLimit,layer_id,layout_id,playlist_id,playlist_name,attr_1,attr_2,attr_3,attr_4,attr_5,attr_6,attr_7,unit,ttl,ttl_start_date,ttl_start_time,ttl_end_date,ttl_end_time,mute,refresh,zoom_factor,audienceTargetingKey,audience_targeting,playerQuery,appPayload FROM media WHERE playlist_id=? AND audience_targeting = 1 AND audienceTargetingKey LIKE '%' || ? || '%' ORDER BY sort";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null playlist_id binds NULL, which equals no stored value, so the result is empty.
    if (playlist_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, playlist_id);
    }
    _argIndex = 2;
    // A null key makes the concatenated pattern NULL, so LIKE is never true and the list is empty.
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are found by name, as in the other three readers.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfSrc = _cursor.getColumnIndexOrThrow("src");
      final int _cursorIndexOfSrcNoCache = _cursor.getColumnIndexOrThrow("srcNoCache");
      final int _cursorIndexOfFilename = _cursor.getColumnIndexOrThrow("filename");
      final int _cursorIndexOfMediaName = _cursor.getColumnIndexOrThrow("media_name");
      final int _cursorIndexOfJavascript = _cursor.getColumnIndexOrThrow("javascript");
      final int _cursorIndexOfTags = _cursor.getColumnIndexOrThrow("tags");
      final int _cursorIndexOfMd5 = _cursor.getColumnIndexOrThrow("md5");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfDataType = _cursor.getColumnIndexOrThrow("dataType");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfSort = _cursor.getColumnIndexOrThrow("sort");
      final int _cursorIndexOfStretchToFit = _cursor.getColumnIndexOrThrow("stretchToFit");
      final int _cursorIndexOfEnableProofOfPlay = _cursor.getColumnIndexOrThrow("enableProofOfPlay");
      final int _cursorIndexOfPlaybackQuota = _cursor.getColumnIndexOrThrow("playbackQuota");
      final int _cursorIndexOfPlaybackQuoteLimit = _cursor.getColumnIndexOrThrow("playbackQuoteLimit");
      final int _cursorIndexOfPlaybackDailyLimit = _cursor.getColumnIndexOrThrow("playbackDailyLimit");
      final int _cursorIndexOfLayerId = _cursor.getColumnIndexOrThrow("layer_id");
      final int _cursorIndexOfLayoutId = _cursor.getColumnIndexOrThrow("layout_id");
      final int _cursorIndexOfPlaylistId = _cursor.getColumnIndexOrThrow("playlist_id");
      final int _cursorIndexOfPlaylistName = _cursor.getColumnIndexOrThrow("playlist_name");
      final int _cursorIndexOfAttr1 = _cursor.getColumnIndexOrThrow("attr_1");
      final int _cursorIndexOfAttr2 = _cursor.getColumnIndexOrThrow("attr_2");
      final int _cursorIndexOfAttr3 = _cursor.getColumnIndexOrThrow("attr_3");
      final int _cursorIndexOfAttr4 = _cursor.getColumnIndexOrThrow("attr_4");
      final int _cursorIndexOfAttr5 = _cursor.getColumnIndexOrThrow("attr_5");
      final int _cursorIndexOfAttr6 = _cursor.getColumnIndexOrThrow("attr_6");
      final int _cursorIndexOfAttr7 = _cursor.getColumnIndexOrThrow("attr_7");
      final int _cursorIndexOfUnit = _cursor.getColumnIndexOrThrow("unit");
      final int _cursorIndexOfTtl = _cursor.getColumnIndexOrThrow("ttl");
      final int _cursorIndexOfTtlStartDate = _cursor.getColumnIndexOrThrow("ttl_start_date");
      final int _cursorIndexOfTtlStartTime = _cursor.getColumnIndexOrThrow("ttl_start_time");
      final int _cursorIndexOfTtlEndDate = _cursor.getColumnIndexOrThrow("ttl_end_date");
      final int _cursorIndexOfTtlEndTime = _cursor.getColumnIndexOrThrow("ttl_end_time");
      final int _cursorIndexOfMute = _cursor.getColumnIndexOrThrow("mute");
      final int _cursorIndexOfRefresh = _cursor.getColumnIndexOrThrow("refresh");
      final int _cursorIndexOfZoomFactor = _cursor.getColumnIndexOrThrow("zoom_factor");
      final int _cursorIndexOfAudienceTargetingKey = _cursor.getColumnIndexOrThrow("audienceTargetingKey");
      final int _cursorIndexOfAudienceTargeting = _cursor.getColumnIndexOrThrow("audience_targeting");
      final int _cursorIndexOfPlayerQuery = _cursor.getColumnIndexOrThrow("playerQuery");
      final int _cursorIndexOfAppPayload = _cursor.getColumnIndexOrThrow("appPayload");
      final List<Media> _result = new ArrayList<Media>(_cursor.getCount());
      // Results come in ascending sort order within the one playlist.
      while(_cursor.moveToNext()) {
        final Media _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpSrc;
        _tmpSrc = _cursor.getString(_cursorIndexOfSrc);
        final String _tmpSrcNoCache;
        _tmpSrcNoCache = _cursor.getString(_cursorIndexOfSrcNoCache);
        final String _tmpFilename;
        _tmpFilename = _cursor.getString(_cursorIndexOfFilename);
        final String _tmpMedia_name;
        _tmpMedia_name = _cursor.getString(_cursorIndexOfMediaName);
        final String _tmpJavascript;
        _tmpJavascript = _cursor.getString(_cursorIndexOfJavascript);
        final String _tmpTags;
        _tmpTags = _cursor.getString(_cursorIndexOfTags);
        final String _tmpMd5;
        _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        final String _tmpDataType;
        _tmpDataType = _cursor.getString(_cursorIndexOfDataType);
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        final long _tmpSort;
        _tmpSort = _cursor.getLong(_cursorIndexOfSort);
        final boolean _tmpStretchToFit;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfStretchToFit);
        _tmpStretchToFit = _tmp != 0;
        final boolean _tmpEnable_proof_of_play;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfEnableProofOfPlay);
        _tmpEnable_proof_of_play = _tmp_1 != 0;
        final boolean _tmpPlayback_quota;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfPlaybackQuota);
        _tmpPlayback_quota = _tmp_2 != 0;
        final int _tmpPlayback_quote_limit;
        _tmpPlayback_quote_limit = _cursor.getInt(_cursorIndexOfPlaybackQuoteLimit);
        final int _tmpPlayback_daily_limit;
        _tmpPlayback_daily_limit = _cursor.getInt(_cursorIndexOfPlaybackDailyLimit);
        final String _tmpLayer_id;
        _tmpLayer_id = _cursor.getString(_cursorIndexOfLayerId);
        final String _tmpLayout_id;
        _tmpLayout_id = _cursor.getString(_cursorIndexOfLayoutId);
        final String _tmpPlaylist_id;
        // playlist_id here equals the playlist_id argument for every returned row.
        _tmpPlaylist_id = _cursor.getString(_cursorIndexOfPlaylistId);
        final String _tmpPlaylist_name;
        _tmpPlaylist_name = _cursor.getString(_cursorIndexOfPlaylistName);
        final String _tmpAttr_1;
        _tmpAttr_1 = _cursor.getString(_cursorIndexOfAttr1);
        final String _tmpAttr_2;
        _tmpAttr_2 = _cursor.getString(_cursorIndexOfAttr2);
        final boolean _tmpAttr_3;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfAttr3);
        _tmpAttr_3 = _tmp_3 != 0;
        final String _tmpAttr_4;
        _tmpAttr_4 = _cursor.getString(_cursorIndexOfAttr4);
        final String _tmpAttr_5;
        _tmpAttr_5 = _cursor.getString(_cursorIndexOfAttr5);
        final String _tmpAttr_6;
        _tmpAttr_6 = _cursor.getString(_cursorIndexOfAttr6);
        final String _tmpAttr_7;
        _tmpAttr_7 = _cursor.getString(_cursorIndexOfAttr7);
        final String _tmpUnit;
        _tmpUnit = _cursor.getString(_cursorIndexOfUnit);
        final boolean _tmpTtl;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfTtl);
        _tmpTtl = _tmp_4 != 0;
        final String _tmpTtl_start_date;
        _tmpTtl_start_date = _cursor.getString(_cursorIndexOfTtlStartDate);
        final String _tmpTtl_start_time;
        _tmpTtl_start_time = _cursor.getString(_cursorIndexOfTtlStartTime);
        final String _tmpTtl_end_date;
        _tmpTtl_end_date = _cursor.getString(_cursorIndexOfTtlEndDate);
        final String _tmpTtl_end_time;
        _tmpTtl_end_time = _cursor.getString(_cursorIndexOfTtlEndTime);
        final boolean _tmpMute;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfMute);
        _tmpMute = _tmp_5 != 0;
        final int _tmpRefresh;
        _tmpRefresh = _cursor.getInt(_cursorIndexOfRefresh);
        final int _tmpZoom_factor;
        _tmpZoom_factor = _cursor.getInt(_cursorIndexOfZoomFactor);
        final String _tmpAudienceTargetingKey;
        // The key read back is the full stored text, not only the part the LIKE matched.
        _tmpAudienceTargetingKey = _cursor.getString(_cursorIndexOfAudienceTargetingKey);
        final boolean _tmpAudience_targeting;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfAudienceTargeting);
        // This is always true for rows returned here, since the WHERE clause requires
        // audience_targeting = 1.
        _tmpAudience_targeting = _tmp_6 != 0;
        _item = new Media(_tmpId,_tmpSrc,_tmpSrcNoCache,_tmpFilename,_tmpMedia_name,_tmpJavascript,_tmpTags,_tmpMd5,_tmpType,_tmpDataType,_tmpDuration,_tmpSort,_tmpStretchToFit,_tmpEnable_proof_of_play,_tmpPlayback_quota,_tmpPlayback_quote_limit,_tmpPlayback_daily_limit,_tmpLayer_id,_tmpLayout_id,_tmpPlaylist_id,_tmpPlaylist_name,_tmpAttr_1,_tmpAttr_2,_tmpAttr_3,_tmpAttr_4,_tmpAttr_5,_tmpAttr_6,_tmpAttr_7,_tmpUnit,_tmpTtl,_tmpTtl_start_date,_tmpTtl_start_time,_tmpTtl_end_date,_tmpTtl_end_time,_tmpMute,_tmpRefresh,_tmpZoom_factor,_tmpAudienceTargetingKey,_tmpAudience_targeting);
        final String _tmpPlayerQuery;
        _tmpPlayerQuery = _cursor.getString(_cursorIndexOfPlayerQuery);
        _item.setPlayerQuery(_tmpPlayerQuery);
        final String _tmpAppPayload;
        _tmpAppPayload = _cursor.getString(_cursorIndexOfAppPayload);
        _item.setAppPayload(_tmpAppPayload);
        _result.add(_item);
      }
      // Each call returns a new list. It is empty when no row passes all three filters.
      return _result;
    } finally {
      // Cleanup matches the other readers: cursor first, then the pooled query object.
      _cursor.close();
      _statement.release();
    }
  }
}
