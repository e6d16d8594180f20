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




    final String param = "&subscriber=" + Global.getUser().getServerUsername() + "&provider="
            + Global.getProvider() + "&password=" + Uri.encode(Global.getUser().getServerPassword()) +
            "&device=8&deviceid=" + Global.deviceId;
    final String parental_url= Apis.checkParental+param;
    String check_rate="temp";

   public String rating(){





        String ratingurl = Apis.checkParental + param ;
        JsonObjectRequest jsonObjectRequest2 = new JsonObjectRequest(ratingurl, null,
                new Response.Listener<JSONObject>() {
                    @SuppressLint("LongLogTag")
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("service",Apis.checkParental);
                        try {
                            JSONObject jsonObject2 = null;
                            String status = response.getString("status");
                            JSONArray jsonArray3 = null;
                            JSONObject jsono5 = response.getJSONObject("data");
                            if (response.getInt("status") == 0)
                                DemoApplication.getInstance().saveParentalSettings(jsono5);
                            jsonArray3 = jsono5.getJSONArray("vodRatingLocks");
                            if (jsonArray3 != null) {
                                for (int i = 0; i < jsonArray3.length(); i++) {
                                    jsonObject2 = jsonArray3.getJSONObject(i);
                                    if (jsonObject2 != null) {
                                        rate = jsonObject2.getString("rating");
                                    Log.e("broadcastrating", rate);
                                }
                            }
                            } else {
                                if (jsonArray3.length() < 0) {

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

        DemoApplication.getInstance().addToRequestQueue(jsonObjectRequest2);
        return rate;
    }

    public String CheckParentalStatus() {

    if (parental_url == null) {


        return check_rate;
    } else {
        JsonObjectRequest checkVersionRequest = new JsonObjectRequest(parental_url, null,
                new Response.Listener<JSONObject>() {
                    @SuppressLint("LongLogTag")
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String status = response.getString("status");

                            JSONObject jsono = response.getJSONObject("data");
                            if (response.getInt("status") == 0)
                                DemoApplication.getInstance().saveParentalSettings(jsono);
                            String version = jsono.getString("enabled");



                            Log.e("broadcastenabled check", version);
                            check_rate=version;




                        } catch (Exception e) {
                        }

                    }
                }
                ,
                new Response.ErrorListener() {


                    public void onErrorResponse(VolleyError error) {
                    }
                }
        );


        DemoApplication.getInstance().addToRequestQueue(checkVersionRequest);
        return  check_rate;


    }
    }
}
