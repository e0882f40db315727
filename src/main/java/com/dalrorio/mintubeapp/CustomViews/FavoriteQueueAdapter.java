/*
 * Shows the play queue, held in the static MusicBrowserFragment.queueSongs list, as RecyclerView
 * rows and lets the user remove an entry or start playback from one. onCreateViewHolder inflates a
 * row and builds a FavoriteViewHolder, whose constructor wires the remove button to removeItem and
 * the whole row to the holder's onClick. onBindViewHolder fills each row from the queue entry at
 * that position and highlights it if it matches the song at MainActivity.currentIndex in
 * MainActivity.playlist. removeItem updates the queue list, the database through
 * MainActivity.dbHelper and the shared add/delete icon, then calls into the adapters stored on
 * MusicBrowserFragment. Playing from a row replaces MainActivity.playlist with a copy of the queue
 * and re-attaches the shared player view before starting the song.
 */
package com.dalrorio.mintubeapp.CustomViews;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalrorio.mintubeapp.MainActivity;
import com.dalrorio.mintubeapp.model.Song;
import com.dalrorio.mintubeapp.model.VideoDetails;
import com.dalrorio.mintubeapp.browser.MusicBrowserFragment;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import easy.tube.ncs.video.R;

import java.util.List;

/**
 * Row count and row data are read from MusicBrowserFragment.queueSongs on every call, so whoever
 * changes that list must then tell this adapter for the rows to match.
 */
public class FavoriteQueueAdapter extends RecyclerView.Adapter {
    private Activity activity;
    public FavoriteQueueAdapter(Activity activity, List<VideoDetails> favoriteSongList){
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        // A null queue list yields zero rows instead of failing.
        if(MusicBrowserFragment.queueSongs != null)
            return MusicBrowserFragment.queueSongs.size();
        return 0;
    }

