/*
 * Adapts a list of GridItems into views built from the channel_items layout. Each view shows the
 * item's title with double quotes removed, its image loaded through Picasso, and a font loaded
 * from assets. Item ids are simply the positions.
 */
package vod;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.calribex.mobile.R;

public class VodContentAdapter extends BaseAdapter{

    private Context context;
    private ArrayList<GridItems> gridItems;



    /**
     * Holds the caller's list by reference, so changes to it appear after notifyDataSetChanged.
     */
    public  VodContentAdapter(Context context, ArrayList<GridItems> gridItems) {
        this.context = context;
        this.gridItems = gridItems;
    }

    @Override
    public int getCount() {
        return gridItems.size();
    }

    @Override
    public Object getItem(int position) {
        return gridItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View mView, ViewGroup parent) {

        View gridView;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A view is inflated only when the grid offers no recycled one, and it is inflated without
        // a parent.
        if (mView == null) {
            gridView = new View(context);

            gridView = inflater.inflate(R.layout.channel_items, null);
        } else {
            gridView = mView;
        }

        // Bind on every call so recycled rows show the current item
        TextView channelname=(TextView)gridView.findViewById(R.id.channelname);
        ImageView channellogo=(ImageView)gridView.findViewById(R.id.channelLogo);

        // Every double quote is stripped, so a title of "News" in quotes shows as News.
        channelname.setText(gridItems.get(position).getTitle().replace("\"",""));

        if(gridItems.get(position).getImage_url()!=null)
        {
            Picasso.with(context)
                    .load(gridItems.get(position).getImage_url())
                    .fit()
                    .centerCrop()
                    .into(channellogo);

        } else {
            // Cancelling any pending load stops an earlier request for this recycled view from
            // drawing over it, and the image is then cleared.
            Picasso.with(context).cancelRequest(channellogo);
            channellogo.setImageDrawable(null);
        }
        // The font file is read from assets on every bind.
        channelname.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/DistProTh.otf"));

        return gridView;
    }
}
