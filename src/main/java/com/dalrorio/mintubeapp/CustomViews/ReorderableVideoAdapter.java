/*
 * Adds to the numbered song list rows from item_favorite_queue2, with the remove button hidden.
 * Each row also shows the song's duration and a thumbnail that the image loader fetches. The base
 * class binds number, title and singer first, and this class fills in the rest. onItemMoved and
 * refresh pass straight through to the base adapter's b and e, for code outside the adapter.
 */
package com.dalrorio.mintubeapp.CustomViews;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalrorio.mintubeapp.model.Song;

import easy.tube.ncs.video.R;

import java.util.List;

/**
 * Lists songs in rows that carry a drag handle (item_move), so that DragSortHelper can reorder
 * them.
 */
public class ReorderableVideoAdapter extends VideoAdapter {

    public ReorderableVideoAdapter(Activity activity, List<Song> songs) {
        super(activity, songs);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_favorite_queue2, null);
        // The same row layout carries a remove button, which this list hides.
        row.findViewById(R.id.item_remove).setVisibility(View.GONE);
        return new ReorderViewHolder(row);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The base binding fills number, title and singer through the shared holder fields. The
        // cast below holds because onCreateViewHolder here only makes ReorderViewHolder rows.
        super.onBindViewHolder(holder, position);
        ReorderViewHolder rowHolder = (ReorderViewHolder) holder;
        Song song = songs.get(position);
        rowHolder.duration.setText(song.duration);
        try {
            // The thumbnail address is built from the video id. Any exception from the loader is
            // dropped, so a failed image still leaves the row's text bound.
            ImageLoader.getInstance().displayImage("https://i.ytimg.com/vi/" + song.getVideoId() + "/mqdefault.jpg", rowHolder.thumbnail);
        } catch (Exception ex) {
        }
    }

    public void onItemMoved(int fromPosition, int toPosition) {
        b(fromPosition, toPosition);
    }

    public void refresh() {
        e();
    }

    static class ReorderViewHolder extends SongViewHolder {
        final TextView duration;
        final ImageView thumbnail;

        ReorderViewHolder(View v) {
            // Passes this layout's own ids, so the base holder finds the three text views even
            // though they differ from cheats_list's ids.
            super(v, R.id.item_number, R.id.song_title, R.id.song_artist);
            duration = (TextView) v.findViewById(R.id.song_duration);
            thumbnail = (ImageView) v.findViewById(R.id.thumbnail);
        }
    }
}
