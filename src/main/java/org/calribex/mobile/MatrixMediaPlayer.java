package org.calribex.mobile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.webkit.CookieManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.exoplayer2.demo.DemoApplication;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.calribex.Apis;

import vod.SwrveEvents;

public class MatrixMediaPlayer extends AppCompatActivity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, SurfaceHolder.Callback, MatrixMediaController.Owner, CheckNetworkStatus.ConnectionChangeListener {

    private final static String TAG = "MatrixMediaPlayer";
    /**
     * Runnable posted by onKeyDown to dismiss and clear backDialog.
     */
    private Hider hideBackMessage = new Hider();
    private CheckNetworkStatus receiver = null;
    private SurfaceHolder videoSurfaceHolder;
    private SurfaceView videoSurface;
    /**
     * Static, so the static isVideoPlaying can read it; cleanup and surfaceDestroyed release it
     * and set it to null, and each Owner method checks for null before use.
     */
    private static MediaPlayer mp;
    /**
     * Scale modes cycled by nextDisplayMode in the order 0, 1, 2, then back to 0; mode 0 keeps the
     * video's own aspect ratio.
     */
    private static final int SCALE_MODE_FULLSCREEN_ASPECT_ORIGINAL = 0;
    private static final int SCALE_MODE_FULLSCREEN_ASPECT_16_9 = 1;
    private static final int SCALE_MODE_FULLSCREEN_ASPECT_4_3 = 2;
    private MatrixMediaController mc;
    private Uri uri;
    /**
     * Current scale mode, reapplied after configuration changes and video size changes.
     */
    private int curVideoSize = SCALE_MODE_FULLSCREEN_ASPECT_ORIGINAL;    // default size is 0
    private long lastClickTime = 0;
    /**
     * Last percentage from onBufferingUpdate, handed to the controller through getBufferedPercent.
     */
    private int bufferedPercent = 0;
    /**
     * Acquired in onCreate and released in cleanup, which checks isHeld first and then drops the
     * reference.
     */
    private PowerManager.WakeLock wl;
    private Dialog backDialog;
    private Dialog loadingDialog;
    private Dialog errorDialog;
    /**
     * isClean is set by cleanup so onDestroy and the error dialog do not run it a second time;
     * isRunning false ends the expiry loop and stops it from calling cleanup.
     */
    private boolean isClean = false, isRunning = true;
    protected DemoApplication mDemoApp;
    /**
     * Action of the local broadcast sent from onDestroy.
     */
    public static final String BACKPRESSLISTENER = "org.calribex.matrix_media_player_back_press";
    private Thread startEndThread;
    private FrameLayout parentView;
    static int vheight, vwidth;
    public static String PACKAGE_NAME;
    /**
     * Content or channel ID from the intent extra "id"; it goes into both register-hit URLs and
     * keys the saved VOD position.
     */
    String c_id;
    DatabaseHandler databaseHandler;
    /**
     * Created only for VOD in onCreate; cleanup checks it for null before stopping the repeating
     * tasks.
     */
    private Handler handler;
    boolean inWebApp;
    boolean reAuthenticate;
    /**
     * Built in onCreate and reused in onDestroy, where "&start=0&end=1" is appended instead of
     * "&start=1&end=0".
     */
    String vodRegisterHit,iptvRegisterHit;
    String check;
    String time;
    int value;
    /**
     * Saved playback position in milliseconds as text, read from the database for VOD; an empty or
     * null value means start from 0 in setCurrentPosition.
     */
    String position="";
    Bundle extras;


    private MediaRouter mediaRouter;
    FrameLayout castLayout, thumbnailLayout;
    FrameLayout.LayoutParams castButtonLayout;
    boolean isPaused = false;
    int retryCount = 0;
    MediaRouteButton mMediaRouteButton;

    @Override
    protected void onCreate(Bundle icicle) {
        // The current activity is registered with the application before super.onCreate, and
        // cleared again in clearActivityRef and onPause.
        mDemoApp = (DemoApplication) getApplicationContext();
        DemoApplication.setCurrentActivity(this);
        super.onCreate(icicle);

        setContentView(R.layout.matrix_player);
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        parentView = (FrameLayout) findViewById(R.id.parentView);
        parentView.setBackgroundColor(Color.rgb(0, 0, 0));
        // Immersive sticky mode hides status and navigation bars while laying content out behind
        // them; hideNavigationBar reapplies the same flags on every resume.
        int flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        parentView.setSystemUiVisibility(flags);
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK keeps the screen on at full brightness for the whole session until
        // cleanup releases it.
        this.wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, getString(R.string.app_name));
        this.wl.acquire();
        // initialize needs parentView from setContentView; uri is only assigned after it, which
        // works because surfaceCreated, the first reader of uri that matters, runs once the
        // surface exists.
        initialize();
        c_id = getIntent().getStringExtra("id");

        uri = getIntent().getData();
        // For c_id "42" this ends with "&contentID=42"; the IPTV form also appends the network
        // name from MobileActivity.NETWORK.
        vodRegisterHit = Apis.vodregisterhit + MobileActivity.param + "&contentID=" + c_id;

        iptvRegisterHit = Apis.iptvchannelregisterhit + MobileActivity.param + "&channelID=" + c_id + "&network=" + MobileActivity.NETWORK;
        Log.e(TAG + "-->MediaPlayerType", String.valueOf(Global.mediaPlayerType));
        // Start hit for a live channel; the matching end hit is sent in onDestroy.
        if (Global.mediaPlayerType == Global.MediaPlayerType.MEDIA_PLAYER_TYPE_IPTV)
        {
            Log.e(TAG + "-->IPTV", String.valueOf(Global.mediaPlayerType));
            contentRegisterHit(iptvRegisterHit + "&start=1&end=0");
        }

        if (Global.mediaPlayerType == Global.MediaPlayerType.MEDIA_PLAYER_TYPE_VOD)
        {
            contentRegisterHit(vodRegisterHit + "&start=1&end=0");
            Log.e(TAG + "-->VOD", String.valueOf(Global.mediaPlayerType));
        }

