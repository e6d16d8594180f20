/*
 * Keeps a signed-in session's portal data current from the background by refreshing the access
 * token before it expires and then fetching bundles, profile, player settings and trial status,
 * each gated by its own last-run timestamp (epoch seconds kept on the application object) and a
 * 30-minute staleness rule. Every trigger funnels into startBundlesSyncingTask: one pass in
 * onCreate, a Timer task every 10 seconds after a FOREGROUND event, and a Handler loop every 20
 * minutes after START_SCHEDULE, with lifecycle events arriving through LifeCycleReceiver once
 * onStartCommand registers it. A non-zero API status goes to ApiErrorHandler, which may refresh
 * the token and call back a listener that retries with a counter starting at 3. Errors reach the
 * screen through the ERRROR_DIALOG broadcast sent from onError. The did*CalledFirstTime flags are
 * shared state that force a call on the next pass.
 */
package com.midatia.calribex.player.launcher;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.exoplayer2.demo.DemoApplication;
import com.google.gson.Gson;
import com.swrve.sdk.SwrveSDK;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.calribex.Apis;
import org.calribex.mobile.Global;
import org.calribex.mobile.MobileActivity;
import org.calribex.mobile.User;

import playersettings.PlayerSettings;

import splash.LifeCycleReceiver;

public class BundleSyncingService extends Service implements LifeCycleReceiver.StateChangeListener, ApiErrorHandler.ApiErrorHandlerListener {

    /**
     * Created in onCreate with no looper argument, so it posts to the thread that created the
     * service; it only runs mStatusChecker.
     */
    Handler handler;
    private String TAG = BundleSyncingService.class.getSimpleName();
    /**
     * Volley request tags; onStateChange and startBundlesSyncingTask pass them to
     * cancelPendingRequests to drop in-flight bundle and splash requests.
     */
    private static final String BUNDLESREQUEST = "org.calribex.volley.bundlesRequest";
    private static final String SPLASHREQUEST = "org.calribex.volley.splashRequest";
    LifeCycleReceiver lifeCycleReceiver;
    public static String FLAG = "FLAG";
    String linkId = "linkId";
    /**
     * Holds the most recent dialog from showErrorDialog; a newer dialog replaces the reference
     * without dismissing the older one.
     */
    AlertDialog mAlertDialog;
    /**
     * Intent action of the global broadcast that onError sends with the title, message and action
     * extras.
     */
    public static final String ERRROR_DIALOG = "com.midatia.calribex.com.midatia.errorDialog";

    /**
     * A java.util.Timer cannot take new tasks once cancelled, so onStateChange swaps in fresh
     * instances after each cancel.
     */
    Timer refreshTokenTimer = new Timer();
    Timer bundletimer = new Timer();
    Messenger mMessenger;
    /**
     * False means the next pass fetches bundles whatever the timestamp says; it is cleared on
     * token refresh, on return from background, on a subscribed-bundles network error and in
     * onDestroy.
     */
    boolean didBundleCalledFirstTime = false;
    /**
     * These three work the other way round from didBundleCalledFirstTime: true forces the call and
     * the pass sets them back to false. They start false, so on the very first pass profile,
     * settings and trial run only if their stored timestamps are non-zero and stale.
     */
    boolean didSettingCalledFirstTime = false;
    boolean didTrialCalledFirstTime = false;
    boolean didProfileCalledFirstTime = false;
    /**
     * Set by the BACKGROUND event and read by the next FOREGROUND event to decide whether to force
     * every fetch.
     */
    boolean background = false;

    @Override
    public void onStateChange(int status) {
        // Any status other than these three cases is ignored.
        switch (status) {
            case LifeCycleReceiver.FOREGROUND:
            {
                // Back from background: force bundles and the three other fetches on the next
                // pass, which the new timer runs about 1 second later.
                if (background)
                {
                    didBundleCalledFirstTime = false;
                    didSettingCalledFirstTime = true;
                    didTrialCalledFirstTime = true;
                    didProfileCalledFirstTime = true;
                    background = false;
                }
                Log.e("app is ", "in foreground");
                // Both timers are cancelled and recreated, because scheduling on a cancelled Timer
                // throws IllegalStateException.
                refreshTokenTimer.cancel();
                bundletimer.cancel();
                refreshTokenTimer = new Timer();
                bundletimer = new Timer();
                // Runs on the Timer's own thread. Most ticks find every gate closed and send
                // nothing, so the 10-second rate mostly re-checks the timestamps.
                refreshTokenTimer.schedule(new RefreshTokenTask(), 1 * 1000, 10 * 1000);//refresh token request>  every 10 sec  in forground
            }
            break;
            case LifeCycleReceiver.BACKGROUND:
            {
                Log.e(TAG, "onStateChange: BACKGROUND");
                Log.e("app is ", "in background");
                // The 10-second timer is not cancelled here; it keeps ticking until the next
                // FOREGROUND replaces it or onDestroy cancels it.
                background = true;

                DemoApplication.getInstance().cancelPendingRequests(SPLASHREQUEST);
                DemoApplication.getInstance().cancelPendingRequests(BUNDLESREQUEST);
                // Stops the 20-minute loop; START_SCHEDULE has to arrive again to restart it.
                if (handler != null && mStatusChecker != null ) {
                    handler.removeCallbacks(mStatusChecker);
                }
            }
            break;
            case LifeCycleReceiver.START_SCHEDULE:
            {
                // Starts the 20-minute loop 100 ms from now; each run of mStatusChecker then
                // queues the next one.
                handler.postDelayed(mStatusChecker, 1 * 100);//bundle scheduling
            }
            break;
        }
    }

