/*
 * Serves a fixed list of ready-made views to a ViewPager, one page per view, titled from the entry
 * at the same index. titles must be at least as long as pages.
 */
package com.dalrorio.mintubeapp;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Shows ready-made views as pager pages, with a title for each tab.
 */
public class MainPagerAdapter extends PagerAdapter {
    private final List<View> pages;
    private final String[] titles;

    public MainPagerAdapter(List<View> pages, String[] titles) {
        this.pages = pages;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = pages.get(position);
        // The page views are shared, so one may still sit in an earlier pager.
        if (page.getParent() != null) {
            ((ViewGroup) page.getParent()).removeView(page);
        }
        container.addView(page);
        // The view itself is returned as the page's key object.
        return page;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
