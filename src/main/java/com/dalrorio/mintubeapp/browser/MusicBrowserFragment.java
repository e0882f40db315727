/*
 * Builds a four-page music browser. It has chart pages (top lists, year lists, a singer's top
 * songs, a singer's albums and new albums), a YouTube search page with suggestions and paging, a
 * drag-sortable play queue and saved playlists. Spinner choices start worker threads that fill
 * shared static lists from bundled raw files or HTTP APIs. The threads then post integer codes to
 * uiHandler, which copies raw lists into display lists and notifies adapters on the main thread.
 * Caches keyed "key" plus a number keep parsed charts and singer lists, and any chart row can
 * start a search. List views must be bound before the spinners are set up, because spinner
 * callbacks notify their adapters.
 */
package com.dalrorio.mintubeapp.browser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.i;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrorio.mintubeapp.CustomViews.DragSortHelper;
import com.dalrorio.mintubeapp.CustomViews.FavoriteQueueAdapter;
import com.dalrorio.mintubeapp.CustomViews.PlaylistAdapter;
import com.dalrorio.mintubeapp.CustomViews.RelateQueueAdapter;
import com.dalrorio.mintubeapp.CustomViews.SettingsManager;
import com.dalrorio.mintubeapp.CustomVolley.AppController;
import com.dalrorio.mintubeapp.MainActivity;
import com.dalrorio.mintubeapp.MainPagerAdapter;
import com.dalrorio.mintubeapp.PlaylistNamer;
import com.dalrorio.mintubeapp.network.NetworkCheckTask;
import com.dalrorio.mintubeapp.model.PlaylistItem;
import com.dalrorio.mintubeapp.model.VideoDetails;

import easy.tube.ncs.video.R;

import lib.text.convert.TextConverter;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps nearly all browser state in static fields, so worker threads, adapters and other classes
 * share the same list objects. The views it fills are reached through MainActivity's static view
 * fields, which must be set before any setup method here runs. The class also serves as the click
 * listener of the search suggestion list.
 */
public class MusicBrowserFragment extends i implements AdapterView.OnItemClickListener {

    /**
     * Only handler code 89 sets this true, after a full page of 50 results that came with a
     * next-page token. Each search clears it before its worker starts, so the scroll listener asks
     * for no further page until the running one reports that more exist.
     */
    public static boolean hasMoreVideos;
    /**
     * Parsed chart rows per chart number, keyed "key" plus the number computed in
     * updateChartSelection, for example "key79". Entries are copies made by loadChart, so clearing
     * or refilling topSongs never empties a cached chart.
     */
    public static HashMap<String, ArrayList<HashMap<String, Object>>> topChartCache = new HashMap<>();
    /**
     * Picked at random in the view setup as a value from 0 to 5; loadChart reads it only for chart
     * number 0, to choose which variant page of that chart to fetch.
     */
    public static int topPageIndex;
    public static int randomIndex;
    /**
     * Rows of the search page. searchVideos empties it and searchVideosPage appends the next page;
     * both fill it on a worker thread and then post code 88 so the search adapter catches up on
     * the main thread.
     */
    public static ArrayList<VideoDetails> videoResults = new ArrayList<VideoDetails>();
    /**
     * Songs of the play queue in display order. Each VideoDetails carries a stored position that
     * drag moves rewrite, addAllToPlaylist saves the whole list as a playlist, and the delete
     * button removes every song and empties it.
     */
    public static ArrayList<VideoDetails> queueSongs = new ArrayList<VideoDetails>();
    public static ArrayList<PlaylistItem> playlistSongs = new ArrayList<PlaylistItem>();
    /**
     * Assigned during the view setup; the progress dialogs, toasts and recycler adapters built
     * later all take it, so those paths depend on the setup having run first.
     */
    public static Context appContext;
    public static RecyclerView recyclerView;
    public static FavoriteQueueAdapter queueAdapter;
    public static RelateQueueAdapter relateQueueAdapter;
    public static PlaylistAdapter playlistAdapter;
    /**
     * Only the exact value "1" lets loadChart fetch charts over the network; any other value makes
     * it read the bundled raw file for the chart straight away.
     */
    public static String onlineFlag = "0";
    /**
     * Chooses the TextConverter direction for every fetched song, album and singer name: true
     * calls convert, false calls convertBack. A converter exception always leaves the text
     * unchanged.
     */
    public static boolean convertEnabled = true;
    /**
     * Mode set by switchMode: 0 shows the top chart layout, 1 the year layout, 2 and 3 the singer
     * layout without and with the albums button, and 4 the new-album layout. Being static, it
     * survives a rebuild of the views, and setupSpinners reapplies it.
     */
    public static int currentMode = 0;
    /**
     * Last singer mode shown, 2 or 3. switchMode compares against it so singer tracks are reloaded
     * only when moving between those two modes; visiting modes 0, 1 or 4 leaves it as it was.
     */
    public static int previousMode = 0;
    public static ArrayList<HashMap<String, Object>> spareList1 = new ArrayList<HashMap<String, Object>>();
    public static ArrayList<HashMap<String, Object>> spareList2 = new ArrayList<HashMap<String, Object>>();
    /**
     * The four album lists are indexed by the new-album location spinner, 0 to 3 in the order
     * chinese, euro, japanese, korean. Each row holds name, id, artist and publish. Only
     * setupNewLocationSpinner clears them, so loadNewAlbums reuses a filled list instead of
     * fetching it again.
     */
    public static ArrayList<HashMap<String, Object>> chineseAlbums = new ArrayList<HashMap<String, Object>>();
    public static SimpleAdapter backupAdapter;
    public static ArrayList<HashMap<String, Object>> euroAlbums = new ArrayList<HashMap<String, Object>>();
    public static ArrayList<HashMap<String, Object>> japaneseAlbums = new ArrayList<HashMap<String, Object>>();
    public static ArrayList<HashMap<String, Object>> koreanAlbums = new ArrayList<HashMap<String, Object>>();
    /**
     * Rows parsed from a year file by loadYearPage, with song, artist and a 1-based no;
     * refreshYearSongs copies them into yearSongs, the list the year view shows.
     */
    public static ArrayList<HashMap<String, Object>> yearRawSongs = new ArrayList<HashMap<String, Object>>();
    public static SimpleAdapter spareAdapter;
    public static SimpleAdapter yearSongAdapter;
    /**
     * Tracks of the selected new album in load order. refreshAlbumTracks copies them into
     * albumTracksSorted, sorted by number, and that sorted copy is what the new-album view shows.
     */
    public static ArrayList<HashMap<String, Object>> albumTracks = new ArrayList<HashMap<String, Object>>();
    public static ArrayList<HashMap<String, Object>> albumTracksSorted = new ArrayList<HashMap<String, Object>>();
    public static SimpleAdapter newTracksAdapter;
    public static ArrayList<HashMap<String, Object>> yearSongs = new ArrayList<HashMap<String, Object>>();
    /**
     * Display copy of topSongs bound to the top chart view. refreshTopSongs rebuilds it on the
     * main thread, so a worker can clear and refill topSongs while the adapter keeps reading this
     * list.
     */
    public static ArrayList<HashMap<String, Object>> topDisplaySongs = new ArrayList<HashMap<String, Object>>();
    public static SimpleAdapter topSongAdapter;
    public static ArrayList<HashMap<String, Object>> topSongs = new ArrayList<HashMap<String, Object>>();
    /**
     * Albums of the selected singer, with name, id and publish date, without duplicate ids. The
     * albums button lists them, and loadSingerAlbums loads the tracks of index 0 first.
     */
    public static ArrayList<HashMap<String, Object>> singerAlbums = new ArrayList<HashMap<String, Object>>();
    public static SimpleAdapter singerTracksAdapter;
    /**
     * Singers for the selected location and initial, each with artist, key and a 1-based no. The
     * name spinner's positions index this list directly, and the key is placed in the top-song and
     * album URLs.
     */
    public static ArrayList<HashMap<String, Object>> singerNames = new ArrayList<HashMap<String, Object>>();
    /**
     * Tracks for singer mode 2 or 3 in load order; refreshSingerTracks sorts a copy into
     * singerTracksSorted, which the singer view shows.
     */
    public static ArrayList<HashMap<String, Object>> singerTracks = new ArrayList<HashMap<String, Object>>();
    public static ArrayList<HashMap<String, Object>> singerTracksSorted = new ArrayList<HashMap<String, Object>>();
    /**
     * Backs the suggestion list adapter with one "title" per row; only handler code 90 refills it,
     * always clearing it first.
     */
    public static ArrayList<HashMap<String, Object>> suggestionItems = new ArrayList<HashMap<String, Object>>();
    /**
     * Picks one of two orders for the 15 singer location labels. loadSingerNames applies the same
     * swap when it computes the raw file name, so a given label opens the same file in either
     * order.
     */
    public static boolean kindOrderDefault = true;
    /**
     * Shared progress dialog of the search and paging requests. Each request creates a new one,
     * code 88 dismisses the current one, and the scroll listener checks isShowing so no page is
     * requested while one is loading.
     */
    private static ProgressDialog loadingDialog;
    private SettingsManager settingsManager;
    /**
     * Raw chart text that loadChart's worker collects and parseTopSongs reads; an empty string
     * means nothing was fetched or read.
     */
    private String pageContent;
    private Spinner websiteSpinner;
    private Spinner countrySpinner;
    private Spinner yearMenuSpinner;
    private Spinner yearSpinner;
    /**
     * Token from the last search answer for the following page, an empty string when the answer
     * had none; loadNextPage passes it to searchVideosPage.
     */
    private String nextPageToken;
    /**
     * Text of the last search started. Handler code 90 compares suggestion answers against it, so
     * suggestions are not shown for the text that is already being searched.
     */
    private String searchKeyword;
    private Spinner newLocationSpinner;
    private Spinner singerLocationSpinner;
    private Spinner singerPinyinSpinner;
    private Spinner singerNameSpinner;
    /**
     * Index of the album last chosen in each album dialog. The dialog scrolls its list there when
     * opened again, and both values go back to 0 whenever the matching album list is reloaded.
     */
    private int singerAlbumPosition = 0;
    private int newAlbumPosition = 0;
    /**
     * Year entries per menu, keyed "key" plus the 1-based menu position. Each entry has item, its
     * label, and page, its file name. parseYearMenu fills it and setupSpinners empties it.
     */
    private HashMap<String, ArrayList<HashMap<String, Object>>> yearMenuGroups = new HashMap<String, ArrayList<HashMap<String, Object>>>();
    private ArrayList<HashMap<String, Object>> yearMenuItems = new ArrayList<HashMap<String, Object>>();
    /**
     * Copies of singer name lists keyed "key" plus location*30 + initial, as computed in
     * refreshSingerNames, so returning to a location and letter skips reading the raw file again.
     */
    private HashMap<String, ArrayList<HashMap<String, Object>>> singerCache = new HashMap<>();
    /**
     * Last search-choice or confirmation dialog. The row click handlers dismiss a dialog that is
     * still showing before building the next, so repeated taps never stack them.
     */
    private AlertDialog optionsDialog;
    /**
     * Encodes searchKeyword for a query string, then runs searchVideos with the result.
     * Single-byte characters pass through except a space, which becomes "+". A multibyte character
     * becomes one %XX per byte in the platform default encoding, since %X formats a byte as
     * unsigned. With UTF-8, "é b" becomes "%C3%A9+b".
     */
    private Runnable urlEncodeTask = new Runnable() {
        @Override
        public void run() {
            String searchStr = "";
            for (int index = 0; index < searchKeyword.length(); index++) {
                String word = searchKeyword.substring(index, index + 1);
                byte[] wd = word.getBytes();
                if (wd.length == 1) {
                    if (word.equals(" ")) {
                        searchStr = searchStr + "+";
                    } else {
                        searchStr = searchStr + searchKeyword.substring(index, index + 1);
                    }
                } else {
                    for (int i = 0; i < wd.length; i++) {
                        searchStr = searchStr + String.format("%%%X", wd[i]);
                    }
                }
            }
            searchVideos(searchStr);
        }
    };

    /**
     * Saves the whole queue as one new playlist named by PlaylistNamer. The playlist row gets the
     * queue size as text and playlistSongs is reloaded. Then each song is added with its queue
     * order counted from 1, so the first queued song gets 1. It finishes with a toast naming the
     * playlist, so it is called on the main thread.
     */
    public static void addAllToPlaylist() {
        String playlistName = PlaylistNamer.createName();
        MainActivity.dbHelper.addPlaylist(playlistName, "" + queueSongs.size(), "playlist");
        MainActivity.dbHelper.loadPlaylists(playlistSongs);
        for (int index = 0; index < queueSongs.size(); index++) {
            VideoDetails item = queueSongs.get(index);
            MainActivity.dbHelper.addPlaylistSong(playlistName, item.getVideoId(), item.getPid(),
                    item.getTitle(), item.getArtist(), item.getVideoId(), item.getDuration(), item.getViewCountText(),
                    index + 1);
        }
        if (MusicBrowserFragment.playlistAdapter != null) {
            MusicBrowserFragment.playlistAdapter.a(0, playlistSongs.size());
        }
        Toast.makeText(appContext, playlistName + " " +
                MainActivity.getInstance().getString(R.string.e_addto_playlist), Toast.LENGTH_SHORT).show();
    }

