/*
 * Gives each test a fresh app. The @Before method empties the static lists and restores the static
 * settings shared by the activity and fragments. startApp builds the activity through its full
 * start-up and drains the main looper. waitFor polls a condition while background threads finish
 * their work. Tests then drive the UI through MainActivity's static views, for example to search
 * or pick a tab.
 */
package com.dalrorio.mintubeapp;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.dalrorio.mintubeapp.CustomVolley.AppController;
import com.dalrorio.mintubeapp.browser.AudioRecommendFragment;
import com.dalrorio.mintubeapp.browser.MainTabsFragment;
import com.dalrorio.mintubeapp.browser.MusicBrowserFragment;

import easy.tube.ncs.video.R;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

/**
 * Starts the app as its launcher does and waits for the work its threads post back. Static
 * state outlives a test in Robolectric's sandbox, so it is put back as a new process has it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void freshProcess() {
        MusicBrowserFragment.videoResults.clear();
        MusicBrowserFragment.queueSongs.clear();
        MusicBrowserFragment.playlistSongs.clear();
        MusicBrowserFragment.topChartCache.clear();
        MusicBrowserFragment.currentMode = 0;
        MusicBrowserFragment.previousMode = 0;
        MusicBrowserFragment.hasMoreVideos = false;
        AudioRecommendFragment.rootView = null;
        AudioRecommendFragment.instance = null;
        AudioRecommendFragment.itemsData = "";
        MainTabsFragment.hotItems.clear();
        MainTabsFragment.favoriteItems.clear();
        MainTabsFragment.favoriteAdapter = null;
        MainActivity.excludedIds.clear();
        MainActivity.singers.clear();
        MainActivity.recommendAppTitle = "";
        MainActivity.recommendSiteIndex = 0;
        MainActivity.recommendPageName = "topapps";
        AppController.sleepTime = null;
    }

    protected MainActivity startApp() {
        // setup takes the activity through create, start and resume, so onCreate's static views
        // and its first fragment exist afterwards.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Runs what start-up posted to the main looper, such as the committed fragment
        // transaction.
        idle();
        return activity;
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while the app's threads do their work. */
    protected void waitFor(BooleanSupplier condition) {
        // Allows 15 seconds of wall-clock time. Each round drains the looper first, so results the
        // threads posted are applied before the check.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                // A short pause gives the background threads time before the next drain.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as an error instead of looping on.
                throw new RuntimeException(e);
            }
        }
    }

    protected void selectTab(int index) {
        // The looper is drained afterwards so the effects of the call are in place before the test
        // reads the views.
        MainActivity.tabLayout.a(index).e();
        idle();
    }

    /** Types the words, taps the search button and waits until the progress dialog it shows closes. */
    protected void search(String words) {
        ((EditText) MainActivity.searchView.findViewById(R.id.editSearch)).setText(words);
        MainActivity.searchView.findViewById(R.id.searchButton).performClick();
        // The latest alert dialog must already be showing right after the click, which shows the
        // search started; the wait ends when it closes.
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(progress.isShowing());
        waitFor(() -> !progress.isShowing());
    }

    protected static String text(View row, int id) {
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }
}
