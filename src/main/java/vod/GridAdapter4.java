/*
 * Adapts a list of GridItems into grid cells built from the grid_items layout, keeping each cell's
 * views in a ViewHolder stored in the cell's tag so recycled cells skip the lookups. For each
 * position, getView decides whether a lock panel hides the artwork. That depends on the adapter's
 * rating, the rating level DatabaseHandler returns for the item, and the application-wide enabled
 * flag. Otherwise it has Picasso load artwork from the configured host. Every cell gets its title
 * in the bundled dist.otf font.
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
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.calribex.mobile.DatabaseHandler;
import org.calribex.mobile.Global;
import org.calribex.mobile.R;

public class GridAdapter4 extends BaseAdapter{
	private Context context;
	LayoutInflater inflater;
	private ArrayList<GridItems> griditems;
	DatabaseHandler handler;
	/**
	 * Threshold used by getView: an empty string disables the lock check, while any other value
	 * must be non-null and parse as an integer.
	 */
	String rating;
	String enabled;
	public GridAdapter4(Context context ,ArrayList<GridItems> items,String rating){
		
        super();
		this.context=context;
		this.griditems=items;
		this.enabled=enabled;
		this.rating = rating;
		handler = DatabaseHandler.getHelper(this.context);
		inflater = LayoutInflater.from(this.context);
	}


    @Override
	public int getCount() {
		return griditems.size();
	}

	@Override
	public Object getItem(int position) {
		return griditems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewGroup) {
		View rowView = view;
		final ViewHolder ViewHolder;
		// Inflating and findViewById run only for a brand-new cell; a recycled cell brings its
		// ViewHolder back through getTag.
		if(rowView == null)
		{
			ViewHolder =new ViewHolder();
			rowView=inflater.inflate(R.layout.grid_items, null);
			ViewHolder.image=(ImageView) rowView.findViewById(R.id.icon);
			ViewHolder.title=(TextView) rowView.findViewById(R.id.titl);
			ViewHolder.progressBar = (ProgressBar) rowView.findViewById(R.id.progress);
			ViewHolder.lnrChannelLogoLock = (LinearLayout) rowView.findViewById(R.id.lnrChannelLogoLock);
			ViewHolder.progressBar.setVisibility(View.GONE);
			rowView.setTag(ViewHolder);
		}
		else
		{
			ViewHolder = (ViewHolder) rowView.getTag();
		}
		GridItems items= griditems.get(i);
		new AtomicBoolean(true);
		AnimationUtils.loadAnimation(context,R.anim.fade_in_animation);
		// Show the lock instead of the artwork when parental control applies to this item's rating
		if(!rating.equals("") && Integer.parseInt(rating) <= Integer.parseInt(handler.getRatingLevel(items.getRated())) && DemoApplication.getInstance().isEnabled()) {
			// Example: rating "3" against a level of "4" gives 3 <= 4, so this branch runs, while
			// rating "5" would show the artwork. Each branch sets both image and lock visibility
			// because a recycled cell keeps what the previous item left.
			ViewHolder.image.setVisibility(View.GONE);
			ViewHolder.lnrChannelLogoLock.setVisibility(View.VISIBLE);
			ViewHolder.progressBar.setVisibility(View.GONE);
		}
		else
		{
			ViewHolder.image.setVisibility(View.VISIBLE);
			ViewHolder.lnrChannelLogoLock.setVisibility(View.GONE);
			// The thumbnail is preferred and image_url is used only when it is null; either path
			// is appended directly after the host, so the path supplies any separator.
			if (items.getThumnbnail() == null) {
				Picasso.with(context)
						.load("https://" + Global.getHostname() + items.getImage_url())
						.fit()
						.centerCrop()
						.placeholder(R.drawable.grey)
						.error(R.drawable.grey)
						.into(ViewHolder.image, new com.squareup.picasso.Callback() {
							@Override
							public void onSuccess() {
								ViewHolder.progressBar.setVisibility(View.GONE);
							}

							@Override
							public void onError() {

							}
						});
			} else {
				Picasso.with(context)
						.load("https://" + Global.getHostname() + items.getThumnbnail())
						.fit()
						.centerCrop()
						.placeholder(R.drawable.grey)
						.error(R.drawable.grey)
						.into(ViewHolder.image, new com.squareup.picasso.Callback() {
							@Override
							public void onSuccess() {
								ViewHolder.progressBar.setVisibility(View.GONE);
							}

							@Override
							public void onError() {

							}
						});
			}
		}
		// Builds the typeface from assets on every call and strips double quotes, so a quoted
		// title shows bare; a null title throws.
		final Typeface myTypeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), String.format(Locale.US, "fonts/%s", "dist.otf"));
		ViewHolder.title.setTypeface(myTypeface);
		ViewHolder.title.setText(items.getTitle().replace("\"",""));

		return rowView;
	}
	public class ViewHolder {
		ImageView image;
		TextView title;
		ProgressBar progressBar;
		LinearLayout lnrChannelLogoLock;
	}
}
