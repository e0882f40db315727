/*
 * Binds a list of songs to rows inflated from cheats_list. SongViewHolder looks up the three text
 * views once per row, so binding does not search the view tree each time. The list is held by
 * reference, so whoever changes it must then call updateRange or the base adapter's own methods.
 * Subclasses reuse the holder with their own view ids, and the activity argument is not kept.
 */
package com.dalrorio.mintubeapp.CustomViews;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrorio.mintubeapp.model.Song;

import easy.tube.ncs.video.R;

import java.util.List;

/**
 * Lists songs with their number, title and singer.
 */
public class VideoAdapter extends RecyclerView.Adapter {
    protected final List<Song> songs;

    public VideoAdapter(Activity activity, List<Song> songs) {
        this.songs = songs;
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.cheats_list, null);
        return new SongViewHolder(row, R.id.cheats_no, R.id.cheats_song, R.id.cheats_artist);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SongViewHolder songHolder = (SongViewHolder) holder;
        Song song = songs.get(position);
        // Numbers are one-based from the row position: position 0 shows "1", so numbers follow the
        // slot, not the song.
        songHolder.number.setText("" + (position + 1));
        songHolder.title.setText(song.getTitle());
        songHolder.singer.setText(song.getSinger());
    }

    public void updateRange(int start, int count) {
        a(start, count);
    }

    static class SongViewHolder extends RecyclerView.ViewHolder {
        final TextView number;
        final TextView title;
        final TextView singer;

        /**
         * Each row layout passes its own ids, so one holder type serves several layouts.
         */
        SongViewHolder(View v, int numberId, int titleId, int singerId) {
            super(v);
            number = (TextView) v.findViewById(numberId);
            title = (TextView) v.findViewById(titleId);
            singer = (TextView) v.findViewById(singerId);
        }
    }
}
