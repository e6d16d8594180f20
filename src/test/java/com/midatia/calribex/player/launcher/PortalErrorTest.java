/*
 * Checks how the first screen reports portal failures during sign-in: a refused session, an
 * expired access token, an error status in the auth-code reply, a failed or unreachable request,
 * and the mapping from numeric error codes to a dialog title, message and follow-up action. Each
 * flow builds InitializationActivity, starts sign-in with Login or by following a link through the
 * web view's client, waits for the first alert that is not the progress dialog, and then checks
 * the alert's message and the session kept in the DemoApplication singleton.
 */
package com.midatia.calribex.player.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.google.android.exoplayer2.demo.DemoApplication;

import java.util.ArrayList;
import java.util.List;

import org.calribex.mobile.MobileActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import portal.PortalStub;

@RunWith(RobolectricTestRunner.class)
public class PortalErrorTest extends PortalTestBase {

    private InitializationActivity activity;

    /**
     * Presses the newest alert's positive button, then idles the main looper so that whatever the
     * button posted has run (finishing, restarting, clearing tokens) before the caller asserts;
     * without the idle those effects could still be queued.
     */
    private void confirmDialog() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void refusedTokenIsRefreshedFirstThenClearsAndExits() {
        DemoApplication app = DemoApplication.getInstance();
        // Both tokens were never issued by the portal, but the expiry is an hour ahead of now in
        // seconds, so the app treats the session as current and presents it.
        app.storeTokens("not-issued", "not-issued-either");
        app.setExpiryTime(3600, System.currentTimeMillis() / 1000L);
        app.saveUsername("sub-1001");

        activity = Robolectric.buildActivity(InitializationActivity.class).setup().get();
        clickText(activity.getWindow().getDecorView(), "Login");
        assertEquals("Your sign-in is no longer valid.", waitForDialogMessage());
        confirmDialog();
        // Confirming ends the activity, and the refresh token reads as the empty string, so the
        // stored session is gone.
        assertTrue(activity.isFinishing());
        assertEquals("", app.getRefreshToken());
    }

    @Test
    public void expiredTokenIsRefreshedAndTheRequestRetried() throws Exception {
        storeSession("5550102");
        String expired = DemoApplication.getInstance().getAccessToken();
        // Only the access token the app holds is made stale on the portal side, so reaching the
        // main screen needs a refresh followed by a retried request.
        PortalStub.startDefault().expireAccessTokens();
        activity = Robolectric.buildActivity(InitializationActivity.class).setup().get();
        clickText(activity.getWindow().getDecorView(), "Login");
        // peekNextStartedActivity leaves the recorded intent in place, so the
        // getNextStartedActivity call below still sees it.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MobileActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A different stored access token shows that the refresh replaced the expired one.
        assertTrue(!expired.equals(DemoApplication.getInstance().getAccessToken()));
    }

    @Test
    public void errorStatusReturnsToLogin() {
        activity = Robolectric.buildActivity(InitializationActivity.class).setup().get();
        // Calls the page's link handler directly with the auth-code request, skipping the sign-in
        // form.
        followLink(openSignInPage(activity), PORTAL + "/api/v4/auth_code.ashx?provider=calribex&msisdn=5550999");
        assertEquals("This number has no subscription.", waitForDialogMessage());

        confirmDialog();
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(InitializationActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals("", DemoApplication.getInstance().getAccessToken());
    }

    @Test
    public void failedRequestShowsTheGeneralError() {
        activity = Robolectric.buildActivity(InitializationActivity.class).setup().get();
        // A path the portal does not serve makes the request fail.
        followLink(openSignInPage(activity), PORTAL + "/no/such/page");
        assertEquals("The portal could not complete the request.", waitForDialogMessage());
    }

    @Test
    public void unreachableLinkShowsTheGeneralError() {
        activity = Robolectric.buildActivity(InitializationActivity.class).setup().get();
        // Port 1 on localhost has no listener, so the connection itself fails, yet the same
        // general message is shown.
        followLink(openSignInPage(activity), "https://localhost:1/api/v4/auth_code.ashx");
        assertEquals("The portal could not complete the request.", waitForDialogMessage());
    }

    @Test
    public void errorCodesMapToTheirActions() {
        List<String> reported = new ArrayList<>();
        // Each report becomes one title|message|action string, so the order of the calls and all
        // three parts are compared at once.
        ApiErrorHandler.ApiErrorHandlerListener listener = (title, message, action) -> reported.add(title + "|" + message + "|" + action);
        // The codes are reported in this order, so reported.get(i) belongs to the i-th code; for
        // example code 45 ends up at index 5 with the general message.
        for (int code : new int[] {5, 14, 53, 56, 450, 45}) {
            ApiErrorHandler.onErrorOccured(RuntimeEnvironment.getApplication(), code, null, listener);
        }
        assertEquals("Error|The portal refused the request (code 5).|RETURN_TO_LOGIN", reported.get(0));
        assertEquals("Error|The portal refused the request (code 14).|CLEAR_CACHE_EXIT_APP", reported.get(1));
        assertEquals("Switch player|Your subscription is for another player.|RETURN_TO_LOGIN", reported.get(2));
        assertEquals("Update needed|This version of the app is out of date. Please update it.|EXIT_APP", reported.get(3));
        assertEquals("Error|The portal could not be reached. Please try again later.|RETURN_TO_LOGIN", reported.get(4));
        assertEquals("Error|The portal could not complete the request.|RETURN_TO_LOGIN", reported.get(5));
    }
}
