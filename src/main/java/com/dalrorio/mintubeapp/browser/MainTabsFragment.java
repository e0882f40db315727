/*
 * Builds the two-page tab screen of hot songs and favourite songs, and publishes its views and
 * adapters through static fields of this class and of MainActivity. The view-building method links
 * the pager to the tab strip, refreshes the matching adapter whenever a tab is selected, and
 * attaches a drag helper to the favourites list. A drag renumbers positions in the store through
 * dbHelper, then refreshFavorites rebuilds favoriteItems from the play queue, so the store decides
 * the final order. MainActivity.hotPage and favoritePage must exist before the view is built.
 */
package com.dalrorio.mintubeapp.browser;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.i;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrorio.mintubeapp.CustomViews.DragSortHelper;
import com.dalrorio.mintubeapp.CustomViews.ReorderableVideoAdapter;
import com.dalrorio.mintubeapp.CustomViews.SettingsManager;
import com.dalrorio.mintubeapp.CustomViews.VideoAdapter;
import com.dalrorio.mintubeapp.MainActivity;
import com.dalrorio.mintubeapp.MainPagerAdapter;
import com.dalrorio.mintubeapp.model.Song;
import com.dalrorio.mintubeapp.model.VideoDetails;

import easy.tube.ncs.video.R;

import java.util.ArrayList;

public class MainTabsFragment extends i {
    public static VideoAdapter hotAdapter;
    public static ReorderableVideoAdapter favoriteAdapter;
    public static Context context;

    /**
     * The adapters are built over these same list objects, so the lists are changed in place
     * rather than replaced.
     */
    public static ArrayList<Song> hotItems = new ArrayList<>();
    public static ArrayList<Song> favoriteItems = new ArrayList<>();

    public static RecyclerView hotRecycler;
    public static RecyclerView favoriteRecycler;
    public static SettingsManager settingsManager;

    /**
     * Reloads the play queue from the store, and the favourites from it, in queue order.
     */
    public static void refreshFavorites() {
        // queueSongs is refilled from the store first, so the favourites mirror what dbHelper
        // holds.
        MainActivity.dbHelper.loadSongs(MusicBrowserFragment.queueSongs);
        favoriteItems.clear();
        for (VideoDetails video : MusicBrowserFragment.queueSongs) {
            // The videoId fills three Song slots and pid fills the sampleUrl slot; the collection
            // is always 0 for favourites.
            Song song = new Song(video.getTitle(), video.getPid(), video.getVideoId(), video.getArtist(), video.getVideoId(), video.getVideoId(), "0");
            song.duration = video.getDuration();
            // Keeping the stored position lets onItemMove renumber items relative to it.
            song.position = video.position;
            favoriteItems.add(song);
        }
        // The adapter is null until the view has been built; a call before then updates only the
        // lists.
        if (favoriteAdapter != null)
            favoriteAdapter.updateRange(0, favoriteItems.size());
    }

