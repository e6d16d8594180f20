/*
 * Robolectric tests of the TV guide: the loader fetching the portal's schedule into the guide
 * database, the guide grid built from stored channels, taps that select programmes and play
 * channels, the list adapter's detail fragment, and the parser's rules for dropping, updating and
 * padding programmes. The guide database in HomeFragment.mx3epgDb and epgparser's collection mode,
 * day and forward and backward flags are static, so they are reset before each test, and the
 * background fetch timer is cancelled after it. Tests either open the guide through the main
 * activity (openGuide, reopenGuide) or call epgparser.buildEPG directly after signIn has set the
 * static query part that fetching uses. Expected values come from querying the portal directly
 * (onAir) and are compared with what the database holds (storedOnAir).
 */
package com.midatia.calribex.player.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.exoplayer2.demo.DemoApplication;

import epg.TvGuideDetailFragment;
import epg.TvGuideListAdapter;
import home.HomeFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.calribex.mobile.Global;
import org.calribex.mobile.MobileActivity;
import org.calribex.mobile.R;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tvguide.Epg;
import tvguide.epgchannel;
import tvguide.epgdb;
import tvguide.epgevent;
import tvguide.epgloader;
import tvguide.epgparser;
import tvguide.programme;
import vod.ChannelItem;
import vod.GridItems;

