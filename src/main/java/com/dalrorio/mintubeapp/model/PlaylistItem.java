/*
 * Keeps a playlist's name and song count as given, with the count as a string. Neither value
 * changes after construction.
 */
package com.dalrorio.mintubeapp.model;

/**
 * A saved playlist: its name and how many songs it holds.
 */
public class PlaylistItem {
    private String name;
    private String songCount;

    public PlaylistItem(String name, String songCount) {
        this.name = name;
        this.songCount = songCount;
    }

    public String getName() {
        return name;
    }

    public String getSongCount() {
        return songCount;
    }
}