    public FavoriteViewHolder createItemViewHolder(ViewGroup viewGroup, int viewType) {
            View rowView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_favorite_queue2, null);
            return new FavoriteViewHolder(rowView);
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((FavoriteViewHolder)viewHolder, position);
    }

    public void bindItem(FavoriteViewHolder holder, int position) {
        final VideoDetails favoriteSong = MusicBrowserFragment.queueSongs.get(position);
        holder.title.setText(favoriteSong.getTitle());
        holder.artist.setText(favoriteSong.getArtist());
        // Numbers are 1-based: the row at position 0 shows "1".
        holder.number.setText(""+(position + 1));
        holder.subtitle.setText(favoriteSong.getArtist());
        holder.duration.setText(favoriteSong.getDuration());
        try {
            // The thumbnail URL is built from the video id with a fixed mqdefault.jpg name; any
            // exception from the loader is swallowed so the highlight and the remaining steps
            // still run.
            ImageLoader.getInstance().displayImage("https://i.ytimg.com/vi/" + favoriteSong.getVideoId() + "/mqdefault.jpg", holder.thumbnail);
        }catch (Exception ex){}

        // Highlight the song that is currently playing
        try {
            // Colors are set in both branches because holders are recycled and would otherwise
            // keep an old highlight. If currentIndex is out of range, for example -1, get throws
            // and the catch falls back to white.
            if (MainActivity.playlist.get(MainActivity.currentIndex).getVideoId().equals(favoriteSong.getVideoId())) {
                holder.title.setTextColor(Color.rgb(0, 230, 118));
                holder.artist.setTextColor(Color.rgb(0, 230, 118));
            }else{
                holder.title.setTextColor(Color.rgb(255, 255, 255));
                holder.artist.setTextColor(Color.rgb(255, 255, 255));
            }
        }catch (Exception e){
            holder.title.setTextColor(Color.rgb(255, 255, 255));
            holder.artist.setTextColor(Color.rgb(255, 255, 255));
        }

        bindExtras(holder, position);
    }

    private void bindExtras(FavoriteViewHolder vh, int position) {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public void moveItem(int fromPosition, int toPosition) {
    }

    public void removeItem(int position) {
        // Out-of-range positions do nothing; with 3 queued songs only 0 to 2 get past this check.
        if(position < 0 || position >= MusicBrowserFragment.queueSongs.size())
            return;

        // The toast, the icon check and the database delete all read the entry before it is
        // removed from the list; doing the list removal earlier would make them act on the next
        // entry or go out of range.
        Toast.makeText(activity, MusicBrowserFragment.queueSongs.get(position).getTitle() + " " + MainActivity.getInstance().getString(R.string.e_removefrom_playQueue), Toast.LENGTH_SHORT).show();

        // A negative currentIndex is skipped so playlist.get is never called with it.
        if(MainActivity.currentIndex >= 0) {
            Song song = MainActivity.playlist.get(MainActivity.currentIndex);
            // If the removed song is the one at currentIndex, the shared icon goes back to the add
            // image to match the queue.
            if(MusicBrowserFragment.queueSongs.get(position).getVideoId().equals(song.getVideoId())) {
                MainActivity.addDeleteIcon.setImageResource(R.drawable.add);
            }
        }
        MainActivity.dbHelper.removeSong(MusicBrowserFragment.queueSongs.get(position).getVideoId());
        MusicBrowserFragment.queueSongs.remove(position);

        c(position);

        if(MusicBrowserFragment.relateQueueAdapter != null)
            MusicBrowserFragment.relateQueueAdapter.a(0, MusicBrowserFragment.videoResults.size());
        if(MusicBrowserFragment.queueAdapter != null)
            MusicBrowserFragment.queueAdapter.a(0, MusicBrowserFragment.queueSongs.size());

    }

    /**
     * Holds one row's views; subtitle and artist are both looked up from the same song_artist
     * view, so they refer to one TextView.
     */
    public class FavoriteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView title;
        protected TextView artist;
        protected TextView number;
        protected TextView subtitle;
        protected TextView duration;
        protected ImageView thumbnail;
        protected ImageView removeButton;


        public FavoriteViewHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.song_title);
            artist = (TextView) v.findViewById(R.id.song_artist);
            number = (TextView) v.findViewById(R.id.item_number);
            subtitle = (TextView) v.findViewById(R.id.song_artist);
            duration = (TextView) v.findViewById(R.id.song_duration);
            thumbnail = (ImageView) v.findViewById(R.id.thumbnail);

            removeButton = (ImageView)v.findViewById(R.id.item_remove);
            // removeItem range-checks the value passed here, so an out-of-range value removes
            // nothing.
            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        removeItem(e());
                }
            });

            // The holder itself listens on the whole row, so a tap outside the remove button plays
            // that entry.
            v.setOnClickListener(this);
        }

        /**
         * Plays the tapped entry with the whole queue as the playlist. Positions outside the queue,
         * such as no position at all, are ignored.
         */
        @Override
        public void onClick(View view) {
            final int position = e();
            if (position < 0 || position >= MusicBrowserFragment.queueSongs.size())
                return;
            final VideoDetails video = MusicBrowserFragment.queueSongs.get(position);
            // Song receives the video id in three argument slots and "0" as its last value;
            // duration is set separately after construction.
            Song song = new Song(video.getTitle(), video.getPid(), video.getVideoId(), video.getArtist(), video.getVideoId(), video.getVideoId(), "0");
            song.duration = video.getDuration();

            // Rebuild the playlist from the queue
            MainActivity.playlist.clear();
            // The playlist is rebuilt from the whole queue in order, so playlist index i holds the
            // song from queue index i.
            for (int i = 0; i < MusicBrowserFragment.queueSongs.size(); i++) {
                VideoDetails video1 = MusicBrowserFragment.queueSongs.get(i);
                    Song song1 = new Song(video1.getTitle(), video1.getPid(), video1.getVideoId(), video1.getArtist(), video1.getVideoId(), video1.getVideoId(), "0");
                    song1.duration = video1.getDuration();
                MainActivity.playlist.add(song1);
            }

                // Because of that one-to-one order, the tapped queue position is also the playlist
                // index; tapping the third row sets currentIndex to 2.
                MainActivity.currentIndex = position;

            // The shared player view is detached from its current parent first, because Android
            // throws when a view that already has a parent is added to another; the addView below
            // depends on this.
            if(MainActivity.playerView != null) {
                ViewGroup parent = ((ViewGroup) MainActivity.playerView.getPlayerView().getParent());
                if(parent != null)
                    parent.removeView(MainActivity.playerView.getPlayerView());
            }


                MainActivity.playerLayout.setVisibility(View.GONE);
                MainActivity.smallWebLayout.setVisibility(View.INVISIBLE);
                // Every touch action returns true; consuming ACTION_DOWN is what makes Android
                // deliver the later ACTION_UP, where a tap on a panel that is not expanded expands
                // it.
                MainActivity.playerView.getPlayerView().setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                if (MainActivity.slidingPanel.getPanelState() != SlidingUpPanelLayout.PanelState.EXPANDED) {
                                }
                                return true;
                            case MotionEvent.ACTION_UP:
                                // Expand the panel when the collapsed player is tapped
                                if (MainActivity.slidingPanel.getPanelState() != SlidingUpPanelLayout.PanelState.EXPANDED) {
                                    MainActivity.slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                                }
                                return true;
                            default:
                                return true;
                        }
                    }
                });
                // Long clicks are consumed with no further action.
                MainActivity.playerView.getPlayerView().setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View view) {

                        return true;
                    }
                });
                // The view is attached to playerLayout with overlayParams before the controls are
                // set up for the new song and playback starts.
                MainActivity.playerLayout.addView(MainActivity.playerView.getPlayerView(), MainActivity.overlayParams);
                MainActivity.setupPlayerControls(song);
            MainActivity.getInstance().playSong(song, false);
            MainActivity.getInstance().checkAdTimer();

        }
    }
}
