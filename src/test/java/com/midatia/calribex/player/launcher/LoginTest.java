/*
 * Robolectric tests of the sign-in paths that start from InitializationActivity against the
 * portal: a first sign-in through the web page leading to PaymentActivity, a stored session going
 * to MobileActivity, an expired token refreshed first, link parameters handed on, registration,
 * signing in with another number, and cancelling. launch() stores the built activity in a field
 * that nextStartedActivity() and the tests read, so each test calls launch() before anything that
 * uses that activity. Results arrive asynchronously, so the tests poll with waitUntil rather than
 * asserting right after an action.
 */
package com.midatia.calribex.player.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.android.volley.RequestQueue;
import com.google.android.exoplayer2.demo.DemoApplication;
import com.google.gson.Gson;

import java.util.concurrent.atomic.AtomicBoolean;

import org.calribex.mobile.Global;
import org.calribex.mobile.MobileActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import playersettings.PlayerSettings;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends PortalTestBase {

    private InitializationActivity activity;

    /**
     * link may be null, which gives a VIEW intent with no data.
     */
    private InitializationActivity launch(Uri link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, link).setClass(RuntimeEnvironment.getApplication(), InitializationActivity.class);
        activity = Robolectric.buildActivity(InitializationActivity.class, intent).setup().get();
        return activity;
    }

    /**
     * peekNextStartedActivity() does not remove the intent, so the poll can repeat it;
     * getNextStartedActivity() then removes it, and a second call returns the next started
     * activity.
     */
    private Intent nextStartedActivity() {
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void loginEndsOnTheTrialPage() {
        launch(null);
        WebView webView = openSignInPage(activity);
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith(PORTAL + "/api/v4/auth_login.ashx"));

        // Following the auth_code link with msisdn 5550100 completes sign-in; the assertions
        // expect the portal to answer as subscriber sub-1001.
        followLink(webView, PORTAL + "/api/v4/auth_code.ashx?provider=calribex&msisdn=5550100");
        Intent next = nextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("trial_url").startsWith(PORTAL + "/trial.ashx?subscriber=sub-1001"));
        DemoApplication app = DemoApplication.getInstance();
        assertEquals("sub-1001", app.getUsername());
        assertNotNull(app.getRefreshToken());
        // The player settings arrive after the next activity has started, so they are polled
        // before being parsed with Gson and their start screen checked as "home".
        waitUntil(() -> app.getPlayerSetting() != null);
        assertEquals("home", new Gson().fromJson(app.getPlayerSetting(), PlayerSettings.class).getData().getUi().getStart());
    }

    @Test
    public void returningSubscriberOpensTheMainScreenWithTheLinkPath() throws Exception {
        storeSession("5550101");
        // The test expects the link's path "/vod/42" to reach MobileActivity in the FLAG extra.
        launch(Uri.parse("calribex://open/vod/42"));
        clickText(activity.getWindow().getDecorView(), "Login");
        Intent next = nextStartedActivity();
        assertEquals(MobileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("/vod/42", next.getStringExtra(InitializationActivity.FLAG));
        assertEquals(BundleSyncingService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertNotNull(DemoApplication.getInstance().getPlayerSetting());
    }

    @Test
    public void expiredTokenIsRefreshedBeforeGoingOn() throws Exception {
        storeSession("5550101");
        DemoApplication app = DemoApplication.getInstance();
        String expired = app.getAccessToken();
        // The expiry is set from a lifetime of 60 and a time 120 seconds in the past; the
        // assertions then require a new access token and an expiry time of 3600 before
        // PaymentActivity starts.
        app.setExpiryTime(60, System.currentTimeMillis() / 1000L - 120);
        launch(null);
        clickText(activity.getWindow().getDecorView(), "Login");
        assertEquals(PaymentActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertNotEquals(expired, app.getAccessToken());
        assertEquals(3600, app.getExpiryTime());
    }

    @Test
    public void branchLinkParametersReachTheMainScreen() throws Exception {
        storeSession("5550101");
        launch(null);
        // A clicked link with vodDeepLink "77" must reach MobileActivity as the linkId extra, and
        // Global.REDIRECTTYPE must become 3.
        activity.branchCallback.onInitFinished(new JSONObject("{\"+clicked_branch_link\":true,\"vodDeepLink\":\"77\"}"), null);
        Intent next = nextStartedActivity();
        assertEquals(MobileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("77", next.getStringExtra("linkId"));
        assertEquals(3, Global.REDIRECTTYPE);
    }

    @Test
    public void registrationReturnsToTheFirstScreen() throws Exception {
        launch(null);
        clickText(activity.getWindow().getDecorView(), "Register");
        WebView webView = activity.findViewById(R.id.authWebView);
        // The web view becomes visible asynchronously after the button is clicked.
        waitUntil(() -> webView.getVisibility() == View.VISIBLE);
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith(PORTAL + "/api/v4/register.ashx"));

        followLink(webView, PORTAL + "/api/v4/register_submit.ashx?provider=calribex&msisdn=5550177&password=pw-77");
        // After the submission the activity's views are replaced, so findViewById returns a
        // different WebView instance; the test waits for that before checking that the new one is
        // hidden.
        waitUntil(() -> activity.findViewById(R.id.authWebView) != webView);
        assertEquals(View.GONE, activity.findViewById(R.id.authWebView).getVisibility());
        storeSession("5550177");
        // The stored password must equal the one in the submitted link, pw-77.
        assertEquals("pw-77", DemoApplication.getInstance().getPassword());
    }

    @Test
    public void signingInWithAnotherNumberClearsTheSession() throws Exception {
        storeSession("5550101");
        // Opening the writable database creates its file, so the later check that the file is gone
        // proves it was deleted.
        DemoApplication.getDatabaseHelper().getWritableDatabase();
        launch(null);
        clickText(activity.getWindow().getDecorView(), "Sign in with another number");
        assertEquals(InitializationActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertNull(DemoApplication.getInstance().getRefreshToken());
        assertFalse(activity.getDatabasePath("calribex").exists());
    }

    @Test
    public void cancelDuringSignInStopsIt() {
        launch(null);
        followLink(openSignInPage(activity), PORTAL + "/api/v4/auth_code.ashx?provider=calribex&msisdn=5550100");
        waitUntil(() -> activity.findViewById(R.id.dismissButton) != null);
        activity.findViewById(R.id.dismissButton).performClick();
        // There is no event to wait for, so the test polls the clock for 3 seconds to give pending
        // requests time to end; after that, no activity may have started and this one may not be
        // finishing.
        long end = System.currentTimeMillis() + 3000;
        waitUntil(() -> System.currentTimeMillis() > end);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void cancelAfterTheProfileStoresNoPlayerSettings() {
        launch(null);
        // Cancel as the profile's reply asks for the player settings, then wait for that request to end
        AtomicBoolean finished = new AtomicBoolean();
        // The listener is registered before sign-in starts so that it sees the player-settings
        // request when it is queued.
        DemoApplication.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (request.getUrl().contains("/player_settings.ashx")) {
                if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                    // Dismiss is clicked at the moment the player-settings request is queued.
                    activity.findViewById(R.id.dismissButton).performClick();
                }
                // Once finished is true, compareAndSet(false, ...) fails, so it stays true; events
                // before REQUEST_FINISHED leave it false.
                finished.compareAndSet(false, event == RequestQueue.RequestEvent.REQUEST_FINISHED);
            }
        });
        followLink(openSignInPage(activity), PORTAL + "/api/v4/auth_code.ashx?provider=calribex&msisdn=5550100");
        waitUntil(finished::get);
        // Even if the request got an answer, cancelling must keep the player settings from being
        // stored.
        assertNull(DemoApplication.getInstance().getPlayerSetting());
    }
}
