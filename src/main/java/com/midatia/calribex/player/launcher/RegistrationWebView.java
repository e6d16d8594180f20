/*
 * Gives the parent container a listener of its own that reads the portal's answer and passes the
 * outcome to the caller's listener.
 */
package com.midatia.calribex.player.launcher;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the portal's registration page; the portal's JSON answer to it ends the registration
 * (onRegistrationComplete) or fails it with its status.
 */
public class RegistrationWebView extends AuthenticationWebView {

    public RegistrationWebView(Activity act, WebView webView, final AuthenticationListener listener, WebViewContainerListener containerListener, FrameLayout dismissLayout) {
        super(act, webView, new AuthenticationListener() {
            @Override
            public void onAuthorizationComplete(String json) {
                try {
                    // Status 0 means registered; any other status goes on as the failure code, and
                    // an answer that is not JSON or has no status fails with -1.
                    int status = new JSONObject(json).getInt("status");
                    if (status == 0) {
                        listener.onRegistrationComplete();
                    } else {
                        listener.onFailedAuthorization(status);
                    }
                } catch (JSONException e) {
                    listener.onFailedAuthorization(-1);
                }
            }

            @Override
            public void onRegistrationComplete() {
                // The other two callbacks are passed through unchanged.
                listener.onRegistrationComplete();
            }

            @Override
            public void onFailedAuthorization(int error) {
                listener.onFailedAuthorization(error);
            }
        }, containerListener, dismissLayout);
    }
}