    @Override
    public void onError(String title, String msg, PortalApiActionOnError action) {
        // Turns an ApiErrorHandler report into a broadcast; the action enum travels as its
        // String.valueOf text, so a receiver has to match on that text.
        Intent intent = new Intent(ERRROR_DIALOG);
        intent.putExtra("title", title);
        intent.putExtra("message", msg);
        intent.putExtra("action", String.valueOf(action));

        Log.e("SENT_BROADCAST ", title + " msg " + msg + " action " + action);
        sendBroadcast(intent);

    }

    /**
     * Bound clients get a Messenger backed by this handler, but handleMessage has an empty body,
     * so incoming messages have no effect.
     */
    static class IncomingHandler extends Handler {
        private Context applicationContext;

        IncomingHandler(Context context) {
            // Keeps only the application context, so the handler holds no reference to the service
            // instance.
            applicationContext = context.getApplicationContext();
        }

        @Override
        public void handleMessage(Message msg) {

        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        Toast.makeText(getApplicationContext(), "binding", Toast.LENGTH_SHORT).show();
        // Each bind builds a new Messenger and handler, and mMessenger points at the latest one.
        mMessenger = new Messenger(new IncomingHandler(this));
        return mMessenger.getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "ServiceOnCreate");

        // Created here but registered only in onStartCommand, so no lifecycle events arrive before
        // the first start command.
        lifeCycleReceiver = new LifeCycleReceiver();
        handler = new Handler();

        // First pass on the creating thread. With didBundleCalledFirstTime still false, bundles
        // are always requested here, as long as a stored token exists.
        startBundlesSyncingTask();
    }

    /**
     * Timer callback for the 10-second foreground schedule; each run does one full pass on the
     * Timer thread, and the network calls themselves go onto the Volley queue.
     */
    private class RefreshTokenTask extends TimerTask {
        public void run() {
            startBundlesSyncingTask();
        }
    }


    private void startBundlesSyncingTask() {

        // The token refresh only queues a request, so the bundle fetch forced just below still
        // uses the token stored now; refreshAccessToken's success handler runs another pass
        // afterwards.
        if (isTimeToRefreshToken()) {
            refreshAccessToken();
            didBundleCalledFirstTime = false;
        }

        // Fires when more than 30 minutes have passed since the last bundle fetch, or when the
        // flag has been cleared.
        if (isTimeToRefreshBundle() || !didBundleCalledFirstTime) {
            didBundleCalledFirstTime = true;
            //Cancel any previous request
            DemoApplication.getInstance().cancelPendingRequests(SPLASHREQUEST);
            DemoApplication.getInstance().cancelPendingRequests(BUNDLESREQUEST);
            // The timestamp is written before the request completes, so a failed fetch waits
            // another 30 minutes unless something clears didBundleCalledFirstTime.
            DemoApplication.getInstance().setlastTime_bundles(System.currentTimeMillis() / 1000);
            // The last argument is the retry budget: each token refresh triggered by an error
            // status spends one, giving up to 3 retries after the first request.
            checkBundles(DemoApplication.getInstance().getAccessToken(), DemoApplication.getInstance().getUsername(), 3);
        }
        // The forcing flag is consumed before the request, so a forced profile fetch happens once
        // per return from background.
        if (isTimeToRefreshProfile() || didProfileCalledFirstTime) {
            didProfileCalledFirstTime = false;
            DemoApplication.getInstance().setlastTime_profile((System.currentTimeMillis() / 1000));
            profileTask(DemoApplication.getInstance().getAccessToken(), DemoApplication.getInstance().getRefreshToken(), 3);

        }

        if (isTimeToRefreshBundlePlayer() || didSettingCalledFirstTime) {
            didSettingCalledFirstTime = false;
            DemoApplication.getInstance().setlastTime_player(System.currentTimeMillis() / 1000);
            Log.e("enter in ", "getplayer service api");
            // getPlayerSettings takes the username before the token, the reverse of the other
            // fetch methods.
            getPlayerSettings(DemoApplication.getInstance().getUsername(),DemoApplication.getInstance().getAccessToken(),  3);

        }

        if (isTimeToRefreshTrial() || didTrialCalledFirstTime) {
            didTrialCalledFirstTime = false;

            // Reads the trial subscriber name from the global user rather than the application's
            // stored username used by the bundle and settings calls.
            User user = Global.getUser();
            DemoApplication.getInstance().setlastTime_trial(System.currentTimeMillis() / 1000);
            trialsApiTask(DemoApplication.getInstance().getAccessToken(), user.getServerUsername(),  3);
        }
    }


