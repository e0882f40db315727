/*
 * Holds one lyric line: its text and start time are fixed at construction, and an end time can be
 * set later.
 */
package com.dalrorio.mintubeapp.CustomViews;

public class LyricLine {

    private long startTime = 0;
    private long endTime = 0;
    private String text = "";

    public LyricLine(long startTime, String text) {
        this.startTime = startTime;
        this.text = text;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getText() {
        return text;
    }

}
