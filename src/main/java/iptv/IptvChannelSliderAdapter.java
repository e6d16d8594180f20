/*
 * Supplies a ViewPager with one page per channel item, and each page shows either a channel image
 * or a lock panel. instantiateItem inflates the page and chooses image or lock from the item's
 * advertisement flag, the application's enabled state and IptvFragment's lock check. It then loads
 * the image through a chain of Picasso requests, each started from the previous one's error
 * callback. Tapping a page writes the item's details into static fields on Global before passing
 * the position to the click listener, so the listener can read them. destroyItem removes the view
 * that instantiateItem added, and no paging state is kept.
 */
package iptv;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.google.android.exoplayer2.demo.DemoApplication;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Locale;

import org.calribex.mobile.Global;
import org.calribex.mobile.R;

import vod.CustomClickListener;
import vod.GridItems;

public class IptvChannelSliderAdapter extends PagerAdapter {

    private static final String TAG = "IptvChannelSliderAdapter";
    /**
     * Backing list, held by reference; getCount and instantiateItem both index it by pager
     * position.
     */
    private List<GridItems> advertisementsList;
    private int pos = 0;
    /**
     * Receives the tapped page's position as a string; it is stored without a null check, so a
     * null listener fails only when a page is clicked.
     */
    CustomClickListener.onAdapterItemClick clickListener;

    /**
     * The Context argument is not stored; pages take their context from the container given to
     * instantiateItem.
     */
    public IptvChannelSliderAdapter(Context context, List<GridItems> advertisementsList, CustomClickListener.onAdapterItemClick adapterItemClick) {
        this.advertisementsList = advertisementsList;
        this.clickListener = adapterItemClick;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the root view that instantiateItem returned, so it can be removed from the
        // container directly.
        container.removeView((View) object);

    }

