/*
 * Prepares a WebView for the app's pages and routes stream links to MobileActivity's video player.
 * Outside the layout editor, the constructor clears history and cache, enables JavaScript, keeps
 * the screen on, sets the background and installs the client. The client dismisses an optional
 * dialog when a page finishes, logs load errors, and loads every other link in this same view. On
 * a guide page, fast horizontal swipes shift the guide and still taps click.
 */
package org.calribex.mobile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CustomWebView extends WebView {
    private float lastTouchX;
    private float lastTouchY;
    private boolean hasMoved = false;

    private Dialog dialog;
    AlertDialog error;
    private MobileActivity ctx;

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode()) {
            this.clearHistory();
            this.clearCache(true);
            WebSettings settings = this.getSettings();
            settings.setJavaScriptEnabled(true);
            this.setKeepScreenOn(true);
            this.setVerticalScrollBarEnabled(false);
            this.setClickable(true);
            setDialog(null);
            int defaultBgcolor = context.getResources().getColor(R.color.app_bgcolor);
            setBackgroundColor(MobileActivity.backgroundColor != null && !MobileActivity.backgroundColor.equals("") ? Color.parseColor(MobileActivity.backgroundColor) : defaultBgcolor);

            this.setWebViewClient(new CustomWebViewClient());
        }
    }

    private class CustomWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // The dialog covers one load only: it is closed and dropped on the first page finish,
            // so a new one must be set for the next load.
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
            dialog = null;
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            // Errors are only logged; nothing is retried or reported.
            Log.e("ERROR", errorCode + "");
            Log.e("ERROR", description + "");
            Log.e("ERROR", failingUrl + "");

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            if (url.startsWith("rtsp") || url.endsWith(".m3u8") || url.endsWith(".xms")) {
                ((MobileActivity) getContext()).loadVideoActivity(url, Global.MediaPlayerType.MEDIA_PLAYER_TYPE_IPTV);
                return true;
            } else if (url.endsWith("mp4")) {
                ((MobileActivity) getContext()).loadVideoActivity(url, Global.MediaPlayerType.MEDIA_PLAYER_TYPE_VOD);
                return true;
            }
            // Returning true stops the default handling, so the URL is loaded only by this call,
            // inside this view.
            view.loadUrl(url);
            return true;
        }

    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        final boolean ret = super.onTouchEvent(ev);
        GuiPage curPage = MobileActivity.pageStack != null && !MobileActivity.pageStack.isEmpty() ? MobileActivity.pageStack.peek() : null;
        // Swipes need more than 100 px within 500 ms, and taps need no more than 10 px of travel
        // from the down point.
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
     * Set on DOWN and read on UP to measure the swipe's distance and duration.
     */
    long downTime;
    float downXValue;
    /**
     * Sticky: once a MOVE sets hasMoved, it stays true until the next DOWN.
     */
    private boolean moved(MotionEvent ev) {
        return hasMoved || (Math.abs(ev.getX() - lastTouchX) > 10 ||
                Math.abs(ev.getY() - lastTouchY) > 10);
    }

    /**
     * Takes a dialog to be closed when the next page finishes loading.
     */
    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }


    public void setContext(MobileActivity context) {
        this.ctx = context;
    }
}
