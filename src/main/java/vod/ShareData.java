/*
 * Opens a content detail screen. The constructor packs the given title, artwork, credits and
 * category data into a new Bundle, attaches it as arguments to a new ContentDetail fragment, and
 * swaps that fragment into the R.id.frame container with a back stack entry. All the work happens
 * during construction, so creating the object is the action, and the instance holds nothing. The
 * three constructors write the same base keys: the second adds the episode list under "group", and
 * the third also adds "intro" and "episodeTitle".
 */
package vod;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

import org.calribex.mobile.R;

/**
 * Has no fields; callers use new ShareData(...) only for its side effect of showing the detail
 * fragment.
 */
public class ShareData {
    /**
     * Base variant without an episode list. Several keys differ from the parameter names: sub_Time
     * goes to "sub_time", hasTrailer to "trailer" and p_Code to "p_code". Whatever reads these
     * arguments must use the key strings, since Bundle.getString returns null for a key that was
     * never put.
     */
    public ShareData(FragmentActivity activity, final Bundle bundle, FragmentTransaction fragmentTransaction, String image_url, String title, String desc, String year, String cast, String director, String time, String token, String sub_Time, String rating, String id, String hasTrailer, String rated, String p_Code, String isEpisode, ArrayList<CategoryIds> categoryIds, String thumbnail, String thumbnail2, String season) {

        final Bundle bundle_data = new Bundle();
        bundle_data.putString("image_url", image_url);
        bundle_data.putString("title", title);
        bundle_data.putString("desc", desc);
        bundle_data.putString("year", year);
        bundle_data.putString("cast", cast);
        bundle_data.putString("director", director);
        bundle_data.putString("time", time);
        bundle_data.putString("token", token);
        bundle_data.putString("sub_time", sub_Time);
        bundle_data.putString("rating", rating);
        bundle_data.putString("id", id);
        bundle_data.putString("trailer", hasTrailer);
        bundle_data.putString("rated", rated);
        bundle_data.putString("p_code", p_Code);
        bundle_data.putString("isEpisode", isEpisode);
        bundle_data.putString("season", season);
        bundle_data.putString("thumbnail", thumbnail);
        bundle_data.putString("thumbnail2", thumbnail2);
        // Stored as a Serializable. When the bundle is written to a Parcel, for example as
        // fragment state is saved, each CategoryIds element must be Serializable too, or writing
        // fails.
        bundle_data.putSerializable("categories", categoryIds);


        // With no activity there is no fragment manager to use, so the detail screen is simply not
        // shown.
        if (activity != null) {

            if (bundle_data != null) {
                try {
                    Fragment frg = new ContentDetail();
                    frg.setArguments(bundle_data);
                    // A new transaction is begun on the activity's own support fragment manager
                    // for each call.
                    FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                    // replace removes any fragment currently in R.id.frame before adding the
                    // detail fragment.
                    ft.replace(R.id.frame, frg);
                    // Each call pushes another entry named "tag", so opening details repeatedly
                    // stacks them and Back returns through each in turn.
                    ft.addToBackStack("tag");
                    ft.commit();
                } catch (Exception e) {
                    // Failures are only printed and the screen stays as it was; one example is
                    // committing after the activity saved its state, which raises
                    // IllegalStateException.
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Episode variant, which puts the list of GridItems under "group". Its parameter order differs
     * from the first constructor: episodes and season come before the categories and the two
     * thumbnails, so positional callers must match it exactly.
     */
    public ShareData(FragmentActivity activity, final Bundle bundle, FragmentTransaction fragmentTransaction, String image_url, String title, String desc, String year, String cast, String director, String time, String token, String sub_Time, String rating, String id, String hasTrailer, String rated, String p_Code, String isEpisode, ArrayList<GridItems> episodes, String season, ArrayList<CategoryIds> categoryIds, String thumbnail, String thumbnail2) {
        final Bundle bundle_data = new Bundle();
        bundle_data.putString("image_url", image_url);
        bundle_data.putString("title", title);
        bundle_data.putString("desc", desc);
        bundle_data.putString("year", year);
        bundle_data.putString("cast", cast);
        bundle_data.putString("director", director);
        bundle_data.putString("time", time);
        bundle_data.putString("token", token);
        bundle_data.putString("sub_time", sub_Time);
        bundle_data.putString("rating", rating);
        bundle_data.putString("id", id);
        bundle_data.putString("trailer", hasTrailer);
        bundle_data.putString("rated", rated);
        bundle_data.putString("p_code", p_Code);
        bundle_data.putString("season",season );
        bundle_data.putString("isEpisode", isEpisode);
        bundle_data.putString("thumbnail", thumbnail);
        bundle_data.putString("thumbnail2", thumbnail2);
        // As with the categories, each GridItems in the list must be Serializable once the bundle
        // is parceled.
        bundle_data.putSerializable("group", episodes);
        bundle_data.putSerializable("categories", categoryIds);


        if (activity != null) {

            if (bundle_data != null) {
                try {
                    Fragment frg = new ContentDetail();
                    frg.setArguments(bundle_data);
                    FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.frame, frg);
                    ft.addToBackStack("tag");
                    ft.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Variant that also carries "intro" and "episodeTitle". thumbnail, episodeTitle, intro and
     * thumbnail2 are four adjacent String parameters, so a swapped argument still compiles and
     * only shows up as wrong text on screen.
     */
    public ShareData(FragmentActivity activity, final Bundle bundle, FragmentTransaction fragmentTransaction, String image_url, String title, String desc, String year, String cast, String director, String time, String token, String sub_Time, String rating, String id, String hasTrailer, String rated, String p_Code, String isEpisode, ArrayList<GridItems> episodes, String season, ArrayList<CategoryIds> categories, String thumbnail, String episodeTitle, String intro, String thumbnail2) {
        final Bundle bundle_data = new Bundle();
        bundle_data.putString("image_url", image_url);
        bundle_data.putString("title", title);
        bundle_data.putString("desc", desc);
        bundle_data.putString("year", year);
        bundle_data.putString("cast", cast);
        bundle_data.putString("director", director);
        bundle_data.putString("time", time);
        bundle_data.putString("token", token);
        bundle_data.putString("sub_time", sub_Time);
        bundle_data.putString("rating", rating);
        bundle_data.putString("intro", intro);
        bundle_data.putString("id", id);
        bundle_data.putString("trailer", hasTrailer);
        bundle_data.putString("rated", rated);
        bundle_data.putString("p_code", p_Code);
        bundle_data.putString("season",season);
        bundle_data.putString("isEpisode", isEpisode);
        bundle_data.putString("thumbnail", thumbnail);
        bundle_data.putString("thumbnail2", thumbnail2);
        bundle_data.putSerializable("group", episodes);
        bundle_data.putSerializable("categories", categories);
        bundle_data.putString("episodeTitle",episodeTitle);



        if (activity != null) {

            if (bundle_data != null) {
                try {
                    Fragment frg = new ContentDetail();
                    frg.setArguments(bundle_data);
                    FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.frame, frg);
                    ft.addToBackStack("tag");
                    ft.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }
}
