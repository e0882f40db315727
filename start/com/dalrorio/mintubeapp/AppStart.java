/*
 * Builds MainActivity to resumed through Robolectric and polls the main looper until
 * MusicBrowserFragment.topDisplaySongs has entries. It then reads the visible view tree from the
 * window's decor view, both as text on standard output and as a PNG of its drawing.
 */
package com.dalrorio.mintubeapp;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrorio.mintubeapp.browser.MusicBrowserFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: launches the app in its host, Robolectric (AppController, then MainActivity to
 * resumed), waits for the weekly chart, prints the texts that the screen shows and saves a
 * screenshot to target/screenshot.png. Run it with the README's start command; the build's run
 * listener has started the stand-in server by then.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // At most 500 rounds of 20 ms, about ten seconds. If the chart never arrives, the loop
        // just ends and the screen is captured without it.
        for (int i = 0; i < 500 && MusicBrowserFragment.topDisplaySongs.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more pass runs whatever the chart's arrival posted, so the list is laid out before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        System.out.println("Title: " + activity.getTitle());
        printTexts(screen);
        // At xhdpi one dp is two pixels, so a window of 360 by 640 dp gives a 720 by 1280 bitmap.
        // NATIVE graphics mode makes draw() paint real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must already exist, or the stream cannot be opened.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }

    /**
     * Walks depth first in child order. An invisible or gone view is skipped with all its
     * children, so hidden pages print nothing. Any TextView subclass, such as a button, prints its
     * text.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
