package com.midatia.calribex.player.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.RequestQueue;
import com.google.android.exoplayer2.demo.DemoApplication;

import iptv.IptvFragment;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

import org.calribex.Apis;
import org.calribex.mobile.DatabaseHandler;
import org.calribex.mobile.Global;
import org.calribex.mobile.MatrixMediaPlayer;
import org.calribex.mobile.MobileActivity;
import org.calribex.mobile.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The live TV screen from the main screen's menu: its channel grid and slider from the portal, a tap on a channel, and leaving it. */
@RunWith(RobolectricTestRunner.class)
public class IptvTest extends PortalTestBase {

    /**
     * One test, as the screen keeps its channel list for 15 minutes: the first visit fetches it.
     * The main screen fetches the subscriber's parental settings: channel 103 is locked, its code 1234.
     */
    @Test
    public void channelTapPlaysTheChannelAndALockedOneWantsTheCode() throws Exception {
        storeSession("5550100");
        MobileActivity main = Robolectric.buildActivity(MobileActivity.class).setup().get();
        waitUntil(() -> DemoApplication.getInstance().isEnabled());
        main.onClickIptvMenu();
        GridView grid = main.findViewById(R.id.iptvChannelgrid);
        waitUntil(() -> grid.getAdapter().getCount() == 8);

        AlertDialog codeDialog = enterCode(grid, "0000");
        waitUntil(() -> ShadowAlertDialog.getLatestDialog() != codeDialog && !(ShadowAlertDialog.getLatestDialog() instanceof ProgressDialog));
        assertEquals(main.getString(R.string.parental_incorrectcode), shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
        assertNull(shadowOf(main).getNextStartedActivity());

        enterCode(grid, "1234");
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(MatrixMediaPlayer.class.getName(), player.getComponent().getClassName());
        assertTrue(player.getDataString(), player.getDataString().contains("/api/client/iptvplaychannel.ashx?format=json&channelID=103&"));
        assertEquals("103", player.getStringExtra("id"));
        assertEquals("Calribex Sport", Global.channelName);
        assertEquals(Global.MediaPlayerType.MEDIA_PLAYER_TYPE_IPTV, Global.mediaPlayerType);
    }

    @Test
    public void aChannelListThatFailsEndsItsLoading() throws Exception {
        MobileActivity main = mainScreenWithoutStoredChannels();
        openLiveTvUnreached(main, "iptvChannelsUrl", IptvFragment.IPTVREQUEST);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // the portal refuses the list: the subscriber's password has changed since the start
        String param = MobileActivity.param;
        MobileActivity.param = param.replace("&password=", "&password=old");
        try {
            main.onClickIptvMenu();
            waitUntilFinished(IptvFragment.IPTVREQUEST);
        } finally {
            MobileActivity.param = param;
        }
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withoutBannersTheSliderShowsEachChannelOnce() throws Exception {
        MobileActivity main = mainScreenWithoutStoredChannels();
        openLiveTvUnreached(main, "advertisementApi", IptvFragment.ADVERTISEMENTAPIREQUEST);
        assertEquals(8, ((ViewPager) main.findViewById(R.id.channelsviewPager)).getAdapter().getCount());
    }

    @Test
    public void liveTvLeftStopsRefreshingItsBanners() throws Exception {
        MobileActivity main = mainScreenWithoutStoredChannels();
        // the first visit fetches the channels and their refresh times, the second shows them stored
        main.onClickIptvMenu();
        waitUntilFinished(IptvFragment.IPTVREQUEST);
        main.onClickIptvMenu();
        Fragment live = main.getSupportFragmentManager().findFragmentById(R.id.frame);
        Handler handler = (Handler) field(live, "handler");
        Runnable banners = (Runnable) field(live, "bannerRefreshTimer");
        assertTrue(handler.hasCallbacks(banners));

        main.onClickVodMenu();

        assertFalse(live.isAdded());
        assertFalse(handler.hasCallbacks(banners));
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = IptvFragment.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The main screen once its home has stored the channels, which are then deleted, as are the banners. */
    private static MobileActivity mainScreenWithoutStoredChannels() throws Exception {
        storeSession("5550100");
        MobileActivity main = Robolectric.buildActivity(MobileActivity.class).setup().get();
        DatabaseHandler db = DemoApplication.getDatabaseHelper();
        String user = Global.getUser().getServerUsername();
        waitUntil(() -> DemoApplication.getInstance().isEnabled() && db.getUpdateTimeStamp(user, "iptv_timestamp") != null
                && db.getIptvChannels(user, "table_iptv_channels").size() == 8);
        db.delete(user, "table_iptv_channels", "iptv");
        db.deleteAdvertisement(user, Long.MAX_VALUE);
        return main;
    }

    /** Opens live TV while the URL in the Apis field reaches no server, until the request with the tag has failed. */
    private static void openLiveTvUnreached(MobileActivity main, String url, String tag) throws Exception {
        Field field = Apis.class.getField(url);
        Object reached = field.get(null);
        field.set(null, "https://localhost:1/");
        try {
            main.onClickIptvMenu();
            waitUntilFinished(tag);
        } finally {
            field.set(null, reached);
        }
    }

    /** Waits until a request of the app with the tag has had its answer or its error. */
    private static void waitUntilFinished(String tag) {
        AtomicBoolean finished = new AtomicBoolean();
        RequestQueue.RequestEventListener listener = (request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED && tag.equals(request.getTag())) {
                finished.set(true);
            }
        };
        DemoApplication.getInstance().getRequestQueue().addRequestEventListener(listener);
        try {
            waitUntil(finished::get);
        } finally {
            DemoApplication.getInstance().getRequestQueue().removeRequestEventListener(listener);
        }
    }

    /** Taps channel 103 and answers its code dialog. */
    private static AlertDialog enterCode(GridView grid, String code) {
        grid.performItemClick(null, 2, 2);
        return enterParentalCode(code);
    }
}
