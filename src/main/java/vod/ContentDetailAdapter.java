/*
 * Grid adapter for content details that builds each cell from content_grid_layout, with a title, a
 * poster or lock panel, and a progress bar read from DatabaseHandler. A new view is inflated for
 * every position, and the recycled view argument is not used.
 */
package vod;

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

import com.google.android.exoplayer2.demo.DemoApplication;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.calribex.mobile.DatabaseHandler;
import org.calribex.mobile.Global;
import org.calribex.mobile.R;

public class ContentDetailAdapter  extends BaseAdapter {
    private Context context;
    private ArrayList<GridItems> griditems;

    int rating;
    DatabaseHandler db;
    /**
     * rating is the parental limit; when parental control is enabled, items whose level from
     * getRatingLevel is at or above it are locked.
     */
    public ContentDetailAdapter(Context context, ArrayList<GridItems> item,int rating) {

        this.context = context;
        this.griditems = item;
        this.rating = rating;
        db = DatabaseHandler.getHelper(context);
    }


    @Override
    public int getCount() {
        return griditems.size();
    }

    @Override
    public Object getItem(int i) {
        return griditems.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View gridview;

        LayoutInflater inflater =(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            gridview = new View(context);
            gridview= inflater.inflate(R.layout.content_grid_layout,null);

            TextView title = (TextView) gridview.findViewById(R.id.titl);
            ImageView image = (ImageView) gridview.findViewById(R.id.icon);
            ProgressBar progressBar =(ProgressBar)gridview.findViewById(R.id.progress) ;
            LinearLayout linear = (LinearLayout) gridview.findViewById(R.id.lnrChannelLogoLock);


            GridItems item = griditems.get(i);

            final AtomicBoolean isBackdrop = new AtomicBoolean(true);
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_in_animation);

            // The item's rating goes to getRatingLevel as is, and the result must parse as an
            // integer; with limit 2 and level 4 the poster is hidden.
            if (rating <= Integer.parseInt(db.getRatingLevel(item.getRated())) && DemoApplication.getInstance().isEnabled() ) {
                image.setVisibility(View.GONE);
                linear.setVisibility(View.VISIBLE);
            }else {
                image.setVisibility(View.VISIBLE);
                linear.setVisibility(View.GONE);
                // Falls back to the thumbnail path only when getImage_url is null; an image URL
                // that is set but fails to load shows the grey error drawable.
                if (item.getImage_url()==null){
                    Picasso.with(context).load("https://" + Global.getHostname()+item.getThumnbnail()).fit().centerCrop()
                            .placeholder(R.drawable.grey)
                            .error(R.drawable.grey)
                            .into(image);
                }else{
                    Picasso.with(context).load("https://" + Global.getHostname()+item.getImage_url()).fit().centerCrop()
                            .placeholder(R.drawable.grey)
                            .error(R.drawable.grey)
                            .into(image);
                }

            }



            Typeface tf=Typeface.createFromAsset(context.getApplicationContext().getAssets(), String.format(Locale.US, "fonts/%s", "dist.otf"));
            title.setTypeface(tf);

            // Double quotes are removed from the title, but it is not trimmed.
            title.setText(item.getTitle().replace("\"",""));


            // Progress comes from the stored total length and last position for this item and
            // user; both must parse as integers.
            String duration = db.getTotalLength(item.getId(), Global.getUser().getServerUsername());
            String last_position = db.getLastPosition(item.getId(), Global.getUser().getServerUsername());

                // When either value is null, the bar keeps its layout defaults; duration 3600 with
                // position 900 shows it a quarter full.
                if (last_position != null && duration != null) {
                    progressBar.setMax(Integer.parseInt(duration));
                    progressBar.setProgress(Integer.parseInt(last_position));
                }

        return gridview;
    }

    /**
     * Bundles a row's views in the same shape as ContentAdapter.ViewHolder, with bar for the
     * progress view.
     */
    public class ViewHolder{
        TextView title;
        LinearLayout lnrChannelLogoLock;
        ImageView image;
        ProgressBar bar;
    }
}
