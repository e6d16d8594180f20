package iptv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The live TV screen's channel grid: a GridView that, once expanded, takes the height of all its
 * rows, so that the screen's scroll view scrolls the whole grid below the slider.
 */
public class IptvCustomGridView extends GridView {

    private boolean expanded;

    public IptvCustomGridView(Context context) {
        super(context);
    }

    public IptvCustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (expanded) {
            // the largest height a measure spec holds: every row is laid out
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
            getLayoutParams().height = getMeasuredHeight();
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
