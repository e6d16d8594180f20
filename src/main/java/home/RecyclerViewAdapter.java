/*
 * Binds VOD items into grid cells that show a title in a custom font and either a thumbnail or a
 * lock overlay. The overlay is chosen by comparing the app's rating id with the item's rating
 * level from the database. Images load through a chain of Picasso requests, each started from the
 * previous one's error callback. Every URL is built from Global's hostname. A tap on a cell passes
 * the item at the holder's current position to the onTvShowClickListener given to the constructor.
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
import com.squareup.picasso.Picasso;

import java.util.List;

import org.calribex.mobile.DatabaseHandler;
import org.calribex.mobile.Global;
import org.calribex.mobile.R;

import vod.GridItems;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ItemHolder> {

    /**
     * Receives the item a user tapped; the owner passes an implementation to the constructor.
     */
    interface onTvShowClickListener {
        void onTvShowClick(GridItems tvShow);
    }
    
    /**
     * Held by reference; getItemCount and each bind read this list directly.
     */
    private List<GridItems> vodContentList;
    private Context mContext;
    private onTvShowClickListener mTvShowListener;
    private Typeface typeface;
    private DatabaseHandler databaseHandler;

    protected RecyclerViewAdapter(Context context, List<GridItems> tvList, onTvShowClickListener tvShowListener) {
        this.mContext = context;
        this.vodContentList = tvList;
        this.mTvShowListener = tvShowListener;
        // The font lookup can yield null, which is why onBindViewHolder checks it before applying
        // it.
        typeface = ResourcesCompat.getFont(context, R.font.normal_font);
        databaseHandler= DemoApplication.getDatabaseHelper();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View matrixView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_vod_items, parent, false);
        return new ItemHolder(matrixView);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, final int position) {

        holder.contentTitleText.setText(vodContentList.get(position).getTitle());

        if (typeface!=null) {
            holder.contentTitleText.setTypeface(typeface);
        }
        // The rating comparison runs only when the app reports the check as enabled and the item
        // has a rating; every other case shows the image.
        if(DemoApplication.getInstance().isEnabled()&& vodContentList.get(position)!=null&& vodContentList.get(position).getRated()!=null) {
            // The database turns the item's rating into a level string that is parsed as an int.
            // With rating id 3 and level 5, 3 <= 5 shows the lock and hides the image without
            // loading it; with rating id 6 and level 5, the image is shown and loaded.
            if (DemoApplication.getInstance().getRatingId() <= Integer.parseInt(databaseHandler.getRatingLevel(vodContentList.get(position).getRated()))) {
                holder.lnrChannelLogoLock.setVisibility(View.VISIBLE);
                holder.contentimageView.setVisibility(View.GONE);

            } else {
                holder.lnrChannelLogoLock.setVisibility(View.GONE);
                holder.contentimageView.setVisibility(View.VISIBLE);
                loadImageWithPicasso(holder, position);
            }
        }else {
            // A recycled holder may still show the lock of a previous item
            holder.lnrChannelLogoLock.setVisibility(View.GONE);
            holder.contentimageView.setVisibility(View.VISIBLE);
            loadImageWithPicasso(holder, position);
        }

    }


    private void loadImageWithPicasso(ItemHolder holder, int position){
        String thumnail = Global.getHostname();
        if(vodContentList.get(position).getThumnbnail()!=null && !vodContentList.get(position).getThumnbnail().isEmpty()){
            thumnail = "https://"+Global.getHostname()+vodContentList.get(position).getThumnbnail();
        }
        String thumnail2 = Global.getHostname();
        if(vodContentList.get(position).getThumbnail2()!=null && !vodContentList.get(position).getThumbnail2().isEmpty()){
            thumnail2 = "https://"+Global.getHostname()+vodContentList.get(position).getThumbnail2();
        }
        String image = Global.getHostname();
        if(vodContentList.get(position).getImage_url()!=null && !vodContentList.get(position).getImage_url().isEmpty()){
            image = "https://"+Global.getHostname()+vodContentList.get(position).getImage_url();
        }

        // Final copies let the nested anonymous callbacks use the URLs.
        final String finalthumnail = thumnail;
        final String finalthumnail2 = thumnail2;
        final String finalimage = image;
        // On each failure, fall back to the next image source
        Picasso
                .with(mContext)
                .load(thumnail)
                .placeholder(R.drawable.grey)
                .error(R.drawable.grey)
                .into(holder.contentimageView, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {
                        // The first fallback loads the same thumbnail URL again, so the thumbnail
                        // is tried twice before thumbnail2 and image_url.
                        Picasso
                                .with(mContext)
                                .load(finalthumnail)
                                .placeholder(R.drawable.grey)
                                .error(R.drawable.grey)
                                .into(holder.contentimageView, new com.squareup.picasso.Callback() {
                                    @Override
                                    public void onSuccess() {

                                    }

                                    @Override
                                    public void onError() {
                                        // Third attempt, using the second thumbnail path or the
                                        // bare hostname.
                                        Picasso
                                                .with(mContext)
                                                .load(finalthumnail2)
                                                .placeholder(R.drawable.grey)
                                                .error(R.drawable.grey)
                                                .into(holder.contentimageView, new com.squareup.picasso.Callback() {
                                                    @Override
                                                    public void onSuccess() {

                                                    }

                                                    @Override
                                                    public void onError() {
                                                        // Last attempt, using image_url, with no callback;
                                                        // if it fails the grey error drawable stays in the
                                                        // cell.
                                                        Picasso
                                                                .with(mContext)
                                                                .load(finalimage)
                                                                .placeholder(R.drawable.grey)
                                                                .error(R.drawable.grey)
                                                                .into(holder.contentimageView);
                                                    }
                                                });
                                    }
                                });
                    }
                });
    }

    @Override
    public int getItemCount() {
        // Counts the current list directly, so it reflects any change made to the list the caller
        // passed in.
        return vodContentList.size();
    }

    /**
     * Caches the cell's views once per holder; binding only toggles the visibility of the lock
     * container and the image view.
     */
    protected class ItemHolder extends RecyclerView.ViewHolder {
        ImageView contentimageView,channelLogoLock;
        TextView contentTitleText;
        LinearLayout lnrChannelLogoLock;
        private ItemHolder(View itemView) {
            super(itemView);

            contentimageView = (ImageView) itemView.findViewById(R.id.icon);
            channelLogoLock = (ImageView) itemView.findViewById(R.id.channelLogoLock);
            contentTitleText = (TextView) itemView.findViewById(R.id.titl);
            lnrChannelLogoLock=(LinearLayout) itemView.findViewById(R.id.lnrChannelLogoLock);
            // The position is read at click time rather than bind time, so a holder reused for
            // another row reports the item it currently shows; a removed row (-1) ignores the tap.
            itemView.setOnClickListener(view -> {
                if (getAdapterPosition() != RecyclerView.NO_POSITION)
                    mTvShowListener.onTvShowClick(vodContentList.get(getAdapterPosition()));
            });
        }
    }
}
