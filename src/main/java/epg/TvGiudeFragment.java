/*
 * Shows a TV programme guide screen and keeps its data refreshed. When the view is created, a
 * background task loads the guide into the Epg view and then shows the loading, main or no-data
 * layout depending on the result. A loader is also started; each time it finishes, its callbacks
 * advance a forward-then-backward collection cycle held in static epgparser fields, then schedule
 * a Timer that restarts the same loader on the main thread. A local broadcast, registered from
 * onStart to onPause, reloads the guide, and a handler redraws the clock and guide on a repeating
 * delay. Tapping the image of a currently airing event fills Global playback fields from the
 * matching IPTV channel and passes the channel id to a parental-lock check.
 */
package epg;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.exoplayer2.demo.DemoApplication;

import home.HomeFragment;

import iptv.ContentVerification;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.calribex.Apis;
import org.calribex.mobile.Global;
import org.calribex.mobile.R;

import tvguide.Epg;
import tvguide.epgchannel;
import tvguide.epgclicklistener;
import tvguide.epgdata;
import tvguide.epgdataimpl;
import tvguide.epgdb;
import tvguide.epgevent;
import tvguide.epgloader;
import tvguide.epgparser;
import tvguide.programme;
import tvguide.programmemanager;

import vod.GridItems;

public class TvGiudeFragment extends Fragment {


    /**
     * Request tag passed to DemoApplication in onPause so pending requests under this tag are
     * cancelled when the screen pauses.
     */
    public static String TVSHOWLIST_REQUEST = "tvshowlist_request";

    /**
     * Static and taken from the activity's layout, not the fragment's, so it is shared; it is
     * shown in onStart and onResume and hidden in onStop.
     */
    public static TextView currentTimeTextView;
    private TextView currentEventTextView, currentEventDescTextView, currentEventTimeTextView;
    private ConstraintLayout lytNoData, lytLoading;
    private LinearLayout lytMain;
    private AlertDialog errorDialog;
    private Handler periodicTaskHandler;
    private ImageView programImage, programImageWatermark;
    private Epg vepg;


    /**
     * 12-hour clock with an AM/PM marker, e.g. 14:05 formats as "02:05 PM"; the marker text
     * follows the default locale.
     */
    private SimpleDateFormat currentTimeFormat = new SimpleDateFormat("hh:mm a");

