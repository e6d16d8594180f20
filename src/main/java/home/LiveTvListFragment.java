/*
 * Shows the current user's IPTV channels as a grid and reloads that grid when a local broadcast
 * asks for it. newInstance queries the channel table and passes the list in the fragment arguments
 * under "iptv". onViewCreated reads that list and builds the adapter and grid. While the fragment
 * is started, a broadcast with mLiveTVListStringAction runs refreshChannelList, which queries
 * again and swaps in a new adapter. A channel tap copies the item's fields into Global and passes
 * its id to ContentVerification for the parental lock check.
 */
package home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.demo.DemoApplication;

import iptv.ContentVerification;

import java.util.ArrayList;
import java.util.List;

import org.calribex.mobile.DatabaseHandler;
import org.calribex.mobile.Global;
import org.calribex.mobile.R;

import vod.GridItems;

public class LiveTvListFragment extends Fragment implements LiveTvGridAdapter.onChannelsClickListener {

    /**
     * Static, so every instance shares the helper fetched by the most recent newInstance call;
     * refreshChannelList queries through it.
     */
    private static DatabaseHandler dbHandler;
    /**
     * Static references set by newInstance: refreshChannelList checks that an instance was made and
     * queries through its database helper.
     */
    private static LiveTvListFragment liveTvListFragment;
    /**
     * Local broadcasts carrying this action string make a started instance re-query the channel
     * table.
     */
    public static final String mLiveTVListStringAction = "com.matrix.livetvlist.string";
    private RecyclerView tvRecyclerView;
    private LiveTvGridAdapter tvAdapter;

    /**
     * Starts empty and is replaced by the argument list in onViewCreated, so the adapter never
     * gets the list created here.
     */
    private List<GridItems> tvList = new ArrayList<>();

    public static LiveTvListFragment newInstance() {
        liveTvListFragment = new LiveTvListFragment();
        dbHandler = DemoApplication.getDatabaseHelper();
        // The query is keyed by the logged-in user's server username and the "table_iptv_channels"
        // table; both places that read the list expect it under the "iptv" key.
        ArrayList<GridItems> gridItems = dbHandler.getIptvChannels(Global.getUser().getServerUsername(), "table_iptv_channels");
        Bundle args = new Bundle();
        args.putParcelableArrayList("iptv", gridItems);
        liveTvListFragment.setArguments(args);
        return liveTvListFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_live_tv_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This expects the arguments to have been set by newInstance; a fragment created another
        // way has no "iptv" list here.
        tvList = getArguments().getParcelableArrayList("iptv");

        // The list size is passed to the adapter separately, so it reflects the list at
        // construction time.
        tvAdapter = new LiveTvGridAdapter(getContext(), tvList, this, tvList.size());
        tvRecyclerView = (RecyclerView) view.findViewById(R.id.livetvRecyclerView);
        // The column count comes from an integer resource that can differ by configuration;
        // onConfigurationChanged applies it again.
        tvRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), getResources().getInteger(R.integer.column_count)));
        tvRecyclerView.setAdapter(tvAdapter);
        // Spacing between items
        ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(getContext(), R.dimen.item_offset);
        tvRecyclerView.addItemDecoration(itemDecoration);

        // Back action click
        ImageView backActionImg = (ImageView) view.findViewById(R.id.backActionImg);
        // Back leaves the screen by popping the fragment back stack rather than finishing the
        // activity.
        backActionImg.setOnClickListener(view1 -> getFragmentManager().popBackStack());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered on each start and removed in onStop, so refresh broadcasts arrive only while
        // the fragment is started, after the view exists.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver, new IntentFilter(mLiveTVListStringAction));
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);

    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter only admits this action, so the check is a second guard before
            // refreshing.
            if (intent.getAction().equals(mLiveTVListStringAction)) {
                refreshChannelList();
            }
        }
    };

    @Override
    public void onChannelClick(GridItems tv) {
        // The IPTV player type and the channel's title, description, icon (as both logo fields)
        // and watermark are stored in Global before the lock check receives the channel id.
        Global.hasData = true;
        Global.hasDataLogo = true;
        Global.mediaPlayerType = Global.MediaPlayerType.MEDIA_PLAYER_TYPE_IPTV;
        Global.showTitle = tv.getTitle();
        Global.channelName = tv.getTitle();
        Global.showDescription = tv.getDescription();
        Global.LogoUrl = tv.getChannelicon();
        Global.LogoUrl2 = tv.getChannelicon();
        Global.waterMark = tv.getWatermark();

        ContentVerification contentVerification = new ContentVerification(getContext(), false);
        contentVerification.checkParentalLock(tv.getId());
    }

    public void refreshChannelList() {
        if (liveTvListFragment != null) {
            // The old list is emptied first; the adapter built in onViewCreated still holds that
            // same list object.
            tvList.clear();

            ArrayList<GridItems> gridItems = dbHandler.getIptvChannels(Global.getUser().getServerUsername(), "table_iptv_channels");
            Bundle args = new Bundle();
            args.putParcelableArrayList("iptv", gridItems);
            setArguments(args);
            // Reads back the bundle just stored on this fragment, so tvList is the freshly queried
            // list.
            tvList = getArguments().getParcelableArrayList("iptv");
            // A new adapter and layout manager replace the old ones instead of updating the
            // existing adapter in place.
            tvAdapter = new LiveTvGridAdapter(getContext(), tvList, this, tvList.size());
            tvRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), getResources().getInteger(R.integer.column_count)));
            tvRecyclerView.setAdapter(tvAdapter);
            tvAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the layout manager is rebuilt, so a rotation picks up the new column count while
        // the adapter and its data stay the same.
        tvRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), getResources().getInteger(R.integer.column_count)));
    }
}
