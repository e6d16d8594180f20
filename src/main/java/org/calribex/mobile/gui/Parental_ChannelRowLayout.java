package org.calribex.mobile.gui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.Random;

import org.calribex.mobile.Global;
import org.calribex.mobile.R;
import org.calribex.mobile.data.IptvChannel;

/**
 * A row that shows one channel and uses the Checkable "checked" state to mean the channel is
 * locked. Checking or unchecking writes straight into the IptvChannel passed in, so the caller
 * sees the change on its own object.
 */
public class Parental_ChannelRowLayout extends RelativeLayout implements View.OnClickListener, Checkable {
    // Data
    private IptvChannel iptvChannel;
    // Context
    Context context;

    // Image View
    private ImageView iconView, lockView;
    // Text View
    private TextView titleView;

    // PARENTAL CHANNEL ROW LAYOUT (CONSTRUCTOR #1: CONTEXT):
    public Parental_ChannelRowLayout(Context context, IptvChannel ch) {
        // The context must be stored before initialize(), because initIcon passes this.context to
        // Picasso.
        super(context);

        // Initialize context
        this.context = context;
        // Initialize layout
        initialize(ch);
    }

    // PARENTAL CHANNEL ROW LAYOUT (CONSTRUCTOR #2: CONTEXT, AttributeSet, defStyleAttr):
    public Parental_ChannelRowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Initialize context
        this.context = context;
        // Initialize layout
        initialize(new IptvChannel(0, 0, "", "", "", false));
    }

    // PARENTAL CHANNEL ROW LAYOUT (CONSTRUCTOR #3: CONTEXT, AttributeSet):
    public Parental_ChannelRowLayout(Context context, AttributeSet attrs) {
        // Same placeholder as the three-argument constructor, so the view fields are never null.
        super(context, attrs);

        // Initialize context
        this.context = context;
        // Initialize layout
        initialize(new IptvChannel(0, 0, "", "", "", false));
    }

    // INITIALIZE LAYOUT (CREATE CHILD VIEWs)
    private void initialize(IptvChannel ch) {
        // Initialize iptvChannel
        iptvChannel = ch;

        // Init Views (icon, title, lock)
        this.initIcon();
        // initTitle must run after initIcon, because its RIGHT_OF rule reads iconView's id.
        this.initTitle();
        // lockView is created here, so setChecked must not be called before initialize has
        // finished.
        this.initLock();

        // Unused Random instance
        Random rand = new Random();

        // Set Parental Channel Locked Background
        if(ch.isLocked()) {
            // The 48-grey background marks a locked channel and the 32-grey background marks an
            // unlocked one. setChecked uses the same pair and must stay consistent with this.
            setBackgroundColor(Color.rgb(48, 48, 48));
        }
        else {
            // Unlocked channels use the darker grey.
            setBackgroundColor(Color.rgb(32, 32, 32));
        }

        // Set Clickable
        setClickable(true);
        // setOnClickListener(this)
        setOnClickListener(this);
        // LayoutParams [75px]
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 75));
    }

    // ICON
    private void initIcon() {
        // Initialize iconView ImageView
        iconView = new ImageView(getContext());

        // Set Icon
        Picasso.with(context).load(("https://" + Global.getHostname() + iptvChannel.getThumbnailUrl())).into(iconView);

        // setId()
        iconView.setId(10111011);

        // LayoutParams [60x60]
        RelativeLayout.LayoutParams RelativeLayout_LayoutParams_MESS_ICON = new RelativeLayout.LayoutParams(60, 60);
        // addRule(MiddleLeft)
        RelativeLayout_LayoutParams_MESS_ICON.addRule(RelativeLayout.CENTER_VERTICAL);
        // The fixed id lets the title be anchored with RIGHT_OF, and it only needs to be unique
        // within this row.
        RelativeLayout_LayoutParams_MESS_ICON.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // Margin
        RelativeLayout_LayoutParams_MESS_ICON.setMargins(8, 8, 16, 8);

        // addView()
        addView(iconView, RelativeLayout_LayoutParams_MESS_ICON);
    }

    // TITLE
    private void initTitle() {
        // Initialize titleView TextView
        titleView = new TextView(getContext());
        // Set Text Color
        titleView.setTextColor(Color.WHITE);

        // Set Title
        titleView.setText(iptvChannel.getTitle());

        // LayoutParams
        RelativeLayout.LayoutParams RelativeLayout_LayoutParams_MESS_TITLE = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // addRule(MiddleLeft, right of icon) [relativeTo: 10111011]
        RelativeLayout_LayoutParams_MESS_TITLE.addRule(RelativeLayout.CENTER_VERTICAL);
        // This resolves against iconView's id, which was set in initIcon.
        RelativeLayout_LayoutParams_MESS_TITLE.addRule(RelativeLayout.RIGHT_OF, iconView.getId());

        // addView()
        addView(titleView, RelativeLayout_LayoutParams_MESS_TITLE);
    }

    // LOCKED
    private void initLock() {
        // Initialize lockView ImageView
        lockView = new ImageView(getContext());

        // Set Lock Resource
        lockView.setImageResource(R.drawable.lock);

        // Set Visibility
        lockView.setVisibility((iptvChannel.isLocked() ? VISIBLE : INVISIBLE));

        // LayoutParams [30x30]
        RelativeLayout.LayoutParams RelativeLayout_LayoutParams_MESS_LOCK = new RelativeLayout.LayoutParams(30, 30);
        // addRule(MiddleRight)
        RelativeLayout_LayoutParams_MESS_LOCK.addRule(RelativeLayout.CENTER_VERTICAL);
        // The lock icon is pinned to the right edge and is toggled with INVISIBLE rather than
        // GONE, so the layout does not shift when the lock state changes.
        RelativeLayout_LayoutParams_MESS_LOCK.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Margin
        RelativeLayout_LayoutParams_MESS_LOCK.setMargins(0, 0, 20, 0);

        // addView()
        addView(lockView, RelativeLayout_LayoutParams_MESS_LOCK);
    }

    /**
     * This flips the lock state, and so the checked state, of the channel.
     */
    @Override
    public void toggle() {
        // setChecked to !iptvChannel.isLocked()
        setChecked(!iptvChannel.isLocked());
    }

    /**
     * A click toggles the lock in the same way as toggle().
     */
    @Override
    public void onClick(View v) {
        // setChecked to !iptvChannel.isLocked()
        setChecked(!iptvChannel.isLocked());
    }

    /**
     * The checked state is not stored in the view; it is read directly from the channel's lock
     * flag.
     */
    @Override
    public boolean isChecked() {
        // Return the status of the channel
        return iptvChannel.isLocked();
    }

    /**
     * This writes the flag into the shared IptvChannel, then refreshes the icon and background
     * from the channel's state rather than from b.
     */
    @Override
    public void setChecked(boolean b) {
        // Update the channel's status
        iptvChannel.setLocked(b);
        // Update lockView's visibility
        lockView.setVisibility(iptvChannel.isLocked() ? VISIBLE : INVISIBLE);

        // Change background color
        if(iptvChannel.isLocked()) {
            setBackgroundColor(Color.rgb(48, 48, 48));
        }
        else {
            setBackgroundColor(Color.rgb(32, 32, 32));
        }
    }
}
