/*
 * Sets up the app's shared state on each onCreate. It inflates the static page views, creates the
 * database helper and the player, loads the queue and playlists into MusicBrowserFragment's lists,
 * and shows the music browser. The options menu swaps fragments into the container; the hot list
 * is loaded from raw data before it is shown. The panel shows the playing song, and its add/delete
 * icon adds or removes that song in both the queue list and the database, then refreshes the
 * adapters. A SLEEP_ACTION broadcast stops playback.
 */
package com.dalrorio.mintubeapp;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.e;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrorio.mintubeapp.CustomViews.CustomSwipeRefresh;
import com.dalrorio.mintubeapp.CustomViews.StreamSongDbHelper;
import com.dalrorio.mintubeapp.CustomVolley.AppController;
import com.dalrorio.mintubeapp.browser.AudioRecommendFragment;
import com.dalrorio.mintubeapp.browser.MainTabsFragment;
import com.dalrorio.mintubeapp.browser.MusicBrowserFragment;
import com.dalrorio.mintubeapp.dialog.SleepTimerDialog;
import com.dalrorio.mintubeapp.model.Song;
import com.dalrorio.mintubeapp.model.VideoDetails;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import easy.tube.ncs.video.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * The app's one activity. It holds the views and the play state that the screens share in static
 * fields, shows the music browser, hot songs and favourites, and other apps through its options
 * menu, and plays the chosen song in the sliding panel.
 */
public class MainActivity extends e {
    /**
     * The receiver for this action is registered in onCreate and unregistered in onDestroy, so it
     * only fires while an activity exists.
     */
    public static final String SLEEP_ACTION = "momo.ez.songs.popular.SleepIntent";
    private static final int MENU_BROWSER = 1;
    private static final int MENU_HOT = 2;
    private static final int MENU_OTHER_APPS = 3;
    private static final int MENU_SLEEP = 4;

    /**
     * Private and set only in onCreate and never cleared. getInstance therefore returns the last
     * created activity, or null before the first.
     */
    private static MainActivity instance;
    /**
     * Replaced on each onCreate. Other code reaches the database through this field, so it depends
     * on an activity having been created.
     */
    public static StreamSongDbHelper dbHelper;

    public static View chartView;
    public static View searchView;
    public static View queueView;
    public static View playlistView;
    public static View browserView;
    public static View tabsRoot;
    public static View hotPage;
    public static View favoritePage;
    public static ArrayList<View> pageViews;
    public static ArrayList<View> pages;
    public static ViewPager viewPager;
    public static ViewPager pager;
    public static TabLayout tabLayout;
    public static CustomSwipeRefresh swipeRefresh;

    public static SlidingUpPanelLayout slidingPanel;
    public static PlayerView playerView;
    public static FrameLayout playerLayout;
    public static View smallWebLayout;
    public static ViewGroup.LayoutParams overlayParams = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    public static ImageView addDeleteIcon;

    /** The songs being played and the index of the one playing, -1 before anything plays. */
    public static ArrayList<Song> playlist = new ArrayList<>();
    public static int currentIndex = -1;
    /** The highest position in the play queue. */
    public static int queueCounter;

    /** The YouTube Data API v3 key that searches send. */
    public static String apiKey = "";
    public static String recommendPageName = "topapps";
    public static int recommendSiteIndex = 0;
    public static String recommendAppTitle = "";
    public static String recommendAppAddress = "";
    public static Bitmap recommendAppIcon;
    public static String shareAppLink = "https://play.google.com/store/apps/details?id=easy.tube.ncs.video";
    public static String rateAppUrl = "market://details?id=easy.tube.ncs.video";

    /** Video ids that the hot list leaves out, and the singers it has named. */
    public static ArrayList<String> excludedIds = new ArrayList<>();
    public static ArrayList<String> singers = new ArrayList<>();

    private MenuItem sleepItem;

