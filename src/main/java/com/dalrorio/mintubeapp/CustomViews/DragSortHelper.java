/*
 * Handles one drag at a time through the fields below. A down event on a row's handle records the
 * row, its adapter position and the touch y. Moves then shift the row by the finger's distance
 * from that y. Up picks a drop row and reports the move, while cancel ends the drag with no
 * report. During a drag, scrolling adjusts startY so the offset stays tied to the finger, and
 * onDrawOver paints a shade over the moving row.
 */
package com.dalrorio.mintubeapp.CustomViews;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

/**
 * Drag and drop for list rows. A press on a row's handle picks the row up, the row follows the
 * finger (also while the list scrolls), and the release over another row reports the move to the
 * listener. Add it to the RecyclerView as item decoration, item touch listener and, through
 * getScrollListener, scroll listener.
 */
public class DragSortHelper extends RecyclerView.h implements RecyclerView.m {

    public interface ItemMoveListener {
        void onItemMove(int fromPosition, int toPosition);
    }

    /**
     * Looked up inside each touched row. A row without a view of this id can never be picked up.
     */
    private int handleId;
    private ItemMoveListener itemMoveListener;
    /**
     * Non-null exactly while a drag is in progress. Every handler checks it first, and endDrag
     * clears it together with fromPosition.
     */
    private View draggedView;
    private int fromPosition = -1;
    /**
     * Y of the down event in list coordinates, moved by scrolling so that event y minus startY is
     * always the row's offset.
     */
    private float startY;
    private final Paint shadePaint = new Paint();

    public DragSortHelper() {
        shadePaint.setColor(0x4000E676);
    }

    public void setHandleId(int handleId) {
        this.handleId = handleId;
    }

    public void setItemMoveListener(ItemMoveListener listener) {
        itemMoveListener = listener;
    }

    /**
     * Each call makes a new listener that updates this helper's startY, so the one returned must
     * be added to the same RecyclerView the helper serves.
     */
    public RecyclerView.n getScrollListener() {
        return new RecyclerView.n() {
            @Override
            public void a(RecyclerView recyclerView, int dx, int dy) {
                if (draggedView != null) {
                    // Example: a row picked up at y 300, then dy 40, leaves startY at 260. A
                    // finger still at 300 now gives a translation of 40.
                    startY -= dy;
                }
            }
        };
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
        // Only a down event can start a drag; every other event is left to the list here.
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        View row = recyclerView.findChildViewUnder(event.getX(), event.getY());
        View handle = row == null ? null : row.findViewById(handleId);
        if (handle == null) {
            return false;
        }
        Rect bounds = new Rect();
        // getDrawingRect gives the handle's bounds in its own coordinates.
        // offsetDescendantRectToMyCoords moves them into the list's coordinates so they compare
        // with the event's x and y.
        handle.getDrawingRect(bounds);
        recyclerView.offsetDescendantRectToMyCoords(handle, bounds);
        // A press on the row outside its handle starts no drag and is left to the list.
        if (!bounds.contains((int) event.getX(), (int) event.getY())) {
            return false;
        }
        draggedView = row;
        fromPosition = recyclerView.getChildAdapterPosition(row);
        // Later moves are measured from this y.
        startY = event.getY();
        return true;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent event) {
        if (draggedView == null) {
            return;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Example: down at y 300 and a move to 360 shift the row 60 pixels down.
                // invalidate makes onDrawOver paint the shade at the new place.
                draggedView.setTranslationY(event.getY() - startY);
                recyclerView.invalidate();
                break;
            case MotionEvent.ACTION_UP:
                int toPosition = dropPosition(recyclerView, event.getY());
                // Copied first because endDrag resets fromPosition to -1 and the listener needs
                // the original value.
                int from = fromPosition;
                endDrag(recyclerView);
                // No report when there is no drop row, the row lands on its own position, or no
                // listener is set.
                if (toPosition >= 0 && toPosition != from && itemMoveListener != null) {
                    itemMoveListener.onItemMove(from, toPosition);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                endDrag(recyclerView);
                break;
        }
    }

    /** The row under the finger, other than the dragged one; past either end, the first or last row. */
    private int dropPosition(RecyclerView recyclerView, float y) {
        // Children are compared by their laid-out bounds, which ignore the dragged row's
        // translation. The dragged row is skipped, so the slot it left never counts as a target.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            if (child != draggedView && y >= child.getTop() && y < child.getBottom()) {
                return recyclerView.getChildAdapterPosition(child);
            }
        }
        // An empty list gives -1, which onTouchEvent treats as no drop.
        if (recyclerView.getChildCount() == 0) {
            return -1;
        }
        if (y < recyclerView.getChildAt(0).getTop()) {
            return recyclerView.getFirstVisiblePosition();
        }
        if (y >= recyclerView.getChildAt(recyclerView.getChildCount() - 1).getBottom()) {
            return recyclerView.getLastVisiblePosition();
        }
        // A y in a gap between rows, or inside the dragged row's own slot, returns fromPosition,
        // which onTouchEvent treats as no move.
        return fromPosition;
    }

    private void endDrag(RecyclerView recyclerView) {
        // Runs before draggedView is cleared, so the row drops back to its laid-out place before
        // it can be recycled.
        draggedView.setTranslationY(0);
        draggedView = null;
        fromPosition = -1;
        recyclerView.invalidate();
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent) {
        if (draggedView != null) {
            // Uses the laid-out top plus the translation, so the shade moves with the row rather
            // than staying in its old slot.
            float top = draggedView.getTop() + draggedView.getTranslationY();
            canvas.drawRect(draggedView.getLeft(), top, draggedView.getRight(), top + draggedView.getHeight(), shadePaint);
        }
    }
}
