/*
 * Holds the process-wide services that other classes reach through getInstance: one Volley queue
 * built on first use, the "session" preferences that the getters and setters read and write with
 * apply, a per-installation id kept in a file, and the parental settings parsed once from those
 * preferences. It counts started activities so that the first start sends the foreground state and
 * the last stop sends the background state. getInstance returns null until onCreate has run, so
 * every member that goes through it or through mPreferences needs the application to be created
 * first.
 */
package com.google.android.exoplayer2.demo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.swrve.sdk.SwrveSDK;

import io.branch.referral.Branch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.calribex.mobile.CheckNetworkStatus;
import org.calribex.mobile.DatabaseHandler;
import org.calribex.mobile.R;
import org.json.JSONArray;
import org.json.JSONObject;

import splash.LifeCycleReceiver;

/**
 * The app's Application: the Volley queue, the stored session (tokens, their times, the
 * subscriber and the player settings), the database helper, and the Swrve and Branch set-up.
 * It tells the syncing service when the app comes to the foreground (1) or goes to the
 * background (2).
 */
public class DemoApplication extends Application implements Application.ActivityLifecycleCallbacks {

    /**
     * The default request tag: requests added without a tag, or with an empty one, carry it, so
     * cancelPendingRequests(TAG) cancels all of those.
     */
    public static final String TAG = DemoApplication.class.getSimpleName();
    private static final String INSTALLATION = "INSTALLATION";
    private static DemoApplication mInstance;
    /**
     * Cached installation id, filled by the first call to id and returned from then on without
     * touching the file.
     */
    private static String sID = null;