/**
 * The TV guide against the stand-in's schedule (stubs/data/guide_schedule.csv): fetching it into
 * epg.db, the guide screen, picking a programme, the programme's detail, and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class GuideTest extends PortalTestBase {

    /**
     * Seconds in a day; times here are epoch seconds, while guide events give their times in
     * milliseconds, that is seconds times 1000.
     */
    private static final long DAY = 24 * 60 * 60;

    @Before
    public void emptyGuide() {
        // A new database object per test, since the static field outlives each test; the parser's
        // static settings are cleared too, so that a day-fetch mode of 1 set by one test does not
        // carry into the next.
        HomeFragment.mx3epgDb = new epgdb(RuntimeEnvironment.getApplication());
        epgparser.clearEPG();
        epgparser.epgSetCollectionMode(0);
        epgparser.epgSetCollectionDay(0);
        epgparser.epgSetForwardStatus(false);
        epgparser.epgSetBackwardStatus(false);
    }

    @After
    public void stopFetching() {
        // Cancels the repeating background fetch so that it cannot write into the next test's
        // database.
        if (epgparser.mEPGBackgroundTimer != null) {
            epgparser.mEPGBackgroundTimer.cancel();
        }
    }

    @Test
    public void theLoaderFetchesTheGuideIntoTheDatabase() throws Exception {
        openGuide();
        long now = now();
        String channel = channels().get(0).getId();

        // The loader runs in the background, so the database is polled until the programme now on
        // air on the first channel appears.
        waitUntil(() -> storedOnAir(channel, now) != null);

        GridItems stored = storedOnAir(channel, now);
        assertEquals(onAir(channel, now).getString("showName"), stored.getTitle());
        // The stored image is the portal's banner, with PORTAL as the prefix.
        assertEquals(PORTAL + "/images/banner.png", stored.getImage_url());
    }

    @Test
    public void theGuideShowsTheStoredChannelsWithWhatIsOnAir() throws Exception {
        MobileActivity activity = openGuide();
        long now = now();
        String channel = channels().get(0).getId();
        waitUntil(() -> storedOnAir(channel, now) != null);

        // Opening the guide a second time builds the grid from the data now stored; the first
        // opening may have drawn before the loader stored anything.
        Epg epg = reopenGuide(activity);

        assertEquals("TV Guide", text(activity, R.id.title));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.current_time).getVisibility());
        // The grid opens with the first channel's programme on air selected, and its title is
        // shown in the current_event view.
        assertEquals(Long.parseLong(channel), epg.selectedEvent.getChannel().getChannelID());
        assertTrue(epg.selectedEvent.isCurrent());
        assertEquals(onAir(channel, now).getString("showName"), epg.selectedEvent.getTitle());
        assertEquals(epg.selectedEvent.getTitle(), text(activity, R.id.current_event));
        // The logo loads asynchronously, so its drawable is polled for.
        waitUntil(() -> ((ImageView) activity.findViewById(R.id.isplogo)).getDrawable() != null);
    }

    @Test
    public void withoutStoredChannelsTheGuideShowsItHasNoData() throws Exception {
        storeSession("5550100");
        MobileActivity activity = Robolectric.buildActivity(MobileActivity.class).setup().get();
        waitUntil(GuideTest::homeHasTheChannels);
        // Every row of the channel table is deleted after home has filled it, so the guide opened
        // next finds no channels.
        DemoApplication.getDatabaseHelper().getWritableDatabase().delete("table_iptv_channels", null, null);

        assertTrue(activity.findViewById(R.id.drawer_item_guide).performClick());

        // isShown is true only once the view and all its ancestors are visible.
        waitUntil(() -> activity.findViewById(R.id.lytNoData).isShown());
        assertEquals(View.GONE, activity.findViewById(R.id.lytMain).getVisibility());
    }

    @Test
    public void aTapSelectsAProgrammeAndTheImageOfOneOnAirPlaysItsChannel() throws Exception {
        // Entitlement is set so that a tap on the on-air image is expected to start playback.
        DemoApplication.getInstance().setEntitled(true);
        MobileActivity activity = openGuide();
        String first = channels().get(0).getId();
        String second = channels().get(1).getId();
        waitUntil(() -> storedOnAir(first, now()) != null);
        Epg epg = reopenGuide(activity);
        // Rows start below the time bar, so y = top + row + row / 2 is the middle of the second
        // row; with a 40 px bar and 60 px rows that gives y = 130.
        int top = activity.getResources().getDimensionPixelSize(R.dimen.guide_timebar_height);
        int row = activity.getResources().getDimensionPixelSize(R.dimen.guide_row_height);

        // x = width - 1 lies at the grid's right edge, later than now, since the grid opens with
        // now in its middle; the tap selects the second channel's programme there.
        tap(epg, epg.getWidth() - 1, top + row + row / 2);

        assertEquals(Long.parseLong(second), epg.selectedEvent.getChannel().getChannelID());
        assertEquals(epg.selectedEvent.getTitle(), text(activity, R.id.current_event));
        assertEquals(epg.selectedEvent.getDescription(), text(activity, R.id.current_eventdesc));

        // the grid opens with now in its middle
        tap(epg, epg.getWidth() / 2 + 1, top + row / 2);
        // One pixel right of the middle is just after now, inside the first channel's programme on
        // air.
        assertEquals(Long.parseLong(first), epg.selectedEvent.getChannel().getChannelID());
        assertTrue(epg.selectedEvent.isCurrent());
        View image = activity.findViewById(R.id.program_image);
        long time = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is dispatched on the image; the play start is expected from that event
        // alone.
        image.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1, 1, 0));

        // The player's intent carries the channel id in its "id" extra.
        assertEquals(first, nextStartedActivity().getStringExtra("id"));
    }

    @Test
    public void theDetailMarksAProgrammeOnAirAsLivePlaysItAndGoesBack() throws Exception {
        storeSession("5550100");
        DemoApplication.getInstance().setEntitled(true);
        MobileActivity activity = Robolectric.buildActivity(MobileActivity.class).setup().get();
        long now = now();
        // "Evening News" runs from 600 s before now to 600 s after it, and "World Tonight" starts
        // where it ends, both on channel 101.
        GridItems live = show("101", "Evening News", now - 600, now + 600);
        GridItems later = show("101", "World Tonight", now + 600, now + 4000);
        ArrayList<ChannelItem> rows = new ArrayList<>(Arrays.asList(
                new ChannelItem("101", PORTAL + "/images/channel.png", 101, new ArrayList<>(Arrays.asList(live, later)))));
        // Builds one row straight from the adapter, with the activity's frame as the parent for
        // inflation.
        View row = new TvGuideListAdapter(activity, activity, rows).getView(0, null, (ViewGroup) activity.findViewById(R.id.frame));

        assertTrue(row.findViewById(R.id.show_title).performClick());
        // Runs the fragment transaction that the click posted, so the detail is in the frame when
        // it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        TvGuideDetailFragment detail = (TvGuideDetailFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame);
        View view = detail.getView();
        assertEquals("Evening News", ((TextView) view.findViewById(R.id.showname)).getText().toString());
        // The live badge shows because start <= now < end for this programme.
        assertEquals(View.VISIBLE, view.findViewById(R.id.live).getVisibility());
        assertTrue(view.findViewById(R.id.live_button).performClick());
        assertEquals("101", nextStartedActivity().getStringExtra("id"));
        assertTrue(view.findViewById(R.id.back_button).performClick());
        // The back button removes the detail fragment.
        assertFalse(detail.isAdded());

        assertTrue(row.findViewById(R.id.show_title2).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        View next = activity.getSupportFragmentManager().findFragmentById(R.id.frame).getView();
        assertEquals("World Tonight", ((TextView) next.findViewById(R.id.showname)).getText().toString());
        // A programme that has not started yet has its live badge hidden.
        assertEquals(View.GONE, next.findViewById(R.id.live).getVisibility());
    }

    @Test
    public void aFetchDropsProgrammesThatEndedMoreThanEightDaysAgo() throws Exception {
        signIn();
        // Today's midnight in UTC, since epoch seconds minus their remainder by a day; for now =
        // 100000 that gives 86400.
        long midnight = now() - now() % DAY;
        // Programme 1 ends an hour before midnight - 8 * DAY and programme 2 ends an hour after
        // it, so their ends fall on either side of that cutoff.
        HomeFragment.mx3epgDb.insertProgramData(programme(1, midnight - 8 * DAY - 3600));
        HomeFragment.mx3epgDb.insertProgramData(programme(2, midnight - 8 * DAY + 3600));

        // Called directly, this relies on the query part that signIn stored in
        // MobileActivity.param.
        epgparser.buildEPG(RuntimeEnvironment.getApplication());

        assertEquals(0, HomeFragment.mx3epgDb.getProgramme(1).getCount());
        assertEquals(1, HomeFragment.mx3epgDb.getProgramme(2).getCount());
        // The same fetch also stores the programme now on air on channel 101.
        assertTrue(storedOnAir("101", now()) != null);
    }

    @Test
    public void aDayFetchUpdatesStoredProgrammesByScheduleId() throws Exception {
        signIn();
        long now = now();
        epgparser.buildEPG(RuntimeEnvironment.getApplication());
        long scheduleId;
        // Looks up the scheduleId of channel 101's programme on air, using the half-open interval
        // startTime <= now < endTime.
        try (Cursor row = HomeFragment.mx3epgDb.getReadableDatabase().rawQuery(
                "select scheduleId from epg where ChannelId = 101 and startTime <= ? and endTime > ?",
                new String[] {String.valueOf(now), String.valueOf(now)})) {
            assertTrue(row.moveToFirst());
            scheduleId = row.getLong(0);
        }
        // Renames the stored row so that the refetch's overwrite can be seen.
        HomeFragment.mx3epgDb.getWritableDatabase().execSQL("update epg set name = ? where scheduleId = ?",
                new Object[] {"Old name", scheduleId});

        // Collection mode 1 with the one-second window [now, now + 1) fetches just the programme
        // on air again.
        epgparser.epgSetCollectionMode(1);
        epgparser.startTimeInsec = (int) now;
        epgparser.endTimeInsec = (int) now + 1;
        epgparser.buildEPG(RuntimeEnvironment.getApplication());

        // Still exactly one row for that scheduleId, showing that the fetch updated the row
        // instead of adding a duplicate.
        assertEquals(1, HomeFragment.mx3epgDb.getProgramme(scheduleId).getCount());
        assertEquals(onAir("101", now).getString("showName"), storedOnAir("101", now).getTitle());
    }

    @Test
    public void theGuideRunsEightDaysEachWayWithGapsAnnounced() throws Exception {
        signIn();
        // Only two channels are stored, so the loaded map should have exactly two entries.
        storeChannels("101", "106");
        long midnight = now() - now() % DAY;
        epgparser.epgSetCollectionMode(1);
        // The fetch window covers all of today, from midnight to the next midnight.
        epgparser.startTimeInsec = (int) midnight;
        epgparser.endTimeInsec = (int) (midnight + DAY);
        epgparser.buildEPG(RuntimeEnvironment.getApplication());

        Map<epgchannel, List<epgevent>> guide = epgloader.LoadEPG();

        assertEquals(2, guide.size());
        for (List<epgevent> events : guide.values()) {
            // Each channel's events run from midnight - 8 days to midnight + 8 days, in
            // milliseconds, and each event starts exactly where the one before it ends, so the
            // list has no gaps and no overlaps.
            assertEquals((midnight - 8 * DAY) * 1000, events.get(0).getStart());
            assertEquals((midnight + 8 * DAY) * 1000, events.get(events.size() - 1).getEnd());
            for (int i = 1; i < events.size(); i++) {
                assertEquals(events.get(i - 1).getEnd(), events.get(i).getStart());
            }
        }
        // channel 106 has nothing from 09:00 to 11:00
        epgevent gap = null;
        // Takes the second channel in the map's iteration order, which this test expects to be
        // 106.
        for (epgevent event : guide.get(guide.keySet().toArray(new epgchannel[0])[1])) {
            if (event.getStart() == (midnight + 9 * 3600) * 1000) {
                gap = event;
            }
        }
        // The gap is filled by one unavailable event titled "To Be Announced" that covers all of
        // 09:00 to 11:00 UTC.
        assertEquals("To Be Announced", gap.getTitle());
        assertEquals(0, gap.getEventAvail());
        assertEquals((midnight + 11 * 3600) * 1000, gap.getEnd());
    }

    @Test
    public void theOpenGuideShowsWhatTheLoaderStoresWithoutReopening() throws Exception {
        // The grid is read from the first opening, without reopening the guide.
        Epg epg = openGuide().findViewById(R.id.epg);
        waitUntil(() -> epg.selectedEvent != null);
        // the first hour to come that the grid announces nothing for: the loader stores it later
        long later = epg.selectedEvent.getChannel().getEvents().stream()
                .filter(e -> e.getEventAvail() == 0 && e.getStart() > System.currentTimeMillis()).findFirst().get().getStart();

        // Passes once the same open grid holds an available event covering that time, so the grid
        // must pick up the loader's later writes.
        waitUntil(() -> epg.selectedEvent.getChannel().getEvents().stream()
                .anyMatch(e -> e.getStart() <= later && later < e.getEnd() && e.getEventAvail() == 1));
    }

    @Test
    public void asTheStartScreenTheGuideFetchesAndShowsTheSchedule() throws Exception {
        signIn();
        storeChannels("101", "106");
        // Player settings that name the guide as the start screen.
        DemoApplication.getInstance().savePlayerSettings("{\"data\":{\"ui\":{\"start\":\"tv_guide\"}}}");
        // no home screen has run in this process
        HomeFragment.mx3epgDb = null;

        MobileActivity activity = Robolectric.buildActivity(MobileActivity.class).setup().get();

        Epg epg = activity.findViewById(R.id.epg);
        // Waits until a real programme is selected, not a placeholder with an event availability
        // of 0.
        waitUntil(() -> epg.selectedEvent != null && epg.selectedEvent.getEventAvail() == 1);
        assertEquals(epg.selectedEvent.getTitle(), text(activity, R.id.current_event));
    }

    @Test
    public void aChannelWithNoProgrammesIsListedAsToBeAnnounced() throws Exception {
        storeSession("5550100");
        MobileActivity activity = Robolectric.buildActivity(MobileActivity.class).setup().get();
        ArrayList<ChannelItem> rows = new ArrayList<>(Arrays.asList(
                new ChannelItem("101", PORTAL + "/images/channel.png", 101, new ArrayList<>())));

        View row = new TvGuideListAdapter(activity, activity, rows).getView(0, null, (ViewGroup) activity.findViewById(R.id.frame));

        TextView title = row.findViewById(R.id.show_title);
        // The row shows the to_be_announced text, and the click on it, once posted work has run,
        // must not open a detail.
        assertEquals(activity.getString(R.string.to_be_announced), title.getText().toString());
        assertTrue(title.performClick());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof TvGuideDetailFragment);
    }

    /** The main screen (home first, which stores the channels), then the guide from the menu. */
    private static MobileActivity openGuide() throws Exception {
        storeSession("5550100");
        MobileActivity activity = Robolectric.buildActivity(MobileActivity.class).setup().get();
        // Home stores the channels first; waiting for them means the guide opens with data to
        // show.
        waitUntil(GuideTest::homeHasTheChannels);
        assertTrue(activity.findViewById(R.id.drawer_item_guide).performClick());
        return activity;
    }

    /** Opens the guide again from the menu and waits for its grid. */
    private static Epg reopenGuide(MobileActivity activity) {
        assertTrue(activity.findViewById(R.id.drawer_item_guide).performClick());
        Epg epg = activity.findViewById(R.id.epg);
        // A width above 0 means the grid has been laid out, which the tap coordinates depend on.
        waitUntil(() -> epg.isShown() && epg.getWidth() > 0 && epg.selectedEvent != null);
        return epg;
    }

    /** A signed-in subscriber, with the client API's query part the main screen would make. */
    private static void signIn() throws Exception {
        storeSession("5550100");
        Global.initialize(RuntimeEnvironment.getApplication());
        // Builds the same query suffix the main screen would, and sets the network type, for code
        // that fetches without the main screen having set them.
        MobileActivity.param = "&subscriber=" + Global.getUser().getServerUsername() + "&provider=" + Global.getProvider()
                + "&password=" + Global.getUser().getServerPassword() + "&device=" + Global.deviceType
                + "&deviceid=" + Global.deviceId;
        MobileActivity.NETWORK = "wifi";
    }

    /** Stores the given channels as the only ones of the signed-in subscriber. */
    private static void storeChannels(String... ids) {
        // Clears every row, then inserts each id as an "iptv" channel of the current server
        // username.
        DemoApplication.getDatabaseHelper().getWritableDatabase().delete("table_iptv_channels", null, null);
        for (String id : ids) {
            GridItems channel = new GridItems();
            channel.setId(id);
            channel.setTitle("Channel " + id);
            channel.setChannelicon(PORTAL + "/images/channel.png");
            DemoApplication.getDatabaseHelper().insertIptvChannels(channel, "table_iptv_channels", Global.getUser().getServerUsername(), "iptv");
        }
    }

    /** Home stores its channels, then their time; the channels and the time of earlier tests stay. */
    private static boolean homeHasTheChannels() {
        // Needs more than one channel, since tests read channels().get(1), and a stored update
        // timestamp as well.
        return channels().size() > 1
                && DemoApplication.getDatabaseHelper().getUpdateTimeStamp(Global.getUser().getServerUsername(), "iptv_timestamp") != null;
    }

    private static ArrayList<GridItems> channels() {
        return DemoApplication.getDatabaseHelper().getIptvChannels(Global.getUser().getServerUsername(), "table_iptv_channels");
    }

    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    /** The stored programme on air at the time on the channel, if any. */
    private static GridItems storedOnAir(String channel, long time) {
        // Scans the programmes on air at that time and returns the first one whose id matches the
        // channel, or null when none does.
        for (GridItems item : HomeFragment.mx3epgDb.getcurrentEpgData(time)) {
            if (item.getId().equals(channel)) {
                return item;
            }
        }
        return null;
    }

    /** What the portal has on air at the time on the channel. */
    private static JSONObject onAir(String channel, long time) throws Exception {
        DemoApplication app = DemoApplication.getInstance();
        // A one-second window [time, time + 1) makes each channel's first showTime the programme
        // on air at that time.
        JSONArray channels = get("/api/client/iptvshowtimelist.ashx?format=json&provider=calribex&subscriber="
                + app.getUsername() + "&password=" + app.getPassword() + "&startTime=" + time + "&endTime=" + (time + 1))
                .getJSONObject("data").getJSONArray("channels");
        for (int i = 0; i < channels.length(); i++) {
            if (channels.getJSONObject(i).getString("id").equals(channel)) {
                return channels.getJSONObject(i).getJSONArray("showTimes").getJSONObject(0);
            }
        }
        // Fails the test when the portal lists the channel with nothing on air.
        throw new AssertionError("nothing on air on " + channel);
    }

    private static programme programme(long scheduleId, long end) {
        programme show = new programme();
        show.setchannelid(101);
        show.setscheduleid(scheduleId);
        // A one-hour programme on channel 101 that ends at the given time.
        show.setstartTime(end - 3600);
        show.setendTime(end);
        show.setshowName("Old show " + scheduleId);
        return show;
    }

    private static GridItems show(String channel, String title, long start, long end) {
        GridItems show = new GridItems();
        show.setId(channel);
        show.setTitle(title);
        show.setDescription(title);
        // Start and end times are stored as strings of epoch seconds.
        show.setTime(String.valueOf(start));
        show.setEndTime(String.valueOf(end));
        show.setImage_url(PORTAL + "/images/banner.png");
        show.setThumnbnail(PORTAL + "/images/banner.png");
        show.setChannelicon(PORTAL + "/images/channel.png");
        return show;
    }

    private static void tap(View view, int x, int y) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // A DOWN and then an UP 10 ms later at the same point make a tap; only their event times
        // differ.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static String text(MobileActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Intent nextStartedActivity() {
        // Same as the helper in the bundle-sync tests: polls for the next started activity and
        // takes it off the application's record.
        Application app = RuntimeEnvironment.getApplication();
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }
}
