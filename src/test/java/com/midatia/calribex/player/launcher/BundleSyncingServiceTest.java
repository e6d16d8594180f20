/*
 * Robolectric tests that drive the bundle-sync service against the portal, alongside the main
 * activity, through the shared DemoApplication singleton. Each test first stores a signed-in
 * session with storeSession and sometimes moves the app's stored clocks back so that checks count
 * as due. The tests then create or start the service and poll with waitUntil for its asynchronous
 * effects: a started payment page, a dialog message, fresh player settings, a new token or a
 * cleared one. One test counts queued bundle requests through a Volley request listener to show
 * that a destroyed service stops its schedule.
 */
package com.midatia.calribex.player.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.android.volley.RequestQueue;
import com.google.android.exoplayer2.demo.DemoApplication;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.calribex.mobile.MobileActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BundleSyncingServiceTest extends PortalTestBase {

    /**
     * Polls until the application shadow has recorded a started activity, then takes it off that
     * record, so a second call waits for the following start rather than returning the same
     * intent.
     */
    private static Intent nextStartedActivity() {
        Application app = RuntimeEnvironment.getApplication();
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void syncKeepsTheSessionFresh() throws Exception {
        storeSession("5550100");
        DemoApplication app = DemoApplication.getInstance();
        // Epoch seconds, the unit of the times passed to the app's setters below.
        long now = System.currentTimeMillis() / 1000L;
        String oldToken = app.getAccessToken();
        // A token with a lifetime of 600 issued 400 s ago has 200 s left; the last assertion
        // expects a renewed token whose lifetime reads 3600.
        app.setExpiryTime(600, now - 400);
        // Both last-run times are put 31 minutes back, so that the trial check and the
        // player-settings fetch are both expected to run when the service is created.
        app.setlastTime_trial(now - 31 * 60);
        app.setlastTime_player(now - 31 * 60);
        Robolectric.buildActivity(MobileActivity.class).setup();

        Robolectric.buildService(BundleSyncingService.class).create();

        Intent trialPage = nextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), trialPage.getComponent().getClassName());
        // The page is started from a service context, which has no task of its own, so Android
        // requires FLAG_ACTIVITY_NEW_TASK on the intent.
        assertTrue((trialPage.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("Two new channels were added to your plan, enjoy.", waitForDialogMessage());
        // The settings and token arrive over the network on other threads, so these are polled
        // instead of asserted once.
        waitUntil(() -> app.getPlayerSetting() != null);
        waitUntil(() -> !oldToken.equals(app.getAccessToken()));
        assertEquals(3600, app.getExpiryTime());
    }

    @Test
    public void mainScreenStartsTheSchedule() throws Exception {
        storeSession("5550100");
        // startCommand(0, 1) runs onStartCommand with no flags and start id 1; the trial clock is
        // moved back only after this, so the payment page expected below comes from the main
        // screen's create and not from the service's own start.
        BundleSyncingService service = Robolectric.buildService(BundleSyncingService.class).create().startCommand(0, 1).get();
        DemoApplication.getInstance().setlastTime_trial(System.currentTimeMillis() / 1000L - 31 * 60);

        Robolectric.buildActivity(MobileActivity.class).create();

        assertEquals(PaymentActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        // Destroyed explicitly so that the service's schedule does not carry into later tests.
        service.onDestroy();
    }

    @Test
    public void bundleSyncKeepsTheTokensAge() throws Exception {
        storeSession("5550100");
        DemoApplication app = DemoApplication.getInstance();
        long issued = System.currentTimeMillis() / 1000L - 31 * 60;
        // A one-hour token issued 31 minutes ago is still valid, so the sync should leave its
        // issue time as it is.
        app.setExpiryTime(3600, issued);

        Robolectric.buildService(BundleSyncingService.class).create();

        // getLastTime must still equal the original issue time; a sync that restamped it with the
        // current time would fail here.
        assertEquals(issued, app.getLastTime());
    }

    @Test
    public void destroyedServiceEndsItsSchedule() throws Exception {
        storeSession("5550100");
        BundleSyncingService service = Robolectric.buildService(BundleSyncingService.class).create().startCommand(0, 1).get();
        // the main screen starts the app's foreground timer and the 20-minute schedule
        Robolectric.buildActivity(MobileActivity.class).setup();
        // Destroyed right after the main screen's setup; the listener added next counts only
        // bundle requests queued from now on.
        service.onDestroy();
        List<String> syncs = new ArrayList<>();
        DemoApplication.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            // Only REQUEST_QUEUED events whose URL holds "bundles.ashx" are recorded, so other
            // traffic from the main screen does not count.
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && request.getUrl().contains("bundles.ashx")) {
                syncs.add(request.getUrl());
            }
        });

        // About 11 s of real time lets background threads finish first; then 21 minutes of
        // main-looper time cover one full 20-minute period, and the list stays empty only if no
        // bundle request was queued during either.
        long end = System.currentTimeMillis() + 11000;
        waitUntil(() -> System.currentTimeMillis() > end);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(21));
        assertEquals(List.of(), syncs);
    }

    @Test
    public void passwordWithAnAmpersandGetsTheSplashMessages() throws Exception {
        get("/api/v4/register_submit.ashx?provider=calribex&msisdn=5550178&password=" + URLEncoder.encode("pw&78", "UTF-8"));
        // The password is URL-encoded for registration; the welcome message only arrives if the
        // app's own request carries the whole password, including the part after the ampersand.
        storeSession("5550178");
        Robolectric.buildActivity(MobileActivity.class).setup();

        // get() without create() only constructs the service, so getSplashMessage runs on its own
        // without the sync that onCreate would start.
        Robolectric.buildService(BundleSyncingService.class).get().getSplashMessage();

        assertEquals("Welcome to the TV service.", waitForDialogMessage());
    }

    @Test
    public void syncErrorOnTheMainScreenReturnsToTheFirstScreen() throws Exception {
        storeSession("5550100");
        MobileActivity main = Robolectric.buildActivity(MobileActivity.class).setup().get();
        // not created, so that its own sync (splash messages too) does not run with the wrong password
        BundleSyncingService service = Robolectric.buildService(BundleSyncingService.class).get();
        // The wrong password is saved after the main screen's setup, so the main screen's own
        // startup requests used the right one.
        DemoApplication.getInstance().savePassword("wrong");

        service.subscribedBundlesTask(DemoApplication.getInstance().getAccessToken(), "sub-1001", 0);

        assertEquals("The password is wrong.", waitForDialogMessage());
        // Pressing the dialog's positive button posts work to the main looper, which idle() then
        // runs before the checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first screen is expected to be started from the main activity, which then finishes,
        // and the stored access token is cleared to an empty string.
        assertEquals(InitializationActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertEquals("", DemoApplication.getInstance().getAccessToken());
    }
}