    private RequestQueue mRequestQueue;
    private SharedPreferences mPreferences;
    private boolean shouldAuthenticate;
    private int curLanguage;
    /**
     * Activities between onActivityStarted and onActivityStopped; 0 means none is started.
     */
    private int startedActivities;
    /**
     * Static, so the static setter, setCurActivity and getCurrentActivity all share it; it holds
     * whichever activity was set last.
     */
    private static Activity currentActivity;
    private int advertisementAvailability;
    private boolean taskRunning;
    /**
     * Parsed copy of the stored "parental_settings" string; null until saveParentalSettings or the
     * first getter fills it.
     */
    private JSONObject parentalSettings;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else so that code reached from the lines below, and every later
        // getInstance call, finds this instance.
        mInstance = this;
        // All session keys below live in this one private file; apply writes it in the background
        // while later reads in this process already see the new value.
        mPreferences = getSharedPreferences("session", MODE_PRIVATE);
        // Registered here, before any activity starts, so startedActivities counts from zero.
        registerActivityLifecycleCallbacks(this);
        try {
            SwrveSDK.createInstance(this, getResources().getInteger(R.integer.swrve_app_id), getString(R.string.swrve_api_key));
        } catch (Throwable e) {
            // Swrve's servers are out of reach here; the app runs without it
        }
    }

    public static synchronized DemoApplication getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        // Built on first use with the application context, so the queue is not tied to any one
        // activity.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to TAG; for example addToRequestQueue(req, "") tags req
        // with TAG.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        addToRequestQueue(req, TAG);
    }

    public void cancelPendingRequests(Object tag) {
        // Nothing to cancel if no request was ever added, so the queue is not built just for this.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    public static DatabaseHandler getDatabaseHelper() {
        // Hands the helper the application instance, so this needs onCreate to have run.
        return DatabaseHandler.getHelper(getInstance());
    }

    /**
     * The installation id: made once and kept in the files dir, which signing in with another
     * number leaves alone.
     */
    public static synchronized String id(Context context) {
        // Only the first call in a process touches the file; the method is synchronized on the
        // class, so two threads cannot both create it.
        if (sID == null) {
            File installation = new File(context.getFilesDir(), INSTALLATION);
            try {
                // The first run of an installation writes a random UUID of 36 characters, and
                // every later run reads that same text back.
                if (!installation.exists()) {
                    FileOutputStream out = new FileOutputStream(installation);
                    out.write(UUID.randomUUID().toString().getBytes());
                    out.close();
                }
                RandomAccessFile f = new RandomAccessFile(installation, "r");
                // The whole file is read, so the id is whatever text the file holds: 36 bytes for
                // a freshly written UUID.
                byte[] bytes = new byte[(int) f.length()];
                f.readFully(bytes);
                f.close();
                sID = new String(bytes);
            } catch (IOException e) {
                // A file that cannot be written or read leaves no id to return, so the failure is
                // rethrown unchecked instead of returning null.
                throw new RuntimeException(e);
            }
        }
        return sID;
    }

    public static void initBranchSession() {
        // the app reads only a link's parameters, no app store's install referrer
        Branch.setPlayStoreReferrerCheckTimeout(0);
        Branch.getAutoInstance(getInstance());
    }

    public static void resetSession() {
        // The reset is skipped when Branch.getInstance returns null.
        Branch branch = Branch.getInstance();
        if (branch != null) {
            branch.resetUserSession();
        }
    }

    public SharedPreferences getSharedPreferences() {
        return mPreferences;
    }

    public void storeTokens(String accessToken, String refreshToken) {
        // Both tokens go in one edit, so the stored pair is replaced together; MobileActivity
        // stores two empty strings here to sign out.
        mPreferences.edit().putString("access_token", accessToken).putString("refresh_token", refreshToken).apply();
    }

    public void saveAccessToken(String accessToken) {
        // Only the access token changes; the refresh token already stored stays, as
        // RefreshTokenApi needs.
        mPreferences.edit().putString("access_token", accessToken).apply();
    }

    public String getAccessToken() {
        // null when no token has ever been stored, an empty string after storeTokens("", "").
        return mPreferences.getString("access_token", null);
    }

    public String getRefreshToken() {
        return mPreferences.getString("refresh_token", null);
    }

    /**
     * Both in seconds: the token lives expiryTime seconds from lastTime.
     */
    public void setExpiryTime(long expiryTime, long lastTime) {
        // One edit keeps the pair consistent: 3600 and 1000 mean the token runs out at second
        // 4600.
        mPreferences.edit().putLong("expiry_time", expiryTime).putLong("last_time", lastTime).apply();
    }

    public long getExpiryTime() {
        // 0 when nothing was stored, so a fresh install reads as lifetime 0 from time 0.
        return mPreferences.getLong("expiry_time", 0);
    }

    public long getLastTime() {
        return mPreferences.getLong("last_time", 0);
    }

    /**
     * Each last-time key below defaults to 0 when unset.
     */
    public void setlastTime_bundles(long time) {
        mPreferences.edit().putLong("last_time_bundles", time).apply();
    }

    public long getLastTimeBundles() {
        return mPreferences.getLong("last_time_bundles", 0);
    }

    public void setlastTime_player(long time) {
        mPreferences.edit().putLong("last_time_player", time).apply();
    }

    public long getLastTimePlayer() {
        return mPreferences.getLong("last_time_player", 0);
    }

    public void setlastTime_trial(long time) {
        mPreferences.edit().putLong("last_time_trial", time).apply();
    }

    public long getLastTimeTrial() {
        return mPreferences.getLong("last_time_trial", 0);
    }

    public void setlastTime_profile(long time) {
        mPreferences.edit().putLong("last_time_profile", time).apply();
    }

    public long getLastTimeProfile() {
        return mPreferences.getLong("last_time_profile", 0);
    }

    public void saveUsername(String username) {
        mPreferences.edit().putString("username", username).apply();
    }

    public String getUsername() {
        return mPreferences.getString("username", null);
    }

    public void savePassword(String password) {
        mPreferences.edit().putString("password", password).apply();
    }

    public String getPassword() {
        return mPreferences.getString("password", null);
    }

    public void saveId(int id) {
        // 0 is returned when no id has been saved.
        mPreferences.edit().putInt("id", id).apply();
    }

    public int getId() {
        return mPreferences.getInt("id", 0);
    }

    public void savePlayerSettings(String playerSettings) {
        mPreferences.edit().putString("player_settings", playerSettings).apply();
    }

    public String getPlayerSetting() {
        return mPreferences.getString("player_settings", null);
    }

    public String getProvider() {
        return getString(R.string.provider);
    }

    public String getDevice() {
        // The installation id from the INSTALLATION file, which is made anew only when that file
        // is missing.
        return id(this);
    }

    public void setLong(String key, long value) {
        // Stores a long under any key the caller chooses; getLong returns 0 for a key never set.
        mPreferences.edit().putLong(key, value).apply();
    }

    public long getLong(String key) {
        return mPreferences.getLong(key, 0);
    }

    /**
     * Whether the trial check last found the subscriber entitled to play (the portal showed no trial page).
     */
    public void setEntitled(boolean entitled) {
        mPreferences.edit().putBoolean("entitled", entitled).apply();
    }

    public boolean isEntitled() {
        // false until a trial check has stored true, so a new session starts out not entitled.
        return mPreferences.getBoolean("entitled", false);
    }

    /**
     * Keeps the portal's parental control settings (the data of subscriberparentalcontrolsettings):
     * whether it is on, the lowest locked rating level and the locked channels.
     */
    public void saveParentalSettings(JSONObject data) {
        // Updates the cached copy and the stored string together, so getParentalSettings does not
        // go on returning the old value.
        parentalSettings = data;
        mPreferences.edit().putString("parental_settings", data.toString()).apply();
    }

    /**
     * Read from the stored session once; the list adapters ask for it on every row.
     */
    private JSONObject getParentalSettings() {
        // Parsed at most once per process unless saveParentalSettings replaces it; with nothing
        // stored it reads as an empty object.
        if (parentalSettings == null) {
            try {
                parentalSettings = new JSONObject(mPreferences.getString("parental_settings", "{}"));
            } catch (org.json.JSONException e) {
                // A stored string that is not a JSON object is treated like no settings, so
                // isEnabled gives false and there are no locks.
                parentalSettings = new JSONObject();
            }
        }
        return parentalSettings;
    }

    public boolean isEnabled() {
        // optBoolean gives false when "enabled" is missing or not a boolean.
        return getParentalSettings().optBoolean("enabled");
    }

    public int getRatingId() {
        // Starts at Integer.MAX_VALUE, which is also the result when there are no locks.
        int level = Integer.MAX_VALUE;
        JSONArray locks = getParentalSettings().optJSONArray("vodRatingLocks");
        for (int i = 0; locks != null && i < locks.length(); i++) {
            // Keeps the lowest level: for levels 12, 6 and 16 the result is 6. An entry without a
            // level counts as Integer.MAX_VALUE and changes nothing.
            level = Math.min(level, locks.optJSONObject(i).optInt("level", Integer.MAX_VALUE));
        }
        return level;
    }

    public List<String> getChannelsList() {
        List<String> channels = new ArrayList<>();
        JSONArray locks = getParentalSettings().optJSONArray("iptvChannelLocks");
        for (int i = 0; locks != null && i < locks.length(); i++) {
            // Ids are kept as strings in the portal's order; an entry without an id adds an empty
            // string.
            channels.add(locks.optJSONObject(i).optString("id"));
        }
        return channels;
    }

    public void setAdvertisementAvailability(int availability) {
        advertisementAvailability = availability;
    }

    public void taskIsRunning(boolean running) {
        taskRunning = running;
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public void setCurActivity(Activity activity) {
        // Instance route to the same static field that setCurrentActivity sets.
        setCurrentActivity(activity);
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setShouldAuthenticateFlag(boolean shouldAuthenticate) {
        this.shouldAuthenticate = shouldAuthenticate;
    }

    public void setCurLanguage(int language) {
        curLanguage = language;
    }

    public void setConnectivityListener(CheckNetworkStatus.ConnectionChangeListener listener) {
        // The receiver holds a single static listener, so each call replaces the one set before.
        CheckNetworkStatus.connectionChangeListener = listener;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The post-increment compares the count before this start, so only the step from 0 to 1
        // sends the foreground state.
        if (startedActivities++ == 0) {
            LifeCycleReceiver.sendState(this, LifeCycleReceiver.FOREGROUND);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The pre-decrement compares the count after this stop. Going from activity A to activity
        // B, B starts (count 2) before A stops (count 1), so no background state is sent in
        // between.
        if (--startedActivities == 0) {
            LifeCycleReceiver.sendState(this, LifeCycleReceiver.BACKGROUND);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
