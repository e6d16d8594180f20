/*
 * Routes each URL the WebView would open through a background HTTP probe, which uses the response
 * code and content type to decide what happens next. The URL is shown in the WebView, fetched as
 * JSON through the application's Volley queue, or reported as a failure to the
 * AuthenticationListener. WebViewClientImpl intercepts navigation and passes it to checkAndLoad,
 * which starts a fresh URLContentTypeChecker thread; that thread calls back into directLoad or
 * getCode. Page start and finish events, and the probe's own start and end, are posted to the UI
 * thread as begin and end calls on the WebViewContainerListener.
 */
package com.midatia.calribex.player.launcher;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.exoplayer2.demo.DemoApplication;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewContainer {

    WebViewClientImpl webViewClient;

    private FrameLayout mDismissLayout;
    private boolean shouldDirectLoad = true;

    private WebView webView;

    private Activity activity = null;
    private AuthenticationListener mListener;

    /**
     * Installs the intercepting client, enables JavaScript, then clears history and cache; passing
     * true to clearCache also removes disk-cached files. dismissLayout may be null, which
     * directLoad checks for.
     */
    public WebViewContainer(Activity act, WebView webView, AuthenticationListener listener, WebViewContainerListener containerListener, FrameLayout dismissLayout) {
        activity = act;
        webViewClient = new WebViewClientImpl();
        this.webView = webView;
        mListener = listener;

        mDismissLayout = dismissLayout;

        webView.setWebViewClient(webViewClient);
        webView.getSettings().setJavaScriptEnabled(true);
        urlContentTypeChecker = new URLContentTypeChecker();
        webViewContainerListener = containerListener;

        webView.clearHistory();
        webView.clearCache(true);
    }

    /**
     * Posts to the UI thread because WebView calls must run there, while this is called from the
     * checker thread. Making the view visible again undoes the GONE set by the failure branch of
     * the probe.
     */
    public void directLoad(final String url) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                webView.setVisibility(View.VISIBLE);
                if (mDismissLayout != null) {
                    mDismissLayout.setVisibility(View.VISIBLE);
                }
                shouldDirectLoad = true;
                webView.loadUrl(url);
            }
        });
    }

    /**
     * Replaced on every checkAndLoad, since a Thread can be started only once.
     */
    URLContentTypeChecker urlContentTypeChecker = null;

    public class WebViewClientImpl extends WebViewClient {
        /**
         * Returning true stops the WebView from loading the URL itself; it is loaded only if the
         * probe later calls directLoad.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            checkAndLoad(url);
            return true;
        }

        /**
         * These also fire for pages loaded by directLoad, so the listener gets begin and end calls
         * from both the probe and the WebView.
         */
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            startLoadingUrl();
        }

        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            endLoadingUrl();
        }
    }

    /**
     * Annotated so page JavaScript can call it when this object is registered as a JavaScript
     * interface. It returns at once, and the network work runs on the new checker thread.
     */
    @JavascriptInterface
    public void checkAndLoad(final String url) {

        activity.runOnUiThread(new Runnable() {
            public void run() {
            }
        });

        shouldDirectLoad = false;
        urlContentTypeChecker = new URLContentTypeChecker();
        urlContentTypeChecker.checkUrl(url);
    }

    /**
     * Fetches the URL with Volley. On success, the raw response body goes to
     * onAuthorizationComplete. On error, the HTTP status goes to onFailedAuthorization, or -1 when
     * there is no network response, as on a timeout.
     */
    private void getCode(final String url) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
            }
        });

        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("URL", url);
                        JSONObject jsonobj;
                        try
                        {
                            jsonobj = new JSONObject(response);
                        }
                        catch(JSONException ex)
                        {}
                        mListener.onAuthorizationComplete(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        mListener.onFailedAuthorization(error.networkResponse != null ? error.networkResponse.statusCode : -1);
                    }
                }
        );
        // With the default multiplier of 1, each retry doubles the timeout: 30 s, then 60 s, 120 s
        // and 240 s, across up to 3 retries.
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);

        DemoApplication.getInstance().addToRequestQueue(stringRequest, "authorization_api");
    }


    class URLContentTypeChecker extends Thread {
        private String url = null;

        /**
         * Stores the URL before starting, so run sees it on the new thread.
         */
        public void checkUrl(String url) throws IllegalStateException {
            this.url = url;
            this.start();
        }


        @Override
        public void run() {
            // Begin and end are always paired, even when url is null or the probe throws.
            startLoadingUrl();
            if (url != null)
            {
                HttpURLConnection connection = null;
                try
                {
                    // openConnection does not connect; getContentType triggers the request.
                    // Redirects are followed by default, so a 302 shows up here only when it is
                    // not followed, as for a change of protocol.
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    String contentType = connection.getContentType();
                    // A missing Content-Type counts as HTML. Lowercasing lets "Text/HTML;
                    // charset=utf-8" match contains.
                    contentType = contentType == null ? "text/html" : contentType.toLowerCase();
                    final int responseCode = connection.getResponseCode();

                    Log.e("responseCode", " " +responseCode);

                    // For 200, 302 or 304, the content type decides the route: HTML loads in the
                    // WebView, JSON makes getCode fetch the same URL again, and any other type is
                    // only logged.
                    if (responseCode == HttpURLConnection.HTTP_OK ||
                            responseCode == HttpURLConnection.HTTP_MOVED_TEMP || // 302
                            responseCode == HttpURLConnection.HTTP_NOT_MODIFIED) { // 304

                        if (contentType.contains("text/html")) {
                            Log.e("contentType 1", " " +contentType);
                            Log.e("contentType-URL", " " +url);
                            directLoad(url);
                        } else if (contentType.contains("application/json")) {
                            Log.e("contentType", " " +contentType);
                            getCode(url);
                        } else {
                            Log.e("contentType", " " +contentType);
                        }
                    } else {
                        // check if the error code of the server indicates a loading error
                        if (400 <= responseCode && responseCode <= 599 &&
                                activity.getResources().getBoolean(R.bool.showLoginErrorText)) {
                            // For 4xx or 5xx with the showLoginErrorText flag on, the error page
                            // is shown and the failure code is reported from this thread.
                            directLoad(url);
                            mListener.onFailedAuthorization(responseCode);
                        } else {
                            // Otherwise, for example a 404 with the flag off, the WebView is
                            // hidden and 404 is reported on the UI thread.
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    webView.setVisibility(View.GONE);
                                    mListener.onFailedAuthorization(responseCode);
                                }
                            });
                        }
                    }
                }
                catch (Exception connectionStartEx)
                {
                    // Covers bad URLs, I/O errors and non-HTTP schemes, which fail the cast; all
                    // report -1, and the finally still disconnects.
                    Log.e("Exception : ", ""+connectionStartEx);
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            mListener.onFailedAuthorization(-1);
                        }
                    });
                }
                finally
                {
                    if (connection != null)
                    {
                        connection.disconnect();
                    }
                }
            }

            endLoadingUrl();
        }

    }

    /**
     * Posting keeps listener calls on the UI thread whether they come from the WebView client or
     * the checker thread.
     */
    private void startLoadingUrl() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webViewContainerListener.onUrlLoadBegin();
                }
            });
    }

    private void endLoadingUrl() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webViewContainerListener.onUrlLoadEnd();
                }
            });
    }

    interface WebViewContainerListener {
        void onUrlLoadBegin();

        void onUrlLoadEnd();
    }

    private WebViewContainerListener webViewContainerListener;

}
