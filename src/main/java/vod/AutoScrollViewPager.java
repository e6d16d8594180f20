/*
 * Drives the paging with a main-looper Handler that reposts one Runnable after each interval;
 * startAutoScroll and stopAutoScroll set the autoScroll flag and schedule or cancel that Runnable.
 * A touch pauses the loop when the finger goes down and resumes it on up or cancel. Detaching from
 * the window cancels the loop, and attaching starts it again according to the flag.
 */
package vod;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that turns to its next page every interval (back to the first after the last), the
 * banner carousels' pager. A touch stops the paging while the finger is down when
 * setStopScrollWhenTouch(true) is set.
 */
public class AutoScrollViewPager extends ViewPager {

    /**
     * Milliseconds between page turns; a new value applies from the next post onward.
     */
    private long interval = 5000;
    private boolean autoScroll;
    private boolean stopScrollWhenTouch = true;
    private boolean stoppedByTouch;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * With 3 pages on page 2, (2+1)%3 turns to page 0; with no adapter or a single page nothing
     * moves, but the Runnable still reposts itself, so the loop runs until it is stopped.
     */
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            int count = getAdapter() == null ? 0 : getAdapter().getCount();
            if (count > 1) {
                setCurrentItem((getCurrentItem() + 1) % count, true);
            }
            handler.postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void startAutoScroll() {
        autoScroll = true;
        // Removing any pending post first keeps repeated starts from running two loops in
        // parallel.
        handler.removeCallbacks(next);
        handler.postDelayed(next, interval);
    }

    public void stopAutoScroll() {
        autoScroll = false;
        handler.removeCallbacks(next);
    }

    public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
        this.stopScrollWhenTouch = stopScrollWhenTouch;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (stopScrollWhenTouch) {
            // stoppedByTouch records that this touch paused the loop, so lifting the finger
            // restarts only scrolling that was running before the touch.
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && autoScroll) {
                stoppedByTouch = true;
                stopAutoScroll();
            } else if ((ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) && stoppedByTouch) {
                stoppedByTouch = false;
                startAutoScroll();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // autoScroll is left unchanged so that onAttachedToWindow can resume the loop.
        handler.removeCallbacks(next);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoScroll) {
            startAutoScroll();
        }
    }
}
