/*
 * createOpenHelper wires Room's RoomOpenHelper to this schema. On a new file it runs
 * createAllTables and records IDENTITY_HASH; on every open it hands the connection to the
 * invalidation tracker and then to the registered callbacks. The layer and playlist DAOs are built
 * lazily under the instance lock, while the media DAOs stay abstract for subclasses to supply.
 * clearAllTables empties all four tables, mediastat included, in a single transaction.
 */
package roomdb;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

/**
 * The schema FlexiDB and TempDB share (tables media, mediastat, playlist and layer, version 1), kept
 * by hand in the style of the generated *_Impl files, and the layer and playlist DAOs both share;
 * their _Impl subclasses add the media DAOs.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public abstract class PlayerDatabase extends RoomDatabase {
    // Written into room_master_table when the tables are created, and passed to RoomOpenHelper as
    // both the identity and the legacy hash. On each open Room compares it with the stored value,
    // so changing it makes files created with the old value fail to open.
    private static final String IDENTITY_HASH = "9d1c53a4f0e6b27d8a3e5c1f7b4d2e60";

    public abstract MediaDao mediaDao();

    public abstract MediaStatDao mediaStatDao();

    private LayerDao _layerDao;
    private PlaylistDao _playlistDao;

    // Synchronized, so two threads asking at once share one LayerDao_Impl; it is created on the
    // first call and reused afterwards.
    public synchronized LayerDao layerDao() {
        if (_layerDao == null) {
            _layerDao = new LayerDao_Impl(this);
        }
        return _layerDao;
    }

    public synchronized PlaylistDao playlistDao() {
        if (_playlistDao == null) {
            _playlistDao = new PlaylistDao_Impl(this);
        }
        return _playlistDao;
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 1 is the schema version RoomOpenHelper checks against the file; it matches the
        // version TempDB declares.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Primitive fields map to INTEGER NOT NULL columns and object fields to nullable
                // TEXT; id is a TEXT primary key, so no two media rows can share an id.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `media` (`id` TEXT NOT NULL, `src` TEXT, `srcNoCache` TEXT, `filename` TEXT, `media_name` TEXT, `javascript` TEXT, `tags` TEXT, `md5` TEXT, `type` TEXT, `dataType` TEXT, `duration` INTEGER NOT NULL, `layer_id` TEXT, `layout_id` TEXT, `playlist_id` TEXT, `playlist_name` TEXT, `sort` INTEGER NOT NULL, `stretchToFit` INTEGER NOT NULL, `enableProofOfPlay` INTEGER NOT NULL, `playbackQuoteLimit` INTEGER NOT NULL, `playbackDailyLimit` INTEGER NOT NULL, `playbackQuota` INTEGER NOT NULL, `ttl` INTEGER NOT NULL, `ttl_start_date` TEXT, `ttl_start_time` TEXT, `ttl_end_date` TEXT, `ttl_end_time` TEXT, `attr_1` TEXT, `attr_2` TEXT, `attr_3` INTEGER NOT NULL, `attr_4` TEXT, `attr_5` TEXT, `attr_6` TEXT, `attr_7` TEXT, `unit` TEXT, `mute` INTEGER NOT NULL, `refresh` INTEGER NOT NULL, `zoom_factor` INTEGER NOT NULL, `audienceTargetingKey` TEXT, `audience_targeting` INTEGER NOT NULL, `playerQuery` TEXT, `appPayload` TEXT, PRIMARY KEY(`id`))");
                // AUTOINCREMENT makes SQLite hand out ever larger ids and never reuse the id of a
                // deleted row, so a stat id, once deleted, never comes back.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `mediastat` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `media_id` TEXT, `media_name` TEXT, `tags` TEXT, `media_type` TEXT, `view_timestamp` INTEGER NOT NULL, `view_datetime` TEXT, `duration_secs` INTEGER NOT NULL, `playlist_id` TEXT, `playlist_name` TEXT, `play_count` INTEGER NOT NULL, `playbackQuoteLimit` INTEGER NOT NULL, `playbackDailyLimit` INTEGER NOT NULL, `playbackQuota` INTEGER NOT NULL, `exit_timestamp` INTEGER NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `playlist` (`id` TEXT NOT NULL, `name` TEXT, `current` INTEGER NOT NULL, `is_screen_saver` INTEGER NOT NULL, `manual_control` INTEGER NOT NULL, `shuffle_play` INTEGER NOT NULL, `reset_timeout` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `layer` (`id` TEXT NOT NULL, `layout_id` TEXT, `playlist_id` TEXT, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, `left_pos` INTEGER NOT NULL, `top_pos` INTEGER NOT NULL, `transition` TEXT, `show_nav` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                // Room's bookkeeping table: the single row with id 42 holds the identity hash, and
                // INSERT OR REPLACE keeps it a single row if this runs again.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"" + IDENTITY_HASH + "\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // room_master_table is left in place; only the four entity tables are dropped.
                _db.execSQL("DROP TABLE IF EXISTS `media`");
                _db.execSQL("DROP TABLE IF EXISTS `mediastat`");
                _db.execSQL("DROP TABLE IF EXISTS `playlist`");
                _db.execSQL("DROP TABLE IF EXISTS `layer`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                // mCallbacks holds the callbacks added to the database builder and is null when
                // none were added.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase is set first and the invalidation tracker initialised next, so the
                // callbacks run last against a database whose change tracking is already in place.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }
        }, IDENTITY_HASH, IDENTITY_HASH);
        // The helper opens the file under the name the builder was given (flexi_db or temp_db from
        // Repository), through the configured factory.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Only writes to the tables named here notify Room's observers.
        return new InvalidationTracker(this, "media", "mediastat", "playlist", "layer");
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread unless the builder allowed main-thread queries.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // If any DELETE throws, setTransactionSuccessful is never reached, so endTransaction
            // rolls all of them back.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `media`");
            _db.execSQL("DELETE FROM `mediastat`");
            _db.execSQL("DELETE FROM `playlist`");
            _db.execSQL("DELETE FROM `layer`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
        }
    }
}
