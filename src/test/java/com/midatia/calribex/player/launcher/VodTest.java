/*
 * Drives the on-demand screens of MobileActivity and VodActivity against the portal stub, and
 * checks the screens, the counts and the SQLite cache that the app keeps per user. Before each
 * test the subscriber is signed in and the main screen is built. Navigation is followed through
 * the fragment in the frame container, and most steps wait with waitUntil, because replies arrive
 * on the app's own threads and take effect only when the main looper runs. Rows and timestamps in
 * DatabaseHandler are keyed by the server username, so tests seed or clear them under that key
 * before they act. Some tests also touch shared static or application state, such as
 * Global.REDIRECTTYPE, the stored rating lock and the default uncaught-exception handler.
 */
package com.midatia.calribex.player.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.demo.DemoApplication;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.calribex.Apis;
import org.calribex.mobile.DatabaseHandler;
import org.calribex.mobile.Global;
import org.calribex.mobile.MatrixMediaPlayer;
import org.calribex.mobile.MobileActivity;
import org.calribex.mobile.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import vod.CategoryIds;
import vod.ContentDetail;
import vod.GenreExpandFragment;
import vod.GridItems;
import vod.HorizontalView;
import vod.SearchFragment;
import vod.ShareData;
import vod.SyncService;
import vod.VodActivity;
import vod.VodCategoriesFragment;
import vod.VodChannelList;
import vod.VodContentList;

/**
 * On demand against the stand-in (stubs/data/vod_content.csv): the home's rows and their cache,
 * the full list and a genre paged by the grid's scrolling, search, rated items, the item's detail
 * and play, the categories and the background sync.
 */
@RunWith(RobolectricTestRunner.class)
public class VodTest extends PortalTestBase {

    /**
     * The main screen under test; openDramaWithItsLocks points it at another controller's activity
     * so that shown() and row() follow that one.
     */
    private MobileActivity activity;
    /**
     * The server username that keys every row and timestamp the tests read or write in the
     * database.
     */
    private String user;

