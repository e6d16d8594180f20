/*
 * Robolectric tests for a few app views: AppWebView's POST of a page and what it reports to its
 * owner, FontAwesomeIcon's typeface, and CustomClickableSpan.clickify. The web view tests override
 * postUrl to record the URL and body instead of loading, attach an owner that records its events,
 * and fire page-finished and error callbacks by hand through the shadow's WebViewClient.
 */
package com.midatia.calribex.player.launcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.calribex.mobile.AppWebView;
import org.calribex.mobile.CustomClickableSpan;
import org.calribex.mobile.FontAwesomeIcon;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppViewsTest extends PortalTestBase {

    /** An app web view that keeps what it posts and what its owner is told. */
    private static AppWebView appWebView(List<String> posts, List<String> owner) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Overriding postUrl keeps the test off the network and turns each post into one recorded
        // string.
        AppWebView view = new AppWebView(activity, null) {
            @Override
            public void postUrl(String url, byte[] postData) {
                // The URL and decoded body are joined with a question mark so one string shows
                // both; a post with an empty body is recorded ending in a bare question mark.
                posts.add(url + "?" + new String(postData, StandardCharsets.UTF_8));
            }
        };
        view.setOwner(new AppWebView.AppWebViewOwner() {
            public void onAppWebViewLoaded() {
                owner.add("loaded");
            }

            public void onAppWebViewError(int errorCode, String description) {
                owner.add(errorCode + " " + description);
            }
        });
        return view;
    }

    @Test
    public void appWebViewPostsItsPageAndTellsItsOwner() {
        List<String> posts = new ArrayList<>();
        List<String> owner = new ArrayList<>();
        AppWebView view = appWebView(posts, owner);
        // Loading a page posts once, with the parameter string as the body.
        view.loadAppPage(PORTAL + "/privacy", "subscriber=sub-1001");
        assertEquals(List.of(PORTAL + "/privacy?subscriber=sub-1001"), posts);
        WebViewClient client = shadowOf(view).getWebViewClient();
        client.onPageFinished(view, PORTAL + "/privacy");
        assertEquals(List.of("loaded"), owner);
        // After four errors the post count is four, the first load plus three more, and the owner
        // hears of the error only once, after loaded.
        for (int i = 0; i < 4; i++) {
            client.onReceivedError(view, -2, "host lookup", PORTAL + "/privacy");
        }
        assertEquals(4, posts.size());
        assertEquals(List.of("loaded", "-2 host lookup"), owner);
    }

    @Test
    public void appWebViewPostsAPageWithoutParametersAndReportsItsFailedLoads() {
        List<String> posts = new ArrayList<>();
        List<String> owner = new ArrayList<>();
        AppWebView view = appWebView(posts, owner);
        view.loadAppPage(PORTAL + "/policy");
        WebViewClient client = shadowOf(view).getWebViewClient();
        // a failed load finishes too
        for (int i = 0; i < 4; i++) {
            // Each error is followed by onPageFinished, yet the owner must get only the error and
            // never loaded for these failed loads.
            client.onReceivedError(view, -2, "host lookup", PORTAL + "/policy");
            client.onPageFinished(view, PORTAL + "/policy");
        }
        // Again there are four posts in all, and the first one has an empty body.
        assertEquals(4, posts.size());
        assertEquals(PORTAL + "/policy?", posts.get(0));
        assertEquals(List.of("-2 host lookup"), owner);
    }

    @Test
    public void iconsUseTheBundledFont() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Typeface font = new FontAwesomeIcon(activity).getTypeface();
        assertNotNull(font);
        // Differing from Typeface.DEFAULT shows that a font was loaded rather than the fallback,
        // and the family name shows that it came from a font description.
        assertNotSame(Typeface.DEFAULT, font);
        assertNotNull(shadowOf(font).getFontDescription().getFamilyName());
    }

    @Test
    public void clickifyMakesPartOfATextClickable() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView text = new TextView(activity);
        text.setText("Read the terms of use");
        List<String> clicks = new ArrayList<>();
        CustomClickableSpan.clickify(text, "terms", () -> clicks.add("terms"));
        ClickableSpan[] spans = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, spans.length);
        // In "Read the terms of use", "terms" starts at offset 9 ("Read " takes 0 to 4 and "the "
        // takes 5 to 8), so the single span must start there.
        assertEquals(9, ((Spanned) text.getText()).getSpanStart(spans[0]));
        // Calling onClick directly must run the callback given to clickify exactly once.
        spans[0].onClick(text);
        assertArrayEquals(new Object[]{"terms"}, clicks.toArray());
    }
}
