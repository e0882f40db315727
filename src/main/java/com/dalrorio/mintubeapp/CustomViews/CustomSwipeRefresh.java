/*
 * Extends q so that b() answers from an optional callback instead of the inherited logic, letting
 * the owner decide case by case; with no callback set, the inherited b() result is returned.
 */
package com.dalrorio.mintubeapp.CustomViews;

import android.content.Context;
import android.support.v4.widget.q;
import android.util.AttributeSet;

public class CustomSwipeRefresh extends q {


    /**
     * Null until set; setting it back to null restores the inherited b() result.
     */
    private CanChildScrollUpCallback canChildScrollUpCallback;


    public CustomSwipeRefresh(Context context) {
        super(context);
    }


    public CustomSwipeRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    // Lets the callback, when set, decide whether the child can scroll up
    @Override
    public boolean b() {

        if (canChildScrollUpCallback != null) {
            return canChildScrollUpCallback.canScrollUp();
        }
        return super.b();
    }

    public void setCanChildScrollUpCallback(CanChildScrollUpCallback canChildScrollUpCallback) {
        this.canChildScrollUpCallback = canChildScrollUpCallback;
    }

    public interface CanChildScrollUpCallback {
        boolean canScrollUp();
    }
}
