/*
 * Binds a list of items to rows of layout_vod_items showing a title, artwork and an optional
 * playback progress bar. getView inflates a new row and a new ViewHolder on each call and sizes
 * the artwork from the screen width. It then starts a Picasso chain that falls back through other
 * image paths on failure. Finally it calls updateProgressbar, which shows or hides the bar using
 * lengths read through the database handler obtained from DemoApplication.
 */
package vod;

import android.content.Context;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.exoplayer2.demo.DemoApplication;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.calribex.mobile.DatabaseHandler;
import org.calribex.mobile.Global;
import org.calribex.mobile.R;

public class GenreAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<GridItems> griditems;

    String rate;
    private DatabaseHandler databaseHandler;
    public GenreAdapter(Context context, ArrayList<GridItems> gridItems) {
        this.context = context;
        griditems = gridItems;
        // The handler comes from DemoApplication, not from the given context.
        databaseHandler = DemoApplication.getDatabaseHelper();
    }

    @Override
    public int getCount() {
        return this.griditems.size();
    }

    @Override
    public Object getItem(int position) {
        return this.griditems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {

        LayoutInflater layoutInflater;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The passed-in view is not read. Each call inflates a fresh row and builds a holder that
        // is not stored as a tag.
        ViewHolder viewHolder = new ViewHolder();

        View rowview = layoutInflater.inflate(R.layout.layout_vod_items, parent, false);
        viewHolder.image = rowview.findViewById(R.id.icon);
        viewHolder.title = rowview.findViewById(R.id.titl);
        viewHolder.progress = rowview.findViewById(R.id.progress);

        final GridItems item = griditems.get(position);
        ViewGroup.LayoutParams params = viewHolder.image.getLayoutParams();

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Width is a third of the screen less toRemove divided by 2.5, computed as a double and
        // truncated by the cast. For widthPixels 1080: width 360, toRemove 180, 180 / 2.50 = 72.0,
        // so the image is 288 pixels wide.
        int width = metrics.widthPixels / 3;
        int toRemove = (metrics.widthPixels / 3) / 2;
        params.width = (int) (width - toRemove / 2.50);
        viewHolder.image.setLayoutParams(params);

        // The first request uses fit(), which waits until the ImageView is measured and scales the
        // image to that size. On failure, the same thumbnail is requested again without fit().
        // After that come thumbnail2 and then image_url, each resized to 480 by 720 only when
        // larger and then center cropped.
        Picasso.with(context).load("https://" + Global.getHostname() + item.getThumnbnail())
                .fit()
                .placeholder(R.drawable.grey)
                .error(R.drawable.grey)
                .into(viewHolder.image, new com.squareup.picasso.Callback() {
                            public void onSuccess() {
                            }

                            public void onError() {
                                Picasso.with(context).load("https://" + Global.getHostname() + item.getThumnbnail())
                                        .placeholder(R.drawable.grey)
                                        .error(R.drawable.grey)
                                        .into(viewHolder.image, new com.squareup.picasso.Callback() {
                                                    public void onSuccess() {
                                                    }
                                                    public void onError() {
                                                        Picasso.with(context).load("https://" + Global.getHostname() + item.getThumbnail2()).resize(480, 720).onlyScaleDown()
                                                                .centerCrop().placeholder(R.drawable.grey)
                                                                .error(R.drawable.grey).into(viewHolder.image, new com.squareup.picasso.Callback() {
                                                                    public void onError() {
                                                                        // The final request has no callback, so if it fails
                                                                        // the grey error drawable stays in place.
                                                                        Picasso.with(context).load("https://" + Global.getHostname() + item.getImage_url())
                                                                                .resize(480, 720).onlyScaleDown().centerCrop()
                                                                                .placeholder(R.drawable.grey)
                                                                                .error(R.drawable.grey).into(viewHolder.image);
                                                                    }

                                                                    public void onSuccess() {
                                                                    }
                                                                });
                                                    }
                                                }
                                        );
                            }
                        }
                );
        // The normal_font resource is fetched through ResourcesCompat for every row.
        Typeface typeface = ResourcesCompat.getFont(context, R.font.normal_font);
        viewHolder.title.setTypeface(typeface);
        viewHolder.title.setText(item.getTitle());
        
        // The check covers a layout with no view of that id, where findViewById returns null.
        if (viewHolder.progress != null) {
            updateProgressbar(viewHolder, item);
        }
        return rowview;
    }

    /**
     * The bar is shown only when both stored values are present, non-empty and not the string 0. A
     * position of 0 hides the bar. Any exception raised in the block is swallowed, including
     * NumberFormatException from parseInt, and the visibility stays as last set.
     */
    private void updateProgressbar(ViewHolder viewHolder, GridItems item)
    {
        try
        {
            String totalLength = databaseHandler.getTotalLength(item.getId(), Global.getUser().getServerUsername());
            String lastPos = databaseHandler.getLastPosition(item.getId(), Global.getUser().getServerUsername());

            if (lastPos != null && totalLength != null
                    && lastPos.length() > 0 && totalLength.length() > 0
                    && !lastPos.equalsIgnoreCase("0") && !totalLength.equalsIgnoreCase("0"))
            {
                viewHolder.progress.setVisibility(View.VISIBLE);

                // setProgress clamps to the current max, so max is set first; a total of 5400 with
                // a position of 1200 fills about 22 percent.
                viewHolder.progress.setMax(Integer.parseInt(totalLength));
                viewHolder.progress.setProgress(Integer.parseInt(lastPos));

            }  else {
                viewHolder.progress.setVisibility(View.GONE);
            }
        }
        catch (Exception e)
        {

        }
    }


    /**
     * Here the holder lives only for one getView call and is never attached to the row.
     */
    public class ViewHolder {
        TextView title;
        ImageView image;

        ProgressBar progress;
    }

}