    @Before
    public void openMainScreen() throws Exception {
        storeSession("5550100");
        activity = Robolectric.buildActivity(MobileActivity.class).setup().get();
        user = Global.getUser().getServerUsername();
        // the home stores its own new releases when it finds none: the tests count them after it
        RecyclerView shows = activity.findViewById(R.id.tvshowsRecyclerView);
        // The screen counts as ready when the first TV-show holder exists and its title view has
        // non-empty text; length() is the length of that text.
        waitUntil(() -> shows.findViewHolderForAdapterPosition(0) != null
                && ((TextView) shows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.titl)).length() > 0);
    }

    /**
     * The single database helper held by DemoApplication, which is the same store the app's
     * screens read from and write to.
     */
    private static DatabaseHandler db() {
        return DemoApplication.getDatabaseHelper();
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    /**
     * The assertion requires the menu handler to have placed the on-demand home in the frame by
     * the time it returns, without the looper running.
     */
    private VodChannelList openVodHome() {
        activity.onClickVodMenu();
        assertTrue(shown() instanceof VodChannelList);
        return (VodChannelList) shown();
    }

    private static int count(HorizontalView row) {
        // A row that has no adapter yet counts as 0, so waits on the counts can start before any
        // data arrives without throwing.
        return row.getAdapter() == null ? 0 : row.getAdapter().getCount();
    }

    private HorizontalView row(int id) {
        // Each call looks up the id in the fragment shown at that moment, so a stale screen is
        // never searched after navigation.
        return shown().getView().findViewById(id);
    }

    /** Scrolls a grid to its end, as the user's fling would, through its scroll listener. */
    private static void scrollToEnd(GridView grid) throws Exception {
        // The grid's scroll listener is private to AbsListView, so reflection reads the listener
        // the screen installed and calls it directly.
        Field field = AbsListView.class.getDeclaredField("mOnScrollListener");
        field.setAccessible(true);
        // Calling onScroll with first 0 and both visible and total equal to the item count tells
        // the listener that the last item is in view; for example, with 10 loaded it receives (0,
        // 10, 10).
        int total = grid.getAdapter().getCount();
        ((AbsListView.OnScrollListener) field.get(grid)).onScroll(grid, 0, total, total);
    }

    private Fragment open(Fragment fragment, Bundle args) {
        // The arguments have to be in place before the transaction, because the fragment reads
        // them when it is created.
        fragment.setArguments(args);
        // commitNow runs the replacement synchronously, so the fragment's view exists as soon as
        // this method returns.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.frame, fragment).commitNow();
        return fragment;
    }

    @Test
    public void homeShowsEachRowAndItsHeadingOpensTheFullList() {
        openVodHome();
        waitUntil(() -> count(row(R.id.gridView4)) == 5 && count(row(R.id.gridView5)) == 5
                && count(row(R.id.gridView3)) == 4 && count(row(R.id.tv_grid)) == 5 && count(row(R.id.genre_list)) == 4);
        // After the rows have loaded, the cache holds the same five new releases under this user.
        assertEquals(5, db().getVodData(user, "new").size());

        ((TextView) shown().getView().findViewById(R.id.text3)).performClick();
        // The heading's click swaps the home for the full list, which then fills its grid with
        // five items.
        waitUntil(() -> shown() instanceof VodContentList && ((GridView) shown().getView().findViewById(R.id.gridView)).getCount() == 5);
    }

    @Test
    public void homeUsesItsCacheForFifteenMinutesThenFetchesAgain() {
        GridItems cached = new GridItems();
        cached.setTitle("Cached Only");
        cached.setId("999");
        cached.setRated("PG");
        // The empty category list and "[]" give the cached item valid category fields without
        // linking it to any genre.
        cached.setCategoryIds(new ArrayList<CategoryIds>());
        cached.setCategories("[]");
        db().delete(user, "vod_home", "new");
        // With the stored new releases replaced by this single item, a row of one can only come
        // from the cache.
        db().setVodData(cached, user, "new");

        // stored 10 minutes ago: the home shows the cached row and asks nothing
        db().delete(user, "table_update_timestamp", "vod");
        db().insertUpdateTimestamp(String.valueOf(System.currentTimeMillis() / 1000 - 600), user, "vod");
        openVodHome();
        waitUntil(() -> count(row(R.id.gridView4)) == 1);

        // stored 16 minutes ago: the cache is dropped and the server's five new releases come back
        db().delete(user, "table_update_timestamp", "vod");
        // 960 seconds is a minute past the 900-second window, so the home has to treat its cache
        // as stale.
        db().insertUpdateTimestamp(String.valueOf(System.currentTimeMillis() / 1000 - 960), user, "vod");
        openVodHome();
        waitUntil(() -> count(row(R.id.gridView4)) == 5);
        assertEquals(5, db().getVodData(user, "new").size());
    }

    @Test
    public void fullListPagesAsTheGridScrolls() throws Exception {
        Bundle args = new Bundle();
        // VodContentList loads from the url argument; the query asks for category 1 and carries
        // the same parameters the app sends.
        args.putString("url", Apis.vodcontentlist + MobileActivity.param + "&categoryID=1");
        args.putString("title", "On Demand");
        Fragment list = open(new VodContentList(), args);
        GridView grid = list.getView().findViewById(R.id.gridView);
        // the first page holds ten of the category's twelve items; the second comes with the scroll
        waitUntil(() -> grid.getCount() >= 10);
        scrollToEnd(grid);
        waitUntil(() -> grid.getCount() == 12);
    }

    @Test
    public void genreListsTheCategorysItemsPaged() throws Exception {
        Bundle args = new Bundle();
        args.putString("url", Apis.vodcontentlist + MobileActivity.param + "&categoryID=1");
        args.putString("title", "Drama");
        // The genre screen also gets the category id, unlike the plain full list.
        args.putInt("id", 1);
        Fragment genre = open(new GenreExpandFragment(), args);
        GridView grid = genre.getView().findViewById(R.id.gridView);
        waitUntil(() -> grid.getCount() >= 10);

        scrollToEnd(grid);
        waitUntil(() -> grid.getCount() == 12);
    }

    @Test
    public void searchListsTheMatchingItemsOrSaysThereIsNone() {
        openVodHome();
        // On the on-demand home, the header button with this id opens search; pressed again with
        // text in the box, it runs the search.
        activity.findViewById(R.id.button_header_back).performClick();
        waitUntil(() -> shown() instanceof SearchFragment);
        EditText box = activity.findViewById(R.id.search_box);
        GridView grid = shown().getView().findViewById(R.id.gridView);
        TextView found = shown().getView().findViewById(R.id.text);

        box.setText("harbour");
        activity.findViewById(R.id.button_header_back).performClick();
        waitUntil(() -> grid.getAdapter() != null && grid.getCount() == 1);
        // The count label is the number of results followed by the localized suffix.
        assertEquals("1 " + activity.getString(R.string.text_result_found), found.getText().toString());

        box.setText("no such film");
        activity.findViewById(R.id.button_header_back).performClick();
        waitUntil(() -> activity.getString(R.string.text_no_result).contentEquals(found.getText()));
        // When nothing matches, the grid is emptied rather than keeping the previous single
        // result.
        assertEquals(0, grid.getCount());
    }

    @Test
    public void searchLeftAtOnceTakesItsLateRepliesWithoutCrashing() {
        openVodHome();
        for (int i = 0; i < 3; i++) {
            activity.findViewById(R.id.button_header_back).performClick();
            // Running pending transactions after each click and back press makes every open and
            // close complete before the next, so three searches are started and left in turn.
            activity.getSupportFragmentManager().executePendingTransactions();
            assertTrue(shown() instanceof SearchFragment);
            activity.onBackPressed();
            activity.getSupportFragmentManager().executePendingTransactions();
        }
        // the parental settings' replies come after search was left; they store the locked ratings
        SharedPreferences prefs = activity.getSharedPreferences("New_Prefs", Context.MODE_PRIVATE);
        // The test passes only if the late replies are handled without an exception and the locked
        // ratings end up under "rat".
        waitUntil(() -> prefs.contains("rat"));
    }

    @Test
    public void anItemRatedAtTheLockAsksTheParentalCodeAndOneBelowOpens() {
        // the subscriber's settings lock R (level 4) and above; the home fetches them and the ratings
        openVodHome();
        waitUntil(() -> DemoApplication.getInstance().isEnabled() && db().getRatingCount() > 0
                && count(row(R.id.gridView4)) == 5);
        // The stored rating lock is level 4, which is the level of the R item tapped below.
        assertEquals(4, DemoApplication.getInstance().getRatingId());

        // new releases: The Long Harbour (PG), Paper Lanterns (G), Night Shift (R), ...
        tap(row(R.id.gridView4), 2);
        Dialog code = ShadowDialog.getLatestDialog();
        assertNotNull(code);
        assertNotNull(code.findViewById(R.id.enterPassword));
        // The code prompt opens over the home without navigating away.
        assertTrue(shown() instanceof VodChannelList);
        code.dismiss();

        // The PG item at position 0 is below the lock and opens its detail without asking for a
        // code.
        tap(row(R.id.gridView4), 0);
        waitUntil(() -> shown() instanceof ContentDetail);
        assertEquals("The Long Harbour", ((TextView) shown().getView().findViewById(R.id.detail_title)).getText().toString());
    }

    @Test
    public void detailShowsTheItemAndPlayStartsThePlayerWithItsTitle() {
        // the main screen fetches the subscriber's settings: R (level 4) and above want the code
        waitUntil(() -> DemoApplication.getInstance().isEnabled());
        ArrayList<CategoryIds> categories = new ArrayList<>();
        // Building ShareData is enough to bring up the detail screen on the activity for item 509,
        // rated R, so play has to ask for the code.
        new ShareData(activity, null, null, "/images/banner.png", "City of Glass", "An architect's tower hides a crime.",
                "2019", "Dana Cole; Tom Hale", "Sam Ortiz", "121", "0", "48", "R", "509", "0", "R", "", "0", categories,
                "/images/poster.png", "/images/channel.png", "0");
        waitUntil(() -> shown() instanceof ContentDetail);
        View detail = shown().getView();
        assertEquals("City of Glass", ((TextView) detail.findViewById(R.id.detail_title)).getText().toString());
        // The trailer button stays hidden for this item.
        assertEquals(View.GONE, detail.findViewById(R.id.detail_trailer).getVisibility());

        detail.findViewById(R.id.detail_play).performClick();
        // The code is accepted, as the player's start below shows; a refused code would start
        // nothing and the wait would time out.
        enterParentalCode("1234");
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MatrixMediaPlayer.class.getName(), intent.getComponent().getClassName());
        assertEquals("509", intent.getStringExtra("id"));
        // create() alone fills the title and description from the intent, so no further lifecycle
        // step is needed.
        MatrixMediaPlayer player = Robolectric.buildActivity(MatrixMediaPlayer.class, intent).create().get();
        assertEquals("City of Glass", ((TextView) player.findViewById(R.id.playback_control_txtTitle)).getText().toString());
        assertEquals("An architect's tower hides a crime.", ((TextView) player.findViewById(R.id.playback_control_txtDescription)).getText().toString());
    }

    @Test
    public void categoriesOpenTheirItemsFromTheOnDemandMenu() {
        Intent intent = new Intent(activity, VodActivity.class);
        VodActivity vod = Robolectric.buildActivity(VodActivity.class, intent).setup().get();
        vod.onClickVodMenu(null);
        // Idling runs the fragment transaction that the menu handler posted, so the categories
        // fragment is in the frame.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment categories = vod.getSupportFragmentManager().findFragmentById(R.id.frame);
        assertTrue(categories instanceof VodCategoriesFragment);
        GridView grid = categories.getView().findViewById(R.id.gridView);
        waitUntil(() -> grid.getCount() == 4);

        // Clicking the first category replaces the categories with the list of its items.
        grid.performItemClick(null, 0, 0);
        waitUntil(() -> vod.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof VodContentList);
        GridView items = vod.getSupportFragmentManager().findFragmentById(R.id.frame).getView().findViewById(R.id.gridView);
        waitUntil(() -> items.getCount() >= 10);
    }

    @Test
    public void aCategoryLinkOpensTheGenreOverTheOnDemandHome() {
        // REDIRECTTYPE is static and shared by every screen; together with linkId, a value of 4
        // makes the main screen open the linked genre.
        Global.REDIRECTTYPE = 4;
        Intent intent = new Intent(activity, MobileActivity.class).putExtra("linkId", "2");
        MobileActivity linked = Robolectric.buildActivity(MobileActivity.class, intent).setup().get();
        waitUntil(() -> linked.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof GenreExpandFragment);
        GridView grid = linked.getSupportFragmentManager().findFragmentById(R.id.frame).getView().findViewById(R.id.gridView);
        // Comedy: Paper Lanterns, Laugh Track and three episodes of Family Matters
        waitUntil(() -> grid.getCount() == 5);
        // The handled link resets the value to 0, so the next screen that starts is not redirected
        // again.
        assertEquals(0, Global.REDIRECTTYPE);
    }

    @Test
    public void syncServiceStoresTheHomeRowsForTheCacheWindow() {
        // the main screen starts it; Robolectric records the start, and the test runs the service
        Intent started;
        // Each call takes the next recorded service start; assertNotNull fails when they run out
        // before a SyncService start is found.
        do {
            started = shadowOf(activity).getNextStartedService();
            assertNotNull(started);
        } while (!SyncService.class.getName().equals(started.getComponent().getClassName()));
        for (String type : new String[] {"new", "recommended", "most_view"}) {
            db().delete(user, "vod_home", type);
        }
        // With its rows and stamp removed, only what the service writes can satisfy the checks
        // below.
        db().delete(user, "table_update_timestamp", "vod");
        // Builds the service from the recorded intent and delivers one start command with flags 0
        // and start id 1.
        Robolectric.buildService(SyncService.class, started).create().startCommand(0, 1);
        // the service writes its stamp last
        waitUntil(() -> db().getUpdateTimeStamp(user, "vod") != null);
        assertEquals(4, db().getVodData(user, "most_view").size());
        assertEquals(5, db().getVodData(user, "new").size());
        assertEquals(5, db().getVodData(user, "recommended").size());
        long stored = Long.parseLong(db().getUpdateTimeStamp(user, "vod"));
        // The stamp is in seconds, so it must fall within the 900-second window counted back from
        // now.
        assertTrue(System.currentTimeMillis() / 1000 - stored < 15 * 60);
        // The stamp is stored per user, so another name has none.
        assertNull(db().getUpdateTimeStamp("someone-else", "vod"));
    }

    @Test
    public void aHomeRowRecycledFromALockedItemShowsTheNextItemsArtwork() {
        openVodHome();
        waitUntil(() -> DemoApplication.getInstance().isEnabled() && db().getRatingCount() > 0
                && count(row(R.id.gridView4)) == 5);
        HorizontalView newReleases = row(R.id.gridView4);
        // Night Shift (R) is at the lock; the row's view is then reused for The Long Harbour (PG)
        View view = newReleases.getAdapter().getView(2, null, newReleases);
        assertEquals(View.VISIBLE, view.findViewById(R.id.lnrChannelLogoLock).getVisibility());
        // Passing the same view back must return it unchanged, and binding the PG item must hide
        // the lock and show the artwork again.
        assertTrue(view == newReleases.getAdapter().getView(0, view, newReleases));
        assertEquals(View.GONE, view.findViewById(R.id.lnrChannelLogoLock).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.icon).getVisibility());
    }

    @Test
    public void aListRowRecycledForAnItemNeverPlayedHidesTheLastItemsProgress() {
        Bundle args = new Bundle();
        args.putString("url", Apis.vodcontentlist + MobileActivity.param + "&categoryID=1");
        args.putString("title", "On Demand");
        GridView grid = open(new VodContentList(), args).getView().findViewById(R.id.gridView);
        waitUntil(() -> grid.getCount() >= 10);
        // the first item was played for 10 of its 60 minutes, the second never
        db().updateIfExistsElseInsert(user, ((GridItems) grid.getAdapter().getItem(0)).getId(), "600000", "3600000");
        View view = grid.getAdapter().getView(0, null, grid);
        ProgressBar bar = view.findViewById(R.id.progress);
        waitUntil(() -> bar.getVisibility() == View.VISIBLE && bar.getProgress() == 600000);
        // Rebinding the same view to the second item, which has no stored position, must hide the
        // bar it showed.
        grid.getAdapter().getView(1, view, grid);
        waitUntil(() -> bar.getVisibility() == View.GONE);
    }

    @Test
    public void fullListDropsItsLoadingDialogWhenThePortalCannotBeReached() {
        Bundle args = new Bundle();
        // Port 1 on localhost has no listener, so the list request fails.
        args.putString("url", "https://localhost:1/api/client/vodcontentlist.ashx?categoryID=1" + MobileActivity.param);
        args.putString("title", "On Demand");
        open(new VodContentList(), args);
        // The newest dialog right after opening is the list's loading dialog.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        waitUntil(() -> !loading.isShowing());
    }

    /** Shows category 1 (Drama) in the given screen on the controller's main screen, once the rating locks are known. */
    private GridView openDramaWithItsLocks(ActivityController<MobileActivity> controller, Fragment screen, String title) {
        activity = controller.get();
        openVodHome();
        // Waiting for the lock setting and the ratings first makes locked items in the list ask
        // for the code.
        waitUntil(() -> DemoApplication.getInstance().isEnabled() && db().getRatingCount() > 0);
        Bundle args = new Bundle();
        args.putString("url", Apis.vodcontentlist + MobileActivity.param + "&categoryID=1");
        args.putString("title", title);
        args.putInt("id", 1);
        GridView grid = open(screen, args).getView().findViewById(R.id.gridView);
        waitUntil(() -> grid.getCount() >= 10);
        return grid;
    }

    @Test
    public void fullListFetchesNoPageAgainAfterAPauseOrACancelledCode() throws Exception {
        ActivityController<MobileActivity> controller = Robolectric.buildActivity(MobileActivity.class).setup();
        GridView grid = openDramaWithItsLocks(controller, new VodContentList(), "On Demand");
        scrollToEnd(grid);
        waitUntil(() -> grid.getCount() == 12);

        // the app goes to the background and back, then Night Shift (R) asks the code and is left
        controller.pause().resume();
        grid.performItemClick(null, 2, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // both pages are there: scrolling on fetches no page again
        scrollToEnd(grid);
        long settled = System.currentTimeMillis() + 3000;
        // Three seconds of wall time, with the looper idled in 20 ms steps, give any repeated page
        // fetch time to arrive; a repeated page would change the count.
        waitUntil(() -> System.currentTimeMillis() > settled);
        assertEquals(12, grid.getCount());
    }

    @Test
    public void homeFetchesTodaysBannersWhenTheStoredOnesAreDaysOld() {
        DemoApplication app = DemoApplication.getInstance();
        // the main screen's home asks its banners two seconds after it opens: that is let finish
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        long settled = System.currentTimeMillis() + 3000;
        waitUntil(() -> System.currentTimeMillis() > settled);
        long day = 24 * 60 * 60;
        // Integer division floors to the start of the current day in seconds since the epoch; for
        // example, 200000 becomes 2 days, which is 172800.
        long today = System.currentTimeMillis() / 1000 / day * day;
        // a banner fetched five days ago, for the window that ended three days ago
        GridItems banner = new GridItems();
        banner.setId("9");
        banner.setTime(String.valueOf(today - 4 * day));
        banner.setImage_url(PORTAL + "/images/banner.png");
        db().insertAds(banner, user);
        // The stored fetch time and banner window are all days in the past, so the home must fetch
        // banners again.
        app.setLong("curTime", System.currentTimeMillis() / 1000 - 5 * day);
        app.setLong("startTime", today - 5 * day);
        app.setLong("endTime", today - 3 * day);

        openVodHome();
        // the three banners that run today or tomorrow (stubs/data/ads.csv)
        waitUntil(() -> app.getLong("endTime") == today + 2 * day && db().getAds(user).size() == 3);
    }

    @Test
    public void aPasswordWithAnAmpersandStillOpensAGenreAndSearches() throws Exception {
        get("/api/v4/register_submit.ashx?provider=calribex&msisdn=5550177&password=pass%26word");
        storeSession("5550177");
        activity = Robolectric.buildActivity(MobileActivity.class).setup().get();

        // the genre list, as the home's genre heading opens it, and its first genre
        GridItems drama = new GridItems();
        drama.setId("1");
        drama.setTitle("Drama");
        ArrayList<GridItems> genres = new ArrayList<>();
        genres.add(drama);
        Bundle args = new Bundle();
        // A serialized genre list, in place of a url, makes VodContentList show genres, and
        // clicking one opens that genre's items.
        args.putSerializable("data", genres);
        args.putString("title", "Genre");
        GridView list = open(new VodContentList(), args).getView().findViewById(R.id.gridView);
        list.performItemClick(null, 0, 0);
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(shown() instanceof GenreExpandFragment);
        GridView items = shown().getView().findViewById(R.id.gridView);
        waitUntil(() -> items.getCount() >= 10);

        activity.findViewById(R.id.button_header_back).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(shown() instanceof SearchFragment);
        GridView found = shown().getView().findViewById(R.id.gridView);
        ((EditText) activity.findViewById(R.id.search_box)).setText("harbour");
        activity.findViewById(R.id.button_header_back).performClick();
        // A single match shows that the search request also went through with this password.
        waitUntil(() -> found.getAdapter() != null && found.getCount() == 1);
    }

    @Test
    public void genreTurnedWhileTheCodeIsCheckedTakesTheAnswerWithoutCrashing() throws Exception {
        ActivityController<MobileActivity> controller = Robolectric.buildActivity(MobileActivity.class).setup();
        GridView grid = openDramaWithItsLocks(controller, new GenreExpandFragment(), "Drama");

        // the check answers on its own thread: what it throws is caught here
        ArrayList<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // The default handler is JVM-wide; swapping it collects throwables from any thread, and
        // the finally block restores it so later tests are not affected.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // Night Shift (R) asks the code, and the screen turns while the code is checked
            grid.performItemClick(null, 2, 0);
            enterParentalCode("1234");
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // recreate destroys and rebuilds the activity while the code check is still under way,
            // so its answer reaches a screen that has been torn down.
            controller.recreate();
            long settled = System.currentTimeMillis() + 3000;
            waitUntil(() -> System.currentTimeMillis() > settled);
            // Comparing with an empty list makes the assertion failure print any collected
            // throwables.
            assertEquals(new ArrayList<Throwable>(), crashes);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }
}
