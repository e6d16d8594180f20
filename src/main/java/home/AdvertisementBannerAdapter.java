/*
 * Shows a pager of advertisement banners, one inflated page per GridItems entry, and reports taps
 * by page index to the click listener. instantiateItem picks each page's image in one of three
 * ways: a bundled drawable resource for deeplink items with a temp icon, a lock drawable for
 * locked non-advertisement channels while DemoApplication.isEnabled() is true, and otherwise a
 * chain of remote URLs loaded through Picasso. Pages are the inflated views themselves, so
 * destroyItem and isViewFromObject work on the same object that instantiateItem adds and returns.
 * No pager state is saved or restored.
 */
package home;

import android.content.Context;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.google.android.exoplayer2.demo.DemoApplication;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import iptv.IptvFragment;

import java.util.List;

import org.calribex.mobile.Global;
import org.calribex.mobile.R;

import vod.CustomClickListener;
import vod.GridItems;

/**
 * Keeps the caller's list by reference; getCount and instantiateItem read it directly at each
 * call.
 */
public class AdvertisementBannerAdapter extends PagerAdapter {
    private static final String TAG = "AdvertisementBannerAdapter";

    private Context mContext;
    private int pos = 0;
    private List<GridItems> advertisementsList;
    CustomClickListener.onAdapterItemClick clickListener;
    public AdvertisementBannerAdapter(Context context, List<GridItems> advertisementList, CustomClickListener.onAdapterItemClick clickListener) {
        mContext = context;
        this.advertisementsList = advertisementList;
        this.clickListener = clickListener;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the page view returned by instantiateItem, so removing it undoes the
        // addView done there.
        container.removeView((View) object);
    }



