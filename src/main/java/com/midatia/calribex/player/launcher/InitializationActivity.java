/*
 * Runs the app's entry and login screen and walks the user from sign-in to the main screen. The
 * web login page runs in an embedded WebView, and its result starts a chain of Volley requests:
 * authorizationTask, then accessApiTask, then profileTask, then trialsApiTask. That chain ends in
 * PaymentActivity or MobileActivity. When a refresh token is already stored, onClickLogin either
 * refreshes it or fetches player settings directly. mCurrentState records how far the flow got and
 * survives recreation through the saved instance state. Portal status codes go through
 * onErrorOccured, which shows dialogs or triggers a token refresh and retry with a counter that
 * counts down.
 */
package com.midatia.calribex.player.launcher;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.midatia.utility.Utility;
import com.google.android.exoplayer2.demo.DemoApplication;
import com.google.gson.Gson;
import com.swrve.sdk.SwrveSDK;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.calribex.mobile.CheckNetworkStatus;
import org.calribex.mobile.Global;
import org.calribex.mobile.MobileActivity;
import org.calribex.mobile.User;

import playersettings.PlayerSettings;

import vod.SwrveEvents;

/**
 * Is its own callback target: the web view container and registration view report page loads,
 * authorization results and errors back to it, CheckNetworkStatus reports connectivity changes,
 * and ApiErrorHandler reports errors raised by the player settings request.
 */
public class InitializationActivity extends Activity implements AuthenticationListener, CheckNetworkStatus.ConnectionChangeListener ,WebViewContainer.WebViewContainerListener, ApiErrorHandler.ApiErrorHandlerListener {

    /**
     * Intent extra key under which the launch URI path kept in path is passed on to
     * MobileActivity.
     */
    public static String FLAG = "FLAG";
    /**
     * Intent extra key sent to MobileActivity; every launch shown here puts false under it.
     */
    public static String LOGINPAGE = "LOGINPAGE";
    /**
     * Broadcast action used by onError and received by errorDialogReceiver. Routing errors this
     * way means they appear only while the receiver is registered, which is from onStart until
     * onStop.
     */
    public static final String ERRROR_DIALOG = "com.midatia.calribex.com.midatia.errorDialog";
    /**
     * Holds the background job started by startSignInWithAnotherNumber.
     */
    private AsyncTask<Void, Void, Void> dataClearingAsyncTask;

    private static final String TAG = "Initialise";
    private final int REQUEST_READ_PHONE_STATE = 1;

    /**
     * Request tags passed to addToRequestQueue, so clearAll can cancel pending portal requests by
     * tag. getPlayerSettings also uses the profile tag, so it is cancelled with profile requests.
     */
    private static final String ACCESSSTOKENAPI = "access_token_api";
    private static final String AUTHORIZATIONAPI = "authorization_api";
    private static final String PROFILEAPI = "profile_api";
    private static final String REFRESHTOKENAPI = "refresh_token_api";
    private static final String TRIALSAPI = "trials_api";

    /**
     * View states
     */
    private static final int VIEWSTATE_NONE           = 0;
    /**
     * Set by onClickLogin and onClickRegister while the portal page is in the WebView. It has no
     * case of its own in onCreate's switch, so a restored value falls to the default branch, which
     * rebuilds the login layout and shows the WebView.
     */
    private static final int VIEWSTATE_AUTHORIZATION  = 1;
    /**
     * Set once the web login has produced a code or a token refresh has started; the splash layout
     * is shown while the portal requests run.
     */
    private static final int VIEWSTATE_AUTHENTICATION = 2;
    /**
     * Set before leaving for payment, either in trialsApiTask or handleCheckPackages; onResume and
     * a restored onCreate react to it by re-checking trials.
     */
    private static final int VIEWSTATE_PAYMENTS       = 3;
    /**
     * Marks that the trials re-check after payment is already in flight, so onResume does not
     * issue a second request; handleCheckPackages also reads it.
     */
    private static final int VIEWSTATE_PAYMENTS_CHECK = 4;

    public String KEY_FIRST_TIME;
    /**
     * Preferences file named by PREFS_NAME; startSignInWithAnotherNumber wipes the same file.
     */
    SharedPreferences mSharedPreference;
    final String PREFS_NAME = "CalriBex";
    /**
     * Holds "wifi" or "3g", taken from the active network, and is appended as the network
     * parameter to every portal URL. It stays null when onCreate found no active network and no
     * connectivity callback has arrived yet; string concatenation then writes the text "null".
     */
    public String NETWORK;
    /**
     * Authorization code taken from the web login result and handed to authorizationTask.
     */
    private static String CODE;
    /**
     * Path of the URI that launched or last re-delivered this activity; empty when there was none.
     */
    public String path = "";

    public boolean enable_network_check = false;
    public boolean network_check_no_connection = false;
    public boolean network_check_no_connection_exit = false;
    public boolean network_check_device_wifi = false;
    public boolean network_check_device_wifi_exit = false;
    public boolean network_check_device_mobile = false;
    public boolean network_check_device_mobile_exit = false;
    private CheckNetworkStatus checkNetworkstatus;
    /**
     * Built once on first use and then reused, so later calls only re-show it with the message and
     * exit choice from the first call.
     */
    private AlertDialog connectionErrorDialog = null;

    /**
     * The current view state.
     */
    private int mCurrentState;
    private String mAuthLoginUri;
    private String mAuthRegisterUri;
    private String mAuthRedirectUri;

    /**
     * Inflated by initInitialisation. It stays null when onCreate had no network or restored into
     * a splash state, which is why several methods test it first.
     */
    private WebView mWebView;
    /**
     * Overlay shown together with the WebView; its visibility is saved and restored across
     * recreation.
     */
    FrameLayout dismissLayout;
    private WebViewContainer mAuthWebViewContainer;
    private RegistrationWebView mRegisterWebView;
    /**
     * The most recent dialog from showErrorDialog; each call replaces it, and onPause and
     * onDestroy dismiss it if it is showing.
     */
    AlertDialog mAlertDialog;
    AlertDialog nowifi;

    Branch branch;
    private static final String STATE_ENUM_VIEWSTATE = "state.enum.viewstate";

    private ConstraintLayout content_main;
    private TextView tvSignInWithAnotherNumber;
    /**
     * Single shared loading dialog: showLoading creates it only when null and hideLoading sets it
     * back to null, so at most one is open at a time.
     */
    private ProgressDialog progressDialog;

    private OAuthLoginTask mLoginTask;
    /**
     * Started from handleLogin for returning users; its result goes to handleCheckPackages.
     */
    private CheckPackagesTask mCheckPackagesTask;

    private Dialog loadingDialog;

    /**
     * Present only in the animated layout; playloginvideo expects it to be non-null.
     */
    private static VideoView videoView;

    int profile_count = 2;
    /**
     * Index into the login_videos array of the video now playing. The matching selector button has
     * id vidIdx + 1.
     */
    int vidIdx = 0;


