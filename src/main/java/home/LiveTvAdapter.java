/*
 * Binds live TV channels into rows showing a title and a logo, and passes the tapped GridItems to
 * the onChannelsClickListener. A deeplink item with a non-zero temp icon shows that drawable
 * resource. Otherwise, while DemoApplication.isEnabled() is true, a locked channel shows the lock
 * layout in place of the logo, and every other channel loads its logo from up to four remote
 * sources. The two loadImage overloads split that work: the first finds which sources an item has
 * and chains them as Runnables, and the second loads one URL and starts the next Runnable only
 * when it fails. The row count comes from the size passed in, not from the list.
 */
package home;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.demo.DemoApplication;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import iptv.IptvFragment;

import java.util.List;

import org.calribex.mobile.DatabaseHandler;
import org.calribex.mobile.Global;
import org.calribex.mobile.R;

import vod.GridItems;

public class LiveTvAdapter extends RecyclerView.Adapter<LiveTvAdapter.ItemHolder> {

    private Context mContext;
    private List<GridItems> liveTvContentList;
    private onChannelsClickListener mChannelListener;
    private Typeface typeface;
    /**
     * Number of rows shown. It must not exceed the list length, because each bound position is
     * read with get(position); a smaller value shows only the first size items.
     */
    int size;
    private DatabaseHandler databaseHandler;

    interface onChannelsClickListener {
        void onChannelClick(GridItems item);
    }

    public LiveTvAdapter(Context mContext, List<GridItems> liveTvContent, onChannelsClickListener mChannelLister, int size) {
        this.mContext = mContext;
        this.liveTvContentList = liveTvContent;
        this.mChannelListener = mChannelLister;
        this.size = size;
        // Font resource loaded once and applied to every title.
        typeface = ResourcesCompat.getFont(mContext, R.font.normal_font);
        databaseHandler = DemoApplication.getDatabaseHelper();

    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_home_live_tv_items, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(final ItemHolder holder, final int position) {
        holder.contentTitleText.setText( liveTvContentList.get(position).getTitle());
        holder.contentTitleText.setTypeface(typeface);
        // A recycled holder may come from a locked row: only a locked channel keeps the lock.
        holder.lnrChannelLogoLock.setVisibility(View.GONE);
        holder.contentImageView.setVisibility(View.VISIBLE);


        // Deeplink temp icons are fitted to the view's size; with fit(), Picasso waits until the
        // view has been measured before loading.
        if(liveTvContentList.get(position).isDeeplink() && liveTvContentList.get(position).getTempIcon()!= 0)
            Picasso.with(mContext).load(liveTvContentList.get(position).getTempIcon()).fit().into(holder.contentImageView);
        else if (DemoApplication.getInstance().isEnabled()) {
            if (IptvFragment.isChannelLocked(liveTvContentList.get(position).getId())) {
                holder.lnrChannelLogoLock.setVisibility(View.VISIBLE);
                holder.contentImageView.setVisibility(View.GONE);
            } else {
                holder.lnrChannelLogoLock.setVisibility(View.GONE);
                holder.contentImageView.setVisibility(View.VISIBLE);
                loadImage(holder, position);
            }
        } else {
            loadImage(holder, position);
        }

    }

    private void loadImage(final ItemHolder holder, int position) {
        // The hostname is only a default; a source whose flag stays false is never requested.
        String hostname = Global.getHostname();
        boolean haspreview = false;
        String preview = hostname;
        // The preview URL is taken only when both the banner and the preview fields are non-empty.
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
        // Sources are tried in order: preview, thumbnail, image URL, then channel icon. A later
        // source is requested only when the earlier one has failed to load. The preview skips the
        // cache-first pass.
        final String icon = channelicon, image = image_url, thumb = thumnbnail;
        // These copies are final because the lambdas below can capture only effectively final
        // locals, and the variables above are reassigned.
        final boolean hasicon = haschannelicon, hasimage = hasimgurl, hasthumb = hasthumnbnail;
        Runnable fromIcon = () -> { if (hasicon) loadImage(holder, icon, true, null); };
        Runnable fromImage = () -> { if (hasimage) loadImage(holder, image, true, fromIcon); else fromIcon.run(); };
        Runnable fromThumb = () -> { if (hasthumb) loadImage(holder, thumb, true, fromImage); else fromImage.run(); };
        // Example: no preview, empty thumbnail, image URL and channel icon set. haspreview is
        // false, so fromThumb runs, finds no thumbnail and runs fromImage, which loads the image
        // URL with fromIcon as next. Only if both passes for that URL fail does fromIcon load the
        // icon, with no next. With no source set, no request is made.
        if (haspreview) loadImage(holder, preview, false, fromThumb); else fromThumb.run();
    }

    /**
     * With trycache, the image is read first from Picasso's cache only (NetworkPolicy.OFFLINE) and
     * fetched from the network if that fails; when that fails too, next (if any) tries the
     * following source.
     */
    private void loadImage(final ItemHolder holder, String finalimageurl, boolean trycache, Runnable next) {
        // Offline first lets a cached copy show without a network round trip; a cache miss is
        // reported as an error and leads to the network request.
        if (trycache) {
            Picasso.with(mContext).load(finalimageurl).networkPolicy(NetworkPolicy.OFFLINE).placeholder(R.drawable.grey).error(R.drawable.grey).noFade().into(holder.contentImageView, new Callback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError() {
                    // Second pass with the default network policy, which may use the cache or the
                    // network.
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
            // Without trycache one request is made with the network allowed, as for the preview.
            Picasso.with(mContext).load(finalimageurl).placeholder(R.drawable.grey).error(R.drawable.grey).noFade().into(holder.contentImageView, new Callback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError() {
                    // In both paths next runs only after the last attempt for this URL has failed,
                    // so sources are never loaded in parallel.
                    if (next != null) next.run();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Uses the size given to the constructor rather than the list length.
        return size;
    }

    protected class ItemHolder extends RecyclerView.ViewHolder {
        ImageView contentImageView;
        ImageView channelLogoLock;
        TextView contentTitleText;
        /**
         * Container toggled against the logo view in onBindViewHolder, so only one of the two is
         * visible.
         */
        LinearLayout lnrChannelLogoLock;



        private ItemHolder(View itemView) {
            super(itemView);
            contentImageView = (ImageView) itemView.findViewById(R.id.channelLogo);
            channelLogoLock = (ImageView) itemView.findViewById(R.id.channelLogoLock);
            contentTitleText = (TextView) itemView.findViewById(R.id.channelname);
            lnrChannelLogoLock = (LinearLayout) itemView.findViewById(R.id.lnrChannelLogoLock);
            // The item is looked up at click time via getAdapterPosition, so it follows later
            // moves in the adapter; a row already removed (-1) ignores the tap.
            itemView.setOnClickListener(view -> {
                if (getAdapterPosition() != RecyclerView.NO_POSITION)
                    mChannelListener.onChannelClick(liveTvContentList.get(getAdapterPosition()));
            });
        }
    }
}
