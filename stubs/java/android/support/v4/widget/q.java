/*
 * There is no pull gesture, spinner or refresh listener here, unlike the library's layout.
 */
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the support library's SwipeRefreshLayout under the short name the app was compiled
 * against: a frame around one child. b() tells whether that child can scroll up.
 */
public class q extends FrameLayout {

    public q(Context context) {
        super(context);
    }

    public q(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean b() {
        View child = getChildCount() > 0 ? getChildAt(0) : null;
        return child != null && child.canScrollVertically(-1);
    }
}