    /**
     * Maps a selector button back to its video. Buttons get ids i + 1 in initInitialisation, so
     * tapping id 3 sets vidIdx to 2. All buttons are then deactivated, the tapped one is marked
     * active, and the third video plays.
     */
    View.OnClickListener btnclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            vidIdx = v.getId()-1; //ids are incrementing from small starting from 1;
            resetvideobuttonstatus();
            ((Button)findViewById(v.getId())).setActivated(true);
            playloginvideo();
        }
    };

    /**
     * Set in handleLogin and later used to build the payment page query in handleCheckPackages.
     */
    private String mMsisdn;
    private String mAccess;
    /**
     * Built in onCreate and passed to the Branch session on every onStart.
     */
    Branch.BranchReferralInitListener branchCallback;
    String handle_payment;
    /**
     * Deep-link value passed to MobileActivity. When several link keys are present, the last one
     * checked in parseBranchData wins.
     */
    String linkId;

    /**
     * Rebuilds a dialog from the extras that onError packs. The action extra must be the enum
     * constant name that onError writes, otherwise valueOf throws.
     */
    private final BroadcastReceiver errorDialogReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showErrorDialog(intent.getStringExtra("title"), intent.getStringExtra("message"), PortalApiActionOnError.valueOf(intent.getStringExtra("action")));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadLocale();
        DemoApplication.getInstance().setShouldAuthenticateFlag(false);


        // Initial network type for the portal URLs; onConnectionChangeListener and
        // checkNetworkRestriction update it later.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                NETWORK="wifi";
            } else if (networkInfo.getType()  == ConnectivityManager.TYPE_MOBILE) {
                NETWORK="3g";

            }
        }

        Uri uri = getIntent().getData();
        if (uri != null) {
            path  = uri.getPath();

        }

        mSharedPreference  = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // The rooted-device dialog only finishes the activity when its button is pressed, so setup
        // below still runs behind it.
        if(Utility.isRooted()) {

            showRootedDeviceDialog();
        }

        // Without an active network no layout is set at all. That leaves mWebView, dismissLayout
        // and content_main null until something calls initInitialisation.
        if (networkInfo != null) {
            try {


                initializeStrings(getResources());
                String userAgent				= System.getProperty("http.agent");

                String android_id = Settings.Secure.getString(getContentResolver(),
                        Settings.Secure.ANDROID_ID);

                mCurrentState = VIEWSTATE_NONE;

                // A recreated activity resumes the view state saved by onSaveInstanceState instead
                // of starting over.
                if (savedInstanceState != null) {
                    mCurrentState = savedInstanceState.getInt(STATE_ENUM_VIEWSTATE);
                }

                switch (mCurrentState) {
                    case VIEWSTATE_NONE:
                    default:
                        initInitialisation();
                        // This branch is only reached with a restored VIEWSTATE_AUTHORIZATION,
                        // which falls through to default; the portal page was open, so the WebView
                        // is made visible again.
                        if (mCurrentState == VIEWSTATE_AUTHORIZATION) {
                            mWebView.setVisibility(View.VISIBLE);
                        }
                        break;
                    // A restored authentication shows the splash only; the requests that were in
                    // flight are not re-issued here.
                    case VIEWSTATE_AUTHENTICATION:
                        setContentView(R.layout.splash);
                        dismissClickListener();
                        break;

                    case VIEWSTATE_PAYMENTS:
                        setContentView(R.layout.splash);
                        dismissClickListener();
                        User user = Global.getUser();

                        // The state moves to PAYMENTS_CHECK before the request so that onResume,
                        // which runs right after onCreate and tests for PAYMENTS, does not send
                        // the trials request a second time.
                        mCurrentState = VIEWSTATE_PAYMENTS_CHECK;
                        trialsApiTask(DemoApplication.getInstance().getAccessToken(),user.getServerUsername(),3);
                        break;
                    case VIEWSTATE_PAYMENTS_CHECK:
                        setContentView(R.layout.splash);
                        dismissClickListener();
                        break;
                }
            }

            catch (Exception e) {

            }

        }
        // Deep-link data is parsed only when Branch reports no error; otherwise the callback does
        // nothing.
        branchCallback  =  new Branch.BranchReferralInitListener(){
            @Override
            public void onInitFinished(JSONObject referringParams, BranchError error) {
                if (error == null) {
                    parseBranchData(referringParams);
                }
            }
        };
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the WebView's page history before the activity handles the key.
        if (mWebView != null && keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        DemoApplication.initBranchSession();
        branch = Branch.getInstance();
        branch.initSession(branchCallback);

        try {

            if (checkNetworkstatus == null) {
                checkNetworkstatus = new CheckNetworkStatus();
            }
            registerReceiver(errorDialogReceiver, new IntentFilter(ERRROR_DIALOG));
            registerReceiver(checkNetworkstatus, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            DemoApplication.getInstance().setConnectivityListener(this);
        }
        catch(Exception ex){
        }
    }
    @Override
    protected void onStop() {
        // Dismisses the connectivity dialog and unregisters both receivers. unregisterReceiver
        // throws IllegalArgumentException for a receiver that is not registered; the catch absorbs
        // that.
        super.onStop();

        try {


            if (connectionErrorDialog != null && connectionErrorDialog.isShowing()){
                connectionErrorDialog.dismiss();
            }

            unregisterReceiver(errorDialogReceiver);
            unregisterReceiver(checkNetworkstatus);
        } catch (Exception e) {

        }
    }

    @Override
    public void onConnectionChangeListener(String NETWORK) {
        this.NETWORK= NETWORK;
        boolean isConnected=CheckNetworkStatus.isConnected();

        if (getResources().getBoolean(R.bool.enable_network_check)) {
            checkNetworkRestriction();
        }
    }

    /**
     * Reads every rule from boolean resources on each call; these locals hide the public fields of
     * the same names. Nothing happens unless network_check_no_connection is set. With no
     * connection it shows the no-connection message. Once connected, a showing connection dialog
     * is dismissed and the activity restarts. The wifi rule then takes precedence over the mobile
     * rule: with both enabled on a mobile network, no dialog is shown because of the else-if.
     */
    private void checkNetworkRestriction() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean network_check_no_connection = getResources().getBoolean(R.bool.network_check_no_connection);

        boolean network_check_no_connection_exit = getResources().getBoolean(R.bool.network_check_no_connection_exit);
        boolean network_check_device_mobile = getResources().getBoolean(R.bool.network_check_device_mobile);
        boolean network_check_device_mobile_exit = getResources().getBoolean(R.bool.network_check_device_mobile_exit);
        boolean network_check_device_wifi = getResources().getBoolean(R.bool.network_check_device_wifi);
        boolean network_check_device_wifi_exit = getResources().getBoolean(R.bool.network_check_device_wifi_exit);

        NetworkInfo activeNetwork = null;
        if (connectivityManager != null) {
            activeNetwork = connectivityManager.getActiveNetworkInfo();
        }
        boolean isConnected = false;
        if (activeNetwork != null) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                NETWORK = "wifi";
            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                NETWORK = "3g";
            }

            // isConnected stays false when there is no active network or no connectivity service.
            isConnected = activeNetwork.isConnected();
        }

        if (network_check_no_connection) {
            if (!isConnected) {
                showNoConnectionErrorMessage(getResources().getString(R.string.network_check_no_connection_text), network_check_no_connection_exit);
            } else {
                if (connectionErrorDialog != null) {
                    if (connectionErrorDialog.isShowing()) {
                        connectionErrorDialog.dismiss();
                        restartApp();
                    }
                }
                if (network_check_device_wifi) {
                    if ("wifi".equalsIgnoreCase(NETWORK)) {
                        showNoConnectionErrorMessage(getResources().getString(R.string.network_check_device_wifi_text), network_check_device_wifi_exit);
                    }
                } else if (network_check_device_mobile) {
                    if ("3g".equalsIgnoreCase(NETWORK)) {
                        showNoConnectionErrorMessage(getResources().getString(R.string.network_checking_device_mobile_text), network_check_device_mobile_exit);
                    }
                }


            }

        }
    }


    private void showNoConnectionErrorMessage(String message, final boolean exit) {

        // Does nothing while the activity is finishing. The OK button finishes the activity only
        // when exit was true for the call that created the dialog.
        if (!this.isFinishing()) {
            if (connectionErrorDialog == null) {
                connectionErrorDialog = new AlertDialog.Builder(this).setTitle("Connection Error").setMessage(message).setPositiveButton("Ok",
                        (dialog, which) -> {
                            if (exit) {
                                finish();
                            }
                        }).setCancelable(false).create();
            }
            if (!this.isFinishing()) {
                if (!connectionErrorDialog.isShowing()) {
                    connectionErrorDialog.show();
                }
            }
        }
    }

    /**
     * Acts only on data from a clicked Branch link. A missing +clicked_branch_link key makes
     * getBoolean throw, and the catch turns that into a no-op. Each deep-link key found sets a
     * redirect type and linkId, and later keys overwrite earlier ones. The login flow then starts
     * with that link pending.
     */
    private void parseBranchData(JSONObject referringParams) {
        JSONObject appParams = referringParams;
        try {
            if(appParams.getBoolean("+clicked_branch_link"))
            {
                if(appParams.has("iptvDeepLink"))
                {
                    Global.REDIRECTTYPE =1;
                    linkId = appParams.getString("iptvDeepLink");
                }
                if(appParams.has("pageDeepLink"))
                {
                    Global.REDIRECTTYPE =2;
                    linkId = appParams.getString("pageDeepLink");
                }

                if(appParams.has("vodDeepLink"))
                {
                    Global.REDIRECTTYPE =3;
                    linkId = appParams.getString("vodDeepLink");
                }
                if(appParams.has("vodCategoryDeepLink"))
                {
                    Global.REDIRECTTYPE =4;
                    linkId = appParams.getString("vodCategoryDeepLink");
                }
                // with no first screen (no network, or a restored splash state) there is no login to start; linkId stays
                if (mWebView != null) {
                    onClickLogin(content_main);
                }
            }
        }
        catch(JSONException ex)
        {

        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        DemoApplication.resetSession();
        if(mAlertDialog != null && mAlertDialog.isShowing()){
            mAlertDialog.dismiss();
        }
    }



    @Override
    protected void onDestroy() {
        hideLoading();
        if(mAlertDialog != null && mAlertDialog.isShowing()){
            mAlertDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {

        if(mCurrentState == VIEWSTATE_PAYMENTS){

            setContentView(R.layout.splash);
            dismissClickListener();

            User user = Global.getUser();
            mCurrentState = VIEWSTATE_PAYMENTS_CHECK;
            trialsApiTask(DemoApplication.getInstance().getAccessToken(),user.getServerUsername(),3);
        }


        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_ENUM_VIEWSTATE, mCurrentState);

        final boolean isDismissVisible;
        final boolean isWebViewContainerVisible;
        try{
            isDismissVisible = dismissLayout.getVisibility() == View.VISIBLE;
            isWebViewContainerVisible = dismissLayout.getVisibility() == View.VISIBLE;

            outState.putBoolean("isDismissVisible", isDismissVisible);
            outState.putBoolean("isWebViewVisible", isWebViewContainerVisible);
        }catch (Exception e){
            e.printStackTrace();
        }

        if(mWebView != null){
            outState.putString("lastWebViewUrl", mWebView.getUrl());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        final boolean isDismissVisible = savedInstanceState.getBoolean("isDismissVisible");
        final boolean isWebViewVisible = savedInstanceState.getBoolean("isWebViewVisible");

        // the first screen's: a start without network, or one restored in a later (splash) state, has none
        if (dismissLayout != null) {
            dismissLayout.setVisibility(isDismissVisible ? View.VISIBLE : View.GONE);
            dismissLayout.setVisibility(!isWebViewVisible ? View.GONE : View.VISIBLE);
        }

        String lastOpenedWebUrl = savedInstanceState.getString("lastWebViewUrl");
        if(mWebView != null) {
            if (isWebViewVisible && lastOpenedWebUrl != null) {
                mWebView.loadUrl(lastOpenedWebUrl);
            } else {
                mWebView.clearCache(true);
                mWebView.clearFormData();
                mWebView.clearHistory();
                mWebView.clearSslPreferences();
                mWebView.loadUrl("about:blank");
                mWebView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Needs mWebView, so the login layout must already be built. With no stored refresh token it
     * clears all web data and loads the portal login page. With an expired token it switches to
     * the splash and refreshes. Otherwise it fetches player settings and opens the main screen.
     */
    public void onClickLogin(View v)
    {
        mCurrentState = VIEWSTATE_AUTHORIZATION;
        final WebSettings mWebSettings = mWebView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setDomStorageEnabled(true);
        mAuthWebViewContainer = new WebViewContainer(this, mWebView, this, this, dismissLayout);
        // The refresh token alone decides whether a full web login is needed; an empty string
        // counts as no token.
        if (DemoApplication.getInstance().getRefreshToken() == null || DemoApplication.getInstance().getRefreshToken().isEmpty()) {
            cleanCache();
            // deviceID must be an integer string, otherwise parseInt throws NumberFormatException.
            // The query string is built by plain concatenation, without encoding.
            String url = "https://" + getString(R.string.portalHostname) + getString(R.string.auth_login_api_v4) + "&provider=" + getString(R.string.provider) + "&login" + "=" + 1 + "&device" + "=" + Integer.parseInt(getString(R.string.deviceID)) +"&deviceID" + "=" +  DemoApplication.id(this)+"&playerVersion" + "=" + getString(R.string.version_code)+ "&model" + "=" + Build.MODEL + "&osVersion" + "=" + Build.VERSION.RELEASE+ "&network" + "=" + NETWORK;
            mAuthWebViewContainer.checkAndLoad(url);
        }else {
            // Compares elapsed seconds with the token lifetime. For example, lastTime 1000, expiry
            // 3600 and now 4700 gives 3700 ≥ 3600, so the token is refreshed; at now 4500 the 3500
            // seconds are still inside the lifetime.
            if ((System.currentTimeMillis() / 1000L - DemoApplication.getInstance().getLastTime()) >= DemoApplication.getInstance().getExpiryTime()) {
                mCurrentState = VIEWSTATE_AUTHENTICATION;
                mWebView.setVisibility(View.INVISIBLE);
                setContentView(R.layout.splash);
                dismissClickListener();
                refreshAccessToken();
            } else {
                // doInBackground only enqueues the Volley request. The runnable that opens the
                // main screen runs later on the UI thread, and only if the settings response
                // succeeds.
                AsyncTask<Void, Void, Void> parseAsyncTask = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected void onPreExecute() {
                        showLoading();
                        super.onPreExecute();
                    }

                    @Override
                    protected Void doInBackground(Void... voids) {
                        getPlayerSettings(DemoApplication.getInstance().getUsername(), DemoApplication.getInstance().getAccessToken(), new Runnable() {
                            @Override
                            public void run() {
                                // Starts bundle syncing and stamps every last-fetch time with the
                                // current epoch seconds before the main screen opens.
                                startService(new Intent(InitializationActivity.this, BundleSyncingService.class));
                                DemoApplication.getInstance().setlastTime_bundles(System.currentTimeMillis() / 1000L);
                                DemoApplication.getInstance().setlastTime_player(System.currentTimeMillis() / 1000L);
                                DemoApplication.getInstance().setlastTime_trial(System.currentTimeMillis() / 1000L);
                                DemoApplication.getInstance().setlastTime_profile(System.currentTimeMillis() / 1000L);
                                SwrveEvents.sendSwrveEvent("login");
                                Intent intent = new Intent(InitializationActivity.this, MobileActivity.class);
                                // CLEAR_TOP with SINGLE_TOP reuses an existing MobileActivity
                                // instead of stacking a new one, and this activity then finishes.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                intent.putExtra(FLAG, path);
                                intent.putExtra(LOGINPAGE, false);
                                intent.putExtra("linkId", linkId);
                                startActivity(intent);
                                finish();
                            }
                        }, 3);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                    }
                };
                parseAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    public void onClickRegister(View v){

        mCurrentState = VIEWSTATE_AUTHORIZATION;
        mRegisterWebView = new RegistrationWebView(this, mWebView, this, this, dismissLayout);
        String url = "https://" + getString(R.string.portalHostname) + getString(R.string.registration_url) + "&provider=" + getString(R.string.provider) + "&login" + "=" + 1 + "&device" + "=" + Integer.parseInt(getString(R.string.deviceID)) + "&deviceID" + "=" +  DemoApplication.id(this) + "&playerVersion" + "=" + getString(R.string.version_code)+ "&model" + "=" + Build.MODEL + "&osVersion" + "=" + Build.VERSION.RELEASE+ "&network" + "=" + NETWORK;
        mRegisterWebView.startAuthentication(url);
    }

    /**
     * Initializes the member strings from the project resources.
     */
    private void initializeStrings(final Resources resources) {

        // An empty register endpoint falls back to the login endpoint.
        mAuthLoginUri = resources.getString(R.string.auth_endpoint);
        mAuthRegisterUri = resources.getString(R.string.auth_endpoint_register);
        if (mAuthRegisterUri.length() <= 0) {
            mAuthRegisterUri = mAuthLoginUri;
        }
        mAuthRedirectUri = resources.getString(R.string.auth_redirect_uri);
    }

    @Override
    public void onAuthorizationComplete(String code) {
        try {
            JSONObject jsonObject=new JSONObject(code);
            JSONObject data= jsonObject.getJSONObject("data");
            if (jsonObject.getInt("status") == 0) {
                CODE = data.getString("code");
                mCurrentState = VIEWSTATE_AUTHENTICATION;
                mWebView.setVisibility(View.INVISIBLE);
                setContentView(R.layout.splash);
                dismissClickListener();
                authorizationTask(CODE);
            } else {
                onFailedAuthorization(jsonObject.getInt("status"));
            }
        } catch (Exception e) {}
    }

    @Override
    public void onFailedAuthorization(int code) {
        onErrorOccured(code, null);
    }

    @Override
    public void onRegistrationComplete() {
        initInitialisation();
    }

    void refreshAccessToken() {
        // The stored refresh token goes in the query. On status 0 the new expiry and fetch times
        // are recorded and profileTask continues with the new access token; the tokens are stored
        // only after the profile succeeds. Any other status rebuilds the login screen and shows
        // the matching error without a retry.
        String url = "https://" + this.getString(R.string.portalHostname) + this.getString(R.string.refresh_api_v4) + "&provider" + "=" + this.getString(R.string.provider) + "&refresh" +
                "=" + DemoApplication.getInstance().getRefreshToken() + "&login" + "=" + 1 + "&device" + "=" + Integer.parseInt(getString(R.string.deviceID)) +"&deviceID" + "=" + DemoApplication.id(this) +"&playerVersion" + "=" + getString(R.string.version_code)
                + "&model" + "=" + Build.MODEL + "&osVersion" + "=" + Build.VERSION.RELEASE+ "&network" + "=" + NETWORK;
        Response.Listener<String> refreshToekListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject=new JSONObject(response);

                    if (jsonObject.getInt("status") == 0) {
                        JSONObject data= jsonObject.getJSONObject("data");
                        String accessToken = data.getString("access_token");
                        DemoApplication.getInstance().setExpiryTime(data.getLong("expires_in"), System.currentTimeMillis() / 1000L);
                        DemoApplication.getInstance().setlastTime_player(System.currentTimeMillis() / 1000L);
                        DemoApplication.getInstance().setlastTime_trial(System.currentTimeMillis() / 1000L);
                        DemoApplication.getInstance().setlastTime_profile(System.currentTimeMillis() / 1000L);
                        profileTask(accessToken, DemoApplication.getInstance().getRefreshToken(), 3);
                    }
                    else {
                        RefreshTokenApi.RefreshTokenApiListener refreshListener = null;
                        initInitialisation();
                        mCurrentState = VIEWSTATE_NONE;
                        onErrorOccured(jsonObject.getInt("status"), refreshListener);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(error != null && error.networkResponse != null && (error.networkResponse.statusCode != 200 || error.networkResponse.statusCode != 302 || error.networkResponse.statusCode != 0 || error.networkResponse.statusCode != 304)) {
                    onErrorOccured(error.networkResponse.statusCode,null);
                }
            }
        };

        StringRequest stringRequest = new StringRequest(url,refreshToekListener ,errorListener);
        // 30-second timeout and 3 retries with Volley's default backoff; the other portal requests
        // here use the same policy.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        DemoApplication.getInstance().addToRequestQueue(stringRequest, REFRESHTOKENAPI);
    }

    void authorizationTask(String code) {
        // First exchange step: trades the web login code for a second code that accessApiTask
        // turns into tokens. A non-zero status rebuilds the login screen and shows the error.
        String url = "https://" + getString(R.string.portalHostname) + getString(R.string.authorization_api_v4) + "&provider" + "=" + getString(R.string.provider) + "&code" + "=" + code;
        Response.Listener<String> userProfileListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    if (jsonObject.getInt("status") == 0) {
                        JSONObject data= jsonObject.getJSONObject("data");
                        String acess_code = data.getString("code");
                        accessApiTask(acess_code);

                    } else {
                        RefreshTokenApi.RefreshTokenApiListener refreshListener = null;
                        initInitialisation();
                        mCurrentState = VIEWSTATE_NONE;
                        onErrorOccured(jsonObject.getInt("status"), refreshListener);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(error != null && error.networkResponse != null && (error.networkResponse.statusCode != 302 || error.networkResponse.statusCode != 0 || error.networkResponse.statusCode != 304)) {
                    onErrorOccured(error.networkResponse.statusCode,null);
                }
            }
        };

        StringRequest stringRequest = new StringRequest(url,userProfileListener ,errorListener);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        DemoApplication.getInstance().addToRequestQueue(stringRequest, AUTHORIZATIONAPI);
    }

    void accessApiTask(String code) {
        // Second exchange step. Spaces in the URL become %20 first, since model and OS strings can
        // contain spaces. On success the tokens are stored and the expiry and fetch times are
        // reset before profileTask runs.
        Log.e("access", "api");
        String url = "https://" + getString(R.string.portalHostname) + getString(R.string.access_api_v4) +"&provider" + "=" + getString(R.string.provider) + "&code" + "=" + code + "&login" + "=" + 1 + "&device" + "=" + Integer.parseInt(getString(R.string.deviceID))+"&deviceID" + "=" +DemoApplication.id(this)+"&playerVersion" + "=" + getString(R.string.version_code) + "&model" + "=" + Build.MODEL + "&osVersion" + "=" + Build.VERSION.RELEASE + "&network" + "=" + NETWORK;
        StringRequest stringRequest = new StringRequest(url.replace(" ","%20"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    if (jsonObject.getInt("status") == 0) {
                        JSONObject data= jsonObject.getJSONObject("data");
                        DemoApplication.getInstance().setExpiryTime(data.getLong("expires_in"), System.currentTimeMillis() / 1000L);
                        DemoApplication.getInstance().setlastTime_player(System.currentTimeMillis() / 1000L);
                        DemoApplication.getInstance().setlastTime_trial(System.currentTimeMillis() / 1000L);
                        DemoApplication.getInstance().setlastTime_profile(System.currentTimeMillis() / 1000L);

                        DemoApplication.getInstance().storeTokens(data.getString("access_token"), data.getString("refresh_token"));
                        profileTask(data.getString("access_token"),data.getString("refresh_token"),3);
                        Log.e("access_api", "tokens stored");
                    }
                    else {
                        RefreshTokenApi.RefreshTokenApiListener refreshListener = null;
                        initInitialisation();
                        mCurrentState = VIEWSTATE_NONE;
                        onErrorOccured(jsonObject.getInt("status"), refreshListener);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(error != null && error.networkResponse != null && (error.networkResponse.statusCode != 200 || error.networkResponse.statusCode != 302 || error.networkResponse.statusCode != 0 || error.networkResponse.statusCode != 304)) {
                    onErrorOccured(error.networkResponse.statusCode, null);
                }
            }
        });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        DemoApplication.getInstance().addToRequestQueue(stringRequest, ACCESSSTOKENAPI);
    }

    /**
     * shouldCallRefresh limits retries: each non-zero status builds a listener that retries with
     * the counter minus one. onErrorOccured only uses that listener for codes 11 and 19. Starting
     * at 3, at most three refresh-and-retry rounds run; at 0 the listener is null and those codes
     * show dialogs.
     */
    void profileTask(final String accessToken, final String refreshToken, final int shouldCallRefresh) {
        String url = "https://" + getString(R.string.portalHostname) + getString(R.string.profile_api_v4) + "&provider"+ "=" + getString(R.string.provider)+ "&access" + "=" +accessToken+ "&login" + "=" + 1 + "&device" + "=" + Integer.parseInt(getString(R.string.deviceID)) + "&deviceID" + "=" + DemoApplication.id(this)+"&playerVersion" + "=" + getString(R.string.version_code) + "&model" + "=" + Build.MODEL + "&osVersion" + "=" + Build.VERSION.RELEASE + "&network" + "=" + NETWORK;
        StringRequest stringRequest = new StringRequest(url.replace(" ","%20"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                RefreshTokenApi.RefreshTokenApiListener refreshListener;
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    Global.initialize(InitializationActivity.this);
                    if (jsonObject.getInt("status") == 0) {
                        JSONObject data= jsonObject.getJSONObject("data");
                        // On success the tokens and subscriber profile are stored and bundle
                        // syncing starts. Trials and player settings are then requested in
                        // parallel; the null runnable means the settings response is only saved,
                        // and trialsApiTask decides where to navigate.
                        mCurrentState = VIEWSTATE_NONE;

                        DemoApplication.getInstance().storeTokens(accessToken, refreshToken);
                        startService(new Intent(InitializationActivity.this, BundleSyncingService.class));
                        Global.initialize(InitializationActivity.this);
                        Global.setAuthentication(InitializationActivity.this, Global.AuthenticationType.OAuthv2, accessToken, refreshToken);
                        Global.saveProfile(InitializationActivity.this, new User(data.getString("subscriber"), data.getString("password")));
                        trialsApiTask(accessToken,data.getString("subscriber"),3);
                        getPlayerSettings(DemoApplication.getInstance().getUsername(),DemoApplication.getInstance().getAccessToken(), null, 3);

                    }
                    else{
                        Log.e("else", "success profile");
                        refreshListener = null;
                        mCurrentState = VIEWSTATE_NONE;
                        Log.e("error_profile", String.valueOf(jsonObject.getInt("status")));

                        if (shouldCallRefresh > 0) {
                            Log.e("enter", "in refreshlistener");
                            refreshListener =  new RefreshTokenApi.RefreshTokenApiListener() {

                                @Override
                                public void onSuccess(String accessToken, String refreshToken) {
                                    profileTask(accessToken,refreshToken,shouldCallRefresh-1);
                                }

                                @Override
                                public void onError(int errorCode) {
                                    onErrorOccured(errorCode, null);
                                    Log.e("listener profile", "fail");
                                }

                            };
                        }
                        onErrorOccured(jsonObject.getInt("status"), refreshListener);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(error != null && error.networkResponse != null && (error.networkResponse.statusCode != 200 || error.networkResponse.statusCode != 302 || error.networkResponse.statusCode != 0 || error.networkResponse.statusCode != 304)) {
                    onErrorOccured(error.networkResponse.statusCode, null);
                }
            }
        });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        DemoApplication.getInstance().addToRequestQueue(stringRequest, PROFILEAPI);
    }

    void subscribedBundlesTask(final String accessToken, final String subscriber) {
        // The password is URI-encoded before going into the query. On status 0 the plan_id is sent
        // to Swrve as a user attribute; other statuses and network errors are ignored. No tag is
        // set, so clearAll cannot cancel it.
        String password = Uri.encode(Global.getUser().getServerPassword());
        String url = "https://" + getString(R.string.portalHostname) + getString(R.string.subscribed_bundles_api_v4)+"&provider"+"="+getString(R.string.provider)+"&access"+"="+accessToken+"&subscriber"+"="+subscriber+ "&password" + "=" +password + "&login" + "=" + 1 + "&device" + "=" + Integer.parseInt(getString(R.string.deviceID))+"&deviceID" + "=" +DemoApplication.id(this)+"&playerVersion" + "=" + getString(R.string.version_code) + "&model" + "=" + Build.MODEL + "&osVersion" + "=" + Build.VERSION.RELEASE + "&network" + "=" + NETWORK;
        StringRequest stringRequest = new StringRequest(url.replace(" ","%20"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    if (jsonObject.getInt("status") == 0) {
                        JSONObject data= jsonObject.getJSONObject("data");
                        Map<String, String> attributes = new HashMap<String, String>();
                        attributes.put("plan_id", data.getString("plan_id"));

                        // Send the custom attributes to Swrve
                        SwrveSDK.userUpdate(attributes);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        DemoApplication.getInstance().addToRequestQueue(stringRequest);
    }
    /**
     * Decides where the user goes after login. showTrialPage sets the entitled flag to its
     * negation and opens PaymentActivity with trialPage; otherwise the main screen opens. Non-zero
     * statuses follow the same counted refresh-and-retry as profileTask. A malformed body returns
     * to the login screen with a failure dialog.
     */
    void trialsApiTask(final String accessToken, final String subscriber, final int shouldCallRefresh) {
        Log.e("trial", "api");
        String url = "https://" + getString(R.string.portalHostname) + getString(R.string.trials_api_v4)+"&provider"+"="+getString(R.string.provider)+"&access"+"="+accessToken+"&subscriber"+"="+subscriber+ "&login" + "=" + 1 + "&device" + "=" + Integer.parseInt(getString(R.string.deviceID))+"&deviceID" + "=" +DemoApplication.id(this)+"&playerVersion" + "=" + getString(R.string.version_code) + "&model" + "=" + Build.MODEL + "&osVersion" + "=" + Build.VERSION.RELEASE + "&network" + "=" + NETWORK;
        StringRequest stringRequest = new StringRequest(url.replace(" ","%20"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    Global.initialize(InitializationActivity.this);
                    cleanCache();
                    if (jsonObject.getInt("status") == 0) {
                        JSONObject data= jsonObject.getJSONObject("data");
                        cleanCache();
                        DemoApplication.getInstance().setEntitled(!data.getBoolean("showTrialPage"));
                        if(data.getBoolean("showTrialPage"))
                        {

                            // Set before leaving so the re-check in onResume or onCreate can run
                            // if this instance comes back.
                            mCurrentState = VIEWSTATE_PAYMENTS;
                            startActivity(new Intent(InitializationActivity.this, PaymentActivity.class).putExtra("trial_url", data.getString("trialPage")));

                            finish();
                        }
                        else
                        {
                            startService(new Intent(InitializationActivity.this, BundleSyncingService.class));
                            SwrveEvents.sendSwrveEvent("login");
                            Intent intent = new Intent(InitializationActivity.this,MobileActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.putExtra(LOGINPAGE, false);
                            intent.putExtra(FLAG, path);
                            intent.putExtra("linkId", linkId);
                            startActivity(intent);
                            finish();
                        }
                    }
                    else {
                        Log.e("enter trial", "api");
                        RefreshTokenApi.RefreshTokenApiListener refreshListener = null;
                        mCurrentState = VIEWSTATE_NONE;
                        if (shouldCallRefresh > 0) {
                            refreshListener =  new RefreshTokenApi.RefreshTokenApiListener() {

                                @Override
                                public void onSuccess(String accessToken, String refreshToken) {
                                    trialsApiTask(accessToken, subscriber, shouldCallRefresh - 1);
                                }

                                @Override
                                public void onError(int errorCode) {
                                    onErrorOccured(errorCode, null);
                                }

                            };
                        }
                        onErrorOccured(jsonObject.getInt("status"), refreshListener);
                    }

                } catch (JSONException e) {
                    initInitialisation();
                    mCurrentState = VIEWSTATE_NONE;
                    showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_failure_message), PortalApiActionOnError.DEFAULT_DO_NOTHING);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(error != null && error.networkResponse != null && (error.networkResponse.statusCode != 200 || error.networkResponse.statusCode != 302 || error.networkResponse.statusCode != 0 || error.networkResponse.statusCode != 304)) {
                    onErrorOccured(error.networkResponse.statusCode, null);
                }
            }
        });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        DemoApplication.getInstance().addToRequestQueue(stringRequest, TRIALSAPI);
    }

    /**
     * Only checks that the bundles response parses as JSON; the parsed object is not kept, and
     * network errors are ignored.
     */
    void checkBundles(String accessToken, String subscriber) {
        String url = "https://" + getString(R.string.portalHostname) + getString(R.string.bundles_api_v4)+"&provider"+"="+getString(R.string.provider)+"&access"+"="+accessToken+"&subscriber"+"="+subscriber+ "&login" + "=" + 1 + "&device" + "=" + Integer.parseInt(getString(R.string.deviceID))+"&deviceID" + "=" +DemoApplication.id(this)+"&playerVersion" + "=" + getString(R.string.version_code) + "&model" + "=" + Build.MODEL + "&osVersion" + "=" + Build.VERSION.RELEASE + "&network" + "=" + NETWORK;
        StringRequest stringRequest = new StringRequest(url.replace(" ","%20"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    new JSONObject(response);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        DemoApplication.getInstance().addToRequestQueue(stringRequest);
    }
    /**
     * Shows a non-cancelable dialog whose confirm button applies action. RETURN_TO_LOGIN clears
     * the tokens and restarts this activity. CLEAR_CACHE_EXIT_APP clears the tokens and web data,
     * then finishes. EXIT_APP just finishes. DEFAULT_DO_NOTHING removes every cookie, turning
     * cookie acceptance off during the removal, and then finishes. The dialog is not shown while
     * the activity is finishing.
     */
    private void showErrorDialog(String title, String message, final PortalApiActionOnError action) {
        Log.e("enter", " in dialog");

        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(title)
                .setMessage(message).setCancelable(false)
                .setPositiveButton(R.string.error_dialog_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        switch(action) {
                            case RETURN_TO_LOGIN:
                                DemoApplication.getInstance().storeTokens("","");
                                restartApp();
                                break;

                            case CLEAR_CACHE_EXIT_APP:
                                DemoApplication.getInstance().storeTokens("","");
                                cleanCache();
                                finish();
                                break;

                            case EXIT_APP:
                                finish();

                                break;

                            case DEFAULT_DO_NOTHING: {
                                CookieSyncManager.getInstance().sync();
                                CookieManager cookieManager = CookieManager.getInstance();

                                cookieManager.removeSessionCookie();
                                cookieManager.setAcceptCookie(false);
                                cookieManager.removeAllCookie();
                                cookieManager.setAcceptCookie(true);
                                finish();

                            } break;

                            default:
                                break;
                        }
                    }
                });

        mAlertDialog = b.create();
        if (!isFinishing()) {
            mAlertDialog.show();
        }
    }



    /**
     * Handles the form-posted login result from OAuthLoginTask. A null result, meaning a network
     * or parse failure, or any status other than 0 or -13, returns to the login screen with a
     * failure dialog. Status -13 shows the service-unavailable dialog, which exits the player.
     */
    private void handleLogin(JSONObject result)
    {
        // process the response from the server
        if (result == null){
            initInitialisation();
            mCurrentState = VIEWSTATE_NONE;
            showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_failure_message), PortalApiActionOnError.DEFAULT_DO_NOTHING);
        } else {

            try {
                int status				= result.getInt("status");
                if(status == 0)
                {
                    final JSONObject data		= result.getJSONObject("data");
                    final String pwd 		= data.getString("password");
                    final String userGuid	= data.getString("userGuid");
                    final String mobile_no	= data.getString("msisdn");
                    mMsisdn = mobile_no;
                    final String accessToken	= data.getString("access_token");
                    mAccess = accessToken;
                    final String new_user	= data.getString("new_user");

                    Global.initialize(this);
                    Global.setAuthentication(this, Global.AuthenticationType.OAuthv2, data.getString("access_token"), data.getString("refresh_token"));
                    Global.saveProfile(this, new User(userGuid, pwd));


                    if(new_user.equals("1")) {
                        String url 						= data.getString("trial_page").replace("%2B", "+");
                        url 						= url.replace("%2F", "/");
                        url 						= url.replace("%3A", ":");

                        startActivity(new Intent(this, PaymentActivity.class).putExtra("trial_url", url));

                        finish();
                    }
                    else
                    {
                        // A returning user is marked as being in payments while CheckPackagesTask
                        // asks whether a payment redirect is needed.
                        mCurrentState = VIEWSTATE_PAYMENTS;
                        mCheckPackagesTask = new CheckPackagesTask();
                        // executeOnExecutor runs the task in parallel with other AsyncTasks
                        // instead of on the serial default executor.
                        if (Build.VERSION.SDK_INT >= 11) {
                            mCheckPackagesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userGuid);
                        } else {
                            mCheckPackagesTask.execute(userGuid);
                        }
                    }
                }
                else if(status == -13)
                {
                    initInitialisation();
                    mCurrentState = VIEWSTATE_NONE;

                    createErrorDialog_ExitPlayer(getString(R.string.error_service_unavailable));
                }
                else
                {
                    initInitialisation();
                    mCurrentState = VIEWSTATE_NONE;
                    showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_failure_message), PortalApiActionOnError.DEFAULT_DO_NOTHING);
                }

            } catch (JSONException e) {

                initInitialisation();
                mCurrentState = VIEWSTATE_NONE;
                showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_failure_message), PortalApiActionOnError.DEFAULT_DO_NOTHING);
            }
        }
    }

    /**
     * Shows a dialog with the given message that closes the player.
     *
     * @param errorMessage the error message to display.
     */

    private static AlertDialog errorDialog;
    /**
     * Can be called from any thread: off the main thread it reposts itself with runOnUiThread and
     * returns. Pressing exit removes all cookies and finishes the activity.
     */
    private void createErrorDialog_ExitPlayer(final String errorMessage) {

        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    createErrorDialog_ExitPlayer(errorMessage);
                }
            });
            return;
        }
        final AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(errorMessage);
        bld.setCancelable(false);
        bld.setPositiveButton(R.string.exit_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                CookieManager.getInstance().removeAllCookie();
                dialog.cancel();
                finish();
            }
        });
        errorDialog = bld.create();
        errorDialog.getWindow().setGravity(Gravity.CENTER);
        errorDialog.show();


    }

    @Override
    public void onUrlLoadBegin() {
        showLoading();
    }

    @Override
    public void onUrlLoadEnd() {
        hideLoading();
    }

    @Override
    public void onError(String title, String message, PortalApiActionOnError action){
        Intent i = new Intent(ERRROR_DIALOG);
        i.putExtra("title", title);
        i.putExtra("message", message);
        i.putExtra("action", String.valueOf(action));
        Log.e("SENT_BROADCAST ", title + " msg "+message +" action " + action);
        sendBroadcast(i);
    }

    /**
     * Posts the authorization code as a form to the login endpoint and hands the JSON reply to
     * handleLogin on the UI thread. I/O errors, including non-2xx replies from
     * BasicResponseHandler, and JSON errors both yield null.
     */
    private class OAuthLoginTask extends AsyncTask<String, Void, JSONObject>
    {
        protected JSONObject doInBackground(String... authCode) {
            String code = authCode[0];
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(getString(R.string.auth_endpoint_login));
            // %2B, %2F and %3D are decoded first because UrlEncodedFormEntity encodes the value
            // again; left as is, %2B would be sent as %252B.
            code = code.replace("%2B", "+");
            code = code.replace("%2F", "/");
            code = code.replace("%3D", "=");
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("provider", getString(R.string.provider)));
            nameValuePairs.add(new BasicNameValuePair("code", code));
            try {
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                ResponseHandler<String> reponseHandler = new BasicResponseHandler();
                String response = httpclient.execute(httppost, reponseHandler);
                return new JSONObject(response);
            } catch (IOException e) {

            } catch (JSONException e) {

            }

            return null;
        }

        protected void onPostExecute(JSONObject result) {
            handleLogin(result);
        }
    }

    /**
     * Posts the subscriber to the payment redirect endpoint on the hostname resource, not the
     * portal host. Any exception yields null, which handleCheckPackages treats as a failure.
     */
    private class CheckPackagesTask extends AsyncTask<String, Void, JSONObject> {
        protected JSONObject doInBackground(String... sub) {
            String url 				= "https://"+ getString(R.string.hostname)+"/api/client/payment_redirect.ashx";
            String subscriber 		= sub[0];

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(url);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("provider", getString(R.string.provider)));
            nameValuePairs.add(new BasicNameValuePair("subscriber", subscriber));
            nameValuePairs.add(new BasicNameValuePair("format", "json"));
            try {
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                ResponseHandler<String> reponseHandler = new BasicResponseHandler();
                String responseString = httpclient.execute(httppost, reponseHandler);
                JSONObject response = new JSONObject(responseString);
                return response;
            } catch (Exception e) {

            }
            return null;
        }

        protected void onPostExecute(JSONObject result) {
            handleCheckPackages(result);
        }
    }

    /**
     * Handles whether a payment redirect is required. A redirect while already in PAYMENTS_CHECK
     * goes back to the login screen. Otherwise the state becomes PAYMENTS and the payments page
     * opens in an external app, and onResume re-checks trials on return. No redirect opens the
     * main screen. A null result, a non-zero status or bad JSON returns to login with a failure
     * dialog.
     */
    private void handleCheckPackages(JSONObject result) {
        if(result == null) {
            initInitialisation();
            mCurrentState = VIEWSTATE_NONE;
            showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_failure_message), PortalApiActionOnError.DEFAULT_DO_NOTHING);
        } else {

            try {
                int status = result.getInt("status");

                if (status == 0) {
                    JSONObject data = result.getJSONObject("data");
                    boolean redirect = data.getBoolean("redirect");

                    if (redirect) {

                        if (mCurrentState == VIEWSTATE_PAYMENTS_CHECK) {
                            initInitialisation();
                            mCurrentState = VIEWSTATE_NONE;
                        } else {
                            mCurrentState = VIEWSTATE_PAYMENTS;
                            String params = "provider=" + getString(R.string.provider) +
                                    "&subscriber=" + Global.getUser().getServerUsername() +
                                    "&access=" + URLEncoder.encode(mAccess) +
                                    "&msisdn=" + mMsisdn;

                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + getString(R.string.portalHostname) + getString(R.string.auth_endpoint_payments) + "?" + params));
                            startActivity(intent);
                        }
                    } else {
                        SwrveEvents.sendSwrveEvent("login");
                        Intent intent = new Intent(this, MobileActivity.class);
                        intent.putExtra(FLAG, path);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    initInitialisation();
                    mCurrentState = VIEWSTATE_NONE;
                    showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_failure_message), PortalApiActionOnError.DEFAULT_DO_NOTHING);
                }
            } catch (JSONException e) {
                initInitialisation();
                mCurrentState = VIEWSTATE_NONE;
                showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_failure_message), PortalApiActionOnError.DEFAULT_DO_NOTHING);
            }
        }
    }

    /**
     * Blocking dialog built from a custom layout; it cannot be cancelled, and its OK button closes
     * the activity.
     */
    public void showRootedDeviceDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.record_port_popup);

        Button dialogButton = (Button) dialog.findViewById(R.id.btnOK);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });

        dialog.show();
    }
    /**
     * Deletes every entry in the app's data directory, the parent of the cache directory, except
     * lib. Files inside subdirectories go through deleteFile.
     */
    public void clearApplicationData() {
        File cache = getCacheDir();
        File appDir = new File(cache.getParent());
        if (appDir.exists()) {
            String[] children = appDir.list();
            for (String s : children) {
                if (!s.equals("lib")) {
                    deleteFile(new File(appDir, s));
                }
            }
        }
    }

    /**
     * Recursively deletes the files under dir and reports false if any deletion failed, though it
     * keeps going after a failure. Directory entries themselves are not removed, only the files
     * below them. Null input returns true.
     */
    public static boolean deleteFile(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            boolean success = true;
            for (int i = 0; i < children.length; i++) {
                boolean ret = deleteFile(new File(dir, children[i]));
                if (ret && success) {
                    success = true;
                } else {
                    success = false;
                }
            }
            return success;
        } else if (dir != null) {
            return dir.delete();
        } else {
            return true;
        }
    }

    @Override
    public void onNewIntent(Intent intent){
        setIntent(intent);

        Uri uri = intent.getData();
        if (uri != null) {
            path = uri.getPath();
        }
    }

    /**
     * Turns a portal status or HTTP code into an error dialog. When the showLoginErrorText
     * resource is true, any code from 400 to 599 shows a single HTTP message and returns to login.
     * Otherwise codes 12 to 16 clear the cache and exit, 56 exits, and 11 and 19 refresh the token
     * through listener when one is given. The remaining listed codes, and every unlisted code,
     * return to login.
     */
    private void onErrorOccured(final int errorCode, RefreshTokenApi.RefreshTokenApiListener listener){
        if(400 <= errorCode && errorCode <= 599 && getResources().getBoolean(R.bool.showLoginErrorText)){
            showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_http_400_599), PortalApiActionOnError.RETURN_TO_LOGIN);
            return;
        }
        switch (errorCode) {
            case 1 : showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_1), PortalApiActionOnError.RETURN_TO_LOGIN); break;
            case 2 : showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_2), PortalApiActionOnError.RETURN_TO_LOGIN); break;
            case 3 : showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_3), PortalApiActionOnError.RETURN_TO_LOGIN); break;
            case 4 : showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_4), PortalApiActionOnError.RETURN_TO_LOGIN); break;
            case 5 : showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_5), PortalApiActionOnError.RETURN_TO_LOGIN); break;
            case 6 : showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_6), PortalApiActionOnError.RETURN_TO_LOGIN); break;
            case 7 : showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_7), PortalApiActionOnError.RETURN_TO_LOGIN); break;
            case 8 : showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_8), PortalApiActionOnError.RETURN_TO_LOGIN); break;
            case 9 : showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_9), PortalApiActionOnError.RETURN_TO_LOGIN); break;
            case 10 : showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_10), PortalApiActionOnError.RETURN_TO_LOGIN); break;
            // With a listener, RefreshTokenApi refreshes the token and the listener retries the
            // original request. Without one, the session-error dialog returns to login.
            case 11 : {
                if(listener == null){
                    showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_11), PortalApiActionOnError.RETURN_TO_LOGIN);
                }else{
                    RefreshTokenApi.refreshToken(getApplicationContext(), NETWORK, listener);
                }
            } break;
            case 12 : showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_12), PortalApiActionOnError.CLEAR_CACHE_EXIT_APP); break;
            case 13 : showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_13), PortalApiActionOnError.CLEAR_CACHE_EXIT_APP); break;
            case 14 : showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_14), PortalApiActionOnError.CLEAR_CACHE_EXIT_APP); break;
            case 15 : showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_15), PortalApiActionOnError.CLEAR_CACHE_EXIT_APP); break;
            case 16 : showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_16), PortalApiActionOnError.CLEAR_CACHE_EXIT_APP); break;
            case 17 : showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_17), PortalApiActionOnError.RETURN_TO_LOGIN); break;
            case 18 : showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_18), PortalApiActionOnError.RETURN_TO_LOGIN); break;
            // Same refresh choice as code 11, but without a listener the dialog clears the cache
            // and exits instead of returning to login.
            case 19 : {
                if(listener == null){
                    showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_19), PortalApiActionOnError.CLEAR_CACHE_EXIT_APP);
                }else{
                    RefreshTokenApi.refreshToken(getApplicationContext(), NETWORK, listener);
                }
            } break;
            case 20 : showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_20), PortalApiActionOnError.RETURN_TO_LOGIN); break;
            case 21 : showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_21), PortalApiActionOnError.RETURN_TO_LOGIN); break;
            case 22 : showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_22), PortalApiActionOnError.RETURN_TO_LOGIN); break;
            case 23 : showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_23), PortalApiActionOnError.RETURN_TO_LOGIN); break;
            case 24 : showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_24), PortalApiActionOnError.RETURN_TO_LOGIN); break;
            case 25 : showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_25), PortalApiActionOnError.RETURN_TO_LOGIN); break;
            case 26 : showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_26), PortalApiActionOnError.RETURN_TO_LOGIN); break;
            case 27 : showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_27), PortalApiActionOnError.RETURN_TO_LOGIN); break;
            case 28 : showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_28), PortalApiActionOnError.RETURN_TO_LOGIN); break;
            case 29 : showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_29), PortalApiActionOnError.RETURN_TO_LOGIN); break;
            case 30 : showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_30), PortalApiActionOnError.RETURN_TO_LOGIN); break;
            case 31 : showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_31), PortalApiActionOnError.RETURN_TO_LOGIN); break;
            case 32 : showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_32), PortalApiActionOnError.RETURN_TO_LOGIN); break;
            case 33 : showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_33), PortalApiActionOnError.RETURN_TO_LOGIN); break;
            case 34 : showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_34), PortalApiActionOnError.RETURN_TO_LOGIN); break;
            case 35 : showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_35), PortalApiActionOnError.RETURN_TO_LOGIN); break;
            case 36 : showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_36), PortalApiActionOnError.RETURN_TO_LOGIN); break;
            case 37 : showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_37), PortalApiActionOnError.RETURN_TO_LOGIN); break;
            case 38 : showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_38), PortalApiActionOnError.RETURN_TO_LOGIN); break;
            case 39 : showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_39), PortalApiActionOnError.RETURN_TO_LOGIN); break;
            case 50 : showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_50), PortalApiActionOnError.RETURN_TO_LOGIN); break;
            case 51 : showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_51), PortalApiActionOnError.RETURN_TO_LOGIN); break;
            case 52 : showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_52), PortalApiActionOnError.RETURN_TO_LOGIN); break;
            case 53 : showErrorDialog(getString(R.string.error_title_midatia_switch_player), getString(R.string.error_midatia_portal_53), PortalApiActionOnError.RETURN_TO_LOGIN); break;
            case 54 : showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_54), PortalApiActionOnError.RETURN_TO_LOGIN); break;
            case 55 : showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_55), PortalApiActionOnError.RETURN_TO_LOGIN); break;
            case 56 : showErrorDialog(getString(R.string.error_outdated_player_title), getString(R.string.error_midatia_portal_56), PortalApiActionOnError.EXIT_APP); break;
            // Any code not listed, for example 45 or an HTTP 404 while showLoginErrorText is
            // false, gets the generic message and returns to login.
            default : showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_other), PortalApiActionOnError.RETURN_TO_LOGIN); break;
        }
    }

    /**
     * A language saved in CommonPrefs wins. Without one, the system language is used: fr, en and
     * es set language index 2, 0 and 1, and other languages leave the index unchanged. changeLang
     * then saves it, so later launches take the saved branch.
     */
    public void loadLocale(){
        String langPref = "Language";
        SharedPreferences prefs = getSharedPreferences("CommonPrefs", Activity.MODE_PRIVATE);
        String myLang = prefs.getString(langPref,null);
        String newLang = Locale.getDefault().getLanguage();
        if(myLang==null){
            if(newLang.equals("fr")){
                DemoApplication.getInstance().setCurLanguage(2);
            }

            else if(newLang.equals("en")){
                DemoApplication.getInstance().setCurLanguage(0);
            }
            else if(newLang.equals("es")){
                DemoApplication.getInstance().setCurLanguage(1);
            }
            changeLang(newLang);
        } else{
            changeLang(myLang);
        }

    }
    /**
     * An empty tag changes nothing and is not saved. Otherwise it saves the tag, sets the JVM
     * default locale and updates the base context's resource configuration, so resources resolved
     * afterwards use that language.
     */
    public void changeLang(String lang) {
        if (lang.equalsIgnoreCase(""))
            return;
        Locale myLocale = new Locale(lang);
        saveLocale(lang);
        Locale.setDefault(myLocale);
        Configuration config = getResources().getConfiguration();
        config.locale = myLocale;
        getBaseContext().getResources()
                .updateConfiguration(config,
                        getBaseContext().getResources().getDisplayMetrics());
    }

    public void saveLocale(String lang)
    {
        String langPref = "Language";
        SharedPreferences prefs =getSharedPreferences("CommonPrefs", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(langPref, lang);
        // apply() writes asynchronously, which is enough because the value is only read at the
        // next launch.
        editor.apply();
    }
    /**
     * Cancels pending portal requests, clears web data, blanks and hides the WebView, then
     * rebuilds the login layout from scratch.
     */
    public void onClickDismiss(View v){
        clearAll();
        mWebView.loadUrl("about:blank");
        mWebView.setVisibility(View.GONE);
        initInitialisation();
    }

    /**
     * Wires the splash screen's dismiss button. It only cancels the tagged requests and clears web
     * data; the layout stays as it is.
     */
    private void dismissClickListener(){
        Button dismissButton = (Button)findViewById(R.id.dismissButton);
        dismissButton.setOnClickListener(v -> clearAll());
    }

    private void clearAll(){

        // Callbacks of cancelled Volley requests are not delivered, so the flow in progress stops
        // here. Untagged requests are not affected.
        DemoApplication.getInstance().cancelPendingRequests(TRIALSAPI);
        DemoApplication.getInstance().cancelPendingRequests(ACCESSSTOKENAPI);
        DemoApplication.getInstance().cancelPendingRequests(REFRESHTOKENAPI);
        DemoApplication.getInstance().cancelPendingRequests(PROFILEAPI);
        DemoApplication.getInstance().cancelPendingRequests(AUTHORIZATIONAPI);

        cleanCache();
    }

    /**
     * Removes all cookies, flushing first on Lollipop and later, then Web Storage data, the
     * WebView's own caches, the app cache directory and the WebView database files. It needs
     * mWebView to be non-null.
     */
    private void cleanCache(){
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            cookieManager.flush();
        }

        cookieManager.removeAllCookie();


        WebStorage.getInstance().deleteAllData();

        mWebView.clearFormData();
        mWebView.clearHistory();
        mWebView.clearMatches();
        mWebView.clearSslPreferences();
        mWebView.clearCache(true);

        // clear local cache
        deleteCache(getApplicationContext());
        trimCache(this);
    }

    /**
     * Inflates the animated or legacy login layout depending on the animated_login resource and
     * rebinds every view field. It also configures the WebView to serve cached content first. In
     * animated mode it builds the video selector and starts the muted video loop. Each call
     * replaces the whole screen, which is why error and back handlers call it to return to login.
     */
    private void initInitialisation(){
        Boolean animated = getResources().getBoolean(R.bool.animated_login);
        if(animated)
            setContentView(R.layout.initialization);
        else
            setContentView(R.layout.initialization_legacy);

        content_main = (ConstraintLayout) findViewById(R.id.content_main);
        dismissLayout = (FrameLayout) findViewById(R.id.dismissLayout);
        TextView  tvprivacytext = (TextView)findViewById(R.id.privacyText);
        TextView tvPolicyText = (TextView) findViewById(R.id.policyText);
        tvprivacytext.setOnClickListener(v -> loadPrivacyPolicyUrl(getString(R.string.privacy_url)));
        tvPolicyText.setOnClickListener(v -> loadPrivacyPolicyUrl(getString(R.string.policy_url)));
        mWebView = (WebView) findViewById(R.id.authWebView);
        TextView versionText = (TextView) findViewById(R.id.versiontext);
        TextView tvDeviceId = (TextView) findViewById(R.id.tvDeviceId);
        PackageInfo pInfo = null;
        try {
            pInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
            versionText.setText(pInfo.versionName);
            tvDeviceId.setText(DemoApplication.id(this));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mWebView.clearCache(true);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        if(animated) {
            //Adding button to videos
            TypedArray vidalbumart = getResources().obtainTypedArray(R.array.login_videos);
            LinearLayout vidbuttonly = (LinearLayout) findViewById(R.id.vidoebuttonlayout);
            vidbuttonly.setOrientation(LinearLayout.HORIZONTAL);
            // One button per video, with ids 1 to n matching vidIdx + 1. Sizes are in dp: at
            // density 2.0 the 35 dp width is 70 px, and the margins are 12, 10 and 14 px.
            for (int i = 0; i < vidalbumart.length(); i++) {
                Button btn = new Button(this);
                int width = (int) (35 * getResources().getDisplayMetrics().density);
                int left = (int) (6 * getResources().getDisplayMetrics().density);
                int top = (int) (5 * getResources().getDisplayMetrics().density);
                int bottom = (int) (7 * getResources().getDisplayMetrics().density);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(left, top, 0, bottom);
                btn.setLayoutParams(params);
                btn.setBackgroundResource(R.drawable.videobuttonbackground);     //Button background
                btn.setId(i + 1);
                btn.setOnClickListener(btnclick);
                if (i == 0)
                    btn.setActivated(true);
                else
                    btn.setActivated(false);
                vidbuttonly.addView(btn);
            }

            //video View
            videoView = (VideoView) findViewById(R.id.video_view);
            if (videoView != null) {
                videoView.setKeepScreenOn(true);
                if (vidalbumart.length() > 0) {
                    ((LinearLayout) findViewById(R.id.vidoebuttonlayout)).setVisibility(View.VISIBLE);
                    videoView.stopPlayback();
                    // Starts at the current vidIdx, so rebuilding the layout continues the same
                    // video instead of going back to the first.
                    videoView.setVideoPath("android.resource://" + getPackageName() + "/" + vidalbumart.getResourceId(vidIdx, 0));
                    videoView.start();
                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            // Zero volume on both channels keeps the background video silent.
                            mp.setVolume(0, 0);
                        }
                    });
                    videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            TypedArray vidalbumart = getResources().obtainTypedArray(R.array.login_videos);
                            // Advances to the next video and wraps to the first after the last.
                            // With 3 videos, index 2 goes back to 0.
                            if (vidIdx >= vidalbumart.length() - 1)
                                vidIdx = 0;
                            else
                                vidIdx += 1;
                            resetvideobuttonstatus();
                            ((Button)findViewById(vidIdx+1)).setActivated(true);
                            playloginvideo();
                        }
                    });
                }
            }
        }

        // A fresh container is bound to the newly inflated WebView so page callbacks reach this
        // activity again.
        mAuthWebViewContainer = new WebViewContainer(this, mWebView, this, this, dismissLayout);

        tvSignInWithAnotherNumber = (TextView) findViewById(R.id.tvSignInWithAnotherNumber);
        tvSignInWithAnotherNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSignInWithAnotherNumber();

            }
        });
    }

    /**
     * Deletes the cache directory and everything in it; failures are only printed.
     */
    public void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDirectory(dir);

        } catch (Exception e) { e.printStackTrace();}
    }

    /**
     * Deletes contents depth-first through deleteDir and then the directory itself. It stops and
     * returns false at the first failure, leaving the rest. A null or missing path returns false.
     */
    public boolean deleteDirectory(File dir)
    {
        if (dir != null && dir.isDirectory())
        {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++)
            {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }

            // once all contents are deleted now delete the empty folder
            return dir.delete();
        }
        // check if resource is a file.
        else if(dir!= null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    /**
     * Deletes the two WebView database files from the app's databases.
     */
    public void trimCache(Context context) {
        try {
            File dir = context.getCacheDir();

            if (dir != null && dir.isDirectory()) {
            }
            // delete the WebView databases
            context.deleteDatabase("webview.db");
            context.deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recursive delete: children go first because File.delete fails on a non-empty directory. It
     * returns false at the first child that cannot be deleted, and returns false for null.
     */
    public boolean deleteDir(File dir) {

        if (dir != null && dir.isDirectory()) {

            String[] children = dir.list();
            // delete the directory contents first
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        // then delete the file or directory itself
        return dir != null && dir.delete();

    }

    @Override
    public void onBackPressed() {

        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        }
        else if (mWebView!= null && mWebView.getVisibility() == View.VISIBLE) {
            initInitialisation();
            mCurrentState = VIEWSTATE_NONE;
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Shows a policy page in the login WebView with the dismiss overlay over it; onClickDismiss
     * closes it. It does nothing before the layout exists.
     */
    private void loadPrivacyPolicyUrl(String url) {
        if(mWebView!= null){
            mWebView.clearCache(true);
            mWebView.clearHistory();
            mWebView.setVisibility(View.VISIBLE);
            mWebView.loadUrl(url);
            dismissLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Wipes local state so another account can sign in: web data, the app database, both
     * preference files and the cache directories. It then restarts this activity. cleanCache is
     * posted to the UI thread because WebView methods must run there, so it may still be pending
     * while the deletions below run.
     */
    private void startSignInWithAnotherNumber(){
        dataClearingAsyncTask = new AsyncTask<Void, Void, Void>(){

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if(!isFinishing())
                    showLoading();
            }

            @Override
            protected Void doInBackground(Void... voids) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cleanCache();
                    }
                });

                if(getApplicationContext() != null) {

                    getApplicationContext().deleteDatabase("calribex");
                    // commit() writes synchronously, so the preferences are empty before the
                    // restart in onPostExecute.
                    getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().clear().commit();
                    DemoApplication.getInstance().getSharedPreferences().edit().clear().commit();

                    // File.delete only removes empty directories, so these calls succeed only when
                    // the cache directories are already empty.
                    getApplicationContext().getCacheDir().delete();

                    File[] dirs = getApplicationContext().getExternalCacheDirs();

                    for (int i = 0; i < dirs.length; i++) {
                        dirs[i].delete();
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if(!isFinishing()) {
                    hideLoading();
                    restartApp();
                }
            }
        };

        dataClearingAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Starts a new instance of this activity and finishes the current one, so the login flow
     * begins from scratch. It is skipped when the activity is already finishing or the alarm
     * service lookup returns null.
     */
    private void restartApp(){
        if(!isFinishing()) {
            Intent intent = new Intent(this, InitializationActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 123456, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

            if (mgr != null) {
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Does nothing while finishing or when a loading dialog already exists. Cancelling with back
     * runs onBackPressed, which can leave the WebView or the screen.
     */
    private void showLoading(){
        if(!isFinishing()) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Loading...");
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        onBackPressed();
                    }
                });
            }
        }
    }

    private void hideLoading(){
        // The dialog is dismissed and released only while the activity is still alive; otherwise
        // the reference is kept.
        if(progressDialog != null && !isFinishing() && !isDestroyed() && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Fetches player settings and parses them with Gson. Status 0 with data and ui present saves
     * the settings' string form and then, if a runnable was given and the activity is not
     * finishing, runs it on the UI thread. Other statuses go to ApiErrorHandler with a counted
     * refresh-and-retry like profileTask. Parse exceptions are swallowed silently.
     */
    void getPlayerSettings(final String serverSubscriberName, final String authToken, final Runnable startMainRunnable, final int shouldCallRefresh) {
        Log.e("getplayer", "api");
        String url = "https://" + getString(R.string.portalHostname) + getString(R.string.player_settings_api_v4)+"&provider"+"="+getString(R.string.provider)+"&access"+"="+authToken+"&subscriber"+"="+serverSubscriberName+ "&login" + "=" + 1 + "&device" + "=" + Integer.parseInt(getString(R.string.deviceID))+"&deviceID" + "=" +DemoApplication.id(this)+"&playerVersion" + "=" + getString(R.string.version_code) + "&model" + "=" + Build.MODEL + "&osVersion" + "=" + Build.VERSION.RELEASE + "&network" + "=" + NETWORK;
        Response.Listener<String> playerSettingsListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    PlayerSettings settings = new Gson().fromJson(response,PlayerSettings.class);
                    int status = settings.getStatus();
                    if(status == 0
                            && settings.getData() != null
                            && settings.getData().getUi() != null){
                        DemoApplication.getInstance().savePlayerSettings(settings.toString());

                        if(startMainRunnable != null && !isFinishing()){
                            runOnUiThread(startMainRunnable);
                        }
                    }else{
                        Log.e("get player else", "api");
                        RefreshTokenApi.RefreshTokenApiListener refreshListener = null;
                        mCurrentState = VIEWSTATE_NONE;
                        if (shouldCallRefresh > 0) {
                            refreshListener =  new RefreshTokenApi.RefreshTokenApiListener() {

                                @Override
                                public void onSuccess(String accessToken, String refreshToken) {
                                    // Retries with the refreshed access token and one fewer
                                    // attempt, keeping the same subscriber and runnable.
                                    getPlayerSettings(serverSubscriberName, accessToken, startMainRunnable, shouldCallRefresh - 1);
                                }

                                @Override
                                public void onError(int errorCode) {

                                    Log.e("error_player", String.valueOf(errorCode));

                                    // Volley delivers callbacks on the main thread, so this
                                    // Handler posts there; the error is reported one second later.
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            ApiErrorHandler.onErrorOccured(getApplicationContext(), errorCode, null, InitializationActivity.this);
                                        }
                                    }, 1000);
                                }

                            };
                        }

                        // Errors here go through ApiErrorHandler, with this activity as its
                        // listener, rather than the local onErrorOccured used by the other
                        // requests.
                        ApiErrorHandler.onErrorOccured(getApplicationContext(), status, refreshListener, InitializationActivity.this);
                    }
                } catch (Exception e) {
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(TAG, "onErrorResponse: "+error);
                if(error != null && error.networkResponse != null && (error.networkResponse.statusCode != 200 || error.networkResponse.statusCode != 302 || error.networkResponse.statusCode != 0 || error.networkResponse.statusCode != 304)) {

                    onErrorOccured(error.networkResponse.statusCode,null);
                }
            }
        };

        StringRequest stringRequest = new StringRequest(url.replace(" ","%20"), playerSettingsListener, errorListener);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        DemoApplication.getInstance().addToRequestQueue(stringRequest, PROFILEAPI);
    }

    /**
     * Restarts videoView with the video at vidIdx. It needs the animated layout, since videoView
     * is null otherwise.
     */
    private void playloginvideo() {

        TypedArray vidalbumart = getResources().obtainTypedArray(R.array.login_videos);
        if (vidalbumart.length() > 0) {
            videoView.stopPlayback();
            videoView.setVideoPath("android.resource://" + getPackageName() + "/" + vidalbumart.getResourceId(vidIdx, 0));
            videoView.start();
        }
    }

    /**
     * Deactivates the selector buttons, found by their ids 1 to n, so the caller can mark just the
     * current one.
     */
    private void resetvideobuttonstatus()
    {
        TypedArray vidalbumart = getResources().obtainTypedArray(R.array.login_videos);
        for(int idx=0;idx<vidalbumart.length();idx++)
        {
            ((Button)findViewById(idx+1)).setActivated(false);
        }
    }
}
