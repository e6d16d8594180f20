package com.midatia.calribex.player.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.demo.DemoApplication;

import org.calribex.mobile.Global;
import org.calribex.mobile.GuiPage;
import org.calribex.mobile.MobileActivity;
import org.calribex.mobile.R;
import org.calribex.mobile.TimerTaskService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import NorsaVik.UserStatusFragment;
import epg.TvGiudeFragment;
import home.HomeFragment;
import iptv.IptvFragment;
import messaging.MessagingFragment;
import vod.VodChannelList;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends PortalTestBase {

    /** Signs in as a returning subscriber and opens the main screen the login starts. */
    private static ActivityController<MobileActivity> mainScreenAfterLogin() throws Exception {
        storeSession("5550100");
        InitializationActivity login = Robolectric.buildActivity(InitializationActivity.class).setup().get();
        clickText(login.getWindow().getDecorView(), "Login");
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(MobileActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MobileActivity.class, intent).setup();
    }

    private static Fragment shownScreen(MobileActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    @Test
    public void opensOnTheStartScreenWithItsHeader() throws Exception {
        MobileActivity activity = mainScreenAfterLogin().get();
        assertTrue(((TextView) activity.findViewById(R.id.current_time)).getText().toString().matches("\\d\\d:\\d\\d"));
        assertTrue(shownScreen(activity) instanceof HomeFragment);
        assertEquals("Home", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals("&subscriber=sub-1001&provider=calribex&password=alpha-100&device=8&deviceid=" + Global.deviceId, MobileActivity.param);
    }

    @Test
    public void menuEntriesOpenTheirScreens() throws Exception {
        MobileActivity activity = mainScreenAfterLogin().get();
        int[] entries = {R.id.drawer_item_television, R.id.drawer_item_guide, R.id.drawer_item_video, R.id.drawer_item_messages};
        Class<?>[] screens = {IptvFragment.class, TvGiudeFragment.class, VodChannelList.class, MessagingFragment.class};
        for (int i = 0; i < entries.length; i++) {
            activity.findViewById(entries[i]).performClick();
            assertEquals(screens[i], shownScreen(activity).getClass());
            assertEquals(((TextView) activity.findViewById(entries[i])).getText(), ((TextView) activity.findViewById(R.id.title)).getText());
        }
        activity.onBackPressed();
        assertTrue(shownScreen(activity) instanceof VodChannelList);
    }

    @Test
    public void statusEntryShowsTheSubscriberAndBackReturns() throws Exception {
        MobileActivity activity = mainScreenAfterLogin().get();
        activity.findViewById(R.id.drawer_item_status).performClick();
        assertTrue(shownScreen(activity) instanceof UserStatusFragment);
        assertEquals("About", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals("sub-1001", ((TextView) activity.findViewById(R.id.txt_userPhoneNumber)).getText().toString());

        activity.findViewById(R.id.button_header_back).performClick();
        assertEquals(GuiPage.HOME, MobileActivity.pageStack.peek().type);
    }

    @Test
    public void pageLinkOpensItsScreen() throws Exception {
        storeSession("5550100");
        Global.REDIRECTTYPE = 2;
        Intent link = new Intent(RuntimeEnvironment.getApplication(), MobileActivity.class).putExtra("linkId", "status");
        MobileActivity activity = Robolectric.buildActivity(MobileActivity.class, link).setup().get();
        assertTrue(shownScreen(activity) instanceof UserStatusFragment);
        assertEquals(0, Global.REDIRECTTYPE);
    }

    @Test
    public void timerRunsWithTheMainScreen() throws Exception {
        storeSession("5550100");
        ActivityController<MobileActivity> controller = Robolectric.buildActivity(MobileActivity.class).setup();
        assertEquals(TimerTaskService.class.getName(), shadowOf(controller.get()).getNextStartedService().getComponent().getClassName());
        controller.destroy();
        assertEquals(TimerTaskService.class.getName(), shadowOf(controller.get()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void entitlementFollowsTheTrialCheck() throws Exception {
        storeSession("5550100");
        DemoApplication.getInstance().setEntitled(true);
        BundleSyncingService service = Robolectric.buildService(BundleSyncingService.class).create().get();
        service.trialsApiTask(DemoApplication.getInstance().getAccessToken(), "sub-1001", 0);
        waitUntil(() -> !MobileActivity.checkIptvDates());
        assertFalse(MobileActivity.checkVodDates());
    }
}
