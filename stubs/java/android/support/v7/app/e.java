/*
 * g() never returns null here, unlike the library's getter when there is no bar.
 */
package android.support.v7.app;

import android.app.Activity;

/**
 * Stand-in for the support library's AppCompatActivity under the short name the app was compiled
 * against, on the framework's Activity: g() is its action bar and d() invalidates the options
 * menu.
 */
public class e extends Activity {

    public ActionBar g() {
        return new ActionBar(this);
    }

    public void d() {
        invalidateOptionsMenu();
    }
}