        // For VOD, marks "Watched" in the "matrix" preferences, loads the last saved position for
        // this content and server username, and records the title in the current-watching table.
        if (Global.mediaPlayerType == Global.MediaPlayerType.MEDIA_PLAYER_TYPE_VOD) {
            SharedPreferences sharedPref = getSharedPreferences("matrix", MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean("Watched", true);
            editor.apply();
            databaseHandler = new DatabaseHandler(this);
            position = databaseHandler.getLastPosition(c_id, Global.getUser().getServerUsername());
            handler = new Handler();
            extras = getIntent().getExtras();
            // The categories extra is stored as a JSON string produced by Gson, since the database
            // call takes text fields.
            ArrayList<HashMap<String, String>> list_categories = (ArrayList<HashMap<String, String>>) extras.getSerializable("categories");
            Gson gson = new Gson();
            String json = gson.toJson(list_categories);
            databaseHandler.currentWatchingInsertUpdate(extras.getString("title"), extras.getString("image_url"), extras.getString("thumbnail"), extras.getString("id"), extras.getString("desc"), extras.getString("director"), extras.getString("cast"), extras.getString("year"), extras.getString("time"), extras.getString("token"), extras.getString("sub_time"), extras.getString("rating"), extras.getString("trailer"), extras.getString("rated"), extras.getString("isEpisode"), extras.getString("episode_title"), extras.getString("season"), extras.getString("intro"), json,Global.getUser().getServerUsername(),extras.getString("thumbnail2"));
        }

    }

    /**
     * Runs each task once right away on the calling thread; each then reschedules itself on
     * handler. Called from onPrepared for VOD only.
     */
    void startRepeatingTask() {
        mStatusChecker.run();
        videoAlive.run();
    }

    /**
     * Both runnables repost themselves in finally, so removing their pending posts is the only way
     * to stop them.
     */
    void stopRepeatingTask() {
        handler.removeCallbacks(mStatusChecker);
        handler.removeCallbacks(videoAlive);
    }

