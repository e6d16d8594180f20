/*
 * The broadcast path and the static checks alike read the active network from the
 * ConnectivityManager of the DemoApplication instance.
 */
package org.calribex.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.exoplayer2.demo.DemoApplication;

/**
 * Tells the listener the app set (DemoApplication.setConnectivityListener) which network the
 * device is on after each connectivity change: "wifi", "3g", or null with none.
 */
public class CheckNetworkStatus extends BroadcastReceiver {

    /**
     * Public and static: one listener at a time, replaced by each setConnectivityListener call;
     * while it is null, broadcasts are ignored.
     */
    public static ConnectionChangeListener connectionChangeListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (connectionChangeListener != null) {
            connectionChangeListener.onConnectionChangeListener(getNetwork());
        }
    }

    public static boolean isConnected() {
        NetworkInfo activeNetwork = getActiveNetwork();
        // Connected means an active network that reports itself connected; getNetwork below does
        // not check this.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public static String getNetwork() {
        NetworkInfo activeNetwork = getActiveNetwork();
        if (activeNetwork == null) {
            return null;
        }
        // Every type but Wi-Fi reads as "3g", Ethernet included.
        return activeNetwork.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "3g";
    }

    private static NetworkInfo getActiveNetwork() {
        // Needs the application to be created, since it goes through getInstance.
        ConnectivityManager cm = (ConnectivityManager) DemoApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public interface ConnectionChangeListener {
        void onConnectionChangeListener(String network);
    }
}
