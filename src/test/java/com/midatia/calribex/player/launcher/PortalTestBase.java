package com.midatia.calribex.player.launcher;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.exoplayer2.demo.DemoApplication;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;

import portal.PortalStub;
import vod.HorizontalView;

/**
 * Starts the portal stand-in and lets the main looper run until the app's requests come back.
 * The app's HTTPS runs on the JDK's own TLS, as the stand-in's does.
 */
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class PortalTestBase {

    static final String PORTAL = "https://localhost:48443";
    static final String PARAMS = "&provider=calribex&login=1&device=8&deviceID=test&playerVersion=1&model=m&osVersion=1&network=wifi";

    @BeforeClass
    public static void startPortal() {
        PortalStub.startDefault();
    }

    /** The app's requests still on their way were the ended test's: their answers would land in the next one. */
    @After
    public void cancelTheAppsRequests() {
        DemoApplication.getInstance().getRequestQueue().cancelAll(request -> true);
    }

    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Clicks the view that shows the given text, as a user would. */
    static void clickText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            assertTrue(view.performClick());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clickText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** Clicks Login on a first screen and waits for the portal's sign-in page in its web view. */
    static WebView openSignInPage(InitializationActivity activity) {
        WebView webView = activity.findViewById(R.id.authWebView);
        clickText(activity.getWindow().getDecorView(), "Login");
        waitUntil(() -> shadowOf(webView).getLastLoadedUrl() != null);
        return webView;
    }

    /** Taps the row's item as a user would. */
    static void tap(HorizontalView row, int position) {
        assertTrue(((ViewGroup) row.getChildAt(0)).getChildAt(position).performClick());
    }

    /** Follows a link in the web view as the page would; the app handles it on its own threads. */
    static void followLink(WebView webView, String url) {
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    /** Waits for a dialog other than the loading one, and returns its message. */
    static String waitForDialogMessage() {
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Answers the parental code dialog on screen with the given code, and returns it. */
    static AlertDialog enterParentalCode(String code) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.enterPassword)).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    static JSONObject get(String path) throws Exception {
        try (InputStream in = new URL(PORTAL + path).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Signs in as the portal would let the app do, and stores the session the app keeps. */
    static void storeSession(String msisdn) throws Exception {
        String code = get("/api/v4/auth_code.ashx?provider=calribex&msisdn=" + msisdn).getJSONObject("data").getString("code");
        code = get("/api/v4/authorization.ashx?version=4&provider=calribex&code=" + code).getJSONObject("data").getString("code");
        JSONObject tokens = get("/api/v4/access.ashx?version=4&code=" + code + PARAMS).getJSONObject("data");
        JSONObject profile = get("/api/v4/profile.ashx?version=4&access=" + tokens.getString("access_token") + PARAMS).getJSONObject("data");
        DemoApplication app = DemoApplication.getInstance();
        app.storeTokens(tokens.getString("access_token"), tokens.getString("refresh_token"));
        app.setExpiryTime(tokens.getLong("expires_in"), System.currentTimeMillis() / 1000L);
        app.saveUsername(profile.getString("subscriber"));
        app.savePassword(profile.getString("password"));
    }
}
