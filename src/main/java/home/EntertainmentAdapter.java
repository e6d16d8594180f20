/*
 * Binds a list of GridItems into entertainment rows. Each row shows the item title in a font
 * loaded from the app's assets and, when the item has a non-zero temp icon, that drawable resource
 * loaded through Picasso. A tap looks up the row's item and passes its URL to the
 * entertainmentItemClickListener given to the constructor.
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
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Locale;

import org.calribex.mobile.DatabaseHandler;
import org.calribex.mobile.R;

import vod.GridItems;

public class EntertainmentAdapter extends RecyclerView.Adapter<EntertainmentAdapter.ItemHolder> {


    private Context mContext;
    private List<GridItems> liveTvContentList;

    /**
     * Callback that receives the URL of the tapped item.
     */
    interface entertainmentItemClickListener {
        void onEntertainmentItemClick(String url);
    }

    entertainmentItemClickListener mEntertainmentItemClickListener;
    private Typeface typeface;
    private DatabaseHandler databaseHandler;

    public EntertainmentAdapter(Context mContext, List<GridItems> liveTvContentList, entertainmentItemClickListener mEntertainmentItemClickListener) {
        this.mContext = mContext;
        this.liveTvContentList = liveTvContentList;
        this.mEntertainmentItemClickListener = mEntertainmentItemClickListener;
        // The typeface is created once per adapter from assets/fonts/dist.otf; Locale.US keeps the
        // formatted path the same whatever the device's default locale.
        typeface = Typeface.createFromAsset(mContext.getApplicationContext().getAssets(), String.format(Locale.US, "fonts/%s", "dist.otf"));
        databaseHandler = DemoApplication.getDatabaseHelper();

    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_entertainment_item, parent, false);

        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(final ItemHolder holder, final int position) {
        holder.contentTitleText.setText( liveTvContentList.get(position).getTitle());
        holder.contentTitleText.setTypeface(typeface);

        // A zero temp icon starts no image load for this row.
        if(liveTvContentList.get(position).getTempIcon()!= 0)
            Picasso.with(mContext).load(liveTvContentList.get(position).getTempIcon()).into(holder.contentImageView);


    }



    @Override
    public int getItemCount() {
        // Row count follows the list's current size, so the list must not shrink without the
        // adapter being notified.
        return liveTvContentList.size();
    }

    protected class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView contentImageView;
        TextView contentTitleText;

        /**
         * Views are looked up once here and reused for every later bind of this holder.
         */
        private ItemHolder(View itemView) {
            super(itemView);
            contentImageView = (ImageView) itemView.findViewById(R.id.channelLogo);
            contentTitleText = (TextView) itemView.findViewById(R.id.channelname);
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition is read at click time so it reflects moves made after binding. It
            // is -1 if the row has been removed, and such a tap is ignored.
            if (getAdapterPosition() != RecyclerView.NO_POSITION)
                mEntertainmentItemClickListener.onEntertainmentItemClick(liveTvContentList.get(getAdapterPosition()).getUrl());


        }
    }
}
