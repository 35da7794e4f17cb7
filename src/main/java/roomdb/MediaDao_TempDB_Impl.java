/*
 * Stores, changes, deletes and reads rows of the media table through the Room database handle
 * passed to the constructor. The constructor builds four reusable write helpers: an
 * insert-or-replace statement, a delete-by-id statement, an update-by-id statement and a statement
 * that empties the table. Each write method wraps its helper in a transaction, so a list write
 * that throws part way leaves no partial change behind. The four read methods bind their arguments
 * into a pooled query, walk the cursor and rebuild Media objects column by column, and every one
 * of them orders its rows by sort. Writes bind 41 columns by position, so each SQL column list and
 * the matching bind indexes must be changed together.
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
 * Implements MediaDao against the media table: writes go through the adapters built in the
 * constructor, and each read builds its own query, maps every cursor row to a Media and frees the
 * cursor and query before returning.
 */
public final class MediaDao_TempDB_Impl implements MediaDao {
  /**
   * Database handle shared by all adapters and queries; every write method opens and closes its
   * transaction on it, and every read runs its cursor through it.
   */
  private final RoomDatabase __db;

  /**
   * Binds all 41 Media columns into the INSERT OR REPLACE statement; both insert overloads use it,
   * one for a whole list and one for a single entity with its row id returned.
   */
  private final EntityInsertionAdapter __insertionAdapterOfMedia;

