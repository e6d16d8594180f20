package vod;

import android.content.Context;

import java.util.ArrayList;

/**
 * The on-demand home's TV shows row: its items drawn like the other rows (artwork, rating lock,
 * watch progress).
 */
public class TvShowAdapter extends GridAdapter {

    public TvShowAdapter(Context context, ArrayList<GridItems> gridItems, int rating) {
        super(context, gridItems, rating);
    }
}
