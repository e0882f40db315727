/*
 * Checks the order of the four tab titles and the first row of the weekly chart once the app has
 * started.
 */
package com.dalrorio.mintubeapp;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import easy.tube.ncs.video.R;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void startShowsTheFourTabsAndTheWeeklyChart() {
        startApp();
        String[] titles = {"Charts", "Search", "Queue", "Playlists"};
        for (int i = 0; i < titles.length; i++) {
            // Each tab is a TextView child of the tab row, at the same index as its page.
            assertEquals(titles[i], ((TextView) MainActivity.tabLayout.getChildAt(i)).getText().toString());
        }
        ListView chart = (ListView) MainActivity.chartView.findViewById(R.id.topView);
        // The chart fills only once its data arrives, so the test waits for rows before reading
        // them.
        waitFor(() -> chart.getChildCount() > 0);
        assertEquals("1", text(chart.getChildAt(0), R.id.cheats_no));
        assertEquals("Dance Monkey", text(chart.getChildAt(0), R.id.cheats_song));
        assertEquals("Tones and I", text(chart.getChildAt(0), R.id.cheats_artist));
    }
}
