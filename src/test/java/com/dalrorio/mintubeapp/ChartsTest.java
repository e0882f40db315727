/*
 * Tests the browser's charts page. Each test starts the app, switches lists with the mode buttons
 * and spinners on MainActivity.chartView, and waits until the first row of the affected list shows
 * the expected song. Then it checks that row's number and artist. Waiting on row text rather than
 * a fixed delay lets background loads finish whenever they do. Further tests pick albums from
 * dialogs, tap rows to start a search, and leave the browser while a list is still loading.
 */
package com.dalrorio.mintubeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalrorio.mintubeapp.browser.MusicBrowserFragment;

import easy.tube.ncs.video.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

public class ChartsTest extends AppTestBase {
    private static ListView list(int id) {
        return (ListView) MainActivity.chartView.findViewById(id);
    }

    private static Spinner spinner(int id) {
        return (Spinner) MainActivity.chartView.findViewById(id);
    }

    private static String title() {
        return ((TextView) MainActivity.chartView.findViewById(R.id.year_title)).getText().toString();
    }

    private static String song(int listId, int row) {
        // Items are maps, and the song is read from the adapter under "song", so rows not laid out
        // on screen can be checked too.
        return (String) ((Map<?, ?>) list(listId).getItemAtPosition(row)).get("song");
    }

    private void click(int id) {
        MainActivity.chartView.findViewById(id).performClick();
        // Drains the looper so work the click posted has run before the test goes on.
        idle();
    }

    private void select(int spinnerId, int position) {
        spinner(spinnerId).setSelection(position);
        idle();
    }

    /** Waits until the list's first row shows the song, then checks that row's number and artist. */
    private void expectFirst(int listId, String song, String artist) {
        ListView list = list(listId);
        // Matching the song text also waits out a first row still left over from the previous
        // list.
        waitFor(() -> list.getChildCount() > 0 && song.equals(text(list.getChildAt(0), R.id.cheats_song)));
        assertEquals("1", text(list.getChildAt(0), R.id.cheats_no));
        assertEquals(artist, text(list.getChildAt(0), R.id.cheats_artist));
    }

