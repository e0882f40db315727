/*
 * Unlike the library's, this adapter has no notifyDataSetChanged, observers or destroyItem.
 */
package android.support.v4.view;

import android.view.ViewGroup;

/**
 * Stand-in for the support library's PagerAdapter: the pages of a ViewPager and their titles.
 */
public abstract class PagerAdapter {

    public abstract int getCount();

    public abstract Object instantiateItem(ViewGroup container, int position);

    public CharSequence getPageTitle(int position) {
        return null;
    }
}
