/*
 * Holds the values passed to the constructor, which nothing here changes afterwards. Only title,
 * singer, video id and collection have getters. enabled starts true and can be changed through its
 * setter.
 */
package com.dalrorio.mintubeapp.model;

/**
 * One song of the hot list or of the play queue. duration and position are filled in after
 * construction.
 */
public class Song {
    private String title;
    private String sampleUrl;
    private String sfUrl;
    private String singer;
    private String videoId;
    private String mediaUrl;
    private String collection;
    private boolean enabled = true;
    /**
     * Read directly and may be null; the panel's queue toggle turns a null duration into an empty
     * string.
     */
    public String duration;
    public int position;

    public Song(String title, String sampleUrl, String sfUrl, String singer, String videoId, String mediaUrl, String collection) {
        this.title = title;
        this.sampleUrl = sampleUrl;
        this.sfUrl = sfUrl;
        this.singer = singer;
        this.videoId = videoId;
        this.mediaUrl = mediaUrl;
        this.collection = collection;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getTitle() {
        return title;
    }

    public String getSinger() {
        return singer;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getCollection() {
        return collection;
    }
}
