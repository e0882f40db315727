/*
 * Checks the queue page (pager item 2) and the playlists page (item 3): removing, playing from a
 * row, drag reordering, saving the queue as a playlist, clearing it, deleting a playlist, loading
 * one back and surviving a restart. queueThree queues the first three results of a search, so each
 * test starts from three songs in a known order. The static lists queueSongs and playlistSongs are
 * compared with what MainActivity.dbHelper loads, showing that memory and database agree. list,
 * ids, stored and drag are shared with the other screen tests.
 */
package com.dalrorio.mintubeapp;

import static com.dalrorio.mintubeapp.browser.MusicBrowserFragment.playlistSongs;
import static com.dalrorio.mintubeapp.browser.MusicBrowserFragment.queueSongs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.dalrorio.mintubeapp.model.PlaylistItem;
import com.dalrorio.mintubeapp.model.VideoDetails;

import easy.tube.ncs.video.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@Config(qualifiers = "h1000dp") // tall: every row is laid out
public class QueueTest extends AppTestBase {

    /** Starts the app, queues the first three results for "adele" and shows the queue. */
    private List<String> queueThree() {
        startApp();
        search("adele");
        selectTab(1);
        for (int i = 0; i < 3; i++) {
            // Each result's add icon is clicked in turn from row 0, with idle after each, so the
            // queue holds them in result order.
            list(MainActivity.searchView).getChildAt(i).findViewById(R.id.item_more).performClick();
            idle();
        }
        selectTab(2);
        return ids(queueSongs);
    }

    static ListView list(View page) {
        return (ListView) page.findViewById(R.id.recyclerview);
    }

    static List<String> ids(List<VideoDetails> songs) {
        List<String> ids = new ArrayList<>();
        songs.forEach(v -> ids.add(v.getVideoId()));
        return ids;
    }

    /**
     * Reads the queue back from the database, so a change must have been written there, not only
     * made in memory.
     */
    static List<String> stored() {
        ArrayList<VideoDetails> songs = new ArrayList<>();
        MainActivity.dbHelper.loadSongs(songs);
        return ids(songs);
    }

    private void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void drag(ListView list, int from, int to) {
        View row = list.getChildAt(from), handle = row.findViewById(R.id.item_move);
        // Touch points are in list coordinates: the press lands at the centre of the row's move
        // handle and the release at the vertical centre of the target row. With 100-pixel rows and
        // a handle 20 below the row top and 40 high, dragging row 0 to row 2 presses at y 40 and
        // lifts at y 250.
        float x = handle.getLeft() + handle.getWidth() / 2f;
        float y = row.getTop() + handle.getTop() + handle.getHeight() / 2f;
        float toY = list.getChildAt(to).getTop() + list.getChildAt(to).getHeight() / 2f;
        // Down, move and up at 0, 50 and 100 ms form one gesture on the list.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, x, toY, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, x, toY, 0));
    }

    private PlaylistItem saveQueue() {
        MainActivity.queueView.findViewById(R.id.recently_save).performClick();
        confirm();
        // A save appends, so the newest playlist is the last entry.
        return playlistSongs.get(playlistSongs.size() - 1);
    }

