/*
 * Builds one request to the portal's refresh endpoint from string resources, the stored refresh
 * token, the installation id and the device's model, OS version and network, and hands it to the
 * shared Volley queue. The answer's status decides the path: 0 stores the new access token with
 * its lifetime and the current time, and any other value goes to onError.
 */
package com.midatia.calribex.player.launcher;

import android.content.Context;
import android.os.Build;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.StringRequest;
import com.google.android.exoplayer2.demo.DemoApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Trades the stored refresh token for a new access token (refresh_api_v4), stores it with its
 * expiry and reports back; a refused token or a failed request reports its code.
 */
public class RefreshTokenApi {

    /**
     * onSuccess gets the new access token together with the refresh token already stored, which
     * this call does not change.
     */
    public interface RefreshTokenApiListener {
        void onSuccess(String accessToken, String refreshToken);

        /**
         * errorCode is the portal's non-zero status, the HTTP status of a failed response, or -1
         * when there was no usable answer.
         */
        void onError(int errorCode);
    }

    public static void refreshToken(Context context, String network, final RefreshTokenApiListener listener) {
        final DemoApplication app = DemoApplication.getInstance();
        // R.string.deviceID must hold a decimal integer, or parseInt throws before any request is
        // made.
        String url = "https://" + context.getString(R.string.portalHostname) + context.getString(R.string.refresh_api_v4) + "&provider=" + context.getString(R.string.provider)
                + "&refresh=" + app.getRefreshToken() + "&login=1" + "&device=" + Integer.parseInt(context.getString(R.string.deviceID)) + "&deviceID=" + DemoApplication.id(context)
                + "&playerVersion=" + context.getString(R.string.version_code) + "&model=" + Build.MODEL + "&osVersion=" + Build.VERSION.RELEASE + "&network=" + network;
        // Only spaces are escaped; a model "AB 12" goes out as "AB%2012".
        StringRequest request = new StringRequest(url.replace(" ", "%20"), response -> {
            try {
                JSONObject object = new JSONObject(response);
                if (object.getInt("status") == 0) {
                    JSONObject data = object.getJSONObject("data");
                    app.saveAccessToken(data.getString("access_token"));
                    // The time is stored in whole seconds to match expires_in; 90500 ms becomes
                    // 90.
                    app.setExpiryTime(data.getLong("expires_in"), System.currentTimeMillis() / 1000L);
                    listener.onSuccess(app.getAccessToken(), app.getRefreshToken());
                } else {
                    listener.onError(object.getInt("status"));
                }
            } catch (JSONException e) {
                // A body that is not JSON, or that lacks status, data or one of its fields,
                // reports -1.
                listener.onError(-1);
            }
        }, error -> listener.onError(error.networkResponse != null ? error.networkResponse.statusCode : -1));
        // A 30 s first timeout and up to three retries, the backoff multiplier making each retry's
        // timeout longer.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        app.addToRequestQueue(request);
    }
}
