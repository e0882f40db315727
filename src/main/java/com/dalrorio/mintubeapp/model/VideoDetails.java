/*
 * Holds one video's id, pid, title, artist, formatted duration and view-count label, and
 * normalises the last two in the constructor. position starts at 0 and is set by callers;
 * MainTabsFragment copies it into favourite songs for reordering.
 */
package com.dalrorio.mintubeapp.model;

import com.dalrorio.mintubeapp.CustomVolley.AppController;

import easy.tube.ncs.video.R;

public class VideoDetails {
    private String videoId;
    private String pid;
    private String title;
    private String duration;
    public int position;


    private String viewCountText;
    private String artist;

    public VideoDetails(String id, String pid, String title, String artist, String duration, String viewCountText) {
        this.videoId = id;
        this.pid = pid;
        this.title = title;
        this.artist = artist;
        // An ISO 8601 duration such as PT1H2M3S becomes 1:02:03, and PT45S becomes 00:45; text
        // without PT is kept as given.
        if (duration.indexOf("PT")!=-1) {
            duration = duration.replaceAll("PT","").replaceAll("S","");

            int index = duration.indexOf("H");
            String hours;
            if (index==-1)
                hours = "";
            else
            {
                hours = duration.substring(0,index) + ":";
                duration = duration.substring(index+1);
            }
            index = duration.indexOf("M");
            String minutes;
            if (index==-1)
                minutes = "00:";
            else    {
                minutes = duration.substring(0,index) + ":";
                duration = duration.substring(index+1);
                // Hours are never padded, so PT10H5M gives 10:05:00.
                if (minutes.length()==2) minutes = "0" + minutes;
            }

            String seconds = duration;

            if (seconds.length()==1) seconds = "0" + seconds;

            if (seconds.length()==0) seconds = "00" + seconds;

            if (hours.length()==0)
                duration = minutes + seconds;
            else
                duration = hours + minutes + seconds;
        }
        this.duration = duration;

        long lViewCount;
        try {
            // Counts are reworded only when the label word is absent, so text that already carries
            // it is kept as given.
            if (viewCountText.indexOf(AppController.
                    getInstance().
                    getString(R.string.e_views))==-1) {
                lViewCount = Long.valueOf(viewCountText);
                // Uses 1024-based steps with truncation: 2,500,000 gives 2M and 5,000 gives 4K.
                long divisionm = lViewCount / (1024 * 1024);
                long division = lViewCount / 1024;
                String temp = "";
                if (divisionm != 0) {
                    temp = "" + divisionm + "M";
                }

                else
                if (division != 0)
                    temp = "" + division + "K";
                else
                    temp = "" + lViewCount;

                temp += " " +AppController.
                        getInstance().
                        getString(R.string.e_views);
                viewCountText = temp;
            }
        }
        catch(Exception e) {
            // keep the text as given
        }
        this.viewCountText = viewCountText;
        this.position = 0;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getPid() {
        return pid;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getDuration() {
        return duration;
    }

    public String getViewCountText() {
        return viewCountText;
    }
}
