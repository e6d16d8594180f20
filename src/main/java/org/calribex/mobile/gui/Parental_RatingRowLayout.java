package org.calribex.mobile.gui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.calribex.mobile.data.Rating;

/**
 * A row that shows one rating. Its checked state is the rating's "set" flag, and changing it
 * writes into the Rating passed in.
 */
public class Parental_RatingRowLayout extends RelativeLayout {
    // Data
    private Rating rating;

    // Text View
    private TextView titleView;

    // PARENTAL RATING ROW LAYOUT (CONSTRUCTOR #1: CONTEXT):
    public Parental_RatingRowLayout(Context context, Rating r) {
        // The caller's Rating is kept by reference, so setChecked changes the caller's object.
        super(context);

        // Initialize layout
        initialize(r);
    }

    // PARENTAL RATING ROW LAYOUT (CONSTRUCTOR #2: CONTEXT, AttributeSet, defStyleAttr):
    public Parental_RatingRowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        // Rows inflated from XML get a placeholder rating with empty fields, so rating is never
        // null.
        super(context, attrs, defStyleAttr);

        // Initialize layout
        initialize((new Rating(0, 0, "", false)));
    }

    // PARENTAL RATING ROW LAYOUT (CONSTRUCTOR #3: CONTEXT, AttributeSet):
    public Parental_RatingRowLayout(Context context, AttributeSet attrs) {
        // Same placeholder as the three-argument constructor.
        super(context, attrs);

        // Initialize layout
        initialize(new Rating(0, 0, "", false));
    }

    // INITIALIZE LAYOUT (CREATE CHILD VIEWs)
    private void initialize(Rating r) {
        // Initialize rating
        rating = r;

        // Set Hex Values (Set: BG 303030, Not set: BG 202020)
        int ratings_bg_disabled_hex = 0x202020;
        // Each channel is extracted by shifting and masking; for example 0x303030 gives (0x30,
        // 0x30, 0x30), which is rgb(48, 48, 48), the same color setChecked uses.
        int ratings_bg_enabled_hex = 0x303030;

        // Init Title
        this.initTitle();

        // Set Parental Rating Set Background
        if(r.isSet()) {
            // A set rating gets the lighter 48 grey.
            setBackgroundColor(Color.rgb((ratings_bg_enabled_hex >> 16) & 0x000000FF, (ratings_bg_enabled_hex >> 8) & 0x000000FF, ratings_bg_enabled_hex & 0x000000FF));
        }
        else {
            // An unset rating gets 0x202020, which is rgb(32, 32, 32).
            setBackgroundColor(Color.rgb((ratings_bg_disabled_hex >> 16) & 0x000000FF, (ratings_bg_disabled_hex >> 8) & 0x000000FF, ratings_bg_disabled_hex & 0x000000FF));
        }

        // Set Clickable
        setClickable(true);
        // LayoutParams [75px]
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 75));
    }

    // TITLE
    private void initTitle() {
        // Initialize titleView TextView
        titleView = new TextView(getContext());
        // Set Text Color
        titleView.setTextColor(Color.WHITE);

        // Set Title
        titleView.setText(rating.getName());

        // LayoutParams
        RelativeLayout.LayoutParams RelativeLayout_LayoutParams_MESS_TITLE = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // addRule(Center (Both))
        RelativeLayout_LayoutParams_MESS_TITLE.addRule(RelativeLayout.CENTER_IN_PARENT);

        // addView()
        addView(titleView, RelativeLayout_LayoutParams_MESS_TITLE);
    }

    // Return rating
    public Rating getRating() {
        // This returns the same Rating instance, which setChecked mutates.
        return rating;
    }

    // Is Checked (Return rating)
    public boolean isChecked() {
        // The checked state is read from the rating; the view keeps no separate copy of it.
        return rating.isSet();
    }

    // setChecked (boolean b)
    public void setChecked(boolean b) {
        // Set rating status
        rating.setSet(b);
        // Set background color
        if(rating.isSet()) {
            // The 48/32 greys must match the colors that initialize derives from the hex values.
            setBackgroundColor(Color.rgb(48, 48, 48));
        }
        else {
            // An unset rating goes back to rgb(32, 32, 32), which is 0x202020.
            setBackgroundColor(Color.rgb(32, 32, 32));
        }
    }
}
