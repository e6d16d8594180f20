/*
 * Feeds a spinner from a list of GridItems, showing each entry as a single row with that item's
 * season text. The list is kept as given, not copied, so changes to it appear after
 * notifyDataSetChanged. Rows are recycled through a ViewHolder stored in each view's tag.
 */
package vod;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.calribex.mobile.R;

public class SpinnerAdapter extends BaseAdapter {
    private ArrayList<GridItems> gridItems;
    private Context context;
    String rating;

    public SpinnerAdapter(Context context, ArrayList<GridItems> gridItems) {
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
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        GridItems items = null;
        // Inflates the row and looks up the TextView only for a new row; recycled rows reuse the
        // holder from the tag.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.layout_spinner_item, parent, false);
            holder.title = convertView.findViewById(R.id.spinner_item_);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();
        items = gridItems.get(position);
        holder.title.setText(items.getSeason());
        return convertView;
    }

    static class ViewHolder {
        TextView title;
    }
}