  /**
   * Binds only the id into the delete-by-id statement; used by delete(List) to remove each given
   * entity's row.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfMedia;

  /**
   * Binds the 41 SET values plus the id for the WHERE clause; used by update(List) to overwrite
   * rows that already exist.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfMedia;

  /**
   * Parameterless statement that removes every media row; each delete() call acquires it and hands
   * it back when done, so the same compiled statement can serve later calls.
   */
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  /**
   * Nothing is read or written here; the adapters only hold their SQL text and binding rules until
   * a DAO method uses them, so building this object has no effect on the table.
   */
  public MediaDao_TempDB_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The adapter asks createQuery for the SQL text and calls bind once per entity before each
    // execution, so one prepared statement is reused for every row of a list insert.
    this.__insertionAdapterOfMedia = new EntityInsertionAdapter<Media>(__db) {
      @Override
      public String createQuery() {
        // Placeholder n takes the n-th column of the list. With OR REPLACE, a new row that breaks
        // a uniqueness or primary-key constraint causes the conflicting row to be deleted and the
        // new one inserted in its place, instead of raising an error.
        return "INSERT OR REPLACE INTO `media`(`id`,`src`,`srcNoCache`,`filename`,`media_name`,`javascript`,`tags`,`md5`,`type`,`dataType`,`duration`,`layer_id`,`layout_id`,`playlist_id`,`playlist_name`,`sort`,`stretchToFit`,`enableProofOfPlay`,`playbackQuoteLimit`,`playbackDailyLimit`,`playbackQuota`,`ttl`,`ttl_start_date`,`ttl_start_time`,`ttl_end_date`,`ttl_end_time`,`attr_1`,`attr_2`,`attr_3`,`attr_4`,`attr_5`,`attr_6`,`attr_7`,`unit`,`mute`,`refresh`,`zoom_factor`,`audienceTargetingKey`,`audience_targeting`,`playerQuery`,`appPayload`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Media value) {
        // Pattern used for every nullable text column: a null field is stored as SQL NULL,
        // anything else as text.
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
        // duration is a primitive and cannot be null, so it is bound directly with no check; the
        // same holds for sort, the two playback limits, refresh and zoom_factor.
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
        // Booleans are stored as integers, true as 1 and false as 0; the read methods turn any
        // nonzero value back into true, so a stored flag survives the round trip unchanged.
        _tmp = value.getStretchToFit() ? 1 : 0;
        stmt.bindLong(17, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isEnable_proof_of_play() ? 1 : 0;
        stmt.bindLong(18, _tmp_1);
        // Positions 19 and 20 follow this statement's column list, playbackQuoteLimit then
        // playbackDailyLimit, which differs from the order in the SELECT statements; reads look
        // columns up by name, so the two orders need not match.
        stmt.bindLong(19, value.getPlayback_quote_limit());
        stmt.bindLong(20, value.getPlayback_daily_limit());
        final int _tmp_2;
        _tmp_2 = value.isPlayback_quota() ? 1 : 0;
        stmt.bindLong(21, _tmp_2);
        final int _tmp_3;
        // ttl is a flag stored as 0 or 1, while the four ttl_ columns bound after it hold text
        // values.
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
        // attr_3 is the only one of the seven attr_ columns that holds a boolean; it is stored as
        // 0 or 1 while the others are nullable text.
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
        // refresh and zoom_factor are ints widened to long for binding, which loses nothing.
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
        // appPayload takes the 41st and last placeholder; adding a column means growing the column
        // list, the count of question marks and this sequence of binds together.
        if (value.getAppPayload() == null) {
          stmt.bindNull(41);
        } else {
          stmt.bindString(41, value.getAppPayload());
        }
      }
    };
    // Deletes one row per entity, matching only on id; every other field of the entity is ignored.
    this.__deletionAdapterOfMedia = new EntityDeletionOrUpdateAdapter<Media>(__db) {
      @Override
      public String createQuery() {
        // A Media whose id is null is bound as NULL, and a comparison with NULL is never true in
        // SQL, so such an entity deletes nothing.
        return "DELETE FROM `media` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Media value) {
        // Only the key is bound, so an entity whose other fields differ from the stored row still
        // removes that row.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    // Overwrites an existing row with all 41 values of the entity, locating the row by its id.
    this.__updateAdapterOfMedia = new EntityDeletionOrUpdateAdapter<Media>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation stop the statement and throw; because update(List)
        // marks the transaction successful only after every entity is handled, that exception also
        // rolls back rows already updated in the same call. An entity whose id matches no row
        // changes nothing and raises no error.
        return "UPDATE OR ABORT `media` SET `id` = ?,`src` = ?,`srcNoCache` = ?,`filename` = ?,`media_name` = ?,`javascript` = ?,`tags` = ?,`md5` = ?,`type` = ?,`dataType` = ?,`duration` = ?,`layer_id` = ?,`layout_id` = ?,`playlist_id` = ?,`playlist_name` = ?,`sort` = ?,`stretchToFit` = ?,`enableProofOfPlay` = ?,`playbackQuoteLimit` = ?,`playbackDailyLimit` = ?,`playbackQuota` = ?,`ttl` = ?,`ttl_start_date` = ?,`ttl_start_time` = ?,`ttl_end_date` = ?,`ttl_end_time` = ?,`attr_1` = ?,`attr_2` = ?,`attr_3` = ?,`attr_4` = ?,`attr_5` = ?,`attr_6` = ?,`attr_7` = ?,`unit` = ?,`mute` = ?,`refresh` = ?,`zoom_factor` = ?,`audienceTargetingKey` = ?,`audience_targeting` = ?,`playerQuery` = ?,`appPayload` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Media value) {
        // The first 41 binds repeat the insert binding one for one, so the SET list stays in step
        // with the INSERT column list.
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
        // The 42nd placeholder is the WHERE id, bound from the same getId as the first, so an
        // update rewrites a row's id with its own value and can never change which id a row has.
        if (value.getId() == null) {
          stmt.bindNull(42);
        } else {
          stmt.bindString(42, value.getId());
        }
      }
    };
    // Holds one reusable statement that empties the table; acquire hands it out and release
    // returns it for the next call.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so every row of media is removed regardless of playlist or layout.
        final String _query = "DELETE FROM media";
        return _query;
      }
    };
  }

  /**
   * Inserts the whole list in one transaction, so either every row is written or, if any insert
   * throws, none is; an empty list commits with no change.
   */
  @Override
  public void insert(final List<Media> val) {
    // The transaction starts before any row is bound so that all inserts commit together instead
    // of one by one.
    __db.beginTransaction();
    try {
      __insertionAdapterOfMedia.insert(val);
      // Marks success only after every row is inserted; an exception skips this line, and
      // endTransaction then rolls the whole list back.
      __db.setTransactionSuccessful();
    } finally {
      // Runs on both the normal and the exception path, so the transaction is always closed and
      // the database is never left inside it.
      __db.endTransaction();
    }
  }

  /**
   * Inserts one entity and returns the SQLite row id that the insert produced, with the same
   * replace-on-conflict rule as the list insert.
   */
  @Override
  public long insert(final Media val) {
    __db.beginTransaction();
    try {
      // The id is captured before the commit but only reaches the caller after the finally block
      // has ended the transaction; if the insert throws, nothing is returned and the change is
      // rolled back.
      long _result = __insertionAdapterOfMedia.insertAndReturnId(val);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes the row of each given entity by its id inside one transaction; if any delete throws,
   * the rows already deleted in this call are restored.
   */
  @Override
  public void delete(final List<Media> val) {
    __db.beginTransaction();
    try {
      // handleMultiple binds and runs the delete once per entity; the count of affected rows it
      // yields is not passed on, so callers cannot tell how many rows matched.
      __deletionAdapterOfMedia.handleMultiple(val);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Overwrites the stored row of each given entity inside one transaction; entities whose id is
   * not in the table are skipped without error.
   */
  @Override
  public void update(final List<Media> val) {
    __db.beginTransaction();
    try {
      // The affected-row count is discarded here as well, so a list whose ids match nothing looks
      // the same to the caller as a successful update.
      __updateAdapterOfMedia.handleMultiple(val);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Empties the media table in one transaction, using the shared statement built in the
   * constructor.
   */
  @Override
  public void delete() {
    // The statement is taken before the transaction begins and handed back only after the
    // transaction ends, in the finally block, so it is returned whether the delete succeeds or
    // throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      // Removes every row; the number of deleted rows returned here is not used.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Releasing after endTransaction keeps the statement out of the pool until the work it did
      // has been committed or rolled back.
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  /**
   * Returns the rows whose layer_id, layout_id and playlist_id all equal the arguments, in
   * ascending sort order. For example, arguments L1, Y1, P1 exclude a row with L1 and P1 but
   * another layout. A null argument is bound as NULL, and since an equals test against NULL is
   * never true, the result is then an empty list.
   */
  @Override
  public List<Media> loadMedia(String layer_id, String layout_id, String playlist_id) {
    // Unlike the other reads this one has no DISTINCT; rows that share a sort value come back in
    // an order SQL does not fix.
    final String _sql = "SELECT id,src,srcNoCache,filename,media_name,javascript,tags,md5,type,dataType,duration,sort,stretchToFit,enableProofOfPlay,playbackQuota,playbackQuoteLimit,playbackDailyLimit,layer_id,layout_id,playlist_id,playlist_name,attr_1,attr_2,attr_3,attr_4,attr_5,attr_6,attr_7,unit,ttl,ttl_start_date,ttl_start_time,ttl_end_date,ttl_end_time,mute,refresh,zoom_factor,audienceTargetingKey,audience_targeting,playerQuery,appPayload FROM media WHERE layer_id=? AND layout_id=? AND playlist_id=? ORDER BY sort";
    // The second argument is the number of question marks in the SQL; the query object comes from
    // a shared pool and must be released, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    // Bind positions are 1-based and follow the placeholders from left to right: layer first,
    // layout second, playlist third.
    int _argIndex = 1;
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
    // The query runs outside any transaction; the cursor it returns belongs to this method and is
    // closed in the finally block.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Every column position is looked up by name once, before the loop, so the row mapping does
      // not depend on the SELECT order; a column missing from the result makes
      // getColumnIndexOrThrow throw IllegalArgumentException.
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
      // Sized to the row count so the list does not need to grow while filling.
      final List<Media> _result = new ArrayList<Media>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits each row once and returns
      // false right away on an empty result, which yields an empty list and never null.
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
        // duration and sort are read as long, matching the long values the Media constructor takes
        // for them.
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        final long _tmpSort;
        _tmpSort = _cursor.getLong(_cursorIndexOfSort);
        final boolean _tmpStretchToFit;
        final int _tmp;
        // The stored integer becomes a boolean by comparing with zero: 1 reads as true and 0 as
        // false, undoing the 1 or 0 written by the insert and update binds.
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
        // The two playback limits are read as int, matching the int getters whose values the write
        // binds widen to long.
        _tmpPlayback_quote_limit = _cursor.getInt(_cursorIndexOfPlaybackQuoteLimit);
        final int _tmpPlayback_daily_limit;
        _tmpPlayback_daily_limit = _cursor.getInt(_cursorIndexOfPlaybackDailyLimit);
        final String _tmpLayer_id;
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
        // The constructor takes 39 values in its own order, which differs from both the SELECT
        // order and the insert order; the arguments are positional, so two swapped values of the
        // same type would compile without complaint.
        _item = new Media(_tmpId,_tmpSrc,_tmpSrcNoCache,_tmpFilename,_tmpMedia_name,_tmpJavascript,_tmpTags,_tmpMd5,_tmpType,_tmpDataType,_tmpDuration,_tmpSort,_tmpStretchToFit,_tmpEnable_proof_of_play,_tmpPlayback_quota,_tmpPlayback_quote_limit,_tmpPlayback_daily_limit,_tmpLayer_id,_tmpLayout_id,_tmpPlaylist_id,_tmpPlaylist_name,_tmpAttr_1,_tmpAttr_2,_tmpAttr_3,_tmpAttr_4,_tmpAttr_5,_tmpAttr_6,_tmpAttr_7,_tmpUnit,_tmpTtl,_tmpTtl_start_date,_tmpTtl_start_time,_tmpTtl_end_date,_tmpTtl_end_time,_tmpMute,_tmpRefresh,_tmpZoom_factor,_tmpAudienceTargetingKey,_tmpAudience_targeting);
        final String tmpPlayerQuery;
        tmpPlayerQuery = _cursor.getString(_cursorIndexOfPlayerQuery);
        // playerQuery and appPayload are not constructor parameters, so they are set on the built
        // object afterwards; leaving out these setters would return them as whatever Media
        // defaults to.
        _item.setPlayerQuery(tmpPlayerQuery);
        final String tmpAppPayload;
        tmpAppPayload = _cursor.getString(_cursorIndexOfAppPayload);
        _item.setAppPayload(tmpAppPayload);
        _result.add(_item);
      }
      // The list keeps cursor order, which is ascending sort.
      return _result;
    } finally {
      // The cursor is closed before the query goes back to its pool; both steps are in finally, so
      // an exception while mapping a row still frees them.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the rows of two playlists, current and next, merged into one list ordered by sort
   * rather than grouped by playlist. For example, current rows with sort 1 and 3 and a next row
   * with sort 2 come back as 1, 2, 3 with the next row in the middle. Passing the same id twice
   * returns each row once, and a null argument simply contributes no rows.
   */
  @Override
  public List<Media> getCurrentandNextScheduleMedia(String current, String next) {
    // DISTINCT drops only rows that are identical in every selected column; the id is written as
    // media.id, but the result column is still named id, which is the name the lookup below uses.
    final String _sql = "SELECT DISTINCT media.id,src,srcNoCache,filename,media_name,javascript,tags,md5,type,dataType,duration,sort,stretchToFit,enableProofOfPlay,playbackQuota,playbackQuoteLimit,playbackDailyLimit,layer_id,layout_id,playlist_id,playlist_name,attr_1,attr_2,attr_3,attr_4,attr_5,attr_6,attr_7,unit,ttl,ttl_start_date,ttl_start_time,ttl_end_date,ttl_end_time,mute,refresh,zoom_factor,audienceTargetingKey,audience_targeting,playerQuery,appPayload FROM media WHERE media.playlist_id=? OR media.playlist_id=? ORDER BY sort";
    // Two placeholders, current then next, bound in that order.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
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
      // Positions are resolved by name, as in loadMedia; the qualified media.id in the SELECT is
      // found under the plain name id.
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
      // Sized to the row count; an empty result gives an empty list, never null.
      final List<Media> _result = new ArrayList<Media>(_cursor.getCount());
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
        // Flags are decoded exactly as in loadMedia: any nonzero integer reads as true.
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
        // Same positional constructor call as in loadMedia, so a change to the Media constructor
        // must be made in all four read methods.
        _item = new Media(_tmpId,_tmpSrc,_tmpSrcNoCache,_tmpFilename,_tmpMedia_name,_tmpJavascript,_tmpTags,_tmpMd5,_tmpType,_tmpDataType,_tmpDuration,_tmpSort,_tmpStretchToFit,_tmpEnable_proof_of_play,_tmpPlayback_quota,_tmpPlayback_quote_limit,_tmpPlayback_daily_limit,_tmpLayer_id,_tmpLayout_id,_tmpPlaylist_id,_tmpPlaylist_name,_tmpAttr_1,_tmpAttr_2,_tmpAttr_3,_tmpAttr_4,_tmpAttr_5,_tmpAttr_6,_tmpAttr_7,_tmpUnit,_tmpTtl,_tmpTtl_start_date,_tmpTtl_start_time,_tmpTtl_end_date,_tmpTtl_end_time,_tmpMute,_tmpRefresh,_tmpZoom_factor,_tmpAudienceTargetingKey,_tmpAudience_targeting);
        final String tmpPlayerQuery;
        tmpPlayerQuery = _cursor.getString(_cursorIndexOfPlayerQuery);
        // playerQuery and appPayload are set after construction, as in the other reads.
        _item.setPlayerQuery(tmpPlayerQuery);
        final String tmpAppPayload;
        tmpAppPayload = _cursor.getString(_cursorIndexOfAppPayload);
        _item.setAppPayload(tmpAppPayload);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cursor and pooled query are freed in finally whether mapping succeeds or throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the media of one playlist chosen by a subquery: the first playlist row with current
   * equal to 1 and is_screen_saver equal to 0. LIMIT 1 has no ORDER BY, so when several playlists
   * qualify, which one is used is not fixed. When none qualifies the subquery yields NULL, no
   * comparison matches and the list is empty.
   */
  @Override
  public List<Media> getMediaForDefaultPlaylist() {
    // The join condition names no column of playlist, so each media row of the chosen playlist is
    // paired with every playlist row; DISTINCT then folds those copies back to one. For example, 3
    // playlist rows and 2 matching media rows make 6 joined rows and 2 returned items. The id is
    // written as media.id because playlist also has an id column, which would make a plain id
    // ambiguous.
    final String _sql = "SELECT DISTINCT media.id,src,srcNoCache,filename,media_name,javascript,tags,md5,type,dataType,duration,sort,stretchToFit,enableProofOfPlay,playbackQuota,playbackQuoteLimit,playbackDailyLimit,layer_id,layout_id,playlist_id,playlist_name,attr_1,attr_2,attr_3,attr_4,attr_5,attr_6,attr_7,unit,ttl,ttl_start_date,ttl_start_time,ttl_end_date,ttl_end_time,mute,refresh,zoom_factor,audienceTargetingKey,audience_targeting,playerQuery,appPayload FROM media inner join playlist ON playlist_id=(select id from playlist where current=1 AND is_screen_saver=0 LIMIT 1) ORDER BY sort";
    // No placeholders, so the argument count is 0; the query still comes from the pool and is
    // released in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // The qualified media.id is found under the plain name id, as in the other reads.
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
      // Sized to the row count after DISTINCT, so duplicates from the join do not inflate it.
      final List<Media> _result = new ArrayList<Media>(_cursor.getCount());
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
        // Nonzero stored integers read as true, matching the 1 or 0 written by the binds.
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
        // Same positional constructor call as in the other reads; the fields come only from media
        // columns, never from the joined playlist row.
        _item = new Media(_tmpId,_tmpSrc,_tmpSrcNoCache,_tmpFilename,_tmpMedia_name,_tmpJavascript,_tmpTags,_tmpMd5,_tmpType,_tmpDataType,_tmpDuration,_tmpSort,_tmpStretchToFit,_tmpEnable_proof_of_play,_tmpPlayback_quota,_tmpPlayback_quote_limit,_tmpPlayback_daily_limit,_tmpLayer_id,_tmpLayout_id,_tmpPlaylist_id,_tmpPlaylist_name,_tmpAttr_1,_tmpAttr_2,_tmpAttr_3,_tmpAttr_4,_tmpAttr_5,_tmpAttr_6,_tmpAttr_7,_tmpUnit,_tmpTtl,_tmpTtl_start_date,_tmpTtl_start_time,_tmpTtl_end_date,_tmpTtl_end_time,_tmpMute,_tmpRefresh,_tmpZoom_factor,_tmpAudienceTargetingKey,_tmpAudience_targeting);
        final String tmpPlayerQuery;
        tmpPlayerQuery = _cursor.getString(_cursorIndexOfPlayerQuery);
        // The two fields outside the constructor are set afterwards, as elsewhere.
        _item.setPlayerQuery(tmpPlayerQuery);
        final String tmpAppPayload;
        tmpAppPayload = _cursor.getString(_cursorIndexOfAppPayload);
        _item.setAppPayload(tmpAppPayload);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cursor closed, then the pooled query released, on every path.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the rows of one playlist whose audience_targeting flag is 1 and whose
   * audienceTargetingKey contains key anywhere in its text. For example, key A matches a stored
   * key A,B and also CAB. SQLite's LIKE ignores case for ASCII letters by default, so a also
   * matches A, and any percent sign or underscore inside key acts as a wildcard. A null key makes
   * the whole pattern NULL, so nothing matches; rows whose stored key is NULL never match either.
   */
  @Override
  public List<Media> loadAudienceMedia(String playlist_id, String key) {
    // The pattern is built in SQL by concatenating percent signs around the bound key, so key
    // stays a bound parameter rather than being spliced into the SQL text.
    final String _sql = "SELECT DISTINCT media.id,src,srcNoCache,filename,media_name,javascript,tags,md5,type,dataType,duration,sort,stretchToFit,enableProofOfPlay,playbackQuota,playbackQuoteLimit,playbackDailyLimit,layer_id,layout_id,playlist_id,playlist_name,attr_1,attr_2,attr_3,attr_4,attr_5,attr_6,attr_7,unit,ttl,ttl_start_date,ttl_start_time,ttl_end_date,ttl_end_time,mute,refresh,zoom_factor,audienceTargetingKey,audience_targeting,playerQuery,appPayload FROM media WHERE playlist_id=? AND audience_targeting = 1 AND audienceTargetingKey LIKE '%' || ? || '%' ORDER BY sort";
    // Two placeholders: the playlist id first, the key second.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (playlist_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, playlist_id);
    }
    _argIndex = 2;
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    // Runs outside any transaction; the cursor is closed in finally.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Positions are resolved by name before the loop, with media.id found under the plain name
      // id.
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
      // Sized to the row count; no matching rows gives an empty list.
      final List<Media> _result = new ArrayList<Media>(_cursor.getCount());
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
        // Every returned row has audience_targeting stored as 1, so this flag always decodes to
        // true in this method's results.
        _tmpAudience_targeting = _tmp_6 != 0;
        // Same positional constructor call as in the other three reads.
        _item = new Media(_tmpId,_tmpSrc,_tmpSrcNoCache,_tmpFilename,_tmpMedia_name,_tmpJavascript,_tmpTags,_tmpMd5,_tmpType,_tmpDataType,_tmpDuration,_tmpSort,_tmpStretchToFit,_tmpEnable_proof_of_play,_tmpPlayback_quota,_tmpPlayback_quote_limit,_tmpPlayback_daily_limit,_tmpLayer_id,_tmpLayout_id,_tmpPlaylist_id,_tmpPlaylist_name,_tmpAttr_1,_tmpAttr_2,_tmpAttr_3,_tmpAttr_4,_tmpAttr_5,_tmpAttr_6,_tmpAttr_7,_tmpUnit,_tmpTtl,_tmpTtl_start_date,_tmpTtl_start_time,_tmpTtl_end_date,_tmpTtl_end_time,_tmpMute,_tmpRefresh,_tmpZoom_factor,_tmpAudienceTargetingKey,_tmpAudience_targeting);
        final String tmpPlayerQuery;
        tmpPlayerQuery = _cursor.getString(_cursorIndexOfPlayerQuery);
        _item.setPlayerQuery(tmpPlayerQuery);
        final String tmpAppPayload;
        tmpAppPayload = _cursor.getString(_cursorIndexOfAppPayload);
        // appPayload and playerQuery are set after construction, as in the other reads.
        _item.setAppPayload(tmpAppPayload);
        _result.add(_item);
      }
      // The list keeps cursor order, ascending by sort.
      return _result;
    } finally {
      // Cursor closed and pooled query released in finally, even when a row fails to map.
      _cursor.close();
      _statement.release();
    }
  }
}
