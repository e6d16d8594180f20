/*
 * Fetches parental settings from the checkParental endpoint with Volley. Each method enqueues a
 * request and returns a field at once. The response handler updates that field later, so a call
 * returns whatever an earlier response stored, or the initial "none" or "temp". Both handlers pass
 * the response's data object to DemoApplication.saveParentalSettings when status is 0.
 */
package vod;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.exoplayer2.demo.DemoApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.calribex.Apis;
import org.calribex.mobile.Global;

public class CheckRate {


    String rate="none";




    /**
     * Built when the object is constructed, so Global.getUser() must already be set by then; of
     * these values only the password is URI-encoded.
     */
    final String param = "&subscriber=" + Global.getUser().getServerUsername() + "&provider="
            + Global.getProvider() + "&password=" + Uri.encode(Global.getUser().getServerPassword()) +
            "&device=8&deviceid=" + Global.deviceId;
    final String parental_url= Apis.checkParental+param;
    String check_rate="temp";

   public String rating(){





        // This listener runs after rating() has returned, so the value returned below never
        // reflects this response.
        JsonObjectRequest ratingRequest = new JsonObjectRequest(Apis.checkParental + param, null,
                new Response.Listener<JSONObject>() {
                    @SuppressLint("LongLogTag")
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("service",Apis.checkParental);
                        try {
                            JSONObject lock = null;
                            String status = response.getString("status");
                            JSONArray locks = null;
                            JSONObject data = response.getJSONObject("data");
                            if (response.getInt("status") == 0)
                                DemoApplication.getInstance().saveParentalSettings(data);
                            // Each lock overwrites rate, so after the loop it holds the rating of
                            // the last entry, and an empty array leaves it unchanged. A missing
                            // key raises JSONException, which is ignored and also leaves rate
                            // unchanged.
                            locks = data.getJSONArray("vodRatingLocks");
                            if (locks != null) {
                                for (int i = 0; i < locks.length(); i++) {
                                    lock = locks.getJSONObject(i);
                                    if (lock != null) {
                                        rate = lock.getString("rating");
                                    Log.e("broadcastrating", rate);
                                }
                            }
                            } else {
                                if (locks.length() < 0) {

                                    rate = "empty";
                                }
                            }
                        } catch (JSONException e) {
                        }

                    }


                },
                new Response.ErrorListener() {
                    @SuppressLint("LongLogTag")
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        );

        DemoApplication.getInstance().addToRequestQueue(ratingRequest);
        return rate;
    }

    /**
     * Returns the last stored "enabled" value from the response data, as a string, or "temp"
     * before any response has arrived.
     */
    public String CheckParentalStatus() {

    if (parental_url == null) {


        return check_rate;
    } else {
        JsonObjectRequest parentalStatusRequest = new JsonObjectRequest(parental_url, null,
                new Response.Listener<JSONObject>() {
                    @SuppressLint("LongLogTag")
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String status = response.getString("status");

                            JSONObject data = response.getJSONObject("data");
                            if (response.getInt("status") == 0)
                                DemoApplication.getInstance().saveParentalSettings(data);
                            String enabled = data.getString("enabled");



                            Log.e("broadcastenabled check", enabled);
                            // Any exception while reading the response, such as a missing enabled
                            // key, skips this assignment and keeps the earlier check_rate;
                            // saveParentalSettings above may already have run by then.
                            check_rate=enabled;




                        } catch (Exception e) {
                        }

                    }
                }
                ,
                new Response.ErrorListener() {


                    // Network errors do nothing here, so check_rate keeps its earlier value.
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        );


        DemoApplication.getInstance().addToRequestQueue(parentalStatusRequest);
        return  check_rate;


    }
    }
}
