/*
 * Binds a list of episode entries to rows of layout_episode_items. The constructor sorts the
 * supplied list in place with CustomComparator and keeps database and asset handles. getView then
 * inflates a row or reuses one, caches its child views in a ViewHolder tag, and fills in the
 * title, duration and intro text. On each bind it checks the item's rating through DatabaseHandler
 * to choose between the lock layout and Picasso artwork. It also reads the saved playback length
 * and position to set the progress bar.
 */
package vod;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.exoplayer2.demo.DemoApplication;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.calribex.mobile.DatabaseHandler;
import org.calribex.mobile.Global;
import org.calribex.mobile.R;

public class EpisodeAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<GridItems> gridItems;
    ArrayList<CategoryIds> categoryIds;
    AssetManager am;
    DatabaseHandler db;
    int rating;
    /**
     * All fields are assigned only when c is non-null. The sort reorders the caller's own list
     * object, so the caller sees the same order that positions in this adapter refer to.
     */
    public EpisodeAdapter(Context c, ArrayList<GridItems> gridItems, int rating, ArrayList<CategoryIds> categoryIds) {
        if (c != null) {
            context = c;
            this.gridItems = gridItems;
            this.rating = rating;
            Collections.sort(gridItems, new CustomComparator());
            this.categoryIds = categoryIds;

            db = DatabaseHandler.getHelper(c);
            am = c.getAssets();
        }
    }


    @Override
    public int getCount() {
        return this.gridItems.size();
    }

    @Override
    public Object getItem(int position) {
        return this.gridItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it identifies a row only for the current order and
        // contents of the list.
        return position;
    }


    @Override
    public View getView(int position, View compentView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null view means no row is available for reuse. Otherwise the tag set below holds the
        // ViewHolder for the recycled row, so the lookups and the width calculation run once per
        // inflated row.
        if (compentView == null) {
            // This a new view we inflate the new layout
            viewHolder = new ViewHolder();
            LayoutInflater layoutinflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            compentView = layoutinflater.inflate(R.layout.layout_episode_items, parent, false);
            viewHolder.episode_title = compentView.findViewById(R.id.episode_title);
            viewHolder.episode_time = compentView.findViewById(R.id.episode_time);
            viewHolder.episode_desc = compentView.findViewById(R.id.episode_desc);
            viewHolder.image = compentView.findViewById(R.id.episode_icon);

            viewHolder.lnrChannelLogoLock = compentView.findViewById(R.id.lnrChannelLogoLock);

            viewHolder.bar = compentView.findViewById(R.id.progress);

            ViewGroup.LayoutParams params = viewHolder.image.getLayoutParams();

            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // The artwork width is a third of the screen, less an eighth of that third, with each
            // integer division rounding down. For widthPixels 1080, width is 360, toRemove is 180
            // then 45, and the image becomes 315 pixels wide.
            int width = metrics.widthPixels / 3;
            int toRemove = (metrics.widthPixels / 3) / 2;
            toRemove = toRemove / 4;
            params.width = width - toRemove;
            viewHolder.image.setLayoutParams(params);
            compentView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) compentView.getTag();
        }

        GridItems item = gridItems.get(position);
        if (item != null) {
            // Every bound item receives the adapter's categoryIds list before it is displayed.
            item.setCategoryIds(categoryIds);
            // Double quotes are stripped from the title, so episode 3 with a quoted title Pilot
            // renders as Episode 3 : Pilot.
            viewHolder.episode_title.setText("Episode " + item.getEpisode() + " : " + item.getEpisodetitle().replace("\"", ""));
            // The duration text is the item's time followed by m, so a time of 42 shows as 42m.
            viewHolder.episode_time.setText(item.getTime() + "m".replace("\"", ""));
            // When the intro is null, the description TextView is not written and keeps the text
            // it already had.
            if (item.getIntro() != null)
                viewHolder.episode_desc.setText(item.getIntro().replace("\"", ""));
            AnimationUtils.loadAnimation(context, R.anim.fade_in_animation);
            // The row is locked when isEnabled() is true and the adapter's rating is at most the
            // level the database maps the item's rating to. For a rating of 12 and a level of 15,
            // the lock layout shows. parseInt requires that level to be a decimal integer string.
            // Both visibilities are set in each branch, so a recycled row takes the state of its
            // new item.
            if (DemoApplication.getInstance().isEnabled()
                    && rating <= Integer.parseInt(db.getRatingLevel(item.getRated()))
            ) {
                viewHolder.image.setVisibility(View.GONE);
                viewHolder.lnrChannelLogoLock.setVisibility(View.VISIBLE);
            } else {
                viewHolder.image.setVisibility(View.VISIBLE);
                viewHolder.lnrChannelLogoLock.setVisibility(View.GONE);

                // On failure, retry the thumbnail and then fall back to the other artwork urls
                Picasso.with(context).load("https://" + Global.getHostname() + item.getThumnbnail())
                        .placeholder(R.drawable.grey)
                        .error(R.drawable.grey)
                        .into(viewHolder.image, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onError() {
                                Picasso.with(context).load("https://" + Global.getHostname() + item.getThumnbnail())
                                        .placeholder(R.drawable.grey)
                                        .error(R.drawable.grey)
                                        .into(viewHolder.image, new com.squareup.picasso.Callback() {
                                            @Override
                                            public void onSuccess() {
                                            }

                                            @Override
                                            public void onError() {
                                                Picasso.with(context).load("https://" + Global.getHostname() + item.getThumbnail2())
                                                        .placeholder(R.drawable.grey)
                                                        .error(R.drawable.grey)
                                                        .into(viewHolder.image, new com.squareup.picasso.Callback() {
                                                            @Override
                                                            public void onSuccess() {
                                                            }

                                                            @Override
                                                            public void onError() {
                                                                // The last attempt has no callback, so if it fails
                                                                // the grey error drawable stays as the final image.
                                                                Picasso.with(context).load("https://" + Global.getHostname() + item.getImage_url())
                                                                        .placeholder(R.drawable.grey)
                                                                        .error(R.drawable.grey)
                                                                        .into(viewHolder.image);
                                                            }
                                                        });
                                            }
                                        });
                            }
                        });
            }

            // The font is created from the fonts/dist.otf asset on every bind and applied to all
            // three text views.
            Typeface font = Typeface.createFromAsset(am, String.format(Locale.US, "fonts/%s", "dist.otf"));
            viewHolder.episode_title.setTypeface(font);
            viewHolder.episode_desc.setTypeface(font);
            viewHolder.episode_time.setTypeface(font);

            // Progress is looked up by item id and by the server user name from Global.getUser().
            // Only NullPointerException is caught here, and when either stored value is null the
            // bar is not changed.
            try
            {
                //update embedded media player progress

                String totalLength = db.getTotalLength(item.getId(), Global.getUser().getServerUsername());
                String lastPos = db.getLastPosition(item.getId(), Global.getUser().getServerUsername());

                if (lastPos != null && totalLength != null) {
                    // setProgress clamps to the current max, so setting max first keeps a position
                    // larger than the previous max from being cut down. A total of 5400 and a
                    // position of 1200 fill about 22 percent.
                    viewHolder.bar.setMax(Integer.parseInt(totalLength));
                    viewHolder.bar.setProgress(Integer.parseInt(lastPos));
                }
            } catch (NullPointerException e) {

            }
        }
        return compentView;
    }

    /**
     * Holds the row's child views, found once at inflation, so rebinding a recycled row skips
     * findViewById.
     */
    public class ViewHolder {
        TextView episode_title, episode_time, episode_desc;
        ImageView image;
        ProgressBar bar;
        LinearLayout lnrChannelLogoLock;
    }
}
