/*
 * Places one horizontal LinearLayout inside the scroll view and rebuilds it from the adapter in
 * fill. fill runs on setAdapter and whenever the registered DataSetObserver reports a change or an
 * invalidation. Each item view gets its own click listener, which forwards the tap to the stored
 * OnItemClickListener at click time, so the listener can be set before or after the adapter.
 */
package vod;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A row of an adapter's items that scrolls sideways (the on-demand rows): every item's view is
 * laid out in one line, rebuilt when the adapter's data changes, and a tap on an item reaches the
 * item click listener with its position.
 */
public class HorizontalView extends HorizontalScrollView {

    private final LinearLayout row;
    private ListAdapter adapter;
    private AdapterView.OnItemClickListener onItemClickListener;
    /**
     * The observer is a single kept instance so that setAdapter can unregister it from the old
     * adapter; otherwise changes in the old adapter would keep rebuilding this row.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }

        @Override
        public void onInvalidated() {
            fill();
        }
    };

    public HorizontalView(Context context) {
        this(context, null);
    }

    public HorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // A HorizontalScrollView holds a single child, so every item goes into this row rather
        // than into the scroll view itself.
        addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        fill();
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    private void fill() {
        // Each rebuild throws away all item views and asks the adapter for new ones with a null
        // convertView, so nothing is recycled: a row of n items costs n getView calls on every
        // change.
        row.removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            final View item = adapter.getView(i, null, row);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        // The AdapterView argument is null because this row is not an AdapterView,
                        // so listeners get only the view, position and id; the id comes from
                        // whatever adapter is set at the moment of the click.
                        onItemClickListener.onItemClick(null, item, position, adapter.getItemId(position));
                    }
                }
            });
            row.addView(item);
        }
    }
}
