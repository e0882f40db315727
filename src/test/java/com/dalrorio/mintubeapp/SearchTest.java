/*
 * Checks the search page (pager item 1): the ranking and row text of results, the search field's
 * length cap, its clear icon and empty-search guard, paged loading, the per-row add/remove icon,
 * playing a tapped result and typed suggestions. assertQueue compares the queue as id:position
 * text from the database and from MusicBrowserFragment.queueSongs. PlayerTest reuses it together
 * with storedQueue. icon() reads which drawable resource a row's add/remove control was built
 * from.
 */
package com.dalrorio.mintubeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dalrorio.mintubeapp.browser.MusicBrowserFragment;
import com.dalrorio.mintubeapp.model.VideoDetails;

import easy.tube.ncs.video.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** On the start's phone screen, where the list keeps rows under the open player. */
@Config(qualifiers = "w360dp-h640dp")
public class SearchTest extends AppTestBase {

    private static RecyclerView list() {
        return (RecyclerView) MainActivity.searchView.findViewById(R.id.recyclerview);
    }

    private static int icon(int row) {
        return shadowOf(list().getChildAt(row).findViewById(R.id.item_more).getBackground()).getCreatedFromResId();
    }

    static ArrayList<VideoDetails> storedQueue() {
        ArrayList<VideoDetails> songs = new ArrayList<>();
        MainActivity.dbHelper.loadSongs(songs);
        return songs;
    }

    private static String numbered(List<VideoDetails> songs) {
        // Joins the entries as id:position separated by spaces, so an empty queue gives the empty
        // string.
        return songs.stream().map(v -> v.getVideoId() + ":" + v.position).collect(Collectors.joining(" "));
    }

    /** The queue, in memory and as stored, holds these "id:position" entries in this order. */
    static void assertQueue(String entries) {
        assertEquals(entries, numbered(storedQueue()));
        assertEquals(entries, numbered(MusicBrowserFragment.queueSongs));
    }

    @Test
    public void searchesListMatchesMostViewedFirst() {
        startApp();
        selectTab(1);
        search("adele");
        // Eight matches come back with the most viewed first; row 0 is numbered 1 and shows title,
        // singer, duration and views in millions.
        assertEquals(8, list().getCount());
        View row = list().getChildAt(0);
        assertEquals("1", text(row, R.id.item_number));
        assertEquals("Adele - Hello (Official Music Video)", text(row, R.id.song_title));
        assertEquals("Adele", text(row, R.id.song_artist));
        assertEquals("06:07", text(row, R.id.song_duration));
        assertEquals("3008M views", text(row, R.id.song_viewcount));

        // Still eight rows, so a new search replaces the earlier results instead of appending to
        // them.
        search("live coldplay");
        assertEquals(8, list().getCount());
        assertEquals("Coldplay - Fix You (Live in São Paulo)", text(list().getChildAt(0), R.id.song_title));
        assertEquals("Coldplay - Viva La Vida (Live from Paris)", text(list().getChildAt(1), R.id.song_title));
    }

