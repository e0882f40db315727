/*
 * Checks how VideoDetails turns a duration string and a view count string into display text.
 */
package com.dalrorio.mintubeapp;

import static org.junit.Assert.assertEquals;

import com.dalrorio.mintubeapp.model.VideoDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoDetailsTest {

    private static VideoDetails video(String duration, String views) {
        return new VideoDetails("id", "", "title", "channel", duration, views);
    }

    @Test
    public void durationsBecomeClockText() {
        // With hours, the hour is unpadded while minutes and seconds take two digits. Without
        // hours, minutes take two digits too, so PT4M5S gives 04:05. A value not in PT form is
        // kept as it is.
        assertEquals("1:02:05", video("PT1H2M5S", "1").getDuration());
        assertEquals("04:05", video("PT4M5S", "1").getDuration());
        assertEquals("10:00", video("PT10M", "1").getDuration());
        assertEquals("00:45", video("PT45S", "1").getDuration());
        assertEquals("3:25", video("3:25", "1").getDuration());
    }

    @Test
    public void viewCountsAreShortenedBy1024Steps() {
        // Counts are divided by 1024 and truncated: 3000000 / 1048576 is about 2.86, giving 2M,
        // and 5000 / 1024 is about 4.88, giving 4K. Text that is not a plain number comes back
        // unchanged, with no "views" added.
        assertEquals("2M views", video("PT1S", "3000000").getViewCountText());
        assertEquals("4K views", video("PT1S", "5000").getViewCountText());
        assertEquals("500 views", video("PT1S", "500").getViewCountText());
        assertEquals("7 views", video("PT1S", "7 views").getViewCountText());
        assertEquals("many", video("PT1S", "many").getViewCountText());
    }
}
