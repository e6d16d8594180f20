package vod;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The on-demand home's vertical scroll (R.id.vod_layout), which VodChannelList hides for the
 * cinemart menu.
 */
public class VerticalScrollView extends ScrollView {

    public VerticalScrollView(Context context) {
        super(context);
    }

    public VerticalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