    private boolean isTimeToRefreshToken() {
        Log.e("enter", "is time to refreshtoken");
        //refresh token
        long currentTime = System.currentTimeMillis() / (1000 * 60);  //per seconds =  1000   ,  1min= 1000*60
        long lastTime = DemoApplication.getInstance().getLastTime() / 60;

        long expiryTime = DemoApplication.getInstance().getExpiryTime();

        Log.e("TIME", "current    : " + currentTime);
        Log.e("TIME", "lastTime   : " + lastTime);
        Log.e("TIME", "expiryTime : " + expiryTime);

        // Refresh once the gap exceeds the token lifetime minus 5 minutes. For example, expiryTime
        // 3600 gives 60 - 5 = 55, so a 56-minute gap returns true. With expiryTime below 300 the
        // threshold drops to zero or lower, e.g. 0 gives -5, and any non-negative gap returns
        // true.
        if (currentTime - lastTime > ((expiryTime / 60) - 5)) { //if time greater than exp time -5 => we refresh the access token
            return true;
        }
        return false;
    }

    private boolean isTimeToRefreshBundle() {

        //bundle refresh
        long curr_bundletime = System.currentTimeMillis() / (1000 * 60);//1000*60  for min
        long lastTime_Bundles = DemoApplication.getInstance().getLastTimeBundles() / 60;

        Log.e("TIME", "current    : " + curr_bundletime);
        Log.e("TIME", "lastTime   : " + lastTime_Bundles);

        // Zero means no bundle fetch has been recorded yet; the first fetch is driven by
        // didBundleCalledFirstTime instead of by elapsed time.
        if (lastTime_Bundles == 0)
            return false;

        // Whole-minute difference must exceed 30: last fetch at minute 1000 and now 1030 gives
        // false, 1031 gives true.
        if (curr_bundletime - lastTime_Bundles > 30) //if current -last > 30 min then we refresh the bundle
        {
            //bundles time expired))
            return true;

        }
        return false;
    }

    /**
     * Same 30-minute rule against the player-settings timestamp; a zero timestamp leaves
     * didSettingCalledFirstTime as the only trigger.
     */
    private boolean isTimeToRefreshBundlePlayer() {

        long curr_bundletime = System.currentTimeMillis() / (1000 * 60);//1000*60  for min
        long lastTime_Bundles = DemoApplication.getInstance().getLastTimePlayer() / 60;

        Log.e("TIME", "current_time_player    : " + curr_bundletime);
        Log.e("TIME", "lastTime_player   : " + lastTime_Bundles);

        if (lastTime_Bundles == 0)
            return false;

        if (curr_bundletime - lastTime_Bundles > 30) //if current -last > 30 min then we refresh the bundle
        {
            //bundles time expired))
            return true;

        }
        return false;
    }

    /**
     * Same 30-minute rule against the trial timestamp; a zero timestamp leaves
     * didTrialCalledFirstTime as the only trigger.
     */
    private boolean isTimeToRefreshTrial() {

        long curr_bundletime = System.currentTimeMillis() / (1000 * 60);//1000*60  for min
        long lastTime_Bundles = DemoApplication.getInstance().getLastTimeTrial() / 60;

        Log.e("TIME", "current_time_trial    : " + curr_bundletime);
        Log.e("TIME", "lastTime_trial   : " + lastTime_Bundles);

        if (lastTime_Bundles == 0)
            return false;

        if (curr_bundletime - lastTime_Bundles > 30) //if current -last > 30 min then we refresh the bundle
        {
            //bundles time expired))
            return true;

        }
        return false;
    }

