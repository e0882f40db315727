/*
 * Only sets the activity title; the library bar's other features are absent.
 */
package android.support.v7.app;

import android.app.Activity;

/**
 * Stand-in for the support library's action bar, as e.g() hands it out: a(title) sets the title
 * that the framework action bar shows.
 */
public class ActionBar {
    private final Activity activity;

    ActionBar(Activity activity) {
        this.activity = activity;
    }

    public void a(CharSequence title) {
        activity.setTitle(title);
    }
}