    //------------------------------------------------------------------------------------------------------------------
    public static String fetchHtml(String urlS) {
        // Downloads a URL with GET and returns the body as text in the platform default charset,
        // with common HTML entities turned back into characters. Any exception, or a final status
        // other than 200, gives an empty string, which callers read as "nothing fetched". The I/O
        // blocks, and every caller here runs it on a worker thread.
        String html = "";
        try {
            java.net.URL url = new java.net.URL(urlS);
            HttpURLConnection conn;
            conn = (HttpURLConnection) url.openConnection();
            // Only a 5-second connect timeout is set here; reads are not bounded by a timeout,
            // unlike the album API requests, which also set a 12-second read timeout.
            conn.setConnectTimeout(5000);
            conn.setDoInput(true); // 允许输入流，即允许下载
            conn.setRequestMethod("GET");
            String location = conn.getRequestProperty("location");
            int code = conn.getResponseCode();
            // Any 3xx status is handled by reading the Location header and calling fetchHtml again
            // with it. The redirect's own body is opened and closed before the recursive call, and
            // the recursive result is returned as it is.
            if (code / 100 == 3) {
                // follow the redirect
                location = conn.getHeaderField("Location");
                conn.connect();
                InputStream inStream = conn.getInputStream();
                inStream.close();
                conn.disconnect();
                return fetchHtml(location);
            }
            conn.connect();
            // 如果请求响应码是200，则表示成功
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inStream = conn.getInputStream();
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                // The body is copied in 10240-byte chunks until read returns -1, and the whole
                // byte array is decoded at once. This way a multibyte character split across two
                // chunks is still decoded correctly.
                byte[] data = new byte[10240];
                int len = 0;
                // 通过getInputStream()方法获得请求的输入流
                while ((len = inStream.read(data)) != -1) {
                    outStream.write(data, 0, len);
                }
                byte[] html_data = outStream.toByteArray();
                // 获得字符串信息
                html = new String(html_data);
                inStream.close(); // 关闭输入流
            }
            conn.disconnect();
        } catch (Exception e) {
            html = "";
        }
        // Replacement runs in this order, also on the empty failure result. "&amp;" is replaced
        // after "&quot;", so the text "&amp;quot;" ends as the literal "&quot;" and not as a quote
        // mark. The patterns are regular expressions, but none of them contains a character with
        // special meaning.
        html = html.replaceAll("&#34;", "\"");
        html = html.replaceAll("&#034;", "\"");
        html = html.replaceAll("&#39;", "'");
        html = html.replaceAll("&#039;", "'");
        html = html.replaceAll("&quot;", "\"");
        html = html.replaceAll("&amp;", "&");
        html = html.replaceAll("&nbsp;", " ");
        html = html.replaceAll("&lt;", "<");
        html = html.replaceAll("&gt;", ">");
        return html;
    }

    /**
     * Binds topDisplaySongs to the top chart list, showing no, song and artist in each cheats_list
     * row, and makes a tap offer three search terms. It must run before refreshTopSongs, which
     * notifies the adapter created here; clearListViews and code 31 both call it.
     */
    private void setupTopListView(final ListView top100SongsListView_) {
        topSongAdapter = new SimpleAdapter(m(), topDisplaySongs,
                R.layout.cheats_list, new String[]{"no", "song", "artist",},
                new int[]{R.id.cheats_no, R.id.cheats_song, R.id.cheats_artist,});
        top100SongsListView_.setAdapter(topSongAdapter);
        top100SongsListView_.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, final long id) {
                // The row id is used as the index. For a SimpleAdapter the id equals the position,
                // so this picks the tapped row of topDisplaySongs.
                HashMap<String, Object> selection = topDisplaySongs.get((int) id);
                String title = (String) selection.get("song");
                String artist = (String) selection.get("artist");
                String titleAndArtist = title + " " + artist;
                final String items[] = {
                        title,
                        artist,
                        titleAndArtist
                };
                // A dialog still showing from an earlier tap is dismissed first, so only one
                // search-choice dialog is open at a time.
                if (optionsDialog != null) {
                    if (optionsDialog.isShowing()) {
                        optionsDialog.dismiss();
                    }
                }
                optionsDialog = new AlertDialog.Builder(m(),
                        AlertDialog.THEME_DEVICE_DEFAULT_DARK).setIcon(android.R.drawable.ic_dialog_info)
                        .setTitle(a(R.string.e_actionbar_tab2)).setItems(items,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The row is read again when a choice is made, so it
                                        // reflects the list as it is at that moment. Choice 0
                                        // searches the title, 1 the artist, and 2 both joined by a
                                        // space, for example "Song A Band B".
                                        HashMap<String, Object> selection = topDisplaySongs.get((int) id);
                                        String searchText = null;
                                        switch (which) {
                                            case 0:
                                                searchText = (String) selection.get("song");
                                                break;
                                            case 1:
                                                searchText = (String) selection.get("artist");
                                                break;
                                            case 2:
                                                String songTitle = (String) selection.get("song");
                                                String artistName = (String) selection.get("artist");
                                                searchText = songTitle + " " + artistName;
                                                break;
                                        }
                                        EditText edt = (EditText) MainActivity.searchView.findViewById(R.id.editSearch);
                                        // Setting the text fires the search box watcher, which
                                        // asks for suggestions on a new thread. searchKeyword
                                        // holds the same text before that answer is handled, so
                                        // code 90 shows no suggestions for the term being
                                        // searched.
                                        edt.setText(searchText);
                                        searchKeyword = searchText;
                                        startSearch(searchKeyword);
                                        MainActivity.tabLayout.a(1).e();
                                    }
                                }).create();
                optionsDialog.show();
            }
        });
    }

    /**
     * Fetches one album's song list and rebuilds albumTracks on the calling worker thread. Song
     * names are entity-decoded, converted, cut at the first "(" and trimmed, so "Song A (Live)"
     * becomes "Song A". The artist of every row is the album's artist from the location's list at
     * albumIndex. No adapter is notified here; callers post code 1205 afterwards.
     */
    private synchronized void loadNewAlbumTracks(final String albumID, final int albumIndex) {
        String html = "";
        newLocationSpinner = (Spinner) MainActivity.chartView.findViewById(R.id.NewSpinnerLocation);
        // The location is read from the spinner again, not passed in. Without a selection the
        // method returns before albumTracks is cleared, so the previous tracks stay.
        final int locationIndex = newLocationSpinner.getSelectedItemPosition();
        if (locationIndex < 0) return;
        albumTracks.clear();
        try {
            String url = "http://music.163.com/api/album/" + albumID;
            java.net.URL myurl = new java.net.URL(url);
            HttpURLConnection connection = (HttpURLConnection) myurl.openConnection();
            // Connect and read timeouts of 3 and 12 seconds bound how long this synchronized
            // method can block; while it waits, other synchronized methods of this instance wait
            // as well.
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(12000);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("User-Agent", "android");
            // The same fixed User-Agent and Cookie header pair is sent with every album and artist
            // request in this class.
            connection.setRequestProperty("Cookie", "deviceId=DEVICE_ID_PLACEHOLDER; appver=1.7.2; os=android; osver=4.2.2; mobilename=Desire S; resolution=800x480; channel=netease");
            int ret = connection.getResponseCode();
            if (ret == HttpURLConnection.HTTP_OK) {
                InputStream inStream = connection.getInputStream();
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                byte[] data = new byte[10240];
                int len = 0;
                while ((len = inStream.read(data)) != -1) {
                    outStream.write(data, 0, len);
                }
                byte[] html_data = outStream.toByteArray();
                // Decoded with the platform default charset. A non-200 status leaves html empty,
                // so the JSON parse below throws and no tracks are added.
                html = new String(html_data);
                inStream.close();
            }
            connection.disconnect();
        } catch (Exception e) {
            html = "";
        }
        try {
            // The answer nests the song array under album.songs; each level is read as a string
            // and parsed again. A missing key anywhere ends parsing and keeps the tracks added so
            // far.
            JSONObject jObject = new JSONObject(html);
            String album = jObject.getString("album");
            JSONObject jObject_ = new JSONObject(album);
            String songs = jObject_.getString("songs");
            JSONArray jArray_ = new JSONArray(songs);
            int index = 0;
            for (int i = 0; i < jArray_.length(); i++) {
                JSONObject jMain_ = jArray_.getJSONObject(i);
                String songName = jMain_.getString("name");
                String text = songName;
                text = Html.fromHtml(text).toString();
                try {
                    TextConverter converter = TextConverter.getInstance();
                    // If conversion throws, the decoded but unconverted name is kept, so a
                    // converter failure never drops a song.
                    text = convertEnabled ? converter.convert(text) : converter.convertBack(text);
                } catch (Exception e) {
                }
                index = text.indexOf("(");
                if (index != -1) {
                    text = text.substring(0, index);
                }
                text = text.trim();
                songName = text;
                String artist;
                String artistName = "";
                // The artist comes from the album list of the current location, 0 to 3, the same
                // list the caller took the album id from. Any other index leaves the artist empty.
                switch (locationIndex) {
                    case 0:
                        artistName = (String) chineseAlbums.get(albumIndex).get("artist");
                        break;
                    case 1:
                        artistName = (String) euroAlbums.get(albumIndex).get("artist");
                        break;
                    case 2:
                        artistName = (String) japaneseAlbums.get(albumIndex).get("artist");
                        break;
                    case 3:
                        artistName = (String) koreanAlbums.get(albumIndex).get("artist");
                        break;
                }
                text = artistName;
                try {
                    TextConverter converter = TextConverter.getInstance();
                    text = convertEnabled ? converter.convert(text) : converter.convertBack(text);
                } catch (Exception e) {
                }
                text = text.trim();
                artist = text;
                // A row is appended only while the list size equals the loop index. This holds
                // when no other thread changes albumTracks. If it was cleared or grown meanwhile,
                // the remaining songs are skipped, so numbering stays 1, 2, 3 without gaps.
                if (i == albumTracks.size()) {
                    HashMap<String, Object> trackDetails = new HashMap<String, Object>();
                    trackDetails.put("song", songName);
                    trackDetails.put("no", "" + (albumTracks.size() + 1));
                    trackDetails.put("artist", artist);
                    albumTracks.add(trackDetails);
                }
            }
        } catch (Exception e) {
        }
        if (albumTracks.size() == 0) {
            uiHandler.sendEmptyMessage(703);
        }
    }

    /**
     * Same flow as loadNewAlbumTracks, but it fills singerTracks, and every row's artist is the
     * selected singer's name, entity-decoded and converted. Unlike that method it clears the list
     * before checking the name spinner. So without a selection it returns with singerTracks empty.
     */
    private synchronized void loadSingerAlbumTracks(final String albumID) {
        String html = "";
        singerTracks.clear();
        singerNameSpinner = (Spinner) MainActivity.chartView.findViewById(R.id.SingerSpinnerName);
        final int singerIndex = singerNameSpinner.getSelectedItemPosition();
        if (singerIndex < 0) return;
        try {
            String url = "http://music.163.com/api/album/" + albumID;
            java.net.URL myurl = new java.net.URL(url);
            HttpURLConnection connection = (HttpURLConnection) myurl.openConnection();
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(12000);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("User-Agent", "android");
            connection.setRequestProperty("Cookie", "deviceId=DEVICE_ID_PLACEHOLDER; appver=1.7.2; os=android; osver=4.2.2; mobilename=Desire S; resolution=800x480; channel=netease");
            int ret = connection.getResponseCode();
            if (ret == HttpURLConnection.HTTP_OK) {
                InputStream inStream = connection.getInputStream();
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                byte[] data = new byte[10240];
                int len = 0;
                while ((len = inStream.read(data)) != -1) {
                    outStream.write(data, 0, len);
                }
                byte[] html_data = outStream.toByteArray();
                html = new String(html_data);
                inStream.close();
            }
            connection.disconnect();
        } catch (Exception e) {
            html = "";
        }
        try {
            JSONObject jObject = new JSONObject(html);
            String album = jObject.getString("album");
            JSONObject jObject_ = new JSONObject(album);
            String songs = jObject_.getString("songs");
            JSONArray jArray_ = new JSONArray(songs);
            int index = 0;
            for (int i = 0; i < jArray_.length(); i++) {
                JSONObject jMain_ = jArray_.getJSONObject(i);
                String songName = jMain_.getString("name");
                String text = songName;
                text = Html.fromHtml(text).toString();
                try {
                    TextConverter converter = TextConverter.getInstance();
                    text = convertEnabled ? converter.convert(text) : converter.convertBack(text);
                } catch (Exception e) {
                }
                index = text.indexOf("(");
                if (index != -1) {
                    text = text.substring(0, index);
                }
                text = text.trim();
                songName = text;
                String artist;
                // The name is read from singerNames at the spinner's position. singerNames must
                // therefore still be the list the name spinner was built from, which
                // setupSingerNameSpinner ensures by building it from that list.
                String artistName = Html.fromHtml((String) singerNames.get(singerIndex).get("artist")).toString();
                text = artistName;
                try {
                    TextConverter converter = TextConverter.getInstance();
                    text = convertEnabled ? converter.convert(text) : converter.convertBack(text);
                } catch (Exception e) {
                }
                text = text.trim();
                artist = text;
                if (i == singerTracks.size()) {
                    HashMap<String, Object> trackDetails = new HashMap<String, Object>();
                    trackDetails.put("song", songName);
                    trackDetails.put("no", "" + (singerTracks.size() + 1));
                    trackDetails.put("artist", artist);
                    singerTracks.add(trackDetails);
                }
            }
        } catch (Exception e) {
        }
        if (singerTracks.size() == 0) {
            uiHandler.sendEmptyMessage(703);
        }
    }

    /**
     * Reads the bundled singer list for the selected location and initial on a new thread. It
     * fills singerNames, caches a copy under "key"+num and posts code 1201 so the name spinner is
     * rebuilt on the main thread. singerNames is cleared at once on the caller's thread, so the
     * rebuild no longer sees the previous letter's singers.
     */
    private synchronized void loadSingerNames(final int num) {
        singerLocationSpinner = (Spinner) MainActivity.chartView.findViewById(R.id.SingerSpinnerLocation);
        singerPinyinSpinner = (Spinner) MainActivity.chartView.findViewById(R.id.SingerSpinnerPinyin);
        final int locationIndex = singerLocationSpinner.getSelectedItemPosition();
        final int pinyinIndex = singerPinyinSpinner.getSelectedItemPosition();
        singerNames.clear();
        if (locationIndex == -1 || pinyinIndex == -1) {
            return;
        }
        new Thread() {
            public void run() {
                int fileIndex;
                // Builds the raw file name. Each group of three locations has a base (1001, 2001,
                // 6001, 7001 or 4001); location%3 is added, the sum times 100, plus
                // pinyinIndex+64. Location 4, initial 2: 4%3+2001 = 2002, then 2002*100+66 =
                // 200266, so file "v200266". The other order swaps only the first two groups,
                // matching the label swap in setupSingerSpinners, so its location 1 also gives
                // 2002. Other positions give 0.
                if (kindOrderDefault == true) {
                    switch (locationIndex) {
                        case 0:
                        case 1:
                        case 2:
                            fileIndex = locationIndex % 3 + 1001;
                            fileIndex = fileIndex * 100 + (pinyinIndex + 64);
                            break;
                        case 3:
                        case 4:
                        case 5:
                            fileIndex = locationIndex % 3 + 2001;
                            fileIndex = fileIndex * 100 + (pinyinIndex + 64);
                            break;
                        case 6:
                        case 7:
                        case 8:
                            fileIndex = locationIndex % 3 + 6001;
                            fileIndex = fileIndex * 100 + (pinyinIndex + 64);
                            break;
                        case 9:
                        case 10:
                        case 11:
                            fileIndex = locationIndex % 3 + 7001;
                            fileIndex = fileIndex * 100 + (pinyinIndex + 64);
                            break;
                        case 12:
                        case 13:
                        case 14:
                            fileIndex = locationIndex % 3 + 4001;
                            fileIndex = fileIndex * 100 + (pinyinIndex + 64);
                            break;
                        default:
                            fileIndex = 0;
                            break;
                    }
                } else {
                    switch (locationIndex) {
                        case 0:
                        case 1:
                        case 2:
                            fileIndex = locationIndex % 3 + 2001;
                            fileIndex = fileIndex * 100 + (pinyinIndex + 64);
                            break;
                        case 3:
                        case 4:
                        case 5:
                            fileIndex = locationIndex % 3 + 1001;
                            fileIndex = fileIndex * 100 + (pinyinIndex + 64);
                            break;
                        case 6:
                        case 7:
                        case 8:
                            fileIndex = locationIndex % 3 + 6001;
                            fileIndex = fileIndex * 100 + (pinyinIndex + 64);
                            break;
                        case 9:
                        case 10:
                        case 11:
                            fileIndex = locationIndex % 3 + 7001;
                            fileIndex = fileIndex * 100 + (pinyinIndex + 64);
                            break;
                        case 12:
                        case 13:
                        case 14:
                            fileIndex = locationIndex % 3 + 4001;
                            fileIndex = fileIndex * 100 + (pinyinIndex + 64);
                            break;
                        default:
                            fileIndex = 0;
                            break;
                    }
                }
                try {
                    String formatFileIndex = "v" + fileIndex;

                    // An unknown resource name makes getIdentifier return 0, and openRawResource
                    // then throws, which lands in the catch below.
                    InputStream is = n().openRawResource(n().getIdentifier(formatFileIndex, "raw", AppController.getInstance().getPackageName()));
                    InputStreamReader isr = new InputStreamReader(is, "utf-8");
                    BufferedReader br = new BufferedReader(isr);
                    int no = 1;
                    while (true) {
                        String line = br.readLine();
                        if (line == null) break;
                        HashMap<String, Object> singerItems = new HashMap<String, Object>();
                        // Each line must hold one "<item>name,key</item>" entry. The first line
                        // without "<item>" ends reading. The artist is the text before the first
                        // comma and the key everything after it.
                        int idx1 = line.indexOf("<item>");
                        if (idx1 == -1) break;
                        line = line.substring(idx1 + 6);
                        String name = line.substring(0, line.indexOf("</item>"));
                        idx1 = name.indexOf(",");
                        String artist = name.substring(0, idx1);
                        try {
                            TextConverter converter = TextConverter.getInstance();
                            artist = convertEnabled ? converter.convert(artist) : converter.convertBack(artist);
                        } catch (Exception e) {
                        }
                        singerItems.put("artist", artist);
                        String key = name.substring(idx1 + 1);
                        singerItems.put("key", key);
                        singerItems.put("no", "" + no);
                        // An entry whose key is already listed is skipped without taking a number,
                        // so keys 5, 7, 5 give rows numbered 1 and 2 only. The check scans the
                        // list, so its cost grows with the names read so far.
                        boolean bFound = false;
                        for (int idx = 0; idx < singerNames.size(); idx++) {
                            if (((String) singerNames.get(idx).get("key")).equals(key)) {
                                bFound = true;
                                break;
                            }
                        }
                        if (bFound == true) continue;
                        singerNames.add(singerItems);
                        no++;
                    }
                    br.close();
                    isr.close();
                    is.close();
                    if (singerNames.size() > 0) {
                        // The cache receives fresh copies of each row, so later changes to
                        // singerNames or its row maps do not alter the cached list. An empty
                        // result is not cached, so the next choice of this location and letter
                        // reads the file again.
                        ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
                        if (singerNames.size() > 0) {
                            for (int i = 0; i < singerNames.size(); i++) {
                                HashMap<String, Object> singerItems = new HashMap<String, Object>();
                                HashMap<String, Object> item1 = singerNames.get(i);
                                singerItems.put("key", item1.get("key"));
                                singerItems.put("artist", item1.get("artist"));
                                singerItems.put("no", item1.get("no"));
                                data.add(singerItems);
                            }
                            singerCache.put("key" + num, data);
                        }
                    }
                    uiHandler.sendEmptyMessage(1201);
                } catch (Exception e) {
                    // No list for this location and letter: the name spinner empties as well.
                    uiHandler.sendEmptyMessage(1201);
                }
            }
        }.start();
    }

    /**
     * Binds albumTracksSorted to the new-album list with the same row layout and three-choice
     * search dialog as the top chart list. refreshAlbumTracks notifies the adapter created here,
     * so it must have run first.
     */
    private void setupNewListView(final ListView newSongsListView) {
        newTracksAdapter = new SimpleAdapter(m(), albumTracksSorted,
                R.layout.cheats_list, new String[]{"no", "song", "artist",},
                new int[]{R.id.cheats_no, R.id.cheats_song, R.id.cheats_artist,});
        newSongsListView.setAdapter(newTracksAdapter);
        newSongsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int index, final long id) {
                HashMap<String, Object> selection = albumTracksSorted.get((int) id);
                String title = (String) selection.get("song");
                String artist = (String) selection.get("artist");
                String titleAndArtist = title + " " + artist;
                final String items[] = {
                        title,
                        artist,
                        titleAndArtist
                };
                if (optionsDialog != null) {
                    if (optionsDialog.isShowing()) {
                        optionsDialog.dismiss();
                    }
                }
                optionsDialog = new AlertDialog.Builder(m(),
                        AlertDialog.THEME_DEVICE_DEFAULT_DARK).setIcon(android.R.drawable.ic_dialog_info)
                        .setTitle(a(R.string.e_actionbar_tab2)).setItems(items,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        HashMap<String, Object> selection = albumTracksSorted.get((int) id);
                                        String searchText = null;
                                        switch (which) {
                                            case 0:
                                                searchText = (String) selection.get("song");
                                                break;
                                            case 1:
                                                searchText = (String) selection.get("artist");
                                                break;
                                            case 2:
                                                String songTitle = (String) selection.get("song");
                                                String artistName = (String) selection.get("artist");
                                                searchText = songTitle + " " + artistName;
                                                break;
                                        }
                                        EditText edt = (EditText) MainActivity.searchView.findViewById(R.id.editSearch);
                                        edt.setText(searchText);
                                        searchKeyword = searchText;
                                        startSearch(searchKeyword);
                                        MainActivity.tabLayout.a(1).e();
                                    }
                                }).create();
                optionsDialog.show();
            }
        });
    }

    /**
     * Empties both caches, row maps included, then builds the chart and country spinners.
     * Afterwards it reapplies the stored mode and starts the year menu, singer and new-album
     * setups. It expects the list views to be bound already, because several of these steps notify
     * their adapters.
     */
    private void setupSpinners() {
        Iterator<String> keys = yearMenuGroups.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            ArrayList<HashMap<String, Object>> feature = yearMenuGroups
                    .get(key);
            for (int index = 0; index < feature.size(); index++) {
                feature.get(index).clear();
            }
            feature.clear();
        }
        yearMenuGroups.clear();
        Iterator<String> keys_ = singerCache.keySet().iterator();
        while (keys_.hasNext()) {
            String key = keys_.next();
            ArrayList<HashMap<String, Object>> feature = singerCache
                    .get(key);
            for (int index = 0; index < feature.size(); index++) {
                feature.get(index).clear();
            }
            feature.clear();
        }
        singerCache.clear();
        EditText edt = (EditText) MainActivity.searchView.findViewById(R.id.editSearch);
        edt.setHint(a(R.string.e_search_hint));
        // Holds 28 chart names. Positions 0 and 1 are single charts, 2 to 6 are per-country charts
        // that also use the country spinner, and 7 onward are single charts again;
        // updateChartSelection turns a position into a chart number.
        String[] sites = {
                "United Kingdom Top 100", "American Top 100",
                "Countries Top 100 Charts",
                "Countries Top 100 Easy Listening", "Countries Top 100 Pop",
                "Countries Top 100 R&B", "Countries Top 100 Rock",
                a(R.string.e_string_top_menu1),
                a(R.string.e_string_top_menu2),
                a(R.string.e_string_top_menu3),
                a(R.string.e_string_top_menu4),
                a(R.string.e_string_top_menu5),
                a(R.string.e_string_top_menu6),
                a(R.string.e_string_top_menu7),
                a(R.string.e_string_top_menu8),
                a(R.string.e_string_top_menu9),
                a(R.string.e_string_top_menu10),
                a(R.string.e_string_top_menu11),
                a(R.string.e_string_top_menu12),
                a(R.string.e_string_top_menu13),
                a(R.string.e_string_top_menu14),
                a(R.string.e_string_top_menu15),
                a(R.string.e_string_top_menu16),
                a(R.string.e_string_top_menu17),
                a(R.string.e_string_top_menu18),
                a(R.string.e_string_top_menu19),
                "Korean Top 100",
                "Japan Top 50"
        };
        // The 25 countries match the multiplier in updateChartSelection, which gives each chart
        // position its own block of 25 numbers, so every country of a country chart has its own
        // cache entry.
        final String[] countries = {
                "USA", "United Kingdom", "Australia", "Austria", "Belgium",
                "Brazil", "Canada", "Denmark", "Finland", "France", "Germany",
                "Greece", "India", "Ireland", "Italy", "Netherlands",
                "New Zealand", "Norway", "Poland", "Spain", "Sweden",
                "Switzerland", "Russia", "South Africa", "Turkey"
        }; // 25
        websiteSpinner = (Spinner) MainActivity.chartView
                .findViewById(R.id.SpinnerWebSite);
        ArrayAdapter<String> siteAdapter = new ArrayAdapter<String>(
                m(), R.layout.myspinner, sites);
        siteAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        websiteSpinner.setAdapter(siteAdapter);
        class SiteSelectedListener implements AdapterView.OnItemSelectedListener {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                // Clearing topSongs and refreshing empties the visible list at once.
                // updateChartSelection then fills it from the cache or starts a load, which posts
                // code 31 when done.
                try {
                    topSongs.clear();
                    refreshTopSongs();
                    updateChartSelection();
                } catch (Exception e) {
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        }
        websiteSpinner
                .setOnItemSelectedListener(new SiteSelectedListener());
        websiteSpinner.setVisibility(View.VISIBLE);
        // Spinner2
        countrySpinner = (Spinner) MainActivity.chartView
                .findViewById(R.id.SpinnerCoutry);
        ArrayAdapter<String> countryAdapter = new ArrayAdapter<String>(
                m(), R.layout.myspinner, countries);
        countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countrySpinner.setAdapter(countryAdapter);
        countrySpinner.setVisibility(View.INVISIBLE);
        class CountrySelectedListener implements AdapterView.OnItemSelectedListener {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                // Only chart positions 2 and up reload on a country change. Above 6 the chart
                // number ignores the country, so the same cached chart is simply shown again.
                int index = websiteSpinner.getSelectedItemPosition();
                if (index >= 2) {
                    try {
                        topSongs.clear();
                        refreshTopSongs();
                        updateChartSelection();
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        }
        countrySpinner
                .setOnItemSelectedListener(new CountrySelectedListener());
        countrySpinner.setVisibility(View.VISIBLE);
        // These run after both chart spinners have adapters. switchMode may post code 1203 for the
        // singer modes, and the other three build the year, singer and new-album spinners whose
        // callbacks start loads.
        switchMode(currentMode);
        loadYearMenu();
        setupSingerSpinners();
        setupNewLocationSpinner();
    }

    /**
     * Fills the year spinner with the labels of the selected menu entry, looked up as "key" plus
     * position+1 in yearMenuGroups. Choosing a year clears the year rows, shows the empty list and
     * loads that year's file. The menu spinner must have a selection, since a position of -1 would
     * look up "key0".
     */
    private void setupYearSongSpinner() {
        yearMenuSpinner = (Spinner) MainActivity.chartView
                .findViewById(R.id.YearSpinnerCheat);
        int menuIndex = yearMenuSpinner.getSelectedItemPosition();
        ArrayList<HashMap<String, Object>> items_ = yearMenuGroups
                .get("key" + (menuIndex + 1));
        String[] items = new String[items_.size()];
        for (int i = 0; i < items_.size(); i++) {
            items[i] = (String) items_.get(i).get("item");
        }
        yearSpinner = (Spinner) MainActivity.chartView.findViewById(R.id.YearSpinnerYear);
        ArrayAdapter<String> yearAdapter = new ArrayAdapter<String>(
                m(), R.layout.myspinner,
                items);
        yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        yearSpinner.setAdapter(yearAdapter);
        yearSpinner.setVisibility(View.VISIBLE);

        class YearSelectedListener implements AdapterView.OnItemSelectedListener {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                try {
                    yearRawSongs.clear();
                    refreshYearSongs();
                    reloadYearSongs();
                } catch (Exception e) {
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        }
        yearSpinner.setOnItemSelectedListener(new YearSelectedListener());
        yearSpinner.setVisibility(View.VISIBLE);
    }

    /**
     * Called on the main thread through code 1200 once parseYearMenu has run. It fills the menu
     * spinner from yearMenuItems. When a menu is selected the year spinner is rebuilt, and its own
     * selection then loads songs, so one menu choice leads to a song load.
     */
    private void setupYearMenuSpinner() {
        String[] items = new String[yearMenuItems.size()];
        for (int i = 0; i < yearMenuItems.size(); i++) {
            try {
                items[i] = (String) yearMenuItems.get(i).get("item");
            } catch (Exception e) {
            }
        }
        yearMenuSpinner = (Spinner) MainActivity.chartView.findViewById(R.id.YearSpinnerCheat);
        ArrayAdapter<String> menuAdapter = new ArrayAdapter<String>(
                m(), R.layout.myspinner,
                items);
        menuAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        yearMenuSpinner.setAdapter(menuAdapter);
        yearMenuSpinner.setVisibility(View.VISIBLE);
        class YearMenuSelectedListener implements AdapterView.OnItemSelectedListener {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                try {
                    setupYearSongSpinner();
                } catch (Exception e) {
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        }
        yearMenuSpinner.setOnItemSelectedListener(new YearMenuSelectedListener());
        yearMenuSpinner.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds the singer name spinner from singerNames on the main thread through code 1201,
     * decoding HTML entities in each name. With no names nothing can be selected, so the tracks
     * and albums are cleared here, and the matching redraw code is posted for the current mode.
     */
    private void setupSingerNameSpinner() {
        String[] items = null;
        try {
            items = new String[singerNames.size()];
            for (int i = 0; i < singerNames.size(); i++) {
                String artist = (String) singerNames.get(i).get("artist");
                artist = Html.fromHtml(artist).toString();
                items[i] = artist;
            }
        } catch (Exception e) {
            return;
        }
        singerNameSpinner = (Spinner) MainActivity.chartView.findViewById(R.id.SingerSpinnerName);
        ArrayAdapter<String> nameAdapter = new ArrayAdapter<String>(
                m(), R.layout.myspinner,
                items);
        nameAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        singerNameSpinner.setAdapter(nameAdapter);
        // With no names nothing gets selected, so the last singer's songs are cleared here.
        if (items.length == 0) {
            singerTracks.clear();
            singerAlbums.clear();
            uiHandler.sendEmptyMessage(currentMode == 3 ? 1204 : 1203);
        }
        class SingerNameSelectedListener implements AdapterView.OnItemSelectedListener {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                // The shown tracks are emptied first so the previous singer's songs disappear at
                // once. Mode 2 then loads the singer's top songs and any other mode the albums.
                try {
                    singerTracksSorted.clear();
                    singerTracksAdapter.notifyDataSetChanged();
                    if (currentMode == 2) {
                        loadSingerTopSongs();
                        return;
                    }
                    loadSingerAlbums();
                } catch (Exception e) {
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        }
        singerNameSpinner.setOnItemSelectedListener(new SingerNameSelectedListener());
    }

    /**
     * Parses the year menu in two passes. The first collects every "<menu>label</menu>" in order
     * and keeps the text after the last "<menu>". The second reads "<itemN>label,page</itemN>"
     * entries for menu N from that text.
     * "<menu>A</menu><menu>B</menu><item1>1990,p1.html</item1><item2>2000,p2.html</item2>" gives
     * menus A and B, key1 = [1990, p1.html] and key2 = [2000, p2.html].
     */
    private void parseYearMenu(String feed) {
        String menuStartTag = "<menu>";
        String menuEndTag = "</menu>";
        String str = "";
        String html = "";
        yearMenuItems.clear();
        yearMenuGroups.clear();
        while (true) {
            HashMap<String, Object> menuItem = new HashMap<String, Object>();
            int idx = feed.indexOf(menuStartTag);
            if (idx == -1) {
                html = feed;
                break;
            } else {
                feed = feed.substring(idx + menuStartTag.length());
                String menuLabel = feed.substring(0, feed.indexOf(menuEndTag));
                menuItem.put("item", menuLabel);
                yearMenuItems.add(menuItem);
            }
        }
        for (int i = 0; i < yearMenuItems.size(); i++) {
            ArrayList<HashMap<String, Object>> arr = new ArrayList<HashMap<String, Object>>();
            // The text is consumed as it is scanned and never rewound between menus, so all
            // entries of menu N must come after those of menu N-1. An entry without a comma ends
            // that menu's list.
            while (true) {
                HashMap<String, Object> yearItem = new HashMap<String, Object>();
                String itemStartTag = "<item" + (i + 1) + ">";
                String itemEndTag = "</item" + (i + 1) + ">";
                int idx = html.indexOf(itemStartTag);
                if (idx == -1) {
                    break;
                }
                html = html.substring(idx + itemStartTag.length());
                str = html.substring(0, html.indexOf(itemEndTag));
                idx = str.indexOf(",");
                if (idx == -1) {
                    break;
                }
                String item = str.substring(0, idx);
                String page = str.substring(idx + 1);
                yearItem.put("item", item);
                yearItem.put("page", page);
                arr.add(yearItem);
            }
            yearMenuGroups.put("key" + (i + 1), arr);
        }
    }

    /**
     * Copies albumTracks into albumTracksSorted, sorts the copy by track number and notifies the
     * adapter. Because of the notify it must run on the main thread, which is why the workers post
     * code 1205 instead of calling it.
     */
    private void refreshAlbumTracks() {
        albumTracksSorted.clear();
        for (int i = 0; i < albumTracks.size(); i++) {
            HashMap<String, Object> backupDetails = albumTracks.get(i);
            HashMap<String, Object> detailsItem = new HashMap<String, Object>();
            detailsItem.put("artist", (String) backupDetails.get("artist"));
            detailsItem.put("song", (String) backupDetails.get("song"));
            detailsItem.put("no", (String) backupDetails.get("no"));
            albumTracksSorted.add(detailsItem);
        }
        Collections.sort(albumTracksSorted, new Comparator() {
            // compare track numbers zero-padded to three digits
            public int compareImpl(Map<String, Object> object1,
                                   Map<String, Object> object2) {
                // Numbers are compared as strings after left-padding to three digits, so "9" (009)
                // sorts before "10" (010). Numbers up to 999 sort numerically. Rows are numbered
                // in load order, so the sort keeps that order.
                String a = (String) object1.get("no");
                String b = (String) object2.get("no");
                if (a.length() == 1)
                    a = "00" + a;
                if (b.length() == 1)
                    b = "00" + b;
                if (a.length() == 2)
                    a = "0" + a;
                if (b.length() == 2)
                    b = "0" + b;
                return a.compareTo(b);
            }

            @Override
            public int compare(Object object1, Object object2) {
                return compareImpl((Map) object1, (Map) object2);
            }
        });
        newTracksAdapter.notifyDataSetChanged();
    }

    /**
     * Same copy-and-sort as refreshAlbumTracks, from singerTracks into singerTracksSorted; codes
     * 1203 and 1204 call it on the main thread.
     */
    private void refreshSingerTracks() {
        singerTracksSorted.clear();
        for (int i = 0; i < singerTracks.size(); i++) {
            HashMap<String, Object> backupDetails = singerTracks.get(i);
            HashMap<String, Object> detailsItem = new HashMap<String, Object>();
            detailsItem.put("artist", (String) backupDetails.get("artist"));
            detailsItem.put("song", (String) backupDetails.get("song"));
            detailsItem.put("no", (String) backupDetails.get("no"));
            singerTracksSorted.add(detailsItem);
        }
        Collections.sort(singerTracksSorted, new Comparator() {
            // compare track numbers zero-padded to three digits
            public int compareImpl(Map<String, Object> object1,
                                   Map<String, Object> object2) {
                String a = (String) object1.get("no");
                String b = (String) object2.get("no");
                if (a.length() == 1)
                    a = "00" + a;
                if (b.length() == 1)
                    b = "00" + b;
                if (a.length() == 2)
                    a = "0" + a;
                if (b.length() == 2)
                    b = "0" + b;
                return a.compareTo(b);
            }

            @Override
            public int compare(Object object1, Object object2) {
                return compareImpl((Map) object1, (Map) object2);
            }
        });
        singerTracksAdapter.notifyDataSetChanged();
    }

    /**
     * Combines the two spinner positions into one page number, menu*100 + year + 1, so menu 2 and
     * year 4 give 205. loadYearPage's worker reads the spinners again itself to find the file.
     */
    private synchronized void reloadYearSongs() {
        yearMenuSpinner = (Spinner) MainActivity.chartView.findViewById(R.id.YearSpinnerCheat);
        yearSpinner = (Spinner) MainActivity.chartView.findViewById(R.id.YearSpinnerYear);
        final int menuIndex = yearMenuSpinner.getSelectedItemPosition();
        final int yearIndex = yearSpinner.getSelectedItemPosition();
        final int num = menuIndex * 100 + yearIndex + 1;
        loadYearPage(num);
    }

    /**
     * Copies every parsed year row into yearSongs and notifies the year adapter. Keys the parser
     * never sets are copied as null, which does not matter because the rows bind only no, song and
     * artist.
     */
    private void refreshYearSongs() {
        yearSongs.clear();
        for (int i = 0; i < yearRawSongs.size(); i++) {
            HashMap<String, Object> backupDetails = yearRawSongs.get(i);
            HashMap<String, Object> detailsItem = new HashMap<String, Object>();
            detailsItem.put("song", backupDetails.get("song"));
            detailsItem.put("artist", backupDetails.get("artist"));
            detailsItem.put("doc", backupDetails.get("doc"));
            detailsItem.put("info", backupDetails.get("info"));
            detailsItem.put("url", backupDetails.get("url"));
            detailsItem.put("format", backupDetails.get("format"));
            detailsItem.put("icon", backupDetails.get("icon"));
            detailsItem.put("size", backupDetails.get("size"));
            detailsItem.put("sizeStr", backupDetails.get("sizeStr"));
            detailsItem.put("downloadURL", backupDetails.get("downloadURL"));
            detailsItem.put("song2", backupDetails.get("song2"));
            detailsItem.put("no", backupDetails.get("no"));
            detailsItem.put("page", backupDetails.get("page"));
            detailsItem.put("songno", backupDetails.get("songno"));
            detailsItem.put("songkey", backupDetails.get("songkey"));
            yearSongs.add(detailsItem);
        }
        yearSongAdapter.notifyDataSetChanged();
    }

    // Handler
    public Handler uiHandler = new Handler() {
        // Message codes: 31 rebuilds the top chart list, 61 rebuilds the year list, 88 refreshes
        // search and queue and closes the progress dialog, 89 allows more pages, 1200 fills the
        // year menu spinner, 1201 fills the singer name spinner, 1202 loads singer top songs, 1203
        // and 1204 redraw singer tracks, 1205 redraws new-album tracks, and 90 shows the search
        // suggestions for a text (obj: the text and its suggestions). Worker threads send
        // these codes so that adapters are only touched on the main thread.
        @Override
        public void handleMessage(Message msg) {
            // A worker may finish after the browser was replaced; its views are gone then.
            if (m() == null) return;
            // Refreshes the display copy into the current adapter, then binds a new adapter over
            // the same topDisplaySongs list to the chart view.
            if (msg.what == 31) {
                ListView top100SongsListView_ = (ListView) MainActivity.chartView
                        .findViewById(R.id.topView);
                refreshTopSongs();
                setupTopListView(top100SongsListView_);
            } else if (msg.what == 61) {
                ListView yearListView = (ListView) MainActivity.chartView.findViewById(R.id.yearView);
                refreshYearSongs();
                setupYearListView(yearListView);
            } else if (msg.what == 88) {
                // Each adapter is checked for null because this code can arrive before the view
                // setup has created them. The progress dialog closed here is the one shown by
                // startSearch or loadNextPage.
                if (relateQueueAdapter != null) {
                    relateQueueAdapter.a(0, videoResults.size());
                }
                if (queueAdapter != null) {
                    queueAdapter.a(0, queueSongs.size());
                }
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            } else if (msg.what == 89) {
                hasMoreVideos = true;
            } else if (msg.what == 90) {
                // Suggestion answers may arrive out of order while typing. Any answer clears the
                // list. It is refilled only if its text still equals the search box, is not blank
                // and is not the text being searched, so a stale answer just leaves the list empty
                // and hidden.
                Object[] answer = (Object[]) msg.obj;
                String text = (String) answer[0];
                EditText edt = (EditText) MainActivity.searchView.findViewById(R.id.editSearch);
                suggestionItems.clear();
                // A search for the text has already started when it is searchKeyword.
                if (text.equals(edt.getText().toString()) && text.trim().length() > 0 && !text.equals(searchKeyword)) {
                    for (String title : (ArrayList<String>) answer[1]) {
                        HashMap<String, Object> item = new HashMap<String, Object>();
                        item.put("title", title);
                        suggestionItems.add(item);
                    }
                }
                ListView suggestionView = (ListView) MainActivity.searchView.findViewById(R.id.suggestionView);
                ((SimpleAdapter) suggestionView.getAdapter()).notifyDataSetChanged();
                suggestionView.setVisibility(suggestionItems.isEmpty() ? View.GONE : View.VISIBLE);
            } else if (msg.what == 1200) {
                setupYearMenuSpinner();
            } else if (msg.what == 1201) {
                setupSingerNameSpinner();
            } else if (msg.what == 1202) {
                loadSingerTopSongs();
            } else if (msg.what == 1203) {
                // Redraws the sorted singer tracks and appends the album count in parentheses to
                // the albums button label, so the count also updates after an album reload.
                refreshSingerTracks();
                Button button = (Button) MainActivity.chartView.findViewById(R.id.SingerAlbumsButton);
                button.setText(a(R.string.e_string_alums) + " (" + singerAlbums.size() + ")");
            } else if (msg.what == 1204) {
                final TextView textView = (TextView) MainActivity.chartView.findViewById(R.id.year_title);
                // Titles the view with the first album's name, matching loadSingerAlbums, which
                // loads the tracks of index 0. With no albums only the plain label shows.
                textView.setText(singerAlbums.size() == 0 ? a(R.string.e_string_alums) : a(R.string.e_string_alums) + "-" + (String) singerAlbums.get(0).get("name"));
                refreshSingerTracks();
                Button button = (Button) MainActivity.chartView.findViewById(R.id.SingerAlbumsButton);
                button.setText(a(R.string.e_string_alums) + " (" + singerAlbums.size() + ")");
            } else if (msg.what == 1205) {
                final TextView textView = (TextView) MainActivity.chartView.findViewById(R.id.year_title);
                refreshAlbumTracks();
                newLocationSpinner = (Spinner) MainActivity.chartView.findViewById(R.id.NewSpinnerLocation);
                // The albums button shows the count for the spinner's current location. Only
                // messages with arg1 = 1, which loadNewAlbums sends, also reset the title to the
                // first album. The album dialog path has already titled the album that was chosen.
                int locationIndex = newLocationSpinner.getSelectedItemPosition();
                Button button = (Button) MainActivity.chartView.findViewById(R.id.NewAlbumsButton);
                String albumsButtonText = a(R.string.e_string_alums);
                String newAlbumTitle = a(R.string.e_string_newalbum);
                switch (locationIndex) {
                    case 0:
                        albumsButtonText += " (" + chineseAlbums.size() + ")";
                        break;
                    case 1:
                        albumsButtonText += " (" + euroAlbums.size() + ")";
                        break;
                    case 2:
                        albumsButtonText += " (" + japaneseAlbums.size() + ")";
                        break;
                    case 3:
                        albumsButtonText += " (" + koreanAlbums.size() + ")";
                        break;
                }
                button.setText(albumsButtonText);
                if (msg.arg1 == 1) {
                    switch (locationIndex) {
                        case 0:
                            if (chineseAlbums.size() > 0) {
                                newAlbumTitle += "-" + (String) chineseAlbums.get(0).get("name");
                            }
                            break;
                        case 1:
                            if (euroAlbums.size() > 0) {
                                newAlbumTitle += "-" + (String) euroAlbums.get(0).get("name");
                            }
                            break;
                        case 2:
                            if (japaneseAlbums.size() > 0) {
                                newAlbumTitle += "-" + (String) japaneseAlbums.get(0).get("name");
                            }
                            break;
                        case 3:
                            if (koreanAlbums.size() > 0) {
                                newAlbumTitle += "-" + (String) koreanAlbums.get(0).get("name");
                            }
                            break;
                    }
                    textView.setText(newAlbumTitle);
                }
            }
        }
    };

    /**
     * Binds yearSongs to the year list with the same three-choice search dialog as the other chart
     * lists; refreshYearSongs notifies the adapter created here.
     */
    private void setupYearListView(ListView yearListView) {
        yearSongAdapter = new SimpleAdapter(m(), yearSongs,
                R.layout.cheats_list, new String[]{"no", "song", "artist",},
                new int[]{R.id.cheats_no, R.id.cheats_song, R.id.cheats_artist,});
        yearListView.setAdapter(yearSongAdapter);
        yearListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, final long id) {
                HashMap<String, Object> selection = yearSongs.get((int) id);
                String title = (String) selection.get("song");
                String artist = (String) selection.get("artist");
                String titleAndArtist = title + " " + artist;
                final String items[] = {
                        title,
                        artist,
                        titleAndArtist
                };
                if (optionsDialog != null) {
                    if (optionsDialog.isShowing()) {
                        optionsDialog.dismiss();
                    }
                }
                optionsDialog = new AlertDialog.Builder(m(),
                        AlertDialog.THEME_DEVICE_DEFAULT_DARK).setIcon(android.R.drawable.ic_dialog_info)
                        .setTitle(a(R.string.e_actionbar_tab2)).setItems(items,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        HashMap<String, Object> selection = yearSongs.get((int) id);
                                        String searchText = null;
                                        switch (which) {
                                            case 0:
                                                searchText = (String) selection.get("song");
                                                break;
                                            case 1:
                                                searchText = (String) selection.get("artist");
                                                break;
                                            case 2:
                                                String songTitle = (String) selection.get("song");
                                                String artistName = (String) selection.get("artist");
                                                searchText = songTitle + " " + artistName;
                                                break;
                                        }
                                        EditText edt = (EditText) MainActivity.searchView.findViewById(R.id.editSearch);
                                        edt.setText(searchText);
                                        searchKeyword = searchText;
                                        startSearch(searchKeyword);
                                        MainActivity.tabLayout.a(1).e();
                                    }
                                }).create();
                optionsDialog.show();
            }
        });
    }

    //------------------------------------------------------------------------------------------------------------------
    private void refreshTopSongs() {
        // Copies topSongs into topDisplaySongs field by field and notifies the adapter; the
        // adapter must already exist, which clearListViews arranges before any spinner can trigger
        // this.
        topDisplaySongs.clear();
        for (int i = 0; i < topSongs.size(); i++) {
            HashMap<String, Object> backupDetails = topSongs.get(i);
            HashMap<String, Object> detailsItem = new HashMap<String, Object>();
            detailsItem.put("song", backupDetails.get("song"));
            detailsItem.put("artist", backupDetails.get("artist"));
            detailsItem.put("doc", backupDetails.get("doc"));
            detailsItem.put("info", backupDetails.get("info"));
            detailsItem.put("url", backupDetails.get("url"));
            detailsItem.put("format", backupDetails.get("format"));
            detailsItem.put("icon", backupDetails.get("icon"));
            detailsItem.put("size", backupDetails.get("size"));
            detailsItem.put("sizeStr", backupDetails.get("sizeStr"));
            detailsItem.put("downloadURL", backupDetails.get("downloadURL"));
            detailsItem.put("song2", backupDetails.get("song2"));
            detailsItem.put("no", backupDetails.get("no"));
            topDisplaySongs.add(detailsItem);
        }
        topSongAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the progress dialog and requests the next 50 results with the saved token. The quit
     * button only closes the dialog; the request keeps running, and its results are still appended
     * and shown by code 88.
     */
    private void loadNextPage() {
        loadingDialog = new ProgressDialog(appContext, ProgressDialog.THEME_DEVICE_DEFAULT_DARK);
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setTitle(a(R.string.e_reading));
        loadingDialog.setMessage(a(R.string.e_string_wait));
        loadingDialog.setCancelable(false);
        loadingDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, appContext.getString(R.string.e_menu_quit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        loadingDialog.show();
        searchVideosPage(searchKeyword, nextPageToken);
    }

    /**
     * Builds the whole browser and returns the inflated view. It sets up the chart lists, the
     * spinners, the pager with its four pages, the tab listener, the search, queue and playlist
     * recycler views, and every button and text listener. MainActivity's chart, search, queue and
     * playlist views must already exist, since they are used directly here.
     */
    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        settingsManager = SettingsManager.getInstance(appContext);
        appContext = k();
        Random r = new Random();
        // nextInt(300) gives 0 to 299. Because 300 is a multiple of both 6 and 3, the remainders 0
        // to 5 and 0 to 2 are equally likely.
        topPageIndex = r.nextInt(300) % 6;
        randomIndex = r.nextInt(300) % 3;
        MainActivity.browserView = LayoutInflater.from(appContext).inflate(
                R.layout.online_browser, null);

        // clearListViews must come before setupSpinners, because the spinner callbacks refresh
        // adapters that clearListViews creates.
        clearListViews();
        setupSpinners();

        // This order fixes the tab indexes used throughout the class: 0 charts, 1 search, 2 queue,
        // 3 playlists.
        MainActivity.pageViews = new ArrayList<>();
        MainActivity.pageViews.add(MainActivity.chartView);
        MainActivity.pageViews.add(MainActivity.searchView);
        MainActivity.pageViews.add(MainActivity.queueView);
        MainActivity.pageViews.add(MainActivity.playlistView);

        final String titles[] = {
                n().getString(R.string.e_top100),
                n().getString(R.string.e_search),
                n().getString(R.string.e_queue),
                n().getString(R.string.e_playlist)
        };

        MainActivity.viewPager = (ViewPager) MainActivity.browserView.findViewById(R.id.pager);
        // A limit of size-1, which is 3, keeps every page alive, so all four pages keep their list
        // views and adapters while another tab is shown.
        MainActivity.viewPager.setOffscreenPageLimit(MainActivity.pageViews.size() - 1);
        MainActivity.viewPager.setAdapter(new MainPagerAdapter(MainActivity.pageViews, titles));

        MainActivity.tabLayout = (TabLayout) MainActivity.browserView.findViewById(R.id.sliding_tabs);
        MainActivity.tabLayout.setupWithViewPager(MainActivity.viewPager);

        final TabLayout.f listener = new TabLayout.f(MainActivity.tabLayout);
        MainActivity.viewPager.a(listener);

        MainActivity.tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void a(TabLayout.e tab) {
                MainActivity.viewPager.setCurrentItem(tab.c());
                // For tabs 1, 2 and 3 the page's adapter is handed the current size of its static
                // list, which may have changed while another tab was showing; tab 0 needs nothing.
                switch (tab.c()) {
                    case 1:
                        // Relation
                        if (relateQueueAdapter != null) {
                            relateQueueAdapter.a(0, videoResults.size());
                        }
                        break;
                    case 2:
                        // Favorite
                        if (queueAdapter != null) {
                            queueAdapter.a(0, queueSongs.size());
                        }
                        break;
                    case 3:
                        // Playlist
                        if (playlistAdapter != null) {
                            playlistAdapter.a(0, playlistSongs.size());
                        }
                        break;
                }
            }

            @Override
            public void b(TabLayout.e tab) {

            }

            @Override
            public void c(TabLayout.e tab) {

            }
        });
        // The search adapter wraps the static videoResults list itself, so the workers that fill
        // it and code 88 work on the same list object.
        relateQueueAdapter = new RelateQueueAdapter((Activity) appContext, videoResults);
        recyclerView = (RecyclerView) MainActivity.searchView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(appContext));
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(relateQueueAdapter);
        recyclerView.a(new RecyclerView.n() {
            @Override
            public void a(RecyclerView view, int dx, int dy) {
                super.a(view, dx, dy);
                // A page is requested only when lastVisibleItem + 1 reaches totalItemCount, no
                // progress dialog is showing, the last answer flagged more results, and fewer than
                // 300 rows are loaded. This caps one search at six pages of 50.
                int totalItemCount = ((LinearLayoutManager) view.getLayoutManager()).F();
                int lastVisibleItem = ((LinearLayoutManager) view.getLayoutManager()).n();
                if (!loadingDialog.isShowing() && (totalItemCount <= (lastVisibleItem + 1))) {
                    if (hasMoreVideos && totalItemCount < 300) {
                        Log.e("morgan", "progressDialog.isShowing=" + loadingDialog.isShowing() + ",totalItemCount=" + totalItemCount
                                + ",lastVisibleItem=" + lastVisibleItem + ",bMore=" + hasMoreVideos);
                        loadNextPage();
                    }
                }
            }
        });
        queueAdapter = new FavoriteQueueAdapter((Activity) appContext, queueSongs);
        recyclerView = (RecyclerView) MainActivity.queueView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(appContext));
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(queueAdapter);
        // Drag & Drop
        final DragSortHelper helper = new DragSortHelper();
        // The queue list gets the drag helper; rows are dragged by the item_move view inside each
        // row, and each drop calls the listener below.
        helper.setHandleId(R.id.item_move);
        helper.setItemMoveListener(new DragSortHelper.ItemMoveListener() {
            @Override
            public void onItemMove(int fromPosition, int toPosition) {
                int orderFrom = 0;
                int orderTo = 0;
                try {
                    // Both stored positions are read before the row moves, while the two indices
                    // still refer to the original rows.
                    orderFrom = queueSongs.get(fromPosition).position;
                    orderTo = queueSongs.get(toPosition).position;
                    VideoDetails movedSong = queueSongs.get(fromPosition);
                    queueSongs.remove(fromPosition);
                    queueSongs.add(toPosition, movedSong);
                    // Moving rewrites the stored order of every row between the two positions, not
                    // just the moved row. It counts up from the smaller original value. With
                    // positions 10 to 14 at indices 0 to 4, a move from 1 to 4 assigns 11, 12, 13
                    // and 14 to indices 1 to 4. A move from 4 to 1 starts from index 1's old value
                    // 11 and produces the same run. This assumes positions in the range are
                    // consecutive. Each new value is also saved through updatePosition.
                    if (fromPosition > toPosition) {
                        // 向上滑动
                        for (int k = toPosition; k <= fromPosition; k++) {
                            VideoDetails orderDetails = queueSongs.get(k);
                            orderDetails.position = orderTo;
                            MainActivity.dbHelper.updatePosition(orderDetails.getVideoId(), orderTo);
                            orderTo++;
                        }
                    } else {
                        // 向下滑动
                        for (int k = fromPosition; k <= toPosition; k++) {
                            VideoDetails orderDetails = queueSongs.get(k);
                            orderDetails.position = orderFrom;
                            MainActivity.dbHelper.updatePosition(orderDetails.getVideoId(), orderFrom);
                            orderFrom++;
                        }
                    }
                } catch (final Exception e) {

                }
                // The adapter is told of the move whether or not the reorder above succeeded; an
                // index outside the queue just leaves the list as it was.
                queueAdapter.b(fromPosition, toPosition);
                queueAdapter.e();
            }
        });
        recyclerView.a((RecyclerView.h) helper);
        recyclerView.a((RecyclerView.m) helper);
        recyclerView.a(helper.getScrollListener());
        playlistAdapter = new PlaylistAdapter((Activity) appContext, playlistSongs);
        recyclerView = (RecyclerView) MainActivity.playlistView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(appContext));
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(playlistAdapter);

        ((ImageButton) MainActivity.chartView.findViewById(R.id.week_change)).setOnClickListener(buttonClickListener);
        ((ImageButton) MainActivity.chartView.findViewById(R.id.year_change)).setOnClickListener(buttonClickListener);
        ((ImageButton) MainActivity.chartView.findViewById(R.id.singer_change)).setOnClickListener(buttonClickListener);
        ((ImageButton) MainActivity.chartView.findViewById(R.id.album_change)).setOnClickListener(buttonClickListener);
        ((ImageButton) MainActivity.chartView.findViewById(R.id.new_change)).setOnClickListener(buttonClickListener);
        ((Button) MainActivity.chartView.findViewById(R.id.SingerAlbumsButton)).setOnClickListener(buttonClickListener);
        ((Button) MainActivity.chartView.findViewById(R.id.NewAlbumsButton)).setOnClickListener(buttonClickListener);
        // search
        ((ImageButton) MainActivity.searchView.findViewById(R.id.searchButton)).setOnClickListener(buttonClickListener);
        // The suggestion adapter shares suggestionItems with code 90, which refills that list and
        // notifies this adapter; taps on a suggestion go to this class's onItemClick.
        ListView suggestionView = (ListView) MainActivity.searchView.findViewById(R.id.suggestionView);
        suggestionView.setAdapter(new SimpleAdapter(appContext, suggestionItems, android.R.layout.simple_list_item_1,
                new String[]{"title"}, new int[]{android.R.id.text1}));
        suggestionView.setOnItemClickListener(this);
        ((EditText) MainActivity.searchView.findViewById(R.id.editSearch)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This fires on every change, including text set by code, so each keystroke or
                // programmatic setText starts its own suggestion thread.
                loadSuggestions(s.toString());
            }
        });
        // 保存
        ((ImageButton) MainActivity.queueView.findViewById(R.id.recently_save)).setOnClickListener(buttonClickListener);
        // 删除
        ((ImageButton) MainActivity.queueView.findViewById(R.id.recently_delete)).setOnClickListener(buttonClickListener);
        return MainActivity.browserView;
    }

    /**
     * One listener serves every chart, search and queue button, switching on the view id. The five
     * mode buttons select modes 0 to 4, and the search button ignores an empty box. Save and
     * delete do nothing on an empty queue and ask for confirmation otherwise. The two album
     * buttons open a picker for the current album list.
     */
    public View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.searchButton: {
                    EditText edt = (EditText) MainActivity.searchView.findViewById(R.id.editSearch);
                    String keyword = edt.getText().toString();
                    if (keyword.length() != 0) {
                        searchKeyword = keyword;
                        startSearch(searchKeyword);
                    }
                    break;
                }
                case R.id.week_change:
                    switchMode(0);
                    break;
                case R.id.year_change:
                    switchMode(1);
                    break;
                case R.id.singer_change:
                    switchMode(2);
                    break;
                case R.id.album_change:
                    switchMode(3);
                    break;
                case R.id.new_change:
                    switchMode(4);
                    break;
                case R.id.recently_save:
                    // 保存歌单
                {
                    // Saving asks first; the OK handler calls addAllToPlaylist, so the new
                    // playlist contains the queue as it is when OK is pressed, not when the button
                    // was tapped.
                    if (queueSongs.size() > 0) {
                        optionsDialog = new AlertDialog.Builder(MainActivity.getInstance(),
                                AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                                .setTitle(AppController.getInstance().getString(R.string.e_save_song))
                                .setIcon(R.drawable.disk)
                                .setPositiveButton(AppController.getInstance().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        addAllToPlaylist();// 所有加入播放列表
                                        RecyclerView recyclerView = (RecyclerView) MainActivity.playlistView.findViewById(R.id.recyclerview);
                                        recyclerView.c(0);
                                        // 自动切换到我的列表页
                                        MainActivity.tabLayout.a(3).e();
                                    }
                                }).setNegativeButton(AppController.getInstance().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).create();
                        optionsDialog.show();
                    }
                }
                break;
                case R.id.recently_delete:
                    if (queueSongs.size() > 0) {
                        optionsDialog = new AlertDialog.Builder(MainActivity.getInstance(),
                                AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                                .setTitle(AppController.getInstance().getString(R.string.e_delete_all_song))
                                .setIcon(R.drawable.delete)
                                .setPositiveButton(AppController.getInstance().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Each queued video is removed through dbHelper. The toast
                                        // reads queueSongs.size() before the list is cleared, so
                                        // it reports the number of songs removed.
                                        VideoDetails item;
                                        for (int i = 0; i < queueSongs.size(); i++) {
                                            item = queueSongs.get(i);
                                            MainActivity.dbHelper.removeSong(item.getVideoId());
                                        }
                                        MainActivity.addDeleteIcon.setImageResource(R.drawable.add);
                                        // 清空我的歌单
                                        Toast.makeText(appContext, "" + queueSongs.size() + " " +
                                                MainActivity.getInstance().getString(R.string.e_songs) + " " +
                                                MainActivity.getInstance().getString(R.string.e_removefrom_playQueue), Toast.LENGTH_SHORT).show();
                                        queueSongs.clear();
                                        if (queueAdapter != null) {
                                            queueAdapter.a(0, queueSongs.size());
                                        }
                                    }
                                })
                                .setNegativeButton(AppController.getInstance().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).create();
                        optionsDialog.show();
                    }
                    break;
                case R.id.NewAlbumsButton:
                {
                    // The picker lists the current location's albums as "publish  name  [artist]".
                    // An unselected spinner or an empty album list returns without opening a
                    // dialog.
                    newLocationSpinner = (Spinner) MainActivity.chartView.findViewById(R.id.NewSpinnerLocation);
                    final int locationIndex = newLocationSpinner.getSelectedItemPosition();
                    if (locationIndex < 0) {
                        return;
                    }
                    String[] newAlbums;
                    switch (locationIndex) {
                        case 0: {
                            // 华语
                            int count = chineseAlbums.size();
                            if (count == 0) {
                                return;
                            }
                            newAlbums = new String[count];
                            for (int i = 0; i < count; i++) {
                                newAlbums[i] = (String) chineseAlbums.get(i).get("publish") + "  "
                                        + (String) chineseAlbums.get(i).get("name") + "  ["
                                        + (String) chineseAlbums.get(i).get("artist") + "]";
                            }
                            break;
                        }
                        case 1: {
                            // 欧美
                            int count = euroAlbums.size();
                            if (count == 0) {
                                return;
                            }
                            newAlbums = new String[count];
                            for (int i = 0; i < count; i++) {
                                newAlbums[i] = (String) euroAlbums.get(i).get("publish") + "  "
                                        + (String) euroAlbums.get(i).get("name") + "  ["
                                        + (String) euroAlbums.get(i).get("artist") + "]";
                            }
                            break;
                        }
                        case 2: {
                            // 日本
                            int count = japaneseAlbums.size();
                            if (count == 0) {
                                return;
                            }
                            newAlbums = new String[count];
                            for (int i = 0; i < count; i++) {
                                newAlbums[i] = (String) japaneseAlbums.get(i).get("publish") + "  "
                                        + (String) japaneseAlbums.get(i).get("name") + "  ["
                                        + (String) japaneseAlbums.get(i).get("artist") + "]";
                            }
                            break;
                        }
                        case 3: {
                            // 韩国
                            int count = koreanAlbums.size();
                            if (count == 0) {
                                return;
                            }
                            newAlbums = new String[count];
                            for (int i = 0; i < count; i++) {
                                newAlbums[i] = (String) koreanAlbums.get(i).get("publish") + "  "
                                        + (String) koreanAlbums.get(i).get("name") + "  ["
                                        + (String) koreanAlbums.get(i).get("artist") + "]";
                            }
                            break;
                        }
                        default:
                            newAlbums = null;
                            break;
                    }
                    AlertDialog dialog = new AlertDialog.Builder(m(), AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setTitle(a(R.string.e_string_selectalbum))
                            .setItems(newAlbums,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, final int which) {
                                            // The track list is emptied and redrawn at once
                                            // through code 1205, and the title shows the chosen
                                            // album. The tracks then load on a new thread, which
                                            // posts 1205 again to show them. The size checks skip
                                            // the load if the album list has since shrunk below
                                            // the chosen index.
                                            albumTracks.clear();
                                            uiHandler.sendEmptyMessage(1205);
                                            final TextView textView = (TextView) MainActivity.chartView.findViewById(R.id.year_title);
                                            switch (locationIndex) {
                                                case 0:
                                                    if (chineseAlbums.size() > which) {
                                                        textView.setText(a(R.string.e_string_newalbum) + "-"
                                                                + (String) chineseAlbums.get(which).get("name"));
                                                    }
                                                    break;
                                                case 1:
                                                    if (euroAlbums.size() > which) {
                                                        textView.setText(a(R.string.e_string_newalbum) + "-"
                                                                + (String) euroAlbums.get(which).get("name"));
                                                    }
                                                    break;
                                                case 2:
                                                    if (japaneseAlbums.size() > which) {
                                                        textView.setText(a(R.string.e_string_newalbum) + "-"
                                                                + (String) japaneseAlbums.get(which).get("name"));
                                                    }
                                                    break;
                                                case 3:
                                                    if (koreanAlbums.size() > which) {
                                                        textView.setText(a(R.string.e_string_newalbum) + "-"
                                                                + (String) koreanAlbums.get(which).get("name"));
                                                    }
                                                    break;
                                            }
                                            new Thread() {
                                                public void run() {
                                                    switch (locationIndex) {
                                                        case 0:
                                                            if (chineseAlbums.size() > which) {
                                                                loadNewAlbumTracks((String) chineseAlbums.get(which).get("id"), which);
                                                            }
                                                            break;
                                                        case 1:
                                                            if (euroAlbums.size() > which) {
                                                                loadNewAlbumTracks((String) euroAlbums.get(which).get("id"), which);
                                                            }
                                                            break;
                                                        case 2:
                                                            if (japaneseAlbums.size() > which) {
                                                                loadNewAlbumTracks((String) japaneseAlbums.get(which).get("id"), which);
                                                            }
                                                            break;
                                                        case 3:
                                                            if (koreanAlbums.size() > which) {
                                                                loadNewAlbumTracks((String) koreanAlbums.get(which).get("id"), which);
                                                            }
                                                            break;
                                                    }
                                                    uiHandler.sendEmptyMessage(1205);
                                                    // The chosen index is stored after the load, so the
                                                    // next picker opens scrolled to the album shown.
                                                    newAlbumPosition = which;
                                                }
                                            }.start();
                                        }
                                    }).create();
                    final ListView listView = dialog.getListView();
                    // A post with no delay runs after the current message, so the selection is
                    // applied once dialog.show() has laid out the list; called directly here it
                    // would run before the dialog is shown.
                    Runnable runnable = new Runnable() {
                        public void run() {
                            listView.setSelection(newAlbumPosition);
                        }
                    };
                    listView.postDelayed(runnable, 0);
                    dialog.show();
                }
                break;
                case R.id.SingerAlbumsButton:
                {
                    // Lists the selected singer's albums as "publish  name". Choosing one clears
                    // and redraws the track list, titles the view with that album and loads its
                    // tracks on a new thread, which stores the position and posts 1203 when done.
                    if (singerAlbums.size() == 0) {
                        return;
                    }
                    String[] albumNames = new String[singerAlbums.size()];
                    for (int i = 0; i < singerAlbums.size(); i++) {
                        albumNames[i] = (String) singerAlbums.get(i).get("publish") + "  " + (String) singerAlbums.get(i).get("name");
                    }
                    AlertDialog dialog = new AlertDialog.Builder(m(), AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setTitle(a(R.string.e_string_selectalbum))
                            .setItems(albumNames, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, final int which) {
                                    singerTracks.clear();
                                    uiHandler.sendEmptyMessage(1203);
                                    final TextView textView = (TextView) MainActivity.chartView.findViewById(R.id.year_title);
                                    textView.setText(a(R.string.e_string_alums) + "-" + (String) singerAlbums.get(which).get("name"));
                                    new Thread() {
                                        public void run() {
                                            if (singerAlbums.size() > 0) {
                                                loadSingerAlbumTracks((String) singerAlbums.get(which).get("id"));
                                                singerAlbumPosition = which;
                                                uiHandler.sendEmptyMessage(1203);
                                            }
                                        }
                                    }.start();
                                }
                            }).create();
                    final ListView listView = dialog.getListView();
                    Runnable runnable = new Runnable() {
                        public void run() {
                            listView.setSelection(singerAlbumPosition);
                        }
                    };
                    listView.postDelayed(runnable, 0);
                    dialog.show();
                }
                break;
            }
        }
    };

    @Override
    public void f() {
        super.f();
        MainActivity.swipeRefresh.setEnabled(false);
    }

    /**
     * Starts a search for the tapped suggestion and copies it into the box. searchKeyword is set
     * before the text, so code 90 suppresses the suggestion answer that this text change requests.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HashMap<String, Object> suggestion = suggestionItems.get(position);
        loadingDialog = new ProgressDialog(appContext, ProgressDialog.THEME_DEVICE_DEFAULT_DARK);
        searchKeyword = (String) suggestion.get("title");
        startSearch(searchKeyword);
        EditText edt = (EditText) MainActivity.searchView.findViewById(R.id.editSearch);
        edt.setText((String) suggestion.get("title"));
        MainActivity.tabLayout.a(1).e();
    }

    /**
     * Asks YouTube's suggestion service for the text on a new thread. The answer is a JSON array
     * ["text", ["suggestion", ...]]; a failed fetch gives no suggestions. uiHandler code 90 shows them.
     */
    private void loadSuggestions(final String text) {
        new Thread() {
            @Override
            public void run() {
                ArrayList<String> suggestions = new ArrayList<String>();
                try {
                    JSONArray answer = new JSONArray(fetchHtml("http://suggestqueries.google.com/complete/search?client=firefox&ds=yt&q="
                            + URLEncoder.encode(text, "UTF-8"))).getJSONArray(1);
                    for (int i = 0; i < answer.length(); i++) {
                        suggestions.add(answer.getString(i));
                    }
                } catch (Exception e) {
                }
                uiHandler.obtainMessage(90, new Object[]{text, suggestions}).sendToTarget();
            }
        }.start();
    }

    /**
     * Hides the suggestion list and shows a non-cancelable progress dialog, which only its quit
     * button or code 88 closes. It then starts the first page of results for the keyword.
     */
    private void startSearch(String keyword) {
        MainActivity.searchView.findViewById(R.id.suggestionView).setVisibility(View.GONE);
        loadingDialog = new ProgressDialog(appContext, ProgressDialog.THEME_DEVICE_DEFAULT_DARK);
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setTitle(a(R.string.e_reading));
        loadingDialog.setMessage(a(R.string.e_string_wait));
        loadingDialog.setCancelable(false);
        loadingDialog.setButton(
                ProgressDialog.BUTTON_NEGATIVE,
                appContext.getString(R.string.e_menu_quit),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        loadingDialog.show();
        searchVideos(keyword);
    }

    /**
     * Each of the three adapters is checked for null, since they exist only after the view setup;
     * each is handed the current size of its static list.
     */
    @Override
    public void s() {
        super.s();
        if (relateQueueAdapter != null) {
            relateQueueAdapter.a(0, videoResults.size());
        }
        if (queueAdapter != null) {
            queueAdapter.a(0, queueSongs.size());
        }
        if (playlistAdapter != null) {
            playlistAdapter.a(0, playlistSongs.size());
        }
    }

    /**
     * Shows the layout of the given mode and titles the view for it. Modes 0 and 1 fall through to
     * the end, which hides the singer and new-album layouts; modes 2, 3 and 4 set their layouts
     * and return early.
     */
    public void switchMode(int mode) {
        TextView textView = (TextView) MainActivity.chartView.findViewById(R.id.year_title);
        currentMode = mode;
        if (currentMode == 0) {
            textView.setText(a(R.string.e_string_weekend));
            ((LinearLayout) MainActivity.chartView.findViewById(R.id.Top100Layout)).setVisibility(View.VISIBLE);
            ((LinearLayout) MainActivity.chartView.findViewById(R.id.Year100Layout)).setVisibility(View.GONE);
        } else if (currentMode == 1) {
            textView.setText(a(R.string.e_string_yearend));
            ((LinearLayout) MainActivity.chartView.findViewById(R.id.Top100Layout)).setVisibility(View.GONE);
            ((LinearLayout) MainActivity.chartView.findViewById(R.id.Year100Layout)).setVisibility(View.VISIBLE);
        } else if (currentMode == 2) {
            textView.setText(a(R.string.e_string_listsinger) + " " + a(R.string.e_string_hot_menu) + " 50");
            ((LinearLayout) MainActivity.chartView.findViewById(R.id.Top100Layout)).setVisibility(View.GONE);
            ((LinearLayout) MainActivity.chartView.findViewById(R.id.Year100Layout)).setVisibility(View.GONE);
            ((LinearLayout) MainActivity.chartView.findViewById(R.id.Singer50Layout)).setVisibility(View.VISIBLE);
            ((LinearLayout) MainActivity.chartView.findViewById(R.id.NewLayout)).setVisibility(View.GONE);
            Button button = (Button) MainActivity.chartView.findViewById(R.id.SingerAlbumsButton);
            button.setVisibility(View.GONE);
            // Modes 2 and 3 share the singer lists. Moving between them clears the tracks, redraws
            // them empty and reloads them for the new kind. Passing through 0, 1 or 4 keeps
            // previousMode, so going 2, 0, 3 still reloads albums on reaching 3.
            if (previousMode == 3) {
                singerTracks.clear();
                uiHandler.sendEmptyMessage(1203);
                loadSingerTopSongs();
            }
            previousMode = 2;
            return;
        } else if (currentMode == 3) {
            textView.setText(a(R.string.e_string_alums));
            ((LinearLayout) MainActivity.chartView.findViewById(R.id.Top100Layout)).setVisibility(View.GONE);
            ((LinearLayout) MainActivity.chartView.findViewById(R.id.Year100Layout)).setVisibility(View.GONE);
            ((LinearLayout) MainActivity.chartView.findViewById(R.id.Singer50Layout)).setVisibility(View.VISIBLE);
            ((LinearLayout) MainActivity.chartView.findViewById(R.id.NewLayout)).setVisibility(View.GONE);
            Button button = (Button) MainActivity.chartView.findViewById(R.id.SingerAlbumsButton);
            button.setVisibility(View.VISIBLE);
            if (previousMode == 2) {
                singerTracks.clear();
                uiHandler.sendEmptyMessage(1203);
                loadSingerAlbums();
            }
            previousMode = 3;
            return;
        } else {
            // Mode 4 shows only the new-album layout. Any mode outside 0 to 4 changes only
            // currentMode and leaves the title and layouts as they were.
            if (currentMode == 4) {
                textView.setText(a(R.string.e_string_newalbum));
                ((LinearLayout) MainActivity.chartView.findViewById(R.id.Top100Layout)).setVisibility(View.GONE);
                ((LinearLayout) MainActivity.chartView.findViewById(R.id.Year100Layout)).setVisibility(View.GONE);
                ((LinearLayout) MainActivity.chartView.findViewById(R.id.Singer50Layout)).setVisibility(View.GONE);
                ((LinearLayout) MainActivity.chartView.findViewById(R.id.NewLayout)).setVisibility(View.VISIBLE);
            }
            return;
        }
        ((LinearLayout) MainActivity.chartView.findViewById(R.id.Singer50Layout)).setVisibility(View.GONE);
        ((LinearLayout) MainActivity.chartView.findViewById(R.id.NewLayout)).setVisibility(View.GONE);
    }

    /**
     * Loads the next page for keyword and appends it to videoResults; unlike searchVideos it does
     * not clear the list first. The worker makes two requests. A search returns up to 50 video ids
     * in view-count order, then one videos request returns their title, channel, duration and view
     * count.
     */
    public void searchVideosPage(final String keyword, final String pageToken) {
        // 检测是否有网络
        // The check runs on its own thread and answers on this one when it ends, so the caller
        // does not wait for it. A failed check only shows a toast, and the request is still made.
        NetworkCheckTask task = new NetworkCheckTask() {
            @Override
            protected void deliverResult(Boolean netOK) {
                if (netOK == false) {
                    Toast.makeText(
                            appContext,
                            MainActivity.getInstance().getString(
                                    R.string.e_internetfail), Toast.LENGTH_LONG)
                            .show();
                }
            }
        };
        task.execute();

        // Cleared before the worker starts, so no further page is requested until this one reports
        // that more exist.
        hasMoreVideos = false;
        Runnable runnable = new Runnable() {
            public void run() {
                HttpURLConnection connection;
                hasMoreVideos = false;
                int resultCount = 0;
                URL url = null;
                BufferedReader reader = null;
                BufferedInputStream bis = null;
                String searchStr = "";
                try {
                    // Letters and digits pass through and a space becomes "+". Other single-byte
                    // characters, and every byte of a multibyte character in the platform default
                    // encoding, become %XX. "a b&c" becomes "a+b%26c".
                    for (int index = 0; index < keyword.length(); index++) {
                        String word = keyword.substring(index, index + 1);
                        byte[] wd = word.getBytes();
                        if (wd.length == 1) {
                            if (word.equals(" ")) {
                                searchStr = searchStr + "+";
                            } else if (Character.isLetterOrDigit(word.charAt(0))) {
                                searchStr = searchStr
                                        + keyword.substring(index, index + 1);
                            } else {
                                // escape reserved characters so they cannot split the query string
                                searchStr = searchStr + String.format("%%%X", wd[0]);
                            }
                        } else {
                            for (int i = 0; i < wd.length; i++) {
                                searchStr = searchStr + String.format("%%%X", wd[i]);
                            }
                        }
                    }
                    StringBuilder json = new StringBuilder();
                    // An empty token asks for the first page, and otherwise the token is added.
                    // The category filter and the view-count order are the same in both, so the
                    // pages continue one result list.
                    if (pageToken.length() == 0) {
                        url = new URL("https://www.googleapis.com/youtube/v3/search?part=id&type=video&maxResults=50&key="
                                + MainActivity.apiKey
                                + "&videoCategoryId=10&fields=pageInfo,nextPageToken,items(id(videoId))&order=viewCount&q="
                                + searchStr);
                    } else {
                        url = new URL("https://www.googleapis.com/youtube/v3/search?part=id&type=video&maxResults=50&key="
                                + MainActivity.apiKey + "&videoCategoryId=10&pageToken=" + pageToken
                                + "&fields=pageInfo,nextPageToken,items(id(videoId))&order=viewCount&q=" + searchStr);
                    }
                    connection = (HttpURLConnection) url.openConnection();
                    bis = new BufferedInputStream(connection.getInputStream());
                    reader = new BufferedReader(new InputStreamReader(bis));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        json.append(line);
                    }
                    connection.disconnect();
                    JSONObject jsonObject = new JSONObject(json.toString());
                    // optString gives an empty string when the answer has no token, which the
                    // check after the worker reads as the last page.
                    nextPageToken = jsonObject.optString("nextPageToken");
                    JSONArray jsonArray = jsonObject.getJSONArray("items");
                    String ids_ = "";
                    String title = "";
                    String author = "";
                    String duration = "";
                    String viewCount = "";
                    // The ids are joined with commas, as "id1,id2,id3", so the details of the
                    // whole page come from one request.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String id = "";
                        if (i != 0) {
                            ids_ = ids_ + ",";
                        }
                        JSONObject item = jsonArray.getJSONObject(i);
                        JSONObject idVideoItem = new JSONObject(item.getString("id"));
                        id = idVideoItem.getString("videoId");
                        ids_ = ids_ + id;
                    }
                    StringBuilder json_ = new StringBuilder();
                    url = new URL("https://www.googleapis.com/youtube/v3/videos?key="
                            + MainActivity.apiKey
                            + "&fields=items(id,snippet(title,channelTitle),contentDetails(duration),statistics(viewCount))&part=snippet,contentDetails,statistics&id="
                            + ids_);
                    connection = (HttpURLConnection) url.openConnection();
                    bis = new BufferedInputStream(connection.getInputStream());
                    reader = new BufferedReader(new InputStreamReader(bis));
                    while ((line = reader.readLine()) != null) {
                        json_.append(line);
                    }
                    connection.disconnect();
                    JSONObject jsonObject_ = new JSONObject(json_.toString());
                    JSONArray jsonArray_ = jsonObject_.getJSONArray("items");
                    for (int i = 0; i < jsonArray_.length(); i++) {
                        JSONObject item = jsonArray_.getJSONObject(i);
                        String id = item.getString("id");
                        JSONObject titleVideoItem = new JSONObject(item.getString("snippet"));
                        title = titleVideoItem.getString("title");
                        author = titleVideoItem.getString("channelTitle");
                        JSONObject durationVideoItem = new JSONObject(item.getString("contentDetails"));
                        duration = durationVideoItem.getString("duration");
                        JSONObject viewCountItem = new JSONObject(item.getString("statistics"));
                        viewCount = viewCountItem.getString("viewCount");
                        // Duration and view count are stored as the API's strings without parsing.
                        VideoDetails video = new VideoDetails(id, "", title, author, duration, viewCount);
                        Log.e("morgan", "Vid=" + id + " title=" + title + " author=" + author + " duration=" + duration + " viewCount=" + viewCount);
                        videoResults.add(video);
                    }
                    // The count comes from the details answer. If a video is missing there, a page
                    // of 50 looks short and paging stops; any exception leaves the count at 0.
                    resultCount = jsonArray_.length();
                } catch (Exception e) {
                }
                uiHandler.sendEmptyMessage(88);
                // A full page of 50 with a next page token turns on paging (89). A shorter page,
                // the last page or any failure leaves hasMoreVideos false and stops further loading.
                if (resultCount == 50 && nextPageToken.length() > 0) {
                    uiHandler.sendEmptyMessage(89);
                }
            }
        };
        new Thread(runnable).start();
    }

    /**
     * Starts a new search. It clears the results and hands the search adapter the empty size on
     * the caller's thread, so old rows disappear at once. Then it runs the same two-request fetch
     * as searchVideosPage without a page token. The worker clears the list again just before
     * filling it.
     */
    public void searchVideos(final String keyword) {
        videoResults.clear();
        if (relateQueueAdapter != null) {
            relateQueueAdapter.a(0, videoResults.size());
        }
        // 检测是否有网络
        NetworkCheckTask task = new NetworkCheckTask() {
            @Override
            protected void deliverResult(Boolean netOK) {
                if (netOK == false) {
                    Toast.makeText(
                            appContext,
                            MainActivity.getInstance().getString(
                                    R.string.e_internetfail), Toast.LENGTH_LONG)
                            .show();
                }
            }
        };
        task.execute();

        hasMoreVideos = false;
        Runnable runnable = new Runnable() {
            public void run() {
                HttpURLConnection connection;
                hasMoreVideos = false;
                int resultCount = 0;
                URL url = null;
                BufferedReader reader = null;
                BufferedInputStream bis = null;
                String searchStr = "";
                try {
                    for (int index = 0; index < keyword.length(); index++) {
                        String word = keyword.substring(index, index + 1);
                        byte[] wd = word.getBytes();
                        if (wd.length == 1) {
                            if (word.equals(" ")) {
                                searchStr = searchStr + "+";
                            } else if (Character.isLetterOrDigit(word.charAt(0))) {
                                searchStr = searchStr
                                        + keyword.substring(index, index + 1);
                            } else {
                                // escape reserved characters so they cannot split the query string
                                searchStr = searchStr + String.format("%%%X", wd[0]);
                            }
                        } else {
                            for (int i = 0; i < wd.length; i++) {
                                searchStr = searchStr + String.format("%%%X", wd[i]);
                            }
                        }
                    }
                    // A second clear, on the worker thread, removes rows added between the clear
                    // on the caller's thread and this point.
                    videoResults.clear();
                    StringBuilder json = new StringBuilder();
                    url = new URL("https://www.googleapis.com/youtube/v3/search?part=id&type=video&maxResults=50&key="
                            + MainActivity.apiKey
                            + "&videoCategoryId=10&fields=pageInfo,nextPageToken,items(id(videoId))&order=viewCount&q="
                            + searchStr);
                    connection = (HttpURLConnection) url.openConnection();
                    bis = new BufferedInputStream(connection.getInputStream());
                    reader = new BufferedReader(new InputStreamReader(bis));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        json.append(line);
                    }
                    connection.disconnect();
                    JSONObject jsonObject = new JSONObject(json.toString());
                    nextPageToken = jsonObject.optString("nextPageToken");
                    JSONArray jsonArray = jsonObject.getJSONArray("items");
                    String ids_ = "";
                    String title = "";
                    String author = "";
                    String duration = "";
                    String viewCount = "";
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String id = "";
                        if (i != 0) {
                            ids_ = ids_ + ",";
                        }
                        JSONObject item = jsonArray.getJSONObject(i);
                        JSONObject idVideoItem = new JSONObject(item.getString("id"));
                        id = idVideoItem.getString("videoId");
                        ids_ = ids_ + id;
                    }
                    StringBuilder json_ = new StringBuilder();
                    url = new URL("https://www.googleapis.com/youtube/v3/videos?key="
                            + MainActivity.apiKey
                            + "&fields=items(id,snippet(title,channelTitle),contentDetails(duration),statistics(viewCount))&part=snippet,contentDetails,statistics&id="
                            + ids_);
                    connection = (HttpURLConnection) url.openConnection();
                    bis = new BufferedInputStream(connection.getInputStream());
                    reader = new BufferedReader(new InputStreamReader(bis));
                    while ((line = reader.readLine()) != null) {
                        json_.append(line);
                    }
                    connection.disconnect();
                    JSONObject jsonObject_ = new JSONObject(json_.toString());
                    JSONArray jsonArray_ = jsonObject_.getJSONArray("items");
                    for (int i = 0; i < jsonArray_.length(); i++) {
                        JSONObject item = jsonArray_.getJSONObject(i);
                        String id = item.getString("id");
                        JSONObject titleVideoItem = new JSONObject(item.getString("snippet"));
                        title = titleVideoItem.getString("title");
                        author = titleVideoItem.getString("channelTitle");
                        JSONObject durationVideoItem = new JSONObject(item.getString("contentDetails"));
                        duration = durationVideoItem.getString("duration");
                        JSONObject viewCountItem = new JSONObject(item.getString("statistics"));
                        viewCount = viewCountItem.getString("viewCount");
                        VideoDetails video = new VideoDetails(id, "", title, author, duration, viewCount);
                        Log.e("morgan", "Vid=" + id + " title=" + title + " author=" + author + " duration=" + duration + " viewCount=" + viewCount);
                        videoResults.add(video);
                    }
                    resultCount = jsonArray_.length();
                } catch (Exception e) {
                }
                uiHandler.sendEmptyMessage(88);
                if (resultCount == 50 && nextPageToken.length() > 0) {
                    uiHandler.sendEmptyMessage(89);
                }
            }
        };
        new Thread(runnable).start();
    }

    //------------------------------------------------------------------------------------------------------------------
    private synchronized void refreshSingerNames() {
        // Chooses where the singer list comes from. The cache key is location*30 + initial, so
        // location 2 and initial 5 use "key65"; 30 exceeds the 28 initials, so two choices never
        // share a key. A cached list is copied into singerNames and shown through 1201 at once.
        // Otherwise loadSingerNames reads the raw file.
        singerLocationSpinner = (Spinner) MainActivity.chartView.findViewById(R.id.SingerSpinnerLocation);
        singerPinyinSpinner = (Spinner) MainActivity.chartView.findViewById(R.id.SingerSpinnerPinyin);
        int locationIndex = singerLocationSpinner.getSelectedItemPosition();
        int pinyinIndex = singerPinyinSpinner.getSelectedItemPosition();
        if (locationIndex < 0 || pinyinIndex < 0)
            return;
        int num = locationIndex * 30 + pinyinIndex;
        ArrayList<HashMap<String, Object>> cachedNames = singerCache.get("key" + num);
        if (cachedNames == null) {
            loadSingerNames(num);
        } else {
            singerNames.clear();
            for (int i = 0; i < cachedNames.size(); i++) {
                HashMap<String, Object> singerItems = new HashMap<String, Object>();
                HashMap<String, Object> item = cachedNames.get(i);
                singerItems.put("key", item.get("key"));
                singerItems.put("artist", item.get("artist"));
                singerItems.put("no", item.get("no"));
                singerNames.add(singerItems);
            }
            uiHandler.sendEmptyMessage(1201);
        }
    }

    /**
     * Empties the raw and the display list of each chart view and binds a fresh adapter to each,
     * so every later refresh has an adapter to notify.
     */
    private void clearListViews() {
        ListView listView = (ListView) MainActivity.chartView.findViewById(R.id.topView);
        topDisplaySongs.clear();
        topSongs.clear();
        setupTopListView(listView);
        listView = (ListView) MainActivity.chartView.findViewById(R.id.yearView);
        yearSongs.clear();
        yearRawSongs.clear();
        setupYearListView(listView);
        listView = (ListView) MainActivity.chartView.findViewById(R.id.Singer50View);
        singerTracksSorted.clear();
        singerTracks.clear();
        setupSingerListView(listView);
        listView = (ListView) MainActivity.chartView.findViewById(R.id.NewView);
        albumTracks.clear();
        albumTracksSorted.clear();
        setupNewListView(listView);
    }

    /**
     * Fills topSongs for chart number num on a new thread. It fetches from the network when
     * onlineFlag is "1", and otherwise reads the raw file "key"+num. The raw file is also the
     * fallback when the fetch is empty or yields no rows. A non-empty result is cached under
     * "key"+num, and code 31 is posted in every case, so the list redraws even when empty.
     */
    private void loadChart(final String searchStr, final int num) {
        new Thread() {
            public void run() {
                pageContent = "";
                topSongs.clear();
                if (onlineFlag.equals("1")) {
                    if (num == 0) {
                        // Chart 0 is fetched from one of several variant pages, chosen by
                        // topPageIndex, which the view setup picks at random.
                        if (topPageIndex == 0) {
                            pageContent = fetchHtml("http://charts.example/MyWeb/Top101/key" + num + ".html");
                        } else {
                            if (topPageIndex == 1) {
                                pageContent = fetchHtml("http://charts.example/MyWeb/Top101/key0_1.html");
                            } else if (topPageIndex == 2) {
                                pageContent = fetchHtml("http://charts.example/MyWeb/Top101/key0_2.html");
                            } else if (topPageIndex == 3) {
                                pageContent = fetchHtml("http://charts.example/MyWeb/Top101/key0_3.html");
                            } else if (topPageIndex == 4) {
                                pageContent = fetchHtml("http://charts.example/MyWeb/Top101/key0_4.html");
                            } else if (topPageIndex == 5) {
                                pageContent = fetchHtml("http://charts.example/MyWeb/Top101/key0_5.html");
                            } else if (topPageIndex == 6) {
                                pageContent = fetchHtml("http://charts.example/MyWeb/Top101/key0_6.html");
                            } else if (topPageIndex == 7) {
                                pageContent = fetchHtml("http://charts.example/MyWeb/Top101/key0_7.html");
                            } else if (topPageIndex == 8) {
                                pageContent = fetchHtml("http://charts.example/MyWeb/Top101/key0_8.html");
                            } else if (topPageIndex == 9) {
                                pageContent = fetchHtml("http://charts.example/MyWeb/Top101/key0_9.html");
                            } else if (topPageIndex == 10) {
                                pageContent = fetchHtml("http://charts.example/MyWeb/Top101/key0_10.html");
                            } else if (topPageIndex == 11) {
                                pageContent = fetchHtml("http://charts.example/MyWeb/Top101/key0_11.html");
                            } else if (topPageIndex == 12) {
                                pageContent = fetchHtml("http://charts.example/MyWeb/Top101/key0_12.html");
                            } else if (topPageIndex == 13) {
                                pageContent = fetchHtml("http://charts.example/MyWeb/Top101/key0_13.html");
                            } else {
                                pageContent = fetchHtml("http://charts.example/MyWeb/Top101/key0_14.html");
                            }
                        }
                    } else {
                        if (num >= 50 && num < 175) {
                            pageContent = fetchHtml("http://charts.example/MyWeb/Top101/key" + num + ".html");
                        } else {
                            pageContent = fetchHtml("http://charts.example/MyWeb/Top101/key" + num + ".html");
                        }
                    }
                    parseTopSongs();
                }
                // The fallback runs when the download gave nothing or when nothing parsed, so a
                // page without usable entries still shows the bundled chart.
                if (pageContent.length() == 0 || topSongs.size() == 0) {
                    try {
                        String rawName = "key" + num;
                        InputStream is = n().openRawResource(n().getIdentifier(rawName, "raw", AppController.getInstance().getPackageName()));
                        InputStreamReader isr = new InputStreamReader(is, "utf-8");
                        BufferedReader br = new BufferedReader(isr);
                        String line = "";
                        // Lines are joined without separators; parseTopSongs finds entries by
                        // their tags, so line breaks are not needed.
                        while ((line = br.readLine()) != null) {
                            pageContent += line;
                        }
                        br.close();
                        isr.close();
                        is.close();
                        parseTopSongs();
                    } catch (Exception e) {
                    }
                }

                if (topSongs.size() > 0) {
                    ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
                    if (topSongs.size() > 0) {
                        for (int i = 0; i < topSongs.size(); i++) {
                            HashMap<String, Object> itemDetails = new HashMap<String, Object>();
                            HashMap<String, Object> backupDetails = topSongs.get(i);
                            itemDetails.put("song", backupDetails.get("song"));
                            itemDetails.put("artist", backupDetails.get("artist"));
                            itemDetails.put("doc", backupDetails.get("doc"));
                            itemDetails.put("info", backupDetails.get("info"));
                            itemDetails.put("url", backupDetails.get("url"));
                            itemDetails.put("format", backupDetails.get("format"));
                            itemDetails.put("icon", backupDetails.get("icon"));
                            itemDetails.put("size", backupDetails.get("size"));
                            itemDetails.put("sizeStr", backupDetails.get("sizeStr"));
                            itemDetails.put("downloadURL", backupDetails.get("downloadURL"));
                            itemDetails.put("song2", backupDetails.get("song2"));
                            itemDetails.put("no", backupDetails.get("no"));
                            list.add(itemDetails);
                        }
                        topChartCache.put("key" + num, list);
                    }
                }
                uiHandler.sendEmptyMessage(31);
            }
        }.start();
    }

    /**
     * Turns pageContent into topSongs rows numbered from 1. Each entry is
     * "<item>song,artist</item>": the song runs from the tag to the first comma, and the artist
     * from there to the end tag. "<item>Song A,Band B</item><item>Song C,Band D</item>" gives row
     * 1 Song A by Band B and row 2 Song C by Band D. Parsing stops at the first missing start tag.
     */
    private void parseTopSongs() {
        if (pageContent.length() == 0) {
            return;
        }
        topSongs.clear();
        String html = pageContent;
        int no = 1;
        while (true) {
            int idx = 0;
            String itemStartTag = "<item>";
            String itemEndTag = "</item>";
            HashMap<String, Object> itemDetails = new HashMap<String, Object>();
            idx = html.indexOf(itemStartTag);
            if (idx == -1)
                return;
            html = html.substring(idx + itemStartTag.length());
            String song = html.substring(0, html.indexOf(","));
            itemDetails.put("song", song);
            Log.e("morgan", "song" + no + "=" + song);
            idx = html.indexOf(",");
            if (idx != -1) {
                html = html.substring(idx + 1);
            } else {
                return;
            }
            String artist = html.substring(0, html.indexOf(itemEndTag));
            itemDetails.put("artist", artist);
            Log.e("morgan", "artist" + no + "=" + artist);
            itemDetails.put("no", "" + no);
            no++;
            topSongs.add(itemDetails);
        }
    }

    /**
     * Computes the chart number, shows the country spinner only for positions 2 to 6, and shows
     * the chart from the cache or starts loadChart. Position 3 with country 4 gives 3*25 + 4 = 79,
     * while position 8 gives 200 whatever the country. A cache hit posts code 31 at once.
     */
    private synchronized void updateChartSelection() {
        websiteSpinner = (Spinner) MainActivity.chartView.findViewById(R.id.SpinnerWebSite);
        countrySpinner = (Spinner) MainActivity.chartView.findViewById(R.id.SpinnerCoutry);
        int index = websiteSpinner.getSelectedItemPosition();
        int countryIndex = countrySpinner.getSelectedItemPosition();
        // country charts (sites 2..6) use the country index as offset
        int no = index * 25 + (index < 2 || index > 6 ? 0 : countryIndex);
        ArrayList<HashMap<String, Object>> list = topChartCache.get("key" + no);
        if (list == null) {
            if (websiteSpinner.getSelectedItemPosition() < 2) {
                countrySpinner.setVisibility(View.INVISIBLE);
            } else if (websiteSpinner.getSelectedItemPosition() <= 6) {
                countrySpinner.setVisibility(View.VISIBLE);
            } else {
                countrySpinner.setVisibility(View.INVISIBLE);
            }
            loadChart("", no);
        } else {
            if (websiteSpinner.getSelectedItemPosition() < 2) {
                countrySpinner.setVisibility(View.INVISIBLE);
            } else if (websiteSpinner.getSelectedItemPosition() <= 6) {
                countrySpinner.setVisibility(View.VISIBLE);
            } else {
                countrySpinner.setVisibility(View.INVISIBLE);
            }
            topSongs.clear();
            for (int i = 0; i < list.size(); i++) {
                HashMap<String, Object> itemDetails = new HashMap<String, Object>();
                HashMap<String, Object> backupDetails = list.get(i);
                itemDetails.put("song", backupDetails.get("song"));
                itemDetails.put("artist", backupDetails.get("artist"));
                itemDetails.put("doc", backupDetails.get("doc"));
                itemDetails.put("info", backupDetails.get("info"));
                itemDetails.put("url", backupDetails.get("url"));
                itemDetails.put("format", backupDetails.get("format"));
                itemDetails.put("icon", backupDetails.get("icon"));
                itemDetails.put("size", backupDetails.get("size"));
                itemDetails.put("sizeStr", backupDetails.get("sizeStr"));
                itemDetails.put("downloadURL", backupDetails.get("downloadURL"));
                itemDetails.put("song2", backupDetails.get("song2"));
                itemDetails.put("no", backupDetails.get("no"));
                topSongs.add(itemDetails);
            }
            uiHandler.sendEmptyMessage(31);
        }
    }

    /**
     * Binds singerTracksSorted to the singer list with the same three-choice search dialog as the
     * other chart lists; refreshSingerTracks notifies the adapter created here.
     */
    private void setupSingerListView(final ListView singerAlbumSongsListView_) {
        singerTracksAdapter = new SimpleAdapter(m(), singerTracksSorted,
                R.layout.cheats_list, new String[]{"no", "song", "artist",},
                new int[]{R.id.cheats_no, R.id.cheats_song, R.id.cheats_artist,});
        singerAlbumSongsListView_.setAdapter(singerTracksAdapter);
        singerAlbumSongsListView_.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, final long id) {
                HashMap<String, Object> selection = singerTracksSorted.get((int) id);
                String title = (String) selection.get("song");
                String artist = (String) selection.get("artist");
                String titleAndArtist = title + " " + artist;
                final String items[] = {
                        title,
                        artist,
                        titleAndArtist
                };
                if (optionsDialog != null) {
                    if (optionsDialog.isShowing()) {
                        optionsDialog.dismiss();
                    }
                }
                optionsDialog = new AlertDialog.Builder(m(),
                        AlertDialog.THEME_DEVICE_DEFAULT_DARK).setIcon(android.R.drawable.ic_dialog_info)
                        .setTitle(a(R.string.e_actionbar_tab2)).setItems(items,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        HashMap<String, Object> selection = singerTracksSorted.get((int) id);
                                        String searchText = null;
                                        switch (which) {
                                            case 0:
                                                searchText = (String) selection.get("song");
                                                break;
                                            case 1:
                                                searchText = (String) selection.get("artist");
                                                break;
                                            case 2:
                                                String songTitle = (String) selection.get("song");
                                                String artistName = (String) selection.get("artist");
                                                searchText = songTitle + " " + artistName;
                                                break;
                                        }
                                        EditText edt = (EditText) MainActivity.searchView.findViewById(R.id.editSearch);
                                        edt.setText(searchText);
                                        searchKeyword = searchText;
                                        startSearch(searchKeyword);
                                        MainActivity.tabLayout.a(1).e();
                                    }
                                }).create();
                optionsDialog.show();
            }
        });
    }

    /**
     * Loads the selected singer's album list and the first album's tracks on a new thread, then
     * posts 1204. Tracks and albums are cleared first on the caller's thread, so an unselected
     * name spinner returns with both empty. The answer is read by string search, not parsed as
     * JSON.
     */
    private synchronized void loadSingerAlbums() {
        singerTracks.clear();
        singerAlbums.clear();
        singerNameSpinner = (Spinner) MainActivity.chartView.findViewById(R.id.SingerSpinnerName);
        final int singerIndex = singerNameSpinner.getSelectedItemPosition();
        if (singerIndex < 0) return;
        new Thread() {
            public void run() {
                String html = "";
                String album = "";
                String albumID = "";
                String artistID = "";
                try {
                    artistID = (String) singerNames.get(singerIndex).get("key");
                    String url = "http://music.163.com/api/artist/albums/" + singerNames.get(singerIndex).get("key") + "?offset=0&limit=200";
                    java.net.URL myurl = new java.net.URL(url);
                    HttpURLConnection connection = (HttpURLConnection) myurl.openConnection();
                    connection.setConnectTimeout(3000);
                    connection.setReadTimeout(12000);
                    connection.setRequestMethod("GET");
                    connection.setRequestProperty("User-Agent", "android");
                    connection.setRequestProperty("Cookie", "deviceId=DEVICE_ID_PLACEHOLDER; appver=1.7.2; os=android; osver=4.2.2; mobilename=Desire S; resolution=800x480; channel=netease");
                    int ret = connection.getResponseCode();
                    if (ret == HttpURLConnection.HTTP_OK) {
                        InputStream inStream = connection.getInputStream();
                        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                        byte[] data = new byte[10240];
                        int len = 0;
                        while ((len = inStream.read(data)) != -1) {
                            outStream.write(data, 0, len);
                        }
                        byte[] html_data = outStream.toByteArray();
                        html = new String(html_data);
                        inStream.close();
                    }
                    connection.disconnect();
                } catch (Exception e) {
                    html = "";
                }
                try {
                    // Everything before "hotAlbums" is dropped, 9 being that word's length;
                    // without it the search starts at the top of the answer.
                    int x = html.indexOf("hotAlbums");
                    if (x != -1) {
                        html = html.substring(x + 9);
                    }
                    int publishHead = 0;
                    while (true) {
                        // Each pass checks whether the next name or the next publish time comes
                        // first. If publish time comes first, the date is read, then name/id pairs
                        // are read until an id differs from the artist id. This skips an artist
                        // object inside the album entry. If the name comes first, one pair is
                        // read, and an entry carrying the artist's id is dropped with continue.
                        int nameIdx = html.indexOf(",\"name\":");
                        int publishTimeIdx = html.indexOf(",\"publishTime\":");
                        if (nameIdx == -1 || publishTimeIdx == -1) break;
                        String publish;
                        if (nameIdx >= publishTimeIdx) {
                            int idx3 = html.indexOf("\"publishTime\":");
                            if (idx3 == -1) break;
                            html = html.substring(idx3 + 14);
                            // publishTime is in epoch milliseconds and is formatted as yyyy.MM.dd
                            // in the device time zone; 0 would give 1970.01.01 where that zone is
                            // UTC.
                            long publishMillis = Long.parseLong(html.substring(0, html.indexOf(",")));
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
                            publish = dateFormat.format(new Date(publishMillis));
                            // skip entries that carry the artist's own id
                            do {
                                int idx1 = html.indexOf(",\"name\":\"");
                                if (idx1 == -1) break;
                                html = html.substring(idx1 + 9);
                                String name = Html.fromHtml(html.substring(0, html.indexOf("\",\""))).toString();
                                try {
                                    TextConverter converter = TextConverter.getInstance();
                                    name = convertEnabled ? converter.convert(name) : converter.convertBack(name);
                                } catch (Exception e) {
                                }
                                int idx4 = name.indexOf("(");
                                if (idx4 != -1) {
                                    name = name.substring(0, idx4);
                                }
                                album = name.trim();
                                int idx2 = html.indexOf("\"id\":");
                                if (idx2 == -1) break;
                                html = html.substring(idx2 + 5);
                                // The id ends at the next comma or closing brace, whichever comes
                                // first, so "123},{" gives "123".
                                int idEnd = html.indexOf(",");
                                int braceIdx = html.indexOf("}");
                                if (braceIdx != -1 && idEnd >= braceIdx) {
                                    idEnd = braceIdx;
                                }
                                albumID = html.substring(0, idEnd);
                            } while (albumID.equals(artistID));
                        } else {
                            int idx1 = html.indexOf(",\"name\":\"");
                            if (idx1 == -1) break;
                            String rest = html.substring(idx1 + 9);
                            String name = Html.fromHtml(rest.substring(0, rest.indexOf("\",\""))).toString();
                            try {
                                TextConverter converter = TextConverter.getInstance();
                                name = convertEnabled ? converter.convert(name) : converter.convertBack(name);
                            } catch (Exception e) {
                            }
                            int idx4 = name.indexOf("(");
                            if (idx4 != -1) {
                                name = name.substring(0, idx4);
                            }
                            album = name.trim();
                            int idx2 = rest.indexOf("\"id\":");
                            if (idx2 == -1) break;
                            html = rest.substring(idx2 + 5);
                            int idEnd = html.indexOf(",");
                            int braceIdx = html.indexOf("}");
                            if (braceIdx != -1 && idEnd >= braceIdx) {
                                idEnd = braceIdx;
                            }
                            albumID = html.substring(0, idEnd);
                            if (albumID.equals(artistID)) {
                                continue;
                            }
                            int idx3 = html.indexOf("\"publishTime\":");
                            if (idx3 == -1) break;
                            html = html.substring(idx3 + 14);
                            long publishMillis = Long.parseLong(html.substring(0, html.indexOf(",")));
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
                            publish = dateFormat.format(new Date(publishMillis));
                        }
                        Log.e("morgan", "id=" + albumID + " publish=" + publish + " name=" + album);
                        // Albums whose id is already listed are skipped without counting.
                        // publishHead counts the rows added, so a new album is appended while no
                        // other thread has changed singerAlbums.
                        boolean bFound = false;
                        for (int idx = 0; idx < singerAlbums.size(); idx++) {
                            if (((String) singerAlbums.get(idx).get("id")).equals(albumID)) {
                                bFound = true;
                                break;
                            }
                        }
                        if (bFound == true) continue;
                        if (publishHead == singerAlbums.size()) {
                            HashMap<String, Object> backupDetails = new HashMap<String, Object>();
                            backupDetails.put("name", album);
                            backupDetails.put("id", albumID);
                            backupDetails.put("publish", publish);
                            singerAlbums.add(backupDetails);
                        }
                        publishHead++;
                    }
                    // The first album's tracks load in this same thread before 1204 is posted, so
                    // the view shows them together with the first album's title.
                    if (singerAlbums.size() > 0) {
                        loadSingerAlbumTracks((String) singerAlbums.get(0).get("id"));
                    }
                } catch (Exception e) {
                }
                singerAlbumPosition = 0;
                uiHandler.sendEmptyMessage(1204);
            }
        }.start();
    }

    /**
     * Fills the album list for the selected new-album location, loads the first album's tracks,
     * then posts 1205 with arg1 = 1 so the count and title update. It returns at once when the
     * location spinner has no selection.
     */
    private synchronized void loadNewAlbums() {
        newLocationSpinner = (Spinner) MainActivity.chartView.findViewById(R.id.NewSpinnerLocation);
        final int locationIndex = newLocationSpinner.getSelectedItemPosition();
        if (locationIndex < 0)
            return;
        new Thread() {
            public void run() {
                // A location whose album list is already filled only reloads its first album's
                // tracks and posts 1205 with arg1 = 1. Each location's list is fetched once, until
                // setupNewLocationSpinner clears it.
                switch (locationIndex) {
                    case 0:
                        // 华语
                        if (chineseAlbums.size() > 0) {
                            loadNewAlbumTracks((String) chineseAlbums.get(0).get("id"), 0);
                            Message message = new Message();
                            message.what = 1205;
                            message.arg1 = 1;
                            uiHandler.sendMessage(message);
                            return;
                        }
                        break;
                    case 1:
                        // 欧美
                        if (euroAlbums.size() > 0) {
                            loadNewAlbumTracks((String) euroAlbums.get(0).get("id"), 0);
                            Message message = new Message();
                            message.what = 1205;
                            message.arg1 = 1;
                            uiHandler.sendMessage(message);
                            return;
                        }
                        break;
                    case 2:
                        // 日本
                        if (japaneseAlbums.size() > 0) {
                            loadNewAlbumTracks((String) japaneseAlbums.get(0).get("id"), 0);
                            Message message = new Message();
                            message.what = 1205;
                            message.arg1 = 1;
                            uiHandler.sendMessage(message);
                            return;
                        }
                        break;
                    case 3:
                        // 韩国
                        if (koreanAlbums.size() > 0) {
                            loadNewAlbumTracks((String) koreanAlbums.get(0).get("id"), 0);
                            Message message = new Message();
                            message.what = 1205;
                            message.arg1 = 1;
                            uiHandler.sendMessage(message);
                            return;
                        }
                        break;
                }
                String html = "";
                try {
                    String url;
                    // The location picks the area parameter: positions 1, 2 and 3 each have their
                    // own, and 0 or any other value uses the default branch.
                    switch (locationIndex) {
                        case 1:
                            // 欧美
                            url = "http://music.163.com/api/album/new?area=EA&offset=0&limit=500&total=true";
                            break;
                        case 2:
                            // 日本
                            url = "http://music.163.com/api/album/new?area=JP&offset=0&limit=500&total=true";
                            break;
                        case 3:
                            // 韩国
                            url = "http://music.163.com/api/album/new?area=KR&offset=0&limit=500&total=true";
                            break;
                        default:
                            // 华语
                            url = "http://music.163.com/api/album/new?area=ZH&offset=0&limit=500&total=true";
                            break;
                    }
                    java.net.URL myurl = new java.net.URL(url);
                    HttpURLConnection connection = (HttpURLConnection) myurl.openConnection();
                    connection.setConnectTimeout(3000);
                    connection.setReadTimeout(12000);
                    connection.setRequestMethod("GET");
                    connection.setRequestProperty("User-Agent", "android");
                    connection.setRequestProperty("Cookie", "deviceId=DEVICE_ID_PLACEHOLDER; appver=1.7.2; os=android; osver=4.2.2; mobilename=Desire S; resolution=800x480; channel=netease");
                    int ret = connection.getResponseCode();
                    if (ret == HttpURLConnection.HTTP_OK) {
                        InputStream inStream = connection.getInputStream();
                        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                        byte[] data = new byte[10240];
                        int len = 0;
                        while ((len = inStream.read(data)) != -1) {
                            outStream.write(data, 0, len);
                        }
                        byte[] html_data = outStream.toByteArray();
                        html = new String(html_data);
                        inStream.close();
                    }
                    connection.disconnect();
                } catch (Exception e) {
                    html = "";
                }
                Log.e("morgan", "str=" + html);
                try {
                    String album = "";
                    String albumID = "";
                    int x = html.indexOf("hotAlbums");
                    if (x != -1) {
                        x += 9;
                        html = html.substring(x);
                    }
                    int publishHead = 0;
                    while (true) {
                        // Each album is found through the id that follows the comment-thread
                        // marker. Its publish time is the first "publishTime" in the remaining
                        // text, and the first name after the marker is kept as the artist. The
                        // following name/id pairs are then walked until the id equals the marker's
                        // id, and that pair's name becomes the album name.
                        int idx1 = html.indexOf("commentThreadId\":\"R_AL_3_");
                        if (idx1 == -1) break;
                        idx1 += 25;
                        String rest = html.substring(idx1);
                        String markerAlbumID = rest.substring(0, rest.indexOf("\","));
                        int idx3 = html.indexOf("\"publishTime\":");
                        if (idx3 == -1) break;
                        idx3 += 14;
                        rest = html.substring(idx3);
                        long publishMillis = Long.parseLong(rest.substring(0, rest.indexOf(",")));
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
                        String publish = dateFormat.format(new Date(publishMillis));
                        idx1 = html.indexOf("\"name\":\"");
                        if (idx1 == -1) break;
                        idx1 += 8;
                        html = html.substring(idx1);
                        String artist = html.substring(0, html.indexOf("\",\""));
                        try {
                            TextConverter converter = TextConverter.getInstance();
                            artist = convertEnabled ? converter.convert(artist) : converter.convertBack(artist);
                        } catch (Exception e) {
                        }
                        artist = artist.trim();
                        // walk the following name/id pairs until the album id matches
                        do {
                            int idx4 = html.indexOf("\"name\":\"");
                            if (idx4 == -1) break;
                            idx4 += 8;
                            html = html.substring(idx4);
                            String name = Html.fromHtml(html.substring(0, html.indexOf("\",\""))).toString();
                            try {
                                TextConverter converter = TextConverter.getInstance();
                                name = convertEnabled ? converter.convert(name) : converter.convertBack(name);
                            } catch (Exception e) {
                            }
                            int idx5 = name.indexOf("(");
                            if (idx5 != -1) {
                                name = name.substring(0, idx5);
                            }
                            album = name.trim();
                            int idx2 = html.indexOf("\"id\":");
                            if (idx2 == -1) break;
                            idx2 += 5;
                            html = html.substring(idx2);
                            int idEnd = html.indexOf(",");
                            int braceIdx = html.indexOf("}");
                            if (braceIdx != -1 && idEnd >= braceIdx) {
                                idEnd = braceIdx;
                            }
                            albumID = html.substring(0, idEnd);
                        } while (!albumID.equals(markerAlbumID));
                        Log.e("morgan", "id=" + albumID + " publish=" + publish + " name=" + album + " artist=" + artist);
                        // The row goes into the chosen location's list. publishHead counts the
                        // entries read, and the list started empty, so each album is appended
                        // while no other thread has changed that list.
                        switch (locationIndex) {
                            case 1:
                                // 欧美
                                if (publishHead == euroAlbums.size()) {
                                    HashMap<String, Object> backupDetails = new HashMap<String, Object>();
                                    backupDetails.put("name", album);
                                    backupDetails.put("id", albumID);
                                    backupDetails.put("artist", artist);
                                    backupDetails.put("publish", publish);
                                    euroAlbums.add(backupDetails);
                                }
                                break;
                            case 2:
                                // 日本
                                if (publishHead == japaneseAlbums.size()) {
                                    HashMap<String, Object> backupDetails = new HashMap<String, Object>();
                                    backupDetails.put("name", album);
                                    backupDetails.put("id", albumID);
                                    backupDetails.put("artist", artist);
                                    backupDetails.put("publish", publish);
                                    japaneseAlbums.add(backupDetails);
                                }
                                break;
                            case 3:
                                // 韩国
                                if (publishHead == koreanAlbums.size()) {
                                    HashMap<String, Object> backupDetails = new HashMap<String, Object>();
                                    backupDetails.put("name", album);
                                    backupDetails.put("id", albumID);
                                    backupDetails.put("artist", artist);
                                    backupDetails.put("publish", publish);
                                    koreanAlbums.add(backupDetails);
                                }
                                break;
                            default:
                                // 华语
                                if (publishHead == chineseAlbums.size()) {
                                    HashMap<String, Object> backupDetails = new HashMap<String, Object>();
                                    backupDetails.put("name", album);
                                    backupDetails.put("id", albumID);
                                    backupDetails.put("artist", artist);
                                    backupDetails.put("publish", publish);
                                    chineseAlbums.add(backupDetails);
                                }
                                break;
                        }
                        publishHead++;
                    }
                    switch (locationIndex) {
                        case 0:
                            // 华语
                            if (chineseAlbums.size() > 0) {
                                loadNewAlbumTracks((String) chineseAlbums.get(0).get("id"), 0);
                            }
                            break;
                        case 1:
                            // 欧美
                            if (euroAlbums.size() > 0) {
                                loadNewAlbumTracks((String) euroAlbums.get(0).get("id"), 0);
                            }
                            break;
                        case 2:
                            // 日本
                            if (japaneseAlbums.size() > 0) {
                                loadNewAlbumTracks((String) japaneseAlbums.get(0).get("id"), 0);
                            }
                            break;
                        case 3:
                            // 韩国
                            if (koreanAlbums.size() > 0) {
                                loadNewAlbumTracks((String) koreanAlbums.get(0).get("id"), 0);
                            }
                            break;
                    }
                } catch (Exception e) {
                }
                // Posted even after a failure, so the button count and title still update.
                // newAlbumPosition returns to 0 because the picker now starts from the first
                // album.
                Message message = new Message();
                message.what = 1205;
                message.arg1 = 1;
                uiHandler.sendMessage(message);
                newAlbumPosition = 0;
            }
        }.start();
    }

    /**
     * Reads the bundled year menu file on a new thread, parses it and posts 1200 so the menu
     * spinner is built on the main thread. If reading fails nothing is posted, and the year
     * spinners stay as they were.
     */
    private synchronized void loadYearMenu() {
        new Thread() {
            public void run() {
                String html = "";
                try {
                    InputStream is = n().openRawResource(R.raw.yearmenu);
                    InputStreamReader isr = new InputStreamReader(is, "utf-8");
                    BufferedReader br = new BufferedReader(isr);
                    String line = "";
                    while ((line = br.readLine()) != null) {
                        html += line;
                    }
                    if (html.length() > 0) {
                        parseYearMenu(html);
                    }
                    br.close();
                    isr.close();
                    is.close();
                    uiHandler.sendEmptyMessage(1200);
                } catch (Exception e) {
                }
            }
        }.start();
    }

    /**
     * Clears the singer albums, builds the location and initial spinners, and makes each change of
     * either reload the singer name list.
     */
    private void setupSingerSpinners() {
        singerAlbums.clear();
        uiHandler.sendEmptyMessage(1203);
        String kinds[] = new String[15];
        // Two orders of the 15 location labels exist; the second swaps positions 0 to 2 with 3 to
        // 5. loadSingerNames swaps the same groups when it computes the file name, so each label
        // still opens its own file.
        if (kindOrderDefault == true) {
            kinds[0] = a(R.string.e_string_kind1);
            kinds[1] = a(R.string.e_string_kind2);
            kinds[2] = a(R.string.e_string_kind3);
            kinds[3] = a(R.string.e_string_kind4);
            kinds[4] = a(R.string.e_string_kind5);
            kinds[5] = a(R.string.e_string_kind6);
            kinds[6] = a(R.string.e_string_kind7);
            kinds[7] = a(R.string.e_string_kind8);
            kinds[8] = a(R.string.e_string_kind9);
            kinds[9] = a(R.string.e_string_kind10);
            kinds[10] = a(R.string.e_string_kind11);
            kinds[11] = a(R.string.e_string_kind12);
            kinds[12] = a(R.string.e_string_kind13);
            kinds[13] = a(R.string.e_string_kind14);
            kinds[14] = a(R.string.e_string_kind15);
        } else {
            kinds[3] = a(R.string.e_string_kind1);
            kinds[4] = a(R.string.e_string_kind2);
            kinds[5] = a(R.string.e_string_kind3);
            kinds[0] = a(R.string.e_string_kind4);
            kinds[1] = a(R.string.e_string_kind5);
            kinds[2] = a(R.string.e_string_kind6);
            kinds[6] = a(R.string.e_string_kind7);
            kinds[7] = a(R.string.e_string_kind8);
            kinds[8] = a(R.string.e_string_kind9);
            kinds[9] = a(R.string.e_string_kind10);
            kinds[10] = a(R.string.e_string_kind11);
            kinds[11] = a(R.string.e_string_kind12);
            kinds[12] = a(R.string.e_string_kind13);
            kinds[13] = a(R.string.e_string_kind14);
            kinds[14] = a(R.string.e_string_kind15);
        }
        singerLocationSpinner = (Spinner) MainActivity.chartView.findViewById(R.id.SingerSpinnerLocation);
        ArrayAdapter<String> locationAdapter = new ArrayAdapter<String>(m(), R.layout.myspinner, kinds);
        locationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        singerLocationSpinner.setAdapter(locationAdapter);
        // The spinner holds 28 initials. loadSingerNames adds 64 to the chosen position, and
        // refreshSingerNames multiplies the location by 30, which leaves room for all 28.
        String alphabet[] = {
                a(R.string.e_string_hot_menu),
                a(R.string.e_string_pinyin21),
                a(R.string.e_string_pinyin1),
                a(R.string.e_string_pinyin16),
                a(R.string.e_string_pinyin5),
                a(R.string.e_string_pinyin22),
                a(R.string.e_string_pinyin4),
                a(R.string.e_string_pinyin9),
                a(R.string.e_string_pinyin11),
                "I",
                a(R.string.e_string_pinyin12),
                a(R.string.e_string_pinyin10),
                a(R.string.e_string_pinyin8),
                a(R.string.e_string_pinyin3),
                a(R.string.e_string_pinyin7),
                a(R.string.e_string_pinyin23),
                a(R.string.e_string_pinyin2),
                a(R.string.e_string_pinyin13),
                a(R.string.e_string_pinyin18),
                a(R.string.e_string_pinyin17),
                a(R.string.e_string_pinyin6),
                "U",
                "V",
                a(R.string.e_string_pinyin20),
                a(R.string.e_string_pinyin14),
                a(R.string.e_string_pinyin19),
                a(R.string.e_string_pinyin15),
                a(R.string.e_string_singer_other)
        };
        singerPinyinSpinner = (Spinner) MainActivity.chartView.findViewById(R.id.SingerSpinnerPinyin);
        ArrayAdapter<String> pinyinAdapter = new ArrayAdapter<String>(m(), R.layout.myspinner, alphabet);
        pinyinAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        singerPinyinSpinner.setAdapter(pinyinAdapter);
        class SingerLocationSelectedListener implements AdapterView.OnItemSelectedListener {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                // A new location resets the initial and name spinners to their first entries
                // before reloading, so the old name position is not carried into the new list.
                try {
                    singerPinyinSpinner = (Spinner) MainActivity.chartView.findViewById(R.id.SingerSpinnerPinyin);
                    if (singerPinyinSpinner.getCount() > 0) {
                        singerPinyinSpinner.setSelection(0);
                    }
                    singerNameSpinner = (Spinner) MainActivity.chartView.findViewById(R.id.SingerSpinnerName);
                    if (singerNameSpinner.getCount() > 0) {
                        singerNameSpinner.setSelection(0);
                    }
                    refreshSingerNames();
                } catch (Exception e) {
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        }
        singerLocationSpinner.setOnItemSelectedListener(new SingerLocationSelectedListener());
        class SingerPinyinSelectedListener implements AdapterView.OnItemSelectedListener {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                try {
                    singerNameSpinner = (Spinner) MainActivity.chartView.findViewById(R.id.SingerSpinnerName);
                    if (singerNameSpinner.getCount() > 0) {
                        singerNameSpinner.setSelection(0);
                    }
                    refreshSingerNames();
                } catch (Exception e) {
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        }
        singerPinyinSpinner.setOnItemSelectedListener(new SingerPinyinSelectedListener());
    }

    /**
     * Clears the four album lists, which makes loadNewAlbums fetch each location again, and fills
     * the spinner with four entries in the order the album lists use. Choosing a location resets
     * the picker position, redraws an empty track list through 1205 and starts loadNewAlbums.
     */
    private void setupNewLocationSpinner() {
        chineseAlbums.clear();
        euroAlbums.clear();
        japaneseAlbums.clear();
        koreanAlbums.clear();
        String[] locations = {
                a(R.string.e_string_chinesealbum),
                a(R.string.e_string_euroalbum),
                a(R.string.e_string_japenalbum),
                a(R.string.e_string_koreanalbum)
        };
        newLocationSpinner = (Spinner) MainActivity.chartView.findViewById(R.id.NewSpinnerLocation);
        ArrayAdapter<String> locationAdapter = new ArrayAdapter<String>(m(), R.layout.myspinner,
                locations);
        locationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        newLocationSpinner.setAdapter(locationAdapter);
        class NewLocationSelectedListener implements AdapterView.OnItemSelectedListener {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                try {
                    newAlbumPosition = 0;
                    albumTracks.clear();
                    uiHandler.sendEmptyMessage(1205);
                    loadNewAlbums();
                } catch (Exception e) {
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        }
        newLocationSpinner.setOnItemSelectedListener(new NewLocationSelectedListener());
    }

    /**
     * Fetches up to 50 top songs of the selected singer on a new thread, fills singerTracks and
     * posts 1203. Each name is entity-decoded, converted, cut at the first "(" and trimmed. The
     * artist of every row is the selected singer's converted name.
     */
    private synchronized void loadSingerTopSongs() {
        singerTracks.clear();
        singerNameSpinner = (Spinner) MainActivity.chartView.findViewById(R.id.SingerSpinnerName);
        final int singerIndex = singerNameSpinner.getSelectedItemPosition();
        if (singerIndex < 0)
            return;
        new Thread() {
            public void run() {
                String html = "";
                try {
                    String url = "http://music.163.com/api/artist/" + singerNames.get(singerIndex).get("key") + "?top=50";
                    java.net.URL myurl = new java.net.URL(url);
                    HttpURLConnection connection = (HttpURLConnection) myurl.openConnection();
                    connection.setConnectTimeout(3000);
                    connection.setReadTimeout(12000);
                    connection.setRequestMethod("GET");
                    connection.setRequestProperty("User-Agent", "android");
                    connection.setRequestProperty("Cookie", "deviceId=DEVICE_ID_PLACEHOLDER; appver=1.7.2; os=android; osver=4.2.2; mobilename=Desire S; resolution=800x480; channel=netease");
                    int ret = connection.getResponseCode();
                    if (ret == HttpURLConnection.HTTP_OK) {
                        InputStream inStream = connection.getInputStream();
                        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                        byte[] data = new byte[10240];
                        int len = 0;
                        while ((len = inStream.read(data)) != -1) {
                            outStream.write(data, 0, len);
                        }
                        byte[] html_data = outStream.toByteArray();
                        html = new String(html_data);
                        inStream.close();
                    }
                    connection.disconnect();
                } catch (Exception e) {
                    html = "";
                }
                try {
                    JSONObject jObject = new JSONObject(html);
                    String songs = jObject.getString("hotSongs");
                    JSONArray jArray_ = new JSONArray(songs);
                    int no = 0;
                    for (int i = 0; i < jArray_.length(); i++) {
                        JSONObject jMain_ = jArray_.getJSONObject(i);
                        String song = Html.fromHtml(jMain_.getString("name")).toString();
                        try {
                            TextConverter converter = TextConverter.getInstance();
                            String text = convertEnabled ? converter.convert(song) : converter.convertBack(song);
                            int index = text.indexOf("(");
                            if (index != -1) {
                                text = text.substring(0, index);
                            }
                            String title = text.trim();
                            String artist = Html.fromHtml((String) singerNames.get(singerIndex).get("artist")).toString();
                            // If converting one song throws, only that song is skipped; no
                            // advances only after a row is added, so later songs are still added
                            // and the numbering has no gaps.
                            artist = (convertEnabled ? converter.convert(artist) : converter.convertBack(artist)).trim();
                            if (no == singerTracks.size()) {
                                HashMap<String, Object> trackDetails = new HashMap<String, Object>();
                                trackDetails.put("song", title);
                                trackDetails.put("no", "" + (singerTracks.size() + 1));
                                trackDetails.put("artist", artist);
                                singerTracks.add(trackDetails);
                            }
                            no++;
                        } catch (Exception e) {
                        }
                    }
                } catch (Exception e) {
                }
                uiHandler.sendEmptyMessage(1203);
            }
        }.start();
    }

    /**
     * Reads the year file for the selected menu and year from raw resources on a new thread, fills
     * yearRawSongs and posts 61.
     */
    private void loadYearPage(final int page) {
        yearMenuSpinner = (Spinner) MainActivity.chartView.findViewById(R.id.YearSpinnerCheat);
        yearSpinner = (Spinner) MainActivity.chartView.findViewById(R.id.YearSpinnerYear);
        new Thread() {
            public void run() {
                String webPage = "";
                int idx = 0;

                // The spinner positions are read on the worker thread; the menu position selects
                // the group "key" plus position+1, and the year position selects the entry in it.
                int menuIndex = yearMenuSpinner.getSelectedItemPosition();
                int yearIndex = yearSpinner.getSelectedItemPosition();
                ArrayList<HashMap<String, Object>> items_ = yearMenuGroups.get("key" + (menuIndex + 1));
                int no = 1;
                try {
                    yearRawSongs.clear();
                    // The entry's ".html" suffix is removed to form the raw resource name, so a
                    // page "y1990.html" opens the raw file "y1990".
                    webPage = ((String) items_.get(yearIndex).get("page")).replace(".html", "");
                    InputStream is = n().openRawResource(n().getIdentifier(webPage, "raw", AppController.getInstance().getPackageName()));
                    InputStreamReader isr = new InputStreamReader(is, "utf-8");
                    BufferedReader br = new BufferedReader(isr);
                    String line = "";
                    while ((line = br.readLine()) != null) {
                        String name = "";
                        String artist = "";
                        HashMap<String, Object> itemDetails = new HashMap<String, Object>();
                        int end = 0;
                        String itemStartTag = "<item>";
                        String itemEndTag = "</item>";
                        String html = line;
                        // Each line holds one entry, and the first line without "<item>" ends the
                        // list.
                        idx = html.indexOf(itemStartTag);
                        if (idx == -1) {
                            break;
                        }
                        html = html.substring(idx + itemStartTag.length());
                        end = html.indexOf(itemEndTag);
                        html = html.substring(0, end);

                        // The song is cut at its first "(". The artist is cut at the first "&" and
                        // then at "feat", so "Artist A & Artist B" gives "Artist A" and "Artist C
                        // feat. D" gives "Artist C".
                        idx = html.indexOf(",");
                        name = html.substring(0, idx);
                        int idx_ = name.indexOf("(");
                        if (idx_ != -1) {
                            name = name.substring(0, idx_);
                        }
                        name = name.trim();
                        itemDetails.put("song", name);

                        artist = html.substring(idx + 1);
                        idx = artist.indexOf("&");
                        if (idx != -1) {
                            artist = artist.substring(0, idx);
                        }
                        artist = artist.trim();
                        idx = artist.indexOf("feat");
                        if (idx != -1) {
                            artist = artist.substring(0, idx);
                        }
                        artist = artist.trim();
                        itemDetails.put("artist", artist);

                        itemDetails.put("no", "" + no);
                        yearRawSongs.add(itemDetails);
                        no++;
                    }
                    br.close();
                    isr.close();
                    is.close();
                } catch (Exception e) {
                }
                // Posted even after a failure, so the year list redraws, empty if nothing was
                // read.
                uiHandler.sendEmptyMessage(61);
            }
        }.start();
    }
}
