/*
 * Grid adapter that shows one channel per cell: its name, and either a logo loaded with Picasso or
 * a lock panel when parental control blocks the channel's rating. The rating string given to the
 * constructor is compared as an integer against the level DatabaseHandler returns for each item's
 * rating.
 */
package vod;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.demo.DemoApplication;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

import org.calribex.mobile.DatabaseHandler;
import org.calribex.mobile.Global;
import org.calribex.mobile.R;

public class ChannelAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<GridItems> gridItems;

    String rating;
    DatabaseHandler handler;
    /**
     * rating may be null, which turns the lock check off; when set, it must parse as an integer.
     */
    public ChannelAdapter(Context c, ArrayList<GridItems> gridItems,String rating) {
        this.context=c;
        this.gridItems=gridItems;
        this.rating = rating;

        handler = DatabaseHandler.getHelper(context);
    }

    @Override
    public int getCount() {
        return gridItems.size();
    }

    @Override
    public Object getItem(int i) {
        return gridItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View gridview;

        LayoutInflater inflater =(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A recycled cell is reused as is; only a missing one is inflated from channel_items.
        if (view==null){

            gridview = new View(context);
            gridview= inflater.inflate(R.layout.channel_items,null);
        }else {
            gridview=view;
        }

            TextView title = (TextView) gridview.findViewById(R.id.channelname );
            ImageView imageView = (ImageView) gridview.findViewById(R.id.channelLogo);
            LinearLayout lnrChannelLogoLock = (LinearLayout) gridview.findViewById(R.id.lnrChannelLogoLock);
            GridItems item = gridItems.get(i);
            title.setText(item.getTitle());


            // The cell is locked when parental control is enabled and the limit is at or below the
            // item's level: with rating "3" and a level of "5", 3 <= 5 hides the logo and shows
            // the lock. A non-numeric value on either side throws NumberFormatException.
            if (rating != null && DemoApplication.getInstance().isEnabled() && Integer.parseInt(rating) <= Integer.parseInt(handler.getRatingLevel(item.getRated()))){
                imageView.setVisibility(View.GONE);
                lnrChannelLogoLock.setVisibility(View.VISIBLE);
            }else{
                imageView.setVisibility(View.VISIBLE);
                lnrChannelLogoLock.setVisibility(View.GONE);
                // With OFFLINE, Picasso serves the logo only from its cache, so an uncached logo
                // shows the grey error drawable; the path from getImage_url is appended directly
                // after the hostname.
                Picasso.with(context).load("https://" + Global.getHostname()+item.getImage_url()).fit().centerCrop()
                        .placeholder(R.drawable.grey)
                        .networkPolicy(NetworkPolicy.OFFLINE)
                        .error(R.drawable.grey)
                        .into(imageView);
            }



            // The dist.otf typeface is created from assets again on every getView call.
            Typeface tf=Typeface.createFromAsset(context.getApplicationContext().getAssets(), String.format(Locale.US, "fonts/%s", "dist.otf"));
            title.setTypeface(tf);

        return gridview;
    }
}