    @Override
    public int getCount() {
        return advertisementsList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key object, so a view matches only
        // its own key.
        return view.equals(object);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int position) {
        // Inflated with attachToRoot false because the view is added to the container explicitly
        // further down; attaching it here as well would make that later addView throw, since the
        // view would already have a parent.
        View rootView = LayoutInflater.from(container.getContext())
                .inflate(R.layout.image_slider_layout, container, false);

        final ImageView imageView = (ImageView) rootView.findViewById(R.id.channelLogo);
        final TextView channelName = (TextView) rootView.findViewById(R.id.channelname);
        final ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
        final LinearLayout lnrChannelLogoLock = (LinearLayout) rootView.findViewById(R.id.lnrChannelLogoLock);

        final GridItems advertisement = advertisementsList.get(position);

        // The name label and progress bar are hidden on every page; only the image or the lock
        // panel is ever visible.
        channelName.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        // The image shows when any one of three conditions holds: the advertisement flag equals 1,
        // the application is not enabled, or the channel is not locked. Example: flag 0, enabled
        // and locked gives the lock panel, while flag 1 with the same state gives the image.
        if (advertisement.isAdvertisement()==1 || !DemoApplication.getInstance().isEnabled() || !IptvFragment.isChannelLocked(advertisement.getId())) {
            lnrChannelLogoLock.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);

            // Each of the four sources uses its own field when that field is non-null and
            // non-empty, and otherwise uses Global's host name string.
            String bannerHost = Global.getHostname();
            final String finalbanner = advertisement.getBanner() != null && !advertisement.getBanner().isEmpty()
                    ? advertisement.getBanner() : bannerHost;
            String imageUrlHost = Global.getHostname();
            final String finalImageUrl = advertisement.getImage_url() != null && !advertisement.getImage_url().isEmpty()
                    ? advertisement.getImage_url() : imageUrlHost;
            String thumbnailHost = Global.getHostname();
            final String finalThumbnail = advertisement.getThumnbnail() != null && !advertisement.getThumnbnail().isEmpty()
                    ? advertisement.getThumnbnail() : thumbnailHost;
            String channelIconHost = Global.getHostname();
            final String finalChannelIcon = advertisement.getChannelicon() != null && !advertisement.getChannelicon().isEmpty()
                    ? advertisement.getChannelicon() : channelIconHost;

            // Try each image source from the offline cache first, then from the network
            Picasso.with(container.getContext()).load(finalImageUrl).noFade().fit()
                    .placeholder(R.drawable.grey).networkPolicy(NetworkPolicy.OFFLINE)
                    .error(R.drawable.grey).into(imageView, new com.squareup.picasso.Callback() {
                // Success callbacks are empty; a successful load simply ends the chain.
                @Override
                public void onSuccess() {
                }

                // Fallback order is image URL, thumbnail, banner, then channel icon, each tried
                // with NetworkPolicy.OFFLINE and then with the default policy, for up to eight
                // requests. This callback runs after the cache-only image URL request fails.
                @Override
                public void onError() {
                    // Same image URL without the offline policy, so Picasso may now fetch it from
                    // the network.
                    Picasso.with(container.getContext()).load(finalImageUrl).noFade().fit()
                            .placeholder(R.drawable.grey).error(R.drawable.grey).into(imageView, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                            // The image URL failed both ways, so the thumbnail is tried next,
                            // cache-only first.
                            Picasso.with(container.getContext()).load(finalThumbnail).noFade().fit()
                                    .networkPolicy(NetworkPolicy.OFFLINE)
                                    .placeholder(R.drawable.grey)
                                    .error(R.drawable.grey).into(imageView, new com.squareup.picasso.Callback() {
                                @Override
                                public void onSuccess() {
                                }

                                @Override
                                public void onError() {
                                    Picasso.with(container.getContext()).load(finalThumbnail).noFade().fit()
                                            .placeholder(R.drawable.grey).error(R.drawable.grey).into(imageView, new com.squareup.picasso.Callback() {
                                        @Override
                                        public void onSuccess() {
                                        }

                                        @Override
                                        public void onError() {
                                            // Thumbnail failed both ways; the banner is tried
                                            // next, cache-only first.
                                            Picasso.with(container.getContext()).load(finalbanner).networkPolicy(NetworkPolicy.OFFLINE).
                                                    noFade().fit().placeholder(R.drawable.grey).error(R.drawable.grey).into(imageView, new com.squareup.picasso.Callback() {
                                                @Override
                                                public void onSuccess() {
                                                }

                                                @Override
                                                public void onError() {
                                                    Picasso.with(container.getContext()).load(finalbanner).
                                                            noFade().fit().placeholder(R.drawable.grey).error(R.drawable.grey).into(imageView, new com.squareup.picasso.Callback() {
                                                        @Override
                                                        public void onSuccess() {
                                                        }

                                                        @Override
                                                        public void onError() {
                                                            // Banner failed both ways; the channel icon is the
                                                            // last source, cache-only first.
                                                            Picasso.with(container.getContext()).load(finalChannelIcon).
                                                                    noFade().fit().placeholder(R.drawable.grey).networkPolicy(NetworkPolicy.OFFLINE)
                                                                    .error(R.drawable.grey).into(imageView, new com.squareup.picasso.Callback() {
                                                                @Override
                                                                public void onSuccess() {
                                                                }

                                                                @Override
                                                                public void onError() {
                                                                    // Final attempt has no callback; if it fails, the
                                                                    // grey error drawable stays in the image view.
                                                                    Picasso.with(container.getContext()).load(finalChannelIcon).
                                                                            noFade().fit().placeholder(R.drawable.grey).error(R.drawable.grey)
                                                                            .into(imageView);
                                                                }
                                                            });
                                                        }
                                                    });
                                                }
                                            });

                                        }
                                    });
                                }
                            });
                        }
                    });
                }
            });


        } else {
            // Locked channels show the lock panel and start no image requests.
            lnrChannelLogoLock.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
        }

        //Set custom font
        Typeface typeface = Typeface.createFromAsset(container.getContext().getApplicationContext().getAssets(), String.format(Locale.US, "fonts/%s", "dist.otf"));
        // The typeface is read from assets/fonts/dist.otf each time a page is created and goes on
        // the name label, which is hidden.
        channelName.setTypeface(typeface);

        // Inserted at index 0 rather than appended; the pager pairs pages with views through
        // isViewFromObject, not by child order.
        container.addView(rootView, 0);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These static fields are set before the listener runs, so code reached from the
                // click sees this channel's data; the title fills both showTitle and channelName.
                Global.hasData = true;
                Global.hasDataLogo = true;
                Global.mediaPlayerType = Global.MediaPlayerType.MEDIA_PLAYER_TYPE_IPTV;
                Global.showTitle = advertisement.getTitle();
                Global.channelName = advertisement.getTitle();
                Global.showDescription = advertisement.getDescription();
                Global.waterMark = advertisement.getWatermark();
                // LogoUrl is the stored thumbnail looked up by this channel's id and the current
                // user's server username in table_iptv_channels, not a URL from the loading chain.
                Global.LogoUrl = DemoApplication.getDatabaseHelper()
                        .getChannelThumb(Global.getUser().getServerUsername(), "table_iptv_channels", advertisement.getId());
                // The position captured when the page was created is passed as a decimal string,
                // so page 3 sends "3".
                clickListener.onClickItems("" + position);
            }
        });
        return rootView;
    }

    /**
     * Nothing is restored, which matches saveState returning null.
     */
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    /**
     * No paging state is saved.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }
}
