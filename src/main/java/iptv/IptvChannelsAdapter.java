/*
 * Feeds a list or grid of channels from a list of GridItems and reuses row views through a
 * ViewHolder kept in each view's tag. getView fills in the name and description. It then either
 * shows the lock panel or loads a 480 by 270 image through a Picasso chain that tries the
 * thumbnail and then the channel icon, each cache-only first. Unlike the slider adapter, the lock
 * check here ignores the advertisement flag.
 */
package iptv;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.demo.DemoApplication;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.calribex.mobile.Global;
import org.calribex.mobile.R;

import vod.GridItems;

public class IptvChannelsAdapter extends BaseAdapter {
	private static final String TAG = "IptvChannelsAdapter";
	private Context context;
	private ArrayList<GridItems> iptvchannelsArray;
	LayoutInflater inflater;

	public IptvChannelsAdapter(Context context,ArrayList<GridItems> iptvchannelArray) {
		this.context = context;
		iptvchannelsArray=iptvchannelArray;
		inflater = LayoutInflater.from(context);

	}

	/**
	 * Holds a row's child views so recycled rows skip the findViewById lookups; one is created per
	 * inflated view and stored in its tag.
	 */
	public class ViewHolder {
		TextView title, channelshowname;

		ImageView image;
		LinearLayout lnrChannelLogoLock;
	}

	@Override
	public int getCount() {
		return iptvchannelsArray.size();
	}

	@Override
	public Object getItem(int position) {
		return iptvchannelsArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes when items before it are added
		// or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A null convertView means there is no recycled row, so a row is inflated and its holder
		// stored; otherwise the holder set here is read back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.iptvc_hannel_items, parent,
					false);
			holder.title = (TextView) convertView.findViewById(R.id.channelname);
			holder.image = (ImageView) convertView
					.findViewById(R.id.channelLogo);
			holder.lnrChannelLogoLock = (LinearLayout) convertView.findViewById(R.id.lnrChannelLogoLock);
			holder.channelshowname = (TextView) convertView.findViewById(R.id.channelshowname);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		GridItems item = iptvchannelsArray.get(position);
		// A null title leaves the row's earlier text in place, which on a recycled row is the
		// previous item's title.
		if(item.getTitle() !=  null){
			holder.title.setText(item.getTitle());
		}
		// The description shows only when it is non-null and non-empty; otherwise the view is
		// hidden, so a recycled row cannot show an old description.
		if(item.getDescription() != null && !item.getDescription().equals("")) {
			holder.channelshowname.setText(item.getDescription());
			holder.channelshowname.setVisibility(View.VISIBLE);
		}
		else{
			holder.channelshowname.setVisibility(View.GONE);
		}

		// The lock panel shows only when the application is enabled and the channel is locked;
		// every other case loads the image.
		if (DemoApplication.getInstance().isEnabled() && IptvFragment.isChannelLocked(item.getId())) {
			holder.lnrChannelLogoLock.setVisibility(View.VISIBLE);
			holder.image.setVisibility(View.GONE);
		} else {
			holder.lnrChannelLogoLock.setVisibility(View.GONE);
			holder.image.setVisibility(View.VISIBLE);

			String hostname = Global.getHostname();
			String finalbanner = hostname;
			if (item.getBanner() != null && !item.getBanner().isEmpty()) {
				finalbanner = item.getPreview();
			}
			// The thumbnail and channel icon each fall back to Global's host name when null or
			// empty; these two values feed the loading chain below.
			final String finalThumbnail;
			if (item.getThumnbnail() != null && !item.getThumnbnail().isEmpty()) {
				finalThumbnail = item.getThumnbnail();
			} else {
				finalThumbnail = hostname;
			}
			String finalImageUrl = hostname;
			if (item.getImage_url() != null && !item.getImage_url().isEmpty()) {
				finalImageUrl = item.getImage_url();
			}
			final String finalChannelIcon = item.getChannelicon() != null && !item.getChannelicon().isEmpty()
					? item.getChannelicon() : hostname;

			// Try the thumbnail, then the channel icon, each from the offline cache first
			Picasso.with(context).load(finalThumbnail).resize(480, 270).noFade().placeholder(R.drawable.grey).error(R.drawable.grey)
					.networkPolicy(NetworkPolicy.OFFLINE).into(holder.image, new com.squareup.picasso.Callback() {
				// The log tags record which of the four attempts succeeded, numbered 1 to 4 in
				// chain order.
				@Override
				public void onSuccess() {
					Log.e(TAG, "Picasso_1_"+finalThumbnail);
				}

				@Override
				public void onError() {
					Picasso.with(context).load(finalThumbnail).resize(480, 270).noFade().placeholder(R.drawable.grey).error(R.drawable.grey)
							.into(holder.image, new com.squareup.picasso.Callback() {
						@Override
						public void onSuccess() {
							Log.e(TAG, "Picasso_2_"+finalThumbnail);

						}

						@Override
						public void onError() {
							Picasso.with(context).load(finalChannelIcon).resize(480, 270).noFade().networkPolicy(NetworkPolicy.OFFLINE)
									.placeholder(R.drawable.grey).error(R.drawable.grey)
									.into(holder.image, new com.squareup.picasso.Callback() {
								@Override
								public void onSuccess() {
									Log.e(TAG, "Picasso_3_"+finalChannelIcon);

								}

								@Override
								public void onError() {
									Picasso.with(context).load(finalChannelIcon).resize(480, 270).
											error(R.drawable.grey).placeholder(R.drawable.grey).
											noFade().into(holder.image, new com.squareup.picasso.Callback() {
										@Override
										public void onSuccess() {
											Log.e(TAG, "Picasso_4_"+finalChannelIcon);

										}

										// Once all four attempts fail, the grey error drawable
										// stays in the row.
										@Override
										public void onError() {

										}
									});
								}
							});
						}
					});
				}
			});

		}
		return convertView;
	}
}
