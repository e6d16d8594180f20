/*
 * Grid adapter for content items that shows each title with either a poster or a lock panel, plus
 * a watch-progress bar. Rows are inflated once and recycled through a ViewHolder stored as the
 * view tag. Posters load through a Glide chain that falls back from the first thumbnail to the
 * second, then to the image URL. Progress is read from DatabaseHandler on a worker thread and
 * applied on the UI thread, which needs the context to be an Activity.
 */
package vod;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.exoplayer2.demo.DemoApplication;

import java.util.ArrayList;

import org.calribex.mobile.DatabaseHandler;
import org.calribex.mobile.Global;
import org.calribex.mobile.R;

public class ContentAdapter extends BaseAdapter {


    private LayoutInflater inflater;
    private Context context;
    private ArrayList<GridItems> gridItems;

    /**
     * Parental limit compared with each item's rating level; an item is locked when this is at or
     * below that level.
     */
    private int rating;

    private DatabaseHandler handler;

    public ContentAdapter(Context c, ArrayList<GridItems> gridItems, int rating) {
        this.context = c;
        this.gridItems = gridItems;
        this.rating = rating;
        handler = DatabaseHandler.getHelper(context);
        // getView needs a non-null context, since the inflater only exists when one was given.
        if (context != null) {
            inflater = LayoutInflater.from(this.context);
        }


    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid shows no rows.
        return gridItems != null ? gridItems.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return gridItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Rows are inflated once and recycled through a ViewHolder stored as the view tag.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View gridview;
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            gridview = inflater.inflate(R.layout.channel_items, parent, false);

            holder.title = (TextView) gridview.findViewById(R.id.channelname);
            holder.image = (ImageView) gridview.findViewById(R.id.channelLogo);
            holder.progress = (ProgressBar) gridview.findViewById(R.id.progress);
            holder.lnrChannelLogoLock = (LinearLayout) gridview.findViewById(R.id.lnrChannelLogoLock);
            // The width is set to WRAP_CONTENT once, at inflation; recycled rows keep it.
            ViewGroup.LayoutParams layoutParams = holder.image.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.image.setLayoutParams(layoutParams);


            gridview.setTag(holder);

        } else {
            // The tag set at inflation holds the ViewHolder, so recycled rows skip findViewById.
            holder = (ViewHolder) convertView.getTag();
            gridview = convertView;
        }


        {
            final GridItems item = gridItems.get(position);
            try {
                // Double quotes are stripped and whitespace trimmed; a null title jumps straight
                // to the catch and skips the image step.
                holder.title.setText(item.getTitle().replace("\"","").trim());
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_in_animation);
                // Locked only when the item has a rating, the limit is at or below its level, and
                // parental control is enabled; with limit 3 and level 5 the poster is hidden. A
                // non-numeric level throws NumberFormatException, which is caught below.
                if (item.getRated() != null && rating <= Integer.parseInt(handler.getRatingLevel(item.getRated())) && DemoApplication.getInstance().isEnabled()) {
                        holder.lnrChannelLogoLock.setVisibility(View.VISIBLE);
                        holder.image.setVisibility(View.GONE);


                    } else {
                        holder.lnrChannelLogoLock.setVisibility(View.GONE);
                        holder.image.setVisibility(View.VISIBLE);

                        // try the thumbnail first, then the second thumbnail, then the image url
                        Glide.with(context).load("https://" + Global.getHostname() + item.getThumnbnail()).diskCacheStrategy(DiskCacheStrategy.ALL)
                                .error(R.drawable.grey)
                                .dontAnimate()
                                .placeholder(R.drawable.grey)
                                .listener(new RequestListener<String, GlideDrawable>() {
                                    // Returning true marks the failure as handled, so Glide does
                                    // not apply the error drawable here and the next URL is tried
                                    // instead.
                                    @Override
                                    public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {

                                        Glide.with(context).load("https://" + Global.getHostname() + item.getThumbnail2()).diskCacheStrategy(DiskCacheStrategy.ALL)
                                                .error(R.drawable.grey)
                                                .placeholder(R.drawable.grey)
                                                .dontAnimate()
                                                .listener(new RequestListener<String, GlideDrawable>() {
                                                    @Override
                                                    public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
                                                        // The last fallback is the image URL with no
                                                        // listener, so its own failure shows the grey error
                                                        // drawable.
                                                        Glide.with(context).load("https://" + Global.getHostname() + item.getImage_url()).diskCacheStrategy(DiskCacheStrategy.ALL)
                                                                .error(R.drawable.grey)
                                                                .placeholder(R.drawable.grey)
                                                                .dontAnimate()
                                                                .into(holder.image);
                                                        return true;
                                                    }

                                                    @Override
                                                    public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b1) {
                                                        return false;
                                                    }
                                                })
                                                .into(holder.image);
                                        return true;
                                    }

                                    // Returning false lets Glide set the loaded image on the
                                    // target as usual.
                                    @Override
                                    public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b1) {
                                        return false;
                                    }
                                })

                                .into(holder.image);

                    }

            } catch (Exception e) {
                // Errors are only printed; the font and progress steps below still run for this
                // row.
                e.printStackTrace();
            }

            Typeface customFont = ResourcesCompat.getFont(context, R.font.normal_font);
            holder.title.setTypeface(customFont);

            if (holder.progress != null) {
                updateProgressbar(holder, item);
            }


        }
        return gridview;
    }

    static class ViewHolder {

        TextView title;
        LinearLayout lnrChannelLogoLock;
        ImageView image;
        ProgressBar progress;

    }


    /**
     * Reads the total length and last position for the item and the user's server username on a
     * new thread, then posts the bar update to the UI thread through the Activity context.
     */
    private void updateProgressbar(final ContentAdapter.ViewHolder viewHolder, final GridItems gridItems) {
        try {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {

                 final    String duration = handler.getTotalLength(gridItems.getId(), Global.getUser().getServerUsername());

                 final    String pos = handler.getLastPosition(gridItems.getId(), Global.getUser().getServerUsername());

                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Hides the bar when either value is missing, empty or "0". Otherwise,
                            // duration "5400" and position "1800" give max 5400 at progress 1800,
                            // a third full; both values must parse as integers.
                            if (pos == null || duration == null || pos.length() <= 0 || duration.length() <= 0 ||
                                    pos.equalsIgnoreCase("0") || duration.equalsIgnoreCase("0")) {
                                viewHolder.progress.setVisibility(View.GONE);
                            } else {
                                viewHolder.progress.setVisibility(View.VISIBLE);
                                viewHolder.progress.setMax(Integer.parseInt(duration));
                                viewHolder.progress.setProgress(Integer.parseInt(pos));

                            }


                        }
                    });

                }
            });
            // One new thread is started for each bound row that has a progress view.
            thread.start();
        } catch (Exception e) {
        }
    }
}
