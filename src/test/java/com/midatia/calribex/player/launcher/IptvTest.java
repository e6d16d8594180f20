package com.midatia.calribex.player.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.GridView;

import com.google.android.exoplayer2.demo.DemoApplication;

import org.calribex.mobile.Global;
import org.calribex.mobile.MatrixMediaPlayer;
import org.calribex.mobile.MobileActivity;
import org.calribex.mobile.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The live TV screen from the main screen's menu: its channel grid from the portal and a tap on a channel. */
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

    /** Taps channel 103 and answers its code dialog. */
    private static AlertDialog enterCode(GridView grid, String code) {
        grid.performItemClick(null, 2, 2);
        return enterParentalCode(code);
    }
}