    @Test
    public void searchFieldCutsLongTextClearsOnItsIconAndIgnoresEmptySearch() {
        startApp();
        selectTab(1);
        search("adele");
        // Kept so the end of the test can show that the later empty search opened no new dialog.
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        EditText field = (EditText) MainActivity.searchView.findViewById(R.id.editSearch);
        // Of 200 typed characters only 128 are kept, because the field caps its length.
        field.setText(new String(new char[200]).replace('\0', 'a'));
        assertEquals(128, field.getText().length());
        // While text is present, the right-hand compound drawable is the clear icon, and the field
        // is exactly as tall as that icon.
        assertNotNull(field.getCompoundDrawables()[2]);
        assertEquals(field.getCompoundDrawables()[2].getIntrinsicHeight(), field.getHeight());
        // A tap 5 pixels inside the right edge lands on the icon, which clears the text and
        // removes the icon.
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, field.getWidth() - 5, 5, 0));
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, field.getWidth() - 5, 5, 0));
        assertEquals("", field.getText().toString());
        assertNull(field.getCompoundDrawables()[2]);

        // Searching with empty text starts nothing, so the latest dialog is still the one from the
        // first search.
        MainActivity.searchView.findViewById(R.id.searchButton).performClick();
        idle();
        assertSame(progress, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void scrollingToTheEndOfAFullPageLoadsTheNextUntilAShortPage() {
        startApp();
        selectTab(1);
        search("live");
        // A full page is 50 rows, and the test waits for hasMoreVideos before asking for more.
        assertEquals(50, list().getCount());
        waitFor(() -> MusicBrowserFragment.hasMoreVideos);
        // After c(49) and idle the next page loads behind the progress dialog and brings 14 rows:
        // 50 + 14 = 64.
        list().c(49);
        idle();
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(progress.isShowing());
        waitFor(() -> !progress.isShowing());
        assertEquals(64, list().getCount());

        // Fourteen is fewer than 50, a short page, so c(63) starts nothing: the last row stays
        // numbered 64 and no new dialog appears.
        list().c(63);
        idle();
        assertEquals("64", text(list().getChildAt(list().getChildCount() - 1), R.id.item_number));
        assertSame(progress, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void resultIconAddsToTheQueueAndRemovesFromIt() {
        startApp();
        selectTab(1);
        search("adele");
        // Row 1 starts with the add drawable; adding stores the song at position 1 with its title
        // and duration, and a second tap removes it from both memory and database.
        assertEquals(R.drawable.add, icon(1));
        list().getChildAt(1).findViewById(R.id.item_more).performClick();
        idle();
        String title = "Adele - Someone Like You (Official Music Video)";
        assertEquals(title + " added to queue", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.delete, icon(1));
        assertQueue("CLFfHHQcMZH:1");
        VideoDetails stored = storedQueue().get(0);
        assertEquals(title + " 04:45", stored.getTitle() + " " + stored.getDuration());

        list().getChildAt(1).findViewById(R.id.item_more).performClick();
        idle();
        assertEquals(title + " removed from queue", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.add, icon(1));
        assertQueue("");
    }

    @Test
    public void tappingAResultMovesItToTheFrontOfTheQueueAndPlaysIt() {
        startApp();
        selectTab(1);
        search("adele");
        // Result 0 is queued at position 1 and then result 1 is tapped; the pager shows the queue,
        // the tapped song takes position 1, the other shifts to 2, and playback starts at index 0
        // of a playlist matching the queue.
        list().getChildAt(0).findViewById(R.id.item_more).performClick();
        list().getChildAt(1).performClick();
        idle();
        assertEquals(2, MainActivity.viewPager.getCurrentItem());
        assertQueue("CLFfHHQcMZH:1 DsAnRfwV5sr:2");
        assertEquals(2, MainActivity.queueCounter);
        assertEquals(0, MainActivity.currentIndex);
        assertEquals("DsAnRfwV5sr", MainActivity.playlist.get(1).getVideoId());

        // A result already queued moves to the front, once.
        selectTab(1);
        // Tapping the already queued result swaps the two positions instead of adding a duplicate.
        list().getChildAt(0).performClick();
        idle();
        assertQueue("DsAnRfwV5sr:1 CLFfHHQcMZH:2");
        assertEquals("DsAnRfwV5sr", MainActivity.playlist.get(MainActivity.currentIndex).getVideoId());
    }

    @Test
    public void typedWordsShowSuggestionsAndATapSearchesForIt() {
        startApp();
        selectTab(1);
        EditText field = (EditText) MainActivity.searchView.findViewById(R.id.editSearch);
        ListView suggestions = (ListView) MainActivity.searchView.findViewById(R.id.suggestionView);
        field.setText("queen");
        // Suggestions appear asynchronously, so the test waits until the list is shown; seven are
        // offered.
        waitFor(() -> suggestions.getVisibility() == View.VISIBLE);
        assertEquals(7, suggestions.getCount());
        String title = "queen - bohemian rhapsody (live aid 1985)";
        assertEquals(title, text(suggestions.getChildAt(1), android.R.id.text1));

        // Picking one hides the list, copies its text into the field and searches for it on the
        // same page.
        shadowOf(suggestions).performItemClick(1);
        assertEquals(View.GONE, suggestions.getVisibility());
        assertEquals(title, field.getText().toString());
        assertEquals(1, MainActivity.viewPager.getCurrentItem());
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        waitFor(() -> !progress.isShowing());
        assertEquals(1, list().getCount());
        assertEquals("Queen - Bohemian Rhapsody (Live Aid 1985)", text(list().getChildAt(0), R.id.song_title));

        field.setText("queen");
        waitFor(() -> suggestions.getVisibility() == View.VISIBLE);
        // Text made only of spaces counts as empty: the suggestions hide and their list empties.
        field.setText("   ");
        waitFor(() -> suggestions.getVisibility() == View.GONE);
        assertEquals(0, suggestions.getCount());
    }
}
