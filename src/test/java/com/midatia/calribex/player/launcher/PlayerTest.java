/*
 * Robolectric tests of playback started from the main screen. A channel plays and the portal
 * counts its start, a slider page plays its channel with a watermark, playback stops when
 * entitlement fails, a stream error brings a refresh offer, and an on demand item the portal
 * refuses ends its loading. playChannel sets the Global fields the player reads and asks the main
 * screen to load the channel URL. startedPlayer takes the intent this produces, registers media
 * info for its data with ShadowMediaPlayer, builds the player and fires surfaceCreated on each
 * holder callback.
 */
package com.midatia.calribex.player.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.demo.DemoApplication;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

import org.calribex.Apis;
import org.calribex.mobile.Global;
import org.calribex.mobile.MatrixMediaController;
import org.calribex.mobile.MatrixMediaPlayer;
import org.calribex.mobile.MobileActivity;
import org.calribex.mobile.ParentalUtils;
import org.calribex.mobile.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import portal.PortalStub;
import vod.CategoryIds;
import vod.ContentDetail;
import vod.ShareData;

/** Playing a live channel from the main screen in the app's player, on the host's media player stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest extends PortalTestBase {

    /** Opens channel 101 as the channel taps do and lets the player's surface come up. */
    private static MatrixMediaPlayer playChannel() throws Exception {
        // The default stream runs 3600000 ms, one hour, and needs 0 ms to prepare.
        return playChannel(new ShadowMediaPlayer.MediaInfo(3600000, 0));
    }

    private static MatrixMediaPlayer playChannel(ShadowMediaPlayer.MediaInfo stream) throws Exception {
        storeSession("5550100");
        MobileActivity main = Robolectric.buildActivity(MobileActivity.class).setup().get();
        // These statics are set before loadVideoActivity, because the started player reads them,
        // including the title checked later.
        Global.hasData = true;
        Global.hasDataShow = false;
        Global.channelName = "Calribex One";
        Global.waterMark = PORTAL + "/images/logo.png";
        Global.mediaId = "101";
        // The URL appends the session's param and channel 101, and the player type selects the
        // IPTV path.
        main.loadVideoActivity(Apis.iptvPlayChannelUrl + MobileActivity.param + "&channelID=101&links=1&m3u8=yes", Global.MediaPlayerType.MEDIA_PLAYER_TYPE_IPTV);
        return startedPlayer(main, stream);
    }

    /** Starts the player the main screen asked for on the given stream and lets its surface come up. */
    private static MatrixMediaPlayer startedPlayer(MobileActivity main, ShadowMediaPlayer.MediaInfo stream) {
        // The next started activity must be the player; any other activity queued before it fails
        // this assert.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(MatrixMediaPlayer.class.getName(), started.getComponent().getClassName());
        // ShadowMediaPlayer only plays data sources it holds media info for, so the info is
        // registered under the exact URI the player will open, before the player is built.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), started.getData()), stream);
        MatrixMediaPlayer player = Robolectric.buildActivity(MatrixMediaPlayer.class, started).setup().get();
        // Robolectric never creates the surface by itself, so each registered callback is told it
        // was created. Playback that waits on surfaceCreated would not start otherwise.
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf((SurfaceView) player.findViewById(R.id.surface))).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return player;
    }

    @Test
    public void channelPlaysAndRegistersItsHit() throws Exception {
        DemoApplication.getInstance().setEntitled(true);
        // the stand-in keeps the hits of the class's earlier tests
        int earlier = Collections.frequency(PortalStub.startDefault().liveTv.hits(), "iptv 101 start");
        MatrixMediaPlayer player = playChannel();

        // isVideoPlaying is static on the player class, so it is polled through a method
        // reference.
        waitUntil(MatrixMediaPlayer::isVideoPlaying);
        // Comparing against the count taken before play makes the check independent of earlier
        // hits. The wait ends once one more start for channel 101 is recorded.
        waitUntil(() -> Collections.frequency(PortalStub.startDefault().liveTv.hits(), "iptv 101 start") > earlier);
        assertEquals("Calribex One", ((TextView) player.findViewById(R.id.playback_control_txtTitle)).getText().toString());
        assertFalse(player.isFinishing());
    }

    @Test
    public void aChannelFromTheLiveTvSliderPlaysWithItsWatermark() throws Exception {
        DemoApplication.getInstance().setEntitled(true);
        storeSession("5550100");
        // the database outlives a test: the home fetches the day's banners again, live TV then shows them
        DemoApplication.getDatabaseHelper().deleteAdvertisement(DemoApplication.getInstance().getUsername(), Long.MAX_VALUE);
        MobileActivity main = Robolectric.buildActivity(MobileActivity.class).setup().get();
        waitUntil(() -> DemoApplication.getInstance().getLong("endTime") > 0);
        main.onClickIptvMenu();
        ViewPager slider = main.findViewById(R.id.channelsviewPager);
        waitUntil(() -> slider.getAdapter().getCount() == 8);

        // the fourth page: channel 104, after the banners of channels 101 to 103
        slider.setCurrentItem(3, false);
        // Idling lets the pager lay out the pages around item 3 before their children are
        // searched.
        shadowOf(Looper.getMainLooper()).idle();
        // ViewPager keeps each child's page index in the non-public position field of its
        // LayoutParams. It is read by reflection because a child's index need not match its page.
        Field position = ViewPager.LayoutParams.class.getDeclaredField("position");
        position.setAccessible(true);
        for (int i = 0; i < slider.getChildCount(); i++) {
            if (position.getInt(slider.getChildAt(i).getLayoutParams()) == 3) {
                slider.getChildAt(i).performClick();
            }
        }
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        // peek leaves the intent queued for startedPlayer, which takes it with
        // getNextStartedActivity.
        assertEquals("104", shadowOf(main).peekNextStartedActivity().getStringExtra("id"));
        MatrixMediaPlayer player = startedPlayer(main, new ShadowMediaPlayer.MediaInfo(3600000, 0));
        // The thumbnail loads later, so a non-null drawable is what shows the watermark arrived.
        waitUntil(() -> ((ImageView) player.findViewById(R.id.channel_thumb)).getDrawable() != null);
    }

    @Test
    public void playbackStopsWhenTheEntitlementFails() throws Exception {
        // With entitlement off, the player is expected to finish by itself and set the static
        // hasIptvExpired.
        DemoApplication.getInstance().setEntitled(false);
        MatrixMediaPlayer player = playChannel();

        waitUntil(player::isFinishing);
        assertTrue(MobileActivity.hasIptvExpired);
        assertFalse(MatrixMediaPlayer.isVideoPlaying());
    }

    @Test
    public void failedStreamOffersARefresh() throws Exception {
        DemoApplication.getInstance().setEntitled(true);
        ShadowMediaPlayer.MediaInfo failing = new ShadowMediaPlayer.MediaInfo(3600000, 0);
        // The stream reports MEDIA_ERROR_UNKNOWN with the extra MEDIA_ERROR_IO 500 ms in. The
        // player should then show the refresh button and its message, not finish.
        failing.scheduleErrorAtOffset(500, android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, android.media.MediaPlayer.MEDIA_ERROR_IO);
        MatrixMediaPlayer player = playChannel(failing);

        waitUntil(() -> player.findViewById(MatrixMediaController.ID_REFRESH_BUTTON).getVisibility() == View.VISIBLE);
        assertEquals(player.getString(R.string.error_unabletoplaycontent),
                ((TextView) player.findViewById(MatrixMediaController.ID_REFRESH_TEXT)).getText().toString());
        assertFalse(player.isFinishing());
    }

    @Test
    public void anOnDemandItemThePortalRefusesEndsItsLoading() throws Exception {
        storeSession("5550100");
        MobileActivity main = Robolectric.buildActivity(MobileActivity.class).setup().get();
        // on demand fetches the rating list, which tells the app the level of each rating
        main.onClickVodMenu();
        waitUntil(() -> DemoApplication.getInstance().isEnabled() && DemoApplication.getDatabaseHelper().getRatingCount() > 0);
        // Every pending request is cancelled before the portal's level changes, so no late fetch
        // can replace the rating settings the app already holds.
        DemoApplication.getInstance().getRequestQueue().cancelAll(request -> true);
        // the portal now locks PG and above; the app still has the settings it fetched, R and above
        String sub = Global.getUser().getServerUsername(), pwd = Global.getUser().getServerPassword();
        // Level 2 on the portal covers more ratings than the app's fetched setting. The finally
        // block restores level 4 so later tests find the portal as before.
        assertTrue(ParentalUtils.setParentalRating("1234", 2, Global.getProvider(), sub, pwd, Global.deviceType, Global.deviceId));
        try {
            // The latest dialog is kept so the wait can tell a new progress dialog from one shown
            // earlier.
            Dialog before = ShadowDialog.getLatestDialog();
            // Constructing ShareData opens the item's detail screen, which the wait below expects
            // in the frame.
            new ShareData(main, null, null, "/images/banner.png", "The Long Harbour", "A fisherman's family keeps the old harbour going.",
                    "2024", "Tom Hale; Mia Stone", "Ana Reyes", "104", "0", "48", "PG", "501", "0", "PG", "", "0",
                    new ArrayList<CategoryIds>(), "/images/poster.png", "/images/channel.png", "0");
            waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof ContentDetail);
            main.getSupportFragmentManager().findFragmentById(R.id.frame).getView().findViewById(R.id.detail_play).performClick();

            // The play click shows a new ProgressDialog. The refusal shows as that dialog closing
            // without any player activity being started.
            waitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof ProgressDialog
                    && !ShadowDialog.getLatestDialog().isShowing());
            assertNull(shadowOf(main).getNextStartedActivity());
        } finally {
            ParentalUtils.setParentalRating("1234", 4, Global.getProvider(), sub, pwd, Global.deviceType, Global.deviceId);
        }
    }
}
