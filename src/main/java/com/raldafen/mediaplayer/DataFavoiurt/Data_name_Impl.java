/*
 * Backs the music12 table with Room. Room calls createOpenHelper to build the SQLite helper, whose
 * delegate creates the table and its index on a fresh database, compares the live schema with the
 * expected one on each open, and drops the table on a destructive migration. onOpen stores the
 * opened database and starts the invalidation tracker, which getAll in mDao_Impl needs for its
 * LiveData refreshes.
 */
package com.raldafen.mediaplayer.DataFavoiurt;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Room database holding the single table music12. The delegate below creates, checks and drops
 * that table, and the DAO is built lazily by dao().
 */
public final class Data_name_Impl extends Data_name {
    /**
     * Volatile so that a DAO published by one thread inside the synchronized block in dao() is
     * seen fully built by threads taking the unlocked fast path.
     */
    private volatile mDao _mDao;

    protected InvalidationTracker createInvalidationTracker() {
        // Tracks only music12, with no shadow-table or view mappings; LiveData queries over that
        // table are refreshed when it reports a change.
        return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "music12");
    }

    public void clearAllTables() {
        // Throws when called on the main thread unless the builder allowed main-thread queries.
        super.assertNotMainThread();
        SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `music12`");
            super.setTransactionSuccessful();
        } finally {
            // The checkpoint and VACUUM run after the transaction ends because VACUUM cannot run
            // inside a transaction; the inTransaction check skips it while a caller's outer
            // transaction is still open.
            super.endTransaction();
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    /**
     * Double-checked locking: the unlocked read returns the cached DAO cheaply, and the second
     * check under the lock keeps two racing threads from each building an mDao_Impl.
     */
    public mDao dao() {
        mDao dao;
        if (this._mDao != null) {
            return this._mDao;
        }
        synchronized (this) {
            if (this._mDao == null) {
                this._mDao = new mDao_Impl(this);
            }
            dao = this._mDao;
        }
        return dao;
    }

    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Schema version 3 is passed to the delegate; the first hash string is compared with the
        // one stored in room_master_table to tell whether the on-disk schema matches this code.
        return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
            public void createAllTables(SupportSQLiteDatabase _db) {
                // creation_date is the text primary key, so each row needs a distinct, non-null
                // value there; the extra index on that same column is also checked by
                // onValidateSchema.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `music12` (`creation_date` TEXT NOT NULL, `contents` INTEGER NOT NULL, `id_music` INTEGER NOT NULL, `image_url` TEXT NOT NULL, `creator_id` INTEGER NOT NULL, `joker` INTEGER NOT NULL, `artist` TEXT NOT NULL, PRIMARY KEY(`creation_date`))");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_music12_creation_date` ON `music12` (`creation_date`)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Stores the identity hash in the fixed row 42 so that later opens can compare it.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '69221093070d127fb11460faf2163c76')");
            }

            // Runs on a destructive migration; registered callbacks hear of it only after music12
            // is gone.
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `music12`");
                if (Data_name_Impl.this.mCallbacks != null) {
                    int _size = Data_name_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((RoomDatabase.Callback) Data_name_Impl.this.mCallbacks.get(_i)).onDestructiveMigration(_db);
                    }
                }
            }

            protected void onCreate(SupportSQLiteDatabase _db) {
                if (Data_name_Impl.this.mCallbacks != null) {
                    int _size = Data_name_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((RoomDatabase.Callback) Data_name_Impl.this.mCallbacks.get(_i)).onCreate(_db);
                    }
                }
            }

            public void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase is set before the tracker is initialised and before callbacks run, so
                // both see the open database.
                Data_name_Impl.this.mDatabase = _db;
                Data_name_Impl.this.internalInitInvalidationTracker(_db);
                if (Data_name_Impl.this.mCallbacks != null) {
                    int _size = Data_name_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((RoomDatabase.Callback) Data_name_Impl.this.mCallbacks.get(_i)).onOpen(_db);
                    }
                }
            }

            public void onPreMigrate(SupportSQLiteDatabase _db) {
                DBUtil.dropFtsSyncTriggers(_db);
            }

            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            // Builds the expected table description (column name, type, not-null flag and
            // primary-key position, where 1 marks creation_date and 0 the rest) and compares it
            // with what TableInfo.read finds on disk; on a mismatch the message lists both.
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                HashMap<String, TableInfo.Column> _columnsMusic12 = new HashMap<>(7);
                _columnsMusic12.put("creation_date", new TableInfo.Column("creation_date", "TEXT", true, 1, (String) null, 1));
                _columnsMusic12.put("contents", new TableInfo.Column("contents", "INTEGER", true, 0, (String) null, 1));
                _columnsMusic12.put("id_music", new TableInfo.Column("id_music", "INTEGER", true, 0, (String) null, 1));
                _columnsMusic12.put("image_url", new TableInfo.Column("image_url", "TEXT", true, 0, (String) null, 1));
                _columnsMusic12.put("creator_id", new TableInfo.Column("creator_id", "INTEGER", true, 0, (String) null, 1));
                _columnsMusic12.put("joker", new TableInfo.Column("joker", "INTEGER", true, 0, (String) null, 1));
                _columnsMusic12.put("artist", new TableInfo.Column("artist", "TEXT", true, 0, (String) null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysMusic12 = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesMusic12 = new HashSet<>(1);
                _indicesMusic12.add(new TableInfo.Index("index_music12_creation_date", false, Arrays.asList(new String[]{"creation_date"})));
                TableInfo _infoMusic12 = new TableInfo("music12", _columnsMusic12, _foreignKeysMusic12, _indicesMusic12);
                TableInfo _existingMusic12 = TableInfo.read(_db, "music12");
                if (_infoMusic12.equals(_existingMusic12)) {
                    return new RoomOpenHelper.ValidationResult(true, (String) null);
                }
                return new RoomOpenHelper.ValidationResult(false, "music12(com.raldafen.mediaplayer.DataFavoiurt.Music).\n Expected:\n" + _infoMusic12 + "\n Found:\n" + _existingMusic12);
            }
        }, "69221093070d127fb11460faf2163c76", "26cb480f9a4e235fa4a662ac1663e1e0")).build());
    }
}