    public ViewGroup container;
    public LayoutInflater inflater;
    /**
     * Length of one collection segment in seconds (10800); collection-day values and segment
     * indices in onLoadFinished move in these steps.
     */
    public static final int SEGMENT = 3 * 60 * 60;  // 3 hrs
    public static final int DAY_IN_SEC = 24 * 60 * 60;  // 1 day
    /**
     * Bound to the main looper so the Timer thread in UpdateBackgroundTask can hand loader
     * restarts back to the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    public static final String time = "timeStamp";

    /**
     * Arguments go through setArguments so the framework can restore them if it recreates the
     * fragment.
     */
    public static TvGiudeFragment newInstance(Bundle args) {
        TvGiudeFragment fragment = new TvGiudeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needs currentTimeTextView, which is assigned in onViewCreated, so it must not run before the
     * view exists.
     */
    private void updateTime() {
        currentTimeTextView.setText(currentTimeFormat.format(new Date()));
    }

    /**
     * The provider is appended as the userID query parameter; the download runs on the shared
     * thread pool, and a failed download leaves the logo view with a null bitmap.
     */
    public void showISPLogo(View v) {
        String url = Apis.isplogo + "&userID=" + Global.getProvider();
        new DownloadImageTask((ImageView) v.findViewById(R.id.isplogo))
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // The inflater and container are kept in public fields; attachToRoot is false because the
        // fragment manager attaches the returned view itself.
        this.container = container;
        this.inflater = inflater;

        ViewGroup root = (ViewGroup) inflater.inflate(
                R.layout.activity_epg, container, false);

        return root;

    }

    @Override
    public void onViewCreated(View view,
            Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The header back button is hidden here and again in onActivityCreated, onStart and
        // onResume, so it stays hidden whichever host callback runs last.
        if (getActivity() != null && getActivity().findViewById(R.id.button_header_back) != null) {
            getActivity().findViewById(R.id.button_header_back).setVisibility(View.GONE);
        }

        lytMain = view.findViewById(R.id.lytMain);
        lytNoData = view.findViewById(R.id.lytNoData);
        lytLoading = view.findViewById(R.id.lytLoading);
        vepg = view.findViewById(R.id.epg);
        programImage = view.findViewById(R.id.program_image);
        programImageWatermark = view.findViewById(R.id.program_image_watermark);
        // Hands the image views to the guide so selecting an event can show that programme's
        // artwork and watermark.
        vepg.setProgramImageView(programImage, programImageWatermark);
        // Looked up on the activity, so the activity layout must contain current_time or the next
        // call fails.
        currentTimeTextView = getActivity().findViewById(R.id.current_time);
        currentEventTextView = view.findViewById(R.id.current_event);
        currentEventDescTextView = view.findViewById(R.id.current_eventdesc);
        currentEventTimeTextView = view.findViewById(R.id.current_event_time);
        currentTimeTextView.setVisibility(View.VISIBLE);
        updateTime();

        // set pointers to programme description textviews in vepg class.
        // needed for details of currently selected event to be displayed in e.g.
        // details_box
        vepg.setCurrentEventDescTextView(currentEventDescTextView);
        vepg.setCurrentEventTextView(currentEventTextView);
        vepg.setCurrentEventTimeTextView(currentEventTimeTextView);

        // Create handler to get current time and position display args
        periodicTaskHandler = new Handler();

        // The guide database is shared through HomeFragment and created here only if no earlier
        // screen has created it.
        if (HomeFragment.mx3epgDb == null) {
            HomeFragment.mx3epgDb = new epgdb(getActivity());
        }
        // initLoader reuses a running loader with this id if one exists; its finish starts the
        // self-repeating timer cycle in onLoadFinished.
        getLoaderManager().initLoader(epgparser.EPG_ITEM_LOADER_ID, null, new tvguideFragmentEpgLoaderCallbacks());

        ((ImageView) getActivity().findViewById(R.id.button_header_back))
                .setVisibility(View.GONE);

        TextView title = getActivity().findViewById(R.id.title);

        if (title != null) {
            title.setText(getString(R.string.guide_text));
            title.setVisibility(View.VISIBLE);
        }

        vepg.setEPGClickListener(new epgclicklistener() {

            @Override
            public void onChannelClicked(int channelPosition,
                    epgchannel channel) {

            }

            @Override
            public void onEventClicked(int channelPosition,
                    int eventPosition, final epgevent event) {
                // Acts only once some event is already selected. A current event gets a touch
                // listener that starts playback checks; any other event gets a listener that does
                // nothing, replacing the earlier one so its image no longer triggers playback.
                if (vepg.selectedEvent != null) {
                    vepg.selectEvent(event, true);
                    updateTime();
                    if (event.isCurrent()) {
                        programImage.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                // Runs on each touch event the image receives, querying the IPTV
                                // channel table every time; it returns false so the view's own
                                // touch handling still runs.
                                ArrayList<GridItems> iptv = DemoApplication.getDatabaseHelper()
                                        .getIptvChannels(Global.getUser().getServerUsername(), "table_iptv_channels");
                                if (iptv != null) {
                                    epgchannel channel = vepg.selectedEvent.getChannel();
                                    for (int i = 0; i < iptv.size(); i++) {
                                        // The IPTV item id is parsed as a long and compared with
                                        // the guide channel id; only the first matching channel is
                                        // used before returning.
                                        if (channel.getChannelID() == Long.parseLong(iptv.get(i).getId())) {
                                            Global.hasData = true;
                                            Global.hasDataLogo = true;
                                            Global.mediaPlayerType = Global.MediaPlayerType.MEDIA_PLAYER_TYPE_IPTV;
                                            Global.showTitle = iptv.get(i).getTitle();
                                            Global.channelName = iptv.get(i).getTitle();
                                            Global.showDescription = vepg.selectedEvent.getTitle();

                                            // The programme's own image URL is preferred for
                                            // LogoUrl, falling back to the channel icon when it is
                                            // null or empty; LogoUrl2 always holds the channel
                                            // icon.
                                            if (vepg.selectedEvent.getProgramUrl() != null && !vepg.selectedEvent.getProgramUrl().isEmpty()) {
                                                Global.LogoUrl = vepg.selectedEvent.getProgramUrl();

                                            } else {
                                                Global.LogoUrl = iptv.get(i).getChannelicon();
                                            }
                                            Global.LogoUrl2 = iptv.get(i).getChannelicon();
                                            Global.waterMark = iptv.get(i).getWatermark();
                                            // What happens after the lock check is decided inside
                                            // ContentVerification; this listener only prepares the
                                            // Global fields beforehand.
                                            ContentVerification cv = new ContentVerification(getActivity(), false);

                                            cv
                                                    .checkParentalLock(iptv.get(i).getId());

                                            return false;
                                        }
                                    }

                                }
                                return false;
                            }
                        });
                    } else {
                        programImage.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                return false;
                            }
                        });
                    }

                }

            }
        });

        showISPLogo(view);

        // Loading stays visible until AsyncLoadepgdata.onPostExecute switches to the main layout
        // or the no-data layout.
        lytLoading.setVisibility(View.VISIBLE);
        lytMain.setVisibility(View.GONE);
        lytNoData.setVisibility(View.GONE);
        new AsyncLoadepgdata(vepg)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getActivity() != null && getActivity().findViewById(R.id.button_header_back) != null) {
            getActivity().findViewById(R.id.button_header_back).setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onStart, so guide-inserted broadcasts are ignored while
        // the fragment is paused.
        if (getContext() != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
        }
        DemoApplication.getInstance().cancelPendingRequests(TVSHOWLIST_REQUEST);

    }

    @Override
    public void onResume() {
        super.onResume();

        currentTimeTextView.setVisibility(View.VISIBLE);
        if (getActivity() != null) {
            getActivity().findViewById(R.id.button_header_back).setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // First clock and guide refresh after 50 s; TaskRunnable then reposts itself every 30 s
        // until onStop removes all callbacks, so each start begins a fresh chain.
        periodicTaskHandler.postDelayed(new TaskRunnable(), 50000);

        // Make sure that the layout is set according to current
        // orientation

        setLayout(getResources().getConfiguration().orientation);

        currentTimeTextView.setVisibility(View.VISIBLE);

        if (getActivity() != null) {
            getActivity().findViewById(R.id.button_header_back).setVisibility(View.GONE);
        }

        if (getContext() != null) {
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver, new IntentFilter("org.calribex.epg_inserted_intent"));
        }

    }

    @Override
    public void onStop() {

        Log.i("EPG", "onStop");

        // Hides the shared clock view before the fragment stops, since that view belongs to the
        // activity and outlives this screen.
        currentTimeTextView.setVisibility(View.GONE);
        super.onStop();

        periodicTaskHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setLayout(newConfig.orientation);
        // For either orientation, detaching and reattaching rebuilds the fragment's view, so
        // onCreateView and onViewCreated run again and the guide reloads; failures are only
        // printed.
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

    private void setLayout(int orientation) {
        vepg.setOrientation(orientation);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (vepg != null) {
            vepg.clearEPGImageCache();
        }

        super.onDestroy();
    }

    public void createErrorDialog(final CharSequence errMsg) {
        // Calls from a background thread re-post themselves to the UI thread, which needs an
        // attached activity. On the UI thread the dialog is shown only while the fragment is
        // visible; otherwise the message is dropped.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    createErrorDialog(errMsg);
                }
            });
        } else if (isVisible()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(errMsg)
                    .setCancelable(false)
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

    public static void updateprogramimage(epgevent epgEvent) {
    }

    /**
     * Loader callbacks that move the collection state in epgparser one step per loader finish and
     * schedule the next restart.
     */
    private class tvguideFragmentEpgLoaderCallbacks implements
            LoaderManager.LoaderCallbacks<LinkedHashMap<String, List<programme>>> {

        @Override
        public Loader<LinkedHashMap<String, List<programme>>> onCreateLoader(int id, Bundle args) {
            // Only the guide loader id gets a programmemanager; any other id yields null.
            if (id == epgparser.EPG_ITEM_LOADER_ID) {
                return new programmemanager(getContext());
            }

            return null;
        }

        @Override
        public void onLoadFinished(Loader<LinkedHashMap<String, List<programme>>> loader,
                LinkedHashMap<String, List<programme>> data) {

            Log.d("Epg",
                    "EPG CB CollDay " + epgparser.epgGetCollectionDay() + " MaxDay " + epgparser
                            .epgGetMaxForwardDays());

            // Worked example: time 100000 gives time % 86400 = 13600, so countDays = 86400 / 10800
            // = 8, the index of the segment that starts the current UTC day. Forward with a
            // 86400-second limit steps 10800, 21600 … 86400, finishing on the eighth finish with
            // endSegment = 8 + 8 = 16.
            int tdelay = 1; // 1 sec
            long curSegment = System.currentTimeMillis() / 1000 / SEGMENT;
            long time = System.currentTimeMillis() / 1000;
            long countDays = (time - time % DAY_IN_SEC) / SEGMENT;
            if (!epgparser.epgGetForwardStatus()) {
                epgparser.epgSetCollectionDay(
                        epgparser.epgGetCollectionDay() + SEGMENT);
                if (epgparser.epgGetCollectionDay()
                        >= epgparser.epgGetMaxForwardDays()) {
                    epgparser.epgSetForwardStatus(true);
                    // epgGetMaxForwardDays() holds seconds: the last segment of the forward window.
                    epgparser.endSegment = (int) (countDays
                            + epgparser.epgGetMaxForwardDays() / SEGMENT);
                    // Backward collection restarts just before the current day; when the backward
                    // limit is 0 it is marked done immediately. Example: with a 21600-second
                    // limit, -10800 becomes -21600 (not below the limit), then -32400 ends it with
                    // startSegment = countDays - 2.
                    epgparser.epgSetCollectionDay(-SEGMENT);
                    epgparser.curSegment = (int) curSegment;
                    if (epgparser.epgGetMaxBackDays() == 0) {
                        epgparser.epgSetBackwardStatus(true);
                    }
                }
            } else {
                if (!epgparser.epgGetBackwardStatus()) {
                    epgparser.epgSetCollectionDay(
                            epgparser.epgGetCollectionDay() - SEGMENT);
                    if (epgparser.epgGetCollectionDay()
                            < -epgparser.epgGetMaxBackDays()) {

                        // The first segment of the backward window, in seconds / SEGMENT as well.
                        epgparser.startSegment = (int) (countDays
                                - epgparser.epgGetMaxBackDays() / SEGMENT);
                        epgparser.epgSetBackwardStatus(true);
                        epgparser.epgSetCollectionDay(0);
                    }
                }
            }

            // Once both directions are done, collection mode becomes 1 and the delay defaults to
            // 60 s, replaced by the time left until the earliest end time the database returns.
            if (epgparser.epgGetForwardStatus() && epgparser.epgGetBackwardStatus()) {
                // Both forward and backward collection completed.
                epgparser.epgSetCollectionMode(1);
                tdelay = 60;
                Cursor cursor = HomeFragment.mx3epgDb.getLeastEndTime();

                // A cursor with no rows, or an end or start time of 0, keeps the 60 s delay.
                // getLeastEndTime only reads end times after now, so tdelay is not negative.
                if (cursor.getCount() != 0) {

                    if (cursor.moveToNext()) {
                        long systemTime = (System.currentTimeMillis() / 1000);
                        epgparser.endTimeInsec = cursor.getInt(0);
                        epgparser.startTimeInsec = cursor.getInt(1);
                        if (epgparser.endTimeInsec != 0 && epgparser.startTimeInsec != 0) {
                            // Example: an earliest end time 900 s after now gives a 900-second
                            // delay before the loader restarts.
                            tdelay = (int) (epgparser.endTimeInsec
                                    - systemTime);
                        }
                    }
                }
                cursor.close();

                // When the wall-clock segment has moved past the recorded one, programmes are
                // deleted using the end of the window's first segment in seconds, e.g.
                // startSegment 100 gives 10800 + 1080000 = 1090800; this runs before startSegment
                // is incremented.
                if (curSegment > epgparser.curSegment) {
                    HomeFragment.mx3epgDb
                            .deletePrograme(
                                    SEGMENT + epgparser.startSegment * SEGMENT);
                }

                if (curSegment > epgparser.curSegment) {

                    // Slides the window by one segment: endSegment 110 gives a start of 1177200
                    // and an end of 1198800, both indices then advance, and a 1-second delay
                    // restarts the loader at once.
                    epgparser.startTimeInsec =
                            (epgparser.endSegment - 1) * SEGMENT;
                    epgparser.endTimeInsec = (epgparser.endSegment + 1) * SEGMENT;
                    epgparser.curSegment = (int) curSegment;
                    epgparser.startSegment++;
                    epgparser.endSegment++;
                    tdelay = 1;

                }

                Log.e("Epg",
                        "EPG Timer: " + tdelay + "Start : " + epgparser.startTimeInsec + "End : "
                                + epgparser.endTimeInsec);
                startBackgroundTimer(tdelay);
            } else {
                // Collection is still under way, so the loader is restarted after 1 s to fetch the
                // next segment.
                startBackgroundTimer(1);
            }
        }

        @Override
        public void onLoaderReset(Loader<LinkedHashMap<String, List<programme>>> loader) {

        }
    }


    /* BroadcastReceiver - onReceive() is called when an intent broadcast is received */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Reloads the entire guide into the view whenever the guide-inserted action arrives;
            // local broadcasts are delivered on the main thread.
            if (intent.getAction() != null) {
                if (intent.getAction().equals("org.calribex.epg_inserted_intent")) {
                    new AsyncLoadepgdata(vepg).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }
    };

    /**
     * The Timer lives in a static epgparser field shared by every instance, so cancelling it first
     * leaves at most one pending restart; the delay is in seconds.
     */
    private void startBackgroundTimer(int tdelay) {

        Log.i("Info", "startBackgroundTimer");
        if (epgparser.mEPGBackgroundTimer != null) {
            epgparser.mEPGBackgroundTimer.cancel();
        }
        epgparser.mEPGBackgroundTimer = new Timer();
        epgparser.mEPGBackgroundTimer.schedule(
                new UpdateBackgroundTask(),
                tdelay * 1000);
    }

    /**
     * Runs on the Timer's own thread and posts to the main handler, because the LoaderManager is
     * used on the UI thread.
     */
    private class UpdateBackgroundTask extends TimerTask {

        public void run() {
            mHandler.post(new Runnable() {
                public void run() {

                    // A null activity means the fragment is detached; skipping the restart then
                    // ends the timer cycle.
                    FragmentActivity activity = getActivity();

                    Log.i("Info", "UpdateBackgroundTask");

                    //Check if activity already exist
                    if (activity != null) {
                        Log.i("Info", "UpdateBackgroundTask- restartLoader");
                        // restartLoader drops the previous loader's data and starts a new load
                        // with fresh callbacks, which schedule the next timer in turn.
                        getLoaderManager().restartLoader(epgparser.EPG_ITEM_LOADER_ID, null, new tvguideFragmentEpgLoaderCallbacks());
                    }
                }
            });
        }
    }

    private class TaskRunnable implements Runnable {

        @Override
        public void run() {
            // Any Throwable from the clock or redraw is swallowed so the repost below still
            // happens and the refresh never stops on its own.
            try {
                updateTime();
                vepg.redraw();

            } catch (Throwable t) {
            }
            periodicTaskHandler.postDelayed(this, 30000);
        }
    }

    /**
     * Loads the whole guide off the UI thread and applies it to the Epg view it was given, then
     * picks which layout to show.
     */
    private class AsyncLoadepgdata extends AsyncTask<Void, Void, epgdata> {

        Epg vlepg;

        public AsyncLoadepgdata(Epg vlepg) {
            this.vlepg = vlepg;
        }

        @Override
        protected epgdata doInBackground(Void... params) {
            Log.e("AsyncLoadepgdata", "doInBackground: ");
            return new epgdataimpl(epgloader.LoadEPG());
        }

        @Override
        protected void onPostExecute(epgdata result) {
            // A null result or one without data shows the no-data layout instead of the guide.
            if (result != null && result.hasData()) {
                vlepg.setepgdata(result);
                vlepg.recalculateAndRedraw(null, false);
                lytLoading.setVisibility(View.GONE);
                lytMain.setVisibility(View.VISIBLE);
                lytNoData.setVisibility(View.GONE);
            } else {
                lytLoading.setVisibility(View.GONE);
                lytMain.setVisibility(View.GONE);
                lytNoData.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Static, so it holds only the target ImageView and no reference to the fragment.
     */
    public static class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            // Only the first URL is read; any failure is logged and a null bitmap is returned,
            // which clears the image in onPostExecute.
            String urldisplay = urls[0];
            Bitmap bitmap = null;
            try {
                InputStream in = new URL(urldisplay).openStream();
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", String.valueOf(e.getMessage()));
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
        }
    }
}
