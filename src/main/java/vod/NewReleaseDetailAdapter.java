/*
 * Fills a grid with one cell per GridItems entry, showing its title in a font loaded from the app
 * assets and a progress bar for how far the current user has watched it. getView reads the saved
 * total length and last position from DatabaseHandler, keyed by the item's id and the server
 * username of the user held by Global, and it sets the bar only when both values are stored.
 */
package vod;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import org.calribex.mobile.DatabaseHandler;
import org.calribex.mobile.Global;
import org.calribex.mobile.R;

public class NewReleaseDetailAdapter extends BaseAdapter {

    private Context context;
    String rating;
    private ArrayList<GridItems> griditems;
    DatabaseHandler db;

    public NewReleaseDetailAdapter(Context context, ArrayList<GridItems> griditems,String rating) {
        this.context = context;
        this.griditems = griditems;
        this.rating=rating;
        // Fetched once per adapter and reused by every getView call.
        db=DatabaseHandler.getHelper(context);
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
        // Ids are just positions, so an item's id changes if the list is reordered.
        return position;
    }



    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View gridView;
        View view=new View(context);

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        final NewReleaseDetailAdapter.ViewHolder holder = new NewReleaseDetailAdapter.ViewHolder();



            // A new cell is inflated on every call and convertView is ignored, so each shown cell
            // also pays for its view lookups and a font load.
            gridView = inflater.inflate(R.layout.content_grid_layout, null);

            holder.image = (ImageView) gridView.findViewById(R.id.icon);
            holder.title = (TextView) gridView.findViewById(R.id.titl);

        holder.bar=gridView.findViewById(R.id.progress);

        GridItems items=griditems.get(position);

            Animation fadeIn = AnimationUtils.loadAnimation(context, R.anim.fade_in_animation);
         Typeface font;
         // The path becomes "fonts/dist.otf"; Locale.US keeps the formatting the same on every
         // device locale.
         font = Typeface.createFromAsset(context.getApplicationContext().getAssets(), String.format(Locale.US, "fonts/%s", "dist.otf"));
        holder.title.setTypeface(font);

            // Every double quote is removed, so a stored title "\"Title\"" is shown as Title.
            holder.title.setText(items.getTitle().replace("\"",""));

        String totalDuration = db.getTotalLength(items.getId(), Global.getUser().getServerUsername());
        String lastLength = db.getLastPosition(items.getId(), Global.getUser().getServerUsername());

        // If either value is missing, the bar keeps the state its layout gives it.
        if(lastLength!=null&&totalDuration!=null) {

            Log.e("Last PositionAdapter", lastLength);
            Log.e("duration Adapter", totalDuration);

            // Both strings must hold whole numbers or parseInt throws NumberFormatException; for
            // example, a total of "5400" and a last position of "1200" fill the bar to 1200 of
            // 5400, about 22%.
            holder.bar.setMax(Integer.parseInt(totalDuration));
            holder.bar.setProgress(Integer.parseInt(lastLength));
        }

        return gridView;
    }

    public class ViewHolder {
        ImageView image;
        TextView title;
        ProgressBar bar;
    }
}
