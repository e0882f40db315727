/*
 * Every page is instantiated at setAdapter and kept, with all but the current one set GONE; there
 * is no swiping or scroll animation.
 */
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * Stand-in for the support library's ViewPager, on a FrameLayout that keeps every page and shows
 * the current one; a(listener) adds a page change listener.
 */
public class ViewPager extends FrameLayout {
    private PagerAdapter adapter;
    private int currentItem;
    private final ArrayList<OnPageChangeListener> listeners = new ArrayList<>();

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(PagerAdapter adapter) {
        removeAllViews();
        this.adapter = adapter;
        currentItem = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            adapter.instantiateItem(this, i);
        }
        showCurrentItem();
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int item) {
        // An out-of-range item is ignored here, while the library clamps it to the nearest page.
        if (item == currentItem || item < 0 || item >= getChildCount()) {
            return;
        }
        currentItem = item;
        showCurrentItem();
        for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
            listener.onPageSelected(item);
        }
    }

    /** Every page is kept, so the limit changes nothing. */
    public void setOffscreenPageLimit(int limit) {
    }

    public void a(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    private void showCurrentItem() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(i == currentItem ? VISIBLE : GONE);
        }
    }

    public interface OnPageChangeListener {
        void onPageSelected(int position);
    }
}
