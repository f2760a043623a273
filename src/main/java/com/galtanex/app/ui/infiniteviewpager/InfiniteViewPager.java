/*
 * Makes a ViewPager loop endlessly and, optionally, advance by itself. getRealCount() from an
 * InfinitePagerAdapter maps raw positions to real pages. setAdapter starts at the middle copy, and
 * a page-change listener jumps back to it whenever the pager rests in an outer copy. A main-thread
 * Handler posts scrollTask every autoScrollTime milliseconds; a touch down, or detaching from the
 * window, removes the pending task.
 */
package com.galtanex.app.ui.infiniteviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 无限循环、可自动滚动的ViewPager
 *
 * The InfinitePagerAdapter reports five copies of its pages. The pager starts in the middle copy
 * and, whenever it comes to rest in the first or last copy, jumps to the same page in the middle
 * one, so it never reaches an end. getCurrentItem() answers the real page.
 */
public class InfiniteViewPager extends ViewPager {

    /**
     * The delay in milliseconds between automatic moves, and also the wait after a finger lifts.
     */
    private long autoScrollTime = 3000;
    /**
     * Only ever set to true here, by startAutoScroll. Once set, a lifted finger or a reattach
     * restarts the scrolling.
     */
    private boolean autoScroll;
    private Handler handler = new Handler(Looper.getMainLooper());

    private Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            // With one page or none there is nothing to move to, but the task still reposts itself
            // below.
            int realCount = getRealCount();
            if (realCount > 1) {
                int next = getFakeItem() + 1;
                // Past the last raw position, the pager jumps without animation to the same real
                // page in the middle copy. For example, with realCount 3 and a count of 15, next
                // 15 gives 6 + 0 = 6.
                if (next >= getAdapter().getCount()) {
                    setCurrentItem(realCount * 2 + next % realCount, false);
                } else {
                    setCurrentItem(next, true);
                }
            }
            // Reposts itself on every run, so the loop keeps going until removeCallbacks is
            // called.
            handler.postDelayed(this, autoScrollTime);
        }
    };

    public InfiniteViewPager(Context context) {
        this(context, null);
    }

    public InfiniteViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                int realCount = getRealCount();
                int item = getFakeItem();
                // With realCount 3, the outer copies are raw positions 0-2 and 12-14. Resting at 2
                // jumps to 6 + 2 = 8, and resting at 12 jumps to 6. Both show the same page, so
                // the jump is not seen.
                if (state == SCROLL_STATE_IDLE && realCount > 0
                        && (item < realCount || item >= realCount * 4)) {
                    setCurrentItem(realCount * 2 + item % realCount, false);
                }
            }
        });
    }

    private int getRealCount() {
        PagerAdapter adapter = getAdapter();
        return adapter instanceof InfinitePagerAdapter ? ((InfinitePagerAdapter) adapter).getRealCount() : 0;
    }

    private int getFakeItem() {
        // Reads the raw position through super, because getCurrentItem is overridden to return the
        // real page.
        return super.getCurrentItem();
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        int realCount = getRealCount();
        if (realCount > 0) {
            // realCount * 2 is real page 0 in the middle copy. When the adapter is not infinite,
            // the position is left as it is.
            setCurrentItem(realCount * 2, false);
        }
    }

    /**
     * 当前真实页
     */
    @Override
    public int getCurrentItem() {
        int realCount = getRealCount();
        int item = super.getCurrentItem();
        // An adapter that is not an InfinitePagerAdapter gives a realCount of 0, so the raw
        // position is returned and no modulo by zero happens.
        return realCount > 0 ? item % realCount : item;
    }

    public void setAutoScrollTime(long autoScrollTime) {
        this.autoScrollTime = autoScrollTime;
    }

    public void startAutoScroll() {
        autoScroll = true;
        // Removing the task first keeps repeated calls from stacking several tasks on the handler.
        handler.removeCallbacks(scrollTask);
        handler.postDelayed(scrollTask, autoScrollTime);
    }

    /**
     * Auto scroll pauses while a finger is down and goes on after it is lifted.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            handler.removeCallbacks(scrollTask);
        } else if (autoScroll && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            // Starting again waits the full delay after the finger lifts, instead of moving at
            // once.
            startAutoScroll();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoScroll) {
            startAutoScroll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Dropping the pending task stops the handler from moving a view that has left the window.
        handler.removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }
}
