/*
 * Robolectric tests of the home screens as the main activity hosts them in its frame:
 * HomeFragment's channel, on-demand and banner rows, SuperTVHomeFragment, the LiveTvListFragment
 * grid, and the channel, on-demand, advertisement and timestamp caches kept in the shared
 * DatabaseHandler. Each test signs in and empties those caches first, since the helper outlives a
 * test. Expected values are fetched from the portal with the same credentials (channels,
 * newReleases, banners and redirects) and compared with adapter counts, first-item texts and cache
 * contents. Screens are reached through openHome or fragment transactions on the activity's
 * manager. Asynchronous loads are awaited with waitUntil, and started activities are matched
 * through nextStarted.
 */
package com.midatia.calribex.player.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.demo.DemoApplication;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import org.calribex.mobile.DatabaseHandler;
import org.calribex.mobile.GuiPage;
import org.calribex.mobile.MobileActivity;
import org.calribex.mobile.R;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import home.HomeFragment;
import home.LiveTvListFragment;
import home.SuperTVHomeFragment;
import vod.ContentDetail;
import vod.GridItems;
import vod.HorizontalView;

/**
 * The home screens against the stand-in, hosted in the main screen's frame as its menu opens them:
 * home's rows and banners, the on-demand home, the all-channels grid, and the caches they keep.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends PortalTestBase {

    /**
     * Seconds in a day.
     */
    private static final long DAY = 86400;
    /**
     * Channel numbers that make up the sports and news rows; the expected row sizes count the
     * portal's channels carrying these numbers.
     */
    private static final List<Integer> SPORTS = Arrays.asList(200, 244, 301, 251, 252, 253, 302, 247);
    private static final List<Integer> NEWS = Arrays.asList(236, 238, 237, 235);

    /**
     * Set by openHome, or directly by a test, before shown() or nextStarted is used.
     */
    private MobileActivity activity;
    private DatabaseHandler db;
    /**
     * The username the portal queries and the cache rows are keyed by.
     */
    private String user;

    @Before
    public void signIn() throws Exception {
        storeSession("5550100");
        user = DemoApplication.getInstance().getUsername();
        // the database helper outlives a test: start from an empty cache
        db = DemoApplication.getDatabaseHelper();
        db.deleteAlltables();
        // Advertisements are removed by their own call, with the largest long as its bound.
        db.deleteAdvertisement(user, Long.MAX_VALUE);
    }

    private String client() {
        // The query suffix with the same provider, subscriber and password the app uses, so direct
        // fetches see the same data the app does.
        return "&provider=calribex&subscriber=" + user + "&password=" + DemoApplication.getInstance().getPassword();
    }

    private JSONArray channels() throws Exception {
        return get("/api/client/iptvchannels.ashx?format=json" + client()).getJSONObject("data").getJSONArray("channels");
    }

    private JSONArray newReleases() throws Exception {
        return get("/api/client/vodnewreleases.ashx?format=json" + client() + "&page=1&pageSize=10&shows=1")
                .getJSONObject("data").getJSONArray("contentList");
    }

    /** The main screen, on its start screen: home. */
    private View openHome() {
        activity = Robolectric.buildActivity(MobileActivity.class).setup().get();
        // Home is the start screen, so the frame already holds it after setup and the title bar
        // shows the home text.
        assertTrue(shown() instanceof HomeFragment);
        assertEquals(activity.getString(R.string.home_text), ((TextView) activity.findViewById(R.id.title)).getText().toString());
        return shown().getView();
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    private static int count(RecyclerView row) {
        // Returns 0 while no adapter is set, so waits can poll before the fragment has attached
        // one.
        return row.getAdapter() == null ? 0 : row.getAdapter().getItemCount();
    }

    /** The text a row's first item shows in the given view, or null before it is laid out. */
    private static String firstText(RecyclerView row, int textId) {
        RecyclerView.ViewHolder holder = row.findViewHolderForAdapterPosition(0);
        // Returns null until the RecyclerView has laid out a holder for position 0.
        return holder == null ? null : ((TextView) holder.itemView.findViewById(textId)).getText().toString();
    }

    /** Waits for the app to start the activity wanted, passing over others (such as the trial page). */
    private Intent nextStarted(Predicate<Intent> wanted) {
        // A one-element array, so the lambda can hand back the intent it found.
        Intent[] found = new Intent[1];
        waitUntil(() -> {
            // Drains the activity's started-activity record; an intent that does not match is
            // taken off and dropped, so it is never seen again.
            for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (wanted.test(next)) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** A channel as the cache holds it. */
    private static GridItems channel(String id, String title) {
        GridItems item = new GridItems();
        item.setTitle(title);
        item.setId(id);
        // Empty image fields, as a cached row would have them.
        item.setChannelicon("");
        item.setBanner("");
        item.setPreview("");
        item.setWatermark("");
        // The channel number is parsed from the id, so callers pass numeric ids.
        item.setChannelNumber(Integer.parseInt(id));
        return item;
    }

    private static long midnight() {
        long now = System.currentTimeMillis() / 1000L;
        // Today's midnight in UTC: now minus its remainder by a day.
        return now - now % DAY;
    }

    @Test
    public void homeShowsItsRowsFromThePortal() throws Exception {
        JSONArray channels = channels();
        JSONArray vod = newReleases();
        View home = openHome();
        RecyclerView live = home.findViewById(R.id.livetvRecyclerView);
        RecyclerView shows = home.findViewById(R.id.tvshowsRecyclerView);

        // The first cell shows the portal's first channel name once the live row has loaded.
        waitUntil(() -> channels.optJSONObject(0).optString("name").equals(firstText(live, R.id.channelname)));
        assertEquals(Math.min(10, channels.length()), count(live));
        int sports = 0, news = 0;
        for (int i = 0; i < channels.length(); i++) {
            sports += SPORTS.contains(channels.getJSONObject(i).getInt("number")) ? 1 : 0;
            news += NEWS.contains(channels.getJSONObject(i).getInt("number")) ? 1 : 0;
        }
        assertEquals(sports, count(home.findViewById(R.id.sportsRecyclerView)));
        assertEquals(news, count(home.findViewById(R.id.newsRecyclerView)));
        assertEquals(channels.length(), db.getIptvChannels(user, "table_iptv_channels").size());

        waitUntil(() -> vod.optJSONObject(0).optString("name").equals(firstText(shows, R.id.titl)));
        assertEquals(vod.length(), count(shows));
        // The new releases are cached under the "new" key.
        assertEquals(vod.length(), db.getVodData(user, "new").size());
        assertEquals(6, count(home.findViewById(R.id.entertainmentRecyclerView)));
    }

    @Test
    public void homeTapsPlayOpenTheDetailAndTheMenus() throws Exception {
        DemoApplication.getInstance().setEntitled(true);
        JSONArray channels = channels();
        JSONArray vod = newReleases();
        View home = openHome();
        RecyclerView live = home.findViewById(R.id.livetvRecyclerView);
        RecyclerView shows = home.findViewById(R.id.tvshowsRecyclerView);
        waitUntil(() -> channels.optJSONObject(0).optString("name").equals(firstText(live, R.id.channelname)));

        String first = channels.getJSONObject(0).getString("id");
        live.findViewHolderForAdapterPosition(0).itemView.performClick();
        // nextStarted skips other starts, such as the trial page, until the player intent with
        // this channel's id arrives.
        nextStarted(intent -> first.equals(intent.getStringExtra("id")));

        waitUntil(() -> vod.optJSONObject(0).optString("name").equals(firstText(shows, R.id.titl)));
        // the main screen fetched the subscriber's settings; the ratings come with the on-demand home: the code is asked
        waitUntil(() -> DemoApplication.getInstance().isEnabled());
        shows.findViewHolderForAdapterPosition(0).itemView.performClick();
        enterParentalCode("1234");
        // Compared by simple class name, polled because the detail is added after the code is
        // accepted.
        waitUntil(() -> shown() != null && shown().getClass().getSimpleName().equals("ContentDetail"));

        activity.openScreen(GuiPage.HOME);
        // From home, the live TV link is expected to put IPTV on top of the page stack, and the TV
        // shows link to put VOD there.
        activity.findViewById(R.id.liveTvTextView).performClick();
        assertEquals(GuiPage.IPTV, MobileActivity.pageStack.peek().type);
        activity.openScreen(GuiPage.HOME);
        activity.findViewById(R.id.tvShowsTextView).performClick();
        assertEquals(GuiPage.VOD, MobileActivity.pageStack.peek().type);
    }

    @Test
    public void staleChannelCacheIsFetchedAgain() throws Exception {
        // A cached channel with a timestamp 31 minutes old; home is expected to fetch again and
        // replace it, so the cache ends with exactly the portal's channels.
        db.insertIptvChannels(channel("999", "Gone channel"), "table_iptv_channels", user, "iptv");
        db.insertUpdateTimestamp(String.valueOf(System.currentTimeMillis() / 1000L - 31 * 60), user, "iptv_timestamp");
        JSONArray channels = channels();

        RecyclerView live = openHome().findViewById(R.id.livetvRecyclerView);

        waitUntil(() -> channels.optJSONObject(0).optString("name").equals(firstText(live, R.id.channelname)));
        assertEquals(channels.length(), db.getIptvChannels(user, "table_iptv_channels").size());
    }

    @Test
    public void freshChannelCacheIsShownWithoutAFetch() throws Exception {
        db.insertIptvChannels(channel("999", "Cached channel"), "table_iptv_channels", user, "iptv");
        // A timestamp five minutes old keeps the cache, so the live row shows only the one cached
        // channel.
        db.insertUpdateTimestamp(String.valueOf(System.currentTimeMillis() / 1000L - 5 * 60), user, "iptv_timestamp");

        RecyclerView live = openHome().findViewById(R.id.livetvRecyclerView);

        waitUntil(() -> "Cached channel".equals(firstText(live, R.id.channelname)));
        assertEquals(1, count(live));
    }

    @Test
    public void refusedChannelListClosesTheLoadingDialog() throws Exception {
        DemoApplication.getInstance().savePassword("wrong");
        RecyclerView live = openHome().findViewById(R.id.livetvRecyclerView);

        // The failed channel request first shows a ProgressDialog and must then dismiss it.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
        waitUntil(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The first cell is laid out but empty, and nothing is written to the cache.
        assertEquals("", firstText(live, R.id.channelname));
        assertEquals(0, db.getIptvChannels(user, "table_iptv_channels").size());
    }

    @Test
    public void bannersAreFetchedForTheDayAndTheirTapsFollowTheRedirect() throws Exception {
        // The banner window runs from today's midnight to two days later.
        long from = midnight(), to = from + 2 * DAY;
        JSONArray banners = get("/api/client/advertisements.ashx?format=json" + client() + "&startTime=" + from + "&endTime=" + to)
                .getJSONObject("data").getJSONObject("iptv").getJSONObject("urls").getJSONArray("banners");
        View view = openHome();
        ViewPager pager = view.findViewById(R.id.autoScrollViewPager);

        // The app stores the window it fetched in "startTime" and "endTime"; the end is polled
        // because the fetch is asynchronous.
        waitUntil(() -> DemoApplication.getInstance().getLong("endTime") == to);
        assertEquals(from, DemoApplication.getInstance().getLong("startTime"));
        List<GridItems> ads = db.getAds(user);
        assertEquals(banners.length(), ads.size());
        assertEquals(banners.length(), pager.getAdapter().getCount());

        HomeFragment home = (HomeFragment) shown();
        int pageLink = -1;
        for (int i = 0; i < ads.size(); i++) {
            // Each banner's redirect is looked up by its stored parameter name and id.
            JSONObject redirect = get("/api/client/redirect.ashx?format=json" + client() + "&" + ads.get(i).getParameter() + "=" + ads.get(i).getId())
                    .getJSONObject("data");
            int api = redirect.getInt("api");
            // The "api" value picks the matching settings object, for example api 2 reads
            // "settings2".
            JSONObject settings = redirect.getJSONObject("settings" + api);
            if (api == 0) {
                home.onClickItems(String.valueOf(i));
                // A redirect with api 0 is an external link, expected to start an ACTION_VIEW
                // intent on its URL.
                nextStarted(intent -> Intent.ACTION_VIEW.equals(intent.getAction()) && settings.optString("url").equals(intent.getDataString()));
            } else if (api == 2 && settings.getString("id").equals("live_tv")) {
                // A redirect with api 2 and id "live_tv" links to a page of the app; the index of
                // the last such banner is kept.
                pageLink = i;
            }
        }
        // a banner that links to a page of the app opens it through the main screen
        assertTrue(pageLink >= 0);
        home.onClickItems(String.valueOf(pageLink));
        // The page is opened through the main screen, so the top of the page stack becomes IPTV.
        waitUntil(() -> MobileActivity.pageStack.peek().type == GuiPage.IPTV);
    }

    @Test
    public void bannersOlderThanTwelveHoursAreFetchedAgain() throws Exception {
        long now = System.currentTimeMillis() / 1000L;
        DemoApplication app = DemoApplication.getInstance();
        // fetched five days ago, for a window that ended three days ago: the new one starts today
        app.setLong("curTime", now - 5 * DAY);
        app.setLong("startTime", midnight() - 5 * DAY);
        app.setLong("endTime", midnight() - 3 * DAY);
        // A cached banner with id 77, stamped five days ago.
        GridItems old = new GridItems();
        old.setId("77");
        old.setParameter("bannerID");
        old.setTime(String.valueOf(now - 5 * DAY));
        old.setAdvertisement(1);
        db.insertAds(old, user);

        openHome();

        // "curTime" reaching the current time shows that the banners were fetched again.
        waitUntil(() -> app.getLong("curTime") >= now);
        // The new window ends two days after today's midnight.
        assertEquals(midnight() + 2 * DAY, app.getLong("endTime"));
        for (GridItems ad : db.getAds(user)) {
            // The old banner must be gone from the cache after the refetch.
            assertFalse("77".equals(ad.getId()));
        }
    }

    @Test
    public void onDemandHomeShowsItsRowsAndTheSubscription() throws Exception {
        JSONArray vod = newReleases();
        JSONArray channels = channels();
        openHome();
        // commitNow replaces home in the frame synchronously, so the view can be read right away.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.frame, new SuperTVHomeFragment()).commitNow();
        View view = shown().getView();
        HorizontalView todayPick = view.findViewById(R.id.hvTodayPick);
        ViewPager carousel = view.findViewById(R.id.viewpager);
        RecyclerView liveTv = view.findViewById(R.id.rvLiveTV);

        assertEquals(activity.getString(R.string.vod_title_text), ((TextView) activity.findViewById(R.id.title)).getText().toString());
        // Today's pick and the carousel each hold as many items as the portal's new releases, and
        // the live row at most ten channels.
        waitUntil(() -> todayPick.getAdapter() != null && todayPick.getAdapter().getCount() == vod.length());
        waitUntil(() -> carousel.getAdapter() != null && carousel.getAdapter().getCount() == vod.length());
        waitUntil(() -> count(liveTv) == Math.min(10, channels.length()));
        // the stand-in's basic plan holds no on-demand bundle: the subscribe menu shows
        waitUntil(() -> view.findViewById(R.id.llAppMenu).getVisibility() == View.VISIBLE);

        view.findViewById(R.id.tvTodayViewAll).performClick();
        // "View all" opens the full list, which popBackStackImmediate then removes.
        waitUntil(() -> shown().getClass().getSimpleName().equals("VodContentList"));
        activity.getSupportFragmentManager().popBackStackImmediate();
        // the full list takes the header's button over; a new on-demand home gives it back its search
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.frame, new SuperTVHomeFragment()).commitNow();
        // In a new on-demand home, the header's button opens search.
        activity.findViewById(R.id.button_header_back).performClick();
        waitUntil(() -> shown().getClass().getSimpleName().equals("SearchFragment"));
    }

    @Test
    public void onDemandHomeLoadsTheRatingsSoOnlyItemsAtTheLockAskTheCode() {
        openHome();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.frame, new SuperTVHomeFragment()).commitNow();
        HorizontalView todayPick = shown().getView().findViewById(R.id.hvTodayPick);
        // Waits until parental control is on, the ratings are stored and today's pick holds its
        // five items, so the taps below are judged against the loaded ratings.
        waitUntil(() -> DemoApplication.getInstance().isEnabled() && db.getRatingCount() > 0
                && todayPick.getAdapter() != null && todayPick.getAdapter().getCount() == 5);

        // today's pick: The Long Harbour (PG), Paper Lanterns (G), Night Shift (R), ...
        tap(todayPick, 2);
        // The item at position 2 asks for the code: the dialog with the enterPassword field
        // appears and is dismissed; position 0 opens the detail without it.
        assertNotNull(ShadowAlertDialog.getLatestDialog().findViewById(R.id.enterPassword));
        ShadowAlertDialog.getLatestDialog().dismiss();
        tap(todayPick, 0);
        waitUntil(() -> shown() instanceof ContentDetail);
    }

    @Test
    public void allChannelsGridPlaysAndGoesBack() throws Exception {
        DemoApplication.getInstance().setEntitled(true);
        JSONArray channels = channels();
        RecyclerView live = openHome().findViewById(R.id.livetvRecyclerView);
        waitUntil(() -> channels.optJSONObject(0).optString("name").equals(firstText(live, R.id.channelname)));

        // The grid is added over home with a back-stack entry, and executePendingTransactions runs
        // the transaction now.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.frame, LiveTvListFragment.newInstance())
                .addToBackStack(null).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        RecyclerView grid = shown().getView().findViewById(R.id.livetvRecyclerView);
        // The grid lists every portal channel, unlike home's ten.
        assertEquals(channels.length(), count(grid));
        waitUntil(() -> firstText(grid, R.id.channelname) != null);
        String first = channels.getJSONObject(0).getString("id");
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        nextStarted(intent -> first.equals(intent.getStringExtra("id")));

        // The grid's back image returns to home.
        shown().getView().findViewById(R.id.backActionImg).performClick();
        waitUntil(() -> shown() instanceof HomeFragment);
    }

    @Test
    public void channelBroadcastReloadsTheHomeRows() throws Exception {
        JSONArray channels = channels();
        RecyclerView live = openHome().findViewById(R.id.livetvRecyclerView);
        waitUntil(() -> channels.optJSONObject(0).optString("name").equals(firstText(live, R.id.channelname)));
        // The cache is replaced by a single channel; the broadcast below is expected to make home
        // reload its rows from the cache.
        db.delete(user, "table_iptv_channels", "iptv");
        db.insertIptvChannels(channel("998", "Added channel"), "table_iptv_channels", user, "iptv");

        LocalBroadcastManager.getInstance(activity)
                .sendBroadcast(new Intent("org.calribex.iptv_lock.broadcast_message"));

        waitUntil(() -> "Added channel".equals(firstText(live, R.id.channelname)));
    }

    @Test
    public void cachedChannelWithABannerAndNoPreviewIsShown() {
        GridItems item = channel("997", "No preview");
        // A banner is set while the preview stays an empty string.
        item.setBanner(PORTAL + "/images/banner.png");
        db.insertIptvChannels(item, "table_iptv_channels", user, "iptv");
        // A timestamp of now keeps the cache fresh, so home shows it without fetching.
        db.insertUpdateTimestamp(String.valueOf(System.currentTimeMillis() / 1000L), user, "iptv_timestamp");

        RecyclerView live = openHome().findViewById(R.id.livetvRecyclerView);

        waitUntil(() -> "No preview".equals(firstText(live, R.id.channelname)));
    }

    @Test
    public void failedRequestsCloseTheirLoadingDialogs() throws Exception {
        // a percent sign in the password, sent as it is, makes requests the portal cannot read
        DemoApplication.getInstance().savePassword("100%");
        long now = System.currentTimeMillis() / 1000L;
        // A fresh cached channel, plus a cached banner whose image is a relative path, with
        // "curTime" set to now so the banner is shown from the cache.
        db.insertIptvChannels(channel("999", "Cached channel"), "table_iptv_channels", user, "iptv");
        db.insertUpdateTimestamp(String.valueOf(now), user, "iptv_timestamp");
        GridItems ad = new GridItems();
        ad.setId("1");
        ad.setParameter("bannerID");
        ad.setTime(String.valueOf(now));
        ad.setAdvertisement(1);
        ad.setImage_url("/images/banner.png");
        db.insertAds(ad, user);
        DemoApplication.getInstance().setLong("curTime", now);
        ViewPager pager = openHome().findViewById(R.id.autoScrollViewPager);

        // the cached banner's picture has a link without a scheme: its page is still made
        waitUntil(() -> pager.getChildCount() == 1);
        ((HomeFragment) shown()).onClickItems("0");
        Dialog redirect = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(redirect instanceof ProgressDialog && redirect.isShowing());
        waitUntil(() -> !redirect.isShowing());

        // The on-demand home's channel-list request fails in the same way, and its dialog must
        // close too.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.frame, new SuperTVHomeFragment()).commitNow();
        Dialog channelList = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(channelList instanceof ProgressDialog && channelList.isShowing());
        waitUntil(() -> !channelList.isShowing());
    }

    @Test
    public void entertainmentLinkThatNoAppOpensLeavesHomeOpen() {
        View home = openHome();
        // With checkActivities(true), Robolectric throws ActivityNotFoundException when no
        // activity resolves a started intent.
        shadowOf(activity.getApplication()).checkActivities(true);
        RecyclerView games = home.findViewById(R.id.entertainmentRecyclerView);
        waitUntil(() -> games.findViewHolderForAdapterPosition(0) != null);

        games.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The tap opens a leave dialog; its yes button must close it and leave home in the frame.
        AlertDialog leave = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        leave.findViewById(R.id.yesButton).performClick();

        assertFalse(leave.isShowing());
        assertTrue(shown() instanceof HomeFragment);
    }

    @Test
    public void previewRefreshRunsOnceAPeriodAndStopsWhenHomeIsLeft() throws Exception {
        JSONArray channels = channels();
        RecyclerView live = openHome().findViewById(R.id.livetvRecyclerView);
        waitUntil(() -> channels.optJSONObject(0).optString("name").equals(firstText(live, R.id.channelname)));
        // each broadcast reloads the rows and starts the refresh again
        for (int i = 0; i < 3; i++) {
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("org.calribex.iptv_lock.broadcast_message"));
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The observer is registered only after the broadcasts, so it counts just the refreshes
        // that follow.
        int[] refreshes = {0};
        live.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                refreshes[0]++;
            }
        });

        // the stand-in's preview refresh is 60 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // Exactly one refresh within 61 s, even though each of the three broadcasts started the
        // refresh again.
        assertEquals(1, refreshes[0]);
        // After home is left for the messages screen, 121 s bring no further refresh.
        activity.openScreen(GuiPage.MESSAGES);
        refreshes[0] = 0;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertEquals(0, refreshes[0]);
    }

    @Test
    public void allChannelsGridTakesItsRefreshAfterTheAppComesBack() throws Exception {
        JSONArray channels = channels();
        ActivityController<MobileActivity> controller = Robolectric.buildActivity(MobileActivity.class).setup();
        activity = controller.get();
        // Home is the start screen, so its live row is read from the frame.
        RecyclerView live = shown().getView().findViewById(R.id.livetvRecyclerView);
        waitUntil(() -> channels.optJSONObject(0).optString("name").equals(firstText(live, R.id.channelname)));
        activity.getSupportFragmentManager().beginTransaction().add(R.id.frame, LiveTvListFragment.newInstance())
                .addToBackStack(null).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        RecyclerView grid = shown().getView().findViewById(R.id.livetvRecyclerView);
        // a grid made later takes newInstance's static place
        LiveTvListFragment.newInstance();

        // A full trip to the background and back to the foreground.
        controller.pause().stop().restart().start().resume();
        db.delete(user, "table_iptv_channels", "iptv");
        db.insertIptvChannels(channel("998", "Added channel"), "table_iptv_channels", user, "iptv");
        // The broadcast uses the grid's own action; the grid made before the trip is expected to
        // reload from the cache with the one new channel.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(LiveTvListFragment.mLiveTVListStringAction));

        waitUntil(() -> count(grid) == 1 && "Added channel".equals(firstText(grid, R.id.channelname)));
    }
}