    /**
     * Every message falls to the default branch and is ignored.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg)
        {
            switch(msg.what)
            {
                default:
                    break;
            }
        }
    };

    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        String[] titleArray = { };

        context = k();

        settingsManager = SettingsManager.getInstance(context);
        // A fresh root: a replaced MainTabsFragment removes its view only after this one is added.
        MainActivity.tabsRoot = inflater.inflate(R.layout.online_browser, null);

        // Page order fixes the tab indices: 0 is hot and 1 is favourites, matching titleArray and
        // the switch in the tab listener.
        MainActivity.pages = new ArrayList<View>();
        MainActivity.pages.add(MainActivity.hotPage);
        MainActivity.pages.add(MainActivity.favoritePage);
        titleArray = new String[] { n().getString(R.string.e_hot),
                n().getString(R.string.e_myfavorite)};

        MainActivity.pager = (ViewPager) MainActivity.tabsRoot.findViewById(R.id.pager);
        // With two pages the limit is 1, so neither page is dropped when it is off screen and both
        // recyclers keep their views.
        MainActivity.pager.setOffscreenPageLimit(MainActivity.pages.size() - 1);
        MainActivity.pager.setAdapter(new MainPagerAdapter(MainActivity.pages, titleArray));

        MainActivity.tabLayout = (TabLayout) MainActivity.tabsRoot.findViewById(R.id.sliding_tabs);
        MainActivity.tabLayout.setupWithViewPager(MainActivity.pager);
        MainActivity.pager.a(new TabLayout.f(MainActivity.tabLayout));

        MainActivity.tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void a(TabLayout.e tab) {
                // Redraws the selected tab's list before showing it, so the page shown reflects
                // any changes to its backing list.
                switch (tab.c()) {
                    case 0:
                        if (hotAdapter != null)
                            hotAdapter.updateRange(0, hotItems.size());
                        break;
                    case 1:
                        if (favoriteAdapter != null)
                            favoriteAdapter.updateRange(0, favoriteItems.size());
                        break;
                    default:
                        break;
                }
                MainActivity.pager.setCurrentItem(tab.c());
            }

            @Override
            public void b(TabLayout.e tab) {

            }

            @Override
            public void c(TabLayout.e tab) {

            }

        });

        // The context is cast to Activity here and for the hot adapter below, so it must be an
        // Activity or the cast throws.
        favoriteAdapter = new ReorderableVideoAdapter((Activity) context,favoriteItems);
        favoriteRecycler = (RecyclerView) MainActivity.favoritePage.findViewById(R.id.recyclerview);
        favoriteRecycler.setLayoutManager(new LinearLayoutManager(context));
        favoriteRecycler.setItemAnimator(null); // make animation OFF
        favoriteRecycler.setAdapter(favoriteAdapter);

        DragSortHelper helper = new DragSortHelper();
        helper.setHandleId(R.id.item_move);
        // After a drag, the items between the two indices get consecutive positions starting from
        // the smaller index's old position, and each is saved through dbHelper. With positions 10,
        // 11, 12, 13, moving index 3 to 1 gives the moved item 11 and the two it passed 12 and 13.
        helper.setItemMoveListener(new DragSortHelper.ItemMoveListener() {
            @Override
            public void onItemMove(int src, int dest) {
                // Any exception, such as an index out of range, is swallowed, and the adapter is
                // still told about the move.
                try {
                    int srcposition = favoriteItems.get(src).position;
                    int destposition = favoriteItems.get(dest).position;
                    Song song = favoriteItems.get(src);
                    favoriteItems.remove(src);

                    // Removing and then inserting shifts every item between the two indices by
                    // one, which is why the loops rewrite the whole span.
                    favoriteItems.add(dest, song);
                    if (src > dest) {
                        for (int i = dest; i <= src; i++) {
                            Song s = favoriteItems.get(i);
                            s.position = destposition;
                            MainActivity.dbHelper.updatePosition(s.getVideoId(), destposition);
                            destposition++;
                        }
                    } else {
                        for (int i = src; i <= dest; i++) {
                            Song s = favoriteItems.get(i);
                            s.position = srcposition;
                            MainActivity.dbHelper.updatePosition(s.getVideoId(), srcposition);
                            srcposition++;
                        }
                    }
                } catch (Exception e) {

                }
                // refreshFavorites runs last and reloads from the store, so the saved order
                // replaces the list just reordered in memory.
                favoriteAdapter.onItemMoved(src, dest);

                favoriteAdapter.refresh();

                refreshFavorites();
            }
        });

        // The one helper object is registered through both casts and also supplies its own scroll
        // listener.
        favoriteRecycler.a((RecyclerView.h) helper);
        favoriteRecycler.a((RecyclerView.m) helper);
        favoriteRecycler.a(helper.getScrollListener());

        hotAdapter = new VideoAdapter((Activity) context, hotItems);
        hotRecycler = (RecyclerView) MainActivity.hotPage.findViewById(R.id.recyclerview);
        hotRecycler.setLayoutManager(new LinearLayoutManager(context));
        hotRecycler.setItemAnimator(null); // make animation OFF
        hotRecycler.setAdapter(hotAdapter);

        // The view was inflated with no parent, so this only detaches it if something has attached
        // it since.
        if (MainActivity.tabsRoot.getParent() != null) {
            ((ViewGroup) MainActivity.tabsRoot.getParent()).removeView(MainActivity.tabsRoot);
        }

        return MainActivity.tabsRoot;
    }

    @Override
    public void f() {
        super.f();
        // Turns off the activity's swipe refresh after the superclass step.
        MainActivity.swipeRefresh.setEnabled(false);
    }
    @Override
    public void s() {
        // Redraws both lists from their current backing lists; each adapter may still be null if
        // the view was never built.
        super.s();
        if(hotAdapter != null)
            hotAdapter.updateRange(0, hotItems.size());

        if (favoriteAdapter != null)
            favoriteAdapter.updateRange(0, favoriteItems.size());
    }
}
