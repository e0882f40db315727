/*
 * Formats the current time to the second, then appends (2), (3) and so on until no entry in
 * MusicBrowserFragment.playlistSongs has that name.
 */
package com.dalrorio.mintubeapp;

import com.dalrorio.mintubeapp.browser.MusicBrowserFragment;
import com.dalrorio.mintubeapp.model.PlaylistItem;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Names a new playlist after the time it is saved, with a number added when a listed playlist
 * already has that name.
 */
public class PlaylistNamer {

    public static String createName() {
        String base = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        String name = base;
        // Example: when time T and "T (2)" are both taken, the loop tries "T (2)" and then "T
        // (3)", which it returns.
        for (int number = 2; isTaken(name); number++) {
            name = base + " (" + number + ")";
        }
        return name;
    }

    private static boolean isTaken(String name) {
        for (PlaylistItem item : MusicBrowserFragment.playlistSongs) {
            if (item.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }
}
