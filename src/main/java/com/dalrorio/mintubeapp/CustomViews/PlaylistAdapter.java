/*
 * A RecyclerView adapter that shows the playlists held in the static
 * MusicBrowserFragment.playlistSongs list, with each row showing a name and a song count. Each
 * row's view holder handles two actions, and each asks for confirmation in a dark dialog first.
 * Tapping the remove icon deletes the playlist from the database and from the shared list. Tapping
 * the row rebuilds the play queue from that playlist: it clears the queued songs from the
 * database, loads the playlist's songs into MusicBrowserFragment.queueSongs, numbers them again,
 * stores them and updates MainActivity's add/delete icon. All data is shared through static fields
 * of MusicBrowserFragment and MainActivity, not through the adapter.
 */
package com.dalrorio.mintubeapp.CustomViews;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrorio.mintubeapp.CustomVolley.AppController;

import easy.tube.ncs.video.R;

import java.util.List;

public class PlaylistAdapter extends RecyclerView.Adapter {

    /**
     * Used only as the context for the Toast messages.
     */
    private Activity activity;
    /**
     * Holds the most recently built dialog; each click replaces it.
     */
    private AlertDialog dialog;

    public PlaylistAdapter(Activity activity, List<com.dalrorio.mintubeapp.model.PlaylistItem> media) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be attached before any playlists are
        // loaded.
        return com.dalrorio.mintubeapp.browser.MusicBrowserFragment.playlistSongs != null ? com.dalrorio.mintubeapp.browser.MusicBrowserFragment.playlistSongs.size() : 0;
    }

    public PlaylistViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_playlist2, null);
        return new PlaylistViewHolder(v);
    }

    public void bindItem(PlaylistViewHolder holder, int position) {

        // The position indexes straight into the shared static list, so this relies on that list
        // being the same one getItemCount measured.
        com.dalrorio.mintubeapp.model.PlaylistItem item = com.dalrorio.mintubeapp.browser.MusicBrowserFragment.playlistSongs.get(position);
        holder.titleView.setText(item.getName());
        // For example, a playlist with 5 songs shows "5 " followed by the localized e_songs
        // string, read through the MainActivity singleton's resources.
        holder.counterView.setText(item.getSongCount() + " " + com.dalrorio.mintubeapp.MainActivity.getInstance().getResources().getString(R.string.e_songs));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates PlaylistViewHolder
        // instances.
        bindItem((PlaylistViewHolder) holder, position);
    }

    /**
     * Row view holder: the constructor looks up the title, counter and remove-icon views, then
     * wires the remove icon to a delete dialog and the whole row to this onClick.
     */
    public class PlaylistViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected TextView titleView;
        protected TextView counterView;
        protected ImageView removeButton;

        public PlaylistViewHolder(View v) {
            super(v);

            titleView = (TextView) v.findViewById(R.id.item_title);
            counterView = (TextView) v.findViewById(R.id.item_counter);
            removeButton = (ImageView) v.findViewById(R.id.item_remove);

            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Declared final so the OK button's anonymous listener can use the same index
                    // later, when the dialog is confirmed.
                    final int position = e();

                    // If the position is outside the list, no dialog is shown.
                    if (position < 0 || com.dalrorio.mintubeapp.browser.MusicBrowserFragment.playlistSongs.size() <= position)
                        return;

                    // The dialog is built on the MainActivity instance, and its cancel button does
                    // nothing beyond closing it.
                    dialog = new AlertDialog.Builder(com.dalrorio.mintubeapp.MainActivity.getInstance(), AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                            .setTitle(AppController.getInstance().getString(R.string.e_sure_delete))
                            .setIcon(R.drawable.delete)
                            .setPositiveButton(AppController.getInstance().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    // The name is read before the list entry is removed, because
                                    // both database calls and the Toast need it.
                                    String playlistName = com.dalrorio.mintubeapp.browser.MusicBrowserFragment.playlistSongs.get(position).getName();
                                    // The playlist record and its songs are deleted separately,
                                    // and both calls are keyed by the playlist name.
                                    com.dalrorio.mintubeapp.MainActivity.dbHelper.deletePlaylist(playlistName);
                                    com.dalrorio.mintubeapp.MainActivity.dbHelper.deletePlaylistSongs(playlistName);

                                    // The in-memory list is changed only after the database rows
                                    // are gone.
                                    com.dalrorio.mintubeapp.browser.MusicBrowserFragment.playlistSongs.remove(position);

                                    // The fragment's adapter may not exist yet, so it is only
                                    // touched when it is non-null.
                                    if (com.dalrorio.mintubeapp.browser.MusicBrowserFragment.playlistAdapter != null)
                                        com.dalrorio.mintubeapp.browser.MusicBrowserFragment.playlistAdapter.e();

                                    Toast.makeText(activity, playlistName + " " + com.dalrorio.mintubeapp.MainActivity.getInstance().getString(R.string.e_removefrom_playlist), Toast.LENGTH_SHORT).show();
                                }
                            })
                            .setNegativeButton(AppController.getInstance().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                }
                            }).create();
                    dialog.show();
                }
            });

            // A tap on the row itself, outside the remove icon, goes to onClick below.
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            final int position = e();

            // Stops a stale or negative position from reaching playlistSongs.get inside the
            // dialog.
            if (position < 0 || position >= com.dalrorio.mintubeapp.browser.MusicBrowserFragment.playlistSongs.size()) return;

            if (com.dalrorio.mintubeapp.browser.MusicBrowserFragment.playlistSongs.size() > 0) {
                dialog = new AlertDialog.Builder(com.dalrorio.mintubeapp.MainActivity.getInstance(), AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                        .setTitle(AppController.getInstance().getString(R.string.e_import_song))
                        .setIcon(R.drawable.export)
                        .setPositiveButton(AppController.getInstance().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                // The playlist is looked up when OK is pressed, using the index
                                // captured when the row was clicked.
                                com.dalrorio.mintubeapp.model.PlaylistItem item = com.dalrorio.mintubeapp.browser.MusicBrowserFragment.playlistSongs.get(position);

                                // Replace the stored play queue with the songs of the chosen playlist
                                for (int i = 0; i < com.dalrorio.mintubeapp.browser.MusicBrowserFragment.queueSongs.size(); i++) {

                                    // Each song currently in the queue is deleted from the
                                    // database by its video id, before the playlist's songs are
                                    // loaded.
                                    com.dalrorio.mintubeapp.model.VideoDetails queuedVideo = com.dalrorio.mintubeapp.browser.MusicBrowserFragment.queueSongs.get(i);
                                    com.dalrorio.mintubeapp.MainActivity.dbHelper.removeSong(queuedVideo.getVideoId());
                                }

                                // queueSongs is passed in to be filled with the songs stored under
                                // this playlist's name.
                                com.dalrorio.mintubeapp.MainActivity.dbHelper.loadPlaylistSongs(item.getName(), com.dalrorio.mintubeapp.browser.MusicBrowserFragment.queueSongs);

                                // The counter is reset so positions start again from 1: three
                                // loaded songs get positions 1, 2 and 3.
                                com.dalrorio.mintubeapp.MainActivity.queueCounter = 0;
                                // The icon starts as "add" and is switched to "delete" below only
                                // if a loaded song matches the video at MainActivity.currentIndex.
                                com.dalrorio.mintubeapp.MainActivity.addDeleteIcon.setImageResource(R.drawable.add);

                                for (int i = 0; i < com.dalrorio.mintubeapp.browser.MusicBrowserFragment.queueSongs.size(); i++) {

                                    com.dalrorio.mintubeapp.model.VideoDetails queuedVideo = com.dalrorio.mintubeapp.browser.MusicBrowserFragment.queueSongs.get(i);
                                    com.dalrorio.mintubeapp.MainActivity.queueCounter++;
                                    queuedVideo.position = com.dalrorio.mintubeapp.MainActivity.queueCounter;
                                    // Each song is written back to the database with its new
                                    // position, so the stored queue order matches the list order.
                                    com.dalrorio.mintubeapp.MainActivity.dbHelper.addSong(queuedVideo.getVideoId(), queuedVideo.getPid(), queuedVideo.getTitle(), queuedVideo.getArtist(), queuedVideo.getVideoId(), queuedVideo.getDuration(), queuedVideo.getViewCountText(), queuedVideo.position);

                                    // The currentIndex >= 0 check keeps playlist.get from being
                                    // called with a negative index.
                                    if (com.dalrorio.mintubeapp.MainActivity.currentIndex >= 0 && com.dalrorio.mintubeapp.MainActivity.playlist.get(com.dalrorio.mintubeapp.MainActivity.currentIndex).getVideoId().equals(queuedVideo.getVideoId()))
                                        com.dalrorio.mintubeapp.MainActivity.addDeleteIcon.setImageResource(R.drawable.delete);
                                }

                                // Reports the new queue size; for example, 3 loaded songs give "3
                                // " plus the e_songs and e_addto_playQueue strings.
                                Toast.makeText(activity, com.dalrorio.mintubeapp.browser.MusicBrowserFragment.queueSongs.size() + " " + com.dalrorio.mintubeapp.MainActivity.getInstance().getString(R.string.e_songs) + " " + com.dalrorio.mintubeapp.MainActivity.getInstance().getString(R.string.e_addto_playQueue), Toast.LENGTH_SHORT).show();

                                // The queue adapter is touched only after the list and the
                                // database are both rebuilt, and only when it is non-null.
                                if (com.dalrorio.mintubeapp.browser.MusicBrowserFragment.queueAdapter != null)
                                    com.dalrorio.mintubeapp.browser.MusicBrowserFragment.queueAdapter.e();

                                com.dalrorio.mintubeapp.MainActivity.tabLayout.a(2).e();
                            }
                        })
                        .setNegativeButton(AppController.getInstance().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        }).create();
                dialog.show();
            }
        }
    }
}
