/*
 * Maps Music objects to rows of music12 through Room adapters built once in the constructor and
 * reused for every call. insert, delete, update and deleteAll each run inside a transaction on the
 * shared database, so a failing statement rolls back. getAll returns LiveData that reruns its
 * query whenever the invalidation tracker reports a change to music12, while getById and
 * getByTitle query once and return the first matching row or null. Field order is fixed:
 * text_song, duration, id, data, type, check and artistName fill creation_date, contents,
 * id_music, image_url, creator_id, joker and artist in that order.
 */
package com.raldafen.mediaplayer.DataFavoiurt;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class mDao_Impl implements mDao {
    private final RoomDatabase __db;
    private final EntityDeletionOrUpdateAdapter<Music> __deletionAdapterOfMusic;
    private final EntityInsertionAdapter<Music> __insertionAdapterOfMusic;
    /**
     * Compiled once and handed out by acquire and release, so deleteAll does not recompile its SQL
     * on each call.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;
    private final EntityDeletionOrUpdateAdapter<Music> __updateAdapterOfMusic;

    public mDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // OR ABORT: a Music whose text_song equals an existing creation_date breaks the primary
        // key, and a null in any of the three text fields breaks NOT NULL, so the statement fails
        // and the exception reaches insert, whose transaction then rolls back.
        this.__insertionAdapterOfMusic = new EntityInsertionAdapter<Music>(__db) {
            public String createQuery() {
                return "INSERT OR ABORT INTO `music12` (`creation_date`,`contents`,`id_music`,`image_url`,`creator_id`,`joker`,`artist`) VALUES (?,?,?,?,?,?,?)";
            }

            public void bind(SupportSQLiteStatement stmt, Music value) {
                if (value.getText_song() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getText_song());
                }
                // int getters are widened to long for bindLong; indices 1 to 7 follow the column
                // list in createQuery.
                stmt.bindLong(2, (long) value.getDuration());
                stmt.bindLong(3, value.getId());
                if (value.getData() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getData());
                }
                stmt.bindLong(5, (long) value.getType());
                stmt.bindLong(6, (long) value.getCheck());
                if (value.getArtistName() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getArtistName());
                }
            }
        };
        // Deletion matches on creation_date alone; the other fields of the passed Music are
        // ignored, and a key with no row deletes nothing without error.
        this.__deletionAdapterOfMusic = new EntityDeletionOrUpdateAdapter<Music>(__db) {
            public String createQuery() {
                return "DELETE FROM `music12` WHERE `creation_date` = ?";
            }

            public void bind(SupportSQLiteStatement stmt, Music value) {
                if (value.getText_song() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getText_song());
                }
            }
        };
        // The key is bound twice, as the new creation_date in slot 1 and as the WHERE value in
        // slot 8, both from getText_song, so an update can never move a row to a different key; it
        // only rewrites the other six columns of the row with that key.
        this.__updateAdapterOfMusic = new EntityDeletionOrUpdateAdapter<Music>(__db) {
            public String createQuery() {
                return "UPDATE OR ABORT `music12` SET `creation_date` = ?,`contents` = ?,`id_music` = ?,`image_url` = ?,`creator_id` = ?,`joker` = ?,`artist` = ? WHERE `creation_date` = ?";
            }

            public void bind(SupportSQLiteStatement stmt, Music value) {
                if (value.getText_song() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getText_song());
                }
                stmt.bindLong(2, (long) value.getDuration());
                stmt.bindLong(3, value.getId());
                if (value.getData() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getData());
                }
                stmt.bindLong(5, (long) value.getType());
                stmt.bindLong(6, (long) value.getCheck());
                if (value.getArtistName() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getArtistName());
                }
                if (value.getText_song() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getText_song());
                }
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                return "DELETE FROM music12";
            }
        };
    }

    public void insert(Music music) {
        // Fails fast if called inside a suspending transaction; if the adapter throws,
        // setTransactionSuccessful is skipped and endTransaction rolls the insert back.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfMusic.insert(music);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    public void delete(Music music) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__deletionAdapterOfMusic.handle(music);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    public void update(Music music) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__updateAdapterOfMusic.handle(music);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    public void deleteAll() {
        this.__db.assertNotSuspendingTransaction();
        // The statement is taken before the transaction and given back in finally, after
        // endTransaction, so it returns to the shared pool even when the delete throws.
        SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteAll.acquire();
        this.__db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    public LiveData<List<Music>> getAll() {
        // One query object serves the LiveData for its whole life: call() reruns it on every
        // change to music12, so it is released only when the Callable is finalized, not after each
        // query.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM music12", 0);
        // false means the query is not wrapped in a transaction; the Callable runs when the
        // LiveData becomes active and again after each invalidation of music12.
        return this.__db.getInvalidationTracker().createLiveData(new String[]{"music12"}, false, new Callable<List<Music>>() {
            protected void finalize() {
                _statement.release();
            }

            public List<Music> call() throws Exception {
                Cursor _cursor = DBUtil.query(mDao_Impl.this.__db, _statement, false, null);
                try {
                    int _cursorIndexOfCreationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "creation_date");
                    int _cursorIndexOfContents = CursorUtil.getColumnIndexOrThrow(_cursor, "contents");
                    int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id_music");
                    int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
                    int _cursorIndexOfCreatorId = CursorUtil.getColumnIndexOrThrow(_cursor, "creator_id");
                    int _cursorIndexOfJoker = CursorUtil.getColumnIndexOrThrow(_cursor, "joker");
                    int _cursorIndexOfArtist = CursorUtil.getColumnIndexOrThrow(_cursor, "artist");
                    // Sized from the row count; an empty table yields an empty list, not null.
                    List<Music> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        // Constructor arguments follow the column order creation_date, contents,
                        // id_music, image_url, creator_id, joker, artist.
                        _result.add(new Music(_cursor.getString(_cursorIndexOfCreationDate), _cursor.getInt(_cursorIndexOfContents), _cursor.getInt(_cursorIndexOfId), _cursor.getString(_cursorIndexOfImageUrl), _cursor.getInt(_cursorIndexOfCreatorId), _cursor.getInt(_cursorIndexOfJoker), _cursor.getString(_cursorIndexOfArtist)));
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
        });
    }

    public Music getById(Integer id) {
        Music _result;
        // LIKE against an integer compares its text form, and digits carry no wildcards, so id 12
        // matches only id_music 12, not 120; id_music is not unique, so several equal rows may
        // match and only the first is returned.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM music12 WHERE id_music LIKE ? ", 1);
        // A null id binds NULL, and NULL LIKE never matches, so the method returns null.
        if (id == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindLong(1, (long) id.intValue());
        }
        this.__db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            int _cursorIndexOfCreationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "creation_date");
            int _cursorIndexOfContents = CursorUtil.getColumnIndexOrThrow(_cursor, "contents");
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id_music");
            int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
            int _cursorIndexOfCreatorId = CursorUtil.getColumnIndexOrThrow(_cursor, "creator_id");
            int _cursorIndexOfJoker = CursorUtil.getColumnIndexOrThrow(_cursor, "joker");
            int _cursorIndexOfArtist = CursorUtil.getColumnIndexOrThrow(_cursor, "artist");
            // No matching row leaves moveToFirst false and the result null.
            if (_cursor.moveToFirst()) {
                _result = new Music(_cursor.getString(_cursorIndexOfCreationDate), _cursor.getInt(_cursorIndexOfContents), _cursor.getInt(_cursorIndexOfId), _cursor.getString(_cursorIndexOfImageUrl), _cursor.getInt(_cursorIndexOfCreatorId), _cursor.getInt(_cursorIndexOfJoker), _cursor.getString(_cursorIndexOfArtist));
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Both are freed in finally, so a missing column from getColumnIndexOrThrow or any
            // query error still closes the cursor and returns the statement.
            _cursor.close();
            _statement.release();
        }
    }

    public Music getByTitle(String title) {
        Music _result;
        // title is a LIKE pattern, so % and _ act as wildcards and several rows may match. Only
        // the first is returned. Matching ignores ASCII case.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM music12 WHERE creation_date LIKE ? ", 1);
        // As with getById, a null title binds NULL and finds no row.
        if (title == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, title);
        }
        this.__db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            int _cursorIndexOfCreationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "creation_date");
            int _cursorIndexOfContents = CursorUtil.getColumnIndexOrThrow(_cursor, "contents");
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id_music");
            int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
            int _cursorIndexOfCreatorId = CursorUtil.getColumnIndexOrThrow(_cursor, "creator_id");
            int _cursorIndexOfJoker = CursorUtil.getColumnIndexOrThrow(_cursor, "joker");
            int _cursorIndexOfArtist = CursorUtil.getColumnIndexOrThrow(_cursor, "artist");
            if (_cursor.moveToFirst()) {
                _result = new Music(_cursor.getString(_cursorIndexOfCreationDate), _cursor.getInt(_cursorIndexOfContents), _cursor.getInt(_cursorIndexOfId), _cursor.getString(_cursorIndexOfImageUrl), _cursor.getInt(_cursorIndexOfCreatorId), _cursor.getInt(_cursorIndexOfJoker), _cursor.getString(_cursorIndexOfArtist));
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
