/*
 * Rows come from a ListView, so holders are reused through convertView. Every adapter
 * notification, whatever range it names, rebinds the whole list with no item animation.
 */
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Stand-in for the support library's RecyclerView, on the framework's ListView, with the short
 * member names the app was compiled against: a(n) adds a scroll listener, a(h) an item
 * decoration, a(m) an item touch listener, c(position) scrolls to a position. Adapter: a(start,
 * count) range changed, b(from, to) moved, c(position) removed, e() data set changed. ViewHolder:
 * e() its position.
 */
public class RecyclerView extends ListView {
    private LayoutManager layoutManager;
    private final ArrayList<n> scrollListeners = new ArrayList<>();
    private final ArrayList<h> decorations = new ArrayList<>();
    private final ArrayList<m> touchListeners = new ArrayList<>();
    private m activeTouchListener;
    private int lastFirst, lastCount, lastTotal, lastTop;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int count, int total) {
                // Like RecyclerView, listeners hear of a scroll or of a change in the visible range
                // only, so an empty list that is laid out tells nobody.
                int top = getChildCount() > 0 ? getChildAt(0).getTop() : 0;
                if (first == lastFirst && count == lastCount && total == lastTotal && top == lastTop) {
                    return;
                }
                int rowHeight = getChildCount() > 0 ? getChildAt(0).getHeight() : 0;
                // dy is estimated from the first row's height, taking all rows as equal, and dx is
                // always 0, where the library reports exact pixels. For example, with rows 100
                // high, if first goes from 2 to 3 and top from -40 to -10, then 100 + (-40) -
                // (-10) = 70.
                int dy = (first - lastFirst) * rowHeight + lastTop - top;
                lastFirst = first;
                lastCount = count;
                lastTotal = total;
                lastTop = top;
                for (n listener : new ArrayList<>(scrollListeners)) {
                    listener.a(RecyclerView.this, 0, dy);
                }
            }
        });
    }

    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter.bridge);
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        layoutManager.recyclerView = this;
    }

    public LayoutManager getLayoutManager() {
        return layoutManager;
    }

    /**
     * The animator is ignored.
     */
    public void setItemAnimator(ItemAnimator animator) {
    }

    public void a(n listener) {
        scrollListeners.add(listener);
    }

    public void a(h decoration) {
        decorations.add(decoration);
    }

    public void a(m listener) {
        touchListeners.add(listener);
    }

    public void c(int position) {
        setSelection(position);
    }

    /**
     * Only the vertical translation is counted, while the library also offsets by translationX and
     * includes the right and bottom edges.
     */
    public View findChildViewUnder(float x, float y) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            float top = child.getTop() + child.getTranslationY();
            if (x >= child.getLeft() && x < child.getRight() && y >= top && y < top + child.getHeight()) {
                return child;
            }
        }
        return null;
    }

    public int getChildAdapterPosition(View child) {
        return ((ViewHolder) child.getTag()).e();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        for (m listener : touchListeners) {
            if (listener.onInterceptTouchEvent(this, event)) {
                activeTouchListener = listener;
                return true;
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (activeTouchListener == null) {
            return super.onTouchEvent(event);
        }
        activeTouchListener.onTouchEvent(this, event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            activeTouchListener = null;
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (h decoration : decorations) {
            decoration.onDrawOver(canvas, this);
        }
    }

    public abstract static class Adapter {
        final BaseAdapter bridge = new BaseAdapter() {
            @Override
            public int getCount() {
                return getItemCount();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // onCreateViewHolder always gets view type 0, since the bridge reports a single
                // view type.
                ViewHolder holder = convertView == null ? onCreateViewHolder(parent, 0) : (ViewHolder) convertView.getTag();
                holder.itemView.setTag(holder);
                holder.position = position;
                onBindViewHolder(holder, position);
                return holder.itemView;
            }
        };

        public abstract int getItemCount();

        public abstract ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(ViewHolder holder, int position);

        /**
         * The named range is ignored, and the whole list is refreshed.
         */
        public final void a(int positionStart, int itemCount) {
            bridge.notifyDataSetChanged();
        }

        public final void b(int fromPosition, int toPosition) {
            bridge.notifyDataSetChanged();
        }

        public final void c(int position) {
            bridge.notifyDataSetChanged();
        }

        public final void e() {
            bridge.notifyDataSetChanged();
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int position = -1;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public final int e() {
            return position;
        }
    }

    public abstract static class LayoutManager {
        RecyclerView recyclerView;
    }

    public abstract static class ItemAnimator {
    }

    /** Scroll listener: a(view, dx, dy) after a scroll. */
    public abstract static class n {
        public void a(RecyclerView recyclerView, int dx, int dy) {
        }
    }

    /** Item decoration, drawn over the rows. */
    public abstract static class h {
        public void onDrawOver(Canvas canvas, RecyclerView parent) {
        }
    }

    /** Item touch listener: sees each touch first and may take over the gesture. */
    public interface m {
        boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event);

        void onTouchEvent(RecyclerView recyclerView, MotionEvent event);
    }
}
