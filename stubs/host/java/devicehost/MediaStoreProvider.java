// Stand-in for the device's MediaStore provider (authority "media"), which Robolectric lacks:
// audio rows, playlists and playlist members of the "external_primary" volume, kept in an
// in-memory SQLite database. Registered by the start and the tests only, never in the app's manifest.
package devicehost;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * No insert, update or delete here notifies content observers, while the real MediaStore provider
 * does notify them of changes.
 */
public class MediaStoreProvider extends ContentProvider {
    private static final int AUDIO = 1, AUDIO_ID = 2, PLAYLISTS = 3, PLAYLIST_ID = 4, MEMBERS = 5;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("media", "external_primary/audio/media", AUDIO);
        MATCHER.addURI("media", "external_primary/audio/media/#", AUDIO_ID);
        MATCHER.addURI("media", "external_primary/audio/playlists", PLAYLISTS);
        MATCHER.addURI("media", "external_primary/audio/playlists/#", PLAYLIST_ID);
        MATCHER.addURI("media", "external_primary/audio/playlists/#/members", MEMBERS);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase d) {
                d.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, duration INTEGER, artist TEXT, _data TEXT)");
                d.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY, name TEXT, date_added INTEGER, date_modified INTEGER)");
                d.execSQL("CREATE TABLE members (_id INTEGER PRIMARY KEY, playlist_id INTEGER, audio_id INTEGER, play_order INTEGER)");
                d.execSQL("CREATE VIEW member_view AS SELECT m._id AS _id, m.playlist_id AS playlist_id, m.audio_id AS audio_id,"
                        + " m.play_order AS play_order, a.title AS title, a.duration AS duration, a._data AS _data, a.artist AS artist"
                        + " FROM members m JOIN audio a ON a._id = m.audio_id");
            }

            @Override
            public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    /** The selection narrowed to the row or playlist the URI names; its id is appended to the arguments. */
    private static String where(String column, String selection) {
        return column + "=?" + (selection == null ? "" : " AND (" + selection + ")");
    }

    private static String[] args(String id, String[] selectionArgs) {
        String[] all = new String[1 + (selectionArgs == null ? 0 : selectionArgs.length)];
        all[0] = id;
        if (selectionArgs != null) System.arraycopy(selectionArgs, 0, all, 1, selectionArgs.length);
        return all;
    }

    private static String playlistId(Uri uri) {
        return uri.getPathSegments().get(3);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (MATCHER.match(uri)) {
            case AUDIO:
                return db.query("audio", projection, selection, selectionArgs, null, null, sortOrder);
            case AUDIO_ID:
                return db.query("audio", projection, where("_id", selection), args(uri.getLastPathSegment(), selectionArgs), null, null, sortOrder);
            case PLAYLISTS:
                return db.query("playlists", projection, selection, selectionArgs, null, null, sortOrder);
            case PLAYLIST_ID:
                return db.query("playlists", projection, where("_id", selection), args(uri.getLastPathSegment(), selectionArgs), null, null, sortOrder);
            case MEMBERS:
                return db.query("member_view", projection, where("playlist_id", selection), args(playlistId(uri), selectionArgs), null, null,
                        sortOrder == null ? "play_order" : sortOrder);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues();
        long now = System.currentTimeMillis() / 1000;
        switch (MATCHER.match(uri)) {
            case AUDIO:
                for (String column : new String[]{"title", "duration", "artist", "_data"}) row.put(column, values.getAsString(column));
                return ContentUris.withAppendedId(uri, db.insertOrThrow("audio", null, row));
            case PLAYLISTS:
                row.put("name", values.getAsString("name"));
                row.put("date_added", now);
                row.put("date_modified", now);
                return ContentUris.withAppendedId(uri, db.insertOrThrow("playlists", null, row));
            case MEMBERS:
                row.put("playlist_id", playlistId(uri));
                row.put("audio_id", values.getAsLong("audio_id"));
                row.put("play_order", values.getAsInteger("play_order"));
                return ContentUris.withAppendedId(uri, db.insertOrThrow("members", null, row));
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Only a single playlist's URI is accepted here, and only its name is taken. The real
        // provider also updates audio rows and other columns.
        if (MATCHER.match(uri) != PLAYLIST_ID) throw new IllegalArgumentException("Unknown URI " + uri);
        ContentValues row = new ContentValues();
        row.put("name", values.getAsString("name"));
        row.put("date_modified", System.currentTimeMillis() / 1000);
        return db.update("playlists", row, where("_id", selection), args(uri.getLastPathSegment(), selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deleting through a single playlist's URI or any audio URI throws here, whereas the real
        // provider accepts both.
        switch (MATCHER.match(uri)) {
            case PLAYLISTS:
                return db.delete("playlists", selection, selectionArgs);
            case MEMBERS:
                return db.delete("members", where("playlist_id", selection), args(playlistId(uri), selectionArgs));
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public String getType(Uri uri) {
        // Every URI gives null here, while the real provider returns a MIME type for its audio and
        // playlist URIs.
        return null;
    }
}
