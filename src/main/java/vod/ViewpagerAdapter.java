/*
 * Creates each page on demand in instantiateItem from the current items list, showing either the
 * lock drawable or a Picasso load, and removes it again in destroyItem. refreshAdapter swaps the
 * list, and because getItemPosition always answers POSITION_NONE, the pager rebuilds every page
 * instead of keeping stale ones. A tap passes the page position and the list to the
 * CustomClickListener.
 */
package vod;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;

import com.google.android.exoplayer2.demo.DemoApplication;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.calribex.mobile.DatabaseHandler;
import org.calribex.mobile.Global;
import org.calribex.mobile.R;

/**
 * The on-demand carousel's pages: one wide picture (image_url, a host-relative path) for each
 * item, the lock instead while parental control locks the item's rating at the given rating id;
 * a tap hands the item's position and the list to the listener.
 */
public class ViewpagerAdapter extends PagerAdapter {

    private final CustomClickListener listener;
    private final Context context;
    /**
     * Not final because refreshAdapter replaces it; a null list counts as zero pages.
     */
    private ArrayList<GridItems> items;
    /**
     * The user's rating threshold: an item is locked when this value is at most the item's rating
     * level.
     */
    private final int ratingId;

    public ViewpagerAdapter(CustomClickListener listener, Context context, ArrayList<GridItems> items,
                            FragmentActivity activity, int ratingId) {
        this.listener = listener;
        this.context = context;
        this.items = items;
        this.ratingId = ratingId;
    }

    public void refreshAdapter(ArrayList<GridItems> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_advertisement_banner, container, false);
        ImageView image = view.findViewById(R.id.channelLogo);
        GridItems item = items.get(position);
        // The lock shows only when rated is non-null, parental control is enabled and ratingId is
        // not above the level looked up for that rating; for example, ratingId 3 against level 4
        // locks the item, while against level 2 the picture shows. The level string must parse as
        // an int, or parseInt throws.
        if (item.getRated() != null && DemoApplication.getInstance().isEnabled()
                && ratingId <= Integer.parseInt(DatabaseHandler.getHelper(context).getRatingLevel(item.getRated()))) {
            image.setImageResource(R.drawable.ic_lock);
        } else {
            Picasso.with(context).load("https://" + Global.getHostname() + item.getImage_url())
                    .placeholder(R.drawable.grey).error(R.drawable.grey).into(image);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is fixed when the page is created, while items is read at click time,
                // so after refreshAdapter the listener gets the new list, and the rebuilt pages
                // have positions that match it.
                listener.Customclick(position, items, null);
            }
        });
        // The view has to be added to the container and then returned, because isViewFromObject
        // matches the page by identity.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
