/*
 * Checks that the payment activity loads the URL passed in its trial_url extra, and that back
 * steps through the web view's history before anything else. The shadow WebView records no history
 * when pages load, so the test pushes each loaded URL itself, follows a link and then sends a back
 * key.
 */
package com.midatia.calribex.player.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest extends PortalTestBase {

    @Test
    public void trialPageShowsAndBackStepsThroughItsHistory() {
        String trialPage = PORTAL + "/trial.ashx?subscriber=sub-1001&provider=calribex";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentActivity.class).putExtra("trial_url", trialPage);
        PaymentActivity activity = Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
        // the shadow WebView keeps no history of its own: the test keeps it as a browser would
        WebView webView = activity.findViewById(R.id.webView1);
        waitUntil(() -> trialPage.equals(webView.getUrl()));
        shadowOf(webView).pushEntryToHistory(trialPage);

        String terms = PORTAL + "/trial_terms.ashx?subscriber=sub-1001&provider=calribex";
        followLink(webView, terms);
        waitUntil(() -> terms.equals(webView.getUrl()));
        shadowOf(webView).pushEntryToHistory(terms);

        // onKeyDown returns true when the web view consumes back by going back. One goBack call
        // and the trial URL as the current page show that it went back exactly one page.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(trialPage, webView.getUrl());
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
    }
}