    /**
     * Same 30-minute rule against the profile timestamp; a zero timestamp leaves
     * didProfileCalledFirstTime as the only trigger.
     */
    private boolean isTimeToRefreshProfile() {

        long curr_bundletime = System.currentTimeMillis() / (1000 * 60);//1000*60  for min
        long lastTime_Bundles = DemoApplication.getInstance().getLastTimeProfile() / 60;

        Log.e("TIME", "current_time_profile    : " + curr_bundletime);
        Log.e("TIME", "lastTime_profile   : " + lastTime_Bundles);

        if (lastTime_Bundles == 0)
            return false;

        if (curr_bundletime - lastTime_Bundles > 30) //if current -last > 30 min then we refresh the bundle
        {
            //bundles time expired))
            return true;

        }
        return false;
    }

    void refreshAccessToken() {
        String RefreshToken = DemoApplication.getInstance().getRefreshToken();
        // Without a refresh token nothing is sent, so the expiry gate stays open and the check
        // repeats on every later pass.
        if (RefreshToken == null || RefreshToken.trim().isEmpty()) {
            Log.e("refreshTokenSkipped", "true");
            return;
        }

        Log.e("refreshTokenSkipped", "false");

        // Integer.parseInt throws NumberFormatException if the deviceID resource is not numeric,
        // and that aborts the whole pass that called this.
        String url = "https://" + getString(R.string.portalHostname) + getString(R.string.refresh_api_v4) + "&provider=" +
                getString(R.string.provider) + "&refresh=" + RefreshToken + "&login=1" +
                "&device=" + Integer.parseInt(getString(R.string.deviceID)) +
                "&deviceID=" + DemoApplication.id(BundleSyncingService.this) +
                "&playerVersion=" + getString(R.string.version_code) +
                "&model=" + Build.MODEL + "&osVersion=" + Build.VERSION.RELEASE +
                "&network="+ MobileActivity.NETWORK;


        Response.Listener mListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject object = null;
                try {
                    object = new JSONObject(response);
                    // Only status 0 updates anything. Other statuses, JSON errors and network
                    // errors are all dropped, so the next pass simply tries again.
                    if (object.getInt("status") == 0) {
                        JSONObject data = object.getJSONObject("data");

                        String Token = data.getString("access_token");

                        DemoApplication.getInstance().saveAccessToken(Token);
                        // Stores the lifetime in seconds together with the current epoch second;
                        // isTimeToRefreshToken divides both stored values by 60.
                        DemoApplication.getInstance().setExpiryTime(data.getLong("expires_in"), System.currentTimeMillis() / 1000);


                        // A fresh pass with the new token; the token gate should now be closed, so
                        // it only sends the fetches whose own gates are open.
                        startBundlesSyncingTask();


                    }
                } catch (JSONException e) {

                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };

        StringRequest request;
        request = new StringRequest(url,
                mListener, errorListener);

        // Volley waits 30 seconds first and retries up to 3 times, growing the timeout by the
        // default backoff multiplier on each retry.
        int socketTimeout = 30000;//30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(policy);

        DemoApplication.getInstance().addToRequestQueue(request);

    }

    void checkBundles(final String token, final String username, final int shouldCallRefresh) {
        // An empty token returns before any request, so neither the splash message nor subscribed
        // bundles are fetched in that case.
        if (token == null || token.trim().isEmpty()) {
            Log.e("bundleSyncSkipped", "true");
            return;
        }

        Log.e("bundleSyncSkipped", "false");

        String url = "https://" + getString(R.string.portalHostname) + getString(R.string.bundles_api_v4) + "&provider="
                + getString(R.string.provider) + "&access=" + token + "&subscriber=" + username + "&login=1" +
                "&device=" + Integer.parseInt(getString(R.string.deviceID)) +
                "&deviceID=" + DemoApplication.id(BundleSyncingService.this) +
                "&playerVersion=" + getString(R.string.version_code) +
                "&model=" + Build.MODEL + "&osVersion=" + Build.VERSION.RELEASE +
                "&network="+ MobileActivity.NETWORK;

        // Only spaces are escaped; every other character in the query goes out as concatenated.
        StringRequest request = new StringRequest(url.replace(" ", "%20"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject object = new JSONObject(response);

                    if (object.getInt("status") == 0) {
                        //status = 0 bundle are loaded
                        /**get splash message */
                        getSplashMessage();
                        // Uses the token stored on the application at response time rather than
                        // the token parameter, so a refresh in between is picked up.
                        subscribedBundlesTask(DemoApplication.getInstance().getAccessToken(), Global.getUser().getServerUsername(),3);

                    } else {
                        // let the error handler refresh the token and retry while attempts remain
                        Log.e("enter in check bundles", "11");
                        // The retry listener is passed only while the budget is above zero: a call
                        // with 3 retries with 2, then 1, then 0, and the call made with 0 passes
                        // null, so there are at most four requests in total.
                        ApiErrorHandler.onErrorOccured(getApplicationContext(), object.getInt("status"),
                                shouldCallRefresh > 0? new RefreshTokenApi.RefreshTokenApiListener() {
                                    @Override
                                    public void onSuccess(String accessToken, String refreshToken) {
                                        Log.e("check ", "bundles times");
                                        checkBundles(accessToken, username,shouldCallRefresh-1);
                                    }

                                    @Override
                                    public void onError(int errorCode) {
                                        // A failed token refresh is reported with a null listener,
                                        // which ends the retry chain.
                                        ApiErrorHandler.onErrorOccured(getApplicationContext(), errorCode, null, BundleSyncingService.this);
                                    }
                                }: null, BundleSyncingService.this);
                    }
                } catch (Exception exp) {
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The splash message is still requested after a transport failure of the bundle
                // call.
                getSplashMessage();
                // Only HTTP responses with a status other than 200, 302, 0 and 304 are reported;
                // timeouts or connection failures with no networkResponse are dropped. A 401 is
                // reported, a 304 is not.
                if (error != null && error.networkResponse != null && error.networkResponse.statusCode != 200
                        && error.networkResponse.statusCode != 302 && error.networkResponse.statusCode != 0 && error.networkResponse.statusCode != 304) {
                    ApiErrorHandler.onErrorOccured(getApplicationContext(), error.networkResponse.statusCode, null, BundleSyncingService.this);
                }
            }
        });

