/*
 * Checks playback from search results and from the queue on a phone-sized screen. assertPlaying
 * ties the web player's last loaded embed address, its single place in playerLayout, the panel
 * title and the add/delete icon to MainActivity.playlist at currentIndex. The panel icon both
 * shows and toggles whether the playing song is queued. The tests expect it to follow changes made
 * from a result row too.
 */
package com.dalrorio.mintubeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalrorio.mintubeapp.model.VideoDetails;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import easy.tube.ncs.video.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** On the start's phone screen, where the lists keep rows under the open player. */
@Config(qualifiers = "w360dp-h640dp")
public class PlayerTest extends AppTestBase {

    private static View row(View page, int i) {
        return ((RecyclerView) page.findViewById(R.id.recyclerview)).getChildAt(i);
    }

    private void findAdele() {
        selectTab(1);
        search("adele");
    }

    /**
     * Reads the resource id the icon's drawable was created from: add when the playing song is out
     * of the queue, delete when it is in it.
     */
    private static int panelIcon() {
        return shadowOf(MainActivity.addDeleteIcon.getDrawable()).getCreatedFromResId();
    }

    /** The player shows the video's embed address, its title and the queue icon. */
    private static void assertPlaying(String id, String title, int icon) {
        WebView player = MainActivity.playerView.getPlayerView();
        assertEquals("https://www.youtube.com/embed/" + id + "?autoplay=1", shadowOf(player).getLastLoadedUrl());
        assertEquals(View.VISIBLE, MainActivity.playerLayout.getVisibility());
        assertEquals(1, MainActivity.playerLayout.getChildCount());
        assertSame(player, MainActivity.playerLayout.getChildAt(0));
        assertEquals(title, ((TextView) MainActivity.slidingPanel.findViewById(R.id.panel_title)).getText().toString());
        assertEquals(icon, panelIcon());
        assertEquals(id, MainActivity.playlist.get(MainActivity.currentIndex).getVideoId());
    }

    @Test
    public void tappingAResultPlaysItAndThePanelIconTogglesItInTheQueue() {
        startApp();
        findAdele();
        row(MainActivity.searchView, 0).performClick();
        idle();
        String title = "Adele - Hello (Official Music Video)";
        assertPlaying("DsAnRfwV5sr", title, R.drawable.delete);

        WebView player = MainActivity.playerView.getPlayerView();
        // A down and an up at the same point count as a tap on the player, which is expected to
        // expand the panel.
        player.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        player.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, MainActivity.slidingPanel.getPanelState());

        // Tapping the result queued it at position 1; removing it and adding it again gives
        // position 2, so numbering keeps counting after a removal.
        MainActivity.addDeleteIcon.performClick();
        idle();
        assertEquals(title + " removed from queue", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.add, panelIcon());
        SearchTest.assertQueue("");

        MainActivity.addDeleteIcon.performClick();
        idle();
        assertEquals(title + " added to queue", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.delete, panelIcon());
        SearchTest.assertQueue("DsAnRfwV5sr:2");
        VideoDetails stored = SearchTest.storedQueue().get(0);
        assertEquals(title + " Adele 06:07", stored.getTitle() + " " + stored.getArtist() + " " + stored.getDuration());
    }

    @Test
    public void tappingAQueueRowPlaysItInPlaceOfTheSongPlaying() {
        startApp();
        findAdele();
        // Result 0 is queued, then result 1 is tapped; the tapped song goes to the front of the
        // queue, leaving result 0 in queue row 1.
        row(MainActivity.searchView, 0).findViewById(R.id.item_more).performClick();
        row(MainActivity.searchView, 1).performClick();
        idle();
        assertPlaying("CLFfHHQcMZH", "Adele - Someone Like You (Official Music Video)", R.drawable.delete);

        selectTab(2);
        // Tapping queue row 1 plays that song at index 1 within the same two-song playlist instead
        // of building a one-song list.
        row(MainActivity.queueView, 1).performClick();
        idle();
        assertPlaying("DsAnRfwV5sr", "Adele - Hello (Official Music Video)", R.drawable.delete);
        assertEquals(1, MainActivity.currentIndex);
        assertEquals(2, MainActivity.playlist.size());

        // The result's own toggle takes the playing song out of the queue: the panel icon follows.
        selectTab(1);
        // Result 0 is the song now playing, so toggling it off flips the panel icon to add and
        // leaves only the other song, at position 1.
        row(MainActivity.searchView, 0).findViewById(R.id.item_more).performClick();
        idle();
        assertEquals(R.drawable.add, panelIcon());
        SearchTest.assertQueue("CLFfHHQcMZH:1");
    }
}
