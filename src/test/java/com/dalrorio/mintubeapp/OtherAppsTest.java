/*
 * Checks the other-apps page behind menu item 3: where its list comes from (the server, then a
 * copy kept under the topapps preference, then the bundled file), what each row shows, and the
 * styled share and rate buttons. openOtherApps clears AudioRecommendFragment's static rootView,
 * instance and itemsData so each call builds and loads the page anew. It then waits until the
 * progress view turns invisible. names() reuses HotFavouritesTest.rows with the app name ids.
 */
package com.dalrorio.mintubeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.dalrorio.mintubeapp.CustomViews.FButton;
import com.dalrorio.mintubeapp.browser.AudioRecommendFragment;

import easy.tube.ncs.video.R;

import org.junit.Test;
import org.robolectric.annotation.Config;

@Config(qualifiers = "h1000dp") // tall: every row is laid out
public class OtherAppsTest extends AppTestBase {

    /** Opens other apps (menu 3) as a new process would, and waits for the list. */
    private ListView openOtherApps() {
        AudioRecommendFragment.rootView = null;
        AudioRecommendFragment.instance = null;
        AudioRecommendFragment.itemsData = "";
        activity.invalidateOptionsMenu();
        shadowOf(activity).clickMenuItem(3);
        idle();
        View progress = AudioRecommendFragment.rootView.findViewById(R.id.progressLoading);
        // The progress view is looked up once and then polled; turning invisible marks the end of
        // loading, whichever source supplied the list.
        waitFor(() -> progress.getVisibility() == View.INVISIBLE);
        return (ListView) AudioRecommendFragment.rootView.findViewById(R.id.listview_recommend);
    }

    private static String names(ListView list) {
        return HotFavouritesTest.rows(list, R.id.app_name, R.id.app_ename);
    }

    @Test
    public void listFromServerThenKeptCopyThenBundledFile() {
        startApp();
        ListView list = openOtherApps();
        assertEquals("Other apps", activity.getTitle().toString());
        String served = "计算器/Calculator;VLC 播放器/VLC for Android;Keep 记事/Google Keep;";
        assertEquals(served, names(list));

        // The served names are still expected because the copy kept from the first load is listed
        // when nothing is fetched at index 1.
        MainActivity.recommendSiteIndex = 1; // no page there: a fetch would end in the bundled file
        assertEquals(served, names(openOtherApps()));

        // A copy cut short inside an item lists the items before it.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("topapps", "<item>A,a,market://details?id=a,p,p1</item><item>B,b,market").commit();
        // Each item holds a name, an English name, an address and two more fields; only A has all
        // of them.
        assertEquals("A/a;", names(openOtherApps()));

        // Clearing the preferences removes the kept copy, leaving only the bundled file.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().clear().commit();
        assertEquals("網易雲音樂/NetEase Cloud Music;聲田音樂/Spotify Music;VLC播放器/VLC for Android;開源應用商店/F-Droid;",
                names(openOtherApps()));
    }

    @Test
    public void rowsShowIconAndInstallStateAndTapOpensAddress() {
        MainActivity.recommendSiteIndex = 1; // the bundled list
        startApp();
        PackageInfo vlc = new PackageInfo();
        vlc.packageName = "org.videolan.vlc";
        // Registering the package makes the row whose market address names it read Installed.
        shadowOf(activity.getPackageManager()).installPackage(vlc);
        ListView list = openOtherApps();
        assertEquals("Install", text(list.getChildAt(0), R.id.app_install));
        assertEquals("Installed", text(list.getChildAt(2), R.id.app_install));
        assertEquals("Install", text(list.getChildAt(3), R.id.app_install)); // not a market address
        // Row 0's icon is bundled and decodes to a bitmap, while row 2's icon is missing and falls
        // back to icon_error.
        assertTrue(((ImageView) list.getChildAt(0).findViewById(R.id.app_icon)).getDrawable() instanceof BitmapDrawable);
        // VLC names app_icon3, which is not bundled.
        assertEquals(R.drawable.icon_error,
                shadowOf(((ImageView) list.getChildAt(2).findViewById(R.id.app_icon)).getDrawable()).getCreatedFromResId());

        // A tap starts ACTION_VIEW on that row's address.
        list.performItemClick(list.getChildAt(3), 3, 3);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " https://f-droid.org/", open.getAction() + " " + open.getDataString());
    }

    /** Colours of the shadow and face layers, then the top and bottom padding. */
    private static String look(FButton button) {
        // Colours come out as ARGB hex from Integer.toHexString; at density 2 the shadow is
        // round(4 × 2) = 8, so a released rate button reads ff283593 ff3f51b5 8 8.
        LayerDrawable layers = (LayerDrawable) button.getBackground();
        return Integer.toHexString(((ShapeDrawable) layers.getDrawable(0)).getPaint().getColor()) + " "
                + Integer.toHexString(((ShapeDrawable) layers.getDrawable(1)).getPaint().getColor()) + " "
                + button.getPaddingTop() + " " + button.getPaddingBottom();
    }

    @Test
    public void shareAndRateButtons() {
        startApp();
        openOtherApps();
        FButton share = (FButton) AudioRecommendFragment.rootView.findViewById(R.id.shareButton);
        FButton rate = (FButton) AudioRecommendFragment.rootView.findViewById(R.id.rateButton);
        float density = activity.getResources().getDisplayMetrics().density;
        int shadow = Math.round(4 * density);
        assertEquals("ff283593 ff3f51b5 " + shadow + " " + shadow, look(rate));
        assertEquals(Math.round(6 * density), share.getCornerRadius());
        String released = "ff00695c ff009688 " + shadow + " " + shadow;
        assertEquals(released, look(share));
        // On press, layer 0 takes the face colour, layer 1 drops to 0, and all the padding moves
        // to the top, shifting the content down by the shadow height; a cancel restores the
        // released look.
        share.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals("ff009688 0 " + shadow + " 0", look(share)); // the face pushed down
        share.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_CANCEL, 5, 5, 0));
        assertEquals(released, look(share));

        // Share wraps an ACTION_SEND text/plain intent in a chooser titled Share, while rate opens
        // rateAppUrl directly.
        share.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + " text/plain", send.getAction() + " " + send.getType());
        assertEquals("The Best App Music Tube for Android\n" + MainActivity.shareAppLink, send.getStringExtra(Intent.EXTRA_TEXT));
        rate.performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " " + MainActivity.rateAppUrl, open.getAction() + " " + open.getDataString());
    }
}
