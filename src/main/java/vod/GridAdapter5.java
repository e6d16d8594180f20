/*
 * Binds GridItems to grid cells exactly as the sibling grid adapter does, but keyed by a rate
 * string and logging that string each time a cell is bound. getView reuses cells through a
 * ViewHolder kept in the view tag. It then either shows the lock panel, when the rate does not
 * exceed the item's rating level and the application flag is enabled, or starts a Picasso load of
 * the thumbnail, or of the image URL when no thumbnail exists. Loads are asynchronous, and the
 * callback only hides the progress bar on success. The title is set synchronously on each call
 * with quotes removed.
 */
package vod;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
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

public class GridAdapter5 extends BaseAdapter{
    private Context context;
    LayoutInflater inflater;
    private ArrayList<GridItems> griditems;
    DatabaseHandler handler;
    /**
     * Parental threshold compared against each item's level; "" switches the check off, and any
     * other value must be a non-null integer string or getView throws NumberFormatException or
     * NullPointerException.
     */
    String rate;
    String enabled;
    public GridAdapter5(Context context ,ArrayList<GridItems> items,String rate){

        super();
        this.context=context;
        this.griditems=items;
        this.rate=rate;
        this.enabled=enabled;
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
        // Returns the position itself, so an item's id changes if the list is reordered.
        return position;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        View rowView = view;
        final ViewHolder ViewHolder;
        // A null convertView means a new cell: views are looked up once and cached in the tag, and
        // the progress bar starts hidden.
        if(rowView == null)
        {
            ViewHolder =new ViewHolder();
            rowView=inflater.inflate(R.layout.grid_items, null);
            ViewHolder.image=(ImageView) rowView.findViewById(R.id.icon);
            ViewHolder.lnrChannelLogoLock = (LinearLayout) rowView.findViewById(R.id.lnrChannelLogoLock);
            ViewHolder.title=(TextView)rowView.findViewById(R.id.titl);
            ViewHolder.progressBar = (ProgressBar) rowView.findViewById(R.id.progress);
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
        // Writes the threshold at error level under tag "rate" for every bound cell.
        Log.e("rate",rate);
        // Show the lock instead of the artwork when parental control applies to this item's rating
        if(!rate.equals("") && Integer.parseInt(rate) <= Integer.parseInt(handler.getRatingLevel(items.getRated())) && DemoApplication.getInstance().isEnabled()) {
            // Example: rate "2" and getRatingLevel giving "6" make 2 <= 6 true, so with the flag
            // enabled the lock shows; rate "7" skips to the artwork. The empty check
            // short-circuits, so "" never reaches parseInt.
            ViewHolder.progressBar.setVisibility(View.GONE);
            ViewHolder.image.setVisibility(View.GONE);
            ViewHolder.lnrChannelLogoLock.setVisibility(View.VISIBLE);
        }
        else
         {
             ViewHolder.image.setVisibility(View.VISIBLE);
             ViewHolder.lnrChannelLogoLock.setVisibility(View.GONE);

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
                                 // Runs on success only; on failure the grey error drawable shows
                                 // and the progress bar keeps its current visibility.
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
        // Typeface is loaded from assets per call, and all double-quote characters are removed
        // from the title before display.
        final Typeface myTypeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), String.format(Locale.US, "fonts/%s", "dist.otf"));
        ViewHolder.title.setTypeface(myTypeface);
        ViewHolder.title.setText(items.getTitle().replace("\"",""));

        return rowView;
    }
    public class ViewHolder {
        ImageView image;
        TextView title;
        LinearLayout lnrChannelLogoLock;
        ProgressBar progressBar;
    }
}
