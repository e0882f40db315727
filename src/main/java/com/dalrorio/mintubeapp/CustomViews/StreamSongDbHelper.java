package com.dalrorio.mintubeapp.CustomViews;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class StreamSongDbHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "streamsong.db";
    /**
     * Raising this runs onUpgrade, which deletes every row in all four tables.
     */
    private static final int DATABASE_VERSION = 1;

    public StreamSongDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public synchronized void onCreate(SQLiteDatabase db) {

        // IF NOT EXISTS lets onUpgrade call onCreate again after its drops without failing.
        db.execSQL("CREATE TABLE IF NOT EXISTS favoritetable (id integer primary key autoincrement, vid varchar(64), pid varchar(64), title varchar(128), artist varchar(128), url varchar(512),url64 varchar(512), viewcount varchar(128),seqnumber integer)");
        db.execSQL("CREATE TABLE IF NOT EXISTS recentlytable (id integer primary key autoincrement, vid varchar(64), pid varchar(64), title varchar(128), artist varchar(128), url varchar(512),url64 varchar(512), viewcount varchar(128),seqnumber integer)");
        db.execSQL("CREATE TABLE IF NOT EXISTS playlisttable (id integer primary key autoincrement, date varchar(64),vid varchar(64), pid varchar(64), title varchar(128), artist varchar(128), url varchar(512),url64 varchar(512), viewcount varchar(128),seqnumber integer)");
        db.execSQL("CREATE TABLE IF NOT EXISTS playlistname (id integer primary key autoincrement, date varchar(64),number varchar(64),name varchar(128))");
    }

    @Override
    public synchronized void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Tables are dropped, not migrated, so all stored favourites, history and playlists are
        // lost on any version change.
        db.execSQL("DROP TABLE IF EXISTS " + "favoritetable");
        db.execSQL("DROP TABLE IF EXISTS " + "recentlytable");
        db.execSQL("DROP TABLE IF EXISTS " + "playlisttable");
        db.execSQL("DROP TABLE IF EXISTS " + "playlistname");
        // Create tables again
        onCreate(db);
    }
}
