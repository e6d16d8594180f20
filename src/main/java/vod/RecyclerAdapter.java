/*
 * Drives a RecyclerView over GridItems with two row kinds. getItemViewType picks HEADER or OTHER
 * for each position, onCreateViewHolder turns that type into a layout and holder class, and
 * onBindViewHolder fills a row according to which holder class it receives. Header rows get fixed
 * text and a click listener on their image, while other rows show the item's title.
 */
package vod;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.calribex.mobile.R;

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * These are the only view types onCreateViewHolder handles; for any other value it returns
     * null.
     */
    private int HEADER = 0;
    private int OTHER = 1;
    private ArrayList<GridItems> gridItems;

    public RecyclerAdapter(ArrayList<GridItems> items, Context context) {
        this.context=context;
        gridItems = items;
    }

    @Override
    public int getItemViewType(int position) {
        // Any item that does not equal HEADER is given the OTHER type.
        if (gridItems.get(position).equals(HEADER)) {
            return HEADER;
        }

        return OTHER;
    }


    @Override
    public int getItemCount() {
        return gridItems.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The branch is chosen by the holder's class rather than by the view type, so it follows
        // the layout and holder pairing made in onCreateViewHolder.
        if (holder instanceof HeaderHolder) {
        HeaderHolder myHolder=(HeaderHolder)holder;
            // HeaderHolder rows always show the fixed text "Recommended", whatever item sits at that
            // position.
            myHolder.title.setText("Recommended");
            // Setting a listener makes the image clickable, but the listener's body does nothing.
            myHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        } else if (holder instanceof MyHolder) {
            MyHolder myHolder=(MyHolder) holder;
         myHolder.title.setText(gridItems.get(position).getTitle());
        }


    }

    /**
     * HEADER inflates grid_items into MyHolder, and OTHER inflates recycler_header into HeaderHolder.
     * The layout and holder pairing must match the view ids each holder looks up.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Based on the view type, return the respective ViewHolder object

        if (viewType == HEADER) {
            // attachToRoot is false so the row gets the RecyclerView's layout params while the
            // RecyclerView itself adds it to the list.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_items, parent, false);
            return new MyHolder(view);
        } else if (viewType == OTHER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_header, parent, false);
            return new HeaderHolder(view);
        }

        // Reached only for a view type other than HEADER or OTHER.
        return null;
    }

    public class MyHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView image;

        public MyHolder(View itemView) {
            super(itemView);
            // Views are looked up once when the holder is created; the layout must contain the
            // icon and title ids, or these fields stay null.
            image=(ImageView)itemView.findViewById(R.id.icon);
            title=(TextView)itemView.findViewById(R.id.title);

        }
    }

    public class HeaderHolder extends RecyclerView.ViewHolder {

        TextView title;
        ImageView image;

        public HeaderHolder(View itemView) {
            super(itemView);

            // The header layout must provide the image_forward and text ids, because
            // onBindViewHolder writes to both fields.
            image=(ImageView)itemView.findViewById(R.id.image_forward);
            title=(TextView)itemView.findViewById(R.id.text);

        }
    }
}
