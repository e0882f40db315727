/*
 * Loads a list of recommended entries as text and shows it in a list, with share and rate buttons
 * above it. The text comes from default SharedPreferences under MainActivity.recommendPageName, or
 * else is fetched from one of six pages chosen by MainActivity.recommendSiteIndex and then cached.
 * If both give nothing, it is read from the raw resource "moreapp". parseItems splits the text
 * into maps in the static items list, which backs the adapter. When the list is refreshed, message
 * 1300 on handler does the parse, then updates the adapter and hides the progress view. All state
 * is static, so the cached rootView, items and itemsData outlive any single fragment object, and
 * parseItems also stores one randomly chosen entry in MainActivity fields.
 */
package com.dalrorio.mintubeapp.browser;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.i;
import android.support.v7.app.e;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalrorio.mintubeapp.CustomViews.AppListAdapter;
import com.dalrorio.mintubeapp.CustomViews.FButton;
import com.dalrorio.mintubeapp.CustomVolley.AppController;
import com.dalrorio.mintubeapp.MainActivity;

import easy.tube.ncs.video.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class AudioRecommendFragment extends i {

    private FButton shareButton, rateButton;
    public static View rootView;
    public static boolean loaded;
    public static String itemsData = "";
    public static ListView listView;
    public static String picName;
    public static ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
    public static AppListAdapter adapter;
    /**
     * Count of valid entries in uninstalledIndexes; it is reset by each parseItems call.
     */
    static int uninstalledCount;
    /**
     * Positions in items of entries whose market package is not installed or whose address is not
     * a market link; at most 256 are kept.
     */
    static final int[] uninstalledIndexes = new int[256];
    public static AudioRecommendFragment instance;

    /**
     * Message 1300 needs adapter and rootView to be set, so a() must have run initList first;
     * parsing here keeps the items change and notifyDataSetChanged on the handler's thread.
     */
    public static Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1300) {
                AudioRecommendFragment.parseItems(itemsData);
                adapter.notifyDataSetChanged();
                rootView.findViewById(R.id.progressLoading).setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * Calls super.f(), then, only when m() and m().g() are both non-null, passes the e_otherapp
     * string through a(...) to g().a(...) and calls d() on m().
     */
    @Override
    public void f() {
        super.f();
        e mActivity = m();
        if (mActivity != null) {
            if (mActivity.g() != null) {
                mActivity.g().a(a(R.string.e_otherapp));
                m().d();
            }
        }
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
                                  Bundle savedInstanceState) {

        // The view is built and wired only once and then reused; later calls just re-post the
        // parse when itemsData is already filled, or start a new load when it is empty.
        if (rootView==null) {
            // Inflate the layout for this fragment
            rootView = inflater.inflate(R.layout.audio_recommend, container, false);

            shareButton = (FButton) rootView.findViewById(R.id.shareButton);
            rateButton = (FButton) rootView.findViewById(R.id.rateButton);
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The share text is the e_actionbar_caption string wrapped in a fixed
                    // sentence, followed by MainActivity.shareAppLink on a new line.
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_TEXT,
                            "The Best App " + n().getString(R.string.e_actionbar_caption) + " for Android\n" + MainActivity.shareAppLink);
                    MainActivity.getInstance().startActivity(Intent.createChooser(i, n().getString(R.string.e_string_Share)));
                }
            });
            rateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.getInstance().startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(MainActivity.rateAppUrl)));
                }
            });
            shareButton.setText(n().getString(R.string.e_string_Share));
            rateButton.setText(n().getString(R.string.e_string_fivestar));

            listView = (ListView) rootView.findViewById(R.id.listview_recommend);
            // items is static, so entries left from an earlier parse are cleared before the new
            // adapter is bound to the list.
            items.clear();
            initList(listView);
            loadItems(true);
        }
        else  {
            if ((itemsData!=null) && (itemsData.length()>0)) {
                handler.sendEmptyMessage(1300);
            }
            else
                loadItems(true);
        }

        // The root view is cached, so detach it from its previous parent before returning it
        if(rootView.getParent() != null) {
            ((ViewGroup)rootView.getParent()).removeView(rootView);
        }

        return rootView;
    }

    private void initList(ListView listView) {
        adapter = new AppListAdapter(m(), items, 3);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int arg2, long id) {
                // The row id is used as the index into items, and that entry's "address" field is
                // parsed as the Uri to view.
                int position = (int) id;
                a(new Intent(Intent.ACTION_VIEW,
                        Uri.parse((String)(items.get(position).get("address")))));
            }
        });
    }

    /**
     * Runs on a new thread. With updateList true, parsing goes through handler; with false,
     * parseItems runs on this background thread itself. Every exception is swallowed, so a failed
     * load leaves the list as it was.
     */
    public static void loadItems(final boolean updateList) {
        new Thread() {
            public void run() {
                try {
                    String url;
                    String line;
                    // With an empty page name, both the preference lookup and the network fetch
                    // are skipped, and any earlier itemsData is kept.
                    if (MainActivity.recommendPageName.length()>0) {
                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppController.getInstance());
                        itemsData = sp.getString(MainActivity.recommendPageName, "");
                        // Any non-empty cached value leaves url empty, so the network is skipped
                        // and the stored text is reused.
                        if (itemsData.length()>0)
                            url = "";
                        else
                            url = (MainActivity.recommendSiteIndex==0)?"http://host.example/MyWeb/TopMusic1/" + MainActivity.recommendPageName + ".html" :
                                    (MainActivity.recommendSiteIndex==1)?"http://host.example/MyWeb/TopMusic2/" + MainActivity.recommendPageName + ".html" :
                                            (MainActivity.recommendSiteIndex==2)?"http://host.example/MyWeb/TopMusic3/" + MainActivity.recommendPageName + ".html" :
                                                    (MainActivity.recommendSiteIndex==3)?"http://host.example/MyWeb/TopMusic4/" + MainActivity.recommendPageName + ".html" :
                                                            (MainActivity.recommendSiteIndex==4)?"http://host.example/MyWeb/TopMusic5/" + MainActivity.recommendPageName + ".html" :
                                                                    "http://host.example/MyWeb/TopMusic6/" + MainActivity.recommendPageName + ".html";
                        if (url.length()>0) {
                            itemsData = MusicBrowserFragment.fetchHtml(url);//讀取網頁內容
                            // A response that begins with "404" counts as empty, so it is neither
                            // cached nor parsed, and the raw resource is used instead.
                            if (itemsData.indexOf("404") == 0)
                                itemsData = "";
                            if (itemsData.length()>0) {
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putString(MainActivity.recommendPageName, itemsData);
                                editor.commit();
                            }
                        }
                    }
                    // Fallback source. Lines are joined with no separator, so the item markers and
                    // commas must not depend on line breaks.
                    if (itemsData.length()==0) {
                        try {
                            Resources res = AppController.getInstance().getResources();
                            InputStream in_s = AppController.getInstance().getResources().openRawResource(res.getIdentifier("moreapp", "raw", AppController.getInstance().getPackageName()));
                            InputStreamReader isr = new InputStreamReader(in_s, "utf-8");
                            BufferedReader br = new BufferedReader(isr);
                            while ((line = br.readLine()) != null)
                                itemsData += line;
                            br.close();
                            isr.close();
                            in_s.close();
                        } catch (Exception e) {
                        }
                    }
                    if (itemsData.length()>0) {
                        if (updateList)
                            handler.sendEmptyMessage(1300);
                        else
                            parseItems(itemsData);
                    }
                } catch (Exception e) {
                }
            }
        }.start();
    }

    /**
     * Created on first call and reused after that.
     */
    public static AudioRecommendFragment getInstance() {
        if(instance == null) {
            instance = new AudioRecommendFragment();
        }
        return instance;
    }

    public static void parseItems(String itemsData) {
        String text, item, field;
        items.clear();
        uninstalledCount = 0;
        int n;
        int itemNumber = 1;
        for (; ; ) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            text = "<item>";
            if ((n = itemsData.indexOf(text)) == -1)
                break;
            // Six is the length of "<item>", so the search for "</item>" starts just after the
            // opening marker.
            itemsData = itemsData.substring(n + 6);
            if ((n = itemsData.indexOf("</item>")) == -1)
                break;
            item = itemsData.substring(0, n);

            if ((n = item.indexOf(",")) == -1)
                break;
            field = item.substring(0, n);
            item = item.substring(n + 1);
            map.put("c_name", field);
            field = "";

            if ((n = item.indexOf(",")) == -1)
                break;
            field = item.substring(0, n);
            item = item.substring(n + 1);
            map.put("e_name", field);
            field = "";

            if ((n = item.indexOf(",")) == -1)
                break;
            field = item.substring(0, n);
            item = item.substring(n + 1);
            map.put("address", field);
            text = field;
            field = "";
            if ((n = text.indexOf("market://details?id=")) != -1) {
                text = text.substring(n + 20);
                if (MainActivity.isPackageInstalled(text))
                    map.put("install", "1");//已安裝
                else {
                    map.put("install", "0");//未安裝
                    if (uninstalledCount < uninstalledIndexes.length)
                        uninstalledIndexes[uninstalledCount++] = itemNumber-1;
                }
            }
            else {//非APP
                map.put("install", "0");//未安裝
                if (uninstalledCount < uninstalledIndexes.length)
                    uninstalledIndexes[uninstalledCount++] = itemNumber-1;
            }

            // Without a fourth comma the entry is dropped, so the index pushed for it above is
            // removed again. This keeps every stored index inside items.
            if ((n = item.indexOf(",")) == -1) {
                // This item is not added, so it is no longer counted as uninstalled.
                if (uninstalledCount > 0 && uninstalledIndexes[uninstalledCount - 1] == itemNumber - 1)
                    uninstalledCount--;
                break;
            }
            field = item.substring(0, n);
            item = item.substring(n + 1);
            map.put("pic", field);
            map.put("pic1", item);
            ++itemNumber;
            items.add(map);
        }
        // A pick is made only when no recommended title is set yet, so later parses keep the first
        // choice.
        if ((items.size() > 0) && (MainActivity.recommendAppTitle.length() == 0)) {
            Random rand = new Random();//隨機取得App進行推薦
            // Not-installed entries are preferred. For example, with indexes {0, 2, 5} and
            // nextInt(3) returning 1, n is 2. When every entry is installed, any index in items
            // may be chosen.
            n = (uninstalledCount > 0) ? uninstalledIndexes[rand.nextInt(uninstalledCount)] : rand.nextInt(items.size());
            AudioRecommendFragment.picName = (String) items.get(n).get("pic1");
            MainActivity.recommendAppTitle = (String) items.get(n).get("c_name") + " " + (String) items.get(n).get("e_name");
            MainActivity.recommendAppAddress = (String) items.get(n).get("address");
            if ((MainActivity.recommendAppIcon == null) && (AudioRecommendFragment.picName.length()>0)) {
                InputStream inputStream = null;
                try {
                    // pic1 without ".png" names a raw resource. If no such resource exists,
                    // openRawResource throws, and the catch leaves the icon null.
                    String resourceName = AudioRecommendFragment.picName.replace(".png", "");
                    Resources res = AppController.getInstance().getResources();
                    inputStream = AppController.getInstance().getResources().openRawResource(res.getIdentifier(resourceName, "raw", AppController.getInstance().getPackageName()));
                    MainActivity.recommendAppIcon = BitmapFactory.decodeStream(inputStream);//取得App圖片
                    inputStream.close();
                } catch (Exception e) {
                    MainActivity.recommendAppIcon = null;
                }
            }
        }
    }
}
