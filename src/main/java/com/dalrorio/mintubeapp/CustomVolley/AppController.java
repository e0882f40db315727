/*
 * Holds the process-wide application object and loads song lists from raw resources. onCreate
 * stores the instance that getInstance returns and sets up the shared image loader, so getInstance
 * and loadItemsFromRaw work only after it has run. loadItemsFromRaw reads a named raw resource,
 * turns each item line into a Song, and passes each singer to MainActivity. sleepTime is shared
 * state that the sleep timer dialog writes.
 */
package com.dalrorio.mintubeapp.CustomVolley;

import android.app.Application;

import com.dalrorio.mintubeapp.CustomViews.SettingsManager;
import com.dalrorio.mintubeapp.MainActivity;
import com.dalrorio.mintubeapp.model.Song;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import easy.tube.ncs.video.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;

public class AppController extends Application {

    public static final String TAG = "AppController";

    /**
     * Set in onCreate and null until then, so a caller that runs earlier gets null from
     * getInstance.
     */
    private static AppController instance;
    private static SettingsManager settingsManager;
    public static int pendingLoads;
    public static int failedLoads;
    /**
     * Wall-clock time of the scheduled sleep alarm, or null when none is set;
     * SleepTimerDialog.scheduleSleep writes it.
     */
    public static Calendar sleepTime;

    public static synchronized AppController getInstance() {
        return instance;
    }

    /**
     * Fills items from the raw resource named rawname. It returns false if opening or parsing
     * throws, and true otherwise. The list is cleared only when the first line holding <item> is
     * met, so a file without items leaves it unchanged. A line that lacks one of the seven commas
     * ends the whole read early; the songs added so far are kept and the method still returns
     * true.
     */
    public static boolean loadItemsFromRaw(ArrayList<Song> items, String rawname) {

        InputStream inputStream;
        InputStreamReader inputStreamReader;
        BufferedReader bufferedReader;
        String part = "", text = "";
        String title = "";
        String singer = "";
        String videoId = "";
        String sampleUrl = "";
        String sfUrl = "";
        String mediaUrl = "";
        String enabledString = "";
        String collectionString = "";

        int firststep = 0;

        // Load items file from resources raw folder, each item stored as <item>...</item>
        try {
            // The resource is looked up by name at run time, so an unknown name makes the open
            // throw and the method returns false.
            inputStream = AppController.getInstance().getResources().openRawResource(AppController.getInstance().getResources().getIdentifier(rawname, "raw", AppController.getInstance().getPackageName()));
            inputStreamReader = new InputStreamReader(inputStream, "utf-8");
            bufferedReader = new BufferedReader(inputStreamReader);

            while ((text = bufferedReader.readLine()) != null) {
                // Lines without <item> pile up here, but the indexOf below cuts them away, so an
                // item must start and end on the same line. A closing tag on a later line makes
                // substring(0, -1) throw, and the method returns false.
                part = part + text;
                if (text.contains("<item>")) {
                    // once we reach the first song item, clear current song list
                    if (firststep==0) {
                        items.clear();
                        firststep = 1;
                    }
                    int index = part.indexOf("<item>");
                    if (index == -1) break;
                    part = part.substring(index + 6);
                    index = part.indexOf("</item>");

                    part = part.substring(0, index);
                    index = part.indexOf(",");
                    if (index == -1) break;

                    // read attributes from <item>...</item>
                    enabledString = part.substring(0, index);
                    part = part.substring(index + 1);
                    index = part.indexOf(",");
                    if (index == -1) break;
                    title = part.substring(0, index);
                    part = part.substring(index + 1);
                    index = part.indexOf(",");
                    if (index == -1) break;
                    sampleUrl = part.substring(0, index);
                    part = part.substring(index + 1);
                    index = part.indexOf(",");
                    if (index == -1) break;
                    singer = part.substring(0, index);
                    part = part.substring(index + 1);
                    index = part.indexOf(",");
                    if (index == -1) break;
                    sfUrl = part.substring(0, index);
                    part = part.substring(index + 1);
                    index = part.indexOf(",");
                    if (index == -1) break;
                    videoId = part.substring(0, index);
                    part = part.substring(index + 1);
                    index = part.indexOf(",");
                    if (index == -1) break;
                    mediaUrl = part.substring(0, index);
                    collectionString = part.substring(index + 1);

                    // skip items whose id is in excludedIds
                    if (MainActivity.excludedIds.indexOf(videoId)==-1) {
                        Song song = new Song(title, sampleUrl, sfUrl, singer, videoId, mediaUrl, collectionString);
                        // Only the exact text 1 enables the song; anything else, including 1 with
                        // spaces around it, disables it.
                        if (enabledString.equals("1"))
                            song.setEnabled(true);
                        else
                            song.setEnabled(false);
                        items.add(song);
                        // register singer
                        MainActivity.addSinger(singer);
                    }
                    // Reset so the next item is parsed from its own line only.
                    part = "";
                }
            }
            bufferedReader.close();
            inputStreamReader.close();
            inputStream.close();
        }
        catch (Exception e) {
            return false;
        }
        return true;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Thumbnails are cached in memory only. The thumbnail drawable is shown while an image
        // loads, for an empty URI and when loading fails.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheOnDisk(false)
                .cacheInMemory(true).showImageOnLoading(R.drawable.thumbnail).showImageForEmptyUri(R.drawable.thumbnail).showImageOnFail(R.drawable.thumbnail).build()).build();
        ImageLoader.getInstance().init(config);
        settingsManager = SettingsManager.getInstance(this);
    }
}
