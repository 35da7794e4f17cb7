/*
 * Builds and manages the SQLite store behind GalmeTorDatabase, which has two tables, ai_face and
 * ai_coverage, through Room's open-helper machinery. createOpenHelper wraps a delegate that
 * creates, drops and checks those tables in a RoomOpenHelper callback, then hands that callback to
 * the helper factory from the configuration. Room calls the delegate when the file is created,
 * opened or migrated. onOpen stores the database and starts invalidation tracking over the same
 * two tables named in createInvalidationTracker. clearAllTables empties both tables in one
 * transaction, and aiFaceDao lazily builds one shared AiFaceDao bound to this database.
 */
package galmetor;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings({"unchecked", "deprecation"})
public final class GalmeTorDatabase_Impl extends GalmeTorDatabase {
    // Written at most once, under the lock in aiFaceDao; volatile so that a thread reading it
    // outside the lock sees the fully built object rather than a stale null.
    private volatile AiFaceDao _aiFaceDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The delegate's schema version is 2. The first trailing string is the same identity hash
        // that createAllTables writes into room_master_table, so any change to the tables below
        // must change both together.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // id is AUTOINCREMENT, so SQLite never reuses an id, even after clearAllTables
                // deletes every row. Every column except player_ds_id is NOT NULL, so each insert
                // must supply all of them.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `ai_face` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `person_id` INTEGER NOT NULL, `entry_time` INTEGER NOT NULL, `exit_time` INTEGER NOT NULL, `dwell_time` INTEGER NOT NULL, `attention_secs` INTEGER NOT NULL, `tracking_lost` INTEGER NOT NULL, `player_ds_id` TEXT, `last_sent_at` INTEGER NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `ai_coverage` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `start_ms` INTEGER NOT NULL, `end_ms` INTEGER NOT NULL)");
                // IF NOT EXISTS lets this run against a file that already has the tables. The
                // fixed row id 42 together with INSERT OR REPLACE keeps room_master_table at a
                // single row holding the current hash.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"4f82f1bb05b4620a03b6102ebe40ed8b\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Only the two data tables are dropped; room_master_table stays and is overwritten
                // the next time createAllTables runs.
                _db.execSQL("DROP TABLE IF EXISTS `ai_face`");
                _db.execSQL("DROP TABLE IF EXISTS `ai_coverage`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                // The callback list is checked for null, then each registered callback is run in
                // list order.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The connection is stored and tracking is initialised before any registered
                // callback gets onOpen, so a callback that queries already runs with change
                // tracking in place.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase _db) {
                // Each expected column is given as name, SQLite type, NOT NULL flag and
                // primary-key position; position 1 marks id as the only key column, and 0 means
                // the column is not part of the key.
                final HashMap<String, TableInfo.Column> _columnsAiFace = new HashMap<String, TableInfo.Column>(9);
                _columnsAiFace.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsAiFace.put("person_id", new TableInfo.Column("person_id", "INTEGER", true, 0));
                _columnsAiFace.put("entry_time", new TableInfo.Column("entry_time", "INTEGER", true, 0));
                _columnsAiFace.put("exit_time", new TableInfo.Column("exit_time", "INTEGER", true, 0));
                _columnsAiFace.put("dwell_time", new TableInfo.Column("dwell_time", "INTEGER", true, 0));
                _columnsAiFace.put("attention_secs", new TableInfo.Column("attention_secs", "INTEGER", true, 0));
                _columnsAiFace.put("tracking_lost", new TableInfo.Column("tracking_lost", "INTEGER", true, 0));
                _columnsAiFace.put("player_ds_id", new TableInfo.Column("player_ds_id", "TEXT", false, 0));
                _columnsAiFace.put("last_sent_at", new TableInfo.Column("last_sent_at", "INTEGER", true, 0));
                // The empty sets mean ai_face is expected to have no foreign keys and no indices,
                // so an index added to the table must also be listed here or validation fails.
                final HashSet<TableInfo.ForeignKey> _foreignKeysAiFace = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesAiFace = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoAiFace = new TableInfo("ai_face", _columnsAiFace, _foreignKeysAiFace, _indicesAiFace);
                final TableInfo _existingAiFace = TableInfo.read(_db, "ai_face");
                // The expected shape is compared with what TableInfo.read finds in the file. Any
                // difference, such as an extra, missing or retyped column, aborts opening with
                // both descriptions in the message.
                if (!_infoAiFace.equals(_existingAiFace)) {
                    throw new IllegalStateException("Migration didn't properly handle ai_face(galmetor.AiFace).\n"
                            + " Expected:\n" + _infoAiFace + "\n"
                            + " Found:\n" + _existingAiFace);
                }
                // ai_coverage is checked the same way, as three NOT NULL integer columns with id
                // as the key.
                final HashMap<String, TableInfo.Column> _columnsAiCoverage = new HashMap<String, TableInfo.Column>(3);
                _columnsAiCoverage.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsAiCoverage.put("start_ms", new TableInfo.Column("start_ms", "INTEGER", true, 0));
                _columnsAiCoverage.put("end_ms", new TableInfo.Column("end_ms", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysAiCoverage = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesAiCoverage = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoAiCoverage = new TableInfo("ai_coverage", _columnsAiCoverage, _foreignKeysAiCoverage, _indicesAiCoverage);
                final TableInfo _existingAiCoverage = TableInfo.read(_db, "ai_coverage");
                if (!_infoAiCoverage.equals(_existingAiCoverage)) {
                    throw new IllegalStateException("Migration didn't properly handle ai_coverage(galmetor.AiCoverage).\n"
                            + " Expected:\n" + _infoAiCoverage + "\n"
                            + " Found:\n" + _existingAiCoverage);
                }
            }
        }, "4f82f1bb05b4620a03b6102ebe40ed8b", "34e5ffb522f32155c8a17e6d62ff6181");
        // The helper is built from the caller's context and file name with the RoomOpenHelper as
        // its callback, so the create, open and migrate events above fire through whatever helper
        // factory the configuration supplies.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // These are the only tables whose writes notify observers; a table added to the schema
        // must be added here too.
        return new InvalidationTracker(this, "ai_face", "ai_coverage");
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread, because the deletes, checkpoint and VACUUM below
        // block.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // Both DELETEs run in one transaction. Either both tables are emptied, or, if one
            // statement fails, endTransaction rolls back and neither is.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `ai_face`");
            _db.execSQL("DELETE FROM `ai_coverage`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Once the transaction has ended, a full WAL checkpoint moves pending pages into the
            // main file and VACUUM then shrinks it. VACUUM is skipped while an outer transaction
            // is still open, because SQLite rejects it inside one.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public AiFaceDao aiFaceDao() {
        // Double-checked locking: the first read avoids the lock once the DAO exists, and the
        // second read inside the lock stops two threads that both saw null from each building one.
        if (_aiFaceDao != null) {
            return _aiFaceDao;
        } else {
            synchronized(this) {
                if(_aiFaceDao == null) {
                    _aiFaceDao = new AiFaceDao_Impl(this);
                }
                return _aiFaceDao;
            }
        }
    }
}
