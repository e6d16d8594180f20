/*
 * Supplies the rows of a channel list, one ChannelItem per row. Each row shows the titles of the
 * item's first one or two programmes from getIptvChannelsList. It also loads the channel icon,
 * falling back to the first programme's thumbnail when that load fails. Tapping a title packs that
 * programme's fields into a Bundle under the keys TvGuideDetailFragment reads. That fragment is
 * then added over R.id.frame on the back stack, so its back controls return here.
 */
package epg;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

import org.calribex.mobile.Global;
import org.calribex.mobile.R;

import vod.ChannelItem;

public class TvGuideListAdapter extends BaseAdapter {
    int lastPos=-1;
    private ArrayList<ChannelItem> showsArrayList;
    /**
     * Kept for its support fragment manager, which the title click handlers use to open the detail
     * fragment.
     */
    FragmentActivity activity;

    public TvGuideListAdapter(FragmentActivity activity, Context context, ArrayList<ChannelItem> showsArrayList) {
        this.activity = activity;
        this.showsArrayList = showsArrayList;
    }

    @Override
    public int getCount() {
        return showsArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return showsArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id, so ids follow list order rather than channel
        // identity.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder viewHolder;
        View view = convertView;
        final Context context = parent.getContext();

        // A new row inflates the layout and caches its views in a ViewHolder tag. A recycled row
        // reuses that holder, so every field below must be reset for the new position.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.layout_tv_shows, parent, false);
            viewHolder.showName = (TextView) view.findViewById(R.id.show_title);
            viewHolder.showName2 = (TextView) view.findViewById(R.id.show_title2);
            viewHolder.showIcon = (ImageView) view.findViewById(R.id.show_icon);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if(showsArrayList.size()>0) {
            final ChannelItem channelItem = showsArrayList.get(position);

            // The typeface is created from assets/fonts/dist.otf on every getView call and applied
            // to both title views.
            Typeface mTypeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), String.format(Locale.US, "fonts/%s", "dist.otf"));
            viewHolder.showName.setTypeface(mTypeface);
            viewHolder.showName2.setTypeface(mTypeface);
            // With two or more programmes, indexes 0 and 1 are shown and any others are not. With
            // one programme a blank title shows to_be_announced, and with none the row shows
            // to_be_announced too.
            if (showsArrayList.get(position).getIptvChannelsList().size()>1) {
                viewHolder.showName2.setVisibility(View.VISIBLE);
                viewHolder.showName.setText(showsArrayList.get(position).getIptvChannelsList().get(0).getTitle());
                viewHolder.showName2.setText(showsArrayList.get(position).getIptvChannelsList().get(1).getTitle());
            } else {
                viewHolder.showName2.setVisibility(View.GONE);
                if (!channelItem.getIptvChannelsList().isEmpty() && channelItem.getIptvChannelsList().get(0).getTitle() != null && !channelItem.getIptvChannelsList().get(0).getTitle().trim().equals("")) {
                    viewHolder.showName.setText(channelItem.getIptvChannelsList().get(0).getTitle());
                    viewHolder.showName2.setVisibility(View.GONE);
                } else {
                    viewHolder.showName.setText(R.string.to_be_announced);
                    viewHolder.showName2.setVisibility(View.GONE);

                }
            }
            // An empty channel icon loads Global.getHostname() instead. Grey is the placeholder
            // and error image, and on error a second load tries the first programme's thumbnail.
            Picasso.with(context).load(!channelItem.getChannelicon().isEmpty() ? channelItem.getChannelicon() : Global.getHostname()).fit().centerCrop()
                    .placeholder(R.drawable.grey).error(R.drawable.grey).into(viewHolder.showIcon, new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError() {
                    Picasso.with(context).load(!channelItem.getIptvChannelsList().isEmpty() && !channelItem.getIptvChannelsList().get(0).getThumnbnail().isEmpty() ? channelItem.getIptvChannelsList().get(0).getThumnbnail() : Global.getHostname()).fit().centerCrop()
                            .placeholder(R.drawable.grey).error(R.drawable.grey).into(viewHolder.showIcon);
                }
            });
            // Listeners are reattached on each bind, so a recycled row opens the programme at its
            // current position. The programme list is checked for emptiness before index 0 is
            // read.
            viewHolder.showName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (showsArrayList != null && showsArrayList.size()>0 && !showsArrayList.get(position).getIptvChannelsList().isEmpty()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("Id", showsArrayList.get(position).getIptvChannelsList().get(0).getId());
                        bundle.putString("showname", showsArrayList.get(position).getIptvChannelsList().get(0).getTitle());
                        bundle.putString("showDetail", showsArrayList.get(position).getIptvChannelsList().get(0).getDescription());
                        // Start and end times are stored as strings and parsed to long seconds. A
                        // non-numeric value throws NumberFormatException from the click.
                        bundle.putLong("showTime", Long.parseLong(showsArrayList.get(position).getIptvChannelsList().get(0).getTime()));
                        bundle.putLong("endTime", Long.parseLong(showsArrayList.get(position).getIptvChannelsList().get(0).getEndTime()));
                        bundle.putString("showImage", showsArrayList.get(position).getIptvChannelsList().get(0).getImage_url());
                        bundle.putString("channelIcon", showsArrayList.get(position).getIptvChannelsList().get(0).getChannelicon());
                        TvGuideDetailFragment tvGuideDetailFragment = new TvGuideDetailFragment();
                        tvGuideDetailFragment.setArguments(bundle);
                        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                        // add keeps the list fragment underneath, and addToBackStack lets the
                        // detail fragment's popBackStackImmediate return to it.
                        transaction.add(R.id.frame, tvGuideDetailFragment);
                        transaction.addToBackStack(null);
                        transaction.commit();
                    }
                }
            });
            // showName2 is visible only when at least two programmes exist, so this handler reads
            // index 1 without another size check.
            viewHolder.showName2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (showsArrayList != null && showsArrayList.size()>0) {
                        Bundle bundle = new Bundle();
                        bundle.putString("Id", showsArrayList.get(position).getIptvChannelsList().get(1).getId());
                        bundle.putString("showname", showsArrayList.get(position).getIptvChannelsList().get(1).getTitle());
                        bundle.putString("showDetail", showsArrayList.get(position).getIptvChannelsList().get(1).getDescription());
                        bundle.putLong("showTime", Long.parseLong(showsArrayList.get(position).getIptvChannelsList().get(1).getTime()));
                        bundle.putLong("endTime", Long.parseLong(showsArrayList.get(position).getIptvChannelsList().get(1).getEndTime()));
                        bundle.putString("showImage", showsArrayList.get(position).getIptvChannelsList().get(1).getImage_url());
                        bundle.putString("channelIcon", showsArrayList.get(position).getIptvChannelsList().get(1).getChannelicon());
                        TvGuideDetailFragment tvGuideDetailFragment = new TvGuideDetailFragment();
                        tvGuideDetailFragment.setArguments(bundle);
                        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                        transaction.add(R.id.frame, tvGuideDetailFragment);
                        transaction.addToBackStack(null);
                        transaction.commit();
                    }
                }
            });
        }
        return view;
    }

    /**
     * Caches the three row views so recycled rows skip findViewById.
     */
    public class ViewHolder {
        TextView showName;
        TextView showName2;
        ImageView showIcon;
    }
}
