/*
 * Binds items to rows of layout_vod_items and reuses rows through a ViewHolder tag. For each item,
 * getView chooses between a lock layout and artwork. The lock shows only when the item has a
 * rating, the adapter's rate is at most the level DatabaseHandler maps that rating to, and
 * DemoApplication reports isEnabled(). Every other case starts a four-step Picasso chain: the
 * thumbnail, the same thumbnail again, thumbnail2, then image_url. The title is set next, and
 * updateProgressbar shows or hides the bar from the stored total length and last position for the
 * current user.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.exoplayer2.demo.DemoApplication;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.calribex.mobile.DatabaseHandler;
import org.calribex.mobile.Global;
import org.calribex.mobile.R;

public class GridAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<GridItems> gridItems;
    /**
     * The threshold compared, inclusively, against each item's mapped rating level. A lower value
     * lets more items qualify for the lock.
     */
    private int rate;
    private String enabled;
    private DatabaseHandler handler;

    /**
     * The handler comes from DatabaseHandler.getHelper with the given context. The context is also
     * kept for screen metrics and the title font.
     */
    public GridAdapter(Context context, ArrayList<GridItems> gridItems, int rating) {
        this.context = context;
        this.gridItems = gridItems;
        rate = rating;
        this.enabled = enabled;
        handler = DatabaseHandler.getHelper(context);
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
        return position;
    }

    @Override
    public View getView(int position, View v, final ViewGroup parent) {

        ViewHolder holder;
        // A null view means a new row must be inflated. parent must be non-null on this path,
        // since its context supplies the inflater.
        if (v == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            v = inflater.inflate(R.layout.layout_vod_items, parent, false);

            holder.title = v.findViewById(R.id.titl);
            holder.image = v.findViewById(R.id.icon);
            holder.progress = v.findViewById(R.id.progress);
            holder.lnrChannelLogoLock = v.findViewById(R.id.lnrChannelLogoLock);
            holder.linearlayout = v.findViewById(R.id.linearLayout);

            // The width is a third of the screen less toRemove divided by 2.5, truncated by the
            // cast; for widthPixels 1080 this gives 360 - 72.0 = 288. The LayoutParams object read
            // from the image is then given to the ConstraintLayout, so the width applies to the
            // row container.
            ViewGroup.LayoutParams params = holder.image.getLayoutParams();

            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int width = metrics.widthPixels / 3;
            int toRemove = (metrics.widthPixels / 3) / 2;
            params.width = (int) (width - toRemove / 2.50);
            holder.linearlayout.setLayoutParams(params);

            // The tag lets the else branch recover these views when the row is recycled.
            v.setTag(holder);


        } else {
            holder = (ViewHolder) v.getTag();
        }


        // For a null item nothing is bound, and the row returns showing whatever a recycled view
        // already held.
        final GridItems item = gridItems.get(position);
        if (item != null) {
            // A recycled row may have shown a locked item: show the artwork unless this item locks.
            holder.lnrChannelLogoLock.setVisibility(View.GONE);
            holder.image.setVisibility(View.VISIBLE);
            // Items with no rating skip the lock check and go straight to the artwork chain in the
            // last else.
            if (item.getRated() != null) {
                // The comparison is inclusive: with rate 12, a mapped level of 12 or 15 qualifies
                // for the lock, while 7 goes to the artwork. parseInt requires the mapped level to
                // be a decimal integer string.
                if ((rate <= Integer.parseInt(handler.getRatingLevel(item.getRated())))) {
                    // Qualifying is not enough on its own. The lock shows only while isEnabled()
                    // is true; otherwise the artwork loads as for an unlocked item.
                    if (DemoApplication.getInstance().isEnabled()) {
                        // With a usable parent, the lock replaces the image. No image request is
                        // made, so the hidden ImageView keeps the drawable it already had.
                        if (parent != null && parent.getContext() != null) {
                            holder.lnrChannelLogoLock.setVisibility(View.VISIBLE);
                            holder.image.setVisibility(View.GONE);
                        } else {
                            // Without a parent context, the row keeps the reset state and shows
                            // the image view.
                            holder.lnrChannelLogoLock.setVisibility(View.GONE);
                            holder.image.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (parent != null && parent.getContext() != null && holder != null) {
                            Picasso.with(parent.getContext()).load("https://" + Global.getHostname() + item.getThumnbnail())
                                    .placeholder(R.drawable.grey)
                                    .error(R.drawable.grey)
                                    .into(holder.image, new com.squareup.picasso.Callback() {
                                        @Override
                                        public void onSuccess() {

                                        }

                                        @Override
                                        public void onError() {
                                            // Callbacks run after the request completes, so parent
                                            // and its context are checked again before each retry.
                                            if (parent != null && parent.getContext() != null && holder != null) {
                                                // The second attempt requests the same thumbnail URL
                                                // with the same options, and is reached only when
                                                // the first request failed.
                                                Picasso.with(parent.getContext()).load("https://" + Global.getHostname() + item.getThumnbnail())
                                                        .placeholder(R.drawable.grey)
                                                        .error(R.drawable.grey)
                                                        .into(holder.image, new com.squareup.picasso.Callback() {
                                                            @Override
                                                            public void onSuccess() {
                                                            }

                                                            @Override
                                                            public void onError() {
                                                                if (parent != null && parent.getContext() != null && holder != null) {
                                                                    // The third attempt switches to thumbnail2 and
                                                                    // resizes it to 480 by 720 with centerCrop. Picasso
                                                                    // requires a resize or fit for centerCrop; the
                                                                    // bitmap fills that box and the excess is cut.
                                                                    Picasso.with(parent.getContext()).load("https://" + Global.getHostname() + item.getThumbnail2())
                                                                            .placeholder(R.drawable.grey)
                                                                            .resize(480, 720)
                                                                            .centerCrop()
                                                                            .error(R.drawable.grey)
                                                                            .into(holder.image, new com.squareup.picasso.Callback() {
                                                                                @Override
                                                                                public void onSuccess() {
                                                                                }

                                                                                @Override
                                                                                public void onError() {
                                                                                    if (parent != null && parent.getContext() != null && holder != null) {
                                                                                        // The last attempt uses image_url with the same
                                                                                        // sizing. It has no callback, so if it fails the
                                                                                        // grey error drawable stays as the final state.
                                                                                        Picasso.with(parent.getContext()).load("https://" + Global.getHostname() + item.getImage_url())
                                                                                                .resize(480, 720)
                                                                                                .centerCrop()
                                                                                                .placeholder(R.drawable.grey)
                                                                                                .error(R.drawable.grey)
                                                                                                .into(holder.image);
                                                                                    }
                                                                                }
                                                                            });
                                                                }
                                                            }
                                                        });
                                            }
                                        }
                                    });
                        }
                    }
                } else {
                    // A rate above the mapped level means the item is not locked, and the same
                    // four-step chain runs: thumbnail twice, then thumbnail2, then image_url.
                    if (parent != null && parent.getContext() != null && holder != null) {
                        Picasso.with(parent.getContext()).load("https://" + Global.getHostname() + item.getThumnbnail())
                                .placeholder(R.drawable.grey)
                                .error(R.drawable.grey)
                                .into(holder.image, new com.squareup.picasso.Callback() {
                                    @Override
                                    public void onSuccess() {
                                    }

                                    @Override
                                    public void onError() {
                                        if (parent != null && parent.getContext() != null && holder != null) {
                                            Picasso.with(parent.getContext()).load("https://" + Global.getHostname() + item.getThumnbnail())
                                                    .placeholder(R.drawable.grey)
                                                    .error(R.drawable.grey)
                                                    .into(holder.image, new com.squareup.picasso.Callback() {
                                                        @Override
                                                        public void onSuccess() {
                                                        }

                                                        @Override
                                                        public void onError() {
                                                            if (parent != null && parent.getContext() != null && holder != null) {
                                                                // As in the other branches, only this step and the
                                                                // next resize and crop. The first two thumbnail
                                                                // requests load at the source size.
                                                                Picasso.with(parent.getContext()).load("https://" + Global.getHostname() + item.getThumbnail2())
                                                                        .placeholder(R.drawable.grey)
                                                                        .resize(480, 720)
                                                                        .centerCrop()
                                                                        .error(R.drawable.grey)
                                                                        .into(holder.image, new com.squareup.picasso.Callback() {
                                                                            @Override
                                                                            public void onSuccess() {
                                                                            }

                                                                            @Override
                                                                            public void onError() {
                                                                                if (parent != null && parent.getContext() != null && holder != null) {
                                                                                    Picasso.with(parent.getContext()).load("https://" + Global.getHostname() + item.getImage_url())
                                                                                            .resize(480, 720)
                                                                                            .centerCrop()
                                                                                            .placeholder(R.drawable.grey)
                                                                                            .error(R.drawable.grey)
                                                                                            .into(holder.image);
                                                                                }
                                                                            }
                                                                        });
                                                            }
                                                        }
                                                    });
                                        }
                                    }
                                });
                    }
                }
            } else {
                // An unrated item runs the same four-step chain, so every unlocked path ends with
                // the same sequence of URLs and options.
                if (parent != null && parent.getContext() != null && holder != null) {
                    Picasso.with(parent.getContext()).load("https://" + Global.getHostname() + item.getThumnbnail())
                            .placeholder(R.drawable.grey)
                            .error(R.drawable.grey)
                            .into(holder.image, new com.squareup.picasso.Callback() {
                                @Override
                                public void onSuccess() {
                                }

                                @Override
                                public void onError() {
                                    if (parent != null && parent.getContext() != null && holder != null) {
                                        Picasso.with(parent.getContext()).load("https://" + Global.getHostname() + item.getThumnbnail())
                                                .placeholder(R.drawable.grey)
                                                .error(R.drawable.grey)
                                                .into(holder.image, new com.squareup.picasso.Callback() {
                                                    @Override
                                                    public void onSuccess() {
                                                    }

                                                    @Override
                                                    public void onError() {
                                                        if (parent != null && parent.getContext() != null && holder != null) {
                                                            Picasso.with(parent.getContext()).load("https://" + Global.getHostname() + item.getThumbnail2())
                                                                    .placeholder(R.drawable.grey)
                                                                    .resize(480, 720)
                                                                    .centerCrop()
                                                                    .error(R.drawable.grey)
                                                                    .into(holder.image, new com.squareup.picasso.Callback() {
                                                                        @Override
                                                                        public void onSuccess() {
                                                                        }

                                                                        @Override
                                                                        public void onError() {
                                                                            if (parent != null && parent.getContext() != null && holder != null) {
                                                                                // This is the end of the unrated chain; its failure
                                                                                // leaves the grey error drawable.
                                                                                Picasso.with(parent.getContext()).load("https://" + Global.getHostname() + item.getImage_url())
                                                                                        .resize(480, 720)
                                                                                        .centerCrop()
                                                                                        .placeholder(R.drawable.grey)
                                                                                        .error(R.drawable.grey)
                                                                                        .into(holder.image);
                                                                            }
                                                                        }
                                                                    });
                                                        }
                                                    }
                                                });
                                    }
                                }
                            });
                }
            }

            // The title uses the normal_font resource with double quotes removed. getTitle must
            // return a non-null string here, because replace is called on it.
            if (parent != null && parent.getContext() != null && holder != null) {
                Typeface typeface = ResourcesCompat.getFont(context, R.font.normal_font);
                holder.title.setTypeface(typeface);
                holder.title.setText(item.getTitle().replace("\"",""));
            }

            // If the layout has no progress view, this field is null and the bar update is
            // skipped.
            if (holder.progress != null) {
                updateProgressbar(holder, item);
            }
        }
        return v;

    }

    /**
     * The bar is shown only when both stored strings are non-null, non-empty and not equal to 0.
     * The checks compare strings, so a position of 00 passes and shows an empty bar. A total of
     * 3000 and a position of 1500 show it half full. Any exception in the block is swallowed and
     * leaves the visibility as last set.
     */
    private void updateProgressbar(ViewHolder viewHolder, GridItems item)
    {
        try
        {
            String totalLength = handler.getTotalLength(item.getId(), Global.getUser().getServerUsername());
            String lastPos = handler.getLastPosition(item.getId(), Global.getUser().getServerUsername());

            if (lastPos != null && totalLength != null
                    && lastPos.length() > 0 && totalLength.length() > 0
                    && !lastPos.equalsIgnoreCase("0") && !totalLength.equalsIgnoreCase("0"))
            {
                viewHolder.progress.setVisibility(View.VISIBLE);

                // setProgress clamps against the current max, so the max is set before the
                // position.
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
     * Child views cached at inflation. linearlayout is the row container whose width was set from
     * the screen metrics.
     */
    private class ViewHolder {
        TextView title;
        ImageView image;
        ProgressBar progress;
        LinearLayout lnrChannelLogoLock;
        ConstraintLayout linearlayout;
    }
}
