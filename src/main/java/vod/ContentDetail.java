/*
 * Builds the whole screen from the fragment's arguments: onViewCreated fills the text views and
 * the picture, wires Play and Trailer to play, and sends episode taps straight to
 * ContentVerification. Both paths set the shared static MobileActivity.isVODTrailer before calling
 * checkVodLocked, so a trailer choice made earlier does not carry over to the next playback.
 */
package vod;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.demo.DemoApplication;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import iptv.ContentVerification;
import org.calribex.mobile.Global;
import org.calribex.mobile.MobileActivity;
import org.calribex.mobile.R;

/**
 * An on-demand item's detail screen, opened by ShareData in R.id.frame with the item's bundle: its
 * picture and fields, Play (verified and played through ContentVerification.checkVodLocked), its
 * trailer where it has one, and a series' episodes (the bundle's "group") in an EpisodeAdapter.
 */
public class ContentDetail extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_content_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The arguments must be present; a fragment created without them throws at the first
        // getString.
        final Bundle args = getArguments();
        ((TextView) view.findViewById(R.id.detail_title)).setText(args.getString("title"));
        ((TextView) view.findViewById(R.id.detail_desc)).setText(args.getString("desc"));
        ((TextView) view.findViewById(R.id.detail_info)).setText(args.getString("year") + " | " + args.getString("time")
                + "m | " + args.getString("rated"));
        ((TextView) view.findViewById(R.id.detail_director)).setText(args.getString("director"));
        ((TextView) view.findViewById(R.id.detail_cast)).setText(args.getString("cast"));
        String image = args.getString("image_url");
        if (image != null && !image.isEmpty()) {
            Picasso.with(getContext()).load("https://" + Global.getHostname() + image)
                    .placeholder(R.drawable.grey).error(R.drawable.grey)
                    .into((ImageView) view.findViewById(R.id.detail_image));
        }

        view.findViewById(R.id.detail_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the id and rating leave the bundle here, and play wraps the id in a bare
                // GridItems.
                play(args.getString("id"), args.getString("rated"), false);
            }
        });
        Button trailer = view.findViewById(R.id.detail_trailer);
        String hasTrailer = args.getString("trailer");
        // The trailer flag arrives as a string: "1" or "true" in any case shows the button, and
        // anything else, null included, hides it. The click listener is attached either way.
        trailer.setVisibility("1".equals(hasTrailer) || "true".equalsIgnoreCase(hasTrailer) ? View.VISIBLE : View.GONE);
        trailer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play(args.getString("id"), args.getString("rated"), true);
            }
        });

        // The group entry is cast unchecked to ArrayList<GridItems>; when it is null or empty the
        // episode list is hidden.
        final ArrayList<GridItems> episodes = (ArrayList<GridItems>) args.getSerializable("group");
        ListView episodeList = view.findViewById(R.id.detail_episodes);
        if (episodes != null && !episodes.isEmpty()) {
            // Each episode row is drawn against the app's current rating id and the item's
            // categories, which are null when the bundle has none.
            episodeList.setAdapter(new EpisodeAdapter(getContext(), episodes, DemoApplication.getInstance().getRatingId(),
                    (ArrayList<CategoryIds>) args.getSerializable("categories")));
            episodeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    GridItems episode = episodes.get(position);
                    // Episodes always play the full item, so the trailer flag is cleared before
                    // verification.
                    MobileActivity.isVODTrailer = false;
                    new ContentVerification(getActivity(), true).checkVodLocked(episode.getId(), episode.getRated(), episode);
                }
            });
        } else {
            episodeList.setVisibility(View.GONE);
        }
    }

    /**
     * Verifies the item (asking the parental code when its rating is locked) and plays it, or its
     * trailer, in the player.
     */
    private void play(String id, String rated, boolean trailer) {
        MobileActivity.isVODTrailer = trailer;
        // The item carries only the id, so checkVodLocked gets no other fields with it.
        GridItems item = new GridItems();
        item.setId(id);
        new ContentVerification(getActivity(), true).checkVodLocked(id, rated, item);
    }
}
