package org.calribex.mobile;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.midatia.calribex.player.launcher.InitializationActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import splash.LifeCycleReceiver;

/**
 * The main screen after login. It keeps the deep link it was opened with, starts the session's
 * sync schedule and shows the portal's splash messages.
 */
public class MobileActivity extends AppCompatActivity {

    public static final String SHOWSPLASHMESSAGE = "org.calribex.mobile.SHOWSPLASHMESSAGE";
    public static final String SPLASHMESSAGE = "org.calribex.mobile.SPLASHMESSAGE";
    public static String NETWORK;

    String deepLinkPath;
    String linkId;

    private final BroadcastReceiver splashMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showSplashMessages(intent.getStringExtra(SPLASHMESSAGE));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile);
        NETWORK = CheckNetworkStatus.getNetwork();
        deepLinkPath = getIntent().getStringExtra(InitializationActivity.FLAG);
        linkId = getIntent().getStringExtra("linkId");
        LocalBroadcastManager.getInstance(this).registerReceiver(splashMessageReceiver, new IntentFilter(SHOWSPLASHMESSAGE));
        LifeCycleReceiver.sendState(this, LifeCycleReceiver.START_SCHEDULE);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(splashMessageReceiver);
        super.onDestroy();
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
}