    /**
     * Every 1000 ms while the player is playing, saves the current position and duration for this
     * user and content; onCreate reads the saved value back into position on the next launch.
     */
    Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            try {
                if (mp != null) {
                    if (mp.isPlaying()) {
                        databaseHandler.updateIfExistsElseInsert(Global.getUser().getServerUsername(), c_id, String.valueOf(mp.getCurrentPosition()), getDuration() + "");
                    }
                }

            }
            finally {
                // Reposting in finally keeps the loop alive even when the database call throws.
                handler.postDelayed(mStatusChecker, 1000);
            }
        }
    };
    /**
     * Sends a "video.keep_alive" event every 300000 ms, that is every five minutes, for as long as
     * the handler loop runs.
     */
    Runnable videoAlive = new Runnable() {
        @Override
        public void run() {
            try {
                SwrveEvents.sendSwrveEvent("video.keep_alive");
            }
            finally {
                handler.postDelayed(videoAlive, 300000);
            }
        }
    };


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	// New parent dimensions are not known yet at this point, so the resize waits for the next
    	// global layout pass.
    	ViewTreeObserver viewTree = parentView.getViewTreeObserver();
        viewTree.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
          @SuppressWarnings("deprecation")
          @Override
          public void onGlobalLayout() {
              // The listener removes itself so the resize runs once for each configuration change.
              parentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
              setVideoSurfaceSize(curVideoSize);
          }
        });
      
	}
	

    /**
     * Wires the surface callback, creates the MediaPlayer with this activity as every listener,
     * adds the controller overlay and cast button to parentView, and prepares the remote Cast
     * player.
     */
    private void initialize() {
        Log.e("mediaUri", String.valueOf(uri));
        videoSurface = (SurfaceView) findViewById(R.id.surface);
        videoSurfaceHolder = videoSurface.getHolder();
        videoSurfaceHolder.addCallback(this);

        // The push-buffers type is deprecated and ignored on newer platform versions, where it is
        // set automatically.
        videoSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mp = new MediaPlayer();
        mp.setOnPreparedListener(this);
        mp.setLooping(false);
        mp.setOnBufferingUpdateListener(this);
        mp.setOnVideoSizeChangedListener(this);
        mp.setOnCompletionListener(this);
        mp.setOnErrorListener(this);
        // The controller calls back into play, pause, seekTo, nextDisplayMode and onRefreshClicked
        // through the Owner interface.
        mc = new MatrixMediaController(this);
        mc.setOwner(this);

        // Live channels get no VOD-only controls.
        if(Global.mediaPlayerType == Global.MediaPlayerType.MEDIA_PLAYER_TYPE_IPTV){
            mc.hideVodControls();
        }

        mc.hide();

        FrameLayout.LayoutParams mediaControllerLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mediaControllerLayoutParams.gravity = Gravity.CENTER;
        mediaControllerLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        parentView.addView(mc, mediaControllerLayoutParams);

        castLayout = (FrameLayout) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.button_layout, parentView, false);

        mMediaRouteButton = (MediaRouteButton) castLayout.findViewById(R.id.media_route_button);
        // Cast button container is 100 pixels wide and pinned to the right edge of the player.
        FrameLayout.LayoutParams castLayoutParams = new FrameLayout.LayoutParams(100, ViewGroup.LayoutParams.WRAP_CONTENT);
        castLayoutParams.gravity = Gravity.RIGHT;
        parentView.addView(castLayout, castLayoutParams);
        // VOD hides the route button, so casting is only offered from the button for other player
        // types.
        if(Global.mediaPlayerType == Global.MediaPlayerType.MEDIA_PLAYER_TYPE_VOD){
            mMediaRouteButton.setVisibility(View.GONE);
        }
        mediaRouter = MediaRouter.getInstance(getApplicationContext());
        // Route discovery is limited to cast devices that can run the receiver application APP_ID.
        mediaRouteSelector = new MediaRouteSelector.Builder()
                .addControlCategory(CastMediaControlIntent.categoryForCast(APP_ID))
                .build();
        mMediaRouteButton.setRouteSelector(mediaRouteSelector);
        mRemoteMediaPlayer = new RemoteMediaPlayer();

        // Clears flag_play whenever the remote player is not playing, so the next playVideo call
        // loads the media again instead of pausing.
        mRemoteMediaPlayer.setOnStatusUpdatedListener(new RemoteMediaPlayer.OnStatusUpdatedListener()
        {
            @Override
            public void onStatusUpdated() {
                MediaStatus mediaStatus = mRemoteMediaPlayer.getMediaStatus();
                boolean isPlaying = mediaStatus.getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING;

                if (!isPlaying) {
                    flag_play = false;
                }


            }
        });

        mRemoteMediaPlayer.setOnMetadataUpdatedListener(new RemoteMediaPlayer.OnMetadataUpdatedListener()
        {
            @Override
            public void onMetadataUpdated() {
            }
        });
    }


    /**
     * Toggle on the Cast receiver: when flag_play is set it pauses remote playback, otherwise it
     * builds metadata titled from Global and a buffered MediaInfo, HLS for IPTV and MP4 for VOD,
     * and loads it with autoplay on. Does nothing while no API client exists.
     */
    private void playVideo(String sURL)
    {

        if (apiClient == null)
        {
            return;
        }

        try{
                if (flag_play)
                {
                    mRemoteMediaPlayer.pause(apiClient);
                    flag_play = false;
                }
                else
                {
                    flag_play = true;
                    MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
                    if(Global.mediaPlayerType == Global.MediaPlayerType.MEDIA_PLAYER_TYPE_IPTV){
                        mediaMetadata.putString(MediaMetadata.KEY_TITLE, Global.channelName);
                    }
                    if(Global.mediaPlayerType == Global.MediaPlayerType.MEDIA_PLAYER_TYPE_VOD){
                        mediaMetadata.putString(MediaMetadata.KEY_TITLE, Global.showTitle);
                    }

                    MediaInfo mediaInfo = null;
                    if(Global.mediaPlayerType == Global.MediaPlayerType.MEDIA_PLAYER_TYPE_IPTV){
                         mediaInfo = new MediaInfo.Builder(sURL)
                            .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                            .setMetadata(mediaMetadata)
                            .setContentType("application/x-mpegURL")
                            .build();
                    }
                    if(Global.mediaPlayerType == Global.MediaPlayerType.MEDIA_PLAYER_TYPE_VOD){
                        mediaInfo = new MediaInfo.Builder(sURL)
                               .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                               .setMetadata(mediaMetadata)
                               .setContentType("video/mp4")
                               .build();
                    }
                    // The load call completes asynchronously; only a failed status is reported, as
                    // a toast.
                    mRemoteMediaPlayer.load(apiClient, mediaInfo, true).setResultCallback(new ResultCallback<RemoteMediaPlayer.MediaChannelResult>()
                    {
                        @Override
                        public void onResult(RemoteMediaPlayer.MediaChannelResult mediaChannelResult) {
                            if (!mediaChannelResult.getStatus().isSuccess())
                            {
                                Toast.makeText(getApplicationContext(), "Failed to load Video.", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
        }
        catch (IllegalStateException e){
            e.printStackTrace();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    //functions for cast

    private void setSelectedDevice(CastDevice device) {
        selectedDevice = device;
        System.out.println("setSelectedDevice: "+selectedDevice);

        if (selectedDevice != null) {
            try {
                stopApplication();
                disconnectApiClient();
                connectApiClient();
            } catch (IllegalStateException e) {
                disconnectApiClient();
            }
        } else {
            if (apiClient != null) {
                disconnectApiClient();
            }
            mediaRouter.selectRoute(mediaRouter.getDefaultRoute());
        }
    }

    /**
     * Clearing apiClient makes stopApplication and playVideo return early afterwards.
     */
    private void disconnectApiClient() {
        if (apiClient != null) {
            apiClient.disconnect();
            apiClient = null;
        }
    }

    /**
     * Stops the receiver app only if connectionResultCallback marked it started, and resets that
     * mark.
     */
    private void stopApplication() {
        if (apiClient == null) {
            return;
        }

        if (applicationStarted) {
            Cast.CastApi.stopApplication(apiClient);
            applicationStarted = false;
        }
    }

    /**
     * Connecting is asynchronous: connectionCallback.onConnected launches the receiver app, and a
     * failure goes to connectionFailedListener. The toast is shown when the connection is
     * requested, before it completes.
     */
    private void connectApiClient() {
        Cast.CastOptions apiOptions = Cast.CastOptions.builder(selectedDevice, castClientListener).build();
        apiClient = new GoogleApiClient.Builder(this)
                .addApi(Cast.API, apiOptions)
                .addConnectionCallbacks(connectionCallback)
                .addOnConnectionFailedListener(connectionFailedListener)
                .build();

        apiClient.connect();
        System.out.println("connectApiClient");
        Toast.makeText(getApplicationContext(), "ApiClient Connected.", Toast.LENGTH_LONG).show();
    }


    // For Cast Functions


    private final MediaRouter.Callback mediaRouterCallback = new MediaRouter.Callback() {
        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo info) {
            selectedDevice = CastDevice.getFromBundle(info.getExtras());
            setSelectedDevice(selectedDevice);
            System.out.println("onRouteSelected");
            Toast.makeText(getApplicationContext(),"Selected device:"+selectedDevice, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo info) {
            selectedDevice = null;
            setSelectedDevice(selectedDevice);
            System.out.println("onRouteUnselected");
            Toast.makeText(getApplicationContext(),"No device selected.", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Message namespaces registered in connectionResultCallback and removed when the receiver app
     * disconnects.
     */
    private String MSG_NAMESPACE =  "urn:x-cast:appypie.chromecast.message";
    private String VIDEO_NAMESPACE =  "urn:x-cast:appypie.chromecast.video";

    /**
     * Set when a remote load is requested and cleared on remote pause or a non-playing status,
     * choosing between load and pause in playVideo.
     */
    private boolean flag_play = false;


    private MediaRouteSelector mediaRouteSelector;
    private CastDevice selectedDevice;
    private GoogleApiClient apiClient;
    private RemoteMediaPlayer mRemoteMediaPlayer;
    private boolean applicationStarted;
    /**
     * Receiver application ID used both for the route selector and for launchApplication.
     */
    private String APP_ID = "CC1AD845";

    private final Cast.Listener castClientListener = new Cast.Listener() {
        @Override
        public void onApplicationStatusChanged() {
        }

        @Override
        public void onVolumeChanged() {
        }

        // Removes both namespace callbacks once the receiver app disconnects; failures are only
        // printed.
        @Override
        public void onApplicationDisconnected(int statusCode) {
            try {
                Cast.CastApi.removeMessageReceivedCallbacks(apiClient, MSG_NAMESPACE);
                Cast.CastApi.removeMessageReceivedCallbacks(apiClient, VIDEO_NAMESPACE);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * On connection, launches the receiver app without forcing a relaunch; the result goes to
     * connectionResultCallback, and any exception here is ignored.
     */
    private final GoogleApiClient.ConnectionCallbacks connectionCallback = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(Bundle connectionHint)
        {
            try {

                    Cast.CastApi.launchApplication(apiClient, APP_ID, false).setResultCallback(connectionResultCallback);

            } catch (Exception e) {
            }
        }

        @Override
        public void onConnectionSuspended(int cause) {
        }
    };
    /**
     * A failed connection is treated as no device, which also reselects the default route.
     */
    private final GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult result) {
            setSelectedDevice(null);
            System.out.println("connectionFailed.");
        }
    };

    /**
     * On a successful launch, marks the app started, loads the local URI on the receiver, routes
     * VIDEO_NAMESPACE messages to the remote player so it gets media status, then requests an
     * initial status.
     */
    private final ResultCallback<Cast.ApplicationConnectionResult> connectionResultCallback =
            new ResultCallback<Cast.ApplicationConnectionResult>() {
                @Override
                public void onResult(Cast.ApplicationConnectionResult result) {
                    Status status = result.getStatus();
                    if (status.isSuccess()) {
                        applicationStarted = true;
                        Toast.makeText(getApplicationContext(),"started playing", Toast.LENGTH_LONG).show();
                        // flag_play is normally false here, so playVideo loads the media rather
                        // than pausing; uri must already be set.
                        playVideo(uri.toString());

                        try {
                            Cast.CastApi.setMessageReceivedCallbacks(apiClient, MSG_NAMESPACE, incomingMsgHandler);
                            Cast.CastApi.setMessageReceivedCallbacks(apiClient, VIDEO_NAMESPACE, mRemoteMediaPlayer);
                            mRemoteMediaPlayer.requestStatus(apiClient).setResultCallback(new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                                @Override
                                public void onResult(RemoteMediaPlayer.MediaChannelResult result) {
                                    if (!result.getStatus().isSuccess()) {
                                        Toast.makeText(getApplicationContext(), "Failed to request status.", Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };


    /**
     * Messages on MSG_NAMESPACE are received and ignored.
     */
    public final Cast.MessageReceivedCallback incomingMsgHandler = new Cast.MessageReceivedCallback() {
        @Override
        public void onMessageReceived(CastDevice castDevice, String namespace, String message) {
        }
    };


    /**
     * Registered in onResume for the reauthentication broadcast; onReceive does nothing.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };


    /**
     * Resize that keeps the controller's scale button icon unchanged.
     */
    private void setVideoSurfaceSize(int scaleMode) {
        setVideoSurfaceSize(scaleMode, false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The loading dialog stays up until onPrepared or onError hides it, or cleanup runs.
        showLoading();
        // Connectivity changes reach onConnectionChangeListener through the application-wide
        // listener set on the next line.
        registerReceiver(receiver = new CheckNetworkStatus(), new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION));
        DemoApplication.getInstance().setConnectivityListener(this);
        mediaRouter.addCallback(mediaRouteSelector, mediaRouterCallback, MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);
    }

    @Override
    protected void onStop() {
        // Unregistering throws if the receiver was never registered; that case is ignored.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
        }
        mediaRouter.removeCallback(mediaRouterCallback);
        super.onStop();
    }

    /**
     * Ends the session and finishes the activity. It can run off the main thread, from the expiry
     * thread, so view removal and finish are posted to the UI thread. isRunning false stops the
     * expiry loop.
     */
    private void cleanup() {
        hideLoading();
        if (handler != null) {
            stopRepeatingTask();
        }
        if (wl != null) {
            if (wl.isHeld())
                wl.release();
            wl = null;
        }
        if (mp != null) {
            // stop is only called while playing; release is called in any state.
            if (mp.isPlaying())
                mp.stop();
            mp.release();
            mp = null;
        }
        isClean = true;
        isRunning = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                parentView.removeAllViews();
                mc.removeAllViews();
                finish();
            }
        });
    }
   
    /**
     * Fits a target aspect ratio inside parentView and letterboxes the rest. Mode 0 uses the
     * video's own size, mode 1 a fixed 720x405 (16:9) and mode 2 a fixed 720x540 (4:3). With no
     * player the current params are applied unchanged.
     */
    private void setVideoSurfaceSize(int scaleMode, boolean showScaleButton) {
        final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) videoSurface.getLayoutParams();
        if (mp != null) {
            mp.getVideoWidth();
            mp.getVideoHeight();
            parentView.getWidth();
            parentView.getHeight();
            switch (scaleMode) {
                case SCALE_MODE_FULLSCREEN_ASPECT_ORIGINAL:
                default:
                    int videoWidthOriginal = mp.getVideoWidth();
                    int videoHeightOriginal = mp.getVideoHeight();
                    // Before the video size is known both getters return 0, so the ratio is NaN;
                    // the comparison below is then false and the else branch gives width 0 and
                    // full height.
                    float videoProportionOriginal = (float) videoWidthOriginal / (float) videoHeightOriginal;
                    int screenWidthOriginal = parentView.getWidth();
                    int screenHeightOriginal = parentView.getHeight();
                    float screenProportionOriginal = (float) screenWidthOriginal / (float) screenHeightOriginal;
                    Log.i("calribex","getting video and screen values original aspect");
                    Log.i("calribex","videoWidthTest: " + Integer.toString(videoWidthOriginal));
                    Log.i("calribex","videoHeightTest: " + Integer.toString(videoHeightOriginal));
                    Log.i("calribex","videoProportionTest: " + Float.toString(videoProportionOriginal));
                    Log.i("calribex","screenWidthTest: " + Integer.toString(screenWidthOriginal));
                    Log.i("calribex","screenHeightTest: " + Integer.toString(screenHeightOriginal));
                    Log.i("calribex","screenProportionTest: " + Float.toString(screenProportionOriginal));
                    Log.i("calribex","done getting video and screen values original aspect");
                    // A video wider than the screen fills the width; a narrower one fills the
                    // height. Example: parent 1920x1080 (1.778) and 4:3 video (1.333): width =
                    // 1.333 × 1080 = 1440, height 1080.
                    if (videoProportionOriginal >= screenProportionOriginal) {
                        params.width = screenWidthOriginal;
                        params.height = (int) ((float) screenWidthOriginal / videoProportionOriginal);
                    } else {
                        params.width = (int) (videoProportionOriginal * (float) screenHeightOriginal);
                        params.height = screenHeightOriginal;
                    }
                    // Only nextDisplayMode passes true, so the icon changes only when the user
                    // cycles modes.
                    if (showScaleButton) {
                        mc.setScaleButtonImageResource(R.drawable.fs_shadow);
                    }
                    break;
                case SCALE_MODE_FULLSCREEN_ASPECT_16_9:
                    int videoWidth16_9 = 720;
                    int videoHeight16_9 = 405;
                    float videoProportion16_9 = (float) videoWidth16_9 / (float) videoHeight16_9;
                    int screenWidth16_9 = parentView.getWidth();
                    int screenHeight16_9 = parentView.getHeight();
                    float screenProportion16_9 = (float) screenWidth16_9 / (float) screenHeight16_9;
                    Log.i("calribex","getting video and screen values 16:9 forced aspect");
                    Log.i("calribex","videoWidthTest: " + Integer.toString(videoWidth16_9));
                    Log.i("calribex","videoHeightTest: " + Integer.toString(videoHeight16_9));
                    Log.i("calribex","videoProportionTest: " + Float.toString(videoProportion16_9));
                    Log.i("calribex","screenWidthTest: " + Integer.toString(screenWidth16_9));
                    Log.i("calribex","screenHeightTest: " + Integer.toString(screenHeight16_9));
                    Log.i("calribex","screenProportionTest: " + Float.toString(screenProportion16_9));
                    Log.i("calribex","done getting video and screen values 16:9 forced aspect");
                    // With a 16:9 parent of 1920x1080 the ratios are equal, so width 1920 and
                    // height 1920 / 1.778 = 1080, filling the screen.
                    if (videoProportion16_9 >= screenProportion16_9) {
                        params.width = screenWidth16_9;
                        params.height = (int) ((float) screenWidth16_9 / videoProportion16_9);
                    } else {
                        params.width = (int) (videoProportion16_9 * (float) screenHeight16_9);
                        params.height = screenHeight16_9;
                    }
                    if (showScaleButton) {
                        mc.setScaleButtonImageResource(R.drawable.fs_shadow_16_9);
                    }
                    break;
                case SCALE_MODE_FULLSCREEN_ASPECT_4_3:
                    int videoWidth = 720;
                    int videoHeight = 540;
                    float videoProportion = (float) videoWidth / (float) videoHeight;
                    int screenWidth = parentView.getWidth();
                    int screenHeight = parentView.getHeight();
                    float screenProportion = (float) screenWidth / (float) screenHeight;
                    Log.i("calribex","getting video and screen values 4:3 forced aspect");
                    Log.i("calribex","videoWidthTest: " + Integer.toString(videoWidth));
                    Log.i("calribex","videoHeightTest: " + Integer.toString(videoHeight));
                    Log.i("calribex","videoProportionTest: " + Float.toString(videoProportion));
                    Log.i("calribex","screenWidthTest: " + Integer.toString(screenWidth));
                    Log.i("calribex","screenHeightTest: " + Integer.toString(screenHeight));
                    Log.i("calribex","screenProportionTest: " + Float.toString(screenProportion));
                    Log.i("calribex","done getting video and screen values 4:3 forced aspect");
                    // Example on a 2400x1080 parent (2.22): 1.333 < 2.22, so width = 1.333 × 1080
                    // = 1440 and height 1080.
                    if (videoProportion >= screenProportion) {
                        params.width = screenWidth;
                        params.height = (int) ((float) screenWidth / videoProportion);
                    } else {
                        params.width = (int) (videoProportion * (float) screenHeight);
                        params.height = screenHeight;
                    }
                    if (showScaleButton) {
                        mc.setScaleButtonImageResource(R.drawable.fs_shadow_4_3);
                    }
                    break;
            }
        }
        videoSurface.setLayoutParams(params);
        videoSurface.requestLayout();
    }


    

    /**
     * Clears the activity reference, runs cleanup if still needed, empties the cache directory,
     * notifies listeners with BACKPRESSLISTENER and queues the end hit before the platform
     * teardown.
     */
    @Override
    protected void onDestroy() {
        clearActivityRef();
        if (!isClean)
            cleanup();
        try {
            trimCache(this);
        } catch (Exception e) {
        }
        DemoApplication.getInstance().setCurActivity(null);

        Intent backPressed = new Intent(BACKPRESSLISTENER);
        LocalBroadcastManager.getInstance(this).sendBroadcast(backPressed);

        // The end hit reuses the URL built in onCreate; the request is queued and finishes after
        // this activity is gone.
        if (Global.mediaPlayerType == Global.MediaPlayerType.MEDIA_PLAYER_TYPE_IPTV)
        {
            contentRegisterHit(iptvRegisterHit + "&start=0&end=1");
        }
        else if (Global.mediaPlayerType == Global.MediaPlayerType.MEDIA_PLAYER_TYPE_VOD)
        {
            contentRegisterHit(vodRegisterHit + "&start=0&end=1");
        }

        super.onDestroy();


    }

    /**
     * Clears the application's reference only if it still points at this activity, so a newer
     * activity that registered itself stays registered.
     */
    private void clearActivityRef() {
        if (this.equals(mDemoApp.getCurrentActivity())) {
            DemoApplication.setCurrentActivity(null);
        }
    }


    /**
     * Removes the whole cache directory tree, the directory itself included; any error is ignored.
     */
    private void trimCache(Context context) {
        try {
            File dir = context.getCacheDir();
            if (dir != null && dir.isDirectory()) {
                deleteDir(dir);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Depth-first delete that stops and returns false at the first child that cannot be removed; a
     * plain file is deleted directly.
     */
    private boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }

        return dir.delete();
    }

    /**
     * Leaving the foreground ends playback and finishes the activity, so a session never survives
     * a pause.
     */
    @Override
    protected void onPause() {
        clearActivityRef();
        cleanup();
        super.onPause();
    }

    /**
     * Reposts itself to the UI thread when called elsewhere. The dialog cannot be cancelled; its
     * exit button clears cookies, opens the home screen, runs cleanup if needed and empties the
     * cache.
     */
    private void createErrorDialog_ExitPlayer(final String msg) {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    createErrorDialog_ExitPlayer(msg);
                }
            });
        } else {
            if (!isFinishing())
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(msg)
                        .setCancelable(false)
                        .setPositiveButton(R.string.exit_text,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which)
                                    {

                                        CookieManager.getInstance().removeAllCookie();
                                        dialog.cancel();

                                        Intent intent = new Intent(Intent.ACTION_MAIN);
                                        intent.addCategory(Intent.CATEGORY_HOME);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                        if(!isClean)
                                            cleanup();
                                        try {
                                            trimCache(MatrixMediaPlayer.this);
                                        }catch (Exception e){

                                        }
                                    }


                                });
                errorDialog = builder.create();
                Window window = errorDialog.getWindow();
                window.setGravity(Gravity.CENTER);
                errorDialog.show();

            }
        }
    }

    /**
     * Posts the logout form to the authentication page and reads the response until it ends,
     * discarding it; any error is swallowed. It blocks on network I/O, which throws
     * NetworkOnMainThreadException if run on the main thread.
     */
    public void logout() {
        inWebApp = false;
        reAuthenticate = false;
        URL loginUrl;
        URLConnection con;
        OutputStreamWriter writerWrite = null;
        BufferedReader br = null;

        User user = Global.getUser();

        try {
            //get logout data -- encoded object
            String logoutData = getEncodedData(user.getServerUsername(), user.getServerPassword(), Global.getProvider(), Global.deviceId, "logout");
            // URLConnection with doOutput set sends the written body as a POST.
            loginUrl = new URL(Global.getAuthenticationPage());
            con = loginUrl.openConnection();
            con.setDoOutput(true);
            Log.e("log_out_url", String.valueOf(con));
            writerWrite = new OutputStreamWriter(con.getOutputStream());

            // write the logout parameters
            writerWrite.write(logoutData);
            writerWrite.flush();

            br = new java.io.BufferedReader(new InputStreamReader(con.getInputStream()));
            String line;
            while ((line = br.readLine()) != null) {
            }
            // Streams are closed here and again in finally; closing an already closed reader or
            // writer does nothing.
            writerWrite.close();
            br.close();
        } catch (Exception ex) {
        } finally { // close the reader; this can throw an exception too, so
            // wrap it in another try/catch block.
            if (writerWrite != null) {
                try {
                    writerWrite.close();
                } catch (Exception ex) {
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Builds an application/x-www-form-urlencoded body in fixed key order with UTF-8 escaping, for
     * example a subscriber ID "a b" becomes "subscriberID=a+b&"; "action" comes last with no
     * trailing "&". URLEncoder throws NullPointerException on a null value.
     */
    private String getEncodedData(String subscriberId, String token, String psp, String deviceId, String action) throws UnsupportedEncodingException {

        String data = URLEncoder.encode("subscriberID", "UTF-8") + "="
                + URLEncoder.encode(subscriberId, "UTF-8") + "&";
        data += URLEncoder.encode("password", "UTF-8") + "="
                + URLEncoder.encode(token, "UTF-8") + "&";
        data += URLEncoder.encode("ispID", "UTF-8") + "="
                + URLEncoder.encode(psp, "UTF-8") + "&";
        data += URLEncoder.encode("deviceType", "UTF-8") + "="
                + URLEncoder.encode(String.valueOf(Global.deviceType), "UTF-8") + "&";
        data += URLEncoder.encode("deviceID", "UTF-8") + "="
                + URLEncoder.encode(deviceId, "UTF-8") + "&";
        data += URLEncoder.encode("action", "UTF-8") + "="
                + URLEncoder.encode(action, "UTF-8");

        return data;
    }

    /**
     * Re-registers as the current activity, listens for the reauthentication broadcast and
     * reapplies immersive mode, which the system can clear while paused.
     */
    @Override
    protected void onResume() {
        super.onResume();
        DemoApplication.setCurrentActivity(this);
        LocalBroadcastManager
                .getInstance(this)
                .registerReceiver(
                        mMessageReceiver,
                        new IntentFilter(
                                "com.matrix.broadcast.reauthentication"));
        hideNavigationBar();


    }

    private void hideNavigationBar() {
        if (parentView != null) {

            // Posting runs the flag change after the view is attached and laid out.
            parentView.post(new Runnable() {
                @Override
                public void run() {
                    parentView.setBackgroundColor(Color.rgb(0, 0, 0));
                    parentView
                            .setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

                }
            });

        }

    }


    private class BackHandler implements Runnable {

        @Override
        public void run() {
            backDialog.dismiss();
        }
    }

    /**
     * Swallows the exception when backDialog is already null or not attached.
     */
    private class Hider implements Runnable {

        @Override
        public void run() {
            try {
                backDialog.dismiss();
                backDialog = null;
            } catch (Exception e) {
            }
        }
    }

    /**
     * While backDialog is showing, any key dismisses it and is consumed; removing pending posts
     * first leaves one dismiss queued.
     */
    @SuppressWarnings("null")
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (backDialog != null && backDialog.isShowing()) {
            handler.removeCallbacks(hideBackMessage);
            handler.post(hideBackMessage);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Returning true tells MediaPlayer the error was handled, so onCompletion, and with it
     * cleanup, is not called. The controller then shows its refresh button, which leads to
     * onRefreshClicked.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (isRunning) {
            hideLoading();

            mc.disable();
            mc.showRefresh();
            return true;
        }
        return true;
    }


    /**
     * Reaching the end of the media ends the session and finishes the activity.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        cleanup();
    }

    /**
     * Mode 0 depends on the real video dimensions, so the surface is refitted when they arrive or
     * change.
     */
    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        setVideoSurfaceSize(curVideoSize);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        bufferedPercent = percent;
    }

    /**
     * Unless a trailer is playing, starts a thread that rechecks the IPTV or VOD entitlement dates
     * every two minutes; when a check fails while still running it sets the matching expired flag
     * and calls cleanup.
     */
    @Override
    public void onPrepared(final MediaPlayer mp) {
        mc.hideRefresh();
        if (!MobileActivity.isVODTrailer) {
            startEndThread = new Thread(new Runnable() {
                public void run() {
                    switch (Global.mediaPlayerType) {
                        case MEDIA_PLAYER_TYPE_DVR:
                        case MEDIA_PLAYER_TYPE_IPTV:
                            // The loop ends when cleanup clears isRunning or a date check fails;
                            // because of the two-minute sleep it can notice cleanup up to two
                            // minutes late.
                            while (isRunning) {
                                if (MobileActivity.checkIptvDates()) {
                                    try {
                                        Thread.sleep(2 * 60 * 1000);
                                    } catch (InterruptedException e) {
                                    }
                                } else {
                                    break;
                                }
                            }
                            if (isRunning)
                                MobileActivity.hasIptvExpired = true;
                            break;
                        case MEDIA_PLAYER_TYPE_VOD:
                            while (isRunning) {
                                if (MobileActivity.checkVodDates()) {
                                    try {
                                        Thread.sleep(2 * 60 * 1000);
                                    } catch (InterruptedException e) {
                                    }
                                } else {
                                    break;
                                }
                            }
                            if (isRunning)
                                MobileActivity.hasVodExpired = true;
                            break;
                        default:
                            break;
                    }
                    // Runs cleanup from this background thread; cleanup posts its view work to the
                    // UI thread itself.
                    if (isRunning)
                        cleanup();
                }
            });
            startEndThread.start();
        }

        if (Global.mediaPlayerType == Global.MediaPlayerType.MEDIA_PLAYER_TYPE_IPTV) {
            ImageView waterMark = (ImageView) findViewById(R.id.channel_thumb);

            try {
                Picasso.with(this).load(Global.waterMark).into(waterMark);
            } catch (Exception ignored) {

            }

        }
        if (Global.mediaPlayerType == Global.MediaPlayerType.MEDIA_PLAYER_TYPE_VOD) {
            startRepeatingTask();
            Log.e(TAG, "" + (getDuration() - setCurrentPosition()));
            // Restarts from 0 when under 50000 ms would remain from the saved position. Example:
            // duration 3,600,000 and saved 3,570,000 leave 30,000, so seek 0; saved 1,200,000
            // leaves 2,400,000, so resume there. With no saved value the remainder equals the
            // duration.
            if ((getDuration() - setCurrentPosition()) < 50000) {
                mp.seekTo(0);
                mp.start();
            } else {
                mp.seekTo(setCurrentPosition());
                mp.start();
            }

            // Play event payload copied from the intent extras; the "episode" key takes the
            // "isEpisode" extra.
            HashMap<String, String> swrveMap = new HashMap<>();
            swrveMap.put("genre", extras.getString("genre"));
            swrveMap.put("title", extras.getString("title"));
            swrveMap.put("season", extras.getString("season"));
            swrveMap.put("episode", extras.getString("isEpisode"));
            swrveMap.put("video_id", extras.getString("id"));
            swrveMap.put("actors", extras.getString("cast"));
            swrveMap.put("rating", extras.getString("rated"));

            SwrveEvents.sendSwrveEventWithPayload("video.play", swrveMap);
        }
        else {
            mp.start();
        }
        mc.enable();
        hideLoading();
        // Each info code is matched but none is acted on, and returning false marks every one as
        // unhandled.
        mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {

            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                switch (what) {
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        break;
                    case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                        break;
                    case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                        break;
                    case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                        break;
                    case MediaPlayer.MEDIA_INFO_UNKNOWN:
                        break;
                    case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                        break;
                    case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        break;
                }
                return false;
            }
        });
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {

    }

    /**
     * The surface must exist before setDisplay, so the data source is set and prepared here;
     * onPrepared continues the start. An IOException is ignored, leaving the loading dialog up.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.e(TAG, "surface created");
        mp.setDisplay(holder);

            try {
                mp.setDataSource(this, uri);

                    mp.prepareAsync();

                if (Global.mediaPlayerType == Global.MediaPlayerType.MEDIA_PLAYER_TYPE_VOD)
                {
                }
            } catch (IOException e) {
            }

    }

    /**
     * Releases the player when the surface goes away; the null-guarded Owner methods then return
     * defaults.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.e(TAG, "surface destroyed");
        if (mc != null) {
            mc.hide();
        }

        if (mp != null) {
            mp.reset();
            mp.release();
            mp = null;
        }
    }


    @Override
    public void play() {
        if (mp == null) {
            return;
        }

        mp.start();
    }

    @Override
    public void pause() {
        if (mp == null) {
            return;
        }
        isPaused = true;
        mp.pause();
    }

    @Override
    public void seekTo(int i) {
        if (mp == null) {
            return;
        }

        mp.seekTo(i);
    }

    @Override
    public int getDuration() {
        if (mp == null) {
            return 0;
        }
        return mp.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        if (mp == null) {
            return 0;
        }
        return mp.getCurrentPosition();
    }

    /**
     * Static so other classes can ask whether a video is playing without holding this activity.
     */
    public static boolean isVideoPlaying() {
        if (mp == null) {
            return false;
        }
        return mp.isPlaying();
    }

    @Override
    public boolean isPlaying() {
        if (mp == null) {
            return false;
        }
        return mp.isPlaying();
    }

    /**
     * Example: at mode 2 the increment gives 3, which is past the last mode, so it wraps to 0.
     */
    @Override
    public void nextDisplayMode() {
        curVideoSize++;
        if (curVideoSize > 2) {
            curVideoSize = 0;
        }
        setVideoSurfaceSize(curVideoSize, true);
    }

    @Override
    public int getBufferedPercent() {
        return bufferedPercent;
    }

    /**
     * Reloads the original intent URI. The player is prepared only once its data source is set.
     */
    public void error_unabletoplaycontent() {
        mc.hideRefresh();

        if (mp != null) {
            try {
                // reset returns the player to its idle state, the only state from which
                // setDataSource is accepted.
                mp.reset();
                mp.setDataSource(this, getIntent().getData());
                mp.prepareAsync();
            } catch (IOException e) {

            }

        }
    }

    /**
     * Shows the loading dialog and reloads uri from the idle state after an error; onPrepared then
     * hides the dialog and restarts playback.
     */
    @Override
    public void onRefreshClicked() {
        showLoading();
        mc.hideRefresh();
        try {
            mp.reset();
            mp.setDataSource(this, uri);
            mp.prepareAsync();
        } catch (IOException e) {
        }

    }
   


    /**
     * Returns the saved VOD resume position in milliseconds, not a setter; non-VOD content, no
     * player or no saved value give 0. A non-numeric saved value makes parseInt throw
     * NumberFormatException.
     */
    @Override
    public int setCurrentPosition() {
            if (Global.mediaPlayerType == Global.MediaPlayerType.MEDIA_PLAYER_TYPE_VOD) {
                if (mp == null)
                    return 0;
                if (position != null && !position.equals("")) {
                    return Integer.parseInt(position);
                } else
                    return 0;
            } else {
                return 0;
            }

    }

    /**
     * Dumps the log buffer into a file under an app-named folder on external storage; the name
     * suffix is 65 to 164, since nextInt(100) gives 0 to 99, for example "logs.txt65". Lines are
     * appended with no separator between them.
     */
    public void SendLoagcatMail() {
        int random = new Random().nextInt(100) + 65;
        StringBuilder log = new StringBuilder();
        try {

            // -d dumps the log and exits, so the read below ends
            Process process = Runtime.getRuntime().exec(new String[] {"logcat", "-d", "-v", "threadtime"});
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));

            String line = "";
            while ((line = bufferedReader.readLine()) != null) {
                log.append(line);
            }
        } catch (IOException e) {
        }

        File dir = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name));
        if (!dir.exists()) {
            // mkdir creates only this one level under the external storage root.
            dir.mkdir();
        }
        File myFile = new File(dir, "logs.txt" + random);

        FileWriter w;
        try {
            w = new FileWriter(myFile);
            w.append(log.toString());
            w.flush();
            w.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Finishes the player when the reported operator differs from MobileActivity.NETWORK, the
     * value also sent with the IPTV register hit.
     */
    @Override
    public void onConnectionChangeListener(String currentOperator) {
        if (!currentOperator.equals(MobileActivity.NETWORK))
            MatrixMediaPlayer.this.finish();
    }
    /**
     * Sends a GET through the Volley request queue and returns at once; the response is only
     * logged and errors are ignored.
     */
    public void contentRegisterHit(String registerHitUrl)
    {
        Log.e(TAG + ": RegisterHitURL-->", registerHitUrl);
        StringRequest errorReportingRequest = new StringRequest(Request.Method.GET, registerHitUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.e(TAG, "RegisterHit" + response);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // Adding request to request queue
        int socketTimeout = 30000;
        // 30000 ms socket timeout with up to 3 retries; with the default backoff multiplier each
        // retry's timeout grows from the previous one.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, DefaultRetryPolicy
                .DEFAULT_BACKOFF_MULT);
        errorReportingRequest.setRetryPolicy(policy);
        DemoApplication.getInstance().addToRequestQueue(errorReportingRequest);
    }
/**
 * The dialog cannot be cancelled and its key listener consumes every key; releasing the back key
 * runs cleanup, which finishes the activity.
 */
public void showLoading() {
		
		loadingDialog = ProgressDialog.show(this, "",getString(R.string.loading_message), false, false);
		loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if(event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK){
					cleanup();
				}
				return true;
			}
		});
	}
   /**
    * Dismisses only the dialog from the latest showLoading call.
    */
   void hideLoading() {
		if (loadingDialog != null)
			loadingDialog.dismiss();
	}
}
