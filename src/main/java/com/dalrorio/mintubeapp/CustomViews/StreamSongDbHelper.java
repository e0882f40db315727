/*
 * Keeps a song queue, saved playlists and their songs in one SQLite file through SQLiteOpenHelper,
 * which runs onCreate to make the tables on first open. Each method opens the database through
 * getWritableDatabase or getReadableDatabase and binds every value as a parameter. A playlist row
 * in playlistname and its songs in playlisttable share the date string as their key. Load methods
 * clear the caller's list and refill it in seqnumber order, ties broken by insertion id, through
 * readSongs.
 */
package com.dalrorio.mintubeapp.CustomViews;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalrorio.mintubeapp.model.PlaylistItem;
import com.dalrorio.mintubeapp.model.VideoDetails;

import java.util.ArrayList;

public class StreamSongDbHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "streamsong.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, which drops and recreates all four
     * tables whatever oldVersion is, so every stored song and playlist is lost.
     */
    private static final int DATABASE_VERSION = 1;

    public StreamSongDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public synchronized void onCreate(SQLiteDatabase db) {

        // seqnumber holds the position used for ordering; id autoincrements, so it breaks ties in
        // insertion order.
        db.execSQL("CREATE TABLE IF NOT EXISTS favoritetable (id integer primary key autoincrement, vid varchar(64), pid varchar(64), title varchar(128), artist varchar(128), url varchar(512),url64 varchar(512), viewcount varchar(128),seqnumber integer)");
        db.execSQL("CREATE TABLE IF NOT EXISTS recentlytable (id integer primary key autoincrement, vid varchar(64), pid varchar(64), title varchar(128), artist varchar(128), url varchar(512),url64 varchar(512), viewcount varchar(128),seqnumber integer)");
        db.execSQL("CREATE TABLE IF NOT EXISTS playlisttable (id integer primary key autoincrement, date varchar(64),vid varchar(64), pid varchar(64), title varchar(128), artist varchar(128), url varchar(512),url64 varchar(512), viewcount varchar(128),seqnumber integer)");
        db.execSQL("CREATE TABLE IF NOT EXISTS playlistname (id integer primary key autoincrement, date varchar(64),number varchar(64),name varchar(128))");
    }

    @Override
    public synchronized void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        db.execSQL("DROP TABLE IF EXISTS " + "favoritetable");
        db.execSQL("DROP TABLE IF EXISTS " + "recentlytable");
        db.execSQL("DROP TABLE IF EXISTS " + "playlisttable");
        db.execSQL("DROP TABLE IF EXISTS " + "playlistname");
        // Create tables again
        onCreate(db);
    }

    /**
     * Stores a queue entry; the arguments follow the columns of favoritetable in order.
     */
    public void addSong(String vid, String pid, String title, String artist, String url, String url64, String viewcount, int seqnumber) {
        getWritableDatabase().execSQL("INSERT INTO favoritetable (vid, pid, title, artist, url, url64, viewcount, seqnumber) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[]{vid, pid, title, artist, url, url64, viewcount, seqnumber});
    }

    public void removeSong(String vid) {
        // Deletes every row with this vid, so a song queued twice goes in one call; updatePosition
        // likewise moves all such rows.
        getWritableDatabase().execSQL("DELETE FROM favoritetable WHERE vid = ?", new Object[]{vid});
    }

    public void updatePosition(String vid, int seqnumber) {
        getWritableDatabase().execSQL("UPDATE favoritetable SET seqnumber = ? WHERE vid = ?", new Object[]{seqnumber, vid});
    }

    /**
     * Fills songs with the stored queue in position order and returns the highest position, 0
     * for an empty queue.
     */
    public int loadSongs(ArrayList<VideoDetails> songs) {
        songs.clear();
        // The column order must match the indexes readSongs reads; url is not selected, so url64
        // fills the fifth VideoDetails argument.
        readSongs(getReadableDatabase().rawQuery("SELECT vid, pid, title, artist, url64, viewcount, seqnumber FROM favoritetable ORDER BY seqnumber, id", null), songs);
        // The list is sorted by seqnumber, so the last entry holds the highest position: positions
        // 3, 1, 7 load as 1, 3, 7, and 7 is returned.
        return songs.isEmpty() ? 0 : songs.get(songs.size() - 1).position;
    }

    /**
     * Stores a playlist; the arguments follow the columns of playlistname in order, and the first
     * one names the playlist.
     */
    public void addPlaylist(String date, String number, String name) {
        getWritableDatabase().execSQL("INSERT INTO playlistname (date, number, name) VALUES (?, ?, ?)", new Object[]{date, number, name});
    }

    public void loadPlaylists(ArrayList<PlaylistItem> playlists) {
        playlists.clear();
        // Only date and number are read into each PlaylistItem; name is not loaded.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT date, number FROM playlistname ORDER BY id", null);
        while (cursor.moveToNext()) {
            playlists.add(new PlaylistItem(cursor.getString(0), cursor.getString(1)));
        }
        cursor.close();
    }

    public void deletePlaylist(String date) {
        // Removes only the name row; the playlist's songs stay until deletePlaylistSongs is called
        // with the same date.
        getWritableDatabase().execSQL("DELETE FROM playlistname WHERE date = ?", new Object[]{date});
    }

    /**
     * Stores one song of the playlist named date; the arguments follow the columns of
     * playlisttable in order.
     */
    public void addPlaylistSong(String date, String vid, String pid, String title, String artist, String url, String url64, String viewcount, int seqnumber) {
        getWritableDatabase().execSQL("INSERT INTO playlisttable (date, vid, pid, title, artist, url, url64, viewcount, seqnumber) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[]{date, vid, pid, title, artist, url, url64, viewcount, seqnumber});
    }

    public void loadPlaylistSongs(String date, ArrayList<VideoDetails> songs) {
        songs.clear();
        // Filters by the date key and selects the same columns as loadSongs, so readSongs can
        // serve both.
        readSongs(getReadableDatabase().rawQuery("SELECT vid, pid, title, artist, url64, viewcount, seqnumber FROM playlisttable WHERE date = ? ORDER BY seqnumber, id", new String[]{date}), songs);
    }

    public void deletePlaylistSongs(String date) {
        getWritableDatabase().execSQL("DELETE FROM playlisttable WHERE date = ?", new Object[]{date});
    }

    /**
     * Takes over the cursor: reads columns 0 to 6 by position, with column 6 as the position, and
     * closes the cursor once it is drained.
     */
    private static void readSongs(Cursor cursor, ArrayList<VideoDetails> songs) {
        while (cursor.moveToNext()) {
            VideoDetails video = new VideoDetails(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5));
            video.position = cursor.getInt(6);
            songs.add(video);
        }
        cursor.close();
    }
}
