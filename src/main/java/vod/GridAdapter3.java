/*
 * Binds items to rows of grid_items and reuses rows through a ViewHolder tag. The rating is held
 * as a string. A row is locked only when the item has a rating, that string is non-empty, its
 * integer value is at most the level DatabaseHandler maps the item's rating to, and
 * DemoApplication reports isEnabled(). Otherwise a single Picasso request loads the thumbnail, or
 * image_url when there is no thumbnail, with no further fallback. The title is then set in the
 * dist.otf font.
 */
package vod;

import android.content.Context;
import android.graphics.Typeface;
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
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.calribex.mobile.DatabaseHandler;
import org.calribex.mobile.Global;
import org.calribex.mobile.R;

public class GridAdapter3 extends BaseAdapter {

    private ArrayList<GridItems> griditems;

    String rating;
    DatabaseHandler handler;
    String enabled;

    /**
     * The context is used only to get the database helper. Row views take their context from
     * parent or from the view itself.
     */
    public GridAdapter3(Context context, ArrayList<GridItems> gridItems, String rating) {
        this.griditems = gridItems;
        this.rating = rating;

        this.enabled = enabled;
        handler = DatabaseHandler.getHelper(context);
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
        ViewHolder holder;
        if (v == null) {
            holder = new ViewHolder();
            // When no row is recycled, parent must be non-null, since its context supplies the
            // inflater.
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            v = inflater.inflate(R.layout.grid_items, parent, false);

            holder.image = v.findViewById(R.id.icon);
            holder.lnrChannelLogoLock = v.findViewById(R.id.lnrChannelLogoLock);
            holder.title = v.findViewById(R.id.titl);
            holder.progressBar = v.findViewById(R.id.progress);
            // The progress bar starts hidden at inflation, and every later write in this adapter
            // hides it again; none shows it.
            holder.progressBar.setVisibility(View.GONE);
            v.setTag(holder);


        } else {
            holder = (ViewHolder) v.getTag();
        }

        final GridItems item = griditems.get(position);
        new AtomicBoolean(true);
        AnimationUtils.loadAnimation(v.getContext(), R.anim.fade_in_animation);

        if (item != null) {
            // An empty rating string short-circuits before parseInt, so it never locks. A rating
            // of 12 with a level of 15 locks while isEnabled() is true. A non-empty rating must be
            // a decimal integer string.
            if (item != null && item.getRated() != null &&
                    !rating.equals("") && (Integer.parseInt(rating) <= Integer.parseInt(handler.getRatingLevel(item.getRated())))
                    && DemoApplication.getInstance().isEnabled()) {
                holder.progressBar.setVisibility(View.GONE);
                holder.image.setVisibility(View.GONE);
                holder.lnrChannelLogoLock.setVisibility(View.VISIBLE);
            } else {

                // Both visibilities are set in each branch, so a recycled row shows the state of
                // its new item.
                holder.image.setVisibility(View.VISIBLE);
                holder.lnrChannelLogoLock.setVisibility(View.GONE);

                // Only a null thumbnail falls back to image_url; an empty thumbnail path is still
                // requested. Both requests use fit() with centerCrop, scaling to the ImageView's
                // measured size.
                if (item.getThumnbnail() == null) {
                    // holder is assigned in two branches, so it is not effectively final and
                    // cannot be captured by the callback. This final copy can be captured.
                    final ViewHolder viewHolder = holder;
                    Picasso.with(v.getContext()).load("https://" + Global.getHostname() + item.getImage_url()).fit()
                            .centerCrop()
                            .placeholder(R.drawable.grey)
                            .error(R.drawable.grey)
                            .into(holder.image, new Callback() {
                                @Override
                                public void onSuccess() {
                                    // Success hides the progress bar, and failure leaves the grey
                                    // error drawable in place.
                                    viewHolder.progressBar.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError() {

                                }
                            });
                } else {
                    final ViewHolder viewHolder = holder;
                    Picasso.with(v.getContext()).load("https://" + Global.getHostname() + item.getThumnbnail()).fit()
                            .centerCrop()
                            .placeholder(R.drawable.grey)
                            .error(R.drawable.grey)
                            .into(holder.image, new Callback() {
                                @Override
                                public void onSuccess() {
                                    viewHolder.progressBar.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError() {

                                }
                            });

                }


            }

            // The font is created from the application's assets on every bind, and quotes are
            // removed from the title, which must be non-null.
            Typeface font = Typeface.createFromAsset(v.getContext().getApplicationContext().getAssets(), String.format(Locale.US, "fonts/%s", "dist.otf"));
            holder.title.setTypeface(font);
            holder.title.setText(item.getTitle().replace("\"",""));

        }
        return v;
    }

    public class ViewHolder {
        TextView title;
        ImageView image;
        ProgressBar progressBar;
        LinearLayout lnrChannelLogoLock;
    }
}
