/*
 * Checks the screen behind menu item 2. Its hot tab lists the bundled songs minus
 * MainActivity.excludedIds. Its favourites tab shows the stored queue in position order, and a
 * drag there reorders both the database rows and MusicBrowserFragment.queueSongs. The last test
 * calls AppController.loadItemsFromRaw directly under FeedApp, whose static feed, once set,
 * replaces every raw resource with one string. rows() flattens the laid-out rows into text, and
 * OtherAppsTest reuses it.
 */
package com.dalrorio.mintubeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.widget.ListView;

import com.dalrorio.mintubeapp.CustomViews.StreamSongDbHelper;
import com.dalrorio.mintubeapp.CustomVolley.AppController;
import com.dalrorio.mintubeapp.browser.MusicBrowserFragment;
import com.dalrorio.mintubeapp.model.Song;

import easy.tube.ncs.video.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@Config(qualifiers = "h1000dp") // tall: every row is laid out
public class HotFavouritesTest extends AppTestBase {

    /** The app, with raw resources read from {@link #feed} while it is set. */
    public static class FeedApp extends AppController {
        /**
         * Static so a test can set it without holding the app instance, and it is read again on
         * every getResources call, so later resource lookups see a new value.
         */
        static String feed;

        @Override
        public Resources getResources() {
            Resources base = super.getResources();
            // While feed is set, a Resources over the same assets, metrics and configuration is
            // returned whose openRawResource ignores the id, so every raw resource reads as the
            // feed text.
            return feed == null ? base : new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                @Override
                public InputStream openRawResource(int id) {
                    return new ByteArrayInputStream(feed.getBytes());
                }
            };
        }
    }

    /**
     * Starts the app, invalidates the options menu, clicks item 2 and then waits on idle, so the
     * page is built before a test reads it.
     */
    private void openHotAndFavourites() {
        startApp();
        activity.invalidateOptionsMenu();
        shadowOf(activity).clickMenuItem(2);
        idle();
    }

    /**
     * Only laid-out children are read, hence the tall qualifier; each row adds title/singer and a
     * semicolon, so two rows give A/a;B/b;.
     */
    static String rows(ListView list, int title, int singer) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.append(text(list.getChildAt(i), title)).append('/').append(text(list.getChildAt(i), singer)).append(';');
        }
        return rows.toString();
    }

    @Test
    public void hotTabListsTheBundledSongsWithoutExcludedIds() {
        MainActivity.excludedIds.add("OPf0YbXqDm0"); // Uptown Funk
        openHotAndFavourites();
        // A second open must not add rows or singers again, which the seven rows against seven
        // singers confirm.
        shadowOf(activity).clickMenuItem(2); // again: the list and the singers stay single
        idle();
        assertEquals("Despacito/Luis Fonsi feat. Daddy Yankee;Shape of You/Ed Sheeran;"
                + "See You Again/Wiz Khalifa feat. Charlie Puth;Sorry/Justin Bieber;Sugar/Maroon 5;"
                + "Counting Stars/OneRepublic;Hello/Adele;",
                rows(QueueTest.list(MainActivity.hotPage), R.id.cheats_song, R.id.cheats_artist));
        assertEquals(7, MainActivity.singers.size());
    }

    @Test
    public void favouritesListTheStoredQueueAndADragReordersIt() {
        // Positions 3, 1 and 2 are stored before the app starts, and favourites must show them
        // sorted by position: B, C, A.
        StreamSongDbHelper store = new StreamSongDbHelper(RuntimeEnvironment.getApplication());
        store.addSong("a1", "", "Song A", "Chan A", "a1", "03:00", "5 views", 3);
        store.addSong("b2", "", "Song B", "Chan B", "b2", "04:00", "6 views", 1);
        store.addSong("c3", "", "Song C", "Chan C", "c3", "05:00", "7 views", 2);
        store.close();
        openHotAndFavourites();
        selectTab(1);
        ListView favourites = QueueTest.list(MainActivity.favoritePage);
        assertEquals("Song B/Chan B;Song C/Chan C;Song A/Chan A;", rows(favourites, R.id.song_title, R.id.song_artist));

        // Dragging row 2 (A) onto row 0 gives A, B, C; the database and queueSongs both follow, so
        // favourites edit the queue itself.
        QueueTest.drag(favourites, 2, 0);
        idle();
        assertEquals("Song A/Chan A;Song B/Chan B;Song C/Chan C;", rows(favourites, R.id.song_title, R.id.song_artist));
        assertEquals(List.of("a1", "b2", "c3"), QueueTest.stored());
        assertEquals(List.of("a1", "b2", "c3"), QueueTest.ids(MusicBrowserFragment.queueSongs)); // the same queue
    }

    @Test
    @Config(application = FeedApp.class)
    public void loadItemsFromRawRules() {
        ArrayList<Song> songs = new ArrayList<>();
        MainActivity.excludedIds.add("09R8_2nJtjg"); // Sugar
        // With feed still null the real bundled file is read; the excluded id drops its item and
        // the remaining items keep file order.
        assertTrue(AppController.loadItemsFromRaw(songs, "hotsongs"));
        assertEquals(7, songs.size());
        assertEquals("Despacito|kJQP7kiw5Fk|Latin, Reggaeton, 2017",
                songs.get(0).getTitle() + "|" + songs.get(0).getVideoId() + "|" + songs.get(0).getCollection());
        assertEquals("Sorry", songs.get(4).getTitle());
        assertFalse(songs.get(4).isEnabled());
        assertEquals("Counting Stars", songs.get(5).getTitle());
        assertTrue(songs.get(5).isEnabled());

        // The second item has no closing tag, so the call returns false and keeps only the
        // complete item; size 1 after the earlier seven shows the list is refilled rather than
        // appended to.
        FeedApp.feed = "<item>1,Kept,s,Singer,f,k1,m,c</item>\n<item>1,Cut,s,Singer,f,k2,m,c\n";
        assertFalse(AppController.loadItemsFromRaw(songs, "hotsongs"));
        assertEquals(1, songs.size());
        assertEquals("Kept", songs.get(0).getTitle());
    }
}
