// Stand-in for the swipe-reveal-layout library's SwipeLayout (com.apachat, not served): a layout of two children, the
// first being the secondary view (actions) laid at the right edge and the last being the main view on top of it.
// Dragging the main view to the left reveals the secondary view; releasing settles it open or closed. Reports to a
// Swipe listener and to the ViewBinder that bound it.
package com.apachat.swipereveallayout.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import com.apachat.swipereveallayout.core.interfaces.Swipe;

public class SwipeLayout extends ViewGroup {
    interface StateListener {
        void onStateChanged(SwipeLayout layout, boolean opened);
    }

    private final ViewDragHelper dragHelper;
    private Swipe swipeListener;
    private StateListener stateListener;
    private View mainView;
    private View secondaryView;
    private int mainOffset;
    private boolean opened;
    private boolean slid;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dragHelper = ViewDragHelper.create(this, 1f, new DragCallback());
    }

    public void setSwipeListener(Swipe listener) {
        swipeListener = listener;
    }

    void setStateListener(StateListener listener) {
        stateListener = listener;
    }

    public void open(boolean animation) {
        moveTo(true, animation);
    }

    public void close(boolean animation) {
        moveTo(false, animation);
    }

    private void moveTo(boolean open, boolean animation) {
        if (mainView == null) {
            return;
        }
        int left = open ? -revealWidth() : 0;
        dragHelper.abort();
        if (animation && isLaidOut()
                && dragHelper.smoothSlideViewTo(mainView, left + getPaddingLeft(), mainView.getTop())) {
            ViewCompat.postInvalidateOnAnimation(this);
            return;
        }
        mainOffset = left;
        if (mainView.isLaidOut()) {
            mainView.offsetLeftAndRight(getPaddingLeft() + mainOffset - mainView.getLeft());
        }
        requestLayout();
        setOpened(open, slid);
        slid = false;
    }

    private int revealWidth() {
        return secondaryView == null ? 0 : secondaryView.getMeasuredWidth();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findChildren();
    }

    private void findChildren() {
        int n = getChildCount();
        mainView = n > 0 ? getChildAt(n - 1) : null;
        secondaryView = n > 1 ? getChildAt(0) : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        findChildren();
        int maxW = 0;
        int maxH = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            maxW = Math.max(maxW, child.getMeasuredWidth());
            maxH = Math.max(maxH, child.getMeasuredHeight());
        }
        maxW += getPaddingLeft() + getPaddingRight();
        maxH += getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(maxW, widthMeasureSpec), resolveSize(maxH, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = getPaddingTop();
        int right = r - l - getPaddingRight();
        if (secondaryView != null) {
            secondaryView.layout(right - secondaryView.getMeasuredWidth(), top, right, top + secondaryView.getMeasuredHeight());
        }
        if (mainView != null) {
            if (opened) {
                mainOffset = -revealWidth();
            }
            int left = getPaddingLeft() + mainOffset;
            mainView.layout(left, top, left + mainView.getMeasuredWidth(), top + mainView.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private void onOffsetChanged() {
        int range = revealWidth();
        float slide = range == 0 ? 0f : Math.min(1f, Math.max(0f, -mainOffset / (float) range));
        if (slide > 0f && slide < 1f) {
            slid = true;
            if (swipeListener != null) {
                swipeListener.onSlide(this, slide);
            }
        }
    }

    private void settled() {
        boolean nowOpen = revealWidth() > 0 && mainOffset <= -revealWidth();
        boolean nowClosed = mainOffset >= 0;
        boolean afterSlide = slid;
        slid = false;
        if (nowOpen || nowClosed) {
            setOpened(nowOpen, afterSlide);
        }
    }

    /**
     * Records the state and tells the listeners when it changed (or, for closing, after a slide that did not open).
     */
    private void setOpened(boolean open, boolean afterSlide) {
        boolean changed = open != opened;
        opened = open;
        if (open && changed) {
            if (swipeListener != null) {
                swipeListener.onOpened(this);
            }
        } else if (!open && (changed || afterSlide)) {
            if (swipeListener != null) {
                swipeListener.onClosed(this);
            }
        }
        if (changed && stateListener != null) {
            stateListener.onStateChanged(this, open);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(@NonNull View child, int pointerId) {
            return child == mainView && revealWidth() > 0;
        }

        @Override
        public void onViewCaptured(@NonNull View capturedChild, int activePointerId) {
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }

        @Override
        public int getViewHorizontalDragRange(@NonNull View child) {
            return revealWidth();
        }

        @Override
        public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
            int min = getPaddingLeft() - revealWidth();
            return Math.max(min, Math.min(left, getPaddingLeft()));
        }

        @Override
        public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
            return child.getTop();
        }

        @Override
        public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
            mainOffset = left - getPaddingLeft();
            onOffsetChanged();
            invalidate();
        }

        @Override
        public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
            int range = revealWidth();
            boolean open = xvel < 0 || (xvel == 0 && -mainOffset > range / 2);
            dragHelper.settleCapturedViewAt(getPaddingLeft() + (open ? -range : 0), releasedChild.getTop());
            ViewCompat.postInvalidateOnAnimation(SwipeLayout.this);
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state == ViewDragHelper.STATE_IDLE) {
                settled();
            }
        }
    }
}
