/*
 * Tabs are plain TextViews of equal weight, marked only by fixed white text on a teal background
 * when selected and gray otherwise, with no indicator or themed styling.
 */
package android.support.design.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Stand-in for the design library's TabLayout, a row of tab titles, with the short names the app
 * was compiled against: a(i) is tab i, whose c() is its position and e() selects it;
 * OnTabSelectedListener's a is selected, b unselected and c reselected; f is the page listener
 * that makes the tabs follow a ViewPager.
 */
public class TabLayout extends LinearLayout {
    private final ArrayList<e> tabs = new ArrayList<>();
    private OnTabSelectedListener listener;
    private e selectedTab;

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Unlike the library's setupWithViewPager, this one adds no page listener to the pager; the
     * tabs follow swipes only where an f is added with the pager's a(listener).
     */
    public void setupWithViewPager(final ViewPager viewPager) {
        removeAllViews();
        tabs.clear();
        selectedTab = null;
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            tabs.add(new e(i, viewPager.getAdapter().getPageTitle(i)));
        }
        listener = new OnTabSelectedListener() {
            @Override
            public void a(e tab) {
                viewPager.setCurrentItem(tab.c());
            }

            @Override
            public void b(e tab) {
            }

            @Override
            public void c(e tab) {
            }
        };
        a(viewPager.getCurrentItem()).e();
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    public e a(int index) {
        return index >= 0 && index < tabs.size() ? tabs.get(index) : null;
    }

    private void select(e tab) {
        e previous = selectedTab;
        selectedTab = tab;
        for (e each : tabs) {
            each.view.setTextColor(each == tab ? Color.WHITE : Color.GRAY);
            each.view.setBackgroundColor(each == tab ? 0xFF00796B : Color.TRANSPARENT);
        }
        if (listener == null) {
            return;
        }
        if (previous == tab) {
            listener.c(tab);
            return;
        }
        if (previous != null) {
            listener.b(previous);
        }
        listener.a(tab);
    }

    /** One tab. */
    public final class e {
        private final int position;
        final TextView view;

        e(int position, CharSequence title) {
            this.position = position;
            view = new TextView(getContext());
            view.setText(title);
            view.setGravity(Gravity.CENTER);
            view.setPadding(8, 24, 8, 24);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    e();
                }
            });
            addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }

        public int c() {
            return position;
        }

        public void e() {
            select(this);
        }
    }

    public interface OnTabSelectedListener {
        void a(e tab);

        void b(e tab);

        void c(e tab);
    }

    /** Page listener that selects the tab of the page shown. */
    public static class f implements ViewPager.OnPageChangeListener {
        private final TabLayout tabLayout;

        public f(TabLayout tabLayout) {
            this.tabLayout = tabLayout;
        }

        @Override
        public void onPageSelected(int position) {
            e tab = tabLayout.a(position);
            if (tab != null && tab != tabLayout.selectedTab) {
                tab.e();
            }
        }
    }
}
