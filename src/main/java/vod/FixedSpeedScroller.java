package vod;

import android.content.Context;
import android.widget.Scroller;

/**
 * The scroller the banner pagers put in place of ViewPager's own (by reflection on mScroller), so
 * that every page turn takes the same time whatever distance is left.
 */
public class FixedSpeedScroller extends Scroller {

    private static final int DURATION = 1000;

    public FixedSpeedScroller(Context context) {
        super(context);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, DURATION);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, DURATION);
    }
}
