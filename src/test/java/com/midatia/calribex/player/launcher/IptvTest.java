package com.midatia.calribex.player.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.google.android.exoplayer2.demo.DemoApplication;

import org.calribex.mobile.Global;
import org.calribex.mobile.MatrixMediaPlayer;
import org.calribex.mobile.MobileActivity;
import org.calribex.mobile.R;
import org.json.JSONObject;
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
     * Channel 101 is locked by the parental settings, 102 is not.
     */
    @Test
    public void channelTapPlaysTheChannelAndALockedOneWantsTheCode() throws Exception {
        storeSession("5550100");
        DemoApplication.getInstance().saveParentalSettings(new JSONObject("{\"enabled\":true,\"iptvChannelLocks\":[{\"id\":\"101\"}]}"));
        MobileActivity main = Robolectric.buildActivity(MobileActivity.class).setup().get();
        main.onClickIptvMenu();
        GridView grid = main.findViewById(R.id.iptvChannelgrid);
        waitUntil(() -> grid.getAdapter().getCount() == 8);

        grid.performItemClick(null, 0, 0);
        AlertDialog codeDialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) codeDialog.findViewById(R.id.enterPassword)).setText("0000");
        codeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestDialog() != codeDialog && !(ShadowAlertDialog.getLatestDialog() instanceof ProgressDialog));
        assertEquals(main.getString(R.string.parental_incorrectcode), shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
        assertNull(shadowOf(main).getNextStartedActivity());

        grid.performItemClick(null, 1, 1);
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(MatrixMediaPlayer.class.getName(), player.getComponent().getClassName());
        assertTrue(player.getDataString(), player.getDataString().contains("/api/client/iptvplaychannel.ashx?format=json&channelID=102&"));
        assertEquals("102", player.getStringExtra("id"));
        assertEquals("Calribex News", Global.channelName);
        assertEquals(Global.MediaPlayerType.MEDIA_PLAYER_TYPE_IPTV, Global.mediaPlayerType);
    }
}