    @Test
    public void removeIconDropsTheSong() {
        List<String> ids = queueThree();
        View row = list(MainActivity.queueView).getChildAt(1);
        String title = text(row, R.id.song_title);
        // Removing the middle row keeps the outer two in order, both in memory and in the
        // database.
        row.findViewById(R.id.item_remove).performClick();
        idle();
        assertEquals(List.of(ids.get(0), ids.get(2)), ids(queueSongs));
        assertEquals(List.of(ids.get(0), ids.get(2)), stored());
        assertEquals(title + " removed from queue", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tapPlaysTheQueueFromThatRow() {
        List<String> ids = queueThree();
        View row = list(MainActivity.queueView).getChildAt(1);
        row.performClick();
        idle();
        // The whole queue becomes the playlist, with the tapped row as the current index.
        assertEquals(3, MainActivity.playlist.size());
        assertEquals(1, MainActivity.currentIndex);
        assertEquals("https://www.youtube.com/embed/" + ids.get(1) + "?autoplay=1",
                shadowOf(MainActivity.playerView.getPlayerView()).getLastLoadedUrl());
        assertEquals(text(row, R.id.song_title), text(MainActivity.slidingPanel, R.id.panel_title));
    }

    @Test
    public void dragReordersTheQueueAndStoresIt() {
        List<String> ids = queueThree();
        ListView queue = list(MainActivity.queueView);
        drag(queue, 0, 2);
        idle();
        // Dragging row 0 to row 2 moves the first song to the end; dragging it back restores the
        // original order.
        List<String> moved = List.of(ids.get(1), ids.get(2), ids.get(0));
        assertEquals(moved, ids(queueSongs));
        assertEquals(moved, stored());
        assertEquals(queueSongs.get(2).getTitle(), text(queue.getChildAt(2), R.id.song_title));
        drag(queue, 2, 0);
        idle();
        assertEquals(ids, ids(queueSongs));
        assertEquals(ids, stored());
    }

    @Test
    public void saveStoresTheQueueAsANewPlaylist() {
        List<String> ids = queueThree();
        PlaylistItem first = saveQueue();
        // Saving switches the pager to the playlists page.
        assertEquals(3, MainActivity.viewPager.getCurrentItem());
        ArrayList<VideoDetails> songs = new ArrayList<>();
        MainActivity.dbHelper.loadPlaylistSongs(first.getName(), songs);
        assertEquals(ids, ids(songs));
        assertNotEquals(first.getName(), saveQueue().getName()); // most likely within the same second
        ListView lists = list(MainActivity.playlistView);
        assertEquals(2, lists.getChildCount());
        // Playlists are listed oldest first, and the counter shows the song count.
        assertEquals(first.getName(), text(lists.getChildAt(0), R.id.item_title));
        assertEquals("3 songs", text(lists.getChildAt(0), R.id.item_counter));
    }

    @Test
    public void clearEmptiesTheQueue() {
        queueThree();
        MainActivity.queueView.findViewById(R.id.recently_delete).performClick();
        confirm();
        assertTrue(queueSongs.isEmpty());
        assertTrue(stored().isEmpty());
    }

    @Test
    public void deleteRemovesThePlaylistAndItsSongs() {
        queueThree();
        String name = saveQueue().getName();
        list(MainActivity.playlistView).getChildAt(0).findViewById(R.id.item_remove).performClick();
        confirm();
        assertTrue(playlistSongs.isEmpty());
        ArrayList<VideoDetails> songs = new ArrayList<>();
        MainActivity.dbHelper.loadPlaylistSongs(name, songs);
        // Reloading from the database shows the playlist and its songs are gone there as well as
        // in memory.
        MainActivity.dbHelper.loadPlaylists(playlistSongs);
        assertTrue(playlistSongs.isEmpty() && songs.isEmpty());
    }

    @Test
    public void tapReplacesTheQueueWithThePlaylist() {
        List<String> ids = queueThree();
        saveQueue();
        selectTab(2);
        // The queue loses a song after the save, so loading the playlist must bring back all three
        // in saved order.
        list(MainActivity.queueView).getChildAt(0).findViewById(R.id.item_remove).performClick();
        selectTab(3);
        list(MainActivity.playlistView).getChildAt(0).performClick();
        confirm();
        assertEquals(2, MainActivity.viewPager.getCurrentItem());
        assertEquals(ids, ids(queueSongs));
        assertEquals(ids, stored());
        // Loaded songs are renumbered 1 to 3, and queueCounter ends on the last position.
        assertEquals("1 2 3 3", queueSongs.get(0).position + " " + queueSongs.get(1).position + " "
                + queueSongs.get(2).position + " " + MainActivity.queueCounter);
    }

    private static List<String> fields() {
        List<String> fields = new ArrayList<>();
        queueSongs.forEach(v -> fields.add(String.join("|", v.getVideoId(), v.getPid(), v.getTitle(),
                v.getArtist(), v.getDuration(), v.getViewCountText(), "" + v.position)));
        return fields;
    }

    @Test
    public void restartKeepsQueueOrderAndPlaylists() {
        List<String> ids = queueThree();
        drag(list(MainActivity.queueView), 0, 2);
        idle();
        String playlist = saveQueue().getName();
        List<String> before = fields();
        // Destroying the activity and clearing the static lists means the restart can only get its
        // data from the database.
        controller.pause().stop().destroy();
        queueSongs.clear();
        playlistSongs.clear();
        startApp();
        // Every stored field survives, position included, and queueCounter resumes at the last
        // song's position so new adds are numbered after it.
        assertEquals(before, fields());
        assertEquals(List.of(ids.get(1), ids.get(2), ids.get(0)), ids(queueSongs));
        assertEquals(queueSongs.get(2).position, MainActivity.queueCounter);
        assertEquals(1, playlistSongs.size());
        assertEquals(playlist, playlistSongs.get(0).getName());
        assertEquals("3", playlistSongs.get(0).getSongCount());
    }
}
