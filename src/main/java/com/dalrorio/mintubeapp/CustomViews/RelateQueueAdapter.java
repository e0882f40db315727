/*
 * Shows the search or related results held in the static MusicBrowserFragment.videoResults as
 * RecyclerView rows and links each row to the shared play queue in
 * MusicBrowserFragment.queueSongs. Binding gives each row an add or delete image depending on
 * whether its video id is already queued, and highlights the row whose video is at
 * MainActivity.currentIndex in MainActivity.playlist. The row's button toggles queue membership,
 * updating the queue list, the database through MainActivity.dbHelper and the shared add/delete
 * icon. Tapping the row instead moves its song to the front of the queue, renumbers every queue
 * position, rebuilds the playlist from the queue and plays that song through the shared player
 * view.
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
 * Both lists it reads are static fields shared with the queue adapter, so queue changes made here
 * are seen there without copying, and the reverse.
 */
public class RelateQueueAdapter extends RecyclerView.Adapter {
    private Activity activity;

    public RelateQueueAdapter(Activity activity, List<VideoDetails> relateSongList){
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        // A null result list yields zero rows instead of failing.
        if(MusicBrowserFragment.videoResults != null)
            return MusicBrowserFragment.videoResults.size();
        return 0;
    }

    public RelateViewHolder createItemViewHolder(ViewGroup viewGroup, int viewType) {
        View rowView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_relate_queue, null);
        return new RelateViewHolder(rowView);
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((RelateViewHolder)viewHolder, position);
    }

    public void bindItem(RelateViewHolder holder, int position) {
        final VideoDetails relateSong = MusicBrowserFragment.videoResults.get(position);
        holder.title.setText(relateSong.getTitle());
        holder.artist.setText(relateSong.getArtist());
        holder.viewCount.setText(relateSong.getViewCountText());
        // Numbers are 1-based: the row at position 0 shows "1".
        holder.number.setText(""+(position + 1));
        holder.duration.setText(relateSong.getDuration());
        try {
            // Any exception from the image loader is swallowed so the queue check and highlight
            // below still run.
            ImageLoader.getInstance().displayImage("https://i.ytimg.com/vi/" + relateSong.getVideoId() + "/mqdefault.jpg", holder.thumbnail);
        }catch (Exception ex){}

        // Linear scan of the queue by video id; it stops at the first match, so a duplicate id in
        // the queue still counts once.
        boolean exists = false;
        for(int i = 0; i < MusicBrowserFragment.queueSongs.size(); i++)
            if(MusicBrowserFragment.queueSongs.get(i).getVideoId().equals(relateSong.getVideoId())) {
                exists = true;
                break;
            }

        // The background is set in both branches so a recycled row never keeps the image of the
        // song it showed before.
        if(!exists)
            holder.moreButton.setBackgroundResource(R.drawable.add);
        else
            holder.moreButton.setBackgroundResource(R.drawable.delete);

        // Highlight the song that is currently playing
        try {
            // Same highlight rule as the queue rows, with the view count colored too; an
            // out-of-range currentIndex such as -1 makes get throw and the catch paints the row
            // white.
            if (MainActivity.playlist.get(MainActivity.currentIndex).getVideoId().equals(relateSong.getVideoId())) {
                holder.title.setTextColor(Color.rgb(0, 230, 118));
                holder.artist.setTextColor(Color.rgb(0, 230, 118));
                holder.viewCount.setTextColor(Color.rgb(0, 230, 118));
            }else{
                holder.title.setTextColor(Color.rgb(255, 255, 255));
                holder.artist.setTextColor(Color.rgb(255, 255, 255));
                holder.viewCount.setTextColor(Color.rgb(255, 255, 255));
            }
        }catch (Exception e){
            holder.title.setTextColor(Color.rgb(255, 255, 255));
            holder.artist.setTextColor(Color.rgb(255, 255, 255));
            holder.viewCount.setTextColor(Color.rgb(255, 255, 255));
        }

        bindExtras(holder, position);
    }

    private void bindExtras(RelateViewHolder vh, int position) {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * Holds one result row's views; moreButton toggles queue membership while a tap elsewhere on
     * the row plays the song.
     */
    public class RelateViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView title;
        protected TextView artist;
        protected TextView number;
        protected TextView viewCount;
        protected TextView duration;
        protected ImageView thumbnail;
        protected ImageView moreButton;

        public RelateViewHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.song_title);
            artist = (TextView) v.findViewById(R.id.song_artist);
            number = (TextView) v.findViewById(R.id.item_number);
            duration = (TextView) v.findViewById(R.id.song_duration);
            viewCount = (TextView) v.findViewById(R.id.song_viewcount);
            thumbnail = (ImageView) v.findViewById(R.id.thumbnail);
            moreButton = (ImageView)v.findViewById(R.id.item_more);
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int position = e();
                    // Negative positions return early; any other value is used directly to index
                    // videoResults.
                    if (position < 0)
                        return;
                    VideoDetails videoDetails = MusicBrowserFragment.videoResults.get(position);

                    int index = -1;
                    // index stays -1 when the video is not queued, which selects the add branch
                    // below; otherwise it is the queue slot to remove.
                    for(int i = 0; i < MusicBrowserFragment.queueSongs.size(); i++) {
                        if(MusicBrowserFragment.queueSongs.get(i).getVideoId().equals(videoDetails.getVideoId())) {
                            index = i;
                            break;
                        }
                    }

                    // Toggle the song in the play queue
                    if(index == -1) {
                        // A new VideoDetails is built from the result rather than adding the
                        // result object itself, so the queue entry has its own position field.
                        VideoDetails video = new VideoDetails(videoDetails.getVideoId(), videoDetails.getPid(), videoDetails.getTitle(), videoDetails.getArtist(),
                                videoDetails.getDuration(), videoDetails.getViewCountText());
                        // The counter is incremented before use: with queueCounter at 4 the new
                        // entry gets position 5 and the counter stays at 5 for the next add.
                        video.position = ++MainActivity.queueCounter;
                        MusicBrowserFragment.queueSongs.add(video);
                        // The entry is appended to the list and stored in the database with the
                        // same position, so both end at the same order.
                        MainActivity.dbHelper.addSong(video.getVideoId(), video.getPid(), video.getTitle(), video.getArtist(), video.getVideoId(), video.getDuration(), video.getViewCountText(), video.position);

                        // If the added song is the one at currentIndex, the shared icon switches
                        // to the delete image; the currentIndex check keeps playlist.get away from
                        // -1.
                        if(MainActivity.currentIndex>=0) {
                            Song song = MainActivity.playlist.get(MainActivity.currentIndex);
                            if (videoDetails.getVideoId().equals(song.getVideoId())) {
                                MainActivity.addDeleteIcon.setImageResource(R.drawable.delete);
                            }
                        }

                        ((RecyclerView)MainActivity.queueView.findViewById(R.id.recyclerview)).c(MusicBrowserFragment.queueSongs.size() - 1);
                        // The title is read from videoResults rather than from the new queue copy;
                        // both hold the same text.
                        Toast.makeText(activity, MusicBrowserFragment.videoResults.get(position).getTitle() + " " + MainActivity.getInstance().getString(R.string.e_addto_playQueue), Toast.LENGTH_SHORT).show();
                    }else {
                        // Mirror of the add branch: removing the playing song turns the shared
                        // icon back to the add image.
                        if(MainActivity.currentIndex >= 0) {
                            Song song = MainActivity.playlist.get(MainActivity.currentIndex);
                            if(videoDetails.getVideoId().equals(song.getVideoId())) {
                                MainActivity.addDeleteIcon.setImageResource(R.drawable.add);
                            }
                        }
                        // The list entry is removed by index and the database row by video id; the
                        // toast reads from videoResults, so the removal does not affect it.
                        MusicBrowserFragment.queueSongs.remove(index);
                        MainActivity.dbHelper.removeSong(videoDetails.getVideoId());
                        Toast.makeText(activity, MusicBrowserFragment.videoResults.get(position).getTitle() + " " + MainActivity.getInstance().getString(R.string.e_removefrom_playQueue), Toast.LENGTH_SHORT).show();
                    }

                    // The results get 0 and their size, and the queue, which grew or shrank, is
                    // redrawn whole, so both lists show the new queue state. Null adapters are
                    // skipped.
                    if(MusicBrowserFragment.relateQueueAdapter != null)
                        MusicBrowserFragment.relateQueueAdapter.a(0, MusicBrowserFragment.videoResults.size());
                    if(MusicBrowserFragment.queueAdapter != null)
                        MusicBrowserFragment.queueAdapter.e();

                }
            });

            // The holder itself listens on the whole row, so a tap outside moreButton runs the
            // play path below.
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            final int position = e();
            // A position at or past the end of the results returns early.
            if (position >= MusicBrowserFragment.videoResults.size())
                return;

            final VideoDetails videoDetails = MusicBrowserFragment.videoResults.get(position);

            // If the video is already queued it is taken out here and index records where it was;
            // the loop breaks right after the removal, so no later slot is read from the shifted
            // list.
            int index = -1;
            for(int i = 0; i < MusicBrowserFragment.queueSongs.size(); i++) {
                if(videoDetails.getVideoId().equals(MusicBrowserFragment.queueSongs.get(i).getVideoId())) {
                    index = i;
                    MusicBrowserFragment.queueSongs.remove(i);
                    break;
                }
            }

            // Move the selected song to the front of the queue
            VideoDetails video = new VideoDetails(videoDetails.getVideoId(), videoDetails.getPid(), videoDetails.getTitle(), videoDetails.getArtist(),
                    videoDetails.getDuration(), videoDetails.getViewCountText());
            // Position 0 is what addSong stores for a new entry just below; the renumbering pass
            // then rewrites it to 1 through updatePosition.
            video.position = 0;
            MusicBrowserFragment.queueSongs.add(0, video);

            // Only a video that was not queued is inserted into the database and announced; an
            // already queued one keeps its database row and only has its position rewritten below.
            if(index == -1) {
                MainActivity.dbHelper.addSong(video.getVideoId(), video.getPid(), video.getTitle(), video.getArtist(), video.getVideoId(), video.getDuration(), video.getViewCountText(), video.position);
                Toast.makeText(activity, video.getTitle() + " " + MainActivity.getInstance().getString(R.string.e_addto_playQueue), Toast.LENGTH_SHORT).show();
            }
            // Renumber the queue positions
            MainActivity.queueCounter = 0;
            // Positions become 1-based in list order and queueCounter ends equal to the queue
            // size, so the next add from a row button continues after the last entry. Example:
            // queue [A, B, C] with C tapped becomes [C, A, B] with positions 1, 2, 3 and
            // queueCounter 3.
            for(int i = 0; i < MusicBrowserFragment.queueSongs.size(); i++) {
                VideoDetails v = MusicBrowserFragment.queueSongs.get(i);
                MainActivity.queueCounter ++;
                v.position = MainActivity.queueCounter;
                MainActivity.dbHelper.updatePosition(v.getVideoId(), v.position);
            }
            // Both lists show the reordered queue.
            if(MusicBrowserFragment.relateQueueAdapter != null)
                MusicBrowserFragment.relateQueueAdapter.a(0, MusicBrowserFragment.videoResults.size());
            if(MusicBrowserFragment.queueAdapter != null)
                MusicBrowserFragment.queueAdapter.e();

            // The playlist is rebuilt from the reordered queue, so the tapped song is playlist
            // entry 0 and the rest follow in queue order.
            MainActivity.playlist.clear();
            for (int i = 0; i < MusicBrowserFragment.queueSongs.size(); i++) {
                VideoDetails video1 = MusicBrowserFragment.queueSongs.get(i);
                    Song song1 = new Song(video1.getTitle(), video1.getPid(), video1.getVideoId(), video1.getArtist(), video1.getVideoId(), video1.getVideoId(), "0");
                    song1.duration = video1.getDuration();
                MainActivity.playlist.add(song1);
            }

            // currentIndex 0 points at the tapped song, which now sits first in both queue and
            // playlist.
            MainActivity.currentIndex = 0;

            // This Song is built from the same fields as the playlist copies and is what
            // setupPlayerControls and playSong receive.
            Song song = new Song(video.getTitle(), video.getPid(), video.getVideoId(), video.getArtist(), video.getVideoId(), video.getVideoId(), "0");
            // The shared player view is detached first because Android throws when a view that
            // already has a parent is added to another; the addView below needs it parentless.
            if(MainActivity.playerView!=null) {
                ViewGroup parent = ((ViewGroup)MainActivity.playerView.getPlayerView().getParent());
                if(parent != null)
                    parent.removeView(MainActivity.playerView.getPlayerView());
            }


            MainActivity.playerLayout.setVisibility(View.GONE);
            MainActivity.smallWebLayout.setVisibility(View.INVISIBLE);
            // Every touch action returns true; consuming ACTION_DOWN is what makes Android deliver
            // the later ACTION_UP, where a tap on a panel that is not expanded expands it.
            MainActivity.playerView.getPlayerView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if(MainActivity.slidingPanel.getPanelState() != SlidingUpPanelLayout.PanelState.EXPANDED){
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
            // The view is attached to playerLayout with overlayParams before the controls are set
            // up and the song is played.
            MainActivity.playerLayout.addView(MainActivity.playerView.getPlayerView(), MainActivity.overlayParams);
            MainActivity.setupPlayerControls(song);
            MainActivity.getInstance().playSong(song, false);
            MainActivity.getInstance().checkAdTimer();

            ((RecyclerView)MainActivity.queueView.findViewById(R.id.recyclerview)).c(0);
            MainActivity.tabLayout.a(2).e();
        }
    }
}
