package com.meltavex.meltavex2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be switched off and which can page on by itself: after the start
 * delay it moves one page per interval, wrapping to the first page when cycling. A touch can stop
 * the automatic paging until the finger is lifted.
 */
public class BYNonSwipeableAndAutoViewPager extends ViewPager {

    private static final long DEFAULT_INTERVAL = 3000;

    private boolean swipeEnabled = true;
    private boolean cycle = false;
    private boolean stopScrollWhenTouch = false;
    private long interval = DEFAULT_INTERVAL;
    private boolean autoScrolling = false;
    private boolean stoppedByTouch = false;

    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            scrollOnce();
            if (autoScrolling) {
                postDelayed(this, interval);
            }
        }
    };

    public BYNonSwipeableAndAutoViewPager(Context context) {
        super(context);
    }

    public BYNonSwipeableAndAutoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setCycle(boolean cycle) {
        this.cycle = cycle;
    }

    public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
        this.stopScrollWhenTouch = stopScrollWhenTouch;
    }

    /**
     * Starts paging after the given delay, then once per interval.
     */
    public void startAutoScroll(int delayMillis) {
        autoScrolling = true;
        removeCallbacks(scrollStep);
        postDelayed(scrollStep, delayMillis);
    }

    public void stopAutoScroll() {
        autoScrolling = false;
        removeCallbacks(scrollStep);
    }

    private void scrollOnce() {
        final PagerAdapter adapter = getAdapter();
        if (adapter == null || adapter.getCount() <= 1) {
            return;
        }
        final int next = getCurrentItem() + 1;
        if (next < adapter.getCount()) {
            setCurrentItem(next, true);
        } else if (cycle) {
            setCurrentItem(0, true);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (stopScrollWhenTouch) {
            final int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN && autoScrolling) {
                stoppedByTouch = true;
                stopAutoScroll();
            } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                    && stoppedByTouch) {
                stoppedByTouch = false;
                startAutoScroll((int) interval);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return swipeEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return swipeEnabled && super.onTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(scrollStep);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoScrolling) {
            removeCallbacks(scrollStep);
            postDelayed(scrollStep, interval);
        }
    }
}
