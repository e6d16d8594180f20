/*
 * Builds the home screen: horizontal rows for live channels, recent on-demand shows, sports and
 * news channels, and entertainment links, with an auto-scrolling banner pager above them.
 * onViewCreated binds views, installs placeholder rows and applies UI settings, and onStart then
 * calls setHomeData, which fills each row from the local database or, when the cache is empty or
 * stale, from JSON requests queued on the application's request queue. The fetched channels feed
 * the sports and news rows and start a self-rescheduling EPG loader whose timer state lives in
 * static epgparser fields. Clicks lead to playback, a parental-code dialog, the host activity's
 * callback, or an external app.
 */
package home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.exoplayer2.demo.DemoApplication;
import com.google.gson.Gson;

import iptv.ContentVerification;
import iptv.onAdvertisementClick;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.calribex.Apis;
import org.calribex.mobile.DatabaseHandler;
import org.calribex.mobile.Global;
import org.calribex.mobile.MobileActivity;
import org.calribex.mobile.ParentalUtils;
import org.calribex.mobile.R;

import playersettings.Feature;
import playersettings.PlayerSettings;

import tvguide.epgdb;
import tvguide.epgparser;
import tvguide.programme;
import tvguide.programmemanager;

import vod.AutoScrollViewPager;
import vod.CategoryIds;
import vod.CustomClickListener;
import vod.FixedSpeedScroller;
import vod.GridItems;
import vod.ShareData;

/**
 * Serves as the click target for every adapter it creates, so each adapter gets `this` (or
 * HomeFragment.this from inner classes) as its listener.
 */
