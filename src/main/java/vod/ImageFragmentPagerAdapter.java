/*
 * Turns each entry of a release list into one pager page: getCount reports the list size, and
 * getItem builds a fresh ImageSliderFragment whose argument Bundle carries that entry's fields as
 * strings.
 */
package vod;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class ImageFragmentPagerAdapter extends FragmentPagerAdapter {


    /**
     * Only the reference is stored, so the page count follows whatever this list holds each time
     * getCount is called.
     */
    ArrayList<NewReleasesItem>newReleasesItems;

    public ImageFragmentPagerAdapter(FragmentManager fm, ArrayList<NewReleasesItem> newHomeReleases) {
        super(fm);
    this.newReleasesItems=newHomeReleases;
    }

    @Override
    public int getCount() {
        return newReleasesItems.size();
    }


    @Override
    public Fragment getItem(int i) {
        Fragment fragment = new ImageSliderFragment();
        Bundle args = new Bundle();
        // Fifteen values go under fixed string keys, and a reader of the arguments finds a value
        // only under the same key string. Several keys differ from their getters: getTokens is
        // stored as "token", getHasTrailer as "trailer", getDescription as "desc" and getEpisode
        // as "isEpisode".
        args.putString("image_url",newReleasesItems.get(i).getImage_url());
        args.putString("title",newReleasesItems.get(i).getTitle());
        args.putString("desc",newReleasesItems.get(i).getDescription());
        args.putString("year",newReleasesItems.get(i).getYear());
        args.putString("cast",newReleasesItems.get(i).getCast());
        args.putString("director",newReleasesItems.get(i).getDirector());
        args.putString("time",newReleasesItems.get(i).getTime());
        args.putString("token",newReleasesItems.get(i).getTokens());
        args.putString("sub_time",newReleasesItems.get(i).getSub_time());
        args.putString("rating",newReleasesItems.get(i).getRating());
        args.putString("id",newReleasesItems.get(i).getId());
        args.putString("trailer",newReleasesItems.get(i).getHasTrailer());
        args.putString("rated",newReleasesItems.get(i).getRated());
        args.putString("season",newReleasesItems.get(i).getSeason());
        args.putString("isEpisode",newReleasesItems.get(i).getEpisode());

        fragment.setArguments(args);

        return fragment;
    }

}
