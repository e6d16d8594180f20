/*
 * Time maps linearly to x through timeOffset, the earliest event start, and millisPerPixel, while
 * channel rows stack under the time bar, all in content coordinates that scrolling shifts.
 * recalculateAndRedraw must run once data is set and after size or orientation changes, since it
 * computes the scale and scroll limits that gestures, drawing and taps all read. Drags call
 * scrollTo directly, while flings and animated moves go through the Scroller, which computeScroll
 * advances frame by frame. onDraw paints events, the now line and the time bar, and then the
 * channel column, so the column covers events scrolled beneath it. Channel icons load
 * asynchronously into a cache whose callback triggers a redraw.
 */
package tvguide;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Scroller;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.calribex.mobile.R;

/**
 * The guide grid (R.id.epg): a row per channel of its epgdata, with the channel's icon or name on
 * the left and its events laid out against time, under a time bar. It scrolls both ways, shows the
 * selected event's title, time, description and image in the views it is given, reports taps on
 * channels and events to its epgclicklistener, and keeps the selected event through epgstate.
 */
public class Epg extends View {

    /**
     * HALF_HOUR is the step between the time bar's labels.
     */
    private static final long HOUR = 60 * 60 * 1000L;
    private static final long HALF_HOUR = HOUR / 2;

    /**
     * selectEvent clears the old event's selected flag before setting the new one's, so onDraw
     * colours just one event as selected.
     */
    public epgevent selectedEvent;

    private epgdata epgData;
    private epgclicklistener clickListener;
    private TextView currentEventTextView, currentEventDescTextView, currentEventTimeTextView;
    private ImageView programImageView, programImageWatermarkView;
    private int orientation = Configuration.ORIENTATION_PORTRAIT;

    /**
     * Holds loaded icons by URL, while channelImageTargets holds a reference to each pending load
     * and marks its URL as already requested.
     */
    private final Map<String, Bitmap> channelImageCache = new HashMap<>();
    private final Map<String, Target> channelImageTargets = new HashMap<>();
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect rect = new Rect();
    private final GestureDetector gestureDetector;
    private final Scroller scroller;

    private final int channelWidth, rowHeight, timeBarHeight, margin;
    /**
     * timeOffset is the time drawn at content x equal to channelWidth.
     */
    private long timeOffset;
    /**
     * Starts at 1 so that xOf and timeAt work before the first recalculation.
     */
    private long millisPerPixel = 1;
    private int maxHorizontalScroll, maxVerticalScroll;

    public Epg(Context context) {
        this(context, null);
    }

