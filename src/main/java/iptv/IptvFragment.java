/*
 * Shows the IPTV channel grid and an auto-scrolling slider that mixes advertisement banners with
 * channels, and starts playback when an item is tapped. On view creation, loadIptv either clears a
 * channel cache older than 15 minutes and refetches it from the channels API, or reads the cached
 * rows. Both paths end in getEpgFromLocal, which merges the current programme from
 * HomeFragment.mx3epgDb into each channel, loads advertisements, trims old EPG data and restarts
 * the refresh timers. Taps pass through checkParentalLock and then playiptvchannel or
 * VerifyingContent, which launch a player activity. A loader and Timer chain keeps collection
 * state in epgparser's static fields, and local broadcasts trigger reloads or a channel refresh.
 */
package iptv;

import advertisement.AdvertisementFragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.exoplayer2.demo.DemoApplication;
import com.google.android.exoplayer2.demo.PlayerActivity;

import epg.TvGiudeFragment;

import home.HomeFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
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
import org.calribex.mobile.MatrixMediaPlayer;
import org.calribex.mobile.MobileActivity;
import org.calribex.mobile.ParentalUtils;
import org.calribex.mobile.R;

import tvguide.epgparser;
import tvguide.programme;
import tvguide.programmemanager;

import vod.AutoScrollViewPager;
import vod.CustomClickListener;
import vod.FixedSpeedScroller;
import vod.GridItems;
import vod.Times;

/**
 * Fragment that owns the channel grid and the slider; it is passed to IptvChannelSliderAdapter as
 * the click callback, so slider taps arrive in onClickItems as a position string.
 */
public class IptvFragment extends Fragment implements CustomClickListener.onAdapterItemClick {

    /**
     * Volley tag for channel-list requests; the clear-channels broadcast cancels every pending
     * request with this tag before refreshing.
     */
    public static final String IPTVREQUEST = "org.calribex.iptvChannelsRequest";
    /**
     * Local broadcast action; when received, pending channel requests are cancelled and
     * refreshIptvChannels runs.
     */
    public static final String CLEARIPTVCHANNELS = "clear_iptv_channels";
    /**
     * Volley tag under which getEpg queues its show-time requests.
     */
    public static final String EPGREQUEST = "tv_shows_request";
    /**
     * Volley tag shared by the advertisement list request and the redirect request.
     */
    public static final String ADVERTISEMENTAPIREQUEST = "org.calribex.advertisementRequest";
    private static final String TVSHOWSREQUEST = "tv_shows_request";
    private static final String TVCHANNELSREQUEST = "tv_channels_request";

    private static final String TAG = "IptvFragment";
    /**
     * Tag for content-verification requests; onPause and onStop cancel requests carrying it.
     */
    protected static final String VERIFICATION_REQUEST = "verification_request";
    /**
     * Length of one EPG segment in seconds: 3 hours, 10800 s. Segment boundaries are the multiples
     * of this value since the epoch.
     */
    public static final int SEGMENT = 60 * 60 * 3;
    public static final int DAY_IN_SEC = 86400;
    /**
     * Static, so the most recently created error dialog is shared by every instance of this
     * fragment.
     */
    private static AlertDialog errorDialog;
    /**
     * Slider auto-scroll interval in milliseconds, applied in setIptvSlider.
     */
    public static final long ANIM_VIEWPAGER_DELAY_USER_VIEW = 5000;

    Context context;

    AutoScrollViewPager iptvChannelSliderPager;
    IptvCustomGridView iptvChannelgrid;

    IptvChannelSliderAdapter iptvChannelSliderAdapter;
    IptvChannelsAdapter iptvchannelAdapter;

    /**
     * Backing list of the grid and the list whose positions the grid click handler reads.
     * getEpgFromLocal replaces the object, so a new adapter must be bound whenever it is
     * reassigned.
     */
    ArrayList<GridItems> iptvchannelsArraylist;
    ArrayList<GridItems> epgShowsList;
    List<GridItems> epgArrayList;

    TextView Text_iptv_error;

    /**
     * Posts epg24hrsrunnable 60 seconds later while the EPG has no current rows; onDestroy removes
     * it.
     */
    private Handler epg24hrshandler;


    /**
     * Keeps a second parental dialog from appearing while one is open; the dialog's dismiss
     * listener resets it.
     */
    private Boolean dialogShownOnce = false;

    DatabaseHandler dbHandler;

    /**
     * Static, so the dialog's click listener can read the EditText of the dialog that was created
     * last.
     */
    private static Dialog parentalDialog;
    /**
     * Parental code from the last successful entry. It is cleared after the locked content starts,
     * and the unlocked verification path reads whatever value it holds at that moment.
     */
    private static String pCode;


    String play_uri;
    /**
     * Makes the old-EPG trim in getEpgFromLocal run once per fragment instance.
     */
    boolean isDeleted = false;

    ProgressDialog mProgressDialog;
    /**
     * Main-thread handler that reposts bannerRefreshTimer; it is created in onViewCreated, so the
     * timers cannot run before the view exists.
     */
    private Handler handler;

    /**
     * Image widths that ParseEpgResponse compares against each image's "width" string. They are
     * static, so the last measured screen applies to every instance.
     */
    private static int img_width = 720, thumb_img_width = 480;
    /**
     * Read from a boolean resource in onActivityCreated; when true, playiptvchannel looks up the
     * player class by name under the app's package.
     */
    public static boolean user_profile_supertv;
    /**
     * Slider data. It holds advertisement banners (isAdvertisement 1) and channels, and
     * onClickItems indexes it by the position the adapter reports.
     */
    List<GridItems> advertisementList = new ArrayList<>();
    /**
     * The host activity when it implements the interface, otherwise null; getRedirectUrl calls it
     * for every redirect api value other than 0.
     */
    onAdvertisementClick onAdvertisementClick;

