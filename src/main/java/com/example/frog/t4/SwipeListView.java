/*
 * Turns a drag that starts on a row into either a list scroll or a sideways slide of that row.
 * onInterceptTouchEvent notes the down point, the row under it and that row's scroll, and claims
 * the gesture once judgeHorizontal rules it horizontal. onTouchEvent then moves the row with the
 * finger and, on release, snaps it fully open or shut. The one open row is kept in shownChild and
 * is closed when a gesture on another row passes the slop.
 */
package com.example.frog.t4;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * A ListView whose rows slide left by mRightViewWidth under a horizontal swipe, showing the part
 * laid out past their right edge. Vertical moves scroll the list and taps reach the rows.
 */
public class SwipeListView extends ListView {
    /**
     * Public and set from outside the class; every row scroll is clamped between 0 and this value.
     */
    public int mRightViewWidth;
    private final int touchSlop;
    private float downX, downY;
    private int downScroll;
    /**
     * Null until the gesture passes the slop, then TRUE for a swipe and FALSE for a vertical drag.
     */
    private Boolean isHorizontal;
    private View pointChild;
    private View shownChild;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Slides the shown row back.
     */
    public void refresh() {
        if (shownChild != null) {
            shownChild.scrollTo(0, 0);
            shownChild = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            isHorizontal = null;
            // pointToPosition gives -1 off the rows, so getChildAt then returns null and the whole
            // gesture goes to the list.
            pointChild = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
            downScroll = pointChild == null ? 0 : pointChild.getScrollX();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && judgeHorizontal(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            judgeHorizontal(ev);
        }
        if (isHorizontal != Boolean.TRUE || pointChild == null) {
            return super.onTouchEvent(ev);
        }
        // With mRightViewWidth 200, a row at scroll 0 dragged from x 300 to 180 scrolls 120; a
        // drag to the right stays at 0.
        int scroll = Math.max(0, Math.min(mRightViewWidth, downScroll + (int) (downX - ev.getX())));
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            pointChild.scrollTo(scroll, 0);
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            // Past half opens: 120 of 200 snaps to 200, while 100 snaps back to 0.
            boolean show = scroll > mRightViewWidth / 2;
            pointChild.scrollTo(show ? mRightViewWidth : 0, 0);
            shownChild = show ? pointChild : null;
            isHorizontal = null;
        }
        return true;
    }

    // Decides once per gesture, after the finger passes the touch slop, whether it is a swipe.
    private boolean judgeHorizontal(MotionEvent ev) {
        if (isHorizontal == null) {
            float dx = Math.abs(ev.getX() - downX);
            float dy = Math.abs(ev.getY() - downY);
            if (dx > touchSlop || dy > touchSlop) {
                isHorizontal = dx > dy;
                if (shownChild != pointChild) {
                    refresh();
                }
            }
        }
        return isHorizontal == Boolean.TRUE;
    }
}