public class HomeFragment extends Fragment implements CustomClickListener.onAdapterItemClick,
        LiveTvAdapter.onChannelsClickListener, RecyclerViewAdapter.onTvShowClickListener,
        View.OnClickListener,EntertainmentAdapter.entertainmentItemClickListener {

    private static final String TAG = HomeFragment.class.getSimpleName();
    /**
     * Static, so these dialogs are shared by every instance; parentalDialog is reassigned each
     * time the parental prompt is built and read back by its own OK handler.
     */
    private static ProgressDialog loadingDialog;
    private static Dialog parentalDialog;
    /**
     * Created once, on the first onViewCreated, and then reused by all instances; the EPG loader
     * callbacks read it after the channels are loaded.
     */
    public static epgdb mx3epgDb;
    /**
     * Seconds per day. It is used both to find UTC midnight and to widen advertisement request
     * windows by whole days.
     */
    public static final int DAY_IN_SEC = 86400;
    /**
     * Length of one EPG segment in seconds, i.e. three hours, so a day holds exactly eight
     * segments (86400 / 10800).
     */
    public static final int SEGMENT = 10800;
    public TextView liveTvText, tvShowsText, newsText, entertainmentTextView, sportsText;
    /**
     * livetv
     */
    private RecyclerView ipTvRecyclerView, tvShowRecyclerView;
    private AutoScrollViewPager advertisementViewpager;
    /**
     * Replaced rather than mutated by localIptvData, so any adapter built earlier keeps pointing
     * at the old list; that is why each load also builds a new LiveTvAdapter.
     */
    private ArrayList<GridItems> ipTvChannelsArrayList = new ArrayList<>();
    private LiveTvAdapter liveTvAdapter;
    private RecyclerViewAdapter tvShowsAdapter;
    private List<GridItems> tvShowsArray = new ArrayList<>();
    private Context mContext;
    /**
     * Reassigned from the database in getAdvertisementFromLocal; onClickItems indexes into it by
     * banner id.
     */
    private List<GridItems> advertisementList=new ArrayList<>();
    private AdvertisementBannerAdapter advertisementSliderAdapter;
    private RecyclerView sportsRecyclerView,newsRecyclerView, entertainmentRecyclerView;
    private LiveTvAdapter sportsTvAdapter, newsAdapter;
    private List<GridItems> sportsList = new ArrayList<>();
    private List<GridItems> newsList = new ArrayList<>();
    private List<GridItems> entertainmentList = new ArrayList<>();
    /**
     * Channel numbers that route a channel into the sports row; they are filled in onViewCreated
     * and checked with contains in loadOtherChannels.
     */
    private ArrayList<Integer> sportsChannel = new ArrayList<Integer>();
    /**
     * Channel numbers that route a channel into the news row. A channel whose number appears in
     * both lists lands in both rows.
     */
    private ArrayList<Integer> newsChannel = new ArrayList<Integer>();
    private ProgressDialog mProgressDialog;
    Gson gson=new Gson();
    /**
     * Holds the background task that reads cached on-demand rows in loadTvShows.
     */
    private AsyncTask<Void, Void, Void> vodLoadTask;
    private DatabaseHandler dbHandler;
    /**
     * Holds the parental code typed into the dialog until ShareData is built. It is cleared after
     * a successful check, so it is an empty string on the no-lock path.
     */
    String pCode = "";
    /**
     * Bound to the main looper so the timer thread in UpdateBackgroundTask can hand loader
     * restarts back to the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AlertDialog errorDialog;
    /**
     * Created in onViewCreated, so previewRefreshTimer must not run before that.
     */
    private Handler handler;
    private EntertainmentAdapter entertainmentAdapter;
    /**
     * Sub-features of the "home" entry from the stored player settings; stays null when no
     * settings string or no such entry exists, and processUiUsingSettings then does nothing.
     */
    private List<Feature> subFeatures = null;
    /**
     * Starts from a resource boolean in showPlaceholderRows; processUiUsingSettings may then turn
     * it off, and setHomeData reads it to decide whether to build the entertainment row.
     */
    private boolean  entertainmentEnabled=true;
    private boolean ALREADY_IN_DB=false;
    boolean showing;


    @Override
    public void onAttach(@NonNull Context context) {
        // Keeps the attaching context and tries to use it as the advertisement-click callback. If
        // the host does not implement onAdvertisementClick, the cast fails silently and the field
        // stays null.
        super.onAttach(context);
        this.mContext = context;
        try {
            onAdvertisementClick = (onAdvertisementClick) context;
        } catch (ClassCastException e) {
        }
    }

    /**
     * Refreshes the live row so previews reload, then reposts itself on `handler`. The period is
     * the first stored refresh row's preview time in seconds, so a value of 30 reposts after 30 *
     * 1000 = 30000 ms.
     */
    Runnable previewRefreshTimer = new Runnable() {
        @Override
        public void run() {
            try {
                if (liveTvAdapter != null) {
                    liveTvAdapter.notifyDataSetChanged();
                }
            } finally {
                if (dbHandler.getRefreshTimes(Global.getUser().getServerUsername()) != null && dbHandler.getRefreshTimes(Global.getUser().getServerUsername()).size() > 0)
                    handler.postDelayed(previewRefreshTimer, dbHandler.getRefreshTimes(Global.getUser().getServerUsername()).get(0).getPreviewRefreshTime() * 1000);
            }
        }
    };
    /**
     * Host callback for banners whose redirect response names an api other than 0; set in
     * onAttach.
     */
    onAdvertisementClick onAdvertisementClick;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; all binding is deferred to onViewCreated, where the view
        // already exists.
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Adjusts the host activity's shared header for the home screen: the back button and
        // search box are hidden and the title shows the home text. Each view is null-checked
        // because the header may not exist in the host.
        super.onActivityCreated(savedInstanceState);
        if (getActivity() != null) {
            TextView title = getActivity().findViewById(R.id.title);
            ImageView backButton = getActivity().findViewById(R.id.button_header_back);
            if (backButton != null) {
                backButton.setVisibility(View.GONE);
            }
            EditText searchBox = getActivity().findViewById(R.id.search_box);
            if (searchBox != null) {
                searchBox.setVisibility(View.GONE);
            }

            if (title != null) {
                title.setText(getString(R.string.home_text));
                title.setVisibility(View.VISIBLE);
            }

        }


    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before processUiUsingSettings, which reads the subFeatures it fills.
        applyPlayerSettings();
        // Adding these on every view creation only duplicates entries when the view is recreated,
        // and contains ignores the duplicates.
        sportsChannel.add(200);
        sportsChannel.add(244);
        sportsChannel.add(301);
        sportsChannel.add(251);
        sportsChannel.add(252);
        sportsChannel.add(253);
        sportsChannel.add(302);
        sportsChannel.add(247);

        newsChannel.add(236);
        newsChannel.add(238);
        newsChannel.add(237);
        newsChannel.add(235);

        // Created on the main thread here, before any load starts, because previewRefreshTimer
        // posts through it.
        handler = new Handler();
        mProgressDialog = new ProgressDialog(getContext());
        dbHandler = DemoApplication.getDatabaseHelper();
        // The EPG database is created lazily and only once across instances because the field is
        // static.
        if (mx3epgDb == null) {
            mx3epgDb = new epgdb(getActivity());
        }
        // The order matters: init binds the views that initAdapters uses, initAdapters creates the
        // entertainment adapter that showPlaceholderRows notifies, and processUiUsingSettings runs
        // last so a disabled entertainment feature overrides the resource default set in
        // showPlaceholderRows.
        init(view);
        initAdapters();
        showPlaceholderRows();
        processUiUsingSettings();
        setTextViewDrawableColor(liveTvText);
        setTextViewDrawableColor(tvShowsText);
        setTextViewDrawableColor(sportsText);
        setTextViewDrawableColor(entertainmentTextView);
        setTextViewDrawableColor(newsText);
        liveTvText.setOnClickListener(this);
        tvShowsText.setOnClickListener(this);
        if (getFragmentManager() != null) {
            // Each created view adds another listener. When the back stack empties, the header's
            // back button is hidden again, which restores the home-screen header after returning
            // from a pushed screen.
            getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    if (getFragmentManager() != null) {
                        if (getFragmentManager().getBackStackEntryCount() == 0) {
                            if (getActivity() != null && getActivity().findViewById(R.id.button_header_back) != null) {
                                getActivity().findViewById(R.id.button_header_back).setVisibility(View.GONE);
                            }
                        }
                    }
                }
            });
        }

    }

    private void init(View v) {
        // Binds every row and heading from the inflated view. The banner pager's layout params are
        // replaced with a height computed by MobileActivity for the current context.
        ipTvRecyclerView = v.findViewById(R.id.livetvRecyclerView);
        tvShowRecyclerView = v.findViewById(R.id.tvshowsRecyclerView);
        sportsRecyclerView=v.findViewById(R.id.sportsRecyclerView);
        newsRecyclerView=v.findViewById(R.id.newsRecyclerView);
        entertainmentRecyclerView=v.findViewById(R.id.entertainmentRecyclerView);
        advertisementViewpager = v.findViewById(R.id.autoScrollViewPager);
        advertisementViewpager.setLayoutParams(MobileActivity.setBannerHeight(getContext(), advertisementViewpager.getLayoutParams()));
        liveTvText = v.findViewById(R.id.liveTvTextView);
        tvShowsText = v.findViewById(R.id.tvShowsTextView);
        newsText=v.findViewById(R.id.newsTextView);
        entertainmentTextView=v.findViewById(R.id.entertainmentTextView);
        sportsText=v.findViewById(R.id.sportsTextView);
    }

    public void setTextView(String livetvtext, String tvshowtext, @NonNull View layout) {
        // Looks the two headings up again in the given layout, overwrites the fields with them,
        // and sets their text. A missing view is skipped, and any exception is printed instead of
        // thrown.
        try {
            liveTvText = (TextView) layout.findViewById(R.id.liveTvTextView);
            if (liveTvText != null) {
                liveTvText.setText(livetvtext);
            }
            tvShowsText = (TextView) layout.findViewById(R.id.tvShowsTextView);
            if (tvShowsText != null) {
                tvShowsText.setText(tvshowtext);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initAdapters() {
        // Each RecyclerView needs its own LayoutManager instance, hence the separate managers.
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        LinearLayoutManager horizontalLayoutManager2 = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        LinearLayoutManager entertainmentlayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        // The fourth argument caps the live row at 10 items: 25 channels give 10, 4 give 4. At
        // this point the list is still empty, so it passes 0 until showPlaceholderRows or a load
        // replaces the adapter.
        liveTvAdapter = new LiveTvAdapter(getContext(), ipTvChannelsArrayList, this,
                (ipTvChannelsArrayList.size() > 10 ? 10 : ipTvChannelsArrayList.size()));
        ipTvRecyclerView.setLayoutManager(horizontalLayoutManager);
        ipTvRecyclerView.setAdapter(liveTvAdapter);
        tvShowsAdapter = new RecyclerViewAdapter(mContext, tvShowsArray, this);
        tvShowRecyclerView.setLayoutManager(horizontalLayoutManager2);
        tvShowRecyclerView.setAdapter(tvShowsAdapter);


        // This adapter stays in place for the fragment's life and is only notified later, so
        // entertainmentList must be mutated in place rather than reassigned.
        entertainmentAdapter = new EntertainmentAdapter(getContext(), entertainmentList, this);
        entertainmentRecyclerView.setLayoutManager(entertainmentlayoutManager);
        entertainmentRecyclerView.setAdapter(entertainmentAdapter);



        /**
         * set other category channels news sports
         */
        setOtherChannelAdapter();
        /**
         * Set Banners
         */
        setAdvertisementViewpager();
    }

    private void showPlaceholderRows() {
        // Ten blank items keep the rows' shape visible while real data loads. Arrays.asList gives
        // a fixed-size list, so these rows must be swapped for new adapters, never added to.
        List<GridItems> placeholders = Arrays.asList(
                getPlaceholderGridItem(), getPlaceholderGridItem(), getPlaceholderGridItem(), getPlaceholderGridItem(), getPlaceholderGridItem(),
                getPlaceholderGridItem(), getPlaceholderGridItem(), getPlaceholderGridItem(), getPlaceholderGridItem(), getPlaceholderGridItem()
        );
        // Replaces the empty adapters from initAdapters. Live and show rows share the same
        // placeholder list, with the count fixed at its size, 10.
        liveTvAdapter = new LiveTvAdapter(getContext(), placeholders, this,
                placeholders.size());
        ipTvRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        ipTvRecyclerView.setAdapter(liveTvAdapter);
        liveTvText.setVisibility(View.VISIBLE);

        tvShowsAdapter = new RecyclerViewAdapter(mContext, placeholders, this);
        tvShowRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        tvShowRecyclerView.setAdapter(tvShowsAdapter);
        tvShowsText.setVisibility(View.VISIBLE);


        // Reads the resource default here; processUiUsingSettings, which runs next, may still turn
        // the flag off.
        entertainmentEnabled = getResources().getBoolean(R.bool.entertainmentenabled);
        // The shared entertainment list is filled with placeholders, notified, and emptied again
        // right away; getGames later refills it in place.
        entertainmentList.clear();
        entertainmentList.addAll(placeholders);
        entertainmentAdapter.notifyDataSetChanged();
        entertainmentList.clear();

        Log.i("setVisibility-entertainmentEnabled",""+entertainmentEnabled);
        if (entertainmentEnabled){
            entertainmentTextView.setVisibility(View.VISIBLE);
        }
        else{
            entertainmentTextView.setVisibility(View.GONE);
        }


        // The banner pager shows the same blank items until getAdvertisementFromLocal installs a
        // real adapter or hides the pager.
        advertisementSliderAdapter = new AdvertisementBannerAdapter(getContext(), placeholders, this);
        advertisementViewpager.setAdapter(advertisementSliderAdapter);
        advertisementViewpager.setVisibility(View.VISIBLE);
    }

    private GridItems getPlaceholderGridItem() {
        // Every text field is empty and the channel number is Integer.MIN_VALUE, a number that
        // neither the sports nor the news list contains.
        GridItems item = new GridItems();
        item.setTitle("");
        item.setChannelicon("");
        item.setBanner("");
        item.setPreview("");
        item.setId("");
        item.setWatermark("");
        item.setChannelNumber(Integer.MIN_VALUE);
        return item;
    }

    private void setOtherChannelAdapter() {
        // Rebuilds both rows from the current sportsList and newsList with counts equal to their
        // sizes. It is skipped when the fragment has no context, which keeps detached calls from
        // building adapters.
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        LinearLayoutManager horizontalLayoutManager2 = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        if (getContext() != null) {
            sportsTvAdapter = new LiveTvAdapter(getContext(), sportsList, this,
                    sportsList.size());
            sportsRecyclerView.setLayoutManager(horizontalLayoutManager);
            sportsRecyclerView.setAdapter(sportsTvAdapter);

            newsAdapter = new LiveTvAdapter(getContext(), newsList, this,
                     newsList.size());
            newsRecyclerView.setLayoutManager(horizontalLayoutManager2);
            newsRecyclerView.setAdapter(newsAdapter);
        }
    }

    private void setAdvertisementViewpager() {
        // Auto-scroll is started and the pager reset to the first page; touching it does not stop
        // the scrolling.
        advertisementViewpager.setInterval(5000);
        advertisementViewpager.startAutoScroll();
        advertisementViewpager.setCurrentItem(0);
        advertisementViewpager.setOffscreenPageLimit(3);
        advertisementViewpager.setStopScrollWhenTouch(false);
        // Replace the pager's scroller with a fixed-speed one
        try {
            Field mScroller;
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(getContext());
            mScroller.set(advertisementViewpager, scroller);
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }
    }

    private void setHomeData() {
        // Called from onStart, so every return to this screen reloads the rows. Entertainment
        // items are built only while the flag is on.
        loadIptvData();
        loadTvShows();
        if(entertainmentEnabled){
            getGames();
        }

        // Banners load two seconds after the other rows are requested.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadAdvertisements();
            }
        }, 2000);
    }


    private void loadIptvData() {
        // A missing or unparsable timestamp becomes 0, so a first run always looks stale and takes
        // the delete-and-fetch path.
        long oldTime = convertToLong(dbHandler.getUpdateTimeStamp(Global.getUser().getServerUsername(), "iptv_timestamp"));
        long currentTime = System.currentTimeMillis() / 1000L;
        long timeDiff = currentTime - oldTime;
        // The seconds are turned to milliseconds and then to whole minutes. Example: stored 1000,
        // now 3400 gives 2400 s = 40 min, which is over 30, so the cache is deleted and refetched.
        long diffTime = TimeUnit.MILLISECONDS.toMinutes(timeDiff * 1000);
        if (diffTime > 30) {
            deleteOldData();
        } else {
            if (dbHandler.getIptvChannels(Global.getUser().getServerUsername(), "table_iptv_channels").size() > 0) {
                localIptvData();
            } else {
                getIptvChannels();
            }
        }
        // The preview-refresh cycle starts whichever branch was taken. It only runs if refresh
        // times are already stored, and those are written by getIptvChannels.
        startRepeatingTask();
    }

    private void localIptvData() {
        /**
         * get from local
         */
        ipTvChannelsArrayList.clear();
        // Reads the cached channels for the current server user into a new list; the clear above
        // only affects the old list object.
        ipTvChannelsArrayList = dbHandler.getIptvChannels(Global.getUser().getServerUsername(), "table_iptv_channels");
        // Sports and news filtering runs one second later on the main thread, reading whatever
        // ipTvChannelsArrayList holds at that time.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadOtherChannels();
            }
        }, 1000);
        if (ipTvChannelsArrayList.size() <= 0) {
            ipTvRecyclerView.setVisibility(View.GONE);
            liveTvText.setVisibility(View.GONE);
        } else {
            liveTvText.setVisibility(View.VISIBLE);
        }
        // The row count is capped at 10 as in initAdapters. A new adapter is needed because the
        // field now points to a different list.
        liveTvAdapter = new LiveTvAdapter(getContext(), ipTvChannelsArrayList, this,
                (ipTvChannelsArrayList.size() > 10 ? 10 : ipTvChannelsArrayList.size()));
        ipTvRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        ipTvRecyclerView.setAdapter(liveTvAdapter);
        // Only the cached path starts the EPG loader here; initLoader reuses loader id 2 if it
        // already exists, and onLoadFinished keeps the cycle going through the timer.
        getLoaderManager().initLoader(2, null, new homeFragmentEpgLoaderCallbacks());
    }

    private void deleteOldData() {
        // Deletes the user's cached channels and their timestamp off the main thread, and then
        // fetches fresh channels in onPostExecute on the main thread. The fetch must come after
        // the delete, or the new inserts could be wiped.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                dbHandler.delete(Global.getUser().getServerUsername(), "table_iptv_channels", "iptv");
                dbHandler.delete(Global.getUser().getServerUsername(), "table_update_timestamp", "iptv_timestamp");
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                getIptvChannels();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * get iptv channels from api
     */
    private void getIptvChannels() {
        // Shows the loading dialog and requests the channel list with the shared session
        // parameters and network. Each parsed channel is shown and also written to the channel
        // table, and the refresh timestamp is stored after the batch so loadIptvData treats the
        // cache as fresh for 30 minutes.
        showLoadingDialog();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, Apis.iptvChannelsUrl + MobileActivity.param + "&network=" + MobileActivity.NETWORK, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Cleared before parsing, so a failed or empty response leaves the live list
                // empty.
                ipTvChannelsArrayList.clear();
                try {
                    JSONObject object = response.getJSONObject("data");
                    int status = response.getInt("status");
                    if (status == 0) {
                        JSONArray array = object.getJSONArray("channels");
                        if (array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);
                                GridItems item = new GridItems();
                                item.setTitle(obj.getString("name"));
                                // Icon, banner, preview and watermark come back as host-relative
                                // paths and are turned into full URLs on the current hostname.
                                item.setChannelicon("https://" + Global.getHostname() + obj.getString("icon"));
                                item.setBanner("https://" + Global.getHostname() + obj.getString("banner"));
                                item.setPreview("https://" + Global.getHostname() + obj.getString("preview"));
                                item.setId(obj.getString("id"));
                                item.setWatermark("https://" + Global.getHostname() + obj.getString("watermark"));
                                item.setChannelNumber(obj.getInt("number"));
                                ipTvChannelsArrayList.add(item);
                                dbHandler.insertIptvChannels(item, "table_iptv_channels", Global.getUser().getServerUsername(), "iptv");
                            }
                            // The adapter is rebuilt only while the fragment still has a context,
                            // since the response may arrive after it detaches.
                            if (getContext() != null) {
                                liveTvAdapter = new LiveTvAdapter(getContext(), ipTvChannelsArrayList, HomeFragment.this,
                                        (ipTvChannelsArrayList.size() > 10 ? 10 : ipTvChannelsArrayList.size()));
                                ipTvRecyclerView.setLayoutManager(
                                        new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
                                ipTvRecyclerView.setAdapter(liveTvAdapter);

                            }
                            // The sports and news rows are derived from the freshly filled channel
                            // list.
                            loadOtherChannels();
                            liveTvText.setVisibility(View.VISIBLE);
                            dbHandler.insertUpdateTimestamp(String.valueOf(System.currentTimeMillis() / 1000L), Global.getUser().getServerUsername(), "iptv_timestamp");
                            hideLoading();
                        } else {
                            hideLoading();
                            liveTvText.setVisibility(View.GONE);
                            ipTvRecyclerView.setVisibility(View.GONE);
                        }
                        // The refresh settings are stored whether or not channels were returned;
                        // previewRefreshTimer and startRepeatingTask read them back.
                        JSONObject settings = object.getJSONObject("settings");
                        dbHandler.insertBannerRefreshTime(settings.getInt("bannerRefresh"), settings.getInt("previewRefresh"), Global.getUser().getServerUsername());
                    } else if (response.getInt("status") == 30) {
                        hideLoading();
                        createErrorDialog_ExitPlayer(getString(R.string.error_channellist_30));
                    } else if (response.getInt("status") == 31) {
                        hideLoading();
                        createErrorDialog_ExitPlayer(getString(R.string.error_channellist_31));
                    } else if (response.getInt("status") == 32) {
                        hideLoading();
                        createErrorDialog_ExitPlayer(getString(R.string.error_channellist_32));
                    } else {
                        hideLoading();
                    }
                } catch (JSONException e) {
                    hideLoading();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
            }
        });
        // Volley retry policy: 30 s timeout, up to 3 retries, and a backoff multiplier of 1, so
        // every attempt keeps the 30 s timeout.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1));
        // Tagged so queued channel requests can be told apart on the application's queue.
        DemoApplication.getInstance().addToRequestQueue(jsonObjectRequest, "org.calribex.iptvChannelsRequest");
    }

    /**
     * Load Recent OnDemand
     */

    private void loadTvShows() {
        // Uses cached "new" on-demand rows when there are any; otherwise the first page comes from
        // the network.
        int count = dbHandler.getVodData( Global.getUser().getServerUsername(), "new").size();
        if (count > 0) {
            Log.e("TvResponse", " i-");
            tvShowsArray.clear();
            if (tvShowsAdapter != null) {
                tvShowsAdapter.notifyDataSetChanged();
            }

            // The cached rows are read again off the main thread, and the adapter is swapped in
            // onPostExecute on the main thread because views may only be touched there.
            vodLoadTask = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    tvShowsArray = dbHandler.getVodData( Global.getUser().getServerUsername(), "new");
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    tvShowsAdapter = new RecyclerViewAdapter(mContext, tvShowsArray, HomeFragment.this);
                    tvShowRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
                    tvShowRecyclerView.setAdapter(tvShowsAdapter);
                    tvShowsText.setVisibility(View.VISIBLE);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } else {
            Log.e("TvResponse", " e-");
            getOndemand();
        }
    }

    private void getOndemand() {
        // Asks for page 1 with 10 items and shows=1.
        String url = Apis.vodnewreleases + MobileActivity.param + "&page=1&pageSize=10&shows=1";
        Log.e("TvResponse", " " + url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Apis.vodnewreleases + MobileActivity.param + "&page=1&pageSize=10&shows=1", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject object;
                Log.e("TvResponse", " e" + response.toString());
                // Parsing starts from an empty list so a repeated request does not stack items.
                if (tvShowsArray != null) {
                    tvShowsArray.clear();
                }


                try {
                    if (response.getInt("status") == 0) {
                        object = response.getJSONObject("data");
                        JSONArray array = object.getJSONArray("contentList");
                        if (array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);
                                JSONArray imagearr = obj.getJSONArray("images");
                                JSONArray categoryIdsArr = obj.getJSONArray("categoryIds");
                                GridItems item = new GridItems();
                                int ep = Integer.parseInt(obj.getString("episode"));
                                if (ep > 0) {
                                    // Every text field that is shown is passed through a regex
                                    // that removes characters outside ASCII, so "Café" becomes
                                    // "Caf".
                                    item.setTitle(obj.getString("name").replaceAll("[^\\p{ASCII}]", ""));
                                } else {
                                    item.setTitle(obj.getString("name").replaceAll("[^\\p{ASCII}]", ""));
                                }
                                item.setId(obj.getString("id"));
                                item.setDescription(obj.getString("synopsis").replaceAll("[^\\p{ASCII}]", ""));
                                item.setDirector(obj.getString("directors").replaceAll("[^\\p{ASCII}]", ""));
                                item.setTime(obj.getString("runTime"));
                                item.setYear(obj.getString("releaseYear"));
                                item.setCast(obj.getString("actors"));
                                item.setTokens(obj.getString("tokens"));
                                item.setSub_time(obj.getString("subscriptionTime"));
                                item.setRating(obj.getString("rated"));
                                // Images are sorted by size: 1280x720 fills image_url, 480x720
                                // fills the thumbnail, and any other size fills thumbnail2. A
                                // later image of the same kind overwrites an earlier one.
                                for (int p = 0; p < imagearr.length(); p++) {
                                    JSONObject imgobj = imagearr.getJSONObject(p);
                                    if (imgobj.getString("width").equals("1280") && imgobj.getString("height").equals("720")) {
                                        item.setImage_url(imgobj.getString("path"));
                                    } else if (imgobj.getString("width").equals("480") && imgobj.getString("height").equals("720")) {
                                        item.setThumnbnail(imgobj.getString("path"));
                                    } else {
                                        item.setThumbnail2(imgobj.getString("path"));
                                    }
                                }
                                item.setRated(obj.getString("rating"));
                                item.setHasTrailer(obj.getString("hasTrailer"));
                                item.setLocked(obj.getString("locked"));
                                // Season, episode title and intro are optional in the response and
                                // stay unset when absent.
                                if (obj.has("season")) {
                                    item.setSeason(obj.getString("season"));
                                }
                                if (obj.has("episode")) {
                                    item.setEpisode(obj.getString("episode"));
                                }
                                if (obj.has("episodeTitle")) {
                                    item.setEpisodetitle(obj.getString("episodeTitle").replaceAll("[^\\p{ASCII}]", ""));
                                }
                                if (obj.has("intro")) {
                                    item.setIntro(obj.getString("intro").replaceAll("[^\\p{ASCII}]", ""));
                                }

                                // Each category id string is wrapped in a CategoryIds object and
                                // the list is attached to the item.
                                String[] categoryIds = new String[categoryIdsArr.length()];
                                ArrayList<CategoryIds> list = new ArrayList<>();
                                item.setCategories(gson.toJson(list).toString());
                                if (categoryIds.length > 0) {
                                    for (int l = 0; l < categoryIds.length; l++) {
                                        categoryIds[l] = categoryIdsArr.getString(l);
                                        CategoryIds ids = new CategoryIds();
                                        ids.setId(categoryIds[l]);
                                        list.add(ids);
                                    }
                                }
                                item.setCategoryIds(list);
                                tvShowsArray.add(item);
                                /* set data to Database */
                                if(!ALREADY_IN_DB){
                                    dbHandler.setVodData(item, Global.getUser().getServerUsername(), "new");
                                }

                            }
                            ALREADY_IN_DB=true;
                            // The adapter is replaced, not notified, because the list it must show
                            // may be a different object from the one the current adapter holds.
                            tvShowsAdapter = new RecyclerViewAdapter(mContext, tvShowsArray, HomeFragment.this);
                            tvShowRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
                            tvShowRecyclerView.setAdapter(tvShowsAdapter);
                            tvShowsText.setVisibility(View.VISIBLE);
                        } else if (tvShowsArray.size() <= 0) {
                            tvShowRecyclerView.setVisibility(View.GONE);
                            tvShowsText.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException | ConcurrentModificationException e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("TvResponse", " e" + error);
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1));
        DemoApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    private void getGames() {
        // Rebuilds the fixed entertainment entries in place inside the list the adapter already
        // holds. Each entry pairs a drawable with a deep-link URL from string resources.
        entertainmentList.clear();
        GridItems item = new GridItems();
        item.setTempIcon(R.drawable.loop);
        item.setTitle("LOOP");
        // Only the first entry is flagged as a deep link; all entries carry a URL, and clicks go
        // through onEntertainmentItemClick.
        item.setDeeplink(true);
        item.setUrl(getString(R.string.deeplink_loop));
        entertainmentList.add(item);


        GridItems item2 = new GridItems();
        item2.setTempIcon(R.drawable.football_fantasy);
        item2.setUrl(getString(R.string.deeplink_football_fantasy));
        item2.setTitle("Football Fantasy");
        entertainmentList.add(item2);


        GridItems item4 = new GridItems();
        item4.setTempIcon(R.drawable.nazara_games);
        item4.setTitle("Nazara Games");
        item4.setUrl(getString(R.string.deeplink_nazara_games));
        entertainmentList.add(item4);

        GridItems item5 = new GridItems();
        item5.setTempIcon(R.drawable.island);
        item5.setTitle("Island Origins Magazine");
        item5.setUrl(getString(R.string.deeplink_island_origin));
        entertainmentList.add(item5);


        GridItems item6 = new GridItems();
        item6.setTempIcon(R.drawable.d_music);
        item6.setTitle("D\u2019Music");
        item6.setUrl(getString(R.string.deeplink_d_music));
        entertainmentList.add(item6);

        GridItems item7 = new GridItems();
        item7.setTempIcon(R.drawable.magazine);
        item7.setTitle("Magazines");
        item7.setUrl(getString(R.string.deeplink_magazine));
        entertainmentList.add(item7);

        entertainmentAdapter.notifyDataSetChanged();
        // The heading is shown only when the feature is enabled.
        if(entertainmentEnabled){
            entertainmentTextView.setVisibility(View.VISIBLE);
        }

    }
    /**
     * get advertisements ,today,tomorrow and daatfter
     */
    private void loadAdvertisements() {
        // Reads the times saved by the last successful banner request. curTime is when that
        // request was made, and the elapsed seconds are converted to whole hours.
        long curTime = DemoApplication.getInstance().getLong("curTime");
        long endTime = DemoApplication.getInstance().getLong("endTime");
        long startTime = DemoApplication.getInstance().getLong("startTime");
        long timeDiff = System.currentTimeMillis() / 1000L - curTime;
        long diffTime = TimeUnit.MILLISECONDS.toHours(timeDiff * 1000);
        Log.e("loadAdvertisements","_timeElapsed(hrs)_"+diffTime);
        int count = dbHandler.getAds(Global.getUser().getServerUsername()).size();
        // With cached banners, a result older than 12 hours (for example 50000 s, i.e. 13 h)
        // deletes ads that ended before now and requests a new window beginning at the stored end
        // time, or at today's UTC midnight when that end has passed, and running two days past it.
        // Otherwise the cached banners are shown.
        if (count > 0) {
            if (diffTime > 12) {
                dbHandler.deleteAdvertisement(Global.getUser().getServerUsername(), System.currentTimeMillis() / 1000L);
                long windowStart = Math.max(endTime, getStartOfDayInSeconds());
                getAdvertisements(System.currentTimeMillis() / 1000L, windowStart, windowStart +( 2 * DAY_IN_SEC));
            } else {
                getAdvertisementFromLocal();
            }
        } else {
            // With no cached banners, the request covers today's UTC midnight through two days
            // later.
            getAdvertisements(System.currentTimeMillis() / 1000L, getStartOfDayInSeconds(), getEndOfDayInSeconds());
        }
    }

    public long getStartOfDayInSeconds() {
        // Returns UTC midnight of the current day in seconds, not milliseconds.
        // Example: now = 97200 s gives 86400.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis()/1000L;
    }
    public long getEndOfDayInSeconds(){
        // Also in seconds: midnight plus two days, so 86400 becomes 86400 + 172800 = 259200.
        return getStartOfDayInSeconds()+(2 * DAY_IN_SEC);
    }
        private void getAdvertisements(final long curTime, final long startTime, final long endTime) {
        // The window bounds go into the query string; curTime is not sent and is only saved for
        // the age check in loadAdvertisements.
        String url = Apis.advertisementApi + MobileActivity.param + "&startTime=" +startTime + "&endTime=" + endTime;
        Log.e("loadAdvertisements","_API_"+url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, Apis.advertisementApi + MobileActivity.param + "&startTime=" + startTime + "&endTime=" + endTime, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Ads that ended before now are removed again before the new batch is stored.
                int count = dbHandler.getAds(Global.getUser().getServerUsername()).size();
                if (count > 0) {
                    dbHandler.deleteAdvertisement(Global.getUser().getServerUsername(), System.currentTimeMillis() / 1000L);
                }
                try {
                    int status = response.getInt("status");
                    if (status == 0) {
                        JSONObject object = response.getJSONObject("data");
                        JSONObject iptv = object.getJSONObject("iptv");

                        JSONObject urls = iptv.getJSONObject("urls");
                        JSONArray array = urls.getJSONArray("banners");
                        // Each banner is stored as an advertisement item keyed by its id and start
                        // time, with the redirect parameter and channel id kept for clicks.
                        if (array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);
                                GridItems item = new GridItems();
                                item.setParameter(obj.getString("parameter"));
                                item.setIptvID(obj.getInt("iptvID"));
                                item.setId(String.valueOf(obj.getInt("id")));
                                item.setTime(String.valueOf(obj.getLong("start")));
                                item.setAdvertisement(1);
                                JSONArray imgArr = obj.getJSONArray("images");
                                // Only the last image URL is kept, since each iteration overwrites
                                // image_url.
                                for (int p = 0; p < imgArr.length(); p++) {
                                    JSONObject imgobj = imgArr.getJSONObject(p);
                                    item.setImage_url(imgobj.getString("url"));
                                }
                                dbHandler.insertAds(item, Global.getUser().getServerUsername());
                            }
                            // The three times are saved only after banners arrive, so an empty or
                            // failed response leaves the previous window in place.
                            DemoApplication.getInstance().setLong("curTime", curTime);
                            DemoApplication.getInstance().setLong("endTime", endTime);
                            DemoApplication.getInstance().setLong("startTime", startTime);
                            // The pager is always filled from the database rather than from the
                            // parsed items.
                            getAdvertisementFromLocal();
                            // Availability is stored as 1 when banners were returned and 2 when
                            // the list was empty, and the pager is hidden in the second case.
                            DemoApplication.getInstance().setAdvertisementAvailability(1);
                        }else{
                            advertisementViewpager.setVisibility(View.GONE);
                            DemoApplication.getInstance().setAdvertisementAvailability(2);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1));
        DemoApplication.getInstance().addToRequestQueue(jsonObjectRequest, "org.calribex.advertisementRequest");
    }

    private void getAdvertisementFromLocal() {
        // Replaces the list that onClickItems indexes. With no rows, or once the fragment is
        // detached, the pager is hidden instead.
        advertisementList = dbHandler.getAds(Global.getUser().getServerUsername());
        if (advertisementList.size() > 0 && getContext() != null) {
            advertisementSliderAdapter = new AdvertisementBannerAdapter(getContext(), advertisementList, this);
            advertisementViewpager.setAdapter(advertisementSliderAdapter);
        } else {
            advertisementViewpager.setVisibility(View.GONE);
        }
    }

    void showLoadingDialog() {
        // Shows a non-cancelable loading dialog, but only while attached to an activity that is
        // not finishing. Any exception from show is swallowed.
        try {
            if (getContext() != null && mProgressDialog != null) {
                if (getActivity() != null) {
                    if (!getActivity().isFinishing()) {
                        String message = getString(R.string.loading_message);
                        mProgressDialog.setMessage(message);
                        mProgressDialog.setCancelable(false);
                        mProgressDialog.show();
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    void hideLoading() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    private void createErrorDialog_ExitPlayer(final String message) {
        // Posts to the UI thread because it is reached from response callbacks. The exit button
        // finishes the activity only when the message is the too-many-connections text; for any
        // other message it just closes the dialog.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setMessage(message).setCancelable(false)
                            .setPositiveButton(R.string.exit_text, new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    if (message.equals(getString(R.string.error_toomanyconnections))) {
                                        dialog.cancel();
                                        getActivity().finish();
                                    } else {
                                        dialog.cancel();
                                    }
                                }
                            });
                    errorDialog = builder.create();
                    // Centers the dialog's window before it is shown.
                    errorDialog.getWindow().setGravity(Gravity.CENTER);
                    errorDialog.show();
                }
            });
        }
    }

    public long convertToLong(String i) {
        // Returns 0 for null or for text that is not a number.
        long k = 0;
        if (i != null) {
            try {
                k = Long.parseLong(i);
            } catch (NumberFormatException ignored) {
            }
        }
        return k;
    }

    void startRepeatingTask() {
        // Runs the refresh once right away; the runnable then reschedules itself. A cycle already
        // pending is dropped first, so one runs at a time. Nothing happens until refresh times
        // are stored.
        handler.removeCallbacks(previewRefreshTimer);
        if (dbHandler.getRefreshTimes(Global.getUser().getServerUsername()) != null && dbHandler.getRefreshTimes(Global.getUser().getServerUsername()).size() > 0)
            previewRefreshTimer.run();
    }

    @Override
    public void onClickItems(String bannerId) {
        // The banner id is used as a position in advertisementList. With 3 banners, id "3" is out
        // of range and the click is ignored.
        int id = Integer.parseInt(bannerId);
        if (advertisementList.size() == 0 || advertisementList.size() <=id){
            return;
        }else {
            GridItems item = advertisementList.get(id);
            if(item==null){
                return;
            }else {
                // Deep-link banners go through the confirm dialog; other banners ask the server
                // where to redirect.
                if (item.isDeeplink()) {
                    if (item.getUrl() != null) {
                        showExitAppDialog(item.getUrl());
                    }
                } else {
                    getRedirectUrl(item.getId(), item.getParameter());
                }
            }
        }
    }

    private void setTextViewDrawableColor(TextView textView) {
        for (Drawable drawable : textView.getCompoundDrawables()) {
        }
    }

    private void loadOtherChannels() {
        // Both rows are rebuilt from scratch from the full channel list by matching channel
        // numbers; an empty result hides that row and its heading.
        sportsList.clear();
        newsList.clear();
        for(GridItems item :ipTvChannelsArrayList){
            if(sportsChannel.contains(item.getChannelNumber())){
                sportsList.add(item);
            }
            if(newsChannel.contains(item.getChannelNumber())){
                newsList.add(item);
            }
        }
        if(sportsList.size()<=0){
            sportsRecyclerView.setVisibility(View.GONE);
            sportsText.setVisibility(View.GONE);
        }else {
            sportsText.setVisibility(View.VISIBLE);
        }
        if(newsList.size()<=0){
            newsRecyclerView.setVisibility(View.GONE);
            newsText.setVisibility(View.GONE);
        }else {
            newsText.setVisibility(View.VISIBLE);
        }

        // New adapters are needed because setOtherChannelAdapter sizes them from the lists as they
        // are at this moment.
        setOtherChannelAdapter();
    }

    private void getRedirectUrl(String id, String parameter) {
        showLoadingDialog();
        // The banner's stored parameter name becomes the query key for its id, so parameter "x"
        // with id "5" appends "&x=5". Device model and OS version are sent with the request.
        String url= Apis.redirect + MobileActivity.param + "&playerVersion="+getString(R.string.version_code)+"&model="+Build.MODEL+"&osVersion="+Build.VERSION.RELEASE+"&network=" + MobileActivity.NETWORK + "&" + parameter + "=" + id;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                    try {
                        hideLoading();
                        JSONObject data;
                        if(response.getInt("status")==0){
                             data = response.getJSONObject("data");
                             // The api value picks which settings object to read, for example api
                             // 2 reads "settings2". Api 0 opens its url in an external viewer, and
                             // any other value goes to the host callback.
                             int api=data.getInt("api");
                             JSONObject urlObject = data.getJSONObject("settings"+api);
                             if(api==0){
                                 Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlObject.getString("url")));
                                 startActivity(intent);
                             }else{
                                 onAdvertisementClick.onClickAd(api,urlObject);
                             }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1));
        DemoApplication.getInstance().addToRequestQueue(jsonObjectRequest, "org.calribex.advertisementRequest");
    }

    @Override
    public void onChannelClick(GridItems channels) {
        // Deep-link channels go through the confirm dialog. Other channels first fill the Global
        // playback fields and then hand the channel id to ContentVerification's parental check.
        if (channels.isDeeplink()) {
            if (channels.getUrl() != null) {
                showExitAppDialog(channels.getUrl());
            }
        } else {
            Global.hasData = true;
            Global.hasDataLogo = true;
            Global.mediaPlayerType = Global.MediaPlayerType.MEDIA_PLAYER_TYPE_IPTV;
            Global.showTitle = channels.getTitle();
            Global.channelName = channels.getTitle();
            Global.showDescription = channels.getDescription();
            Global.LogoUrl = channels.getChannelicon();
            Global.LogoUrl2 = channels.getChannelicon();
            Global.waterMark = channels.getWatermark();
            ContentVerification contentVerification = new ContentVerification(getContext(), false);
            contentVerification.checkParentalLock(channels.getId());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The same receiver is registered for two actions while the fragment is started, and
        // setHomeData then refreshes the rows on every start.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver, new IntentFilter("com.matrix.broadcast.string"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver, new IntentFilter("org.calribex.iptv_lock.broadcast_message"));
        setHomeData();

    }

    @Override
    public void onStop() {
        super.onStop();
        // Removes the receiver from both actions at once, so no broadcast reaches a stopped
        // fragment; the preview refresh stops too, and onStart starts both again.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
        handler.removeCallbacks(previewRefreshTimer);
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Either action reloads the channels and the derived sports and news rows; only the
            // first action also reloads the on-demand row.
            if ((intent.getAction()!=null && intent.getAction().equals("com.matrix.broadcast.string")) ||
                    intent.getAction().equals("org.calribex.iptv_lock.broadcast_message")) {
                loadIptvData();
                loadOtherChannels();
            }
            if (intent.getAction().equals("com.matrix.broadcast.string")) {
                loadTvShows();
            }
        }
    };

    @Override
    public void onTvShowClick(GridItems gridItems) {
        // Show clicks go straight to the detail path, which applies the parental check.
        navigateToVodDetail(gridItems);
    }

    /**
     * parental dailog
     */

    public static Dialog parentalDialog_EnterPass(Activity activity, CharSequence confirmText, CharSequence cancelText, DialogInterface.OnClickListener okClick) {
        // Builds, but does not show, a parental-code dialog around dialog_parental with its input
        // masked. The OK handler is supplied by the caller, which reads the code back through
        // R.id.enterPassword; cancel only dismisses.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Get the layout inflater
        LayoutInflater inflater = activity.getLayoutInflater();
        // Pass null as the parent view because its going in the dialog layout
        View theView = inflater.inflate(R.layout.dialog_parental, null);
        EditText text = (EditText) theView.findViewById(R.id.enterPassword);
        text.setTransformationMethod(PasswordTransformationMethod.getInstance());
        builder.setView(theView)
                .setTitle(R.string.parental_title)
                .setCancelable(true)
                .setPositiveButton(confirmText, okClick)
                .setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        // Create the AlertDialog object and return it
        return builder.create();
    }

    private void navigateToVodDetail(GridItems gridItems) {
        String img_url = gridItems.getImage_url();
        String title = gridItems.getTitle();
        String description = gridItems.getDescription();
        String year = gridItems.getYear();
        String time = gridItems.getTime();
        String cast = gridItems.getCast();
        String director = gridItems.getDirector();
        String subtime = gridItems.getSub_time();
        String tokens = gridItems.getTokens();
        String id = gridItems.getId();
        String rating = gridItems.getRating();
        String trailer = gridItems.getHasTrailer();
        String rd = gridItems.getRated();
        String season = gridItems.getSeason();
        String episodetitle = gridItems.getEpisodetitle();
        String episode_count = gridItems.getEpisode();
        String thumbnail = gridItems.getThumnbnail();
        String thumnnail2 = gridItems.getThumbnail2();
        ArrayList categories = gridItems.getCategoryIds();

        // A code is required when the parental lock is enabled and the app's rating id is at or
        // below the level the database maps this item's rating to. Otherwise ShareData is built
        // directly.
        if (DemoApplication.getInstance().isEnabled() && DemoApplication.getInstance().getRatingId() <= Integer.parseInt(dbHandler.getRatingLevel(gridItems.getRated()))) {
            parentalDialog = HomeFragment.parentalDialog_EnterPass(getActivity(), getText(R.string.parental_entercode_confirm), getText(R.string.parental_entercode_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    EditText password = (EditText) parentalDialog.findViewById(R.id.enterPassword);
                    // The code is read on the main thread before the check starts, since the view
                    // must not be touched from the worker thread.
                    pCode = password.getText().toString();
                    showLoadingDialog();
                    // The server check runs on a plain thread. Any exception counts as a failed
                    // check, and both outcomes go back to the UI thread to build ShareData or show
                    // the incorrect-code error.
                    new Thread(new Runnable() {
                        public void run() {
                            boolean passed = false;
                            try {
                                passed = ParentalUtils.getStatus(pCode, Global.getProvider(), Global.getUser().getServerUsername(), Global.getUser().getServerPassword(),Global.deviceType,Global.deviceId);
                            } catch (java.lang.Exception ex) {

                            }
                            hideLoading();
                            if (passed) {
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        try {
                                            Map map = new HashMap<>();
                                            if (map.get(title) != null && ((List) map.get(title)).size() >= 1 && Integer.parseInt(episode_count) > 0) {
                                                ArrayList<GridItems> items;
                                                items =  new ArrayList((Collection) map.get(title));
                                                ArrayList<GridItems> newList = new ArrayList<>();
                                                for (GridItems item : items) {
                                                    GridItems item2 = new GridItems();
                                                    item2.setTitle(item.getTitle());
                                                    item2.setTime(item.getTime());
                                                    item2.setYear(item.getYear());
                                                    item2.setTokens(item.getTokens());
                                                    item2.setId(item.getId());
                                                    item2.setImage_url(item.getImage_url());
                                                    item2.setDescription(item.getDescription());
                                                    item2.setEpisode(item.getEpisode());
                                                    item2.setEpisodetitle(item.getEpisodetitle());
                                                    item2.setSeason(item.getSeason());
                                                    item2.setIntro(item.getIntro());
                                                    item2.setRated(item.getRated());
                                                    item2.setRating(item.getRating());
                                                    item2.setCast(item.getCast());
                                                    item2.setDirector(item.getDirector());
                                                    item2.setThumnbnail(item.getThumnbnail());
                                                    item2.setSub_time(item.getSub_time());
                                                    item2.setHasTrailer(item.getHasTrailer());
                                                    item2.setCategoryIds(item.getCategoryIds());
                                                    newList.add(item2);
                                                }

                                                // ShareData is constructed for its effect with the
                                                // entered code; the instance is not kept.
                                                ShareData shareData = new ShareData(getActivity(), null, null, img_url, title, description, year, cast, director, time, tokens, subtime, rating, id, trailer, rd, pCode, episode_count, newList, season, categories, thumbnail, thumnnail2);
                                            } else {
                                                ShareData shareData = new ShareData(getActivity(), null, null, img_url, title, description, year, cast, director, time, tokens, subtime, rating, id, trailer, rd, pCode, episode_count, categories, thumbnail, thumnnail2, season);
                                            }
                                        } catch (ConcurrentModificationException e) {
                                        }
                                        // The code is cleared after use so a later, unlocked item
                                        // is not built with it.
                                        pCode = "";
                                    }
                                });
                            } else {
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        createErrorDialog(getText(R.string.parental_incorrectcode));
                                    }
                                });
                            }
                        }
                    }).start();
                }
            });
            parentalDialog.show();
        } else {
            try {
                Map map = new HashMap<>();
                if (map.get(title) != null && ((List) map.get(title)).size() >= 1 && Integer.parseInt(episode_count) > 0) {
                    ArrayList<GridItems> vods = new ArrayList((Collection) map.get(title));
                    ArrayList<GridItems> newList = new ArrayList<>();
                    for (GridItems vod : vods) {
                        GridItems item2 = new GridItems();
                        item2.setTitle(vod.getTitle());
                        item2.setTime(vod.getTime());
                        item2.setYear(vod.getYear());
                        item2.setTokens(vod.getTokens());
                        item2.setId(vod.getId());
                        item2.setImage_url(vod.getImage_url());
                        item2.setDescription(vod.getDescription());
                        item2.setEpisode(vod.getEpisode());
                        item2.setEpisodetitle(vod.getEpisodetitle());
                        item2.setSeason(vod.getSeason());
                        item2.setIntro(vod.getIntro());
                        item2.setThumnbnail(vod.getThumnbnail());
                        item2.setRated(vod.getRated());
                        item2.setRating(vod.getRating());
                        item2.setCast(vod.getCast());
                        item2.setDirector(vod.getDirector());
                        item2.setSub_time(vod.getSub_time());
                        item2.setHasTrailer(vod.getHasTrailer());
                        item2.setCategoryIds(vod.getCategoryIds());
                        newList.add(item2);
                    }
                    ShareData shareData = new ShareData(getActivity(), null, null, img_url, title, description, year, cast, director, time, tokens, subtime, rating, id, trailer, rd, pCode, episode_count, newList, season, categories, thumbnail, thumnnail2);
                } else {
                    ShareData shareData = new ShareData(getActivity(), null, null, img_url, title, description, year, cast, director, time, tokens, subtime, rating, id, trailer, rd, pCode, episode_count, categories, thumbnail, thumnnail2, season);
                }
            } catch (ConcurrentModificationException e) {
            }
        }
    }

    /**
     * Error Dailog
     */

    public void createErrorDialog(final CharSequence errorText) {
        // When called off the main thread, it reposts itself once to the UI thread and builds the
        // dialog there.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    createErrorDialog(errorText);
                }
            });
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(errorText).setCancelable(false)
                    .setPositiveButton(getText(R.string.error_dialog_confirm), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.cancel();
                        }
                    });
            errorDialog = builder.create();
            // Centers the dialog's window before it is shown.
            errorDialog.getWindow().setGravity(Gravity.CENTER);
            errorDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        // The two row headings open the live and on-demand menus, but only when the host is a
        // MobileActivity.
        if (v.getId() == R.id.liveTvTextView) {
            if (getActivity() instanceof MobileActivity) {
               ((MobileActivity) getActivity()).onClickIptvMenu();
            }
        } else if (v.getId() == R.id.tvShowsTextView) {
            if (getActivity() instanceof MobileActivity) {
                ((MobileActivity) getActivity()).onClickVodMenu();
            }
        }
    }
    private void showExitAppDialog(String url) {
        // Asks before leaving the app. Close and No only dismiss, while Yes dismisses and opens
        // the URL with ACTION_VIEW.
        View customLayout = getLayoutInflater()
                .inflate(R.layout.layout_custom_dialog, null);
        ImageView closeButton = customLayout.findViewById(R.id.closeButton);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(customLayout);
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button yesButton = customLayout.findViewById(R.id.yesButton);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // no installed app takes the link: the user stays on home
                }
            }
        });

        Button noButton = customLayout.findViewById(R.id.noButton);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    @Override
    public void onEntertainmentItemClick(String url) {
        // Entertainment clicks always go through the same leave-app confirmation.
        showExitAppDialog(url);
    }


    /**
     * Loader interface.
     */
    private class homeFragmentEpgLoaderCallbacks implements LoaderManager.LoaderCallbacks<LinkedHashMap<String, List<programme>>> {

        /**
         * Loader id 2 is the EPG programme loader; any other id gets null. The callbacks drive a
         * cycle: each finished load schedules a timer, and the timer restarts the loader.
         */
        @Override
        public Loader<LinkedHashMap<String, List<programme>>> onCreateLoader(int id, Bundle args) {
            Loader<LinkedHashMap<String, List<programme>>> loader = null;
            if (id == 2) {
                loader = new programmemanager(getContext());
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<LinkedHashMap<String, List<programme>>> loader,
                                   LinkedHashMap<String, List<programme>> data) {
            // Works in whole segments: currentSegment = now / 10800. For now = 97200 s it is 9;
            // curDay is UTC midnight, 86400, and daySegment = 86400 / 10800 = 8.
            long currentSegment = 0;
            int delay = 1;
            Cursor cursor = null;
            Log.d(TAG, "EPG CB CollDay " + epgparser.epgGetCollectionDay() + " MaxDay " + epgparser.epgGetMaxForwardDays());
            currentSegment = System.currentTimeMillis() / 1000 / SEGMENT;
            long curTime = System.currentTimeMillis() / 1000;
            long curDay = curTime - (curTime % DAY_IN_SEC);
            long daySegment = 0;
            daySegment = curDay / SEGMENT;
            // Forward phase: each callback moves the collection day on by one segment. Once it
            // reaches the forward limit, the forward range is closed, the collection day is set to
            // one segment back, and the current segment is recorded. With no back days, the
            // backward phase is marked done at once.
            if (!epgparser.epgGetForwardStatus()) {
                epgparser.epgSetCollectionDay(epgparser.epgGetCollectionDay() + SEGMENT);
                if (epgparser.epgGetCollectionDay() >= epgparser.epgGetMaxForwardDays()) {
                    epgparser.epgSetForwardStatus(true);
                    // epgGetMaxForwardDays() holds seconds: the last segment of the forward window.
                    epgparser.endSegment = (int) (daySegment + epgparser.epgGetMaxForwardDays() / SEGMENT);
                    epgparser.epgSetCollectionDay(-(SEGMENT));
                    epgparser.curSegment = (int) currentSegment;
                    if (epgparser.epgGetMaxBackDays() == 0)
                        epgparser.epgSetBackwardStatus(true);

                }
            } else if (!epgparser.epgGetBackwardStatus()) {
                epgparser.epgSetCollectionDay(epgparser.epgGetCollectionDay() - SEGMENT);
                if (epgparser.epgGetCollectionDay() < -(epgparser.epgGetMaxBackDays())) {
                    epgparser.startSegment = (int) (daySegment - epgparser.epgGetMaxBackDays() / SEGMENT);
                    epgparser.epgSetBackwardStatus(true);
                    epgparser.epgSetCollectionDay(0);
                }
            }
            // Once both phases are done, the loader switches to collection mode 1 and the next
            // wake-up comes from the earliest programme end time in the EPG database.
            if (epgparser.epgGetForwardStatus() && epgparser.epgGetBackwardStatus()) {
                epgparser.epgSetCollectionMode(1);
                int timeInsec = 60;
                cursor = mx3epgDb.getLeastEndTime();
                // Column 0 is the end time and column 1 the start time. The wait is the end time
                // minus now, and it stays 60 s if either value is 0 or the cursor is empty.
                if (cursor.getCount() != 0 && cursor.moveToNext()) {
                    long currentTime = System.currentTimeMillis() / 1000;

                    epgparser.endTimeInsec = cursor.getInt(0);
                    epgparser.startTimeInsec = cursor.getInt(1);

                    if (epgparser.endTimeInsec != 0 && epgparser.startTimeInsec != 0)

                        timeInsec = (int) (epgparser.endTimeInsec - currentTime);
                }

                cursor.close();
                cursor = null;
                // When the clock has entered a new segment, the oldest segment's programmes are
                // deleted and the whole window moves forward by one segment, keeping delay at 1 s
                // so the next load comes quickly.
                if (currentSegment > epgparser.curSegment) {
                    mx3epgDb.deletePrograme(epgparser.startSegment * SEGMENT + SEGMENT);
                }
                if (currentSegment > epgparser.curSegment) {
                    epgparser.startTimeInsec = (epgparser.endSegment - 1) * SEGMENT;
                    epgparser.endTimeInsec = (epgparser.endSegment + 1) * SEGMENT;
                    epgparser.curSegment = (int) currentSegment;
                    epgparser.startSegment++;
                    epgparser.endSegment++;
                } else {
                    delay = timeInsec;
                }
                Log.e(TAG, "EPG Timer: " + delay + "Start : " + epgparser.startTimeInsec + "End : " + epgparser.endTimeInsec);
                startBackgroundTimer(delay);
            } else {
                // While either phase is still collecting, the loader comes back after one second.
                startBackgroundTimer(1);
            }

        }

        @Override
        public void onLoaderReset(Loader<LinkedHashMap<String, List<programme>>> loader) {
        }
    }

    private class UpdateBackgroundTask extends TimerTask {
        @Override
        public void run() {
            // The timer fires on its own thread, so the restart is posted to the main looper,
            // where LoaderManager calls belong. It is skipped once the fragment has no activity.
            mHandler.post(new Runnable() {

                public void run() {
                    FragmentActivity activity = getActivity();
                    Log.i("Info", "UpdateBackgroundTask");
                    if (activity != null) {
                        Log.i("Info", "UpdateBackgroundTask- restartLoader");
                        // Restarting discards the previous loader and loads again, which leads
                        // back to onLoadFinished.
                        getLoaderManager().restartLoader(2, null, new homeFragmentEpgLoaderCallbacks());
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void startBackgroundTimer(int delay) {
        Log.i("Info", "startBackgroundTimer");
        // The timer lives in a static epgparser field, so any earlier schedule is cancelled first
        // and only one EPG wake-up is pending; the delay is in seconds.
        if (tvguide.epgparser.mEPGBackgroundTimer != null) {
            tvguide.epgparser.mEPGBackgroundTimer.cancel();
        }
        tvguide.epgparser.mEPGBackgroundTimer = new Timer();
        tvguide.epgparser.mEPGBackgroundTimer.schedule(new HomeFragment.UpdateBackgroundTask(), delay * 1000);
    }

    private void applyPlayerSettings() {
        // Missing or empty settings leave subFeatures null. Otherwise only the first feature named
        // "home" is used.
        String data = DemoApplication.getInstance().getPlayerSetting();
        if (data == null || data.isEmpty())
            return;
        Gson gson = new Gson();
        PlayerSettings playerSettings = gson.fromJson(data, PlayerSettings.class);
        List<Feature> features = playerSettings.getData().getUi().getFeatures();
        for (Feature feature : features) {
            if (feature.getFeature().equals("home")) {
                subFeatures = feature.getFeatures();
                return;
            }
        }
    }

    private void processUiUsingSettings() {
        // Only disabled sub-features are acted on. A disabled "entertainment" hides that row and
        // heading and clears the flag before setHomeData reads it; other names are only logged.
        if (subFeatures == null || subFeatures.size() <= 0)
            return;
        List<String> movieitems = Arrays.asList("entertainment");
        try {
            for (Feature feature : subFeatures) {
                if (feature.enabled)
                    continue;
                String fName = feature.getFeature();
                switch (fName) {
                    case "entertainment":
                        entertainmentRecyclerView.setVisibility(View.GONE);
                        entertainmentTextView.setVisibility(View.GONE);
                        entertainmentEnabled=false;
                        break;
                    default:
                        Log.i(TAG, "processPlayerUiUsingSettings: UNKNOWN_FEATURE : " + fName);
                        break;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "processPlayerUiUsingSettings: " + e);
        }
    }

}
