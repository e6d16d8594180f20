package com.midatia.calribex.player.launcher;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * Shows a portal page in the given WebView; when the portal answers with JSON instead of a page,
 * the answer goes to onAuthorizationComplete.
 */
public class AuthenticationWebView extends WebViewContainer {

    public AuthenticationWebView(Activity act, WebView webView, AuthenticationListener listener, WebViewContainerListener containerListener, FrameLayout dismissLayout) {
        super(act, webView, listener, containerListener, dismissLayout);
    }

    public void startAuthentication(String url) {
        checkAndLoad(url);
    }
}
