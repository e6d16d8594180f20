/*
 * Supplies a grid with one cell per Integer in imarray and inflates grid_items3 afresh on every
 * getView call, showing that entry's drawable with the progress bar hidden. getItem returns the
 * resource id itself and getItemId returns the position.
 */
package vod;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import org.calribex.mobile.R;

/**
 * Grid of local drawable resources, one image per entry in imarray.
 */
public class DrawableGridAdapter extends BaseAdapter {
    private Context context;
    LayoutInflater inflater;

    ArrayList<Integer> imarray;
    public DrawableGridAdapter(Context context, ArrayList<Integer> imarray){
        this.context=context;
        this.imarray=imarray;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return imarray.size();
    }

    @Override
    public Object getItem(int position) {
        return imarray.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup){

        // This placeholder is always replaced by the inflated layout, and the convertView passed
        // in is never reused, so every cell that scrolls into view is inflated anew.
        View rowView = new View(context);
        final ViewHolder ViewHolder;

            ViewHolder =new ViewHolder();
            // With a null parent the layout root's own layout params are dropped, and the grid
            // applies its own.
            rowView=inflater.inflate(R.layout.grid_items3, null);
            ViewHolder.image=(ImageView) rowView.findViewById(R.id.icon);
            ViewHolder.progress=(ProgressBar)rowView.findViewById(R.id.progress);
            ViewHolder.title = (TextView)rowView.findViewById(R.id.titl);
        // Each entry must be a valid drawable resource id, or setImageResource fails.
        ViewHolder.image.setImageResource(imarray.get(position));
        // The progress bar is hidden because a local resource shows at once.
        ViewHolder.progress.setVisibility(View.GONE);
        return rowView;

    }


     /**
      * The holder lives only for one getView call; it is not stored as a view tag, so nothing
      * carries over between calls.
      */
     public class ViewHolder {
        ImageView image;
        ProgressBar progress;
        TextView title;
    }
}