        int socketTimeout = 30000;//30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(policy);
        // Tagged so the BACKGROUND event and the next forced bundle fetch can cancel it while it
        // is still pending.
        DemoApplication.getInstance().addToRequestQueue(request, BUNDLESREQUEST);
    }//End checkBundles();

    public void getSplashMessage() {

        // The password is URI-encoded before it goes into the query, while the username is only
        // covered by the later space replacement.
        String password = Uri.encode(Global.getUser().getServerPassword());
        String url = Apis.splashMessageUrl + "&subscriber=" + Global.getUser().getServerUsername() + "&password="
                + password + "&provider=" + Global.getProvider();

        StringRequest request = new StringRequest(url.replace(" ", "%20"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject object = new JSONObject(response);

                    // Status 0 hands the raw JSON to MobileActivity through a local broadcast; 31,
                    // 32, 33 and 158 open a dialog, and any other status is dropped.
                    if (object.getInt("status") == 0) {
                        Intent intent = new Intent(MobileActivity.SHOWSPLASHMESSAGE);
                        intent.putExtra(MobileActivity.SPLASHMESSAGE, response);
                        LocalBroadcastManager.getInstance(BundleSyncingService.this).sendBroadcast(intent);
                    } else if (object.getInt("status") == 31) {
                        showErrorDialog(getString(R.string.error_title_invalid_isp), getString(R.string.error_splashscreen_31));

                    } else if (object.getInt("status") == 32) {
                        showErrorDialog(getString(R.string.error_title_invalid_subscriber), getString(R.string.error_splashscreen_32));

                    } else if (object.getInt("status") == 33) {
                        showErrorDialog(getString(R.string.error_title_invalid_password), getString(R.string.error_splashscreen_33));
                    } else if (object.getInt("status") == 158) {
                        showErrorDialog(getString(R.string.error_title_invalid_market), getString(R.string.error_splashscreen_158));
                    }
                } catch (Exception exp) {
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null && error.networkResponse != null && error.networkResponse.statusCode != 200
                        && error.networkResponse.statusCode != 302 && error.networkResponse.statusCode != 0 && error.networkResponse.statusCode != 304) {
                    ApiErrorHandler.onErrorOccured(getApplicationContext(), error.networkResponse.statusCode, null, BundleSyncingService.this);
                }
            }
        });

        int socketTimeout = 30000;//30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(policy);
        // Tagged SPLASHREQUEST, so a later bundle fetch or the BACKGROUND event cancels it if it
        // is still pending.
        DemoApplication.getInstance().addToRequestQueue(request, SPLASHREQUEST);
    }
    /**
     * Subscribed bundles Task
     */
    void subscribedBundlesTask(final String access_token, final String subscriber,final int shouldCallRefresh) {

        Log.e("enter ", "in subscribe service");

        // Same request shape as checkBundles, with the encoded password added to the query.
        String password = Uri.encode(Global.getUser().getServerPassword());
        String url = "https://" + getString(R.string.portalHostname) + getString(R.string.subscribed_bundles_api_v4) + "&provider="
                + getString(R.string.provider) + "&access=" + access_token + "&subscriber=" + subscriber + "&password="
                + password + "&login=1" +
                "&device=" + Integer.parseInt(getString(R.string.deviceID)) +
                "&deviceID=" + DemoApplication.id(BundleSyncingService.this) +
                "&playerVersion=" + getString(R.string.version_code) +
                "&model=" + Build.MODEL + "&osVersion=" + Build.VERSION.RELEASE +
                "&network="+ MobileActivity.NETWORK;

        StringRequest request = new StringRequest(url.replace(" ", "%20"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("SubscribedBundle", response);

                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("status") == 0) {
                        JSONObject objectData = object.getJSONObject("data");

                        Map<String,String> messageFields = new HashMap<String, String>();
                        // Sends the subscriber's plan_id to SwrveSDK as a user property; a
                        // response without plan_id throws JSONException, which the empty catch
                        // swallows.
                        messageFields.put("plan_id", objectData.getString("plan_id"));
                        SwrveSDK.userUpdate(messageFields);

                        // Marks bundles as done; the flag was already set when the pass started
                        // the fetch, so this mainly keeps it true after the refresh-and-retry
                        // path.
                        didBundleCalledFirstTime = true;

                    }else {
                        Log.e("enter in ", "subscribe bundle 11");
                        ApiErrorHandler.onErrorOccured(getApplicationContext(), object.getInt("status"),
                                shouldCallRefresh > 0? new RefreshTokenApi.RefreshTokenApiListener() {
                            @Override
                            public void onSuccess(String accessToken, String refreshToken) {
                                Log.e("subscriber","times");
                                    subscribedBundlesTask(accessToken, subscriber,shouldCallRefresh-1);

                            }

                            @Override
                            public void onError(int errorCode) {
                                ApiErrorHandler.onErrorOccured(getApplicationContext(), errorCode, null, BundleSyncingService.this);
                            }
                        }: null, BundleSyncingService.this);
                    }
                } catch (Exception exp) {
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A transport failure clears the flag, so the next 10-second tick fetches bundles
                // again instead of waiting 30 minutes.
                didBundleCalledFirstTime = false;
                if (error != null && error.networkResponse != null && error.networkResponse.statusCode != 200
                        && error.networkResponse.statusCode != 302 && error.networkResponse.statusCode != 0 && error.networkResponse.statusCode != 304) {
                    ApiErrorHandler.onErrorOccured(getApplicationContext(), error.networkResponse.statusCode, null, BundleSyncingService.this);
                }
            }
        });

        int socketTimeout = 30000;//30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(policy);
        DemoApplication.getInstance().addToRequestQueue(request);

    }


    /**bundle scheduling*/
    Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            // The finally block re-posts even if the pass throws, so one failing pass does not
            // stop the 20-minute loop.
            try {
                startBundlesSyncingTask();
            } finally {
                handler.postDelayed(mStatusChecker, 20 * 60 * 1000); //runs again every 20 min
            }
        }
    };



    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Registers on every start command and attaches this service as the listener; START_STICKY
        // asks the system to recreate the service if it is killed.
        registerReceiver(lifeCycleReceiver, new IntentFilter(LifeCycleReceiver.ACTION));
        lifeCycleReceiver.setStateChangeListener(this);

        return START_STICKY;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Both timers and the Handler loop are stopped so no pass runs after destruction.
        didBundleCalledFirstTime = false;
        refreshTokenTimer.cancel();
        bundletimer.cancel();
        handler.removeCallbacks(mStatusChecker);
        // unregisterReceiver throws IllegalArgumentException when the receiver was never
        // registered, for example if onStartCommand never ran. The catch covers that, but it also
        // skips unsetStateChangeListener in that case.
        try {
            unregisterReceiver(lifeCycleReceiver);
            lifeCycleReceiver.unsetStateChangeListener();
        }catch (Exception exo){}
    }

    private void showErrorDialog(String title, String msg) {
        // a service has no window of its own: the dialog shows on the main screen
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MobileActivity.ctx);

        // set title
        alertDialogBuilder.setTitle(title);

        // set dialog message
        alertDialogBuilder
                .setMessage(msg)
                .setCancelable(true)
                .setPositiveButton(R.string.error_dialog_confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                // After closing the dialog, the web cookies are cleared: sync
                                // first, drop session cookies, switch acceptance off while
                                // removing all cookies, then switch it back on.
                                dialog.cancel();

                                CookieSyncManager.createInstance(BundleSyncingService.this).sync();
                                CookieManager cookieManager = CookieManager.getInstance();
                                cookieManager.removeSessionCookie();
                                cookieManager.setAcceptCookie(false);
                                cookieManager.removeAllCookie();
                                cookieManager.setAcceptCookie(true);
                            }
                        });

        // create and show run on the thread that delivered the Volley response, and need
        // MobileActivity.ctx to be a live activity for the window to attach.
        mAlertDialog = alertDialogBuilder.create();
        mAlertDialog.show();
    }

    void trialsApiTask(final String access_token, final String subscriber,final int shouldCallRefresh) {
        Log.e("trial service", "api");

        String url = "https://" + getString(R.string.portalHostname) + getString(R.string.trials_api_v4) + "&provider="
                + getString(R.string.provider) + "&access=" + access_token + "&subscriber=" + subscriber + "&login=1" +
                "&device=" + Integer.parseInt(getString(R.string.deviceID)) +
                "&deviceID=" + DemoApplication.id(BundleSyncingService.this) +
                "&playerVersion=" + getString(R.string.version_code) +
                "&model=" + Build.MODEL + "&osVersion=" + Build.VERSION.RELEASE +
                "&network=" + MobileActivity.NETWORK;

        StringRequest request = new StringRequest(url.replace(" ", "%20"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);

                   // Global is initialised before the status check, so it runs for error responses
                   // too.
                   Global.initialize(BundleSyncingService.this);
                    if (object.getInt("status") == 0) {


                        JSONObject objectData = object.getJSONObject("data");
                        boolean bool = objectData.getBoolean("showTrialPage");
                        // Entitlement is the inverse of showTrialPage: true marks the user as not
                        // entitled and opens the trial page.
                        DemoApplication.getInstance().setEntitled(!bool);

                        if (bool) {
                            Intent intent = new Intent(BundleSyncingService.this, PaymentActivity.class);
                            intent.putExtra("trial_url", objectData.getString("trialPage"));
                            // NEW_TASK is required because the activity is started from a service
                            // context rather than from an activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }

                    } else {

                        Log.e("enter trial", "api");
                        // Same retry chain as checkBundles; a successful refresh re-runs this call
                        // with the new token and one less retry.
                        ApiErrorHandler.onErrorOccured(getApplicationContext(), object.getInt("status"),
                                shouldCallRefresh > 0? new RefreshTokenApi.RefreshTokenApiListener() {
                                    @Override
                                    public void onSuccess(String accessToken, String refreshToken) {
                                        trialsApiTask(accessToken, subscriber,shouldCallRefresh-1);
                                    }

                                    @Override
                                    public void onError(int errorCode) {
                                        ApiErrorHandler.onErrorOccured(getApplicationContext(), errorCode, null, BundleSyncingService.this);
                                    }
                                }: null, BundleSyncingService.this);
                    }

                } catch (JSONException exp) {
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null && error.networkResponse != null && error.networkResponse.statusCode != 200
                        && error.networkResponse.statusCode != 302 && error.networkResponse.statusCode != 0 && error.networkResponse.statusCode != 304) {
                    ApiErrorHandler.onErrorOccured(getApplicationContext(), error.networkResponse.statusCode, null, BundleSyncingService.this);
                }
            }
        });

        int socketTimeout = 30000;//30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(policy);
        DemoApplication.getInstance().addToRequestQueue(request);
    }

    void getPlayerSettings(final String subscriber,final String access_token, final int shouldCallRefresh) {

        Log.e("enter  : ","in playersetting service");

        String url = "https://" + getString(R.string.portalHostname) + getString(R.string.player_settings_api_v4) + "&provider="
                + getString(R.string.provider ) + "&access=" + access_token + "&subscriber=" + subscriber + "&login=1" +
                "&device=" + Integer.parseInt(getString(R.string.deviceID)) +
                "&deviceID=" + DemoApplication.id(BundleSyncingService.this) +
                "&playerVersion=" + getString(R.string.version_code) +
                "&model=" + Build.MODEL + "&osVersion=" + Build.VERSION.RELEASE +
                "&network="+ MobileActivity.NETWORK;

        StringRequest request = new StringRequest(url.replace(" ", "%20"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Gson maps the whole response onto PlayerSettings; malformed JSON throws, and
                    // the catch below only logs it.
                    PlayerSettings playerSettings = new Gson().fromJson(response, PlayerSettings.class);
                    Log.e(TAG, "onResponse: " + playerSettings);
                    int status = playerSettings.getStatus();

                    // Status 0 alone is not enough: the data and its ui part must both be present,
                    // otherwise the response goes down the error path with its status, which may
                    // itself be 0.
                    if (status == 0 && playerSettings.getData() != null && playerSettings.getData().getUi() != null) {
                        // Stored as the toString() of the parsed object, not as the raw response
                        // text.
                        DemoApplication.getInstance().savePlayerSettings(playerSettings.toString());

                    } else {

                        Log.e("enter in ", "get player bundle 11");
                        ApiErrorHandler.onErrorOccured(getApplicationContext(), status,
                                shouldCallRefresh > 0? new RefreshTokenApi.RefreshTokenApiListener() {
                            @Override
                            public void onSuccess(String accessToken, String refreshToken) {
                                Log.e("service","player api");
                                getPlayerSettings(subscriber, accessToken,shouldCallRefresh-1);
                                // Set right after the retry is queued, before its result is known.
                                didBundleCalledFirstTime = true;

                            }

                            @Override
                            public void onError(int errorCode) {
                                ApiErrorHandler.onErrorOccured(getApplicationContext(), errorCode, null, BundleSyncingService.this);
                            }
                        }: null, BundleSyncingService.this);
                    }
                } catch (Exception exp) {
                    Log.e(TAG, "onResponse: " + exp);
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error != null && error.networkResponse != null && error.networkResponse.statusCode != 200
                        && error.networkResponse.statusCode != 302 && error.networkResponse.statusCode != 0 && error.networkResponse.statusCode != 304) {
                    ApiErrorHandler.onErrorOccured(getApplicationContext(), error.networkResponse.statusCode, null, BundleSyncingService.this);
                }
            }
        });

        int socketTimeout = 30000;//30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(policy);
        DemoApplication.getInstance().addToRequestQueue(request);

    }



    void profileTask(final String accessToken, final String refreshToken, final int shouldCallRefresh) {
        String URL;

        Log.e("enter","profile_task service");

        // The access token is the only credential in the query; the refreshToken parameter is used
        // only when saving tokens after success.
        URL =   "https://" + getString(R.string.portalHostname) + getString(R.string.profile_api_v4)  +
                "&provider=" + getString(R.string.provider) + "&access=" + accessToken + "&login=1" +
                "&device=" + Integer.parseInt(getString(R.string.deviceID)) +
                "&deviceID=" + DemoApplication.id(BundleSyncingService.this) +
                "&playerVersion=" + getString(R.string.version_code) +
                "&model=" + Build.MODEL + "&osVersion=" + Build.VERSION.RELEASE +
                "&network="+ MobileActivity.NETWORK;

        StringRequest request = new StringRequest(URL.replace(" ", "%20"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);

                    Global.initialize(BundleSyncingService.this);
                    if (object.getInt("status") == 0) {

                        JSONObject data = object.getJSONObject("data");

                        // The tokens this call was made with are saved only on status 0, so after
                        // a refresh-and-retry the new pair becomes the stored pair here.
                        DemoApplication.getInstance().storeTokens(accessToken,refreshToken);
                        Global.initialize(BundleSyncingService.this);
                        Global.setAuthentication(BundleSyncingService.this, Global.AuthenticationType.OAuthv2, accessToken, refreshToken);
                        // Rebuilds the saved profile from the subscriber and password returned by
                        // the server, replacing the stored user.
                        User user = new User(data.getString("subscriber"),data.getString("password"));
                        Global.saveProfile(BundleSyncingService.this, user);


                    } else {
                        Log.e("else"," profile task service");

                        RefreshTokenApi.RefreshTokenApiListener listener = null;
                        // The listener is built only while the retry budget is above zero; with 0
                        // the error handler receives null and cannot retry.
                        if (shouldCallRefresh > 0) {
                            Log.e("enter","in refreshlistener");
                            listener = new RefreshTokenApi.RefreshTokenApiListener() {
                                    @Override
                                    public void onSuccess(String accessToken, String refreshToken) {
                                        // Retries with both new tokens, so a later success stores
                                        // exactly the pair the refresh returned.
                                        profileTask(accessToken,refreshToken,shouldCallRefresh-1);
                                    }

                                    @Override
                                    public void onError(int errorCode) {
                                        ApiErrorHandler.onErrorOccured(getApplicationContext(), errorCode, null, BundleSyncingService.this);
                                        Log.e("listener profile","fail");
                                    }
                                };
                        }
                        ApiErrorHandler.onErrorOccured(getApplicationContext(), object.getInt("status"),
                                listener, BundleSyncingService.this);
                     }

                } catch (JSONException exp) {
                    // Parse errors are only printed; no state changes and no retry follow.
                    exp.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null && error.networkResponse != null && error.networkResponse.statusCode != 200
                        && error.networkResponse.statusCode != 302 && error.networkResponse.statusCode != 0 && error.networkResponse.statusCode != 304) {
                    ApiErrorHandler.onErrorOccured(getApplicationContext(), error.networkResponse.statusCode, null, BundleSyncingService.this);
                }
            }
        });

        int socketTimeout = 30000;//30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(policy);
        DemoApplication.getInstance().addToRequestQueue(request);
    }

}
