package vod;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

import org.calribex.mobile.R;

public class ShareData {
    public ShareData(FragmentActivity activity, final Bundle bundle, FragmentTransaction fragmentTransaction, String lastWatchedImage_url, String lastWatchedTitle, String lastwatchedDescription, String lastwatchedYear, String lastwatchedcast, String lastwatchedDirector, String lastwatchedTime, String lastwatchedTokens, String lastwatchedSub_Time, String lastwatchedRating, String lastwatch_id, String hasTrailer, String rated, String lastwatchP_Code, String isEpisode, ArrayList<CategoryIds> array, String lastwatchThumbnail, String lastwatchThumbnail2, String season) {

        final Bundle bundle_data = new Bundle();
        bundle_data.putString("image_url", lastWatchedImage_url);
        bundle_data.putString("title", lastWatchedTitle);
        bundle_data.putString("desc", lastwatchedDescription);
        bundle_data.putString("year", lastwatchedYear);
        bundle_data.putString("cast", lastwatchedcast);
        bundle_data.putString("director", lastwatchedDirector);
        bundle_data.putString("time", lastwatchedTime);
        bundle_data.putString("token", lastwatchedTokens);
        bundle_data.putString("sub_time", lastwatchedSub_Time);
        bundle_data.putString("rating", lastwatchedRating);
        bundle_data.putString("id", lastwatch_id);
        bundle_data.putString("trailer", hasTrailer);
        bundle_data.putString("rated", rated);
        bundle_data.putString("p_code", lastwatchP_Code);
        bundle_data.putString("isEpisode", isEpisode);
        bundle_data.putString("season", season);
        bundle_data.putString("thumbnail", lastwatchThumbnail);
        bundle_data.putString("thumbnail2", lastwatchThumbnail2);
        bundle_data.putSerializable("categories", array);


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

    public ShareData(FragmentActivity activity, final Bundle bundle, FragmentTransaction fragmentTransaction, String image_url, String title, String desc, String year, String cast, String director, String time, String token, String sub_Time, String rating, String id, String hasTrailer, String rated, String p_Code, String isEpisode, ArrayList<GridItems> array, String season, ArrayList<CategoryIds> categoryIds, String thumbnail, String thumbnail2) {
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
        bundle_data.putSerializable("group", array);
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

    public ShareData(FragmentActivity activity, final Bundle bundle, FragmentTransaction fragmentTransaction, String image_url, String title, String desc, String year, String cast, String director, String time, String token, String sub_Time, String rating, String id, String hasTrailer, String rated, String p_Code, String isEpisode, ArrayList<GridItems> array, String season, ArrayList<CategoryIds> categories, String thumbnail, String title2, String intro, String thumbnail2) {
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
        bundle_data.putSerializable("group", array);
        bundle_data.putSerializable("categories", categories);
        bundle_data.putString("episodeTitle",title2);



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
