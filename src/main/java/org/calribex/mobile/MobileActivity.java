package org.calribex.mobile;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.exoplayer2.demo.DemoApplication;
import com.google.gson.Gson;
import com.midatia.calribex.player.launcher.BundleSyncingService;
import com.midatia.calribex.player.launcher.InitializationActivity;
import com.midatia.calribex.player.launcher.PortalApiActionOnError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Stack;

import NorsaVik.UserStatusFragment;
import home.HomeFragment;
import home.SuperTVHomeFragment;
import iptv.ContentVerification;
import iptv.IptvFragment;
import iptv.onAdvertisementClick;
import messaging.DrawerListener;
import playersettings.PlayerSettings;
import splash.LifeCycleReceiver;
import vod.CheckRate;
import vod.SyncService;
import vod.VodChannelList;

/**
 * The main screen after login: a header (title, back, search box, clock), a drawer menu whose
 * entries open each screen in R.id.frame, the deep link it was opened with, the session's sync
 * schedule, the quarter-hour timer and the portal's splash messages.
 */
public class MobileActivity extends AppCompatActivity implements onAdvertisementClick, DrawerListener {

    public static final String SHOWSPLASHMESSAGE = "org.calribex.mobile.SHOWSPLASHMESSAGE";
    public static final String SPLASHMESSAGE = "org.calribex.mobile.SPLASHMESSAGE";
    public static String NETWORK;
    /**
     * The query part that the portal's client API takes for the signed-in subscriber.
     */
    public static String param;
    /**
     * Which on-demand home is shown: "vod" or "cinemart".
     */
    public static String curMenu = "vod";
    public static boolean isVODTrailer, hasIptvExpired, hasVodExpired;
    public static String backgroundColor;
    public static Stack<GuiPage> pageStack = new Stack<>();
    public static Context ctx;

    String deepLinkPath;
    /** The on-demand home's arguments for its next opening (a category to show), or null. */
    Bundle vodArgs;
    String linkId;
    private DrawerLayout drawerLayout;