    /**
     * Uses the static playerView and playerLayout, so it needs onCreate to have set them;
     * registration after they exist ensures that.
     */
    private final BroadcastReceiver sleepReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            playerView.stop();
            playerLayout.setVisibility(View.GONE);
            SleepTimerDialog.scheduleSleep(null);
        }
    };

    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the layout and fragment work below.
        instance = this;
        setContentView(R.layout.activity_main);
        dbHelper = new StreamSongDbHelper(this);

        LayoutInflater inflater = getLayoutInflater();
        // The page views are static and inflated without a parent, so the fragments and pagers
        // that show them can attach them where they are needed.
        chartView = inflater.inflate(R.layout.page_charts, null);
        searchView = inflater.inflate(R.layout.page_search, null);
        queueView = inflater.inflate(R.layout.page_queue, null);
        playlistView = inflater.inflate(R.layout.page_list, null);
        // These three pages share the page_list layout but are separate inflations, so each has
        // its own child views.
        hotPage = inflater.inflate(R.layout.page_list, null);
        favoritePage = inflater.inflate(R.layout.page_list, null);

        // Found only after setContentView, since these views live in activity_main.
        swipeRefresh = (CustomSwipeRefresh) findViewById(R.id.swipe_refresh);
        slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_panel);
        playerLayout = (FrameLayout) findViewById(R.id.player_layout);
        smallWebLayout = findViewById(R.id.small_web_layout);
        addDeleteIcon = (ImageView) findViewById(R.id.add_delete);
        addDeleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayingSongInQueue();
            }
        });
        // The player belongs to this activity, so nothing plays when it starts.
        playerView = new PlayerView(this);
        // playlist and currentIndex are static and outlive an activity, so they are reset here to
        // match the new player with nothing loaded.
        playlist.clear();
        currentIndex = -1;

        // Whatever loadSongs returns becomes queueCounter, which each song added from the panel
        // increments to get its position.
        queueCounter = dbHelper.loadSongs(MusicBrowserFragment.queueSongs);
        dbHelper.loadPlaylists(MusicBrowserFragment.playlistSongs);
        // Registered after playerView exists, because the receiver uses it.
        registerReceiver(sleepReceiver, new IntentFilter(SLEEP_ACTION));

        // The browser is shown on every create, including after the activity is rebuilt.
        showFragment(new MusicBrowserFragment());
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(sleepReceiver);
        super.onDestroy();
    }

    private void showFragment(Fragment fragment) {
        // replace removes any fragment in the container before adding the new one, so only one
        // screen shows at a time.
        getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item ids are the MENU_ constants that onOptionsItemSelected switches on. Items
        // appear in the order they are added.
        menu.add(Menu.NONE, MENU_BROWSER, Menu.NONE, R.string.menu_browser);
        menu.add(Menu.NONE, MENU_HOT, Menu.NONE, R.string.menu_hot);
        menu.add(Menu.NONE, MENU_OTHER_APPS, Menu.NONE, R.string.e_otherapp);
        // The sleep item is kept so updateSleepTitle can retitle it later.
        sleepItem = menu.add(Menu.NONE, MENU_SLEEP, Menu.NONE, R.string.sleep_title);
        updateSleepTitle();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_BROWSER:
                setTitle(R.string.app_name);
                showFragment(new MusicBrowserFragment());
                return true;
            case MENU_HOT:
                setTitle(R.string.menu_hot);
                // The static hotItems is filled from the "hotsongs" raw data before the new
                // fragment is created, so the fragment finds it ready.
                AppController.loadItemsFromRaw(MainTabsFragment.hotItems, "hotsongs");
                MainTabsFragment.refreshFavorites();
                showFragment(new MainTabsFragment());
                return true;
            case MENU_OTHER_APPS:
                showFragment(AudioRecommendFragment.getInstance());
                return true;
            case MENU_SLEEP:
                SleepTimerDialog.newInstance(android.R.style.Theme_DeviceDefault).show(getFragmentManager(), "sleep");
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Shows the sleep time on the menu while one is set.
     */
    public void updateSleepTitle() {
        // Until the menu exists there is no item to retitle, so earlier calls do nothing.
        if (sleepItem == null)
            return;
        String title = getString(R.string.sleep_title);
        if (AppController.sleepTime != null)
            title += " " + new SimpleDateFormat("HH:mm").format(AppController.sleepTime.getTime());
        sleepItem.setTitle(title);
    }

    public static void addSinger(String singer) {
        // Keeps the list free of duplicates with a linear contains check, so each singer is listed
        // once in first-seen order.
        if (!singers.contains(singer))
            singers.add(singer);
    }

    public static boolean isPackageInstalled(String packageName) {
        // getPackageInfo throws NameNotFoundException for a package that is not installed, and
        // that exception becomes false.
        try {
            AppController.getInstance().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Shows the song in the panel, with the icon that adds it to the play queue or removes it.
     */
    public static void setupPlayerControls(Song song) {
        ((TextView) slidingPanel.findViewById(R.id.panel_title)).setText(song.getTitle());
        // The icon offers removal when the song's video id is already queued, and adding
        // otherwise, matching what togglePlayingSongInQueue will do.
        addDeleteIcon.setImageResource(queueIndexOf(song.getVideoId()) == -1 ? R.drawable.add : R.drawable.delete);
    }

    /**
     * Plays the song's video in the panel's player; expand opens the panel over the screen.
     */
    public void playSong(Song song, boolean expand) {
        // Loading a new id replaces whatever was playing. The panel is expanded only on request,
        // and otherwise it keeps its current state.
        playerView.load(song.getVideoId());
        playerLayout.setVisibility(View.VISIBLE);
        if (expand)
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
    }

    /**
     * Plain stand-in for the ad service that times interstitial ads between songs: the app
     * carries no ad SDK, so there is nothing to show.
     */
    public void checkAdTimer() {
    }

    private static int queueIndexOf(String videoId) {
        // Linear search by video id. The first match wins, so a repeated id is always found at its
        // first index.
        for (int i = 0; i < MusicBrowserFragment.queueSongs.size(); i++)
            if (MusicBrowserFragment.queueSongs.get(i).getVideoId().equals(videoId))
                return i;
        return -1;
    }

    /**
     * Adds the playing song to the play queue, or removes it when it is queued, as the toggle on
     * a search result does.
     */
    private void togglePlayingSongInQueue() {
        // Does nothing when nothing plays (currentIndex -1) or the index is past the end of the
        // playlist.
        if (currentIndex < 0 || currentIndex >= playlist.size())
            return;
        Song song = playlist.get(currentIndex);
        int index = queueIndexOf(song.getVideoId());
        if (index == -1) {
            // The queue holds VideoDetails built from the song, with empty strings in the other
            // arguments; a null duration also becomes empty.
            VideoDetails video = new VideoDetails(song.getVideoId(), "", song.getTitle(), song.getSinger(),
                    song.duration == null ? "" : song.duration, "");
            // Pre-increment: with queueCounter at 5, the new song gets position 6 and the counter
            // now matches it.
            video.position = ++queueCounter;
            MusicBrowserFragment.queueSongs.add(video);
            // The database row gets the same values and position as the entry just added to the
            // list.
            dbHelper.addSong(video.getVideoId(), video.getPid(), video.getTitle(), video.getArtist(), video.getVideoId(), video.getDuration(), video.getViewCountText(), video.position);
            addDeleteIcon.setImageResource(R.drawable.delete);
            Toast.makeText(this, song.getTitle() + " " + getString(R.string.e_addto_playQueue), Toast.LENGTH_SHORT).show();
        } else {
            // Removes the list entry by the index found above and the database row by video id, so
            // list and database change together.
            MusicBrowserFragment.queueSongs.remove(index);
            dbHelper.removeSong(song.getVideoId());
            addDeleteIcon.setImageResource(R.drawable.add);
            Toast.makeText(this, song.getTitle() + " " + getString(R.string.e_removefrom_playQueue), Toast.LENGTH_SHORT).show();
        }
        // Each adapter is refreshed over its whole range, using the sizes of videoResults and
        // queueSongs, and only when its fragment has created it.
        if (MusicBrowserFragment.relateQueueAdapter != null)
            MusicBrowserFragment.relateQueueAdapter.a(0, MusicBrowserFragment.videoResults.size());
        if (MusicBrowserFragment.queueAdapter != null)
            MusicBrowserFragment.queueAdapter.a(0, MusicBrowserFragment.queueSongs.size());
    }

    /**
     * The player: YouTube's embedded player in a WebView.
     */
    public static class PlayerView {
        private final WebView webView;

        PlayerView(Context context) {
            webView = new WebView(context);
            // The embedded player needs JavaScript. Lifting the gesture requirement lets playback
            // start without a tap.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }

        public WebView getPlayerView() {
            return webView;
        }

        void load(String videoId) {
            // autoplay=1 starts the video as soon as the embed loads.
            webView.loadUrl("https://www.youtube.com/embed/" + videoId + "?autoplay=1");
        }

        void stop() {
            // Loading a blank page replaces the embedded player, which ends its playback.
            webView.loadUrl("about:blank");
        }
    }
}
