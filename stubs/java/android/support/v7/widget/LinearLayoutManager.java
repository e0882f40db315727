/*
 * Vertical only; F() and n() read the attached list, so setLayoutManager must run first.
 */
package android.support.v7.widget;

import android.content.Context;

/**
 * Stand-in for the support library's LinearLayoutManager, a vertical list: F() is the item count
 * and n() the last visible position.
 */
public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public LinearLayoutManager(Context context) {
    }

    public int F() {
        return recyclerView.getCount();
    }

    public int n() {
        return recyclerView.getLastVisiblePosition();
    }
}