    private final BroadcastReceiver splashMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showSplashMessages(intent.getStringExtra(SPLASHMESSAGE));
        }
    };

    /**
     * The background sync's errors while this screen is up: the dialog, then back to the first
     * screen, signed out where the login screen would sign out.
     */
    private final BroadcastReceiver errorDialogReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final PortalApiActionOnError action = PortalApiActionOnError.valueOf(intent.getStringExtra("action"));
            new AlertDialog.Builder(MobileActivity.this)
                    .setTitle(intent.getStringExtra("title"))
                    .setMessage(intent.getStringExtra("message")).setCancelable(false)
                    .setPositiveButton(R.string.error_dialog_confirm, (dialog, which) -> {
                        if (action == PortalApiActionOnError.RETURN_TO_LOGIN || action == PortalApiActionOnError.CLEAR_CACHE_EXIT_APP) {
                            DemoApplication.getInstance().storeTokens("", "");
                        }
                        startActivity(new Intent(MobileActivity.this, InitializationActivity.class));
                        finish();
                    })
                    .show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile);
        ctx = this;
        Global.initialize(this);
        NETWORK = CheckNetworkStatus.getNetwork();
        param = "&subscriber=" + Global.getUser().getServerUsername() + "&provider=" + Global.getProvider()
                + "&password=" + Uri.encode(Global.getUser().getServerPassword()) + "&device=" + Global.deviceType
                + "&deviceid=" + Global.deviceId;
        deepLinkPath = getIntent().getStringExtra(InitializationActivity.FLAG);
        linkId = getIntent().getStringExtra("linkId");

        drawerLayout = findViewById(R.id.drawerLayout);
        findViewById(R.id.button_header_menu).setOnClickListener(v -> onMenuButtonClick());
        findViewById(R.id.drawer_item_home).setOnClickListener(v -> openScreen(GuiPage.HOME));
        findViewById(R.id.drawer_item_television).setOnClickListener(v -> onClickIptvMenu());
        findViewById(R.id.drawer_item_guide).setOnClickListener(v -> openScreen(GuiPage.GUIDE));
        findViewById(R.id.drawer_item_video).setOnClickListener(v -> onClickVodMenu());
        findViewById(R.id.drawer_item_messages).setOnClickListener(v -> openScreen(GuiPage.MESSAGES));
        findViewById(R.id.drawer_item_status).setOnClickListener(v -> openScreen(GuiPage.STATUS));

        LocalBroadcastManager.getInstance(this).registerReceiver(splashMessageReceiver, new IntentFilter(SHOWSPLASHMESSAGE));
        registerReceiver(errorDialogReceiver, new IntentFilter(BundleSyncingService.ERRROR_DIALOG));
        LifeCycleReceiver.sendState(this, LifeCycleReceiver.START_SCHEDULE);
        startService(new Intent(this, TimerTaskService.class));
        startService(new Intent(this, SyncService.class));
        new CheckRate().CheckParentalStatus();

        pageStack.clear();
        openScreen(screenNamed(startScreen()));
        if (Global.REDIRECTTYPE != 0 && linkId != null) {
            openLink(Global.REDIRECTTYPE, linkId);
            Global.REDIRECTTYPE = 0;
        }
        // a link's path: /live/ID a channel, /vod/ID an on-demand item, /category/ID a category, /NAME a page
        String[] link = deepLinkPath == null ? new String[0] : deepLinkPath.split("/");
        if (link.length == 3) {
            openLink(Arrays.asList("", "live", "", "vod", "category").indexOf(link[1]), link[2]);
        } else if (link.length == 2) {
            openLink(2, link[1]);
        }
    }

    @Override
    protected void onDestroy() {
        stopService(new Intent(this, TimerTaskService.class));
        LocalBroadcastManager.getInstance(this).unregisterReceiver(splashMessageReceiver);
        unregisterReceiver(errorDialogReceiver);
        super.onDestroy();
    }

    /**
     * The start screen that the player settings name (ui.start), or home.
     */
    private String startScreen() {
        String settings = DemoApplication.getInstance().getPlayerSetting();
        if (settings != null) {
            PlayerSettings playerSettings = new Gson().fromJson(settings, PlayerSettings.class);
            if (playerSettings.getData() != null && playerSettings.getData().getUi() != null) {
                return playerSettings.getData().getUi().getStart();
            }
        }
        return "home";
    }

    /**
     * The screen a name stands for, as the player settings' features and page links name them.
     */
    static int screenNamed(String name) {
        switch (name == null ? "" : name) {
            case "live_tv":
                return GuiPage.IPTV;
            case "tv_guide":
                return GuiPage.GUIDE;
            case "vod":
                return GuiPage.VOD;
            case "messages":
                return GuiPage.MESSAGES;
            case "status":
                return GuiPage.STATUS;
            default:
                return GuiPage.HOME;
        }
    }

    /**
     * Opens a deep link or an advertisement's target: 1 a live TV channel, 2 a page, 3 an on-demand
     * item, 4 an on-demand category.
     */
    void openLink(int type, String id) {
        switch (type) {
            case 1:
                playChannel(id);
                break;
            case 2:
                openScreen(screenNamed(id));
                break;
            case 3:
                // an item of unknown rating: with parental control on, its code is asked first
                openScreen(GuiPage.VOD);
                new ContentVerification(this, true).checkVodLocked(id, "", null);
                break;
            case 4:
                vodArgs = new Bundle();
                vodArgs.putBoolean("genre", true);
                vodArgs.putInt("catId", Integer.parseInt(id));
                openScreen(GuiPage.VOD);
                break;
        }
    }

    /**
     * Shows the menu's screen of the given type in R.id.frame and puts it on the page stack.
     */
    public void openScreen(int type) {
        Fragment fragment;
        int title;
        switch (type) {
            case GuiPage.HOME:
                fragment = new HomeFragment();
                title = R.string.home_text;
                break;
            case GuiPage.IPTV:
                fragment = new IptvFragment();
                title = R.string.iptv_text;
                break;
            case GuiPage.STATUS:
                fragment = new UserStatusFragment();
                title = R.string.about_text;
                break;
            case GuiPage.MESSAGES:
                fragment = new messaging.MessagingFragment();
                title = R.string.messages_text;
                break;
            case GuiPage.GUIDE:
                fragment = new epg.TvGiudeFragment();
                title = R.string.guide_text;
                break;
            case GuiPage.VOD:
                fragment = getResources().getBoolean(R.bool.user_profile_supertv) ? new SuperTVHomeFragment() : new VodChannelList();
                fragment.setArguments(vodArgs);
                vodArgs = null;
                title = R.string.vod_text;
                break;
            default:
                return;
        }
        drawerLayout.closeDrawers();
        // the details' back stack goes with the new screen in one reordered step, so the page under
        // a detail is not made again only to be replaced
        FragmentManager fragments = getSupportFragmentManager();
        for (int i = 0; i < fragments.getBackStackEntryCount(); i++) {
            ((FragmentTransaction) fragments.getBackStackEntryAt(i)).setReorderingAllowed(true);
        }
        fragments.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // the header as each screen finds it: title, back button, no search box
        findViewById(R.id.search_box).setVisibility(View.GONE);
        findViewById(R.id.title).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.title)).setText(title);
        findViewById(R.id.button_header_back).setVisibility(View.VISIBLE);
        findViewById(R.id.button_header_back).setOnClickListener(v -> onBackPressed());
        fragments.beginTransaction().setReorderingAllowed(true).replace(R.id.frame, fragment).commit();
        fragments.executePendingTransactions();
        if (pageStack.isEmpty() || pageStack.peek().type != type) {
            pageStack.push(new GuiPage(type, getString(title)));
        }
    }

    public void onClickIptvMenu() {
        openScreen(GuiPage.IPTV);
    }

    public void onClickVodMenu() {
        curMenu = "vod";
        openScreen(GuiPage.VOD);
    }

    @Override
    public void onMenuButtonClick() {
        drawerLayout.openDrawer(Gravity.LEFT);
    }

    @Override
    public void onClickAd(int position, JSONObject jsonObject) {
        openLink(position, jsonObject.optString("id"));
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawers();
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else if (pageStack.size() > 1) {
            pageStack.pop();
            openScreen(pageStack.pop().type);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The banners' height: a 16:9 strip across the screen's width.
     */
    public static ViewGroup.LayoutParams setBannerHeight(Context context, ViewGroup.LayoutParams params) {
        params.height = context.getResources().getDisplayMetrics().widthPixels * 9 / 16;
        return params;
    }

    /**
     * The player's entitlement checks: live TV and on demand play only while the trial check last
     * found the subscriber entitled.
     */
    public static boolean checkIptvDates() {
        return DemoApplication.getInstance().isEntitled();
    }

    public static boolean checkVodDates() {
        return DemoApplication.getInstance().isEntitled();
    }

    private void showSplashMessages(String reply) {
        try {
            JSONArray messages = new JSONObject(reply).getJSONArray("data");
            for (int i = 0; i < messages.length(); i++) {
                JSONObject message = messages.getJSONObject(i);
                new AlertDialog.Builder(this)
                        .setTitle(message.getString("title"))
                        .setMessage(message.getString("message"))
                        .setPositiveButton(R.string.error_dialog_confirm, null)
                        .show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays a stream in the player: the type tells it live TV, on demand, trailer or recording;
     * Global.mediaId names the channel or item.
     */
    public void loadVideoActivity(String url, Global.MediaPlayerType type) {
        Global.mediaPlayerType = type;
        Intent intent = new Intent(this, MatrixMediaPlayer.class);
        intent.setData(android.net.Uri.parse(url));
        intent.putExtra("id", Global.mediaId);
        startActivity(intent);
    }

    /**
     * Plays a live channel as a tap on it does: its details from the cached channel list, then the
     * parental lock check and the player.
     */
    private void playChannel(String id) {
        Global.hasData = false;
        for (vod.GridItems channel : DemoApplication.getDatabaseHelper().getIptvChannels(Global.getUser().getServerUsername(), "table_iptv_channels")) {
            if (id.equals(channel.getId())) {
                Global.hasData = true;
                Global.hasDataLogo = true;
                Global.showTitle = channel.getTitle();
                Global.channelName = channel.getTitle();
                Global.showDescription = channel.getDescription();
                Global.LogoUrl = channel.getChannelicon();
                Global.LogoUrl2 = channel.getChannelicon();
                Global.waterMark = channel.getWatermark();
            }
        }
        Global.mediaPlayerType = Global.MediaPlayerType.MEDIA_PLAYER_TYPE_IPTV;
        new ContentVerification(this, false).checkParentalLock(id);
    }
}
