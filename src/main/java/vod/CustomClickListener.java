/*
 * Callbacks for grid clicks carrying an id with item and episode lists, a dialog trigger, and a
 * URL click.
 */
package vod;

import java.util.ArrayList;

public interface CustomClickListener {

    void Customclick(int id, ArrayList<GridItems> gridItems, ArrayList<GridItems> episodesList);
    void showDialog();

    interface onAdapterItemClick {
        void onClickItems(String url);
    }
}