    private ShadowAlertDialog openDialog(int buttonId) {
        click(buttonId);
        // The dialog the click opened is the latest alert dialog; its shadow lists the items and
        // clicks them.
        return shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void weeklyChartFollowsSiteAndCountry() {
        startApp();
        expectFirst(R.id.topView, "Dance Monkey", "Tones and I");
        // The country spinner is hidden for site index 0 and must become visible once site index 2
        // is chosen.
        assertEquals(View.INVISIBLE, spinner(R.id.SpinnerCoutry).getVisibility());
        select(R.id.SpinnerWebSite, 1);
        expectFirst(R.id.topView, "Old Town Road", "Lil Nas X feat. Billy Ray Cyrus");
        select(R.id.SpinnerWebSite, 2);
        expectFirst(R.id.topView, "The Box", "Roddy Ricch");
        assertEquals(View.VISIBLE, spinner(R.id.SpinnerCoutry).getVisibility());
        select(R.id.SpinnerCoutry, 1);
        expectFirst(R.id.topView, "Blinding Lights", "The Weeknd");
        // Back to a chart already seen: the cached copy shows with no load.
        select(R.id.SpinnerWebSite, 0);
        // No wait is needed here, because the cached rows are in the adapter right after the
        // selection: ten of them.
        assertEquals(10, list(R.id.topView).getCount());
        assertEquals("Dance Monkey", song(R.id.topView, 0));
    }

    @Test
    public void yearEndListFollowsMenuAndYear() {
        startApp();
        click(R.id.year_change);
        // The shared title view names the mode currently shown.
        assertEquals("Year-end charts", title());
        expectFirst(R.id.yearView, "Old Town Road", "Lil Nas X");
        assertEquals("2018", spinner(R.id.YearSpinnerYear).getItemAtPosition(1));
        select(R.id.YearSpinnerYear, 1);
        expectFirst(R.id.yearView, "God's Plan", "Drake");
        select(R.id.YearSpinnerCheat, 1);
        expectFirst(R.id.yearView, "Someone You Loved", "Lewis Capaldi");
        select(R.id.YearSpinnerYear, 1);
        expectFirst(R.id.yearView, "One Kiss", "Calvin Harris");
    }

    @Test
    public void singerTop50FollowsSingerLocationAndLetterInTraditionalCharacters() {
        startApp();
        click(R.id.singer_change);
        // 周杰伦 and 简单爱 in the list file and the catalogue show converted.
        expectFirst(R.id.Singer50View, "晴天", "周杰倫");
        assertEquals("簡單愛", song(R.id.Singer50View, 2));
        // The singer spinner's entries are converted too, not only the list rows.
        assertEquals("周杰倫", spinner(R.id.SingerSpinnerName).getItemAtPosition(0));
        select(R.id.SingerSpinnerName, 1);
        expectFirst(R.id.Singer50View, "江南", "林俊杰");
        // No singer list is shipped for this location: names and songs empty.
        select(R.id.SingerSpinnerLocation, 3);
        // Both the singer spinner and the list must empty, so neither keeps the previous
        // location's entries.
        waitFor(() -> spinner(R.id.SingerSpinnerName).getCount() == 0 && list(R.id.Singer50View).getCount() == 0);
        select(R.id.SingerSpinnerLocation, 0);
        // Going back to the first location loads its list again.
        expectFirst(R.id.Singer50View, "晴天", "周杰倫");
        select(R.id.SingerSpinnerPinyin, 1);
        expectFirst(R.id.Singer50View, "Someone Like You", "Adele");
        // The albums mode reloads for the singer chosen here.
        click(R.id.album_change);
        expectFirst(R.id.Singer50View, "Hello", "Adele");
        assertEquals("Albums-25", title());
    }

    @Test
    public void singerAlbumDialogLoadsThePickedAlbum() {
        startApp();
        click(R.id.album_change);
        expectFirst(R.id.Singer50View, "我的地盤", "周杰倫");
        assertEquals("Albums-七里香", title());
        ShadowAlertDialog albums = openDialog(R.id.SingerAlbumsButton);
        // Four albums are listed, each shown as its release date, two spaces and the album name.
        assertEquals(4, albums.getItems().length);
        assertEquals("2003.07.31  葉惠美", albums.getItems()[1].toString());
        // Picking entry 1 loads that album's songs and puts its name in the title.
        albums.clickOnItem(1);
        expectFirst(R.id.Singer50View, "以父之名", "周杰倫");
        assertEquals("Albums-葉惠美", title());
        // Back to the top 50 reloads it.
        click(R.id.singer_change);
        expectFirst(R.id.Singer50View, "晴天", "周杰倫");
    }

    @Test
    public void newAlbumsFollowAreaAndDialog() {
        startApp();
        click(R.id.new_change);
        expectFirst(R.id.NewView, "因你而在", "林俊杰");
        assertEquals("修煉愛情", song(R.id.NewView, 1));
        assertEquals("New albums-因你而在", title());
        select(R.id.NewSpinnerLocation, 1);
        expectFirst(R.id.NewView, "Hello", "Adele");
        assertEquals("New albums-25", title());
        ShadowAlertDialog albums = openDialog(R.id.NewAlbumsButton);
        // New-album entries also show the artist in brackets after the album name.
        assertEquals("2014.10.27  1989  [Taylor Swift]", albums.getItems()[1].toString());
        albums.clickOnItem(1);
        expectFirst(R.id.NewView, "Welcome to New York", "Taylor Swift");
        assertEquals("New albums-1989", title());
    }

    /** Taps the first row, picks the item, and waits for the search it starts to end. */
    private void pickRow(int listId, int item, String words) {
        ListView list = list(listId);
        // performItemClick needs a laid-out child view, so the wait is for the first row to exist.
        waitFor(() -> list.getChildCount() > 0);
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        // The row tap opens a list dialog. The chosen item decides the words put in the search
        // box, checked below.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle();
        assertEquals(words, ((EditText) MainActivity.searchView.findViewById(R.id.editSearch)).getText().toString());
        // The pick also moves the pager to item 1.
        assertEquals(1, MainActivity.viewPager.getCurrentItem());
        // Here the running search is shown as a ProgressDialog, the latest dialog of any kind, and
        // the wait ends when it closes.
        ProgressDialog searching = (ProgressDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> !searching.isShowing());
        // Tab 0 is selected again so the next mode button and list are reachable.
        selectTab(0);
    }

    @Test
    public void chartRowsFillTheSearchAndStartIt() {
        startApp();
        pickRow(R.id.topView, 0, "Dance Monkey");
        click(R.id.year_change);
        pickRow(R.id.yearView, 1, "Lil Nas X");
        click(R.id.new_change);
        pickRow(R.id.NewView, 2, "因你而在 林俊杰");
        click(R.id.singer_change);
        pickRow(R.id.Singer50View, 0, "晴天");
        // The first result of the last search must contain the picked song name, showing that the
        // search used those words.
        assertTrue(MusicBrowserFragment.videoResults.get(0).getTitle().contains("晴天"));
    }

    @Test
    public void leavingTheBrowserWhileAListLoadsKeepsTheAppRunning() {
        startApp();
        click(R.id.new_change);
        // Rebuilds the options menu so clickMenuItem finds its items.
        activity.invalidateOptionsMenu();
        // Id 2 shows the hot list while the new-album list is still loading, and id 1 then brings
        // back the browser. The test passes when the late result does not stop the app and the
        // list still fills in.
        shadowOf(activity).clickMenuItem(2);
        idle();
        shadowOf(activity).clickMenuItem(1);
        idle();
        expectFirst(R.id.NewView, "因你而在", "林俊杰");
    }
}