    /**
     * Bound to the main looper so UpdateBackgroundTask, which runs on a Timer thread, can restart
     * the loader on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public IptvFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        try {
            onAdvertisementClick = (onAdvertisementClick) context;
        } catch (ClassCastException e) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_iptv, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        handler = new Handler();

        // Refreshes the context captured in onAttach before the dialogs and adapters that use it
        // are created.
        context = getContext();

        epg24hrshandler = new Handler();

        dbHandler = DemoApplication.getDatabaseHelper();

        mProgressDialog = new ProgressDialog(context);

        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Screens at least 480 pixels wide request 720/480-wide images; narrower ones use 135 for
        // both, so a 360-pixel-wide screen matches only 135-wide images.
        if (metrics.widthPixels >= 480) {
            img_width = 720;
            thumb_img_width = 480;
        } else {
            img_width = 135;
            thumb_img_width = 135;
        }

        // initView has to run first, because every path out of loadIptv notifies or rebinds the
        // adapters it creates. The loader then starts the EPG collection cycle handled by
        // iptvFragmentEpgLoaderCallbacks.
        initView(view);
        loadIptv();
        getLoaderManager().initLoader(epgparser.EPG_ITEM_LOADER_ID, null, new iptvFragmentEpgLoaderCallbacks());
        itemclickListener();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Resources resources = getResources();
        user_profile_supertv = resources.getBoolean(R.bool.user_profile_supertv);

        // Adjusts the host activity's shared header: it hides the back button and shows the IPTV
        // title, skipping any view the layout lacks.
        if (getActivity() != null) {
            ImageView back = getActivity().findViewById(R.id.button_header_back);
            if (null != back) {
                back.setVisibility(View.GONE);
            }
            TextView textView = (TextView) getActivity().findViewById(R.id.title);
            if (null != textView) {
                textView.setText(getString(R.string.iptv_text));
                textView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Decides between cache and network. The stored timestamp is in seconds, and a missing or
     * unparsable one becomes 0, which forces a refetch. For example, a stamp stored 1000 s ago is
     * 16 minutes old, greater than 15, so the cache is cleared; at 900 s it is exactly 15 and the
     * cache is used.
     */
    public void loadIptv() {


        /** For every 15Mins once, cached iptv channels will be deleted **/
        /** Then, get the latest iptv channels and their params **/
        long getDevicetimeStamp = System.currentTimeMillis() / 1000;
        long timeStampMillisec, timeStampMin;
        long timeStamp = convertToLong(dbHandler.getUpdateTimeStamp(Global.getUser().getServerUsername(), "iptv_timestamp"));
        long deviceTimeStamp = getDevicetimeStamp - timeStamp;
        timeStampMillisec = (deviceTimeStamp) * 1000;
        timeStampMin = TimeUnit.MILLISECONDS.toMinutes(timeStampMillisec);
        if (timeStampMin > 15) {
            // The three cache tables are deleted on a pool thread, and the fetch starts from
            // onPostExecute on the main thread, so new rows are inserted only after the old ones
            // are gone.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    dbHandler.delete(Global.getUser().getServerUsername(), "table_iptv_channels", "iptv");
                    dbHandler.delete(Global.getUser().getServerUsername(), "table_iptv_banner", "iptv_banner");
                    dbHandler.delete(Global.getUser().getServerUsername(), "table_update_timestamp", "iptv_timestamp");
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    getIptvChannels();
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {

            /** Or else get the IPTV Channels from the local database **/
            /** And call epg table **/
            if (dbHandler.getIptvChannels(Global.getUser().getServerUsername(), "table_iptv_channels").size() > 0) {
                // Passing true makes getEpgFromLocal request EPG data at once when no current
                // programme rows exist.
                getEpgFromLocal(true);

            } else {
                // The cache window is still fresh but holds no channels, so they are fetched from
                // the API.
                getIptvChannels();
            }
        }
    }


    /**
     * Binds the grid and slider to their lists. The adapters hold the list objects created here,
     * so code that later replaces those objects must also set new adapters.
     */
    public void initView(View v) {
        Text_iptv_error = (TextView) v.findViewById(R.id.iptv_message);
        Text_iptv_error.setLinkTextColor(Color.RED);
        Text_iptv_error.setMovementMethod(LinkMovementMethod.getInstance());

        iptvChannelgrid = (IptvCustomGridView) v.findViewById(R.id.iptvChannelgrid);

        iptvchannelsArraylist = new ArrayList<GridItems>();
        epgShowsList = new ArrayList<>();


        //Setting columns according to the screen width
        if (context != null) {
            // The column count comes from an integer resource, which can differ by device
            // configuration.
            iptvChannelgrid.setNumColumns(context.getResources().getInteger(R.integer.column_count));
        }
        iptvChannelgrid.setExpanded(true);
        iptvchannelAdapter = new IptvChannelsAdapter(context, iptvchannelsArraylist);
        iptvChannelgrid.setAdapter(iptvchannelAdapter);

        iptvChannelSliderPager = (AutoScrollViewPager) v.findViewById(R.id.channelsviewPager);

        if (context != null) {

            // The slider adapter is created only when a context exists; otherwise
            // iptvChannelSliderAdapter stays null until getAdvertisementFromLocal sets one.
            iptvChannelSliderAdapter = new IptvChannelSliderAdapter(context, advertisementList, this);
            iptvChannelSliderPager.setAdapter(iptvChannelSliderAdapter);
        }
        setIptvSlider();
    }

    /**
     * Redraws the slider, then reposts itself from the finally block using the banner refresh
     * seconds in the first stored refresh-time row. If no row exists the loop ends; a stored 30
     * reposts after 30000 ms.
     */
    Runnable bannerRefreshTimer = new Runnable() {
        @Override
        public void run() {

            try {
                if (iptvChannelSliderAdapter != null) {

                    iptvChannelSliderAdapter.notifyDataSetChanged();

                }
            } finally {
                // The refresh-time rows are written by the channel API responses, so the loop only
                // continues after a channel fetch has stored settings.
                if (dbHandler.getRefreshTimes(Global.getUser().getServerUsername()) != null &&
                        dbHandler.getRefreshTimes(Global.getUser().getServerUsername()).size() > 0) {
                    int refreshTime = dbHandler.getRefreshTimes(Global.getUser().getServerUsername()).get(0).getBannerRefreshTime();
                    handler.postDelayed(bannerRefreshTimer, refreshTime * 1000);
                }
            }

        }
    };

    /**
     * Redraws the grid once and logs the stored preview refresh time; unlike bannerRefreshTimer it
     * does not repost itself, so it runs again only when startRepeatingTask is called.
     */
    Runnable previewRefreshTimer = new Runnable() {
        @Override
        public void run() {
            try {
                if (iptvchannelAdapter != null) {
                    iptvchannelAdapter.notifyDataSetChanged();
                }
            } finally {
                if (dbHandler.getRefreshTimes(Global.getUser().getServerUsername()) != null &&
                        dbHandler.getRefreshTimes(Global.getUser().getServerUsername()).size() > 0) {
                    int refreshTime = dbHandler.getRefreshTimes(Global.getUser().getServerUsername()).get(0).getPreviewRefreshTime();
                    Log.e(TAG, "previewRefreshTimer" + refreshTime);
                }
            }


        }
    };


    /**
     * Called at the end of every getEpgFromLocal. Pending callbacks are removed first so that
     * repeated calls do not start parallel banner loops; both runnables then run immediately, but
     * only if refresh rows exist.
     */
    void startRepeatingTask() {
        stopRepeatingTask();

        if (dbHandler.getRefreshTimes(Global.getUser().getServerUsername()) != null &&
                dbHandler.getRefreshTimes(Global.getUser().getServerUsername()).size() > 0) {
            bannerRefreshTimer.run();
            previewRefreshTimer.run();
        }
    }

    void stopRepeatingTask() {
        if (handler != null && previewRefreshTimer != null) {
            handler.removeCallbacks(previewRefreshTimer);
        }
        if (handler != null && bannerRefreshTimer != null) {
            handler.removeCallbacks(bannerRefreshTimer);
        }


    }

    /**
     * Starts the 5-second auto-scroll and swaps ViewPager's private mScroller for a
     * FixedSpeedScroller through reflection. If the field is missing or inaccessible, the
     * exception is ignored and the default scroller stays.
     */
    private void setIptvSlider() {
        iptvChannelSliderPager.setInterval(ANIM_VIEWPAGER_DELAY_USER_VIEW);
        iptvChannelSliderPager.startAutoScroll();
        iptvChannelSliderPager.setCurrentItem(0);
        iptvChannelSliderPager.setOffscreenPageLimit(1);
        iptvChannelSliderPager.setStopScrollWhenTouch(false);
        try {
            Field mScroller;
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(iptvChannelSliderPager.getContext());
            mScroller.set(iptvChannelSliderPager, scroller);
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }
    }

    /**
     * Fills the Global playback fields from the tapped channel before checkParentalLock, which
     * leads to the player launch. The logo is the thumbnail when it is non-empty, otherwise the
     * channel icon.
     */
    private void itemclickListener() {
        iptvChannelgrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The position indexes iptvchannelsArraylist, so it must be the same list the
                // current grid adapter displays.
                GridItems gdi = iptvchannelsArraylist.get(position);
                Global.hasData = true;
                Global.hasDataLogo = true;
                Global.mediaPlayerType = Global.MediaPlayerType.MEDIA_PLAYER_TYPE_IPTV;
                Global.showTitle = gdi.getTitle();
                Global.channelName = gdi.getTitle();
                Global.showDescription = gdi.getDescription();
                if (gdi.getThumnbnail() != null && !gdi.getThumnbnail().isEmpty()) {
                    Global.LogoUrl = gdi.getThumnbnail();
                } else {
                    Global.LogoUrl = gdi.getChannelicon();
                }

                Global.LogoUrl2 = gdi.getChannelicon();
                Global.waterMark = gdi.getWatermark();

                checkParentalLock(gdi.getId(), false);
            }
        });
    }

    /**
     * The id string is a slider position. An item with isAdvertisement 1 goes to getRedirectUrl
     * with its ad id and parameter name; any other item is treated as a channel and goes through
     * the parental check with its id.
     */
    @Override
    public void onClickItems(String id) {
        if (advertisementList.get(Integer.parseInt(id)).isAdvertisement() == 1) {
            getRedirectUrl(advertisementList.get(Integer.parseInt(id)).getId(), advertisementList.get(Integer.parseInt(id)).getParameter());
        } else {
            checkParentalLock(advertisementList.get(Integer.parseInt(id)).getId(), false);
        }
    }


    /** Fetches the IPTV channels from the API and caches them locally **/
    public void getIptvChannels() {

        // On a response with status 0 and at least one channel, each channel is added to the grid
        // list and inserted into the cache. The slider gets the same channels, the fetch time is
        // stored to start the 15-minute window in loadIptv, and get24HourEpgData hides the dialog
        // and merges the EPG.
        showLoadingDialog();

        JsonObjectRequest jsonreq = new JsonObjectRequest(Request.Method.GET, Apis.iptvChannelsUrl + MobileActivity.param
                + "&network=" + MobileActivity.NETWORK, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            // "data" is read before the status check, so a response without it
                            // throws a JSONException and only the loading dialog is hidden.
                            JSONObject responseObj = response.getJSONObject("data");
                            if (response.getInt("status") == 0) {

                                JSONArray jsonArray = responseObj.getJSONArray("channels");
                                if (jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject channels = jsonArray.getJSONObject(i);
                                        GridItems gdi = new GridItems();
                                        gdi.setTitle(channels.getString("name"));
                                        // The API returns host-relative paths; each image URL is
                                        // built as https plus the current Global hostname plus
                                        // that path.
                                        gdi.setChannelicon("https://" + Global.getHostname() + channels.getString("icon"));
                                        gdi.setBanner("https://" + Global.getHostname() + channels.getString("banner"));
                                        gdi.setThumnbnail("");
                                        gdi.setImage_url("");
                                        gdi.setPreview("https://" + Global.getHostname() + channels.getString("preview"));
                                        gdi.setId(channels.getString("id"));
                                        gdi.setWatermark("https://" + Global.getHostname() + channels.getString("watermark"));
                                        gdi.setChannelNumber(channels.getInt("number"));

                                        iptvchannelsArraylist.add(gdi);
                                        dbHandler.insertIptvChannels(gdi, "table_iptv_channels",
                                                Global.getUser().getServerUsername(), "iptv");
                                    }
                                    advertisementList.addAll(iptvchannelsArraylist);
                                    iptvchannelAdapter.notifyDataSetChanged();
                                    iptvChannelSliderAdapter.notifyDataSetChanged();
                                    String getOldTimeStamp = String.valueOf(System.currentTimeMillis() / 1000);
                                    dbHandler.insertUpdateTimestamp(getOldTimeStamp, Global.getUser().getServerUsername(), "iptv_timestamp");
                                    get24HourEpgData();

                                } else {

                                    // With an empty channel list, the error text is shown. If the
                                    // payment URL is valid and the payment_login flag is set, the
                                    // browser opens that URL and every local table is deleted.
                                    if ((getActivity() != null) && !getActivity().isFinishing()
                                            && !isRemoving()) {
                                        hideLoading();
                                        Text_iptv_error.setVisibility(View.VISIBLE);
                                        final String profilePaymentUrl = "https://"
                                                + getString(R.string.portalHostname) + getString(R.string.payment_url);
                                        boolean profilePaymentLogin = getResources()
                                                .getBoolean(R.bool.payment_login);
                                        if (profilePaymentUrl.length() > 0
                                                && URLUtil.isValidUrl(profilePaymentUrl)
                                                && profilePaymentLogin) {
                                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                                    Uri.parse(profilePaymentUrl));
                                            startActivity(intent);

                                            dbHandler.deleteAlltables();

                                        }
                                    }
                                }

                                // The banner and preview refresh seconds are stored only for
                                // status 0; the refresh timers depend on these values.
                                JSONObject settings = responseObj.getJSONObject("settings");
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
        // 30-second timeout, 3 retries and a backoff multiplier of 1, so every retry waits the
        // same 30 seconds. The tag lets the clear broadcast cancel the request.
        jsonreq.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
        DemoApplication.getInstance().addToRequestQueue(jsonreq, IPTVREQUEST);
    }

    /** Refetches the IPTV channels and replaces the cached ones when they changed **/
    public void refreshIptvChannels() {
        final ArrayList<GridItems> newChannels = new ArrayList<>();
        final ArrayList<GridItems> receivedChannels = new ArrayList<>();
        JsonObjectRequest jsonreq = new JsonObjectRequest(Request.Method.GET, Apis.iptvChannelsUrl + MobileActivity.param
                + "&network=" + MobileActivity.NETWORK, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONObject responseObj = response.getJSONObject("data");
                            // Unlike getIptvChannels, the refresh times are stored before the
                            // status is checked.
                            JSONObject settings = responseObj.getJSONObject("settings");
                            dbHandler.insertBannerRefreshTime(settings.getInt("bannerRefresh"), settings.getInt("previewRefresh"), Global.getUser().getServerUsername());
                            if (response.getInt("status") == 0) {

                                JSONArray jsonArray = responseObj.getJSONArray("channels");
                                if (jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject channels = jsonArray.getJSONObject(i);

                                        GridItems gdi = new GridItems();
                                        gdi.setTitle(channels.getString("name"));
                                        gdi.setChannelicon("https://" + Global.getHostname() + channels.getString("icon"));
                                        gdi.setBanner("https://" + Global.getHostname() + channels.getString("banner"));
                                        gdi.setPreview("https://" + Global.getHostname() + channels.getString("preview"));
                                        gdi.setThumnbnail("");
                                        gdi.setImage_url("");
                                        gdi.setId(channels.getString("id"));
                                        gdi.setWatermark("https://" + Global.getHostname() + channels.getString("watermark"));
                                        gdi.setChannelNumber(channels.getInt("number"));

                                        newChannels.add(gdi);
                                        receivedChannels.add(gdi);
                                    }
                                    ArrayList<GridItems> fetchedList = dbHandler.getIptvChannels(Global.getUser().getServerUsername(),
                                            "table_iptv_channels");

                                    newChannels.removeAll(fetchedList);


                                    // If something changed and a cache exists, the whole table is
                                    // replaced with every received channel; if the cache is empty,
                                    // all fetched channels are inserted. Both cases restamp the
                                    // cache and re-merge the EPG.
                                    if (newChannels.size() > 0 && fetchedList.size() > 0) {
                                        Text_iptv_error.setVisibility(View.GONE);
                                        dbHandler.delete(Global.getUser().getServerUsername(), "table_iptv_channels", "iptv");
                                        dbHandler.insertIptvChannelsList(receivedChannels, "table_iptv_channels",
                                                Global.getUser().getServerUsername(), "iptv");
                                        iptvchannelsArraylist.addAll(receivedChannels);
                                        iptvchannelAdapter.notifyDataSetChanged();
                                        iptvChannelSliderAdapter.notifyDataSetChanged();
                                        String getOldTimeStamp = String.valueOf(System.currentTimeMillis() / 1000);
                                        dbHandler.insertUpdateTimestamp(getOldTimeStamp, Global.getUser().getServerUsername(), "iptv_timestamp");
                                        get24HourEpgData();
                                    } else if (fetchedList.size() <= 0) {
                                        Text_iptv_error.setVisibility(View.GONE);
                                        dbHandler.insertIptvChannelsList(newChannels, "table_iptv_channels",
                                                Global.getUser().getServerUsername(), "iptv");
                                        iptvchannelsArraylist.addAll(newChannels);
                                        iptvchannelAdapter.notifyDataSetChanged();
                                        iptvChannelSliderAdapter.notifyDataSetChanged();
                                        String getOldTimeStamp = String.valueOf(System.currentTimeMillis() / 1000);
                                        dbHandler.insertUpdateTimestamp(getOldTimeStamp, Global.getUser().getServerUsername(), "iptv_timestamp");
                                        get24HourEpgData();
                                    }
                                }

                            } else if (response.getInt("status") == 30) {
                                hideLoading();
                                createErrorDialog_ExitPlayer(getString(R.string.error_channellist_30));
                            } else if (response.getInt("status") == 31) {
                                hideLoading();
                                createErrorDialog_ExitPlayer(getString(R.string.error_channellist_31));
                            } else if (response.getInt("status") == 32) {
                                hideLoading();
                                createErrorDialog_ExitPlayer(getString(R.string.error_channellist_32));
                            }

                        } catch (JSONException e) {

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        jsonreq.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
        DemoApplication.getInstance().addToRequestQueue(jsonreq, IPTVREQUEST);
    }

    /** Refreshes the channel grid from the current data of the local EPG database **/
    public void get24HourEpgData() {

        hideLoading();
        long getDevicetimeStamp = System.currentTimeMillis() / 1000;
        // Rounds the time down to a 3-hour boundary: at 1,000,000 s the remainder is 6,400, so
        // startSeg is 993,600 and endSeg is 1,004,400.
        long startSeg = getDevicetimeStamp - (getDevicetimeStamp % SEGMENT);
        long endSeg = startSeg + SEGMENT;

        Log.e(TAG, "iptv get24HourEpgData");

        String epgApi = Apis.iptvshowtimelist + MobileActivity.param + "&network=" + MobileActivity.NETWORK
                + "&startTime=" + String.valueOf(startSeg)
                + "&endTime=" + String.valueOf(endSeg);

        if (HomeFragment.mx3epgDb != null) {
            HomeFragment.mx3epgDb.getcurrentEpgData(getDevicetimeStamp);
            getEpgFromLocal(false);
        }

    }

    /**
     * The three cache values are passed to ParseEpgResponse as response, device time, start, end,
     * and it stores them in that order. Parsing is skipped when the fragment has no activity.
     */
    public void getEpg(String epgApi, final String getCurrentStartTimeForCache,
                       final String getCurrentEndTimeForCache, final String getCurrentDevTime) {
        StringRequest stringJsonreq = new StringRequest(Request.Method.GET, epgApi,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (getActivity() != null) {
                            // Marks a parse as running; ParseEpgResponse.onPostExecute and onPause
                            // clear the flag again.
                            DemoApplication.getInstance().taskIsRunning(true);
                            new ParseEpgResponse(getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, response,
                                    getCurrentDevTime, getCurrentStartTimeForCache, getCurrentEndTimeForCache);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        stringJsonreq.setRetryPolicy(new DefaultRetryPolicy(
                30000, // Timeout in MillSec
                3,
                1f));
        DemoApplication.getInstance().addToRequestQueue(stringJsonreq, EPGREQUEST);
    }

    /**
     * Rebuilds the grid. It reads the current programme rows for now and reloads channels from the
     * cache; when rows exist, each channel becomes a new item carrying its programme. With no
     * rows, the raw channels are shown and the EPG is retried. Every call also loads ads, may trim
     * old EPG data once, and restarts the refresh timers.
     */
    public void getEpgFromLocal(boolean is_init) {
        long getDevicetimeStamp = System.currentTimeMillis() / 1000;

        if (null == HomeFragment.mx3epgDb) {
            Log.e("IptvFragment", "Local_mx3epgDb is NULL");
            return;
        }

        List<GridItems> sqlData = HomeFragment.mx3epgDb.getcurrentEpgData(getDevicetimeStamp);

        // Clearing empties the object the current adapter still holds, so the notify below blanks
        // the grid until a new adapter is bound.
        if (iptvchannelsArraylist.size() > 0) {
            iptvchannelsArraylist.clear();
        }
        iptvchannelsArraylist = dbHandler.getIptvChannels(Global.getUser().getServerUsername(), "table_iptv_channels");

        iptvchannelAdapter.notifyDataSetChanged();

        ArrayList<GridItems> fullList = new ArrayList<>();

        if (sqlData.size() > 0) {
            for (int i = 0; i < iptvchannelsArraylist.size(); i++) {
                GridItems gdi = new GridItems();
                gdi.setId(iptvchannelsArraylist.get(i).getId());
                gdi.setTitle(iptvchannelsArraylist.get(i).getTitle());

                for (int j = 0; j < sqlData.size(); j++) {

                    // Matching uses channel id string equality; if several rows share an id, the
                    // last one supplies the description and images.
                    if (iptvchannelsArraylist.get(i).getId().equals(sqlData.get(j).getId())) {
                        if (sqlData.get(j).getTitle() != null) {
                            gdi.setDescription(sqlData.get(j).getTitle());
                        }
                        if (sqlData.get(j).getImage_url() != null) {
                            gdi.setImage_url(sqlData.get(j).getImage_url());
                        } else {
                            gdi.setImage_url(" ");
                        }

                        // Thumbnail order: the row's thumbnail when non-empty, otherwise the row's
                        // image URL when non-empty, otherwise the channel icon. A null row
                        // thumbnail becomes a single space.
                        if (sqlData.get(j).getThumnbnail() != null) {
                            if (sqlData.get(j).getThumnbnail().toString().length() > 0) {
                                gdi.setThumnbnail(sqlData.get(j).getThumnbnail());
                            } else {
                                if (sqlData.get(j).getImage_url().toString().length() > 0) {
                                    gdi.setThumnbnail(sqlData.get(j).getImage_url());
                                } else {
                                    gdi.setThumnbnail(iptvchannelsArraylist.get(i).getChannelicon());
                                }
                            }
                        } else {
                            gdi.setThumnbnail(" ");
                        }

                        gdi.setId(iptvchannelsArraylist.get(i).getId());
                        gdi.setTitle(iptvchannelsArraylist.get(i).getTitle());
                        gdi.setChannelicon(iptvchannelsArraylist.get(i).getChannelicon());
                        gdi.setChannelNumber(iptvchannelsArraylist.get(i).getChannelNumber());
                        gdi.setWatermark(iptvchannelsArraylist.get(i).getWatermark());
                        gdi.setPreview(iptvchannelsArraylist.get(i).getPreview());
                        gdi.setBanner(iptvchannelsArraylist.get(i).getBanner());


                    }
                }
                // The channel fields are copied whether or not a programme matched, so channels
                // without a current show still appear, with no description.
                gdi.setChannelicon(iptvchannelsArraylist.get(i).getChannelicon());
                gdi.setChannelNumber(iptvchannelsArraylist.get(i).getChannelNumber());
                gdi.setWatermark(iptvchannelsArraylist.get(i).getWatermark());
                gdi.setPreview(iptvchannelsArraylist.get(i).getPreview());
                gdi.setBanner(iptvchannelsArraylist.get(i).getBanner());
                fullList.add(gdi);
            }

            // fullList becomes the backing list, so a new adapter is bound; the grid click handler
            // then reads the merged items.
            iptvchannelsArraylist.clear();
            iptvchannelsArraylist = fullList;

            if (context != null) {
                iptvchannelAdapter = new IptvChannelsAdapter(context, iptvchannelsArraylist);
                iptvChannelgrid.setAdapter(iptvchannelAdapter);
                iptvchannelAdapter.notifyDataSetChanged();
            }
        } else if (iptvchannelsArraylist.size() > 0) {
            if (context != null) {
                iptvchannelAdapter = new IptvChannelsAdapter(context, iptvchannelsArraylist);
                iptvChannelgrid.setAdapter(iptvchannelAdapter);
                // With is_init true, get24HourEpgData runs at once; it calls back here with false,
                // and if rows are still missing the retry is posted every 60 seconds until data
                // appears.
                if (is_init == true)
                    get24HourEpgData();
                else
                    epg24hrshandler.postDelayed(epg24hrsrunnable, 60 * 1000);
            }
        }

        /** Advertisement API**/
        /** 1) Calling the Advertisement API if the advertisement not stored in table_advertisements*/
        /** 2) Or else call the advertisement from the database, table_advertisements*/

        advertisements();

        /** Epg time list table **/
        /** Once per fragment, older EPG data is deleted when the cached time list ends within 12 hours ***/

        List<Times> times = dbHandler.timesList(Global.getUser().getServerUsername());
        long getCurrentTime = System.currentTimeMillis() / 1000;
        if (!isDeleted) {
            isDeleted = true;

            if (times.size() > 0) {
                long timeDiff = times.get(0).getEnd_time() - getCurrentTime;
                long timeDiffHours = (int) (timeDiff / 3600);
                if (timeDiffHours < 12) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.HOUR_OF_DAY, 0);
                    long currentTime = TimeUnit.MILLISECONDS.toSeconds(calendar.getTimeInMillis());

                    Calendar calendar2 = Calendar.getInstance();
                    calendar2.setTimeInMillis(times.get(0).getEnd_time() * 1000);
                    calendar2.set(Calendar.HOUR_OF_DAY, 12);
                    long currentTime2 = TimeUnit.MILLISECONDS.toSeconds(calendar2.getTimeInMillis());

                    dbHandler.deleteOlderData(Global.getUser().getServerUsername(), times.get(0).getCurrent_hour());

                }
            }

        }

        // Restarts the banner and preview timers after each rebuild, so the slider reflects the
        // newly bound data.
        startRepeatingTask();
    }

    /**
     * Retries the EPG merge; getEpgFromLocal posts it with a 60-second delay, and onDestroy
     * removes it.
     */
    Runnable epg24hrsrunnable = new Runnable() {
        @Override
        public void run() {
            get24HourEpgData();
        }
    };

    //Requests the EPG for the current six-hour window and clears the stored EPG update time
    public void onDeleteEpgData() {

        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.HOUR_OF_DAY, 0);
        long currentTime = TimeUnit.MILLISECONDS.toSeconds(calendar.getTimeInMillis());
        long getCurrentTimeForCache = currentTime - (currentTime % 21600);

        long getCurrentEndTimeForCache = getCurrentTimeForCache + 21600;
        String epgApi = Apis.iptvshowtimelist + MobileActivity.param + "&network=" + MobileActivity.NETWORK
                + "&startTime=" + String.valueOf(getCurrentTimeForCache)
                + "&endTime=" + String.valueOf(getCurrentEndTimeForCache);

        getEpg(epgApi, String.valueOf(getCurrentTimeForCache), String.valueOf(getCurrentEndTimeForCache),
                String.valueOf(currentTime));

        dbHandler.deleteEpgUpdateTime(Global.getUser().getServerUsername());

    }

    /**
     * Shows a non-cancelable loading dialog; any exception raised while showing it is ignored.
     */
    void showLoadingDialog() {
        try {
            if (context != null) {
                if (mProgressDialog != null) {
                    mProgressDialog.setMessage(getString(R.string.loading_message));
                    mProgressDialog.setCancelable(false);
                    mProgressDialog.show();
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Dismisses the dialog only while the activity exists and is not finishing, so a call after
     * detach does nothing.
     */
    void hideLoading() {
        if ((getActivity() != null) && !getActivity().isFinishing()) {

            if (null != mProgressDialog) {
                Log.e("HideLoading", "Called");
                mProgressDialog.dismiss();
            }


        }
    }

    //Checks whether the channel is in the profile's locked channels
    public static boolean isChannelLocked(String ch_id) {
        if ((DemoApplication.getInstance().getChannelsList() != null) && (DemoApplication.getInstance().getChannelsList().size() > 0)) {
            for (String it : DemoApplication.getInstance().getChannelsList()) {
                if (it.equals(ch_id)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Builds the dialog on the UI thread, so ParseEpgResponse can call it from its background
     * thread. The dialog is stored in the static errorDialog.
     */
    private void createErrorDialog_ExitPlayer(final String message) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {

                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setMessage(message)
                            .setCancelable(false)
                            .setPositiveButton(R.string.exit_text, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    String tooManyConnStr = getString(R.string.error_toomanyconnections);
                                    if (message.equals(tooManyConnStr)) {
                                        dialog.cancel();
                                        getActivity().finish();
                                    } else {
                                        dialog.cancel();
                                    }
                                }
                            });
                    errorDialog = builder.create();
                    errorDialog.getWindow().setGravity(Gravity.CENTER);
                    errorDialog.show();
                }
            });
        }
    }

    /**
     * Parses the String as a long, returning 0 if it is null or not a valid number
     */
    public long convertToLong(String val) {
        long returnParam = 0;

        if (val != null) {
            try {
                returnParam = Long.parseLong(val);
            } catch (NumberFormatException e) {

            }
        }

        return returnParam;
    }

    /**
     * Builds, but does not show, a dialog with a masked code field. The title argument labels the
     * positive button and description labels the negative one; the dialog title is fixed. The
     * caller finds the EditText again through the dialog's findViewById.
     */
    public static Dialog parentalDialog_EnterPass(Activity activity_parent,
                                                  CharSequence title, CharSequence description, DialogInterface.OnClickListener okListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity_parent);

        LayoutInflater inflater = activity_parent.getLayoutInflater();


        View view = inflater.inflate(R.layout.dialog_parental, null);

        // Set up the input
        EditText pText = (EditText) view.findViewById(R.id.enterPassword);
        pText.setTransformationMethod(PasswordTransformationMethod.getInstance());

        builder.setView(view)
                .setTitle(R.string.parental_title)
                .setCancelable(true)
                .setPositiveButton(title, okListener).setNegativeButton(description,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
        return builder.create();
    }

    //If the channel is locked, asks for the parental control code before playing it
    public void checkParentalLock(final String id, final boolean contentverifyreq) {
        // Asks for a code only when parental control is enabled and the channel id is in the
        // locked list; otherwise the content opens directly.
        if (DemoApplication.getInstance().isEnabled() && isChannelLocked(id)) {
            parentalDialog = parentalDialog_EnterPass(getActivity(),
                    getText(R.string.parental_entercode_confirm),
                    getText(R.string.parental_entercode_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            EditText pText = (EditText) parentalDialog.findViewById(R.id.enterPassword);
                            // A blank code shows a toast and never reaches the server check.
                            if ((pText != null) && (!pText.getText().toString().trim().equals(""))) {
                                pCode = pText.getText().toString().trim();
                                showLoadingDialog();
                                // ParentalUtils.getStatus runs on a new thread. Any exception it
                                // throws leaves status false, which shows the incorrect-code
                                // dialog. On success the UI thread either verifies or plays the
                                // content, then clears pCode.
                                new Thread(new Runnable() {

                                    @Override
                                    public void run() {
                                        boolean status = false;
                                        try {
                                            status = ParentalUtils.getStatus(pCode, Global.getProvider(),
                                                    Global.getUser().getServerUsername(),
                                                    Global.getUser().getServerPassword(),
                                                    Global.deviceType,
                                                    Global.deviceId);
                                        } catch (Exception e) {

                                        }
                                        hideLoading();
                                        if (status) {
                                            if (getActivity() != null) {
                                                getActivity().runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        if (contentverifyreq == true) {
                                                            String verificationreq = Apis.iptvverificationurl + MobileActivity.param
                                                                    + "&links=" + 0 + "&parentalControlCode=" + pCode +
                                                                    "&channelID=" + id + "&network=" + MobileActivity.NETWORK;
                                                            VerifyingContent(verificationreq, id);
                                                        } else {
                                                            playiptvchannel(id);
                                                        }
                                                        pCode = "";
                                                    }
                                                });
                                            }
                                        } else {
                                            if (getActivity() != null) {
                                                getActivity().runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        createErrorDialog(getText(R.string.parental_incorrectcode));
                                                    }
                                                });
                                            }
                                        }
                                    }
                                }).start();

                            } else {
                                Toast.makeText(context, getString(R.string.parental_code_empty), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
            // A new dialog is created on every call, so isShowing alone cannot block duplicates;
            // dialogShownOnce does, and the dismiss listener resets it.
            if (!parentalDialog.isShowing()) {
                if (!dialogShownOnce) {
                    parentalDialog.show();
                    dialogShownOnce = true;
                }
            }

            parentalDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dialogShownOnce = false;
                }
            });
        } else {
            if (contentverifyreq == true) {
                String verificationreq = Apis.iptvverificationurl + MobileActivity.param
                        + "&links=" + 0 + "&parentalControlCode=" + pCode +
                        "&channelID=" + id + "&network=" + MobileActivity.NETWORK;
                VerifyingContent(verificationreq, id);
            } else {
                playiptvchannel(id);
            }
        }
    }

    /**
     * Volley sends a GET when no body is given. Status 0 builds the play URL from the returned
     * host-relative path and opens it in a player activity. Status 30 shows the
     * too-many-connections dialog, whose Exit button finishes the activity. Other statuses do
     * nothing.
     */
    public void VerifyingContent(final String url, final String id) {
        JsonObjectRequest verifyContent = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jobj) {
                        try {
                            if (jobj.getInt("status") == 0) {
                                JSONObject data = jobj.getJSONObject("data");
                                play_uri = "https://" + Global.getHostname() + data.getString("url") + "&links=1.m3u8";

                                Uri uri = Uri.parse(play_uri);
                                // One specific device model, compared case-insensitively, gets the
                                // ExoPlayer demo PlayerActivity with its custom VIEW action; all
                                // others get MatrixMediaPlayer.
                                if (Build.MODEL.equalsIgnoreCase("ALCATEL ONE TOUCH 7040A")) {
                                    Intent playerIntent = new Intent(getContext(), PlayerActivity.class);
                                    playerIntent.putExtra("id", id);
                                    // SINGLE_TOP with CLEAR_TOP reuses a running player instance
                                    // and removes activities above it instead of stacking new
                                    // ones.
                                    playerIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    playerIntent.setData(uri);
                                    playerIntent.setExtrasClassLoader(GridItems.class.getClassLoader());
                                    playerIntent.setAction("com.google.android.exoplayer.demo.action.VIEW");
                                    startActivity(playerIntent);
                                } else {
                                    Intent intent = new Intent(getContext(), MatrixMediaPlayer.class);
                                    intent.putExtra("id", id);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.setData(uri);
                                    intent.setExtrasClassLoader(GridItems.class.getClassLoader());
                                    startActivity(intent);
                                }
                            } else if (jobj.getInt("status") == 30) {
                                createErrorDialog_ExitPlayer(getString(R.string.error_toomanyconnections));
                            }

                        } catch (JSONException e) {
                            hideLoading();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError response) {
                hideLoading();

            }
        });
        verifyContent.setRetryPolicy(new DefaultRetryPolicy(
                30000, // Timeout in MillSec
                3,
                1f));
        DemoApplication.getInstance().addToRequestQueue(verifyContent, VERIFICATION_REQUEST);
    }


    /**
     * Builds the stream URL from the channel id and the user's credentials and starts the matching
     * player. Only the password goes through Uri.encode.
     */
    void playiptvchannel(String ch_id) {
        String password = Uri.encode(Global.getUser().getServerPassword());
        String auth = ("&subscriber=" + Global.getUser().getServerUsername() + "&provider=" + Global.getProvider() +
                "&password=" + password + "&device=8&deviceid=" + Global.deviceId + "&network=" + MobileActivity.NETWORK);
        String url=Apis.iptvPlayChannelUrl + "&channelID=" + ch_id + auth + "&links=1&m3u8=yes";
        Uri to_uri = Uri.parse(url);
        if (Build.MODEL.equalsIgnoreCase("ALCATEL ONE TOUCH 7040A")) {
            Intent playerIntent = new Intent(getContext(), PlayerActivity.class);
            playerIntent.putExtra("id", ch_id);
            playerIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            playerIntent.setData(to_uri);
            playerIntent.setExtrasClassLoader(GridItems.class.getClassLoader());
            playerIntent.setAction("com.google.android.exoplayer.demo.action.VIEW");
            startActivity(playerIntent);
        } else {

            // The player class is loaded by name under the app's package; if it is not found, the
            // exception is swallowed and no player starts.
            if (user_profile_supertv) {
                try {
                    Class<?> cls = Class.forName(context.getPackageName() + ".MatrixMediaPlayer");
                    Intent intent = new Intent(getContext(), cls);
                    intent.putExtra("id", ch_id);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setData(to_uri);
                    intent.setExtrasClassLoader(GridItems.class.getClassLoader());
                    startActivity(intent);
                } catch (ClassNotFoundException e) {
                }

            } else {
                Intent intent = new Intent(getContext(), MatrixMediaPlayer.class);
                intent.putExtra("id", ch_id);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setData(to_uri);
                intent.setExtrasClassLoader(GridItems.class.getClassLoader());
                startActivity(intent);
            }
        }
    }

    /**
     * The same receiver is registered once for each of six actions; the single unregisterReceiver
     * call in onPause removes all of these registrations.
     */
    @Override
    public void onStart() {
        super.onStart();
        LocalBroadcastManager.getInstance(context).registerReceiver(mMessageReceiver,
                new IntentFilter("org.calribex.times_up.broadcast.receiver"));

        LocalBroadcastManager.getInstance(context).registerReceiver(mMessageReceiver,
                new IntentFilter("com.matrix.broadcast.string"));

        LocalBroadcastManager.getInstance(context).registerReceiver(mMessageReceiver,
                new IntentFilter("org.calribex.iptv_lock.broadcast_message"));

        LocalBroadcastManager.getInstance(context).registerReceiver(mMessageReceiver,
                new IntentFilter("org.calribex.epg_delete_intent"));

        LocalBroadcastManager.getInstance(context).registerReceiver(mMessageReceiver,
                new IntentFilter("org.calribex.epg_inserted_intent"));

        LocalBroadcastManager.getInstance(context).registerReceiver(mMessageReceiver,
                new IntentFilter("clear_iptv_channels"));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restarts the slider scrolling stopped in onPause.
        if (iptvChannelSliderPager != null) {
            iptvChannelSliderPager.startAutoScroll();
        }
    }

    /**
     * Stops scrolling, hides the dialog, unregisters the receiver and cancels pending verification
     * and TV show list requests, then clears the task-running flag.
     */
    @Override
    public void onPause() {
        if (iptvChannelSliderPager != null) {
            iptvChannelSliderPager.stopAutoScroll();
        }
        hideLoading();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mMessageReceiver);
        DemoApplication.getInstance().cancelPendingRequests(VERIFICATION_REQUEST);
        DemoApplication.getInstance().cancelPendingRequests(TvGiudeFragment.TVSHOWLIST_REQUEST);
        DemoApplication.getInstance().taskIsRunning(false);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideLoading();
        // Removes the pending timer runnables so they stop touching this fragment's views after
        // destruction.
        stopRepeatingTask();
        if (epg24hrshandler != null) {
            epg24hrshandler.removeCallbacks(epg24hrsrunnable);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        hideLoading();
        DemoApplication.getInstance().cancelPendingRequests(VERIFICATION_REQUEST);
    }

    /**
     * Re-posts itself to the UI thread when called from another thread, then builds a
     * single-button dialog stored in the static errorDialog.
     */
    public void createErrorDialog(final CharSequence errorCode) {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    createErrorDialog(errorCode);
                }
            });
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(errorCode).setCancelable(false)
                    .setPositiveButton(getText(R.string.error_dialog_confirm),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
            errorDialog = builder.create();
            errorDialog.getWindow().setGravity(Gravity.CENTER);
            errorDialog.show();
        }
    }

    /**
     * The times-up action reloads only when its boolean extra is true; the matrix string and iptv
     * lock actions always reload. The clear action cancels pending channel requests before calling
     * refreshIptvChannels.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction() != null && intent.getAction().equals("org.calribex.times_up.broadcast.receiver")) {
                Bundle b = intent.getExtras();
                if (b != null) {
                    boolean timesUp = b.getBoolean("org.calribex.times_up");
                    if (timesUp == true) {
                        //EPG Broadcast Times Up
                        loadIptv();
                    }
                }
            }

            if (intent.getAction() != null && intent.getAction().equals("com.matrix.broadcast.string")) {
                loadIptv();
            }

            if (intent.getAction() != null && intent.getAction().equals("org.calribex.iptv_lock.broadcast_message")) {
                loadIptv();
            }

            if (intent.getAction() != null && intent.getAction().equals("org.calribex.epg_delete_intent")) {
                // Nothing is done for this action
            }

            if (intent.getAction() != null && intent.getAction().equals(CLEARIPTVCHANNELS)) {

                DemoApplication.getInstance().cancelPendingRequests(IPTVREQUEST);
                refreshIptvChannels();

            }
        }
    };

    /**
     * The seconds elapsed since the time stored under "curTime" decide what happens: cached ads
     * older than 12 hours are deleted and the window from the stored endTime to 2 days later is
     * requested. For example, 46800 s is 13 hours, so a refetch; exactly 12 hours uses the cache.
     * With no cached ads, today's UTC start plus 2 days is requested.
     */
    private void advertisements() {
        long epg_startTime = DemoApplication.getInstance().getLong("curTime");
        long epg_endTime = DemoApplication.getInstance().getLong("endTime");
        long epg_currentTime = DemoApplication.getInstance().getLong("startTime");

        long getDevicetimeStamp = System.currentTimeMillis() / 1000;
        long _timeElapsed = getDevicetimeStamp - epg_startTime;
        long _timeElapsedHrs = TimeUnit.SECONDS.toHours(_timeElapsed);
        Log.e("loadAdvertisements", "_timeElapsed(hrs)_" + _timeElapsedHrs);

        if (dbHandler.getAds(Global.getUser().getServerUsername()).size() > 0) {
            if (_timeElapsedHrs > 12) {
                dbHandler.deleteAdvertisement(Global.getUser().getServerUsername(), System.currentTimeMillis() / 1000);
                getAdvertisements(System.currentTimeMillis() / 1000, epg_endTime, epg_endTime + DAY_IN_SEC * 2);
            } else {
                getAdvertisementFromLocal();
            }
        } else {
            getAdvertisements(System.currentTimeMillis() / 1000, getStartOfDayInSeconds(), getEndOfDayInSeconds());
        }
    }

    /**
     * Each banner becomes an ad item; when it has several images, the loop leaves the last image
     * URL. On success the three times are saved and the slider is rebuilt from the database. An
     * empty banner list or a network error sets availability 2 and shows only channels. A non-zero
     * status changes nothing.
     */
    private void getAdvertisements(final long curTime, final long startTime, final long endTime) {
        String url = Apis.advertisementApi + MobileActivity.param + "&startTime=" + startTime + "&endTime=" + endTime;
        Log.e("AdvertisementUrl", url);
        JsonObjectRequest jsonreq = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            Log.e(TAG, "onResponse: " + response);
                            if (response.getInt("status") == 0) {
                                JSONObject data = response.getJSONObject("data");
                                JSONObject iptv = data.getJSONObject("iptv");
                                JSONObject urls = iptv.getJSONObject("urls");
                                JSONArray banners = urls.getJSONArray("banners");
                                if (banners.length() > 0) {
                                    for (int i = 0; i < banners.length(); i++) {
                                        JSONObject jsonObj = banners.getJSONObject(i);
                                        GridItems advertisement = new GridItems();
                                        advertisement.setParameter(jsonObj.getString("parameter"));
                                        advertisement.setIptvID(jsonObj.getInt("iptvID"));
                                        advertisement.setId(String.valueOf(jsonObj.getInt("id")));
                                        advertisement.setTime(String.valueOf(jsonObj.getLong("start")));
                                        advertisement.setAdvertisement(1);

                                        JSONArray imgArray = jsonObj.getJSONArray("images");
                                        for (int j = 0; j < imgArray.length(); j++) {
                                            JSONObject object = imgArray.getJSONObject(j);
                                            advertisement.setImage_url(object.getString("url"));
                                        }

                                        dbHandler.insertAds(advertisement, Global.getUser().getServerUsername());
                                    }
                                    // These saved values drive the age check in advertisements on
                                    // the next call.
                                    DemoApplication.getInstance().setLong("curTime", curTime);
                                    DemoApplication.getInstance().setLong("endTime", endTime);
                                    DemoApplication.getInstance().setLong("startTime", startTime);
                                    getAdvertisementFromLocal();
                                    DemoApplication.getInstance().setAdvertisementAvailability(1);
                                } else {
                                    DemoApplication.getInstance().setAdvertisementAvailability(2);
                                    advertisementList.clear();
                                    advertisementList.addAll(iptvchannelsArraylist);
                                    iptvChannelSliderAdapter.notifyDataSetChanged();
                                }
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DemoApplication.getInstance().setAdvertisementAvailability(2);
                advertisementList.clear();
                advertisementList.addAll(iptvchannelsArraylist);
                iptvChannelSliderAdapter.notifyDataSetChanged();
            }
        });
        jsonreq.setRetryPolicy(new DefaultRetryPolicy(30000,
                3,
                1f));
        DemoApplication.getInstance().addToRequestQueue(jsonreq, ADVERTISEMENTAPIREQUEST);
    }

    /**
     * Replaces the slider list with the cached ads, then appends every channel whose numeric id
     * matches no ad's iptvID. With ads for iptvID 5 and channels 5 and 7, the slider holds the ad
     * and channel 7. A new adapter is bound because the list object changed.
     */
    private void getAdvertisementFromLocal() {
        advertisementList = dbHandler.getAds(Global.getUser().getServerUsername());
        List<GridItems> data = new ArrayList<>();
        if (advertisementList.size() > 0) {
            // Channels without an advertisement banner are added to the slider as well
            for (GridItems channel : iptvchannelsArraylist) {
                boolean validationNeeded = true;
                for (GridItems advertisement : advertisementList) {
                    // Channel ids must parse as integers here; the comparison uses the ad's
                    // integer iptvID.
                    if (advertisement.getIptvID() == Integer.parseInt(channel.getId())) {
                        validationNeeded = false;
                        break;
                    }
                }
                if (validationNeeded) {
                    data.add(channel);
                }
            }
            advertisementList.addAll(data);
        } else {
            advertisementList.addAll(iptvchannelsArraylist);
        }

        iptvChannelSliderAdapter = new IptvChannelSliderAdapter(context, advertisementList, this);
        iptvChannelSliderPager.setAdapter(iptvChannelSliderAdapter);
    }

    /**
     * Midnight today in UTC as epoch seconds, independent of the device time zone.
     */
    public long getStartOfDayInSeconds() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis() / 1000;
    }

    /**
     * Returns the UTC start of today plus 172800 s, that is, midnight UTC two days later.
     */
    public long getEndOfDayInSeconds() {
        return getStartOfDayInSeconds() + DAY_IN_SEC * 2;
    }

    /**
     * The ad's parameter names the query key and its id is the value. The response field "api"
     * selects the settings object, so api 2 reads "settings2". For api 0, method 1 opens
     * AdvertisementFragment on the back stack and method 2 opens the URL externally; any other api
     * goes to the host activity.
     */
    private void getRedirectUrl(String id, String parameter) {
        showLoadingDialog();
        String url = Apis.redirect + MobileActivity.param + "&" + "playerVersion" + "=" + getString(R.string.version_code)
                + "&" + "model" + "=" + Build.MODEL + "&" + "osVersion" + "=" + Build.VERSION.RELEASE +
                "&network=" + MobileActivity.NETWORK + "&" + parameter + "=" + id;
        JsonObjectRequest jsonreq = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            hideLoading();
                            if (response.getInt("status") == 0) {
                                JSONObject jsonObject = response.getJSONObject("data");
                                int api = jsonObject.getInt("api");
                                JSONObject childObj = jsonObject.getJSONObject("settings" + api);
                                if (api == 0) {

                                    if (childObj.getInt("method") == 1) {

                                        Bundle bundle = new Bundle();
                                        bundle.putString("url", childObj.getString("url"));

                                        if (getFragmentManager() != null) {
                                            getFragmentManager().beginTransaction()
                                                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                                                    .replace(R.id.fragmentContainer, AdvertisementFragment.newInstance(bundle))
                                                    .addToBackStack(null)
                                                    .commit();
                                        }
                                    } else if (childObj.getInt("method") == 2) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                                Uri.parse(childObj.getString("url")));
                                        startActivity(intent);

                                    }

                                } else {
                                    onAdvertisementClick.onClickAd(api, childObj);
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
        jsonreq.setRetryPolicy(new DefaultRetryPolicy(30000,
                3,
                1f));
        DemoApplication.getInstance().addToRequestQueue(jsonreq, ADVERTISEMENTAPIREQUEST);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reloads the channels, then detaches and reattaches the fragment so its views are rebuilt
        // for the new orientation; other orientation values skip the reattach.
        loadIptv();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            try {
                getFragmentManager().beginTransaction().detach(this).attach(this).commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            try {
                getFragmentManager().beginTransaction().detach(this).attach(this).commit();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Drives EPG collection through epgparser's static state: after each load the collection
     * offset moves one segment forward until the forward limit is reached, then backward, then
     * keeps the window current.
     */
    private class iptvFragmentEpgLoaderCallbacks implements LoaderManager.LoaderCallbacks<LinkedHashMap<String, List<programme>>> {
        @Override
        public Loader<LinkedHashMap<String, List<programme>>> onCreateLoader(int id, Bundle args) {
            // Only the EPG loader id gets a loader; any other id yields null.
            switch (id) {
                case epgparser.EPG_ITEM_LOADER_ID:
                    return new programmemanager(getContext());
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<LinkedHashMap<String, List<programme>>> loader, LinkedHashMap<String, List<programme>> data) {
            // EPGHOUR DURATION 10800
            Log.d(TAG, "EPG CB CollDay " + epgparser.epgGetCollectionDay() + " MaxDay " + epgparser.epgGetMaxForwardDays());

            // Example at 1,000,000 s: curSegment is 92, the day start is 950,400, and startSegment
            // is 950,400 / 10800 = 88.
            int tInsec = SEGMENT;
            long curSegment = ((System.currentTimeMillis() / 1000) / tInsec);
            int timer_value = 1;
            long currentTime = (System.currentTimeMillis() / 1000);
            long Segment = currentTime - (currentTime % DAY_IN_SEC);
            long startSegment = Segment / SEGMENT;

            // Forward phase: the offset grows by 10800 per load. With the limit 21600 and a start
            // of 0, two loads reach it; the window end and current segment are then set, and the
            // offset restarts at minus one segment for the backward pass.
            if (!epgparser.epgGetForwardStatus()) {
                epgparser.epgSetCollectionDay((epgparser.epgGetCollectionDay() + tInsec));
                if (epgparser.epgGetCollectionDay() >= epgparser.epgGetMaxForwardDays()) {
                    epgparser.epgSetForwardStatus(true);
                    epgparser.endSegment = (int) (startSegment + epgparser.epgGetMaxForwardDays() / SEGMENT);
                    epgparser.epgSetCollectionDay(-tInsec);
                    epgparser.curSegment = (int) curSegment;
                    if (epgparser.epgGetMaxBackDays() == 0) {
                        epgparser.epgSetBackwardStatus(true);
                    }
                }
            } else if (!epgparser.epgGetBackwardStatus()) {
                epgparser.epgSetCollectionDay((epgparser.epgGetCollectionDay() - tInsec));
                if (epgparser.epgGetCollectionDay() < -epgparser.epgGetMaxBackDays()) {
                    epgparser.startSegment = (int) (startSegment - epgparser.epgGetMaxBackDays() / SEGMENT);
                    epgparser.epgSetBackwardStatus(true);
                    epgparser.epgSetCollectionDay(0);
                }
            }
            // With both phases done, the next timer normally fires when the earliest stored
            // programme ends, or after 60 seconds when the database gives no usable end time.
            if (epgparser.epgGetForwardStatus() && epgparser.epgGetBackwardStatus()) {
                epgparser.epgSetCollectionMode(1);
                int nextTimerValue = 60;
                Cursor c = HomeFragment.mx3epgDb.getLeastEndTime();
                if (c.getCount() != 0) {
                    if (c.moveToNext()) {
                        long systemTime = System.currentTimeMillis() / 1000;
                        epgparser.endTimeInsec = c.getInt(0);
                        epgparser.startTimeInsec = c.getInt(1);
                        if (epgparser.endTimeInsec != 0 && epgparser.startTimeInsec != 0) {
                            nextTimerValue = (int) (epgparser.endTimeInsec - systemTime);
                        }
                    }
                }
                c.close();

                // When the 3-hour segment has advanced since the last check, programmes older than
                // the window start are deleted and the window moves forward one segment. The timer
                // then stays at 1 second, so the next load follows right away.
                if (curSegment > epgparser.curSegment) {
                    HomeFragment.mx3epgDb.deletePrograme(epgparser.startSegment * SEGMENT + SEGMENT);
                }
                if (curSegment > epgparser.curSegment) {
                    epgparser.startTimeInsec = (epgparser.endSegment - 1) * SEGMENT;
                    epgparser.endTimeInsec = (epgparser.endSegment + 1) * SEGMENT;
                    epgparser.curSegment = (int) curSegment;
                    epgparser.startSegment += 1;
                    epgparser.endSegment += 1;
                } else
                    timer_value = nextTimerValue;

                Log.e(TAG, "EPG Timer: " + timer_value + "Start : " + epgparser.startTimeInsec + "End : " + epgparser.endTimeInsec);
                startBackgroundTimer(timer_value);
            } else
                startBackgroundTimer((timer_value));
        }

        @Override
        public void onLoaderReset(Loader<LinkedHashMap<String, List<programme>>> loader) {

        }

    }

    /**
     * Cancels the previous static timer so only one load is pending, then schedules the task after
     * the given seconds, converted to milliseconds.
     */
    private void startBackgroundTimer(int time) {
        Log.i("Info", "startBackgroundTimer");
        if (epgparser.mEPGBackgroundTimer != null)
            epgparser.mEPGBackgroundTimer.cancel();
        epgparser.mEPGBackgroundTimer = new Timer();
        epgparser.mEPGBackgroundTimer.schedule(new UpdateBackgroundTask(), time * 1000);
    }

    /**
     * Timer threads cannot use the loader, so the restart is posted to the main looper and skipped
     * once the fragment has no activity.
     */
    private class UpdateBackgroundTask extends TimerTask {
        @Override
        public void run() {
            mHandler.post(new Runnable() {
                public void run() {
                    FragmentActivity activity = getActivity();
                    Log.i("Info", "UpdateBackgroundTask");
                    if (activity != null) {
                        Log.i("Info", "UpdateBackgroundTask- restartLoader");
                        getLoaderManager().restartLoader(epgparser.EPG_ITEM_LOADER_ID, null, new iptvFragmentEpgLoaderCallbacks());
                    }
                }
            });
        }
    }

    /**
     * Parses a show-time response on a pool thread and writes each show to table_epg. One item per
     * channel is reused for all its shows, so any image field a later show does not set keeps the
     * earlier show's value when inserted.
     */
    public class ParseEpgResponse extends AsyncTask<String, Void, String> {
        Context context;

        public ParseEpgResponse(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... response) {
            List<GridItems> epgdata = new ArrayList<>();
            if (!(isCancelled())) {
                try {
                    JSONObject objectBase = new JSONObject(response[0]);
                    JSONObject data = objectBase.getJSONObject("data");
                    if (objectBase.getInt("status") == 0) {

                        JSONArray jsonArray = data.getJSONArray("channels");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            GridItems epgItem = new GridItems();
                            JSONObject jobj = jsonArray.getJSONObject(i);
                            JSONArray jsonarr = jobj.getJSONArray("showTimes");
                            epgItem.setId(jobj.getString("id"));
                            if (jsonarr.length() > 0) {
                                for (int j = 0; j < jsonarr.length(); j++) {
                                    JSONObject showTime = jsonarr.getJSONObject(j);
                                    epgItem.setTitle(showTime.getString("showName"));
                                    epgItem.setDescription(showTime.getString("synopsis"));
                                    epgItem.setTime(String.valueOf(showTime.getLong("startTime")));
                                    epgItem.setEndTime(String.valueOf(showTime.getLong("endTime")));
                                    String getStartTime = String.valueOf(showTime.getLong("startTime"));

                                    JSONArray imgjson = showTime.getJSONArray("images");
                                    //If there is no images Array, it will throw exception
                                    for (int k = 0; context != null && k < imgjson.length(); k++) {
                                        JSONObject image = imgjson.getJSONObject(k);
                                        if ((image != null) && image.getString("width").equals(Integer.toString(img_width))) {
                                            epgItem.setImage_url("https://" + Global.getHostname() + image.getString("url"));

                                        } else if ((image != null) && image.getString("width").equals(Integer.toString(thumb_img_width))) {
                                            epgItem.setThumnbnail("https://" + Global.getHostname() + image.getString("url"));
                                        }
                                    }
                                    dbHandler.insertEpgData(epgItem, "table_epg", Global.getUser().getServerUsername());
                                }
                            }
                        }

                        // Stores the device time, window start and window end that getEpg passed
                        // in after the response string.
                        dbHandler.insertCacheExpiryHours(Global.getUser().getServerUsername(),
                                Long.parseLong(response[1]), Long.parseLong(response[2]), Long.parseLong(response[3]));
                    } else if (objectBase.getInt("status") == 30) {
                        // Status 30 shows the too-many-connections dialog; every other non-zero
                        // status shows the authentication error. Both dialogs are posted to the UI
                        // thread.
                        createErrorDialog_ExitPlayer(getString(R.string.error_toomanyconnections));
                    } else {
                        createErrorDialog_ExitPlayer(getString(R.string.error_authentication));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            DemoApplication.getInstance().taskIsRunning(false);
            Intent i = new Intent("org.calribex.epg_inserted_intent");
            LocalBroadcastManager.getInstance(DemoApplication.getInstance()).sendBroadcast(i);
            getEpgFromLocal(false);
        }
    }
}
