/*
 * Binds live TV channels into grid cells showing a title and a logo, and hands the tapped
 * GridItems to the onChannelsClickListener. A deeplink item with a non-zero temp icon shows that
 * drawable resource. Otherwise, while DemoApplication.isEnabled() is true, locked channels show
 * the lock drawable and other cells are cleared; only when it is false are logos fetched from up
 * to four remote sources. onBindViewHolder finds which sources an item has and chains them as
 * Runnables, and loadImage loads one URL and runs the next Runnable only on failure. The row count
 * is the list's size.
 */
package home;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.demo.DemoApplication;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import iptv.IptvFragment;

import java.util.List;
import java.util.Locale;

import org.calribex.mobile.DatabaseHandler;
import org.calribex.mobile.Global;
import org.calribex.mobile.R;

import vod.GridItems;

public class LiveTvGridAdapter extends RecyclerView.Adapter<LiveTvGridAdapter.ItemHolder> {

    private Context mContext;
    private List<GridItems> liveTvContentList;
    private onChannelsClickListener mChannelListener;
    private Typeface typeface;
    private DatabaseHandler databaseHandler;

    interface onChannelsClickListener {
        void onChannelClick(GridItems item);
    }

    /**
     * The size argument is not stored; getItemCount uses the list length instead.
     */
    public LiveTvGridAdapter(Context mContext, List<GridItems> liveTvContent, onChannelsClickListener mChannelLister, int size) {
        this.mContext = mContext;
        this.liveTvContentList = liveTvContent;
        this.mChannelListener = mChannelLister;
        // The font is read from assets/fonts/dist.otf once per adapter; Locale.US keeps the
        // formatted path fixed whatever the device locale.
        typeface = Typeface.createFromAsset(mContext.getApplicationContext().getAssets(), String.format(Locale.US, "fonts/%s", "dist.otf"));
        databaseHandler = DemoApplication.getDatabaseHelper();

    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_home_live_tv_items_grid, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(final ItemHolder holder, final int position) {
        holder.contentTitleText.setText( liveTvContentList.get(position).getTitle());
        holder.contentTitleText.setTypeface(typeface);


        // A zero temp icon skips this branch even for a deeplink item.
        if(liveTvContentList.get(position).isDeeplink() && liveTvContentList.get(position).getTempIcon()!= 0)
            Picasso.with(mContext).load(liveTvContentList.get(position).getTempIcon()).into(holder.contentImageView);
        else {
            // When the lock feature is enabled, locked channels get the lock drawable and the others
            // no image, as a new row has, so a recycled row's image does not stay. Remote logos are
            // loaded only when the feature is off.
            if (DemoApplication.getInstance().isEnabled()) {
                if (IptvFragment.isChannelLocked(liveTvContentList.get(position).getId())) {
                    // The lock image goes through Picasso as well, so it replaces any request
                    // still pending for this view.
                    Picasso.with(mContext).load(R.drawable.ic_lock).into(holder.contentImageView);
                } else {
                    // Cancelling first keeps a pending load from an earlier bind of this holder
                    // from landing after the drawable is cleared.
                    Picasso.with(mContext).cancelRequest(holder.contentImageView);
                    holder.contentImageView.setImageDrawable(null);
                }
            } else {
                // The hostname is just a default; a source whose flag stays false is never
                // requested.
                String hostname = Global.getHostname();

                boolean haspreview = false;
                String preview = hostname;
                // The preview is chosen when both the banner and the preview fields are non-empty.
                if (liveTvContentList.get(position).getBanner() != null && !liveTvContentList.get(position).getBanner().isEmpty()
                        && liveTvContentList.get(position).getPreview() != null && !liveTvContentList.get(position).getPreview().isEmpty()) {
                    preview = liveTvContentList.get(position).getPreview();
                    haspreview = true;
                }
                boolean hasthumnbnail = false;
                String thumnbnail = hostname;
                if (liveTvContentList.get(position).getThumnbnail() != null && !liveTvContentList.get(position).getThumnbnail().isEmpty()) {
                    thumnbnail = liveTvContentList.get(position).getThumnbnail();
                    hasthumnbnail = true;
                }
                boolean hasimgurl = false;
                String image_url = hostname;
                if (liveTvContentList.get(position).getImage_url() != null && !liveTvContentList.get(position).getImage_url().isEmpty()) {
                    image_url = liveTvContentList.get(position).getImage_url();
                    hasimgurl = true;
                }
                boolean haschannelicon = false;
                String channelicon = hostname;
                if (liveTvContentList.get(position).getChannelicon() != null && !liveTvContentList.get(position).getChannelicon().isEmpty()) {
                    channelicon = liveTvContentList.get(position).getChannelicon();
                    haschannelicon = true;
                }

                // Try each available source in turn until one loads
                // Order is preview, thumbnail, image URL, channel icon. Each source is requested
                // only when the earlier one has failed to load. The preview goes straight to the
                // network, and the others try the cache first.
                final String icon = channelicon, image = image_url, thumb = thumnbnail;
                // Final copies, since the lambdas can capture only effectively final locals and
                // these variables were reassigned above.
                final boolean hasicon = haschannelicon, hasimage = hasimgurl, hasthumb = hasthumnbnail;
                Runnable fromIcon = () -> { if (hasicon) loadImage(holder, icon, true, null); };
                Runnable fromImage = () -> { if (hasimage) loadImage(holder, image, true, fromIcon); else fromIcon.run(); };
                Runnable fromThumb = () -> { if (hasthumb) loadImage(holder, thumb, true, fromImage); else fromImage.run(); };
                // Example: preview set, thumbnail empty, image URL set. The preview loads with
                // fromThumb as next. If it fails, fromThumb finds no thumbnail and runs fromImage,
                // which tries the image URL from the cache, then from the network, and on failure
                // runs fromIcon. With no source set, no request is made.
                if (haspreview) loadImage(holder, preview, false, fromThumb); else fromThumb.run();

            }
        }
    }


    /**
     * When the image fails to load, next (if any) tries the following source.
     */
    private void loadImage(final LiveTvGridAdapter.ItemHolder holder, String finalimageurl, boolean trycache, Runnable next) {
        // The first pass uses NetworkPolicy.OFFLINE, which reads only Picasso's cache; a miss is
        // reported as an error.
        if (trycache) {
            Picasso.with(mContext).load(finalimageurl).networkPolicy(NetworkPolicy.OFFLINE).placeholder(R.drawable.grey).error(R.drawable.grey).noFade().into(holder.contentImageView, new Callback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError() {
                    // The retry uses the default policy and may go to the network.
                    Picasso.with(mContext).load(finalimageurl).placeholder(R.drawable.grey).error(R.drawable.grey).noFade().into(holder.contentImageView, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                            if (next != null) next.run();
                        }
                    });
                }
            });
        } else {
            // Without trycache one request is made, as for the preview.
            Picasso.with(mContext).load(finalimageurl).placeholder(R.drawable.grey).error(R.drawable.grey).noFade().into(holder.contentImageView, new Callback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError() {
                    // next runs only after the final attempt for this URL fails, so only one
                    // source is in flight for each chain.
                    if (next != null) next.run();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Row count follows the list, so the list must not shrink without the adapter being
        // notified.
        return liveTvContentList.size();
    }

    protected class ItemHolder extends RecyclerView.ViewHolder {
        ImageView contentImageView;
        TextView contentTitleText;


        /**
         * Views are looked up once here and reused by every bind of this holder.
         */
        private ItemHolder(View itemView) {
            super(itemView);
            contentImageView = (ImageView) itemView.findViewById(R.id.channelLogo);
            contentTitleText = (TextView) itemView.findViewById(R.id.channelname);
            // Resolves the item at click time through getAdapterPosition, which is -1 for a row
            // that has been removed; such a tap is ignored.
            itemView.setOnClickListener(view -> {
                if (getAdapterPosition() != RecyclerView.NO_POSITION)
                    mChannelListener.onChannelClick(liveTvContentList.get(getAdapterPosition()));
            });
        }
    }
}