    @Override
    public int getCount() {
        // One page per list entry; an empty list gives an empty pager.
        return advertisementsList.size();
    }



    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so a page matches only its own
        // view.
        return view.equals(object);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        // Inflated with attachToRoot false because the view is added to the container explicitly
        // further down.
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.layout_advertisement_banner, container,false);
        ImageView img = view.findViewById(R.id.channelLogo);


        // The pager asks only for positions from 0 to getCount() - 1, so this get stays in range
        // while the list is unchanged.
        GridItems item = advertisementsList.get(position);
        // A deeplink item with a non-zero temp icon loads that drawable resource id through
        // Picasso and skips the remote URLs; a zero id falls through to the other branches.
        if(item.isDeeplink() && item.getTempIcon()!= 0)
            Picasso.with(container.getContext()).load(item.getTempIcon()).into(img);
        else if (item.isAdvertisement() != 1 && DemoApplication.getInstance().isEnabled()
                && IptvFragment.isChannelLocked(item.getId()))
            img.setImageResource(R.drawable.ic_lock);
        else {

            // Each image source is rewritten to use the https scheme; a link without a scheme is
            // kept as it is
            String banner = Global.getHostname();
            if (item.getBanner() != null && !item.getBanner().isEmpty()) {
                String rawbanner = item.getBanner();
                int indexofcolon = rawbanner.indexOf(":");
                banner = indexofcolon < 0 ? rawbanner : "https" + rawbanner.substring(indexofcolon);
            }
            // Copied into a final local so the nested Picasso callbacks can capture it.
            String finalbanner = banner;


            String image_url = Global.getHostname();
            if (item.getImage_url() != null && !item.getImage_url().isEmpty()) {
                String rawimageurl = item.getImage_url();
                int indexofcolon = rawimageurl.indexOf(":");
                image_url = indexofcolon < 0 ? rawimageurl : "https" + rawimageurl.substring(indexofcolon);
            }
            String finalimageurl = image_url;


            String thumnbnail = Global.getHostname();
            if (item.getThumnbnail() != null && !item.getThumnbnail().isEmpty()) {
                String rawthumnbnail = item.getThumnbnail();
                int indexofcolon = rawthumnbnail.indexOf(":");
                thumnbnail = indexofcolon < 0 ? rawthumnbnail : "https" + rawthumnbnail.substring(indexofcolon);
            }
            String finalthumnbnail = thumnbnail;


            String channelicon = Global.getHostname();
            if (item.getChannelicon() != null && !item.getChannelicon().isEmpty()) {
                String rawchannelicon = item.getChannelicon();
                int indexofcolon = rawchannelicon.indexOf(":");
                channelicon = indexofcolon < 0 ? rawchannelicon : "https" + rawchannelicon.substring(indexofcolon);
            }
            // Every step of the chain scales the image to 1280 by 720 and shows the grey drawable
            // while loading and on error. An empty field leaves the hostname as that step's URL,
            // so that step still sends a request.
            String finalchannelicon = channelicon;



            // Fall back through banner, image url, thumbnail and channel icon
            if(container!=null && container.getContext()!=null)
                Picasso.with(container.getContext()).load("" + finalbanner)
                .resize(1280, 720)
                .placeholder(R.drawable.grey).error(R.drawable.grey)
                .into(img, new Callback() {
                    @Override
                    public void onSuccess() {
                        // Success only logs; the chain stops at the first source that loads.
                        Log.e("HomeAds","Success_"+finalbanner);

                    }
                    @Override
                    public void onError() {
                        // A failed banner moves on to the image URL while the grey error image
                        // stays up. Each later callback checks the container and its context again
                        // before the next request.
                        Log.e("HomeAds","Error_"+finalbanner);
                        if(container!=null && container.getContext()!=null) {
                            Picasso.with(container.getContext()).load("" + finalimageurl)
                                    .resize(1280, 720)
                                    .placeholder(R.drawable.grey).error(R.drawable.grey)
                                    .into(img, new Callback() {
                                        @Override
                                        public void onSuccess() {
                                            Log.e("HomeAds", "Success_" + finalimageurl);

                                        }

                                        @Override
                                        public void onError() {
                                            Log.e("HomeAds", "Error_" + finalimageurl);

                                            if (container != null && container.getContext() != null) {
                                                Picasso.with(container.getContext()).load("" + finalthumnbnail)
                                                        .resize(1280, 720)
                                                        .placeholder(R.drawable.grey).error(R.drawable.grey)
                                                        .into(img, new Callback() {
                                                            @Override
                                                            public void onSuccess() {
                                                                Log.e("HomeAds", "Success_" + finalthumnbnail);

                                                            }

                                                            @Override
                                                            public void onError() {
                                                                Log.e("HomeAds", "Error_" + finalthumnbnail);
                                                                if (container != null && container.getContext() != null) {
                                                                    Picasso.with(container.getContext()).load("" + finalchannelicon)
                                                                            .resize(1280, 720)
                                                                            .placeholder(R.drawable.grey).error(R.drawable.grey)
                                                                            .into(img, new Callback() {
                                                                                @Override
                                                                                public void onSuccess() {
                                                                                    Log.e("HomeAds", "Success_" + finalchannelicon);

                                                                                }

                                                                                @Override
                                                                                public void onError() {
                                                                                    // When the channel icon fails too, nothing more is
                                                                                    // tried and the grey error image remains.
                                                                                    Log.e("HomeAds", "Error_" + finalchannelicon);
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
                });
        }

        // Index 0 inserts the page at the front of the container's children.
        container.addView(view, 0);

        // position is the one captured when this page was built; the listener gets it as a decimal
        // string, so page 2 sends "2".
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Check if the current position is within the valid range of advertisementsList
                if (position >= 0 && position < advertisementsList.size()) {
                    clickListener.onClickItems(String.valueOf(position));
                }
            }
        });




        return view;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }
    @Override
    public Parcelable saveState() {
        // Returning null means no pager state is saved, and restoreState above ignores whatever it
        // receives.
        return null;
    }
}
