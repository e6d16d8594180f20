/*
 * Posts a parameter string to an app page in a WebView, retries a failed load up to three times,
 * and tells an owner about success or final failure. loadAppPage stores the page and parameters,
 * enables JavaScript, installs the client and posts; the client's callbacks share mLoadFailed and
 * mRetries across one load. saveState and restoreState carry the POST parameters alongside the
 * WebView's own state. On a guide page, quick horizontal swipes become shiftGuide JavaScript calls
 * and still taps become clicks.
 */
package org.calribex.mobile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.apache.http.util.EncodingUtils;

public class AppWebView extends WebView {

    private static final int MAX_RETRIES = 3;

    private AppWebViewOwner mOwner;
    private String mAppPage;
    private String mPostParams;
    private int mRetries;
    private boolean mLoadFailed;

    public AppWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        int defaultBgcolor = context.getResources().getColor(R.color.app_bgcolor);
        // A non-empty MobileActivity.backgroundColor takes precedence over the resource color;
        // Color.parseColor throws on text it cannot parse.
        setBackgroundColor(MobileActivity.backgroundColor != null && !MobileActivity.backgroundColor.equals("") ? Color.parseColor(MobileActivity.backgroundColor) : defaultBgcolor);

        mRetries = 0;
    }

    public void loadAppPage(String appPage, String params) {
        // Stored for retries and for the one-argument overload, which posts whatever parameters
        // were last set here.
        mPostParams = params;
        loadAppPage(appPage);
    }

    public void loadAppPage(String appPage) {
        mAppPage = appPage;

        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);

        setClickable(true);
        setVerticalScrollBarEnabled(false);
        setWebViewClient(new AppWebViewClient());

        // The POST body is the parameter string's UTF-8 bytes; a page without parameters posts none.
        postUrl(mAppPage, EncodingUtils.getBytes(mPostParams != null ? mPostParams : "", "UTF-8"));
    }

    /**
     * Must be set before a load completes, since the client calls mOwner without a null check.
     */
    public void setOwner(AppWebViewOwner owner) {
        mOwner = owner;
    }

    @Override
    public WebBackForwardList saveState(Bundle outState) {
        // Saved under webviewPostParams so restoreState can put the parameters back; the page
        // history itself comes from the superclass.
        outState.putString("webviewPostParams", mPostParams);
        return super.saveState(outState);
    }

    @Override
    public WebBackForwardList restoreState(Bundle inState) {
        mPostParams = inState.getString("webviewPostParams");
        return super.restoreState(inState);
    }

    private class AppWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Cleared at each page start, including a retry's, so one earlier error does not block
            // a later success.
            mLoadFailed = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // A failed load finishes too; only a successful one resets the counter, so later
            // errors get a fresh set of retries, and tells the owner.
            if (mLoadFailed) {
                return;
            }
            mRetries = 0;
            mOwner.onAppWebViewLoaded();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            mLoadFailed = true;
            // The post-increment compares the old count, so errors seeing 0, 1 and 2 re-post the
            // same page and body, and the fourth error sees 3 and goes to the owner. Further
            // errors also go straight to the owner until a successful finish resets the count.
            if (mRetries++ < MAX_RETRIES) {
                postUrl(mAppPage, EncodingUtils.getBytes(mPostParams != null ? mPostParams : "", "UTF-8"));
            } else {
                mOwner.onAppWebViewError(errorCode, description);
            }
        }
    }

    public interface AppWebViewOwner {
        public void onAppWebViewLoaded();

        public void onAppWebViewError(int errorCode, String description);
    }

    /**
     * The down position and time feed the swipe test, and the last touch point and hasMoved feed
     * the tap test.
     */
    private boolean hasMoved = false;
    private float lastTouchX;
    private float lastTouchY;
    private float downXValue;
    private long downTime;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The superclass handles the event first so normal scrolling still works. Returning true
        // while clickable keeps the rest of the gesture coming to this view.
        final boolean ret = super.onTouchEvent(ev);
        GuiPage curPage = MobileActivity.pageStack != null && !MobileActivity.pageStack.isEmpty() ? MobileActivity.pageStack.peek() : null;
        if (curPage != null && isClickable() && (curPage.type == GuiPage.GUIDE)) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    lastTouchX = ev.getX();
                    lastTouchY = ev.getY();
                    downXValue = ev.getX();
                    downTime = ev.getEventTime();
                    this.hasMoved = false;
                }
                break;
                case MotionEvent.ACTION_MOVE: {
                    hasMoved = moved(ev);
                }
                break;
                case MotionEvent.ACTION_UP: {

                    // A swipe needs more than 100 px horizontally within 500 ms. For example, down
                    // at x=300 and up at x=150 after 200 ms gives xDiff 150 and calls
                    // shiftGuide(30); the opposite direction calls shiftGuide(-30).
                    int minDistance = 100;
                    float currentX = ev.getX();
                    long upTime = ev.getEventTime();
                    float xDiff = Math.abs(downXValue - currentX);
                    long longPressTime = upTime - downTime;
                    // Handle left to right screen swipe
                    if (downXValue < currentX && longPressTime < 500 && xDiff > minDistance) {
                        loadUrl("javascript:shiftGuide(-30)");
                    }

                    // Handle right to left screen swipe
                    if (downXValue > currentX && longPressTime < 500 && xDiff > minDistance) {
                        loadUrl("javascript:shiftGuide(30)");
                    }
                    // A tap counts only when the finger never strayed more than 10 px on either
                    // axis from where it went down.
                    if (!moved(ev))
                        this.performClick();
                }
                break;
                default:
                    break;
            }
        }
        return ret || isClickable();
    }

    /**
     * Once a MOVE sets hasMoved it stays true until the next DOWN, because this check ORs in the
     * old value.
     */
    private boolean moved(MotionEvent ev) {
        return hasMoved || (Math.abs(ev.getX() - lastTouchX) > 10 || Math.abs(ev.getY() - lastTouchY) > 10);
    }
}