    public Epg(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources res = getResources();
        channelWidth = res.getDimensionPixelSize(R.dimen.guide_channel_width);
        rowHeight = res.getDimensionPixelSize(R.dimen.guide_row_height);
        timeBarHeight = res.getDimensionPixelSize(R.dimen.guide_timebar_height);
        margin = res.getDimensionPixelSize(R.dimen.guide_margin);
        paint.setTextSize(res.getDimension(R.dimen.guide_text_size));
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Touching stops a running fling, and returning true lets the detector see the
                // rest of the gesture.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // dx is positive when the finger moves left, so adding it moves the view toward
                // later times; clamp keeps both axes within 0 and their limits.
                scrollTo(clamp(getScrollX() + (int) dx, maxHorizontalScroll), clamp(getScrollY() + (int) dy, maxVerticalScroll));
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                // Velocities are negated because content moves opposite to the scroll offset, and
                // the bounds match those used by clamp.
                scroller.fling(getScrollX(), getScrollY(), -(int) vx, -(int) vy, 0, maxHorizontalScroll, 0, maxVerticalScroll);
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // These are view coordinates; onTap adds the scroll offsets itself.
                onTap((int) e.getX(), (int) e.getY());
                return true;
            }
        });
    }

    public void setepgdata(epgdata data) {
        epgData = data;
    }

    public void setEPGClickListener(epgclicklistener listener) {
        clickListener = listener;
    }

    public void setProgramImageView(ImageView image, ImageView watermark) {
        programImageView = image;
        programImageWatermarkView = watermark;
    }

    public void setCurrentEventTextView(TextView view) {
        currentEventTextView = view;
    }

    public void setCurrentEventDescTextView(TextView view) {
        currentEventDescTextView = view;
    }

    public void setCurrentEventTimeTextView(TextView view) {
        currentEventTimeTextView = view;
    }

    /**
     * Landscape shows three hours across the grid, portrait two.
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
        if (epgData != null && epgData.hasData()) {
            // A new visible span changes millisPerPixel, so the layout is recomputed around the
            // kept selection.
            recalculateAndRedraw(selectedEvent, false);
        }
    }

    /**
     * Works out the grid's scale and scroll range for its data, selects the given event (or the one
     * kept from before, or else the first channel's event on air) and scrolls it to the middle: now
     * if it is on air, else its start.
     */
    public void recalculateAndRedraw(epgevent event, boolean withAnimation) {
        if (epgData == null || !epgData.hasData()) {
            return;
        }
        // Only each channel's first and last event is read, so this relies on every channel's
        // events being in time order.
        long first = Long.MAX_VALUE, last = Long.MIN_VALUE;
        for (int i = 0; i < epgData.getChannelCount(); i++) {
            List<epgevent> events = epgData.getEvents(i);
            if (!events.isEmpty()) {
                first = Math.min(first, events.get(0).getStart());
                last = Math.max(last, events.get(events.size() - 1).getEnd());
            }
        }
        // If no channel has any events, both bounds become now, giving an empty timeline.
        if (first > last) {
            first = last = System.currentTimeMillis();
        }
        timeOffset = first;
        long visible = orientation == Configuration.ORIENTATION_LANDSCAPE ? 3 * HOUR : 2 * HOUR;
        // For example, a 1080 px width with a 200 px channel column leaves 880 px, and portrait's
        // 7,200,000 ms / 880 gives 8181 ms per pixel; both Math.max calls keep a zero or narrow
        // width from dividing by zero.
        millisPerPixel = Math.max(1, visible / Math.max(1, getWidth() - channelWidth));
        // The content ends at xOf(last), so this lets the last event's end reach the right edge.
        maxHorizontalScroll = Math.max(0, xOf(last) - getWidth());
        maxVerticalScroll = Math.max(0, timeBarHeight + epgData.getChannelCount() * rowHeight - getHeight());

        // find matches a kept or restored event to the event in the current data with the same
        // channel id and start.
        epgevent target = find(event != null ? event : selectedEvent);
        if (target == null) {
            // If nothing matches, the first channel's event on air is used, and that can also be
            // null.
            target = eventAt(0, System.currentTimeMillis());
        }
        if (target != null) {
            long time = target.isCurrent() ? System.currentTimeMillis() : target.getStart();
            int x = clamp(xOf(time) - getWidth() / 2, maxHorizontalScroll);
            int row = rowOf(target);
            int y = getScrollY();
            // The row is moved only when it is partly under the time bar or below the bottom edge,
            // and it is then placed just below the time bar.
            if (row >= 0 && (rowTop(row) < y + timeBarHeight || rowTop(row) + rowHeight > y + getHeight())) {
                y = clamp(rowTop(row) - timeBarHeight, maxVerticalScroll);
            }
            scrollToPosition(x, clamp(y, maxVerticalScroll), withAnimation);
            // Passing false avoids a second scroll, since the position was set just above.
            selectEvent(target, false);
        }
        redraw();
    }

    public void redraw() {
        invalidate();
    }

    /**
     * Marks the event as the selected one and shows its details; with scroll, brings it into view.
     */
    public void selectEvent(epgevent event, boolean scroll) {
        if (event == null) {
            return;
        }
        if (selectedEvent != null) {
            selectedEvent.selected = false;
        }
        event.selected = true;
        selectedEvent = event;
        if (currentEventTextView != null) {
            currentEventTextView.setText(event.getTitle());
        }
        if (currentEventDescTextView != null) {
            currentEventDescTextView.setText(event.getDescription());
        }
        if (currentEventTimeTextView != null) {
            currentEventTimeTextView.setText(timeFormat.format(new Date(event.getStart())) + " - "
                    + timeFormat.format(new Date(event.getEnd())));
        }
        if (programImageView != null) {
            // The background image is preferred over the program image; with neither, the view is
            // cleared so the previous event's image does not linger.
            String url = !TextUtils.isEmpty(event.getProgrambgUrl()) ? event.getProgrambgUrl() : event.getProgramUrl();
            if (TextUtils.isEmpty(url)) {
                programImageView.setImageDrawable(null);
            } else {
                Picasso.with(getContext()).load(url).into(programImageView);
            }
        }
        if (programImageWatermarkView != null) {
            programImageWatermarkView.setImageResource(R.drawable.guide_play_bt);
            programImageWatermarkView.setVisibility(event.isCurrent() ? VISIBLE : GONE);
        }
        if (scroll) {
            int left = xOf(event.getStart()), right = xOf(event.getEnd());
            int x = getScrollX();
            // The view scrolls only when the event lies wholly outside the area right of the
            // channel column, and then its start is aligned with the column's edge.
            if (right <= x + channelWidth || left >= x + getWidth()) {
                x = clamp(left - channelWidth, maxHorizontalScroll);
            }
            scrollToPosition(x, getScrollY(), true);
        }
        redraw();
    }

    /**
     * Empties the channel icons loaded for the grid, and stops those still loading.
     */
    public void clearEPGImageCache() {
        // Pending loads are cancelled so their callbacks cannot refill the cache after it is
        // cleared.
        for (Target target : channelImageTargets.values()) {
            Picasso.with(getContext()).cancelRequest(target);
        }
        channelImageTargets.clear();
        channelImageCache.clear();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The scale depends on the width and the scroll limits depend on both dimensions, so every
        // resize recomputes them.
        recalculateAndRedraw(selectedEvent, false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        // Called as part of drawing; while the scroller is still moving, each frame applies its
        // position and requests the next one.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        epgstate state = new epgstate(super.onSaveInstanceState());
        state.setCurrentEvent(selectedEvent);
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof epgstate)) {
            super.onRestoreInstanceState(state);
            return;
        }
        super.onRestoreInstanceState(((epgstate) state).getSuperState());
        // If data is not set yet, the restored event waits for the next recalculation, which
        // occurs on a size change or orientation change.
        selectedEvent = ((epgstate) state).getCurrentEvent();
        if (epgData != null && epgData.hasData()) {
            recalculateAndRedraw(selectedEvent, false);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (epgData == null || !epgData.hasData()) {
            return;
        }
        int sx = getScrollX(), sy = getScrollY();
        // from and to are the times at the left edge of the event area and at the right edge of
        // the view.
        long from = timeAt(sx + channelWidth), to = timeAt(sx + getWidth());
        // Only rows that can be on screen are drawn.
        int firstRow = Math.max(0, (sy - timeBarHeight) / rowHeight);
        int lastRow = Math.min(epgData.getChannelCount() - 1, (sy + getHeight()) / rowHeight);

        paint.setTextAlign(Paint.Align.LEFT);
        for (int row = firstRow; row <= lastRow; row++) {
            for (epgevent event : epgData.getEvents(row)) {
                // Events wholly outside the visible time span are skipped.
                if (event.getEnd() <= from || event.getStart() >= to) {
                    continue;
                }
                // The left edge is clipped to the channel column so the title stays readable when
                // an event starts off screen; the margin leaves gaps between adjacent events and
                // rows.
                rect.set(Math.max(xOf(event.getStart()), sx + channelWidth) + margin, rowTop(row) + margin,
                        xOf(event.getEnd()), rowTop(row) + rowHeight);
                // Selected takes priority over on air, which takes priority over an event whose
                // eventAvail is 0.
                paint.setColor(color(event.isSelected() ? R.color.guide_event_selected
                        : event.isCurrent() ? R.color.guide_event_current
                        : event.getEventAvail() == 0 ? R.color.guide_event_empty : R.color.guide_event));
                canvas.drawRect(rect, paint);
                drawText(canvas, event.getTitle(), rect);
            }
        }

        long now = System.currentTimeMillis();
        // The now line is drawn only while now lies inside the visible span, and it is margin
        // pixels wide.
        if (now >= from && now < to) {
            paint.setColor(color(R.color.guide_now_line));
            canvas.drawRect(xOf(now), sy, xOf(now) + margin, sy + getHeight(), paint);
        }

        paint.setColor(color(R.color.guide_timebar));
        canvas.drawRect(sx, sy, sx + getWidth(), sy + timeBarHeight, paint);
        // Starts at the multiple of HALF_HOUR since the epoch at or before from, so the first
        // label may sit partly under the channel column.
        for (long time = from - from % HALF_HOUR; time < to; time += HALF_HOUR) {
            rect.set(xOf(time), sy, xOf(time + HALF_HOUR), sy + timeBarHeight);
            drawText(canvas, timeFormat.format(new Date(time)), rect);
        }

        // Drawn after the events and anchored at sx, so the column stays fixed horizontally and
        // covers the events behind it.
        for (int row = firstRow; row <= lastRow; row++) {
            epgchannel channel = epgData.getChannel(row);
            rect.set(sx, rowTop(row) + margin, sx + channelWidth, rowTop(row) + rowHeight);
            paint.setColor(color(R.color.guide_channel));
            canvas.drawRect(rect, paint);
            Bitmap icon = channelImage(channel.getImageURL());
            if (icon != null) {
                // The icon is centred in its cell.
                int left = rect.left + (channelWidth - icon.getWidth()) / 2;
                int top = rect.top + (rect.height() - icon.getHeight()) / 2;
                canvas.drawBitmap(icon, left, top, null);
            } else {
                // The name is shown while the icon is loading, or if the channel has no URL.
                drawText(canvas, channel.getName(), rect);
            }
        }
        // Repaints the top-left corner over time labels and channel cells that were scrolled
        // beneath it.
        paint.setColor(color(R.color.guide_timebar));
        canvas.drawRect(sx, sy, sx + channelWidth, sy + timeBarHeight, paint);
    }

    private void onTap(int x, int y) {
        if (clickListener == null || epgData == null || !epgData.hasData() || y < timeBarHeight) {
            return;
        }
        // The row comes from the content y; for example, y 300, scroll 500, time bar 100 and rows
        // of 150 give row (300 + 500 - 100) / 150 = 4.
        int row = (y + getScrollY() - timeBarHeight) / rowHeight;
        if (row >= epgData.getChannelCount()) {
            return;
        }
        // The channel column does not scroll horizontally, so the raw view x is compared with it.
        if (x < channelWidth) {
            clickListener.onChannelClicked(row, epgData.getChannel(row));
            return;
        }
        // timeAt takes a content x, hence the added scroll offset.
        long time = timeAt(x + getScrollX());
        List<epgevent> events = epgData.getEvents(row);
        for (int i = 0; i < events.size(); i++) {
            if (events.get(i).getStart() <= time && time < events.get(i).getEnd()) {
                clickListener.onEventClicked(row, i, events.get(i));
                return;
            }
        }
    }

    /** The event of this data that stands for the given one (same channel and start), if any. */
    private epgevent find(epgevent event) {
        if (event == null) {
            return null;
        }
        for (int i = 0; i < epgData.getChannelCount(); i++) {
            // Channels are matched by id, so an event from earlier data still finds its
            // counterpart here.
            if (epgData.getChannel(i).getChannelID() == event.getChannel().getChannelID()) {
                return eventAt(i, event.getStart());
            }
        }
        return null;
    }

    private epgevent eventAt(int row, long time) {
        for (epgevent event : epgData.getEvents(row)) {
            if (event.getStart() <= time && time < event.getEnd()) {
                return event;
            }
        }
        return null;
    }

    private int rowOf(epgevent event) {
        for (int i = 0; i < epgData.getChannelCount(); i++) {
            // This compares object identity, so it finds the row only for a channel object held in
            // the current data.
            if (epgData.getChannel(i) == event.getChannel()) {
                return i;
            }
        }
        return -1;
    }

    private void scrollToPosition(int x, int y, boolean animate) {
        // Any running fling is stopped first so it cannot override the new position.
        scroller.forceFinished(true);
        if (animate) {
            // startScroll takes deltas, and computeScroll then applies the animated positions.
            scroller.startScroll(getScrollX(), getScrollY(), x - getScrollX(), y - getScrollY());
            postInvalidateOnAnimation();
        } else {
            scrollTo(x, y);
        }
    }

    private void drawText(Canvas canvas, String text, Rect box) {
        if (text == null) {
            return;
        }
        paint.setColor(color(R.color.guide_text));
        // The text is inset by margin on each side, and a box with no width left draws nothing.
        int width = box.width() - 2 * margin;
        if (width <= 0) {
            return;
        }
        String shown = TextUtils.ellipsize(text, new android.text.TextPaint(paint), width, TextUtils.TruncateAt.END).toString();
        // Adding the text size to the box height and halving it puts the baseline roughly at the
        // vertical centre.
        canvas.drawText(shown, box.left + margin, box.top + (box.height() + paint.getTextSize()) / 2 - paint.descent() / 2, paint);
    }

    /** The channel's icon once loaded; starts loading it the first time it is asked for, once. */
    private Bitmap channelImage(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Bitmap bitmap = channelImageCache.get(url);
        // A load starts only when the icon is neither cached nor pending; a failed load stays in
        // the pending map, so it is not requested again until clearEPGImageCache runs.
        if (bitmap == null && !channelImageTargets.containsKey(url)) {
            Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap loaded, Picasso.LoadedFrom from) {
                    channelImageTargets.remove(url);
                    channelImageCache.put(url, loaded);
                    redraw();
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };
            channelImageTargets.put(url, target);
            // Scaled to fit the cell inside its margins while keeping the image's aspect ratio.
            Picasso.with(getContext()).load(url).resize(channelWidth - 2 * margin, rowHeight - 2 * margin)
                    .centerInside().into(target);
        }
        // The first request returns null, and the load callback redraws once the icon has arrived.
        return bitmap;
    }

    private int color(int id) {
        return getResources().getColor(id, null);
    }

    private int rowTop(int row) {
        return timeBarHeight + row * rowHeight;
    }

    private int xOf(long time) {
        // For example, with 8181 ms per pixel, an event 30 minutes (1,800,000 ms) after timeOffset
        // lands at 220 px past the column, which is 420 with a 200 px column.
        return channelWidth + (int) ((time - timeOffset) / millisPerPixel);
    }

    private long timeAt(int x) {
        // The inverse of xOf, up to the pixel rounding done there.
        return timeOffset + (x - channelWidth) * millisPerPixel;
    }

    private static int clamp(int value, int max) {
        // A value below zero becomes 0, and one above max becomes max.
        return Math.max(0, Math.min(value, max));
    }
}
